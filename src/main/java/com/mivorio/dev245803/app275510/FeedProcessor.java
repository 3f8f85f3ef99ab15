package com.mivorio.dev245803.app275510;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Builds the parser rules of one feed format: a text rule per field path, the item start/end rule
 * for the "ITEM" key, then the format's extra, media and group rules.
 */
final class FeedProcessor {

    /**
     * mediaSupport adds the media rules and youTube the media group rules; mediaContent turns on
     * the media:content and group thumbnail rules among the media rules.
     */
    public void addRules(List<com.a.a.a.b> rules, FeedItemRules feed, boolean mediaSupport, boolean youTube, boolean mediaContent)
    {
        ArrayList formatRules = new ArrayList();
        Iterator iterator = feed.getFieldPaths().entrySet().iterator();
        while (iterator.hasNext())
        {
            Map.Entry entry = (Map.Entry)iterator.next();
            // The "ITEM" entry's value is the path of the item element and names no field; every
            // other key is the field its text rule fills.
            if ("ITEM".equals(entry.getKey()))
                formatRules.add(new ItemRule((String)entry.getValue()));
            else
                addTextRule(formatRules, (String)entry.getKey(), (String)entry.getValue());
        }
        // The format's extra rules come after the field and item rules.
        feed.addExtraRules(formatRules);
        if (mediaSupport)
            feed.addMediaRules(formatRules, mediaContent, mediaContent);
        if (youTube)
            feed.addGroupRules(formatRules);
        // The rules are only added here, at the end, so an exception in any step above leaves the
        // caller's list untouched.
        rules.addAll(formatRules);
    }

    /** Adds a rule that sets the field to the text of the element at the path. */
    public static void addTextRule(ArrayList rules, String fieldName, String path)
    {
        rules.add(new TextRule(fieldName, path));
    }

    private static final class TextRule extends com.a.a.a.a {
        private final String fieldName;

        TextRule(String fieldName, String path)
        {
            super(com.a.a.a.c.CHARACTER, path);
            this.fieldName = fieldName;
        }

        @Override
        public final void text(String text, Object writer)
        {
            ((FeedDatabaseWriter)writer).setField(fieldName, text);
        }
    }

    /** Starts a new entry at the item's start tag and writes it at its end tag. */
    private static final class ItemRule extends com.a.a.a.a {
        ItemRule(String path)
        {
            super(com.a.a.a.c.TAG, path);
        }

        @Override
        public final void tag(boolean start, Object writer)
        {
            // start is true at the item's start tag and false at its end tag.
            if (start)
                ((FeedDatabaseWriter)writer).beginEntry();
            else
                ((FeedDatabaseWriter)writer).endEntry();
        }
    }
}
