/*
 * Maps each entry column name to the path of its element under an RSS 1.0 item, with a bracketed
 * namespace URI before each local name. The date comes from Dublin Core and the encoded content
 * from the content module.
 */
package com.mivorio.dev245803.app275510;

import java.util.HashMap;
import java.util.Map;

/**
 * Field paths for RSS 1.0 (RDF) items, which are siblings of the channel under rdf:RDF.
 */
final class RdfItemHandler extends FeedItemRules {

    @Override
    public final String getItemPath()
    {
        return "/[http://www.w3.org/1999/02/22-rdf-syntax-ns#]RDF/[http://purl.org/rss/1.0/]item";
    }

    @Override
    public final Map getFieldPaths()
    {
        String item = getItemPath();
        Map map = new HashMap();
        map.put("title", item + "/[http://purl.org/rss/1.0/]title");
        map.put("link", item + "/[http://purl.org/rss/1.0/]link");
        map.put("description", item + "/[http://purl.org/rss/1.0/]description");
        map.put("pubdate", item + "/[http://purl.org/dc/elements/1.1/]date");
        map.put("encoded", item + "/[http://purl.org/rss/1.0/modules/content/]encoded");
        // ITEM maps to the item path itself.
        map.put("ITEM", item);
        return map;
    }
}
