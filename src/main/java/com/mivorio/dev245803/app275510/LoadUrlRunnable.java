/*
 * Defers AudioService.loadUrl for one URL so the call can be posted to a Handler.
 */
package com.mivorio.dev245803.app275510;

final class LoadUrlRunnable implements Runnable
{
	final AudioService service;
	final String url;

	LoadUrlRunnable(AudioService service, String url)
	{
		this.service = service;
		this.url = url;
	}

	@Override
	public final void run()
	{
		service.loadUrl(url);
	}
}
