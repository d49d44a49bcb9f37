// Stand-in for the game framework (com.badlogic.androidgames.framework) that the game was written on.
package com.badlogic.androidgames.framework.gl;

/** A bitmap font: a grid of equal glyphs in an atlas, row by row, for the characters from ASCII 32 up. */
public class Font
{
	private final int glyphWidth;
	private final int glyphHeight;
	private final TextureRegion[] glyphs = new TextureRegion[96];

	public Font(Texture texture, int offsetX, int offsetY, int glyphsPerRow, int glyphWidth, int glyphHeight)
	{
		this.glyphWidth = glyphWidth;
		this.glyphHeight = glyphHeight;
		for (int i = 0; i < glyphs.length; i++)
		{
			int x = offsetX + (i % glyphsPerRow) * glyphWidth;
			int y = offsetY + (i / glyphsPerRow) * glyphHeight;
			glyphs[i] = new TextureRegion(texture, x, y, glyphWidth, glyphHeight);
		}
	}

	/** Draws the text left to right, each glyph centred at (x + i * glyphWidth, y). */
	public void drawText(SpriteBatcher batcher, String text, float x, float y)
	{
		for (int i = 0; i < text.length(); i++)
		{
			int index = text.charAt(i) - ' ';
			if (index >= 0 && index < glyphs.length)
				batcher.drawSprite(x + i * glyphWidth, y, glyphWidth, glyphHeight, glyphs[index]);
		}
	}
}
