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

        // The result of send() is ignored. A JyException is stored in e, and the task returns null
        // either way.
        try {

            CrashLogDao carshLogDao = new CrashLogDao(crashLogBean);
            carshLogDao.send();
        } catch (JyException e) {
            this.e = e;
            e.printStackTrace();
        }
        return null;
    }
}
