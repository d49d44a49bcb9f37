/*
 * Moves the player ship along x in training. The subject string decides the start: "ship" centres
 * it and hands over control, while "prof" and "anokye" park it at x = -6.5 or 6.5 without control.
 * While controllable, accelerometer tilt sets its speed, and x is held between -12.5 and 12.5.
 * kill starts an explosion, and one second later a life is taken and the ship comes back alive.
 */
package com.pellario.africanheroesspace;

import com.badlogic.androidgames.framework.DynamicGameObject3D;

public class TrainingShip extends DynamicGameObject3D
{
	public static float SHIP_VELOCITY = 30;
	/**
	 * Lives is static, so it is shared by every ship and also decremented by TrainingProf. The
	 * constructor resets it to 4.
	 */
	public static int Lives;
	static int SHIP_ALIVE = 0;
	static int SHIP_EXPLODING = 1;
	static float SHIP_EXPLOSION_TIME = 1;
	int state;
	float stateTime = 0;
	public static boolean CanBeControlled;

	public TrainingShip(float x, float y, float z,float SHIP_RADIUS)
	{
		super(x, y, z, SHIP_RADIUS);
		this.Lives = 4;
		this.state = SHIP_ALIVE;
		CanBeControlled = true;
	}

	public void update(float deltaTime, float accelY) 
	{
		if (state == SHIP_ALIVE) 
		{
			if (TrainingGroundWorld.Subject.equals("ship")&& !CanBeControlled)//if ship to be shown and aligned first centered 
			{
				if(position.x<0)position.x += SHIP_VELOCITY * deltaTime;
				else //if ship has been properly aligned at center
				{
					position.x = 0;
					CanBeControlled = true;
				}
				if(position.x>0)position.x -= SHIP_VELOCITY * deltaTime;
				else
				{
					position.x = 0;
					CanBeControlled = true;
				}
			}
			else if (TrainingGroundWorld.Subject.equals("prof")&& !CanBeControlled)
			{
				if(position.x>-6.5f)
					position.x -= SHIP_VELOCITY * deltaTime;
					else 
					{
						position.x = -6.5f;
					}
			}
			else if (TrainingGroundWorld.Subject.equals("anokye")&& !CanBeControlled)
			{
				if(position.x<6.5f)
					position.x += SHIP_VELOCITY * deltaTime;
					else 
					{
						position.x = 6.5f;
					}
			}
		
				
			if(CanBeControlled) //Start Turning on accelerometer
			{
				// Tilt maps to speed. For example, accelY = 5 gives 5 / 10 × 30 = 15 units per
				// second.
				velocity.set(accelY / 10.0f * SHIP_VELOCITY, 0, 0);
				position.add(velocity.x * deltaTime, 0, 0);
			}
			if (position.x < -12.5)
				position.x = -12.5f;
			if (position.x > 12.5)
				position.x = 12.5f;

			bounds.center.set(position);
		} else if (stateTime >= SHIP_EXPLOSION_TIME)
		{
			this.Lives--;
			stateTime = 0;
			state = SHIP_ALIVE;
		}
		// stateTime advances in both states, which drives both the explosion animation and the
		// revival timer.
		stateTime += deltaTime;
	}

	public void kill() {
		state = SHIP_EXPLODING;
		stateTime = 0;
		velocity.x = 0;
	}
}
