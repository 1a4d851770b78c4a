/*
 * Keyboard show and hide events from the KeyboardVisibilityEvent library are passed to at most one
 * registered listener, the one whose view currently has focus. start registers with the activity
 * and must run before stop, which unregisters through the stored handle.
 */
package com.zentetix.framework.input;

import android.app.Activity;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

public class MIAInputManager
{
	private Unregistrar unregistrar;
	private Activity activity;
	/**
	 * Keyed by view, so adding a second listener for the same view replaces the first.
	 */
	private HashMap<View, MIAInputListener> listeners = new HashMap<>();

	public MIAInputManager(Activity activitySource)
	{
		activity = activitySource;
	}


	public void start()
	{
		unregistrar = KeyboardVisibilityEvent.registerEventListener(activity, new KeyboardVisibilityEventListener()
		{
			@Override
			public void onVisibilityChanged(boolean b)
			{
				for (Map.Entry<View, MIAInputListener> listener : listeners.entrySet())
				{
					if (listener.getKey().hasFocus())
					{
						listener.getValue().onKeyboardVisibilityChanged(b);
						// Stops at the first focused view; HashMap iteration order is unspecified.
						break;
					}
				}
			}
		});
	}

	public void stop()
	{
		unregistrar.unregister();
	}



	public void addListener(View view, MIAInputListener miaInputListener)
	{
		listeners.put(view, miaInputListener);
	}



	public interface MIAInputListener
	{
		void onKeyboardVisibilityChanged(boolean b);
	}
}
