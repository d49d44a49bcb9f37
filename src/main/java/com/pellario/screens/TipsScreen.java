/*
 * Shows a loading card before a level on an 800x480 GUI camera, with a background, a play button,
 * a level title and one two-line proverb chosen at random. The constructor hides the activation
 * button on the Activity's UI thread and pauses swiping. It then builds the text, picks the title
 * from the stored started-level index and starts looping music if music is enabled. update turns
 * touch events into a pressed flag; a release inside the play button plays a click, loads the
 * chosen level's assets and clears the static TipsScreenOn flag. present redraws everything each
 * frame, with a pointer sprite under the finger while it is pressed.
 */
package com.pellario.screens;

import android.app.Activity;

import com.badlogic.androidgames.framework.Game;
import com.badlogic.androidgames.framework.Input.TouchEvent;
import com.badlogic.androidgames.framework.Music;
import com.badlogic.androidgames.framework.gl.Camera2D;
import com.badlogic.androidgames.framework.gl.SpriteBatcher;
import com.badlogic.androidgames.framework.impl.GLGame;
import com.badlogic.androidgames.framework.impl.GLScreen;
import com.badlogic.androidgames.framework.math.OverlapTester;
import com.badlogic.androidgames.framework.math.Rectangle;
import com.badlogic.androidgames.framework.math.Vector2;
import com.pellario.africanheroesspace.JAssets;
import com.pellario.africanheroesspace.PreferenceListener;

