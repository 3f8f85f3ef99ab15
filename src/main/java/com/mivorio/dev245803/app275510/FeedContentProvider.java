/*
 * Serves the two SQLite tables through one content URI per table. Each call maps its URI to a
 * table name and runs the matching SQLite operation. After every insert, delete and update it
 * notifies observers of that URI, so cursors from query, which watch the same URI, can refresh.
 * The database is created at version 1 on first open.
 */
package com.mivorio.dev245803.app275510;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The feed store: channels (_id, url, image) and their entries (_id, channel_id, title, link,
 * description, pubdate in milliseconds, encoded, thumb, media_link, updated) in SQLite.
 */
public class FeedContentProvider extends ContentProvider {
    public static final String AUTHORITY = "com.mivorio.dev245803.app275510.feeds";
    public static final Uri ENTRIES_URI = Uri.parse("content://" + AUTHORITY + "/entries");
    public static final Uri CHANNELS_URI = Uri.parse("content://" + AUTHORITY + "/channels");
    /** Entries newest first; entries without a date come last. */
    public static final String DEFAULT_SORT_ORDER = "pubdate DESC, _id ASC";

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static
    {
        // Match codes 0 and 1 are used as indexes into TABLES, so the two lists must stay in the
        // same order.
        MATCHER.addURI(AUTHORITY, "entries", 0);
        MATCHER.addURI(AUTHORITY, "channels", 1);
    }
    private static final String[] TABLES = { "entries", "channels" };

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate()
    {
        // The helper opens the database only on the first getReadableDatabase or
        // getWritableDatabase call, so creating the provider does no disk work.
        helper = new SQLiteOpenHelper(getContext(), "feeds.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db)
            {
                db.execSQL("CREATE TABLE channels (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, image TEXT)");
                db.execSQL("CREATE TABLE entries (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER, title TEXT,"
                        + " link TEXT, description TEXT, pubdate INTEGER, encoded TEXT, thumb TEXT, media_link TEXT, updated TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
            {
            }
        };
        return true;
    }

    private String table(Uri uri)
    {
        int match = MATCHER.match(uri);
        // An unknown URI gives NO_MATCH (-1) and is rejected before SQLite is touched. The item
        // URI that insert returns does not match either.
        if (match < 0)
            throw new IllegalArgumentException("Unknown URI " + uri);
        return TABLES[match];
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        Cursor cursor = helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
        // Registering the URI lets the notifyChange calls in the write methods reach this cursor's
        // observers.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri)
    {
        // For entries this gives
        // vnd.android.cursor.dir/vnd.com.mivorio.dev245803.app275510.feeds.entries.
        return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + table(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        // SQLite returns -1 when the insert fails, and then the returned URI ends in /-1.
        long id = helper.getWritableDatabase().insert(table(uri), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        // A null selection deletes every row of the table.
        int count = helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        int count = helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
