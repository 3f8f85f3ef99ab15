package com.mivorio.dev245803.app275510;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The tracks of a playlist with its current index (-1 when there is none), order and repeat mode.
 * A playlist is named by its bundled asset folder, so its id is also the folder its asset items
 * are opened from.
 */
public final class Playlist implements Parcelable {
	public static final Parcelable.Creator CREATOR = new PlaylistCreator();

	private final String id;
	private final String activityClassName;
	private final String title;
	private final List<AudioItem> items;
	private PlaylistOrder order;
	// The indexes in play order while shuffled, the current track first; null in SEQUENTIAL order.
	private int[] shuffled;
	private RepeatMode repeatMode;
	private int currentIndex;
	private PlaybackState playbackState = PlaybackState.Stopped;

	Playlist(String id, String activityClassName, String title, List<AudioItem> items,
			PlaylistOrder order, RepeatMode repeatMode, int currentIndex) {
		this.id = id;
		this.activityClassName = activityClassName;
		this.title = title;
		// The list is kept by reference, not copied.
		this.items = items;
		this.repeatMode = repeatMode;
		this.currentIndex = currentIndex;
		// Called last because a shuffle needs items and currentIndex already set.
		setOrder(order);
	}

	Playlist(PlaylistSerializer serializer, Context context) {
		this(serializer.id, serializer.activityClassName, serializer.title, serializer.items,
				serializer.order, serializer.repeatMode, serializer.currentIndex);
	}

	/**
	 * Fields must be read in the same order writeToParcel writes them.
	 */
	Playlist(Parcel source, byte unused) {
		id = source.readString();
		activityClassName = source.readString();
		title = source.readString();
		items = new ArrayList<AudioItem>();
		source.readTypedList(items, AudioItem.CREATOR);
		order = PlaylistOrder.valueOf(source.readString());
		// A null array written by writeIntArray comes back as null, so SEQUENTIAL order survives
		// the parcel.
		shuffled = source.createIntArray();
		repeatMode = RepeatMode.valueOf(source.readString());
		currentIndex = source.readInt();
		playbackState = PlaybackState.valueOf(source.readString());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(activityClassName);
		dest.writeString(title);
		dest.writeTypedList(items);
		// Enums travel by name; valueOf throws on a name the reading side does not know.
		dest.writeString(order.name());
		dest.writeIntArray(shuffled);
		dest.writeString(repeatMode.name());
		dest.writeInt(currentIndex);
		dest.writeString(playbackState.name());
	}

	/**
	 * Expanding needs the playlist manager, so a playlist is expandable when the app declares that
	 * service; otherwise it is built directly.
	 */
	static boolean isExpandable(Context context) {
		// An empty result means the service is not declared.
		return !context.getPackageManager()
				.queryIntentServices(new Intent(context, Radio34096_PlaylistManager.class), 0).isEmpty();
	}

	String getId() {
		return id;
	}

	String getFolder() {
		return id;
	}

	String getActivityClassName() {
		return activityClassName;
	}

	String getTitle() {
		return title;
	}

	int size() {
		return items.size();
	}

	boolean isValidIndex(int index) {
		return index >= 0 && index < items.size();
	}

	/**
	 * Null for an index outside the playlist.
	 */
	AudioItem getItem(int index) {
		return isValidIndex(index) ? items.get(index) : null;
	}

	/**
	 * The uri the cache keeps the item under, or null for an index outside the playlist.
	 */
	String entryAt(int index) {
		return isValidIndex(index) ? items.get(index).getUri() : null;
	}

	AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	int getCurrentIndex() {
		return currentIndex;
	}

	void setCurrentIndex(int index) {
		currentIndex = index;
	}

	boolean isCurrentIndex(int index) {
		return index == currentIndex;
	}

	int indexOfItem(AudioItem item) {
		for (int i = 0; i < items.size(); i++) {
			if (AudioItem.isSame(items.get(i), item)) {
				return i;
			}
		}
		return -1;
	}

