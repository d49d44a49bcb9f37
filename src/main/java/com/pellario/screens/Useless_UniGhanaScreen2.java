/*
 * Plays a dialogue cutscene over a background. Seven lines of text are typed out one character at
 * a time next to a portrait, with back and forward arrow buttons and a touch pointer. update
 * handles touch: a release tests the back button and, only when playedGameBefore is true, the
 * forward button, and either one switches screens. present draws each frame, and
 * renderDetectedAliens both draws the partly revealed lines and advances them by wall-clock time,
 * so typing speed does not depend on deltaTime. Once every line is complete, playedGameBefore
 * becomes true, which shows and enables the forward button.
 */
package com.pellario.screens;

import android.app.Activity;

import com.badlogic.androidgames.framework.Game;
import com.badlogic.androidgames.framework.Input;
import com.badlogic.androidgames.framework.gl.Camera2D;
import com.badlogic.androidgames.framework.gl.SpriteBatcher;
import com.badlogic.androidgames.framework.impl.GLScreen;
import com.badlogic.androidgames.framework.math.OverlapTester;
import com.badlogic.androidgames.framework.math.Rectangle;
import com.badlogic.androidgames.framework.math.Vector2;
import com.pellario.africanheroesspace.JAssets;
import com.pellario.africanheroesspace.PreferenceListener;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class Useless_UniGhanaScreen2 extends GLScreen {
	/**
	 * Static, so other classes can read it without a reference; set when the screen is built and
	 * cleared when either nav button leaves it.
	 */
	public static boolean Uni2ScreenOn;
	Camera2D guiCam;
	SpriteBatcher batcher;
	Vector2 touchPoint;
	Rectangle backBounds;
	Rectangle forwardBounds;
	String locationInfo;
	/**
	 * System.nanoTime() at the start of the current character delay; 0 means no delay is being
	 * timed.
	 */
	long waitTime;
	String missionInfo, missionInfo2, missionInfo3, missionInfo4, missionInfo5, missionInfo6, missionInfo7;
	/**
	 * Characters shown of each line, used as substring end indexes. k belongs to missionInfo3 and
	 * starts at the field default 0, unlike the others, which start at 1.
	 */
	int shown1, shown2, k, shown4, shown5, shown6, shown7;
	float animStateTime;
	private boolean touched;
	Input.TouchEvent event;
	boolean stopSound;
	long drillWaitTime;
	PreferenceListener preferenceListener;
	/**
	 * Also gates the forward button; set from a saved score above zero or once the whole dialogue
	 * has been typed.
	 */
	boolean playedGameBefore;

	public Useless_UniGhanaScreen2(Game game) {
		super(game);
		Uni2ScreenOn = true;
		preferenceListener = (PreferenceListener) game;
		if (preferenceListener.loadScores() > 0) {
			playedGameBefore = true;
		}
		
		Activity activity = (Activity) game;
		// runOnUiThread posts the button removal to Android's UI thread, where view changes must
		// run.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				preferenceListener.removeActivationButton();

			}

		});

		preferenceListener.pauseSwipe();

		
		// World space is 800x480; every bound and draw position below is given in these units.
		guiCam = new Camera2D(glGraphics, 800, 480);
		batcher = new SpriteBatcher(glGraphics, 300);
		touchPoint = new Vector2();

		
		// The back hit box covers x 0..102, y 0..75; the forward box covers x 695..797, matching
		// where the arrows are drawn.
		backBounds = new Rectangle(0, 0, 102, 75);
		forwardBounds = new Rectangle(695, 0, 102, 75);

		waitTime = 0;

		missionInfo = "The Wall ? Aliens ? Invade Earth ?";
		missionInfo2 = "Tweaaaaaaa! Not under my watch!I've";
		missionInfo3 = "been waiting for this day. What";
		missionInfo4 = "a great opportunity to unveil my new";
		missionInfo5 = "book-\"Semantics of Tweaaa Onthologies\".";
		missionInfo6 = "Afaaa! About Okomfo Anokye! No one can";
		missionInfo7 = "find him. He'll find us. Let's go!...";

		// Starting at 1 makes the first character of these lines visible on the frame they appear.
		shown1 = 1;
		shown2 = 1;
		shown4 = 1;
		shown5 = 1;
		shown6 = 1;
		shown7 = 1;

		

		stopSound = false;

		touched = false;

	}

	@Override
	public void update(float deltaTime) {

		List<Input.TouchEvent> touchEvents = game.getInput().getTouchEvents();
		int len = touchEvents.size();

		for (int i = 0; i < len; i++) {
			event = touchEvents.get(i);
			// A released touch hides the pointer and is checked against the nav buttons

			if (event.type == 1) {
				touched = false;
			}
			
			// Any other event shows the pointer; the event is kept in a field so present can draw
			// the pointer at its last position.
			if (event.type != 1) {
				touched = true;
			} else {
				guiCam.touchToWorld(touchPoint.set(event.x, event.y));

				if (OverlapTester.pointInRectangle(backBounds, touchPoint)) {
					game.setScreen(new UniGhanaScreen(game));
					JAssets.playSound(JAssets.clickSound);
					Uni2ScreenOn = false;
				}
				
				// Forward responds only once playedGameBefore is true, the same condition
				// renderNavButtons uses to draw the arrow.
				if (playedGameBefore && OverlapTester.pointInRectangle(forwardBounds, touchPoint)) {
					game.setScreen(new EnRouteToSAScreen(game));
					JAssets.playSound(JAssets.clickSound);
					Uni2ScreenOn = false;
				}

			} 
		}

		animStateTime += deltaTime;

	}

	@Override
	public void present(float deltaTime) {
		GL10 gl = glGraphics.getGL();
		// Both buffers are cleared every frame before the full-screen background, centred at
		// 400,240, is redrawn.
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		guiCam.setViewportAndMatrices();

		gl.glEnable(GL10.GL_TEXTURE_2D);

		batcher.beginBatch(JAssets.items6);
		batcher.drawSprite(400, 240, 800, 480, JAssets.uniGhanaBgRegion);
		batcher.endBatch();

		gl.glDisable(GL10.GL_TEXTURE_2D);

		// Draw order sets layering: background, then the buttons, then the text panel, with the
		// pointer last on top.
		renderNavButtons(gl, deltaTime);
		renderDetectedAliens(gl, deltaTime);

		if (touched) {
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

			batcher.beginBatch(JAssets.items3);
			// Recomputed from the stored event, so the 300x300 pointer stays at the last press or
			// drag until a release hides it.
			guiCam.touchToWorld(touchPoint.set(event.x, event.y));
			batcher.drawSprite(touchPoint.x, touchPoint.y, 300, 300,
					JAssets.touchPointerRegion);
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
		
		if(playedGameBefore) {
			// A negative width mirrors the same arrow region so it points the other way.
			batcher.drawSprite(720, 35, -103, 75, JAssets.navRegion);
		}
		
		batcher.endBatch();

		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_BLEND);
	}

	private void renderDetectedAliens(GL10 gl, float deltaTime) {
		guiCam.setViewportAndMatrices();

		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL10.GL_TEXTURE_2D);

		batcher.beginBatch(JAssets.items8);
		// The 900-unit-wide panel is wider than the 800-unit view, so its sides run past the
		// screen edges.
		batcher.drawSprite(400, 280, 900, 400, JAssets.textBgRegion);
		batcher.endBatch();

		batcher.beginBatch(JAssets.items);
		batcher.drawSprite(115, 350, 86, 123,
				JAssets.profBookFrontRegion1);
		batcher.endBatch();

		batcher.beginBatch(JAssets.items3);

		// A line is drawn only once the line before it is complete. Lines step down 35 units from
		// y 390.
		JAssets.font.drawText(batcher, missionInfo.substring(0, shown1), 170, 390);
		if (shown1 >= missionInfo.length()) {
			JAssets.font.drawText(batcher, missionInfo2.substring(0, shown2),
					163, 355);
		}

		if (shown2 >= missionInfo2.length()) {
			JAssets.font.drawText(batcher, missionInfo3.substring(0, k), 170,
					320);
		}

		if (k >= missionInfo3.length()) {
			JAssets.font.drawText(batcher, missionInfo4.substring(0, shown4),
					100, 285);
		}

		if (shown4 >= missionInfo4.length()) {
			JAssets.font.drawText(batcher, missionInfo5.substring(0, shown5),
					100, 250);
		}

		if (shown5 >= missionInfo5.length()) {
			JAssets.font.drawText(batcher, missionInfo6.substring(0, shown6),
					100, 215);
		}

		if (shown6 >= missionInfo6.length()) {
			JAssets.font.drawText(batcher, missionInfo7.substring(0, shown7),
					100, 180);
		}

		batcher.endBatch();

		// The else-if chain advances only the first unfinished line, by one character at most per
		// frame. For example, missionInfo has 34 characters and starts at 1, so it needs 33 steps
		// of more than 0.1 s each, at least about 3.3 s.
		if (shown1 < missionInfo.length()) {
			// Resetting waitTime to 0 after each step means timing restarts on the following
			// frame, so a character costs a little over 0.1 s plus up to one frame.
			if (waitTime == 0) {
				waitTime = System.nanoTime();
			}
			float timeElapsed = (System.nanoTime() - waitTime) / 1000000000.0f;
			if (timeElapsed > .1f) {
				waitTime = 0;
				shown1++;

				// The click plays when the count reaches 2 and at each multiple of 10 (2, 10, 20,
				// 30), not on every character.
				if (stopSound == false && (shown1 == 2 || shown1 % 10 == 0)) {
					JAssets.playSound(JAssets.typingSound);
				}
			}
		} else if (shown2 < missionInfo2.length()) {
			if (waitTime == 0) {
				waitTime = System.nanoTime();
			}
			float timeElapsed = (System.nanoTime() - waitTime) / 1000000000.0f;
			if (timeElapsed > .1f) {
				waitTime = 0;
				shown2++;

				if (stopSound == false && (shown2 == 2 || shown2 % 10 == 0)) {
					JAssets.playSound(JAssets.typingSound);
				}
			}
		}

		else if (k < missionInfo3.length()) {
			if (waitTime == 0) {
				waitTime = System.nanoTime();
			}
			float timeElapsed = (System.nanoTime() - waitTime) / 1000000000.0f;
			if (timeElapsed > .1f) {
				waitTime = 0;
				k++;

				if (stopSound == false && (k == 2 || k % 10 == 0)) {
					JAssets.playSound(JAssets.typingSound);
				}
			}
		}

		else if (shown4 < missionInfo4.length()) {
			if (waitTime == 0) {
				waitTime = System.nanoTime();
			}
			float timeElapsed = (System.nanoTime() - waitTime) / 1000000000.0f;
			if (timeElapsed > .1f) {
				waitTime = 0;
				shown4++;

				if (stopSound == false && (shown4 == 2 || shown4 % 10 == 0)) {
					JAssets.playSound(JAssets.typingSound);
				}
			}
		}

		else if (shown5 < missionInfo5.length()) {
			if (waitTime == 0) {
				waitTime = System.nanoTime();
			}
			float timeElapsed = (System.nanoTime() - waitTime) / 1000000000.0f;
			if (timeElapsed > .1f) {
				waitTime = 0;
				shown5++;

				if (stopSound == false && (shown5 == 2 || shown5 % 10 == 0)) {
					JAssets.playSound(JAssets.typingSound);
				}
			}
		}

		else if (shown6 < missionInfo6.length()) {
			if (waitTime == 0) {
				waitTime = System.nanoTime();
			}
			float timeElapsed = (System.nanoTime() - waitTime) / 1000000000.0f;
			if (timeElapsed > .1f) {
				waitTime = 0;
				shown6++;

				if (stopSound == false && (shown6 == 2 || shown6 % 10 == 0)) {
					JAssets.playSound(JAssets.typingSound);
				}
			}
		}

		else if (shown7 < missionInfo7.length()) {
			if (waitTime == 0) {
				waitTime = System.nanoTime();
			}
			float timeElapsed = (System.nanoTime() - waitTime) / 1000000000.0f;
			if (timeElapsed > .1f) {
				waitTime = 0;
				shown7++;

				if (stopSound == false && (shown7 == 2 || shown7 % 10 == 0)) {
					JAssets.playSound(JAssets.typingSound);
				}
			}
		}

		else {
			// Reached only after all seven counters have hit their line lengths; the forward arrow
			// is drawn and tappable from then on.
			playedGameBefore = true;
		}

		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_BLEND);

	}

	@Override
	public void pause() {
		// Only the typing clicks are muted; the reveal timers keep measuring wall-clock time.
		stopSound = true;
	}

	@Override
	public void resume() {
		stopSound = false;
	}

	@Override
	public void dispose() {

	}
}
