/*
 * Drives the game's feedback screens, its share and rate buttons, the panel's row of advertised
 * apps, the app banner shown with the game's interstitials and the panel's layout under
 * Robolectric. Each result is checked against what ValvobexHost.server records: owner messages
 * made of a kind, a star count and the text, and ad events made of "adImpress" or "adClick"
 * followed by an app line. Each test reaches its screen from the game's social screen through
 * feedbackRoot, talkToUs or social, and picks up every started activity with next. The helpers at
 * the end read a started intent, the banner in the game's content view, an app's server record and
 * counts of ad events.
 */
package com.pellario.africanheroesspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.pellario.screens.GameScreen;
import com.valvobex.banners.app.ValvobexAppBannerView;
import com.valvobex.controller.ValvobexAppAdsController;
import com.valvobex.features.feedback.ValvobexFeedbackActivity;
import com.valvobex.features.feedback.ValvobexFeedbackRootActivity;
import com.valvobex.features.profile.ValvobexProfileBridge;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.panel.ValvobexPanel;

/** Feedback, the app ads of the panel and of the game's banner, and the full-screen panel. */
@RunWith(RobolectricTestRunner.class)
public class ValvobexFeedbackAdsTest extends ValvobexSocialScreens
{
	/**
	 * Five stars and a typed message reach the server as "4 5 …": no kind was picked, which gives
	 * 4 as the first field, and the second field is the star count. The thanks dialog's rate
	 * button then leads to the store.
	 */
	@Test
	public void feedbackWithFiveStarsReachesTheOwnerAndTheThanksOfferRatingTheGame() throws Exception
	{
		ValvobexFeedbackActivity feedback = talkToUs(feedbackRoot());
		view(feedback, "scringoRateUsStar5").performClick();
		type(feedback, "valvobexFeedbackEditText", "Love the heroes " + me());
		view(feedback, "valvobexDone").performClick();
		// The wait needs both the owner's message and a dialog, because the send and the thanks
		// that follows it complete asynchronously.
		ValvobexHost.await(() -> ValvobexHost.server.ownerMessages().contains("4 5 Love the heroes " + me()) && dialog() != null);

		Dialog thanks = dialog();
		assertEquals(string("valvobex_text_post_feedback_popup_message_5stars"), text(view(thanks, "valvobexMessage")));
		view(thanks, "valvobexRateUsButton").performClick();
		assertStore(feedback);
	}

	@Test
	public void emptyMessageIsNotSentBugsAndIdeasHaveTheirKindAndThanksBelowFiveStarsDoNotAskForARating() throws Exception
	{
		ValvobexFeedbackRootActivity root = feedbackRoot();
		ValvobexFeedbackActivity idea = talkToUs(root);
		// Done with an empty text box: after half a second of idling there is still no dialog, so
		// nothing was sent.
		view(idea, "valvobexDone").performClick();
		idle(500);
		assertNull(dialog());
		// Picking a feature request hides the star row, and the message goes out as "1 5", keeping
		// the default five stars.
		view(idea, "valvobexFeedbackFeatureRequest").performClick();
		assertEquals(View.GONE, view(idea, "valvobexFeedbackRateUsLayout").getVisibility());
		type(idea, "valvobexFeedbackEditText", "More planets " + me());
		view(idea, "valvobexDone").performClick();
		ValvobexHost.await(() -> ValvobexHost.server.ownerMessages().contains("1 5 More planets " + me()) && dialog() != null);
		Dialog ideaThanks = dialog();

		ValvobexFeedbackActivity bug = talkToUs(root);
		view(bug, "scringoRateUsStar3").performClick();
		view(bug, "valvobexFeedbackReportBug").performClick();
		type(bug, "valvobexFeedbackEditText", "The shield stays up " + me());
		view(bug, "valvobexDone").performClick();
		// The second condition waits for a dialog other than the idea's thanks, so the checks
		// below read the bug's thanks and not the earlier one.
		ValvobexHost.await(() -> ValvobexHost.server.ownerMessages().contains("2 3 The shield stays up " + me())
				&& dialog() != ideaThanks);
		// Three stars give a thanks dialog with its rate button hidden.
		assertEquals(View.GONE, view(dialog(), "valvobexRateUsButton").getVisibility());
		// Closing the thanks finishes the feedback screen with RESULT_OK.
		view(dialog(), "valvobexClose").performClick();
		assertTrue(bug.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(bug).getResultCode());

		// sent, then left before the answer: no thanks over the closed screen
		ValvobexFeedbackActivity left = talkToUs(root);
		type(left, "valvobexFeedbackEditText", "Faster ships " + me());
		view(left, "valvobexDone").performClick();
		// Back while the message is still being sent asks for confirmation, and "yes" finishes the
		// screen.
		left.onBackPressed();
		view(dialog(), "valvobexYesNoYes").performClick();
		assertTrue(left.isFinishing());
		Dialog leaving = dialog();
		ValvobexHost.await(() -> ValvobexHost.server.ownerMessages().contains("4 5 Faster ships " + me()));
		pass(1000); // the answer is back
		// The latest dialog is still the one from leaving, so the late answer put no thanks dialog
		// on top.
		assertEquals(leaving, dialog());
	}

