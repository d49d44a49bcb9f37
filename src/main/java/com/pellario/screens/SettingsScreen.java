/*
 * Settings menu that loads four on/off preferences (sound, music, vibrate, touch control) from the
 * game and lets the player flip each one by tapping its area. The game must implement
 * PreferenceListener. update turns each finger-up into a point in an 800x480 world, tests it
 * against the toggle rectangles and saves each flipped value straight back through the listener.
 * The back area shows an interstitial and switches to MainMenuScreen. present draws the
 * background, the labels and the on or off art chosen from the current flags, plus a pointer
 * sprite under the finger while update's touched flag is true.
 */
package com.pellario.screens;

import com.badlogic.androidgames.framework.Game;
import com.badlogic.androidgames.framework.Input.TouchEvent;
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

public class SettingsScreen extends GLScreen {
  
    boolean soundEnabled = true;
    boolean musicEnabled = true;
    boolean vibrateEnabled= true;
    boolean touchEnabled= false;
    PreferenceListener preferenceListener;
    
    Camera2D guiCam;
    SpriteBatcher batcher;
    Vector2 touchPoint;
    Rectangle removeAdsBounds;
    Rectangle toggleSoundBounds;
    Rectangle toggleMusicBounds;
    Rectangle toggleControlBounds;
    Rectangle toggleVibrateBounds;
    Rectangle backOrForwardBounds;
    /**
     * Static flag set true on construction and cleared when leaving for the main menu, so other
     * code can tell whether this screen is showing without holding a reference to it.
     */
    public static boolean SettingsScreenOn;
    private boolean touched;
    /**
     * Last touch event handled by update; present reads its coordinates for the pointer sprite. It
     * is non-null whenever touched is true, because touched only becomes true after an event has
     * been stored here.
     */
    TouchEvent event;
    
    public SettingsScreen(Game game) {
        super(game);
       SettingsScreenOn = true;
        // The cast throws ClassCastException if the Game does not implement PreferenceListener;
        // every load and save in this screen goes through this reference.
        preferenceListener = (PreferenceListener)game;
        soundEnabled = preferenceListener.loadSoundEnabled();
        touchEnabled = preferenceListener.loadTouchEnabled();
        vibrateEnabled = preferenceListener.loadVibrateEnabled();
        musicEnabled = preferenceListener.loadMusicEnabled();
        // Fixed 800x480 world, so all bounds and sprite positions below are in the same virtual
        // units at any screen resolution.
        guiCam = new Camera2D(glGraphics, 800, 480);
        batcher = new SpriteBatcher(glGraphics, 10);
        touchPoint = new Vector2();
        removeAdsBounds = new Rectangle(256.5f, 313, 287, 52);
        // Bounds are a lower-left corner plus width and height in world units. For example, the
        // sound area spans x 278..344 and y 213..305, which encloses the 33x46 toggle sprite
        // centred at (310, 243).
        toggleSoundBounds = new Rectangle(278, 213, 66, 92);
        toggleMusicBounds = new Rectangle( 630, 183, 120, 120);
        toggleControlBounds = new Rectangle(161, 25, 404, 200);
        toggleVibrateBounds = new Rectangle(657, 0, 168, 168);
        backOrForwardBounds = new Rectangle(0, 0, 102, 75);
        touched = false;
    }

