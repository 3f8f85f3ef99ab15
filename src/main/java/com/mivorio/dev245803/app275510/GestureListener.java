package com.mivorio.dev245803.app275510;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Double taps on an ImageViewTouch step its zoom through nextZoom: up to the maximum, then back
 * to 1; while it is zoomed, drags move the image.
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
		// The zoom is animated over DOUBLE_TAP_ZOOM_MS, 300 ms.
		view.zoomTo(view.nextZoom(view.scale, view.getMaxZoom()), DOUBLE_TAP_ZOOM_MS);
		return true;
	}

	/** While zoomed, a one-finger drag past the touch slop moves the image with the finger. */
	@Override
	public final boolean onScroll(MotionEvent down, MotionEvent event, float distanceX, float distanceY) {
		// At scale 1 the whole image shows, so there is nothing to drag. Once dragStarted is set
		// the slop test is skipped, so small moves keep panning.
		if (view.getScale() <= 1f || !view.dragStarted
				&& Math.hypot(event.getX() - down.getX(), event.getY() - down.getY()) <= view.touchSlop)
			return false;
		view.dragStarted = true;
		// distanceX and distanceY are the previous position minus the current one, so negating
		// them moves the image with the finger.
		view.panBy(-distanceX, -distanceY);
		return true;
	}
}
