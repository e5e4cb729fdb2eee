package com.obvitec.mjuyantickets.custom;

import com.obvitec.mjuyantickets.bean.CrashLogBean;

public class CrashLogTask extends MyAsyncTask<Void, Void, Void> {

    private JyException e;
    private CrashLogBean crashLogBean;

    public CrashLogTask(CrashLogBean crashLogBean) {
        this.crashLogBean = crashLogBean;
    }

    @Override
    protected Void doInBackground(Void... params) {

        // A log the server accepted is deleted, so it is not sent again. A JyException is stored in
        // e, and the task returns null either way.
        try {

            if (new CrashLogDao(crashLogBean).send()) {
                crashLogBean.delete();
            }
        } catch (JyException e) {
            this.e = e;
            e.printStackTrace();
        }
        return null;
    }
}
