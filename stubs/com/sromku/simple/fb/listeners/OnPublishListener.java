/*
 * Stand-in for OnPublishListener of the Simple Facebook library (com.sromku.simple.fb), which no package
 * registry serves. Only the members the app uses; as in the library, a listener overrides the
 * callbacks it needs.
 */
package com.sromku.simple.fb.listeners;

public abstract class OnPublishListener {

	/**
	 * Called with the id of the published post.
	 */
	public void onComplete(String postId) {
	}

	public void onFail(String reason) {
	}

	public void onException(Throwable throwable) {
	}
}
