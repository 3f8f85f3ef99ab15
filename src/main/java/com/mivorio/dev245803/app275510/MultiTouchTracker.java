package com.mivorio.dev245803.app275510;

import android.view.MotionEvent;

/**
 * Follows a two-finger pinch in the touch events it is given and reports it to listener.
 */
abstract class MultiTouchTracker {
	/**
	 * Must be set before a pinch starts; FroyoTouchTracker calls it with no null check.
	 */
	TrackerCallback listener;

	abstract boolean isInProgress();

	abstract boolean onTouchEvent(MotionEvent event);
}
