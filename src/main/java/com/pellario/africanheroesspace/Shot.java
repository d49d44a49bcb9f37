/*
 * A sphere that flies straight along z at a set speed; update moves it and keeps its bounding
 * sphere centred on it for World's overlap tests.
 */
package com.pellario.africanheroesspace;

import com.badlogic.androidgames.framework.DynamicGameObject3D;

public class Shot extends DynamicGameObject3D
{
	static final float SHOT_RADIUS = 0.5f;
	public static float SHOT_VELOCITY = 9;

	public Shot(float x, float y, float z, float velocityZ)	// a negative velocity is a shot from the heroes
	{
		this(x, y, z, velocityZ, SHOT_RADIUS);
	}

	Shot(float x, float y, float z, float velocityZ, float radius)
	{
		super(x, y, z, radius);
		velocity.z = velocityZ;
	}

	public void update(float deltaTime)
	{
		position.z += velocity.z * deltaTime;
		bounds.center.set(position);
	}
}
