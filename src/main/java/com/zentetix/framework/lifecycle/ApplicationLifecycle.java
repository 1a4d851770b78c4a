/*
 * Memory and configuration callbacks for the application. Only the TRIM_MEMORY_UI_HIDDEN trim
 * level has an effect, and it marks the bundle as being in the background.
 */
package com.zentetix.framework.lifecycle;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import com.zentetix.framework.MIABundle;

public class ApplicationLifecycle implements ComponentCallbacks2
{
	private MIABundle bundle;

	public ApplicationLifecycle(MIABundle bundle)
	{
		this.bundle = bundle;
	}

	@Override
	public void onTrimMemory(int level)
	{
		// Other trim levels are ignored, and nothing in this class sets the background state back
		// to false.
		if (level == TRIM_MEMORY_UI_HIDDEN)
			bundle.setBackgroundState(true);
	}

	@Override
	public void onConfigurationChanged(Configuration configuration)
	{

	}

	@Override
	public void onLowMemory()
	{

	}
}
