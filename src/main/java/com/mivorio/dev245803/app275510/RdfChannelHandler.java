package com.mivorio.dev245803.app275510;

import java.util.HashMap;
import java.util.Map;

/**
 * Channel paths of an RSS 1.0 (RDF) feed: its image, which in RDF is a sibling of the channel.
 */
final class RdfChannelHandler extends FeedItemRules {

    @Override
    public final String getItemPath()
    {
        // The path ends at the channel element, but the image is not read from beneath it.
        return "/[http://www.w3.org/1999/02/22-rdf-syntax-ns#]RDF/[http://purl.org/rss/1.0/]channel";
    }

    @Override
    public final Map getFieldPaths()
    {
        Map map = new HashMap();
        // The image URL lies under rdf:RDF beside the channel, so this path does not start from
        // getItemPath().
        map.put("channel_image", "/[http://www.w3.org/1999/02/22-rdf-syntax-ns#]RDF/[http://purl.org/rss/1.0/]image/[http://purl.org/rss/1.0/]url");
        return map;
    }
}
