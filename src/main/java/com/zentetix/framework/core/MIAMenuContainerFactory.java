package com.zentetix.framework.core;

import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Builds the menu shown in the left drawer of the menu navigation.
 */
public class MIAMenuContainerFactory {

	/**
	 * @param controllers      the controllers listed in the menu, in menu order
	 * @param context          the activity hosting the drawer
	 * @param listener         receives the selection
	 * @param selectedPosition the row shown as selected
	 */
	public static MIABaseMenuSlidingContainer getContent(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> controllers,
			Context context, MIABaseMenuSlidingContainer.OnMenuListener listener, int selectedPosition) {
		// A new container every call, with nothing cached. Its view exists only after createView.
		return new MIABaseMenuSlidingContainer(controllers, context, listener, selectedPosition);
	}
}
