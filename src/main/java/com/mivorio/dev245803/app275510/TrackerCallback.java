package com.mivorio.dev245803.app275510;

/**
 * Zooms an ImageViewTouch by the pinch a MultiTouchTracker reports. The zoom may leave the range
 * of 1 to the maximum while the fingers are down; ImageViewTouch restores it when they lift.
 */
final class TrackerCallback {
	private final ImageViewTouch view;

	TrackerCallback(ImageViewTouch view) {
		this.view = view;
	}

	/** The distance between the fingers changed by factor since the last call. */
	final void onScale(float factor) {
		// Multiplies the current scale, so factors compound: 1.1 and then 1.1 gives 1.21 times.
		view.zoomTo(view.getScale() * factor);
	}

	/** The pinch ended; its zoom becomes the view's stored scale. */
	final void onScaleEnd() {
		// Stores the scale reached by the pinch as the view's scale.
		view.scale = view.getScale();
	}
}
