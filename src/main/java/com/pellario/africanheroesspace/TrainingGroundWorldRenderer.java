/*
 * Draws one frame of the training ground from a fixed overhead camera. It sets the camera and
 * lights, then draws the invader list in whichever stage flags are set: soldiers, archery targets
 * or traps. It then draws the sprite characters, the textured ship model, the shields, the shots
 * and the key shot. Most of the character, ship, shield and shot drawing only happens while
 * TrainingScreen.State is 0. Each sprite helper enables texturing and blending itself and disables
 * them when done, so render re-enables texturing before the ship model. invaderAngle is the one
 * value kept between frames, and it spins the traps and the key shot.
 */
package com.pellario.africanheroesspace;

import com.badlogic.androidgames.framework.gl.AmbientLight;
import com.badlogic.androidgames.framework.gl.DirectionalLight;
import com.badlogic.androidgames.framework.gl.LookAtCamera;
import com.badlogic.androidgames.framework.gl.SpriteBatcher;
import com.badlogic.androidgames.framework.gl.TextureRegion;
import com.badlogic.androidgames.framework.impl.GLGraphics;
import com.badlogic.androidgames.framework.math.Vector3;
import com.pellario.screens.TrainingScreen;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class TrainingGroundWorldRenderer {

	GLGraphics glGraphics;
	LookAtCamera camera;
	AmbientLight ambientLight;
	DirectionalLight directionalLight;
	SpriteBatcher batcher;
	/**
	 * Rotation in degrees that grows by 45 per second of deltaTime while State is 0 and is never
	 * wrapped.
	 */
	float invaderAngle = 0;

	public TrainingGroundWorldRenderer(GLGraphics glGraphics) {
		this.glGraphics = glGraphics;
		// The field of view is 67 degrees and the clip planes are 0.1 and 100. The float cast
		// keeps the aspect ratio fractional, for example 800/480 gives 1.67 instead of 1.
		camera = new LookAtCamera(67,
				(float) glGraphics.getWidth() / glGraphics.getHeight(),
				0.1f,100f);
		// The camera sits above and slightly in front of the play area and looks down and forward
		// toward z = -4.
		camera.getPosition().set(0,6,2);
		camera.getLookAt().set(0,0,-4);
		ambientLight = new AmbientLight();
		// The dim grey ambient light keeps unlit faces visible, and the directional light comes
		// from the left and slightly from above.
		ambientLight.setColor(0.2f, 0.2f, 0.2f, 1);
		directionalLight = new DirectionalLight();
		directionalLight.setDirection(-1, -0.5f, 0);
		// The batcher holds 10 sprites, which is enough because every helper draws one sprite
		// between each beginBatch and endBatch.
		batcher = new SpriteBatcher(glGraphics,10);

	}

	public void render(TrainingGroundWorld world, float deltaTime) {
		GL10 gl = glGraphics.getGL();		
		
		camera.getPosition().x = world.ship.position.x;
		camera.getLookAt().x = world.ship.position.x;
		
		camera.getPosition().x = 0;
		camera.getLookAt().x = 0;
		// The camera matrices and lights are set before any drawing so every object uses this
		// frame's view and lighting.
		camera.setMatrices(gl);	
		gl.glEnable(GL10.GL_LIGHTING);		
		ambientLight.enable(gl);
		directionalLight.enable(gl, GL10.GL_LIGHT0);

		// The same invaders list is drawn as soldiers in the soldier and shoot-anokye stages, as
		// targets or soldiers in the target stage, and as traps in the trap stage.
		if(world.isSoldierGenerated || world.isShootAnokyeGenerated)renderSoldier(gl, world.invaders, deltaTime);
		if(world.isTargetGenerated)renderArcheryTarget(gl, world.invaders, deltaTime);
		if(world.isTrapGenerated)renderTrap(gl, world.invaders, deltaTime);
		if (TrainingScreen.State == 0)
		{
			// The prof appears only in the trap stage and only while not dead.
			if(world.prof.state != TrainingProf.PROF_DEAD && world.isTrapGenerated)renderProf(gl, world.prof, world.shaka);
			if(world.anokye.state != 1 && world.isShootAnokyeGenerated)renderAnokye(gl, world.anokye, world.shaka);
			if(world.ship.state != TrainingShip.SHIP_EXPLODING && world.isFightGenerated)renderShaka(gl, world.shaka);
		}

		// Depth testing is turned on only after the sprite characters and invaders, so those
		// earlier sprites are drawn without it in this call.
		gl.glEnable(GL10.GL_DEPTH_TEST);
		// The sprite helpers disable texturing on exit, so it must be re-enabled here for the ship
		// model.
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_COLOR_MATERIAL);

		if (TrainingScreen.State == 0)
			renderShip(gl, world.ship, world.shaka);
		// Shields are drawn untextured, and renderShots turns texturing back on for itself.
		gl.glDisable(GL10.GL_TEXTURE_2D);
		if (TrainingScreen.State == 0)
		{
			renderShields(gl, world.shields);
			renderShots(gl, world.shots, world);
	
			// The key shot is drawn only when a direction key exists and its shot flag is set.
			if (world.dKey != null && world.dKey.shot == true)
				renderKeyShot(gl, world.dKey);	
			gl.glDisable(GL10.GL_COLOR_MATERIAL);
			gl.glDisable(GL10.GL_LIGHTING);
			gl.glDisable(GL10.GL_DEPTH_TEST);
			// At 60 frames per second deltaTime is about 0.0167, which adds about 0.75 degrees per
			// frame.
			invaderAngle += 45 * deltaTime;
		}
	
	}

	private void renderShip(GL10 gl, TrainingShip ship, TrainingShaka shaka)
	{
		// While exploding, lighting is switched off so the explosion sprite shows its own colours,
		// then switched back on for the lit models drawn after it.
		if (ship.state == TrainingShip.SHIP_EXPLODING) {
			gl.glDisable(GL10.GL_LIGHTING);
			renderExplosion(gl, ship.position, ship.stateTime);
			gl.glEnable(GL10.GL_LIGHTING);
		} else {
			// Without a ship texture the model is drawn with whatever texture is still bound.
			if (JAssets.shipTexture != null)
				JAssets.shipTexture.bind();

			JAssets.trainingShipModel.bind();
			gl.glPushMatrix();
			gl.glTranslatef(ship.position.x, ship.position.y, ship.position.z);
			// The bank is proportional to sideways speed. For example, velocity.x = 15 with
			// SHIP_VELOCITY = 30 gives 45 degrees of roll, and full speed gives 90.
			float angle = (ship.velocity.x / TrainingShip.SHIP_VELOCITY) * 90;
			gl.glRotatef(angle, 0, 0, -1);
			// A fixed 25 degree pitch about x is applied after the roll.
			gl.glRotatef(-25,1,0,0);

			JAssets.trainingShipModel.draw(GL10.GL_TRIANGLES, 0,
					JAssets.trainingShipModel.getNumVertices());
			gl.glPopMatrix();

			JAssets.trainingShipModel.unbind();
		}
	}

	private void renderProf(GL10 gl, TrainingProf prof, TrainingShaka shaka)
	{
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);			
		gl.glPushMatrix();		
		gl.glTranslatef(prof.position.x, prof.position.y,prof.position.z);	
		// The sprite is tipped back 55 degrees so it faces the raised camera; the other characters
		// use 60 and 50 degrees.
		gl.glRotatef(55,-1,0,0);
		batcher.beginBatch(JAssets.items);
		// The animation frame is chosen from prof.stateTime.
		TextureRegion keyFrame = JAssets.profBackActionAnim.getKeyFrame(prof.stateTime, 0);	
		batcher.drawSprite(0, 0, 2.2f, 2.0f, keyFrame);
		batcher.endBatch();			
		gl.glPopMatrix();
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_BLEND);
	}
	
	private void renderAnokye(GL10 gl, TrainingAnokye anokye, TrainingShaka shaka)
	{
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);			
		gl.glPushMatrix();		
		gl.glTranslatef(anokye.position.x, anokye.position.y,anokye.position.z);	
		gl.glRotatef(60,-1,0,0);		
		batcher.beginBatch(JAssets.items);	
		TextureRegion keyFrame = JAssets.anokyeBackActionAnim.getKeyFrame(anokye.stateTime, 0);	
		// The first anokye frame is drawn narrower, at width 2.0, while the other frames use 2.4.
		if(keyFrame == JAssets.anokyeBackActionRegion1)
			batcher.drawSprite(0, 0, 2.0f, 2.2f, keyFrame);
		else 
			batcher.drawSprite(0, 0, 2.4f, 2.2f, keyFrame);
		batcher.endBatch();			
		gl.glPopMatrix();
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_BLEND);
	}
	
	private void renderShaka(GL10 gl, TrainingShaka shaka)
	{
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			

		gl.glPushMatrix();		
		gl.glTranslatef(shaka.position.x, shaka.position.y,shaka.position.z);	
		gl.glRotatef(50,-1,0,0);
		batcher.beginBatch(JAssets.items);
		// Shaka has no animation and always shows the same back-view region.
		TextureRegion keyFrame = JAssets.shakaBackActionRegion;	
		batcher.drawSprite(0, 0, 2.5f, 2.5f, keyFrame);

		batcher.endBatch();		
		gl.glPopMatrix();
		
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_BLEND);
	}
	
	private void renderSoldier(GL10 gl, List<Invader> invaders, float deltaTime) 
	{
		
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		
		int len = invaders.size();
		for (int i = 0; i < len; i++) {
			Invader invader = invaders.get(i);
			gl.glPushMatrix();
			gl.glTranslatef(invader.position.x, invader.position.y, invader.position.z);
		
			batcher.beginBatch(JAssets.items8);
			// a negative width mirrors the sprite
			float flip;
			// Invaders at indices 4 to 7 get a negative width, so they are mirrored to face the
			// other way.
			if(i !=4&& i!=5&& i!=6&&i!=7) flip = 3.5f;
			else flip = -3.5f;
			batcher.drawSprite(0, 0, flip, 6f, JAssets.soldierRegion);
			batcher.endBatch();		
			gl.glPopMatrix();

		}
	}
	
	private void renderArcheryTarget(GL10 gl, List<Invader> invaders, float deltaTime) 
	{
		
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		
		int len = invaders.size();
		for (int i = 0; i < len; i++) {
			Invader invader = invaders.get(i);
			gl.glPushMatrix();
			gl.glTranslatef(invader.position.x, invader.position.y, invader.position.z);
			// Each invader's trainingTarget flag decides whether it is drawn as a 6 by 6 archery
			// target from items7 or as a soldier from items8.
			if(invader.trainingTarget)
			{
				
				batcher.beginBatch(JAssets.items7);	
				batcher.drawSprite(0, 0, 6f, 6f, JAssets.acheryTargetRegion);
				batcher.endBatch();		
			}
			else
			{
				batcher.beginBatch(JAssets.items8);
				float flip;
				// In this stage only indices 4 to 6 are mirrored, not 7.
				if(i !=4&& i!=5&& i!=6) flip = 3.5f;
				else flip = -3.5f;
				batcher.drawSprite(0, 0, flip, 6f, JAssets.soldierRegion);
				batcher.endBatch();		
			}
			gl.glPopMatrix();

		}
	}
	
	private void renderTrap(GL10 gl, List<Invader> invaders, float deltaTime) 
	{
		
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		
		int len = invaders.size();
		for (int i = 0; i < len; i++) {
			Invader invader = invaders.get(i);
			gl.glPushMatrix();
			gl.glTranslatef(invader.position.x, invader.position.y, invader.position.z);
			// Each trap spins about the view axis by the shared invaderAngle.
			gl.glRotatef(invaderAngle, 0, 0, 1);

			batcher.beginBatch(JAssets.items7);
			
			batcher.drawSprite(0, 0, 23f, 23f, JAssets.trap2Region);
			batcher.endBatch();		
			gl.glPopMatrix();

		}
	}
	
	private void renderShields(GL10 gl, List<Shield> shields) {
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// All shields share one translucent grey colour with 0.6 alpha.
		gl.glColor4f(0.7f, 0.7f, 0.7f, 0.6f);

		JAssets.shieldModel.bind();
		int len = shields.size();
		for (int i = 0; i < len; i++) {
			Shield shield = shields.get(i);
			gl.glPushMatrix();
			gl.glTranslatef(shield.position.x, shield.position.y,
					shield.position.z);
			JAssets.shieldModel.draw(GL10.GL_TRIANGLES, 0,
					JAssets.shieldModel.getNumVertices());
			gl.glPopMatrix();
		}
		JAssets.shieldModel.unbind();
		// The colour is reset to opaque white so later draws are not tinted.
		gl.glColor4f(1, 1, 1, 1);
		gl.glDisable(GL10.GL_BLEND);
	}
	
	private void renderKeyShot(GL10 gl, DirectionKey dKey) 
	{
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);


		gl.glPushMatrix();		
		gl.glTranslatef(dKey.position.x, dKey.position.y,dKey.position.z);
		// The key shot turns about the vertical axis using the same angle that spins the traps.
		gl.glRotatef(invaderAngle, 0, 1, 0);
		
		batcher.beginBatch(JAssets.items3);
		
		
		batcher.drawSprite(0, 0, 4f, 2.3f, JAssets.keyShotRegion);
		batcher.endBatch();		
		gl.glPopMatrix();
		
		gl.glDisable(GL10.GL_BLEND);
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}

	private void renderShots(GL10 gl, List<Shot> shots, TrainingGroundWorld world) {
		gl.glEnable(GL10.GL_TEXTURE_2D);
		JAssets.shotModel.bind();
		// The shot texture is bound once and used for every shot in the list.
		JAssets.shotTexture.bind();
		int len = shots.size();
		for (int i = 0; i < len; i++) {
			Shot shot = shots.get(i);
			gl.glPushMatrix();
			gl.glTranslatef(shot.position.x, shot.position.y, shot.position.z);
			JAssets.shotModel.draw(GL10.GL_TRIANGLES, 0,
					JAssets.shotModel.getNumVertices());
			gl.glPopMatrix();
		}
		JAssets.shotModel.unbind();
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}

	private void renderExplosion(GL10 gl, Vector3 position, float stateTime) {
		// The explosion frame is chosen from the ship's stateTime, and a 2 by 2 sprite is drawn at
		// the ship's position.
		TextureRegion frame = JAssets.explosionAnim.getKeyFrame(stateTime,
				1);
		gl.glEnable(GL10.GL_BLEND);
		gl.glPushMatrix();
		gl.glTranslatef(position.x, position.y, position.z);
		batcher.beginBatch(JAssets.explosionTexture);
		batcher.drawSprite(0, 0,2, 2, frame);
		batcher.endBatch();
		gl.glPopMatrix();
		gl.glDisable(GL10.GL_BLEND);
	}
}
