/*
 * Configures the shared RSS list screen from RSSActivityBase for a single feed. It supplies the
 * feed URL from a string resource, a pull-to-refresh list to hold the entries, the row layout and
 * the detail activity. A row click opens an entry and a long press shows its options. The list's
 * scroll state is kept across recreation by saving it to the bundle and reapplying it once on the
 * next resume.
 */
package com.mivorio.dev245803.app275510;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

public class Rss39916 extends RSSActivityBase implements OnItemClickListener, OnItemLongClickListener {

	private PullToRefreshListView pullRefreshList;

	private boolean plainMode = true;
	private boolean mediaMode = false;
	RssContentMode contentMode = RssContentMode.SHOW_RSS_CONTENT;

	private Parcelable listState = null;

	private int positionOffset = 0;

	@Override
	protected final RssContentMode getContentMode() {
		return contentMode;
	}

	@Override
	protected final void setAdapter(RssEntryAdapter adapter) {
		if (null != pullRefreshList) {
			ListView listView;
			listView = pullRefreshList.getRefreshableView();
			if(null != listView)
			{
				listView.setAdapter(adapter);
			}
		}
	}

	@Override
	protected final String getFeedUrl() {
		return getString(R.string.Rss39916_rss_feed_url);
	}

	@Override
	protected final boolean isPlainEntries() {
		return plainMode;
	}

	@Override
	protected final boolean isMediaEntries() {
		return mediaMode;
	}

	@Override
	protected final int getRowLayout() {
		// plainMode starts true, so the media row is used by default; rss_entry_row is chosen only
		// when both flags are false.
		return plainMode || mediaMode ? R.layout.rss_media_entry_row
				: R.layout.rss_entry_row;
	}

	@Override
	protected final ListView getListView() {
		return pullRefreshList != null ?
				pullRefreshList.getRefreshableView() : null;
	}

	@Override
	protected final void beginRefresh() {
		if(pullRefreshList != null)
		{
			pullRefreshList.setRefreshing();
		}
	}

	@Override
	protected final void endRefresh() {
		if(pullRefreshList != null)
		{
			pullRefreshList.onRefreshComplete();
		}
	}

	@Override
	protected final Class getDetailClass() {
		return RSSClassicContentActivity.class;
	}

	/** Called when the activity is first created. */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Views and listeners are set up before super.onCreate, so the list already exists by the
		// time the base class's onCreate runs.
		setContentView(R.layout.rss_list_rss39916);
		pullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// With an offset of -1, a tap on list position 3 opens entry 2, and position 1 opens entry
		// 0.
		positionOffset = -1;
		if (null != pullRefreshList) {
			pullRefreshList.setOnRefreshListener(new PullRefreshListener(this));
			ListView listView = pullRefreshList.getRefreshableView();
			if(null != listView)
			{
				listView.setDivider(new ColorDrawable(getResources().getColor(
						R.color.list_divider_color)));
				listView.setDividerHeight(2);
				listView.setOnItemLongClickListener(this);
				listView.setOnItemClickListener(this);
			}
		}
		super.onCreate(savedInstanceState);
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.rss_list_options_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// positionOffset maps the list position to an entry index; see onCreate.
		openEntry(positionOffset + position);
	}

	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
			// The long press uses the same offset as a click, so both act on the same entry.
			showEntryOptions(positionOffset + position);
		return true;
	}

	/**
	 * Only stores the saved list state; it is applied in onResume, which the activity lifecycle
	 * runs after this method.
	 */
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		listState = savedInstanceState.getParcelable("listState");
		super.onRestoreInstanceState(savedInstanceState);
	}

	protected void onResume() {
		if(listState != null)
		{
			if(pullRefreshList != null)
			{
				ListView listView = pullRefreshList.getRefreshableView();
				listView.onRestoreInstanceState(listState);
			}
			// Cleared after one use so that later resumes do not jump back to the old scroll
			// position.
			listState = null;
		}
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Save UI state changes to the Activity
		if(pullRefreshList != null)
		{
			ListView listView = pullRefreshList.getRefreshableView();
			// The list's own state, including its scroll position, is stored under the key that
			// onRestoreInstanceState reads.
			listState = listView.onSaveInstanceState();
		}
		savedInstanceState.putParcelable("listState", listState);

	}
}
