/*
 * Draws the World each frame in one of two views chosen from GameScreen's static flags. Flying up,
 * lit and depth-tested 3D models of the invaders, ship, shields and shots come first, then blended
 * sprites for the key, Prof, Anokye and explosions. On the bridge only sprites are drawn: the
 * foes, the heart and Shaka. The camera eases between the two views using the world's swing time,
 * and every draw helper enables the GL states it needs and disables them before returning.
 */
package com.pellario.africanheroesspace;

import com.badlogic.androidgames.framework.gl.AmbientLight;
import com.badlogic.androidgames.framework.gl.DirectionalLight;
import com.badlogic.androidgames.framework.gl.LookAtCamera;
import com.badlogic.androidgames.framework.gl.SpriteBatcher;
import com.badlogic.androidgames.framework.gl.TextureRegion;
import com.badlogic.androidgames.framework.impl.GLGraphics;
import com.pellario.screens.GameScreen;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class WorldRenderer
{
	// the camera behind the ship while flying up, and beside the bridge while Shaka fights
	static final float UP_Y = 6, UP_Z = 2, UP_LOOK_Y = 0, UP_LOOK_Z = -4;
	/**
	 * From the side, the camera sits at z 8.2 looking along -z to the bridge plane at z -1.8, ten
	 * units ahead.
	 */
	static final float SIDE_Y = -1.8f, SIDE_Z = 8.2f, SIDE_LOOK_Y = -1.8f, SIDE_LOOK_Z = -1.8f;

	GLGraphics glGraphics;
	LookAtCamera camera;
	AmbientLight ambientLight;
	DirectionalLight directionalLight;
	SpriteBatcher batcher;
	/**
	 * Degrees, growing by 45 per second with no wrap; the invaders and the key sprite both spin by
	 * it.
	 */
	float invaderAngle = 0;
	/**
	 * Running seconds that pick the frame of Shaka's fight effect.
	 */
	float effectsTime = 0;

	public WorldRenderer(GLGraphics glGraphics)
	{
		this.glGraphics = glGraphics;
		camera = new LookAtCamera(67,
				(float) glGraphics.getWidth() / glGraphics.getHeight(),
				0.1f, 100f);
		ambientLight = new AmbientLight();
		ambientLight.setColor(0.2f, 0.2f, 0.2f, 1);
		directionalLight = new DirectionalLight();
		directionalLight.setDirection(-1, -0.5f, 0);
		batcher = new SpriteBatcher(glGraphics, 10);
	}

	public void render(World world, float deltaTime)
	{
		GL10 gl = glGraphics.getGL();
		// Both clocks advance even while paused, because the pause check comes after them.
		invaderAngle += 45 * deltaTime;
		effectsTime += deltaTime;
		if (GameScreen.State == GameScreen.GAME_PAUSED)
			return;

		// Halfway through the 1.5 second swing this is 0.5, putting the camera at y 2.1, z 5.1,
		// looking at y -0.9, z -2.9.
		float swing = 0;	// 0 behind the ship, 1 beside the bridge
		if (GameScreen.GoingRight)
			swing = 1;
		else if (GameScreen.ToRightScreenCameraSwag)
			swing = Math.min(world.swagTime / World.SWAG_TIME, 1);
		camera.getPosition().set(0, UP_Y + (SIDE_Y - UP_Y) * swing, UP_Z + (SIDE_Z - UP_Z) * swing);
		camera.getLookAt().set(0, UP_LOOK_Y + (SIDE_LOOK_Y - UP_LOOK_Y) * swing, UP_LOOK_Z + (SIDE_LOOK_Z - UP_LOOK_Z) * swing);
		camera.setMatrices(gl);

		// The bridge view draws without lighting or depth test, so later sprites cover earlier
		// ones: Shaka over the heart over the foes.
		if (GameScreen.GoingRight)
		{
			renderEnemies(gl, world.enemies);
			renderHeart(gl, world.heart);
			renderShaka(gl, world.shaka);
			return;
		}

		// Lighting and color material cover only the four model draws; the sprites after them are
		// unlit.
		gl.glEnable(GL10.GL_LIGHTING);
		ambientLight.enable(gl);
		directionalLight.enable(gl, GL10.GL_LIGHT0);
		// Depth test stays on for the sprites too, so models in front can hide them.
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_COLOR_MATERIAL);

		renderInvaders(gl, world.invaders);
		renderShip(gl, world.ship);
		renderShields(gl, world.shields);
		renderShots(gl, world.shots);

		gl.glDisable(GL10.GL_COLOR_MATERIAL);
		gl.glDisable(GL10.GL_LIGHTING);

		if (world.dKey.shot)
			renderKeyShot(gl, world.dKey);
		renderProf(gl, world.prof);
		renderAnokye(gl, world.anokye);
		renderInvaderExplosions(gl, world.invaders);

		gl.glDisable(GL10.GL_DEPTH_TEST);
	}

	private void renderShip(GL10 gl, Ship ship)
	{
		// An exploding ship is drawn only as an unlit explosion sprite, and lighting is switched
		// back on for the models that follow.
		if (ship.state == Ship.SHIP_EXPLODING)
		{
			gl.glDisable(GL10.GL_LIGHTING);
			renderExplosion(gl, ship.position.x, ship.position.y, ship.position.z, ship.stateTime, 2);
			gl.glEnable(GL10.GL_LIGHTING);
			return;
		}
		gl.glEnable(GL10.GL_TEXTURE_2D);
		if (JAssets.shipTexture != null)
			JAssets.shipTexture.bind();

		JAssets.trainingShipModel.bind();
		gl.glPushMatrix();
		gl.glTranslatef(ship.position.x, ship.position.y, ship.position.z);
		// The bank follows sideways speed: full SHIP_VELOCITY banks 90 degrees and half of it 45.
		// The -25 degree pitch, issued last, applies to the model first.
		float angle = (ship.velocity.x / Ship.SHIP_VELOCITY) * 90;
		gl.glRotatef(angle, 0, 0, -1);
		gl.glRotatef(-25, 1, 0, 0);
		JAssets.trainingShipModel.draw(GL10.GL_TRIANGLES, 0,
				JAssets.trainingShipModel.getNumVertices());
		gl.glPopMatrix();
		JAssets.trainingShipModel.unbind();
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}

	// invaders are small alien ships, the big invader a large one; both turn as they come
	private void renderInvaders(GL10 gl, List<Invader> invaders)
	{
		// One model and one texture serve both kinds; big invaders are scaled 1.2 and others 0.6.
		gl.glEnable(GL10.GL_TEXTURE_2D);
		JAssets.bigInvaderTexture6.bind();
		JAssets.simpleBigInvaderModel.bind();
		int len = invaders.size();
		for (int i = 0; i < len; i++)
		{
			Invader invader = invaders.get(i);
			// Dying invaders are left to renderInvaderExplosions, which runs after all the models.
			if (invader.state != Invader.INVADER_ALIVE)
				continue;
			float scale = invader instanceof BigInvader ? 1.2f : 0.6f;
			gl.glPushMatrix();
			gl.glTranslatef(invader.position.x, invader.position.y, invader.position.z);
			gl.glScalef(scale, scale, scale);
			gl.glRotatef(invaderAngle, 0, 1, 0);
			gl.glRotatef(20, 1, 0, 0);
			JAssets.simpleBigInvaderModel.draw(GL10.GL_TRIANGLES, 0,
					JAssets.simpleBigInvaderModel.getNumVertices());
			gl.glPopMatrix();
		}
		JAssets.simpleBigInvaderModel.unbind();
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}

	private void renderInvaderExplosions(GL10 gl, List<Invader> invaders)
	{
		int len = invaders.size();
		for (int i = 0; i < len; i++)
		{
			Invader invader = invaders.get(i);
			// Everyone uses the ship's explosion time; a big invader's blast is 5 units wide and
			// the others 2.5, and it follows the invader as it sinks.
			if (invader.state == Invader.INVADER_DEAD && invader.stateTime < Ship.SHIP_EXPLOSION_TIME)
				renderExplosion(gl, invader.position.x, invader.position.y, invader.position.z, invader.stateTime,
						invader instanceof BigInvader ? 5 : 2.5f);
		}
	}

	private void renderShields(GL10 gl, List<Shield> shields)
	{
		// The shields are translucent grey: the color material enabled in render takes this colour
		// with alpha 0.6. The colour is reset to white afterwards so later draws are not tinted.
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glColor4f(0.7f, 0.7f, 0.7f, 0.6f);

		JAssets.shieldModel.bind();
		int len = shields.size();
		for (int i = 0; i < len; i++)
		{
			Shield shield = shields.get(i);
			gl.glPushMatrix();
			gl.glTranslatef(shield.position.x, shield.position.y, shield.position.z);
			JAssets.shieldModel.draw(GL10.GL_TRIANGLES, 0,
					JAssets.shieldModel.getNumVertices());
			gl.glPopMatrix();
		}
		JAssets.shieldModel.unbind();
		gl.glColor4f(1, 1, 1, 1);
		gl.glDisable(GL10.GL_BLEND);
	}

	// big and bigger shots are the same shot drawn as large as they hit
	private void renderShots(GL10 gl, List<Shot> shots)
	{
		gl.glEnable(GL10.GL_TEXTURE_2D);
		JAssets.shotModel.bind();
		JAssets.shotTexture.bind();
		int len = shots.size();
		for (int i = 0; i < len; i++)
		{
			Shot shot = shots.get(i);
			// The size comes from the radius: a radius of 1.0 against SHOT_RADIUS 0.5 draws the
			// shot twice as large.
			float scale = shot.bounds.radius / Shot.SHOT_RADIUS;
			gl.glPushMatrix();
			gl.glTranslatef(shot.position.x, shot.position.y, shot.position.z);
			gl.glScalef(scale, scale, scale);
			JAssets.shotModel.draw(GL10.GL_TRIANGLES, 0,
					JAssets.shotModel.getNumVertices());
			gl.glPopMatrix();
		}
		JAssets.shotModel.unbind();
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}

	private void renderKeyShot(GL10 gl, DirectionKey dKey)
	{
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glPushMatrix();
		gl.glTranslatef(dKey.position.x, dKey.position.y, dKey.position.z);
		// The key sprite spins about the vertical axis at the invaders' rate.
		gl.glRotatef(invaderAngle, 0, 1, 0);
		batcher.beginBatch(JAssets.items3);
		batcher.drawSprite(0, 0, 4f, 2.3f, JAssets.keyShotRegion);
		batcher.endBatch();
		gl.glPopMatrix();
		gl.glDisable(GL10.GL_BLEND);
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}

	private void renderProf(GL10 gl, Prof prof)
	{
		if (prof.state == Prof.PROF_DEAD)
		{
			// The explosion sits at Prof's stand point, y - 8 and z - 3, where shots hit him, not
			// where his sprite was drawn.
			if (prof.stateTime < Ship.SHIP_EXPLOSION_TIME)
				renderExplosion(gl, prof.position.x, prof.position.y - 8, prof.position.z - 3, prof.stateTime, 2);
			return;
		}
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glPushMatrix();
		gl.glTranslatef(prof.position.x, prof.position.y, prof.position.z);
		gl.glRotatef(55, -1, 0, 0);
		batcher.beginBatch(JAssets.items);
		TextureRegion keyFrame = JAssets.profBackActionAnim.getKeyFrame(prof.stateTime, 0);
		batcher.drawSprite(0, 0, 2.2f, 2.0f, keyFrame);
		batcher.endBatch();
		gl.glPopMatrix();
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_BLEND);
	}

	private void renderAnokye(GL10 gl, Anokye anokye)
	{
		if (anokye.state == Anokye.ANOKYE_DEAD)
		{
			if (anokye.stateTime < Ship.SHIP_EXPLOSION_TIME)
				renderExplosion(gl, anokye.position.x, anokye.position.y - 8, anokye.position.z - 3, anokye.stateTime, 2);
			return;
		}
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glPushMatrix();
		gl.glTranslatef(anokye.position.x, anokye.position.y, anokye.position.z);
		gl.glRotatef(60, -1, 0, 0);
		batcher.beginBatch(JAssets.items);
		TextureRegion keyFrame = JAssets.anokyeBackActionAnim.getKeyFrame(anokye.stateTime, 0);
		// Anokye's first frame is narrower, 2.0 wide instead of 2.4, so each frame keeps its own
		// proportions.
		if (keyFrame == JAssets.anokyeBackActionRegion1)
			batcher.drawSprite(0, 0, 2.0f, 2.2f, keyFrame);
		else
			batcher.drawSprite(0, 0, 2.4f, 2.2f, keyFrame);
		batcher.endBatch();
		gl.glPopMatrix();
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_BLEND);
	}

	// Shaka on the bridge, seen from the side: standing, or turning with his spear while he strikes
	private void renderShaka(GL10 gl, Shaka shaka)
	{
		// A dead Shaka shows only his explosion, and nothing once the explosion time has passed.
		if (shaka.state == Shaka.SHAKA_DEAD)
		{
			if (shaka.stateTime < Ship.SHIP_EXPLOSION_TIME)
				renderExplosion(gl, shaka.position.x, shaka.position.y, shaka.position.z, shaka.stateTime, 3);
			return;
		}
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glPushMatrix();
		gl.glTranslatef(shaka.position.x, shaka.position.y, shaka.position.z);
		batcher.beginBatch(JAssets.items);
		if (shaka.fight)
			batcher.drawSprite(0, 0, 3.4f, 3.2f, shaka.shakaAngle, JAssets.shakaMove4AttackRegion);
		else
			batcher.drawSprite(0, 0, 3.4f, 3.2f, JAssets.shakaStandRegion);
		batcher.endBatch();
		if (shaka.fight && shaka.shakaAngle < 360)
		{
			batcher.beginBatch(JAssets.items9);
			TextureRegion keyFrame = JAssets.shakaFightEffectsAnim.getKeyFrame(effectsTime, 0);
			batcher.drawSprite(-0.2f, 0, 4.5f, 4.5f, shaka.shakaAngle, keyFrame);
			batcher.endBatch();
		}
		gl.glPopMatrix();
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_BLEND);
	}

	// the foes walk in from the right facing Shaka; a beaten one falls on its back
	private void renderEnemies(GL10 gl, List<SideScrollingObjectsEnemies> enemies)
	{
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		int len = enemies.size();
		for (int i = 0; i < len; i++)
		{
			SideScrollingObjectsEnemies enemy = enemies.get(i);
			gl.glPushMatrix();
			gl.glTranslatef(enemy.position.x, enemy.position.y, enemy.position.z);
			// Each foe gets its own matrix and its own batch.
			batcher.beginBatch(JAssets.items8);
			// a negative width mirrors the sprite
			if (enemy.isObjectKilled)
				batcher.drawSprite(0, 0, -1.9f, 2.9f, 90, JAssets.soldierRegion);
			else
				batcher.drawSprite(0, 0, -1.9f, 2.9f, JAssets.soldierRegion);
			batcher.endBatch();
			gl.glPopMatrix();
		}
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_BLEND);
	}

	private void renderHeart(GL10 gl, ScrollingObject heart)
	{
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glPushMatrix();
		// The heart is drawn wherever it is, including at GONE_X after being picked up.
		gl.glTranslatef(heart.position.x, heart.position.y, heart.position.z);
		batcher.beginBatch(JAssets.items3);
		batcher.drawSprite(0, 0, 2.2f, 0.9f, JAssets.heartRegion);
		batcher.endBatch();
		gl.glPopMatrix();
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_BLEND);
	}

	/**
	 * Draws one square explosion frame picked by stateTime; size is its width and height in world
	 * units.
	 */
	private void renderExplosion(GL10 gl, float x, float y, float z, float stateTime, float size)
	{
		TextureRegion frame = JAssets.explosionAnim.getKeyFrame(stateTime, 1);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glPushMatrix();
		gl.glTranslatef(x, y, z);
		batcher.beginBatch(JAssets.explosionTexture);
		batcher.drawSprite(0, 0, size, size, frame);
		batcher.endBatch();
		gl.glPopMatrix();
		gl.glDisable(GL10.GL_BLEND);
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}
}
