/*
 * Callbacks a control uses to report clicks, keyboard editor actions and named events to its
 * owner.
 */
package com.zentetix.framework.components.uicontrol;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

public interface UIActions {

	public void uiOnClicked(View view);
	public boolean uiOnEditorAction(TextView v, int actionId, KeyEvent event);
	public void fireEvent(String eventName, Object object);
}
