/*
 * Supplies FeedItemRules with namespace-qualified paths under each Atom entry, mapping title,
 * summary, content and updated to the generic field names. Extra rules add the feed logo as text
 * and an attribute rule over entry links.
 */
package com.mivorio.dev245803.app275510;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Field paths for Atom entries; the entry link comes from its link elements, the channel image
 * from the feed logo.
 */
final class AtomFeedHandler extends FeedItemRules {

    @Override
    public final String getItemPath()
    {
        return "/[http://www.w3.org/2005/Atom]feed/[http://www.w3.org/2005/Atom]entry";
    }

    @Override
    public final Map getFieldPaths()
    {
        // Field paths are built from the item path, so they stay in step with it.
        String entry = getItemPath();
        Map map = new HashMap();
        map.put("title", entry + "/[http://www.w3.org/2005/Atom]title");
        map.put("description", entry + "/[http://www.w3.org/2005/Atom]summary");
        map.put("encoded", entry + "/[http://www.w3.org/2005/Atom]content");
        map.put("pubdate", entry + "/[http://www.w3.org/2005/Atom]updated");
        map.put("ITEM", entry);
        return map;
    }

    @Override
    public final void addExtraRules(ArrayList rules)
    {
        FeedProcessor.addTextRule(rules, "channel_image", "/[http://www.w3.org/2005/Atom]feed/[http://www.w3.org/2005/Atom]logo");
        rules.add(new AtomLinkRule(this, com.a.a.a.c.ATTRIBUTE, getItemPath() + "/[http://www.w3.org/2005/Atom]link", new String[] {
            "rel", "type", "href"
        }));
    }
}