    @Override
    public void update(float deltaTime) {
        // Only TOUCH_UP triggers actions, so a toggle flips once per tap rather than on every down
        // or drag event.
        List<TouchEvent> touchEvents = game.getInput().getTouchEvents();
        int len = touchEvents.size();
        for (int i = 0; i < len; i++) {
           event = touchEvents.get(i);
            // After the loop, touched reflects whether the last event of the frame left a finger
            // down, which decides whether present draws the pointer.
            if(event.type == TouchEvent.TOUCH_UP)
            {
             touched=false;
            }
            if(event.type != TouchEvent.TOUCH_UP)
            {
                touched = true;
            }else{
            // Converts screen pixels into the 800x480 world so the point can be compared with the
            // bounds.
            guiCam.touchToWorld(touchPoint.set(event.x, event.y));
            // the remove-ads area is hit-tested but has no action
            OverlapTester.pointInRectangle(removeAdsBounds, touchPoint);
            if (OverlapTester.pointInRectangle(toggleSoundBounds, touchPoint))
             {
                // Flip and persist at once, so the stored preference always matches the toggle on
                // screen even if the player leaves without tapping again.
                soundEnabled = !soundEnabled;
                 preferenceListener.saveSoundEnabled(soundEnabled);
                 JAssets.playSound(JAssets.clickSound);
             } 
            if (OverlapTester.pointInRectangle(toggleMusicBounds, touchPoint))
            {
                musicEnabled = !musicEnabled;
                preferenceListener.saveMusicEnabled(musicEnabled);
                JAssets.playSound(JAssets.clickSound);
            } 
            if (OverlapTester.pointInRectangle(toggleControlBounds, touchPoint))
            {
                touchEnabled = !touchEnabled;
                preferenceListener.saveTouchEnabled(touchEnabled);
                JAssets.playSound(JAssets.clickSound);
            } 
            if (OverlapTester.pointInRectangle(toggleVibrateBounds, touchPoint))
            {
                vibrateEnabled = !vibrateEnabled;
                preferenceListener.saveVibrateEnabled(vibrateEnabled);
                JAssets.playSound(JAssets.clickSound);
            }                          
            if (OverlapTester.pointInRectangle(backOrForwardBounds, touchPoint))
            {
                preferenceListener.showInterstitial();
                JAssets.playSound(JAssets.clickSound);
                // The loop keeps running after the screen switch, so any later events in this
                // frame are still tested against this screen's bounds.
                game.setScreen(new MainMenuScreen(game)); 
                SettingsScreenOn = false;
            }
                        
            }
        }
      
      
    }

    @Override
    public void present(float deltaTime) {
        GL10 gl = glGraphics.getGL();
        // Only the colour buffer is cleared; the full 800x480 background drawn next covers the
        // whole view.
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        guiCam.setViewportAndMatrices();
        
        // draw background
        gl.glEnable(GL10.GL_TEXTURE_2D);        
        // The background is drawn before blending is enabled. The labels and toggles that follow
        // share this same texture batch.
        batcher.beginBatch(JAssets.items1);
        batcher.drawSprite(400, 240, 800, 480, JAssets.backgroundRegion);
        
      
      
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA,
                GL10.GL_ONE_MINUS_SRC_ALPHA);
        // labels
        batcher.drawSprite(126, 238, 149, 45, JAssets.soundLabelRegion);
        if(soundEnabled)
        batcher.drawSprite(310, 243, 33 ,46,JAssets.soundToggleOnRegion);
        else
        batcher.drawSprite(310, 243, 33,46 ,JAssets.soundToggleOffRegion);
       
        batcher.drawSprite(523, 238, 138, 45, JAssets.musicLabelRegion);
        if(musicEnabled)
        batcher.drawSprite(690, 243, 59, 59, JAssets.musicToggleOnRegion);
        else
        batcher.drawSprite(690, 243, 59, 59, JAssets.musicToggleOffRegion);
       
        batcher.drawSprite(144, 114, 200, 45, JAssets.controlLabelRegion);
        if(touchEnabled)
        batcher.drawSprite(363, 84, 159, 127,JAssets.controlToggleOffRegion);
        else
            batcher.drawSprite(363, 84, 202, 193,JAssets.controlToggleOnRegion);
       
        batcher.drawSprite(553, 114, 194, 45,JAssets.vibrateLabelRegion);
        if(vibrateEnabled)
        batcher.drawSprite(721, 115, 84, 84, JAssets.vibrateToggleOnRegion);
        else
        batcher.drawSprite(721, 115, 84, 84, JAssets.vibrateToggleOffRegion);
        //back
        batcher.drawSprite(70, 35, 103, 75, JAssets.navRegion); 
        
        batcher.endBatch();
         // A batch draws from one texture, so the first batch must end before sprites from a
         // second texture can be drawn.
         batcher.beginBatch(JAssets.items);
        batcher.drawSprite(400, 410, 185, 107, JAssets.prefRegion);
        batcher.endBatch();
        if (touched )
        {
            batcher.beginBatch(JAssets.items3);
            // Reuses the last stored event's coordinates, so the pointer follows the most recent
            // down or drag position.
            guiCam.touchToWorld(touchPoint.set(event.x, event.y));
            batcher.drawSprite(touchPoint.x, touchPoint.y, 300, 300, JAssets.touchPointerRegion);
            batcher.endBatch();
        }
                gl.glDisable(GL10.GL_BLEND); 
        gl.glDisable(GL10.GL_TEXTURE_2D);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void dispose() {
    }
}
