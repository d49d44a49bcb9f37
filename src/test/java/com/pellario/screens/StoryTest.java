package com.pellario.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.androidgames.framework.Screen;
import com.pellario.africanheroesspace.GameHost;
import com.pellario.africanheroesspace.JAssets;
import com.pellario.africanheroesspace.TrainingGroundWorld;

/** Level 1 of Calabash I: the story screens, then training. */
@RunWith(RobolectricTestRunner.class)
public class StoryTest
{
	final GameHost host = new GameHost();

	private Screen levels() throws Exception
	{
		host.show(new Book1LevelScreen(host.africa));
		// Returns the screen after 300 frames (5 s), once the levels are tappable.
		return host.fast(300, 1 / 60f);	// the calabash turns and pours out its levels
	}

	@Test
	public void storyGoesForwardOncePlayedAndBack() throws Exception
	{
		host.open();
		levels();
		StoryScreen story = (StoryScreen) host.tapAt(131, 285);	// level 1
		// Before a game has been played, the forward tap leaves the story screen in place.
		assertSame(story, host.tapAt(746, 37));	// no forward button before a game was played
		// Any saved score counts as a game played.
		host.africa.saveScores(10);
		assertTrue(host.tapAt(51, 37) instanceof Book1LevelScreen);
		host.fast(300, 1 / 60f);
		host.tapAt(131, 285);
		Class<?>[] chain = { MissionScreen.class, MissionScreen2.class, EnRouteToGhanaScreen.class,
				UniGhanaScreen.class, AnokyeHomeScreen.class, EnRouteToSAScreen.class, ShakaVillageScreen.class };
		for (Class<?> next : chain)
			assertEquals(next, host.tapAt(746, 37).getClass());
		// Back from the last screen: indexes chain.length − 2 down to 0, one back tap for each
		// earlier screen.
		for (int i = chain.length - 2; i >= 0; i--)
			assertEquals(chain[i], host.tapAt(51, 37).getClass());
		// Then the story screen itself, then the levels.
		assertEquals(StoryScreen.class, host.tapAt(51, 37).getClass());
		assertEquals(Book1LevelScreen.class, host.tapAt(51, 37).getClass());

		// on from Shaka's village to training, which on the story's way ends in the hut
		host.show(new ShakaVillageScreen(host.africa));
		assertTrue(host.tapAt(746, 37) instanceof TrainingScreen);
		assertTrue(skipTraining() instanceof StoreScreen);
	}

	@Test
	public void trainingLessonsThenBackToTheLevels() throws Exception
	{
		host.open();
		levels();
		TrainingScreen training = (TrainingScreen) host.tapAt(670, 375);	// the target
		TrainingGroundWorld world = training.world;
		host.tapSmall(459, 260);	// skip dodging
		// Each skip marks one lesson learned and moves on to the next.
		assertTrue(world.learnedDodging && !world.learnedShooting);
		host.tapSmall(459, 260);	// skip the target
		assertTrue(world.learnedShooting && world.isShootAnokyeGenerated);
		host.tapSmall(380, 120);	// Anokye
		host.fast(30, 1 / 60f);	// comes to the middle
		// Twenty-five beats finish the shields lesson, as checked at its end.
		for (int i = 0; i < 25; i++)	// and beats his drum 25 times
		{
			host.touch(MotionEvent.ACTION_DOWN, 733, 435);
			host.touch(MotionEvent.ACTION_UP, 733, 435);
			host.fast(1, 1 / 60f);
			if (i == 1)
			{
				// Ten more frames, and still exactly one shield.
				host.fast(10, 1 / 60f);	// two beats raise one shield, however many frames pass
				assertEquals(1, world.shields.size());
			}
		}
		assertTrue(world.learnedConjureShields && world.isTrapGenerated);
		// Tapping the Prof keeps the same training screen.
		assertSame(training, host.tapSmall(80, 120));	// the Prof, for the key
		assertTrue(host.tapSmall(459, 260) instanceof TrainingFightScreen);	// skip the key

		TrainingFightScreen fight = (TrainingFightScreen) host.screen();
		GameHost.Drawn drawn = new GameHost.Drawn(host);
		fight.batcher = drawn;
		host.touch(MotionEvent.ACTION_DOWN, 735, 430);	// hold the spear while a soldier comes
		// 40 frames of 0.1 s = 4 s of game time, enough for a soldier to reach the spear.
		host.fast(40, 0.1f);
		assertTrue(drawn.regions.contains(JAssets.rateRegion));	// thumbs up
		host.touch(MotionEvent.ACTION_UP, 735, 430);
		assertFalse(fight.shield);
		host.tapAt(700, 370);	// skip to the shield
		assertTrue(fight.shield);
		// Entered from the levels' target, training ends back at the levels.
		assertTrue(host.tapAt(700, 370) instanceof Book1LevelScreen);

		host.show(new BooksScreen(host.africa));	// from the books' target it ends at the books
		host.tapAt(670, 375);
		assertTrue(skipTraining() instanceof BooksScreen);
	}

	/** Skips the four lessons of TrainingScreen and the two of TrainingFightScreen. */
	private Screen skipTraining() throws Exception
	{
		// Four skips: dodging, the target, the shields and the key.
		for (int i = 0; i < 4; i++)
			host.tapSmall(459, 260);
		assertTrue(host.screen() instanceof TrainingFightScreen);
		host.tapAt(700, 370);
		// The screen training ends on depends on where it was entered: the hut on the story's way,
		// the books from the books' target.
		return host.tapAt(700, 370);
	}
}
