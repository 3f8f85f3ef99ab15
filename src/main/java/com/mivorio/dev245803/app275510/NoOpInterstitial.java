/*
 * An AdModule that is always disabled; attach always returns false and destroy has nothing to
 * release.
 */
package com.mivorio.dev245803.app275510;

import android.app.Activity;

public final class NoOpInterstitial extends AdModule {

    @Override
    protected final boolean isEnabled() {
        return false;
    }

    @Override
    protected final boolean attach(Activity activity) {
        return false;
    }

    @Override
    protected final void destroy() {
    }
}
