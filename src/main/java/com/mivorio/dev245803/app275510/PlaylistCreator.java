/*
 * Parcelable creator that rebuilds a Playlist from a Parcel through its Parcel-and-byte
 * constructor, and allocates Playlist arrays of a given size.
 */
package com.mivorio.dev245803.app275510;

import android.os.Parcel;
import android.os.Parcelable;

final class PlaylistCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel source) {
		return new Playlist(source, (byte) 0);
	}

	@Override
	public final Object[] newArray(int size) {
		return new Playlist[size];
	}
}
