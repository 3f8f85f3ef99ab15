/*
 * Wraps one android MediaPlayer and mirrors its lifecycle in the state field. Most commands record
 * themselves through beginAction and are then checked against that state via PlayerCommand,
 * throwing IllegalStateException when refused. Three forwarders, attached in the constructor and
 * again by recreate, move the state on prepared, completion and error callbacks before calling the
 * user's listeners. For http, https and rtsp paths the position is estimated from the wall clock
 * while the player reports zero. A player still preparing is released on a separate thread.
 */
package com.mivorio.dev245803.app275510;

import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

public final class MediaPlayerWrapper {
	/**
	 * Set with dataSource only by a successful setDataSource; the constructor and recreate put
	 * back NONE and an empty string.
	 */
	DataSourceType dataSourceType;

	String dataSource;
	/**
	 * True only after setDataSource(String) with a remote URL; getCurrentPosition turns it off for
	 * good once the player reports a nonzero position.
	 */
	boolean estimatePosition;
	private MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;
	MediaPlayer.OnCompletionListener onCompletionListener;
	MediaPlayer.OnErrorListener onErrorListener;
	MediaPlayer.OnInfoListener onInfoListener;
	MediaPlayer.OnPreparedListener onPreparedListener;
	MediaPlayer.OnSeekCompleteListener onSeekCompleteListener;
	private MediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener;
	/**
	 * Wall-clock milliseconds at which the estimate last began advancing; 0 means it is stopped.
	 */
	long positionBaseTime;
	PlayerHolder holder;
	/** The internal player */
	MediaPlayer player;
	/** The current state of the player */
	volatile PlayerState state;
	/** The last invoked method */
	volatile PlayerCommand lastAction;
	/**
	 * Estimated milliseconds played before positionBaseTime: a seek target plus runs folded in by
	 * pause.
	 */
	private long accumulatedPosition;

	private PlaybackCallback playbackCallback;
	private PlayerStateListener stateListener;
	/** Used to know the player has finished preparing data */
	private MediaPlayer.OnPreparedListener internalPreparedListener;
	/** Used to know the player has finished completed playback */
	private MediaPlayer.OnCompletionListener internalCompletionListener;
	/** Used to know the player has encountered an error */
	private MediaPlayer.OnErrorListener internalErrorListener;

	MediaPlayerWrapper() {
		dataSourceType = DataSourceType.NONE;
		dataSource = "";

		// Forwarders reach back to this wrapper, not to a player, so recreate can attach the same
		// instances to each new player.
		internalPreparedListener = new PreparedForwarder(this);
		internalCompletionListener = new CompletionForwarder(this);
		internalErrorListener = new ErrorForwarder(this);

		player = new MediaPlayer();
		state = PlayerState.IDLE;
		lastAction = PlayerCommand.NONE;

		player.setOnPreparedListener(internalPreparedListener);
		player.setOnCompletionListener(internalCompletionListener);
		player.setOnErrorListener(internalErrorListener);
	}

	private boolean isPreparing() {
		return state == PlayerState.PREPARING;
	}



	/**
	 * Creates a new player using the same listeners as the original player.
	 */
	public final void recreate() {

		// A player still preparing goes to PlayerReleaser on a new thread, so this call returns
		// without waiting for its release.
		if (isPreparing()) {
			new Thread(new PlayerReleaser(player)).start();
		} else {
			if (player != null) {
                player.release();
            }
		}

		player = new MediaPlayer();
		setState(PlayerState.IDLE);
		lastAction = PlayerCommand.NONE;
		dataSourceType = DataSourceType.NONE;
		dataSource = "";

		player.setOnPreparedListener(internalPreparedListener);
		player.setOnCompletionListener(internalCompletionListener);
		player.setOnErrorListener(internalErrorListener);

		// Completion, error and prepared user listeners need no copying because the forwarders
		// read them from this wrapper; the others live on the player, so each non-null one is set
		// again.
		if (onBufferingUpdateListener != null) {
			player.setOnBufferingUpdateListener(onBufferingUpdateListener);
		}
		if (onInfoListener != null) {
			player.setOnInfoListener(onInfoListener);
		}
		if (onSeekCompleteListener != null) {
			player.setOnSeekCompleteListener(onSeekCompleteListener);
		}
		if (onVideoSizeChangedListener != null) {
			player.setOnVideoSizeChangedListener(onVideoSizeChangedListener);
		}
	}

