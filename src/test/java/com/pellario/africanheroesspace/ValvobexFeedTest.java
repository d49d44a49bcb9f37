/*
 * Drives the Valvobex social screens inside the running game and checks what they show against the
 * test server. Each test starts the game through GameHost, waits for the app data and a user id,
 * and names the user. It then seeds posts, likes and comments by direct server calls and opens
 * screens as a user would. Activities are built through Robolectric controllers kept in a map so
 * they can be torn down after each test. Rows are found by their visible text, and every
 * asynchronous effect is polled with await until it appears on screen or on the server.
 */
package com.pellario.africanheroesspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.valvobex.ValvobexCommentButton;
import com.valvobex.ValvobexCommentButton.ValvobexCommentObjectType;
import com.valvobex.ValvobexLikeButton;
import com.valvobex.ValvobexLikeButton.ValvobexLikeObjectType;
import com.valvobex.api.ValvobexApplicationData.ValvobexFeature;
import com.valvobex.controller.ValvobexController;
import com.valvobex.features.chatroom.ValvobexTopicActivity;
import com.valvobex.features.feed.ValvobexFeedActivity;
import com.valvobex.features.keyboard.ValvobexPhotoActivity;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;

/** The activity feed, likes and comments on its items, the chat rooms, the like and comment buttons. */
@RunWith(RobolectricTestRunner.class)
public class ValvobexFeedTest
{
	/**
	 * Base64 image data that items() uploads as both the image and the small image of a comment.
	 */
	static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==";
	/**
	 * User ids whose items the feed test expects; its length also fills the count in the
	 * follow-all button's text.
	 */
	static final String[] SEED = { "amara", "kwame", "wanjiru", "thabo" };
	/**
	 * A field initialiser, so each test instance gets a new GameHost, whose constructor sets up
	 * the server and the background service.
	 */
	GameHost host = new GameHost();
	/**
	 * Differs on each run, so text searches match only the posts and comments made in this test
	 * and not data already on the server.
	 */
	String tag = "n" + System.nanoTime();
	/**
	 * Activities built by build(), each mapped to its controller; back() removes entries and
	 * closeScreens destroys the rest.
	 */
	Map<Activity, ActivityController<?>> screens = new LinkedHashMap<>();
	/**
	 * Cached by social(), so the menu tap that opens it happens at most once per test.
	 */
	Activity social;

	@Before
	public void start() throws Exception
	{
		host.start();
		// me(), feature() and every server call depend on the user id and the enabled features, so
		// nothing runs until both have arrived.
		await(() -> ValvobexPreferences.instance.applicationData.changeNumber > 0
				&& ValvobexPreferences.instance.userInfo.userId != null);
		// A non-empty first name makes likes and comments go through without the sign-in dialog;
		// the anonymous test later sets it back to "".
		name("Ada");
	}

	// -- jobs

	@Test
	public void feedShowsFollowedUsersPostsAndLikesNewestFirstAfterFollowAll() throws Exception
	{
		// Unfollows every seed user, so their tagged items stay out of the feed until follow-all
		// is pressed.
		for (String u : SEED)
			call("favoriteRemove&userId=" + me() + "&otherUserId=" + u);
		// One user's post and another user's like of it give the feed both a post row and a "liked
		// an activity" row.
		int post = post("kwame", tag + " Akwaaba from Accra");
		call("like&userId=amara&object=" + post + "&objectType=POST&feedId=" + post);
		post("wanjiru", tag + " Habari from Nairobi");

		Activity feed = feature("feed");
		ListView list = list(feed, "valvobexFeedList");
		// The label formats the suggestion count, here SEED.length = 4.
		String followAll = string("valvobex_text_follow_all_people_button", SEED.length);
		await(() -> row(list, followAll) != null);
		// Before following, none of this run's tagged items may be listed.
		assertEquals(null, row(list, tag));
		find(row(list, followAll), "valvobexFollowAll").performClick();
		// The suggestion panel in the welcome row hides as soon as the button is clicked, before
		// the server has answered.
		assertEquals(View.GONE, find(row(list, "Welcome"), "valvobexSuggest").getVisibility());
		// An empty suggestion list on the server shows that the follows were actually sent.
		await(() -> call("getSuggestions&userId=" + me()).getJSONArray("users").length() == 0);

		ValvobexHost.nextUpdate();
		await(() -> row(list, tag + " Habari") != null && row(list, "Amara O. liked an activity") != null);
		// A smaller row index means higher in the list, so the later post must come before the
		// earlier one.
		assertTrue(starting(list, "Wanjiru K. " + tag + " Habari") < starting(list, "Kwame M. " + tag + " Akwaaba"));
		assertTrue(text(row(list, "Amara O. liked an activity")).contains(tag + " Akwaaba from Accra"));
	}

