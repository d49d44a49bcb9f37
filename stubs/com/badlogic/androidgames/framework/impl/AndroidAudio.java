// Stand-in for the game framework (com.badlogic.androidgames.framework) that the game was written on.
package com.badlogic.androidgames.framework.impl;

import java.io.IOException;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import com.badlogic.androidgames.framework.Audio;
import com.badlogic.androidgames.framework.Music;
import com.badlogic.androidgames.framework.Sound;

/** Music through MediaPlayer, sounds through one SoundPool; files come from the assets. */
public class AndroidAudio implements Audio
{
	private final AssetManager assets;
	private final SoundPool soundPool;

	public AndroidAudio(Activity activity)
	{
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		assets = activity.getAssets();
		soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
	}

	@Override
	public Music newMusic(String assetFileName)
	{
		try
		{
			AssetFileDescriptor descriptor = assets.openFd(assetFileName);
			return new AndroidMusic(descriptor);
		}
		catch (IOException e)
		{
			throw new RuntimeException("Couldn't load music '" + assetFileName + "'", e);
		}
	}

	@Override
	public Sound newSound(String assetFileName)
	{
		try
		{
			AssetFileDescriptor descriptor = assets.openFd(assetFileName);
			int soundId = soundPool.load(descriptor, 1);
			descriptor.close();
			return new AndroidSound(soundPool, soundId);
		}
		catch (IOException e)
		{
			throw new RuntimeException("Couldn't load sound '" + assetFileName + "'", e);
		}
	}
}
