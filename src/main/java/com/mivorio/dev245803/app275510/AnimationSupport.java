package com.mivorio.dev245803.app275510;

import android.app.Activity;
import android.provider.Settings;

public final class AnimationSupport {
	/**
	 * True unless the user has turned transition animations off.
	 */
	public static boolean isEnabled(Activity activity) {
		// A missing setting reads as 1, so animations count as on.
		return Settings.System.getFloat(activity.getContentResolver(), Settings.System.TRANSITION_ANIMATION_SCALE, 1f) > 0f;
	}
}
