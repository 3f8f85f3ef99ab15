/*
 * Handles YouTube media:content inside a media group. Index 0 keeps the URL and index 1 keeps the
 * YouTube format attribute. Only format "5" writes the kept URL as media_link; other formats leave
 * media_link unchanged by this rule.
 */
package com.mivorio.dev245803.app275510;

final class YoutubeFormatRule extends com.a.a.a.a {
    final FeedItemRules owner;
    private String mediaLink = "";
    private String format = "";
    
    YoutubeFormatRule(FeedItemRules owner, com.a.a.a.c type, String path, String... attributeNames)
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
            format = value;
            break;
        }
        if(format != null && format.equals("5"))
            feedWriter.setField("media_link", mediaLink);
    }
}
