/*
 * A tougher invader: it reuses Invader's march with a 9-unit sway instead of 1.5, a 2.5 radius and
 * 10 starting lives.
 */
package com.pellario.africanheroesspace;

public class BigInvader extends Invader	// sweeps the whole width and takes several hits
{
	static final float BIG_INVADER_RADIUS = 2.5f;
	static final float BIG_INVADER_SWAY = 9;
	static final int BIG_INVADER_LIVES = 10;
	public static float INVADER_VELOCITY = 1.5f;
	public static float invaderProbOfShooting = 0.001f;
	int lives;

	public BigInvader(float x, float y, float z)
	{
		super(x, y, z);
		bounds.radius = BIG_INVADER_RADIUS;
		lives = BIG_INVADER_LIVES;
	}

	@Override
	public void update(float deltaTime, float speedMultiplier)
	{
		if (state == INVADER_ALIVE)
			march(INVADER_VELOCITY * speedMultiplier * deltaTime, BIG_INVADER_SWAY);
		bounds.center.set(position);
		stateTime += deltaTime;
	}
}
