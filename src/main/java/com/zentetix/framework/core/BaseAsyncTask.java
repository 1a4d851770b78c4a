package com.zentetix.framework.core;

import android.os.AsyncTask;
import android.os.Looper;

/**
 * AsyncTask that reports its start and end to an optional OnBaseAsyncTaskListener.
 * run() starts it: called on the main thread it executes on the thread pool (getStatus() is then
 * RUNNING until it ends); called on any other thread the work runs right there, so run() returns
 * only when it is done.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	public interface OnBaseAsyncTaskListener {

		void onPreExecute();

		void onPostExecute();
	}

	private OnBaseAsyncTaskListener onBaseAsyncTaskListener;

	public BaseAsyncTask() {
		super();
	}

	public BaseAsyncTask(OnBaseAsyncTaskListener onBaseAsyncTaskListener) {
		super();
		this.onBaseAsyncTaskListener = onBaseAsyncTaskListener;
	}

	@SafeVarargs
	public final void run(Params... params) {
		// On the main thread the task goes to the thread pool. On any other thread the three steps
		// run inline in AsyncTask's order, so getStatus() stays PENDING.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else {
			// Called directly rather than through execute, so the listener hears both calls on the
			// calling thread.
			onPreExecute();
			Result result = doInBackground(params);
			onPostExecute(result);
		}
	}

	@Override
	protected void onPreExecute() {
		if (onBaseAsyncTaskListener != null) {
			onBaseAsyncTaskListener.onPreExecute();
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		// The listener is told only that the work ended; the result itself is not passed on.
		if (onBaseAsyncTaskListener != null) {
			onBaseAsyncTaskListener.onPostExecute();
		}
	}
}
