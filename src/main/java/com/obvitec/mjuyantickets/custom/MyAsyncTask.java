package com.obvitec.mjuyantickets.custom;

import android.os.AsyncTask;

/**
 * The base of the app's tasks: Android's AsyncTask as it is (execute/executeOnExecutor, get,
 * cancel, onCancelled, SERIAL_EXECUTOR, THREAD_POOL_EXECUTOR).
 */
public abstract class MyAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
