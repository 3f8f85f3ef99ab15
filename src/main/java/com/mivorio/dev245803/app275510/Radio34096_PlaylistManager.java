/*
 * Runs playlist load, expand, save and cancel requests on the IntentService worker thread, one
 * queued Intent at a time. A load reads a saved file through PlaylistSerializer and accepts it
 * only if its timestamp is within the allowed age. An expand rebuilds a full Playlist from four
 * string-array resources with PlaylistBuilder and can then save it. Each step records a
 * PlaylistStatus both in a volatile field and in private SharedPreferences, which the static
 * helpers read from other components, and reports the outcome as a broadcast. Cancel is caught in
 * onStartCommand so it can flag work already running.
 */
package com.mivorio.dev245803.app275510;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Radio34096_PlaylistManager extends IntentService {
	// action constants
	private static final String SERVICE_TAG = "com.mivorio.dev245803.app275510.Radio34096.PlaylistManager";
	private static final String EXTRA_TAG = "com.mivorio.dev245803.app275510.PlaylistManager";

	/**
	 * Actions are matched in onHandleIntent; CANCEL is also caught earlier, in onStartCommand.
	 */
	public static final String ACTION_LOAD = SERVICE_TAG + ".action.LOAD";
	public static final String ACTION_SAVE = SERVICE_TAG + ".action.SAVE";
	public static final String ACTION_EXPAND = SERVICE_TAG + ".action.EXPAND";
	public static final String ACTION_CANCEL = SERVICE_TAG + ".action.CANCEL";
	/**
	 * All outcome broadcasts carry CATEGORY_DEFAULT; ERROR and NOT_LOADED also carry EXTRA_STATUS
	 * with the current PlaylistStatus name.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED = SERVICE_TAG
			+ ".broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = SERVICE_TAG
			+ ".broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = SERVICE_TAG
			+ ".broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = SERVICE_TAG
			+ ".broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_ERROR = SERVICE_TAG
			+ ".broadcast.ERROR";
	// extra constants
	public static final String EXTRA_TITLES_RES_ID = EXTRA_TAG
			+ ".extra.TITLES_RES_ID";
	/**
	 * This extra and the TITLES, FILES and TRACK_TYPES extras hold string-array resource ids, each
	 * read with a default of 0 in the expand path.
	 */
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_TAG
			+ ".extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_FILES_RES_ID = EXTRA_TAG
			+ ".extra.FILES_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_TAG
			+ ".extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_PLAYLIST = EXTRA_TAG + ".extra.PLAYLIST";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_TAG
			+ ".extra.PLAYLIST_ID";
	public static final String EXTRA_FILENAME = EXTRA_TAG + ".extra.FILENAME";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_TAG
			+ ".extra.SAVE_AFTER_EXPANDING";
	/**
	 * Age limit in milliseconds for ACTION_LOAD; it defaults to one day, and zero or a negative
	 * value turns the age check off.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_TAG
			+ ".extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_STATUS = EXTRA_TAG + ".extra.STATUS";

	// state values
	private volatile PlaylistSerializer mPlaylistSerializer = null; // for
																	// loading
																	// and
																	// saving to
	// internal storage
	private volatile PlaylistBuilder mPlaylistBuilder = null; // for expanding
																// a partial
																// Playlist (one
																// loaded from
																// a
																// saved file)
	private volatile boolean mCancelled = false;
	/**
	 * In-memory copy of the last status passed to setStatus; broadcasts copy its name into
	 * EXTRA_STATUS, and onDestroy checks it to spare a save in progress.
	 */
	private volatile PlaylistStatus mStatus = PlaylistStatus.UNKNOWN;

	/**
	 * Reads the value that setStatus stores under the key STATUS in the same private preferences
	 * file, so callers outside the service can follow progress; returns UNKNOWN while nothing has
	 * been stored.
	 */
	static PlaylistStatus getStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(SERVICE_TAG, MODE_PRIVATE);
		if(prefs != null && prefs.contains("STATUS"))
		{
			String status_name = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(status_name);
		}
		return status;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	public Radio34096_PlaylistManager() {
		super("Radio34096_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * When the service stops, a pending or running build is cancelled, and so is a pending or
	 * running load, but the serializer state is left untouched while the status is SAVING.
	 */
	@Override
	public void onDestroy() {
		if (mStatus != PlaylistStatus.SAVING) {
			if (mPlaylistSerializer != null) {
				if (mPlaylistSerializer.state == SerializerState.PENDING
						|| mPlaylistSerializer.state == SerializerState.RUNNING) {
					mPlaylistSerializer.state = SerializerState.CANCELLED; // don't
																		// need
																		// cancelling
																		// applies
																		// to
																		// SAVING
				}
			}
		}
		if (mPlaylistBuilder != null
				&& (mPlaylistBuilder.isPending() || mPlaylistBuilder.isRunning())) {
			mPlaylistBuilder.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMilliSecs = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS,
						DateUtils.DAY_IN_MILLIS);
				// A missing or empty filename fails at once with ERROR_LOADING and an error
				// broadcast that carries no playlist id.
				if (filename != null && !"".equals(filename)) {
					handleLoading(filename, maxAgeMilliSecs);
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Null checks for the playlist and filename happen inside savePlaylist.
				handleSaving(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// handled in onStartCommand() so that it can interrupt
				// work already in progress
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist partialPlaylist = intent
						.getParcelableExtra(EXTRA_PLAYLIST);
				if (partialPlaylist != null) {
					String thisPlaylistId = partialPlaylist.getId();
					int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsId = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID,
							0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Only the empty string is excluded here, so a null filename passes this test
					// and savePlaylist later rejects it with ERROR_SAVING; the flag itself
					// defaults to false.
					boolean saveAfterExpanding = !"".equals(filename)
							&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
									false);
					Playlist expandedPlaylist = handleExpanding(partialPlaylist,
							filesId, titlesId, descriptionsId, trackTypesId, filename);
					// Builder cancellation is checked before the result, so a cancel that lands
					// mid-build reports CANCELLED_EXPANDING even if build still returned a
					// playlist.
					if (mPlaylistBuilder != null && mPlaylistBuilder.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, thisPlaylistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						broadcastExpanded(expandedPlaylist);
						// The save starts only after the expanded broadcast, so receivers get the
						// playlist before the file is written; savePlaylist moves the status on
						// from EXPANDED to SAVING.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else if (!mCancelled) {
						// After a cancel, handleExpanding has already reported CANCELLED_EXPANDING.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, thisPlaylistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
		}
	}
	
	/**
	 * The in-memory field is updated first for the broadcasts built afterwards; commit writes
	 * synchronously, so a getStatus call made after this returns sees the new value.
	 */
	private void setStatus(PlaylistStatus status)
	{
		mStatus = status;
		SharedPreferences prefs = getSharedPreferences(SERVICE_TAG, MODE_PRIVATE);
		if(prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null)
			{
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	private void handleLoading(final String filename,
			final long maxAgeMillisecs) {
		Playlist loadedPlaylist = loadSavedPlaylist(filename, maxAgeMillisecs);
		// Any of three cancel signals overrides the result: the service-wide flag, the
		// serializer's own state, or a cancelled builder left from an earlier expand on this
		// service instance.
		if (!mCancelled
				&& !(mPlaylistSerializer != null && mPlaylistSerializer
						.isCancelled())
				&& !(mPlaylistBuilder != null && mPlaylistBuilder.isCancelled())) {
			if (loadedPlaylist != null) {
				broadcastLoaded(loadedPlaylist, filename);
			} else {
				// The status extra tells receivers why nothing was loaded, for example STALE or
				// NOT_FOUND as set in loadSavedPlaylist.
				broadcastNotLoaded(loadedPlaylist, filename);
			}
		} else {
			setStatus(PlaylistStatus.CANCELLED_LOADING);
			broadcastError(filename, null);
		}
	}

	private Playlist loadSavedPlaylist(final String filename,
			final long maxAgeMillisecs) {
		long timeNowMillisecs = System.currentTimeMillis();
		Playlist loadedPlaylist = null;
		// The serializer is kept in a field so onStartCommand and onDestroy, on the main thread,
		// can mark it CANCELLED while the load runs.
		mPlaylistSerializer = new PlaylistSerializer();
		if (mPlaylistSerializer != null) {
			try {
				mPlaylistSerializer.load(this, filename);
				if (!mPlaylistSerializer.isCancelled()
						&& mPlaylistSerializer.state != SerializerState.ERROR) {
					long age = timeNowMillisecs - mPlaylistSerializer.timestamp;
					// A non-positive limit accepts any age. With the one-day default of 86,400,000
					// ms, a file saved two hours earlier has age 7,200,000 and is FRESH, while a
					// timestamp ahead of the clock gives a negative age and is STALE.
					if (maxAgeMillisecs <= 0
							|| (age >= 0 && age <= maxAgeMillisecs)) {
						loadedPlaylist = new Playlist(mPlaylistSerializer, this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException fnfe) {
				// FileNotFoundException is a subclass of IOException, so this catch must come
				// first for NOT_FOUND to be reported apart from other read errors.
				Log.w("PlaylistManager", "File not found, VAVAVOOM: " + filename);
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return loadedPlaylist;
	}

	private Playlist handleExpanding(final Playlist partialPlaylist,
			final int filesId, final int titlesId, final int descriptionsId,
			final int trackTypesId, final String filename) {
		Playlist expandedPlaylist = null;

		// A cancel that arrived before this request was taken off the queue is reported here, and
		// no builder is created.
		if (mCancelled) {
			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			broadcastError(null,
					(partialPlaylist == null) ? null : partialPlaylist.getId());
		} else if (partialPlaylist != null) {
			// Get the resources from the context
			Resources res = getResources();
			if (res != null) {
				// Create the playlist builder
				mPlaylistBuilder = new PlaylistBuilder(
						partialPlaylist.getId(), partialPlaylist.getActivityClassName());
				if (mPlaylistBuilder != null) {
					// The four arrays are read from the ids in the intent and handed to setTracks
					// as files, titles, descriptions and track types, in that order.
					String[] files = res.getStringArray(filesId);
					String[] titles = res.getStringArray(titlesId);
					String[] descriptions = res
							.getStringArray(descriptionsId);
					String[] trackTypes = res.getStringArray(trackTypesId);
					// Populate the playlist builder and build the expanded playlist
					expandedPlaylist = mPlaylistBuilder
							.setTitle(partialPlaylist.getTitle())
							.setOrder(partialPlaylist.getOrder())
							.setRepeatMode(partialPlaylist.getRepeatMode())
							.setCurrentIndex(partialPlaylist.getCurrentIndex())
							.setTracks(files, titles,
									descriptions, trackTypes)
							.build();
				}
			}
		}

		return expandedPlaylist;
	}

	private void handleSaving(final Playlist playlist, final String filename) {
		savePlaylist(playlist, filename);
	}

	private void savePlaylist(Playlist playlist, String filename) {
		// Shared by ACTION_SAVE and the save after expanding; a null playlist, or a null or empty
		// filename, fails with ERROR_SAVING before any file is opened.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		// Set again because after an expand the status is EXPANDED, and SAVING is what
		// isSavingOrExpanding and onDestroy look for during the write.
		setStatus(PlaylistStatus.SAVING);
		mPlaylistSerializer = new PlaylistSerializer(playlist);
		try {
			if (mPlaylistSerializer != null) {
				mPlaylistSerializer.state = SerializerState.RUNNING;
				DataOutputStream dos = null;
				// The inner catch marks the serializer ERROR and rethrows to reach the
				// ERROR_SAVING path below; the finally flushes, and the nested finally still
				// closes the stream if the flush throws.
				try {
					// MODE_PRIVATE replaces any existing file of the same name in the app's
					// internal storage.
					dos = new DataOutputStream(new BufferedOutputStream(
							openFileOutput(filename, MODE_PRIVATE)));
					mPlaylistSerializer.write(dos);
					mPlaylistSerializer.state = SerializerState.DONE;
				} catch (IOException e) {
					mPlaylistSerializer.state = SerializerState.ERROR;
					throw e;
				} finally {
					if (dos != null) {
						try {
							dos.flush();
						} finally {
							dos.close();
						}
					}
				}
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
			}
			// Success returns here; an IOException from opening, writing, flushing or closing
			// falls through to the error broadcast.
			return;
		} catch (IOException e) {
			e.printStackTrace();
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(Radio34096_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		sendBroadcast(intent);
	}

	private void broadcastLoaded(Playlist playlist, String filename) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(Radio34096_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(EXTRA_PLAYLIST, playlist);
			intent.putExtra(EXTRA_FILENAME, filename);
			sendBroadcast(intent);
		}
	}

	private void broadcastNotLoaded(Playlist playlist, String filename) {
		Intent intent = new Intent();
		intent.setAction(Radio34096_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, mStatus.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		sendBroadcast(intent);
	}

	private void broadcastExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(Radio34096_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(EXTRA_PLAYLIST, playlist);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
			sendBroadcast(intent);
		}
	}

	/**
	 * Status is always sent; filename and playlist id only when they are non-null, so receivers
	 * must allow for their absence.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(Radio34096_PlaylistManager.BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, mStatus.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(intent);
	}

	/**
	 * Runs on the main thread as each intent arrives, ahead of the worker queue, so a cancel
	 * reaches running work through the volatile fields. mCancelled is never reset, so later
	 * requests on this instance see it; the cancel intent still goes to super and is queued, where
	 * onHandleIntent ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				mCancelled = true;
				if (mPlaylistSerializer != null) {
					mPlaylistSerializer.state = SerializerState.CANCELLED;
				}
				if (mPlaylistBuilder != null) {
					mPlaylistBuilder.cancel();
				}
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

}
