/*
 * Shows one channel's entries in a ViewPager, with one EntryFragment per row of a cursor. The
 * cursor is queried with the same channel id and sort order as the list screen, so the POSITION
 * extra lands on the entry that was tapped. The activity owns the cursor and closes it on destroy.
 * Each page copies its row's values into fragment arguments when it is made.
 */
package com.mivorio.dev245803.app275510;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * The entry detail screen: pages through the channel's entries, newest first, starting at the
 * entry that was opened. Each page shows the entry's title, date and HTML content.
 */
public class RSSClassicContentActivity extends SherlockFragmentActivity {

	/**
	 * Stays open for the activity's whole life because the pager adapter builds its pages from it.
	 */
	private Cursor cursor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rss_content);
		Bundle extras = getIntent().getExtras();
		final String feedUrl = extras.getString("URL");
		cursor = getContentResolver().query(FeedContentProvider.ENTRIES_URI, null, "channel_id=?",
				new String[] { String.valueOf(extras.getLong("CHANNEL_ID")) },
				FeedContentProvider.DEFAULT_SORT_ORDER);
		ViewPager pager = (ViewPager) findViewById(R.id.entry_pager);
		pager.setAdapter(new CursorFragmentPagerAdapter(this, getSupportFragmentManager(), cursor) {
			@Override
			public Fragment createFragment(Context context, Cursor cursor) {
				return EntryFragment.newInstance(cursor, feedUrl);
			}
		});
		// Only a new activity jumps to POSITION; a recreated one leaves the ViewPager to restore
		// the page it was on.
		if (savedInstanceState == null) {
			pager.setCurrentItem(extras.getInt("POSITION"));
		}
	}

	@Override
	protected void onDestroy() {
		if (cursor != null) {
			cursor.close();
		}
		super.onDestroy();
	}

	/**
	 * One entry: its title, date and HTML (the encoded content, or the description when there is
	 * none), with relative links resolved against the entry's link.
	 */
	public static class EntryFragment extends Fragment {

		/**
		 * Reads the row the cursor is on and stores plain strings in the arguments, so the
		 * fragment never holds the cursor and can be rebuilt from its arguments alone.
		 */
		static EntryFragment newInstance(Cursor cursor, String feedUrl) {
			String html = cursor.getString(cursor.getColumnIndexOrThrow("encoded"));
			// An empty encoded value counts as absent, the same as null.
			if (html == null || html.length() == 0) {
				html = cursor.getString(cursor.getColumnIndexOrThrow("description"));
			}
			Bundle args = new Bundle();
			args.putString("title", cursor.getString(cursor.getColumnIndexOrThrow("title")));
			args.putString("pubdate", RssEntryAdapter.formatDate(cursor));
			args.putString("html", html);
			args.putString("link", NetworkUtils.resolveUrl(
					cursor.getString(cursor.getColumnIndexOrThrow("link")), feedUrl));
			EntryFragment fragment = new EntryFragment();
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			Bundle args = getArguments();
			View view = inflater.inflate(R.layout.rss_content_page, container, false);
			((TextView) view.findViewById(R.id.content_title)).setText(args.getString("title"));
			((TextView) view.findViewById(R.id.content_date)).setText(args.getString("pubdate"));
			ExtendedWebView body = (ExtendedWebView) view.findViewById(R.id.content_body);
			String link = args.getString("link");
			// An empty link gives a null base URL rather than an empty one.
			body.loadDataWithBaseURL(link.length() > 0 ? link : null, args.getString("html"),
					"text/html", "utf-8", null);
			return view;
		}
	}
}
