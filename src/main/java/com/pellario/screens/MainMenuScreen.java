/*
 * Runs the game's main menu as an OpenGL screen. update reads touch events, maps each release into
 * an 800x480 world and tests it against button rectangles to change screens, open other
 * activities, load web pages or toggle an About panel, then scrolls the background. present draws
 * the backdrop, animated logo and buttons, a pointer while a finger is down, and, when About is
 * open, types out eight credit lines one character at a time. The two methods share showAbout,
 * touched, event, touchPoint, the visible-character counters and waitTime. The constructor starts
 * looping music, and pause, resume and dispose manage it.
 */
package com.pellario.screens;

import android.app.Activity;
import android.content.Intent;

import com.badlogic.androidgames.framework.Game;
import com.badlogic.androidgames.framework.Input;
import com.badlogic.androidgames.framework.Music;
import com.badlogic.androidgames.framework.gl.Animation;
import com.badlogic.androidgames.framework.gl.Camera2D;
import com.badlogic.androidgames.framework.gl.SpriteBatcher;
import com.badlogic.androidgames.framework.gl.TextureRegion;
import com.badlogic.androidgames.framework.impl.GLScreen;
import com.badlogic.androidgames.framework.math.OverlapTester;
import com.badlogic.androidgames.framework.math.Rectangle;
import com.badlogic.androidgames.framework.math.Vector2;
import com.pellario.africanheroesspace.GMSActivity;
import com.pellario.africanheroesspace.JAssets;
import com.pellario.africanheroesspace.PreferenceListener;
import com.pellario.africanheroesspace.R;
import com.pellario.africanheroesspace.ValvobexSocialActivity;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Class MainMenuScreen extends GLScreen. Implements the menu with main
 * options.
 */

public class MainMenuScreen extends GLScreen {

	// Set when the Hut / Store is opened from this menu.
	public static boolean HutTriggered;

	// Variables to support background scrolling.
	float bg1X = 400;
	/**
	 * Kept at bg1X + 800 by update, so the two 800-wide copies sit side by side.
	 */
	float bg2X = 0;
	/**
	 * The game object cast to an Activity, used to start other activities and finish this one.
	 */
	Activity activityInstance;

	// The animation timer.
	float animStateTime;

	// Rendering Objects.
	Camera2D guiCam;
	SpriteBatcher batcher;
	/**
	 * Reused for every touch; holds the last released touch in world coordinates, so it keeps its
	 * old value between events.
	 */
	Vector2 touchPoint;

	// View Objects.
	Rectangle socialBounds;
	/**
	 * Each Rectangle is (left, bottom, width, height) in world units and roughly matches a sprite
	 * drawn in present, e.g. playBounds spans x 332..467 and y 270..349, the 135x79 play sprite
	 * centred at (400, 310).
	 */
	Rectangle gmsBounds;
	Rectangle facebookBounds;
	Rectangle twitterBounds;
	Rectangle gPlusBounds;
	Rectangle playBounds;
	Rectangle settingsBounds;
	Rectangle aboutBounds;
	Rectangle hutBounds;
	Rectangle aboutBackBounds;
	private Music music;
	/**
	 * Static, so it refers to the game passed to the most recently built menu.
	 */
	static PreferenceListener preferenceListener;
	/**
	 * True while a finger is down; present uses it to draw the touch pointer.
	 */
	private boolean touched;
	/**
	 * When true, present plays no typing sounds; set on leaving the menu and in pause, cleared in
	 * resume.
	 */
	boolean stopSound;
	/**
	 * Last touch event seen in update; present reads its raw x and y again to place the pointer.
	 */
	Input.TouchEvent event;
	/**
	 * Characters shown of each About line; start at 1 so substring(0, n) shows the first
	 * character, and never exceed the line's length.
	 */
	int visibleCharsLine1;
	int visibleCharsLine2;
	int visibleCharsLine3;
	int visibleCharsLine4;
	int visibleCharsLine5;
	int visibleCharsLine6;
	int visibleCharsLine7;
	int visibleCharsLine8;
	String missionInfo;
	String missionInfo2;
	String missionInfo3;
	String missionInfo4;
	String missionInfo5;
	String missionInfo6;
	String missionInfo7;
	String missionInfo8;
	/**
	 * System.nanoTime() when the wait for the next character began; 0 means no wait is running.
	 */
	long waitTime;
	/**
	 * Chooses which buttons update tests and whether present draws the About panel.
	 */
	private boolean showAbout;

