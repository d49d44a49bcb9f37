/*
 * Runs the training lessons as a chain of phases driven by public boolean flags. The phases go in
 * order: dodging enemy soldiers, shooting the middle archery target, holding off soldiers with
 * shields conjured by drum beats, hitting a trap invader with a thrown key, and finally raising
 * TrainingScreen.setFightScreen. Each update first advances the phase flags using System.nanoTime
 * timers and TrainingScreen's info flags, then moves every actor and resolves shot, shield, key
 * and body collisions. Each generate method spawns one lesson's invaders and rewrites static speed
 * and fire-probability fields on Invader and TrainingShip, so those values are shared with any
 * code reading them. setWorldListener must be called before update, shot or shotKey, since they
 * call listener methods with no null check.
 */
package com.pellario.africanheroesspace;

import com.badlogic.androidgames.framework.math.OverlapTester;
import com.pellario.screens.TrainingScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TrainingGroundWorld {

    /**
     * Static, so every world shares it; each constructor call sets it back to "ship".
     */
    public static String Subject;
    static final float WORLD_MIN_X = -14f;
    static final float WORLD_MAX_X = 16f;
    static final float WORLD_MIN_Z = -16f;

    /**
     * Callbacks fired by this world: shot when an invader or the ship fires, shotKey when the key
     * is thrown, shotKeyFail when the key flies past z -19, and explosion on each kill and on a
     * trap hit.
     */
    public interface WorldListener {
        public void shot();
        public void shotKey();
        public void shotKeyFail();
        public void shotBig();
        public void powerUp();
        public void explosion();
    }

    /**
     * Holds both enemy and friendly shots; a negative velocity.z marks a friendly shot moving away
     * from the ship.
     */
    public final List<Shot> shots;
    public final List<Invader> invaders;
    public final List<Shield> shields;
    public final TrainingShip ship;
    public final TrainingProf prof;
    public final TrainingAnokye anokye;
    public final TrainingShaka shaka;
    /**
     * The key thrown at the trap invader; while its shot flag is true it is moved and
     * collision-checked each update, otherwise it is left alone.
     */
    public DirectionKey dKey;
    WorldListener listener;
    Random random;

    float speedMultiplier;

    public boolean isSoldierGenerated = false;
    public boolean isTrapGenerated = false;
    public boolean isTargetGenerated = false;
    public boolean isFightGenerated = false;
    public boolean isThumbsUpGenerated = false;
    public boolean isShootAnokyeGenerated;

    public boolean learnedDodging = false;
    public boolean learnedShooting = false;
    public boolean learnedConjureShields = false;
    public boolean learnedUnlockTrap = false;
    public boolean learnedFight = false;

    public boolean showMovementHelpIcon = true;
    public boolean showHandGuide = false;

    /**
     * Start of the 5-second wait before the first soldiers appear; 0 means the wait has not
     * started.
     */
    public long waitTime;
    /**
     * Start time shared by the dodge timer and the idle timer between lessons; 0 means neither is
     * running, and whichever block runs first sets it.
     */
    public long waitTime2;
    /**
     * With a friendly shot on screen, shot() ignores presses within 0.3 s of this time.
     */
    long lastShotTime = System.nanoTime();

    /**
     * Seconds since waitTime2, recomputed on each update while dodging or idle.
     */
    public float dodgeTimeElapsed;

    /**
     * These are fixed instances reused across rounds: when the shield list empties and drumCounter
     * is zeroed, the same objects are added again as the count climbs.
     */
    Shield shield1 = new Shield(-6.5f, -8, -8);       //Shield conjured during the drum lesson with Anokye
    Shield shield2 = new Shield(-5.5f, -8, -8);       //Shield conjured during the drum lesson with Anokye
    Shield shield3 = new Shield(-4.5f, -8, -8);       //Shield conjured during the drum lesson with Anokye
    Shield shield5 = new Shield(-4.5f, -8, -8);       //Shield conjured during the drum lesson with Anokye
    Shield shield6 = new Shield(-1.5f, -8, -8);       //Shield conjured during the drum lesson with Anokye
    Shield shield7 = new Shield(-0.5f, -8, -8);       //Shield conjured during the drum lesson with Anokye
    Shield shield8 = new Shield(0.5f, -8, -8);        //Shield conjured during the drum lesson with Anokye
    Shield shield9 = new Shield(-1.5f, -8, -8);       //Shield conjured during the drum lesson with Anokye
    Shield shield10 = new Shield(1.5f, -8, -8);       //Shield conjured during the drum lesson with Anokye
    Shield shield11 = new Shield(6f, -8, -8);         //Shield conjured during the drum lesson with Anokye
    Shield shield12 = new Shield(7f, -8, -8);         //Shield conjured during the drum lesson with Anokye
    Shield shield13 = new Shield(8f, -8, -8);         //Shield conjured during the drum lesson with Anokye
    /**
     * Last drumCounter seen by generateShields, so a count held over several frames adds its
     * shield only once.
     */
    int lastShieldDrumCount = 0;

    /**
     * Places the ship at z -3.5, in front of invaders spawned at z -14 to -20; speedMultiplier
     * stays 1 and is passed to every invader update.
     */
    public TrainingGroundWorld() {
        this.shots = new ArrayList<Shot>();
        this.invaders = new ArrayList<Invader>();
        this.shields = new ArrayList<Shield>();
        this.ship = new TrainingShip(0, -8, -3.5f, 1.8f);
        this.prof = new TrainingProf(-5, 0, -0.4f);
        this.anokye = new TrainingAnokye(7, 0, -0.3f);
        this.shaka = new TrainingShaka(0, -12.6f, -1.8f);
        this.dKey = new DirectionKey(0, 0, -1.5f, 12);
        random = new Random();
        speedMultiplier = 1;
        Subject = "ship";
    }

    // generate 7 invaders in a row to be shot at for target practice lesson
    private void generateArcheryTarget () {

        // Targets sit 5 units apart from x = -40/3: about -13.33, -8.33, -3.33, 1.67, 6.67, 11.67,
        // 16.67. Index 3, at about 1.67, is the only trainingTarget, and only hitting it ends the
        // lesson.
        for (int i = 0; i < 7; i++) {
            Invader ai = new Invader(-40f/3 + i * 5, -8, -14);
            if (i == 3)
                ai.trainingTarget = true;
            invaders.add(ai);
            // Setting the radius after add still affects the listed invader, since the list holds
            // the same object.
            ai.bounds.radius = 3;
        }

        // Leaves only the target phase flagged; the spawn check in update and the friendly-shot
        // checks both key off isTargetGenerated.
        this.isTargetGenerated = true;
        this.isTrapGenerated = false;
        this.isSoldierGenerated = false;
        this.isShootAnokyeGenerated = false;
        // Static tuning shared by all invaders; it stays in force until the next generate method
        // overwrites it.
        Invader.INVADER_VELOCITY = 10;
        Invader.invaderProbOfShooting = 0.006f;
    }

    // generate invader to be trapped for the trap lesson
    private void generateTrapInvader () {
        // Spawned further back than the z -16 edge past which updateShots drops shots, and with a
        // near-zero fire probability.
        Invader trapInvader = new Invader(0, -8, -20);
        invaders.add(trapInvader);
        // Only the trap phase stays flagged, which gates the key hit test in
        // checkKeyCollisionAndKeyDestination.
        this.isTrapGenerated = true;
        this.isSoldierGenerated = false;
        this.isTargetGenerated = false;
        this.isShootAnokyeGenerated = false;
        trapInvader.bounds.radius = 3;
        Invader.INVADER_VELOCITY = 6;
        Invader.invaderProbOfShooting = 0.00001f;
    }

    // generate soldiers to begin the dodging exercise
    private void generateSoldier () {
        // The outer loop runs once (j = 0), giving one row of 8 at z -16 with x from about -13.33
        // to 21.67.
        for (int j = 0; j < 1; j++) {
            for (int i = 0; i < 8; i++) {
                Invader invader = new Invader(-40f/3 + i * 5, -8, -16 + j*2);
                invaders.add(invader);
                invader.bounds.radius = 3;
            }
        }
        this.isSoldierGenerated = true;
        this.isTrapGenerated = false;
        this.isTargetGenerated = false;
        this.isShootAnokyeGenerated = false;
        Invader.INVADER_VELOCITY = 5;
        Invader.invaderProbOfShooting = 0.007f;
        TrainingShip.SHIP_VELOCITY = 35;
    }


    // generate soldiers for some drum beats with Anokye
    private void generateSoldierForAnokye () {
        // Same row layout as generateSoldier, but faster, and isShootAnokyeGenerated is left as it
        // is, so the drum-phase checks in update stay active.
        for (int j = 0; j < 1; j++) {
            for (int i = 0; i < 8; i++) {
                Invader Ai = new Invader(-40f/3 + i * 5, -8, -16 + j*2);
                invaders.add(Ai);
                Ai.bounds.radius = 3;
            }
        }
        // Clearing these two flags is what lets the drum-counting block in update run.
        this.isSoldierGenerated = false;
        this.isTrapGenerated = false;
        this.isTargetGenerated = false;
        Invader.INVADER_VELOCITY = 8;
        Invader.invaderProbOfShooting = 0.007f;
        TrainingShip.SHIP_VELOCITY = 35;
    }

    //generate shields when anokye creates every second drum beat
    private void generateShields () {
        // drumCounter is read every frame, so without this guard a count held for several frames
        // would add its shield repeatedly.
        if (anokye.drumCounter == lastShieldDrumCount)
            return;
        lastShieldDrumCount = anokye.drumCounter;
        // Even counts 2 to 24 each add one shield, twelve in all; odd counts and values above 24
        // add nothing. E.g. a counter going 3 to 4 adds shield2, and staying at 4 the next frame
        // returns at the guard.
        switch (anokye.drumCounter) {
            case 2:
                shields.add(shield1);
                break;
            case 4:
                shields.add(shield2);
                break;
            case 6:
                shields.add(shield3);
                break;
            case 8:
                shields.add(shield5);
                break;
            case 10:
                shields.add(shield6);
                break;
            case 12:
                shields.add(shield7);
                break;
            case 14:
                shields.add(shield8);
                break;
            case 16:
                shields.add(shield9);
                break;
            case 18:
                shields.add(shield10);
                break;
            case 20:
                shields.add(shield11);
                break;
            case 22:
                shields.add(shield12);
                break;
            case 24:
                shields.add(shield13);
                break;
            default:
        }
    }

    public void setWorldListener (WorldListener listener) {
        this.listener = listener;
    }

    /**
     * The phase logic runs first, so actors spawned or cleared this frame are moved and
     * collision-checked in the same call; accelX goes to ship, prof, anokye and shaka alike.
     */
    public void update (float deltaTime, float accelX) {

        // Runs at the very start and again after the ship dies while dodging, because that death
        // clears isSoldierGenerated; soldiers spawn 5 s after the wait begins.
        if (!isSoldierGenerated && !learnedDodging) {
            if (waitTime == 0)
                waitTime = System.nanoTime();
            if ((System.nanoTime() - waitTime) / 1000000000f > 5) {
                waitTime = 0;
                generateSoldier();
                showMovementHelpIcon = false;
            }
        }

        // On the first run the idle block below has already started waitTime2 at the first frame.
        // So soldiers appear at 5 s and the thumbs-up comes 20 s later, at 25 s total.
        if (isSoldierGenerated && !isTargetGenerated && !isShootAnokyeGenerated) {
            if (waitTime2 == 0)
                waitTime2 = System.nanoTime();
            dodgeTimeElapsed = (System.nanoTime() - waitTime2)/1000000000f;
            if (dodgeTimeElapsed > 25) {
                isThumbsUpGenerated = true;
                // Invaders and shots are cleared on every frame from 25 to 29 s, so nothing can
                // hit the ship during the thumbs-up.
                invaders.clear();
                shots.clear();
                if (dodgeTimeElapsed > 29) {
                    isThumbsUpGenerated = false;
                    learnedDodging = true;
                    // isSoldierGenerated stays true here; generateArcheryTarget clears it once the
                    // targets spawn.
                    isTargetGenerated = true;
                    showHandGuide = true;
                    dodgeTimeElapsed = 0;
                    waitTime2 = 0;
                }
            }
        }

        // Targets spawn only when the list is empty and TrainingScreen.HideTargetInfo is true, so
        // after a ship death clears the field they return once that flag is set again.
        if (isTargetGenerated && TrainingScreen.HideTargetInfo) {
            if (invaders.size() == 0)      // no invaders left; generate archery target
                generateArcheryTarget();
        }

        // Idle branch between lessons, with all four phase flags false. After 4 s it starts the
        // drum phase if shooting is learned but the trap is not, or requests the fight screen once
        // the trap is learned; before shooting is learned it only keeps counting.
        if (!isSoldierGenerated && !isTargetGenerated && !isShootAnokyeGenerated && !isTrapGenerated) {
            if (waitTime2 == 0)
                waitTime2 = System.nanoTime();
            dodgeTimeElapsed = (System.nanoTime() - waitTime2)/1000000000f;
            if (dodgeTimeElapsed > 4) {
                if (learnedShooting && !learnedUnlockTrap) {
                    isThumbsUpGenerated = false;
                    isShootAnokyeGenerated = true;
                    showHandGuide = true;
                    dodgeTimeElapsed = 0;
                    waitTime2 = 0;
                } else if (learnedUnlockTrap) {
                    isThumbsUpGenerated = false;
                    dodgeTimeElapsed = 0;
                    waitTime2 = 0;
                    // No flag here leaves the idle branch, so this assignment repeats on every
                    // later update.
                    TrainingScreen.setFightScreen = true;
                }

            }
        }

        // While the drum phase lasts, a new row is spawned whenever the invader list is empty.
        if (isShootAnokyeGenerated && TrainingScreen.HideConjureInfo) {
            if (invaders.size() == 0)
                generateSoldierForAnokye();
        }

        if (isShootAnokyeGenerated && TrainingScreen.HideConjureInfo && !isSoldierGenerated && !isTargetGenerated) {

            // Any counted beat shows the thumbs-up.
            if (anokye.drumCounter > 0) {
                isThumbsUpGenerated = true;
            }

            // At 25 beats the lesson ends; since shields only come on even counts up to 24, at
            // most twelve can be on the field then.
            if (anokye.drumCounter >= 25) {
                invaders.clear();
                shots.clear();
                shields.clear();
                this.isShootAnokyeGenerated = false;
                isThumbsUpGenerated = false;
                learnedConjureShields = true;
                isTrapGenerated = true;
                showHandGuide = true;
            }
        }

        if (isTrapGenerated && TrainingScreen.HideTrapInfo) {
            if (invaders.size() == 0)
                generateTrapInvader();
        }

        ship.update(deltaTime, accelX);
        prof.update(deltaTime, accelX);
        anokye.update(deltaTime, accelX);
        shaka.update(deltaTime, accelX);
        // The key only moves while thrown.
        if (dKey.shot)
            dKey.update(deltaTime);
        updateInvaders(deltaTime);
        updateShots(deltaTime);
        // Shields are added after shots move but before collisions, so a new shield can absorb a
        // shot on the frame it appears.
        generateShields();
        checkShotCollisions();
        if (invaders.size() > 0)
            checkInvaderCollisions();
        // Runs after collisions, so an invader killed this frame starts sinking at once.
        checkInvaderDying(deltaTime);
        if (dKey.shot)
            checkKeyCollisionAndKeyDestination();

    }

    /**
     * An invader in state 2 is removed once its stateTime passes 1.6; stepping i and len back
     * keeps the invader that slid into index i from being skipped.
     */
    private void updateInvaders(float deltaTime) {
        int len = invaders.size();
        for (int i = 0; i < len; i++) {
            Invader invader = invaders.get(i);
            invader.update(deltaTime, speedMultiplier);
            // The chance applies per call to each alive invader; e.g. 0.007 at 60 calls per second
            // is about 0.42 shots per second each.
            if (invader.state == 0 && random.nextFloat() < Invader.invaderProbOfShooting) {
                Shot shot = new Shot(invader.position.x, invader.position.y, invader.position.z,
                        Shot.SHOT_VELOCITY);
                shots.add(shot);
                listener.shot();
            }
            if (invader.state == 2 && invader.stateTime > 1.6f) {
                invaders.remove(i);
                i--;
                len--;
            }
        }
    }

    /**
     * Shots live between z -16 and 0. Enemy shots pass the ship at z -3.5 and leave at 0, and
     * friendly shots leave at -16; indexes step back on removal as in updateInvaders.
     */
    private void updateShots(float deltaTime) {
        int len = shots.size();
        for (int i = 0; i < len; i++) {
            Shot shot = shots.get(i);
            shot.update(deltaTime);
            if (shot.position.z < -16f || shot.position.z > 0) {
                shots.remove(i);
                i--;
                len--;
            }
        }
    }

    /**
     * Body contact: the first invader touching a controllable ship, prof or anokye kills that
     * actor and ends the check, so at most one death happens per call.
     */
    private void checkInvaderCollisions() {
        int len;
        if (ship.state != TrainingShip.SHIP_EXPLODING) {
            len = invaders.size();
            for (int i = 0; i < len; i++) {
                Invader invader = invaders.get(i);
                if (OverlapTester.overlapSpheres(ship.bounds, invader.bounds) && TrainingShip.CanBeControlled) {
                    ship.kill();
                    return;
                } else if (OverlapTester.overlapSpheres(prof.bounds, invader.bounds) && TrainingProf.CanBeControlled) {
                    // Forces TrainingShip.Lives to 1 before killing the prof; IsGameOver reads
                    // that same static.
                    TrainingShip.Lives = 1;
                    prof.kill();
                    return;
                } else if (OverlapTester.overlapSpheres(anokye.bounds, invader.bounds) && TrainingAnokye.CanBeControlled) {
                    TrainingShip.Lives = 1;
                    anokye.kill();
                    return;
                } else {
                    // An invader that touches no actor removes the first shield it overlaps, at
                    // most one per invader per call.
                    int len2 = shields.size();
                    for (int j = 0; j < len2; j++) {
                        Shield shield = shields.get(j);
                        if (OverlapTester.overlapSpheres(shield.bounds, invader.bounds)) {
                            shields.remove(j);
                            // An empty shield list zeroes drumCounter, so generateShields starts
                            // again from shield1 as beats are counted anew.
                            if (shields.size() == 0)
                                anokye.drumCounter = 0;
                            break;
                        }
                    }
                }
            }
        }
    }

    private void checkShotCollisions() {
        int len = shots.size();

        for (int i = 0; i < len; i++) {
            // The target-hit and ship-hit branches clear the whole list while len still counts the
            // old shots; this guard skips the remaining iterations.
            if (shots.size() > 0) {
                Shot shot = shots.get(i);

                boolean shotRemoved = false;
                int len2 = shields.size();
                int j = 0;
                // Shields stop shots from either side; the shot and only the first overlapping
                // shield are removed.
                while (j < len2) {
                    Shield shield = shields.get(j);
                    if (OverlapTester.overlapSpheres(shield.bounds, shot.bounds)) {
                        shields.remove(j);
                        shots.remove(i);
                        i--;
                        len--;
                        shotRemoved = true;
                        if (shields.size() == 0)
                            anokye.drumCounter = 0;
                        break;
                    }
                    j++;
                }
                if (shotRemoved) {
                    continue;
                }

                if (shot.velocity.z < 0) // it's a friendly shot moving away from ship
                {

                    if (isTargetGenerated) {
                        int len3 = invaders.size();
                        for (int j2 = 0; j2 < len3; j2++) {
                            Invader invader = invaders.get(j2);
                            if (OverlapTester.overlapSpheres(invader.bounds, shot.bounds) && invader.state == 0) {
                                // The two ranges together mean the shot's x is within 0.005 of the
                                // target's centre. E.g. a target at 1.667 and a shot at 1.680 is
                                // 0.013 off, so neither branch runs and the shot flies on.
                                if (invader.trainingTarget && ((shot.position.x >= invader.position.x - 0.005f && shot.position.x <= invader.position.x)
                                        || (shot.position.x >= invader.position.x && shot.position.x <= invader.position.x + 0.005f))) {
                                    invader.kill();
                                    listener.explosion();
                                    shots.remove(i);
                                    i--;
                                    len--;
                                    // Ends the target phase; with every phase flag false, the idle
                                    // branch of update starts the next lesson after 4 s.
                                    invaders.clear();
                                    shots.clear();
                                    isTargetGenerated = false;
                                    learnedShooting = true;
                                    isThumbsUpGenerated = true;
                                    break;
                                } else if (!invader.trainingTarget) {
                                    invader.kill();
                                    listener.explosion();
                                    shots.remove(i);
                                    i--;
                                    len--;
                                }
                                // One invader per shot per frame is tested, even if the shot
                                // overlaps several.
                                break;
                            }
                        }
                    }


                } else { // it's a shot moving towards ship
                    // check collision with ship
                    if (OverlapTester.overlapSpheres(shot.bounds, ship.bounds) && ship.state == TrainingShip.SHIP_ALIVE && TrainingShip.CanBeControlled) {
                        ship.kill();
                        listener.explosion();
                        shots.remove(i);
                        i--;
                        len--;
                        // A death while dodging restarts that lesson: the 5-second wait runs again
                        // and the dodge timer starts over.
                        if (isSoldierGenerated) {
                            isSoldierGenerated = false;
                            showMovementHelpIcon = true;
                            invaders.clear();
                            shots.clear();
                            waitTime2 = 0;
                            dodgeTimeElapsed = 0;
                        }
                        // A death during target practice empties the field and sets HideTargetInfo
                        // false, so targets respawn only after that flag turns true again.
                        if (isTargetGenerated) {
                            invaders.clear();
                            shots.clear();
                            TrainingScreen.HideTargetInfo = false;
                        }
                    }
                    // Prof and anokye count as alive in state 0 and can be shot only while
                    // controllable.
                    if (OverlapTester.overlapSpheres(shot.bounds, prof.bounds) && prof.state == 0 && TrainingProf.CanBeControlled) {
                        prof.kill();
                        listener.explosion();
                        shots.remove(i);
                        i--;
                        len--;
                    }
                    if (OverlapTester.overlapSpheres(shot.bounds, anokye.bounds) && anokye.state == 0 && TrainingAnokye.CanBeControlled) {
                        anokye.kill();
                        listener.explosion();
                        shots.remove(i);
                        i--;
                        len--;
                    }
                }
            }
        }
    }

    public static boolean IsGameOver() {
        return TrainingShip.Lives==0;
    }

    /**
     * Ignored while the ship is exploding. The rate limit applies only with a friendly shot on
     * screen: 0.2 s after the last shot with one in flight is refused, but with none in flight the
     * ship fires at once.
     */
    public void shot() {
        if (ship.state != TrainingShip.SHIP_EXPLODING) {
            int friendlyShots = 0;
            int len = shots.size();
            for (int i = 0; i < len; i++) {
                Shot shot = shots.get(i);
                if (shot.velocity.z < 0) // it's a friendly shot moving away from ship
                    friendlyShots += 1;
            }
            // 300000000 ns is 0.3 s.
            if (System.nanoTime() - lastShotTime <= 300000000 && friendlyShots != 0)
                return;
            shots.add(new Shot(ship.position.x, ship.position.y, ship.position.z,
                    -Shot.SHOT_VELOCITY));
            lastShotTime = System.nanoTime();
            listener.shot();
        }
    }

    /**
     * Only one key can be in flight; it launches 8 below and 3 further in -z from the prof.
     */
    public void shotKey() {
        if (!dKey.shot) {
            dKey.position.set(prof.position.x, prof.position.y - 8, prof.position.z - 3);
            dKey.shot = true;
            listener.shotKey();
        }
    }

    private void checkKeyCollisionAndKeyDestination() {
        int len = invaders.size();
        for (int i = 0; i < len; i++) {
            Invader invader = invaders.get(i);
            // Needs an alive invader in the trap phase, with the key's x within 1.3 of its centre.
            // Clearing isTrapGenerated makes a hit count once per throw.
            if (OverlapTester.overlapSpheres(invader.bounds, dKey.bounds) && invader.state == 0 && isTrapGenerated &&
                    ((dKey.position.x >= invader.position.x - 1.3f && dKey.position.x <= invader.position.x) ||
                            (dKey.position.x >= invader.position.x && dKey.position.x <= invader.position.x + 1.3f))) {
                listener.explosion();
                isTrapGenerated = false;
                isThumbsUpGenerated = true;
                learnedUnlockTrap = true;
            }
        }

        // Once the key passes z -19 it returns to the prof and shotKeyFail fires, whether or not
        // the trap was hit on this throw.
        if (dKey.position.z < -19) {
            dKey.position.set(prof.position.x, prof.position.y - 8, prof.position.z - 3);
            dKey.shot = false;
            listener.shotKeyFail();
        }
    }

    /**
     * Dying invaders (state 1) sink at 3.5 times INVADER_VELOCITY until y reaches -40, then go to
     * state 2 with stateTime 0 for removal. E.g. at velocity 10 they fall 35 units per second, so
     * from y -8 the 32 units take about 0.91 s.
     */
    private void checkInvaderDying (float deltaTime) {
        int len = invaders.size();
        for (int i = 0; i < len; i++) {
            Invader invader = invaders.get(i);
            if (invader.state == 1) {
                if(invader.position.y > -40) {
                    invader.position.y -= Invader.INVADER_VELOCITY * deltaTime * 3.5f;
                } else {
                    invader.state = 2;
                    invader.stateTime = 0;
                }
            }
        }
    }
}
