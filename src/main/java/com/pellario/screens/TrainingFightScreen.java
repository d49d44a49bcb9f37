/*
 * Runs a two-stage combat tutorial: the player first taps the spear button to strike an
 * approaching soldier, then the shield button to block an incoming sprite. After that a play
 * button leaves the tutorial. Boolean flags shared by update and present form the state machine:
 * fight, shield, finishedTraining, showThumbsUp, soldierKilled and shieldBlocked. update handles
 * touches and the timed stage changes, while present both draws and moves positions and angles by
 * deltaTime, and decides whether a strike or block landed. The skip button jumps from the strike
 * stage to the block stage, or leaves the tutorial from the block stage. The screen it leaves to
 * depends on static TrainingTriggered flags on BooksScreen and Book1LevelScreen, with StoreScreen
 * as the fallback.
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

public class TrainingFightScreen extends GLScreen {

	 /**
	  * Set true in the constructor and cleared whenever this screen hands control to another
	  * screen.
	  */
	 public static boolean TrainingFightScreenOn ;
	 PreferenceListener preferenceListener;
	 Camera2D guiCam;
	 SpriteBatcher batcher;
	 Vector2 touchPoint;
	 Rectangle shieldBounds;
	 Rectangle fightBounds;
	 Rectangle skipBounds;
	 Rectangle playBounds;
	 Rectangle backBounds;
	 TouchEvent event;
	 /**
	  * shield and fight mark the active stage. fight starts true and becomes false once the
	  * soldier is killed; shield becomes true after the kill's thumbs-up or after a skip.
	  */
	 boolean shield;
	 boolean fight;
	 /**
	  * True from a touch-down on the matching button until the next release; present uses them to
	  * choose the hero's pose and effect.
	  */
	 boolean shakaFight;
	 boolean shakaShield;
	 /**
	  * When an info flag is false its panel is shown and that stage's opponent stays put; the
	  * opponent only advances while its stage's info is hidden.
	  */
	 boolean HideFightInfo;
	 float animStateTime;
	 String locationInfo;
	 /**
	  * Rotation in degrees, shared by the attack spin and the incoming sprite's spin; update
	  * resets it to 0 on every release.
	  */
	 private float angle;
	private boolean HideShieldInfo;
	private boolean finishedTraining;
	/**
	 * nanoTime stamp of when the current thumbs-up began; 0 means it has not started timing yet.
	 */
	long waitTime;
	private float timeElapsed;
	private boolean touched;
	boolean showHandGuide;
	/**
	 * Direction flag shared by both the thumbs-up bounce and the hand-guide bounce.
	 */
	private boolean rateGoneUp;
	private boolean soldierKilled;
	private boolean shieldBlocked;
	private boolean showThumbsUp;
	/**
	 * Integer positions, so fractional steps are truncated: at deltaTime 0.016, rateY +=
	 * 200*deltaTime takes 120 to (int)123.2 = 123.
	 */
	private int rateY;
	private int soldierX;	
	private int handGuideY;
	int rateAngle;
	Music music;
	
	 public TrainingFightScreen(Game game) {
		super(game);
		TrainingFightScreen.TrainingFightScreenOn=true;
		
		preferenceListener=(PreferenceListener) game;		
		 Activity activity=(Activity) game;
			activity.runOnUiThread(new Runnable() {        
		        @Override
		        public void run() {
		        	preferenceListener.removeActivationButton();
		        }
		    });
			preferenceListener.pauseSwipe();		
		
	    // The tutorial opens in the strike stage with its info panel shown and the block info
	    // hidden.
	    shield=false;
	    fight = true;
	    HideFightInfo = false;
	    HideShieldInfo = true;
	    finishedTraining = false;
		guiCam=new Camera2D(glGraphics, 800,480);
			 batcher=new SpriteBatcher(glGraphics, 250);
			 touchPoint = new Vector2();
					
			 // Tap areas under the button sprites drawn at x 640 and 735: shield covers x 610–670
			 // and fight covers x 705–765, both for y 0–100.
			 shieldBounds = new Rectangle(610, 0, 60, 100);
			 fightBounds = new Rectangle(705, 0, 60, 100);
			 // Skip covers x 650–750, y 320–420, around the skip sprite drawn at (700, 370).
			 skipBounds = new Rectangle(650, 320, 100, 100);
			 playBounds = new Rectangle(332, 270, 135, 79);
			 backBounds = new Rectangle(0, 375, 102, 75);			
			
			
			 waitTime=0;
			 timeElapsed=0;
			 touched = false;
			 showHandGuide = true;
			 rateGoneUp = false;
			 soldierKilled = false;
			 shieldBlocked = false;
			 showThumbsUp =  false;
			 rateY = 120;
			 // 1000 is to the right of the 800-wide view, so the opponent walks in from off
			 // screen.
			 soldierX = 1000;
			 handGuideY = 90;
			 rateAngle = 30;
			 
			  
		        music = game.getAudio().newMusic("hitman.ogg");		        
		        music.setLooping(true);
		        music.setVolume(1);
		        		if(preferenceListener.loadMusicEnabled())
		        	      music.play();
	}

	@Override
	public void update(float deltaTime) {
		List<TouchEvent> events = game.getInput().getTouchEvents();
		
			int len = events.size();
			for (int i = 0; i < len; i++) {
				
				 event = events.get(i);
				
				// A release ends the held strike or block and resets its spin.
				if(event.type==TouchEvent.TOUCH_UP){
					 touched = false;
					 shakaFight = false;
					 shakaShield = false;
					 angle = 0;
				}
				
				if(event.type!=TouchEvent.TOUCH_UP){
					touched = true;
					guiCam.touchToWorld(touchPoint.set(event.x, event.y));			
						
					// Only TOUCH_DOWN starts a move, not drags, and only the button of an active
					// stage responds.
					if(event.type==TouchEvent.TOUCH_DOWN){
					if(shield){
						if(OverlapTester.pointInRectangle(shieldBounds, touchPoint)){
							 shakaShield = true;
							 showHandGuide = false;
							 HideShieldInfo = true;
							 HideFightInfo = true;
							JAssets.playSound(JAssets.fightSound);							
						}
						}
						if(fight){
							if(OverlapTester.pointInRectangle(fightBounds, touchPoint)){
								 showHandGuide = false;
								 HideFightInfo = true;
								 HideShieldInfo = true;
								 shakaFight = true;
								JAssets.playSound(JAssets.fightSound);							
							}
						}
					}
					
				}else{
					// Releases handle navigation instead: skip, back and play.
					guiCam.touchToWorld(touchPoint.set(event.x, event.y));	
				     if(!finishedTraining){
					 // In the strike stage skip switches to the block stage and resets the timer
					 // and the opponent; in the block stage it stops the music and leaves.
					 if(OverlapTester.pointInRectangle(skipBounds, touchPoint)){					
						 if(!shield){
							 fight = false;
							 shield = true;
							 HideShieldInfo = false;
							 HideFightInfo = true;
							 showThumbsUp =  false;
							 showHandGuide = true;
							 waitTime=0;
							 timeElapsed=0;
							 soldierX = 1000;
							 
						 }else{
							 if(preferenceListener.loadMusicEnabled())
							 music.stop();
							 // The TrainingTriggered flags choose the return screen and are
							 // cleared after that screen is built; BooksScreen is checked first.
							 if(BooksScreen.TrainingTriggered){
								 game.setScreen(new BooksScreen(game));
								 BooksScreen.TrainingTriggered = false;
								 }else if(Book1LevelScreen.TrainingTriggered){
									 game.setScreen(new Book1LevelScreen(game));
									 Book1LevelScreen.TrainingTriggered = false;
								 }else{
							     game.setScreen(new StoreScreen(game));
								 }
							 TrainingFightScreenOn=false;
							 
						 }
						JAssets.playSound(JAssets.clickSound);
					 }
				     }
				    // Back is checked on every release, whatever the stage, and returns to
				    // TrainingScreen.
				    if(OverlapTester.pointInRectangle(backBounds, touchPoint)){
				    	 if(preferenceListener.loadMusicEnabled())
							 music.stop();
						game.setScreen(new TrainingScreen(game));
						JAssets.playSound(JAssets.clickSound);	
						TrainingFightScreenOn=false;
						}
					if(finishedTraining){
						if(OverlapTester.pointInRectangle(playBounds, touchPoint)){
							// Play works only after training finishes, and asks the listener for
							// an interstitial before switching screens.
							preferenceListener.showInterstitial();
							JAssets.playSound(JAssets.clickSound);
							 if(preferenceListener.loadMusicEnabled())
								 music.stop();
							TrainingFightScreenOn=false;
							 if(BooksScreen.TrainingTriggered){
								 game.setScreen(new BooksScreen(game));
								 BooksScreen.TrainingTriggered = false;
								 }else if(Book1LevelScreen.TrainingTriggered){
									 game.setScreen(new Book1LevelScreen(game));
									 Book1LevelScreen.TrainingTriggered = false;
								 }else{
							     game.setScreen(new StoreScreen(game));
								 }
							}	
						}	
					
				}	
			
		    }
		
		// A success shows the thumbs-up for 3 seconds measured with nanoTime; for example, 3.2e9
		// ns since waitTime gives 3.2 > 3 and advances the stage.
		if(showThumbsUp){	
			
			if(waitTime==0){
				waitTime = System.nanoTime();
			}
			timeElapsed=(System.nanoTime()-waitTime)/1000000000.0f;
		
			if(timeElapsed>3){
				 // A kill moves on to the block stage, and a block finishes the training, which
				 // shows the play button and hides skip.
				 if(soldierKilled){
					 shield = true;
					 HideShieldInfo = false;
					 showThumbsUp =  false;
					 showHandGuide = true;
					 waitTime = 0;
					 timeElapsed = 0;
					 soldierX = 1000;
					 soldierKilled = false;
					 
				 }else if(shieldBlocked){
					 HideShieldInfo = true;
					 showThumbsUp =  false;
					 showHandGuide = false;
					 waitTime = 0;
					 timeElapsed = 0;
					 soldierX = 1000;
					 finishedTraining = true;
				 }	
			}		
		}
		
		// Keeps increasing for the screen's lifetime and drives the looping effect animations.
		animStateTime+= deltaTime;
	}

	@Override
	public void present(float deltaTime) {
		GL10 gl = glGraphics.getGL();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		
		guiCam.setViewportAndMatrices();
		// The background is drawn before blending is enabled, so it is drawn opaque.
		gl.glEnable(GL10.GL_TEXTURE_2D);
		
		batcher.beginBatch(JAssets.items8);
		batcher.drawSprite(400, 240, 800, 480, JAssets.trainingBg);
		batcher.endBatch();
		
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);	
		
		batcher.beginBatch(JAssets.items1);
		batcher.drawSprite(70, 375, 103, 75, JAssets.navRegion);
		batcher.endBatch();
		
		batcher.beginBatch(JAssets.items2);		
		
		batcher.drawSprite(390, 380, 390, 52, JAssets.trainingGroundInfoRegion);
		
		if(!finishedTraining){
			batcher.drawSprite(700, 370, 101,  52, JAssets.skipRegion);
		}
		batcher.endBatch();
		
		if(showThumbsUp){
			
			// The thumbs-up bobs between y 120 and 190 at 200 units per second, tilting one degree
			// per frame within ±30.
			if(rateGoneUp==false){
				if(rateY<190){
					rateY += 200*deltaTime;
					 if(rateAngle>(-30)){
						 rateAngle--;
					 }
				}else{
					rateGoneUp = true;
				}
			}else{
				if(rateY>120){
					rateY -= 200*deltaTime;
					if(rateAngle<30){
						rateAngle++;
						}
				}else{
					rateY=120;
					rateGoneUp = false;
				 }
				
			}
            batcher.beginBatch(JAssets.items8);
            batcher.drawSprite(440, rateY, 75.83333f, 70.83333f, rateAngle, JAssets.rateRegion);
    		batcher.endBatch();			
		}
		
		// The shield panel can only appear while the fight panel is hidden.
		if(!HideFightInfo){
			batcher.beginBatch(JAssets.items8);
			batcher.drawSprite(420, 260, 280, 110, JAssets.textBgRegion);
			batcher.drawSprite(430, 250, 100, 39, JAssets.fightInfoRegion);
			batcher.endBatch();
			
			batcher.beginBatch(JAssets.items4);
			batcher.drawSprite(340, 260, 56.666668f, 67.333336f, JAssets.shakaTopRegion);
			batcher.endBatch();
		}else{
			if(!HideShieldInfo){
				batcher.beginBatch(JAssets.items8);
				batcher.drawSprite(420, 260, 280, 110, JAssets.textBgRegion);
				batcher.endBatch();
				
				batcher.beginBatch(JAssets.items6);
				batcher.drawSprite(430, 250, 102, 39, JAssets.shieldInfoRegion);
				batcher.endBatch();
				
				batcher.beginBatch(JAssets.items4);
				batcher.drawSprite(340, 260, 56.666668f, 67.333336f, JAssets.shakaTopRegion);
				batcher.endBatch();
			}
		}
		
		batcher.beginBatch(JAssets.items);
		
	    // The attack pose spins at 1000 degrees per second and stops after one turn, about 0.36 s;
	    // its effect is drawn only while angle is below 360.
	    if(shakaFight){
	    	if(angle<360){
				angle+=1000*deltaTime;
			}
	    	batcher.drawSprite(280, 140, 137, 131, angle, JAssets.shakaMove4AttackRegion);
		}else if(shakaShield){
			batcher.drawSprite(280, 140, 113, 156, JAssets.shakaMove2Region);
		}else{
			batcher.drawSprite(280, 140, 137, 131, JAssets.shakaStandRegion);
		}
		
        batcher.endBatch();
		
        if(shakaFight && angle<360){
			batcher.beginBatch(JAssets.items9);
			
			TextureRegion keyFrame=JAssets.shakaFightEffectsAnim.getKeyFrame(animStateTime, Animation.ANIMATION_LOOPING);		
			batcher.drawSprite(270, 140, keyFrame.width*2, keyFrame.height*2, angle, keyFrame);
			
			batcher.endBatch();
		}else if(shakaShield && angle<360){
			batcher.beginBatch(JAssets.items9);
			
			TextureRegion keyFrame=JAssets.shieldLightAnim.getKeyFrame(animStateTime, Animation.ANIMATION_LOOPING);		
			batcher.drawSprite(335, 140, keyFrame.width/1.5f, keyFrame.height/1.5f, angle, keyFrame);
			
			batcher.endBatch();
		}
		// The soldier walks left at 200 units per second from x 1000 to 290, taking (1000-290)/200
		// = 3.55 s. Arriving with no strike held shows the info again and resets it; arriving with
		// a strike held kills it.
		if(fight && HideFightInfo){
				
				if(soldierX>290){
				 soldierX -= 200*deltaTime;
				}
				
				if((soldierX<=290) && (shakaFight==false)){
					HideFightInfo = false;
					soldierX = 1000;
					showHandGuide = true;
				}else if((soldierX<=290) && (shakaFight==true)){
							soldierKilled = true;
							showThumbsUp = true;
							showHandGuide = false;
							fight = false;
						}
				
				batcher.beginBatch(JAssets.items8);
					if(soldierKilled){
						// A killed soldier is drawn 200 units to the right and rotated 90 degrees.
						batcher.drawSprite(soldierX+200, 140, -74.666664f, 116, 90, JAssets.soldierRegion);
					}else{
						batcher.drawSprite(soldierX, 140, -74.666664f, 116, JAssets.soldierRegion);
					}						 
			 batcher.endBatch();
		}else if(shield && HideShieldInfo){
				// A block counts once the sprite is within x 330 while shield is held. Arriving at
				// 290 without holding resets it; between 291 and 330 without holding, nothing
				// happens yet.
				if(!shieldBlocked){
				
				if(soldierX>290){
					 soldierX -= 200*deltaTime;
					}
					
					if((soldierX<=290) && (shakaShield==false)){
						HideShieldInfo = false;
						soldierX = 1000;
						showHandGuide = true;
					}else if((soldierX<=330) && (shakaShield==true)){
								shieldBlocked = true;
								showThumbsUp = true;
								showHandGuide = false;
							}
				}
				batcher.beginBatch(JAssets.items6);
				
				if(shieldBlocked){
					batcher.drawSprite(soldierX+200, 100, 121.81818f, 133.63637f, 90, JAssets.blockRegion);
				}else{
					// The incoming sprite spins at 500 degrees per second while it approaches.
					angle+= 500*deltaTime;
					batcher.drawSprite(soldierX, 140, 121.81818f, 133.63637f, angle, JAssets.blockRegion);
				}
				
		        batcher.endBatch();
		}
		
		// The hand guide bobs between y 130 and 180 over the button of the active stage: x 730 for
		// the spear, 630 for the shield.
		if(showHandGuide){
			
			if(rateGoneUp==false){
				if(handGuideY<180){
					handGuideY += 150*deltaTime;
				}else{
					rateGoneUp = true;
				}
			}else{
				if(handGuideY>130){
					handGuideY -= 150*deltaTime;
					
				}else{
					handGuideY=130;
					rateGoneUp = false;
				 }
				
			}
			
			int x=730;
			
			if(fight == true){
				x=730;
			}else if(shield == true){
				x=630;
			}
		    batcher.beginBatch(JAssets.items2);
		    batcher.drawSprite(x, handGuideY, 58, 107, JAssets.handGuideRegion);
    		batcher.endBatch();
		}
    	// Both action buttons are drawn every frame, whatever the stage.
    	batcher.beginBatch(JAssets.items3);
		batcher.drawSprite(735, 80, 56, 103, JAssets.spearShotRegion);
		batcher.endBatch();
		
		batcher.beginBatch(JAssets.items6);
		batcher.drawSprite(640, 80, 56, 103, JAssets.shieldRegion);
		batcher.endBatch();
		
		if(finishedTraining){
			batcher.beginBatch(JAssets.items);
			batcher.drawSprite(400, 310, 135, 79, JAssets.playRegion);
			batcher.endBatch();
		}
		
		// Draws the pointer at the last touch, mapped through the camera again.
		if(touched){
			batcher.beginBatch(JAssets.items3);
			guiCam.touchToWorld(touchPoint.set(event.x, event.y));	
			batcher.drawSprite(touchPoint.x, touchPoint.y, 300, 300, JAssets.touchPointerRegion);
			batcher.endBatch();
	    	}
	
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_BLEND);
	}

	@Override
	public void pause() {
		// pause and resume toggle the music only when it is enabled, while dispose always releases
		// it.
		if (preferenceListener.loadMusicEnabled()) 
			music.pause();
		
	}

	@Override
	public void resume() {
		if (preferenceListener.loadMusicEnabled()) 
			music.play();
		
	}

	@Override
	public void dispose() {
		music.dispose();
	}

}
