/*
 * Declares what the game Activity must provide to the screens: paired load and save methods for
 * settings, progress and Hut purchases, calls that pause or resume the social panel and ads, and
 * one-way game-event notifications whose details arrive as strings. JAssets casts the game object
 * to this interface and asks loadSoundEnabled before every sound, so the Activity that runs the
 * game has to implement it.
 */
package com.pellario.africanheroesspace;

/**
 * What the screens ask of the game Activity: the saved preferences and progress, the social panel and
 * ads around the game, and the game events.
 */
public interface PreferenceListener
{
	// Settings.
	boolean loadMusicEnabled();

	void saveMusicEnabled(boolean musicEnabled);

	boolean loadSoundEnabled();

	void saveSoundEnabled(boolean soundEnabled);

	boolean loadVibrateEnabled();

	void saveVibrateEnabled(boolean vibrateEnabled);

	boolean loadTouchEnabled();

	void saveTouchEnabled(boolean touchEnabled);

	// Progress.
	int loadScores();

	void saveScores(int scores);

	float loadGameBestTimeSec();

	void saveGameBestTimeSec(float bestTimeSec);

	int loadLevelStarted();

	void saveLevelStarted(int level);

	/**
	 * Levels and books completed can only be read here; no save method for them is declared.
	 */
	int loadLevelCompleted();

	int loadBookCompleted();

	// The Hut: equipment and purchases.
	String loadShipType();

	void saveShipType(String shipType);

	String loadBookType();

	void saveBookType(String bookType);

	boolean loadBaptizerPurch();

	void saveBaptizerPurch(boolean purchased);

	boolean loadKnockKnockPurch();

	void saveKnockKnockPurch(boolean purchased);

	boolean loadAlloteyFormPurch();

	void saveAlloteyFormPurch(boolean purchased);

	/**
	 * Throwing axes and calabashes are stored as counts, unlike the true/false purchase flags
	 * above.
	 */
	int loadThrowingAxesPurch();

	void saveThrowingAxesPurch(int count);

	int loadCalabashesPurch();

	void saveCalabashesPurch(int count);

	// Social panel, ads and web pages.
	void removeActivationButton();

	void pauseSwipe();

	void resumeSwipe();

	void pauseAdView();

	void resumeAdView();

	void showInterstitial();

	void loadUrl(String url);

	// Game events.
	void startedGame();

	void inPlanetSakora();

	void recruitedProf();

	void recruitedShaka();

	void trainingUp();

	void inStoreRoom();

	void checkedOutInStore(String item);

	void bought(String item);

	void openedBook(String book);

	void openedLevel(String level);

	void completedLevel(String level);

	void startedPlanetAkonfem();

	void attainedTime(String planet, String time);

	void attainedDistance(String planet, String distance);

	void attainedBestTime(String planet, String time);

	void attainedBestDistance(String planet, String distance);

	void attainedPoints(String planet, String points);

	void attainedHighScorePoints(String points);
}
