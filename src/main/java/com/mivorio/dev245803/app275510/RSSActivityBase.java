package com.mivorio.dev245803.app275510;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * An activity listing the entries of one RSS feed. It keeps the feed's channel row, starts
 * RssService to fetch the feed, shows the refreshing state between the service's FEED_STARTING
 * and FEED_PROCESSED broadcasts and lists the stored entries, newest first. Subclasses supply the
 * layout, the list and the feed.
 */
public abstract class RSSActivityBase extends SherlockActivity {

	/**
	 * These must match the actions RssService broadcasts.
	 */
	static final String FEED_STARTING = "com.mivorio.dev245803.app275510.intent.action.FEED_STARTING";
	static final String FEED_PROCESSED = "com.mivorio.dev245803.app275510.intent.action.FEED_PROCESSED";

	private long channelId = -1;
	private RssEntryAdapter adapter;

	private final BroadcastReceiver feedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any other action is treated as FEED_PROCESSED. The filter admits only these two.
			if (FEED_STARTING.equals(intent.getAction())) {
				beginRefresh();
			} else {
				adapter.changeCursor(queryEntries());
				endRefresh();
			}
		}
	};

	protected abstract RssContentMode getContentMode();

	protected abstract void setAdapter(RssEntryAdapter adapter);

	protected abstract String getFeedUrl();

	protected abstract boolean isPlainEntries();

	protected abstract boolean isMediaEntries();

	protected abstract int getRowLayout();

	protected abstract ListView getListView();

	protected abstract void beginRefresh();

	protected abstract void endRefresh();

	protected abstract Class getDetailClass();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The channel id must exist before queryEntries and refresh, which both use it.
		channelId = findChannel(getFeedUrl());
		adapter = new RssEntryAdapter(this, getRowLayout(), queryEntries());
		setAdapter(adapter);
		IntentFilter filter = new IntentFilter(FEED_STARTING);
		filter.addAction(FEED_PROCESSED);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// From API 33 the receiver is registered unexported, so broadcasts from other apps do not
		// reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(feedReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(feedReceiver, filter);
		}
		// A recreated activity keeps the entries already stored; only a new one fetches the feed.
		if (savedInstanceState == null) {
			// Also runs when the feed has no entries stored yet.
			refresh();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistered first, so a late broadcast cannot attach a new cursor after it is released.
		unregisterReceiver(feedReceiver);
		adapter.changeCursor(null);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.rss_refresh) {
			refresh();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Starts RssService on the feed. The media row layout is chosen in plain or media mode, so
	 * either asks the service for the entries' media (thumbnails).
	 */
	void refresh() {
		Intent intent = new Intent(this, RssService.class);
		intent.putExtra("CHANNEL_ID", channelId);
		intent.putExtra("URL", getFeedUrl());
		intent.putExtra("MEDIA_SUPPORT", isPlainEntries() || isMediaEntries());
		startService(intent);
	}

	/**
	 * Opens the entry at this index of the list; negative indexes (the list's header row) are
	 * ignored.
	 */
	protected void openEntry(int entryIndex) {
		// Entries open only in SHOW_RSS_CONTENT mode. The detail screen uses the same query, so
		// the index selects the same entry.
		if (entryIndex >= 0 && getContentMode() == RssContentMode.SHOW_RSS_CONTENT) {
			Intent intent = new Intent(this, getDetailClass());
			intent.putExtra("CHANNEL_ID", channelId);
			intent.putExtra("URL", getFeedUrl());
			intent.putExtra("POSITION", entryIndex);
			startActivity(intent);
		}
	}

	/**
	 * Offers to open the entry's link in the browser or to share it.
	 */
	protected void showEntryOptions(int entryIndex) {
		Cursor cursor = adapter.getCursor();
		// moveToPosition fails for an index past the last entry, and nothing is shown.
		if (entryIndex < 0 || cursor == null || !cursor.moveToPosition(entryIndex)) {
			return;
		}
		final String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
		// Relative links are resolved against the feed URL.
		final String link = NetworkUtils.resolveUrl(
				cursor.getString(cursor.getColumnIndexOrThrow("link")), getFeedUrl());
		new AlertDialog.Builder(this).setTitle(title)
				.setItems(R.array.rss_entry_options, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 opens the browser and every other item shares. The order of
						// rss_entry_options must match.
						if (which == 0) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
						} else {
							Intent share = new Intent(Intent.ACTION_SEND);
							share.setType("text/plain");
							share.putExtra(Intent.EXTRA_SUBJECT, title);
							share.putExtra(Intent.EXTRA_TEXT, link);
							startActivity(Intent.createChooser(share, getString(R.string.rss_share_via)));
						}
					}
				}).show();
	}

	private Cursor queryEntries() {
		return getContentResolver().query(FeedContentProvider.ENTRIES_URI, null, "channel_id=?",
				new String[] { String.valueOf(channelId) }, FeedContentProvider.DEFAULT_SORT_ORDER);
	}

	/** The id of the feed's channel row, made when the feed is new. */
	private long findChannel(String url) {
		Cursor cursor = getContentResolver().query(FeedContentProvider.CHANNELS_URI,
				new String[] { "_id" }, "url=?", new String[] { url }, null);
		try {
			// If several rows have the url, the first one is used.
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getLong(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		ContentValues values = new ContentValues();
		values.put("url", url);
		// The new row's id is the last path segment of the returned Uri.
		return ContentUris.parseId(getContentResolver().insert(FeedContentProvider.CHANNELS_URI, values));
	}
}
