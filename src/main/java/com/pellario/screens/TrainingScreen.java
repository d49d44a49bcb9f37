/*
 * Runs the training-ground tutorial screen. It reads touches and tilt, feeds them to a
 * TrainingGroundWorld, and draws the world plus tutorial overlays through a 480x320 camera. Each
 * update handles taps on the skip, back, actor and action areas at release, then steps the world
 * with a horizontal acceleration taken from on-screen pads or the accelerometer. Lesson progress
 * lives in the world's learned and generated flags, which the skip handler writes and the drawing
 * code reads to choose info panels and hand guides. Public static flags share state with other
 * classes, and setFightScreen hands control to TrainingFightScreen at the end of an update.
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
import com.pellario.africanheroesspace.TrainingShaka;
import com.pellario.africanheroesspace.Shot;
import com.pellario.africanheroesspace.TrainingAnokye;
import com.pellario.africanheroesspace.TrainingGroundWorld;
import com.pellario.africanheroesspace.TrainingGroundWorldRenderer;
import com.pellario.africanheroesspace.TrainingProf;
import com.pellario.africanheroesspace.TrainingShip;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class TrainingScreen extends GLScreen {
	public static final int GAME_RUNNING = 0; 
	public static final int GAME_PAUSED = 1;
	public static final int GAME_OVER = 2;
	/**
	 * Static and shared. update acts only on GAME_RUNNING; any other value freezes input and skips
	 * the presentRunning overlays.
	 */
	public static int State;
	/**
	 * Maps raw touch coordinates into the 480x320 space that every bounds rectangle and sprite
	 * position below uses.
	 */
	Camera2D guiCam;	
	Vector2 touchPoint;
	SpriteBatcher batcher;
	TrainingGroundWorld world;
	TrainingGroundWorld.WorldListener worldListener;
	TrainingGroundWorldRenderer renderer;
	Rectangle backBounds;
	Rectangle skipBounds;
	Rectangle bigShotBounds;
	Rectangle shotBounds;
	Rectangle leftBounds;
	Rectangle rightBounds;
	Rectangle upBounds;
	Rectangle downBounds;
	Rectangle leftActorBounds;
	Rectangle rightActorBounds;
	float animStateTime;

	private Music music;
	/**
	 * Last event read in updateRunning; present reuses its coordinates to draw the touch pointer
	 * while touched is true.
	 */
	Input.TouchEvent event;
	/**
	 * Loaded once in the constructor. Chooses pad or accelerometer steering, and whether pad art
	 * and the hand-style movement hint are drawn.
	 */
	boolean touchEnabled;
	public static boolean TrainingScreenOn;
	/**
	 * Set by the skip handler once all three lessons are learned; read after world.update to
	 * switch to the fight screen.
	 */
	public static boolean setFightScreen;
	PreferenceListener preferenceListener;
	/**
	 * True while the latest processed event was not a release, so the pointer sprite is shown.
	 */
	private boolean touched;
	int rateAngle;
	private int rateY;
	/**
	 * Direction flag shared by the thumbs-up bob and every hand-guide bob. When two of them run in
	 * the same frame, one reaching its limit reverses the other too.
	 */
	private boolean rateGoneUp;
	/**
	 * Shared by all hand guides; each guide clamps it to its own range, so switching guides starts
	 * from wherever the last one left it.
	 */
	private int handGuideY;
	/**
	 * Tilt angle of the motion-sensing icon, moved by accelUp between roughly 50 and -60 degrees.
	 */
	private int accelAngle;
	private boolean accelUp;
	/**
	 * Each Hide flag is set when its lesson's action is first used, which hides that lesson's info
	 * panel; the constructor resets all three.
	 */
	public static boolean HideTrapInfo;
	/**
	 * Set by any skip tap. Like learnedDodging, it reveals the back icon and enables the back
	 * area.
	 */
	boolean skipTouchedSoCanReset;
	public static boolean HideConjureInfo;
	public static boolean HideTargetInfo;
	
	/**
	 * The game object must implement both PreferenceListener and Activity, since it is cast to
	 * each. The constructor resets every static flag and speed the training reads, so building a
	 * new instance restarts the tutorial.
	 */
	public TrainingScreen(Game game) {
		super(game);
		TrainingScreenOn = true;
		
		preferenceListener = (PreferenceListener) game;
		preferenceListener.trainingUp();
		Activity activity = (Activity) game;
		// Runs removeActivationButton on the Android UI thread, where view changes must happen,
		// instead of on the calling thread.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				preferenceListener.removeActivationButton();
			}
		});
		preferenceListener.pauseSwipe();
		touched = false;
		State = GAME_RUNNING;
		guiCam = new Camera2D(glGraphics, 480, 320);
		touchPoint = new Vector2();
		batcher = new SpriteBatcher(glGraphics, 200);
		world = new TrainingGroundWorld();
		// These speeds are static, so every reader sees them. The ship speed of 25 also sets the
		// pad step in calculateInputAcceleration: 25 / 5 = 5.
		Shot.SHOT_VELOCITY = 9f;
		TrainingShip.SHIP_VELOCITY = 25f;
		HideTargetInfo = false;
		HideConjureInfo = false;
		HideTrapInfo = false;
		setFightScreen = false;
		skipTouchedSoCanReset = false;
		rateGoneUp = false;
		// Start values for the bobbing animations: thumbs-up at height 120 tilted 30 degrees, hand
		// guide at its lower limit of 90.
		rateY = 120;
		handGuideY = 90;
		rateAngle = 30;
		animStateTime = 0;
		
		// Maps world events to sounds; normal and big shots share one sound.
		worldListener = new TrainingGroundWorld.WorldListener() {
            @Override
            public void shot() {
                    JAssets.playSound(JAssets.shotSound);
            }
            
            @Override
            public void shotBig() {
                    JAssets.playSound(JAssets.shotSound);
            }
       
            @Override
            public void explosion() {
                    JAssets.playSound(JAssets.explosionSound);
            }
            
            @Override
            public void shotKey() {
                    JAssets.playSound(JAssets.clickSound);
            }
            
            @Override
            public void powerUp() {
            		JAssets.playSound(JAssets.powerUpSound);
            }
            @Override
            public void shotKeyFail() {
            		JAssets.playSound(JAssets.keyFailSound);
            }
		};
		world.setWorldListener(worldListener);
		renderer = new TrainingGroundWorldRenderer(glGraphics);

		// Defining a bunch of bounding boxes for touch controls
		backBounds = new Rectangle(0, 250, 102, 75);
		skipBounds = new Rectangle(422, 241, 74, 39);
		bigShotBounds = new Rectangle(345, 0, 50, 80);
		shotBounds = new Rectangle(415, 0, 50, 80);
		leftBounds = new Rectangle(0, 0, 64, 64);
		rightBounds = new Rectangle(64, 0, 64, 64);
		upBounds = new Rectangle(0, 64, 64,64);
		downBounds = new Rectangle(0, 0, 64, 64);
		leftActorBounds = new Rectangle(30, 70, 100, 100);
		rightActorBounds = new Rectangle(345, 50, 100, 100);
		
		// Looping track. It starts only if music is enabled, and pause and resume apply the same
		// check.
		music = game.getAudio().newMusic("hitman.ogg");
		music.setLooping(true);
		music.setVolume(1f);
		
		touchEnabled = preferenceListener.loadTouchEnabled();
		if (preferenceListener.loadMusicEnabled()) {
			music.play();	
		}
	}

	@Override
	public void update(float deltaTime) {
		// GAME_RUNNING falls into default's break, so updateRunning is the only work done.
		switch (State) {
		
		case GAME_RUNNING:
			updateRunning(deltaTime);
		default:
			break;
		}
	}
	
	/**
	 * Taps act on TOUCH_UP at the release position; only the fight sound reacts to TOUCH_DOWN.
	 * After all events are handled, the world steps once and the screen may switch.
	 */
	private void updateRunning(float deltaTime) {
		// dissmiss progress dialog if it exits
		if (JAssets.ProgressD != null) {
			JAssets.ProgressD.dismiss();
		}
		
		List<Input.TouchEvent> events = game.getInput().getTouchEvents();
		int len = events.size();
		for (int i = 0; i < len; i++) {
			event = events.get(i);
			// Tracks whether a finger is down, for the pointer sprite drawn in present.
			if (event.type == Input.TouchEvent.TOUCH_UP) {
				touched = false;
			}
			if (event.type != Input.TouchEvent.TOUCH_UP) {
				touched = true;
				guiCam.touchToWorld(touchPoint.set(event.x, event.y));
				// This press path only plays the fight sound while going right with Shaka
				// controllable; it changes no state.
				if (GameScreen.GoingRight && event.type == Input.TouchEvent.TOUCH_DOWN) {
					if (OverlapTester.pointInRectangle(shotBounds, touchPoint)) {
						if (TrainingShaka.CanBeControlled) {
							if (OverlapTester.pointInRectangle(shotBounds,
									touchPoint)) {
								JAssets.playSound(JAssets.fightSound);
							}
						}
					}
				}
			}
			if (event.type == Input.TouchEvent.TOUCH_UP) {
				guiCam.touchToWorld(touchPoint.set(event.x, event.y));
				// Skip jumps to the next unlearned lesson in a fixed order: dodging, shooting,
				// conjuring shields, then the fight. Each branch zeroes the world timers, empties
				// invaders, shots and shields, marks its lesson learned, clears the previous
				// stage's generated flag and raises the next one. Example: with dodging learned
				// and shooting not, a tap clears isTargetGenerated and sets
				// isShootAnokyeGenerated.
				if (OverlapTester.pointInRectangle(skipBounds, touchPoint)) {
					skipTouchedSoCanReset = true;
					JAssets.playSound(JAssets.clickSound);
					
					if (!world.learnedDodging) {
						world.waitTime = 0;
						world.waitTime2 = 0;
						world.dodgeTimeElapsed = 0;
						world.invaders.clear();
						world.shots.clear();
						world.shields.clear();
						world.isSoldierGenerated = false;
						world.showMovementHelpIcon = false;
						world.isThumbsUpGenerated = false;
						world.learnedDodging = true;
						world.isTargetGenerated = true;
						world.showHandGuide = true;
					}
					else if (!world.learnedShooting) {
						world.waitTime = 0;
						world.waitTime2 = 0;
						world.dodgeTimeElapsed = 0;
						world.isTargetGenerated = false;
						world.invaders.clear();
						world.shots.clear();
						world.shields.clear();
						world.isThumbsUpGenerated = false;
						world.learnedShooting = true;
						world.isShootAnokyeGenerated = true;
						world.showHandGuide = true;
					}
					else if (!world.learnedConjureShields) {
						world.waitTime = 0;
						world.waitTime2 = 0;
						world.dodgeTimeElapsed = 0;
						world.isShootAnokyeGenerated = false;
						world.invaders.clear();
						world.shots.clear();
						world.shields.clear();
						world.isThumbsUpGenerated = false;
						world.learnedConjureShields = true;
						world.isTrapGenerated = true;
						world.showHandGuide = true;
					}
					else {
						// All lessons are learned; the switch itself happens after world.update at
						// the end of this method.
						setFightScreen = true;
					}
				}
				
				// Restarts training by building a new TrainingScreen, whose constructor resets the
				// static flags. Music is stopped only if enabled, matching the constructor, which
				// only started it then.
				if ((world.learnedDodging || skipTouchedSoCanReset)
						&& OverlapTester.pointInRectangle(backBounds, touchPoint)) {
					preferenceListener.showInterstitial();
					if (preferenceListener.loadMusicEnabled()) {
						music.stop();
					}
					game.setScreen(new TrainingScreen(game));
					JAssets.playSound(JAssets.clickSound);
				}
				// Tapping an actor during its lesson gives it control by turning the other actors'
				// CanBeControlled off and hiding the hand guide: the left actor in the trap stage,
				// the right actor in the Anokye stage. Only the left one sets HideTrapInfo.
				if (OverlapTester.pointInRectangle(leftActorBounds, touchPoint) && world.isTrapGenerated) {
					TrainingGroundWorld.Subject = "prof";
					TrainingShip.CanBeControlled = false;
					TrainingAnokye.CanBeControlled = false;
					world.showHandGuide = false;
					HideTrapInfo = true;
				}
				if (OverlapTester.pointInRectangle(rightActorBounds, touchPoint) && world.isShootAnokyeGenerated) {
					TrainingGroundWorld.Subject = "anokye";
					TrainingShip.CanBeControlled = false;
					TrainingProf.CanBeControlled = false;
					world.showHandGuide = false;
				}
				
				// The action button does one thing per lesson, tried in this order: the ship fires
				// at the target, the prof uses a key, or Anokye drums. The prof and Anokye
				// branches also need that actor's state to be 0. Actor selection above runs first,
				// so its CanBeControlled changes already apply to this same tap.
				if (TrainingShip.CanBeControlled && world.isTargetGenerated) {
					if (OverlapTester.pointInRectangle(shotBounds, touchPoint)) {
						world.shot();
						world.showHandGuide = false;
						HideTargetInfo = true;
					}
				}

				else if (TrainingProf.CanBeControlled && world.prof.state == 0 && world.isTrapGenerated) {
					if (OverlapTester.pointInRectangle(shotBounds, touchPoint)) {
						world.shotKey();
						JAssets.playSound(JAssets.clickSound);
					}
				}
				else if (TrainingAnokye.CanBeControlled && world.anokye.state == 0 && world.isShootAnokyeGenerated) {
					if (OverlapTester.pointInRectangle(shotBounds,touchPoint)) {
						world.anokye.drum();
						world.showHandGuide = false;
						HideConjureInfo = true;
						JAssets.playSound(JAssets.clickSound);
					}
				}

			}
			
		}
		
		// Runs every running frame, even with no events, because pad steering comes from polling
		// isTouchDown rather than from the event list.
		world.update(deltaTime, calculateInputAcceleration());
		// Checked after the world step, so the world still advances this frame before the fight
		// screen replaces this one.
		if (setFightScreen == true) {
			game.setScreen(new TrainingFightScreen(game));
			TrainingScreenOn = false;
		}
		// Drives the keyframe of the lightning animation in present.
		animStateTime += deltaTime;
	}
	
	/**
	 * Returns horizontal steering for world.update. In touch mode it polls pointers 0 and 1: left
	 * pad gives -5, right pad +5, otherwise 0, and pointer 1 on a pad overrides pointer 0. Without
	 * touch it returns the negated accelerometer Y reading.
	 */
	private float calculateInputAcceleration() {
		float accelX = 0;
		
		if (touchEnabled) {
			for (int i = 0; i < 2; i++) {
				if (game.getInput().isTouchDown(i)) {
					guiCam.touchToWorld(touchPoint.set(game.getInput().getTouchX(i), game.getInput().getTouchY(i)));
					if (OverlapTester.pointInRectangle(leftBounds, touchPoint)) {
						accelX = -TrainingShip.SHIP_VELOCITY / 5;
					} 
					if (OverlapTester.pointInRectangle(rightBounds, touchPoint)) {
						accelX = TrainingShip.SHIP_VELOCITY / 5;
					}
					
				}
			}
			return accelX;
		}
		
		accelX = -game.getInput().getAccelY();
		return accelX;
		
	}
	/**
	 * Draws in layers: background, optional lightning, header and skip art, the world through
	 * renderer, the running overlays, and last the touch pointer so it sits on top. Texturing and
	 * blending are off while renderer.render runs, and each later pass turns them back on.
	 */
	@Override
	public void present(float deltaTime) {
		GL10 gl = glGraphics.getGL();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		guiCam.setViewportAndMatrices();
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND); 
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		batcher.beginBatch(JAssets.items8);
		// BACKGROUND
		batcher.drawSprite(240, 160, 480, 320, JAssets.trainingBg);
		batcher.endBatch();
		
		//draw anokye lightening
		if (TrainingAnokye.CanBeControlled && !world.learnedConjureShields) {
			batcher.beginBatch(JAssets.items10);
			TextureRegion texture = JAssets.bgLighteningAnim.getKeyFrame(animStateTime, 0);
			batcher.drawSprite(240, 160, 480, 320, texture);
			batcher.endBatch();
		}
		
		//draw head dialog holder
		batcher.beginBatch(JAssets.items2);
		batcher.drawSprite(240, 260, 300, 40, JAssets.trainingGroundInfoRegion);
		batcher.drawSprite(440, 250, 505f/8, 260f/8, JAssets.skipRegion);
		batcher.endBatch();
		
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_BLEND);
		
		renderer.render(world, deltaTime);
		
		switch(State) {
        
		case GAME_RUNNING:
			presentRunning(deltaTime);
               
		default:
            break;
		}
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND); 
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		// event is not null here, because touched only becomes true inside the event loop just
		// after event is assigned.
		if (touched) {
			batcher.beginBatch(JAssets.items3);
			guiCam.touchToWorld(touchPoint.set(event.x, event.y));
			batcher.drawSprite(touchPoint.x, touchPoint.y, 280, 280, JAssets.touchPointerRegion);
			batcher.endBatch();
		}

		
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_BLEND);
	}
	
	/**
	 * Picks overlays from the world's lesson flags and advances the bobbing animations. Because
	 * positions change here, the animations advance once per rendered frame.
	 */
	private void presentRunning(float deltaTime) {
		GL10 gl = glGraphics.getGL();
		guiCam.setViewportAndMatrices();
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		batcher.beginBatch(JAssets.items1);
		 
		// Same condition that enables the back area in updateRunning, so the icon appears only
		// when the back tap works.
		if (world.learnedDodging || skipTouchedSoCanReset) {
			batcher.beginBatch(JAssets.items1);
			batcher.drawSprite(70, 250, 51f, 37f, JAssets.navRegion);
			batcher.endBatch();
		}

		// rateY rises at 200 units per second up to 190, then falls back to 120, while rateAngle
		// steps one degree per frame toward -30 going up and toward 30 going down. rateY is an
		// int, so each step is truncated: at 60 fps, 200 × 0.0167 = 3.33 becomes 3.
		if (world.isThumbsUpGenerated) {
			//amplitude helter skelter frame
			if (!rateGoneUp) {
				if (rateY < 190) {
					rateY += 200f * deltaTime;
					if (rateAngle > -30) {
						rateAngle--;
					}
				}
				else {
					rateGoneUp = true;
				}
			}
			else {
				if (rateY > 120) {
					rateY -= 200f * deltaTime;
					if (rateAngle < 30) {
						rateAngle++;
					}
				}
				else {
					rateY = 120;
					rateGoneUp = false;
				}
			}
			batcher.beginBatch(JAssets.items8);
			batcher.drawSprite(220, rateY, 364f / 8, 340f / 8, rateAngle,
					JAssets.rateRegion);
			batcher.endBatch();
		}
		
		// Dodge countdown, shown only during the soldier stage. After 7.8 seconds it shows 25 - 7
		// = 18, and negative values clamp to 0.
		if (world.isSoldierGenerated && !world.isShootAnokyeGenerated 
				&& !world.isTargetGenerated && !world.isThumbsUpGenerated) {
			// draw the dodge shots timer
			batcher.beginBatch(JAssets.items3);
			int timeCompensate = 25 - (int)world.dodgeTimeElapsed;
			if (timeCompensate < 0) {
				timeCompensate = 0;
			}
			JAssets.font.drawText(batcher, String.valueOf(timeCompensate), 140, 100);
			batcher.endBatch();
		}
		
		
		// Pad art sits over leftBounds and rightBounds, which span x 0 to 128 at the bottom left.
		if (touchEnabled) {
			//DRAW CONTROL PAD AND DISPLAY CONTROLS
			batcher.beginBatch(JAssets.items1);
			batcher.drawSprite(80, 32, 110f, 45f, JAssets.gameNavRegion);
			batcher.endBatch();
		}
		
		// Each info panel shows while its stage is active and its Hide flag is unset. This first
		// one shows before the dodge stage begins.
		if (!world.isSoldierGenerated && !world.learnedDodging) {
			// my brain rect
			batcher.beginBatch(JAssets.items8);
			batcher.drawSprite(240, 180, 280, 80, JAssets.textBgRegion);
			batcher.drawSprite(257, 180, 161.53847f, 26.923079f, JAssets.dodgeShotsInfoRegion);
			batcher.endBatch();
			
			//DRAW NPC ICONS HERE
			batcher.beginBatch(JAssets.items4);
			batcher.drawSprite(155, 180, 44f, 46f, JAssets.earthCommanderIconRegion);
			batcher.endBatch();
		}
		
		if (world.isTargetGenerated && !HideTargetInfo) {
			// my brain rect
			batcher.beginBatch(JAssets.items8);
			batcher.drawSprite(240, 180, 280, 80, JAssets.textBgRegion);
			batcher.drawSprite(257, 180, 161.53847f, 26.923079f, JAssets.shootTargetInfoRegion);
			batcher.endBatch();
			
			//DRAW NPC ICONS HERE
			batcher.beginBatch(JAssets.items4);
			batcher.drawSprite(155, 180, 44f, 46f, JAssets.earthCommanderIconRegion);
			batcher.endBatch();
		}
		
		if (world.isShootAnokyeGenerated && !HideConjureInfo) {
			// my brain rect
			batcher.beginBatch(JAssets.items8);
			batcher.drawSprite(240, 180, 280, 80, JAssets.textBgRegion);
			batcher.drawSprite(262, 180, 161.53847f, 26.923079f, JAssets.conjureShieldsInfoRegion);
			batcher.endBatch();
			
			//DRAW NPC ICONS HERE
			batcher.beginBatch(JAssets.items4);
			batcher.drawSprite(164, 180, 182f/3, 176f/3, JAssets.anokyeTopRegion);
			batcher.endBatch();
		}
		
		if (world.isTrapGenerated && !HideTrapInfo) {
			// my brain rect
			batcher.beginBatch(JAssets.items8);
			batcher.drawSprite(240, 180, 280, 80, JAssets.textBgRegion);
			batcher.drawSprite(265, 180, 161.53847f, 26.923079f, JAssets.unlockTrapInfoRegion);
			batcher.endBatch();
			
			//DRAW NPC ICONS HERE
			batcher.beginBatch(JAssets.items4);
			batcher.drawSprite(160, 180, 182f/4, 232f/4, JAssets.profTopRegion);
			batcher.endBatch();
		}		
		
		// Shot guide bobs between 90 and 130 above the action button at x 435, at 150 units per
		// second.
		if (TrainingShip.CanBeControlled && world.isTargetGenerated) {     	
			//DISPLAY NAKED SHOT GUIDE
			if (world.showHandGuide) {
				if (!rateGoneUp) {
					if (handGuideY < 130) {
						handGuideY += 150f * deltaTime;
					}
					else {
						rateGoneUp = true;
					}
				}
				else {
					if (handGuideY > 90) {
						handGuideY -= 150f * deltaTime;
					}
					else {
						handGuideY = 90;
						rateGoneUp = false;
					}
				}
				
				batcher.beginBatch(JAssets.items2);
				batcher.drawSprite(435, handGuideY, 34.117645f, 214f/3, JAssets.handGuideRegion);
				batcher.endBatch();
			}
			
			batcher.beginBatch(JAssets.items3);
			batcher.drawSprite(435, 40, 45f, 75f, JAssets.nakedShotRegion);
			batcher.endBatch();
			}
		if (TrainingProf.CanBeControlled && world.isTrapGenerated) {
			batcher.beginBatch(JAssets.items3);
			batcher.drawSprite(435, 55, 276f/4, 368f/4, JAssets.bookShotRegion);
			batcher.endBatch();
			}   
		
		// The Anokye and trap guides bob between 130 and 180: the Anokye one over the right side,
		// the trap one at x 45 near the left actor.
		if (world.isShootAnokyeGenerated && world.showHandGuide) {
			if (!rateGoneUp) {
				if (handGuideY < 180) {
					handGuideY += 150f * deltaTime;
				}
				else {
					rateGoneUp = true;
				}
			}
			else {
				if (handGuideY > 130) {
					handGuideY -= 150f * deltaTime;
				}
				else {
					handGuideY = 130;
					rateGoneUp = false;
				}
			}
			
			batcher.beginBatch(JAssets.items2);
			batcher.drawSprite(435, handGuideY, 34.117645f, 214f/3, JAssets.handGuideRegion);
			batcher.endBatch();
		}
		
		if (world.isTrapGenerated && world.showHandGuide) {
			if (!rateGoneUp) {
				if (handGuideY < 180) {
					handGuideY += 150f * deltaTime;
				}
				else {
					rateGoneUp = true;
				}
			}
			else {
				if (handGuideY > 130) {
					handGuideY -= 150f * deltaTime;
				}
				else {
					handGuideY = 130;
					rateGoneUp = false;
				}
			}
			
			batcher.beginBatch(JAssets.items2);
			batcher.drawSprite(45, handGuideY, 34.117645f, 214f/3, JAssets.handGuideRegion);
			batcher.endBatch();
		}
		
		// Action-button art changes per stage; drum, spear and naked shot are all drawn at the
		// same spot.
		if (TrainingAnokye.CanBeControlled && world.isShootAnokyeGenerated) {
			batcher.beginBatch(JAssets.items3);
			batcher.drawSprite(435, 40, 45f, 75f, JAssets.drumShotRegion);
			batcher.endBatch();
			}
		
		if (TrainingShaka.CanBeControlled && world.isFightGenerated) {
			batcher.beginBatch(JAssets.items3);
			batcher.drawSprite(435, 40, 45f, 75f, JAssets.spearShotRegion);
			batcher.endBatch();
			}
			
			
		// With touch pads, a hand bobs between 80 and 130 over the left pads. With tilt steering,
		// a motion icon rocks at 150 degrees per second.
		if (world.showMovementHelpIcon) {
			if (touchEnabled) {
			
				if (!rateGoneUp) {
					if (handGuideY < 130) {
						handGuideY += 150f * deltaTime;
					}
					else {
						rateGoneUp = true;
					}
				}
				else {
					if (handGuideY > 80) {
						handGuideY -= 150f * deltaTime;
					}
					else {
						handGuideY = 80;
						rateGoneUp = false;
					}
				}
				
				batcher.beginBatch(JAssets.items2);
				batcher.drawSprite(45, handGuideY, 34.117645f, 214f/3, JAssets.handGuideRegion);
				batcher.endBatch();
			}
			else {
				//SHOW MOTION SENSING ICON
				batcher.beginBatch(JAssets.items1);
				if (!accelUp) {
					if (accelAngle < 50) {
						accelAngle += 150f * deltaTime;
					}
					else {
						accelUp = true;
					}
				}
				else {
					if (accelAngle >= -60) {
						accelAngle -= 150f * deltaTime;
					}
					else {
						accelUp = false;
					}
				}
				
				batcher.drawSprite(320, 90, 660f/5, 615f/5, accelAngle, JAssets.controlToggleOnRegion);
				batcher.endBatch();
			}
		}
		
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_BLEND);
		
	}	

	/**
	 * Reads the music setting at each call, so disabled music is never paused or started here.
	 */
	@Override
	public void pause() {
		if (preferenceListener.loadMusicEnabled()) {
			music.pause();
		}
	}

	@Override
	public void resume() {
		if (preferenceListener.loadMusicEnabled()) {
			music.play();
		}
		
	}

	@Override
	public void dispose() {
		// Releases the track. The back handler replaces this screen with a new instance that loads
		// its own music.
		music.dispose();
	}

}
