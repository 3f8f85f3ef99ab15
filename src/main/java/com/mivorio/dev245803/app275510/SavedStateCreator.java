package com.mivorio.dev245803.app275510;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds SlidingPanel.SavedState objects from a Parcel for the Parcelable contract.
 */
final class SavedStateCreator implements Parcelable.Creator
{
	@Override
	public Object createFromParcel(Parcel source)
	{
		return new SlidingPanel.SavedState(source, (byte) 0);
	}

	@Override
	public Object[] newArray(int size)
	{
		// Must be a SavedState[] and not an Object[], so that callers can cast the result.
		return new SlidingPanel.SavedState[size];
	}
}
