/*
 * Runs one play session on a 480 by 320 GUI camera. Each frame, update switches on the static
 * State to running, paused or game-over handling, and present draws the scrolling background, then
 * the world through WorldRenderer, then the overlay for that state. While running, taps become
 * World calls (shots, actor switches, pause), and held buttons or the accelerometer become the
 * horizontal acceleration passed to world.update. The Going* direction flags, bgVel and State are
 * public statics that other code can read or set, and cleanUp resets most of them whenever this
 * screen hands over to another. Music tracks follow whichever of Ship, Prof, Anokye or Shaka has
 * CanBeControlled set, tracked by the *Playing flags and alienHissing.
 */
package com.pellario.screens;

import android.app.Activity;

import com.badlogic.androidgames.framework.Game;
import com.badlogic.androidgames.framework.Input;
import com.badlogic.androidgames.framework.Music;
import com.badlogic.androidgames.framework.gl.AmbientLight;
import com.badlogic.androidgames.framework.gl.Camera2D;
import com.badlogic.androidgames.framework.gl.DirectionalLight;
import com.badlogic.androidgames.framework.gl.SpriteBatcher;
import com.badlogic.androidgames.framework.gl.TextureRegion;
import com.badlogic.androidgames.framework.impl.GLScreen;
import com.badlogic.androidgames.framework.math.OverlapTester;
import com.badlogic.androidgames.framework.math.Rectangle;
import com.badlogic.androidgames.framework.math.Vector2;
import com.pellario.africanheroesspace.Anokye;
import com.pellario.africanheroesspace.BigInvader;
import com.pellario.africanheroesspace.BigShot;
import com.pellario.africanheroesspace.BiggerShot;
import com.pellario.africanheroesspace.Invader;
import com.pellario.africanheroesspace.JAssets;
import com.pellario.africanheroesspace.PreferenceListener;
import com.pellario.africanheroesspace.Prof;
import com.pellario.africanheroesspace.ScrollingObject;
import com.pellario.africanheroesspace.Shaka;
import com.pellario.africanheroesspace.Ship;
import com.pellario.africanheroesspace.Shot;
import com.pellario.africanheroesspace.SideScrollingObjectsEnemies;
import com.pellario.africanheroesspace.World;
import com.pellario.africanheroesspace.WorldRenderer;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * The screen keeps per-session state in instance fields, but the direction flags, scroll speed and
 * State are static, so the constructor and cleanUp both reset them.
 */
public class GameScreen extends GLScreen {
    /**
     * Values for State. update and present switch on them; any other value makes both skip their
     * per-state work.
     */
    public static final int GAME_RUNNING = 0;
    public static final int GAME_PAUSED = 1;
    public static final int GAME_OVER = 2;
    /**
     * Static, so it outlives a GameScreen instance and can still hold GAME_OVER from an earlier
     * session; the constructor therefore sets it back to GAME_RUNNING.
     */
    public static int State;

    /**
     * GoingUp selects the vertical background scroll, the left and right steering buttons and the
     * actor-switch taps. GoingRight selects the side background, the up and down steering buttons
     * and the Shaka fight input. The constructor sets GoingUp true and GoingRight false but leaves
     * GoingDown and GoingLeft as last set, which is false after any cleanUp.
     */
    public static boolean GoingUp;
    public static boolean GoingDown;
    public static boolean GoingRight;
    public static boolean GoingLeft;
    /**
     * When true, hides the two actor-switch pointers in presentRunning and stops Prof's shot
     * button from calling world.shotKey.
     */
    public static boolean ToRightScreenCameraSwag;
    /**
     * Background scroll speed in GUI units per second. It grows each time a background copy wraps
     * round, and cleanUp puts it back to 290.
     */
    public static float bgVel;
    public static String ShipType;
    /**
     * Counts side-scroll wraps. The cap at 1000000000 keeps the increment from overflowing int.
     */
    public static int GoingRightCounter;
    /**
     * True from construction until cleanUp runs on the way to another screen.
     */
    public static boolean GameScreenOn;

    /**
     * Centres of two 480 by 320 background copies. bg2 is recomputed from bg1 every frame, so the
     * pair always tiles edge to edge with no gap.
     */
    float bg1X;
    float bg1Y;
    float bg2X;
    float bg2Y;
    /**
     * Seconds of running play, added only in updateRunning. Paused and game-over frames do not
     * count. It drives the shown time, the distance (whole seconds divided by 10) and the
     * best-time comparison.
     */
    float gameTimeElapsed;
    /**
     * Set once the game-over results have been reported to the listener, so the attained* calls in
     * presentGameOver run only once per session.
     */
    boolean scringoed;

    /**
     * Animation clock for the game-over animations. It advances only in updateGameOver and starts
     * at the default 0.
     */
    float alienVicAnimStateTime;

    /**
     * Loaded once in the constructor and never updated here. lastScore is compared with it to
     * decide whether to save or report a new high score.
     */
    private int oldScore = 0; // Saved High Score
    boolean soundEnabled = true;
    public boolean musicEnabled = true;
    boolean vibrateEnabled = true;

    /**
     * Only level 0 has a case below. Any other value leaves the static speeds on the other classes
     * as they were.
     */
    private int level; // Levels

    Camera2D guiCam;
    Vector2 touchPoint;
    SpriteBatcher batcher;
    World world;
    World.WorldListener worldListener;
    WorldRenderer renderer;

    /**
     * Touch areas for the pause and game-over menus in GUI coordinates: lower-left x and y, then
     * width and height.
     */
    Rectangle toggleSoundBounds;
    Rectangle toggleMusicBounds;
    Rectangle toggleVibrateBounds;
    Rectangle restartBounds;
    Rectangle pauseBounds;
    Rectangle resumeBounds;
    Rectangle booksBounds;
    Rectangle hutBounds;

    /**
     * Action and steering buttons for the running state. leftBounds and downBounds cover the same
     * square; which one is tested depends on GoingUp or GoingRight.
     */
    Rectangle bigShotBounds;
    Rectangle biggerShotBounds;
    Rectangle shotBounds;
    Rectangle leftBounds;
    Rectangle rightBounds;
    Rectangle upBounds;
    Rectangle downBounds;

    /**
     * The actor-switch areas are tested only while GoingUp. toggleControlBounds in the pause menu
     * flips between touch and tilt steering.
     */
    Rectangle leftActorBounds;
    Rectangle rightActorBounds;
    Rectangle toggleControlBounds;

