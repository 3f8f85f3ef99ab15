/*
 * Handles media:content for FeedItemRules. Index 0 keeps the URL. Index 1 keeps the type and, for
 * types containing "image", writes the URL as media_link.
 */
package com.mivorio.dev245803.app275510;

final class MediaContentRule extends com.a.a.a.a {
    final FeedItemRules owner;
    private String mediaLink = "";
    private String mediaType = "";
    
    MediaContentRule(FeedItemRules owner, com.a.a.a.c type, String path, String... attributeNames)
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
        {
            // thumb is written only while the writer's thumb field is still empty, so a thumb
            // already present is kept.
            if("".equals(feedWriter.thumb))
                feedWriter.setField("thumb", mediaLink);
            feedWriter.setField("media_link", mediaLink);
        }
    }
}
