/*
 * Updates the current item from resolved stream metadata and schedules the next metadata request.
 * A usable title becomes the artist and counts as resolved. Otherwise a usable station name is
 * shown, retryCount grows and the retry delay is used. After any pending request is cancelled, the
 * next one is scheduled only while retryCount stays below the connection's maximum.
 */
package com.mivorio.dev245803.app275510;

final class UrlRetryCallback implements UrlResolvedListener
{
	final AudioService service;

	UrlRetryCallback(AudioService audioService)
	{
		service = audioService;
	}

	@Override
	public final void onUrlResolved(String title, String stationName)
	{
		boolean preferred = NetworkUtils.isPreferredConnection(service);
		long reloadDelay = preferred ? AudioService.METADATA_DELAY_PREFERRED : AudioService.METADATA_DELAY_OTHER;
		// The metadata delay is floored at 10 seconds.
		if (reloadDelay < 10000)
			reloadDelay = 10000;

		// A null, empty or "unspecified" title (in any case) falls through to the station name
		// branch.
		if (title != null && !"".equals(title) && !("unspecified".equalsIgnoreCase(title)))
		{
			if (service.currentItem == null || (!(title.equals(service.currentItem.getArtist()))))
			{
				AudioItemBuilder builder = service.currentItemBuilder();
				builder.artist = title;
				service.currentItem = builder.build();
				service.showNotification(service.buildNotification());
				service.notifyItemChanged();
			}
			service.onMetadataResolved();
		}
		else
		{
			if (stationName != null && !"".equals(stationName) && !("unspecified".equalsIgnoreCase(stationName))
					&& (service.currentItem == null || (!(stationName.equals(service.currentItem.getArtist())))))
			{
				AudioItemBuilder builder = service.currentItemBuilder();
				builder.artist = stationName;
				service.currentItem = builder.build();
				service.showNotification(service.buildNotification());
				service.notifyItemChanged();
			}
			service.retryCount++;

			reloadDelay = preferred ? AudioService.RETRY_DELAY_PREFERRED : AudioService.RETRY_DELAY_OTHER;
			// The retry delay is capped at 60 seconds; a title result keeps the floored metadata
			// delay.
			if (reloadDelay > 60000)
				reloadDelay = 60000;
		}

		service.cancelMetadataRequest();

		int maxRetries = preferred ? AudioService.MAX_RETRIES_PREFERRED : AudioService.MAX_RETRIES_OTHER;
		// Only the station-name branch raises retryCount here, so a run of title results never
		// reaches the limit through this method.
		if (service.retryCount < maxRetries)
			service.scheduleMetadataRequest(service.streamSource.getUrl(), reloadDelay);

		service.onMetadataRequestFinished();
	}
}