    /**
     * Kept as a field, not a local, because present reads its x and y to draw the touch pointer
     * after the update loops have run.
     */
    Input.TouchEvent event;
    /**
     * Cached copies of lives, score and waves, so scoreString is rebuilt only when one of them
     * changes instead of every frame.
     */
    int lastScore;
    int lastLives;
    int lastWaves;
    String scoreString;
    /**
     * Filled in presentGameOver. The plain strings hold the number drawn on screen. The valvobex
     * ones add " minutes" or " seconds" and go to the listener reports.
     */
    String timeSecCovered;
    String oldTimeSecCovered;
    String valvobexTimeSecCovered;
    String valvobexOldTimeSecCovered;
    /**
     * Best session time in seconds, loaded in the constructor and compared against gameTimeElapsed
     * at game over and on pause.
     */
    float oldGameSecTime;

    /**
     * Five looping tracks. Each *Playing flag marks the track that should be sounding, and pause,
     * resume, the music toggle and every screen exit use these flags to decide which tracks to
     * pause, play or stop.
     */
    private Music music;
    private boolean shipMusicPlaying;
    private Music profMusic;
    private Music anokyeMusic;
    private Music shakaMusic;
    private boolean alienHissing;
    private Music alienHiss;

    /**
     * Turned on in present only while paused or game over. The ambient colour is all zero and the
     * directional light points down the negative y axis.
     */
    AmbientLight ambientLight;
    DirectionalLight directionalLight;
    /**
     * True steers with the on-screen buttons through calculateInputAcceleration; false uses the
     * negated accelerometer Y reading.
     */
    boolean touchEnabled;
    /**
     * True when the last processed event was not a TOUCH_UP. present then draws a large pointer at
     * that event's position.
     */
    private boolean touched;
    private boolean profMusicPlaying;
    private boolean anokyeMusicPlaying;
    private boolean shakaMusicPlaying;
    PreferenceListener preferenceListener;

