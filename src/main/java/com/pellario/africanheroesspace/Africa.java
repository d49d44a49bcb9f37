/*
 * Runs the game as an Activity on top of GLGame and is the object the screens call for storage,
 * the side panel, ads and event logging. onCreate lays the Valvobex activation button over the GL
 * view and builds the Valvobex object, and the lifecycle overrides forward start, stop, back and
 * activity results to it. Settings, progress and Hut purchases live in one private
 * SharedPreferences file, and each load/save pair shares a key and a default. Calls that touch
 * views or the panel are posted to the UI thread, while event calls go straight to the Valvobex
 * logger, feed or leaderboard.
 */
package com.pellario.africanheroesspace;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.badlogic.androidgames.framework.Screen;
import com.badlogic.androidgames.framework.impl.GLGame;
import com.pellario.screens.BooksScreen;
import com.pellario.screens.MainMenuScreen;
import com.valvobex.Valvobex;
import com.valvobex.ValvobexActivationButton;
import com.valvobex.ValvobexEventHandler;
import com.valvobex.controller.ValvobexHelper;
import com.valvobex.events.ValvobexEventLogger;

/**
 * The game Activity: runs the screens and keeps the player's settings and progress.
 */
public class Africa extends GLGame implements PreferenceListener
{
	/**
	 * Name of the one preferences file that every load and save below uses; changing it makes
	 * existing players start again from the defaults.
	 */
	static final String PREFS_NAME = "africanheroesspace";

	/**
	 * Stays true until the first onSurfaceCreated has run JAssets.load; every later surface only
	 * reloads.
	 */
	boolean firstTimeCreate = true;
	/**
	 * Built in onCreate; the lifecycle and UI methods below dereference it without a null check.
	 */
	Valvobex valvobex;
	ValvobexActivationButton activationButton;

	// *********************************************************************><***/
	@Override
	// The GL view, the Valvobex activation button over it, and the Valvobex side panel.
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// addContentView adds the inflated layout on top of the existing content instead of
		// replacing it, so the button sits over the game view.
		addContentView(getLayoutInflater().inflate(R.layout.africa, null),
				new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The lookup only succeeds once the layout has been added on the line above.
		activationButton = (ValvobexActivationButton) findViewById(R.id.activationButton);
		// Must come after the content is added; Valvobex's constructor makes a click on this
		// button open the side panel.
		valvobex = new Valvobex(this, new ValvobexEventHandler(), activationButton);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// The SDK starts after the Activity does, and onStop stops it before the Activity, so the
		// two calls mirror each other.
		valvobex.onStart();
	}

	@Override
	protected void onStop()
	{
		valvobex.onStop();
		super.onStop();
	}

	@Override
	public void onBackPressed()
	{
		// Valvobex returns true when its side panel consumed the press; only otherwise does the
		// default back handling run.
		if (!valvobex.onBackPressed())
			super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The SDK gets every result too, so its Facebook and quiz store flows see the results of
		// the screens they opened.
		valvobex.onActivityResult(requestCode, resultCode, data);
	}

	// *********************************************************************><***/
	@Override
	// The main menu, or the books when coming back from the GMS screen opened there.
	public Screen getStartScreen()
	{
		// Only the presence of the extra is checked; its value is never read.
		if (getIntent().hasExtra("fromBooks"))
			return new BooksScreen(this);
		return new MainMenuScreen(this);
	}

