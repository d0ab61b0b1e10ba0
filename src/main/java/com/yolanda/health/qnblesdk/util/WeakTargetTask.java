/*
 * Each AsyncTask hook re-reads the weak reference and forwards to its matching abstract method
 * with a strong local copy. The target is therefore held only for the length of that one call, and
 * each hook checks for it on its own.
 */
package com.yolanda.health.qnblesdk.util;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * <p>An AsyncTask that holds its target only through a weak reference; the callbacks are skipped once the target is gone.</p>
 */
public abstract class WeakTargetTask<Params, Progress, Result, WeakTarget> extends AsyncTask<Params, Progress, Result> {

    protected final WeakReference<WeakTarget> targetRef;

    /**
     * @param target WeakTarget target
     */
    public WeakTargetTask(WeakTarget target) {
        // Only the weak reference is kept, so a queued or running task does not keep the target
        // reachable.
        targetRef = new WeakReference<>(target);
    }

    protected abstract Result runInBackground(WeakTarget target, Params... params);

    protected abstract void onPreExecuteTarget(WeakTarget target);

    protected abstract void onPostExecuteTarget(WeakTarget target, Result result);

    @Override
    protected Result doInBackground(Params... params) {
        WeakTarget target = targetRef.get();
        // If the target was collected before the background step, no work runs and null becomes
        // the result.
        return target != null ? runInBackground(target, params) : null;
    }

    @Override
    protected void onPostExecute(Result result) {
        // The target is fetched again because it may have been collected while the background work
        // ran.
        WeakTarget target = targetRef.get();
        if (target != null)
            onPostExecuteTarget(target, result);
    }

    @Override
    protected void onPreExecute() {
        WeakTarget target = targetRef.get();
        if (target != null)
            onPreExecuteTarget(target);
    }
}
