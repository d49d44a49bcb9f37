package com.pellario.africanheroesspace;

public class BigShot extends Shot	// the baptizer's shot: takes 3 lives off a big invader
{
	static final float BIG_SHOT_RADIUS = 1;
	public static float SHOT_VELOCITY = 8;

	public BigShot(float x, float y, float z, float velocityZ)
	{
		super(x, y, z, velocityZ, BIG_SHOT_RADIUS);
	}
}
