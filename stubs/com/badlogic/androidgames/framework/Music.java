// Stand-in for the game framework (com.badlogic.androidgames.framework) that the game was written on.
package com.badlogic.androidgames.framework;

public interface Music
{
	void play();

	void stop();

	void pause();

	void setLooping(boolean looping);

	void setVolume(float volume);

	boolean isPlaying();

	void dispose();
}