	public final void setVolume(float leftVolume, float rightVolume) {
		// beginAction runs before the check, so even a refused command is recorded in lastAction.
		beginAction(PlayerCommand.SET_VOLUME);
		if (!isActionAllowed(PlayerCommand.SET_VOLUME)) {
			throw new IllegalStateException();
		}

		player.setVolume(leftVolume, rightVolume);
	}

	public final void seekTo(int milliseconds) {
		beginAction(PlayerCommand.SEEK_TO);
		if (!isActionAllowed(PlayerCommand.SEEK_TO)) {
			throw new IllegalStateException();
		}

		player.seekTo(milliseconds);

		if (estimatePosition) {
			// A seek restarts the estimate at the target, and the clock runs on only if already
			// STARTED: seekTo(30000) while STARTED at time T later reads as 30000 plus the time
			// since T.
			accumulatedPosition = milliseconds;
			positionBaseTime = (state == PlayerState.STARTED) ? System.currentTimeMillis() : 0;
		}
	}

	/**
	 * Records the invoked command as the last action when the command is tracked.
	 */
	final void beginAction(PlayerCommand command) {
		if (command.isTracked()) {
			lastAction = command;
		}
	}

	/**
	 * Switch the player to a new state.
	 */
	final void setState(PlayerState newState) {
		if (newState != state) {
			state = newState;
		}
	}

	public final void setDataSource(String url) throws IOException {
		beginAction(PlayerCommand.SET_DATA_SOURCE);
		if (state != PlayerState.IDLE) {
			throw new IllegalStateException();
		}

		// Any failure moves the wrapper to ERROR and rethrows; the source fields keep their old
		// values.
		try {
			player.setDataSource(url);

			dataSourceType = DataSourceType.PATH_OR_URL;
			dataSource = url;

			setState(PlayerState.INITIALIZED);

			// Must follow the state change: isRemoteSource answers true only while isActive, and
			// INITIALIZED is what makes the wrapper active here.
			estimatePosition = isRemoteSource();

		} catch (IllegalArgumentException e) {
			setState(PlayerState.ERROR);
			throw e;
		} catch (IllegalStateException e) {
			setState(PlayerState.ERROR);
			throw e;
		} catch (IOException e) {
			setState(PlayerState.ERROR);
			throw e;
		}
	}

	public final void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
		beginAction(PlayerCommand.SET_DATA_SOURCE);
		if (state != PlayerState.IDLE) {
			throw new IllegalStateException();
		}

		try {
			player.setDataSource(fd, offset, length);
		} catch (IllegalArgumentException | IllegalStateException | IOException e) {
			setState(PlayerState.ERROR);
			throw e;
		}