    /**
     * game must also implement PreferenceListener and extend Activity; otherwise the casts below
     * throw ClassCastException.
     */
    public GameScreen(Game game) {
        super(game);

        GameScreenOn=true;
        preferenceListener=(PreferenceListener)game;
        preferenceListener.pauseAdView();
        Activity activity=(Activity)game; // this allows us to use a string of methods that work on the UI thread
        // runOnUiThread queues removeActivationButton on Android's main thread. The constructor
        // carries on without waiting for it to run.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                preferenceListener.removeActivationButton();
            }
        });
        preferenceListener.pauseSwipe();

        // Resets the static state, which may still hold GAME_OVER or GAME_PAUSED from a previous
        // session.
        State = GAME_RUNNING;

        // All touch mapping and HUD drawing use this fixed 480 by 320 frustum, whatever the device
        // resolution.
        guiCam = new Camera2D(glGraphics, 480, 320);

        touchPoint = new Vector2();
        // The batcher holds up to 200 sprites between beginBatch and endBatch.
        batcher = new SpriteBatcher(glGraphics, 200);
        world = new World();

        // ShipType is compared with "baptizer" and "knock" to unlock the extra shot buttons. Any
        // other value gives only the plain shot.
        ShipType=preferenceListener.loadShipType();
        level = preferenceListener.loadLevelStarted();

        // Starts in vertical mode. bg1X=240 and bg1Y=160 centre the first background copy on the
        // 480 by 320 view. bg2Y is not set here and is recomputed on the first vertical scroll
        // frame.
        GoingUp=true;
        GoingRight=false;
        ToRightScreenCameraSwag=false;
        scringoed=false;
        bg1Y=160; bg1X=240; bg2X=bg1X;
        gameTimeElapsed=0;
        GoingRightCounter=0;

        // Writes static tuning values on other classes. They stay in effect after this screen
        // leaves, because cleanUp resets only the scroll velocities and bgVel.
        switch (level){
            case 0:
                Invader.invaderProbOfShooting = 0.001f;
                Shot.SHOT_VELOCITY = 9;
                Invader.INVADER_VELOCITY=1.5f;
                Ship.SHIP_VELOCITY=25;
                BigInvader.invaderProbOfShooting = 0.001f;
                BigShot.SHOT_VELOCITY = 8;
                BiggerShot.SHOT_VELOCITY = 1.8f;
                BigInvader.INVADER_VELOCITY=1.5f;
                bgVel=290;

                break;
        }
        // World calls these back on game events. Each one plays a single sound, and shot and
        // shotBig share shotSound.
        worldListener = new World.WorldListener() {
            public void shot() {
                JAssets.playSound(JAssets.shotSound);
            }
            public void shotBig() {
                JAssets.playSound(JAssets.shotSound);
            }
            public void explosion() {
                JAssets.playSound(JAssets.explosionSound);
            }
            public void shotKey() {
                JAssets.playSound(JAssets.clickSound);
            }
            public void powerUp() {
                JAssets.playSound(JAssets.powerUpSound);
            }

            @Override
            public void shotKeyFail() {
                JAssets.playSound(JAssets.keyFailSound);
            }
        };
        // Must be set before the first world.update, which runs in updateRunning.
        world.setWorldListener(worldListener);
        renderer = new WorldRenderer(glGraphics);

        // Example: toggleSoundBounds spans x 0 to 20 and y 203 to 237, which lies on the sound
        // icon drawn centred at (20, 220) with size 20 by 33 in presentPaused.
        toggleSoundBounds = new Rectangle(0, 203, 20, 34);
        toggleMusicBounds = new Rectangle(36.5f, 201.5f, 37, 37);
        toggleVibrateBounds = new Rectangle(81.5f, 201.5f, 37, 37);
        // restartBounds spans x 177 to 311 and y 0 to 83, covering the restart icon drawn at (240,
        // 50) in the pause menu.
        restartBounds=new Rectangle(177, 0, 134, 83);
        // Top-right 64 by 64 square, x 416 to 480 and y 256 to 320, around the pause icon drawn at
        // (458, 267).
        pauseBounds=new Rectangle(416, 256, 64, 64);
        resumeBounds=new Rectangle(177, 165, 125, 69);
        booksBounds=new Rectangle(0, 0, 128, 64);
        hutBounds=new Rectangle(370, 0, 78, 80);

        // The shot buttons sit bottom right. shotBounds spans x 415 to 465, bigShotBounds 345 to
        // 395 and biggerShotBounds 300 to 340, matching the icons drawn at x 435, 365 and 320.
        bigShotBounds=new Rectangle(345, 0, 50, 80);
        biggerShotBounds=new Rectangle(300, 0, 40, 60);
        shotBounds=new Rectangle(415, 0, 50, 80);
        leftBounds=new Rectangle(0, 0, 64, 64);
        rightBounds=new Rectangle(64, 0, 64, 64);
        upBounds=new Rectangle(0, 64, 64, 64);
        // Same square as leftBounds. In side mode the rotated navigation graphic puts "down" where
        // "left" is in vertical mode.
        downBounds=new Rectangle(0, 0, 64, 64);

        // These areas surround the two touch pointers drawn at (80, 100) and (400, 100) while
        // GoingUp.
        leftActorBounds=new Rectangle(64, 75, 120, 120);
        rightActorBounds=new Rectangle(345, 80, 100, 100);
        toggleControlBounds=new Rectangle(319, 95, 142, 133);
        // Score starts at 0 and lives at Ship.Lives. Later changes to world.score, Ship.Lives or
        // world.waves trigger a rebuild of scoreString.
        lastScore = 0;
        lastLives=Ship.Lives;
        lastWaves = world.waves;
        scoreString = String.valueOf(lastScore);
        // The saved bests are read once. Comparisons later in the session use these copies.
        oldScore = preferenceListener.loadScores();
        oldGameSecTime=preferenceListener.loadGameBestTimeSec();

        // The ship track starts here if music is enabled. shipMusicPlaying is cleared again at the
        // end of the constructor, so the first running frame with Ship.CanBeControlled calls
        // music.play() and sets the flag.
        music = game.getAudio().newMusic("truth_of_the_legend.ogg");
        music.setLooping(true);
        music.setVolume(0.8f);
        if (preferenceListener.loadMusicEnabled()) music.play();
        shipMusicPlaying=true;
        profMusic=game.getAudio().newMusic("artifact.ogg");
        profMusic.setLooping(true);
        profMusic.setVolume(1.0f);
        anokyeMusic=game.getAudio().newMusic("tafi_maradi.ogg");
        anokyeMusic.setLooping(true);
        anokyeMusic.setVolume(0.7f);
        shakaMusic=game.getAudio().newMusic("hitman.ogg");
        shakaMusic.setLooping(true);
        shakaMusic.setVolume(1.0f);
        alienHissing=false;
        alienHiss=game.getAudio().newMusic("evil_laugh.ogg");
        alienHiss.setLooping(true);
        alienHiss.setVolume(0.5f);

        // The lights are only enabled in present during pause and game over; while running they
        // are not applied.
        ambientLight = new AmbientLight();
        ambientLight.setColor(0.0f, 0.0f, 0.0f, 0.0f);
        directionalLight = new DirectionalLight();
        directionalLight.setDirection(0, -0.5f, 0);

        // musicEnabled gates track switching in updateRunning, while most other music checks call
        // loadMusicEnabled again instead of reading this field.
        soundEnabled = preferenceListener.loadSoundEnabled();
        musicEnabled = preferenceListener.loadMusicEnabled();
        vibrateEnabled = preferenceListener.loadVibrateEnabled();
        touchEnabled = preferenceListener.loadTouchEnabled();

        // Clears the playing flags so the first call to updateRunning picks the track for
        // whichever actor currently has control.
        touched=false;
        profMusicPlaying=false;
        anokyeMusicPlaying=false;
        shakaMusicPlaying=false;
        shipMusicPlaying=false;

    }

    /**
     * Runs once per frame before present. Only the branch for the current State runs.
     */
    @Override
    public void update(float deltaTime) {
        switch (State){
            case GAME_RUNNING:
                updateRunning(deltaTime);
                break;
            case GAME_PAUSED:
                updatePaused();
                break;
            case GAME_OVER:
                updateGameOver(deltaTime);
                break;
        }
    }

    /**
     * Acts only on TOUCH_UP events, so each menu item fires on release. Down and drag events just
     * set touched and skip to the next event. Every area is tested separately for each release.
     */
    private void updatePaused() {
        List<Input.TouchEvent> events = game.getInput().getTouchEvents();
        int len = events.size();
        for (int i=0; i<len; i++){
            try{
                event = events.get(i);
                // The try covers only reading the event. Hit testing below uses the event field.
                if(event.type == Input.TouchEvent.TOUCH_UP) touched=false;
                if(event.type != Input.TouchEvent.TOUCH_UP) { touched=true; continue; }
            }catch (Exception e){}

            // Converts screen pixels to the 480 by 320 GUI coordinates the bounds are defined in.
            guiCam.touchToWorld(touchPoint.set(event.x, event.y));
            // Only switches State back. The next update call then runs updateRunning.
            if (OverlapTester.pointInRectangle(resumeBounds, touchPoint)) {
                JAssets.playSound(JAssets.clickSound);
                State = GAME_RUNNING;
            }
            // Opens the store screen and resets the statics through cleanUp. Tracks are stopped
            // only when the saved music setting is on.
            if (OverlapTester.pointInRectangle(hutBounds, touchPoint)) {
                preferenceListener.showInterstitial();
                JAssets.playSound(JAssets.clickSound);
                game.setScreen(new StoreScreen(game));cleanUp();
                if (preferenceListener.loadMusicEnabled()) {
                    if (shipMusicPlaying) music.stop();
                    if (profMusicPlaying) profMusic.stop();
                    if (anokyeMusicPlaying) anokyeMusic.stop();
                    if (shakaMusicPlaying) shakaMusic.stop();
                    if (alienHissing) alienHiss.stop();
                }
            }
            if (OverlapTester.pointInRectangle(booksBounds, touchPoint)) {
                preferenceListener.showInterstitial();
                JAssets.playSound(JAssets.clickSound);
                game.setScreen(new BooksScreen(game));cleanUp();
                if (preferenceListener.loadMusicEnabled()) {
                    if (shipMusicPlaying) music.stop();
                    if (profMusicPlaying) profMusic.stop();
                    if (anokyeMusicPlaying) anokyeMusic.stop();
                    if (shakaMusicPlaying) shakaMusic.stop();
                    if (alienHissing) alienHiss.stop();
                }
            }

            // Each toggle is saved at once, so the choice persists even if the session ends
            // without returning to the running state.
            if (OverlapTester.pointInRectangle(toggleSoundBounds, touchPoint)) {
                soundEnabled = !soundEnabled;
                preferenceListener.saveSoundEnabled(soundEnabled);
                JAssets.playSound(JAssets.clickSound);
            }

            // After saving the flipped value, the tracks flagged as playing are paused or played
            // to match it. The new setting is read back from preferences rather than from
            // musicEnabled.
            if (OverlapTester.pointInRectangle(toggleMusicBounds, touchPoint)) {
                musicEnabled = !musicEnabled;
                preferenceListener.saveMusicEnabled(musicEnabled);
                JAssets.playSound(JAssets.clickSound);
                if (!preferenceListener.loadMusicEnabled()) {
                    if (shipMusicPlaying) music.pause();
                    if (profMusicPlaying) profMusic.pause();
                    if (anokyeMusicPlaying) anokyeMusic.pause();
                    if (shakaMusicPlaying) shakaMusic.pause();
                }
                if (preferenceListener.loadMusicEnabled()) {
                    if (shipMusicPlaying) music.play();
                    if (profMusicPlaying) profMusic.play();
                    if (anokyeMusicPlaying) anokyeMusic.play();
                    if (shakaMusicPlaying) shakaMusic.play();
                }
            }

            if (OverlapTester.pointInRectangle(toggleVibrateBounds, touchPoint)) {
                vibrateEnabled = !vibrateEnabled;
                preferenceListener.saveVibrateEnabled(vibrateEnabled);
                JAssets.playSound(JAssets.clickSound);
            }

            // Restarting goes through TipsScreen with the same cleanUp and music stops as the
            // store and books exits.
            if (OverlapTester.pointInRectangle(restartBounds, touchPoint)) {
                JAssets.playSound(JAssets.clickSound);
                game.setScreen(new TipsScreen(game));cleanUp();
                if (preferenceListener.loadMusicEnabled()) {
                    if (shipMusicPlaying) music.stop();
                    if (profMusicPlaying) profMusic.stop();
                    if (anokyeMusicPlaying) anokyeMusic.stop();
                    if (shakaMusicPlaying) shakaMusic.stop();
                    if (alienHissing) alienHiss.stop();
                }

            }
            // The new control mode takes effect on the next running frame, where
            // calculateInputAcceleration reads touchEnabled.
            if(OverlapTester.pointInRectangle(toggleControlBounds, touchPoint)){
                touchEnabled=!touchEnabled;
                preferenceListener.saveTouchEnabled(touchEnabled);
                JAssets.playSound(JAssets.clickSound);
            }
        }
    }

    /**
     * Order per frame: switch music to the controlled actor, add time, handle touches, step the
     * world, refresh the score text, run the game-over descent, then scroll the background.
     */
    private void updateRunning(float deltaTime) {
    // Priority is Prof, Shaka, Anokye, then Ship. Each branch runs once when its actor gains
    // control, because its playing flag then blocks it. Example: when Prof.CanBeControlled turns
    // true, the ship, Anokye and Shaka tracks pause, profMusic plays, and later frames skip every
    // branch until another actor takes over.
    if(musicEnabled) {
        if (Prof.CanBeControlled && !profMusicPlaying) {
            music.pause(); anokyeMusic.pause(); shakaMusic.pause();
            profMusic.play();
            shipMusicPlaying=false; anokyeMusicPlaying=false; shakaMusicPlaying=false;
            profMusicPlaying=true;
        }
        else if (Shaka.CanBeControlled && !shakaMusicPlaying) {
            music.pause(); profMusic.pause(); anokyeMusic.pause();
            shakaMusic.play();
            shipMusicPlaying=false; anokyeMusicPlaying=false; profMusicPlaying=false;
            shakaMusicPlaying=true;
        }
        else if (Anokye.CanBeControlled && !anokyeMusicPlaying) {
            music.pause();
            anokyeMusic.play();
            shakaMusic.pause(); profMusic.pause();
            shipMusicPlaying=false; shakaMusicPlaying=false; profMusicPlaying=false;
            anokyeMusicPlaying=true;
        }
        else if (Ship.CanBeControlled && !shipMusicPlaying) {
            music.play();
            anokyeMusic.pause(); shakaMusic.pause(); profMusic.pause();
            anokyeMusicPlaying=false; shakaMusicPlaying=false; profMusicPlaying=false;
            shipMusicPlaying=true;
        }
    }
        // Only running frames add to the session time, so pausing stops the clock.
        gameTimeElapsed += deltaTime;

        // Dismissed every running frame while the shared dialog reference is non-null.
        if (JAssets.ProgressD != null) {
            JAssets.ProgressD.dismiss();
        }
        // Touch events are handled in order. A TOUCH_UP first clears Shaka's fight and angle, then
        // goes to the tap handling in the else branch below.
        List<Input.TouchEvent> events = game.getInput().getTouchEvents();
        int len = events.size();
        for (int i=0; i<len; i++){
            event = events.get(i);
            // Releasing any finger ends Shaka's fight and resets its angle to 0.
            if(event.type == Input.TouchEvent.TOUCH_UP){
                touched=false;
                world.shaka.fight = false;
                world.shaka.shakaAngle=0;}
            // Down and drag events only matter in side mode: a TOUCH_DOWN inside shotBounds while
            // Shaka has control starts the fight and its sound.
            if(event.type != Input.TouchEvent.TOUCH_UP){
                touched=true;
                guiCam.touchToWorld(touchPoint.set(event.x, event.y));
                if(GoingRight && event.type == Input.TouchEvent.TOUCH_DOWN && OverlapTester.pointInRectangle(shotBounds, touchPoint)){
                    if(Shaka.CanBeControlled && OverlapTester.pointInRectangle(shotBounds, touchPoint)) {
                        world.shaka.fight = true;
                        JAssets.playSound(JAssets.fightSound);
                    }
                }
            }
            else
            {
                // All tap actions below fire on TOUCH_UP, using the release position.
                guiCam.touchToWorld(touchPoint.set(event.x, event.y));
                // Actor switching only happens while scrolling up. Left cycles ship to prof, prof
                // to ship, and anokye to prof. Right cycles ship to anokye, prof to anokye, and
                // anokye to ship. This code only changes World.Subject and clears CanBeControlled
                // flags; it sets no flag true.
                if(GoingUp){
                    if(OverlapTester.pointInRectangle(leftActorBounds, touchPoint)) {
                        JAssets.playSound(JAssets.clickSound);
                        if (World.Subject.equals("ship") && Ship.CanBeControlled) {
                            World.Subject = "prof";
                            Ship.CanBeControlled = false;
                            Anokye.CanBeControlled = false;

                        } else if (World.Subject.equals("prof") && !Ship.CanBeControlled) {
                            World.Subject = "ship";
                            Anokye.CanBeControlled = false;
                            Prof.CanBeControlled = false;

                        } else if (World.Subject.equals("anokye") && !Ship.CanBeControlled) {
                            World.Subject = "prof";
                            Anokye.CanBeControlled = false;
                        }
                    }
                    // A release over both actor areas is impossible, as they do not overlap (x 64
                    // to 184 against 345 to 445).
                    if(OverlapTester.pointInRectangle(rightActorBounds, touchPoint)) {
                        JAssets.playSound(JAssets.clickSound);
                        if (World.Subject.equals("ship") && Ship.CanBeControlled) {
                            World.Subject = "anokye";
                            Ship.CanBeControlled = false;
                            Prof.CanBeControlled = false;

                        } else if (World.Subject.equals("prof") && !Ship.CanBeControlled) {
                            World.Subject = "anokye";
                            Prof.CanBeControlled = false;

                        } else if (World.Subject.equals("anokye") && !Ship.CanBeControlled) {
                            World.Subject = "ship";
                            Prof.CanBeControlled = false;
                            Anokye.CanBeControlled = false;
                        }
                    }
                }
                // The rest of this frame still runs. The paused branch takes over on the next
                // update.
                if(OverlapTester.pointInRectangle(pauseBounds, touchPoint)){
                    JAssets.playSound(JAssets.clickSound);
                    State=GAME_PAUSED; }
                // Checked in order, so when Ship.CanBeControlled is true the Prof and Anokye
                // actions are skipped even if their flags are also set.
                if(Ship.CanBeControlled){
                    if(OverlapTester.pointInRectangle(shotBounds, touchPoint))world.shot();
                    // "baptizer" adds the big shot and "knock" adds both the big and bigger shots.
                    // The plain shot is always available to the ship.
                    if(ShipType.equals("baptizer")){
                        if(OverlapTester.pointInRectangle(bigShotBounds, touchPoint))world.shotBig(); }
                    else if(ShipType.equals("knock")){
                        if(OverlapTester.pointInRectangle(bigShotBounds, touchPoint))world.shotBig();
                        if(OverlapTester.pointInRectangle(biggerShotBounds, touchPoint))world.shotBigger(); }            }
                else if(Prof.CanBeControlled && world.prof.state==0 && !ToRightScreenCameraSwag) {
                    if (OverlapTester.pointInRectangle(shotBounds, touchPoint)) {
                        world.shotKey(); } }
                else if(Anokye.CanBeControlled && world.anokye.state==0){
                    if (OverlapTester.pointInRectangle(shotBounds, touchPoint)){
                        world.anokye.drum();
                        JAssets.playSound(JAssets.clickSound); } }
            }
        }
        // The acceleration is computed fresh each frame from held touches or the accelerometer,
        // not from the events handled above.
        world.update(deltaTime, calculateInputAcceleration());

        // Rebuilding the string only on change avoids allocating a new String every frame.
        if (Ship.Lives != lastLives || world.score != lastScore || world.waves != lastWaves) {
            lastLives=Ship.Lives;
            lastScore = world.score;
            lastWaves = world.waves;
            scoreString = String.valueOf(lastScore);
            }

        // On game over, the ship and the three actors sink 12 units per second in y, and also 8
        // per second in z when GoingUp, until the ship falls to y -14. Example: from y 0 that
        // takes about 14 / 12, so roughly 1.17 seconds, before State becomes GAME_OVER.
        if (World.IsGameOver()) {
            if (world.ship.position.y > -14) {
                world.ship.position.y -= 12 * deltaTime;

                world.shaka.position.y -= 12 * deltaTime;
                world.anokye.position.y -= 12 * deltaTime;
                world.prof.position.y -= 12 * deltaTime;
                if(GoingUp){
                    world.ship.position.z -= 8 * deltaTime;
                    world.shaka.position.z -= 8 * deltaTime;
                    world.anokye.position.z -= 8 * deltaTime;
                    world.prof.position.z -= 8 * deltaTime;
                }
            } else {
                // Game-over handling starts on the next update. Until then this branch keeps
                // running each frame.
                preferenceListener.resumeAdView();
                State = GAME_OVER;
            }
        }



        /**
         * level background scrolling part
         */
        if(!GoingUp && !GoingDown) {
            // In side mode bg1X moves left from 240. Once it is at or below -240 it snaps back to
            // 240, and bgVel gains 1. Example at bgVel 290 and 60 frames per second: about 4.8
            // units per frame, so about 1.66 seconds per 480-unit wrap.
            if(GoingRight){bg1Y=160;bg2Y=160;
                if (bg1X > -240) bg1X -= bgVel * deltaTime;
                else { bg1X = 240; bgVel += 1; if(GoingRightCounter<1000000000)GoingRightCounter++; }
                // Keeps the second copy exactly one screen width to the right, so the view is
                // always covered as bg1 slides out.
                bg2X = bg1X + 480; }
            else if(GoingLeft){bg1Y=160;bg2Y=160;
                if (bg1X < 720) bg1X += bgVel * deltaTime;
                else { bg1X = 240; bgVel += 3; }
                bg2X = bg1X - 480; }
        }
        else {
            // In vertical mode both copies stay centred horizontally and bg1Y falls from 160. A
            // drop below -160 snaps it to 160 in the same frame, so the copies never leave a gap.
            bg1X=240; bg2X=240;
            if (bg1Y > -160) {
                bg1Y -= bgVel * deltaTime;
                if (bg1Y < -160)
                    bg1Y = 160; } //repeat
            else { bg1Y = 160; bgVel += 0.5f; }
            // Places the second copy one screen height above the first.
            bg2Y = bg1Y + 320;
        }
            }

    /**
     * In touch mode it checks pointers 0 and 1. The last matching button wins, so with one finger
     * on left and one on right the result is the right-hand value. It returns 0 when no button is
     * held. At level 0, SHIP_VELOCITY is 25, so a held button gives plus or minus 5.
     */
    private float calculateInputAcceleration() {
        float accelX=0;
        if(touchEnabled){
            for (int i=0; i<2; i++){
            if (game.getInput().isTouchDown(i)){
                guiCam.touchToWorld(touchPoint.set(game.getInput().getTouchX(i), game.getInput().getTouchY(i)));
            if(GoingUp){
                // While GoingUp, left gives a negative value and right a positive one.
                if(OverlapTester.pointInRectangle(leftBounds, touchPoint))accelX=-Ship.SHIP_VELOCITY/5;
                if(OverlapTester.pointInRectangle(rightBounds, touchPoint))accelX=Ship.SHIP_VELOCITY/5; }
            else if(GoingRight){
                // In side mode, up maps to the negative value and down to the positive one,
                // reusing the same single axis.
                if(OverlapTester.pointInRectangle(upBounds, touchPoint))accelX=-Ship.SHIP_VELOCITY/5;
                if(OverlapTester.pointInRectangle(downBounds, touchPoint))accelX=Ship.SHIP_VELOCITY/5; }
                }
            }
        }
        else accelX = -game.getInput().getAccelY();
        return accelX;
            }

    /**
     * Runs each game-over frame. It saves a beaten high score, swaps the music to the alien track
     * once, advances the victory animation clock, and waits for a tap on the restart icon.
     */
    private void updateGameOver(float deltaTime) {
        // Compared against the score loaded at construction, not against any value saved during
        // this session.
        if(lastScore>oldScore) preferenceListener.saveScores(lastScore);
        // alienHissing makes the swap run once. If music is disabled, no track is stopped or
        // started here.
        if(!alienHissing && preferenceListener.loadMusicEnabled()){
            if (shipMusicPlaying) music.stop();
            if (profMusicPlaying) profMusic.stop();
            if (anokyeMusicPlaying) anokyeMusic.stop();
            if (shakaMusicPlaying) shakaMusic.stop();
            alienHiss.play(); alienHissing=true;
                }

        alienVicAnimStateTime += deltaTime;

        List<Input.TouchEvent> events = game.getInput().getTouchEvents();
        int len = events.size();
        for (int i=0; i<len; i++) {
            // A fresh local is used here, so the field event read by present keeps the last event
            // from the running or paused state.
            Input.TouchEvent event = null;
            try {
                event = events.get(i);
            } catch (Exception e) {}
            // Only releases count. resumeBounds spans x 177 to 302 and y 165 to 234, which covers
            // the restart icon drawn at (240, 200) with size 100 by 58.
            if(event.type == Input.TouchEvent.TOUCH_UP) {
                guiCam.touchToWorld(touchPoint.set(event.x, event.y));
                if (OverlapTester.pointInRectangle(resumeBounds, touchPoint)) {
                    preferenceListener.showInterstitial();
                    JAssets.playSound(JAssets.clickSound);
                    game.setScreen(new TipsScreen(game));cleanUp();
                    if (preferenceListener.loadMusicEnabled()) {
                        if (shipMusicPlaying) music.stop();
                        if (profMusicPlaying) profMusic.stop();
                        if (anokyeMusicPlaying) anokyeMusic.stop();
                        if (shakaMusicPlaying) shakaMusic.stop();
                        if (alienHissing) alienHiss.stop();
                    }
                    }
            }
        }

    }

    /**
     * Resets the statics this screen changed so the next GameScreen or another screen starts from
     * defaults: all four direction flags false, bgVel 290, and the two scrolling velocities at 7
     * and 2.5. Every screen change in this class calls it straight after setScreen.
     */
    private void cleanUp(){
        preferenceListener.resumeAdView();
        GameScreenOn=false;
        GoingRight=false;
        GoingLeft=false;
        GoingUp=false;
        GoingDown=false;
        bgVel=290;
        SideScrollingObjectsEnemies.VELOCITY=7f;
        ScrollingObject.VELOCITY=2.5f;
    }

    /**
     * Draw order: clear, background, optional full-screen lightning, the world through renderer,
     * the overlay for the current State, then the touch pointer on top.
     */
    @Override
    public void present(float deltaTime) {
        GL10 gl = glGraphics.getGL();
        // Clears depth as well as colour, because renderer.render draws the world between the 2D
        // layers.
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

        guiCam.setViewportAndMatrices();
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        // Lighting stays on through renderer.render and the state overlay, and is switched off
        // again after them.
        if (State == GAME_PAUSED || State == GAME_OVER) {
            gl.glEnable(GL10.GL_LIGHTING);
            ambientLight.enable(gl);
            directionalLight.enable(gl, GL10.GL_LIGHT0);

        }
        // While paused, one background copy is drawn centred and still; otherwise the two scrolled
        // copies are drawn.
        if(GoingUp || GoingDown) {
            batcher.beginBatch(JAssets.levelOneBg);
            if (State == GAME_PAUSED)
                batcher.drawSprite(240, 160, 480, 320, JAssets.levelOneUpBgRegion);
            else {
                batcher.drawSprite(bg1X, bg1Y, 480, 320, JAssets.levelOneUpBgRegion);
                batcher.drawSprite(bg2X, bg2Y, 480, 320, JAssets.levelOneUpBgRegion); }
            batcher.endBatch(); }
        else if(GoingRight || GoingLeft){
            batcher.beginBatch(JAssets.levelOneRightBg);
            if (State == GAME_PAUSED)
                batcher.drawSprite(240, 160, 480, 320, JAssets.levelOneRightBgRegion);
            else {
                batcher.drawSprite(bg1X, bg1Y, 480, 320, JAssets.levelOneRightBgRegion);
                batcher.drawSprite(bg2X, bg2Y, 480, 320, JAssets.levelOneRightBgRegion); }
            batcher.endBatch();
            batcher.beginBatch(JAssets.items10);
            if (State == GAME_PAUSED)
                batcher.drawSprite(240, 90, 480, 42, JAssets.bridgeRegion);
            else {
                batcher.drawSprite(bg1X, 80, 480, 42, JAssets.bridgeRegion);
                batcher.drawSprite(bg2X, 80, 480, 42, JAssets.bridgeRegion); }
            batcher.endBatch(); }

        // The lightning overlay for Shaka's fight uses Anokye's stateTime as its animation clock
        // and is hidden while paused.
        if(world.shaka.fight && State!=GAME_PAUSED){
            batcher.beginBatch(JAssets.items10);
            // The second argument 0 selects the animation's first play mode, as passed to
            // getKeyFrame here and elsewhere in this class.
            TextureRegion keyFrame = JAssets.bgLighteningAnim.getKeyFrame(world.anokye.stateTime, 0);
            batcher.drawSprite(240, 160, 480, 320, keyFrame);
            batcher.endBatch(); }

        // Texturing and blending are switched off before renderer.render. Each present* method and
        // the pointer layer turn them back on for their own 2D drawing.
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_BLEND);
        renderer.render(world, deltaTime);

        // The HUD for the current state is drawn on top of the world.
        switch (State){
            case GAME_RUNNING:
                presentRunning();
                break;
            case GAME_PAUSED:
                presentPaused();
                break;
            case GAME_OVER:
                presentGameOver();
                break;
        }
        if (State == GAME_PAUSED || State == GAME_OVER) {
            gl.glDisable(GL10.GL_LIGHTING);
        }
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        // Uses the field event, which holds the last touch processed by whichever update branch
        // ran. The pointer is 280 by 280, centred on that point.
        if(touched) {
            batcher.beginBatch(JAssets.items3);
            guiCam.touchToWorld(touchPoint.set(event.x, event.y));
            batcher.drawSprite(touchPoint.x, touchPoint.y, 280, 280, JAssets.touchPointerRegion);
            batcher.endBatch(); }
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_BLEND);
    }

    /**
     * Pause HUD: score with medal, lives with heart, restart, play, books and hut icons, and the
     * four toggles. Positions line up with the bounds set in the constructor.
     */
    private void presentPaused() {
        GL10 gl = glGraphics.getGL();
        guiCam.setViewportAndMatrices();
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL10.GL_TEXTURE_2D);

        // The score and lives text are drawn in the same batch as the icons, because they share
        // the items3 texture.
        batcher.beginBatch(JAssets.items3);
        JAssets.font.drawText(batcher, scoreString, 25, 270);
        batcher.drawSprite(12, 270, 15, 15, JAssets.medalRegion);
        batcher.drawSprite(398, 267, 36, 15, JAssets.heartRegion);
        JAssets.font.drawText(batcher, ""+lastLives, 427, 265);
        batcher.drawSprite(240, 50, 100, 58, JAssets.restartRegion); //restart
        batcher.endBatch();

        batcher.beginBatch(JAssets.items);
        batcher.drawSprite(240, 200, 112, 67, JAssets.playRegion);
        batcher.drawSprite(70, 50, 92, 64, JAssets.calabashSmallClosedRegion);
        batcher.drawSprite(410, 50, 73, 75, JAssets.hutRegion);
        batcher.endBatch();

        // Each toggle icon shows the current field value. Example: with music off,
        // musicToggleOffRegion is drawn at (55, 220), inside toggleMusicBounds.
        batcher.beginBatch(JAssets.items1);
        if (soundEnabled)
            batcher.drawSprite(20, 220, 20, 33, JAssets.soundToggleOnRegion);
        else
            batcher.drawSprite(20, 220, 20, 33, JAssets.soundToggleOffRegion);
        if (musicEnabled)
            batcher.drawSprite(55, 220, 37, 37, JAssets.musicToggleOnRegion);
        else
            batcher.drawSprite(55, 220, 37, 37, JAssets.musicToggleOffRegion);
        if (vibrateEnabled)
            batcher.drawSprite(100, 220, 37, 37, JAssets.vibrateToggleOnRegion);
        else
            batcher.drawSprite(100, 220, 37, 37, JAssets.vibrateToggleOffRegion);
        // The control icon changes size with the mode: 119 by 67 in touch mode, 132 by 123 in tilt
        // mode.
        if(touchEnabled)
            batcher.drawSprite(390, 190, 119, 67, JAssets.controlToggleOffRegion);
        else
            batcher.drawSprite(390, 190, 132, 123, JAssets.controlToggleOnRegion);
        batcher.endBatch();

        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_BLEND);
    }

    /**
     * Running HUD: steering pad, pause button, score and lives, the action icons for the
     * controlled actor, the actor-switch pointers, and the Anokye lightning.
     */
    private void presentRunning() {
        GL10 gl = glGraphics.getGL();
        guiCam.setViewportAndMatrices();
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL10.GL_TEXTURE_2D);

        // The steering pad is drawn only in touch mode. In side mode it is rotated -90 degrees and
        // moved to the left edge over the up and down buttons. With neither direction set, nothing
        // is drawn.
        if(touchEnabled) {
            batcher.beginBatch(JAssets.items1);
            if (GoingUp)
                batcher.drawSprite(80, 32, 110, 45, JAssets.gameNavRegion);
            else if (GoingRight)
                batcher.drawSprite(23, 64, 110, 45, -90, JAssets.gameNavRegion);
            batcher.endBatch();
        }

        // Pause, score and lives share the items3 texture, so they go in one batch.
        batcher.beginBatch(JAssets.items3);
        batcher.drawSprite(458, 267, 17, 25, JAssets.pauseButtonRegion);
        JAssets.font.drawText(batcher, scoreString, 25, 270);
        batcher.drawSprite(12, 270, 15, 15, JAssets.medalRegion);
        batcher.drawSprite(398, 267, 36, 15, JAssets.heartRegion);
        JAssets.font.drawText(batcher, ""+lastLives, 427, 265);
        // Each icon sits over its button area. For example, the plain shot icon drawn at (435, 40)
        // lies inside shotBounds, which spans x 415 to 465.
        if(Ship.CanBeControlled){
            batcher.drawSprite(435, 40, 45, 75, JAssets.nakedShotRegion);
            if(ShipType.equals("baptizer")) batcher.drawSprite(365, 40, 40, 70, JAssets.baptizerShotRegion);
            else if(ShipType.equals("knock")) {
                batcher.drawSprite(365, 40, 40, 70, JAssets.baptizerShotRegion);
                batcher.drawSprite(320, 40, 40, 60, JAssets.knockShotRegion);}}
        // These use the same spot. If more than one CanBeControlled flag is set, their icons are
        // drawn on top of each other in this order.
        if(Prof.CanBeControlled) batcher.drawSprite(435, 40, 69, 92, JAssets.bookShotRegion);
        if(Anokye.CanBeControlled) batcher.drawSprite(435, 40, 45, 75, JAssets.drumShotRegion);
        if(Shaka.CanBeControlled) batcher.drawSprite(435, 40, 45, 75, JAssets.spearShotRegion);

        // Marks the two actor-switch areas, which are active under the same GoingUp condition in
        // updateRunning.
        if(GoingUp && !ToRightScreenCameraSwag) {
            batcher.drawSprite(80, 100, 140, 140, JAssets.touchPointerRegion);
            batcher.drawSprite(400,100, 140, 140, JAssets.touchPointerRegion);
        }
        batcher.endBatch();

        // Full-screen lightning while Anokye has control, timed by Anokye's stateTime.
        if (Anokye.CanBeControlled && State != GAME_PAUSED) {
            batcher.beginBatch(JAssets.items10);
            TextureRegion keyFrame = JAssets.bgLighteningAnim.getKeyFrame(world.anokye.stateTime, 0);
            batcher.drawSprite(240, 160, 480, 320, keyFrame);
            batcher.endBatch();
        }
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_BLEND);
    }

    /**
     * Game-over results: current time and distance on the left, and the better of the saved and
     * current values on the right. Times under 60 seconds show whole seconds; longer ones show
     * whole minutes.
     */
    private void presentGameOver() {
        GL10 gl = glGraphics.getGL();
        guiCam.setViewportAndMatrices();
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL10.GL_TEXTURE_2D);

        batcher.beginBatch(JAssets.items3);
        batcher.drawSprite(240, 200, 100, 58, JAssets.restartRegion); //restart
        JAssets.font.drawText(batcher, scoreString, 25, 260);
        batcher.drawSprite(12, 260, 15, 15, JAssets.medalRegion);
        batcher.endBatch();

        // The cast applies before the division, so this is integer division of whole seconds.
        // Example: 135.7 seconds gives 135 / 60 = 2, shown as "2" with the minutes label and
        // reported as "2 minutes".
        if(gameTimeElapsed >= 60) {
            timeSecCovered=String.valueOf((int) gameTimeElapsed / 60);
            valvobexTimeSecCovered=String.valueOf((int) gameTimeElapsed / 60)+" minutes";
            batcher.beginBatch(JAssets.items9);
            batcher.drawSprite(170, 260, 260/9f, 75/9f, JAssets.minRegion);
            batcher.endBatch(); }
        else { timeSecCovered=String.valueOf((int) gameTimeElapsed);
            valvobexTimeSecCovered=String.valueOf((int) gameTimeElapsed)+" seconds";
            batcher.beginBatch(JAssets.items9);
            batcher.drawSprite(170, 260, 245/9f, 60/9f, JAssets.secRegion);
            batcher.endBatch(); }

        batcher.beginBatch(JAssets.items3);
        JAssets.font.drawText(batcher, timeSecCovered, 125, 260);
        // Distance is whole seconds divided by 10. Example: 135.7 seconds shows 13.
        JAssets.font.drawText(batcher, String.valueOf((int) gameTimeElapsed / 10), 125, 240);
        batcher.endBatch();
        batcher.beginBatch(JAssets.items9);
        batcher.drawSprite(180, 240, 490/9f, 70/9f, JAssets.metresRegion);
        batcher.endBatch();

        // When the saved time is longer, it is shown as the best, formatted the same way.
        // Otherwise the current time is shown as the best and saved through the listener.
        if (oldGameSecTime > gameTimeElapsed) {
            if(oldGameSecTime >= 60) {
                oldTimeSecCovered=String.valueOf((int) oldGameSecTime / 60);
                valvobexOldTimeSecCovered=String.valueOf((int) oldGameSecTime / 60)+" minutes";
                batcher.beginBatch(JAssets.items9);
                batcher.drawSprite(390, 260, 260/9f, 75/9f, JAssets.minRegion);
                batcher.endBatch(); }
            else { oldTimeSecCovered=String.valueOf((int) oldGameSecTime);
                valvobexOldTimeSecCovered=String.valueOf((int) oldGameSecTime)+" seconds";
                batcher.beginBatch(JAssets.items9);
                batcher.drawSprite(390, 260, 245/9f, 60/9f, JAssets.secRegion);
                batcher.endBatch(); }
            batcher.beginBatch(JAssets.items3);
            JAssets.font.drawText(batcher, oldTimeSecCovered, 350, 260);
            JAssets.font.drawText(batcher, String.valueOf((int) oldGameSecTime / 10), 350, 240);
            batcher.endBatch(); }
        else{
            // The current session is the best, so the right column reuses timeSecCovered, which
            // was already set above.
            if(gameTimeElapsed >= 60) {
                batcher.beginBatch(JAssets.items9);
                batcher.drawSprite(390, 260, 260/9f, 75/9f, JAssets.minRegion);
                batcher.endBatch(); }
            else {
                batcher.beginBatch(JAssets.items9);
                batcher.drawSprite(390, 260, 245/9f, 60/9f, JAssets.secRegion);
                batcher.endBatch(); }
            preferenceListener.saveGameBestTimeSec(gameTimeElapsed);
            batcher.beginBatch(JAssets.items3);
            JAssets.font.drawText(batcher, timeSecCovered, 350, 260);
            JAssets.font.drawText(batcher, String.valueOf((int) gameTimeElapsed / 10), 350, 240);
            batcher.endBatch();
        }
        batcher.beginBatch(JAssets.items9);
        batcher.drawSprite(405, 240, 490/9f, 70/9f, JAssets.metresRegion);
        batcher.endBatch();

        // The results are sent once, chosen the same way as the drawn best values, and then
        // scringoed blocks the calls on later frames.
        if(!scringoed){
        preferenceListener.attainedTime("Akonfem", valvobexTimeSecCovered);
        preferenceListener.attainedDistance("Akonfem", String.valueOf((int) gameTimeElapsed / 10)+"metres");
        if (oldGameSecTime > gameTimeElapsed) {
            preferenceListener.attainedBestTime("Akonfem", valvobexOldTimeSecCovered);
            preferenceListener.attainedBestDistance("Akonfem",String.valueOf((int) oldGameSecTime / 10)+"metres");
        }
        else{ preferenceListener.attainedBestTime("Akonfem", valvobexTimeSecCovered);
            preferenceListener.attainedBestDistance("Akonfem", String.valueOf((int) gameTimeElapsed / 10)+"metres");
        }
        preferenceListener.attainedPoints("Akonfem", scoreString);
        // A high score is reported only when it beats the score loaded at construction.
        if(lastScore>oldScore) preferenceListener.attainedHighScorePoints(scoreString);
        scringoed=true; }

        // The victory animation has three frames, each drawn higher (y 140, 170, 200). The left
        // copy uses a negative width to mirror it.
        batcher.beginBatch(JAssets.items2);
        TextureRegion frame = JAssets.alienVicAnim.getKeyFrame(alienVicAnimStateTime, 0);
        // Frames are matched by reference to the shared regions. A frame that is none of the three
        // draws nothing.
        if(frame == JAssets.alienVicRegion1){
            batcher.drawSprite(80, 140, -99, 91, frame);
            batcher.drawSprite(400, 140, 99, 91, frame);
        }
        else if(frame == JAssets.alienVicRegion2){
            batcher.drawSprite(80, 170, -99, 91, frame);
            batcher.drawSprite(400, 170, 99, 91, frame);
        }
        else if(frame == JAssets.alienVicRegion3){
            batcher.drawSprite(80, 200, -99, 100, frame);
            batcher.drawSprite(400, 200, 99, 100, frame);
        }
        batcher.endBatch();

        batcher.beginBatch(JAssets.items9);
        // The commander is drawn at two-thirds of its region size, and the label regions are
        // scaled down by 9.
        TextureRegion frame2 = JAssets.alienCommanderAnim.getKeyFrame(alienVicAnimStateTime, 0);
        batcher.drawSprite(240, 80, frame2.width/1.5f, frame2.height/1.5f, frame2);
        batcher.drawSprite(90, 260, 385/9f, 75/9f, JAssets.timeRegion);
        batcher.drawSprite(75, 240, 680/9f, 75/9f, JAssets.distanceRegion);
        batcher.drawSprite(300, 260, 710/9f, 75/9f, JAssets.bestTimeRegion);
        batcher.drawSprite(285, 240, 1040/9f, 75/9f, JAssets.bestDistanceRegion);
        batcher.endBatch();

        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_BLEND);
    }

    /**
     * Sets State to paused so the session returns to the pause menu. It saves a beaten score or
     * best time, then pauses either the game track in use or the alien track.
     */
    @Override
    public void pause() {
        State = GAME_PAUSED;
        if(lastScore>oldScore) preferenceListener.saveScores(lastScore);
        if(gameTimeElapsed>oldGameSecTime) preferenceListener.saveGameBestTimeSec(gameTimeElapsed);
        // With music disabled, nothing is playing, so nothing needs pausing.
        if (preferenceListener.loadMusicEnabled()) {
            if (!alienHissing) {
                if (shipMusicPlaying) music.pause();
                if (profMusicPlaying) profMusic.pause();
                if (anokyeMusicPlaying) anokyeMusic.pause();
                if (shakaMusicPlaying) shakaMusic.pause();
            } else
                alienHiss.pause();
        }
    }

    /**
     * Only restarts the music. State stays paused, so the player must tap resume to continue.
     */
    @Override
    public void resume() {
        if (preferenceListener.loadMusicEnabled()) {
            if (!alienHissing) {
                if (shipMusicPlaying) music.play();
                if (profMusicPlaying) profMusic.play();
                if (anokyeMusicPlaying) anokyeMusic.play();
                if (shakaMusicPlaying) shakaMusic.play();
            }
            else
                alienHiss.play();
        }
    }

    /**
     * Releases all five tracks and clears the playing flags, so later pause or resume calls on
     * this instance start no track.
     */
    @Override
    public void dispose() {
        music.dispose(); profMusic.dispose(); anokyeMusic.dispose(); shakaMusic.dispose(); alienHiss.dispose();
        shipMusicPlaying=false; profMusicPlaying=false; anokyeMusicPlaying=false; shakaMusicPlaying=false; alienHissing=false;
    }

}
