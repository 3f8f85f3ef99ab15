package com.mivorio.dev245803.app275510;

/**
 * For image media:content, sets media_link and fills thumb only if no thumbnail was set earlier.
 */
final class MediaContentRule extends com.a.a.a.a {
    final FeedItemRules owner;
    private String mediaLink = "";
    private String mediaType = "";
    
    MediaContentRule(FeedItemRules feeditemrules, com.a.a.a.c c1, String s, String... as)
    {
        super(c1, s, as);
        owner = feeditemrules;
    }

    @Override
    public final void a(int i, String s, Object obj)
    {
        FeedDatabaseWriter feeddatabasewriter = (FeedDatabaseWriter)obj;
        switch(i)
        {
        default:
            return;

        case 0: // '\0'
            mediaLink = s;
            return;

        case 1: // '\001'
            mediaType = s;
            s = "Media Content link: THUMB " + mediaLink;
            break;
        }
        if(mediaType != null && mediaType.indexOf("image") != -1)
        {
            // An empty thumb means no earlier rule supplied one, so an existing thumbnail is kept.
            if("".equals(feeddatabasewriter.thumb))
                feeddatabasewriter.setField("thumb", mediaLink);
            feeddatabasewriter.setField("media_link", mediaLink);
        }
    }
}
