// Stand-in for the game framework (com.badlogic.androidgames.framework) that the game was written on.
package com.badlogic.androidgames.framework.math;

public class Sphere
{
	public final Vector3 center;
	public float radius;

	public Sphere(float x, float y, float z, float radius)
	{
		center = new Vector3(x, y, z);
		this.radius = radius;
	}
}
