// Stand-in for the game framework (com.badlogic.androidgames.framework) that the game was written on.
package com.badlogic.androidgames.framework.math;

public class Vector3
{
	public float x, y, z;

	public Vector3()
	{
	}

	public Vector3(float x, float y, float z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Vector3 set(float x, float y, float z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
		return this;
	}

	public Vector3 set(Vector3 other)
	{
		return set(other.x, other.y, other.z);
	}

	public Vector3 add(float x, float y, float z)
	{
		return set(this.x + x, this.y + y, this.z + z);
	}

	public Vector3 sub(float x, float y, float z)
	{
		return set(this.x - x, this.y - y, this.z - z);
	}

	public float len()
	{
		return (float) Math.sqrt(x * x + y * y + z * z);
	}

	public float dist(Vector3 other)
	{
		float dx = x - other.x;
		float dy = y - other.y;
		float dz = z - other.z;
		return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
	}
}
