// Stand-in for the game framework (com.badlogic.androidgames.framework) that the game was written on.
package com.badlogic.androidgames.framework;

public interface Audio
{
	Music newMusic(String assetFileName);

	Sound newSound(String assetFileName);
}