	// *********************************************************************><***/
	public MainMenuScreen(Game game) { // Configures the Screen.
		super(game);

		// Initializes the preference interface.
		preferenceListener = (PreferenceListener) game;
		// The game must implement PreferenceListener, or this cast throws ClassCastException.
		preferenceListener.resumeSwipe();
		preferenceListener.startedGame();

		// The same game must also be an Activity; both casts run before any drawing is set up.
		activityInstance = (Activity) game;
		// Initializes View Objects.
		animStateTime = 0;
		// Touches are mapped into this 800x480 world, so all bounds and sprite positions use these
		// units whatever the screen size.
		guiCam = new Camera2D(glGraphics, 800, 480);
		// The batcher holds up to 400 sprites per batch.
		batcher = new SpriteBatcher(glGraphics, 400);
		touchPoint = new Vector2();
		socialBounds = new Rectangle(6, 276, 188, 108);
		gmsBounds = new Rectangle(342, 5, 135, 79);
		facebookBounds = new Rectangle(531, 0, 77, 74);
		twitterBounds = new Rectangle(625, 0, 77, 73);
		gPlusBounds = new Rectangle(719, 0, 77, 74);
		playBounds = new Rectangle(332, 270, 135, 79);
		settingsBounds = new Rectangle(607, 276, 185, 107);
		aboutBounds = new Rectangle(0, 0, 231, 100);
		hutBounds = new Rectangle(721, 90, 78, 80);
		aboutBackBounds = new Rectangle(669, 23, 103, 85);

		// Initializes music.
		music = game.getAudio().newMusic("heroic_age_short.ogg");
		music.setLooping(true);
		music.setVolume(1.0f);
		if (preferenceListener.loadMusicEnabled())
			music.play();
		// Static flag reset so an earlier visit to the store is not carried into this menu.
		HutTriggered = false;
		touched = false;
		stopSound = false;
		visibleCharsLine1 = 1;
		visibleCharsLine2 = 1;
		visibleCharsLine3 = 1;
		visibleCharsLine4 = 1;
		visibleCharsLine5 = 1;
		visibleCharsLine6 = 1;
		visibleCharsLine7 = 1;
		visibleCharsLine8 = 1;
		// Eight credit lines typed out on the About panel; each line starts only after the one
		// before it is complete.
		missionInfo = "Entry for Africa Android Challenge 2014";
		missionInfo2 = "Participant: Alex Morgan (Ghana, West Africa)";
		missionInfo3 = "Design, Code, Graphics: Alex Morgan";
		missionInfo4 = "Tools (Code) :Eclipse, ADT, Java, C, OpenGL ES";
		missionInfo5 = "Tools (Graphics) :Scanner, Photoshop, Wings3D";
		missionInfo6 = "Music: 'Preclude Action','Truth of the Legend'";
		missionInfo7 = "'Heroic Age' by Kevin MacLeod(incompetech.com)";
		missionInfo8 = "Licensed under Creative Commons: By Attribution 3.0";

	}

