package com.pellario.africanheroesspace;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.badlogic.androidgames.framework.Screen;
import com.badlogic.androidgames.framework.impl.GLGame;
import com.pellario.screens.BooksScreen;
import com.pellario.screens.MainMenuScreen;

/**
 * The game Activity: runs the screens and keeps the player's settings and progress.
 */
public class Africa extends GLGame implements PreferenceListener
{
	static final String PREFS_NAME = "africanheroesspace";

	boolean firstTimeCreate = true;

	// *********************************************************************><***/
	@Override
	// The main menu, or the books when coming back from the GMS screen opened there.
	public Screen getStartScreen()
	{
		if (getIntent().hasExtra("fromBooks"))
			return new BooksScreen(this);
		return new MainMenuScreen(this);
	}

	// *********************************************************************><***/
	@Override
	// Loads the assets on the first surface, reloads the textures on a new one.
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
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
		return getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	// *********************************************************************><***/
	// Settings.
	@Override
	public boolean loadMusicEnabled()
	{
		return prefs().getBoolean("musicEnabled", true);
	}

	@Override
	public void saveMusicEnabled(boolean musicEnabled)
	{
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
	// Social panel and ads (Valvobex): joined in later.
	@Override
	public void removeActivationButton()
	{
	}

	@Override
	public void pauseSwipe()
	{
	}

	@Override
	public void resumeSwipe()
	{
	}

	@Override
	public void pauseAdView()
	{
	}

	@Override
	public void resumeAdView()
	{
	}

	@Override
	public void showInterstitial()
	{
	}

	// *********************************************************************><***/
	// Game events (Valvobex): joined in later.
	@Override
	public void startedGame()
	{
	}

	@Override
	public void inPlanetSakora()
	{
	}

	@Override
	public void recruitedProf()
	{
	}

	@Override
	public void recruitedShaka()
	{
	}

	@Override
	public void trainingUp()
	{
	}

	@Override
	public void inStoreRoom()
	{
	}

	@Override
	public void checkedOutInStore(String item)
	{
	}

	@Override
	public void bought(String item)
	{
	}

	@Override
	public void openedBook(String book)
	{
	}

	@Override
	public void openedLevel(String level)
	{
	}

	@Override
	public void completedLevel(String level)
	{
	}

	@Override
	public void startedPlanetAkonfem()
	{
	}

	@Override
	public void attainedTime(String planet, String time)
	{
	}

	@Override
	public void attainedDistance(String planet, String distance)
	{
	}

	@Override
	public void attainedBestTime(String planet, String time)
	{
	}

	@Override
	public void attainedBestDistance(String planet, String distance)
	{
	}

	@Override
	public void attainedPoints(String planet, String points)
	{
	}

	@Override
	public void attainedHighScorePoints(String points)
	{
	}
}
