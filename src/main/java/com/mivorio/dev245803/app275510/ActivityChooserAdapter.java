/*
 * Turns the Ranker's activities into popup rows. getCount drops one activity when the default is
 * hidden, caps the rest and adds a footer slot. getItem maps a row back to a model position,
 * shifting by one when the default is hidden. setDataModel and setListing both call
 * notifyDataSetChanged so an attached list redraws. getView fills the same simple_list_item_1
 * TextView for both row types and treats a null item as the footer.
 */
package com.mivorio.dev245803.app275510;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Lists a Ranker's activities in an ActivityChooserView's popup: one row each (view type 0),
 * without the default activity unless a new default is being chosen, and a "see all" row (view
 * type 1) when the list is cut short.
 */
final class ActivityChooserAdapter extends BaseAdapter {
	private final Context context;
	private Ranker dataModel;
	/**
	 * Integer.MAX_VALUE means no cap until setListing gives one.
	 */
	private int maxActivityCount = Integer.MAX_VALUE;
	private boolean showDefaultActivity = false;
	private boolean showFooterView = false;

	ActivityChooserAdapter(Context context) {
		this.context = context;
	}

	final void setDataModel(Ranker dataModel) {
		this.dataModel = dataModel;
		notifyDataSetChanged();
	}

	final Ranker getDataModel() {
		return dataModel;
	}

	final ResolveInfo getDefaultActivity() {
		return dataModel.getDefaultActivity();
	}

	final int getActivityCount() {
		return dataModel.getCount();
	}

	final boolean getShowDefaultActivity() {
		return showDefaultActivity;
	}

	/** Sets what the list shows; at most maxActivityCount activity rows. */
	final void setListing(boolean showDefaultActivity, int maxActivityCount, boolean showFooterView) {
		this.showDefaultActivity = showDefaultActivity;
		this.maxActivityCount = maxActivityCount;
		this.showFooterView = showFooterView;
		notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		// Example: 6 activities with the default hidden gives 5, a cap of 3 gives 3, and the
		// footer makes 4 rows. An empty model stays at 0 rather than going negative.
		int count = dataModel.getCount();
		if (!showDefaultActivity && count > 0) {
			count--;
		}
		count = Math.min(count, maxActivityCount);
		return showFooterView ? count + 1 : count;
	}

	@Override
	public final int getViewTypeCount() {
		return 2;
	}

	@Override
	public final int getItemViewType(int position) {
		// The footer is always the last row, so it depends on getCount being computed the same way
		// here.
		return showFooterView && position == getCount() - 1 ? 1 : 0;
	}

	@Override
	public final Object getItem(int position) {
		if (getItemViewType(position) == 1) {
			return null;
		}
		// Hiding the default skips model position 0, so row 0 reads position 1.
		return dataModel.getResolveInfo(showDefaultActivity ? position : position + 1);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// The cast relies on simple_list_item_1 having a TextView as its root.
		TextView row = (TextView) convertView;
		if (row == null) {
			row = (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		ResolveInfo activity = (ResolveInfo) getItem(position);
		if (activity == null) {
			row.setText(R.string.share_chooser_see_all);
			// The footer row shows text only, so any compound drawable is cleared.
			row.setCompoundDrawables(null, null, null, null);
		} else {
			PackageManager packageManager = context.getPackageManager();
			row.setText(activity.loadLabel(packageManager));
			row.setCompoundDrawablesWithIntrinsicBounds(activity.loadIcon(packageManager), null, null, null);
		}
		return row;
	}
}