		// A descriptor is local, so its position is never estimated.
		dataSourceType = DataSourceType.FILE_DESCRIPTOR;
		dataSource = "";
		setState(PlayerState.INITIALIZED);
		estimatePosition = false;
	}

	public final void setLooping(boolean loop) {
		beginAction(PlayerCommand.SET_LOOPING);
		if (!isActionAllowed(PlayerCommand.SET_LOOPING)) {
			throw new IllegalStateException();
		}

		player.setLooping(loop);
	}

	/**
	 * Covers INITIALIZED through PLAYBACK_COMPLETED except STOPPED, but STARTED counts only while
	 * the player reports playing; calling isPlaying also goes through beginAction.
	 */
	public final boolean isActive() {
		return (
				isPlaying() ||
						isPaused() ||
						(state == PlayerState.INITIALIZED) ||
						(state == PlayerState.PREPARING) ||
						(state == PlayerState.PREPARED) ||
						(state == PlayerState.PLAYBACK_COMPLETED));
	}

	public final boolean isActionAllowed(PlayerCommand action) {
		return action.isAllowedIn(state);
	}

	public final boolean isRemoteSource() {
		if (isActive() && (dataSourceType == DataSourceType.PATH_OR_URL)) {
			String url = dataSource;
			return ((url != null) &&
					(((url.length() > 4) && "http:".equalsIgnoreCase(url.substring(0, 5))) ||
							((url.length() > 5) && "https:".equalsIgnoreCase(url.substring(0, 6))) ||
							((url.length() > 4) && "rtsp:".equalsIgnoreCase(url.substring(0, 5)))));
		}
		return false;
	}

	public final boolean isPlaying() {
		beginAction(PlayerCommand.IS_PLAYING);

		// Short-circuits before player.isPlaying when the state refuses IS_PLAYING, giving false
		// instead of an exception.
		return isActionAllowed(PlayerCommand.IS_PLAYING) && player.isPlaying();

	}

	public final boolean isPaused() {
		return (state == PlayerState.PAUSED);
	}

	public final void pause() {
		beginAction(PlayerCommand.PAUSE);
		if (!isActionAllowed(PlayerCommand.PAUSE)) {
			throw new IllegalStateException();
		}

		player.pause();

		// Folds the running time in and stops the clock: 10000 accumulated, started at T and
		// paused at T+4000 gives 14000 with base 0.
		if (estimatePosition && (positionBaseTime > 0)) {
			accumulatedPosition += (System.currentTimeMillis() - positionBaseTime);
			positionBaseTime = 0;
		}

		setState(PlayerState.PAUSED);
	}

	public final void prepareAsync() {
		beginAction(PlayerCommand.PREPARE_ASYNC);
		if (!isActionAllowed(PlayerCommand.PREPARE_ASYNC)) {
			throw new IllegalStateException();
		}

		// PREPARING is set first, so the prepared callback always finds the player past it.
		setState(PlayerState.PREPARING);
		player.prepareAsync();
	}

	public final void start() {
		beginAction(PlayerCommand.START);
		if (!isActionAllowed(PlayerCommand.START)) {
			throw new IllegalStateException();
		}

		player.start();

		if (estimatePosition) {
			// The estimate advances from now on, until the next pause.
			positionBaseTime = System.currentTimeMillis();
		}

		setState(PlayerState.STARTED);
	}

	public final void reset() {
		beginAction(PlayerCommand.RESET);

		player.reset();

		if (estimatePosition) {
			positionBaseTime = 0;
			accumulatedPosition = 0;
		}

		setState(PlayerState.IDLE);
	}

	public final synchronized void release() {

		// Read before setState(RELEASING) replaces the state and hides that preparation was under
		// way.
		boolean isPreparing = isPreparing();

		beginAction(PlayerCommand.RELEASE);

		setState(PlayerState.RELEASING);

		if (isPreparing) {
			new Thread(new PlayerReleaser(player)).start();
		} else {
			player.release();
		}

		setState(PlayerState.RELEASED);

		player = null;
	}

	public final int getCurrentPosition() {
		int position = 0;

		beginAction(PlayerCommand.GET_CURRENT_POSITION);

		if (isActionAllowed(PlayerCommand.GET_CURRENT_POSITION)) {
			if (estimatePosition) {
				position = player.getCurrentPosition();

				// While estimating, a zero from the player is replaced by the estimate: 5000
				// accumulated and started 2000 ms ago gives 7000.
				if (position == 0) {

					long estimate = 0;
					if ((accumulatedPosition > 0) || (positionBaseTime > 0)) {
						estimate = accumulatedPosition;
						if (positionBaseTime > 0) {
							estimate += (System.currentTimeMillis() - positionBaseTime);
						}
					}

					position = (int) estimate;
				} else {
					// After the first nonzero reading the player's own value is used from then on.
					accumulatedPosition = 0;
					positionBaseTime = 0;

					estimatePosition = false;
				}
			} else {
				position = player.getCurrentPosition();
			}
		}

		return position;
	}
}
