/*
 * Moves the prof sideways in training. It slides in to the centre when the subject is "prof" and
 * out to x = -5 otherwise, and while controllable it follows accelerometer tilt within x from -7
 * to 7. After a kill it stays dead for the ship's explosion time, then takes a life from the
 * shared ship counter and comes back alive.
 */
package com.pellario.africanheroesspace;

import com.badlogic.androidgames.framework.DynamicGameObject3D;

public class TrainingProf extends DynamicGameObject3D {
	public static final int PROF_ALIVE = 0;
	static final int PROF_DEAD = 1;
	static float PROF_RADIUS = 0.8f;
	public static float PROF_VELOCITY = 25;
	public static boolean CanBeControlled;
	public int state;
	float stateTime = 0;

	public TrainingProf(float x, float y, float z) 
	{
		super(x, y, z, PROF_RADIUS);
		this.state = PROF_ALIVE;
		CanBeControlled = false;
	}

	public void update(float deltaTime, float accelY) 
	{
		if (state == PROF_ALIVE) {
			// Once centred, control is given and this branch stops running.
			if (TrainingGroundWorld.Subject.equals("prof")&& !CanBeControlled)//if prof to be shown and centered first
			{
				if(position.x<0)
				position.x += PROF_VELOCITY * deltaTime;
				else 
				{
					position.x = 0;
					CanBeControlled = true;
				}
			}
			else if (!TrainingGroundWorld.Subject.equals("prof"))
			{
				if(position.x>-5)
				position.x -= PROF_VELOCITY * deltaTime;
				else 
				{
					position.x = -5;
					CanBeControlled = false;
				}
			}
		
				
			if(CanBeControlled)
			{
				// Tilt maps to speed. For example, accelY = 4 gives 4 / 10 × 25 = 10 units per
				// second.
				velocity.set(accelY / 10.0f * PROF_VELOCITY, 0, 0);
				position.add(velocity.x * deltaTime, 0, 0);
			}

			if (position.x < -7)
				position.x = -7;
			if (position.x > 7)
				position.x = 7;

			bounds.center.set(position);
		} else if (stateTime >= TrainingShip.SHIP_EXPLOSION_TIME) {
			TrainingShip.Lives--;
			stateTime = 0;
			state = PROF_ALIVE;
		}
		stateTime += deltaTime;
	}

	public void kill() {
		state = PROF_DEAD;
		stateTime = 0;
	}
}
