// Stand-in for the game framework (com.badlogic.androidgames.framework) that the game was written on.
package com.badlogic.androidgames.framework.gl;

import javax.microedition.khronos.opengles.GL10;

import com.badlogic.androidgames.framework.impl.GLGraphics;
import com.badlogic.androidgames.framework.math.Vector2;

/** An orthographic camera over a frustum of world units, y up; position is the frustum's centre. */
public class Camera2D
{
	public final Vector2 position;
	public float zoom;
	private final float frustumWidth;
	private final float frustumHeight;
	private final GLGraphics glGraphics;

	public Camera2D(GLGraphics glGraphics, float frustumWidth, float frustumHeight)
	{
		this.glGraphics = glGraphics;
		this.frustumWidth = frustumWidth;
		this.frustumHeight = frustumHeight;
		position = new Vector2().set(frustumWidth / 2, frustumHeight / 2);
		zoom = 1;
	}

	public void setViewportAndMatrices()
	{
		GL10 gl = glGraphics.getGL();
		gl.glViewport(0, 0, glGraphics.getWidth(), glGraphics.getHeight());
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		float halfWidth = frustumWidth * zoom / 2;
		float halfHeight = frustumHeight * zoom / 2;
		gl.glOrthof(position.x - halfWidth, position.x + halfWidth, position.y - halfHeight,
				position.y + halfHeight, 1, -1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	/** Turns a touch in view pixels (y down) into world coordinates (y up from the lower left), in place. */
	public void touchToWorld(Vector2 touch)
	{
		float worldX = touch.x / glGraphics.getWidth() * frustumWidth * zoom;
		float worldY = (1 - touch.y / glGraphics.getHeight()) * frustumHeight * zoom;
		touch.set(worldX + position.x - frustumWidth * zoom / 2, worldY + position.y - frustumHeight * zoom / 2);
	}
}
