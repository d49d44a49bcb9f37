/*
 * Shows a mission briefing in an 800x480 view: a background, a commander icon and seven lines of
 * text typed out one character at a time, with a back button and a forward button that can be
 * locked. The constructor sets a static flag marking the screen as shown, reads saved scores
 * through the game cast to PreferenceListener, and hides a button on the UI thread. update
 * hit-tests finger lifts against the two button rectangles, while present draws the scene and a
 * pointer sprite while a finger is down. The typing progress lives in the per-line counters and
 * waitTime, and only renderMission advances it. When the last line finishes, the forward button
 * unlocks.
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

public class Useless_MissionScreen3 extends GLScreen {
    /**
     * Set true on construction and cleared when either button leaves the screen; pause does not
     * clear it.
     */
    public static boolean MissionScreenOn = false;
    Camera2D guiCam;
    SpriteBatcher batcher;
    Vector2 touchPoint;
    Rectangle backBounds, forwardBounds;
    PreferenceListener pL;
    /**
     * playedGameBefore controls both drawing and hit-testing of the forward button; stopSound
     * suppresses the typing sound between pause and resume.
     */
    boolean playedGameBefore,stopSound;
    /**
     * True while the most recent event was not a finger lift; present uses it to decide whether to
     * draw the pointer sprite.
     */
    private boolean touched;
    /**
     * System.nanoTime value at which the current character's delay started; 0 means no delay is
     * running yet.
     */
    long waitTime;
    /**
     * Last event seen in update, kept so present can place the pointer at its position.
     */
    Input.TouchEvent event;
    String locationInfo,missionInfo,missionInfo2,missionInfo3,
            missionInfo4,missionInfo5,missionInfo6,missionInfo7;
    /**
     * Number of leading characters shown from each matching missionInfo string, used as
     * substring(0, charsN).
     */
    int chars1,chars2,chars3,chars4,chars5,chars6,chars7;
    /**
     * Single-value enum; the field below is set once and never reassigned in this class, so the
     * mission text is drawn on every frame.
     */
    enum MissionState {
        MissionState
    }
    MissionState missionState = MissionState.MissionState;


    public Useless_MissionScreen3(Game game) {
        super(game);
        MissionScreenOn = true;
        // Throws ClassCastException unless the game object also implements PreferenceListener.
        pL = (PreferenceListener) game;
        // Any saved score above zero unlocks the forward button before the text finishes typing.
        if(pL.loadScores()>0)
            playedGameBefore = true;

        // Removing a view must run on Android's UI thread, not the GL render thread that builds
        // screens.
        Activity activity = (Activity) game;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pL.removeActivationButton();
            }
        });
        pL.pauseSwipe();

        // All coordinates and sizes below are in these 800x480 world units, not in screen pixels.
        guiCam = new Camera2D(glGraphics, 800, 480);
        batcher = new SpriteBatcher(glGraphics, 250);
        touchPoint = new Vector2();
        // Hit area for back, at the lower-left corner, roughly matching the nav sprite drawn
        // centred at (70,35) with size 103x75.
        backBounds = new Rectangle(0, 0, 102, 75);
        // Forward hit area covers x 695 to 797, around the mirrored sprite centred at 720.
        forwardBounds = new Rectangle(695,0,102,75);

        waitTime = 0;

        missionInfo = "We need him in Space. We";
        missionInfo2 = "also need Africa's mightiest";
        missionInfo3 = "warrior - Shaka Zulu of South";
        missionInfo4 = "Africa and Okomfo Anokye the ";
        missionInfo5 = "traditional priest. Your mission";
        missionInfo6 = "is to annihilate the alien army";
        missionInfo7 = "and find the source.";

        // These counters start at 1, so the first character of their line shows at once; chars3
        // and chars7 keep the default 0, so those lines begin empty.
        chars1 = 1;
        chars2 = 1;
        chars4 = 1;
        chars5 = 1;
        chars6 = 1;
        stopSound = false;
        touched=false;
    }


    @Override
    public void update(float deltaTime) {
        // Drains every touch event queued since the last frame.
        List<Input.TouchEvent> touchEvents = game.getInput().getTouchEvents();
        int len = touchEvents.size();
        for (int i = 0; i < len; i++) {
            event = touchEvents.get(i);
            // Only a finger lift reaches the button checks; down and drag events just keep the
            // pointer visible and skip to the next event.
            if (event.type == Input.TouchEvent.TOUCH_UP)
                touched = false;
            if (event.type != Input.TouchEvent.TOUCH_UP) {
                touched = true;
                continue;
            }
                // Converts pixel coordinates into the 800x480 camera space the rectangles use.
                guiCam.touchToWorld(touchPoint.set(event.x, event.y));
                if (OverlapTester.pointInRectangle(backBounds, touchPoint)) {
                    game.setScreen(new MissionScreen2(game));
                    JAssets.playSound(JAssets.clickSound);
                    MissionScreenOn = false;
                }

                // Forward is ignored until saved scores exist or the briefing has fully typed out.
                if (playedGameBefore) {
                    if (OverlapTester.pointInRectangle(forwardBounds, touchPoint)) {
                        game.setScreen(new EnRouteToGhanaScreen(game));
                        JAssets.playSound(JAssets.clickSound);
                        MissionScreenOn = false;
                    }
                }
            }
    }


    @Override
    public void present(float deltaTime) {

        GL10 gl = glGraphics.getGL();
        // Each frame redraws everything from scratch, starting with the full-screen background
        // centred at (400,240).
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        guiCam.setViewportAndMatrices();
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        batcher.beginBatch(JAssets.items4);
        batcher.drawSprite(400,240,800,480,JAssets.missionBgRegion);
        batcher.drawSprite(163, 406, 88, 92, JAssets.earthCommanderIconRegion);
        batcher.endBatch();
        gl.glDisable(GL10.GL_BLEND);
        gl.glDisable(GL10.GL_TEXTURE_2D);

        // Buttons and text come after the background so they draw on top of it.
        renderNavButtons(gl, deltaTime);
        if (missionState == MissionState.MissionState)
            renderMission(gl, deltaTime);

        // event is non-null here, because touched only becomes true in update after event is
        // assigned.
        if (touched) {
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glEnable(GL10.GL_BLEND);
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            batcher.beginBatch(JAssets.items3);
            // Recomputed each frame because touchPoint is shared with update's hit tests.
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
        if (playedGameBefore)
            batcher.drawSprite(720, 35, -103, 75, JAssets.navRegion);
        batcher.endBatch();
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_BLEND);

    }


    private void renderMission(GL10 gl, float deltaTime) {
        guiCam.setViewportAndMatrices();
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL10.GL_TEXTURE_2D);

        batcher.beginBatch(JAssets.items3);
        // Each later line is drawn only once the previous counter reaches its full length, so
        // lines appear in order. missionInfo has 24 characters, so line two appears once chars1
        // hits 24.
        JAssets.font.drawText(batcher, missionInfo.substring(0,chars1), 240, 425);
        if (chars1>=missionInfo.length())
            JAssets.font.drawText(batcher, missionInfo2.substring(0,chars2), 237, 390);
        if (chars2>=missionInfo2.length())
            JAssets.font.drawText(batcher, missionInfo3.substring(0,chars3), 160, 355);
        if (chars3>=missionInfo3.length())
            JAssets.font.drawText(batcher, missionInfo4.substring(0,chars4), 160, 320);
        if (chars4>=missionInfo4.length())
            JAssets.font.drawText(batcher, missionInfo5.substring(0,chars5), 160, 285);
        if (chars5 >= missionInfo5.length())
            JAssets.font.drawText(batcher, missionInfo6.substring(0, chars6), 160, 250);
        if (chars6>=missionInfo6.length())
            JAssets.font.drawText(batcher, missionInfo7.substring(0,chars7), 160, 215);
        batcher.endBatch();

        // Only the first unfinished line advances, by one character once more than 0.10 s has
        // passed. The check runs once per frame, so each step takes at least that long. Typing the
        // 24-character first line from 1 takes at least 23 × 0.1 = 2.3 s. If frames stop for a
        // while, the gap counts as elapsed time, so the next character appears on the first frame
        // afterwards.
        if (chars1 < missionInfo.length()) {
            if (waitTime == 0) {
                waitTime = System.nanoTime();
            }

            // Nanoseconds to seconds.
            float timeElapsed = (System.nanoTime() - waitTime) / 1000000000.0f;

            if (timeElapsed > 0.10f) {
                // Resetting to 0 makes the next frame start a fresh delay for the following
                // character.
                waitTime = 0;
                chars1++;
                if (!stopSound) {
                    // The sound also plays at the second character, so each line clicks at 2, 10,
                    // 20 and so on.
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
                // Starting from 0, the first step only makes one character visible; from there the
                // timing matches the other lines.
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
        // Counters keep advancing in renderMission; only the typing sound is skipped while this is
        // set.
        stopSound = true;
    }

    @Override
    public void resume() {
        // Typing sounds resume for characters revealed from now on.
        stopSound = false;
    }

    @Override
    public void dispose() {

    }

}
