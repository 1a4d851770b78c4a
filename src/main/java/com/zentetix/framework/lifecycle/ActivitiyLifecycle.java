package com.zentetix.framework.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.zentetix.framework.MIABundle;
import com.zentetix.framework.core.UIService;

/**
 * Activity callbacks of the whole application: an activity coming to the foreground clears the
 * background state that {@link ApplicationLifecycle} sets, and becomes the visible activity that
 * UIService shows dialogs and the login screen over.
 */
public class ActivitiyLifecycle implements Application.ActivityLifecycleCallbacks
{
	private MIABundle bundle;

	public ActivitiyLifecycle(MIABundle bundle)
	{
		this.bundle = bundle;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState)
	{

	}

	@Override
	public void onActivityStarted(Activity activity)
	{

	}

	@Override
	public void onActivityResumed(Activity activity)
	{
		// Every resume clears the background flag; the pause and stop callbacks leave it as it is.
		bundle.setBackgroundState(false);
		// The last resumed activity is the visible one. Pausing does not change that; only another
		// resume or its own destruction does.
		UIService.setVisibleActivity(activity);
	}

	@Override
	public void onActivityPaused(Activity activity)
	{

	}

	@Override
	public void onActivityStopped(Activity activity)
	{

	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState)
	{

	}

	@Override
	public void onActivityDestroyed(Activity activity)
	{
		// Another activity may already have been resumed in between, so only this one is cleared.
		if (UIService.getVisibleActivity() == activity)
			UIService.setVisibleActivity(null);
	}
}
