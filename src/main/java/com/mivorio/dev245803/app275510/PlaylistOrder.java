package com.mivorio.dev245803.app275510;

/**
 * The order in which a playlist moves through its tracks.
 */
public enum PlaylistOrder {
	/**
	 * The playlist serializer stores these by name, so renaming one stops older saved playlists
	 * from loading.
	 */
	SEQUENTIAL,
	SHUFFLE
}
