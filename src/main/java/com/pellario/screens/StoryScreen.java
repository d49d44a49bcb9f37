/*
 * Plays an intro cutscene: a background, a story state driven by the renderer, typed location
 * text, two aliens sliding into place, two more aliens and a commander arriving, a typed speech,
 * and then a looping drilling scene with chant music. update only reads touches and advances the
 * animation clock. present draws each frame and advances all timers, positions and story flags.
 * Typing and pauses use System.nanoTime through the shared waitTime field, while movement scales
 * with deltaTime. stopSound, set when leaving or pausing, silences the typing and drilling
 * effects, and pause/resume pause and restart the three music tracks.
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
import com.pellario.africanheroesspace.StoryWorldPlusRenderer;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class StoryScreen extends GLScreen {
	 Camera2D guiCam;
	 SpriteBatcher batcher;
	 Vector2 touchPoint;
	 Rectangle backBounds;
	 /*
	  * Story screen shows the intro story on Planet Sakora: the location is typed out, the aliens
	  * descend, their commander speaks and then they start drilling.
	  */
	 public static boolean StoryScreenOn;
	 /**
	  * Last touch event seen by update. present reads its x and y to place the touch pointer, so
	  * it must still hold an event whenever touched is true.
	  */
	 Input.TouchEvent event;
	 Rectangle forwardBounds;
	 Rectangle skipBounds;
	 StoryWorldPlusRenderer storyWorldRenderer;
	 /**
	  * Start of the current text or pause timer, in nanoTime units, with 0 meaning not started.
	  * Location typing, every speech line and the final 4 s pause all share it, and each branch
	  * resets it to 0 after a step.
	  */
	 long waitTime;
	 String locationInfo, missionInfo, missionInfo2, missionInfo3, missionInfo4, missionInfo5, missionInfo6;
	 // typingIndex is shared by the location text and the first mission line
	 int typingIndex, missionIndex2, missionIndex3, missionIndex4, missionIndex5, missionIndex6;
	 /**
	  * Positions in the 800x480 camera space. renderAlienDescending moves each one toward a target
	  * and then clamps it to that exact value.
	  */
	 float alienWatchX, alienWatchY, alienEngX, alienEngY, alienVic1X, alienVic2X, alienVic1Y, alienVic2Y;
	 float alienCommanderY;
	 /**
	  * Set once, when the first companion and the commander reach their targets. It shows the
	  * speech box, and pause/resume use it to decide whether the speech track is paused or
	  * replayed.
	  */
	 private boolean showMission;
	 /**
	  * Becomes true once both descending aliens sit exactly on their targets, and stays true, so
	  * the later group keeps moving and drawing.
	  */
	 private boolean showCommanderAndVics;
	 PreferenceListener preferenceListener;
	 boolean playedGameBefore;
	 private float animStateTime;
	 /**
	  * Timer for repeating the drilling sound. It uses the same 0-means-unset convention as
	  * waitTime.
	  */
	 long drillWaitTime;
	 /**
	  * Set 4 s after the last speech line finishes. It ends the speech box and switches the aliens
	  * to their looping drill animations.
	  */
	 boolean drill;
	 Music music;
	 Music alienSpeakMusic;
	 Music chantMusic;
	 /**
	  * True after a navigation tap or pause, which stops the typing and drilling sound effects
	  * until resume clears it.
	  */
	 boolean stopSound;
	 /**
	  * True while the latest event in a batch was a down or drag. It decides whether present draws
	  * the touch pointer.
	  */
	 private boolean touched;
	 /**
	  * Ensures the looping chant is started only once during the drill phase.
	  */
	 private boolean chanting;
	 /**
	  * Set every drill frame. It enables the forward button for players who have no saved score.
	  */
	 boolean learnNextButtonToAdvance;
	 boolean musicEnabled= true;
	 
	/**
	 * Casts game to both PreferenceListener and Activity, so the Game passed in must implement
	 * both or the cast throws.
	 */
	public StoryScreen(Game game) {
		super(game);
		StoryScreenOn= true;
		preferenceListener= ((PreferenceListener)(game));
		preferenceListener.inPlanetSakora();
		// A saved score above 0 marks a returning player. For them, the skip and forward buttons
		// work from the start.
		playedGameBefore= preferenceListener.loadScores() > 0;
		learnNextButtonToAdvance = false;
		Activity activity= (Activity)game;
		// Posted to the Android UI thread with runOnUiThread; the other listener calls here run
		// directly on the calling thread.
		activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
              preferenceListener.removeActivationButton();
            }
        });
		preferenceListener.pauseSwipe();
		 // Every button rectangle and sprite position below uses this 800x480 virtual screen.
		 guiCam = new Camera2D(glGraphics, 800, 480);
		 batcher = new SpriteBatcher(glGraphics, 250);
		 touchPoint = new Vector2();
		 backBounds = new Rectangle(0, 0, 102, 75);
		 forwardBounds = new Rectangle(695, 0, 102, 75);
		 // The skip sprite is drawn 101x52 centred at (730,380), covering about x 679..781 and y
		 // 354..406. This touch area of x 693..767 and y 361..400 lies inside it.
		 skipBounds = new Rectangle(693, 361, 74, 39);
		storyWorldRenderer= new StoryWorldPlusRenderer(glGraphics);
		 waitTime= 0;
		 locationInfo= "The Wall- Planet Sakora, 2030/01 17 hrs..";
		 missionInfo= "Hahaahahaha! The wall weakens.Today,";
		 missionInfo2= "we drill our way through to earth,the";
		 missionInfo3= "little world and our force, our army";
		 missionInfo4= "will follow. The universe will be ours,";
		 missionInfo5= "and the humans, what can they do, but";
		 missionInfo6= "burn. Hahahahahaha!........";
		 // Indices start at 1, so substring(0,1) shows the first character on the first frame. The
		 // text never appears empty.
		 typingIndex = 1;
		 missionIndex2 = 1;
		 missionIndex3 = 1;
		 missionIndex4 = 1;
		 missionIndex5 = 1;
		 missionIndex6 = 1;
		 alienWatchX= 80;
		 alienWatchY= 80;
		 alienEngX= 300;
		 alienEngY= 80;
		 alienVic1X= 350;
		 alienVic2X= 460;
		 alienVic1Y= 265;
		 alienVic2Y= 265;
		 alienCommanderY= 250;
		 showMission= false;
		 showCommanderAndVics= false;
		 drill= false;
		 stopSound = false;
		 touched= false;
		 chanting= false;
		 // Only this ambience track starts now, and only if music is enabled. The speech and chant
		 // tracks are created here and started later by the cutscene.
		 music = game.getAudio().newMusic("ship_take_off.ogg");
		 music.setLooping(true);
		 music.setVolume(0.2f);
		 if(preferenceListener.loadMusicEnabled())
			 music.play();
		 
		 alienSpeakMusic = game.getAudio().newMusic("alien_speak.ogg");
		 alienSpeakMusic.setVolume(0.7f);
		 
		 chantMusic = game.getAudio().newMusic("chant.ogg");
		 chantMusic.setVolume(0.7f);
		 chantMusic.setLooping(true);
	}

	@Override
	public void update(float deltaTime) {
		List<Input.TouchEvent> touchEvents = game.getInput().getTouchEvents() ;
		int len= touchEvents.size();
		for(int i= 0; i < len; i++){
			event = touchEvents.get(i);
			// Any event other than a release (down or drag) only marks the screen as touched.
			// Buttons fire on release, at the lifted finger's position.
			if(event.type ==  Input.TouchEvent.TOUCH_UP){
				touched= false;
			}
			 if(event.type != Input.TouchEvent.TOUCH_UP ){
				 touched= true;
				 continue;
			 }
			 // Converts raw screen pixels into the 800x480 camera space that the bounds rectangles
			 // use.
			 guiCam.touchToWorld(touchPoint.set(event.x, event.y));
			 if(OverlapTester.pointInRectangle(backBounds, touchPoint)){
				 stopSound= true;
				 // Tracks are stopped only when music is enabled, which mirrors the condition
				 // under which they were started.
				 if(preferenceListener.loadMusicEnabled()){
					 music.stop();
					 alienSpeakMusic.stop();
					 chantMusic.stop();
				 }
				 game.setScreen(new Book1LevelScreen(game));
				 JAssets.playSound(JAssets.clickSound);
				 StoryScreenOn= false;
			 }
			  // Skip is active only for returning players. It requests an interstitial and then
			  // goes to TrainingScreen.
			  if(playedGameBefore){
				 if(OverlapTester.pointInRectangle(skipBounds, touchPoint)){
					 preferenceListener.showInterstitial();
					 stopSound= true;
					 if(preferenceListener.loadMusicEnabled()){
						 music.stop();
						 alienSpeakMusic.stop();
						 chantMusic.stop();
					 }
					 game.setScreen(new TrainingScreen(game));
					 JAssets.playSound(JAssets.clickSound);
					 StoryScreenOn= false;
				 }
			 }
			  // Forward goes to MissionScreen. New players can use it only after the drill phase
			  // sets learnNextButtonToAdvance.
			  if(learnNextButtonToAdvance || playedGameBefore){
				 if(OverlapTester.pointInRectangle(forwardBounds, touchPoint)){
					 stopSound=true;
					 if(preferenceListener.loadMusicEnabled()){
						 music.stop();
						 alienSpeakMusic.stop();
						 chantMusic.stop();
					 }
					 game.setScreen(new MissionScreen(game));
					 JAssets.playSound(JAssets.clickSound);
					 StoryScreenOn= false;
				 }
			 }
		}
		// Clock for the looping keyframe animations that the drill phase uses.
		animStateTime += deltaTime;
	}

	@Override
	public void present(float deltaTime) {
		// Draw order sets layering: background, renderer output, aliens, nav buttons, location
		// text box, then the touch pointer on top.
		GL10 gl= glGraphics.getGL();
		 gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		 guiCam.setViewportAndMatrices();
		 gl.glEnable(GL10.GL_TEXTURE_2D);
		 batcher.beginBatch(JAssets.items2);
		 batcher.drawSprite(400, 240, 800, 480, JAssets.storyBgRegion);
		 batcher.endBatch();
		 gl.glDisable(GL10.GL_TEXTURE_2D);
		 storyWorldRenderer.render(deltaTime);
		 // storyState comes from the renderer. renderTyping moves it from TypingLoc to ShipComing
		 // when the location text is done.
		 if(this.storyWorldRenderer.storyState== StoryWorldPlusRenderer.StoryState.AliensDescend)
			 renderAlienDescending(gl, deltaTime);
		 this.renderNavButtons(gl, deltaTime);
		 if(this.storyWorldRenderer.storyState== StoryWorldPlusRenderer.StoryState.TypingLoc)
			 renderTyping(gl, deltaTime);
		if(touched){
			gl.glEnable(GL10.GL_TEXTURE_2D);
		     gl.glEnable(GL10.GL_BLEND);
			 gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			 batcher.beginBatch(JAssets.items3);
			 // Recomputed from the last stored event, so the pointer follows a drag frame by frame
			 // at 300x300 size.
			 guiCam.touchToWorld(touchPoint.set(event.x, event.y));
			 batcher.drawSprite(touchPoint.x, touchPoint.y, 300, 300, JAssets.touchPointerRegion);
			 batcher.endBatch();
			 gl.glDisable(GL10.GL_TEXTURE_2D);
		     gl.glDisable(GL10.GL_BLEND);
		}
	}
	
	/**
	 * The back arrow is always drawn. The forward arrow is the same region flipped by a negative
	 * width, drawn here only for returning players; the drill phase draws its own.
	 */
	private void renderNavButtons(GL10 gl, float deltaTime){
		 guiCam.setViewportAndMatrices();
		 gl.glEnable(GL10.GL_BLEND);
		 gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		 gl.glEnable(GL10.GL_TEXTURE_2D);
		 batcher.beginBatch(JAssets.items1);
		 batcher.drawSprite(70, 35, 103, 75, JAssets.navRegion);
		 if(playedGameBefore)
			 batcher.drawSprite(720, 35, -103, 75, JAssets.navRegion);
		 batcher.endBatch();
		 if(playedGameBefore){
			 batcher.beginBatch(JAssets.items2);
			 batcher.drawSprite(730, 380, 101, 52, JAssets.skipRegion);
			 batcher.endBatch();
		 }
		 gl.glDisable(GL10.GL_TEXTURE_2D);
		 gl.glDisable(GL10.GL_BLEND);
	}
	
	/**
	 * Types the location line into a text box, then holds it briefly before handing the story on.
	 */
	private void renderTyping(GL10 gl, float deltaTime){
		 guiCam.setViewportAndMatrices();
		 gl.glEnable(GL10.GL_BLEND);
		 gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		 gl.glEnable(GL10.GL_TEXTURE_2D);
		 batcher.beginBatch(JAssets.items8);
		 
			batcher.drawSprite(400+ 10, 240- 120, 890, 120, JAssets.textBgRegion);
		 batcher.endBatch();
		 batcher.beginBatch(JAssets.items3);
		 JAssets.font.drawText(batcher,this.locationInfo.substring(0,typingIndex), 100, 125);
		 batcher.endBatch();
		 gl.glDisable(GL10.GL_TEXTURE_2D);
		 gl.glDisable(GL10.GL_BLEND);
		 // Worked timing: on the first frame waitTime is 0 and is set to now. Once more than 0.10
		 // s has passed, the index grows by one and the timer resets. Each character therefore
		 // takes just over 0.1 s plus up to one frame.
		 if(typingIndex < this.locationInfo.length()){
			waitTime= waitTime == 0 ?  System.nanoTime(): waitTime;
			float diffTime= (System.nanoTime() - waitTime)/ 1000000000f;
			if(diffTime > 0.10f){
				waitTime = 0;
				typingIndex++;
				// Typing click only plays on index 2 and on multiples of 11, such as 11, 22 and
				// 33, and not after stopSound.
				if(!stopSound)
				if(typingIndex == 2 || typingIndex % 11 == 0)
				JAssets.playSound(JAssets.typingSound);
			}
		 }
		 else{
			 waitTime= waitTime == 0 ?  System.nanoTime(): waitTime;
			 float diffTime= (System.nanoTime() - waitTime)/ 1000000000f;
			 // After a 2.5 s hold, typingIndex goes back to 1 because the first speech line reuses
			 // it. Without this reset that line would start part-way through.
			 if(diffTime > 2.5f){
			     storyWorldRenderer.storyState = StoryWorldPlusRenderer.StoryState.ShipComing;
				 waitTime= 0;
				 typingIndex= 1;
			 }
		 }
	}
	
	/**
	 * Runs each frame during AliensDescend. It moves the aliens, draws them, and drives the speech
	 * and drill phases in order.
	 */
	private void renderAlienDescending(GL10 gl, float deltaTime){
		
		// alienWatchX starts at 80, which is not above 150, so the first frame snaps it straight
		// to 150 instead of sliding it.
		if(alienWatchX > 150)
			alienWatchX -= 20 * deltaTime;
		else
			alienWatchX= 150;
		
		if(alienWatchY > 50)
			alienWatchY -=100 * deltaTime;
		else
			alienWatchY= 50;
		
		if(alienEngX > 275)
			alienEngX -= 300 * deltaTime;
		else
			alienEngX=275;
		
		if(alienEngY > 50)
			alienEngY -=100 * deltaTime;
		else
			alienEngY= 50;
		
		// Exact float equality works because the else branches assign the target values exactly.
		// With Y falling 30 units at 100/s, this becomes true after about 0.3 s.
		if(alienWatchX== 150 && alienWatchY == 50 && alienEngX == 275 && alienEngY == 50){
			showCommanderAndVics= true;
		}
		
		guiCam.setViewportAndMatrices();
		 gl.glEnable(GL10.GL_BLEND);
		 gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		 gl.glEnable(GL10.GL_TEXTURE_2D);
		 if(drill){
			 // Chant starts once; the chanting flag blocks any replay on later frames.
			 if(!chanting && preferenceListener.loadMusicEnabled()){
				 chantMusic.play();
				 chanting= true;
			 }
			 batcher.beginBatch(JAssets.items);
			 TextureRegion alienAnim = JAssets.alienEngAnim.getKeyFrame(animStateTime, 0);
			 batcher.drawSprite(alienEngX - 5, alienEngY, 200/3f, 208/3f, alienAnim);
			 // The same engineer frame is drawn a second time, mirrored by a negative width,
			 // beside the other alien.
			 batcher.drawSprite(alienWatchX + 50 + 3, alienWatchY, -(200/3f), 208/3f, alienAnim);
			 batcher.endBatch();
			 
			 batcher.beginBatch(JAssets.items2);
			 alienAnim = JAssets.electrocAnim.getKeyFrame(animStateTime, 0);
			 batcher.drawSprite(alienWatchX + 50 + 35, alienEngY, alienAnim.width/1.5f, alienAnim.height/1.5f, alienAnim);
			 batcher.endBatch();
			 
			 learnNextButtonToAdvance= true;
			 batcher.beginBatch(JAssets.items1);
			 batcher.drawSprite(720, 35, -103, 75, JAssets.navRegion);
			 batcher.endBatch();
			 
			 // Drilling sound repeats roughly every 2 s until stopSound is set.
			 drillWaitTime= drillWaitTime == 0 ?  System.nanoTime(): drillWaitTime;
			 float diffTime= (System.nanoTime() - drillWaitTime)/ 1000000000f;
			 if(diffTime > 2.0f){
				 if(!stopSound)
					JAssets.playSound(JAssets.alienDrillingSound);
				 drillWaitTime = 0; 
			 }
			 
		 }
		 else{
			 batcher.beginBatch(JAssets.items);
			 batcher.drawSprite(alienWatchX + 50, alienWatchY, 200/3f, 140/3f, JAssets.alienWatchRegion);
			 batcher.drawSprite(alienEngX , alienEngY, 200/3f, 208/3f,  JAssets.alienEngRegion1);
			 batcher.endBatch();
		 }
		 
		 // Each of these moves 80 units/s. The first companion needs about 125/80 ≈ 1.56 s in Y,
		 // the commander 120/80 = 1.5 s, and the second companion is not part of the check below.
		 if(this.showCommanderAndVics){
			
			 if(alienVic1X > 240)
				 alienVic1X -= 80 * deltaTime;
			 else
				 alienVic1X = 240;
			 
			 if(alienVic1Y > 140)
				 alienVic1Y -= 80 * deltaTime;
			 else
				 alienVic1Y = 140;
			 
			 if(alienVic2X < 540)
				 alienVic2X += 80 * deltaTime;
			 else
				 alienVic2X = 540;
			 
			 if(alienVic2Y > 140)
				 alienVic2Y -= 80 * deltaTime;
			 else
				 alienVic2Y = 140;
			 
			 if(alienCommanderY > 130)
				 alienCommanderY -= 80 * deltaTime;
			 else 
				 alienCommanderY= 130;
			 
			 
			 // The !showMission guard means the speech track is started at most once.
			 if(!showMission && alienVic1X== 240 && alienVic1Y == 140 && alienCommanderY == 130){
				 showMission= true;
				 if(preferenceListener.loadMusicEnabled())
					 alienSpeakMusic.play();
			 }
			 
			batcher.beginBatch(JAssets.items2);
			TextureRegion alienVicAnim;
			// Before drilling, keyframe 0 gives a still pose; during drilling the clock animates
			// it. Each frame gets its own vertical offset of 0, 30 or 60. A frame matching none of
			// the three regions draws no companions for that frame.
			if(drill)
				alienVicAnim= JAssets.alienVicAnim.getKeyFrame(animStateTime, 0);
			else
				alienVicAnim= JAssets.alienVicAnim.getKeyFrame(0, 0);
			
			if(alienVicAnim == JAssets.alienVicRegion1){
				batcher.drawSprite(alienVic1X, alienVic1Y , -(198f * 0.6f), 182f *0.6f, alienVicAnim);
				batcher.drawSprite(alienVic2X, alienVic2Y , (198f * 0.6f), 182f *0.6f, alienVicAnim);
				
			}
			else
				if(alienVicAnim == JAssets.alienVicRegion2){
					batcher.drawSprite(alienVic1X, alienVic1Y + 30, -(198f * 0.6f), 182f *0.6f, alienVicAnim);
					batcher.drawSprite(alienVic2X, alienVic2Y + 30, (198f * 0.6f), 182f *0.6f, alienVicAnim);
				}
				else
					if(alienVicAnim == JAssets.alienVicRegion3){
						batcher.drawSprite(alienVic1X, alienVic1Y + 60, -(198f * 0.6f), 182f *0.6f, alienVicAnim);
						batcher.drawSprite(alienVic2X, alienVic2Y + 60, (198f * 0.6f), 182f *0.6f, alienVicAnim);
					}
			
			
			batcher.endBatch();
			
			batcher.beginBatch(JAssets.items9);
			TextureRegion alienCommAnim;
			if(drill)
				 alienCommAnim= JAssets.alienCommanderAnim.getKeyFrame(animStateTime, 0);
			else
				alienCommAnim= JAssets.alienCommanderAnim.getKeyFrame(0f, 0);
			
			batcher.drawSprite(400, alienCommanderY, alienCommAnim.width /1.2f, alienCommAnim.height /1.2f, alienCommAnim);
			batcher.endBatch();
		 }
		 // Speech box, commander icon and six lines appear only before drilling. Each line is
		 // drawn once the previous index reaches its length.
		 if (showMission && !drill) {
			 batcher.beginBatch(JAssets.items8);
			 batcher.drawSprite(800/2, 480/2, 900, 350, JAssets.textBgRegion);
			 batcher.endBatch();
			 
			 batcher.beginBatch(JAssets.items);
			 batcher.drawSprite(105, 310, 192/4, 273/4, JAssets.alienCommanderIconRegion);
			 batcher.endBatch();
			 
			 batcher.beginBatch(JAssets.items3);
			 // Indices only grow while below their string length, so they never exceed it and
			 // substring stays in range.
			 JAssets.font.drawText(batcher,this.missionInfo.substring(0,typingIndex), 160, 325);
			if(typingIndex >= missionInfo.length())
				JAssets.font.drawText(batcher,this.missionInfo2.substring(0,missionIndex2), 137, 290);
			if(missionIndex2 >= missionInfo2.length())
				JAssets.font.drawText(batcher,this.missionInfo3.substring(0,missionIndex3), 90, 255);
			if(missionIndex3 >= missionInfo3.length())
				JAssets.font.drawText(batcher,this.missionInfo4.substring(0,missionIndex4), 90, 220);
			if(missionIndex4 >= missionInfo4.length())
				JAssets.font.drawText(batcher,this.missionInfo5.substring(0,missionIndex5), 90, 185);
			if(missionIndex5 >= missionInfo5.length())
				JAssets.font.drawText(batcher,this.missionInfo6.substring(0,missionIndex6), 90, 150);
			batcher.endBatch();
			
			// The else-if chain advances only the first unfinished line, one character per 0.1 s,
			// with the shared waitTime. Clicks play at index 2 and multiples of 10.
			if(typingIndex < missionInfo.length()){
				waitTime= waitTime == 0 ?  System.nanoTime(): waitTime;
				float diffTime= (System.nanoTime() - waitTime)/ 1000000000f;
				if(diffTime > 0.10f){
					waitTime = 0;
					typingIndex++;
					if(!stopSound)
					if(typingIndex == 2 || typingIndex % 10 == 0)
					 JAssets.playSound(JAssets.typingSound);
				}
			}
			else
				if(missionIndex2 < missionInfo2.length()){
					waitTime= waitTime == 0 ?  System.nanoTime(): waitTime;
					float diffTime= (System.nanoTime() - waitTime)/ 1000000000f;
					if(diffTime > 0.10f){
						waitTime = 0;
						missionIndex2++;
						if(!stopSound)
						if(missionIndex2 == 2 || missionIndex2 % 10 == 0)
						 JAssets.playSound(JAssets.typingSound);
					}
				 }
			else
				if(missionIndex3 < missionInfo3.length()){
					waitTime= waitTime == 0 ?  System.nanoTime(): waitTime;
					float diffTime= (System.nanoTime() - waitTime)/ 1000000000f;
					if(diffTime > 0.10f){
						waitTime = 0;
						missionIndex3++;
						if(!stopSound)
						if(missionIndex3 == 2 || missionIndex3 % 10 == 0)
						 JAssets.playSound(JAssets.typingSound);
					}
				 }
			else
				if(missionIndex4 < missionInfo4.length()){
					waitTime= waitTime == 0 ?  System.nanoTime(): waitTime;
					float diffTime= (System.nanoTime() - waitTime)/ 1000000000f;
					if(diffTime > 0.10f){
						waitTime = 0;
						missionIndex4++;
						if(!stopSound)
						if(missionIndex4 == 2 || missionIndex4 % 10 == 0)
						 JAssets.playSound(JAssets.typingSound);
					}
				 }
			else
				if(missionIndex5 < missionInfo5.length()){
					waitTime= waitTime == 0 ?  System.nanoTime(): waitTime;
					float diffTime= (System.nanoTime() - waitTime)/ 1000000000f;
					if(diffTime > 0.10f){
						waitTime = 0;
						missionIndex5++;
						if(!stopSound)
						if(missionIndex5 == 2 || missionIndex5 % 10 == 0)
						 JAssets.playSound(JAssets.typingSound);
					}
				 }
			else
				if(missionIndex6 < missionInfo6.length()){
					waitTime= waitTime == 0 ?  System.nanoTime(): waitTime;
					float diffTime= (System.nanoTime() - waitTime)/ 1000000000f;
					if(diffTime > 0.10f){
						waitTime = 0;
						missionIndex6++;
						if(!stopSound)
						if(missionIndex6 == 2 || missionIndex6 % 10 == 0)
						 JAssets.playSound(JAssets.typingSound);
					}
				 }
				else{
					 // The timer stays running after the last line. Once 4 s pass, drill becomes
					 // true and this branch is no longer reached.
					 waitTime= waitTime == 0 ?  System.nanoTime(): waitTime;
					 float diffTime= (System.nanoTime() - waitTime)/ 1000000000f;
					 if(diffTime > 4.0f){
						 drill = true;
					 }
				}
		 }
		 
		 gl.glDisable(GL10.GL_TEXTURE_2D);
		 gl.glDisable(GL10.GL_BLEND);
	}

	@Override
	public void pause() {
		// Pauses only the tracks this scene may have started: speech after showMission, chant
		// after drill, and the ambience.
		if(preferenceListener.loadMusicEnabled()){
			if(showMission)
				alienSpeakMusic.pause();
			if(drill){
				chantMusic.pause();
			}
			music.pause();
		}
		// Set even when music is off, so typing and drilling effects stay silent while paused.
		this.stopSound= true;
		
	}

	@Override
	public void resume() {
		// Clears the silence flag and restarts the same tracks that pause would have paused.
		this.stopSound= false;
		if(preferenceListener.loadMusicEnabled()){
			if(showMission)
				alienSpeakMusic.play();
			if(drill){
				chantMusic.play();
			}
			music.play();
		}
		
	}

	@Override
	public void dispose() {
		// Releases all three music objects; none of them may be used after this call.
		music.dispose();
		alienSpeakMusic.dispose();
		chantMusic.dispose();
	}

}
