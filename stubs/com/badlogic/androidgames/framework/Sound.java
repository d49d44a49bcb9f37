// Stand-in for the game framework (com.badlogic.androidgames.framework) that the game was written on.
package com.badlogic.androidgames.framework;

public interface Sound
{
	void play(float volume);

	void dispose();
}
