/*
 * Turns raw pointer events into scale factors for the listener. A second finger down starts a
 * pinch and records the span, and each move reports the ratio of the new span to the last one. Any
 * pointer lifting, or a cancel, ends the pinch and tells the listener.
 */
package com.mivorio.dev245803.app275510;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Tracks a pinch from the distance between the first two pointers, for API levels before 8.
 */
final class EclairTouchTracker extends MultiTouchTracker {
	private boolean inProgress = false;
	private float lastSpan;

	EclairTouchTracker(Context context) {
	}

	@Override
	final boolean isInProgress() {
		return inProgress;
	}

	@Override
	final boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_POINTER_DOWN:
				// Only the second finger starts a pinch, so a third finger does not reset the
				// recorded span.
				if (event.getPointerCount() == 2) {
					inProgress = true;
					lastSpan = span(event);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (inProgress) {
					float span = span(event);
					// A zero span is skipped to avoid dividing by zero. For example, spans of 100
					// and then 150 report 1.5.
					if (lastSpan > 0 && span > 0) {
						listener.onScale(span / lastSpan);
					}
					lastSpan = span;
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (inProgress) {
					inProgress = false;
					listener.onScaleEnd();
				}
				break;
		}
		// Tells the caller whether a pinch is still in progress after this event.
		return inProgress;
	}

	private static float span(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
