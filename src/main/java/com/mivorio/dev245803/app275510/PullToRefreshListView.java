package com.mivorio.dev245803.app275510;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView under a pull header row: pulling the list down past the threshold while it is at its
 * top calls the refresh listener. The header is the list's first row, so entries start at
 * position 1; its content is hidden while nothing is pulled or refreshing.
 */
public class PullToRefreshListView extends FrameLayout implements View.OnTouchListener {

	/** Called when the list is pulled down past the threshold and released. */
	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int THRESHOLD_DP = 60;

	private final ListView listView;
	private final View header;
	private final View progress;
	private final TextView text;
	private final int threshold;
	private OnRefreshListener listener;
	private boolean refreshing;
	/**
	 * -1 means no pull start has been recorded for the current gesture.
	 */
	private float downY = -1;
	private boolean pastThreshold;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Converted to pixels. For example, density 2.0 gives 120 px.
		threshold = (int) (THRESHOLD_DP * getResources().getDisplayMetrics().density);
		listView = new ListView(context);
		listView.setId(android.R.id.list);
		View row = LayoutInflater.from(context).inflate(R.layout.rss_pull_header, listView, false);
		header = row.findViewById(R.id.pull_header);
		progress = row.findViewById(R.id.pull_progress);
		text = (TextView) row.findViewById(R.id.pull_text);
		// The header is not selectable, and it shifts list positions by one.
		listView.addHeaderView(row, null, false);
		listView.setOnTouchListener(this);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Starts with the header hidden.
		onRefreshComplete();
	}

	public ListView getRefreshableView() {
		return listView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/** Shows the refreshing state in the header. */
	public void setRefreshing() {
		refreshing = true;
		downY = -1;
		header.setPadding(header.getPaddingLeft(), header.getPaddingBottom(),
				header.getPaddingRight(), header.getPaddingBottom());
		progress.setVisibility(View.VISIBLE);
		text.setText(R.string.rss_refreshing);
		header.setVisibility(View.VISIBLE);
	}

	/** Ends the refreshing state and hides the header. */
	public void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(View.GONE);
	}

	public boolean onTouch(View v, MotionEvent event) {
		// Returning false while refreshing lets the list keep scrolling normally.
		if (refreshing) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = atTop() ? event.getY() : -1;
			pastThreshold = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// A pull can begin mid-gesture once a scroll brings the list to its top.
			if (downY < 0 && atTop()) {
				downY = event.getY();
			}
			float pulled = downY < 0 ? 0 : event.getY() - downY;
			if (pulled > 0) {
				// The raw pull is compared with the threshold, not the padding shown.
				pastThreshold = pulled > threshold;
				// The header grows by half the pull. For example, 101.6 px becomes 101 / 2 = 50
				// px.
				header.setPadding(header.getPaddingLeft(), header.getPaddingBottom() + (int) pulled / 2,
						header.getPaddingRight(), header.getPaddingBottom());
				progress.setVisibility(View.GONE);
				text.setText(pastThreshold ? R.string.rss_release_to_refresh
						: R.string.rss_pull_to_refresh);
				header.setVisibility(View.VISIBLE);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			downY = -1;
			// A cancelled gesture never refreshes, even past the threshold.
			if (pastThreshold && event.getAction() == MotionEvent.ACTION_UP) {
				setRefreshing();
				if (listener != null) {
					listener.onRefresh();
				}
			} else {
				onRefreshComplete();
			}
			pastThreshold = false;
			break;
		}
		// Always false, so the ListView also gets every event and scrolls.
		return false;
	}

	private boolean atTop() {
		// The list is at its top when the first row's top is not above the list. An empty list
		// counts as at top.
		return listView.getFirstVisiblePosition() == 0
				&& (listView.getChildCount() == 0 || listView.getChildAt(0).getTop() >= 0);
	}
}
