/*
 * Lets swiping between pages be switched off while pages can still change through setCurrentItem.
 */
package com.zentetix.framework.core;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * View pager whose swiping can be turned off; pages can still be changed in code.
 */
public class MIAPager extends ViewPager {

	private boolean pagingEnabled = true;

	public MIAPager(Context context) {
		super(context);
	}

	public MIAPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagingEnabled(boolean pagingEnabled) {
		this.pagingEnabled = pagingEnabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When paging is off, the superclass never sees the event, so no drag starts and child
		// views keep the touch.
		return pagingEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return pagingEnabled && super.onTouchEvent(ev);
	}
}
