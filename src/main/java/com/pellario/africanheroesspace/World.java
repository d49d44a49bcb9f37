/*
 * Holds the whole game state and advances it one frame per update call: heroes, invaders, shots
 * and the key move first, dying invaders sink, and the bridge scrolls while Shaka is on it. Then,
 * unless the lives are gone, shields are raised, collisions settle kills and scores, and
 * updatePhase moves between flying up, the camera swing and the bridge. The phase lives in
 * GameScreen's static flags, which this class both reads and writes, so GameScreen and
 * WorldRenderer see the same phase. The listener is called without a null check, so
 * setWorldListener must run before update or any of the firing methods.
 */
package com.pellario.africanheroesspace;

import com.badlogic.androidgames.framework.DynamicGameObject3D;
import com.badlogic.androidgames.framework.math.OverlapTester;
import com.badlogic.androidgames.framework.math.Sphere;
import com.pellario.screens.GameScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class World
{
	/**
	 * Static, so every World shares it; this class sets it to "ship" or "shaka" as control passes
	 * between them.
	 */
	public static String Subject;
	static final int WAVES_BEFORE_BRIDGE = 3;	// every third wave is a big invader; when it is beaten Shaka fights on the bridge
	static final int BRIDGE_RUNS = 20;	// how many times the bridge background goes by before the heroes fly up again
	static final float SWAG_TIME = 1.5f;	// seconds the camera takes to swing round to the bridge
	/**
	 * Twelve shield slots, six on each side of the middle, 1.5 apart and starting 0.75 from the
	 * centre.
	 */
	static final int SHIELD_SLOTS = 12;
	static final int INVADER_POINTS = 10;
	static final int BIG_INVADER_POINTS = 100;

	/**
	 * Callbacks this class makes as things happen; each one is invoked directly on the listener
	 * field.
	 */
	public interface WorldListener
	{
		public void shot();
		public void shotBig();
		public void explosion();
		public void shotKey();
		public void powerUp();
		public void shotKeyFail();
	}

	/**
	 * Both sides' shots share one list; the sign of velocity.z tells them apart.
	 */
	public final List<Shot> shots;
	public final List<Invader> invaders;	// big invaders too
	public final List<Shield> shields;
	public final List<SideScrollingObjectsEnemies> enemies;
	public final ScrollingObject heart;
	public final Ship ship;
	public final Prof prof;
	public final Anokye anokye;
	public final Shaka shaka;
	public final DirectionKey dKey;
	public int score;
	public int waves;
	/**
	 * Seconds since the camera swing began; WorldRenderer reads it to place the camera part way
	 * round.
	 */
	float swagTime;
	/**
	 * Passed to every invader's update; generateWave sets it.
	 */
	float speedMultiplier;
	WorldListener listener;
	Random random;
	/**
	 * nanoTime of the last plain friendly shot, used for the 0.3 second limit in shot().
	 */
	long lastShotTime = System.nanoTime();
	/**
	 * The same sphere is reused by every standBounds call, so a returned sphere holds only until
	 * the next call.
	 */
	Sphere standSphere;	// where Prof or Anokye stands in the line of fire, below them

	public World()
	{
		this.shots = new ArrayList<Shot>();
		this.invaders = new ArrayList<Invader>();
		this.shields = new ArrayList<Shield>();
		this.enemies = new ArrayList<SideScrollingObjectsEnemies>();
		this.enemies.add(new SideScrollingObjectsEnemies(12, 3, -1.8f));
		this.enemies.add(new SideScrollingObjectsEnemies(27, -1, -1.8f));
		// The heart starts off the bridge at GONE_X until respawn puts it in play.
		this.heart = new ScrollingObject(ScrollingObject.GONE_X, 0, -1.8f);
		this.ship = new Ship(0, -8, -3.5f, 1.8f);
		this.prof = new Prof(-5, 0, -0.4f);
		this.anokye = new Anokye(5, 0, -0.3f);
		this.shaka = new Shaka(0, -12.6f, -1.8f);
		this.dKey = new DirectionKey(0, 0, -1.5f, 12);
		standSphere = new Sphere(0, 0, 0, 1);
		random = new Random();
		Subject = "ship";
		score = 0;
		waves = 0;
		// The first wave is made here, so play starts with waves at 1 and speedMultiplier at 1.
		generateWave();
	}

	// a wave is two rows of invaders, or one big invader every third wave; each wave is a little faster
	private void generateWave()
	{
		waves++;
		// Wave 1 runs at 1.0, wave 4 at 1.3 and wave 11 at 2.0; the growth has no cap.
		speedMultiplier = 1 + (waves - 1) * 0.1f;
		// waves has already been incremented, so waves 3, 6, 9 and so on bring the single big
		// invader.
		if (waves % WAVES_BEFORE_BRIDGE == 0)
			invaders.add(new BigInvader(0, -8, -14));
		else
		{
			for (int j = 0; j < 2; j++)
			{
				// Six columns 5 apart, from x -12.5 to 12.5, in rows at z -16 and -13: twelve
				// invaders.
				for (int i = 0; i < 6; i++)
					invaders.add(new Invader(-12.5f + i * 5, -8, -16 + j * 3));
			}
		}
	}

	// every second beat of Anokye's drum puts up a shield, filling the row from the middle out
	private void generateShields()
	{
		// drumCounter is counted up outside this class; two beats buy one shield, and the count
		// goes back to zero, so any beats past two are dropped.
		if (anokye.drumCounter < 2)
			return;
		anokye.drumCounter = 0;
		for (int k = 0; k < SHIELD_SLOTS; k++)
		{
			// k from 0 to 11 gives x -0.75, 0.75, -2.25, 2.25 and so on out to ±8.25; the taken
			// test compares x exactly against shields placed by this same formula.
			float x = (k % 2 == 0 ? -1 : 1) * (0.75f + (k / 2) * 1.5f);
			boolean taken = false;
			for (int j = 0; j < shields.size(); j++)
			{
				if (shields.get(j).position.x == x)
					taken = true;
			}
			// The first free slot gets the shield; when all twelve are taken nothing is added, yet
			// the beats are still spent.
			if (!taken)
			{
				shields.add(new Shield(x, -8, -8));
				return;
			}
		}
	}

	public void setWorldListener(WorldListener listener)
	{
		this.listener = listener;
	}

	public void update(float deltaTime, float accelX)
	{
		// Everything moves first, so the collision checks below see this frame's positions.
		ship.update(deltaTime, accelX);
		prof.update(deltaTime, accelX);
		anokye.update(deltaTime, accelX);
		shaka.update(deltaTime, accelX);
		if (dKey.shot)
			dKey.update(deltaTime);
		updateInvaders(deltaTime);
		updateShots(deltaTime);
		checkInvaderDying(deltaTime);
		if (GameScreen.GoingRight)
			updateBridge(deltaTime);
		// Once the lives are gone things still move, but nothing collides and the phase no longer
		// changes.
		if (IsGameOver())
			return;
		generateShields();
		checkShotCollisions();
		checkInvaderCollisions();
		if (dKey.shot)
			checkKeyCollisionAndKeyDestination();
		if (GameScreen.GoingRight)
			checkBridgeCollisions();
		updatePhase(deltaTime);
	}

	// waves while flying up; after each big invader the camera swings round and Shaka fights on the bridge
	private void updatePhase(float deltaTime)
	{
		// Exactly one phase runs per frame: the swing, the bridge, or flying up.
		if (GameScreen.ToRightScreenCameraSwag)
		{
			swagTime += deltaTime;
			if (swagTime > SWAG_TIME)
			{
				GameScreen.ToRightScreenCameraSwag = false;
				GameScreen.GoingUp = false;
				GameScreen.GoingRight = true;
				GameScreen.GoingRightCounter = 0;
				for (int i = 0; i < enemies.size(); i++)
					enemies.get(i).position.x = 12 + i * 15;
				heart.respawn();
				shaka.position.set(-5, -3, -1.8f);
				Shaka.CanBeControlled = true;
			}
		}
		else if (GameScreen.GoingRight)
		{
			// GoingRightCounter is counted outside this class; after 20 bridge runs the next wave
			// starts. After the first bridge that is wave 4, a normal wave.
			if (GameScreen.GoingRightCounter >= BRIDGE_RUNS)
			{
				GameScreen.GoingRight = false;
				GameScreen.GoingUp = true;
				Shaka.CanBeControlled = false;
				shaka.fight = false;
				Subject = "ship";	// the ship slides back to the centre and takes control
				generateWave();
			}
		}
		else if (GameScreen.GoingUp && aliveInvaders() == 0)
		{
			// waves is still the number of the wave just cleared, so a cleared big-invader wave
			// starts the swing instead of a new wave.
			if (waves % WAVES_BEFORE_BRIDGE == 0)
			{
				GameScreen.ToRightScreenCameraSwag = true;
				swagTime = 0;
				Subject = "shaka";
				// With CanBeControlled false, shots and invaders no longer hit these heroes,
				// because the collision checks test it first.
				Ship.CanBeControlled = false;
				Prof.CanBeControlled = false;
				Anokye.CanBeControlled = false;
			}
			else
				generateWave();
		}
	}

	private int aliveInvaders()
	{
		int alive = 0;
		for (int i = 0; i < invaders.size(); i++)
		{
			if (invaders.get(i).state == Invader.INVADER_ALIVE)
				alive++;
		}
		return alive;
	}

	private void updateInvaders(float deltaTime)
	{
		int len = invaders.size();
		// Each removal steps i and len back together, so the element that shifts into slot i is
		// not skipped.
		for (int i = 0; i < len; i++)
		{
			Invader invader = invaders.get(i);
			invader.update(deltaTime, speedMultiplier);
			float probOfShooting = invader instanceof BigInvader ? BigInvader.invaderProbOfShooting : Invader.invaderProbOfShooting;
			// The chance is drawn once per update call for each living invader.
			if (invader.state == Invader.INVADER_ALIVE && random.nextFloat() < probOfShooting)
			{
				Shot shot = new Shot(invader.position.x, invader.position.y, invader.position.z,
						Shot.SHOT_VELOCITY);
				shots.add(shot);
				listener.shot();
			}
			// State 2 is set by checkInvaderDying, which also resets stateTime; 1.6 seconds later
			// the invader is dropped from the list.
			if ((invader.state == 2 && invader.stateTime > 1.6f) || invader.position.z > 0)	// gone, or got past the heroes
			{
				invaders.remove(i);
				i--;
				len--;
			}
		}
	}

	private void updateShots(float deltaTime)
	{
		int len = shots.size();
		for (int i = 0; i < len; i++)
		{
			Shot shot = shots.get(i);
			shot.update(deltaTime);
			// Shots leave the list beyond z -16, the back invader row, or past z 0 behind the
			// heroes.
			if (shot.position.z < -16f || shot.position.z > 0)
			{
				shots.remove(i);
				i--;
				len--;
			}
		}
	}

	private void updateBridge(float deltaTime)
	{
		for (int i = 0; i < enemies.size(); i++)
			enemies.get(i).update(deltaTime, shaka, this);
		heart.update(deltaTime);
	}

	private void checkShotCollisions()
	{
		int len = shots.size();
		for (int i = 0; i < len; i++)
		{
			Shot shot = shots.get(i);
			boolean shotRemoved;
			if (shot.velocity.z < 0)	// it's a friendly shot moving away from the heroes
				shotRemoved = checkFriendlyShot(shot);
			else
				shotRemoved = checkEnemyShot(shot);
			if (shotRemoved)
			{
				shots.remove(i);
				i--;
				len--;
			}
		}
	}

	/**
	 * Returns true when the shot must be removed; only living invaders are tested, in list order.
	 */
	private boolean checkFriendlyShot(Shot shot)
	{
		int len = invaders.size();
		for (int j = 0; j < len; j++)
		{
			Invader invader = invaders.get(j);
			if (invader.state == Invader.INVADER_ALIVE && OverlapTester.overlapSpheres(invader.bounds, shot.bounds))
			{
				if (shot instanceof BiggerShot)
				{
					killInvader(invader);	// the bigger shot goes on through
					continue;
				}
				if (invader instanceof BigInvader)
				{
					BigInvader bigInvader = (BigInvader) invader;
					// A BigShot takes 3 lives and any other shot 1. A plain hit on a big invader
					// with 2 lives leaves 1, which only explodes and spends the shot. At 0 or
					// below the code falls through to killInvader for 100 points.
					bigInvader.lives -= shot instanceof BigShot ? 3 : 1;
					if (bigInvader.lives > 0)
					{
						listener.explosion();
						return true;
					}
				}
				killInvader(invader);
				return true;
			}
		}
		return false;
	}

	private boolean checkEnemyShot(Shot shot)
	{
		// Shields are tested before the heroes, so a shield between a shot and a hero takes the
		// hit.
		int len = shields.size();
		for (int j = 0; j < len; j++)
		{
			if (OverlapTester.overlapSpheres(shields.get(j).bounds, shot.bounds))
			{
				shields.remove(j);
				return true;
			}
		}
		// A shot kills at most one hero, trying the ship, then Prof, then Anokye.
		if (Ship.CanBeControlled && ship.state == Ship.SHIP_ALIVE && OverlapTester.overlapSpheres(shot.bounds, ship.bounds))
		{
			ship.kill();
			listener.explosion();
			return true;
		}
		if (Prof.CanBeControlled && prof.state == Prof.PROF_ALIVE && OverlapTester.overlapSpheres(shot.bounds, standBounds(prof, Prof.PROF_RADIUS)))
		{
			prof.kill();
			listener.explosion();
			return true;
		}
		if (Anokye.CanBeControlled && anokye.state == Anokye.ANOKYE_ALIVE && OverlapTester.overlapSpheres(shot.bounds, standBounds(anokye, Anokye.ANOKYE_RADIUS)))
		{
			anokye.kill();
			listener.explosion();
			return true;
		}
		return false;
	}

	// Prof and Anokye are drawn above the line of fire; they stand where the ship flies (and where the key starts)
	private Sphere standBounds(DynamicGameObject3D hero, float radius)
	{
		// With Prof at (-5, 0, -0.4) the sphere sits at (-5, -8, -3.4), next to the ship's line at
		// y -8, z -3.5.
		standSphere.center.set(hero.position.x, hero.position.y - 8, hero.position.z - 3);
		standSphere.radius = radius;
		return standSphere;
	}

	private void checkInvaderCollisions()
	{
		int len = invaders.size();
		for (int i = 0; i < len; i++)
		{
			Invader invader = invaders.get(i);
			if (invader.state != Invader.INVADER_ALIVE)
				continue;
			// An invader touching shields removes only the first one it touches and carries on
			// unharmed.
			int len2 = shields.size();
			for (int j = 0; j < len2; j++)
			{
				if (OverlapTester.overlapSpheres(shields.get(j).bounds, invader.bounds))
				{
					shields.remove(j);
					break;
				}
			}
			// At most one hero dies per invader per frame, tried in the order ship, Prof, Anokye.
			if (Ship.CanBeControlled && ship.state == Ship.SHIP_ALIVE && OverlapTester.overlapSpheres(ship.bounds, invader.bounds))
			{
				ship.kill();
				crashInvader(invader);
			}
			else if (Prof.CanBeControlled && prof.state == Prof.PROF_ALIVE && OverlapTester.overlapSpheres(standBounds(prof, Prof.PROF_RADIUS), invader.bounds))
			{
				prof.kill();
				crashInvader(invader);
			}
			else if (Anokye.CanBeControlled && anokye.state == Anokye.ANOKYE_ALIVE && OverlapTester.overlapSpheres(standBounds(anokye, Anokye.ANOKYE_RADIUS), invader.bounds))
			{
				anokye.kill();
				crashInvader(invader);
			}
		}
	}

	private void killInvader(Invader invader)
	{
		invader.kill();
		score += invader instanceof BigInvader ? BIG_INVADER_POINTS : INVADER_POINTS;
		listener.explosion();
	}

	private void crashInvader(Invader invader)	// an invader that runs into a hero dies with him, for no points
	{
		invader.kill();
		listener.explosion();
	}

	// Shaka on the bridge: a foe he meets while striking falls; one he meets otherwise strikes him once
	private void checkBridgeCollisions()
	{
		// No bridge collisions while Shaka is dead or dying.
		if (shaka.state != Shaka.SHAKA_ALIVE)
			return;
		for (int i = 0; i < enemies.size(); i++)
		{
			SideScrollingObjectsEnemies enemy = enemies.get(i);
			if (!enemy.isObjectKilled && OverlapTester.overlapSpheres(enemy.bounds, shaka.bounds))
			{
				if (shaka.fight)
				{
					enemy.isObjectKilled = true;
					listener.explosion();
				}
				else if (!enemy.fight)
				{
					enemy.fight = true;
					shaka.kill();
					listener.explosion();
				}
			}
		}
		// The heart counts only while it is away from GONE_X; moving it there on pickup stops a
		// second life being given.
		if (heart.position.x > ScrollingObject.GONE_X && OverlapTester.overlapSpheres(heart.bounds, shaka.bounds))
		{
			heart.position.x = ScrollingObject.GONE_X;
			Ship.Lives++;
			listener.powerUp();
		}
	}

	/**
	 * Static: it reads only Ship.Lives, so it holds for every World.
	 */
	public static boolean IsGameOver()
	{
		return Ship.Lives <= 0;
	}

	public void shot()
	{
		if (ship.state != Ship.SHIP_EXPLODING)
		{
			int friendlyShots = 0;
			int len = shots.size();
			for (int i = 0; i < len; i++)
			{
				Shot shot = shots.get(i);
				if (shot.velocity.z < 0)	// it's a friendly shot moving away from ship
					friendlyShots += 1;
			}
			// A plain shot waits 0.3 seconds after the last one only while some friendly shot, big
			// ones included, is still flying; with none in flight it fires at once.
			if (System.nanoTime() - lastShotTime <= 300000000 && friendlyShots != 0)
				return;
			shots.add(new Shot(ship.position.x, ship.position.y, ship.position.z,
					-Shot.SHOT_VELOCITY));
			lastShotTime = System.nanoTime();
			listener.shot();
		}
	}

	// the baptizer's big shot; one at a time
	public void shotBig()
	{
		// At most one BigShot flies at a time; inFlight's exact class test means other shot types
		// do not block it.
		if (ship.state != Ship.SHIP_EXPLODING && !inFlight(BigShot.class))
		{
			shots.add(new BigShot(ship.position.x, ship.position.y, ship.position.z, -BigShot.SHOT_VELOCITY));
			listener.shotBig();
		}
	}

	// the knock knock's bigger shot; one at a time
	public void shotBigger()
	{
		if (ship.state != Ship.SHIP_EXPLODING && !inFlight(BiggerShot.class))
		{
			shots.add(new BiggerShot(ship.position.x, ship.position.y, ship.position.z, -BiggerShot.SHOT_VELOCITY));
			listener.shotBig();
		}
	}

	private boolean inFlight(Class<? extends Shot> type)
	{
		for (int i = 0; i < shots.size(); i++)
		{
			// getClass must equal the type exactly, so a shot of a subclass does not count.
			if (shots.get(i).getClass() == type)
				return true;
		}
		return false;
	}

	public void shotKey()
	{
		if (!dKey.shot)
		{
			// The key starts at Prof's stand point, the offset standBounds uses; a second call
			// does nothing while a key is flying.
			dKey.position.set(prof.position.x, prof.position.y - 8, prof.position.z - 3);
			dKey.shot = true;
			listener.shotKey();
		}
	}

	// the key kills the invader it reaches near enough to its middle, big or not
	private void checkKeyCollisionAndKeyDestination()
	{
		int len = invaders.size();
		for (int i = 0; i < len; i++)
		{
			Invader invader = invaders.get(i);
			// Overlap alone is not enough: the key must also be within 1.3 in x of the invader's
			// centre. A key at x 1.0 and an invader at 2.5 are 1.5 apart, so it misses.
			if (OverlapTester.overlapSpheres(invader.bounds, dKey.bounds) && invader.state == Invader.INVADER_ALIVE
					&& Math.abs(dKey.position.x - invader.position.x) <= 1.3f)
			{
				killInvader(invader);
				dKey.shot = false;
				return;
			}
		}

		// Past z -19, beyond the back row at -16, the key goes back to Prof and the miss is
		// reported.
		if (dKey.position.z < -19)
		{
			dKey.position.set(prof.position.x, prof.position.y - 8, prof.position.z - 3);
			dKey.shot = false;
			listener.shotKeyFail();
		}
	}

	private void checkInvaderDying(float deltaTime)
	{
		int len = invaders.size();
		for (int i = 0; i < len; i++)
		{
			Invader invader = invaders.get(i);
			if (invader.state == Invader.INVADER_DEAD)
			{
				// Dead invaders sink at 3.5 times INVADER_VELOCITY per second until y -40, then
				// switch to state 2, whose stateTime restart begins the 1.6 second count in
				// updateInvaders.
				if (invader.position.y > -40)
				{
					invader.position.y -= Invader.INVADER_VELOCITY * deltaTime * 3.5f;
				}
				else
				{
					invader.state = 2;
					invader.stateTime = 0;
				}
			}
		}
	}
}
