/*
 * Moves the player ship sideways by tilt. Before control is granted, it slides the ship to where
 * World.Subject places it: the centre for "ship", x -6.5 for "prof" and x 6.5 for "anokye". Lives
 * are shared by all heroes and reset to 4 whenever a Ship is constructed. After kill, one life is
 * taken once SHIP_EXPLOSION_TIME has passed, and the ship is alive again.
 */
package com.pellario.africanheroesspace;

import com.badlogic.androidgames.framework.DynamicGameObject3D;

public class Ship extends DynamicGameObject3D
{
	public static float SHIP_VELOCITY = 25;
	public static int Lives;	// shared by all the heroes
	static int SHIP_ALIVE = 0;
	static int SHIP_EXPLODING = 1;
	static float SHIP_EXPLOSION_TIME = 1;
	int state;
	float stateTime = 0;
	public static boolean CanBeControlled;

	public Ship(float x, float y, float z, float SHIP_RADIUS)
	{
		super(x, y, z, SHIP_RADIUS);
		Lives = 4;
		this.state = SHIP_ALIVE;
		CanBeControlled = true;
	}

	public void update(float deltaTime, float accelY)
	{
		if (state == SHIP_ALIVE)
		{
			// Only this centring branch grants control; the prof and anokye branches park the ship
			// and never set CanBeControlled.
			if (World.Subject.equals("ship") && !CanBeControlled)	//ship slides back to the centre, then takes control
			{
				if (position.x < 0)
				{
					position.x += SHIP_VELOCITY * deltaTime;
					// Clamping to 0 lets a later frame reach the final else. For example, from
					// -0.2 a 0.016 s step of 0.4 would land at 0.2, which is set back to 0.
					if (position.x > 0) position.x = 0;
				}
				else if (position.x > 0)
				{
					position.x -= SHIP_VELOCITY * deltaTime;
					if (position.x < 0) position.x = 0;
				}
				else
					CanBeControlled = true;
			}
			else if (World.Subject.equals("prof") && !CanBeControlled)
			{
				if (position.x > -6.5f)
					position.x -= SHIP_VELOCITY * deltaTime;
				else
					position.x = -6.5f;
			}
			else if (World.Subject.equals("anokye") && !CanBeControlled)
			{
				if (position.x < 6.5f)
					position.x += SHIP_VELOCITY * deltaTime;
				else
					position.x = 6.5f;
			}

			if (CanBeControlled)
			{
				velocity.set(accelY / 10.0f * SHIP_VELOCITY, 0, 0);
				position.add(velocity.x * deltaTime, 0, 0);
			}
			if (position.x < -12.5)
				position.x = -12.5f;
			if (position.x > 12.5)
				position.x = 12.5f;

			bounds.center.set(position);
		}
		else if (stateTime >= SHIP_EXPLOSION_TIME)
		{
			Lives--;
			stateTime = 0;
			state = SHIP_ALIVE;
		}
		stateTime += deltaTime;
	}

	public void kill()
	{
		state = SHIP_EXPLODING;
		stateTime = 0;
		velocity.x = 0;
	}
}
