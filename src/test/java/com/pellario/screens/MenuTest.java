/*
 * Drives the game's menus through a GameHost by tapping at view pixels and stepping frames, then
 * checks the current screen and the fields it exposes, such as typed character counts, dialog
 * flags and drawn regions. Each test first brings the game up with start() or open(). Taps return
 * the screen that is current after them, so casts and instanceof checks on that result prove where
 * a tap led. Saved settings are proven by opening the game again and reading them back, and links
 * and GMS by the intents the activity started.
 */
package com.pellario.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.pellario.africanheroesspace.GMSActivity;
import com.pellario.africanheroesspace.GameHost;
import com.pellario.africanheroesspace.JAssets;

/** The main menu and what it leads to: credits, settings, books and levels, the developer's pages, GMS. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest
{
	/**
	 * JUnit makes a new instance of the class for each test method, so every test drives a host of
	 * its own.
	 */
	final GameHost host = new GameHost();

	@Test
	public void launchShowsMenuAndAboutTypesCredits() throws Exception
	{
		// start() returns the first screen after the splash; the cast fails if that is not the
		// main menu.
		MainMenuScreen menu = (MainMenuScreen) host.start();	// through the splash
		host.tapAt(115, 50);	// About
		host.frames(30);
		// The credits type out over frames, so the count after 30 frames must be passed by the
		// count 30 frames later; leaving the page resets it to 1.
		int typed = menu.visibleCharsLine1;
		assertTrue(typed > 1);
		host.frames(30);
		assertTrue(menu.visibleCharsLine1 > typed);
		host.tapAt(720, 65);	// its back arrow
		host.frames(30);
		assertEquals(1, menu.visibleCharsLine1);
	}

	@Test
	public void settingsToggleAndStaySaved() throws Exception
	{
		host.open();
		SettingsScreen settings = (SettingsScreen) host.tapAt(700, 330);
		GameHost.Drawn drawn = new GameHost.Drawn(host);
		// With the Drawn batcher in place, every region the screen draws is recorded, so the
		// toggle icons can be checked.
		settings.batcher = drawn;
		host.tapAt(311, 259);	// sound
		host.tapAt(690, 243);	// music
		host.tapAt(363, 125);	// control: touch pad -> tilt
		host.tapAt(741, 84);	// vibration
		// Cleared just before one frame, so the regions show only what is drawn after the four
		// taps.
		drawn.regions.clear();
		host.frames(1);	// the icons flipped
		assertTrue(drawn.regions.containsAll(Arrays.asList(JAssets.soundToggleOffRegion,
				JAssets.musicToggleOffRegion, JAssets.controlToggleOnRegion, JAssets.vibrateToggleOffRegion)));
		assertFalse(drawn.regions.contains(JAssets.soundToggleOnRegion));
		assertTrue(host.tapAt(51, 37) instanceof MainMenuScreen);
		// Opening again reads the preferences back from storage, so all four reading false shows
		// each tap was saved; tilt control reads as touch disabled.
		host.open();	// a new launch
		assertSettings(false);

		// the same four in the game's pause menu
		host.show(new TipsScreen(host.africa));
		GameScreen game = (GameScreen) host.tapAt(400, 240);
		host.tapSmall(448, 288);	// pause
		assertEquals(GameScreen.GAME_PAUSED, GameScreen.State);
		// The same four toggles in the pause menu, in tapSmall's coordinates, switch everything
		// back on.
		host.tapSmall(10, 220);
		host.tapSmall(55, 220);
		host.tapSmall(390, 160);
		host.tapSmall(100, 220);
		host.tapSmall(240, 200);	// resume
		assertEquals(GameScreen.GAME_RUNNING, GameScreen.State);
		assertSame(game, host.screen());
		host.open();	// a new launch
		assertSettings(true);
	}

	/**
	 * All four flags are compared to one value because both halves of the test toggle all four
	 * together.
	 */
	private void assertSettings(boolean on)
	{
		assertEquals(on, host.africa.loadSoundEnabled());
		assertEquals(on, host.africa.loadMusicEnabled());
		assertEquals(on, host.africa.loadTouchEnabled());
		assertEquals(on, host.africa.loadVibrateEnabled());
	}

	@Test
	public void booksOpenLevelsDialogsHutAndTraining() throws Exception
	{
		host.open();
		BooksScreen books = (BooksScreen) host.tapAt(400, 310);
		host.tapAt(240, 264);	// Calabash I, still behind the shields
		// While the shields still cover the books, the tap leaves the books screen current.
		assertSame(books, host.screen());
		introDone();
		assertFalse(books.showShield);
		host.tapAt(560, 264);	// Calabash II, locked
		assertTrue(books.showDialog && books.mustCompleteBook1);
		host.tapAt(300, 125);	// close
		assertFalse(books.showDialog);
		assertTrue(host.tapAt(750, 375) instanceof StoreScreen);	// the hut
		assertTrue(host.tapAt(51, 37) instanceof BooksScreen);
		assertTrue(host.tapAt(670, 375) instanceof TrainingScreen);	// the training target

		// A fresh books screen, so the level test starts from its intro and not from the hut or
		// training detour.
		host.show(new BooksScreen(host.africa));
		introDone();
		Book1LevelScreen levels = (Book1LevelScreen) host.tapAt(240, 264);
		// 300 frames at 1/60 s each give 5 s of game time for the calabash animation.
		host.fast(300, 1 / 60f);	// the calabash turns and pours out its levels
		host.tapAt(320, 285);	// level 2, locked
		assertTrue(levels.showDialog && levels.mustCompleteLevel1);
		host.tapAt(300, 125);
		assertTrue(host.tapAt(750, 375) instanceof StoreScreen);
		assertTrue(host.tapAt(51, 37) instanceof Book1LevelScreen);
		assertTrue(host.tapAt(670, 375) instanceof TrainingScreen);
		host.show(new Book1LevelScreen(host.africa));
		host.fast(300, 1 / 60f);
		assertTrue(host.tapAt(131, 285) instanceof StoryScreen);	// level 1
		assertEquals(0, host.africa.loadLevelStarted());
	}

	private void introDone() throws Exception
	{
		// 200 frames at 1/60 s are about 3.3 s of game time for the slide-in.
		host.fast(200, 1 / 60f);	// books and shields slide in
		// The shields' stay is timed by the real clock, which stepping frames does not advance, so
		// the test sleeps instead.
		host.sleep(1.3f);	// the shields stay a moment (by the real clock)
	}

	@Test
	public void developerPagesOpenInTheBrowser() throws Exception
	{
		host.open();
		host.tapAt(570, 37);
		// startedActivity() gives the intent's action and data as one string, so one comparison
		// checks both.
		assertEquals(Intent.ACTION_VIEW + " http://www.facebook.com/pages/ExampleDev/000000000000000",
				host.startedActivity());
		host.tapAt(663, 37);
		assertEquals(Intent.ACTION_VIEW + " https://twitter.com/_exampledev", host.startedActivity());
		host.tapAt(757, 37);
		assertEquals(Intent.ACTION_VIEW + " http://plus.google.com/b/000000000000000000000", host.startedActivity());
	}

	@Test
	public void gmsComesBackToWhereItWasOpened() throws Exception
	{
		host.open();
		host.tapAt(410, 45);
		assertTrue(gmsAndBack() instanceof MainMenuScreen);
		host.tapAt(400, 310);	// Books
		// The books screen has its own GMS button, in a different place than the main menu's.
		host.tapAt(746, 37);
		assertTrue(gmsAndBack() instanceof BooksScreen);
	}

	private Object gmsAndBack() throws Exception
	{
		// The menu finishes its activity when it opens GMS, so returning means launching a new
		// activity from what GMS starts.
		Intent intent = host.started();
		assertEquals(GMSActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(host.africa.isFinishing());
		// GMS is built from the exact intent the game sent; the activity it starts next is
		// launched through the host, which returns the screen shown.
		GMSActivity gms = Robolectric.buildActivity(GMSActivity.class, intent).setup().get();
		return host.launch(shadowOf(gms).getNextStartedActivity());
	}
}
