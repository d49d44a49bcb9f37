package com.pellario.africanheroesspace;

public class BiggerShot extends Shot	// the knock knock's slow shot: goes through every invader it meets and kills it
{
	static final float BIGGER_SHOT_RADIUS = 2.5f;
	public static float SHOT_VELOCITY = 1.8f;

	public BiggerShot(float x, float y, float z, float velocityZ)
	{
		super(x, y, z, velocityZ, BIGGER_SHOT_RADIUS);
	}
}
