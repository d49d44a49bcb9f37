/*
 * Plays a story cutscene on an 800x480 camera: a background, a looping music track, a caption
 * typed out one character at a time, and then a seven-line dialogue typed the same way. The text
 * does not advance in update but in present, through renderLocation and renderDetectedAliens.
 * These two share the waitTime timer and the character counters, and renderLocation hands over to
 * the dialogue by switching missionState. update only reads touches: the back button always leads
 * to EnRouteToGhanaScreen, and the forward button leads to AnokyeHomeScreen only when
 * playedGameBefore is true. That flag comes from a saved score or is set once the last dialogue
 * line has finished typing.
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

public class UniGhanaScreen extends GLScreen {
    /**
     * Set to true by the constructor and set back to false when either nav button leaves this
     * screen, so other code can read it to tell whether this screen is showing.
     */
    public static boolean Uni1ScreenOn = false;
    Camera2D guiCam;
    SpriteBatcher batcher;
    Vector2 touchPoint;
    /**
     * Hit areas in the 800x480 camera units, at the bottom-left and bottom-right corners, matching
     * the arrows drawn by renderNavButtons.
     */
    Rectangle backBounds, forwardBounds;
    private Music music;
    PreferenceListener pL;
    /**
     * Controls both the drawing and the hit test of the forward arrow; it is true when a saved
     * score is above zero, or once the final dialogue line has been fully typed.
     */
    boolean playedGameBefore;
    float animStateTime;
    /**
     * waitTime holds the System.nanoTime reading taken when the current per-character delay began,
     * and 0 means no delay is running; both text-reveal methods use this one field.
     */
    long waitTime,drillWaitTime;
    enum MissionState {
        LocationState, DetectedAlienState
    }
    /**
     * Starts on the location caption; renderLocation moves it to DetectedAlienState, and no code
     * moves it back.
     */
    MissionState missionState = MissionState.LocationState;
    /**
     * Holds the last touch event that update looked at; present reads its coordinates to place the
     * touch pointer sprite.
     */
    Input.TouchEvent event;
    String locationInfo,missionInfo,missionInfo2,missionInfo3,
            missionInfo4,missionInfo5,missionInfo6,missionInfo7;
    /**
     * Each counter is how many characters of its matching line are shown, used as the end index of
     * substring, and it grows up to that line's length.
     */
    int chars1,chars2,chars3,chars4,chars5,chars6,chars7;
    /**
     * True between pause and resume; while it is set, the typing sound is skipped but the text
     * keeps advancing.
     */
    boolean stopSound;
    /**
     * True when the last event of the frame was not a TOUCH_UP, that is, while a finger is down or
     * dragging; present then draws the pointer.
     */
    private boolean touched;


    /**
     * Casts game to both PreferenceListener and Activity, so the Game passed in must implement
     * both or the constructor throws ClassCastException.
     */
    public UniGhanaScreen(Game game) {
        super(game);
        Uni1ScreenOn = true;
        pL = (PreferenceListener) game;
        pL.recruitedProf();
        if(pL.loadScores()>0)
            playedGameBefore = true;

        Activity activity = (Activity) game;
        // runOnUiThread posts the call to the Android UI thread, where changes to views must be
        // made.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pL.removeActivationButton();
            }
        });
        pL.pauseSwipe();


        // Everything below is laid out in this fixed 800x480 world, whatever the device's screen
        // size.
        guiCam = new Camera2D(glGraphics, 800, 480);
        // A batch can hold up to 300 sprites before endBatch.
        batcher = new SpriteBatcher(glGraphics, 300);
        touchPoint = new Vector2();
        backBounds = new Rectangle(0, 0, 102, 75);
        forwardBounds = new Rectangle(695,0,102,75);

        waitTime = 0;

        locationInfo = "University of Ghana, 22 hrs later..";
        missionInfo = "Professor Allotey, the wall is being";
        missionInfo2 = "drilled by aliens in an attempt to ";
        missionInfo3 = "invade earth. Do you accept a";
        missionInfo4 = "challenge to track the source?";
        missionInfo5 = "___";
        missionInfo6 = "Tweaaaaa! Dem aliens no hear of my";
        missionInfo7 = "Semantics Onthologies eh! I accept!";

        // Each line starts at one character so its first letter shows at once; chars3 is not set
        // here, so it starts at Java's default of 0.
        chars1 = 1;
        chars2 = 1;
        chars4 = 1;
        chars5 = 1;
        chars6 = 1;
        chars7 = 1;
        stopSound = false;
        touched=false;

        // The track is created every time, but it only starts when music is enabled; pause, resume
        // and the nav buttons check the same preference before they touch it.
        music = game.getAudio().newMusic("heroic_age_short.ogg");
        music.setLooping(true);
        music.setVolume(0.4f);
        if (pL.loadMusicEnabled())
            music.play();
    }


    /**
     * Any non-TOUCH_UP event sets touched and skips the button tests, so navigation happens only
     * when a finger is lifted inside a button's bounds.
     */
    @Override
    public void update(float deltaTime) {
        List<Input.TouchEvent> touchEvents = game.getInput().getTouchEvents();
        int len = touchEvents.size();
        for (int i = 0; i < len; i++) {
            event = touchEvents.get(i);
            if (event.type == Input.TouchEvent.TOUCH_UP)
                touched = false;
            if (event.type != Input.TouchEvent.TOUCH_UP) {
                touched = true;
                continue;
            }
                // Converts screen pixels to camera units so the point can be compared with the
                // bounds rectangles.
                guiCam.touchToWorld(touchPoint.set(event.x, event.y));
                if (OverlapTester.pointInRectangle(backBounds, touchPoint)) {
                    if (pL.loadMusicEnabled()) {
                        music.stop();
                    }
                    // Music is stopped first because it is not disposed here, and Uni1ScreenOn is
                    // cleared after the new screen is set.
                    game.setScreen(new EnRouteToGhanaScreen(game));
                    JAssets.playSound(JAssets.clickSound);
                    Uni1ScreenOn = false;
                }

                // The forward area is tested only when the forward arrow is drawn, so tapping that
                // corner earlier does nothing.
                if (playedGameBefore) {
                    if (OverlapTester.pointInRectangle(forwardBounds, touchPoint)) {
                        if (pL.loadMusicEnabled()) {
                            music.stop();
                        }
                        game.setScreen(new AnokyeHomeScreen(game));
                        JAssets.playSound(JAssets.clickSound);
                        Uni1ScreenOn = false;
                    }
                }
            }
        // Adds up seconds to pick the professor animation frame in renderLocation.
        animStateTime+=deltaTime;
    }


    /**
     * Draws in layers, with later draws on top: the full-screen background centred at (400,240),
     * then the caption or the dialogue depending on missionState, the nav arrows, and last the
     * touch pointer.
     */
    @Override
    public void present(float deltaTime) {


        GL10 gl = glGraphics.getGL();
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        guiCam.setViewportAndMatrices();
        gl.glEnable(GL10.GL_TEXTURE_2D);

        batcher.beginBatch(JAssets.items6);
        batcher.drawSprite(400,240,800,480,JAssets.uniGhanaBgRegion);
        batcher.endBatch();

        gl.glDisable(GL10.GL_TEXTURE_2D);

        if (missionState == MissionState.LocationState)
            renderLocation(gl, deltaTime);
        renderNavButtons(gl, deltaTime);
        if (missionState == MissionState.DetectedAlienState)
            renderDetectedAliens(gl, deltaTime);

        if (touched) {
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glEnable(GL10.GL_BLEND);
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            batcher.beginBatch(JAssets.items3);
            // Converts the stored event again because touchPoint may still hold the previous
            // frame's value.
            guiCam.touchToWorld(touchPoint.set(event.x, event.y));
            batcher.drawSprite(touchPoint.x, touchPoint.y, 300, 300, JAssets.touchPointerRegion);

            batcher.endBatch();
            gl.glDisable(GL10.GL_TEXTURE_2D);
            gl.glDisable(GL10.GL_BLEND);
        }
    }


    /**
     * The forward arrow reuses navRegion with a width of -103, which swaps the quad's left and
     * right edges so the back arrow is drawn mirrored.
     */
    private void renderNavButtons(GL10 gl, float deltaTime) {
        guiCam.setViewportAndMatrices();
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL10.GL_TEXTURE_2D);

        batcher.beginBatch(JAssets.items1);
        batcher.drawSprite(70, 35, 103, 75, JAssets.navRegion);
        if (playedGameBefore)
            batcher.drawSprite(720, 35, -103, 75, JAssets.navRegion);
        batcher.endBatch();
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_BLEND);

    }

    /**
     * Draws the lower text box, the animated professor and the caption so far, then advances the
     * caption or, once it is complete, waits before switching to the dialogue.
     */
    private void renderLocation(GL10 gl,float deltaTime) {
        guiCam.setViewportAndMatrices();
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL10.GL_TEXTURE_2D);

        batcher.beginBatch(JAssets.items8);
        batcher.drawSprite(435,60,800,130,JAssets.textBgRegion);
        batcher.endBatch();
            batcher.beginBatch(JAssets.items);
        // The two frames differ in width (86 and 80), so each is matched with equals and drawn at
        // its own size to keep it from stretching.
        TextureRegion profBookFrontRegion = JAssets.profBookFrontAnim.getKeyFrame(animStateTime, Animation.ANIMATION_LOOPING);
        if (profBookFrontRegion.equals(JAssets.profBookFrontRegion1))
            batcher.drawSprite(150, 250, 86, 123, profBookFrontRegion);
        if (profBookFrontRegion.equals(JAssets.profBookFrontRegion2))
            batcher.drawSprite(150, 250, 80, 123, profBookFrontRegion);
            batcher.endBatch();



        batcher.beginBatch(JAssets.items3);
        JAssets.font.drawText(batcher, locationInfo.substring(0, chars1), 160, 65);

        batcher.endBatch();
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_BLEND);

        // Shows one more character every 0.1 s; the 35-character caption needs 34 steps, about 3.4
        // s, and frame timing can stretch each step a little.
        if (chars1 < locationInfo.length()) {
            if (waitTime == 0) {
                waitTime = System.nanoTime();
            }

            // Turns nanoseconds into seconds.
            float timeElapsed = (System.nanoTime() - waitTime) / 1000000000.0f;

            if (timeElapsed > 0.10f) {
                waitTime = 0;
                chars1++;
                if (!stopSound) {
                    // The sound plays when chars1 reaches 2, 11, 22 and 33.
                    if (chars1 == 2 || chars1 % 11 == 0) {//this control plays typing sound every 11th char.
                        JAssets.playSound(JAssets.typingSound);
                    }
                }
            }
        }
        else {
            if (waitTime == 0) {
                waitTime = System.nanoTime();
            }

            float timeElapsed = (System.nanoTime() - waitTime) / 1000000000.0f;

            // After the full caption has stayed on screen for 2.5 s, waitTime and chars1 are reset
            // so the dialogue's first line starts from one character with a fresh timer.
            if (timeElapsed > 2.5f) {
                missionState = MissionState.DetectedAlienState;
                waitTime =0;
                chars1 =1;
            }
        }
    }

    /**
     * Each line is drawn only once the line before it is complete, and the nested else chain
     * advances only the first unfinished counter, so the seven lines type one after another on the
     * shared timer.
     */
    private void renderDetectedAliens(GL10 gl, float deltaTime) {
        guiCam.setViewportAndMatrices();
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL10.GL_TEXTURE_2D);

        batcher.beginBatch(JAssets.items8);
        batcher.drawSprite(400, 280, 900, 400, JAssets.textBgRegion);
        batcher.endBatch();

        batcher.beginBatch(JAssets.items4);
        batcher.drawSprite(115, 370, 88, 92, JAssets.earthCommanderIconRegion);
        batcher.drawSprite(115,190,91,116,JAssets.profTopRegion);
        batcher.endBatch();

        batcher.beginBatch(JAssets.items3);
        // Lines three and four start at x 90, while the others are indented to about 170, next to
        // the two portraits.
        JAssets.font.drawText(batcher, missionInfo.substring(0,chars1), 170, 390);
        if (chars1>=missionInfo.length())
            JAssets.font.drawText(batcher, missionInfo2.substring(0,chars2), 168, 355);
        if (chars2>=missionInfo2.length())
            JAssets.font.drawText(batcher, missionInfo3.substring(0,chars3), 90, 320);
        if (chars3>=missionInfo3.length())
            JAssets.font.drawText(batcher, missionInfo4.substring(0,chars4), 90, 285);
        if (chars4>=missionInfo4.length())
            JAssets.font.drawText(batcher, missionInfo5.substring(0,chars5), 170, 220);
        if (chars5>=missionInfo5.length())
            JAssets.font.drawText(batcher, missionInfo6.substring(0,chars6), 170, 185);
        if (chars6>=missionInfo6.length())
            JAssets.font.drawText(batcher, missionInfo7.substring(0,chars7), 170, 150);
        batcher.endBatch();

        // Uses the same 0.1 s step as the caption, with the sound at character 2 and at each
        // multiple of 10.
        if (chars1 < missionInfo.length()) {
            if (waitTime == 0) {
                waitTime = System.nanoTime();
            }

            float timeElapsed = (System.nanoTime() - waitTime) / 1000000000.0f;

            if (timeElapsed > 0.10f) {
                waitTime = 0;
                chars1++;
                if (!stopSound) {
                    if (chars1 == 2 || chars1 % 10 == 0) {//this control plays typing sound every 10th char.
                        JAssets.playSound(JAssets.typingSound);
                    }
                }
            }
        }
        else {
            if (chars2 < missionInfo2.length()) {
                if (waitTime == 0) {
                    waitTime = System.nanoTime();
                }

                float timeElapsed = (System.nanoTime() - waitTime) / 1000000000.0f;

                if (timeElapsed > 0.10f) {
                    waitTime = 0;
                    chars2++;
                    if (!stopSound) {
                        if (chars2 == 2 || chars2 % 10 == 0) {//this control plays typing sound every 10th char.
                            JAssets.playSound(JAssets.typingSound);
                        }
                    }
                }
            }
            else {
                // Since chars3 starts at 0, this line takes one extra step before its first
                // character appears.
                if (chars3 < missionInfo3.length()) {
                    if (waitTime == 0) {
                        waitTime = System.nanoTime();
                    }

                    float timeElapsed = (System.nanoTime() - waitTime) / 1000000000.0f;

                    if (timeElapsed > 0.10f) {
                        waitTime = 0;
                        chars3++;
                        if (!stopSound) {
                            if (chars3 == 2 || chars3 % 10 == 0) {//this control plays typing sound every 10th char.
                                JAssets.playSound(JAssets.typingSound);
                            }
                        }
                    }
                }
                else {
                    if ( chars4 < missionInfo4.length()) {
                        if (waitTime == 0) {
                            waitTime = System.nanoTime();
                        }

                        float timeElapsed = (System.nanoTime() - waitTime) / 1000000000.0f;

                        if (timeElapsed > 0.10f) {
                            waitTime = 0;
                            chars4++;
                            if (!stopSound) {
                                if (chars4 == 2 || chars4 % 10 == 0) {//this control plays typing sound every 10th char.
                                    JAssets.playSound(JAssets.typingSound);
                                }
                            }
                        }
                    }
                    else {
                        // missionInfo5 is three underscores, drawn at y 220 between the
                        // commander's lines and the professor's.
                        if ( chars5 < missionInfo5.length()) {
                            if (waitTime == 0) {
                                waitTime = System.nanoTime();
                            }

                            float timeElapsed = (System.nanoTime() - waitTime) / 1000000000.0f;

                            if (timeElapsed > 0.10f) {
                                waitTime = 0;
                                chars5++;
                                if (!stopSound) {
                                    if (chars5 == 2 || chars5 % 10 == 0) {//this control plays typing sound every 10th char.
                                        JAssets.playSound(JAssets.typingSound);
                                    }
                                }
                            }
                        }
                        else {
                            if ( chars6 < missionInfo6.length()) {
                                if (waitTime == 0) {
                                    waitTime = System.nanoTime();
                                }

                                float timeElapsed = (System.nanoTime() - waitTime) / 1000000000.0f;

                                if (timeElapsed > 0.10f) {
                                    waitTime = 0;
                                    chars6++;
                                    if (!stopSound) {
                                        if (chars6 == 2 || chars6 % 10 == 0) {//this control plays typing sound every 10th char.
                                            JAssets.playSound(JAssets.typingSound);
                                        }
                                    }
                                }
                            }
                            else {
                                if ( chars7 < missionInfo7.length()) {
                                    if (waitTime == 0) {
                                        waitTime = System.nanoTime();
                                    }

                                    float timeElapsed = (System.nanoTime() - waitTime) / 1000000000.0f;

                                    if (timeElapsed > 0.10f) {
                                        waitTime = 0;
                                        chars7++;
                                        if (!stopSound) {
                                            if (chars7 == 2 || chars7 % 10 == 0) {//this control plays typing sound every 10th char.
                                                JAssets.playSound(JAssets.typingSound);
                                            }
                                        }
                                    }
                                }
                                else
                                    playedGameBefore=true;
                            }
                        }
                    }
                }
            }
        }



        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_BLEND);

    }




    @Override
    public void pause() {
        // The text timer is based on System.nanoTime and keeps running, so on resume the next
        // character can appear at once.
        stopSound = true;

        if (pL.loadMusicEnabled())
            music.pause();
    }

    @Override
    public void resume() {
        stopSound = false;

        if (pL.loadMusicEnabled())
            music.play();
    }

    /**
     * Frees the music track; the nav buttons only stop it.
     */
    @Override
    public void dispose() {
        music.dispose();
    }


}
