// Stand-in for the game framework (com.badlogic.androidgames.framework) that the game was written on.
package com.badlogic.androidgames.framework.math;

public class OverlapTester
{
	public static boolean pointInRectangle(Rectangle r, Vector2 p)
	{
		return r.lowerLeft.x <= p.x && p.x <= r.lowerLeft.x + r.width
				&& r.lowerLeft.y <= p.y && p.y <= r.lowerLeft.y + r.height;
	}

	public static boolean overlapSpheres(Sphere s1, Sphere s2)
	{
		return s1.center.dist(s2.center) <= s1.radius + s2.radius;
	}

	public static boolean pointInSphere(Sphere s, Vector3 p)
	{
		return s.center.dist(p) <= s.radius;
	}
}
