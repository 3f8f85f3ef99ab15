/*
 * Copies a thumbnail url into thumb for the media namespace written without its trailing slash; it
 * otherwise behaves like MediaThumbnailRule.
 */
package com.mivorio.dev245803.app275510;

final class MrssThumbnailAltRule extends com.a.a.a.a {
    final FeedItemRules owner;

    MrssThumbnailAltRule(FeedItemRules owner, com.a.a.a.c type, String path, String... attributeNames)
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