import java.util.List;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class TipsScreen extends GLScreen {
	 /**
	  * Set true in the constructor and cleared only when the play button is released; because it
	  * is public and static, code outside this screen can read it.
	  */
	 public static boolean TipsScreenOn ;
	 PreferenceListener preferenceListener;
	 Camera2D guiCam;
	 SpriteBatcher batcher;
	 Vector2 touchPoint;
	 Rectangle playBounds;
	 /**
	  * Holds the last touch event handled by update; present reads its coordinates to place the
	  * pointer sprite, so it carries state from one frame to the next.
	  */
	 TouchEvent event;
	 /**
	  * tips and tipsCont are parallel arrays: tipsCont[i] is the second line of tips[i] and may be
	  * empty. One random index reads both, so they must stay the same length.
	  */
	 String[] tips;
	 String[] tipsCont;
	 private int levelStarted;
	 String title;
	 Random rand ;
	 int randValue;
	 private Music music;
	 private boolean touched;
	public TipsScreen(Game game) {
		super(game);
		TipsScreen.TipsScreenOn=true;
		
		// The game object must be both a PreferenceListener and an Activity, or these casts throw
		// ClassCastException.
		preferenceListener=(PreferenceListener) game;		
		 Activity activity=(Activity) game;
			activity.runOnUiThread(new Runnable() {        
		        @Override
		        public void run() {
		        	preferenceListener.removeActivationButton();
		        }
		    });
			preferenceListener.pauseSwipe();
				
		// All bounds and drawSprite coordinates use this fixed 800x480 world space, whatever the
		// device's pixel size.
		guiCam=new Camera2D(glGraphics, 800,480);
			 batcher=new SpriteBatcher(glGraphics, 200);
			 touchPoint = new Vector2();
							 
			 
			 // Spans x 332–467 and y 200–279, which matches the 135x79 play sprite that present
			 // draws centred at (400, 240).
			 playBounds = new Rectangle(332,200,135,79);
			 
			 TipsScreen.TipsScreenOn=true;
			 
			 tips= new String[]{"Not everyone who chased the zebra caught it but", 
					 			"Surrounded by many enemies? Why not grab a magic", 
					 			"Teamwork without coordination brings confusion",
					 			"For the sake of peace, hard decisions must be", 
					 			"He who cannot dance will say, \"The drum is bad!\"", 
					 			"Those who accomplish great things pay attention", 
					 			"Do not look where you fell,but where you slipped",
					 			"If you show off your strength, you will start a", 
					 			"If you fear something you give it power over you",
					 			"Strategy is better than strength. ~ Nigerian", 
					 			"Too much fear creates slavery.~Kenyan Proverb",
					 			"   Cooperation pulled the goat from the hyena.", 
					 			"An intelligent enemy is better than a stupid",
					 			" Every dog is a lion at his own gate ~Ghanaian", 
					 			"When the head is too big, it cannot dodge blows. ~Zambian",
					 			"However long the night, dawn will break. ~Congo",
					 			"  There is always a winner even in a monkey's",
					 			"If the throat can grant passage to a knife, the",
					 			"An army of sheep led by a lion can defeat an",
					 			"A child can play with its mother's breasts, but"
					 			
					 			};
			 
			 tipsCont=new String[]{"he who caught it chased it. ~S.A Proverb", 
					 			   "calabsh in the hut. Go invincible!",
					 			   "~Zambian Proverb", 
					 			   "made. ~Tanzanian Proverb", 
					 			   " ~Ashanti Proverb", 
					 			   "to little ones. ~Malian Proverb",
					 			   "~Ghanaian Proverb", 
					 			   "battle. ~Cameroonian Proverb", 
					 			   "~Ghanaian Proverb",
					 			   "", 
					 			   "", 
					 			   "~Malawian Proverb",
					 			   "friend. ~Senegalese Proverb",
					 			   "",
					 			   "~Zambian Proverb", 
					 			   "",
					 			   "beauty contest.  ~Nigerian", 
					 			   "anus should wonder how to expel it  ~Seychelles",
					 			   "army of lions led by a sheep.  ~Ghanaian",
					 			   "not its father's testicles ~  Guinea"};
			 
			 
			// Indexes 0 to 3 each pick a planet title; any other value falls back to the first
			// planet's title.
			levelStarted=preferenceListener.loadLevelStarted();		     		
	        switch(levelStarted){
	        case 0:
	        title="I. 1: Planet Akonfem";
	        	break;
	        case 1:
	        	title="I. 2: Planet Mpota";
	        	
	        	break;
	        case 2:
	        title="I. 3: Planet Nyako";
	        	break;
	        case 3:
	        	title="I. 4: Planet Osimesi";
	        	
	        	break;
	        default:
	        title="I. 1: Planet Akonfem";
	        	break;
	        }
	        
	        rand= new Random();
	        // nextInt(tips.length) returns 0–19, so both arrays are always indexed in range. It is
	        // drawn once, so the proverb stays fixed while the screen exists.
	        randValue = rand.nextInt(tips.length);
	       
	        music = game.getAudio().newMusic("preclude_action.ogg");
	  		music.setLooping(true);
	  		music.setVolume(0.5f);
	  		// Music starts only when it is enabled, and pause and resume apply the same check.
	  		if (preferenceListener.loadMusicEnabled())
	  			music.play();
	  		
	  		touched = false;
	}

	@Override
	public void update(float deltaTime) {
		List<TouchEvent> events = game.getInput().getTouchEvents();
		
			int len = events.size();
			for (int i = 0; i < len; i++) {
				
				try {
					 event = events.get(i);
				} catch (Exception e) {
				
				}
				
				// A release clears the pressed flag and any other event type sets it, so the
				// pointer follows the finger until it lifts.
				if(event.type==TouchEvent.TOUCH_UP){
					 touched = false;					
				}
				
				if(event.type!=TouchEvent.TOUCH_UP){
					touched = true;
					
				}else if(event.type==TouchEvent.TOUCH_UP){
					
					// Screen pixels are mapped into the 800x480 world before the hit test against
					// playBounds.
					guiCam.touchToWorld(touchPoint.set(event.x, event.y));	
					if(OverlapTester.pointInRectangle(playBounds, touchPoint)){
						
						JAssets.playSound(JAssets.clickSound);
						
						// Only index 0 and unknown indexes load the level-1 assets, and only index
						// 0 also records that the first planet was started.
						switch(levelStarted){
						case 0:
							JAssets.loadLevel1Assets((GLGame) game);
							
							preferenceListener.startedPlanetAkonfem();
							break;
						case 1:
							break;
						case 2:
							break;
						case 3:
							break;
						default:
							JAssets.loadLevel1Assets((GLGame) game);
							break;
						}
						
						// Cleared on any release inside the play button, whichever switch case
						// ran.
						TipsScreen.TipsScreenOn=false;
					}
				}	
			
		}
		
	}

	@Override
	public void present(float deltaTime) {
		GL10 gl = glGraphics.getGL();
		// Only the colour buffer is cleared; this screen draws flat 2D sprites.
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
				
		guiCam.setViewportAndMatrices();
		
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		// Standard alpha blending lets the transparent parts of a sprite show what was drawn
		// before it.
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			
		// Each beginBatch/endBatch pair binds one texture atlas, so sprites from different atlases
		// need separate batches; they are drawn back to front.
		batcher.beginBatch(JAssets.items8);
		batcher.drawSprite(400, 240, 1600, 1000, JAssets.textBgRegion);
		batcher.endBatch();
		
		batcher.beginBatch(JAssets.items);
		batcher.drawSprite(400, 240, 135, 79, JAssets.playRegion);
		batcher.endBatch();
		
		batcher.beginBatch(JAssets.items3);
		JAssets.font.drawText(batcher, title, 50, 360);
	
		// Start x of the second line, 50 by default, moved right for chosen tips; for example tip
		// 4 draws its continuation at x 280. Tip 1 also draws an extra header line at y 120.
		int tipsContX=50;
		
		switch(randValue){
		case 1:
			JAssets.font.drawText(batcher, "--Okomfo Anokye Tip #2--", 200, 120);
			tipsContX=130;
			break;
		case 2:
			tipsContX=240;
			break;
		case 3:
			tipsContX=220;
			break;
		case 4:
			tipsContX=280;
			break;
		case 5:
			tipsContX=170;
			break;
		case 6:
		case 8:
		case 11:
		case 14:
			tipsContX=270;
			break;
		case 7:
			tipsContX=235;
			break;
		case 12:
		case 16:
		case 19:
			tipsContX=150;
			break;
		}
		// The first line is drawn at y 70 and the continuation at y 40, both below the play
		// button.
		JAssets.font.drawText(batcher, tips[randValue], 30, 70);
		JAssets.font.drawText(batcher, tipsCont[randValue], tipsContX, 40);
		batcher.endBatch();
		
		// Draws a 300x300 pointer centred on the last touch position after mapping it through the
		// camera again.
		if(touched){
			batcher.beginBatch(JAssets.items3);
			guiCam.touchToWorld(touchPoint.set(event.x, event.y));	
			batcher.drawSprite(touchPoint.x, touchPoint.y, 300, 300, JAssets.touchPointerRegion);
			batcher.endBatch();
	    	}
				
	   gl.glDisable(GL10.GL_BLEND);
	   gl.glDisable(GL10.GL_TEXTURE_2D);
		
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
