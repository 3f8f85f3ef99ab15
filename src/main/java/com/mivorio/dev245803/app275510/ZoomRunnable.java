package com.mivorio.dev245803.app275510;

import android.os.SystemClock;

/**
 * One animated zoom of an ImageViewTouchBase: each run sets the eased scale for the time elapsed
 * and posts the next frame until the target scale is reached.
 */
final class ZoomRunnable implements Runnable {
	private static final int FRAME_MS = 16;

	private final ImageViewTouchBase view;
	private final float fromScale;
	private final float toScale;
	private final int durationMs;
	/**
	 * Timing starts at construction, not at the first run, so a late first frame skips ahead.
	 */
	private final long startTime = SystemClock.uptimeMillis();

	ZoomRunnable(ImageViewTouchBase view, float toScale, int durationMs) {
		this.view = view;
		// The start scale is captured once, and each frame adds the eased change to it.
		this.fromScale = view.getScale();
		this.toScale = toScale;
		this.durationMs = durationMs;
	}

	@Override
	public final void run() {
		long elapsed = SystemClock.uptimeMillis() - startTime;
		if (elapsed < durationMs) {
			view.zoomTo(fromScale + Easing.easeOutCubic(elapsed, toScale - fromScale, durationMs));
			view.postDelayed(this, FRAME_MS);
		} else {
			// The last frame sets toScale exactly, so the easing can never stop short of it.
			view.zoomTo(toScale);
		}
	}
}
