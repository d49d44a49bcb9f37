/*
 * Cut-scene screen for a village scene. On construction it reports the recruitment through the
 * game's PreferenceListener, posts removal of the activation button to the UI thread, pauses
 * swiping and starts two looping music tracks if music is enabled. present draws the background
 * and the dancing and drumming animations, then either the location caption (LocationState) or the
 * mission dialogue (DetectedAlienState), typing one character every 0.1 s. Both typing phases
 * share waitTime, a nanoTime stamp that uses 0 to mean no interval is running. update handles
 * finger-up taps on the back area and, once playedGameBefore is set, on the forward area.
 */
package com.pellario.screens;

import android.app.Activity;

import com.badlogic.androidgames.framework.Game;
import com.badlogic.androidgames.framework.Input.TouchEvent;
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

public class ShakaVillageScreen extends GLScreen {

    public static boolean ShakaVillScreenOn;
    PreferenceListener preferenceListener;
    Camera2D guiCam;
    SpriteBatcher batcher;
    Vector2 touchPoint;
    Rectangle backBounds, forwardBounds;
    /**
     * waitTime holds the System.nanoTime value at which the current interval started, or 0 when
     * none is being timed; every timed step in both render helpers reads and resets it.
     */
    long drillWaitTime, waitTime;
    Music music;
    Music music2;
    /**
     * Seconds accumulated by update and passed to every looping animation, so all dancers and
     * drummers run on one frame clock.
     */
    float animStateTime;
    enum MissionState {
        LocationState, DetectedAlienState
    }
    /**
     * Each typedCharsLineN is the number of leading characters of the matching string to show;
     * substring(0, n) requires n to stay between 0 and that string's length.
     */
    String locationInfo, missionInfo, missionInfo2, missionInfo3, missionInfo4, missionInfo5, missionInfo6, missionInfo7;
    int typedCharsLine1, typedCharsLine2, typedCharsLine3, typedCharsLine4, typedCharsLine5, typedCharsLine6, typedCharsLine7;
    /**
     * stopSound silences the typing click while paused. showLocation hides the caption panel and
     * text once the finished caption has been held for 3 s.
     */
    boolean stopSound, showLocation;
    boolean playedGameBefore;
    /**
     * Starts in LocationState and moves once to DetectedAlienState after the caption hold; nothing
     * moves it back.
     */
    MissionState missionState = MissionState.LocationState;
    private boolean touched;
    TouchEvent event;

