// Stand-in for the game framework (com.badlogic.androidgames.framework) that the game was written on.
package com.badlogic.androidgames.framework.gl;

import javax.microedition.khronos.opengles.GL10;

import com.badlogic.androidgames.framework.impl.GLGraphics;

/**
 * Draws many sprites of one texture in one call. A sprite is given by its centre and size; a negative
 * width or height swaps its corners and so mirrors it. A full batch is drawn and the batch goes on.
 */
public class SpriteBatcher
{
	private static final int FLOATS_PER_SPRITE = 4 * 5; // 4 corners of x, y, z, u, v

	private final float[] verticesBuffer;
	private final Vertices3 vertices;
	private final int maxSprites;
	private int bufferIndex;
	private int numSprites;

	public SpriteBatcher(GLGraphics glGraphics, int maxSprites)
	{
		this.maxSprites = maxSprites;
		verticesBuffer = new float[maxSprites * FLOATS_PER_SPRITE];
		vertices = new Vertices3(glGraphics, maxSprites * 4, maxSprites * 6, false, true, false);

		short[] indices = new short[maxSprites * 6];
		for (int i = 0, j = 0; i < indices.length; i += 6, j += 4)
		{
			indices[i] = (short) j;
			indices[i + 1] = (short) (j + 1);
			indices[i + 2] = (short) (j + 2);
			indices[i + 3] = (short) (j + 2);
			indices[i + 4] = (short) (j + 3);
			indices[i + 5] = (short) j;
		}
		vertices.setIndices(indices, 0, indices.length);
	}

	public void beginBatch(Texture texture)
	{
		texture.bind();
		numSprites = 0;
		bufferIndex = 0;
	}

	public void endBatch()
	{
		if (numSprites == 0)
			return;
		vertices.setVertices(verticesBuffer, 0, bufferIndex);
		vertices.bind();
		vertices.draw(GL10.GL_TRIANGLES, 0, numSprites * 6);
		vertices.unbind();
		numSprites = 0;
		bufferIndex = 0;
	}

	public void drawSprite(float x, float y, float width, float height, TextureRegion region)
	{
		float halfWidth = width / 2;
		float halfHeight = height / 2;
		float x1 = x - halfWidth;
		float y1 = y - halfHeight;
		float x2 = x + halfWidth;
		float y2 = y + halfHeight;

		addSprite(x1, y1, x2, y1, x2, y2, x1, y2, region);
	}

	public void drawSprite(float x, float y, float width, float height, float angle, TextureRegion region)
	{
		float halfWidth = width / 2;
		float halfHeight = height / 2;
		double rad = Math.toRadians(angle);
		float cos = (float) Math.cos(rad);
		float sin = (float) Math.sin(rad);

		// corners (-hw,-hh), (hw,-hh), (hw,hh), (-hw,hh) rotated about the centre
		float x1 = -halfWidth * cos + halfHeight * sin;
		float y1 = -halfWidth * sin - halfHeight * cos;
		float x2 = halfWidth * cos + halfHeight * sin;
		float y2 = halfWidth * sin - halfHeight * cos;
		float x3 = halfWidth * cos - halfHeight * sin;
		float y3 = halfWidth * sin + halfHeight * cos;
		float x4 = -halfWidth * cos - halfHeight * sin;
		float y4 = -halfWidth * sin + halfHeight * cos;

		addSprite(x + x1, y + y1, x + x2, y + y2, x + x3, y + y3, x + x4, y + y4, region);
	}

	// corners: lower left, lower right, upper right, upper left (v grows downwards in the texture)
	private void addSprite(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4,
			TextureRegion region)
	{
		// A full batch is drawn and the buffer refilled under the same bound texture. The
		// framework's SpriteBatcher has no such check and throws ArrayIndexOutOfBoundsException
		// past maxSprites.
		if (numSprites == maxSprites)
			endBatch();
		addVertex(x1, y1, region.u1, region.v2);
		addVertex(x2, y2, region.u2, region.v2);
		addVertex(x3, y3, region.u2, region.v1);
		addVertex(x4, y4, region.u1, region.v1);
		numSprites++;
	}

	private void addVertex(float x, float y, float u, float v)
	{
		verticesBuffer[bufferIndex++] = x;
		verticesBuffer[bufferIndex++] = y;
		verticesBuffer[bufferIndex++] = 0;
		verticesBuffer[bufferIndex++] = u;
		verticesBuffer[bufferIndex++] = v;
	}
}
