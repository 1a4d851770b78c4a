package com.zentetix.framework.utils.canttouchthis;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A FrameLayout that takes every touch its children leave, so nothing below it can be touched.
 */
public class CantTouchThisFrameLayout extends FrameLayout {

	public CantTouchThisFrameLayout(Context context) {
		super(context);
	}

	public CantTouchThisFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CantTouchThisFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Returning true claims the gesture, so the events after the first touch come here too and
	 * none reach the views underneath.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
}
