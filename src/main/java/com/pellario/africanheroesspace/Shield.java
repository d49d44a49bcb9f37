package com.pellario.africanheroesspace;

import com.badlogic.androidgames.framework.GameObject3D;

public class Shield extends GameObject3D	// conjured by Anokye's drum; stops one enemy shot or one invader
{
	static final float SHIELD_RADIUS = 0.5f;

	public Shield(float x, float y, float z)
	{
		super(x, y, z, SHIELD_RADIUS);
	}
}
