package com.mivorio.dev245803.app275510;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One cache entry: its download progress, status, whether the file is complete, and
 * the local file path. AudioCacheMap changes its own items in place; the shared empty item is
 * never changed.
 */
public final class CacheItem implements Parcelable
{
	public static final Parcelable.Creator CREATOR = new CacheItemCreator();

	/**
	 * Built from builder defaults: no progress, status NONE, not complete, no path.
	 */
	private static final CacheItem EMPTY = new CacheItemBuilder().build();

	int progress;
	CacheStatus status;
	boolean complete;
	String path;

	CacheItem(CacheItemBuilder builder)
	{
		progress = builder.progress;
		// A builder without a status gives NONE, so status is never null and writeToParcel can
		// call name().
		status = (builder.status != null) ? builder.status : CacheStatus.NONE;
		complete = builder.complete;
		path = builder.path;
	}

	/**
	 * Fields are read in the order writeToParcel writes them; changing one order without the other
	 * scrambles the item.
	 */
	CacheItem(Parcel source)
	{
		progress = source.readInt();
		status = CacheStatus.valueOf(source.readString());
		// The boolean travels as an int: 1 for true, 0 for false.
		complete = source.readInt() != 0;
		path = source.readString();
	}

	/** The shared item answered for a key the cache does not hold. */
	public static CacheItem empty()
	{
		return EMPTY;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(progress);
		dest.writeString(status.name());
		dest.writeInt(complete ? 1 : 0);
		dest.writeString(path);
	}
}
