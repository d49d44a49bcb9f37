/*
 * Plays a timed travel cutscene. A chopper flies over a scrolling shore background while a
 * location caption types out one character at a time. A second scene then shows animated street
 * vehicles with its own looping music before the screen moves on to UniGhanaScreen. update handles
 * touches, scrolls the background and runs the timed second phase, while present draws everything
 * and, through renderLocation, advances the caption and switches missionState once the caption has
 * been shown. Both phases share the waitTime timer, which is zero when no wait is running and is
 * reset to zero at each phase change.
 */
package com.pellario.screens;

import android.app.Activity;

import com.badlogic.androidgames.framework.Game;
import com.badlogic.androidgames.framework.Input.TouchEvent;
import com.badlogic.androidgames.framework.Music;
import com.badlogic.androidgames.framework.gl.AmbientLight;
import com.badlogic.androidgames.framework.gl.Animation;
import com.badlogic.androidgames.framework.gl.Camera2D;
import com.badlogic.androidgames.framework.gl.DirectionalLight;
import com.badlogic.androidgames.framework.gl.SpriteBatcher;
import com.badlogic.androidgames.framework.gl.TextureRegion;
import com.badlogic.androidgames.framework.impl.GLScreen;
import com.badlogic.androidgames.framework.math.OverlapTester;
import com.badlogic.androidgames.framework.math.Rectangle;
import com.badlogic.androidgames.framework.math.Vector2;
import com.pellario.africanheroesspace.JAssets;
import com.pellario.africanheroesspace.PreferenceListener;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class EnRouteToGhanaScreen extends GLScreen {
	
	/**
	 * Set true when the screen is constructed and cleared on each of the three ways update leaves
	 * it: back, forward and the 15 s timeout.
	 */
	public static boolean EnRouteToGhanaScreenOn;
	
	/**
	 * LocationState lasts while the caption types out; UniGhanaState is the timed phase that
	 * renderLocation switches to.
	 */
	enum MissionState {
		LocationState, UniGhanaState
	}		
	
	SpriteBatcher batcher;
	Camera2D guiCam;
	Vector2 touchPoint;
	Rectangle forwardBounds;
	Rectangle backBounds;
	Music music;
	Music kaneshieMusic;
	/**
	 * Last touch event read in update; present reuses its coordinates to draw the touch pointer
	 * while touched is true.
	 */
	TouchEvent event;
	PreferenceListener preferenceListener;
	
	float bg1X;
	float bg2X;
	
	float animStateTime;
	boolean musicEnabled = true;
	boolean playedGameBefore;
	boolean playingKaneshie;
	boolean stopSound;
	
	MissionState missionState;
	String locationInfo;
	int typedCharsLine1;
	/**
	 * System.nanoTime at the start of the current wait, or 0 when no wait has started; shared by
	 * renderLocation and the timed phase in update.
	 */
	long waitTime;
	
	AmbientLight ambientLight;
	DirectionalLight directionalLight;
	boolean showLight;
	boolean soundEnabled;
	boolean showKaneshie;
	private boolean touched;
	
	public EnRouteToGhanaScreen(Game game) {
		super(game);
		EnRouteToGhanaScreenOn = true;
		bg1X = 400;
		bg2X = 0;
		missionState = MissionState.LocationState;
		this.preferenceListener = (PreferenceListener) game;
		// Any saved score above zero unlocks the forward button, both its drawing and its touch
		// test.
		if (preferenceListener.loadScores() > 0) {
			playedGameBefore = true;
		}
		
		Activity activity = (Activity) game;
		// Posted with runOnUiThread so removeActivationButton runs on the Android UI thread rather
		// than on the calling thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				preferenceListener.removeActivationButton();
			}
		});
		preferenceListener.pauseSwipe();
		soundEnabled = true;
		soundEnabled = preferenceListener.loadSoundEnabled();
				
		// All positions below are in this 800x480 world space, and touches are mapped into it with
		// touchToWorld.
		guiCam = new Camera2D(glGraphics, 800, 480);
		batcher = new SpriteBatcher(glGraphics, 250);
		touchPoint = new Vector2();
		// Hit areas for the bottom-left back arrow and the bottom-right forward arrow drawn by
		// renderNavButtons.
		backBounds = new Rectangle(0, 0, 102, 75);
		forwardBounds = new Rectangle(695, 0, 102, 75);
		
		waitTime = 0;
		locationInfo = "En Route to Ghana, 21 hrs later....";
		typedCharsLine1 = 1;
		showLight = false;
		stopSound =false;
		
		touched = false;
		showKaneshie = false;
		playingKaneshie = false;
	
		// music
		music = game.getAudio().newMusic("chopper1.ogg");
		music.setLooping(true);
		music.setVolume(0.2f);
		if (preferenceListener.loadMusicEnabled()) {
			music.play();
		}
		
		// Loaded here but started only in the timed phase, when the second scene appears.
		kaneshieMusic = game.getAudio().newMusic("kaneshie.ogg");
		kaneshieMusic.setLooping(true);
		kaneshieMusic.setVolume(0.4f);
		
		ambientLight = new AmbientLight();
		ambientLight.setColor(0, 0, 1, 0.4f);
		directionalLight = new DirectionalLight();
		directionalLight.setDirection(-1, -0.5f, 0);
		
	}
	
	@Override
	public void update(float deltaTime) {
		List<TouchEvent> touchEvents = game.getInput().getTouchEvents();
		int len = touchEvents.size();
		for (int i = 0; i < len; i++) {
			event = touchEvents.get(i);
			// A finger lift clears touched and is the only event type that reaches the button
			// tests; downs and drags set touched and skip them.
			if(event.type == TouchEvent.TOUCH_UP) 
				touched = false;
			
			if (event.type != TouchEvent.TOUCH_UP) {
				touched = true;
				continue;
			}
			
			guiCam.touchToWorld(touchPoint.set(event.x, event.y));
			if (OverlapTester.pointInRectangle(backBounds, touchPoint)) {
				
				if (preferenceListener.loadMusicEnabled()) {
					music.stop();
					kaneshieMusic.stop();
				}				
				game.setScreen(new MissionScreen2(game));
				JAssets.playSound(JAssets.clickSound);	
				EnRouteToGhanaScreenOn = false;
			}
			
			// Forward requires playedGameBefore, the same condition under which renderNavButtons
			// draws the forward arrow.
			if (playedGameBefore && OverlapTester.pointInRectangle(forwardBounds, touchPoint)) {
				if (preferenceListener.loadMusicEnabled()){
					music.stop();
					kaneshieMusic.stop();
				}
				
				game.setScreen(new UniGhanaScreen(game));	
				JAssets.playSound(JAssets.clickSound);	
				EnRouteToGhanaScreenOn = false;
			}
		}
		
		animStateTime += deltaTime;
		
		// animate background
		if (bg1X > -400) {
			bg1X -= 600 * deltaTime;
			if (bg1X < -400){
				bg1X = 400;
			}
		} else {
			bg1X = 400;
		}		
		// The second copy sits one screen width to the right, so it fills the space the first
		// leaves behind.
		bg2X = bg1X + 800;
		
		if (missionState == MissionState.UniGhanaState) {
			// renderLocation reset waitTime to 0 when entering this phase, so the first frame here
			// starts a fresh timer.
			if (waitTime == 0) {
				waitTime = System.nanoTime();
			}
			
			// Converts nanoseconds to seconds; for example, 1 500 000 000 ns gives 1.5.
			float timeElapsed = (float)((System.nanoTime() - waitTime) / 1000000000.0);	
			
			// Timeline from phase start: lighting turns on from 1.5 s. At 2.5 s lighting goes off,
			// the second scene shows and its music starts. At 15 s the screen moves to
			// UniGhanaScreen.
			if (timeElapsed > 1.5f) {
				showLight = true;
			}
			if (timeElapsed > 2.5f) {
				showKaneshie = true;
				showLight = false;
				// playingKaneshie keeps play() from being called again on every later frame.
				if (!playingKaneshie && preferenceListener.loadMusicEnabled()) {
					kaneshieMusic.play();
					playingKaneshie = true;
				}
			}
			if (timeElapsed > 15f) {
				game.setScreen(new UniGhanaScreen(game));
				EnRouteToGhanaScreenOn = false;
			}
		}		
	}	
	
	@Override
	public void present(float deltaTime) {
		GL10 gl = glGraphics.getGL();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		guiCam.setViewportAndMatrices();
		
		gl.glEnable(GL10.GL_TEXTURE_2D);
		
		if (showLight) {
			gl.glEnable(GL10.GL_LIGHTING);
			ambientLight.enable(gl);
			directionalLight.enable(gl, GL10.GL_LIGHT0);
		}
		
		// draw scrolling background
		if (!showKaneshie) {
			batcher.beginBatch(JAssets.items6);
			batcher.drawSprite(bg1X, 240, 800, 480, JAssets.shoreBgRegion);
			batcher.drawSprite(bg2X, 240, 800, 480, JAssets.shoreBgRegion);
			batcher.endBatch();
		} else {
			// The second scene draws its background and the three vehicle animations in one batch
			// bound to JAssets.items9.
			batcher.beginBatch(JAssets.items9);
			batcher.drawSprite(bg1X, 240, 800, 480, JAssets.kaneshieBgRegion);
			batcher.drawSprite(bg2X, 240, 800, 480, JAssets.kaneshieBgRegion);
			
			// draw trotro
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);			
			// Frames are picked from the shared animStateTime and loop, so all the animations
			// advance together.
			TextureRegion keyFrame = JAssets.trotroAnim.getKeyFrame(animStateTime, Animation.ANIMATION_LOOPING);
			batcher.drawSprite(160, 150, keyFrame.width, keyFrame.height, keyFrame);
			
			keyFrame = JAssets.taxiAnim.getKeyFrame(animStateTime, Animation.ANIMATION_LOOPING);
			batcher.drawSprite(310, 100, keyFrame.width, keyFrame.height, keyFrame);
			
			// draw taxi2
			keyFrame = JAssets.taxi2Anim.getKeyFrame(animStateTime, Animation.ANIMATION_LOOPING);
			// The extra argument rotates this sprite by 25 degrees, and its size is scaled down by
			// 1.2.
			batcher.drawSprite(530, 130, keyFrame.width/1.2f, keyFrame.height/1.2f, 25,  keyFrame);
			
			batcher.endBatch();
			
			gl.glDisable(GL10.GL_BLEND);
		}	
		
			
		// draw chopper
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// The chopper is drawn in both scenes, after the background, so it appears on top.
		TextureRegion keyFrame = JAssets.chopperAnim.getKeyFrame(animStateTime, Animation.ANIMATION_LOOPING);
		batcher.beginBatch(JAssets.items3);		
		batcher.drawSprite(370, 320, keyFrame.width, keyFrame.height, keyFrame);
		batcher.endBatch();
		
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_BLEND);	
			
		// render type text
		if (missionState == MissionState.LocationState) {
			renderLocation(gl, deltaTime);
		}
		
		// render back-forward buttons
		renderNavButtons(gl, deltaTime);
		
		if (showLight) {
			gl.glDisable(GL10.GL_LIGHTING);
		}
		
		// event holds the last touch read in update, and touched only becomes true after an event
		// was read, so event is non-null here.
		if (touched) {
			gl.glEnable(GL10.GL_TEXTURE_2D);
		    gl.glEnable(GL10.GL_BLEND);
		    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		    batcher.beginBatch(JAssets.items3);
		    guiCam.touchToWorld(touchPoint.set(event.x, event.y));
		    batcher.drawSprite(touchPoint.x, touchPoint.y, 300, 300, JAssets.touchPointerRegion);
		    batcher.endBatch();
		    gl.glDisable(GL10.GL_TEXTURE_2D);
		    gl.glDisable(GL10.GL_BLEND);
		}
		
	}
	
	private void renderNavButtons(GL10 gl, float deltaTime) {
		guiCam.setViewportAndMatrices();
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		batcher.beginBatch(JAssets.items1);					
		batcher.drawSprite(70, 35, 103, 75, JAssets.navRegion);
		if (playedGameBefore) {
			// A negative width mirrors the same arrow region horizontally so it points the other
			// way.
			batcher.drawSprite(720, 35, -103, 75, JAssets.navRegion);
		}
			
		batcher.endBatch();
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_BLEND);
	}
	
	private void renderLocation(GL10 gl, float deltaTime) {
		guiCam.setViewportAndMatrices();
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		
		batcher.beginBatch(JAssets.items8);
		batcher.drawSprite(435, 60, 800, 130, JAssets.textBgRegion);
		batcher.endBatch();
		
		batcher.beginBatch(JAssets.items3);
		// typedCharsLine1 is only incremented while below locationInfo.length(), so it never
		// exceeds it and the substring stays in range.
		JAssets.font.drawText(batcher, locationInfo.substring(0, typedCharsLine1), 160, 65);
		batcher.endBatch();
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_BLEND);
		
		// The caption advances at most one character per frame, and only after more than 0.1 s, so
		// the typing speed depends on both time and frame rate.
		if (typedCharsLine1 < locationInfo.length()) {
			if (waitTime == 0) {
				waitTime = System.nanoTime();
			}
			
			float timeElapsed = (float)((System.nanoTime() - waitTime) / 1000000000.0);			
			if (timeElapsed > 0.1f) {
				waitTime = 0;
				typedCharsLine1++;
				// Plays the typing sound at the 2nd character and at every multiple of 11, which
				// for this 35-character caption means counts 2, 11, 22 and 33; stopSound silences
				// it while paused.
				if (!stopSound && (typedCharsLine1 == 2 || typedCharsLine1 % 11 == 0)) {
					JAssets.playSound(JAssets.typingSound);
				}
			}
			
		} else {
			// Once the caption is fully typed, it is held for 2 s before the phase switch, which
			// resets waitTime so update starts its own timer.
			if (waitTime == 0) {
				waitTime = System.nanoTime();
			}
			
			float timeElapsed = (float)((System.nanoTime() - waitTime) / 1000000000.0);
			if (timeElapsed > 2f) {
				missionState = MissionState.UniGhanaState;
				waitTime = 0;
				typedCharsLine1 = 1;
			}
		}
	}

	@Override
	public void pause() {
		if (preferenceListener.loadMusicEnabled()){
			music.pause();
			// The second track is paused only once its scene is shown, because it is never started
			// before then.
			if (showKaneshie) {
				kaneshieMusic.pause();
			} 
		}
		stopSound = true;
	}

	@Override
	public void resume() {
		stopSound = false;
		if (preferenceListener.loadMusicEnabled()) {
			music.play();
			if (showKaneshie) {
				kaneshieMusic.play();
			}
		}
	}

	@Override
	public void dispose() {
		// Frees both Music objects created in the constructor.
		music.dispose();
		kaneshieMusic.dispose();
	}

}
