/*
 * Parcelable creator that rebuilds AudioItem objects from a Parcel and allocates AudioItem arrays.
 */
package com.mivorio.dev245803.app275510;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioItemCreator implements Parcelable.Creator
{
	@Override
	public Object createFromParcel(Parcel source)
	{
		return new AudioItem(source);
	}

	@Override
	public Object[] newArray(int size)
	{
		return new AudioItem[size];
	}
}
