/*
 * Copies a thumbnail url found inside a media:content element straight to the item's thumb,
 * whatever index it arrives with.
 */
package com.mivorio.dev245803.app275510;

final class MediaContentThumbnailRule extends com.a.a.a.a {
    final FeedItemRules owner;

    MediaContentThumbnailRule(FeedItemRules owner, com.a.a.a.c type, String path, String... attributeNames)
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
