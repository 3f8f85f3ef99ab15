package com.mivorio.dev245803.app275510;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides a view once its slide-out animation ends, so that it stays off screen.
 */
class ViewAnimationListener implements Animation.AnimationListener {
	private final View view;

	ViewAnimationListener(View view) {
		this.view = view;
	}

	/**
	 * Start and repeat need nothing, and being final they cannot be overridden by subclasses.
	 */
	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// GONE rather than INVISIBLE, so the view also gives up its layout space after the
		// slide-out.
		view.setVisibility(View.GONE);
	}
}
