/*
 * Mutable holder of AudioItem fields that build hands to the AudioItem constructor. Callers copy
 * an existing item, change a field such as artist, and build a new item.
 */
package com.mivorio.dev245803.app275510;

public final class AudioItemBuilder
{
	String url, artist;
	String title;
	AudioSourceType sourceType;
	String album, artworkUrl, genre;
	int index;
	String description;

	/**
	 * Sets every string to empty, index to 0 and the source type to URI, so no field starts null.
	 */
	public AudioItemBuilder()
	{
		url = "";
		artist = "";
		title = "";
		sourceType = AudioSourceType.URI;
		album = "";
		artworkUrl = "";
		genre = "";
		index = 0;
		description = "";
	}

	public AudioItemBuilder(AudioItem item)
	{
		url = item.url;
		artist = item.artist;
		sourceType = item.sourceType;
		album = item.album;
		artworkUrl = item.artworkUrl;
		genre = item.genre;
		index = item.index;
		title = item.title;
		description = item.description;
	}

	public final AudioItem build()
	{
		return new AudioItem(this);
	}
}
