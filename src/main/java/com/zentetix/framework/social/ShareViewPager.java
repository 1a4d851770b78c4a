package com.zentetix.framework.social;

import android.content.Context;
import android.util.AttributeSet;

import com.zentetix.framework.core.MIAPager;

/**
 * Pager of the share panel; swiping between pages can be switched off.
 */
public class ShareViewPager extends MIAPager {

	public ShareViewPager(Context context) {
		super(context);
	}

	public ShareViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Passes straight to MIAPager; false turns off swiping between pages.
	 */
	public void setScrollingEnabled(boolean scrollingEnabled) {
		setPagingEnabled(scrollingEnabled);
	}
}