	int indexOfUri(String uri) {
		for (int i = 0; i < items.size(); i++) {
			if (TextUtils.equals(items.get(i).getUri(), uri)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * True for the same playlist (id and owner), whatever its tracks and current index.
	 */
	boolean matches(Playlist other) {
		// TextUtils.equals counts two nulls as equal, so two playlists without an id match.
		return other != null && TextUtils.equals(id, other.id)
				&& TextUtils.equals(activityClassName, other.activityClassName);
	}

	/**
	 * True when the other matches and holds the same tracks at the same current index.
	 */
	boolean isSameAs(Playlist other) {
		if (other == this) {
			return true;
		}
		if (!matches(other) || currentIndex != other.currentIndex || items.size() != other.items.size()) {
			return false;
		}
		for (int i = 0; i < items.size(); i++) {
			if (!AudioItem.isSame(items.get(i), other.items.get(i))) {
				return false;
			}
		}
		return true;
	}

	PlaylistOrder getOrder() {
		return order;
	}

	/**
	 * SHUFFLE draws a new play order that starts at the current track, so every other track
	 * follows it once.
	 */
	void setOrder(PlaylistOrder order) {
		this.order = order;
		shuffled = null;
		if (order == PlaylistOrder.SHUFFLE) {
			// An inside-out shuffle: each i lands at a random slot j ≤ i and the value there moves
			// up to i, so every order is equally likely.
			shuffled = new int[items.size()];
			Random random = new Random();
			for (int i = 0; i < shuffled.length; i++) {
				int j = random.nextInt(i + 1);
				shuffled[i] = shuffled[j];
				shuffled[j] = i;
			}
			// Moves the current track to the front. With currentIndex -1 nothing matches and the
			// drawn order stays.
			for (int i = 0; i < shuffled.length; i++) {
				if (shuffled[i] == currentIndex) {
					shuffled[i] = shuffled[0];
					shuffled[0] = currentIndex;
				}
			}
		}
	}

	RepeatMode getRepeatMode() {
		return repeatMode;
	}

	void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
	}

	PlaybackState getPlaybackState() {
		return playbackState;
	}

	void setPlaybackState(PlaybackState state) {
		playbackState = state;
	}

	private int position() {
		if (shuffled == null) {
			return currentIndex;
		}
		for (int i = 0; i < shuffled.length; i++) {
			if (shuffled[i] == currentIndex) {
				return i;
			}
		}
		return -1;
	}

	private int indexAt(int position) {
		// position must lie in 0..size()-1.
		return shuffled == null ? position : shuffled[position];
	}

	/**
	 * Moves to the next track in play order. With no current track it starts at the first. Past
	 * the last only ALL_TRACKS wraps around; otherwise no track is current (-1). ONE_TRACK keeps
	 * the current track when it completed (AUTOMATIC), not when the user skips (MANUAL).
	 */
	void moveNext(AdvanceMode mode) {
		// Only a completed track repeats under ONE_TRACK; a skip still moves on.
		if (repeatMode == RepeatMode.ONE_TRACK && mode == AdvanceMode.AUTOMATIC
				&& isValidIndex(currentIndex)) {
			return;
		}
		// Sequential with 5 tracks and current 4: next is 5, which becomes 0 under ALL_TRACKS and
		// -1 otherwise. Shuffled [2,0,1] with current 0: position 1, next 2, index 1.
		int next = isValidIndex(currentIndex) ? position() + 1 : 0;
		if (next >= items.size() && repeatMode == RepeatMode.ALL_TRACKS) {
			next = 0;
		}
		// An empty playlist gives next 0 ≥ size 0, so -1.
		currentIndex = next < items.size() ? indexAt(next) : -1;
	}

	/**
	 * Moves to the previous track in play order. With no current track it goes to the last. Before
	 * the first only ALL_TRACKS wraps around; otherwise the first track stays current.
	 */
	void movePrevious() {
		// With no current track the search starts from the last position in play order.
		int previous = isValidIndex(currentIndex) ? position() - 1 : items.size() - 1;
		if (previous < 0) {
			// Without ALL_TRACKS the first position stays, which in SHUFFLE is shuffled[0].
			previous = (repeatMode == RepeatMode.ALL_TRACKS) ? items.size() - 1 : 0;
		}
		// previous is now within 0..size()-1 unless the playlist is empty, which gives -1.
		currentIndex = items.isEmpty() ? -1 : indexAt(previous);
	}
}
