/*
 * Small means not large, so a null context is never small.
 */
package com.mivorio.dev245803.app275510;

import android.content.Context;

public final class SmallScreenHelper {
	public static boolean isSmallScreen(final Context context) {
		return !ScreenHelper.isLargeScreen(context);
	}
}
