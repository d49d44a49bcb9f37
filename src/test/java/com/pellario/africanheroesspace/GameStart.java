package com.pellario.africanheroesspace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the game and taps through it: mvn -q test -Dtest=GameStart -Dtaps="400,170"
 * (taps "x,y;x,y" in pixels of the 800x480 screen, y from the top). Prints the screen after each step.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart
{
	@Test
	public void start() throws Exception
	{
		GameHost host = new GameHost();
		host.start();
		show(host, "start");
		// With no taps property, split gives one empty string, which is skipped.
		for (String tap : System.getProperty("taps", "").split(";"))
		{
			if (tap.trim().isEmpty())
				continue;
			String[] xy = tap.split(",");
			host.tap(Float.parseFloat(xy[0].trim()), Float.parseFloat(xy[1].trim()));
			show(host, "tap " + tap.trim());
		}
	}

	private void show(GameHost host, String step) throws InterruptedException
	{
		// 60 frames, about one second, let transitions finish before the screen is printed.
		host.frames(60);
		String started = host.startedActivity();
		System.out.println(step + ": " + host.screen().getClass().getSimpleName()
				+ (started != null ? " (started " + started + ")" : ""));
	}
}
