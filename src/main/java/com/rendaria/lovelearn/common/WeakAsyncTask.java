/*
 * Base for background tasks that must not keep their owner reachable. Each AsyncTask hook re-reads
 * the weak target and forwards to an overload that takes the target. Subclasses implement
 * doInBackground with the target and may override the other overloads, which do nothing by
 * default. The pre-execute, background and post-execute hooks are final, so subclasses cannot
 * bypass the null check.
 */
package com.rendaria.lovelearn.common;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * Holds its target through a WeakReference; callbacks are skipped once the target is gone.
 */
public abstract class WeakAsyncTask<Params, Progress, Result, WeakTarget> extends
        AsyncTask<Params, Progress, Result> {
    protected WeakReference<WeakTarget> mTarget;

    public WeakAsyncTask(WeakTarget weakTarget) {
        mTarget = new WeakReference<>(weakTarget);
    }

    @Override
    protected final void onPreExecute() {
        final WeakTarget mTarget = this.mTarget.get();
        if (mTarget != null) {
            onPreExecute(mTarget);
        }
    }

    @Override
    protected final Result doInBackground(Params... params) {
        // If the target was collected before the worker thread starts, no work runs. Null then
        // becomes the result passed to onPostExecute, where the target check again stops delivery.
        final WeakTarget mTarget = this.mTarget.get();
        if (mTarget != null) {
            return doInBackground(mTarget, params);
        } else {
            return null;
        }
    }

    @Override
    protected final void onPostExecute(Result result) {
        final WeakTarget mTarget = this.mTarget.get();
        if (mTarget != null) {
            onPostExecute(mTarget, result);
        }
    }

    @Override
    protected void onProgressUpdate(Progress... values) {
        final WeakTarget mTarget = this.mTarget.get();
        if (mTarget != null) {
            onProgressUpdate(mTarget, values);
        }
    }

    @Override
    protected void onCancelled(Result result) {
        final WeakTarget mTarget = this.mTarget.get();
        if (mTarget != null) {
            onCancelled(mTarget, result);
        }
    }

    protected void onPreExecute(WeakTarget target) {
    }

    protected void onPostExecute(WeakTarget target, Result result) {
    }

    protected void onProgressUpdate(WeakTarget target, Progress... values) {
    }

    protected void onCancelled(WeakTarget target, Result result) {
    }

    protected abstract Result doInBackground(WeakTarget target, Params... paramses);
}
