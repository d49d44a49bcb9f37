/*
 * Draws the story cut-scene, chosen each frame by the public storyState field. render sets the
 * camera and GL state, then draws for ShipComing, ShipCharging or AliensDescend; the other states
 * draw nothing here, so the object's owner must set them. ShipComing moves on once the ship
 * reaches z = -9.5, and ShipCharging moves on after four seconds of wall-clock time. Each drawn
 * state shows the large ship sprite plus two small spinning invader models at x = -9 and x = 9
 * that share one angle and one z.
 */
package com.pellario.africanheroesspace;

import com.badlogic.androidgames.framework.DynamicGameObject3D;
import com.badlogic.androidgames.framework.gl.LookAtCamera;
import com.badlogic.androidgames.framework.gl.SpriteBatcher;
import com.badlogic.androidgames.framework.gl.TextureRegion;
import com.badlogic.androidgames.framework.impl.GLGraphics;

import javax.microedition.khronos.opengles.GL10;

public class StoryWorldPlusRenderer 
{
	public enum StoryState
	{
		TypingLoc,
		ShipComing,
		ShipCharging,
		AliensDescend,
		CommanderSpeaks,
		OpenLevelScreen,		
	}
	
	/**
	 * Degrees; grows by 45 per second in every drawn state and is never wrapped.
	 */
	float invaderAngle = 0.0f;
	public StoryState storyState = StoryState.TypingLoc;
	
	GLGraphics glGraphics;
	LookAtCamera camera;
	SpriteBatcher batcher;
	
	AlienShip alienShip;
	
	/**
	 * Shared z of both small invaders; starts at -25 and only moves during ShipComing.
	 */
	float lilShipZ;
	/**
	 * nanoTime taken on the first ShipCharging frame; 0 means not started yet.
	 */
	long waitTime;
	
    /**
     * Shared by the charging and descending states, so the animation carries on across the switch.
     */
    float animStateTime;
	
	public StoryWorldPlusRenderer (GLGraphics glGraphics) 
	{
		this.glGraphics = glGraphics;
		// 67 degree field of view at the screen's aspect ratio, with near and far planes at 0.1
		// and 100.
		camera = new LookAtCamera(67, (float) glGraphics.getWidth() / glGraphics.getHeight(), 0.1f, 100);
		camera.getPosition().set(0, 6, 2);
		camera.getLookAt().set(0, 0, -4);
		batcher = new SpriteBatcher(glGraphics, 100);
		
		alienShip = new AlienShip(0, -3, -25);
		
		lilShipZ = -25f;		
	}
	
	public void render(float deltaTime) 
	{
		GL10 gl = glGraphics.getGL();
		
		// x is pinned to 0 each frame so the view stays centred on the scene.
		camera.getPosition().x = 0;
		camera.getLookAt().x = 0;
		camera.setMatrices(gl);
		
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_COLOR_MATERIAL);
		
		// Separate ifs: on the frame ShipComing switches to ShipCharging, both methods run and the
		// scene is drawn twice.
		if(storyState == StoryState.ShipComing) renderAlienShipComing(gl, deltaTime);
		if(storyState == StoryState.ShipCharging) renderShipCharging(gl, deltaTime);
		if(storyState == StoryState.AliensDescend) renderAliensDescending(gl, deltaTime);
		
