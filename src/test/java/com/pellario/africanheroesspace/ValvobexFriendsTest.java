/*
 * Tests the friend-finding, invite, radar and leaderboard screens reached from the game's social
 * screen, each against ValvobexHost's server. Before every test, the app holds the location and
 * internet permissions, the device reports a fixed GPS spot and the radar overlay is on. Tests
 * move the user between anonymous, e-mail and Twitter accounts with signOut, signUp and
 * signUpWithTwitter. They open screens through feature, which keeps one social screen per test,
 * and check the results on screen, in started intents and in the server's own lists such as
 * following. Twitter's client is swapped for reflection proxies that answer paged friend ids and
 * user lookups.
 */
package com.pellario.africanheroesspace;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.INTERNET;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.facebook.LoginActivity;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.pellario.screens.GameScreen;
import com.valvobex.features.invite.ValvobexFindFriendsActivity;
import com.valvobex.features.invite.ValvobexFindFriendsRootActivity;
import com.valvobex.features.invite.ValvobexInviteActivity;
import com.valvobex.features.invite.ValvobexSuggestionsActivity;
import com.valvobex.features.profile.ValvobexProfileActivity;
import com.valvobex.features.profile.ValvobexProfileBridge;
import com.valvobex.features.profile.ValvobexSignUpRootActivity;
import com.valvobex.features.radar.ValvobexRadarActivity;
import com.valvobex.features.scores.ValvobexScoresActivity;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexProperties;
import com.valvobex.general.ValvobexUserIdentifier;
import com.valvobex.twitter.ValvobexTwitterActivity;
import com.valvobex.twitter.ValvobexTwitterAgent;
import com.valvobex.utils.ValvobexSignUpUtils;

import twitter4j.IDs;
import twitter4j.ResponseList;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.User;

