// Stand-in for the game framework (com.badlogic.androidgames.framework) that the game was written on.
package com.badlogic.androidgames.framework.gl;

/**
 * Picks a frame from elapsed time, clamped to the last frame or wrapped around.
 */
public class Animation
{
	public static final int ANIMATION_LOOPING = 0;
	public static final int ANIMATION_NONLOOPING = 1;

	private final TextureRegion[] keyFrames;
	private final float frameDuration;

	public Animation(float frameDuration, TextureRegion... keyFrames)
	{
		this.frameDuration = frameDuration;
		this.keyFrames = keyFrames;
	}

	public TextureRegion getKeyFrame(float stateTime, int mode)
	{
		int frameNumber = (int) (stateTime / frameDuration);
		if (mode == ANIMATION_NONLOOPING)
			frameNumber = Math.min(keyFrames.length - 1, frameNumber);
		else
			frameNumber = frameNumber % keyFrames.length;
		return keyFrames[frameNumber];
	}
}
