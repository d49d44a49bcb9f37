/*
 * Moves Shaka up and down by tilt while GameScreen.GoingRight and CanBeControlled are set and he
 * is not fighting. During a fight he spins toward a full turn, and he is clamped to the play area.
 * After a hit he returns once Ship.SHIP_EXPLOSION_TIME has passed, taking one of the lives shared
 * through Ship.Lives.
 */
package com.pellario.africanheroesspace;

import com.badlogic.androidgames.framework.DynamicGameObject3D;
import com.pellario.screens.GameScreen;

public class Shaka extends DynamicGameObject3D
{
	static final int SHAKA_ALIVE = 0;
	static final int SHAKA_DEAD = 1;
	static float SHAKA_RADIUS = 0.8f;
	static float SHAKA_SPIN_VELOCITY = 1000;	// degrees a second Shaka turns while he strikes
	public static float SHAKA_VELOCITY = 30;
	public static boolean CanBeControlled;
	int state;	// whether shaka is alive or has been hit
	float stateTime = 0;
	public boolean fight;	//indicates if shaka is fighting with a foe
	public float shakaAngle;

	public Shaka(float x, float y, float z)
	{
		super(x, y, z, SHAKA_RADIUS);
		this.state = SHAKA_ALIVE;
		CanBeControlled = false;
		fight = false;
		shakaAngle = 0;
	}

	public void update(float deltaTime, float accelY)
	{
		if (state == SHAKA_ALIVE)
		{
			if (GameScreen.GoingRight && CanBeControlled && !fight)
			{
				// Tilt sets speed, not position: a reading of 5 gives -(5 / 10 × 30) = -15 units a
				// second, so he moves down.
				velocity.set(0, -(accelY / 10.0f * SHAKA_VELOCITY), 0);
				position.add(0, velocity.y * deltaTime, 0);
			}
			// The spin stops adding once the angle reaches 360, but the last step can overshoot:
			// 355 plus 1000 × 0.016 gives 371.
			if (fight && shakaAngle < 360)
				shakaAngle += SHAKA_SPIN_VELOCITY * deltaTime;
			if (!World.IsGameOver())	//if game is not over
			{
				if (position.x < -7.5)
					position.x = -7.5f;
				if (position.x > 7.5)
					position.x = 7.5f;
				if (position.y < -3)
					position.y = -3;
				if (position.y > 1.5)
					position.y = 1.5f;

				bounds.center.set(position);
			}
		}
		else if (stateTime >= Ship.SHIP_EXPLOSION_TIME)
		{
			Ship.Lives--;
			stateTime = 0;
			state = SHAKA_ALIVE;
		}
		stateTime += deltaTime;
	}

	public void kill()
	{
		state = SHAKA_DEAD;
		stateTime = 0;
	}
}
