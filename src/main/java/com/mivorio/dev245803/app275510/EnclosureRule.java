/*
 * Handles an RSS enclosure element. Index 0 stores the type, and index 1 stores the URL and then
 * writes it as the item's thumb if the type contains "image". Other indices return without
 * writing.
 */
package com.mivorio.dev245803.app275510;

final class EnclosureRule extends com.a.a.a.a {
    final FeedItemRules owner;
    private String linkType = "";
    private String enclosureUrl = "";
    
    EnclosureRule(FeedItemRules owner, com.a.a.a.c type, String path, String... attributeNames)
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
            enclosureUrl = value;
            break;
        }
        // Example: "image/jpeg" matches, "audio/mpeg" does not.
        if(linkType != null && linkType.indexOf("image") != -1)
            feedWriter.setField("thumb", enclosureUrl);
    }
}
