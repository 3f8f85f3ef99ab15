/*
 * Adapts the platform ScaleGestureDetector to the tracker interface. Touch events go to the
 * detector, which calls back here, and each scale step's factor and the end of the gesture are
 * passed on to the listener.
 */
package com.mivorio.dev245803.app275510;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Tracks a pinch with the platform's ScaleGestureDetector (API level 8 on).
 */
final class FroyoTouchTracker extends MultiTouchTracker implements ScaleGestureDetector.OnScaleGestureListener {
	private final ScaleGestureDetector detector;

	FroyoTouchTracker(Context context) {
		detector = new ScaleGestureDetector(context, this);
	}

	@Override
	final boolean isInProgress() {
		return detector.isInProgress();
	}

	@Override
	final boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	@Override
	public final boolean onScaleBegin(ScaleGestureDetector detector) {
		// Returning true accepts every gesture; returning false would make the detector drop it.
		return true;
	}

	@Override
	public final boolean onScale(ScaleGestureDetector detector) {
		listener.onScale(detector.getScaleFactor());
		return true;
	}

	@Override
	public final void onScaleEnd(ScaleGestureDetector detector) {
		listener.onScaleEnd();
	}
}
