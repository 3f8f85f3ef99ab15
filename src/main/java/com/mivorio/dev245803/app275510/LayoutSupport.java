package com.mivorio.dev245803.app275510;

import android.app.Activity;

public final class LayoutSupport {
	/**
	 * A module's stub is filled only on a screen that ScreenHelper counts as large.
	 */
	public static boolean canInflate(Activity activity) {
		// Any screen ScreenHelper does not count as large leaves the stub empty.
		return ScreenHelper.isLargeScreen(activity);
	}
}
