package com.mivorio.dev245803.app275510;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds AudioCacheMap objects from a Parcel for the Parcelable contract.
 */
final class AudioCacheMapCreator implements Parcelable.Creator
{
	@Override
	public Object createFromParcel(Parcel source)
	{
		// Reads in the order AudioCacheMap.writeToParcel writes.
		return new AudioCacheMap(source);
	}

	@Override
	public Object[] newArray(int size)
	{
		return new AudioCacheMap[size];
	}
}
