package com.zentetix.framework.utils;

import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Builds a background task out of three steps: the pre operations run on the thread that starts
 * the task, the work operations then on a background thread, and the post operations on the main
 * thread after it. Each list runs in the order it was added.
 * <pre>
 * new TaskBuilder().addWorkOperation(work).addPostOperation(post).build().run();
 * </pre>
 */
public class TaskBuilder {

	public interface PreOperation {
		void doWork();
	}

	public interface WorkOperation {
		void doWork();
	}

	public interface PostOperation {
		void doWork();
	}

	private final ArrayList<PreOperation> preOperations = new ArrayList<PreOperation>();
	private final ArrayList<WorkOperation> workOperations = new ArrayList<WorkOperation>();
	private final ArrayList<PostOperation> postOperations = new ArrayList<PostOperation>();

	public TaskBuilder addPreOperation(PreOperation preOperation) {
		preOperations.add(preOperation);
		return this;
	}

	public TaskBuilder addWorkOperation(WorkOperation workOperation) {
		workOperations.add(workOperation);
		return this;
	}

	public TaskBuilder addPostOperation(PostOperation postOperation) {
		postOperations.add(postOperation);
		return this;
	}

	/**
	 * The task; each run() starts it once more on the thread pool, so it does not wait behind
	 * other tasks.
	 */
	public Runnable build() {
		// The lists are copied, so operations added after build do not change the task, and one
		// builder can build several tasks.
		final ArrayList<PreOperation> pre = new ArrayList<PreOperation>(preOperations);
		final ArrayList<WorkOperation> work = new ArrayList<WorkOperation>(workOperations);
		final ArrayList<PostOperation> post = new ArrayList<PostOperation>(postOperations);

		return new Runnable() {
			@Override
			public void run() {
				// A new AsyncTask on every run, because an AsyncTask instance can be executed only
				// once. THREAD_POOL_EXECUTOR runs tasks in parallel instead of one at a time.
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected void onPreExecute() {
						for (PreOperation operation : pre) {
							operation.doWork();
						}
					}

					@Override
					protected Void doInBackground(Void... params) {
						for (WorkOperation operation : work) {
							// An exception here is not caught, so later work operations and all
							// post operations do not run.
							operation.doWork();
						}
						// The steps share no result; data moves between them through fields of the
						// operations.
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						for (PostOperation operation : post) {
							operation.doWork();
						}
					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		};
	}
}
