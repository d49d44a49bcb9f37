/*
 * Shows a two-phase briefing screen: one location line is typed out a character at a time, then
 * after a four-second hold a seven-line message is typed out, each line starting only once the
 * line above it is complete. update reads touch events and, on a release, tests the point against
 * a back rectangle and, once playedGameBefore is true, a forward rectangle, then switches screens.
 * present draws the background, the active phase's text, the nav buttons and a pointer sprite. All
 * timing lives in waitTime and the lineNShown counters, which the render methods advance, so text
 * progress is driven by frames drawn rather than by update's deltaTime. playedGameBefore starts
 * true when a stored score is above zero, or becomes true when the last line finishes; it controls
 * both drawing and tapping the forward arrow.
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

public class MissionScreen extends GLScreen {
    /**
     * Looping track created in the constructor; it is stopped on navigation, paused and resumed
     * with the screen lifecycle, and released in dispose.
     */
    private Music music;
    /**
     * Maps both drawing and touch input onto a fixed 800x480 world, so every sprite position and
     * hit rectangle in this class is in those units whatever the device resolution.
     */
    Camera2D guiCam;
    SpriteBatcher batcher;
    Vector2 touchPoint;
    Rectangle backBounds;
    Rectangle forwardBounds;
    /**
     * Start of the current delay in nanoseconds, or 0 meaning no delay is running; the render
     * methods set it lazily and clear it after each step, so one field serves both the
     * per-character delay and the four-second hold.
     */
    long waitTime;
    /**
     * Begins in LocationState; renderLocation moves it to DetectedAlienState once and nothing
     * moves it back.
     */
    MissionState missionState = MissionState.LocationState;
    /**
     * When true, the forward arrow is drawn and update accepts taps on it.
     */
    boolean playedGameBefore;
    String locationInfo;
    String missionInfo;
    String missionInfo2;
    String missionInfo3;
    String missionInfo4;
    String missionInfo5;
    String missionInfo6;
    String missionInfo7;
    /**
     * Count of leading characters of the matching string that are drawn; it is the end index
     * passed to substring, so it must stay between 0 and that string's length.
     */
    int line1Shown;
    int line2Shown;
    int line3Shown;
    int line4Shown;
    int line5Shown;
    int line6Shown;
    int line7Shown;
    /**
     * While true, typing sounds are skipped; raised on pause and when leaving the screen, cleared
     * on resume.
     */
    boolean stopSound;
    /**
     * True while the latest touch event is not a release; present then draws the pointer sprite at
     * that event's position.
     */
    private boolean touched;
    /**
     * Last event read in update, kept so present can place the pointer; touched only becomes true
     * after this is assigned, so present never reads it while it is null.
     */
    Input.TouchEvent event;
    long drillWaitTime;
    PreferenceListener preferenceListener;

    /**
     * Static, so shared by every instance: raised when this screen is built and lowered when it
     * navigates away, letting other code check it without a reference.
     */
    public static boolean MissionScreenOn;


    public MissionScreen(Game game) {
        super(game);

        MissionScreenOn = true;

        // The Game object must also implement PreferenceListener and be an Activity; either cast
        // throws ClassCastException otherwise.
        preferenceListener = (PreferenceListener) game;
        preferenceListener.pauseAdView();

        // A stored score above zero counts as having played before, which shows and enables the
        // forward arrow from the first frame.
        if (preferenceListener.loadScores() > 0) {
            playedGameBefore = true;
        }

        Activity activity = (Activity) game;
        // removeActivationButton is posted to the Android UI thread through runOnUiThread instead
        // of being called directly on the current thread.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                preferenceListener.removeActivationButton();


            }
        });

        preferenceListener.pauseSwipe();

        guiCam = new Camera2D(glGraphics, 800, 480);
        batcher = new SpriteBatcher(glGraphics, 250);
        touchPoint = new Vector2();
        backBounds = new Rectangle(0, 0, 102, 75);
        forwardBounds = new Rectangle(695, 0, 102, 75);
        waitTime = 0;
        locationInfo = "NASA, 2030/01 18 hrs.....";
        missionInfo = "Captain, our radar detected";
        missionInfo2 = "drilling activity on the";
        missionInfo3 = "Wall. Upon further analysis, we";
        missionInfo4 = "deciphered coded transmissions";
        missionInfo5 = "that confirms a possible Alien";
        missionInfo6 = "invasion.Unfortunately, we cannot";
        missionInfo7 = "track the location of the source.";
        // Counters start at 1 so a first character is visible on the first frame: substring(0, 1)
        // yields one character.
        line1Shown = 1;
        line2Shown = 1;
        line4Shown = 1;
        line5Shown = 1;
        line6Shown = 1;
        line7Shown = 1;
        stopSound = false;
        touched = false;

        // Start game music
        music = game.getAudio().newMusic("preclude_action.ogg");
        // The Music object is always created so pause, resume and dispose can use it, but it only
        // starts playing when the music setting allows.
        music.setLooping(true);
        music.setVolume(1.0f);
        if (preferenceListener.loadMusicEnabled()) {
            music.play();
        }
    }

    @Override
    public void update(float deltaTime) {
        // Nav buttons react on touch release
        List<Input.TouchEvent> events = game.getInput().getTouchEvents();
        int len = events.size();
        for (int i = 0; i < len; i++) {
            event = events.get(i);
            // A release clears the pointer flag and any other type sets it, so after the loop
            // touched reflects the last event in the batch.
            if (event.type == Input.TouchEvent.TOUCH_UP) {
                touched = false;
            }
            if (event.type != Input.TouchEvent.TOUCH_UP) {
                touched = true;
            } else {
                // Only releases are hit-tested, after converting screen pixels into the 800x480
                // world; a release near the bottom-left corner of the screen lands inside
                // backBounds, which covers x 0..102 and y 0..75.
                guiCam.touchToWorld(touchPoint.set(event.x, event.y));
                if (OverlapTester.pointInRectangle(backBounds, touchPoint)) {
                    // Raised before switching so this screen plays no more typing sounds during
                    // the change.
                    stopSound = true;
                    if (preferenceListener.loadMusicEnabled())
                        music.stop();
                    preferenceListener.resumeAdView();
                    // The new screen is installed before the click sound plays and the static flag
                    // drops; the loop keeps running, so later events in the same batch are still
                    // tested against this screen's rectangles.
                    game.setScreen(new StoryScreen(game));
                    JAssets.playSound(JAssets.clickSound);

                    MissionScreen.MissionScreenOn = false;

                }
                // The forward tap counts only when playedGameBefore is true, the same condition
                // under which renderNavButtons draws the arrow.
                if (playedGameBefore) {
                    if (OverlapTester.pointInRectangle(forwardBounds, touchPoint)) {
                        stopSound = true;
                        if (preferenceListener.loadMusicEnabled()) {
                            music.stop();
                        }
                        preferenceListener.resumeAdView();
                        game.setScreen(new MissionScreen2(game));
                        JAssets.playSound(JAssets.clickSound);
                        MissionScreen.MissionScreenOn = false;
                    }

                }
            }
        }
    }

    @Override
    public void present(float deltaTime) {
        GL10 gl = glGraphics.getGL();
        // Each drawing pass enables texturing and blending, draws one batch and disables them
        // again, so no pass depends on GL state left behind by another.
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        guiCam.setViewportAndMatrices();
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        batcher.beginBatch(JAssets.items4);
        batcher.drawSprite(400, 240, 800, 480, JAssets.missionBgRegion);
        batcher.drawSprite(163, 406, 88, 92, JAssets.earthCommanderIconRegion);
        batcher.endBatch();
        gl.glDisable(GL10.GL_BLEND);
        gl.glDisable(GL10.GL_TEXTURE_2D);

        // Only the active phase is drawn, and drawing it also advances its typing timers.
        if (missionState == MissionState.LocationState)
            renderLocation(gl, deltaTime);

        // The nav buttons draw on top of the background in both phases.
        renderNavButtons(gl, deltaTime);

        if (missionState == MissionState.DetectedAlienState)
            renderDetectedAliens(gl, deltaTime);


        // Touch pointer sprite
        if (touched) {
            // The pointer is drawn last so it sits above everything else, centred on the last
            // event's position re-converted into world units as a 300x300 sprite.
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glEnable(GL10.GL_BLEND);
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            batcher.beginBatch(JAssets.items3);
            guiCam.touchToWorld(touchPoint.set(event.x, event.y));
            batcher.drawSprite(touchPoint.x, touchPoint.y, 300,
                    300, JAssets.touchPointerRegion);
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
        // The back arrow is centred at (70, 35); the forward arrow at (720, 35) reuses the same
        // region, passing a width of -103 instead of 103.
        batcher.drawSprite(70, 35, 103, 75, JAssets.navRegion);
        if (playedGameBefore)
            batcher.drawSprite(720, 35, -103, 75, JAssets.navRegion);
        batcher.endBatch();
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_BLEND);
    }

    private void renderLocation(GL10 gl, float deltaTime) {
        guiCam.setViewportAndMatrices();
        //text bg
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        batcher.beginBatch(JAssets.items8);
        // A 760x100 text strip centred at (430, 60) sits behind the location line, which is drawn
        // starting at (180, 65).
        batcher.drawSprite(430, 60, 760, 100, JAssets.textBgRegion);
        batcher.endBatch();

        // Location data
        batcher.beginBatch(JAssets.items3);
        JAssets.font.drawText(batcher, locationInfo.substring(0, line1Shown), 180, 65);
        batcher.endBatch();
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_BLEND);

        // Each frame checks whether more than 0.1 s has passed since waitTime; if so one character
        // is added and the timer cleared, and the next delay starts on the following frame, so
        // there is at most one character per frame.
        if (line1Shown < locationInfo.length()) {
            // typing effect
            if (waitTime == 0)
                waitTime = System.nanoTime();
            if ((System.nanoTime() - waitTime) / 1000000000.0f > 0.1f) {
                //keep resetting waitTime until we can see changes to line1Shown
                waitTime = 0;
                line1Shown++;
                if (!stopSound) {
                    // Sound plays when the second character appears and at every multiple of 11:
                    // counts 2, 11, 22 and so on.
                    if (line1Shown == 2 || line1Shown % 11 == 0)
                        JAssets.playSound(JAssets.typingSound);
                }
            }

        } else {
            //wait for 4 seconds
            if (waitTime == 0)
                waitTime = System.nanoTime();
            // After the full line has been shown for more than 4 s, the phase switches, and
            // waitTime and line1Shown are reset so the same counter and timer start fresh for the
            // first line of the next phase.
            if ((System.nanoTime() - waitTime) / 1000000000.0f > 4) {
                missionState = MissionState.DetectedAlienState;
                waitTime = 0;
                line1Shown = 1;
            }
        }

    }

    private void renderDetectedAliens(GL10 gl, float deltaTime) {
        guiCam.setViewportAndMatrices();
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        batcher.beginBatch(JAssets.items3);

        // Lines stack 35 units apart downward from y 425; each line after the first is drawn only
        // once the line above has reached its full length, so they appear one after another.
        JAssets.font.drawText(batcher, missionInfo.substring(0, line1Shown), 240, 425);
        if (line1Shown >= missionInfo.length()) {
            JAssets.font.drawText(batcher, missionInfo2.substring(0, line2Shown), 240, 390);
        }

        if (line2Shown >= missionInfo2.length()) {
            JAssets.font.drawText(batcher, missionInfo3.substring(0, line3Shown), 160, 355);
        }
        if (line3Shown >= missionInfo3.length()) {
            JAssets.font.drawText(batcher, missionInfo4.substring(0, line4Shown), 160, 320);
        }
        if (line4Shown >= missionInfo4.length()) {
            JAssets.font.drawText(batcher, missionInfo5.substring(0, line5Shown), 160, 285);
        }
        if (line5Shown >= missionInfo5.length()) {
            JAssets.font.drawText(batcher, missionInfo6.substring(0, line6Shown), 160, 250);
        }
        if (line6Shown >= missionInfo6.length()) {
            JAssets.font.drawText(batcher, missionInfo7.substring(0, line7Shown), 160, 215);
        }

        batcher.endBatch();

        // The nested else chain advances only the first unfinished line on each frame, all sharing
        // waitTime, with the same 0.1 s per-character step as renderLocation.
        if (line1Shown < missionInfo.length()) {
            //keep resetting waitTime until we can see changes to line1Shown
            if (waitTime == 0)
                waitTime = System.nanoTime();
            long endWaitTime = System.nanoTime();
            float timeElapsed = (endWaitTime - waitTime) / 1000000000.0f;
            if (timeElapsed > 0.1f) {
                waitTime = 0;
                line1Shown++;
                if (!stopSound) {
                    // Here sound plays at the second character and at multiples of 10: counts 2,
                    // 10, 20, 30.
                    if (line1Shown == 2 || line1Shown % 10 == 0)
                        JAssets.playSound(JAssets.typingSound);
                }
            }
        } else {
            if (line2Shown < missionInfo2.length()) {
                //keep resetting waitTime until we can see changes to line2Shown
                if (waitTime == 0)
                    waitTime = System.nanoTime();
                long endWaitTime = System.nanoTime();
                float timeElapsed = (endWaitTime - waitTime) / 1000000000.0f;
                if (timeElapsed > 0.1f) {
                    waitTime = 0;
                    line2Shown++;
                    if (!stopSound) {
                        if (line2Shown == 2 || line2Shown % 10 == 0)
                            JAssets.playSound(JAssets.typingSound);
                    }
                }
            } else {
                if (line3Shown < missionInfo3.length()) {
                    //keep resetting waitTime until we can see changes to line3Shown
                    if (waitTime == 0)
                        waitTime = System.nanoTime();
                    long endWaitTime = System.nanoTime();
                    float timeElapsed = (endWaitTime - waitTime) / 1000000000.0f;
                    if (timeElapsed > 0.1f) {
                        waitTime = 0;
                        line3Shown++;
                        if (!stopSound) {
                            if (line3Shown == 2 || line3Shown % 10 == 0)
                                JAssets.playSound(JAssets.typingSound);
                        }
                    }
                } else {
                    if (line4Shown < missionInfo4.length()) {
                        //keep resetting waitTime until we can see changes to line4Shown
                        if (waitTime == 0)
                            waitTime = System.nanoTime();
                        long endWaitTime = System.nanoTime();
                        float timeElapsed = (endWaitTime - waitTime) / 1000000000.0f;
                        if (timeElapsed > 0.1f) {
                            waitTime = 0;
                            line4Shown++;
                            if (!stopSound) {
                                if (line4Shown == 2 || line4Shown % 10 == 0)
                                    JAssets.playSound(JAssets.typingSound);
                            }
                        }
                    } else {
                        if (line5Shown < missionInfo5.length()) {
                            //keep resetting waitTime until we can see changes to line5Shown
                            if (waitTime == 0)
                                waitTime = System.nanoTime();
                            long endWaitTime = System.nanoTime();
                            float timeElapsed = (endWaitTime - waitTime) / 1000000000.0f;
                            if (timeElapsed > 0.1f) {
                                waitTime = 0;
                                line5Shown++;
                                if (!stopSound) {
                                    if (line5Shown == 2 || line5Shown % 10 == 0)
                                        JAssets.playSound(JAssets.typingSound);
                                }
                            }
                        } else {
                            if (line6Shown < missionInfo6.length()) {
                                //keep resetting waitTime until we can see changes to line6Shown
                                if (waitTime == 0)
                                    waitTime = System.nanoTime();
                                long endWaitTime = System.nanoTime();
                                float timeElapsed = (endWaitTime - waitTime) / 1000000000.0f;
                                if (timeElapsed > 0.1f) {
                                    waitTime = 0;
                                    line6Shown++;
                                    if (!stopSound) {
                                        if (line6Shown == 2 || line6Shown % 10 == 0)
                                            JAssets.playSound(JAssets.typingSound);
                                    }
                                }
                            } else {
                                // Once the seventh line is complete, playedGameBefore is set on
                                // every frame, which shows the forward arrow and lets update
                                // accept taps on it.
                                if (line7Shown < missionInfo7.length()) {
                                    //keep resetting waitTime until we can see changes to line7Shown
                                    if (waitTime == 0)
                                        waitTime = System.nanoTime();
                                    long endWaitTime = System.nanoTime();
                                    float timeElapsed = (endWaitTime - waitTime) / 1000000000.0f;
                                    if (timeElapsed > 0.1f) {
                                        waitTime = 0;
                                        line7Shown++;
                                        if (!stopSound) {
                                            if (line7Shown == 2 || line7Shown % 10 == 0)
                                                JAssets.playSound(JAssets.typingSound);
                                        }
                                    }
                                } else {
                                    //reached the end
                                    playedGameBefore = true;
                                }

                            }

                        }

                    }

                }

            }
        }
        // GL state is switched off only after both drawing and timing are done.
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_BLEND);
    }

    @Override
    public void pause() {
        // Sounds are muted while paused, and music is paused only under the same setting that
        // started it.
        stopSound = true;
        if (preferenceListener.loadMusicEnabled()) {
            music.pause();
        }
    }

    @Override
    public void resume() {
        // Typing sounds resume, and so does music if the setting allows.
        stopSound = false;
        if (preferenceListener.loadMusicEnabled()) {
            music.play();
        }
    }

    @Override
    public void dispose() {
        // Releases the audio resource; music must not be used afterwards.
        music.dispose();
    }

    /**
     * The two phases in display order; only LocationState moves on.
     */
    enum MissionState {
        LocationState, DetectedAlienState

    }
}
