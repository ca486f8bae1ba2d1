/*
 * Counts tick calls only while started and returns true on the tick where the count first passes
 * duration times 60, then counts again from zero; for example, duration 1 fires every 61st tick.
 */
package com.taltavik.gameplay;

public class FrameTimer
{
	private int elapsed;
	private float duration;
	private boolean running;

	public FrameTimer(float duration)
	{
		setDuration(duration);
	}

	private void setDuration(float duration)
	{
		this.duration = duration * 60;
		reset();
	}

	private void reset()
	{
		elapsed = 0;
	}

	public boolean tick()
	{
		if (running)
		{
			elapsed++;
			if (elapsed > duration)
			{
				reset();
				return true;
			}
		}
		return false;
	}

	public void start()
	{
		running = true;
		reset();
	}

	public void stop()
	{
		running = false;
		reset();
	}

	public boolean isRunning()
	{
		return running;
	}
}
