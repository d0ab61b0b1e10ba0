/*
 * Runs a caller's callback as an AsyncTask: the background step gets the execute arguments, and
 * its return value goes to the post step on the main thread. With no callback set, the task
 * returns null and posts nothing.
 */
package com.solmeza.multi.util;

import android.os.AsyncTask;

/**
 * AsyncTask whose two steps are handed in as a callback.
 */
public class AsyncTaskUtil extends AsyncTask<String, Void, Object> {

    public interface IAsyncTaskCallBack {
        Object doInBackground(String... params);

        void onPostExecute(Object object);
    }

    private IAsyncTaskCallBack callBack;

    /**
     * Returns this so the setter can be chained before execute.
     */
    public AsyncTaskUtil setIAsyncTaskCallBack(IAsyncTaskCallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    @Override
    protected Object doInBackground(String... params) {
        return callBack == null ? null : callBack.doInBackground(params);
    }

    @Override
    protected void onPostExecute(Object object) {
        if (callBack != null) {
            callBack.onPostExecute(object);
        }
    }
}
