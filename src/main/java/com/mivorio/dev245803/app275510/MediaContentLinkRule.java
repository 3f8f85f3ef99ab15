/*
 * Used by RssItemParser for media:content elements. Index 0 stores the URL, and index 1 stores the
 * type. When that type contains "image", the stored URL is written as media_link. Unlike
 * MediaContentRule, it never writes thumb.
 */
package com.mivorio.dev245803.app275510;

final class MediaContentLinkRule extends com.a.a.a.a {
    final RssItemParser owner;
    private String mediaLink = "";
    private String mediaType = "";
    
    MediaContentLinkRule(RssItemParser owner, com.a.a.a.c type, String path, String... attributeNames)
    {
        super(type, path, attributeNames);
        this.owner = owner;
    }

    @Override
    public final void a(int i, String value, Object writer)
    {
        FeedDatabaseWriter feedWriter = (FeedDatabaseWriter)writer;
        switch(i)
        {
        default:
            return;

        case 0:
            mediaLink = value;
            return;

        case 1:
            mediaType = value;
            break;
        }
        if(mediaType != null && mediaType.indexOf("image") != -1)
            feedWriter.setField("media_link", mediaLink);
    }
}
