package com.mivorio.dev245803.app275510;

import android.app.Activity;

/**
 * An ad slot of a screen: it attaches to the activity when enabled and is destroyed with it.
 */
public abstract class AdModule {
	/**
	 * Checked first; a disabled slot is never attached.
	 */
	protected abstract boolean isEnabled();

	protected abstract boolean attach(Activity activity);

	protected abstract void destroy();
}
