/*
 * Handles a track info result for the current stream after cancelling any pending request. A
 * non-empty now-playing value that differs from the artist replaces it, refreshes the notification
 * and listeners, and schedules the next request. When there is no usable info, the stream source
 * URL is reloaded instead.
 */
package com.mivorio.dev245803.app275510;

final class StreamResolvedCallback implements TrackInfoListener
{
	final AudioService service;

	StreamResolvedCallback(AudioService service)
	{
		this.service = service;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		service.cancelTrackInfoRequest();

		if (trackInfo != null && trackInfo != TrackInfo.empty())
		{
			String nowPlaying = trackInfo.getNowPlaying();
			if (nowPlaying != null && !"".equals(nowPlaying))
			{
				if (service.currentItem == null || (!(nowPlaying.equals(service.currentItem.getArtist()))))
				{
					AudioItemBuilder builder = service.currentItemBuilder();
					builder.artist = nowPlaying;
					service.currentItem = builder.build();
					service.showNotification(service.buildNotification());
					service.notifyItemChanged();
				}

				// The poll delay depends on whether the connection is of the preferred type.
				long reloadDelay = NetworkUtils.isPreferredConnection(service) ? AudioService.TRACK_INFO_DELAY_PREFERRED : AudioService.TRACK_INFO_DELAY_OTHER;
				// currentItem is non-null here, because a null item was rebuilt just above.
				service.scheduleTrackInfoRequest(service.currentItem.getUrl(), reloadDelay);
				return;
			}
		}

		// No usable track info: fall back to the original stream
		if (service.streamSource != null)
			service.reloadUrl(service.streamSource.getUrl());
	}
}
