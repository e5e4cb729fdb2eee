/*
 * Loads show information in the background through GetFilmInfoDao and reports failures as toasts
 * on the launching activity. The activity is held through a weak reference that each callback
 * checks, so a collected activity gets no toast. A successful lookup produces no visible effect in
 * these callbacks. ProgressFragment is a retained, cancellable progress dialog that cancels
 * whatever task it was given when the user dismisses it.
 */
package com.obvitec.mjuyantickets.custom;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.obvitec.mjuyantickets.R;
import com.obvitec.mjuyantickets.util.Toast;
import com.obvitec.mjuyantickets.util.Tool;

import java.lang.ref.WeakReference;

public class GetFilmInfoTask extends MyAsyncTask<Void, Void, String[]> {
    private JyException e;
    private Activity m_activity;
    private ProgressFragment progressFragment = ProgressFragment.newInstance();
    private String showid;
    private WeakReference<Activity> mActivityWeakReference;

    public GetFilmInfoTask(Activity activity, String showid) {
        mActivityWeakReference = new WeakReference<Activity>(activity);
        this.showid = showid;
        m_activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String[] doInBackground(Void... params) {
        String[] text = null;
        try {

            text = new GetFilmInfoDao(showid).getShowInfo();
        } catch (JyException e) {
            // The exception is kept for onCancelled, which shows its error text. If the task is
            // not cancelled, onPostExecute receives null and shows the timeout toast instead.
            this.e = e;
            e.printStackTrace();
        }

        return text;
    }

    @Override
    protected void onCancelled(String[] result) {

        super.onCancelled(result);
        // Runs instead of onPostExecute once the task was cancelled, and only reports a stored
        // JyException.
        Activity activity = mActivityWeakReference.get();
        if (activity != null) {

            if (e != null) {
                Toast.makeText(activity, e.getError(), android.widget.Toast.LENGTH_SHORT).show();
            }


        }
    }


    @Override
    protected void onPostExecute(String[] result) {

        super.onPostExecute(result);
        Activity activity = mActivityWeakReference.get();
        if (activity != null) {
            // A null result or any code other than "1" shows a toast. The text defaults to the
            // timeout string, and codes 10001 to 10003 replace it with account messages; a missing
            // or non-numeric code keeps it.
            if (result == null || !result[0].equals("1")) {
                String text = activity.getResources().getString(R.string.timeout);
                if (result != null && Tool.isNumberValue(result[0])) {
                    switch (Integer.parseInt(result[0])) {
                        case 10001:
                            text = "用户不存在";
                            break;
                        case 10002:
                            text = "密码错误";
                            break;
                        case 10003:
                            text = "用户状态未激活";
                            break;
                    }
                }

                Toast.makeText(activity, text, android.widget.Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static class ProgressFragment extends DialogFragment {

        private MyAsyncTask asyncTask = null;

        public static ProgressFragment newInstance() {

            ProgressFragment frag = new ProgressFragment();
            // Retaining the instance keeps the fragment, and its task reference, across
            // configuration changes such as rotation.
            frag.setRetainInstance(true);

            Bundle args = new Bundle();

            frag.setArguments(args);

            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setIndeterminate(false);
            dialog.setMessage(getString(R.string.signIn));
            // A cancellable dialog lets back-press or an outside touch reach onCancel below.
            dialog.setCancelable(true);

            return dialog;
        }

        @Override
        public void onCancel(DialogInterface dialog) {

            // Cancelling with true also interrupts the worker thread. Nothing is cancelled if
            // setAsyncTask was never called.
            if (asyncTask != null) {
                asyncTask.cancel(true);
            }

            super.onCancel(dialog);
        }

        void setAsyncTask(MyAsyncTask task) {

            this.asyncTask = task;
        }
    }


}
