// Stand-in for the game framework (com.badlogic.androidgames.framework) that the game was written on.
package com.badlogic.androidgames.framework.impl;

import java.io.IOException;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.badlogic.androidgames.framework.Music;

/** One MediaPlayer per piece of music. After stop() the next play() prepares the player again. */
public class AndroidMusic implements Music
{
	private final MediaPlayer mediaPlayer;
	private boolean prepared;

	public AndroidMusic(AssetFileDescriptor descriptor) throws IOException
	{
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
				descriptor.getLength());
		descriptor.close();
		mediaPlayer.prepare();
		prepared = true;
	}

	@Override
	public synchronized void play()
	{
		if (mediaPlayer.isPlaying())
			return;
		try
		{
			if (!prepared)
			{
				mediaPlayer.prepare();
				prepared = true;
			}
			mediaPlayer.start();
		}
		catch (IOException e)
		{
			throw new RuntimeException("Couldn't prepare music", e);
		}
	}

	@Override
	public synchronized void stop()
	{
		if (!prepared)
			return;
		mediaPlayer.stop();
		prepared = false;
	}

	@Override
	public synchronized void pause()
	{
		if (mediaPlayer.isPlaying())
			mediaPlayer.pause();
	}

	@Override
	public synchronized void setLooping(boolean looping)
	{
		mediaPlayer.setLooping(looping);
	}

	@Override
	public synchronized void setVolume(float volume)
	{
		mediaPlayer.setVolume(volume, volume);
	}

	@Override
	public synchronized boolean isPlaying()
	{
		return mediaPlayer.isPlaying();
	}

	@Override
	public synchronized void dispose()
	{
		if (mediaPlayer.isPlaying())
			mediaPlayer.stop();
		mediaPlayer.release();
	}
}
