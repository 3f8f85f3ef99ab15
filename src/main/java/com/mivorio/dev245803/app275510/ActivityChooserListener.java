/*
 * Routes each short click, long click, popup item click and popup dismissal of one
 * ActivityChooserView back into that view's popup, flags and data model. A short click on the
 * default button launches the default activity, while the expand button and a long click open the
 * popup. The selectingDefault flag, set by those two paths, decides whether a later item click
 * launches an activity or makes it the new default. Clicks from any other view throw.
 */
package com.mivorio.dev245803.app275510;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

final class ActivityChooserListener implements View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener,
		PopupWindow.OnDismissListener {

	final ActivityChooserView chooserView;

	/**
	 * @param chooseView The chooser view this listener serves.
	 */
	private ActivityChooserListener(ActivityChooserView chooseView) {
		this.chooserView = chooseView;
	}

	/** Package-visible entry point; the second argument is ignored. */
	ActivityChooserListener(ActivityChooserView chooseView, byte unused) {
		this(chooseView);
	}

	@Override
	public final void onClick(View view) {
		if (view == this.chooserView.defaultActivityButton) {
			this.chooserView.dismissPopup();
			ResolveInfo defaultActivity = this.chooserView.adapter.getDefaultActivity();
			// The default's index is looked up so chooseActivity can build its intent; a null
			// intent means nothing is launched.
			int index = this.chooserView.adapter.getDataModel().getActivityIndex(defaultActivity);
			Intent launchIntent = this.chooserView.adapter.getDataModel().chooseActivity(index);
			if (launchIntent != null) {
				this.chooserView.context.startActivity(launchIntent);
			}
		} else {
			if (view != this.chooserView.expandButton) {
				throw new IllegalArgumentException();
			}

			// Cleared so that an item click in this popup launches an activity rather than
			// changing the default.
			this.chooserView.selectingDefault = false;
			this.chooserView.showPopup(this.chooserView.initialActivityCount);
		}
	}

	@Override
	public final void onDismiss() {
		if (this.chooserView.onDismissListener != null) {
			this.chooserView.onDismissListener.onDismiss();
		}

		if (this.chooserView.provider != null) {
			this.chooserView.provider.subUiVisibilityChanged(false);
		}
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		// Type 0 is an activity row; type 1 reopens the popup with no limit on the number of rows.
		switch (((ActivityChooserAdapter)parent.getAdapter()).getItemViewType(position)) {
		case 0:
			this.chooserView.dismissPopup();
			if (this.chooserView.selectingDefault) {
				// Position 0 only dismisses the popup; any later row becomes the default.
				if (position > 0) {
					this.chooserView.adapter.getDataModel().setDefaultActivity(position);
					return;
				}
			} else {
				// The default activity is not listed, so list positions are shifted by one
				if (!this.chooserView.adapter.getShowDefaultActivity()) {
					// For example, tapping list position 0 picks the activity at model index 1.
					position++;
				}

				Intent launchIntent = this.chooserView.adapter.getDataModel().chooseActivity(position);
				if (launchIntent != null) {
					this.chooserView.context.startActivity(launchIntent);
				}
			}
			break;
		case 1:
			this.chooserView.showPopup(Integer.MAX_VALUE);
			break;
		default:
			throw new IllegalArgumentException();
		}
	}

	@Override
	public final boolean onLongClick(View view) {
		if (view != this.chooserView.defaultActivityButton) {
			throw new IllegalArgumentException();
		}

		// With an empty adapter a long press opens nothing.
		if (this.chooserView.adapter.getCount() > 0) {
			this.chooserView.selectingDefault = true;
			this.chooserView.showPopup(this.chooserView.initialActivityCount);
		}

		// Returns true even when no popup opened, so the long press is always consumed.
		return true;
	}
}
