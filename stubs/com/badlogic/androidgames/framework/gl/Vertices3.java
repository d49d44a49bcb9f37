// Stand-in for the game framework (com.badlogic.androidgames.framework) that the game was written on.
package com.badlogic.androidgames.framework.gl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

import com.badlogic.androidgames.framework.impl.GLGraphics;

/**
 * A mesh in direct buffers. Each vertex is x, y, z, then r, g, b, a (if hasColor), u, v (if hasTexCoords)
 * and nx, ny, nz (if hasNormals). Indices are optional (maxIndices 0: none).
 */
public class Vertices3
{
	private final GLGraphics glGraphics;
	private final boolean hasColor;
	private final boolean hasTexCoords;
	private final boolean hasNormals;
	private final int vertexSize; // in bytes
	private final FloatBuffer vertices;
	private final ShortBuffer indices;

	public Vertices3(GLGraphics glGraphics, int maxVertices, int maxIndices, boolean hasColor,
			boolean hasTexCoords, boolean hasNormals)
	{
		this.glGraphics = glGraphics;
		this.hasColor = hasColor;
		this.hasTexCoords = hasTexCoords;
		this.hasNormals = hasNormals;
		vertexSize = (3 + (hasColor ? 4 : 0) + (hasTexCoords ? 2 : 0) + (hasNormals ? 3 : 0)) * 4;

		vertices = ByteBuffer.allocateDirect(maxVertices * vertexSize).order(ByteOrder.nativeOrder())
				.asFloatBuffer();
		vertices.flip();
		if (maxIndices > 0)
		{
			indices = ByteBuffer.allocateDirect(maxIndices * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
			indices.flip();
		}
		else
			indices = null;
	}

	public void setVertices(float[] vertices, int offset, int length)
	{
		this.vertices.clear();
		this.vertices.put(vertices, offset, length);
		this.vertices.flip();
	}

	public void setIndices(short[] indices, int offset, int length)
	{
		this.indices.clear();
		this.indices.put(indices, offset, length);
		this.indices.flip();
	}

	public int getNumVertices()
	{
		return vertices.limit() / (vertexSize / 4);
	}

	public void bind()
	{
		GL10 gl = glGraphics.getGL();
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		vertices.position(0);
		gl.glVertexPointer(3, GL10.GL_FLOAT, vertexSize, vertices);
		int offset = 3;
		if (hasColor)
		{
			gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
			vertices.position(offset);
			gl.glColorPointer(4, GL10.GL_FLOAT, vertexSize, vertices);
			offset += 4;
		}
		if (hasTexCoords)
		{
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			vertices.position(offset);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, vertexSize, vertices);
			offset += 2;
		}
		if (hasNormals)
		{
			gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
			vertices.position(offset);
			gl.glNormalPointer(GL10.GL_FLOAT, vertexSize, vertices);
		}
		vertices.position(0);
	}

	public void draw(int primitiveType, int offset, int numVertices)
	{
		GL10 gl = glGraphics.getGL();
		if (indices != null)
		{
			indices.position(offset);
			gl.glDrawElements(primitiveType, numVertices, GL10.GL_UNSIGNED_SHORT, indices);
			indices.position(0);
		}
		else
			gl.glDrawArrays(primitiveType, offset, numVertices);
	}

	public void unbind()
	{
		GL10 gl = glGraphics.getGL();
		if (hasColor)
			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		if (hasTexCoords)
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		if (hasNormals)
			gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}
}
