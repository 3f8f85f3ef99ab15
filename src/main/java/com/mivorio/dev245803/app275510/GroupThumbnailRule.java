/*
 * Sets the item's thumb from each url value passed in, ignoring the index. addMediaRules registers
 * it only when groupThumbnail is true.
 */
package com.mivorio.dev245803.app275510;

final class GroupThumbnailRule extends com.a.a.a.a {
    final FeedItemRules owner;

    GroupThumbnailRule(FeedItemRules owner, com.a.a.a.c type, String path, String... attributeNames)
    {
        super(type, path, attributeNames);
        this.owner = owner;
    }

    @Override
    public final void a(int i, String url, Object writer)
    {
        ((FeedDatabaseWriter)writer).setField("thumb", url);
    }
}
