// Stand-in for the game framework (com.badlogic.androidgames.framework) that the game was written on.
package com.badlogic.androidgames.framework.gl;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import com.badlogic.androidgames.framework.impl.GLGame;
import com.badlogic.androidgames.framework.impl.GLGraphics;

/**
 * A texture from a bitmap in the assets. The constructor reads the size; the bitmap is uploaded to GL
 * at the first bind() after construction or reload(), so on the GL thread and with the GL already set,
 * whenever the assets are (re)loaded.
 */
public class Texture
{
	private final GLGraphics glGraphics;
	private final AssetManager assets;
	private final String fileName;
	private int textureId;
	private boolean uploaded;
	public int width, height;

	/**
	 * This only reads the bitmap's size, so it may run off the GL thread. The framework's Texture
	 * uploads to GL in its constructor.
	 */
	public Texture(GLGame glGame, String assetFileName)
	{
		glGraphics = glGame.getGLGraphics();
		assets = glGame.getAssets();
		fileName = assetFileName;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(options);
		width = options.outWidth;
		height = options.outHeight;
	}

	private Bitmap decode(BitmapFactory.Options options)
	{
		InputStream in = null;
		try
		{
			in = assets.open(fileName);
			return BitmapFactory.decodeStream(in, null, options);
		}
		catch (IOException e)
		{
			throw new RuntimeException("Couldn't load texture '" + fileName + "'", e);
		}
		finally
		{
			if (in != null)
				try
				{
					in.close();
				}
				catch (IOException e)
				{
				}
		}
	}

	private void upload()
	{
		GL10 gl = glGraphics.getGL();
		int[] ids = new int[1];
		gl.glGenTextures(1, ids, 0);
		textureId = ids[0];
		Bitmap bitmap = decode(null);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		bitmap.recycle();
		uploaded = true;
	}

	/** After the GL surface was recreated: the old texture is gone, upload the bitmap again. */
	public void reload()
	{
		uploaded = false;
	}

	public void bind()
	{
		if (!uploaded)
			upload();
		glGraphics.getGL().glBindTexture(GL10.GL_TEXTURE_2D, textureId);
	}

	public void dispose()
	{
		if (!uploaded)
			return;
		GL10 gl = glGraphics.getGL();
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		gl.glDeleteTextures(1, new int[] { textureId }, 0);
		uploaded = false;
	}
}
