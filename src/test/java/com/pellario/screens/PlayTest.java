package com.pellario.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.hardware.Sensor;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import com.badlogic.androidgames.framework.Sound;
import com.badlogic.androidgames.framework.impl.AndroidInput;
import com.pellario.africanheroesspace.Anokye;
import com.pellario.africanheroesspace.BigInvader;
import com.pellario.africanheroesspace.BigShot;
import com.pellario.africanheroesspace.BiggerShot;
import com.pellario.africanheroesspace.GameHost;
import com.pellario.africanheroesspace.Invader;
import com.pellario.africanheroesspace.JAssets;
import com.pellario.africanheroesspace.Prof;
import com.pellario.africanheroesspace.Ship;
import com.pellario.africanheroesspace.Shot;
import com.pellario.africanheroesspace.World;

/** The Hut, the tips and Planet Akonfem, and the settings and purchases play rests on. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest
{
	final GameHost host = new GameHost();

	@Test
	public void hutSellsForPointsOnlyWhatCanBePaid() throws Exception
	{
		host.open();
		// 2500 points covers the 1000-point ship but not the 50000-point one.
		host.africa.saveScores(2500);
		StoreScreen hut = (StoreScreen) host.tapAt(760, 130);	// the main menu's hut
		GameHost.Drawn drawn = new GameHost.Drawn(host);
		hut.batcher = drawn;
		host.tapAt(385, 320);	// ships
		host.tapAt(555, 163);	// the Baptizer, 1000 points
		assertTrue(hut.renderUnlock);	// "buy it?"
		drawn.regions.clear();
		host.frames(1);
		// While the purchase is only being asked about, the ship is not shown as equipped.
		assertFalse(drawn.regions.contains(JAssets.equippedRegion));
		host.tapAt(440, 135);	// yes
		// 2500 − 1000 = 1500.
		assertEquals(1500, host.africa.loadScores());
		assertTrue(host.africa.loadBaptizerPurch());
		// Buying also equips the ship.
		assertEquals("baptizer", host.africa.loadShipType());
		drawn.regions.clear();
		host.tapAt(555, 163);	// owned: shown equipped, not sold again
		assertFalse(hut.renderUnlock);
		assertTrue(drawn.regions.contains(JAssets.equippedRegion));

		host.tapAt(722, 163);	// the Knock Knock, 50000 points
		// 50000 is more than the 1500 left, so there is no prompt, and the tap where "yes" would
		// be changes nothing.
		assertFalse(hut.renderUnlock);
		host.tapAt(440, 135);
		assertEquals(1500, host.africa.loadScores());
		assertFalse(host.africa.loadKnockKnockPurch());
		assertTrue(host.tapAt(51, 37) instanceof MainMenuScreen);
	}

	@Test
	public void tipsThenPlayLoadsPlanetAkonfem() throws Exception
	{
		host.open();
		// the hut as the story reaches it, not through a hut button
		MainMenuScreen.HutTriggered = BooksScreen.HutTriggered = Book1LevelScreen.HutTriggered = false;
		host.show(new StoreScreen(host.africa));
		TipsScreen tips = (TipsScreen) host.tapAt(746, 37);
		assertEquals("I. 1: Planet Akonfem", tips.title);
		// Cleared so the dialog checked below is the one this tap creates.
		JAssets.ProgressD = null;
		assertTrue(host.tapAt(400, 240) instanceof GameScreen);
		ProgressDialog loading = JAssets.ProgressD;
		assertSame(loading, ShadowDialog.getLatestDialog());
		assertEquals("Loading...", shadowOf(loading).getMessage().toString());
		assertFalse(loading.isShowing());	// the level took it away
	}

	/** From the tips to a running level. */
	private GameScreen play() throws Exception
	{
		host.open();
		host.show(new TipsScreen(host.africa));
		// Returns a level with the invaders not shooting, so every hit comes from the test.
		return holdFire((GameScreen) host.tapAt(400, 240));
	}

	/** The invaders hold their fire (the tests shoot at the heroes). */
	private GameScreen holdFire(GameScreen game)
	{
		Invader.invaderProbOfShooting = 0;
		BigInvader.invaderProbOfShooting = 0;
		// Also removes shots the invaders fired while the level was loading.
		game.world.shots.clear();
		return game;
	}

	/** Holds a finger on view pixel (x, y) for half a second. */
	private void hold(float x, float y) throws Exception
	{
		host.touch(MotionEvent.ACTION_DOWN, x, y);
		// 30 frames of 1/60 s = half a second of holding.
		host.fast(30, 1 / 60f);
		host.touch(MotionEvent.ACTION_UP, x, y);
		host.frames(1);
	}

	@Test
	public void playingPlanetAkonfem() throws Exception
	{
		GameScreen game = play();
		World world = game.world;
		Ship ship = world.ship;
		hold(53, 432);	// the pad's left half
		// Half a second on the left half takes the ship from 0 to −6.25; the right half brings it
		// back to 0.
		assertEquals(-6.25f, ship.position.x, 0.01f);
		hold(160, 432);	// its right half
		assertEquals(0, ship.position.x, 0.01f);

		world.invaders.clear();
		// Straight ahead of the ship at x 0.
		world.invaders.add(new Invader(0, -8, -8));	// an invader in front of the ship
		host.tapSmall(440, 40);	// fire
		host.fast(60, 1 / 60f);
		assertEquals(10, world.score);
		assertEquals("10", game.scoreString);

		host.tapSmall(124, 135);	// the Prof
		host.fast(30, 1 / 60f);
		assertTrue(Prof.CanBeControlled && !Ship.CanBeControlled);
		host.tapSmall(440, 40);	// throws his key
		host.fast(20, 1 / 60f);
		// The key has flown forward past z −6.
		assertTrue(world.dKey.position.z < -6);
		host.tapSmall(395, 130);	// Anokye
		host.fast(30, 1 / 60f);
		assertTrue(Anokye.CanBeControlled && !Prof.CanBeControlled);
		host.tapSmall(440, 40);	// two beats of his drum raise a shield
		host.tapSmall(440, 40);
		assertEquals(1, world.shields.size());
		host.tapSmall(395, 130);	// back to the ship
		host.fast(30, 1 / 60f);
		assertTrue(Ship.CanBeControlled && !Anokye.CanBeControlled);

		int lives = Ship.Lives;
		for (int i = 0; i < 2; i++)	// two invader shots: the shield stops one, the ship takes the other
			world.shots.add(new Shot(0, -8, -10, Shot.SHOT_VELOCITY));
		host.fast(60, 1 / 60f);
		assertEquals(0, world.shields.size());
		// Lives drops only once the explosion is over, after the next 60 frames.
		assertEquals(lives, Ship.Lives);	// the ship is still blowing up
		host.fast(60, 1 / 60f);
		assertEquals(lives - 1, Ship.Lives);
		// The screen's lastLives follows Ship.Lives.
		assertEquals(lives - 1, game.lastLives);

		float played = game.gameTimeElapsed;
		host.tapSmall(448, 288);	// pause
		assertEquals(GameScreen.GAME_PAUSED, GameScreen.State);
		// One real second while paused; gameTimeElapsed must not count it (within 0.5 s).
		Thread.sleep(1000);
		host.tapSmall(240, 200);	// resume
		assertEquals(GameScreen.GAME_RUNNING, GameScreen.State);
		host.fast(1, 1 / 60f);
		assertEquals(played, game.gameTimeElapsed, 0.5f);	// the pause is not play time

		// One life left, so this shot ends the game.
		Ship.Lives = 1;
		world.shots.add(new Shot(0, -8, -10, Shot.SHOT_VELOCITY));
		GameHost.Drawn drawn = new GameHost.Drawn(host);
		game.batcher = drawn;
		// 180 frames = 3 s, long enough for the hit and the blast.
		host.fast(180, 1 / 60f);
		assertEquals(GameScreen.GAME_OVER, GameScreen.State);
		assertTrue(drawn.regions.contains(JAssets.timeRegion) && drawn.regions.contains(JAssets.distanceRegion)
				&& drawn.regions.contains(JAssets.bestTimeRegion) && drawn.regions.contains(JAssets.bestDistanceRegion));
		// Game over saves the world's score.
		assertEquals(world.score, host.africa.loadScores());
		assertTrue(host.africa.loadGameBestTimeSec() > 0);
		assertTrue(host.tapSmall(240, 200) instanceof TipsScreen);	// restart
	}

	@Test
	public void soundSettingSilencesTheGame() throws Exception
	{
		host.open();
		// An array, so the anonymous Sound can count into it.
		final int[] played = { 0 };
		JAssets.clickSound = new Sound()
		{
			@Override
			public void play(float volume)
			{
				played[0]++;
			}

			@Override
			public void dispose()
			{
			}
		};
		host.tapAt(700, 330);	// Settings: a click
		// The tap that opens Settings plays one click.
		assertEquals(1, played[0]);
		host.tapAt(311, 259);	// sound off
		host.tapAt(690, 243);	// music, silently
		// Neither the sound-off tap nor the music tap plays a click once sound is off.
		assertEquals(1, played[0]);
		host.tapAt(311, 259);	// sound on
		// Turning sound back on plays a click again.
		assertEquals(2, played[0]);
	}

	@Test
	public void controlSettingPicksPadOrTilt() throws Exception
	{
		Ship ship = play().world.ship;
		((AndroidInput) host.africa.getInput()).onSensorChanged(SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { 0, -5, 8 }).build());	// the device tilted to the right
		hold(53, 432);	// the pad's left half steers, the tilt does not
		assertEquals(-6.25f, ship.position.x, 0.01f);
		host.tapSmall(448, 288);	// pause, control: tilt, resume
		host.tapSmall(390, 160);
		host.tapSmall(240, 200);
		assertFalse(host.africa.loadTouchEnabled());
		hold(53, 432);	// now the tilt steers, the pad does not
		// With tilt on, the ship stays near 0 (within 0.5) although the pad's left half was held.
		assertEquals(0, ship.position.x, 0.5f);
	}

	@Test
	public void boughtShipFiresItsBigShots() throws Exception
	{
		World world = play().world;
		host.tapSmall(370, 40);	// big shot and bigger shot buttons: the bare ship has neither
		host.tapSmall(320, 30);
		assertTrue(world.shots.isEmpty());
		host.africa.saveKnockKnockPurch(true);	// what the hut saves when the Knock Knock is bought
		host.africa.saveShipType("knock");
		host.tapSmall(448, 288);	// pause, restart, play
		host.tapSmall(244, 41);
		// The restart builds a new World, so the earlier reference no longer points at the level
		// in play.
		world = holdFire((GameScreen) host.tapAt(400, 240)).world;
		host.tapSmall(370, 40);
		host.tapSmall(320, 30);
		assertEquals(2, world.shots.size());
		// In the order of the taps: the big shot, then the bigger shot.
		assertTrue(world.shots.get(0) instanceof BigShot && world.shots.get(1) instanceof BiggerShot);
	}
}
