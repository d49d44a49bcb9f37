/*
 * Shows the Book 1 level-select screen. On entry a large calabash sprite turns half a circle,
 * eleven small calabashes slide out from under it into a four-by-three grid, and the large one
 * turns back; after that the top four slots act as levels. update turns each finished touch into a
 * point on the 800 by 480 camera, then either opens another screen or raises a lock dialog.
 * present draws the fixed header, then whichever animation step levelState holds, and the render
 * methods themselves move that state forward. Unlocking rests on levelCompleted, read once from
 * the PreferenceListener, and the same game object must also be an Android Activity.
 */
package com.pellario.screens;

import android.app.Activity;

import com.badlogic.androidgames.framework.Game;
import com.badlogic.androidgames.framework.Input;
import com.badlogic.androidgames.framework.Music;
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

public class Book1LevelScreen extends GLScreen {
	float bookAngle;
	/**
	 * Last touch event seen in update; present reuses its coordinates to place the touch pointer,
	 * so the pointer follows the final event of the latest batch.
	 */
	Input.TouchEvent event;
	boolean musicEnabled = true;
	/**
	 * Speed of the small calabashes in world units per second; at 270 the farthest one, x4 going
	 * from 240 to 698, needs about 1.7 seconds.
	 */
	float calabVel = 270f;
	/**
	 * Starts at the spin; renderBook1Rotate and renderPourLevels move it forward and nothing moves
	 * it back.
	 */
	LevelState levelState = LevelState.RotateBookState;
	PreferenceListener pL;

	Activity activity;

	/**
	 * Score text is cached at construction and not reloaded while the screen stays up.
	 */
	String score;
	
	Rectangle firstLevelBounds;
	Rectangle secondLevelBounds;
	Rectangle thirdLevelBounds;
	Rectangle fourthLevelBounds;
	Rectangle otherLevelBounds;
	Rectangle hutBounds;
	Rectangle trainingBounds;
	Rectangle localAchvBounds;
	Rectangle backBounds;
	Rectangle dialogBackBounds;
	
	Camera2D guiCam;
	SpriteBatcher batcher;
	Vector2 touchPoint;
	
	/**
	 * Count of finished levels, loaded once; level n opens when it is at least n-1, so a value of
	 * 2 opens levels 1 to 3.
	 */
	private int levelCompleted;
	/**
	 * While true, level taps are ignored and only the dialog back button clears it, together with
	 * the four mustComplete flags that pick its message.
	 */
	boolean showDialog;
	boolean mustCompleteLevel1;
	boolean mustCompleteLevel2;
	boolean mustCompleteLevel3;
	boolean mustCompleteOtherLevels;
	
	/**
	 * Static flags visible to other screens; Book1LevelScreenOn is set in the constructor and
	 * cleared on each switch away, and HutTriggered or TrainingTriggered is set just before
	 * opening the store or training screen.
	 */
	public static boolean Book1LevelScreenOn;
	public static boolean HutTriggered;
	public static boolean TrainingTriggered;
	
	/**
	 * Animated slot centres: x2, x3, x4 and x5 head to columns 320, 509, 698 and 131, and y1, y2
	 * and y3 head to rows 285, 170 and 55, all starting at the large calabash centre (240, 285).
	 */
	float x2, x3, x4, x5, y1, y2, y3;
	private Music music;
	/**
	 * True while the last handled touch was a down or drag, which makes present draw the pointer.
	 */
	private boolean touched;

