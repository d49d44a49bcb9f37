// Stand-in for the game framework (com.badlogic.androidgames.framework) that the game was written on.
package com.badlogic.androidgames.framework.impl;

import javax.microedition.khronos.opengles.GL10;

import android.opengl.GLSurfaceView;

public class GLGraphics
{
	private final GLSurfaceView glView;
	private GL10 gl;

	GLGraphics(GLSurfaceView glView)
	{
		this.glView = glView;
	}

	public GL10 getGL()
	{
		return gl;
	}

	void setGL(GL10 gl)
	{
		this.gl = gl;
	}

	public int getWidth()
	{
		return glView.getWidth();
	}

	public int getHeight()
	{
		return glView.getHeight();
	}
}
