package com.mivorio.dev245803.app275510;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist. Its tracks come from setTracks (the playlist manager expands a partial
 * playlist that way) or, with a context set and the AUTOMATIC source, from that context's track
 * arrays; without either the playlist has no tracks. cancel() may be called from another thread.
 */
final class PlaylistBuilder {
	private String id;
	private String owner;
	private String title = "";
	private Context context;
	private PlaylistSource source;
	private PlaylistOrder order = PlaylistOrder.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private int currentIndex = -1;
	private String[] files, titles, descriptions, trackTypes;
	/**
	 * Volatile so that a cancel() from another thread is seen by the loop in build().
	 */
	private volatile SerializerState state = SerializerState.PENDING;

	/**
	 * The playlist is titled with the app's name; setPath names it.
	 */
	PlaylistBuilder(Context context) {
		// The context is not kept, so AUTOMATIC tracks still need setContext.
		title = context.getString(R.string.app_name);
	}

	PlaylistBuilder(String id, String activityClassName) {
		this.id = id;
		owner = activityClassName;
	}

	/**
	 * The bundled asset folder, which is also the playlist's id.
	 */
	PlaylistBuilder setPath(String path) {
		id = path;
		return this;
	}

	PlaylistBuilder setContext(Context context) {
		this.context = context;
		return this;
	}

	PlaylistBuilder setSource(PlaylistSource source) {
		this.source = source;
		return this;
	}

	PlaylistBuilder setOrder(PlaylistOrder order) {
		this.order = order;
		return this;
	}

	PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		return this;
	}

	/**
	 * The class name of the activity that shows the playlist.
	 */
	PlaylistBuilder setOwner(String activityClassName) {
		owner = activityClassName;
		return this;
	}

	PlaylistBuilder setTitle(String title) {
		this.title = title;
		return this;
	}

	PlaylistBuilder setCurrentIndex(int index) {
		currentIndex = index;
		return this;
	}

	/**
	 * Parallel arrays, one entry a track; each type is an AudioSourceType name.
	 */
	PlaylistBuilder setTracks(String[] files, String[] titles, String[] descriptions,
			String[] trackTypes) {
		this.files = files;
		this.titles = titles;
		this.descriptions = descriptions;
		this.trackTypes = trackTypes;
		return this;
	}

	/**
	 * Null when cancelled or when the track arrays differ in length.
	 */
	Playlist build() {
		// Only PENDING moves on, so a cancel() made before build() keeps CANCELLED and build()
		// returns null.
		if (state == SerializerState.PENDING) {
			state = SerializerState.RUNNING;
		}
		// Resource arrays replace any tracks given to setTracks.
		if (context != null && source == PlaylistSource.AUTOMATIC) {
			Resources res = context.getResources();
			setTracks(res.getStringArray(R.array.Radio34096_track_files),
					res.getStringArray(R.array.Radio34096_track_titles),
					res.getStringArray(R.array.Radio34096_track_descriptions),
					res.getStringArray(R.array.Radio34096_track_types));
		}
		List<AudioItem> items = new ArrayList<AudioItem>();
		if (files != null) {
			// Once files is set, the other three arrays must be set as well.
			if (titles.length != files.length || descriptions.length != files.length
					|| trackTypes.length != files.length) {
				state = SerializerState.ERROR;
				return null;
			}
			for (int i = 0; i < files.length && !isCancelled(); i++) {
				AudioItemBuilder item = new AudioItemBuilder();
				item.url = files[i];
				item.title = titles[i];
				item.description = descriptions[i];
				// valueOf throws IllegalArgumentException for a type that is not an
				// AudioSourceType name, and build() does not catch it.
				item.sourceType = AudioSourceType.valueOf(trackTypes[i]);
				// The index is the track's position in the arrays.
				item.index = i;
				items.add(item.build());
			}
		}
		// A cancel during the loop gives null, never a partly built playlist.
		if (isCancelled()) {
			return null;
		}
		state = SerializerState.DONE;
		// With no files the playlist has no tracks.
		return new Playlist(id, owner, title, items, order, repeatMode, currentIndex);
	}

	boolean isPending() {
		return state == SerializerState.PENDING;
	}

	boolean isRunning() {
		return state == SerializerState.RUNNING;
	}

	void cancel() {
		state = SerializerState.CANCELLED;
	}

	boolean isCancelled() {
		return state == SerializerState.CANCELLED;
	}

	String getId() {
		return id;
	}
}
