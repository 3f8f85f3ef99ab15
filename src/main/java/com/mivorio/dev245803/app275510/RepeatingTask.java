/*
 * Holds a task, its self-reposting runner, a 500 ms interval and a Handler bound to the creating
 * thread's looper.
 */
package com.mivorio.dev245803.app275510;

import android.os.Handler;

public final class RepeatingTask
{
	Runnable task;
	Runnable runner;
	int interval = 500;
	Handler handler;
	boolean running;

	public RepeatingTask(Runnable taskToRun)
	{
		// With a null task, runner stays null and nothing repeats.
		if (taskToRun != null)
		{
			task = taskToRun;
			runner = new RepeatingTaskRunner(this);
		}

		handler = new Handler();
	}
}
