/*
 * Supplies RSS paths to the shared item rules. Items live under /rss/channel/item. The field map
 * covers title, link, description, pubDate and content:encoded, with "ITEM" naming the item
 * element itself. The constructor flag decides whether media:content links are read.
 */
package com.mivorio.dev245803.app275510;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class RssItemParser extends FeedItemRules {
    private boolean includeMediaContent;

    public RssItemParser(boolean includeMediaContent) {
        this.includeMediaContent = includeMediaContent;
    }

    @Override
    public final String getItemPath()
    {
        return "/rss/channel/item";
    }

    @Override
    public final Map getFieldPaths()
    {
        Map map = new HashMap();
        map.put("title", "/rss/channel/item/title");
        map.put("link", "/rss/channel/item/link");
        map.put("description", "/rss/channel/item/description");
        map.put("pubdate", "/rss/channel/item/pubDate");
        map.put("encoded", "/rss/channel/item/[http://purl.org/rss/1.0/modules/content/]encoded");
        map.put("ITEM", "/rss/channel/item");
        return map;
    }

    @Override
    public final void addExtraRules(ArrayList rules)
    {
        // The channel-level image URL is captured as channel_image. The MediaContentLinkRule is
        // added only when includeMediaContent is true.
        FeedProcessor.addTextRule(rules, "channel_image", "/rss/channel/image/url");
        if(includeMediaContent)
            rules.add(new MediaContentLinkRule(this, com.a.a.a.c.ATTRIBUTE, "/rss/channel/item/[http://search.yahoo.com/mrss/]content", new String[] {
                "url", "type"
            }));
    }
}
