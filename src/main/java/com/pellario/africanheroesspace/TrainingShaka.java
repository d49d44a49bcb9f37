package com.pellario.africanheroesspace;

import com.badlogic.androidgames.framework.DynamicGameObject3D;
import com.pellario.screens.GameScreen;

public class TrainingShaka extends DynamicGameObject3D {
	static final int SHAKA_ALIVE = 0;
	static final int SHAKA_DEAD = 1;
	static float SHAKA_RADIUS = 0.8f;
	public static float SHAKA_VELOCITY = 30;
	public static boolean AutoMode;// shaka control using program
	public static boolean CanBeControlled;
	int state;// whether shaka is alive or has been hit
	float stateTime = 0;
	public boolean fight;//indicates if shaka is fighting with a foe

	public TrainingShaka(float x, float y, float z) {
		super(x, y, z, SHAKA_RADIUS);
		this.AutoMode = true;
		this.state = SHAKA_ALIVE;
		CanBeControlled = false;
		fight = false;
	}

	public void update(float deltaTime, float accelY) 
	{
		if (state == SHAKA_ALIVE) {
				//Start Turning on accelerometer
			if (GameScreen.GoingRight && CanBeControlled && !fight) 
			{

					velocity.set(0, -(accelY / 10.0f * SHAKA_VELOCITY), 0);
					position.add(0, velocity.y * deltaTime, 0);
			}
			if(!TrainingGroundWorld.IsGameOver())//if game is not over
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
		stateTime += deltaTime;
	}

	public void kill() {
		state = SHAKA_DEAD;
		stateTime = 0;
	}
}