	@Test
	public void rateUsOpensTheGamesStorePage() throws Exception
	{
		ValvobexFeedbackRootActivity root = feedbackRoot();
		// The root screen's rate button starts the same store page as the thanks dialog.
		view(root, "valvobexFeedbackRootRateUs").performClick();
		assertStore(root);
	}

	@Test
	public void sharingGoesToTwitterThroughTheShareSheetAndToFacebookThroughItsLogin() throws Exception
	{
		ValvobexFeedbackRootActivity root = feedbackRoot();
		view(root, "valvobexFeedbackRootTwitter").performClick();
		// Twitter sharing starts a chooser whose wrapped intent is an ACTION_SEND carrying the
		// invitation text.
		Intent chooser = shadowOf(root).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent tweet = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, tweet.getAction());
		assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).startsWith("Come and play African Heroes Space with me!"));

		View facebook = view(root, "valvobexFeedbackRootFacebook");
		View connect = facebook.findViewById(id("valvobexListItemButton"));
		assertEquals(View.VISIBLE, connect.getVisibility()); // not connected to Facebook
		connect.performClick();
		// The connect button starts the profile bridge with "facebook" as its network, and the
		// bridge in turn starts Facebook's LoginActivity.
		ValvobexProfileBridge bridge = next(root, ValvobexProfileBridge.class);
		assertEquals("facebook", bridge.getIntent().getStringExtra("network"));
		Intent facebookLogin = shadowOf(bridge).getNextStartedActivity();
		assertEquals("com.facebook.LoginActivity", facebookLogin.getComponent().getClassName());
		// no network: Facebook's login screen comes back without a session
		shadowOf(bridge).receiveResult(facebookLogin, Activity.RESULT_CANCELED, null);
		// The cancelled login finishes the bridge with RESULT_CANCELED and leaves the user
		// unconnected to Facebook.
		assertTrue(bridge.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(bridge).getResultCode());
		assertFalse(ValvobexPreferences.isConnectedToFacebook());
	}

	@Test
	public void appsRowShowsTheServersAppsReportsTheSeenOnesAndAClickOpensTheApp() throws Exception
	{
		ValvobexSocialActivity social = social();
		ListView list = (ListView) view(social, "valvobexPanelLayout");
		// The apps row is the panel's last entry. Selecting it scrolls it into the list's laid-out
		// children, which are all that appsRow looks at, and the wait covers both the scroll and
		// the two apps arriving from the server.
		list.setSelection(list.getAdapter().getCount() - 1);
		ValvobexHost.await(() -> appsRow(list) != null
				&& ((ViewGroup) appsRow(list).findViewById(id("valvobexPanelAppsLayout"))).getChildCount() == 2);
		ViewGroup apps = (ViewGroup) appsRow(list).findViewById(id("valvobexPanelAppsLayout"));
		assertEquals("Savanna Racer", text(apps.getChildAt(0).findViewById(id("valvobexAppName"))));
		// The free app shows the free-price string, and the other app shows its price as the
		// server gives it.
		assertEquals(string("valvobex_text_free_app_price"), text(apps.getChildAt(0).findViewById(id("valvobexAppPrice"))));
		assertEquals("$1.99", text(apps.getChildAt(1).findViewById(id("valvobexAppPrice"))));

		View row = appsRow(list).findViewById(id("valvobexPanelApps"));
		// A left swipe across the row: down at x 300, ten moves of 20 px to x 100, then up at 100,
		// all at y 10. After it, the server must hold an impression for each of the two apps.
		long time = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 300, 10, 0));
		for (int x = 280; x >= 100; x -= 20)
			row.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, x, 10, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 100, 10, 0));
		ValvobexHost.await(() -> ValvobexHost.server.adEvents().containsAll(
				java.util.Arrays.asList("adImpress VENDOR0_1|1", "adImpress VENDOR0_2|1")));

		// A click on the second app opens its market page and reports a click with the same line
		// as its impression.
		apps.getChildAt(1).performClick();
		assertEquals("market://details?id=com.example.kentepuzzles", shadowOf(social).getNextStartedActivity().getDataString());
		ValvobexHost.await(() -> ValvobexHost.server.adEvents().contains("adClick VENDOR0_2|1"));
	}

	@Test
	public void gamesInterstitialShowsAnAppBannerThatIsReportedAndOpensTheApp() throws Exception
	{
		// Waits until the ads controller holds the two apps, so the interstitial has a banner to
		// show.
		ValvobexHost.await(() -> ValvobexAppAdsController.instance.getSize() == 2);
		host.tap(700, 150); // settings
		ValvobexHost.await(() -> banner() != null);
		// The banner's app is found in the server's list by its shown name; its id builds the
		// event line, and its url is compared after the click.
		JSONObject app = app(text(banner().findViewById(id("valvobexAppName"))));
		String line = "VENDOR0_" + app.getInt("id") + "|2|1"; // location 2 (a banner) at position 1 (the top)
		ValvobexHost.await(() -> ValvobexHost.server.adEvents().contains("adImpress " + line));

		// Counting first lets the wait below look for exactly one more click, not just for any
		// matching event already recorded.
		int clicks = count("adClick " + line);
		banner().performClick();
		assertEquals(app.getString("url"), shadowOf(host.africa).getNextStartedActivity().getDataString());
		ValvobexHost.await(() -> count("adClick " + line) == clicks + 1);
	}

	@Test
	public void bannerClosesAfterItsTimeOrByItsButtonAndStaysOffWhileTheGameIsPlayed() throws Exception
	{
		ValvobexHost.await(() -> ValvobexAppAdsController.instance.getSize() == 2);
		host.tap(700, 150);
		ValvobexHost.await(() -> banner() != null);
		// Eight seconds of idling passes the banner's show time, and the two frames let the game
		// remove it.
		idle(8000); // shown for 7 s
		host.frames(2);
		assertNull(banner());

		// With level 1 loaded and the game in play, showInterstitial puts up no banner.
		JAssets.loadLevel1Assets(host.africa);
		host.frames(2);
		host.africa.showInterstitial();
		host.frames(2);
		assertNull(banner());

		// With no lives left, the game is run ten frames at a time until it reaches the game-over
		// state.
		Ship.Lives = 0;
		while (GameScreen.State != GameScreen.GAME_OVER)
			host.frames(10);
		host.tap(400, 181); // the game over's button: on to the tips, with an interstitial
		ValvobexHost.await(() -> banner() != null);
		// The banner's own close button removes it within thirty frames.
		banner().findViewById(id("valvobexAppClose")).performClick();
		host.frames(30);
		assertNull(banner());
	}

	@Test
	public void menuShowsTheWholePanel() throws Exception
	{
		ValvobexSocialActivity social = social();
		ViewGroup layout = (ViewGroup) view(social, "valvobexLayout");
		// The panel must be the last child of the screen's layout and exactly as wide as it.
		View panel = layout.getChildAt(layout.getChildCount() - 1);
		assertTrue(panel instanceof ValvobexPanel);
		assertEquals(layout.getWidth(), panel.getWidth());
		ListView list = (ListView) view(social, "valvobexPanelLayout");
		// Each row is built fresh by the adapter and must show the name of the enabled feature at
		// the same index; the "More apps" row keeps its name in a different text view.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			View row = list.getAdapter().getView(i, null, list);
			String name = ValvobexPreferences.instance.applicationData.enabledFeatures.get(i).name;
			assertTrue(name, text(row.findViewById(id(name.equals("More apps") ? "valvobexPanelAppsName" : "valvobexPanelItemText"))).equals(name));
		}
	}

	/**
	 * Returns the first child currently laid out in the list whose apps container is visible, or
	 * null. Rows off screen are not children, so callers must scroll first.
	 */
	static View appsRow(ListView list)
	{
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i).findViewById(id("valvobexPanelAppsParent")).getVisibility() == View.VISIBLE)
				return list.getChildAt(i);
		return null;
	}

	/**
	 * Opens the social screen, then its feedback feature, and returns the feedback root screen
	 * that this starts.
	 */
	ValvobexFeedbackRootActivity feedbackRoot() throws Exception
	{
		ValvobexSocialActivity social = social();
		openFeature(social, "feedback");
		return next(social, ValvobexFeedbackRootActivity.class);
	}

	/**
	 * Taps "talk to us" on the root screen and returns the feedback screen it starts.
	 */
	static ValvobexFeedbackActivity talkToUs(ValvobexFeedbackRootActivity root)
	{
		view(root, "valvobexFeedbackRootTalkToUs").performClick();
		return next(root, ValvobexFeedbackActivity.class);
	}

	/**
	 * Robolectric's getNextStartedActivity removes the intent it returns, so each call checks one
	 * distinct start, which must view the game's own market page.
	 */
	static void assertStore(Activity from)
	{
		Intent market = shadowOf(from).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.pellario.africanheroesspace", market.getDataString());
	}

	/** The app banner over the game, if one is shown. */
	ValvobexAppBannerView banner()
	{
		// Searches only the direct children of the activity's content view and returns the first
		// banner, or null.
		ViewGroup content = (ViewGroup) host.africa.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++)
			if (content.getChildAt(i) instanceof ValvobexAppBannerView)
				return (ValvobexAppBannerView) content.getChildAt(i);
		return null;
	}

	/**
	 * Asks the server for vendor 0's apps for me and returns the one whose name matches exactly,
	 * or fails the test.
	 */
	static JSONObject app(String name) throws Exception
	{
		JSONArray apps = ValvobexHost.call("getApps&userId=" + me() + "&vendor=0").getJSONArray("apps");
		for (int i = 0; i < apps.length(); i++)
			if (apps.getJSONObject(i).getString("name").equals(name))
				return apps.getJSONObject(i);
		throw new AssertionError("no app " + name);
	}

	/**
	 * Counts exact matches among all the ad events the server has recorded, duplicates included.
	 */
	static int count(String event)
	{
		int n = 0;
		for (String each : ValvobexHost.server.adEvents())
			n += each.equals(event) ? 1 : 0;
		return n;
	}
}