	// *********************************************************************><***/
	@Override
	// Loads the assets on the first surface, reloads the textures on a new one.
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		// The first surface loads the assets and later ones only reload them, so load runs at most
		// once per Activity instance.
		if (firstTimeCreate)
		{
			JAssets.load(this);
			firstTimeCreate = false;
		}
		else
		{
			JAssets.reload();
		}
		super.onSurfaceCreated(gl, config);
	}

	private SharedPreferences prefs()
	{
		// Fetched on each call rather than kept in a field; MODE_PRIVATE limits the file to this
		// app.
		return getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	// *********************************************************************><***/
	// Settings.
	@Override
	public boolean loadMusicEnabled()
	{
		// All four toggles default to true, so before any save, music, sound, vibration and touch
		// are on.
		return prefs().getBoolean("musicEnabled", true);
	}

	@Override
	public void saveMusicEnabled(boolean musicEnabled)
	{
		// commit writes to storage before returning, on the calling thread.
		prefs().edit().putBoolean("musicEnabled", musicEnabled).commit();
	}

	@Override
	public boolean loadSoundEnabled()
	{
		return prefs().getBoolean("soundEnabled", true);
	}

	@Override
	public void saveSoundEnabled(boolean soundEnabled)
	{
		prefs().edit().putBoolean("soundEnabled", soundEnabled).commit();
	}

	@Override
	public boolean loadVibrateEnabled()
	{
		return prefs().getBoolean("vibrateEnabled", true);
	}

	@Override
	public void saveVibrateEnabled(boolean vibrateEnabled)
	{
		prefs().edit().putBoolean("vibrateEnabled", vibrateEnabled).commit();
	}

	@Override
	public boolean loadTouchEnabled()
	{
		return prefs().getBoolean("touchEnabled", true);
	}

	@Override
	public void saveTouchEnabled(boolean touchEnabled)
	{
		prefs().edit().putBoolean("touchEnabled", touchEnabled).commit();
	}

	// *********************************************************************><***/
	// Progress.
	@Override
	public int loadScores()
	{
		// Progress values default to 0 when nothing has been saved yet.
		return prefs().getInt("scores", 0);
	}

	@Override
	public void saveScores(int scores)
	{
		prefs().edit().putInt("scores", scores).commit();
	}

	@Override
	public float loadGameBestTimeSec()
	{
		// Returns 0 until a best time has been saved.
		return prefs().getFloat("gameBestTimeSec", 0);
	}

	@Override
	public void saveGameBestTimeSec(float bestTimeSec)
	{
		prefs().edit().putFloat("gameBestTimeSec", bestTimeSec).commit();
	}

	@Override
	public int loadLevelStarted()
	{
		return prefs().getInt("levelStarted", 0);
	}

	@Override
	public void saveLevelStarted(int level)
	{
		prefs().edit().putInt("levelStarted", level).commit();
	}

	@Override
	public int loadLevelCompleted()
	{
		return prefs().getInt("levelCompleted", 0);
	}

	@Override
	public int loadBookCompleted()
	{
		return prefs().getInt("bookCompleted", 0);
	}

	// *********************************************************************><***/
	// The Hut: equipment and purchases.
	@Override
	public String loadShipType()
	{
		// Returns the default string before any save; the saved value is returned exactly as the
		// caller passed it.
		return prefs().getString("shipType", "nakedWeapon");
	}

	@Override
	public void saveShipType(String shipType)
	{
		prefs().edit().putString("shipType", shipType).commit();
	}

	@Override
	public String loadBookType()
	{
		return prefs().getString("bookType", "tweaaOnth");
	}

	@Override
	public void saveBookType(String bookType)
	{
		prefs().edit().putString("bookType", bookType).commit();
	}

	@Override
	public boolean loadBaptizerPurch()
	{
		// Purchase flags are false, meaning not owned, until a save sets them.
		return prefs().getBoolean("baptizerPurch", false);
	}

	@Override
	public void saveBaptizerPurch(boolean purchased)
	{
		prefs().edit().putBoolean("baptizerPurch", purchased).commit();
	}

	@Override
	public boolean loadKnockKnockPurch()
	{
		return prefs().getBoolean("knockKnockPurch", false);
	}

	@Override
	public void saveKnockKnockPurch(boolean purchased)
	{
		prefs().edit().putBoolean("knockKnockPurch", purchased).commit();
	}

	@Override
	public boolean loadAlloteyFormPurch()
	{
		return prefs().getBoolean("alloteyFormPurch", false);
	}

	@Override
	public void saveAlloteyFormPurch(boolean purchased)
	{
		prefs().edit().putBoolean("alloteyFormPurch", purchased).commit();
	}

	@Override
	public int loadThrowingAxesPurch()
	{
		// Consumables are stored as plain counts defaulting to 0; the value is stored as given,
		// with no bounds check here.
		return prefs().getInt("throwingAxesPurch", 0);
	}

	@Override
	public void saveThrowingAxesPurch(int count)
	{
		prefs().edit().putInt("throwingAxesPurch", count).commit();
	}

	@Override
	public int loadCalabashesPurch()
	{
		return prefs().getInt("calabashesPurch", 0);
	}

	@Override
	public void saveCalabashesPurch(int count)
	{
		prefs().edit().putInt("calabashesPurch", count).commit();
	}

	// *********************************************************************><***/
	// Web pages.
	@Override
	public void loadUrl(final String url)
	{
		// The url parameter is final so the Runnable can capture it; ACTION_VIEW lets the system
		// choose an app for the parsed URI.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
	}

	// *********************************************************************><***/
	// Social panel and ads (Valvobex). Screens call these from the GL thread.
	@Override
	public void removeActivationButton()
	{
		// runOnUiThread runs the Runnable at once on the UI thread, otherwise it queues it there.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// GONE also frees the button's space in the layout, unlike INVISIBLE.
				activationButton.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void pauseSwipe()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				valvobex.pauseSwipe();
			}
		});
	}

	@Override
	public void resumeSwipe()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				valvobex.resumeSwipe();
			}
		});
	}

	@Override
	// No banner while playing or reading the mission.
	public void pauseAdView()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// The banner is disabled and any shown banner is hidden; resumeAdView only
				// re-enables it and does not show one.
				valvobex.setBannerEnabled(false);
				valvobex.hideBanner();
			}
		});
	}

	@Override
	public void resumeAdView()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				valvobex.setBannerEnabled(true);
			}
		});
	}

	@Override
	public void showInterstitial()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Despite the method name, the only call made here is showBanner.
				valvobex.showBanner();
			}
		});
	}

	// *********************************************************************><***/
	// Game events: to Valvobex's event log; the results of a game also to the
	// leaderboard and the activity feed.
	@Override
	public void startedGame()
	{
		// Unlike the panel calls above, the event calls run on the caller's thread.
		ValvobexEventLogger.instance.addEvent("startedGame");
	}

	@Override
	public void inPlanetSakora()
	{
		ValvobexEventLogger.instance.addEvent("inPlanetSakora");
	}

	@Override
	public void recruitedProf()
	{
		ValvobexEventLogger.instance.addEvent("recruitedProf");
	}

	@Override
	public void recruitedShaka()
	{
		ValvobexEventLogger.instance.addEvent("recruitedShaka");
	}

	@Override
	public void trainingUp()
	{
		ValvobexEventLogger.instance.addEvent("trainingUp");
	}

	@Override
	public void inStoreRoom()
	{
		ValvobexEventLogger.instance.addEvent("inStoreRoom");
	}

	@Override
	public void checkedOutInStore(String item)
	{
		// The item string goes to the log unchanged, as the event's parameter.
		ValvobexEventLogger.instance.addEvent("checkedOutInStore", item);
	}

	@Override
	public void bought(String item)
	{
		ValvobexEventLogger.instance.addEvent("bought", item);
	}

	@Override
	public void openedBook(String book)
	{
		ValvobexEventLogger.instance.addEvent("openedBook", book);
	}

	@Override
	public void openedLevel(String level)
	{
		ValvobexEventLogger.instance.addEvent("openedLevel", level);
	}

	@Override
	public void completedLevel(String level)
	{
		ValvobexEventLogger.instance.addEvent("completedLevel", level);
	}

	@Override
	public void startedPlanetAkonfem()
	{
		ValvobexEventLogger.instance.addEvent("startedPlanetAkonfem");
	}

	@Override
	public void attainedTime(String planet, String time)
	{
		// Planet and time are logged in that order, as they are given.
		ValvobexEventLogger.instance.addEvent("attainedTime", planet, time);
	}

	@Override
	public void attainedDistance(String planet, String distance)
	{
		ValvobexEventLogger.instance.addEvent("attainedDistance", planet, distance);
	}

	@Override
	public void attainedBestTime(String planet, String time)
	{
		ValvobexEventLogger.instance.addEvent("attainedBestTime", planet, time);
	}

	@Override
	public void attainedBestDistance(String planet, String distance)
	{
		ValvobexEventLogger.instance.addEvent("attainedBestDistance", planet, distance);
	}

	@Override
	public void attainedPoints(String planet, String points)
	{
		ValvobexEventLogger.instance.addEvent("attainedPoints", planet, points);
		// Worked example: points "1200" and planet "Sakora" give "scored 1200 points on Planet
		// Sakora"; the remaining feed arguments are null.
		ValvobexHelper.sendFeed("scored " + points + " points on Planet " + planet, null, null, null, null, null);
	}

	@Override
	public void attainedHighScorePoints(String points)
	{
		ValvobexEventLogger.instance.addEvent("attainedHighScorePoints", points);
		// parseInt throws NumberFormatException for text such as "1,200" or an empty string; the
		// event is already logged by then.
		ValvobexHelper.setScore(Integer.parseInt(points), null);
	}
}
