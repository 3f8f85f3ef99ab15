/*
 * Collects an Atom link's type, rel and href one index at a time, and once index 2 arrives writes
 * the href to the feed writer. An image type with rel "enclosure" becomes both media_link and
 * thumb. An HTML or untyped link with rel self or alternate (or no rel) becomes link.
 */
package com.mivorio.dev245803.app275510;

final class AtomLinkHrefRule extends com.a.a.a.a {
    final FeedItemRules owner;
    private String linkType = "";
    private String rel = "";
    private String href = "";

    AtomLinkHrefRule(FeedItemRules owner, com.a.a.a.c type, String path, String... attributeNames)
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
            linkType = value;
            return;

        case 1:
            rel = value;
            return;

        case 2:
            href = value;
            break;
        }
        if(linkType != null && linkType.indexOf("image") != -1 && rel != null && rel.equals("enclosure"))
        {
            feedWriter.setField("media_link", href);
            feedWriter.setField("thumb", href);
        }
        // A null type or rel counts as a match, so an untyped link with rel "alternate" is written
        // as link, while type "image/png" with rel "self" is not.
        if(linkType == null || linkType.equals("text/html"))
        {
            if(rel == null || rel.equals("self") || rel.equals("alternate"))
            {
                feedWriter.setField("link", value);
                return;
            }
        }
    }
}
