// Stand-in for the game framework (com.badlogic.androidgames.framework) that the game was written on.
package com.badlogic.androidgames.framework;

import java.util.List;

public interface Input
{
	static class TouchEvent
	{
		public static final int TOUCH_DOWN = 0;
		public static final int TOUCH_UP = 1;
		public static final int TOUCH_DRAGGED = 2;

		public int type;
		public int x, y;
		public int pointer;
	}

	boolean isTouchDown(int pointer);

	int getTouchX(int pointer);

	int getTouchY(int pointer);

	float getAccelX();

	float getAccelY();

	float getAccelZ();

	/** The touch events since the last call; the queue is emptied. */
	List<TouchEvent> getTouchEvents();
}
