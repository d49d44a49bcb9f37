package com.pellario.africanheroesspace;

import com.badlogic.androidgames.framework.DynamicGameObject3D;

public class DirectionKey extends DynamicGameObject3D	// the key Prof throws
{
	static final float KEY_RADIUS = 1;
	boolean shot;	// true while the key is flying

	public DirectionKey(float x, float y, float z, float keyVelocity)
	{
		super(x, y, z, KEY_RADIUS);
		velocity.z = -keyVelocity;
		shot = false;
	}

	public void update(float deltaTime)
	{
		position.z += velocity.z * deltaTime;
		bounds.center.set(position);
	}
}