	// *********************************************************************><***/
	@Override
	// Processes user interaction and determines next view / activity.
	public void update(float deltaTime) {

		// Dismisses the progress dialog if one is set.
		if (JAssets.ProgressD != null)
			JAssets.ProgressD.dismiss();

		// Touch events gathered since the last frame, handled in order.
		List<Input.TouchEvent> events = game.getInput().getTouchEvents();
		int len = events.size();
		for (int i = 0; i < len; i++) {
			try {
				event = events.get(i);
				// A release clears the pointer flag; any other event type sets it and skips the
				// button tests.
				if (event.type == Input.TouchEvent.TOUCH_UP) {
					touched = false;
				}

				// Only a released touch triggers the buttons.
				if (event.type != Input.TouchEvent.TOUCH_UP) {
					touched = true;
					continue;
				}
				// Converts the touch from screen pixels into the 800x480 world before the hit
				// tests.
				guiCam.touchToWorld(touchPoint.set(event.x, event.y));

			} catch (Exception ex) {
			}
			// When the About page is not open.
			if (!showAbout) {
				// Go to Play menu if button is pressed.
				if (OverlapTester.pointInRectangle(playBounds, touchPoint)) {
					JAssets.playSound(JAssets.clickSound);
					if (preferenceListener.loadMusicEnabled())
						music.stop();
					// Replaces this screen with the book screen; stopSound keeps any typing sounds
					// from playing after leaving.
					game.setScreen(new BooksScreen(game));
					stopSound = true;

				}
				// Show Social page if button is pressed.
				if (OverlapTester.pointInRectangle(socialBounds, touchPoint)) {
					JAssets.playSound(JAssets.clickSound);
					if (preferenceListener.loadMusicEnabled())
						music.stop();
					// Starts new activity and finishes this one
					activityInstance.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Posted to the UI thread because update runs on the rendering thread;
							// the new activity slides in and finish() removes this one from the
							// back stack.
							activityInstance.startActivity(new Intent(
									activityInstance, ValvobexSocialActivity.class));
							activityInstance.overridePendingTransition(
									R.anim.slide_in_right, R.anim.slide_out_left);
							activityInstance.finish();
						}
					});

				}
				// Go to Settings page if button is pressed.
				if (OverlapTester.pointInRectangle(settingsBounds, touchPoint)) {
					// An interstitial is requested before the settings screen, and before each web
					// page or closing the About panel.
					preferenceListener.showInterstitial();
					JAssets.playSound(JAssets.clickSound);
					if (preferenceListener.loadMusicEnabled())
						music.stop();
					game.setScreen(new SettingsScreen(game));
					stopSound = true;

				}
				// Open Facebook in Web page if the button is pressed.
				if (OverlapTester.pointInRectangle(facebookBounds, touchPoint)) {
					preferenceListener.showInterstitial();
					JAssets.playSound(JAssets.clickSound);
					// The page opens through the PreferenceListener, and this screen stays active.
					preferenceListener
							.loadUrl("http://www.facebook.com/pages/ExampleDev/000000000000000");
				}
				// Open Twitter in Web page if the button is pressed.
				if (OverlapTester.pointInRectangle(twitterBounds, touchPoint)) {
					preferenceListener.showInterstitial();
					JAssets.playSound(JAssets.clickSound);
					preferenceListener.loadUrl("https://twitter.com/_exampledev");
				}
				// Open Google+ in Web page if the button is pressed.
				if (OverlapTester.pointInRectangle(gPlusBounds, touchPoint)) {
					preferenceListener.showInterstitial();
					JAssets.playSound(JAssets.clickSound);
					preferenceListener
							.loadUrl("http://plus.google.com/b/000000000000000000000");
				}

				// Goes to the Hut / Store if button is pushed.
				if (OverlapTester.pointInRectangle(hutBounds, touchPoint)) {
					JAssets.playSound(JAssets.clickSound);
					// Marks that the store was entered from this menu; the flag is public and
					// static, so it outlives this screen.
					HutTriggered = true;
					game.setScreen(new StoreScreen(game));
					stopSound = true;
				}

