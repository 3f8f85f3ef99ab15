package com.mivorio.dev245803.app275510;

/**
 * Handles Atom link type, rel and href: image enclosures give media and thumb, and html self or
 * alternate links give the item link.
 */
final class AtomLinkHrefRule extends com.a.a.a.a {
    final FeedItemRules owner;
    private String linkType = "";
    private String rel = "";
    private String href = "";

    AtomLinkHrefRule(FeedItemRules feeditemrules, com.a.a.a.c c1, String s, String... as)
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
            linkType = s;
            return;

        case 1: // '\001'
            rel = s;
            return;

        case 2: // '\002'
            href = s;
            break;
        }
        String s1 = " Thumbnail link href: " + href;
        if(linkType != null && linkType.indexOf("image") != -1 && rel != null && rel.equals("enclosure"))
        {
            s1 = "Media: " + href;
            feeddatabasewriter.setField("media_link", href);
            feeddatabasewriter.setField("thumb", href);
        }
        // A missing type or rel counts as a match for the page link. The value written is the href
        // just received.
        if(linkType == null || linkType.equals("text/html"))
        {
            s1 = "href time rel: " + rel + " Value is: " + s;
            if(rel == null || rel.equals("self") || rel.equals("alternate"))
            {
                feeddatabasewriter.setField("link", s);
                return;
            }
        }
    }
}
