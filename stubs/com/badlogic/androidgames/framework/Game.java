// Stand-in for the game framework (com.badlogic.androidgames.framework) that the game was written on.
package com.badlogic.androidgames.framework;

public interface Game
{
	Input getInput();

	Audio getAudio();

	void setScreen(Screen screen);

	Screen getCurrentScreen();

	Screen getStartScreen();
}
