package com.mivorio.dev245803.app275510;

/**
 * What opening an entry of an RSS list shows; see RSSActivityBase.openEntry.
 */
public enum RssContentMode {
	/** The entry's own content, in the activity's detail screen. */
	SHOW_RSS_CONTENT
}