	@Test
	public void panelPostsCounterShowsMyOwnPostsOnly() throws Exception
	{
		// One post by the user and one by another user; the panel's posts view must list only the
		// first.
		post(me(), tag + " my first landing");
		post("kwame", tag + " not mine");
		Activity social = social();
		social.findViewById(id("valvobexPanelPostsLayout")).performClick();
		Activity posts = next(social);
		assertTrue(posts instanceof ValvobexFeedActivity);
		ListView list = list(posts, "valvobexFeedList");
		await(() -> row(list, "my first landing") != null);
		// text() joins child views with spaces, so the name and the tagged message read as one
		// string.
		assertTrue(text(row(list, "my first landing")).contains("Ada T. " + tag));
		assertEquals(null, row(list, "not mine"));
	}

	@Test
	public void likeAndUnlikeAPostAnImageAndATopicFromTheFeed() throws Exception
	{
		// Follows two seed users and seeds a post, an image comment, and likes of the image, the
		// comment and the topic.
		Items items = items();
		Activity feed = feature("feed");
		ListView list = list(feed, "valvobexFeedList");
		String card = "liked the card of " + tag;
		await(() -> row(list, tag + " post") != null && row(list, "Amara O. liked a post") != null && row(list, card) != null);

		// Each click toggles the like: the count in the row changes at once, and the server's
		// count is awaited afterwards.
		find(row(list, tag + " post"), "valvobexFeedItemPostLike").performClick();
		assertEquals("1", text(find(row(list, tag + " post"), "valvobexFeedItemPostLikeNumber")));
		await(() -> likes("" + items.post) == 1);
		find(row(list, tag + " post"), "valvobexFeedItemPostLike").performClick();
		assertEquals("0", text(find(row(list, tag + " post"), "valvobexFeedItemPostLikeNumber")));
		await(() -> likes("" + items.post) == 0);

		// items() already gave the image one like, so this click brings it to 2.
		find(row(list, card), "valvobexFeedItemLikeLike").performClick();
		assertEquals("2", text(find(row(list, card), "valvobexFeedItemLikeLikeNumber")));
		await(() -> likes(items.image) == 2);

		// The topic's like count is read first, so the check is relative to likes the seed topic
		// already had.
		int topicLikes = topic(items.topic).getInt("nLikes");
		// This row is the topic like made in items(), so its like button adds one like to that
		// topic.
		find(row(list, "Amara O. liked a post"), "valvobexFeedItemPostLike").performClick();
		await(() -> topic(items.topic).getInt("nLikes") == topicLikes + 1);
	}

