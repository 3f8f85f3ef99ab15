package com.mivorio.dev245803.app275510;

import android.database.DataSetObserver;

/**
 * Passes a Ranker's changes on to the ActivityChooserView that shows it.
 */
final class ChooserModelObserver extends DataSetObserver {
	private final ActivityChooserView chooserView;

	ChooserModelObserver(ActivityChooserView chooserView) {
		this.chooserView = chooserView;
	}

	@Override
	public final void onChanged() {
		// The list is refreshed first, then the view's own appearance, on every model change.
		chooserView.adapter.notifyDataSetChanged();
		chooserView.updateAppearance();
	}
}
