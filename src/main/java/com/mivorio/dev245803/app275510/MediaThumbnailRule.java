package com.mivorio.dev245803.app275510;

/**
 * Sets thumb from the url of a media:thumbnail on the item.
 */
final class MediaThumbnailRule extends com.a.a.a.a {
    final FeedItemRules owner;

    MediaThumbnailRule(FeedItemRules feeditemrules, com.a.a.a.c c1, String s, String... as)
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
