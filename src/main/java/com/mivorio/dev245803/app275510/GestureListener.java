package com.mivorio.dev245803.app275510;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Double taps on an ImageViewTouch step its zoom through clampZoom: up to the maximum, then back
 * to 1.
 */
final class GestureListener extends GestureDetector.SimpleOnGestureListener {
	private static final int DOUBLE_TAP_ZOOM_MS = 300;

	private final ImageViewTouch view;

	GestureListener(ImageViewTouch view) {
		this.view = view;
		// Three steps lead from 1 to the maximum.
		view.zoomStep = (view.getMaxZoom() - 1f) / 3f;
	}

	@Override
	public final boolean onDoubleTap(MotionEvent event) {
		view.zoomTo(view.clampZoom(view.scale, view.getMaxZoom()), DOUBLE_TAP_ZOOM_MS);
		return true;
	}
}
