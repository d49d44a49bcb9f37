// Stand-in for the game framework (com.badlogic.androidgames.framework) that the game was written on.
package com.badlogic.androidgames.framework.math;

public class Vector2
{
	public float x, y;

	public Vector2()
	{
	}

	public Vector2 set(float x, float y)
	{
		this.x = x;
		this.y = y;
		return this;
	}
}
