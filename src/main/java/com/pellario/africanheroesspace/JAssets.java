/*
 * Loads every texture, region, animation, font, mesh and sound the screens use, and keeps them in
 * static fields that any screen can read. load fills them all and has to run first, because
 * playSound relies on the preference listener it stores. reload uploads the same Texture objects
 * again after the GL surface is recreated. loadLevel1Assets adds the two level backgrounds on
 * demand and then switches to the game screen. Regions and animations keep references to their
 * Texture objects, and reload refreshes those objects in place, so they need not be rebuilt.
 */
package com.pellario.africanheroesspace;

import android.app.ProgressDialog;

import com.badlogic.androidgames.framework.Sound;
import com.badlogic.androidgames.framework.gl.Animation;
import com.badlogic.androidgames.framework.gl.Font;
import com.badlogic.androidgames.framework.gl.ObjLoader;
import com.badlogic.androidgames.framework.gl.Texture;
import com.badlogic.androidgames.framework.gl.TextureRegion;
import com.badlogic.androidgames.framework.gl.Vertices3;
import com.badlogic.androidgames.framework.impl.GLGame;
import com.pellario.screens.GameScreen;

/**
 * The game's art, meshes and sounds, loaded by Africa when its GL surface is first created, and the
 * level 1 backgrounds, loaded when the level starts. A region is a rectangle of its atlas in pixels
 * (x and y from the atlas' top left corner), as large as the screens draw it.
 */
public class JAssets
{
	// Sprite atlases.
	public static Texture items, items1, items2, items3, items4, items5, items6, items7, items8, items9,
			items10, items11;
	// Textures of the explosion and of the 3D models.
	public static Texture explosionTexture, shipTexture, shotTexture, bigInvaderTexture6;
	// Level 1 backgrounds: loaded by loadLevel1Assets.
	public static Texture levelOneBg, levelOneRightBg;
	/**
	 * Both cover the top-left 480 by 320 pixels of their texture and are created only alongside
	 * the textures in loadLevel1Assets, so they are null until that method first runs.
	 */
	public static TextureRegion levelOneUpBgRegion, levelOneRightBgRegion;

	// Meshes.
	public static Vertices3 trainingShipModel, shieldModel, shotModel, simpleBigInvaderModel;

	// Regions of items.
	public static TextureRegion aboutRegion, alienCommanderIconRegion, alienEngRegion1, alienStoryShipRegion1,
			alienWatchRegion, anokyeBackActionRegion1, calabashBigRegion, calabashOpaqueOpenRegion,
			calabashSmallClosedRegion, calabashSmallOpenRegion, calabashTransClosedRegion, drumRegion, hutRegion,
			otherSocialRegion, playRegion, prefRegion, profBookFrontRegion1, profBookFrontRegion2,
			shakaBackActionRegion, shakaMove2Region, shakaMove4AttackRegion, shakaStandRegion, shield1Region,
			zuluDrum1Region, zuluDrum2Region, zuluDrum3Region;
	// Regions of items1.
	public static TextureRegion backgroundRegion, controlLabelRegion, controlToggleOffRegion,
			controlToggleOnRegion, gameNavRegion, gmsRegion, logoRegion, musicLabelRegion, musicToggleOffRegion,
			musicToggleOnRegion, navRegion, socialRegion, soundLabelRegion, soundToggleOffRegion, soundToggleOnRegion,
			vibrateLabelRegion, vibrateToggleOffRegion, vibrateToggleOnRegion;
	// Regions of items2.
	public static TextureRegion alienVicRegion1, alienVicRegion2, alienVicRegion3, handGuideRegion,
			shakaVillageScrollRegion, skipRegion, storyBgRegion, trainingGroundInfoRegion;
	// Regions of items3.
	public static TextureRegion baptizerShotRegion, bookShotRegion, drumShotRegion, heartRegion, keyShotRegion,
			knockShotRegion, medalRegion, nakedShotRegion, pauseButtonRegion, restartRegion, spearShotRegion,
			touchPointerRegion;
	// Regions of items4.
	public static TextureRegion anokyeTopRegion, earthCommanderIconRegion, missionBgRegion, profTopRegion,
			shakaTopRegion, shakaVillageBgRegion;
	// Regions of items5.
	public static TextureRegion alloFormBookRegion, alloteyFormInfoRegion, alloteyFormRegion, anokyeDrum1Region,
			anokyeDrum2Region, anokyeDrum3Region, anokyeDrumsInfoRegion, anokyeDrumsTitleRegion, baptizerInfoRegion,
			baptizerRegion, bigDrumRegion, calabashInfoRegion, calabashTitleRegion, dividerRegion, equippedRegion,
			knockInfoRegion, knockRegion, nakedWeaponInfoRegion, nakedWeaponRegion, noRegion, shakaSpearRegion,
			shakaThrowingAxesRegion, storeBgRegion, throwingAxesInfoRegion, tweaaBookRegion, tweaaInfoRegion,
			tweaaOnthologyRegion, unlock1000Region, unlock10AxesRegion, unlock10CalabRegion, unlock50000Region,
			unlock5000Region, yesRegion, zuluAxeRegion, zuluSpearInfoRegion, zuluSpearRegion;
	// Regions of items6.
	public static TextureRegion blockRegion, shieldInfoRegion, shieldRegion, shoreBgRegion, uniGhanaBgRegion;
	// Regions of items7.
	public static TextureRegion acheryTargetRegion, trap2Region;
	// Regions of items8.
	public static TextureRegion conjureShieldsInfoRegion, dodgeShotsInfoRegion, fightInfoRegion, rateRegion,
			shootTargetInfoRegion, soldierRegion, textBgRegion, trainingBg, unlockTrapInfoRegion;
	// Regions of items9.
	public static TextureRegion bestDistanceRegion, bestTimeRegion, distanceRegion, kaneshieBgRegion,
			metresRegion, minRegion, secRegion, timeRegion;
	// Regions of items10.
	public static TextureRegion bridgeRegion;
	// Regions of items11.
	public static TextureRegion anokyeBgRegion, anokyeStandRegion;

