package com.mivorio.dev245803.app275510;

/**
 * Holds editable copies of CacheItem fields. The no-argument constructor leaves status null and path
 * empty.
 */
public final class CacheItemBuilder
{
	int progress;
	CacheStatus status;
	boolean complete;
	String path;
	
	public CacheItemBuilder()
	{
		progress = 0;
		complete = false;
		path = "";
	}
	
	public CacheItemBuilder(CacheItem item)
	{
		progress = item.progress;
		status = item.status;
		complete = item.complete;
		path = item.path;
	}
	
	public final CacheItem build()
	{
		return new CacheItem(this);
	}
}
