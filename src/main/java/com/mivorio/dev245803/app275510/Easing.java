package com.mivorio.dev245803.app275510;

/**
 * Easing curves for time-based animation.
 */
public final class Easing
{
	/**
	 * Calculates cubic ease-out for time based animation, starting from zero.
	 * @param elapsedTime units of time elapsed (t)
	 * @param totalChange the total amount to add/subtract from the start value (c)
	 * @param timePeriod the total time of the animation (d)
	 * @return value to set property to
	 */
	public static float easeOutCubic(float elapsedTime, float totalChange, float timePeriod)
	{
		// Normalizes elapsed time and shifts it to -1..0. For example, at the midpoint this gives
		// 0.875 of the total change.
		elapsedTime /= timePeriod;
		elapsedTime--;
		return totalChange * (elapsedTime * elapsedTime * elapsedTime + 1.0f);
	}
}
