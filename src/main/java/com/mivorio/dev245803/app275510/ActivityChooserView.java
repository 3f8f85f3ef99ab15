package com.mivorio.dev245803.app275510;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;

import com.actionbarsherlock.view.ActionProvider;

/**
 * The share chooser: a button with the default activity's icon that starts it (a long click
 * chooses another default), and a button that opens a popup list of the other activities.
 */
public class ActivityChooserView extends LinearLayout {
	final Context context;
	final ActivityChooserAdapter adapter;
	final ImageButton defaultActivityButton;
	final Button expandButton;
	private final ActivityChooserListener callbacks;
	private final ChooserModelObserver modelObserver;
	private ListPopupWindow popup;
	boolean selectingDefault = false;
	int initialActivityCount = 4;
	PopupWindow.OnDismissListener onDismissListener;
	ActionProvider provider;

	public ActivityChooserView(Context context) {
		this(context, null);
	}

	public ActivityChooserView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		callbacks = new ActivityChooserListener(this, (byte) 0);
		modelObserver = new ChooserModelObserver(this);
		adapter = new ActivityChooserAdapter(context);

		defaultActivityButton = new ImageButton(context);
		defaultActivityButton.setOnClickListener(callbacks);
		defaultActivityButton.setOnLongClickListener(callbacks);
		addView(defaultActivityButton);

		expandButton = new Button(context);
		expandButton.setText(R.string.share_chooser_expand);
		expandButton.setOnClickListener(callbacks);
		addView(expandButton);
	}

	/** Sets the model the chooser shows; its changes reach the view while it is attached. */
	final void setDataModel(Ranker dataModel) {
		adapter.setDataModel(dataModel);
		updateAppearance();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The model is read here, so setDataModel must run before the view is attached.
		// Unregistering on detach keeps the model from holding a detached view.
		adapter.getDataModel().registerObserver(modelObserver);
		updateAppearance();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		adapter.getDataModel().unregisterObserver(modelObserver);
		// The popup is anchored to this view, so it closes when the view leaves the window.
		dismissPopup();
	}

	/** Shows the default activity's icon, or hides its button when no activity handles the intent. */
	final void updateAppearance() {
		ResolveInfo defaultActivity = adapter.getDefaultActivity();
		// With no default there is nothing to list, so the expand button is disabled as well.
		expandButton.setEnabled(defaultActivity != null);
		if (defaultActivity != null) {
			defaultActivityButton.setImageDrawable(defaultActivity.loadIcon(context.getPackageManager()));
			defaultActivityButton.setVisibility(VISIBLE);
		} else {
			defaultActivityButton.setVisibility(GONE);
		}
	}

	/** Opens the list with at most maxActivityCount rows, the last a "see all" row if some are left out. */
	final void showPopup(int maxActivityCount) {
		// All activities when choosing a new default, otherwise all but the default.
		int listed = adapter.getActivityCount() - (selectingDefault ? 0 : 1);
		boolean cutShort = listed > maxActivityCount;
		// When cut short, one row goes to the footer. E.g. 6 listed with max 4 gives 3 activity
		// rows plus "see all", 4 rows in all.
		adapter.setListing(selectingDefault, cutShort ? maxActivityCount - 1 : maxActivityCount, cutShort);
		// Built on the first show and reused; the listing above is refreshed on every call.
		if (popup == null) {
			popup = new ListPopupWindow(context);
			popup.setAdapter(adapter);
			popup.setAnchorView(this);
			popup.setContentWidth(getResources().getDimensionPixelSize(R.dimen.share_chooser_width));
			// Modal, so a touch outside the popup dismisses it instead of reaching the views
			// below.
			popup.setModal(true);
			popup.setOnItemClickListener(callbacks);
			popup.setOnDismissListener(callbacks);
		}
		// A call while the popup is showing only updates the listing, and the provider hears of it
		// once per show.
		if (!popup.isShowing()) {
			popup.show();
			if (provider != null) {
				provider.subUiVisibilityChanged(true);
			}
		}
	}

	final void dismissPopup() {
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
	}
}
