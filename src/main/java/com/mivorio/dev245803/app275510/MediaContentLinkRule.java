package com.mivorio.dev245803.app275510;

/**
 * Records a media:content url and type, and sets media_link when the type names an image.
 */
final class MediaContentLinkRule extends com.a.a.a.a {
    final RssItemParser owner;
    private String mediaLink = "";
    private String mediaType = "";
    
    MediaContentLinkRule(RssItemParser rssitemparser, com.a.a.a.c c1, String s, String... as)
    {
        super(c1, s, as);
        owner = rssitemparser;
    }

    @Override
    public final void a(int i, String s, Object obj)
    {
        FeedDatabaseWriter feeddatabasewriter = (FeedDatabaseWriter)obj;
        switch(i)
        {
        default:
            return;

        // The url comes before the type in the attribute list, so the link is stored first and
        // acted on when the type arrives.
        case 0: // '\0'
            mediaLink = s;
            s = "Media Content link: MEDIA_LINK " + mediaLink;
            return;

        case 1: // '\001'
            mediaType = s;
            s = "Media Content link: MEDIA_LINK type " + mediaType;
            break;
        }
        if(mediaType != null && mediaType.indexOf("image") != -1)
            feeddatabasewriter.setField("media_link", mediaLink);
    }
}
