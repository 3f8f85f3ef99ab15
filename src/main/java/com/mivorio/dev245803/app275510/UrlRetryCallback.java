package com.mivorio.dev245803.app275510;

/**
 * Handles a metadata lookup result. A usable value resets the polling interval; a failure counts a
 * retry and waits longer.
 */
final class UrlRetryCallback implements UrlResolvedListener
{
	final AudioService service;

	UrlRetryCallback(AudioService audioService)
	{
		service = audioService;
	}

	@Override
	public final void onUrlResolved(String psShoutcastUrl, String originalUrl)
	{
		boolean primaryUrls = NetworkUtils.isPreferredConnection(service);
		long reloadDelay = primaryUrls ? AudioService.METADATA_DELAY_PREFERRED : AudioService.METADATA_DELAY_OTHER;
		// The successful-poll delay never drops below 10 seconds.
		if (reloadDelay < 10000)
			reloadDelay = 10000;

		// An empty value or "unspecified" (any case) counts as no result.
		if (psShoutcastUrl != null && !"".equals(psShoutcastUrl) && !("unspecified".equalsIgnoreCase(psShoutcastUrl)))
		{
			if (service.currentItem == null || (!(psShoutcastUrl.equals(service.currentItem.getArtist()))))
			{
				AudioItemBuilder builder = service.currentItemBuilder();
				builder.artist = psShoutcastUrl;
				service.currentItem = builder.build();
				service.showNotification(service.buildNotification());
				service.notifyItemChanged();
			}
			service.onMetadataResolved();
		}
		else
		{
			// On failure, the second value still updates the artist when it is usable and
			// different.
			if (originalUrl != null && !"".equals(originalUrl) && !("unspecified".equalsIgnoreCase(originalUrl))
					&& (service.currentItem == null || (!(originalUrl.equals(service.currentItem.getArtist())))))
			{
				AudioItemBuilder builder = service.currentItemBuilder();
				builder.artist = originalUrl;
				service.currentItem = builder.build();
				service.showNotification(service.buildNotification());
				service.notifyItemChanged();
			}
			service.retryCount++;

			reloadDelay = primaryUrls ? AudioService.RETRY_DELAY_PREFERRED : AudioService.RETRY_DELAY_OTHER;
			// The retry delay is capped at 60 seconds.
			if (reloadDelay > 60000)
				reloadDelay = 60000;
		}

		service.cancelMetadataRequest();

		int maxRetries = primaryUrls ? AudioService.MAX_RETRIES_PREFERRED : AudioService.MAX_RETRIES_OTHER;
		// Polling stops once retryCount reaches the limit for the current connection type.
		if (service.retryCount < maxRetries)
			service.scheduleMetadataRequest(service.streamSource.getUrl(), reloadDelay);

		service.onMetadataRequestFinished();
	}
}
