/*
 * Applies a track result's value as the current item's artist, then refreshes the notification and
 * listeners. The service is told the lookup finished in every case, including null or empty
 * results.
 */
package com.mivorio.dev245803.app275510;

final class ResolvedUrlCallback implements TrackResultListener
{
	final AudioService service;

	ResolvedUrlCallback(AudioService service)
	{
		this.service = service;
	}

	@Override
	public final void onTrackResult(TrackResult result)
	{
		if (result != null && result != TrackResult.empty())
		{
			AudioItemBuilder builder = service.currentItemBuilder();
			builder.artist = result.getValue();
			service.currentItem = builder.build();
			service.showNotification(service.buildNotification());
			service.notifyItemChanged();
		}

		service.onTrackResultFinished();
	}
}
