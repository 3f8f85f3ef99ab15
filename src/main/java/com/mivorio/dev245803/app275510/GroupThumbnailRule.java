package com.mivorio.dev245803.app275510;

/**
 * Sets thumb from a thumbnail inside the media group when the group flag is set.
 */
final class GroupThumbnailRule extends com.a.a.a.a {
    final FeedItemRules owner;

    GroupThumbnailRule(FeedItemRules feeditemrules, com.a.a.a.c c1, String s, String... as)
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
