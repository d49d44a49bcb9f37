/*
 * Drives the game with the Valvobex SDK attached, under Robolectric. Each test first starts the
 * game through GameHost and waits until the shared ValvobexPreferences singleton holds application
 * data and a user id, which later server calls need. The tests act through taps, clicks and
 * synthetic touch events. They move time on with host frames, ValvobexHost.nextUpdate and
 * ValvobexHost.await. Results are checked on views or by querying the server through
 * ValvobexHost.call.
 */
package com.pellario.africanheroesspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.pellario.screens.BooksScreen;
import com.pellario.screens.GameScreen;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;

/** The game joined to Valvobex: the social screen, the side panel over the game, the game's results. */
@RunWith(RobolectricTestRunner.class)
public class ValvobexGameTest
{
	/**
	 * JUnit builds a new test instance for each test method, so every test gets its own host.
	 */
	GameHost host = new GameHost();

	@Before
	public void start() throws Exception
	{
		host.start();
		ValvobexHost.await(() -> ValvobexPreferences.instance.applicationData.changeNumber > 0
				&& ValvobexPreferences.instance.userInfo.userId != null);
	}

	@Test
	public void socialButtonOpensThePanelFullScreenAndBackReturnsToTheGame() throws Exception
	{
		// This point is the main menu's social button; the game activity hands over to the social
		// screen and finishes.
		host.tap(100, 150);
		Intent intent = shadowOf(host.africa).getNextStartedActivity();
		assertEquals(ValvobexSocialActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(host.africa.isFinishing());

		ValvobexSocialActivity social = Robolectric.buildActivity(ValvobexSocialActivity.class, intent).setup().get();
		ListView features = (ListView) social.findViewById(id("valvobexPanelLayout"));
		ValvobexHost.await(() -> features.getAdapter() != null && features.getAdapter().getCount() > 0);
		assertEquals(View.VISIBLE, social.findViewById(id("valvobexPanelUnsignedUser")).getVisibility());
		// The panel shows one row per enabled feature, and the unsigned-user view is visible.
		assertEquals(ValvobexPreferences.instance.applicationData.enabledFeatures.size(), features.getAdapter().getCount());

		social.onBackPressed();
		// Back from the social screen starts the game activity anew rather than only finishing.
		assertEquals(Africa.class.getName(), shadowOf(social).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void activationButtonAndSwipeOpenThePanelUnlessTheScreenPausedTheSwipe() throws Exception
	{
		host.africa.activationButton.performClick();
		ValvobexHost.await(() -> host.africa.valvobex.isSidebarOpen());
		// While the sidebar is open, back closes it instead of finishing the game activity.
		host.africa.onBackPressed();
		ValvobexHost.await(() -> !host.africa.valvobex.isSidebarOpen());
		assertFalse(host.africa.isFinishing());

		swipeFromTheLeftEdge();
		ValvobexHost.await(() -> host.africa.valvobex.isSidebarOpen());
		host.africa.valvobex.closeSidebar();
		ValvobexHost.await(() -> !host.africa.valvobex.isSidebarOpen());

		// This tap opens the books screen. After the swipe and 20 frames the sidebar stays closed
		// and the activation button is hidden there.
		host.tap(400, 170);
		assertTrue(host.screen() instanceof BooksScreen);
		host.frames(2);
		swipeFromTheLeftEdge();
		host.frames(20);
		assertFalse(host.africa.valvobex.isSidebarOpen());
		assertEquals(View.GONE, host.africa.activationButton.getVisibility());
	}

	@Test
	public void badgeCountsAMessageFromAnotherUser() throws Exception
	{
		int before = badge();
		message("kwame");
		// Moves the main looper 10 s on so the service runs its update; await then lets the socket
		// reply arrive.
		ValvobexHost.nextUpdate();
		ValvobexHost.await(() -> badge() == before + 1);
	}

	@Test
	public void badgeCountsChatsWithNewMessagesNotMessages() throws Exception
	{
		int before = badge();
		message("amara");
		message("amara");
		message("thabo");
		ValvobexHost.nextUpdate();
		ValvobexHost.await(() -> badge() == before + 2);
		// Checks again after more frames that the count does not rise past two chats.
		host.frames(5);
		assertEquals(before + 2, badge());
	}

	int badge()
	{
		TextView badge = (TextView) host.africa.activationButton.findViewById(id("valvobexActivationBadge"));
		// A hidden badge is read as zero without parsing its text.
		return badge.getVisibility() == View.VISIBLE ? Integer.parseInt(badge.getText().toString()) : 0;
	}

	static void message(String from)
	{
		// The command already holds appId=, so call adds no second app id.
		ValvobexHost.call("sendMessage&senderAppId=africanheroesspace&senderUserId=" + from + "&appId=africanheroesspace&userId="
				+ ValvobexPreferences.instance.userInfo.userId + "&message=Akwaaba&messageType=0&rating=0");
	}

	@Test
	public void gameOverHighScoreReachesTheLeaderboardAndResultsTheFeed() throws Exception
	{
		JAssets.loadLevel1Assets(host.africa);
		host.frames(2);
		GameScreen game = (GameScreen) host.screen();
		host.frames(10);
		// The score is set through the world object, and zero lives end the game; Ship.Lives is
		// static, so this holds for the whole process.
		world(game).score = 120;
		Ship.Lives = 0;
		host.frames(200);

		ValvobexHost.await(() -> ValvobexHost.call("getScores&userId=" + ValvobexPreferences.instance.userInfo.userId
				+ "&intervalType=3").toString().contains("\"score\":120"));
		ValvobexHost.await(() -> ValvobexHost.call("getOtherFeed2&userId=" + ValvobexPreferences.instance.userInfo.userId
				+ "&otherAppId=africanheroesspace&otherUserId=" + ValvobexPreferences.instance.userInfo.userId)
				.toString().contains("scored 120 points on Planet Akonfem"));
	}

	static World world(GameScreen game) throws Exception
	{
		// Reads GameScreen's world field by reflection, whatever its access.
		java.lang.reflect.Field field = GameScreen.class.getDeclaredField("world");
		field.setAccessible(true);
		return (World) field.get(game);
	}

	void swipeFromTheLeftEdge()
	{
		View content = host.africa.findViewById(android.R.id.content);
		long time = SystemClock.uptimeMillis();
		// Down at x=2 starts at the left edge; thirteen moves from 20 to 500 in steps of 40
		// follow, then up at 500.
		content.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 2, 100, 0));
		for (int x = 20; x <= 500; x += 40)
			content.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, x, 100, 0));
		content.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, 500, 100, 0));
	}

	static int id(String name)
	{
		// Resources are looked up by "id/" plus the name through ValvobexResources.
		return ValvobexResources.getResourceId("id/" + name);
	}
}
