/*
 * Keeps at most one size listener in a field and calls it from the layout pass, so the listener
 * should be set before the view is first laid out to learn the initial size.
 */
package com.zentetix.framework.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that reports its size to a listener each time the size changes, the first
 * layout included.
 */
public class SizeRetrieverFrameLayout extends FrameLayout {

	public interface OnSizeRetrievedListener {
		void onSizeRetrieved(int width, int height);
	}

	/**
	 * A later setOnSizeRetrievedListener replaces the earlier listener, and
	 * removeOnSizeRetrievedListener clears it.
	 */
	private OnSizeRetrievedListener onSizeRetrievedListener;

	public SizeRetrieverFrameLayout(Context context) {
		super(context);
	}

	public SizeRetrieverFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SizeRetrieverFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setOnSizeRetrievedListener(OnSizeRetrievedListener onSizeRetrievedListener) {
		this.onSizeRetrievedListener = onSizeRetrievedListener;
	}

	public void removeOnSizeRetrievedListener() {
		this.onSizeRetrievedListener = null;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A size change with no listener set is not kept, so a listener set afterwards waits for
		// the next change.
		if (onSizeRetrievedListener != null) {
			// Passes the new size only, in pixels, for example 1080 and 600.
			onSizeRetrievedListener.onSizeRetrieved(w, h);
		}
	}
}
