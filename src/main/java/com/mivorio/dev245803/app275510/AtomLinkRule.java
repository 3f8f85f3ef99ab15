package com.mivorio.dev245803.app275510;

/**
 * Collects a link's rel, type and value attributes, then picks fields for the feed writer once the
 * third attribute arrives.
 */
final class AtomLinkRule extends com.a.a.a.a {
    final AtomFeedHandler owner;
    private String linkValue = "";
    private String rel = "";
    private String type = "";
    
    AtomLinkRule(AtomFeedHandler atomfeedhandler, com.a.a.a.c c1, String s, String... as)
    {
        super(c1, s, as);
        owner = atomfeedhandler;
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
            rel = s;
            return;

        case 1: // '\001'
            type = s;
            return;

        case 2: // '\002'
            linkValue = s;
            break;
        }
        // A missing type or rel counts as a match, so a bare link with only a value still sets the
        // item link.
        if((type == null || type.equals("text/html")) && (rel == null || rel.equals("self") || rel.equals("alternate")))
        {
            feeddatabasewriter.setField("link", s);
        }
        if(type != null && type.indexOf("image") != -1)
        {
            // Image links set both media_link and thumb only when rel is "enclosure".
            if(rel != null && rel.equals("enclosure"))
            {
                String s1 = "Media: " + s;
                feeddatabasewriter.setField("media_link", s);
                feeddatabasewriter.setField("thumb", s);
            }
        }
    }
}
