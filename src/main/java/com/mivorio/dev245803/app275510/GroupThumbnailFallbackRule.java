package com.mivorio.dev245803.app275510;

/**
 * Sets thumb from a group thumbnail, registered through the group rules.
 */
final class GroupThumbnailFallbackRule extends com.a.a.a.a {
    final FeedItemRules owner;

    GroupThumbnailFallbackRule(FeedItemRules feeditemrules, com.a.a.a.c c1, String s, String... as)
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
