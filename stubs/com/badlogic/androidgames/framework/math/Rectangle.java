// Stand-in for the game framework (com.badlogic.androidgames.framework) that the game was written on.
package com.badlogic.androidgames.framework.math;

public class Rectangle
{
	public final Vector2 lowerLeft;
	public float width, height;

	public Rectangle(float x, float y, float width, float height)
	{
		lowerLeft = new Vector2().set(x, y);
		this.width = width;
		this.height = height;
	}
}