	public Book1LevelScreen(Game game) {
		super(game);	
		Book1LevelScreenOn = true;

		// Both casts need game to implement PreferenceListener and be an Activity, otherwise a
		// ClassCastException is thrown here.
		pL = (PreferenceListener) game;
		activity = (Activity) game;
		// UI changes must run on the Android UI thread, not the GL thread
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				pL.removeActivationButton();
			}
		});
		pL.pauseSwipe();
		musicEnabled = pL.loadMusicEnabled();
		score = String.valueOf(pL.loadScores());

		// Rectangles take the lower-left corner plus width and height; the first slot sprite is
		// centred at (131, 285) with size 142 by 88, so its corner is 131-71=60, 285-44=241.
		firstLevelBounds = new Rectangle(60, 241, 142, 88);
		secondLevelBounds = new Rectangle(249, 241, 142, 88);
		thirdLevelBounds = new Rectangle(438, 241, 142, 88);
		fourthLevelBounds = new Rectangle(627, 241, 142, 88);
		// One box over both lower rows, whose centres 170 and 55 span y 126 to 214 and 11 to 99; a
		// tap here only raises the dialog.
		otherLevelBounds = new Rectangle(0, 30, 800, 212);
		hutBounds = new Rectangle(711, 335, 215, 80);
		trainingBounds = new Rectangle(635, 340, 70, 70);
		localAchvBounds = new Rectangle(255.5f, 193, 215, 142);
		backBounds = new Rectangle(0,0,102,75);
		dialogBackBounds = new Rectangle(248,87,103,75);

		// All bounds and draw positions use this 800 by 480 world, independent of the device
		// screen size.
		guiCam = new Camera2D(glGraphics, 800, 480);
		batcher = new SpriteBatcher(glGraphics, 200);
		touchPoint = new Vector2();

		levelCompleted = pL.loadLevelCompleted();
		showDialog = false;
		mustCompleteLevel1 = false;
		mustCompleteLevel2 = false;
		mustCompleteLevel3 = false;
		mustCompleteOtherLevels = false;
		TrainingTriggered = false;
		x2 = 240;
		x3 = x2;
		x4 = x2;
		x5 = x2;
		y1 = 285;
		y2 = y1;
		y3 = y1;

		music = game.getAudio().newMusic("preclude_action.ogg");
		music.setLooping(true);
		music.setVolume(1f);

		// pause and resume re-read this preference on every call instead of using musicEnabled.
		if (pL.loadMusicEnabled()) {
			music.play();
		}
	
		HutTriggered = false;
		touched = false;
	}

	@Override
	public void update(float deltaTime) {

		// Events are handled in arrival order, so touched ends up reflecting only the last one.
		List<Input.TouchEvent> touchEvents = game.getInput().getTouchEvents();
		int len = touchEvents.size();
		for (int i = 0; i < len; i++) {
			event = touchEvents.get(i);
			if (event.type == Input.TouchEvent.TOUCH_UP) {
				touched = false;
				
			}
			if (event.type != Input.TouchEvent.TOUCH_UP) {
				touched = true;
				

			}
			else
			{
				// Only finger lifts act; the point is converted into camera coordinates before any
				// hit test.
				guiCam.touchToWorld(touchPoint.set(event.x, event.y));
				// Level slots respond only once the intro has finished and no dialog is up; taps
				// during the animation still reach the hut, training and back checks below.
				if(!showDialog && levelState == LevelState.CompletePourLevelsState)
				{
					if (OverlapTester.pointInRectangle(firstLevelBounds,
							touchPoint)) {
						// Level 1 is never locked and opens the story screen; the stored level
						// index is zero-based while openedLevel gets the one-based name.
						pL.saveLevelStarted(0);						
						JAssets.playSound(JAssets.clickSound);
						game.setScreen(new StoryScreen(game));
						Book1LevelScreenOn = false;
						pL.openedLevel("1");
					}
					if (OverlapTester.pointInRectangle(secondLevelBounds,
							touchPoint)) {
						JAssets.playSound(JAssets.clickSound);
						// Same test that renderCompletePourLevels uses to draw this slot open, so
						// an open calabash here is one that can be entered.
						if (levelCompleted > 0) {
							pL.saveLevelStarted(1);	
							Book1LevelScreenOn = false;
							game.setScreen(new StoreScreen(game));
							pL.openedLevel("2");
						} else {
							mustCompleteLevel1 = true;
							showDialog = true;
						}
					}
					if (OverlapTester.pointInRectangle(thirdLevelBounds,
							touchPoint)) {
						JAssets.playSound(JAssets.clickSound);
						if (levelCompleted > 1) {
							pL.saveLevelStarted(2);	
							Book1LevelScreenOn = false;
							game.setScreen(new StoreScreen(game));
							pL.openedLevel("3");
						} else {
							mustCompleteLevel2 = true;
							showDialog = true;
						}
					}
					if (OverlapTester.pointInRectangle(fourthLevelBounds,
							touchPoint)) {
						JAssets.playSound(JAssets.clickSound);
						if (levelCompleted > 2) {
							pL.saveLevelStarted(3);	
							Book1LevelScreenOn = false;
							game.setScreen(new StoreScreen(game));
							pL.openedLevel("4");
						} else {
							mustCompleteLevel3 = true;
							showDialog = true;
						}
					}
					if (OverlapTester.pointInRectangle(otherLevelBounds,
							touchPoint)) {
						JAssets.playSound(JAssets.clickSound);
						mustCompleteOtherLevels = true;
						showDialog = true;
					}
				}

				// Hut, training and back sit outside the dialog test, so they still respond while
				// a dialog is shown or the intro is running.
				if (OverlapTester.pointInRectangle(hutBounds,
						touchPoint)) {
					JAssets.playSound(JAssets.clickSound);
					HutTriggered = true;
					Book1LevelScreenOn = false;
					game.setScreen(new StoreScreen(game));
				}
				
				if (OverlapTester.pointInRectangle(trainingBounds,
						touchPoint)) {
					JAssets.playSound(JAssets.clickSound);
					TrainingTriggered = true;
					Book1LevelScreenOn = false;
					game.setScreen(new TrainingScreen(game));
				}

				// Closing the dialog resets every message flag, so the next lock tap shows only
				// its own message.
				if (OverlapTester.pointInRectangle(dialogBackBounds, touchPoint) && showDialog) {
					showDialog = false;
					mustCompleteLevel1 = false;
					mustCompleteLevel2 = false;
					mustCompleteLevel3 = false;
					mustCompleteOtherLevels = false;

				}

				if (OverlapTester.pointInRectangle(backBounds, touchPoint)) {
					game.setScreen(new BooksScreen(game));
					JAssets.playSound(JAssets.clickSound);
					Book1LevelScreenOn = false;

				}
			}

		}
	}

	@Override
	public void present(float deltaTime) {
		GL10 gl = glGraphics.getGL();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		guiCam.setViewportAndMatrices();
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		batcher.beginBatch(JAssets.items1);
		batcher.drawSprite(400, 240, 800, 480, JAssets.backgroundRegion);
		batcher.drawSprite(70,35,103,75, JAssets.navRegion);
		batcher.endBatch();
		
		batcher.beginBatch(JAssets.items8);
		batcher.drawSprite(93,375,180,81, JAssets.textBgRegion);
		batcher.endBatch();

		batcher.beginBatch(JAssets.items);
		batcher.drawSprite(750, 368, 78, 80, JAssets.hutRegion);	
		batcher.endBatch();
		
		batcher.beginBatch(JAssets.items7);
		batcher.drawSprite(670,368,70,70, JAssets.acheryTargetRegion);
		batcher.endBatch();
		
		batcher.beginBatch(JAssets.items3);
		batcher.drawSprite(50,370,29,29, JAssets.medalRegion);
		JAssets.font.drawText(batcher, score, 75, 370);
		
		batcher.endBatch();
		// The state renderers below switch blending back on, and since levelState always holds one
		// of the three states, the dialog and pointer also draw blended.
		gl.glDisable(GL10.GL_BLEND);

		// Separate ifs rather than else-if: on the frame a renderer advances levelState, the next
		// renderer also draws in that same frame.
		if (levelState == LevelState.RotateBookState) {
			renderBook1Rotate(gl, deltaTime);
		}

		if (levelState == LevelState.PourLevelsState) {
			renderPourLevels(gl, deltaTime);
		}
		if (levelState == LevelState.CompletePourLevelsState) {
			renderCompletePourLevels(gl, deltaTime);
		}

		if (showDialog) {
			renderDialog(gl);
		}
		
		// The pointer is redrawn at 300 by 300 on each frame until a lift clears touched.
		if(touched)
		{
			batcher.beginBatch(JAssets.items3);
			guiCam.touchToWorld(touchPoint.set(event.x, event.y));
			batcher.drawSprite(touchPoint.x, touchPoint.y, 300,300, JAssets.touchPointerRegion);
			batcher.endBatch();
		}
	
		gl.glDisable(GL10.GL_BLEND);
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}

	private void renderBook1Rotate(GL10 gl, float deltaTime) {

		// At 180 degrees per second the half turn takes about one second, roughly 2.9 degrees per
		// 16 ms frame.
		if (bookAngle > -180) {
			bookAngle -= 180 * deltaTime;
		} else {
			bookAngle = -180;
		}

		// An overshooting step is clamped only on the next call, so the pour state may begin with
		// the angle slightly beyond -180, and renderPourLevels keeps that value until it turns the
		// calabash back.
		if (bookAngle <= -180)
			levelState = LevelState.PourLevelsState;

		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		batcher.beginBatch(JAssets.items);
		batcher.drawSprite(240f, 280f, 215f, 142f, bookAngle,
				JAssets.calabashBigRegion);
		batcher.endBatch();
	}

	private void renderPourLevels(GL10 gl, float deltaTime) {

		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		batcher.beginBatch(JAssets.items);


		batcher.drawSprite(240f, 285f, 215f, 142f, bookAngle,
				JAssets.calabashBigRegion);

		// Each coordinate steps toward its target and is set to the exact target once reached,
		// which lets the equality test below succeed; y1 already sits at 285, and x5 starts past
		// 131 so it jumps there on the first frame.
		if (y1 < 285)
			y1 += calabVel * deltaTime;
		else
			y1 = 285;

		if (x2 < 320)
			x2 += calabVel * deltaTime;
		else
			x2 = 320;

		if (x3 < 509)
			x3 += calabVel * deltaTime;
		else
			x3 = 509;

		if (x4 < 698)
			x4 += calabVel * deltaTime;
		else
			x4 = 698;

		if (y2 > 170)
			y2 -= calabVel * deltaTime;
		else
			y2 = 170;

		if (x5 < 131)
			x5 += calabVel * deltaTime;
		else
			x5 = 131;

		if (y3 > 55)
			y3 -= calabVel * deltaTime;
		else
			y3 = 55;

		// The large calabash turns back at 180 degrees per second only after every moving calabash
		// has landed; reaching zero or above ends the intro.
		if (x2 == 320 && x3 == 509 && x4 == 698 && x5 == 131 && y2 == 170
				&& y3 == 55) {
			if (bookAngle < 0) {
				bookAngle += 180 * deltaTime;
			} else {
				bookAngle = 0;
			}
			if (bookAngle >= 0)
				levelState = LevelState.CompletePourLevelsState;
		}

		// Eleven sprites fill the grid except the top-left slot at (131, 285), which
		// renderCompletePourLevels draws first.
		batcher.drawSprite(x2, y1, 142, 88, JAssets.calabashSmallClosedRegion);
		batcher.drawSprite(x3, y1, 142, 88, JAssets.calabashSmallClosedRegion);
		batcher.drawSprite(x4, y1, 142, 88, JAssets.calabashSmallClosedRegion);
		batcher.drawSprite(x5, y2, 142, 88, JAssets.calabashSmallClosedRegion);
		batcher.drawSprite(x2, y2, 142, 88, JAssets.calabashSmallClosedRegion);
		batcher.drawSprite(x3, y2, 142, 88, JAssets.calabashSmallClosedRegion);
		batcher.drawSprite(x4, y2, 142, 88, JAssets.calabashSmallClosedRegion);
		batcher.drawSprite(x5, y3, 142, 88, JAssets.calabashSmallClosedRegion);
		batcher.drawSprite(x2, y3, 142, 88, JAssets.calabashSmallClosedRegion);
		batcher.drawSprite(x3, y3, 142, 88, JAssets.calabashSmallClosedRegion);
		batcher.drawSprite(x4, y3, 142, 88, JAssets.calabashSmallClosedRegion);

		batcher.endBatch();
	}

	private void renderCompletePourLevels(GL10 gl, float deltaTime) {

		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		batcher.beginBatch(JAssets.items);

		// Level 1 is always drawn open; levels 2 to 4 open when levelCompleted exceeds 0, 1 and 2,
		// so a value of 1 opens levels 1 and 2.
		batcher.drawSprite(131, 285, 142, 88, JAssets.calabashSmallOpenRegion);

		if (levelCompleted > 0) {
			batcher.drawSprite(320, 285, 142, 88,
					JAssets.calabashSmallOpenRegion);
		} else {
			batcher.drawSprite(320, 285, 142, 88,
					JAssets.calabashSmallClosedRegion);
		}
		if (levelCompleted > 1) {
			batcher.drawSprite(509, 285, 142, 88,
					JAssets.calabashSmallOpenRegion);
		} else {
			batcher.drawSprite(509, 285, 142, 88,
					JAssets.calabashSmallClosedRegion);
		}
		if (levelCompleted > 2) {
			batcher.drawSprite(698, 285, 142, 88,
					JAssets.calabashSmallOpenRegion);
		} else {
			batcher.drawSprite(698, 285, 142, 88,
					JAssets.calabashSmallClosedRegion);
		}

		// The two lower rows always stay closed; taps there hit otherLevelBounds.
		batcher.drawSprite(131, 170, 142, 88,
				JAssets.calabashSmallClosedRegion);
		batcher.drawSprite(320, 170, 142, 88,
				JAssets.calabashSmallClosedRegion);
		batcher.drawSprite(509, 170, 142, 88,
				JAssets.calabashSmallClosedRegion);
		batcher.drawSprite(698, 170, 142, 88,
				JAssets.calabashSmallClosedRegion);

		batcher.drawSprite(131, 55, 142, 88, JAssets.calabashSmallClosedRegion);
		batcher.drawSprite(320, 55, 142, 88, JAssets.calabashSmallClosedRegion);
		batcher.drawSprite(509, 55, 142, 88, JAssets.calabashSmallClosedRegion);
		batcher.drawSprite(698, 55, 142, 88, JAssets.calabashSmallClosedRegion);

		batcher.endBatch();
	}

	private void renderDialog(GL10 gl) {

		// Panel first, then one message pair per set flag, then the close button at (300, 125),
		// whose 103 by 75 box roughly matches dialogBackBounds.
		batcher.beginBatch(JAssets.items8);
		batcher.drawSprite(400,180,500,340, JAssets.textBgRegion);
		batcher.endBatch();
		
		batcher.beginBatch(JAssets.items3);
		if (mustCompleteLevel1) {
			JAssets.font.drawText(batcher, "Complete Level 1 to", 250, 240);
			JAssets.font.drawText(batcher, "start playing Level 2", 240, 190);

		}
		if (mustCompleteLevel2) {
			JAssets.font.drawText(batcher, "Complete  Level 2 to", 250, 240);
			JAssets.font.drawText(batcher, "start playing Level 3", 240, 190);

		}
		if (mustCompleteLevel3) {
			JAssets.font.drawText(batcher, "Complete Level 3 to", 250, 240);
			JAssets.font.drawText(batcher, "start playing Level 4", 240, 190);

		}
		if (mustCompleteOtherLevels) {
			JAssets.font.drawText(batcher, "Complete other Levels", 240, 240);
			JAssets.font.drawText(batcher, "to play this level", 250, 190);

		}
		
		batcher.endBatch();
		
		batcher.beginBatch(JAssets.items1);
		batcher.drawSprite(300,125,103,75, JAssets.navRegion);
		batcher.endBatch();
	}

	@Override
	public void pause() {
		if (pL.loadMusicEnabled())
			music.pause();

	}

	@Override
	public void resume() {
		if (pL.loadMusicEnabled())
			music.play();

	}

	@Override
	public void dispose() {
		// Releases the looping track created in the constructor.
		music.dispose();
	}

	/**
	 * Intro steps in order: the spin, the slide-out with the turn back, then the interactive grid.
	 */
	enum LevelState {
		RotateBookState, PourLevelsState, CompletePourLevelsState
	}

}
