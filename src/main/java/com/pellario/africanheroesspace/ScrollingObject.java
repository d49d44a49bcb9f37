package com.pellario.africanheroesspace;

import com.badlogic.androidgames.framework.DynamicGameObject3D;

import java.util.Random;

public class ScrollingObject extends DynamicGameObject3D	// a heart coming along the bridge, once each time: Shaka picks it up for a life
{
	static final float START_X = 40;
	static final float GONE_X = -15;
	public static float VELOCITY = 2.5f;
	Random rand = new Random();

	public ScrollingObject(float x, float y, float z)
	{
		super(x, y, z, 1);
	}

	public void update(float deltaTime)
	{
		if (position.x > GONE_X)
			position.x -= VELOCITY * deltaTime;
		bounds.center.set(position);
	}

	void respawn()	// a little faster each time
	{
		position.x = START_X;
		position.y = -3 + rand.nextFloat() * 4.5f;	// anywhere Shaka can reach
		if (VELOCITY <= 10) VELOCITY = VELOCITY + 0.5f;
	}
}
