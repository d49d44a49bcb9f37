/*
 * Runs the in-game store screen, where the player browses four item categories, selects an item
 * and spends score on it. The constructor loads the saved selections and settings through the
 * PreferenceListener that the Game also implements, and it starts the looping music. Each frame,
 * update() reloads the score and handles touch-ups in 800x480 camera space. present() then draws
 * the background, the score, the navigation arrows, the panel for the current category and the
 * details for the selected item. A detail renderer sets renderUnlock when an affordable item is
 * not yet owned, and while it is set update() handles only the Yes/No dialog.
 */
package com.pellario.screens;

import android.app.Activity;

import com.badlogic.androidgames.framework.Game;
import com.badlogic.androidgames.framework.Input;
import com.badlogic.androidgames.framework.Music;
import com.badlogic.androidgames.framework.gl.Camera2D;
import com.badlogic.androidgames.framework.gl.SpriteBatcher;
import com.badlogic.androidgames.framework.gl.TextureRegion;
import com.badlogic.androidgames.framework.impl.GLScreen;
import com.badlogic.androidgames.framework.math.OverlapTester;
import com.badlogic.androidgames.framework.math.Rectangle;
import com.badlogic.androidgames.framework.math.Vector2;
import com.pellario.africanheroesspace.JAssets;
import com.pellario.africanheroesspace.PreferenceListener;
import com.pellario.africanheroesspace.ShipStoreRenderer;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Screen that shares its category and selection with other screens through static fields, and
 * keeps the rest per instance.
 */
public class StoreScreen extends GLScreen {
	
	/**
	 * True from construction until the player leaves through the back or forward button; other
	 * code can read it to tell whether the store is showing.
	 */
	public static boolean StoreScreenOn;

	/**
	 * The currently selected item of each category, as short keys compared with equals() in
	 * update() and present(). They are static, so the last selection survives until the next
	 * StoreScreen constructor resets or reloads them.
	 */
	public static String shipTypeTouched, bookTypeTouched, shakaWeaponTouched, anokyeTaliTouched;
	
	/**
	 * One constant per category tab; which panel is drawn and which branch each column touch takes
	 * depend on it.
	 */
	public enum StoreState {
		ShipState, ProfState, ShakaState, AzandeState
	}
	
	/**
	 * Static and never reset by the constructor, so reopening the store shows the tab that was
	 * last open.
	 */
	public static StoreState storeState = StoreState.ShipState;
		
	/**
	 * GUI camera with an 800x480 world; it converts touches and sets the projection for every draw
	 * call.
	 */
	Camera2D guiCam;
	SpriteBatcher batcher;	
	Vector2 touchPoint;
	Rectangle backBounds;
	Rectangle forwardBounds;
	Rectangle earnFreePointsBounds;
	Rectangle buyPointsBounds;
	Rectangle shipModeBounds;
	Rectangle profModeBounds;
	Rectangle shakaModeBounds;
	Rectangle azandeModeBounds;
	/**
	 * The three panel columns span x 292–471, 476–634 and 644–800, between the dividers drawn at x
	 * 471 and 635.
	 */
	Rectangle firstColPanelBounds;
	Rectangle secondColPanelBounds;
	Rectangle thirdColPanelBounds;
	/**
	 * Yes/No hit boxes of the purchase dialog. With a lower-left corner they line up with the
	 * sprites drawn at (440,135) and (560,135): 402+76/2 = 440 and 116+38/2 = 135.
	 */
	Rectangle yesBounds;
	Rectangle noBounds;
	/**
	 * Seconds accumulated by update(); the detail animations use it to pick their current key
	 * frame.
	 */
	float animStateTime;
	ShipStoreRenderer shipRenderer;
    /**
     * Set by a detail renderer during present() when the unlock dialog is showing. While it is
     * true, update() ignores tab and column touches and reacts only to Yes and No, both of which
     * clear it.
     */
    boolean renderUnlock;
	boolean soundEnabled;
	/**
	 * Copy of the saved score, reloaded at the start of each update(). Purchases subtract from
	 * this copy and then save it back.
	 */
	int score;
    boolean stopSound;
	private Music music;
	PreferenceListener preferenceListener;
	/**
	 * True while the last processed touch event was not a touch-up; present() draws the pointer
	 * sprite only while it is set.
	 */
	private boolean touched;
	/**
	 * The last touch event processed by update(). present() reads its coordinates to place the
	 * pointer, so it must be set before touched becomes true.
	 */
	Input.TouchEvent event;
	
