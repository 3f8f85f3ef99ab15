package com.mivorio.dev245803.app275510;

/**
 * Sets thumb from an enclosure url only when the enclosure type contains "image".
 */
final class EnclosureRule extends com.a.a.a.a {
    final FeedItemRules owner;
    private String linkType = "";
    private String enclosureUrl = "";
    
    EnclosureRule(FeedItemRules feeditemrules, com.a.a.a.c c1, String s, String... as)
    {
        super(c1, s, as);
        owner = feeditemrules;
    }

    @Override
    public final void a(int i, String s, Object obj)
    {
        FeedDatabaseWriter feeddatabasewriter = (FeedDatabaseWriter)obj;
        String s1 = "handleParsedAttribute: " + i;
        switch(i)
        {
        default:
            s1 = "link value: " + s;
            return;

        // Type is listed before url, so the stored type is in place when the url arrives. The
        // length attribute falls to default and is ignored.
        case 0: // '\0'
            linkType = s;
            s1 = "link type: " + linkType;
            return;

        case 1: // '\001'
            enclosureUrl = s;
            break;
        }
        s1 = "image enclosure url: " + enclosureUrl;
        s1 = "image enclosure type: " + linkType;
        if(linkType != null && linkType.indexOf("image") != -1)
            feeddatabasewriter.setField("thumb", enclosureUrl);
    }
}
