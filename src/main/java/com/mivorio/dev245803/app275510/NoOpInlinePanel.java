/*
 * A ViewModule that is always disabled: inflation yields null, attaching, setup and animated
 * showing all report false, and both ids are zero.
 */
package com.mivorio.dev245803.app275510;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpInlinePanel extends ViewModule {
    @Override
    public final View inflateView(LayoutInflater inflater) {
        return null;
    }

    @Override
    protected final boolean isEnabled() {
        return false;
    }

    @Override
    public final boolean attachToStub(Activity hostActivity) {
        return false;
    }

    @Override
    public final boolean showAnimated(Activity activity, ViewGroup animationRoot,
            ViewModuleListener listener) {
        return false;
    }

    @Override
    protected final boolean setupView(View view) {
        return false;
    }

    /**
     * Zero is never a valid resource id, so nothing can be inflated or located from these values.
     */
    @Override
    protected final int getLayoutId() {
        return 0;
    }

    @Override
    protected final int getStubId() {
        return 0;
    }
}
