/*
 * Copies a Playlist's id, activity class name, title, order, repeat mode, current index and tracks
 * into plain fields with the save time, and writes them as one UTF-8 JSON object; load fills the
 * same fields back from a private file. The volatile state lets another thread cancel a load. Load
 * moves it from PENDING to RUNNING to DONE, or to ERROR on bad content, and stops early once it is
 * CANCELLED.
 */
package com.mivorio.dev245803.app275510;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves a playlist as JSON with the time it was saved, and loads it back for Playlist(this,
 * context). A file that is not such JSON fails to load with an IOException.
 */
final class PlaylistSerializer {
	volatile SerializerState state = SerializerState.PENDING;
	String id;
	// When the playlist was saved, in milliseconds since the epoch.
	long timestamp;
	String activityClassName, title;
	PlaylistOrder order;
	RepeatMode repeatMode;
	int currentIndex;
	List<AudioItem> items;

	PlaylistSerializer() {
	}

	PlaylistSerializer(Playlist playlist) {
		id = playlist.getId();
		timestamp = System.currentTimeMillis();
		activityClassName = playlist.getActivityClassName();
		title = playlist.getTitle();
		order = playlist.getOrder();
		repeatMode = playlist.getRepeatMode();
		currentIndex = playlist.getCurrentIndex();
		items = new ArrayList<AudioItem>();
		for (int i = 0; i < playlist.size(); i++) {
			items.add(playlist.getItem(i));
		}
	}

	boolean isCancelled() {
		return state == SerializerState.CANCELLED;
	}

	/**
	 * Reads the named private file; a missing one throws FileNotFoundException.
	 */
	void load(Context context, String filename) throws IOException {
		// Only a PENDING state becomes RUNNING, so a cancel made before load starts is kept.
		if (state == SerializerState.PENDING) {
			state = SerializerState.RUNNING;
		}
		InputStream in = context.openFileInput(filename);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// The cancel flag is checked after every read of up to 4096 bytes, and the chunk read
			// when it turns on is dropped.
			for (int n; (n = in.read(buffer)) != -1 && !isCancelled(); ) {
				bytes.write(buffer, 0, n);
			}
			if (isCancelled()) {
				return;
			}
			// Bytes are decoded only once the whole file is in, so a UTF-8 character split across
			// two reads still decodes whole.
			JSONObject json = new JSONObject(bytes.toString("UTF-8"));
			id = json.getString("id");
			timestamp = json.getLong("timestamp");
			// These two keys are optional because write may pass null for them, and org.json's put
			// drops a key whose value is null.
			activityClassName = json.has("activityClassName") ? json.getString("activityClassName") : null;
			title = json.has("title") ? json.getString("title") : null;
			order = PlaylistOrder.valueOf(json.getString("order"));
			repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
			currentIndex = json.getInt("currentIndex");
			JSONArray array = json.getJSONArray("items");
			items = new ArrayList<AudioItem>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject entry = array.getJSONObject(i);
				AudioItemBuilder item = new AudioItemBuilder();
				// Every item key is required: a missing one makes getString throw JSONException,
				// and the whole load fails with an IOException.
				item.url = entry.getString("url");
				item.artist = entry.getString("artist");
				item.title = entry.getString("title");
				item.sourceType = AudioSourceType.valueOf(entry.getString("type"));
				item.album = entry.getString("album");
				item.artworkUrl = entry.getString("artworkUrl");
				item.genre = entry.getString("genre");
				item.index = entry.getInt("index");
				item.description = entry.getString("description");
				items.add(item.build());
			}
			// DONE is set only from RUNNING, so a cancel that arrives while the JSON is parsed
			// keeps CANCELLED.
			if (state == SerializerState.RUNNING) {
				state = SerializerState.DONE;
			}
		} catch (JSONException | IllegalArgumentException e) {
			state = SerializerState.ERROR;
			throw new IOException("Not a saved playlist: " + filename, e);
		} finally {
			in.close();
		}
	}

	void write(DataOutputStream out) throws IOException {
		try {
			JSONArray array = new JSONArray();
			for (AudioItem item : items) {
				array.put(new JSONObject().put("url", item.url).put("artist", item.artist)
						.put("title", item.title).put("type", item.sourceType.name())
						.put("album", item.album).put("artworkUrl", item.artworkUrl)
						.put("genre", item.genre).put("index", item.index)
						.put("description", item.description));
			}
			JSONObject json = new JSONObject().put("id", id).put("timestamp", timestamp)
					.put("activityClassName", activityClassName).put("title", title)
					.put("order", order.name()).put("repeatMode", repeatMode.name())
					.put("currentIndex", currentIndex).put("items", array);
			// The JSON goes out as raw UTF-8 bytes with no length prefix, because load reads the
			// file to its end and parses it as one object.
			out.write(json.toString().getBytes("UTF-8"));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
}
