/*
 * Decides whether the display counts as large, meaning more than 500 pixels tall.
 */
package com.mivorio.dev245803.app275510;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public final class ScreenHelper {
	public static boolean isLargeScreen(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		if (context != null) {
			// An Activity supplies its window's display metrics; any other context falls back to
			// its resources' metrics.
			if (context instanceof Activity) {
				WindowManager win =
					((Activity) context).getWindowManager();
				win.getDefaultDisplay().getMetrics(metrics);
			} else {
				Resources res = context.getResources();
				metrics = new DisplayMetrics();
				if (res != null) {
					metrics = res.getDisplayMetrics();
				}
			}
		}
		// A null context is treated as large.
		boolean retVal = true;
		if (context != null && metrics != null) {
			// For example, a height of 480 pixels gives false.
			retVal = metrics.heightPixels > 500;
		}
		return retVal;
	}
}
