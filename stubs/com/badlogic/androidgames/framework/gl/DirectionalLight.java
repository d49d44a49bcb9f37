// Stand-in for the game framework (com.badlogic.androidgames.framework) that the game was written on.
package com.badlogic.androidgames.framework.gl;

import javax.microedition.khronos.opengles.GL10;

/** A white light shining in a direction (GL's light position is the direction towards the light, w = 0). */
public class DirectionalLight
{
	private final float[] ambient = { 0, 0, 0, 1 };
	private final float[] diffuse = { 1, 1, 1, 1 };
	private final float[] specular = { 0, 0, 0, 1 };
	private final float[] direction = { 0, 0, 1, 0 };
	private int lightId;

	public void setDirection(float x, float y, float z)
	{
		direction[0] = -x;
		direction[1] = -y;
		direction[2] = -z;
	}

	public void enable(GL10 gl, int lightId)
	{
		this.lightId = lightId;
		gl.glEnable(lightId);
		gl.glLightfv(lightId, GL10.GL_AMBIENT, ambient, 0);
		gl.glLightfv(lightId, GL10.GL_DIFFUSE, diffuse, 0);
		gl.glLightfv(lightId, GL10.GL_SPECULAR, specular, 0);
		gl.glLightfv(lightId, GL10.GL_POSITION, direction, 0);
	}

	public void disable(GL10 gl)
	{
		gl.glDisable(lightId);
	}
}
