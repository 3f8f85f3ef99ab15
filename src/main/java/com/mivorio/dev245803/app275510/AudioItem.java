package com.mivorio.dev245803.app275510;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One track of a playlist. It is made by AudioItemBuilder, which also copies it to change a field.
 */
public final class AudioItem implements Parcelable {
	public static final Parcelable.Creator CREATOR = new AudioItemCreator();

	final String url, artist;
	final String title;
	final AudioSourceType sourceType;
	final String album, artworkUrl, genre;
	final int index;
	final String description;

	/**
	 * Every field is final, so the item never changes after this.
	 */
	AudioItem(AudioItemBuilder builder) {
		url = builder.url;
		artist = builder.artist;
		title = builder.title;
		sourceType = builder.sourceType;
		album = builder.album;
		artworkUrl = builder.artworkUrl;
		genre = builder.genre;
		index = builder.index;
		description = builder.description;
	}

	/**
	 * Reads in writeToParcel's order; the two must change together.
	 */
	AudioItem(Parcel source) {
		url = source.readString();
		artist = source.readString();
		title = source.readString();
		// The type travels as its name, so it must not be null when written, and a name the enum
		// lacks throws when read.
		sourceType = AudioSourceType.valueOf(source.readString());
		album = source.readString();
		artworkUrl = source.readString();
		genre = source.readString();
		index = source.readInt();
		description = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(url);
		dest.writeString(artist);
		dest.writeString(title);
		dest.writeString(sourceType.name());
		dest.writeString(album);
		dest.writeString(artworkUrl);
		dest.writeString(genre);
		dest.writeInt(index);
		dest.writeString(description);
	}

	/**
	 * True when both are the same item with the same fields; a metadata update that changed the
	 * artist makes another item. Null is the same only as null.
	 */
	static boolean isSame(AudioItem a, AudioItem b) {
		if (a == null || b == null) {
			return a == b;
		}
		// Every field counts, index included, so the same url at another index is another item.
		return TextUtils.equals(a.url, b.url) && TextUtils.equals(a.artist, b.artist)
				&& TextUtils.equals(a.title, b.title) && a.sourceType == b.sourceType
				&& TextUtils.equals(a.album, b.album) && TextUtils.equals(a.artworkUrl, b.artworkUrl)
				&& TextUtils.equals(a.genre, b.genre) && a.index == b.index
				&& TextUtils.equals(a.description, b.description);
	}

	/**
	 * A stream or file url, or for an asset its name in the playlist folder.
	 */
	String getUri() {
		return url;
	}

	String getUrl() {
		return url;
	}

	AudioSourceType getType() {
		return sourceType;
	}

	String getTitle() {
		return title;
	}

	String getArtist() {
		return artist;
	}

	String getAlbum() {
		return album;
	}

	/**
	 * The playlist data carries no year; the track info lookup reports it on its own.
	 */
	String getYear() {
		return "";
	}

	String getDescription() {
		return description;
	}

	/**
	 * An asset name means nothing outside the app, so only streams and uris are shared.
	 */
	boolean shareWithUri() {
		return !isAsset();
	}

	boolean isDownloadable() {
		// Only URI items download; streams and assets do not.
		return sourceType == AudioSourceType.URI;
	}

	boolean isAsset() {
		return sourceType == AudioSourceType.ASSET;
	}
}
