package com.mivorio.dev245803.app275510;

/**
 * Hides a SlidingPanel when its closing animation ends.
 */
final class SlidingPanelAnimationListener extends ViewAnimationListener {
	SlidingPanelAnimationListener(SlidingPanel panel) {
		// All behaviour comes from ViewAnimationListener, which sets the panel to GONE when the
		// animation ends.
		super(panel);
	}
}
