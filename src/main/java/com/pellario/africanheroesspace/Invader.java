package com.pellario.africanheroesspace;

import com.badlogic.androidgames.framework.DynamicGameObject3D;

public class Invader extends DynamicGameObject3D
{
	static final int INVADER_ALIVE = 0;
	static final int INVADER_DEAD = 1;	// falling; the world sets 2 when it has fallen out of sight
	static final float INVADER_RADIUS = 1.5f;
	static final float INVADER_SWAY = 1.5f;	// how far an invader moves to each side of its lane
	static final float INVADER_STEP = 0.15f;	// how far it comes towards the heroes at each turn
	public static float INVADER_VELOCITY = 1.5f;
	public static float invaderProbOfShooting = 0.001f;
	int state;
	float stateTime = 0;
	boolean trainingTarget;
	float laneX;
	float move = 1;

	public Invader(float x, float y, float z)
	{
		super(x, y, z, INVADER_RADIUS);
		this.state = INVADER_ALIVE;
		laneX = x;
	}

	public void update(float deltaTime, float speedMultiplier)
	{
		if (state == INVADER_ALIVE)
			march(INVADER_VELOCITY * speedMultiplier * deltaTime, INVADER_SWAY);
		bounds.center.set(position);
		stateTime += deltaTime;
	}

	void march(float distance, float sway)
	{
		position.x += move * distance;
		if (Math.abs(position.x - laneX) > sway)	// end of the lane: turn and come a step closer
		{
			position.x = laneX + move * sway;
			move = -move;
			position.z += INVADER_STEP;
		}
	}

	public void kill()
	{
		state = INVADER_DEAD;
		stateTime = 0;
	}
}
