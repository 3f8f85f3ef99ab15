/*
 * Declares two callbacks: a change notice and a clicked-view notice.
 */
package com.mivorio.dev245803.app275510;

import android.view.View;

public interface ChooserCallback {
	public void notifyChanged();
	public void onViewClicked(View viewClicked);
}
