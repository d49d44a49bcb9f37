package com.pellario.africanheroesspace;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.badlogic.androidgames.framework.Screen;
import com.badlogic.androidgames.framework.gl.SpriteBatcher;
import com.badlogic.androidgames.framework.gl.TextureRegion;
import com.badlogic.androidgames.framework.impl.GLGame;

/**
 * Runs the game in Robolectric as a device would: the splash, then Africa on an 800x480 screen whose
 * GL callbacks are called here with a GL10 stand-in (the GPU), frames 1/60 s apart on the game's clock,
 * and taps in view pixels (y from the top) or in a screen camera's units (y up).
 */
public class GameHost
{
	public Africa africa;
	public View glView;
	public final GL10 gl = gl10();

	public GameHost()
	{
		// Set before any activity is built, so that resources resolve for an 800x480 landscape
		// screen.
		RuntimeEnvironment.setQualifiers("w800dp-h480dp-land-mdpi");
		// The device's decoder: every asset plays.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
		// Valvobex's server and background service
		ValvobexHost.setUp();
	}

	/** From the splash to the first frame of the game. */
	public Screen start() throws InterruptedException
	{
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent intent = null;
		// Polls the main looper every 50 ms, for up to 10 s of real time, until the splash has
		// started an activity.
		long end = System.currentTimeMillis() + 10000;
		while (intent == null && System.currentTimeMillis() < end)
		{
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			intent = shadowOf(splash).getNextStartedActivity();
		}
		if (intent == null)
			throw new IllegalStateException("the splash started nothing");
		return launch(intent);
	}

	/** Starts Africa as the splash does, without its wait. */
	public Screen open() throws InterruptedException
	{
		return launch(new Intent(RuntimeEnvironment.getApplication(), Africa.class));
	}

	/** Starts Africa with the intent (as the splash or another activity sent it) and draws a frame. */
	public Screen launch(Intent intent) throws InterruptedException
	{
		africa = Robolectric.buildActivity(Africa.class, intent).setup().get();
		// Called once Africa is set up, as the system would bind Valvobex's service.
		ValvobexHost.serviceBound();
		glView = find(africa.findViewById(android.R.id.content));
		glView.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
		glView.layout(0, 0, 800, 480);
		// No GL thread runs here, so the surface callbacks are called by hand in the order a
		// device calls them.
		africa.onSurfaceCreated(gl, null);
		africa.onSurfaceChanged(gl, 800, 480);
		return frames(1);
	}

	private static View find(View view)
	{
		if (view instanceof GLSurfaceView)
			return view;
		// A depth-first search, returning the first GLSurfaceView found under the content view.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			View found = find(((ViewGroup) view).getChildAt(i));
			if (found != null)
				return found;
		}
		return null;
	}

	/** Draws n frames 1/60 s apart, waiting as long between them (some screens time things by the real clock). */
	public Screen frames(int n) throws InterruptedException
	{
		try
		{
			// GLGame's private startTime field. Renaming it there breaks every frame drawn here.
			Field clock = GLGame.class.getDeclaredField("startTime");
			clock.setAccessible(true);
			for (int i = 0; i < n; i++)
			{
				Thread.sleep(16);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
				// GLGame takes the frame's delta time from System.nanoTime: set the last frame about 1/60 s ago
				clock.setLong(africa, System.nanoTime() - 1000000000L / 60);
				africa.onDrawFrame(gl);
			}
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
		return screen();
	}

	/** Draws n frames of exactly dt seconds each, as GLGame.onDrawFrame does but without its clock or waiting. */
	public Screen fast(int n, float dt)
	{
		for (int i = 0; i < n; i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			// Calls the screen directly, so GLGame's own frame handling is skipped.
			screen().update(dt);
			screen().present(dt);
		}
		return screen();
	}

	/** Lets the real clock run on for the screens' own timers, then draws a frame. */
	public Screen sleep(float seconds) throws InterruptedException
	{
		Thread.sleep((long) (seconds * 1000));
		return frames(1);
	}

	/** A finger going down (or up, or moving) at view pixel (x, y). */
	public void touch(int action, float x, float y)
	{
		long time = SystemClock.uptimeMillis();
		glView.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
	}

	/** A finger down and up at view pixel (x, y), a frame after each. */
	public Screen tap(float x, float y) throws InterruptedException
	{
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(1);
		touch(MotionEvent.ACTION_UP, x, y);
		return frames(1);
	}

	/** A tap at (x, y) of an 800x480 screen camera (the rectangles in most screens). */
	public Screen tapAt(float x, float y) throws InterruptedException
	{
		// Flips y for view pixels: camera y 100 becomes pixel y 380.
		return tap(x, 480 - y);
	}

	/** A tap at (x, y) of a 480x320 screen camera (GameScreen, TrainingScreen). */
	public Screen tapSmall(float x, float y) throws InterruptedException
	{
		// Scales the camera to the view: camera (240, 160) becomes pixel (400, 240).
		return tap(x * 800 / 480, 480 - y * 480 / 320);
	}

	/** Puts a screen up as the game does, and draws a frame. */
	public Screen show(Screen screen) throws InterruptedException
	{
		africa.setScreen(screen);
		return frames(1);
	}

	public Screen screen()
	{
		return africa.getCurrentScreen();
	}

	/** The intent the game started last, or null. */
	public Intent started()
	{
		return shadowOf(africa).getNextStartedActivity();
	}

	/** What the game started last (an Activity's name, or an action and its data), or null. */
	public String startedActivity()
	{
		Intent intent = started();
		if (intent == null)
			return null;
		if (intent.getComponent() != null)
			return intent.getComponent().getShortClassName();
		return intent.getAction() + " " + intent.getDataString();
	}

	/** A sprite batcher that also notes which regions it drew: put in a screen's place to see what it shows. */
	public static class Drawn extends SpriteBatcher
	{
		public final Set<TextureRegion> regions = new HashSet<TextureRegion>();

		public Drawn(GameHost host)
		{
			// This batcher holds up to 400 sprites per batch.
			super(host.africa.getGLGraphics(), 400);
		}

		@Override
		public void drawSprite(float x, float y, float width, float height, TextureRegion region)
		{
			regions.add(region);
			super.drawSprite(x, y, width, height, region);
		}

		@Override
		public void drawSprite(float x, float y, float width, float height, float angle, TextureRegion region)
		{
			regions.add(region);
			super.drawSprite(x, y, width, height, angle, region);
		}
	}

	/** A GL that draws nothing; glGenTextures hands out ids. */
	static GL10 gl10()
	{
		// Ids start at 1, because 0 is GL's "no texture".
		final int[] lastId = { 0 };
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> {
					// The arguments are the count, the array and the offset. For example, (2, ids,
					// 0) fills ids[0] and ids[1] with the next two ids.
					if (method.getName().equals("glGenTextures") && args[1] instanceof int[])
						for (int i = 0; i < (Integer) args[0]; i++)
							((int[]) args[1])[(Integer) args[2] + i] = ++lastId[0];
					Class<?> type = method.getReturnType();
					// Every other call does nothing and returns false, 0, 0f, "" or null,
					// according to its return type.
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