	// Animations.
	public static Animation heroesLogoAnim, alienStoryShipAnim, alienEngAnim, electrocAnim, alienVicAnim,
			alienCommanderAnim, trotroAnim, taxiAnim, taxi2Anim, chopperAnim, profBookFrontAnim, zuluStampDanceAnim,
			shakaStampDanceAnim, zuluDrumAnim, bgLighteningAnim, profBackActionAnim, anokyeBackActionAnim,
			explosionAnim, shakaFightEffectsAnim, shieldLightAnim, shakaFullAnim, anokyeDrumAnim, calabashAnim;

	// Glyphs from items3.
	public static Font font;

	// Sounds.
	public static Sound clickSound, typingSound, shotSound, explosionSound, powerUpSound, keyFailSound,
			fightSound, alienDrillingSound;

	// The "loading" dialog while a level loads; the next screen dismisses it.
	public static ProgressDialog ProgressD;

	// The sound setting.
	static PreferenceListener preferenceListener;

	// *********************************************************************><***/
	// Loads everything but the level backgrounds.
	public static void load(GLGame game)
	{
		// The game object must also implement PreferenceListener, or this cast throws
		// ClassCastException. playSound reads the stored listener, so no sound can play before
		// this line has run.
		preferenceListener = (PreferenceListener) game;

		// Each Texture reads its image from the game's assets and uploads it when it is
		// constructed, so load has to run while the GL context is current.
		items = new Texture(game, "items.png");
		items1 = new Texture(game, "items1.png");
		items2 = new Texture(game, "items2.png");
		items3 = new Texture(game, "items3.png");
		items4 = new Texture(game, "items4.png");
		items5 = new Texture(game, "items5.png");
		items6 = new Texture(game, "items6.png");
		items7 = new Texture(game, "items7.png");
		items8 = new Texture(game, "items8.png");
		items9 = new Texture(game, "items9.png");
		items10 = new Texture(game, "items10.png");
		items11 = new Texture(game, "items11.png");
		explosionTexture = new Texture(game, "explosion.png");
		shipTexture = new Texture(game, "ship.png");
		shotTexture = new Texture(game, "shot.png");
		bigInvaderTexture6 = new Texture(game, "big_invader6.png");
		// Level textures of an earlier game belong to its GL surface: load them anew.
		levelOneBg = null;
		levelOneRightBg = null;

		// items
		alienCommanderIconRegion = new TextureRegion(items, 0, 0, 192, 273);
		// Regions of one atlas are packed edge to edge: the other alienEngAnim frame starts at
		// (192, 0) and is 200 wide, ending at x 392, where this one starts. Moving or resizing a
		// region therefore means checking its neighbours.
		alienEngRegion1 = new TextureRegion(items, 392, 0, 200, 208);
		shakaMove2Region = new TextureRegion(items, 848, 0, 113, 156);
		alienStoryShipRegion1 = new TextureRegion(items, 192, 208, 256, 178);
		shakaMove4AttackRegion = new TextureRegion(items, 863, 298, 137, 131);
		calabashBigRegion = new TextureRegion(items, 448, 356, 215, 142);
		alienWatchRegion = new TextureRegion(items, 663, 356, 200, 140);
		shakaStandRegion = new TextureRegion(items, 101, 386, 137, 131);
		shakaBackActionRegion = new TextureRegion(items, 238, 386, 128, 128);
		zuluDrum1Region = new TextureRegion(items, 366, 386, 54, 125);
		profBookFrontRegion1 = new TextureRegion(items, 0, 415, 86, 123);
		profBookFrontRegion2 = new TextureRegion(items, 863, 429, 80, 123);
		zuluDrum3Region = new TextureRegion(items, 943, 429, 54, 120);
		zuluDrum2Region = new TextureRegion(items, 663, 496, 40, 119);
		anokyeBackActionRegion1 = new TextureRegion(items, 420, 498, 100, 110);
		calabashTransClosedRegion = new TextureRegion(items, 238, 514, 144, 109);
		prefRegion = new TextureRegion(items, 0, 538, 185, 107);
		shield1Region = new TextureRegion(items, 703, 606, 224, 101);
		aboutRegion = new TextureRegion(items, 382, 608, 231, 100);
		hutRegion = new TextureRegion(items, 295, 623, 78, 80);
		calabashSmallClosedRegion = new TextureRegion(items, 613, 707, 142, 88);
		calabashSmallOpenRegion = new TextureRegion(items, 755, 707, 142, 88);
		calabashOpaqueOpenRegion = new TextureRegion(items, 897, 707, 125, 85);
		playRegion = new TextureRegion(items, 295, 708, 135, 79);
		drumRegion = new TextureRegion(items, 430, 708, 35, 55);
		otherSocialRegion = new TextureRegion(items, 0, 745, 255, 74);
		// items1
		backgroundRegion = new TextureRegion(items1, 0, 0, 800, 480);
		controlToggleOnRegion = new TextureRegion(items1, 800, 0, 202, 193);
		controlToggleOffRegion = new TextureRegion(items1, 800, 193, 159, 127);
		socialRegion = new TextureRegion(items1, 800, 320, 188, 108);
		// The vibrate, music and sound toggles keep their off and on images at equal sizes (84 by
		// 84, 59 by 59 and 33 by 46), so a screen can swap them in place. The control toggle's two
		// images differ, at 202 by 193 and 159 by 127.
		vibrateToggleOffRegion = new TextureRegion(items1, 800, 428, 84, 84);
		vibrateToggleOnRegion = new TextureRegion(items1, 884, 428, 84, 84);
		gmsRegion = new TextureRegion(items1, 800, 512, 135, 79);
		musicToggleOffRegion = new TextureRegion(items1, 935, 512, 59, 59);
		musicToggleOnRegion = new TextureRegion(items1, 935, 571, 59, 59);
		navRegion = new TextureRegion(items1, 800, 591, 103, 75);
		soundToggleOffRegion = new TextureRegion(items1, 903, 630, 33, 46);
		soundToggleOnRegion = new TextureRegion(items1, 936, 630, 33, 46);
		controlLabelRegion = new TextureRegion(items1, 800, 676, 200, 45);
		logoRegion = new TextureRegion(items1, 0, 692, 800, 98);
		vibrateLabelRegion = new TextureRegion(items1, 800, 721, 194, 45);
		soundLabelRegion = new TextureRegion(items1, 800, 766, 149, 45);
		musicLabelRegion = new TextureRegion(items1, 0, 790, 138, 45);
		gameNavRegion = new TextureRegion(items1, 138, 790, 110, 45);
		// items2
		shakaVillageScrollRegion = new TextureRegion(items2, 0, 0, 800, 480);
		handGuideRegion = new TextureRegion(items2, 800, 0, 34, 214);
		alienVicRegion1 = new TextureRegion(items2, 800, 214, 198, 182);
		alienVicRegion2 = new TextureRegion(items2, 800, 396, 198, 182);
		// items2, items4 and items6 each stack two 800 by 480 screens at y 0 and y 480, with their
		// smaller images in the column from x 800. This is the second screen of items2.
		storyBgRegion = new TextureRegion(items2, 0, 480, 800, 480);
		alienVicRegion3 = new TextureRegion(items2, 800, 578, 198, 182);
		skipRegion = new TextureRegion(items2, 920, 760, 101, 52);
		// This strip runs from y 960 to y 1000, below the two stacked screens.
		trainingGroundInfoRegion = new TextureRegion(items2, 0, 960, 300, 40);
		// items3
		bookShotRegion = new TextureRegion(items3, 0, 0, 276, 368);
		// This region is 140 wide from x 276, so it ends at x 416, where the font's glyph grid
		// begins.
		touchPointerRegion = new TextureRegion(items3, 276, 0, 140, 140);
		drumShotRegion = new TextureRegion(items3, 890, 0, 45, 75);
		nakedShotRegion = new TextureRegion(items3, 935, 0, 45, 75);
		baptizerShotRegion = new TextureRegion(items3, 980, 0, 40, 70);
		knockShotRegion = new TextureRegion(items3, 980, 70, 40, 60);
		spearShotRegion = new TextureRegion(items3, 890, 75, 45, 75);
		medalRegion = new TextureRegion(items3, 935, 75, 29, 29);
		pauseButtonRegion = new TextureRegion(items3, 935, 104, 17, 25);
		keyShotRegion = new TextureRegion(items3, 416, 120, 128, 74);
		heartRegion = new TextureRegion(items3, 544, 120, 36, 15);
		restartRegion = new TextureRegion(items3, 276, 140, 100, 58);
		// items4
		missionBgRegion = new TextureRegion(items4, 0, 0, 800, 480);
		profTopRegion = new TextureRegion(items4, 800, 0, 182, 232);
		anokyeTopRegion = new TextureRegion(items4, 800, 232, 182, 176);
		earthCommanderIconRegion = new TextureRegion(items4, 800, 408, 88, 92);
		shakaTopRegion = new TextureRegion(items4, 888, 408, 57, 67);
		shakaVillageBgRegion = new TextureRegion(items4, 0, 480, 800, 480);
		// items5
		storeBgRegion = new TextureRegion(items5, 0, 0, 800, 480);
		dividerRegion = new TextureRegion(items5, 800, 0, 4, 217);
		bigDrumRegion = new TextureRegion(items5, 804, 0, 81, 144);
		shakaThrowingAxesRegion = new TextureRegion(items5, 804, 144, 162, 139);
		anokyeDrum2Region = new TextureRegion(items5, 800, 283, 59, 135);
		anokyeDrum1Region = new TextureRegion(items5, 859, 283, 73, 134);
		anokyeDrum3Region = new TextureRegion(items5, 932, 283, 59, 134);
		tweaaBookRegion = new TextureRegion(items5, 859, 417, 164, 130);
		alloFormBookRegion = new TextureRegion(items5, 0, 480, 174, 111);
		nakedWeaponInfoRegion = new TextureRegion(items5, 174, 480, 168, 59);
		baptizerInfoRegion = new TextureRegion(items5, 342, 480, 143, 59);
		alloteyFormInfoRegion = new TextureRegion(items5, 485, 480, 254, 44);
		tweaaInfoRegion = new TextureRegion(items5, 485, 524, 220, 44);
		zuluSpearInfoRegion = new TextureRegion(items5, 705, 524, 149, 44);
		throwingAxesInfoRegion = new TextureRegion(items5, 174, 539, 174, 41);
		knockInfoRegion = new TextureRegion(items5, 854, 547, 153, 41);
		shakaSpearRegion = new TextureRegion(items5, 348, 568, 219, 40);
		equippedRegion = new TextureRegion(items5, 567, 568, 208, 39);
		noRegion = new TextureRegion(items5, 775, 568, 76, 38);
		yesRegion = new TextureRegion(items5, 174, 580, 76, 38);
		unlock50000Region = new TextureRegion(items5, 0, 591, 147, 36);
		unlock10CalabRegion = new TextureRegion(items5, 775, 606, 195, 37);
		unlock10AxesRegion = new TextureRegion(items5, 567, 607, 187, 34);
		unlock1000Region = new TextureRegion(items5, 250, 608, 134, 34);
		unlock5000Region = new TextureRegion(items5, 384, 608, 134, 34);
		anokyeDrumsInfoRegion = new TextureRegion(items5, 0, 627, 191, 29);
		calabashInfoRegion = new TextureRegion(items5, 518, 641, 182, 29);
		alloteyFormRegion = new TextureRegion(items5, 191, 642, 195, 25);
		calabashTitleRegion = new TextureRegion(items5, 700, 643, 195, 25);
		baptizerRegion = new TextureRegion(items5, 895, 643, 118, 25);
		nakedWeaponRegion = new TextureRegion(items5, 0, 667, 195, 25);
		tweaaOnthologyRegion = new TextureRegion(items5, 195, 667, 195, 25);
		zuluAxeRegion = new TextureRegion(items5, 700, 668, 195, 25);
		zuluSpearRegion = new TextureRegion(items5, 390, 670, 195, 25);
		anokyeDrumsTitleRegion = new TextureRegion(items5, 0, 692, 182, 25);
		knockRegion = new TextureRegion(items5, 182, 692, 180, 25);
		// items6
		shoreBgRegion = new TextureRegion(items6, 0, 0, 800, 480);
		blockRegion = new TextureRegion(items6, 800, 0, 122, 134);
		shieldRegion = new TextureRegion(items6, 922, 0, 56, 103);
		shieldInfoRegion = new TextureRegion(items6, 922, 103, 102, 39);
		uniGhanaBgRegion = new TextureRegion(items6, 0, 480, 800, 480);
		// items7
		trap2Region = new TextureRegion(items7, 0, 0, 128, 128);
		acheryTargetRegion = new TextureRegion(items7, 128, 0, 70, 70);
		// items8
		trainingBg = new TextureRegion(items8, 0, 0, 800, 480);
		soldierRegion = new TextureRegion(items8, 800, 0, 75, 116);
		fightInfoRegion = new TextureRegion(items8, 875, 0, 100, 39);
		// The four info labels are each 162 by 27 and stacked 27 pixels apart, at y 116, 143, 170
		// and 197, directly under the 116-tall soldier image.
		conjureShieldsInfoRegion = new TextureRegion(items8, 800, 116, 162, 27);
		dodgeShotsInfoRegion = new TextureRegion(items8, 800, 143, 162, 27);
		shootTargetInfoRegion = new TextureRegion(items8, 800, 170, 162, 27);
		unlockTrapInfoRegion = new TextureRegion(items8, 800, 197, 162, 27);
		rateRegion = new TextureRegion(items8, 0, 480, 364, 340);
		textBgRegion = new TextureRegion(items8, 0, 820, 800, 130);
		// items9
		kaneshieBgRegion = new TextureRegion(items9, 0, 0, 800, 480);
		timeRegion = new TextureRegion(items9, 860, 730, 128, 25);
		minRegion = new TextureRegion(items9, 860, 755, 87, 25);
		bestDistanceRegion = new TextureRegion(items9, 0, 780, 347, 25);
		metresRegion = new TextureRegion(items9, 860, 780, 163, 23);
		secRegion = new TextureRegion(items9, 860, 803, 82, 20);
		bestTimeRegion = new TextureRegion(items9, 0, 805, 237, 25);
		distanceRegion = new TextureRegion(items9, 237, 805, 227, 25);
		// items10
		bridgeRegion = new TextureRegion(items10, 0, 960, 480, 42);
		// items11
		anokyeBgRegion = new TextureRegion(items11, 0, 0, 800, 480);
		anokyeStandRegion = new TextureRegion(items11, 800, 0, 81, 124);

		// An Animation takes the seconds each frame is shown, then its frames in order. Here three
		// 264 by 212 frames sit side by side at x 0, 264 and 528, shown 0.2 s each, so one pass
		// takes 0.6 s.
		heroesLogoAnim = new Animation(0.2f,
				new TextureRegion(items1, 0, 480, 264, 212),
				new TextureRegion(items1, 264, 480, 264, 212),
				new TextureRegion(items1, 528, 480, 264, 212));
		// The first frame is the same region object as alienStoryShipRegion1, so the still ship
		// and the animation's opening frame are one image.
		alienStoryShipAnim = new Animation(0.2f,
				alienStoryShipRegion1,
				new TextureRegion(items, 592, 0, 256, 178),
				new TextureRegion(items, 592, 178, 256, 178));
		alienEngAnim = new Animation(0.3f,
				alienEngRegion1,
				new TextureRegion(items, 192, 0, 200, 208));
		electrocAnim = new Animation(0.1f,
				new TextureRegion(items2, 800, 760, 120, 96),
				new TextureRegion(items2, 800, 856, 120, 96),
				new TextureRegion(items2, 800, 952, 120, 96));
		alienVicAnim = new Animation(0.3f,
				alienVicRegion1,
				alienVicRegion2,
				alienVicRegion3);
		alienCommanderAnim = new Animation(0.3f,
				new TextureRegion(items9, 0, 480, 240, 300),
				new TextureRegion(items9, 240, 480, 240, 300));
		trotroAnim = new Animation(0.2f,
				new TextureRegion(items9, 480, 480, 240, 150),
				new TextureRegion(items9, 720, 480, 240, 150));
		taxiAnim = new Animation(0.2f,
				new TextureRegion(items9, 840, 630, 180, 100),
				new TextureRegion(items9, 480, 730, 180, 100));
		taxi2Anim = new Animation(0.2f,
				new TextureRegion(items9, 480, 630, 180, 100),
				new TextureRegion(items9, 660, 630, 180, 100));
		chopperAnim = new Animation(0.1f,
				new TextureRegion(items3, 640, 0, 250, 110),
				new TextureRegion(items3, 640, 110, 250, 110));
		profBookFrontAnim = new Animation(0.5f,
				profBookFrontRegion1,
				profBookFrontRegion2);
		zuluStampDanceAnim = new Animation(0.25f,
				new TextureRegion(items, 943, 549, 80, 90),
				new TextureRegion(items, 613, 615, 80, 90));
		shakaStampDanceAnim = new Animation(0.25f,
				new TextureRegion(items, 848, 156, 101, 142),
				new TextureRegion(items, 0, 273, 101, 142));
		zuluDrumAnim = new Animation(0.2f,
				zuluDrum1Region,
				zuluDrum2Region,
				zuluDrum3Region);
		// Three 480 by 320 frames are stacked at y 0, 320 and 640 of items10, above the bridge
		// strip at y 960. At 0.1 s each, one pass lasts 0.3 s.
		bgLighteningAnim = new Animation(0.1f,
				new TextureRegion(items10, 0, 0, 480, 320),
				new TextureRegion(items10, 0, 320, 480, 320),
				new TextureRegion(items10, 0, 640, 480, 320));
		profBackActionAnim = new Animation(0.2f,
				new TextureRegion(items, 185, 623, 110, 100),
				new TextureRegion(items, 0, 645, 110, 100));
		anokyeBackActionAnim = new Animation(0.2f,
				anokyeBackActionRegion1,
				new TextureRegion(items, 703, 496, 120, 110));
		// Five 64 by 64 frames: four across the top row of explosion.png and a fifth that starts
		// the second row. At 0.2 s each, one pass lasts 1 second, equal to
		// Ship.SHIP_EXPLOSION_TIME.
		explosionAnim = new Animation(0.2f,
				new TextureRegion(explosionTexture, 0, 0, 64, 64),
				new TextureRegion(explosionTexture, 64, 0, 64, 64),
				new TextureRegion(explosionTexture, 128, 0, 64, 64),
				new TextureRegion(explosionTexture, 192, 0, 64, 64),
				new TextureRegion(explosionTexture, 0, 64, 64, 64));
		shakaFightEffectsAnim = new Animation(0.1f,
				new TextureRegion(items9, 660, 730, 100, 100),
				new TextureRegion(items9, 760, 730, 100, 100));
		shieldLightAnim = new Animation(0.1f,
				new TextureRegion(items9, 800, 0, 150, 240),
				new TextureRegion(items9, 800, 240, 150, 240));
		// This reuses the three stand, move and attack regions loaded above, at 0.4 s each, so one
		// pass takes 1.2 s.
		shakaFullAnim = new Animation(0.4f,
				shakaStandRegion,
				shakaMove2Region,
				shakaMove4AttackRegion);
		anokyeDrumAnim = new Animation(0.2f,
				anokyeDrum1Region,
				anokyeDrum2Region,
				anokyeDrum3Region);
		calabashAnim = new Animation(0.5f,
				calabashOpaqueOpenRegion,
				calabashTransClosedRegion);
		// With this framework's Font, the numbers are the grid's top-left corner, the glyphs per
		// row and the glyph width and height. Sixteen 14 by 20 glyphs from (416, 0) fill x 416 to
		// 640, and the framework's 96 glyphs make six rows, y 0 to 120. That meets chopperAnim's
		// frames at x 640 and keyShotRegion at y 120.
		font = new Font(items3, 416, 0, 16, 14, 20);

		// ObjLoader parses each OBJ file from the assets into a Vertices3 mesh ready for drawing.
		trainingShipModel = ObjLoader.load(game, "training_ship.obj");
		shieldModel = ObjLoader.load(game, "shield.obj");
		shotModel = ObjLoader.load(game, "shot.obj");
		simpleBigInvaderModel = ObjLoader.load(game, "simple_big_invader.obj");

		// Each Sound comes from the game's Audio. Play them through playSound so that the sound
		// setting is honoured.
		clickSound = game.getAudio().newSound("click.ogg");
		typingSound = game.getAudio().newSound("typing.ogg");
		shotSound = game.getAudio().newSound("shot.ogg");
		explosionSound = game.getAudio().newSound("explosion.ogg");
		powerUpSound = game.getAudio().newSound("power_up.ogg");
		keyFailSound = game.getAudio().newSound("key_fail.ogg");
		fightSound = game.getAudio().newSound("fight.ogg");
		alienDrillingSound = game.getAudio().newSound("alien_drilling.ogg");
	}

