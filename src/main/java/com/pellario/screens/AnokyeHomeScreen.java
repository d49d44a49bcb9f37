/*
 * Shows a scene in two stages. First, a location caption types out letter by letter beside an
 * animated helicopter. Then a dialogue panel types out five lines, one after another. update reads
 * touch events, tracks whether a finger is down, and on release leaves through the back or forward
 * area after stopping both music tracks. present draws each frame and also advances the typing, so
 * text progress depends on rendering; the two render stages share waitTime, the typedCount fields
 * and missionState. The forward button is drawn and active only while playedGameBefore is true.
 * That flag is set from a positive saved score or once all dialogue has been typed.
 */
package com.pellario.screens;

import android.app.Activity;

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
import com.pellario.africanheroesspace.JAssets;
import com.pellario.africanheroesspace.PreferenceListener;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class AnokyeHomeScreen extends GLScreen {
	Camera2D guiCam;
	SpriteBatcher batcher;
	Vector2 touchPoint;

	/**
	 * Areas are in the camera's 800x480 world units. The back area covers the bottom-left corner,
	 * and the forward area spans x 695 to 797 at the bottom right.
	 */
	Rectangle backBounds;
	Rectangle forwardBounds;

	/**
	 * Moves forward only, from LocationState to DetectedAlienState, when renderLocation's hold
	 * ends; nothing switches it back.
	 */
	MissionState missionState = MissionState.LocationState;

	// ANIMATION
	float animStateTime;

	/**
	 * Holds the System.nanoTime() stamp when the current wait began, with 0 meaning no wait has
	 * started. Both stages and the post-caption hold share it, and each finished wait resets it to
	 * 0.
	 */
	long waitTime;

	String locationInfo;
	String missionInfo;
	String missionInfo2;
	String missionInfo3;
	String missionInfo4;
	String missionInfo5;
	/**
	 * Each count is the number of characters shown through substring(0, count). typedCount3 is not
	 * set in the constructor, so its line starts at 0 characters, and renderLocation resets
	 * typedCount1 to 1 so the first dialogue line can reuse it.
	 */
	int typedCount1;
	int typedCount2;
	int typedCount3;
	int typedCount4;
	int typedCount5;

	/**
	 * Only gates the typing sounds; pause sets it and resume clears it.
	 */
	boolean stopSound;
	boolean playedGameBefore;

    long drillWaitTime;

    private Music tafiMusic;
    Music chopperMusic;


    /**
     * Keeps the last processed touch event so present can draw the pointer at its position.
     */
    Input.TouchEvent event;
    private boolean touched;

	PreferenceListener preferenceListener;

	/**
	 * Static flag that stays true from construction until a nav button leaves the screen.
	 */
	public static boolean AnokyeHomeScreenOn;

    public AnokyeHomeScreen(final Game game) {
		super(game);

        AnokyeHomeScreenOn = true;
        preferenceListener = (PreferenceListener) game;

        preferenceListener.recruitedProf();

        // A positive saved score shows and enables the forward button from the start.
        if (preferenceListener.loadScores() > 0) {
            playedGameBefore = true;
        }

        Activity activity = (Activity) game;
        // Android views may only be changed on the UI thread, so the button removal is posted
        // there instead of run on the render thread.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                preferenceListener.removeActivationButton();
            }
        });

        //disableSwipe while in the game
        preferenceListener.pauseSwipe();
		// All drawSprite and bounds coordinates below are in this 800x480 virtual space, with the
		// origin at the bottom left.
		guiCam = new Camera2D(glGraphics, 800, 480);
		batcher = new SpriteBatcher(glGraphics, 300);
		touchPoint = new Vector2();

		backBounds = new Rectangle(0, 0, 102, 75);
		forwardBounds = new Rectangle(695, 0, 102, 75);


		waitTime = 0;
        locationInfo = "Obuabeduru Shrine, Ghana. 22 hrs later.";
        missionInfo = "The gods have spoken. I know";
        missionInfo2 = "your mission. I shall go with you. ";
        missionInfo3 = "I will fight with my brothers and";
        missionInfo4 = "together, we will save Asaase Yaa";
        missionInfo5 = "Off we go Okomfo Anokye....";
		typedCount1 = 1;
		typedCount2 = 1;
		typedCount4 = 1;
		typedCount5 = 1;
		stopSound = false;

        touched = false;

        // Both tracks loop at low volume and start only when music is enabled.
        tafiMusic = game.getAudio().newMusic("tafi_maradi.ogg");
        tafiMusic.setLooping(true);
        tafiMusic.setVolume(0.15f);
        if(preferenceListener.loadMusicEnabled()) {
            tafiMusic.play();
        }

        chopperMusic = game.getAudio().newMusic("chopper1.ogg");
        chopperMusic.setLooping(true);
        chopperMusic.setVolume(0.25f);
        if(preferenceListener.loadMusicEnabled()) {
            chopperMusic.play();
        }

	}




	@Override
	public void update(float deltaTime) {
		// Touch Controls
		List<Input.TouchEvent> events = game.getInput().getTouchEvents();

		int len = events.size();
		for (int i = 0; i < len; i++) {
			event = events.get(i);
            // With several events in one frame, the last one decides touched: true for any non-UP
            // event and false for UP.
            if(event.type == Input.TouchEvent.TOUCH_UP) {

                touched = false;
            }
			if (event.type != Input.TouchEvent.TOUCH_UP) {
                touched = true;
            }
			else {
				// Navigation reacts only on TOUCH_UP, after the touch is converted from screen
				// pixels to camera coordinates.
				guiCam.touchToWorld(touchPoint
						.set(event.x, event.y));

				if (OverlapTester.pointInRectangle(backBounds, touchPoint)) {
                    // The tracks are stopped only when music is enabled, matching the condition
                    // under which the constructor started them.
                    if(preferenceListener.loadMusicEnabled()) {
                        tafiMusic.stop();
                        chopperMusic.stop();
                    }
                    game.setScreen(new UniGhanaScreen(game));
                    JAssets.playSound(JAssets.clickSound);
                    AnokyeHomeScreenOn = false;
				}

                // The forward area is ignored until playedGameBefore is true, so a tap there does
                // nothing before the dialogue has finished.
                if (playedGameBefore
                        && OverlapTester.pointInRectangle(forwardBounds,
                        touchPoint)) {
                    if(preferenceListener.loadMusicEnabled()) {
                        tafiMusic.stop();
                        chopperMusic.stop();
                    }
                    game.setScreen(new EnRouteToSAScreen(game));
                    JAssets.playSound(JAssets.clickSound);
                    AnokyeHomeScreenOn = false;
                }
			}
		}

		// animStateTime picks the helicopter's animation frame in renderLocation.
		animStateTime += deltaTime;

	}


	/** RENDER START ******/
	@Override
	public void present(float deltaTime) {
		GL10 gl = glGraphics.getGL();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		guiCam.setViewportAndMatrices();

		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		// The background fills the whole 800x480 view, and the standing figure is drawn on top
		// from the same texture.
		batcher.beginBatch(JAssets.items11);
		batcher.drawSprite(400, 240, 800, 480, JAssets.anokyeBgRegion);
		batcher.drawSprite(590, 100, 81, 124, JAssets.anokyeStandRegion);
		batcher.endBatch();
		gl.glDisable(GL10.GL_BLEND);
		gl.glDisable(GL10.GL_TEXTURE_2D);

        // Only one stage renders per frame, chosen by missionState; the nav buttons are drawn
        // every frame between the two checks.
        if(missionState == MissionState.LocationState) {
            renderLocation(gl, deltaTime);
        }
		renderNavButtons(gl, deltaTime);

        if(missionState == MissionState.DetectedAlienState) {
            renderDetectedAliens(gl, deltaTime);
        }

        // touched is true only after update has assigned event, so event is set here; the pointer
        // is redrawn at that event's position on every frame the finger stays down.
        if(touched) {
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



	/* NAV BUTTONS */
	private void renderNavButtons(GL10 gl, float deltaTime) {
		guiCam.setViewportAndMatrices();

		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		batcher.beginBatch(JAssets.items1);
		batcher.drawSprite(70, 35, 103, 75, JAssets.navRegion);
		if (playedGameBefore) {
			// The negative width mirrors the back-arrow sprite so that it points forward.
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
		// Text strip along the bottom of the view, behind the caption.
		batcher.drawSprite(435, 60, 800, 130, JAssets.textBgRegion);
		batcher.endBatch();

		batcher.beginBatch(JAssets.items);
		batcher.beginBatch(JAssets.items3);
		// The helicopter frame loops with animStateTime and is drawn with a negated width, which
		// mirrors it horizontally.
		TextureRegion chopperKeyFrame = JAssets.chopperAnim.getKeyFrame(
				animStateTime, Animation.ANIMATION_LOOPING);
		batcher.drawSprite(630, 350, -chopperKeyFrame.width,
				chopperKeyFrame.height, chopperKeyFrame);

		JAssets.font.drawText(batcher, locationInfo.substring(0, typedCount1), 140, 65);
		batcher.endBatch();
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_BLEND);

		// Adds one character per wait longer than 0.1 s. The 39-character caption needs 38 steps,
		// about 3.8 s, and the typing sound plays at counts 2, 11, 22 and 33.
		if (typedCount1 < locationInfo.length()) {
			if (waitTime == 0) {
				waitTime = System.nanoTime();
			}
			// Dividing the nanosecond difference by 1e9 gives elapsed seconds.
			if (((System.nanoTime() - waitTime) / 1000000000.0f) > 0.1f) {
				waitTime = 0;
				typedCount1++;
				if (!stopSound) {
					if (typedCount1 == 2 || typedCount1 % 11 == 0) {
						JAssets.playSound(JAssets.typingSound);
					}
				}
			}
		} else {
			// DELAY
			if (waitTime == 0) {
				// Once the caption is complete, waitTime is reused to time a 3-second hold before
				// the dialogue stage.
				waitTime = System.nanoTime();
			}
			if (((System.nanoTime() - waitTime) / 1000000000.0f) > 3) {
				missionState = MissionState.DetectedAlienState;
				waitTime = 0L;
				// Resetting to 1 lets the first dialogue line start from its first character.
				typedCount1 = 1;
			}
		}
	}



	private void renderDetectedAliens(GL10 gl, float deltaTime) {
		guiCam.setViewportAndMatrices();

		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		batcher.beginBatch(JAssets.items8);
		// The panel is 900 wide, centred at x 400, so it spans x -50 to 850, past both edges of
		// the view.
		batcher.drawSprite(400, 280, 900, 400, JAssets.textBgRegion);
		batcher.endBatch();

		batcher.beginBatch(JAssets.items4);
		// The two icons mark the speakers, one beside the upper lines and one lower down.
		batcher.drawSprite(115, 190, 88, 92, JAssets.earthCommanderIconRegion);
		batcher.endBatch();

		batcher.beginBatch(JAssets.items4);
		batcher.drawSprite(115, 395, 91, 88, JAssets.anokyeTopRegion);
		batcher.endBatch();

		batcher.beginBatch(JAssets.items3);
		JAssets.font.drawText(batcher, missionInfo.substring(0, typedCount1), 170, 390);

		// Each line appears only after the one before it is fully typed, which chains the five
		// lines in order.
		if (typedCount1 >= missionInfo.length()) {
			JAssets.font.drawText(batcher, missionInfo2.substring(0, typedCount2), 168, 355);
		}

		if (typedCount2 >= missionInfo2.length()) {
			JAssets.font.drawText(batcher, missionInfo3.substring(0, typedCount3), 90, 320);
		}

        if (typedCount3 >= missionInfo3.length()) {
			JAssets.font.drawText(batcher, missionInfo4.substring(0, typedCount4), 90, 285);
		}

		if (typedCount4 >= missionInfo4.length()) {
			JAssets.font.drawText(batcher, missionInfo5.substring(0, typedCount5), 170, 220);
		}
		batcher.endBatch();

		// The else-if chain advances only the earliest unfinished line, one character per wait
		// longer than 0.1 s. For the 28-character first line, sounds play at counts 2, 10 and 20.
		if (typedCount1 < missionInfo.length()) {
			if (waitTime == 0) {
				waitTime = System.nanoTime();
			}
			float delay = (System.nanoTime() - waitTime) / 1000000000.0f;
			if (delay > 0.1f) {
				waitTime = 0;
				typedCount1++;
				if (!stopSound) {
					if (typedCount1 == 2 || typedCount1 % 10 == 0) {
						JAssets.playSound(JAssets.typingSound);
					}
				}
			}
		} else if (typedCount2 < missionInfo2.length()) {
			if (waitTime == 0) {
				waitTime = System.nanoTime();
			}
			float delay = (System.nanoTime() - waitTime) / 1000000000.0f;
			if (delay > 0.1f) {
				waitTime = 0;
				typedCount2++;
				if (!stopSound) {
					if (typedCount2 == 2 || typedCount2 % 10 == 0) {
						JAssets.playSound(JAssets.typingSound);
					}
				}
			}
		} else if (typedCount3 < missionInfo3.length()) {
			if (waitTime == 0) {
				waitTime = System.nanoTime();
			}
			float delay = (System.nanoTime() - waitTime) / 1000000000.0f;
			if (delay > 0.1f) {
				waitTime = 0;
				typedCount3++;
				if (!stopSound) {
					if (typedCount3 == 2 || typedCount3 % 10 == 0) {
						JAssets.playSound(JAssets.typingSound);
					}
				}
			}
		} else if (typedCount4 < missionInfo4.length()) {
			if (waitTime == 0) {
				waitTime = System.nanoTime();
			}
			float delay = (System.nanoTime() - waitTime) / 1000000000.0f;
			if (delay > 0.1f) {
				waitTime = 0;
				typedCount4++;
				if (!stopSound) {
					if (typedCount4 == 2 || typedCount4 % 10 == 0) {
						JAssets.playSound(JAssets.typingSound);
					}
				}
			}
		} else if (typedCount5 < missionInfo5.length()) {
			// When this last line is complete, the final else sets playedGameBefore, which unlocks
			// the forward button.
			if (waitTime == 0) {
				waitTime = System.nanoTime();
			}
			float delay = (System.nanoTime() - waitTime) / 1000000000.0f;
			if (delay > 0.1f) {
				waitTime = 0;
				typedCount5++;
				if (!stopSound) {
					if (typedCount5 == 2 || typedCount5 % 10 == 0) {
						JAssets.playSound(JAssets.typingSound);
					}
				}
			}
		} else {
			// All text typed: unlock the forward button
			playedGameBefore = true;
		}
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_BLEND);
	}



	@Override
	public void pause() {
		// Only the typing sounds stop here; the music pauses only when it is enabled.
		stopSound = true;

        if(preferenceListener.loadMusicEnabled()) {
            tafiMusic.pause();
            chopperMusic.pause();
        }
	}

	@Override
	public void resume() {
		stopSound = false;

        // The music restarts only when enabled, mirroring pause.
        if(preferenceListener.loadMusicEnabled()) {
            tafiMusic.play();
            chopperMusic.play();
        }
	}

	@Override
	public void dispose() {
        // Both tracks are disposed whether or not music was enabled.
        tafiMusic.dispose();
        chopperMusic.dispose();
	}

	/**
	 * The two stages run in declared order: the location caption, then the dialogue panel.
	 */
	enum MissionState {
		LocationState,
        DetectedAlienState,
	}
}
