package com.mivorio.dev245803.app275510;

import android.content.ContentResolver;
import android.content.ContentValues;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The parser's user object: collects the fields of one entry per item and writes it through the
 * ContentResolver for its channel, updating the entry already stored under the same link (or title
 * when there is no link). The channel image goes to the channel row.
 */
final class FeedDatabaseWriter {
    /**
     * Tried in order; the first that parses wins. For parsing, yy takes a four-digit year
     * literally.
     */
    private static final String[] DATE_FORMATS = {
        "EEE, d MMM yy HH:mm:ss Z", "EEE, d MMM yy HH:mm Z", "d MMM yy HH:mm:ss Z", "d MMM yy HH:mm Z",
        "yyyy-MM-dd'T'HH:mm:ssZ"
    };

    private final ContentResolver resolver;
    private final long channelId;
    private final boolean media;
    private ContentValues entry = null;
    /** The current entry's thumbnail; "" until a rule sets one. */
    String thumb = "";

    FeedDatabaseWriter(ContentResolver cr, long channelId, boolean media)
    {
        resolver = cr;
        this.channelId = channelId;
        this.media = media;
    }

    public void setField(String name, String value)
    {
        // A null value is ignored, so the field keeps any earlier value.
        if (value == null)
            return;
        if ("channel_image".equals(name))
        {
            ContentValues values = new ContentValues();
            values.put("image", value);
            // The channel row is updated first and inserted with the given _id only if no row
            // matched.
            if (resolver.update(FeedContentProvider.CHANNELS_URI, values, "_id=?", new String[] { String.valueOf(channelId) }) == 0)
            {
                values.put("_id", channelId);
                resolver.insert(FeedContentProvider.CHANNELS_URI, values);
            }
        }
        else if (entry != null)
        {
            if ("thumb".equals(name))
                thumb = value;
            else if ("pubdate".equals(name))
                entry.put(name, parseDate(value));
            else
                entry.put(name, value);
        }
    }

    void beginEntry()
    {
        entry = new ContentValues();
        thumb = "";
    }

    void endEntry()
    {
        if (entry == null)
            return;
        entry.put("channel_id", channelId);
        // Media feeds always store a thumb, "" when none was set. Other feeds lose any media_link.
        if (media)
            entry.put("thumb", thumb);
        else
            entry.remove("media_link");
        // An entry matches a stored one by link, or by title when it has no link. With neither, a
        // new row is always inserted.
        String key = entry.getAsString("link") != null ? "link" : "title";
        String value = entry.getAsString(key);
        if (value == null || resolver.update(FeedContentProvider.ENTRIES_URI, entry, "channel_id=? AND " + key + "=?",
                new String[] { String.valueOf(channelId), value }) == 0)
            resolver.insert(FeedContentProvider.ENTRIES_URI, entry);
        // Cleared so fields arriving after the entry ends are dropped until the next beginEntry.
        entry = null;
    }

    /**
     * Feed dates (RFC 822, with two- or four-digit years and optional seconds, or ISO 8601 text) as
     * milliseconds, so entries sort newest first.
     */
    private static Long parseDate(String text)
    {
        // Drops a fraction of a second, turns a trailing Z into +0000, and turns +hh:mm into
        // +hhmm, the offset form Z in the patterns parses.
        String normalized = text.trim().replaceFirst("\\.\\d+", "").replaceFirst("Z$", "+0000").replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        for (String format : DATE_FORMATS)
        {
            try
            {
                // Locale.US lets English day and month names parse under any device locale.
                return new SimpleDateFormat(format, Locale.US).parse(normalized).getTime();
            }
            catch (ParseException e)
            {
                // Tries the next format
            }
        }
        // With no format matching, pubdate is stored as null and the entry sorts after dated ones.
        return null;
    }
}
