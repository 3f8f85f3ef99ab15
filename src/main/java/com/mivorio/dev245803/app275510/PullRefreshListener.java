package com.mivorio.dev245803.app275510;

/**
 * Asks the RSS activity to fetch its feed again when its list is pulled down.
 */
public class PullRefreshListener implements PullToRefreshListView.OnRefreshListener {

	private final RSSActivityBase activity;

	public PullRefreshListener(RSSActivityBase activity) {
		this.activity = activity;
	}

	public void onRefresh() {
		// This only asks for a refresh. The activity ends the header's refreshing state later.
		activity.refresh();
	}
}
