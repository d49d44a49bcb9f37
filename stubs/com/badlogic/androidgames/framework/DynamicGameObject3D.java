// Stand-in for the game framework (com.badlogic.androidgames.framework) that the game was written on.
package com.badlogic.androidgames.framework;

import com.badlogic.androidgames.framework.math.Vector3;

public class DynamicGameObject3D extends GameObject3D
{
	public final Vector3 velocity;
	public final Vector3 accel;

	public DynamicGameObject3D(float x, float y, float z, float radius)
	{
		super(x, y, z, radius);
		velocity = new Vector3();
		accel = new Vector3();
	}
}
