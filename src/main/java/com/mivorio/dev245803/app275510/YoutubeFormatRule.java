package com.mivorio.dev245803.app275510;

/**
 * Sets media_link from a group content url only when its format attribute is "5".
 */
final class YoutubeFormatRule extends com.a.a.a.a {
    final FeedItemRules owner;
    private String mediaLink = "";
    private String format = "";
    
    YoutubeFormatRule(FeedItemRules feeditemrules, com.a.a.a.c c1, String s, String... as)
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

        // The format is checked only when it arrives, using the url stored just before it.
        case 1: // '\001'
            format = s;
            break;
        }
        if(format != null && format.equals("5"))
            feeddatabasewriter.setField("media_link", mediaLink);
    }
}
