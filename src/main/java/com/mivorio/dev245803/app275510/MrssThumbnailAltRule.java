package com.mivorio.dev245803.app275510;

/**
 * Same as the item thumbnail rule, for the namespace written without a trailing slash.
 */
final class MrssThumbnailAltRule extends com.a.a.a.a {
    final FeedItemRules owner;

    MrssThumbnailAltRule(FeedItemRules feeditemrules, com.a.a.a.c c1, String s, String... as)
    {
        super(c1, s, as);
        owner = feeditemrules;
    }

    @Override
    public final void a(int i, String s, Object obj)
    {
        ((FeedDatabaseWriter)obj).setField("thumb", s);
    }
}
