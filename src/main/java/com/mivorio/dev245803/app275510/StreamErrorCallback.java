/*
 * Decides how AudioService reacts to a stream failure reported through track info. Missing info or
 * an offline stream is reported as an error. An online stream is restarted when restartAttempted
 * is false and reported as an error otherwise.
 */
package com.mivorio.dev245803.app275510;

final class StreamErrorCallback implements TrackInfoListener
{
	final AudioService service;

	StreamErrorCallback(AudioService service)
	{
		this.service = service;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		if (trackInfo == null || trackInfo == TrackInfo.empty())
		{
			service.onPlaybackError(service.getString(R.string.error_accessing_audio_file));
			return;
		}

		if (!trackInfo.isOnline())
		{
			service.onPlaybackError(service.getString(R.string.shoutcast_stream_offline));
			return;
		}

		// The stream is online: restart playback once before reporting an error
		if (!service.restartAttempted)
		{
			// The restart is delayed 100 ms; in the meantime the player is reset and listeners are
			// told playback is Stopped.
			service.handler.postDelayed(service.restartRunnable, 100);
			service.player.reset();
			service.playbackState = PlaybackState.Stopped;
			service.notifyStateChanged();
			return;
		}
		
		service.onPlaybackError(service.getString(R.string.error_accessing_audio_file));
	}
}
