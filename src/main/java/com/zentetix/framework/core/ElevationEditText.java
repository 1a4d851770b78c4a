/*
 * While it has focus, raises this edit text 4 dp above the elevation it had when built, and sets
 * it back on losing focus.
 */
package com.zentetix.framework.core;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * Edit text that rises above its surroundings while it has the focus.
 */
public class ElevationEditText extends AppCompatEditText {

	private static final float FOCUSED_ELEVATION_DP = 4f;

	private float restingElevation;

	public ElevationEditText(Context context) {
		super(context);
		// Captured at construction, so an elevation set later by other code is overwritten on the
		// next focus change.
		restingElevation = ViewCompat.getElevation(this);
	}

	public ElevationEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		restingElevation = ViewCompat.getElevation(this);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		ViewCompat.setElevation(this, focused
				? restingElevation + FOCUSED_ELEVATION_DP * getResources().getDisplayMetrics().density
				: restingElevation);
	}
}
