package com.zentetix.framework.utils.canttouchthis;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * A LinearLayout that takes every touch its children leave, so nothing below it can be touched;
 * the listener hears of each gesture that starts on it.
 */
public class CantTouchThisLinearLayout extends LinearLayout {

	private CantTouchThisListener onTouchThisListener;

	public CantTouchThisLinearLayout(Context context) {
		super(context);
	}

	public CantTouchThisLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchThisListener(CantTouchThisListener onTouchThisListener) {
		this.onTouchThisListener = onTouchThisListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN calls the listener, so a gesture calls it once however many move events
		// follow.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && onTouchThisListener != null) {
			onTouchThisListener.onTouchThis();
		}
		// The touch is taken even with no listener set, so the views below never get it.
		return true;
	}
}