    public ShakaVillageScreen(Game game) {
        super(game);
        ShakaVillScreenOn = true;
        preferenceListener = (PreferenceListener) game;
        preferenceListener.recruitedShaka();
        // A stored score above zero enables the forward button from the start, without waiting for
        // the dialogue to finish.
        if (preferenceListener.loadScores() > 0) {
            playedGameBefore = true;
        }
        Activity activity = (Activity) game;
        // runOnUiThread queues removeActivationButton to run on the Android UI thread, so it
        // happens there later rather than inline in this constructor.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                preferenceListener.removeActivationButton();
            }
        });

        preferenceListener.pauseSwipe();
        guiCam = new Camera2D(glGraphics, 800, 480);
        batcher = new SpriteBatcher(glGraphics, 300);
        touchPoint = new Vector2();
        backBounds = new Rectangle(0, 0, 102, 75);
        forwardBounds = new Rectangle(695, 0, 102, 75);
        waitTime = 0;

        locationInfo = "Ayi Village - S.A, 24 hrs later...";
        missionInfo = "Shaka, Prove to the world you're the";
        missionInfo2 = "mightiest warrior by accepting a ";
        missionInfo3 = "challenge to battle aliens in space";
        missionInfo4 = "___";
        missionInfo5 = "Aliens? Aaah! They'll taste the blades";
        missionInfo6 = "of my spear.I'll tear down their";
        missionInfo7 = "kingdom. I am Shaka, I know no pain....";
        // Lines start with one visible character, so substring(0, 1) shows the first letter at
        // once.
        typedCharsLine1 = 1;
        typedCharsLine2 = 1;
        typedCharsLine4 = 1;
        typedCharsLine5 = 1;
        typedCharsLine6 = 1;
        typedCharsLine7 = 1;
        stopSound = false;
        showLocation = true;
        touched = false;
        
        music = game.getAudio().newMusic("drums1.ogg");
        music.setLooping(true);
        music.setVolume(0.8f);
        // Both tracks loop for the whole scene; the chopper sound at 0.25 volume sits under the
        // drums at 0.8.
        if (preferenceListener.loadMusicEnabled()) {
            music.play();
        }
        music2 = game.getAudio().newMusic("chopper1.ogg");
        music2.setLooping(true);
        music2.setVolume(0.25f);
        if (preferenceListener.loadMusicEnabled()) {
            music2.play();
        }
    }

    @Override
    public void update(float deltaTime) {
        List<TouchEvent> touchEvents = game.getInput().getTouchEvents();
        int len = touchEvents.size();
        for (int i = 0; i < len; i++) {
            event = touchEvents.get(i);
            if (event.type == TouchEvent.TOUCH_UP) {
                touched = false;
            }
            if (event.type != TouchEvent.TOUCH_UP) {
                touched = true;
            } else {
                guiCam.touchToWorld(touchPoint.set(event.x, event.y));

                // The back area returns to EnRouteToSAScreen and stops both tracks first, so they
                // do not keep playing over the next screen.
                if (OverlapTester.pointInRectangle(backBounds, touchPoint)) {
                    if (preferenceListener.loadMusicEnabled()) {
                        music.stop();
                        music2.stop();
                    }
                    game.setScreen(new EnRouteToSAScreen(game));
                    JAssets.playSound(JAssets.clickSound);
                    ShakaVillScreenOn = false;
                }
                // The forward tap counts only once playedGameBefore is true, which matches when
                // renderNavButtons draws the forward arrow.
                if (playedGameBefore && OverlapTester.pointInRectangle(forwardBounds, touchPoint)) {
                    if (preferenceListener.loadMusicEnabled()) {
                        music.stop();
                        music2.stop();
                    }
                    game.setScreen(new TrainingScreen(game));
                    JAssets.playSound(JAssets.clickSound);
                    ShakaVillScreenOn = false;
                }
            }
        }
        // Advanced once per update, after the input loop, so present receives the new animation
        // time on the next draw.
        animStateTime += deltaTime;
    }

    @Override
    public void present(float deltaTime) {
        GL10 gl = glGraphics.getGL();
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        guiCam.setViewportAndMatrices();

        // draw background
        gl.glEnable(GL10.GL_TEXTURE_2D);
        batcher.beginBatch(JAssets.items4);
        batcher.drawSprite(400, 240, 800, 480, JAssets.shakaVillageBgRegion);
        batcher.endBatch();

        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA,
                GL10.GL_ONE_MINUS_SRC_ALPHA);

        batcher.beginBatch(JAssets.items);

        // Each index picks a fixed placement for the same keyframe: 0 to 3 make the column at x
        // 360 and 4 to 7 the column at x 440. Within a column y drops by 30 per step while the
        // sprite grows from 50x60.
        TextureRegion zSDKeyFrame = JAssets.zuluStampDanceAnim.getKeyFrame(animStateTime, Animation.ANIMATION_LOOPING);

        for (int i = 0; i <= 9; i++) {
            if (i <= 3) {
                switch (i) {
                    case 0: {
                        batcher.drawSprite(360, 230, 50, 60, zSDKeyFrame);
                        break;
                    }
                    case 1: {
                        batcher.drawSprite(360, 200, 60, 70, zSDKeyFrame);
                        break;
                    }
                    case 2: {
                        batcher.drawSprite(360, 170, 70, 80, zSDKeyFrame);
                        break;
                    }
                    case 3: {
                        batcher.drawSprite(360, 140, 80, 90, zSDKeyFrame);
                        break;
                    }
                }
            } else {
                switch (i) {
                    case 4: {
                        batcher.drawSprite(440, 230, 50, 60, zSDKeyFrame);
                        break;
                    }
                    case 5: {
                        batcher.drawSprite(440, 200, 60, 70, zSDKeyFrame);
                        break;
                    }
                    case 6: {
                        batcher.drawSprite(440, 170, 70, 80, zSDKeyFrame);
                        break;
                    }
                    case 7: {
                        batcher.drawSprite(440, 140, 70, 80, zSDKeyFrame);
                        break;
                    }
                }
            }
        }
        TextureRegion sSDKeyFrame = JAssets.shakaStampDanceAnim.getKeyFrame(animStateTime, Animation.ANIMATION_LOOPING);
        batcher.drawSprite(400, 100, 101, 142, sSDKeyFrame);
        TextureRegion zDKeyFrame = JAssets.zuluDrumAnim.getKeyFrame(animStateTime, Animation.ANIMATION_LOOPING);
        // The drummer frames have different sizes, so the current keyframe is compared by
        // reference with each known region to choose width and height. The copy at x 300 uses a
        // negative width, which swaps its left and right edges and mirrors it.
        if (zDKeyFrame == JAssets.zuluDrum1Region) {
            batcher.drawSprite(500, 100, 54, 125, zDKeyFrame);
            batcher.drawSprite(300, 100, -54, 125, zDKeyFrame);
        }
        if (zDKeyFrame == JAssets.zuluDrum2Region) {
            batcher.drawSprite(500, 100, 40, 119, zDKeyFrame);
            batcher.drawSprite(300, 100, -40, 119, zDKeyFrame);
        }
        if (zDKeyFrame == JAssets.zuluDrum3Region) {
            batcher.drawSprite(500, 100, 54, 120, zDKeyFrame);
            batcher.drawSprite(300, 100, -54, 120, zDKeyFrame);
        }
        // Negative widths mirror the drum region in the same way, placing one drum beside each
        // drummer.
        batcher.drawSprite(497, 68, -35, 55, JAssets.drumRegion);
        batcher.drawSprite(302, 68, -35, 55, JAssets.drumRegion);

        batcher.endBatch();

        gl.glDisable(GL10.GL_BLEND);
        gl.glDisable(GL10.GL_TEXTURE_2D);

        // Draw order sets the layering: the caption is drawn beneath the nav buttons and the
        // dialogue panel above them.
        if (missionState == MissionState.LocationState) {
            renderLocation(gl, deltaTime);
        }
        
        renderNavButtons(gl, deltaTime);
        
        if (missionState == MissionState.DetectedAlienState) {
            renderDetectedAliens(gl, deltaTime);
        }
        
        // Pointer drawn last so it sits on top of everything else. It needs its own texture and
        // blend setup because each helper disables both states before returning.
        if (touched) {
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glEnable(GL10.GL_BLEND);
            gl.glBlendFunc(GL10.GL_SRC_ALPHA,
                    GL10.GL_ONE_MINUS_SRC_ALPHA);
            batcher.beginBatch(JAssets.items3);
            guiCam.touchToWorld(touchPoint.set(event.x, event.y));
            batcher.drawSprite(touchPoint.x, touchPoint.y, 300, 300, JAssets.touchPointerRegion);
            batcher.endBatch();
            gl.glDisable(GL10.GL_TEXTURE_2D);
            gl.glDisable(GL10.GL_BLEND);
        }
    }
    
    private void renderNavButtons(GL10 gl, float deltaTime) {
        // Each render helper sets its own camera and GL state and disables blending and texturing
        // at the end, so present can call them in any order.
        guiCam.setViewportAndMatrices();
         
         gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA,
                GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        batcher.beginBatch(JAssets.items1);
        batcher.drawSprite(70, 35, 103, 75, JAssets.navRegion);
         // The forward arrow is the nav region mirrored by a negative width and drawn only when
         // update would accept a tap on it.
         if (playedGameBefore) {
            batcher.drawSprite(720, 35,- 103, 75,JAssets.navRegion);
        }
        
        batcher.endBatch();
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_BLEND);

    }

    private void renderLocation(GL10 gl, float deltaTime) {
        guiCam.setViewportAndMatrices();
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA,
                GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL10.GL_TEXTURE_2D);

        if (showLocation) {
            batcher.beginBatch(JAssets.items8);
            batcher.drawSprite(435, 60, 800, 130, JAssets.textBgRegion);
            batcher.endBatch();
        }

        batcher.beginBatch(JAssets.items3);
        if (showLocation) {
            JAssets.font.drawText(
                    batcher, locationInfo.substring(0, typedCharsLine1),
                    160, 65);
        }

        TextureRegion heliKeyFrame = JAssets.chopperAnim.getKeyFrame(animStateTime, Animation.ANIMATION_LOOPING);
        // The helicopter keyframe is drawn at its own size and mirrored with a negative width.
        batcher.drawSprite(630, 350, -heliKeyFrame.width, heliKeyFrame.height, heliKeyFrame);
        
        batcher.endBatch();
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_BLEND);

        // Each call measures the time since waitTime. Once that passes 0.1 s, one more character
        // appears and the stamp resets, so typing runs at about ten characters a second and never
        // more than one per frame. For example, the 34-character caption needs 33 steps, about 3.3
        // s.
        if (typedCharsLine1 < locationInfo.length()) {
            if (waitTime == 0) {
                waitTime = System.nanoTime();
            }
            float timeElapsed = (System.nanoTime() - waitTime) / 1000000000.0f;
            if (timeElapsed > 0.1f) {
                waitTime = 0;
                typedCharsLine1++;
                // The typing click plays on the first step (count 2) and then whenever the count
                // is a multiple of 11.
                if (!stopSound && ((typedCharsLine1 == 2) || (typedCharsLine1 % 11 == 0))) {
                    JAssets.playSound(JAssets.typingSound);
                }
            }
        } else {
            // When the caption is complete, the same stamp times a hold starting from the next
            // frame. The caption panel disappears after 3 s; at 10 s the state switches and
            // waitTime and typedCharsLine1 reset so the first dialogue line types from one
            // character.
            if (waitTime == 0) {
                waitTime = System.nanoTime();
            }
            float timeElapsed = (System.nanoTime() - waitTime) / 1000000000.0f;
            if (timeElapsed > 3.0f) {
                showLocation = false;
            }
            if (timeElapsed > 10.0f) {
                missionState = MissionState.DetectedAlienState;
                waitTime = 0;
                typedCharsLine1 = 1;
            }
        }
    }

    private void renderDetectedAliens(GL10 gl, float deltaTime) {
        guiCam.setViewportAndMatrices();
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA,
                GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL10.GL_TEXTURE_2D);

        batcher.beginBatch(JAssets.items8);
        batcher.drawSprite(400, 280, 900, 400, JAssets.textBgRegion);
        batcher.endBatch();

        batcher.beginBatch(JAssets.items4);
        batcher.drawSprite(100, 365, 88, 92, JAssets.earthCommanderIconRegion);
        batcher.drawSprite(100, 250, 85, 101, JAssets.shakaTopRegion);
        batcher.endBatch();

        batcher.beginBatch(JAssets.items3);
        JAssets.font.drawText(
                batcher, missionInfo.substring(0, typedCharsLine1),
                170, 390);
        // Each line is drawn only once the line before it is fully typed, so the text builds down
        // the panel from top to bottom.
        if (typedCharsLine1 >= missionInfo.length()) {
            JAssets.font.drawText(
                    batcher, missionInfo2.substring(0, typedCharsLine2),
                    170, 355);
        }
        if (typedCharsLine2 >= missionInfo2.length()) {
            JAssets.font.drawText(
                    batcher, missionInfo3.substring(0, typedCharsLine3),
                    140, 320);
        }
        if (typedCharsLine3 >= missionInfo3.length()) {
            JAssets.font.drawText(
                    batcher, missionInfo4.substring(0, typedCharsLine4),
                    150, 285);
        }
        if (typedCharsLine4 >= missionInfo4.length()) {
            JAssets.font.drawText(
                    batcher, missionInfo5.substring(0, typedCharsLine5),
                    143, 250);
        }
        if (typedCharsLine5 >= missionInfo5.length()) {
            JAssets.font.drawText(
                    batcher, missionInfo6.substring(0, typedCharsLine6),
                    170, 215);
        }
        if (typedCharsLine6 >= missionInfo6.length()) {
            JAssets.font.drawText(
                    batcher, missionInfo7.substring(0, typedCharsLine7),
                    100, 180);
        }
        batcher.endBatch();
        // Only the first unfinished line advances on each call, so the lines type strictly in
        // order and share the single waitTime stamp. The click plays at count 2 and every multiple
        // of 10.
        if (typedCharsLine1 < missionInfo.length()) {
            if (waitTime == 0) {
                waitTime = System.nanoTime();
            }
            float timeElapsed = (System.nanoTime() - waitTime) / 1000000000.0f;
            if (timeElapsed > 0.1f) {
                waitTime = 0;
                typedCharsLine1++;
                if (!stopSound && ((typedCharsLine1 == 2) || (typedCharsLine1 % 10 == 0))) {
                    JAssets.playSound(JAssets.typingSound);
                }
            }
        } else if (typedCharsLine2 < missionInfo2.length()) {
            if (waitTime == 0) {
                waitTime = System.nanoTime();
            }
            float timeElapsed = (System.nanoTime() - waitTime) / 1000000000.0f;
            if (timeElapsed > 0.1f) {
                waitTime = 0;
                typedCharsLine2++;
                if (!stopSound && ((typedCharsLine2 == 2) || (typedCharsLine2 % 10 == 0))) {
                    JAssets.playSound(JAssets.typingSound);
                }
            }
        } else if (typedCharsLine3 < missionInfo3.length()) {
            if (waitTime == 0) {
                waitTime = System.nanoTime();
            }
            float timeElapsed = (System.nanoTime() - waitTime) / 1000000000.0f;
            if (timeElapsed > 0.1f) {
                waitTime = 0;
                typedCharsLine3++;
                if (!stopSound && ((typedCharsLine3 == 2) || (typedCharsLine3 % 10 == 0))) {
                    JAssets.playSound(JAssets.typingSound);
                }
            }
        } else if (typedCharsLine4 < missionInfo4.length()) {
            if (waitTime == 0) {
                waitTime = System.nanoTime();
            }
            float timeElapsed = (System.nanoTime() - waitTime) / 1000000000.0f;
            if (timeElapsed > 0.1f) {
                waitTime = 0;
                typedCharsLine4++;
                if (!stopSound && ((typedCharsLine4 == 2) || (typedCharsLine4 % 10 == 0))) {
                    JAssets.playSound(JAssets.typingSound);
                }
            }
        } else if (typedCharsLine5 < missionInfo5.length()) {
            if (waitTime == 0) {
                waitTime = System.nanoTime();
            }
            float timeElapsed = (System.nanoTime() - waitTime) / 1000000000.0f;
            if (timeElapsed > 0.1f) {
                waitTime = 0;
                typedCharsLine5++;
                if (!stopSound && ((typedCharsLine5 == 2) || (typedCharsLine5 % 10 == 0))) {
                    JAssets.playSound(JAssets.typingSound);
                }
            }
        } else if (typedCharsLine6 < missionInfo6.length()) {
            if (waitTime == 0) {
                waitTime = System.nanoTime();
            }
            float timeElapsed = (System.nanoTime() - waitTime) / 1000000000.0f;
            if (timeElapsed > 0.1f) {
                waitTime = 0;
                typedCharsLine6++;
                if (!stopSound && ((typedCharsLine6 == 2) || (typedCharsLine6 % 10 == 0))) {
                    JAssets.playSound(JAssets.typingSound);
                }
            }
        } else if (typedCharsLine7 < missionInfo7.length()) {
            if (waitTime == 0) {
                waitTime = System.nanoTime();
            }
            float timeElapsed = (System.nanoTime() - waitTime) / 1000000000.0f;
            if (timeElapsed > 0.1f) {
                waitTime = 0;
                typedCharsLine7++;
                if (!stopSound && ((typedCharsLine7 == 2) || (typedCharsLine7 % 10 == 0))) {
                    JAssets.playSound(JAssets.typingSound);
                }
            }
        } else {
            // Once all seven lines are complete, the forward arrow and its tap area become active.
            playedGameBefore = true;
        }

        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_BLEND);
    }

    /**
     * Pausing the music and setting stopSound keeps both the tracks and the typing clicks silent
     * until resume reverses them.
     */
    @Override
    public void pause() {
        if (preferenceListener.loadMusicEnabled()) {
            music.pause();
            music2.pause();
        }
        stopSound = true;
    }

    @Override
    public void resume() {
        stopSound = false;
        if (preferenceListener.loadMusicEnabled()) {
            music.play();
            music2.play();
        }
    }

    @Override
    public void dispose() {
        // Releases both music tracks created in the constructor.
        music.dispose();
        music2.dispose();
    }
}
