/*
 * Parcelable creator that rebuilds CacheItem objects from a Parcel and allocates CacheItem arrays.
 */
package com.mivorio.dev245803.app275510;

import android.os.Parcel;
import android.os.Parcelable;

final class CacheItemCreator implements Parcelable.Creator
{
	@Override
	public Object createFromParcel(Parcel source)
	{
		return new CacheItem(source);
	}

	@Override
	public Object[] newArray(int size)
	{
		return new CacheItem[size];
	}
}
