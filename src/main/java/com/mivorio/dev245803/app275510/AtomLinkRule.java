/*
 * Handles Atom link elements for an AtomFeedHandler owner. The switch stores rel at index 0 and
 * type at index 1, the reverse of AtomLinkHrefRule. At index 2 it writes the value as link for
 * HTML or untyped self/alternate links, and as media_link and thumb for image enclosures.
 */
package com.mivorio.dev245803.app275510;

final class AtomLinkRule extends com.a.a.a.a {
    final AtomFeedHandler owner;
    private String linkValue = "";
    private String rel = "";
    private String type = "";
    
    AtomLinkRule(AtomFeedHandler owner, com.a.a.a.c type, String path, String... attributeNames)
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
            rel = value;
            return;

        case 1:
            type = value;
            return;

        case 2:
            linkValue = value;
            break;
        }
        // Example: type "text/html" with rel "self" writes link, but type "image/jpeg" with rel
        // "enclosure" skips link and sets media_link and thumb instead.
        if((type == null || type.equals("text/html")) && (rel == null || rel.equals("self") || rel.equals("alternate")))
        {
            feedWriter.setField("link", value);
        }
        if(type != null && type.indexOf("image") != -1)
        {
            if(rel != null && rel.equals("enclosure"))
            {
                feedWriter.setField("media_link", value);
                feedWriter.setField("thumb", value);
            }
        }
    }
}
