// Stand-in for the game framework (com.badlogic.androidgames.framework) that the game was written on.
package com.badlogic.androidgames.framework;

import com.badlogic.androidgames.framework.math.Sphere;
import com.badlogic.androidgames.framework.math.Vector3;

public class GameObject3D
{
	public final Vector3 position;
	public final Sphere bounds;

	public GameObject3D(float x, float y, float z, float radius)
	{
		position = new Vector3(x, y, z);
		bounds = new Sphere(x, y, z, radius);
	}
}
