package com.mivorio.dev245803.app275510;

/**
 * The app's styleables for its custom views.
 */
final class AppStyleables {
	/** Index 0: animationDuration, an integer. */
	static final int[] SlidingPanel = R.styleable.SlidingPanel;
}
