/*
 * Moves one side-scrolling obstacle left each frame and, once it passes x = -15, recycles it to
 * one of two random start points on the right with a random type. Type 1 follows Shaka's height, a
 * killed object sinks, and a killed object adds 2 to the score when it recycles.
 */
package com.pellario.africanheroesspace;

import com.badlogic.androidgames.framework.DynamicGameObject3D;

import java.util.Random;

public class SideScrollingObjectsEnemies extends DynamicGameObject3D {
	/**
	 * Static, so all instances share one speed, and each recycle speeds all of them up: from 7 it
	 * climbs by 1 until it reaches 21.
	 */
	public static float VELOCITY = 7;
	float stateTime = 0.0f;
    Random rand = new Random();
    public boolean fight = false;
    public int typeOfObject = 0;
    boolean isObjectKilled = false;
	
	public SideScrollingObjectsEnemies(float x, float y, float z) {
		super(x, y, z, 2.0f);
	}
	
	public void update(float deltaTime, Shaka shaka, World world) {
		
		if(typeOfObject == 1){
			// Once killed, the object stops tracking Shaka so the sinking below can take over.
			if(isObjectKilled == false)
			position.y=shaka.position.y+1.1f;
		}
		if(isObjectKilled && position.y>-10){
			position.y-=(VELOCITY * deltaTime)/1.5f;
		}
		if(position.x > -15) {
			position.x -= VELOCITY * deltaTime;
		}		
		else {
			fight = false;
			if(isObjectKilled){
				isObjectKilled = false;
				world.score+=2;
			}
	    	// nextInt(2) yields only 0 or 1, so these are the only two spawn points.
	    	switch(rand.nextInt(2)){
	    		case 0: position.x = 12; position.y = 3; break;
	    		case 1: position.x = 15; position.y = -1; break;
	    	}
	    	typeOfObject = rand.nextInt(2);
	    	if(VELOCITY <= 20) VELOCITY = VELOCITY + 1;
		}
		bounds.center.set(position);
		stateTime += deltaTime;
	}

}
