package com.mivorio.dev245803.app275510;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Lists the entries of an RSS channel, one row of the given layout per entry: title, date and,
 * where the layout has one, the thumbnail loaded from its URL.
 */
public class RssEntryAdapter extends ResourceCursorAdapter {

	/**
	 * Shared by every adapter and holds at most 64 bitmaps, counted per entry and not by size.
	 */
	private static final LruCache<String, Bitmap> thumbs = new LruCache<String, Bitmap>(64);
	/**
	 * One thread fetches every thumbnail, so they load one at a time in request order.
	 */
	private static final ExecutorService loader = Executors.newSingleThreadExecutor();

	public RssEntryAdapter(Context context, int layout, Cursor cursor) {
		// Flags 0 registers no content observer, so the list changes only when a new cursor is
		// given.
		super(context, layout, cursor, 0);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view.findViewById(R.id.entry_title)).setText(
				cursor.getString(cursor.getColumnIndexOrThrow("title")));
		((TextView) view.findViewById(R.id.entry_date)).setText(formatDate(cursor));
		ImageView thumb = (ImageView) view.findViewById(R.id.entry_thumb);
		if (thumb != null) {
			String url = cursor.getString(cursor.getColumnIndexOrThrow("thumb"));
			// The tag records which URL this recycled row shows now; a late load for an older URL
			// then leaves the row alone.
			thumb.setTag(url);
			Bitmap bitmap = url == null ? null : thumbs.get(url);
			// Set even when null, which clears an image the recycled row kept from its previous
			// entry.
			thumb.setImageBitmap(bitmap);
			// A null or empty URL starts no fetch, and a cached bitmap needs none.
			if (bitmap == null && url != null && url.length() > 0) {
				loader.execute(new ThumbnailLoader(thumb, url));
			}
		}
	}

	/** The entry's date (stored in milliseconds) as text; "" when the feed gave none. */
	static String formatDate(Cursor cursor) {
		int column = cursor.getColumnIndexOrThrow("pubdate");
		// isNull is checked first, because getLong on a null column does not signal that the value
		// is missing.
		return cursor.isNull(column) ? "" : DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
				DateFormat.SHORT).format(new Date(cursor.getLong(column)));
	}

	/**
	 * Fetches a thumbnail on the loader thread and shows it if its row still shows that entry.
	 */
	private static final class ThumbnailLoader implements Runnable {
		private final ImageView view;
		private final String url;

		ThumbnailLoader(ImageView view, String url) {
			this.view = view;
			this.url = url;
		}

		public void run() {
			Bitmap bitmap = null;
			try {
				InputStream in = new URL(url).openStream();
				try {
					bitmap = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (Exception e) {
				// The row keeps its placeholder.
			}
			if (bitmap != null) {
				// Cached before the tag check, so a row that scrolled away still finds the bitmap
				// later.
				thumbs.put(url, bitmap);
				final Bitmap loaded = bitmap;
				view.post(new Runnable() {
					public void run() {
						// Runs on the UI thread; the view may have been bound to another entry in
						// the meantime.
						if (url.equals(view.getTag())) {
							view.setImageBitmap(loaded);
						}
					}
				});
			}
		}
	}
}