	@Test
	public void feedItemsOpenTheirCommentsShareAndShowThePhotoFullSize() throws Exception
	{
		Items items = items();
		Activity feed = feature("feed");
		ListView list = list(feed, "valvobexFeedList");
		String card = "liked the card of " + tag;
		// settled() first runs work posted on the main looper, so the comment button's enabled
		// state is the one the row ends up with.
		await(() -> row(list, "Amara O. liked Kwame's comment") != null && row(list, card) != null
				&& find(settled(row(list, card)), "valvobexFeedItemLikeComment").isEnabled());
		find(row(list, card), "valvobexFeedItemLikeComment").performClick();
		Intent intent = shadowOf(feed).getNextStartedActivity();
		// The comment button opens the topic screen with isClean set to true.
		assertTrue(intent.getBooleanExtra("isClean", false));
		ValvobexTopicActivity topic = build(intent);
		await(() -> row(list(topic, "valvobexList"), "the card of " + tag) != null);

		find(row(list, card), "valvobexFeedItemLikeShare").performClick();
		Intent chooser = shadowOf(feed).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Share goes through a chooser whose wrapped intent carries the image URL as its text.
		assertEquals(items.image, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

		find(row(list, "Amara O. liked Kwame's comment"), "valvobexFeedItemPostItemImageImage").performClick();
		// Tapping the image in the comment-like row opens the photo screen with that image's URL.
		ValvobexPhotoActivity photo = next(feed);
		assertEquals(items.image, photo.getIntent().getStringExtra("url"));
		ImageView image = (ImageView) photo.findViewById(id("valvobexImage"));
		// The progress view must be hidden once the image has loaded.
		await(() -> image.getDrawable() != null);
		assertEquals(View.GONE, photo.findViewById(id("valvobexProgress")).getVisibility());
	}

	@Test
	public void chatRoomsListTopicsWithANewCommentsBadgeAndOpenThemNewestCommentFirst() throws Exception
	{
		Activity rooms = feature("blog");
		ListView list = list(rooms, "valvobexList");
		await(() -> row(list, "favourite hero") != null);
		Activity topic = openTopic(rooms, list);
		await(() -> row(list(topic, "valvobexList"), "Queen Nzinga") != null);
		// Going back finishes and destroys the topic, so the badge below reflects the topic having
		// been read.
		back(topic);
		assertEquals(id("drawable/valvobex_comment_off"), badge(list));

		int before = seedTopic().getInt("nComments");
		// The comment comes from another user, and the + in the text stands for a space in the
		// query string.
		call("addComment&userId=thabo&topicId=" + seedTopic().getInt("id") + "&text=" + tag + "+Mandela");
		ValvobexHost.nextUpdate();
		await(() -> badge(list) == id("drawable/valvobex_comment_on"));
		// The row's comment count shows the value read before plus one.
		assertTrue(text(row(list, "favourite hero")).contains("" + (before + 1)));

		Activity again = openTopic(rooms, list);
		ListView comments = list(again, "valvobexList");
		await(() -> row(comments, tag + " Mandela") != null);
		// The new comment is the first row after the headers, so its index equals the header
		// count, newest first.
		assertEquals(comments.getHeaderViewsCount(), index(comments, tag + " Mandela"));
		// Opening the topic again turns the new-comments badge back off.
		assertEquals(id("drawable/valvobex_comment_off"), badge(list));
	}

	@Test
	public void topicTakesTextImageAndStickerCommentsLikesAndDeletesMine() throws Exception
	{
		Activity rooms = feature("blog");
		ListView list = list(rooms, "valvobexList");
		await(() -> row(list, "favourite hero") != null);
		Activity topic = openTopic(rooms, list);
		ListView comments = list(topic, "valvobexList");
		await(() -> row(comments, "Queen Nzinga") != null);
		int topicId = seedTopic().getInt("id");

		send(topic, tag + " Sundiata");
		await(() -> row(comments, tag + " Sundiata") != null);
		// The server has the comment as text/plain from the user named Ada.
		assertTrue(hasComment(topicId, "Ada", tag + " Sundiata", "text/plain"));

		// The first button asks for a picture with request code 104; the test answers with a 40x30
		// bitmap in the "data" extra.
		topic.findViewById(id("scringoButton1")).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(topic).getNextStartedActivityForResult();
		assertEquals(104, picker.requestCode);
		Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		shadowOf(topic).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		// The upload appears on the server as an "image" comment whose text contains ".jpg".
		await(() -> hasComment(topicId, "Ada", ".jpg", "image"));
		assertTrue(anyRowShows(comments, "scringoChatItemImageLayout1"));

		// The second button opens a sticker keyboard in a popup; its first page's grid holds the
		// stickers.
		topic.findViewById(id("scringoButton2")).performClick();
		PopupWindow keyboard = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(keyboard.isShowing());
		ViewPager pages = (ViewPager) keyboard.getContentView().findViewById(id("scringoLayout3"));
		GridView stickers = (GridView) ((View) pages.getAdapter().instantiateItem(pages, 0)).findViewById(id("valvobexList"));
		find(stickers.getAdapter().getView(0, null, stickers), "valvobexImage").performClick();
		// Choosing a sticker closes the keyboard and sends a "sticker" comment whose text holds
		// the sticker's URL.
		assertFalse(keyboard.isShowing());
		await(() -> hasComment(topicId, "Ada", "https://stickers.example/", "sticker"));

		int kwameLikes = comment(topicId, "Kwame Nkrumah").getInt("nLikes");
		find(row(comments, "Kwame Nkrumah"), "valvobexFeedItemPostLike").performClick();
		await(() -> comment(topicId, "Kwame Nkrumah").getInt("nLikes") == kwameLikes + 1);
		// The more button stays hidden on another user's comment, so only the user's own comments
		// offer it.
		assertEquals(View.GONE, find(row(comments, "Kwame Nkrumah"), "valvobexMore").getVisibility());

		// On the user's own comment the more button opens a yes/no dialog, and "yes" deletes the
		// comment on screen and on the server.
		find(row(comments, tag + " Sundiata"), "valvobexMore").performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(id("valvobexYesNoYes")).performClick();
		await(() -> row(comments, tag + " Sundiata") == null);
		assertFalse(hasComment(topicId, "Ada", tag + " Sundiata", "text/plain"));
	}

	@Test
	public void likeAndCommentButtonsInTheGameShowTheServersCountsAndToggle() throws Exception
	{
		String card = "https://heroes.example/cards/" + tag + ".png";
		// Another user's like and comment on the card's topic make both buttons start at a count
		// of 1.
		call("like&userId=amara&object=" + enc(card) + "&objectType=IMAGE&objectDesc=card");
		int topicId = call("getChatroomData&userId=kwame&object=" + enc(card) + "&objectType=IMAGE&title=Hero+card&text="
				+ enc(card)).getInt("topicId");
		call("addComment&userId=kwame&topicId=" + topicId + "&text=" + tag + "+Great+card");

		ValvobexLikeButton like = new ValvobexLikeButton(host.africa, null);
		ValvobexCommentButton comment = new ValvobexCommentButton(host.africa, null);
		LinearLayout buttons = new LinearLayout(host.africa);
		buttons.addView(like);
		buttons.addView(comment);
		// The buttons are added to the game's own content view, as the game would place them, and
		// then bound to the card.
		host.africa.addContentView(buttons, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		like.setLikeObject(host.africa.valvobex, card, ValvobexLikeObjectType.IMAGE, "Hero card");
		comment.setCommentObject(host.africa.valvobex, card, ValvobexCommentObjectType.IMAGE, "Hero card");
		await(() -> shown(like, "1") && shown(comment, "1"));

		like.performClick();
		await(() -> shown(like, "2"));
		// The server records this user's like only after the first click and drops it after the
		// second.
		assertTrue(call("getLikes&userId=" + me() + "&object=" + enc(card)).getBoolean("isLike"));
		like.performClick();
		await(() -> shown(like, "1"));
		assertFalse(call("getLikes&userId=" + me() + "&object=" + enc(card)).getBoolean("isLike"));

		comment.performClick();
		Intent intent = shadowOf(host.africa).getNextStartedActivity();
		// The comment button opens the topic that getChatroomData returned for the card.
		assertEquals(topicId, intent.getIntExtra("topicId", 0));
		ValvobexTopicActivity topic = build(intent);
		await(() -> row(list(topic, "valvobexList"), "Hero card") != null && row(list(topic, "valvobexList"), tag + " Great card") != null);
	}

	// -- rules and error paths

	@Test
	public void anAnonymousUserIsAskedToSignInAndNothingIsSent() throws Exception
	{
		int post = post("kwame", tag + " for everyone");
		// The user follows the poster before becoming anonymous, so the post still shows in the
		// feed.
		call("favoriteAdd&userId=" + me() + "&otherUserId=kwame");
		name("");
		Activity feed = feature("feed");
		assertEquals(View.VISIBLE, feed.findViewById(id("valvobexUnsigned")).getVisibility());
		ListView list = list(feed, "valvobexFeedList");
		ValvobexHost.nextUpdate();
		await(() -> row(list, "for everyone") != null);
		find(row(list, "for everyone"), "valvobexFeedItemPostLike").performClick();
		assertTrue(signInAsked("valvobex_text_sign_in_action_like"));
		// The click only brings up the sign-in dialog, and the like count stays at 0.
		assertEquals("0", text(find(row(list, "for everyone"), "valvobexFeedItemPostLikeNumber")));

		Activity rooms = feature("blog");
		Activity topic = openTopic(rooms, list(rooms, "valvobexList"));
		int comments = seedTopic().getInt("nComments");
		send(topic, tag + " anonymous");
		assertTrue(signInAsked("valvobex_text_sign_in_action_message"));
		assertEquals(0, likes("" + post));
		// Neither the like nor the comment reached the server.
		assertEquals(comments, seedTopic().getInt("nComments"));
	}

	@Test
	public void emptyCommentsAreNotSentAndAnUnknownTopicDoesNotOpen() throws Exception
	{
		Activity rooms = feature("blog");
		Activity topic = openTopic(rooms, list(rooms, "valvobexList"));
		int comments = seedTopic().getInt("nComments");
		// The empty comment is sent first; exactly one new comment on the server shows that only
		// the second one went out.
		send(topic, "");
		send(topic, tag + " after the empty one");
		await(() -> hasComment(seedTopic().getInt("id"), "Ada", tag + " after the empty one", "text/plain"));
		assertEquals(comments + 1, seedTopic().getInt("nComments"));

		Intent unknown = new Intent(rooms, ValvobexTopicActivity.class).putExtra("topicId", 987654).putExtra("isClean", false);
		ActivityController<ValvobexTopicActivity> closed = Robolectric.buildActivity(ValvobexTopicActivity.class, unknown).create();
		// An unknown topic id makes the screen finish in onCreate.
		assertTrue(closed.get().isFinishing());
		// Not added to screens, so it is destroyed here.
		closed.destroy();
	}

	// -- the user's steps

	/** Names the user on the server as a sign-up would, and reloads the user ("" = anonymous). */
	void name(String first) throws Exception
	{
		// An empty first name also sends an empty last name; otherwise the last name is "Test",
		// which rows show as "T.".
		call("setUserData&userId=" + me() + "&firstName=" + first + "&lastName=" + (first.isEmpty() ? "" : "Test"));
		ValvobexController.instance.getUserData(true, false);
		// getUserData reloads asynchronously, so this waits until the new first name is in the
		// preferences.
		await(() -> first.equals(ValvobexPreferences.instance.user.firstName));
	}

	/** The game's social screen (the Valvobex panel), opened from the main menu once per test. */
	Activity social() throws Exception
	{
		if (social == null)
		{
			// A tap at view pixel (100, 150) on the first game screen starts the social activity.
			host.tap(100, 150);
			social = build(shadowOf(host.africa).getNextStartedActivity());
		}
		return social;
	}

	/** Opens a feature from the social screen's list. */
	Activity feature(String featureId) throws Exception
	{
		Activity social = social();
		ListView features = (ListView) social.findViewById(id("valvobexPanelLayout"));
		await(() -> features.getAdapter() != null && features.getAdapter().getCount() > 0);
		// featureId must be one of the enabled features, and its index in this list is used as the
		// row position.
		List<ValvobexFeature> all = ValvobexPreferences.instance.applicationData.enabledFeatures;
		int i = 0;
		while (!all.get(i).id.equals(featureId))
			i++;
		// The row view passed to the click is freshly built from the adapter, and i serves as both
		// position and id.
		features.performItemClick(features.getAdapter().getView(i, null, features), i, i);
		return next(social);
	}

	Activity openTopic(Activity rooms, ListView list)
	{
		await(() -> row(list, "favourite hero") != null);
		int i = index(list, "favourite hero");
		list.performItemClick(row(list, "favourite hero"), i, i);
		return next(rooms);
	}

	static void send(Activity topic, String text)
	{
		((EditText) topic.findViewById(id("valvobexChatEditText"))).setText(text);
		topic.findViewById(id("valvobexChatSend")).performClick();
	}

	/** Whether the sign-in dialog is up, asking to sign in for the action of that name; closes it. */
	static boolean signInAsked(String action)
	{
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Matches the dialog's message against the generic sign-in text filled with the action's
		// own text. The dialog is dismissed, so a later check does not find it still showing.
		boolean asked = dialog.isShowing() && text(dialog.findViewById(id("valvobexSigninMessage")))
				.equals(string("valvobex_text_sign_in_connect_basic", string(action)));
		dialog.dismiss();
		return asked;
	}

	<T extends Activity> T next(Activity from)
	{
		return build(shadowOf(from).getNextStartedActivity());
	}

	/** Starts the screen the intent names, as Android would. */
	@SuppressWarnings("unchecked")
	<T extends Activity> T build(Intent intent)
	{
		try
		{
			// The intent must name a component; its class is loaded and set up through create,
			// start and resume as Android would.
			ActivityController<T> controller = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
			screens.put(controller.setup().get(), controller);
			return controller.get();
		}
		catch (ClassNotFoundException e)
		{
			throw new AssertionError(e);
		}
	}

	/** Back from a screen: it finishes and Android destroys it. */
	void back(Activity screen)
	{
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
		// Removed from the map so closeScreens does not tear it down a second time.
		screens.remove(screen).pause().stop().destroy();
	}

	@After
	public void closeScreens()
	{
		for (ActivityController<?> screen : screens.values())
			screen.pause().stop().destroy();
	}

	// -- what the user sees

	static ListView list(Activity activity, String name)
	{
		return (ListView) activity.findViewById(id(name));
	}

	/** The first row of the list (headers included) whose visible text contains the given text. */
	static View row(ListView list, String contains)
	{
		int i = index(list, contains);
		// Builds a fresh view for that position from the adapter rather than finding a row already
		// on screen.
		return i < 0 ? null : list.getAdapter().getView(i, null, list);
	}

	static int index(ListView list, String contains)
	{
		// A list with no adapter yet counts as having no rows, so this returns -1.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			if (text(list.getAdapter().getView(i, null, list)).contains(contains))
				return i;
		return -1;
	}

	/** The position of the row whose visible text starts with the given text. */
	static int starting(ListView list, String start)
	{
		int i = 0;
		// A row starting with the text must exist.
		while (!text(list.getAdapter().getView(i, null, list)).startsWith(start))
			i++;
		return i;
	}

	/** Whether a row of the list shows the view of that name. */
	static boolean anyRowShows(ListView list, String name)
	{
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			View row = list.getAdapter().getView(i, null, list);
			View view = find(row, name);
			// Walks up from the named view while each ancestor is visible; reaching the row means
			// the whole chain is shown. If the image layout is GONE, the walk stops there and that
			// row does not count.
			while (view != null && view != row && view.getVisibility() == View.VISIBLE)
				view = (View) view.getParent();
			if (view == row && row.getVisibility() == View.VISIBLE)
				return true;
		}
		return false;
	}

	/** The visible text of a view and its children. */
	static String text(View view)
	{
		// A view that is not visible gives "", so hidden texts never match.
		if (view == null || view.getVisibility() != View.VISIBLE)
			return "";
		if (view instanceof TextView)
			return ((TextView) view).getText().toString();
		StringBuilder text = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			text.append(text(((ViewGroup) view).getChildAt(i))).append(' ');
		// Children are joined with single spaces and the result trimmed, so separate name and
		// message views read as "Ada T. <message>".
		return text.toString().trim();
	}

	/** The view once the main looper has run what its binding posted. */
	static View settled(View view)
	{
		// Running the queued main-looper tasks lets anything posted while binding the row take
		// effect before its views are checked.
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	static View find(View view, String name)
	{
		return view.findViewById(id(name));
	}

	static boolean shown(View button, String count)
	{
		// Both the like and the comment button show their count in a view with this same id.
		return text(find(button, "valvobexLikeNumber")).equals(count);
	}

	/** The drawable of the comments image in the seed topic's row. */
	static int badge(ListView list)
	{
		ImageView image = (ImageView) find(row(list, "favourite hero"), "valvobexCommentsImage");
		// Gives the resource id the drawable was created from, for comparison with the on and off
		// badge drawables.
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	static String string(String name, Object... args)
	{
		// Loads a string resource by name and fills its format arguments, e.g. the follow-all
		// label with 4.
		return String.format(RuntimeEnvironment.getApplication().getString(id("string/" + name)), args);
	}

	static int id(String name)
	{
		// Bare names become view ids, so "valvobexList" turns into "id/valvobexList", while
		// "drawable/…" or "string/…" pass through unchanged.
		return ValvobexResources.getResourceId(name.contains("/") ? name : "id/" + name);
	}

	// -- the server

	/** A post, a liked image, a liked topic and a liked image comment, all by users I follow. */
	Items items() throws Exception
	{
		Items items = new Items();
		call("favoriteAdd&userId=" + me() + "&otherUserId=kwame");
		call("favoriteAdd&userId=" + me() + "&otherUserId=amara");
		items.post = post("kwame", tag + " post");
		items.topic = seedTopic().getInt("id");
		call("addImageComment&userId=kwame&topicId=" + items.topic + "&image=" + enc(PNG) + "&smallImage=" + enc(PNG));
		// Index 0 is taken to be the image comment just added, and its text is the image URL.
		items.image = topic(items.topic).getJSONArray("comments").getJSONObject(0).getString("text");
		int comment = topic(items.topic).getJSONArray("comments").getJSONObject(0).getInt("id");
		call("like&userId=amara&topicId=" + items.topic + "&commentId=" + comment + "&objectType=COMMENT");
		call("like&userId=amara&object=" + enc(items.image) + "&objectType=IMAGE&objectDesc=" + enc("the card of " + tag));
		call("unlike&userId=amara&topicId=" + items.topic);
		call("like&userId=amara&topicId=" + items.topic + "&objectType=TOPIC");
		// The items are on the server before this returns, and the screens opened afterwards load
		// them.
		ValvobexHost.nextUpdate();
		return items;
	}

	static class Items
	{
		int post, topic;
		String image;
	}

	static int post(String userId, String message) throws Exception
	{
		call("sendFeed2&userId=" + userId + "&message=" + enc(message));
		// Reads the new post's id back as the first message of that user's own feed.
		return call("getOtherFeed2&userId=" + userId + "&otherUserId=" + userId).getJSONArray("messages").getJSONObject(0).getInt("id");
	}

	static int likes(String object) throws Exception
	{
		// The like count for the object as the server reports it to the current user.
		return call("getLikes&userId=" + me() + "&object=" + enc(object)).getInt("numLikes");
	}

	static JSONObject seedTopic() throws Exception
	{
		// The first topic the server lists; the tests treat it as the one whose row reads
		// "favourite hero".
		return call("getTopics&userId=" + me()).getJSONArray("topics").getJSONObject(0);
	}

	static JSONObject topic(int topicId) throws Exception
	{
		return call("getTopic&userId=" + me() + "&topicId=" + topicId).getJSONObject("topic");
	}

	static JSONObject comment(int topicId, String contains) throws Exception
	{
		JSONArray comments = topic(topicId).getJSONArray("comments");
		for (int i = 0; i < comments.length(); i++)
			if (comments.getJSONObject(i).getString("text").contains(contains))
				return comments.getJSONObject(i);
		// null when no comment's text contains the given text.
		return null;
	}

	static boolean hasComment(int topicId, String firstName, String text, String contentType) throws Exception
	{
		JSONArray comments = topic(topicId).getJSONArray("comments");
		for (int i = 0; i < comments.length(); i++)
		{
			JSONObject c = comments.getJSONObject(i);
			// Text containment, content type and the author's first name must all match the same
			// comment.
			if (c.getString("text").contains(text) && c.getString("contentType").equals(contentType)
					&& c.getJSONObject("user").getString("firstName").equals(firstName))
				return true;
		}
		return false;
	}

	static String me()
	{
		return ValvobexPreferences.instance.userInfo.userId;
	}

	static JSONObject call(String command)
	{
		return ValvobexHost.call(command);
	}

	static String enc(String s) throws Exception
	{
		// Form encoding turns spaces into + and escapes & and /, so values stay whole inside the
		// command string.
		return URLEncoder.encode(s, "UTF-8");
	}

	interface Check
	{
		boolean holds() throws Exception;
	}

	static void await(Check check)
	{
		// Checked exceptions from the check become AssertionErrors and fail the test instead of
		// counting as false; the polling itself is done by ValvobexHost.await.
		BooleanSupplier condition = () -> {
			try
			{
				return check.holds();
			}
			catch (Exception e)
			{
				throw new AssertionError(e);
			}
		};
		ValvobexHost.await(condition);
	}
}
