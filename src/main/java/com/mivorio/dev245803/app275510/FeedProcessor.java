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
        ArrayList arraylist = new ArrayList();
        Iterator iterator = feed.getFieldPaths().entrySet().iterator();
        while (iterator.hasNext())
        {
            Map.Entry entry = (Map.Entry)iterator.next();
            if ("ITEM".equals(entry.getKey()))
                arraylist.add(new ItemRule((String)entry.getValue()));
            else
                addTextRule(arraylist, (String)entry.getKey(), (String)entry.getValue());
        }
        feed.addExtraRules(arraylist);
        if (mediaSupport)
            feed.addMediaRules(arraylist, mediaContent, mediaContent);
        if (youTube)
            feed.addGroupRules(arraylist);
        rules.addAll(arraylist);
    }

    /** Adds a rule that sets the field to the text of the element at the path. */
    public static void addTextRule(ArrayList arraylist, String fieldName, String path)
    {
        arraylist.add(new TextRule(fieldName, path));
    }

    private static final class TextRule extends com.a.a.a.a {
        private final String fieldName;

        TextRule(String fieldName, String path)
        {
            super(com.a.a.a.c.CHARACTER, path);
            this.fieldName = fieldName;
        }

        @Override
        public final void text(String s, Object obj)
        {
            ((FeedDatabaseWriter)obj).setField(fieldName, s);
        }
    }

    /** Starts a new entry at the item's start tag and writes it at its end tag. */
    private static final class ItemRule extends com.a.a.a.a {
        ItemRule(String path)
        {
            super(com.a.a.a.c.TAG, path);
        }

        @Override
        public final void tag(boolean start, Object obj)
        {
            if (start)
                ((FeedDatabaseWriter)obj).beginEntry();
            else
                ((FeedDatabaseWriter)obj).endEntry();
        }
    }
}
