package com.mivorio.dev245803.app275510;

/**
 * Defers AudioService.restartStream so the call can be posted to a Handler.
 */
final class ServiceActionRunnable implements Runnable
{
	final AudioService service;

	ServiceActionRunnable(AudioService service)
	{
		this.service = service;
	}

	@Override
	public final void run()
	{
		service.restartStream();
	}
}
