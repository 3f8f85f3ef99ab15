/*
 * Base for per-format item rule sets. A subclass supplies the item element path, a map of field
 * names to element paths, and optional extra rules. The two helper methods append ready-made rules
 * built from getItemPath(): addMediaRules covers thumbnails, enclosures, media content and Atom
 * links, and addGroupRules covers the media-group thumbnail, YouTube format, upload date and
 * description. Each rule object constructed here receives this instance as owner.
 */
package com.mivorio.dev245803.app275510;

import java.util.ArrayList;
import java.util.Map;

abstract class FeedItemRules {
    /**
     * Keys are field names and values are element paths, as RssItemParser fills it.
     */
    public abstract Map getFieldPaths();
    public abstract String getItemPath();
    /**
     * The default adds nothing; subclasses override it to append format-specific rules.
     */
    public void addExtraRules(ArrayList rules) {
    }

    /**
     * groupThumbnail adds a thumbnail rule under the media group, and mediaContent adds the media:content rule.
     * Rules are appended in a fixed order, so when several set "thumb" the writer sees them in
     * this order.
     */
    public void addMediaRules(ArrayList rules, boolean groupThumbnail, boolean mediaContent) {
        // The first two paths differ only by the trailing slash in the media namespace URI, so a
        // thumbnail written with either form reaches a rule.
        rules.add(new MediaThumbnailRule(this, com.a.a.a.c.ATTRIBUTE, getItemPath() + "/[http://search.yahoo.com/mrss/]thumbnail", new String[] {
            "url"
        }));
        rules.add(new MrssThumbnailAltRule(this, com.a.a.a.c.ATTRIBUTE, getItemPath() + "/[http://search.yahoo.com/mrss]thumbnail", new String[] {
            "url"
        }));
        rules.add(new MediaContentThumbnailRule(this, com.a.a.a.c.ATTRIBUTE, getItemPath() + "/[http://search.yahoo.com/mrss/]content/[http://search.yahoo.com/mrss/]thumbnail", new String[] {
            "url"
        }));
        rules.add(new EnclosureRule(this, com.a.a.a.c.ATTRIBUTE, getItemPath() + "/enclosure", new String[] {
            "type", "url", "length"
        }));
        // When mediaContent is false, no media:content rule is added here, so these elements set
        // neither thumb nor media_link through this method.
        if(mediaContent)
        	rules.add(new MediaContentRule(this, com.a.a.a.c.ATTRIBUTE, getItemPath() + "/[http://search.yahoo.com/mrss/]content", new String[] {
            "url", "type"
        }));        	
        rules.add(new AtomLinkHrefRule(this, com.a.a.a.c.ATTRIBUTE, getItemPath() + "/[http://www.w3.org/2005/Atom]link", new String[] {
            "type", "rel", "href"
        }));
        // Both a nested image/url and a bare image element can feed thumb as text.
        FeedProcessor.addTextRule(rules, "thumb", getItemPath() + "/image/url");
        FeedProcessor.addTextRule(rules, "thumb", getItemPath() + "/image");
        if(groupThumbnail)
            rules.add(new GroupThumbnailRule(this, com.a.a.a.c.ATTRIBUTE, getGroupPath() + "/[http://search.yahoo.com/mrss/]thumbnail", new String[] {
                "url"
            }));
    }

    public String getGroupPath()
    {
        return getItemPath() + "/[http://search.yahoo.com/mrss/]group";
    }

    public void addGroupRules(ArrayList rules)
    {
        rules.add(new GroupThumbnailFallbackRule(this, com.a.a.a.c.ATTRIBUTE, getGroupPath() + "/[http://search.yahoo.com/mrss/]thumbnail", new String[] {
            "url"
        }));
        // Only a content URL whose YouTube format attribute is "5" becomes media_link; see
        // YoutubeFormatRule.
        rules.add(new YoutubeFormatRule(this, com.a.a.a.c.ATTRIBUTE, getGroupPath() + "/[http://search.yahoo.com/mrss/]content", new String[] {
            "url", "[http://gdata.youtube.com/schemas/2007]format"
        }));
        FeedProcessor.addTextRule(rules, "updated", getGroupPath() + "/[http://gdata.youtube.com/schemas/2007]uploaded");
        FeedProcessor.addTextRule(rules, "description", getGroupPath() + "/[http://search.yahoo.com/mrss/]description");
    }
}
