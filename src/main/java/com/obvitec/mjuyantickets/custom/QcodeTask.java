/*
 * Runs the QcodeDao scan request on a background thread and may show a cancelable progress dialog
 * while it works. onPreExecute links the retained ProgressFragment to this task and shows the
 * dialog only when isLogin is true. doInBackground returns the DAO's array, or null, and keeps any
 * JyException in a field. On the main thread, onPostExecute or onCancelled then closes the dialog.
 * Pressing Back on the dialog cancels the task, so completion goes to onCancelled, which shows the
 * kept exception's message as a toast.
 */
package com.obvitec.mjuyantickets.custom;

import android.annotation.SuppressLint;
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

public class QcodeTask extends MyAsyncTask<Void, Void, String[]> {
	private Activity m_activity;
	/**
	 * Held weakly so the task does not keep the activity alive. Each callback checks get() for
	 * null and skips UI work if it is.
	 */
	private WeakReference<Activity> mActivityWeakReference;

	/**
	 * Set in doInBackground and read later on the main thread in onCancelled.
	 */
	private JyException e;
	private String id;
	private String qrcode;//二维码编码
	private String ttoken;
	private String showid;//节目ID
	private String storeUserToken;
	private String type;//交易类型
	private String ticketNum;//数量
	private ProgressFragment progressFragment = ProgressFragment.newInstance();

	private boolean isLogin = false;

	public QcodeTask(boolean isLogin, Activity activity, String qrcode, String ttoken, String showId,
			String storeUserToken, String type, String ticketNum) {
		mActivityWeakReference = new WeakReference<Activity>(activity);
		this.isLogin = isLogin;
		this.qrcode = qrcode;
		this.ttoken = ttoken;
		this.showid = showId;
		this.storeUserToken = storeUserToken;
		this.type = type;
		this.ticketNum =ticketNum;
	}
	
	
	@SuppressLint("NewApi")
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Linked before showing, so a Back press on the dialog can cancel this task.
		progressFragment.setAsyncTask(this);
		Activity  activity = mActivityWeakReference.get();
		if (activity != null&&isLogin) {
			progressFragment.show(activity.getFragmentManager(), "");
		}
	}

	@Override
	protected String[] doInBackground(Void... params) {
		try {
			return new QcodeDao(qrcode, ttoken, showid, storeUserToken, type, ticketNum).resultCode();
		} catch (JyException e) {
			// Kept so onCancelled can show its error. onPostExecute does not read it.
			this.e = e;
			e.printStackTrace();
		}
		return null;
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onCancelled(String[] result) {
		super.onCancelled(result);
		// dismissAllowingStateLoss does not throw if the activity has already saved its state.
		if (progressFragment != null) {
			progressFragment.dismissAllowingStateLoss();
		}
		Activity  activity = mActivityWeakReference.get();
		if (activity != null) {
			if (e != null) {
				Toast.makeText(activity, e.getError(), android.widget.Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	protected void onPostExecute(String[] result) {
		super.onPostExecute(result);
		Activity  activity = mActivityWeakReference.get();
		if (activity != null) {
			// The progress dialog was shown in onPreExecute only with isLogin.
			if (isLogin) {
				progressFragment.dismissAllowingStateLoss();
			}
			// A null result or any code other than "1" counts as failure. A non-numeric code skips
			// the number check below, so parseInt never sees it.
			if (result==null||!result[0].equals("1")) {
				String err = activity.getResources().getString(R.string.timeout);
				if (result != null && Tool.isNumberValue(result[0])) {
					int code = Integer.parseInt(result[0]);
					switch (code) {
					default:
						break;
					}
				}
			}
		}
	}

	@SuppressLint("NewApi")
	public static class ProgressFragment extends DialogFragment {

		/**
		 * Raw type, so any MyAsyncTask can be linked. It stays null until setAsyncTask is called.
		 */
		private MyAsyncTask asyncTask = null;

		/**
		 * setRetainInstance(true) keeps this fragment, and so asyncTask, across configuration
		 * changes.
		 */
		public static ProgressFragment newInstance() {
			ProgressFragment frag = new ProgressFragment();
			frag.setRetainInstance(true);
			Bundle args = new Bundle();
			frag.setArguments(args);
			return frag;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			ProgressDialog dialog = new ProgressDialog(getActivity());
			dialog.setIndeterminate(false);
			dialog.setMessage(getString(R.string.signIn));
			// Cancelable, so Back triggers onCancel, which cancels the linked task.
			dialog.setCancelable(true);
			return dialog;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// 点击返回按钮，直接关闭时
			if (asyncTask != null) {
				asyncTask.cancel(true);
			}
			super.onCancel(dialog);
		}

		void setAsyncTask(MyAsyncTask task) {
			asyncTask = task;
		}
	}
}
