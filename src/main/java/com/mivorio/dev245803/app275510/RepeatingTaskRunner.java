/*
 * Runs the owner's task and reposts itself after the owner's interval; setting owner.task to null
 * stops the loop at the next run.
 */
package com.mivorio.dev245803.app275510;

final class RepeatingTaskRunner implements Runnable
{
	final RepeatingTask owner;

	RepeatingTaskRunner(RepeatingTask owner)
	{
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		if (owner.task != null)
		{
			owner.task.run();
			owner.handler.postDelayed(owner.runner, owner.interval);
		}
	}
}
