// Stand-in for the game framework (com.badlogic.androidgames.framework) that the game was written on.
package com.badlogic.androidgames.framework.impl;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.opengl.GLSurfaceView.Renderer;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.badlogic.androidgames.framework.Audio;
import com.badlogic.androidgames.framework.Game;
import com.badlogic.androidgames.framework.Input;
import com.badlogic.androidgames.framework.Screen;

/**
 * The game's Activity: a full-screen GLSurfaceView whose renderer runs the current Screen.
 * On a device the renderer callbacks come on the GL thread; the lifecycle calls come on the UI thread
 * after glView.onPause() has stopped the GL thread, so the two never run a Screen at the same time.
 * Nothing here waits for the GL thread.
 */
public abstract class GLGame extends Activity implements Game, Renderer
{
	protected GLSurfaceView glView;
	private GLGraphics glGraphics;
	private Audio audio;
	private Input input;
	private volatile Screen screen;
	private long startTime;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		glView = new GLSurfaceView(this);
		glView.setRenderer(this);
		setContentView(glView);

		glGraphics = new GLGraphics(glView);
		audio = new AndroidAudio(this);
		input = new AndroidInput(this, glView);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		glGraphics.setGL(gl);
		if (screen == null)
			setScreen(getStartScreen());
		else
			screen.resume();
		startTime = System.nanoTime();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		glGraphics.setGL(gl);
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		long now = System.nanoTime();
		float deltaTime = (now - startTime) / 1000000000.0f;
		startTime = now;

		screen.update(deltaTime);
		screen.present(deltaTime);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// the surface is created anew, and onSurfaceCreated resumes the screen
		glView.onResume();
	}

	@Override
	protected void onPause()
	{
		glView.onPause();
		if (screen != null)
		{
			screen.pause();
			if (isFinishing())
				screen.dispose();
		}
		super.onPause();
	}

	public GLGraphics getGLGraphics()
	{
		return glGraphics;
	}

	@Override
	public Input getInput()
	{
		return input;
	}

	@Override
	public Audio getAudio()
	{
		return audio;
	}

	@Override
	public void setScreen(Screen newScreen)
	{
		// A null newScreen throws NullPointerException only at resume(), after the current screen
		// is already paused and disposed. The framework's setScreen rejects null first with
		// IllegalArgumentException.
		if (screen != null)
		{
			screen.pause();
			screen.dispose();
		}
		newScreen.resume();
		newScreen.update(0);
		screen = newScreen;
	}

	@Override
	public Screen getCurrentScreen()
	{
		return screen;
	}
}