/** Friends, invites, radar and leaderboard, from the game's social screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ValvobexFriendsTest extends ValvobexSocialScreens
{
	/**
	 * The permissions are granted before super.start() so that whatever it starts already has
	 * them; the location and preference setup follows it.
	 */
	@Before
	@Override
	public void start() throws Exception
	{
		// granted at install, as on the device
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, INTERNET);
		super.start();
		deviceAt(6.51, 3.37); // in Lagos, near Amara
		// a device that never signed in with Twitter and never turned the radar overlay off
		ValvobexPreferences.instance.userInfo.twitterAuthToken = "";
		ValvobexPreferences.instance.dontShowRadarOverlay = false;
	}

	@Test
	public void findAndInviteFriends() throws Exception
	{
		// A Twitter account comes first, so the find-friends screen later treats Twitter as
		// connected.
		signUpWithTwitter();
		Activity root = feature("invite", ValvobexFindFriendsRootActivity.class);

		root.findViewById(id("valvobexSuggestions")).performClick();
		Activity suggestions = next(root, ValvobexSuggestionsActivity.class);
		ListView list = (ListView) suggestions.findViewById(id("valvobexList"));
		// Suggestions load asynchronously, so the wait lasts until at least four rows are present.
		ValvobexHost.await(() -> list.getAdapter().getCount() >= 4);
		// The row is built by the adapter with no recycled view; after its follow tap, the wait
		// lasts until its label reads "following".
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(id("valvobexUserItemFollow")).performClick();
		ValvobexHost.await(() -> text(row, "valvobexFollowText").equals(string("valvobex_text_following_button")));
		// The server then lists exactly one followed user.
		assertEquals(1, following().length());
		suggestions.findViewById(id("valvobexFollowAll")).performClick();
		// "Follow all" makes the server's followed list as long as the suggestions list.
		ValvobexHost.await(() -> following().length() == list.getAdapter().getCount());

		// friends who use the app: Facebook offers to connect, Twitter (connected) to follow all
		root.findViewById(id("valvobexFindFriends")).performClick();
		ListView friends = (ListView) next(root, ValvobexFindFriendsActivity.class).findViewById(id("valvobexList"));
		// Two section rows: Facebook offers to connect and Twitter offers to follow all.
		assertEquals(2, friends.getAdapter().getCount());
		assertEquals(string("valvobex_text_connect_button"), text(friends.getAdapter().getView(0, null, friends), "valvobexUserSectionSectionButton"));
		assertEquals(string("valvobex_text_follow_all_button"), text(friends.getAdapter().getView(1, null, friends), "valvobexUserSectionSectionButton"));

		// inviting Twitter contacts
		assertEquals(View.VISIBLE, root.findViewById(id("valvobexFacebook")).findViewById(id("valvobexListItemButton")).getVisibility());
		root.findViewById(id("valvobexTwitter")).performClick();
		Activity invite = next(root, ValvobexInviteActivity.class);
		assertEquals(string("valvobex_text_twitter_contacts"), text(invite.findViewById(id("valvobexTitleBar")), "valvobexTitleText"));
		// Opened with the agent made at sign-up, the Twitter contacts list shows no rows.
		assertEquals(0, ((ListView) invite.findViewById(id("valvobexList"))).getAdapter().getCount());
		// Twitter answers, a page at a time: the next page's cursor is a long
		ValvobexTwitterAgent.instance.twitter = twitterFollowing(new long[] { 11, 12 }, 1374004777531007833L, new long[] { 13 });
		// The first invite screen is closed and a new one is opened, so the contacts load through
		// the replaced Twitter client.
		invite.finish();
		root.findViewById(id("valvobexTwitter")).performClick();
		ListView contacts = (ListView) next(root, ValvobexInviteActivity.class).findViewById(id("valvobexList"));
		ValvobexHost.await(() -> contacts.getAdapter().getCount() > 0);
		// Three contacts: ids 11 and 12 from the first page, asked with cursor -1, and 13 from the
		// page asked with the cursor returned by the first page.
		assertEquals(3, contacts.getAdapter().getCount());
	}

	@Test
	public void connectingFacebookOrTwitterFailsAtTheirServersAndTheUserIsTold() throws Exception
	{
		Activity root = feature("invite", ValvobexFindFriendsRootActivity.class);

		// Facebook's login page, in the SDK's web dialog, cannot be loaded
		root.findViewById(id("valvobexFacebook")).findViewById(id("valvobexListItemButton")).performClick();
		// The bridge's login intent is read from Robolectric's started-for-result record, and
		// LoginActivity is built from it by hand, with its calling package set to the bridge's as
		// a real start for result would give it.
		Activity bridge = next(root, ValvobexProfileBridge.class);
		IntentForResult login = shadowOf(bridge).getNextStartedActivityForResult();
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, login.intent);
		shadowOf(controller.get()).setCallingPackage(bridge.getPackageName());
		Activity facebook = controller.setup().get();
		// The test waits for the SDK's web dialog, finds its WebView and checks that it loaded
		// Facebook's mobile OAuth dialog.
		ValvobexHost.await(() -> ShadowDialog.getLatestDialog() != null);
		WebView web = webView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith("https://m.facebook.com/") && url.contains("/dialog/oauth"));
		// The WebView's client is told that the host lookup failed, as it would be with no
		// network.
		shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", url);
		ValvobexHost.await(() -> facebook.isFinishing());
		// Facebook's result code and intent are handed to the bridge, which finishes cancelled and
		// shows the internal-error toast.
		shadowOf(bridge).receiveResult(login.intent, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
		assertTrue(bridge.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(bridge).getResultCode());
		assertEquals(string("valvobex_text_internal_error"), ShadowToast.getTextOfLatestToast());

		// Twitter's request token cannot be fetched
		root.findViewById(id("valvobexTwitter")).findViewById(id("valvobexListItemButton")).performClick();
		bridge = next(root, ValvobexProfileBridge.class);
		IntentForResult twitterLogin = shadowOf(bridge).getNextStartedActivityForResult();
		// The Twitter connect button starts ValvobexTwitterActivity for result, and the activity
		// is built from that intent.
		Activity twitter = Robolectric.buildActivity(ValvobexTwitterActivity.class, twitterLogin.intent).setup().get();
		ValvobexHost.await(() -> "Twitter Login error, try again later".equals(ShadowToast.getTextOfLatestToast()));
		// Back leaves the Twitter screen; its result goes to the bridge, which finishes, and
		// Twitter stays unconnected.
		twitter.onBackPressed();
		shadowOf(bridge).receiveResult(twitterLogin.intent, shadowOf(twitter).getResultCode(), null);
		assertTrue(bridge.isFinishing());
		assertFalse(ValvobexPreferences.isUserConnectedTo("twitter"));
	}

	@Test
	public void suggestionsWaitForASignedInUserAndTheSearchFiltersTheLists() throws Exception
	{
		signOut();
		Activity root = feature("invite", ValvobexFindFriendsRootActivity.class);
		// An anonymous user sees no suggestions; after the e-mail sign-up, the button appears on
		// the open screen without reopening it.
		assertEquals(View.GONE, root.findViewById(id("valvobexSuggestions")).getVisibility());
		signUp("Bisi");
		ValvobexHost.await(() -> root.findViewById(id("valvobexSuggestions")).getVisibility() == View.VISIBLE);

		root.findViewById(id("valvobexFindFriends")).performClick();
		Activity friends = next(root, ValvobexFindFriendsActivity.class);
		ListView list = (ListView) friends.findViewById(id("valvobexList"));
		EditText search = (EditText) friends.findViewById(id("valvobexSearch"));
		// "am" filters every row out, and clearing the search brings back the two section rows.
		search.setText("am");
		assertEquals(0, list.getAdapter().getCount());
		search.setText("");
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void radarShowsNearbyPlayersOffersToFollowThemAndOpensTheirProfiles() throws Exception
	{
		signUp("Chike");
		Activity radar = feature("radar", ValvobexRadarActivity.class);
		// A signed-in user sees the overlay, whose button offers to follow; tapping it hides the
		// overlay and puts amara in the server's followed list.
		ValvobexHost.await(() -> radar.findViewById(id("valvobexRadarOverlayLayout")).getVisibility() == View.VISIBLE);
		assertTrue(text(radar.findViewById(android.R.id.content), "valvobexFollow").startsWith("Follow"));
		radar.findViewById(id("valvobexFollow")).performClick();
		assertEquals(View.GONE, radar.findViewById(id("valvobexRadarOverlayLayout")).getVisibility());
		ValvobexHost.await(() -> following().toString().contains("\"userId\":\"amara\""));

		// Amara, in Lagos: her marker on the map, and her row in the list
		tapMarker(radar, 6.5244, 3.3792);
		// Tapping her marker on the map opens her profile.
		assertEquals("amara", profileOpened(radar));
		// The title's right button switches between the map and the list.
		radar.findViewById(id("valvobexTitleRightButton")).performClick();
		ListView list = (ListView) radar.findViewById(id("valvobexList"));
		View amara = row(list, "Amara O.");
		// Her distance reads as the city, then kilometres with one decimal.
		assertTrue(text(amara, "valvobexUserItemDistance"), text(amara, "valvobexUserItemDistance").matches("Lagos, \\d+\\.\\d km"));
		amara.performClick();
		assertEquals("amara", profileOpened(radar));
	}

	@Test
	public void radarAsksAnonymousMeToSignInAndItsOverlayCanBeTurnedOff() throws Exception
	{
		signOut();
		deviceAt(6.505, 3.365); // my anonymous marker, where no one else is
		Activity radar = feature("radar", ValvobexRadarActivity.class);
		// An anonymous user can still open Amara's profile from the map, and is shown no overlay.
		tapMarker(radar, 6.5244, 3.3792);
		assertEquals("amara", profileOpened(radar));
		assertEquals(View.GONE, radar.findViewById(id("valvobexRadarOverlayLayout")).getVisibility());
		radar.findViewById(id("valvobexTitleRightButton")).performClick();
		ListView list = (ListView) radar.findViewById(id("valvobexList"));
		// No row belongs to Wanjiru, a player far from the device.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			assertFalse("far away", text(list.getAdapter().getView(i, null, list), "valvobexUserItemUserName").startsWith("Wanjiru"));
		// following, or my own marker, needs an account
		row(list, "Amara O.").findViewById(id("valvobexUserItemFollow")).performClick();
		// The sign-in dialog joins the basic sign-in text with the follow message.
		assertEquals(String.format(string("valvobex_text_sign_in_connect_basic"), string("valvobex_text_follow_connect_message")),
				text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "valvobexSigninMessage"));
		// The dialog is closed, the map is shown again, and the user taps their own marker.
		ShadowDialog.getLatestDialog().dismiss();
		radar.findViewById(id("valvobexTitleRightButton")).performClick();
		tapMarker(radar, 6.505, 3.365);
		Dialog signIn = ShadowDialog.getLatestDialog();
		// This time the sign-in text carries the radar action.
		assertEquals(String.format(string("valvobex_text_sign_in_connect_basic"), string("valvobex_text_sign_in_action_radar")),
				text(signIn.getWindow().getDecorView(), "valvobexSigninMessage"));
		signIn.findViewById(id("valvobexSignUp")).performClick();
		// The dialog's sign-up button starts the sign-up root for result.
		assertEquals(ValvobexSignUpRootActivity.class.getName(), shadowOf(radar).getNextStartedActivityForResult().intent.getComponent().getClassName());

		// signed in: back and "not now" close the overlay for this visit, "don't show again" for good
		signUp("Dayo");
		radar = feature("radar", ValvobexRadarActivity.class);
		overlayShown(radar);
		// Back while the overlay is up hides the overlay and keeps the radar open.
		radar.onBackPressed();
		assertFalse(radar.isFinishing());
		assertEquals(View.GONE, radar.findViewById(id("valvobexRadarOverlayLayout")).getVisibility());
		radar = feature("radar", ValvobexRadarActivity.class);
		// The second overlay button hides the overlay and follows no one.
		overlayShown(radar).findViewById(id("scringoRadarOverlay2")).performClick();
		assertEquals(View.GONE, radar.findViewById(id("valvobexRadarOverlayLayout")).getVisibility());
		assertEquals(0, following().length());
		radar = feature("radar", ValvobexRadarActivity.class);
		// After the first overlay button is used, the next visit shows no overlay, even after a
		// marker tap.
		overlayShown(radar).findViewById(id("scringoRadarOverlay1")).performClick();
		radar = feature("radar", ValvobexRadarActivity.class);
		tapMarker(radar, 6.5244, 3.3792);
		assertEquals(View.GONE, radar.findViewById(id("valvobexRadarOverlayLayout")).getVisibility());
	}

	@Test
	public void leaderboardShowsTodayThisWeekAndAllTimeWithMyPosition() throws Exception
	{
		signOut();
		// a high score at game over
		JAssets.loadLevel1Assets(host.africa);
		host.frames(2);
		ValvobexGameTest.world((GameScreen) host.screen()).score = 120;
		Ship.Lives = 0;
		host.frames(200);
		ValvobexHost.await(() -> ValvobexHost.call("getScores&userId=" + me() + "&intervalType=3").toString().contains("\"score\":120"));
		// eleven players score more, Kwame less
		for (int i = 1; i <= 11; i++)
		{
			String player = ValvobexHost.call("createUser").getString("userId");
			ValvobexHost.call("setUserData&userId=" + player + "&firstName=Player" + i);
			ValvobexHost.call("setScore&userId=" + player + "&score=" + (200 + i));
		}
		ValvobexHost.call("setScore&userId=kwame&score=90");

		Activity scores = feature("leaderboard", ValvobexScoresActivity.class);
		ListView list = (ListView) scores.findViewById(id("valvobexList"));
		// Each of the three tabs must show the same 13 rows: eleven players, then me at index 11
		// ranked 12 as "Guest" with 120, then Kwame at index 12. My row shows its fourth text, and
		// the row directly above mine shows its search view while the one above that does not.
		for (String tab : new String[] { "scringoButton1", "scringoButton2", "scringoButton3" })
		{
			scores.findViewById(id(tab)).performClick();
			ValvobexHost.await(() -> list.getAdapter().getCount() == 13);
			View mine = list.getAdapter().getView(11, null, list);
			assertEquals("12 Guest 120", text(mine, "scringoListItemText3") + " " + text(mine, "scringoListItemText1") + " "
					+ text(mine, "scringoListItemText2"));
			assertEquals(View.VISIBLE, mine.findViewById(id("scringoListItemText4")).getVisibility());
			assertEquals(View.VISIBLE, list.getAdapter().getView(10, null, list).findViewById(id("valvobexSearch")).getVisibility());
			assertEquals(View.GONE, list.getAdapter().getView(9, null, list).findViewById(id("valvobexSearch")).getVisibility());
			assertEquals("Kwame M.", text(list.getAdapter().getView(12, null, list), "scringoListItemText1"));
		}

		// Kwame's name opens his profile, and my own image, as an anonymous guest, starts the
		// sign-up root.
		list.getAdapter().getView(12, null, list).findViewById(id("scringoListItemText1")).performClick();
		assertEquals("kwame", profileOpened(scores));
		list.getAdapter().getView(11, null, list).findViewById(id("valvobexListItemImage")).performClick();
		assertEquals(ValvobexSignUpRootActivity.class.getName(), shadowOf(scores).getNextStartedActivity().getComponent().getClassName());
	}

	// -- the user's moves

	Activity panel;

	/** The game's social screen (opened once), then a feature's screen from its list. */
	<T extends Activity> T feature(String feature, Class<T> cls) throws Exception
	{
		// JUnit makes a new instance for each test, so the social screen is opened once per test
		// and reused for each feature.
		if (panel == null)
			panel = social();
		openFeature(panel, feature);
		return next(panel, cls);
	}

	void deviceAt(double latitude, double longitude)
	{
		// The location becomes the last known GPS fix of the shadowed LocationManager, where the
		// radar can read it.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		shadowOf((LocationManager) host.africa.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	/** A tap on the map at a place (a marker's anchor), until it opens something. */
	static void tapMarker(Activity radar, double latitude, double longitude)
	{
		SupportMapFragment map = (SupportMapFragment) ((FragmentActivity) radar).getSupportFragmentManager()
				.findFragmentById(id("valvobexRadarMapFragment"));
		ValvobexHost.await(() -> {
			// The point is projected again on every try, as the map and its projection may not be
			// ready on the first one.
			android.graphics.Point p = map.getMap().getProjection().toScreenLocation(new LatLng(latitude, longitude));
			long time = SystemClock.uptimeMillis();
			map.getView().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
			map.getView().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, p.x, p.y, 0));
			// peekNextStartedActivity leaves the intent in place for profileOpened; the taps stop
			// once an activity has started or a dialog is showing.
			return shadowOf(radar).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() != null
					&& ShadowDialog.getLatestDialog().isShowing();
		});
	}

	static View overlayShown(Activity radar)
	{
		// Waits until the overlay is visible and returns it, so callers can tap its buttons.
		View overlay = radar.findViewById(id("valvobexRadarOverlayLayout"));
		ValvobexHost.await(() -> overlay.getVisibility() == View.VISIBLE);
		return overlay;
	}

	/** The user whose profile the screen opened. */
	static String profileOpened(Activity from)
	{
		// Takes the next started activity off the record, checks that it is the profile screen and
		// reads the user id from its serialized "user" extra.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(ValvobexProfileActivity.class.getName(), intent.getComponent().getClassName());
		return ((ValvobexUserIdentifier) intent.getSerializableExtra("user")).userId;
	}

	void signOut()
	{
		// Only a signed-in user is signed out, and in either case the wait lasts until the user is
		// anonymous.
		if (!ValvobexPreferences.instance.user.isAnonymous())
			ValvobexSignUpUtils.signOut(host.africa);
		ValvobexHost.await(() -> ValvobexPreferences.instance.user.isAnonymous());
	}

	/** An e-mail sign-up, as the sign-up screen makes it. */
	void signUp(String name)
	{
		signOut();
		// nanoTime makes every e-mail new, so each call creates a fresh account.
		ValvobexSignUpUtils.signUp(name.toLowerCase() + System.nanoTime() + "@example.com", "0cc175b9c0f1b6a831c399e269772661", name, "", null);
		// The sign-up is done once the stored first name matches.
		ValvobexHost.await(() -> name.equals(ValvobexPreferences.instance.user.firstName));
	}

	/**
	 * A device where the user signed up with Twitter: the access token Twitter's login left, and the account.
	 * (Such an app has its Twitter keys in valvobex.properties; this game ships none, so they are given here.)
	 */
	void signUpWithTwitter()
	{
		signOut();
		// The keys go into the properties first, and then a new agent is made, so the agent exists
		// only after they are set.
		ValvobexProperties.instance.properties.setProperty("twitter.app.token", "consumer-key");
		ValvobexProperties.instance.properties.setProperty("twitter.app.secret", "consumer-secret");
		ValvobexTwitterAgent.instance = new ValvobexTwitterAgent();
		// A per-run id below one billion, from which the access token is built as the id followed
		// by "-token".
		long twitterId = System.nanoTime() % 1000000000L;
		ValvobexPreferences.instance.userInfo.twitterAuthToken = twitterId + "-token";
		ValvobexPreferences.instance.userInfo.twitterAuthSecret = "secret";
		ValvobexSignUpUtils.signUp(3, twitterId, "Efua", "", "", "", "", null);
		// Waits until the server's sign-up marks the user as connected to Twitter.
		ValvobexHost.await(() -> ValvobexPreferences.isUserConnectedTo("twitter"));
	}

	/** Twitter's answers for an account following two pages of accounts; a page asked by another cursor is an error. */
	static Twitter twitterFollowing(long[] firstPage, long nextCursor, long[] lastPage)
	{
		// The Twitter proxy answers only getFriendsIDs and lookupUsers, and returns null for every
		// other method.
		return proxy(Twitter.class, (twitter, method, args) -> {
			if (method.getName().equals("getFriendsIDs"))
			{
				// Cursor -1 asks for the first page, which returns nextCursor; nextCursor asks for
				// the last page, which returns 0 and ends the paging; any other cursor throws. For
				// example, (-1) gives {11, 12} and then (nextCursor) gives {13}.
				long cursor = (Long) args[0];
				if (cursor != -1 && cursor != nextCursor)
					throw new TwitterException("no cursor " + cursor);
				long[] ids = cursor == -1 ? firstPage : lastPage;
				long next = cursor == -1 ? nextCursor : 0;
				// The page proxy returns the ids for getIDs and the next cursor for any other
				// method.
				return proxy(IDs.class, (page, get, none) -> get.getName().equals("getIDs") ? ids : next);
			}
			if (!method.getName().equals("lookupUsers"))
				return null;
			List<User> users = new ArrayList<User>();
			// One User proxy per looked-up id: getId gives the id, the screen name is "friend"
			// plus the id, the name is "Friend " plus the id, and anything else gives "".
			for (long id : (long[]) args[0])
				users.add(proxy(User.class, (user, get, none) -> get.getName().equals("getId") ? (Object) id
						: get.getName().equals("getScreenName") ? "friend" + id : get.getName().equals("getName") ? "Friend " + id : ""));
			// Every ResponseList call is forwarded by reflection to the ArrayList, which serves
			// the List methods.
			return proxy(ResponseList.class, (list, call, callArgs) -> call.invoke(users, callArgs));
		});
	}

	@SuppressWarnings("unchecked")
	static <T> T proxy(Class<T> type, InvocationHandler handler)
	{
		// A JDK dynamic proxy that implements one interface, made with that interface's class
		// loader.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler);
	}

	// -- what the screens and the server show

	/** The users I follow, as the server has it. */
	static JSONArray following()
	{
		// Asks for my followed users in direction 1; optJSONArray gives null if the answer has no
		// "users" array.
		return ValvobexHost.call("getOtherFavorites&userId=" + me() + "&otherAppId=africanheroesspace&otherUserId=" + me()
				+ "&direction=1").optJSONArray("users");
	}

	static View row(ListView list, String name)
	{
		// Rows are built fresh by the adapter, so rows off screen are found too; the first exact
		// name match wins, and none at all fails the test.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (text(list.getAdapter().getView(i, null, list), "valvobexUserItemUserName").equals(name))
				return list.getAdapter().getView(i, null, list);
		throw new AssertionError("no row of " + name);
	}

	static WebView webView(View view)
	{
		// A depth-first search that returns the first WebView in the view tree, or null.
		if (view instanceof WebView)
			return (WebView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			if (webView(((ViewGroup) view).getChildAt(i)) != null)
				return webView(((ViewGroup) view).getChildAt(i));
		return null;
	}

	static String text(View root, String id)
	{
		// The id name is turned into a resource id, and the view is read as a TextView.
		return ((TextView) root.findViewById(id(id))).getText().toString();
	}
}