		// Turned off again so this renderer's GL state does not carry into later drawing.
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_COLOR_MATERIAL);
		gl.glDisable(GL10.GL_DEPTH_TEST);
	}
	
	private void renderAlienShipComing(GL10 gl, float deltaTime) 
	{
		invaderAngle += 45 * deltaTime;
		
		// At zVelocity 5 the ship covers the 15.5 units from -25 to -9.5 in about 3.1 seconds.
		if(alienShip.position.z < -9.5f) alienShip.position.add(alienShip.velocity.x * deltaTime, alienShip.velocity.y, alienShip.zVelocity * deltaTime);
		else storyState = StoryState.ShipCharging;
		
		// At 5.5 per second the invaders would need about 3.5 s to reach -6, so when the state
		// switches at about 3.1 s they stop near z = -8.
		if(lilShipZ < -6.0f) lilShipZ += 5.5f * deltaTime;
		
		// Alpha blending lets the sprite's transparent pixels show what lies behind it.
		gl.glEnable(GL10.GL_BLEND);
	    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	    gl.glPushMatrix();
	    	gl.glTranslatef(alienShip.position.x, alienShip.position.y, alienShip.position.z);
            batcher.beginBatch(JAssets.items);
            	batcher.drawSprite(0, 0, 11.53f, 8, JAssets.alienStoryShipRegion1);
            batcher.endBatch();
	    gl.glPopMatrix();
	    gl.glDisable(GL10.GL_BLEND);
	    
	    // Bound once and reused for both invader draws, then unbound at the end.
	    JAssets.simpleBigInvaderModel.bind();
		JAssets.bigInvaderTexture6.bind();
		
		gl.glPushMatrix();
			gl.glTranslatef(-9, -1, lilShipZ);
			gl.glRotatef(invaderAngle, 0, 1, 0);
			// The last rotation applies first to the vertices, so each model is tilted 20 degrees
			// about x and then spun about y.
			gl.glRotatef(20, 1, 0, 0);
			JAssets.simpleBigInvaderModel.draw(GL10.GL_TRIANGLES, 0, JAssets.simpleBigInvaderModel.getNumVertices());					
		gl.glPopMatrix();
		gl.glPushMatrix();
			gl.glTranslatef(9, -1, lilShipZ);
			gl.glRotatef(invaderAngle, 0, 1, 0);
			gl.glRotatef(20, 1, 0, 0);
			JAssets.simpleBigInvaderModel.draw(GL10.GL_TRIANGLES, 0, JAssets.simpleBigInvaderModel.getNumVertices());					
		gl.glPopMatrix();
		
		JAssets.simpleBigInvaderModel.unbind();
	}
	
	private void renderShipCharging(GL10 gl, float deltaTime) 
	{
		invaderAngle += 45 * deltaTime;
		animStateTime+=deltaTime;
		
		// Zero means unset, so only the first frame in this state records a start time.
		if(waitTime == 0) waitTime = System.nanoTime();
		// Nanoseconds to seconds: 4.2e9 ns elapsed gives 4.2, which is over 4, so the state
		// advances while this frame still draws.
		if((float)(System.nanoTime()-waitTime)/1000000000.0f > 4.0f) storyState = StoryState.AliensDescend;
		
		// glBlendFunc is not called here, so the blend function already set in GL applies.
		gl.glEnable(GL10.GL_BLEND);
	   
		gl.glPushMatrix();
	    	gl.glTranslatef(alienShip.position.x, alienShip.position.y, alienShip.position.z);
            batcher.beginBatch(JAssets.items);
            // The frame is picked from the time elapsed since charging began.
            TextureRegion region = JAssets.alienStoryShipAnim.getKeyFrame(animStateTime, 0);
            batcher.drawSprite(0, 0, 11.53f, 8, region);
            batcher.endBatch();
	    gl.glPopMatrix();
	    gl.glDisable(GL10.GL_BLEND);
	    
	    JAssets.simpleBigInvaderModel.bind();
		JAssets.bigInvaderTexture6.bind();
		
		gl.glPushMatrix();
			gl.glTranslatef(-9, -1, lilShipZ);
			gl.glRotatef(invaderAngle, 0, 1, 0);
			gl.glRotatef(20, 1, 0, 0);
			JAssets.simpleBigInvaderModel.draw(GL10.GL_TRIANGLES, 0, JAssets.simpleBigInvaderModel.getNumVertices());					
		gl.glPopMatrix();
		gl.glPushMatrix();
			gl.glTranslatef(9, -1, lilShipZ);
			gl.glRotatef(invaderAngle, 0, 1, 0);
			gl.glRotatef(20, 1, 0, 0);
			JAssets.simpleBigInvaderModel.draw(GL10.GL_TRIANGLES, 0, JAssets.simpleBigInvaderModel.getNumVertices());					
		gl.glPopMatrix();
		
		JAssets.simpleBigInvaderModel.unbind();
	}
	
	/**
	 * Nothing here changes storyState, so this scene repeats until the owner moves the story on.
	 */
	private void renderAliensDescending(GL10 gl, float deltaTime)
	{
		invaderAngle += 45 * deltaTime;
		animStateTime+=deltaTime;
		
		gl.glEnable(GL10.GL_BLEND);
	    
		gl.glPushMatrix();
	    	gl.glTranslatef(alienShip.position.x, alienShip.position.y, alienShip.position.z);
            batcher.beginBatch(JAssets.items);
            TextureRegion region = JAssets.alienStoryShipAnim.getKeyFrame(animStateTime, 0);
            batcher.drawSprite(0, 0, 11.53f, 8, region);
            batcher.endBatch();
	    gl.glDisable(GL10.GL_BLEND);
	    gl.glPopMatrix();
		
	    JAssets.simpleBigInvaderModel.bind();
		JAssets.bigInvaderTexture6.bind();
		
		gl.glPushMatrix();
			gl.glTranslatef(-9, -1, lilShipZ);
			gl.glRotatef(invaderAngle, 0, 1, 0);
			gl.glRotatef(20, 1, 0, 0);
			JAssets.simpleBigInvaderModel.draw(GL10.GL_TRIANGLES, 0, JAssets.simpleBigInvaderModel.getNumVertices());					
		gl.glPopMatrix();
		gl.glPushMatrix();
			gl.glTranslatef(9, -1, lilShipZ);
			gl.glRotatef(invaderAngle, 0, 1, 0);
			gl.glRotatef(20, 1, 0, 0);
			JAssets.simpleBigInvaderModel.draw(GL10.GL_TRIANGLES, 0, JAssets.simpleBigInvaderModel.getNumVertices());					
		gl.glPopMatrix();
		
		JAssets.simpleBigInvaderModel.unbind();
	}
	
	/**
	 * Inner class; only its position and zVelocity are used by this renderer.
	 */
	public class AlienShip extends DynamicGameObject3D 
	{
		/**
		 * Scaled by deltaTime in renderAlienShipComing, so this is 5 units per second.
		 */
		float zVelocity = 5.0f;
		
	    public AlienShip(float x, float y, float z) 
	    {
	        super(x, y, z, 0.75f);
	    }
	 }
}
