/*
 * Moves Anokye's training figure along x: while the training subject is "anokye" it slides in to x
 * = 0 and then follows tilt input, otherwise it slides out to x = 5 and stops responding. Position
 * is held within -7 to 7. After kill, the figure stays dead until the ship explosion time passes,
 * then revives and one shared life is taken.
 */
package com.pellario.africanheroesspace;

import com.badlogic.androidgames.framework.DynamicGameObject3D;

public class TrainingAnokye extends DynamicGameObject3D {
	public static final int ANOKYE_ALIVE = 0;
    static final int ANOKYE_DEAD = 1;
    static float ANOKYE_RADIUS = 1.8f;
    public static float ANOKYE_VELOCITY = 25.0f;
    /**
     * Static, so it is shared by every instance and cleared by each constructor.
     */
    public static boolean CanBeControlled;
    float stateTime = 0;
    public int state = ANOKYE_ALIVE;
    public int drumCounter;
    
    public TrainingAnokye(float x, float y, float z) {
        super(x, y, z, ANOKYE_RADIUS);
        CanBeControlled = false;
        drumCounter = 0;
    }
    
    public void update(float deltaTime, float accelY) {    	
    	if(state == ANOKYE_ALIVE) {
    		if(TrainingGroundWorld.Subject.equals("anokye") && !CanBeControlled){
    			if(position.x > 0.0f){
    				position.x -= (ANOKYE_VELOCITY * deltaTime);
    			}
    			else{
    				// Snapping to 0 avoids overshoot from a large deltaTime before control is
    				// handed over.
    				position.x = 0.0f;
    				CanBeControlled = true;
    			}
	    	}
	    	else if(!TrainingGroundWorld.Subject.equals("anokye")){
	    		if(position.x < 5.0f){
	    			position.x += (ANOKYE_VELOCITY * deltaTime);
	    		}
	    		else{
	    			position.x = 5.0f;
	    			CanBeControlled = false;
	    		}
	    	}
	    	
    		if(CanBeControlled){
		    	// accelY of 10 gives full speed 25; for example, accelY 4 gives 10 units per
		    	// second.
		    	velocity.set(accelY / 10.0f * ANOKYE_VELOCITY, 0, 0);
		    	position.add(velocity.x * deltaTime, 0, 0);
    		}
	    	
	        if(position.x < -7)
	        	position.x = -7;
	        if(position.x > 7)
	        	position.x = 7;

	    	bounds.center.set(position);
    	}
    	else {    		
    		if(stateTime >= TrainingShip.SHIP_EXPLOSION_TIME) {
    			TrainingShip.Lives--;
    			stateTime = 0;
    			state = ANOKYE_ALIVE;
    		}
    	}
        // Advances in both states, which times the dead phase.
        stateTime += deltaTime;
    }
    
    public void kill() {
        state = ANOKYE_DEAD;
        stateTime = 0;
    }
    
    public void drum() {
    	// Caps at 26; further calls do nothing.
    	if(drumCounter < 26) drumCounter++;
    }
}
