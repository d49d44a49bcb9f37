package com.pellario.africanheroesspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.pellario.screens.GameScreen;

/** Planet Akonfem's rules, on the World itself: what hits, and how the heroes' shared lives go. */
@RunWith(RobolectricTestRunner.class)
public class WorldRulesTest
{
	World world;
	final List<String> heard = new ArrayList<String>();

	@Before
	public void flyingUp()
	{
		// GameScreen's flags are static and outlive other tests in the JVM, so each one is set
		// here to put the World in flying-up mode.
		GameScreen.GoingUp = true;
		GameScreen.GoingRight = false;
		GameScreen.ToRightScreenCameraSwag = false;
		GameScreen.GoingRightCounter = 0;
		Invader.invaderProbOfShooting = BigInvader.invaderProbOfShooting = 0;	// the tests do the shooting
		Invader.INVADER_VELOCITY = BigInvader.INVADER_VELOCITY = 0;	// and the invaders stand where they are put
		// Fixed speeds, because the run() lengths below are only long enough to reach their
		// targets at these speeds.
		Shot.SHOT_VELOCITY = 9;
		BigShot.SHOT_VELOCITY = 8;
		BiggerShot.SHOT_VELOCITY = 1.8f;
		SideScrollingObjectsEnemies.VELOCITY = 7;
		world = new World();
		// Records the name of every listener call, such as shotKeyFail or powerUp, so tests can
		// check which events fired.
		world.setWorldListener((World.WorldListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { World.WorldListener.class }, (proxy, method, args) -> heard.add(method.getName())));
		// The World's own invaders are cleared, so each test places exactly the ones it hits.
		world.invaders.clear();
		add(new Invader(100, -8, -16));	// far off to the side: holds the next wave back
	}

	@After
	public void offTheBridge()
	{
		GameScreen.GoingRight = false;	// other tests' screens read it
	}

	private <T extends Invader> T add(T invader)
	{
		world.invaders.add(invader);
		return invader;
	}

	private void enemyShotAt(float x)
	{
		world.shots.add(new Shot(x, -8, -10, Shot.SHOT_VELOCITY));
	}

	private void run(float seconds)
	{
		// Fixed 1/60 s steps: run(1.5f) makes 90 updates and run(0.1f) makes 6.
		for (int i = 0; i < Math.round(seconds * 60); i++)
			world.update(1 / 60f, 0);
	}

	@Test
	public void shotsKeysAndBigInvaders()
	{
		Invader front = add(new Invader(0, -8, -7)), behind = add(new Invader(0, -8, -10)), last = add(new Invader(0, -8, -13));
		world.shot();
		run(1.5f);
		assertEquals(Invader.INVADER_DEAD, front.state);
		assertEquals(Invader.INVADER_ALIVE, behind.state);	// a shot is spent on the first invader it hits
		// Each invader is worth 10.
		assertEquals(10, world.score);
		world.shotBigger();
		run(8);	// and on out of sight
		assertTrue(behind.state != Invader.INVADER_ALIVE && last.state != Invader.INVADER_ALIVE);	// goes through
		// The bigger shot kills the two remaining invaders: 10 + 2 × 10 = 30.
		assertEquals(30, world.score);

		BigInvader big = add(new BigInvader(0, -8, -10));	// ten lives: a big shot takes three, a shot one
		for (int i = 0; i < 3; i++)
		{
			world.shotBig();
			run(1.5f);
		}
		assertEquals(Invader.INVADER_ALIVE, big.state);
		// Nine lives taken so far (3 × 3), one left, and no points until it dies.
		assertEquals(30, world.score);
		world.shot();
		run(1.5f);
		assertEquals(Invader.INVADER_DEAD, big.state);
		// A big invader is worth 100: 30 + 100 = 130.
		assertEquals(130, world.score);

		World.Subject = "prof";
		// Half a second for the change to the Prof to settle before he throws.
		run(0.5f);
		Invader aside = add(new Invader(2, -8, -12));	// the Prof's key opens only what it meets near the middle
		world.shotKey();
		run(1.5f);
		assertEquals(Invader.INVADER_ALIVE, aside.state);
		assertTrue(heard.contains("shotKeyFail"));
		aside.position.x = 1;
		world.shotKey();
		run(1.5f);
		assertEquals(Invader.INVADER_DEAD, aside.state);
		// The key kill adds the usual 10: 130 + 10 = 140.
		assertEquals(140, world.score);
	}

	@Test
	public void heroesShareLivesAndLoseThemAfterTheBlast()
	{
		enemyShotAt(0);
		run(0.9f);
		assertEquals(Ship.SHIP_EXPLODING, world.ship.state);
		// While the ship is exploding, Lives is unchanged; the life is lost only once the blast is
		// over.
		assertEquals(4, Ship.Lives);
		run(1);
		assertEquals(3, Ship.Lives);

		World.Subject = "prof";	// the ship stands aside, the Prof takes the fire
		run(0.5f);
		world.anokye.drum();	// two beats raise a shield
		world.anokye.drum();
		enemyShotAt(-0.75f);
		run(1.5f);
		assertTrue(world.shields.isEmpty());	// it stopped the shot
		assertEquals(Prof.PROF_ALIVE, world.prof.state);
		enemyShotAt(0);
		run(2);
		assertEquals(Ship.SHIP_ALIVE, world.ship.state);
		assertEquals(2, Ship.Lives);

		// Lives is static, so setting it to 1 makes the next hit end the game.
		Ship.Lives = 1;
		enemyShotAt(0);
		run(2);
		assertTrue(World.IsGameOver());
		// Placed 3 units in front of the Prof, so it would hit him if anything still hit after
		// game over.
		add(new Invader(world.prof.position.x, -8, world.prof.position.z - 3));	// nothing hits after the end
		run(1.5f);
		assertEquals(0, Ship.Lives);
	}

	@Test
	public void shakaOnTheBridge()
	{
		// Bridge mode: GoingRight replaces GoingUp, and @After puts GoingRight back.
		GameScreen.GoingUp = false;
		GameScreen.GoingRight = true;
		Shaka.CanBeControlled = true;
		Shaka shaka = world.shaka;
		shaka.position.set(-5, -3, -1.8f);
		SideScrollingObjectsEnemies foe = world.enemies.get(0), other = world.enemies.get(1);
		foe.position.set(-4, -3, -1.8f);
		shaka.fight = true;	// he strikes: the foe falls, and counts when it has gone by
		run(0.1f);
		assertTrue(foe.isObjectKilled);
		// A struck foe scores nothing until it has gone by: 0 now, 2 after another 1.7 s.
		assertEquals(0, world.score);
		run(1.7f);
		assertEquals(2, world.score);

		shaka.fight = false;
		world.heart.position.set(-5, -3, -1.8f);	// a heart is a life
		run(0.1f);
		// The heart lifts Lives from 4 to 5.
		assertEquals(5, Ship.Lives);
		assertTrue(heard.contains("powerUp"));
		other.position.set(-4, -3, -1.8f);	// a foe he does not strike hits him
		run(1.2f);
		assertEquals(4, Ship.Lives);
	}
}
