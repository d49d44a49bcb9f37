// Stand-in for the game framework (com.badlogic.androidgames.framework) that the game was written on.
package com.badlogic.androidgames.framework.gl;

import javax.microedition.khronos.opengles.GL10;

import android.opengl.GLU;

import com.badlogic.androidgames.framework.math.Vector3;

/** A perspective camera at a position, looking at a point, with y up. */
public class LookAtCamera
{
	private final Vector3 position;
	private final Vector3 lookAt;
	private final float fieldOfView;
	private final float aspectRatio;
	private final float near;
	private final float far;

	public LookAtCamera(float fieldOfView, float aspectRatio, float near, float far)
	{
		this.fieldOfView = fieldOfView;
		this.aspectRatio = aspectRatio;
		this.near = near;
		this.far = far;
		position = new Vector3();
		lookAt = new Vector3();
	}

	public Vector3 getPosition()
	{
		return position;
	}

	public Vector3 getLookAt()
	{
		return lookAt;
	}

	public void setMatrices(GL10 gl)
	{
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		GLU.gluPerspective(gl, fieldOfView, aspectRatio, near, far);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		GLU.gluLookAt(gl, position.x, position.y, position.z, lookAt.x, lookAt.y, lookAt.z, 0, 1, 0);
	}
}
