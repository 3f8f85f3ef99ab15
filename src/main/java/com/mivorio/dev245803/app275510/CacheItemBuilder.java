package com.mivorio.dev245803.app275510;

/**
 * Holds editable copies of CacheItem fields. The no-argument constructor leaves status null and path
 * empty.
 */
public final class CacheItemBuilder
{
	int index;
	CacheStatus status;
	boolean complete;
	String path;
	
	public CacheItemBuilder()
	{
		index = 0;
		complete = false;
		path = "";
	}
	
	public CacheItemBuilder(CacheItem item)
	{
		index = item.index;
		status = item.status;
		complete = item.complete;
		path = item.path;
	}
	
	public final CacheItem build()
	{
		return new CacheItem(this);
	}
}