				// Opens the GMS activity if the button is pushed.
				if (OverlapTester.pointInRectangle(gmsBounds, touchPoint)) {
					JAssets.playSound(JAssets.clickSound);
					if (preferenceListener.loadMusicEnabled())
						music.stop();
					// Starts new activity and finishes this one
					activityInstance.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Same pattern as the social button: switch activities on the UI
							// thread, then finish this one.
							activityInstance.startActivity(new Intent(
									activityInstance, GMSActivity.class));
							activityInstance.overridePendingTransition(
									R.anim.slide_in_right, R.anim.slide_out_left);
							activityInstance.finish();
						}
					});

				}

				// Shows the About page if button is pushed.
				if (OverlapTester.pointInRectangle(aboutBounds, touchPoint)) {

					// Only reached while About is closed, so this always opens it; the counters
					// and timer reset so typing restarts from the first character.
					showAbout = !showAbout;
					JAssets.playSound(JAssets.clickSound);
					waitTime = 0;
					visibleCharsLine1 = visibleCharsLine2 = visibleCharsLine3 = visibleCharsLine4 = visibleCharsLine5 = visibleCharsLine6 = visibleCharsLine7 = visibleCharsLine8 = 1;
				}
			} else {
				// Closes the About page if the back button is pushed.
				if (OverlapTester.pointInRectangle(aboutBackBounds, touchPoint)) {
					// While About is open only this back button and the About button are tested,
					// and both close the panel the same way.
					preferenceListener.showInterstitial();
					JAssets.playSound(JAssets.clickSound);
					showAbout = false;
					waitTime = 0;
					visibleCharsLine1 = visibleCharsLine2 = visibleCharsLine3 = visibleCharsLine4 = visibleCharsLine5 = visibleCharsLine6 = visibleCharsLine7 = visibleCharsLine8 = 1;
				}

				// Closes the About page if the About button is touched.
				if (OverlapTester.pointInRectangle(aboutBounds, touchPoint)) {
					// Touching the About button again also closes the panel.
					preferenceListener.showInterstitial();
					JAssets.playSound(JAssets.clickSound);
					showAbout = false;
					waitTime = 0;
					visibleCharsLine1 = visibleCharsLine2 = visibleCharsLine3 = visibleCharsLine4 = visibleCharsLine5 = visibleCharsLine6 = visibleCharsLine7 = visibleCharsLine8 = 1;
				}
			}
		}

		// Background scroll effect.
		animStateTime += deltaTime;
		// bg1X moves left 450 units per second; e.g. at deltaTime 1/60 that is 7.5 units per
		// frame, so going from 400 to -400 takes about 1.78 s before the jump back to 400.
		if (bg1X > -400) {
			bg1X = bg1X - (450 * deltaTime);
			if (bg1X < -400) {
				bg1X = 400;
			}

		} else {
			bg1X = 400;
		}
		// At bg1X = -400 the second copy is centred at 400 and fills the screen, the same view as
		// bg1X = 400, so the wrap does not show.
		bg2X = bg1X + 800;
	}

	// *********************************************************************><***/
	@Override
	// Draws the main interface, and the About text when it is open.
	public void present(float deltaTime) {
		// Each frame clears the screen, sets the camera's viewport and matrices and enables
		// texturing before drawing.
		GL10 gl = glGraphics.getGL();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		guiCam.setViewportAndMatrices();
		gl.glEnable(GL10.GL_TEXTURE_2D);

		// Background, logo and first set of items.
		batcher.beginBatch(JAssets.items1);
		// Sprites are placed by centre, so an 800-wide copy at bg1X spans bg1X-400 to bg1X+400.
		batcher.drawSprite(bg1X, 240, 800, 480, JAssets.backgroundRegion);
		batcher.drawSprite(bg2X, 240, 800, 480, JAssets.backgroundRegion);
		// Alpha blending lets transparent parts of the logo and buttons show the background.
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		// Frame chosen from animStateTime, which update advances; the animation loops.
		TextureRegion keyFrame = JAssets.heroesLogoAnim.getKeyFrame(
				animStateTime, Animation.ANIMATION_LOOPING);
		batcher.drawSprite(400, 180, 264, 212, keyFrame);
		batcher.drawSprite(400, 430, 800, 98, JAssets.logoRegion);

		batcher.drawSprite(100, 330, 188, 108, JAssets.socialRegion);
		batcher.drawSprite(410, 45, 135, 79, JAssets.gmsRegion);

		// Each beginBatch uses a single texture atlas, so sprites from different atlases need
		// separate batches.
		batcher.endBatch();

		// Menu buttons.
		batcher.beginBatch(JAssets.items);

		batcher.drawSprite(400, 310, 135, 79, JAssets.playRegion);
		batcher.drawSprite(700, 330, 185, 107, JAssets.prefRegion);
		batcher.drawSprite(760, 130, 76, 78, JAssets.hutRegion);
		batcher.drawSprite(120, 60, 231, 100, JAssets.aboutRegion);
		batcher.drawSprite(670, 50, 255, 74, JAssets.otherSocialRegion);

		batcher.endBatch();
		// Touch pointer
		if (touched) {
			batcher.beginBatch(JAssets.items3);
			// Re-maps the last event from update so the pointer follows the finger while it is
			// down.
			guiCam.touchToWorld(touchPoint.set(event.x, event.y));
			batcher.drawSprite(touchPoint.x, touchPoint.y, 300, 300,
					JAssets.touchPointerRegion);
			batcher.endBatch();
		}
		// Present About screen if button is pressed.
		if (showAbout) {
			batcher.beginBatch(JAssets.items8);
			// 1000 units wide, so the text panel runs past both sides of the 800-unit screen.
			batcher.drawSprite(400, 240, 1000, 410, JAssets.textBgRegion);
			batcher.endBatch();

			batcher.beginBatch(JAssets.items1);
			// A negative width draws the nav region mirrored left to right.
			batcher.drawSprite(720, 70, -103, 75, JAssets.navRegion);
			batcher.endBatch();

			batcher.beginBatch(JAssets.items3);
			// substring needs the counter between 0 and the line's length, which the typing code
			// below keeps.
			JAssets.font.drawText(batcher, missionInfo.substring(0,
					visibleCharsLine1), 75, 355);

			if (visibleCharsLine1 >= missionInfo.length()) {
				JAssets.font.drawText(batcher, missionInfo2.substring(0,
						visibleCharsLine2), 48, 320);
			}
			if (visibleCharsLine2 >= missionInfo2.length()) {
				JAssets.font.drawText(batcher, missionInfo3.substring(0,
						visibleCharsLine3), 48, 285);
			}
			if (visibleCharsLine3 >= missionInfo3.length()) {
				JAssets.font.drawText(batcher, missionInfo4.substring(0,
						visibleCharsLine4), 48, 248);
			}
			if (visibleCharsLine4 >= missionInfo4.length()) {
				JAssets.font.drawText(batcher, missionInfo5.substring(0,
						visibleCharsLine5), 48, 215);
			}
			if (visibleCharsLine5 >= missionInfo5.length()) {
				JAssets.font.drawText(batcher, missionInfo6.substring(0,
						visibleCharsLine6), 48, 180);
			}
			if (visibleCharsLine6 >= missionInfo6.length()) {
				JAssets.font.drawText(batcher, missionInfo7.substring(0,
						visibleCharsLine7), 48, 145);
			}
			if (visibleCharsLine7 >= missionInfo7.length()) {
				JAssets.font.drawText(batcher, missionInfo8.substring(0,
						visibleCharsLine8), 48, 110);
			}
			batcher.endBatch();

			// Typewriter effect: reveals one more character every 0.1 seconds.
			if (visibleCharsLine1 < missionInfo.length()) {
				if (waitTime == 0)
					waitTime = System.nanoTime();
				if ((System.nanoTime() - waitTime) / 1000000000.0f > .10f) {
					waitTime = 0;
					visibleCharsLine1++;
					if (!stopSound
							&& (visibleCharsLine1 == 2 || visibleCharsLine1 % 10 == 0))
						JAssets.playSound(JAssets.typingSound);
				}
			} else if (visibleCharsLine2 < missionInfo2.length()) {
				if (waitTime == 0)
					waitTime = System.nanoTime();
				if ((System.nanoTime() - waitTime) / 1000000000.0f > .10f) {
					waitTime = 0;
					visibleCharsLine2++;
					if (!stopSound
							&& (visibleCharsLine2 == 2 || visibleCharsLine2 % 10 == 0))
						JAssets.playSound(JAssets.typingSound);
				}
			} else if (visibleCharsLine3 < missionInfo3.length()) {
				if (waitTime == 0)
					waitTime = System.nanoTime();
				if ((System.nanoTime() - waitTime) / 1000000000.0f > .10f) {
					waitTime = 0;
					visibleCharsLine3++;
					if (!stopSound
							&& (visibleCharsLine3 == 2 || visibleCharsLine3 % 10 == 0))
						JAssets.playSound(JAssets.typingSound);
				}
			} else if (visibleCharsLine4 < missionInfo4.length()) {
				if (waitTime == 0)
					waitTime = System.nanoTime();
				if ((System.nanoTime() - waitTime) / 1000000000.0f > .10f) {
					waitTime = 0;
					visibleCharsLine4++;
					if (!stopSound
							&& (visibleCharsLine4 == 2 || visibleCharsLine4 % 10 == 0))
						JAssets.playSound(JAssets.typingSound);
				}
			} else if (visibleCharsLine5 < missionInfo5.length()) {
				if (waitTime == 0)
					waitTime = System.nanoTime();
				if ((System.nanoTime() - waitTime) / 1000000000.0f > .10f) {
					waitTime = 0;
					visibleCharsLine5++;
					if (!stopSound
							&& (visibleCharsLine5 == 2 || visibleCharsLine5 % 10 == 0))
						JAssets.playSound(JAssets.typingSound);
				}
			} else if (visibleCharsLine6 < missionInfo6.length()) {
				if (waitTime == 0)
					waitTime = System.nanoTime();
				if ((System.nanoTime() - waitTime) / 1000000000.0f > .10f) {
					waitTime = 0;
					visibleCharsLine6++;
					if (!stopSound
							&& (visibleCharsLine6 == 2 || visibleCharsLine6 % 10 == 0))
						JAssets.playSound(JAssets.typingSound);
				}
			} else if (visibleCharsLine7 < missionInfo7.length()) {
				if (waitTime == 0)
					waitTime = System.nanoTime();
				if ((System.nanoTime() - waitTime) / 1000000000.0f > .10f) {
					waitTime = 0;
					visibleCharsLine7++;
					if (!stopSound && (visibleCharsLine7 % 10 == 0))
						JAssets.playSound(JAssets.typingSound);
				}
			} else if (visibleCharsLine8 < missionInfo8.length()) {
				if (waitTime == 0)
					waitTime = System.nanoTime();
				if ((System.nanoTime() - waitTime) / 1000000000.0f > .10f) {
					waitTime = 0;
					visibleCharsLine8++;
					if (!stopSound && (visibleCharsLine8 % 10 == 0))
						JAssets.playSound(JAssets.typingSound);
				}
			}
		}
		// Turns blending and texturing off again before the next frame.
		gl.glDisable(GL10.GL_BLEND);

		gl.glDisable(GL10.GL_TEXTURE_2D);
	}

	// *********************************************************************><***/
	@Override
	// Pauses screen's elements.
	public void pause() {
		// Typing sounds stop while paused, and the music pauses only if the preference is on.
		stopSound = true;
		if (preferenceListener.loadMusicEnabled())
			music.pause();

	}

	// *********************************************************************><***/
	@Override
	// Resumes screen's elements.
	public void resume() {
		if (preferenceListener.loadMusicEnabled())
			music.play();

		// Typing sounds are allowed again, even if they had been stopped by leaving the menu.
		stopSound = false;

	}

	// *********************************************************************><***/
	@Override
	// Disposes screen's elements.
	public void dispose() {
		// Frees the music set up in the constructor.
		music.dispose();
	}
}
