package com.mivorio.dev245803.app275510;

import android.media.MediaMetadataRetriever;

/**
 * The tags of a file or URI: artist, album and year. Its value, the text shown as now playing, is
 * the artist.
 */
public final class TrackResult
{
	/**
	 * Shared empty result; a readable file without tags gives a different instance, so callers
	 * must compare by identity.
	 */
	private static final TrackResult EMPTY = new TrackResult("", "", "");

	final String artist, album, year;

	private TrackResult(String artist, String album, String year)
	{
		this.artist = artist;
		this.album = album;
		this.year = year;
	}

	/** The one result that stands for no tags at all; callers compare it by reference. */
	public static TrackResult empty()
	{
		return EMPTY;
	}

	/** Reads the tags from a retriever whose data source is set; a missing tag reads as empty. */
	static TrackResult read(MediaMetadataRetriever retriever)
	{
		return new TrackResult(tag(retriever, MediaMetadataRetriever.METADATA_KEY_ARTIST),
				tag(retriever, MediaMetadataRetriever.METADATA_KEY_ALBUM),
				tag(retriever, MediaMetadataRetriever.METADATA_KEY_YEAR));
	}

	private static String tag(MediaMetadataRetriever retriever, int key)
	{
		String value = retriever.extractMetadata(key);
		// A missing tag becomes "", so the getters never return null.
		return value == null ? "" : value;
	}

	public final String getValue()
	{
		// The now-playing value is the artist alone, without the album or year.
		return artist;
	}

	public final String getArtist()
	{
		return artist;
	}

	public final String getAlbum()
	{
		return album;
	}

	public final String getYear()
	{
		return year;
	}
}
