package com.zentetix.framework.utils.canttouchthis;

/**
 * Told when a touch lands on a layout that keeps touches from the views below it.
 */
public interface CantTouchThisListener {
	/**
	 * Called once per gesture, on its first touch down.
	 */
	void onTouchThis();
}