	// *********************************************************************><***/
	// The GL surface was created anew: upload the textures again.
	public static void reload()
	{
		// This must run after load, because it calls reload on the objects load created. Each
		// Texture uploads its image again to the new GL context.
		items.reload();
		items1.reload();
		items2.reload();
		items3.reload();
		items4.reload();
		items5.reload();
		items6.reload();
		items7.reload();
		items8.reload();
		items9.reload();
		items10.reload();
		items11.reload();
		explosionTexture.reload();
		shipTexture.reload();
		shotTexture.reload();
		bigInvaderTexture6.reload();
		// Only levelOneBg is checked because the two level textures are created together and
		// nulled together, so when one exists the other does too.
		if (levelOneBg != null)
		{
			levelOneBg.reload();
			levelOneRightBg.reload();
		}
	}

	// *********************************************************************><***/
	// Shows the loading dialog, loads the level 1 backgrounds and starts the level.
	public static void loadLevel1Assets(final GLGame game)
	{
		// A ProgressDialog must be created on the UI thread, so its creation is posted there. The
		// texture loading and screen switch below continue on the calling thread.
		game.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// The handle is kept in a static field so that the next screen can dismiss the
				// dialog.
				ProgressD = ProgressDialog.show(game, "", "Loading...");
			}
		});

		// Level textures are built once per surface: later starts of level 1 reuse them, and load
		// resets them to null for a new surface.
		if (levelOneBg == null)
		{
			levelOneBg = new Texture(game, "level_one_bg.png");
			levelOneRightBg = new Texture(game, "level_one_right_bg.png");
			levelOneUpBgRegion = new TextureRegion(levelOneBg, 0, 0, 480, 320);
			levelOneRightBgRegion = new TextureRegion(levelOneRightBg, 0, 0, 480, 320);
		}

		// The GameScreen is built only after the level regions exist, so anything it reads from
		// them during construction is already set.
		game.setScreen(new GameScreen(game));
	}

	// *********************************************************************><***/
	// Plays a sound if sounds are on.
	public static void playSound(Sound sound)
	{
		// The preference is read on every call, so turning sound off takes effect at once. A
		// volume of 1 is full volume.
		if (preferenceListener.loadSoundEnabled())
			sound.play(1);
	}
}
