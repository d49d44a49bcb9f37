package com.pellario.africanheroesspace;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Proxy;
import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.badlogic.androidgames.framework.Screen;

/**
 * Runs the game in Robolectric as a device would: the splash, then Africa on an 800x480 screen whose
 * GL callbacks are called here with a GL10 stand-in (the GPU), frames about 1/60 s apart, and taps
 * in view pixels (y from the top).
 */
public class GameHost
{
	public Africa africa;
	public View glView;
	public final GL10 gl = gl10();

	public GameHost()
	{
		RuntimeEnvironment.setQualifiers("w800dp-h480dp-land-mdpi");
		// The device's decoder: every asset plays.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
	}

	/** From the splash to the first frame of the game. */
	public Screen start() throws InterruptedException
	{
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent intent = null;
		long end = System.currentTimeMillis() + 10000;
		while (intent == null && System.currentTimeMillis() < end)
		{
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			intent = shadowOf(splash).getNextStartedActivity();
		}
		if (intent == null)
			throw new IllegalStateException("the splash started nothing");

		africa = Robolectric.buildActivity(Africa.class, intent).setup().get();
		glView = ((ViewGroup) africa.findViewById(android.R.id.content)).getChildAt(0);
		glView.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
		glView.layout(0, 0, 800, 480);
		africa.onSurfaceCreated(gl, null);
		africa.onSurfaceChanged(gl, 800, 480);
		return frames(1);
	}

	/** Draws n frames. */
	public Screen frames(int n) throws InterruptedException
	{
		for (int i = 0; i < n; i++)
		{
			Thread.sleep(16);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			africa.onDrawFrame(gl);
		}
		return screen();
	}

	/** A finger down and up at (x, y), a frame after each. */
	public Screen tap(float x, float y) throws InterruptedException
	{
		long time = SystemClock.uptimeMillis();
		glView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		frames(1);
		glView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
		return frames(1);
	}

	public Screen screen()
	{
		return africa.getCurrentScreen();
	}

	/** What the game started last (an Activity's name, or an action and its data), or null. */
	public String startedActivity()
	{
		Intent intent = shadowOf(africa).getNextStartedActivity();
		if (intent == null)
			return null;
		if (intent.getComponent() != null)
			return intent.getComponent().getShortClassName();
		return intent.getAction() + " " + intent.getDataString();
	}

	/** A GL that draws nothing; glGenTextures hands out ids. */
	static GL10 gl10()
	{
		final int[] lastId = { 0 };
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> {
					if (method.getName().equals("glGenTextures") && args[1] instanceof int[])
						for (int i = 0; i < (Integer) args[0]; i++)
							((int[]) args[1])[(Integer) args[2] + i] = ++lastId[0];
					Class<?> type = method.getReturnType();
					if (type == boolean.class)
						return false;
					if (type == int.class)
						return 0;
					if (type == float.class)
						return 0f;
					if (type == String.class)
						return "";
					return null;
				});
	}
}
