// Stand-in for the game framework (com.badlogic.androidgames.framework) that the game was written on.
package com.badlogic.androidgames.framework.gl;

/** A rectangle of a texture, given in pixels from the texture's top left corner. */
public class TextureRegion
{
	public final Texture texture;
	public final float u1, v1, u2, v2;
	public final float width, height;

	public TextureRegion(Texture texture, float x, float y, float width, float height)
	{
		this.texture = texture;
		this.width = width;
		this.height = height;
		u1 = x / texture.width;
		v1 = y / texture.height;
		u2 = u1 + width / texture.width;
		v2 = v1 + height / texture.height;
	}
}