	/**
	 * Requires the Game to also be an Activity and a PreferenceListener, because it is cast to
	 * both.
	 */
	public StoreScreen(Game game){
        super(game);
        StoreScreenOn = true;
        preferenceListener = (PreferenceListener) game;
        // Tells the host that the store is open before any selection is loaded.
        preferenceListener.inStoreRoom();
        
        // check what ship type is already activated
		shipTypeTouched = preferenceListener.loadShipType();
		bookTypeTouched = preferenceListener.loadBookType();
		// The Shaka and Azande selections always start on their default items, while the ship and
		// book selections come from the saved preferences.
		shakaWeaponTouched = "spear";
		anokyeTaliTouched = "drums";
		
		// hide activation button here
        Activity activity = (Activity) game;
		// Removing the button changes Android views, which must happen on the UI thread, so the
		// change is posted there instead of running on the GL thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				preferenceListener.removeActivationButton();
			}
		});
        preferenceListener.pauseSwipe();
        
        renderUnlock = false;
        
        soundEnabled = true;
		soundEnabled = preferenceListener.loadSoundEnabled();
		
        // initialize our camera
        guiCam = new Camera2D(glGraphics, 800, 480);
        
        // The batcher holds up to 250 sprites per batch, far more than any single batch on this
        // screen draws.
        batcher = new SpriteBatcher(glGraphics, 250);
        
        touchPoint = new Vector2();
        // Rectangles take a lower-left corner plus width and height in camera units. Back sits in
        // the bottom-left corner and forward in the bottom-right (695 to 797).
        backBounds = new Rectangle(0,0, 102, 75);
        forwardBounds = new Rectangle(695, 0, 102, 75);
        earnFreePointsBounds = new Rectangle(404, 365, 154, 64);
        buyPointsBounds = new Rectangle(608, 369, 167, 65);
        shipModeBounds = new Rectangle(295, 280, 180, 81);
        profModeBounds = new Rectangle(475, 273, 88, 93);
        shakaModeBounds = new Rectangle(561, 276, 126, 89);
        azandeModeBounds = new Rectangle(686, 274, 112, 91);
        firstColPanelBounds = new Rectangle(292, 55, 179, 217);
        secondColPanelBounds = new Rectangle(476, 55, 158, 217);
        thirdColPanelBounds = new Rectangle(644, 55, 156, 217);
        // The Yes/No boxes are checked only while the unlock dialog is active.
        yesBounds = new Rectangle(402, 116, 76, 38);
        noBounds = new Rectangle(522, 116, 76, 38);
        stopSound = false;
        touched = false;
        
        // Draws the ship preview every frame in present(), between the score and the navigation
        // buttons.
        shipRenderer = new ShipStoreRenderer(glGraphics);
        
		// The music loops at 30% volume and starts only when the saved music setting is on;
		// pause() and resume() check the same setting.
		music = game.getAudio().newMusic("preclude_action.ogg");
		music.setLooping(true);
		music.setVolume(0.3f);
		if(preferenceListener.loadMusicEnabled())
			music.play();

	}


	@Override
	public void update(float deltaTime) {
		// Reloaded every frame, so a purchase made here or a change made elsewhere shows up in the
		// medal counter right away.
		score = preferenceListener.loadScores();

		// Only touch-up events trigger actions; touch-down and drag events only keep the pointer
		// visible.
		List<Input.TouchEvent> touchEvents = game.getInput().getTouchEvents();
		int len = touchEvents.size();
		for(int i = 0; i < len; i++) {
			event = touchEvents.get(i);
			// The two checks together make touched false after a touch-up and true after any other
			// event type, so after the loop it reflects the last event in the list.
			if(event.type == Input.TouchEvent.TOUCH_UP)
				touched = false;
				if(event.type != Input.TouchEvent.TOUCH_UP)
					touched = true;
			if(event.type == Input.TouchEvent.TOUCH_UP) {
				// Converts screen pixels to the 800x480 camera space that all the bounds use.
				guiCam.touchToWorld(touchPoint.set(event.x, event.y));
				
				// Tab switching and item selection are blocked while the purchase dialog is open,
				// so the selection cannot change underneath it.
				if(!renderUnlock){
					if(OverlapTester.pointInRectangle(shipModeBounds, touchPoint)){
						JAssets.playSound(JAssets.clickSound);
						storeState = StoreState.ShipState;
					}
					if(OverlapTester.pointInRectangle(profModeBounds, touchPoint)){
						JAssets.playSound(JAssets.clickSound);
						storeState = StoreState.ProfState;
					}
					if(OverlapTester.pointInRectangle(shakaModeBounds, touchPoint)){
						JAssets.playSound(JAssets.clickSound);
						storeState = StoreState.ShakaState;
					}
					if(OverlapTester.pointInRectangle(azandeModeBounds, touchPoint)){
						JAssets.playSound(JAssets.clickSound);
						storeState = StoreState.AzandeState;
					}
					// A left-column touch selects the default item of the current category. That
					// item is always shown as equipped, so selecting it never opens the dialog.
					if(OverlapTester.pointInRectangle(firstColPanelBounds, touchPoint)){
						JAssets.playSound(JAssets.clickSound);
						if(storeState == StoreState.ShipState){
							shipTypeTouched = "nakedWeapon";
							preferenceListener.checkedOutInStore("Above the Law");
						} else if(storeState == StoreState.ProfState){
							bookTypeTouched = "tweaaOnth";
							preferenceListener.checkedOutInStore("Tweaa Onthologies");
						} else if(storeState == StoreState.ShakaState){
							shakaWeaponTouched = "spear";
							preferenceListener.checkedOutInStore("Shaka Gear");
						} else if(storeState == StoreState.AzandeState){
							anokyeTaliTouched = "drums";
							preferenceListener.checkedOutInStore("Magic Drums");
						}
					}
					// Only the ship tab has a middle item. The other tabs draw their two items at
					// x 400 and 680, which fall in the first and third columns, so their
					// middle-column branches do nothing.
					if(OverlapTester.pointInRectangle(secondColPanelBounds, touchPoint)){
						JAssets.playSound(JAssets.clickSound);
						if(storeState == StoreState.ShipState){
							shipTypeTouched = "baptizer";
							preferenceListener.checkedOutInStore("Baptizer");
						} else if(storeState == StoreState.ProfState){
							
						} else if(storeState == StoreState.ShakaState){
							
						} else if(storeState == StoreState.AzandeState){
							
						}
					}
					// A right-column touch selects the priced item of the tab. Whether the dialog
					// then appears is decided later, in present(), from the owned flag and the
					// score.
					if(OverlapTester.pointInRectangle(thirdColPanelBounds, touchPoint)){
						JAssets.playSound(JAssets.clickSound);
						if(storeState == StoreState.ShipState){
							shipTypeTouched = "knock";
						} else if(storeState == StoreState.ProfState){
							bookTypeTouched = "alloForm";
							preferenceListener.checkedOutInStore("Allotey Formalism");
						} else if(storeState == StoreState.ShakaState){
							shakaWeaponTouched = "axes";
							preferenceListener.checkedOutInStore("Throwing Axes");
						} else if(storeState == StoreState.AzandeState){
							anokyeTaliTouched = "calabash";
							preferenceListener.checkedOutInStore("Magic Calabash");
						}
					}
				} else {
					// Yes charges the price of the selected item and records the purchase. Worked
					// example: with a score of 1200 and Baptizer selected, the score drops to 200,
					// is saved, and the Baptizer purchase flag is set. On the next frame
					// renderBaptizerDetails finds it owned and shows equipped instead of the
					// dialog.
					if(OverlapTester.pointInRectangle(yesBounds, touchPoint)){
						JAssets.playSound(JAssets.clickSound);
						if(storeState == StoreState.ShipState){
							// These are two separate ifs rather than an else-if, but the key
							// cannot equal both strings, so at most one purchase runs per touch.
							if(shipTypeTouched.equals("baptizer")) {
								score -= 1000;
								preferenceListener.saveScores(score);
                                preferenceListener.saveBaptizerPurch(true);
								preferenceListener.saveShipType(shipTypeTouched);
								preferenceListener.bought("Baptizer");
							} if (shipTypeTouched.equals("knock")) {
                                score -= 50000;
                                preferenceListener.saveScores(score);
                                preferenceListener.saveKnockKnockPurch(true);
                                preferenceListener.saveShipType(shipTypeTouched);
                                preferenceListener.bought("Knock Knock");
                            }
                        } else if(storeState == StoreState.ProfState){
							if(bookTypeTouched.equals("alloForm")) {
								score -= 50000;
								preferenceListener.saveScores(score);
                                preferenceListener.saveAlloteyFormPurch(true);
								preferenceListener.saveBookType(bookTypeTouched);
								preferenceListener.bought("Allotey Formalism");
							}
                        } else if(storeState == StoreState.ShakaState){
							if(shakaWeaponTouched.equals("axes")) {
								score -= 5000;
								preferenceListener.saveScores(score);
								// Consumable items are stored as a count rather than a flag; the
								// details view treats a count above zero as owned.
								preferenceListener.saveThrowingAxesPurch(10);
								preferenceListener.bought("10 Throwing Axes");							
							}
                        } else if(storeState == StoreState.AzandeState){
							if(anokyeTaliTouched.equals("calabash")) {
								score -= 10000;
								preferenceListener.saveScores(score);
								preferenceListener.saveCalabashesPurch(10);
								preferenceListener.bought("10 Magic Calabashes");
							}
                        }
						// Closing the dialog here lets tab and column touches work again from the
						// next touch onwards.
						renderUnlock = false;
					}
					// No discards the choice by moving the selection back to the default item of
					// the tab. That item's details view never sets renderUnlock, so the dialog
					// stays closed.
					if(OverlapTester.pointInRectangle(noBounds, touchPoint)){
						JAssets.playSound(JAssets.clickSound);
						renderUnlock = false;
						if(storeState == StoreState.ShipState){
							shipTypeTouched = "nakedWeapon";
						} else if(storeState == StoreState.ProfState){
							bookTypeTouched = "tweaaOnth";
						} else if(storeState == StoreState.ShakaState){
							shakaWeaponTouched = "spear";
						} else if(storeState == StoreState.AzandeState){
							anokyeTaliTouched = "drums";
						}
					}					
				}

				
				// The back button returns to whichever screen opened the store, found by checking
				// the HutTriggered flags in the order main menu, level screen, books, with
				// BooksScreen as the fallback. All three flags are then cleared so the next visit
				// starts fresh.
				if(OverlapTester.pointInRectangle(backBounds, touchPoint)){
					if (MainMenuScreen.HutTriggered) {
						game.setScreen(new MainMenuScreen(game));
					} else if (Book1LevelScreen.HutTriggered) {
						game.setScreen(new Book1LevelScreen(game));
					} else {
						game.setScreen(new BooksScreen(game));
					}
					JAssets.playSound(JAssets.clickSound);
	                // The flags are cleared after setScreen, but the new screen's constructor has
	                // already read them by then.
	                StoreScreenOn = false;
	                MainMenuScreen.HutTriggered = false;
	                BooksScreen.HutTriggered = false;
	                Book1LevelScreen.HutTriggered = false;
				} 
				
				// Forward to the tips screen exists only when no hut flag is set, matching the
				// arrow that renderNavButtons draws. The back and forward boxes do not overlap, so
				// one touch changes the screen at most once.
				if(!MainMenuScreen.HutTriggered && !BooksScreen.HutTriggered && !Book1LevelScreen.HutTriggered) {
					if(OverlapTester.pointInRectangle(forwardBounds, touchPoint)){
						preferenceListener.showInterstitial();
						game.setScreen(new TipsScreen(game));
						JAssets.playSound(JAssets.clickSound);
		                StoreScreenOn = false;
					}						
				}				
			}
		}
		// Advances the animation clock once per update, whether or not any events arrived.
		animStateTime += deltaTime;
	}


	/**
	 * Draw order decides layering: background, score, ship preview, navigation, category panel,
	 * item details, and finally the touch pointer on top.
	 */
	@Override
	public void present(float deltaTime) {
		GL10 gl = glGraphics.getGL();
		// The two GL bit constants are distinct single bits, so adding them is the same as OR-ing
		// them.
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT
				+ GL10.GL_DEPTH_BUFFER_BIT);

		guiCam.setViewportAndMatrices();
		
		gl.glEnable(GL10.GL_TEXTURE_2D);
		batcher.beginBatch(JAssets.items5);
		// The full-screen background is drawn before blending is enabled, so it is painted opaque
		// over the whole 800x480 view.
		batcher.drawSprite(400, 240, 800, 480, JAssets.storeBgRegion);
		batcher.endBatch();
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		batcher.beginBatch(JAssets.items3);
		batcher.drawSprite(50, 395, 29, 29, JAssets.medalRegion);
		JAssets.font.drawText(batcher, String.valueOf(score), 75, 395);
		batcher.endBatch();
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_BLEND);
		// The ship renderer is called with texturing and blending switched off, leaving it to set
		// its own GL state.
		shipRenderer.render(deltaTime);
		
		renderNavButtons(gl, deltaTime);
		
		// The four state checks are independent ifs, but storeState holds one value, so exactly
		// one panel and at most one details view is drawn.
		if(storeState == StoreState.ShipState){
			renderShipPanel(gl, deltaTime);
			if (shipTypeTouched.equals("nakedWeapon")) {
				renderNakedWeaponDetails(gl, deltaTime);
			} else if (shipTypeTouched.equals( "baptizer" )) {
				renderBaptizerDetails(gl, deltaTime);
			} else if (shipTypeTouched.equals( "knock" )) {
				renderKnockDetails(gl, deltaTime);
			} 			
		} 
		
		if(storeState == StoreState.ProfState){
			renderBookPanel(gl, deltaTime);
			if (bookTypeTouched.equals( "tweaaOnth" )) {
				renderTweaaDetails(gl, deltaTime);
			} else if (bookTypeTouched.equals("alloForm")) {
				renderAlloFormDetails(gl, deltaTime);
			}
		} 
		
		if(storeState == StoreState.ShakaState){
			renderShakaWeaponPanel(gl, deltaTime);
			if (shakaWeaponTouched.equals("spear")) {
				renderSpearDetails(gl, deltaTime);
			} else if (shakaWeaponTouched.equals("axes")) {
				renderAxesDetails(gl, deltaTime);
			}
		} 
		
		if(storeState == StoreState.AzandeState){
			renderAnokyePanel(gl, deltaTime);
			if(anokyeTaliTouched.equals("drums")){
				renderDrumsDetails(gl, deltaTime);
			} else if(anokyeTaliTouched.equals("calabash")) {
				renderCalabashDetails(gl, deltaTime);
			}
		} 
		
		// The pointer uses the stored event, which is converted again here, so it follows the last
		// event from update() even after a drag.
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

	/**
	 * Every render helper resets the camera matrices and its own blend and texture state, so the
	 * helpers can run in any order.
	 */
	private void renderNavButtons(GL10 gl, float deltaTime) {
		guiCam.setViewportAndMatrices();
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        batcher.beginBatch(JAssets.items1);
        batcher.drawSprite(70, 35, 103, 75, JAssets.navRegion);
		if(!MainMenuScreen.HutTriggered && !BooksScreen.HutTriggered && !Book1LevelScreen.HutTriggered) {
			// A negative width draws the same arrow mirrored to point right. Like the touch check
			// in update(), it is drawn only when no hut flag is set.
			batcher.drawSprite(720, 35, -103, 75, JAssets.navRegion);
		}
		batcher.endBatch();
		gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_BLEND);		
	}
	
    /**
     * Draws the three ship descriptions under columns centred near x 380, 547.5 and 716.5, plus
     * the two column dividers.
     */
    private void renderShipPanel(GL10 gl, float deltaTime) {
        guiCam.setViewportAndMatrices();
        //begin menu items in batch
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        batcher.beginBatch(JAssets.items5);
        
        batcher.drawSprite(380, 95, 168, 59, JAssets.nakedWeaponInfoRegion);
        batcher.drawSprite(547.5f, 95, 143, 59, JAssets.baptizerInfoRegion);
        batcher.drawSprite(716.5f, 95, 153, 41, JAssets.knockInfoRegion);
        batcher.drawSprite(471, 166.5f, 4, 217, JAssets.dividerRegion);
        batcher.drawSprite(635, 166.5f, 4, 217, JAssets.dividerRegion);

        
        batcher.endBatch();
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_BLEND);
    }
    
    /**
     * The book, Shaka and Azande panels share one layout, with two items at x 400 and 680 and a
     * single divider at x 530.
     */
    private void renderBookPanel(GL10 gl, float deltaTime) {
        guiCam.setViewportAndMatrices();
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        batcher.beginBatch(JAssets.items5);
        
        batcher.drawSprite(400, 200, 164, 130, JAssets.tweaaBookRegion);
        batcher.drawSprite(680, 200, 174, 111, JAssets.alloFormBookRegion);
        batcher.drawSprite(410, 95, 220, 44, JAssets.tweaaInfoRegion);
        batcher.drawSprite(665, 95, 254, 44, JAssets.alloteyFormInfoRegion);
        batcher.drawSprite(530, 166.5f, 4, 217, JAssets.dividerRegion);

        batcher.endBatch();
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_BLEND);
    }

    /**
     * Draws the spear and the throwing axes side by side, with their info text at y 95 and a
     * divider at x 530.
     */
    private void renderShakaWeaponPanel(GL10 gl, float deltaTime) {
        guiCam.setViewportAndMatrices();
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        batcher.beginBatch(JAssets.items5);
        
        batcher.drawSprite(400, 200, 219, 40, JAssets.shakaSpearRegion);
        batcher.drawSprite(680, 200, 162, 139, JAssets.shakaThrowingAxesRegion);
        batcher.drawSprite(415, 95, 149, 44, JAssets.zuluSpearInfoRegion);
        batcher.drawSprite(665, 95, 174, 41, JAssets.throwingAxesInfoRegion);
        batcher.drawSprite(530, 166.5f, 4, 217, JAssets.dividerRegion);


        batcher.endBatch();
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_BLEND);
    }
    
    /**
     * The calabash image comes from the items texture, so it needs a separate batch before the
     * items5 batch that holds the rest of the panel.
     */
    private void renderAnokyePanel(GL10 gl, float deltaTime) {
        guiCam.setViewportAndMatrices();
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        batcher.beginBatch(JAssets.items);
        batcher.drawSprite(680, 200, 125, 85, JAssets.calabashOpaqueOpenRegion);
        batcher.endBatch();
        batcher.beginBatch(JAssets.items5);
        
        batcher.drawSprite(400, 180, 81, 144, JAssets.bigDrumRegion);
        batcher.drawSprite(410, 95, 191, 29, JAssets.anokyeDrumsInfoRegion);
        batcher.drawSprite(665, 95, 182, 29, JAssets.calabashInfoRegion);
        batcher.drawSprite(530, 166.5f, 4, 217, JAssets.dividerRegion);

        batcher.endBatch();
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_BLEND);
    }
    
    /**
     * The default ship is always drawn as equipped, without checking any purchase flag.
     */
    private void renderNakedWeaponDetails(GL10 gl, float deltaTime) {
        guiCam.setViewportAndMatrices();
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        batcher.beginBatch(JAssets.items5);
        batcher.drawSprite(157.5f, 319.5f, 195, 25, JAssets.nakedWeaponRegion);
        batcher.drawSprite(154, 107.5f, 208, 39, JAssets.equippedRegion);
        batcher.endBatch();
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_BLEND);
    }

    /**
     * Title and status area at the left. Status is equipped if already bought, otherwise the
     * purchase dialog if the score covers 1000, otherwise the 1000-point price label.
     */
    private void renderBaptizerDetails(GL10 gl, float deltaTime) {
        guiCam.setViewportAndMatrices();
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        batcher.beginBatch(JAssets.items5);
        batcher.drawSprite(157.5f, 319.5f, 118, 25, JAssets.baptizerRegion);
        // Checking ownership first means an owned item never reopens the dialog, whatever the
        // score.
        if(preferenceListener.loadBaptizerPurch()) {
        	batcher.drawSprite(154, 107.5f, 208, 39, JAssets.equippedRegion);
        } else if(score >= 1000){
        	// Setting renderUnlock here, during drawing, is what switches update() into dialog
        	// mode for the following touches.
        	renderUnlock = true;
        	renderUnlock(gl, deltaTime);
        } else {
        	batcher.drawSprite(154, 107.5f, 134, 34, JAssets.unlock1000Region);
        }
        
        batcher.endBatch();
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_BLEND);
    }

    private void renderKnockDetails(GL10 gl, float deltaTime) {
        guiCam.setViewportAndMatrices();
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        batcher.beginBatch(JAssets.items5);
        batcher.drawSprite(157.5f, 319.5f, 180, 25, JAssets.knockRegion);
        if(preferenceListener.loadKnockKnockPurch()) {
        	batcher.drawSprite(154, 107.5f, 208, 39, JAssets.equippedRegion);
        } else if(score >= 50000){
        	renderUnlock = true;
        	renderUnlock(gl, deltaTime);
        } else {
        	batcher.drawSprite(154, 107.5f, 147, 36, JAssets.unlock50000Region);
        }
        
        batcher.endBatch();
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_BLEND);
    }
    
    /**
     * The default book is always equipped. Its cover animation picks a sprite width per frame, 86
     * or 80, because the two frames differ in size.
     */
    private void renderTweaaDetails(GL10 gl, float deltaTime) {
        guiCam.setViewportAndMatrices();
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        batcher.beginBatch(JAssets.items5);
        batcher.drawSprite(157.5f, 319.5f, 195, 25, JAssets.tweaaOnthologyRegion);
    	batcher.drawSprite(154, 107.5f, 208, 39, JAssets.equippedRegion);
        batcher.endBatch();
        
        batcher.beginBatch(JAssets.items);
        // Key frames are selected by animStateTime. Any frame matching neither known region is
        // skipped.
        TextureRegion bookRegion = JAssets.profBookFrontAnim.getKeyFrame(
                animStateTime, 0);
        if(bookRegion.equals(JAssets.profBookFrontRegion1)) {
        	batcher.drawSprite(150, 220, 86, 123, bookRegion);
        }
        if(bookRegion.equals(JAssets.profBookFrontRegion2)) {
        	batcher.drawSprite(150, 220, 80, 123, bookRegion);
        }
        batcher.endBatch();
        
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_BLEND);
    }

    private void renderAlloFormDetails(GL10 gl, float deltaTime) {
        guiCam.setViewportAndMatrices();
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        batcher.beginBatch(JAssets.items5);
        batcher.drawSprite(157.5f, 319.5f, 195, 25, JAssets.alloteyFormRegion);
        if(preferenceListener.loadAlloteyFormPurch()) {
        	batcher.drawSprite(154, 107.5f, 208, 39, JAssets.equippedRegion);
        } else if(score >= 50000){
        	renderUnlock = true;
        	renderUnlock(gl, deltaTime);
        } else {
        	batcher.drawSprite(154, 107.5f, 147, 36, JAssets.unlock50000Region);        	
        }
        batcher.endBatch();
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_BLEND);
    }
    
    /**
     * The spear is always equipped, and the animated figure is drawn at the native pixel size of
     * its current frame.
     */
    private void renderSpearDetails(GL10 gl, float deltaTime) {
        guiCam.setViewportAndMatrices();
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        batcher.beginBatch(JAssets.items5);
        batcher.drawSprite(157.5f, 319.5f, 195, 25, JAssets.zuluSpearRegion);
    	batcher.drawSprite(154, 107.5f, 208, 39, JAssets.equippedRegion);
        batcher.endBatch();
        
        batcher.beginBatch(JAssets.items);
        TextureRegion shakaRegion = JAssets.shakaFullAnim.getKeyFrame(animStateTime, 0);
    	batcher.drawSprite(150, 220, shakaRegion.width, shakaRegion.height, shakaRegion);
        batcher.endBatch();
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_BLEND);
    }

    /**
     * Shows the saved axe count above the item. A count above zero counts as owned, otherwise the
     * dialog opens when the score is at least 5000.
     */
    private void renderAxesDetails(GL10 gl, float deltaTime) {
        guiCam.setViewportAndMatrices();
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        batcher.beginBatch(JAssets.items3);
        // The count is read from preferences every frame, so a purchase appears in the number
        // right away.
        JAssets.font.drawText(batcher, String.valueOf(preferenceListener.loadThrowingAxesPurch()), 160, 250);
        batcher.endBatch();
        batcher.beginBatch(JAssets.items5);
        batcher.drawSprite(157.5f, 319.5f, 195, 25, JAssets.zuluAxeRegion);
        // The preferences are read a second time here rather than reusing the value drawn above.
        if(preferenceListener.loadThrowingAxesPurch() > 0) {
        	batcher.drawSprite(154, 107.5f, 208, 39, JAssets.equippedRegion);
        } else if(score >= 5000){
        	renderUnlock = true;
        	renderUnlock(gl, deltaTime);
        } else {
        	batcher.drawSprite(154, 107.5f, 187, 34, JAssets.unlock10AxesRegion);
        }
        batcher.endBatch();
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_BLEND);
    }
    
    /**
     * The drums are always equipped. Each of the three animation frames is drawn with its own size
     * to match its region.
     */
    private void renderDrumsDetails(GL10 gl, float deltaTime) {
        guiCam.setViewportAndMatrices();
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        batcher.beginBatch(JAssets.items5);
        batcher.drawSprite(157.5f, 319.5f, 182, 25, JAssets.anokyeDrumsTitleRegion);
        batcher.drawSprite(154, 107.5f, 208, 39, JAssets.equippedRegion);
        
        TextureRegion bookRegion = JAssets.anokyeDrumAnim.getKeyFrame(
                animStateTime, 0);
        if(bookRegion.equals(JAssets.anokyeDrum1Region)) {
        	batcher.drawSprite(150, 220, 73, 134, bookRegion);
        }
        if(bookRegion.equals(JAssets.anokyeDrum2Region)) {
        	batcher.drawSprite(150, 220, 59, 135, bookRegion);
        }
        if(bookRegion.equals(JAssets.anokyeDrum3Region)) {
        	batcher.drawSprite(150, 220, 59, 134, bookRegion);
        }
        batcher.endBatch();
        
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_BLEND);
    }

    /**
     * Follows the axes pattern: stored count, animated calabash, and a 10000-point threshold for
     * the dialog.
     */
    private void renderCalabashDetails(GL10 gl, float deltaTime) {
        guiCam.setViewportAndMatrices();
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        batcher.beginBatch(JAssets.items3);
        JAssets.font.drawText(batcher, String.valueOf(preferenceListener.loadCalabashesPurch()), 140, 280);
		batcher.endBatch();
		
        batcher.beginBatch(JAssets.items);
        TextureRegion bookRegion = JAssets.calabashAnim.getKeyFrame(
                animStateTime, 0);
        // The two calabash frames have different sizes, 125x85 and 144x109, so each is drawn at
        // its own dimensions.
        if(bookRegion.equals(JAssets.calabashOpaqueOpenRegion)) {
        	batcher.drawSprite(150, 220, 125, 85, bookRegion);
        }
        if(bookRegion.equals(JAssets.calabashTransClosedRegion)) {
        	batcher.drawSprite(150, 220, 144, 109, bookRegion);
        }
        batcher.endBatch();	
        batcher.beginBatch(JAssets.items5);
        batcher.drawSprite(157.5f, 319.5f, 195, 25, JAssets.calabashTitleRegion);
        // A positive stored count means owned. The price label is shown only when the score is
        // below 10000.
        if(preferenceListener.loadCalabashesPurch() > 0) {
        	batcher.drawSprite(154, 107.5f, 208, 39, JAssets.equippedRegion);
        } else if(score >= 10000){
        	renderUnlock = true;
        	renderUnlock(gl, deltaTime);
        } else {
        	batcher.drawSprite(154, 107.5f, 195, 37, JAssets.unlock10CalabRegion);        	
        }
        batcher.endBatch();
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_BLEND);
    }

	/**
	 * Draws the Yes/No dialog panel centred at (500,180) for the selected priced item. The Yes and
	 * No sprites sit at the same spots as yesBounds and noBounds.
	 */
	private void renderUnlock(GL10 gl, float deltaTime) {
		batcher.beginBatch(JAssets.items8);
		batcher.drawSprite(500, 180, 330, 230, JAssets.textBgRegion);
		batcher.endBatch();
		batcher.beginBatch(JAssets.items5);
        // Only priced items have a branch here. For any other selection the batch ends with only
        // the dialog background drawn.
        if(storeState == StoreState.ShipState){
			if(shipTypeTouched.equals("baptizer")){
		        batcher.drawSprite(500, 230, 118, 25, JAssets.baptizerRegion);
		        batcher.drawSprite(500, 185, 134, 34, JAssets.unlock1000Region);
		        batcher.drawSprite(440, 135, 76, 38, JAssets.yesRegion);
		        batcher.drawSprite(560, 135, 76, 38, JAssets.noRegion);
		        // Redraws the item title and price at the detail-area positions (157.5, 319.5 and
		        // 154, 107.5), because the caller's open items5 batch is replaced when this method
		        // begins its own batches.
		        batcher.drawSprite(157.5f, 319.5f, 118, 25, JAssets.baptizerRegion);
		        batcher.drawSprite(154, 107.5f, 134, 34, JAssets.unlock1000Region);
			}
			if(shipTypeTouched.equals("knock")){
		        batcher.drawSprite(500, 230, 180, 25, JAssets.knockRegion);
		        batcher.drawSprite(500, 185, 147, 36, JAssets.unlock50000Region);
		        batcher.drawSprite(440, 135, 76, 38, JAssets.yesRegion);
		        batcher.drawSprite(560, 135, 76, 38, JAssets.noRegion);
		        batcher.drawSprite(157.5f, 319.5f, 180, 25, JAssets.knockRegion);
		        batcher.drawSprite(154, 107.5f, 147, 36, JAssets.unlock50000Region);
			}
        } 
        
		if(storeState == StoreState.ProfState){
			if(bookTypeTouched.equals("alloForm")){
		        batcher.drawSprite(500, 230, 195, 25, JAssets.alloteyFormRegion);
		        batcher.drawSprite(500, 185, 147, 36, JAssets.unlock50000Region);
		        batcher.drawSprite(440, 135, 76, 38, JAssets.yesRegion);
		        batcher.drawSprite(560, 135, 76, 38, JAssets.noRegion);
		        batcher.drawSprite(157.5f, 319.5f, 195, 25, JAssets.alloteyFormRegion);
		        batcher.drawSprite(154, 107.5f, 147, 36, JAssets.unlock50000Region);
			}
        } 
		
		if(storeState == StoreState.ShakaState){
			if(shakaWeaponTouched.equals("axes")){
		        batcher.drawSprite(500, 230, 195, 25, JAssets.zuluAxeRegion);
		        batcher.drawSprite(500, 185, 134, 34, JAssets.unlock5000Region);
		        batcher.drawSprite(440, 135, 76, 38, JAssets.yesRegion);
		        batcher.drawSprite(560, 135, 76, 38, JAssets.noRegion);
		        batcher.drawSprite(157.5f, 319.5f, 195, 25, JAssets.zuluAxeRegion);
		        batcher.drawSprite(154, 107.5f, 187, 34, JAssets.unlock10AxesRegion);
			}
        } 
		
		if(storeState == StoreState.AzandeState){
			if(anokyeTaliTouched.equals("calabash")){
		        batcher.drawSprite(500, 230, 195, 25, JAssets.calabashTitleRegion);
		        batcher.drawSprite(500, 185, 195, 37, JAssets.unlock10CalabRegion);
		        batcher.drawSprite(440, 135, 76, 38, JAssets.yesRegion);
		        batcher.drawSprite(560, 135, 76, 38, JAssets.noRegion);
		        batcher.drawSprite(157.5f, 319.5f, 195, 25, JAssets.calabashTitleRegion);
		        batcher.drawSprite(154, 107.5f, 195, 37, JAssets.unlock10CalabRegion);
			}
        }  
		batcher.endBatch();
	}

	/**
	 * Pauses the music only when the music setting is on, mirroring the check that started it.
	 */
	@Override
	public void pause() {
		stopSound = true;
		if(preferenceListener.loadMusicEnabled())
			music.pause();
	}

	/**
	 * Restarts the music on resume under the same setting, so music stays silent when it is
	 * disabled.
	 */
	@Override
	public void resume() {
		stopSound = false;
		if(preferenceListener.loadMusicEnabled())
			music.play();	
	}

	/**
	 * Releases the music resource; the screen should not be used afterwards.
	 */
	@Override
	public void dispose() {
		music.dispose();
		
	}
	

}
