/*
 * Exercises the social features end to end against the server behind ValvobexHost. Before each
 * test a billing service binding is registered and the game started; the test then waits until the
 * application data and a user id have arrived. Tests play the other side by creating users and
 * sending messages through ValvobexHost.call, force a refresh with nextUpdate, and poll with await
 * until the screens show the server's state. Navigation helpers click views and pull each recorded
 * started intent into a built activity, reader helpers flatten list rows into comparable strings,
 * and server helpers read chats back to check what was really sent.
 */
package com.valvobex.features.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.pellario.africanheroesspace.GameHost;
import com.pellario.africanheroesspace.ValvobexHost;
import com.pellario.africanheroesspace.ValvobexSocialActivity;
import com.valvobex.controller.ValvobexController;
import com.valvobex.features.chatroom.ValvobexChatroomActivity;
import com.valvobex.features.chatroom.ValvobexTopicActivity;
import com.valvobex.features.keyboard.ValvobexCirclePageIndicator;
import com.valvobex.features.keyboard.ValvobexStickerController;
import com.valvobex.features.keyboard.ValvobexStickerPackActivity;
import com.valvobex.features.keyboard.ValvobexStickerStoreActivity;
import com.valvobex.features.profile.ValvobexSignUpRootActivity;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;
import com.valvobex.utils.pulltorefresh.PullToRefreshListView;

/** The inbox, chats, the sticker keyboard and store, from the game's social screen. */
@RunWith(RobolectricTestRunner.class)
public class ValvobexInboxTest
{
	/**
	 * The product id of the paid sticker pack; the billing service's getSkuDetails answers a price
	 * for this id only.
	 */
	static final String PAID = "africanheroesspace.stickers.griots";

	GameHost host = new GameHost();

	@Before
	public void start() throws Exception
	{
		// Registered before the game starts, so the binding is in place whenever the app binds to
		// the billing service.
		playStoreBilling();
		host.start();
		// A change number above 0 shows the application data has loaded; me() depends on the user
		// id being set.
		ValvobexHost.await(() -> ValvobexPreferences.instance.applicationData.changeNumber > 0
				&& ValvobexPreferences.instance.userInfo.userId != null);
	}

	@Test
	public void inboxListsChatsNewestFirstWithUnreadCounts() throws Exception
	{
		String amara = newUser("Adaeze"), kofi = newUser("Kofi");
		ValvobexInboxActivity inbox = openInbox();
		send(amara, me(), "Hi");
		send(amara, me(), "Are you there?");
		// Server times are in whole seconds, so the wait gives Kofi's message a later time than
		// the two before it and makes the newest-first order certain.
		Thread.sleep(1100); // the server's times are in seconds
		send(kofi, me(), "Akwaaba");
		// Triggers the update at once instead of waiting for the next periodic one.
		ValvobexHost.nextUpdate();
		// A row reads name, last message and unread count, so "Adaeze Are you there? 2" means two
		// unread with the second message last.
		ValvobexHost.await(() -> rows(inbox).contains("Adaeze Are you there? 2") && rows(inbox).contains("Kofi Akwaaba 1"));
		assertEquals("Kofi Akwaaba 1", rows(inbox).get(0));
		assertEquals("Adaeze Are you there? 2", rows(inbox).get(1));
	}

	@Test
	public void pullingTheInboxDownFetchesNewMessages() throws Exception
	{
		String zola = newUser("Zola");
		ValvobexInboxActivity inbox = openInbox();
		send(zola, me(), "First");
		ValvobexHost.nextUpdate();
		ValvobexHost.await(() -> rows(inbox).contains("Zola First 1"));
		send(zola, me(), "Second");
		long pulled = SystemClock.uptimeMillis();
		pull((PullToRefreshListView) inbox.findViewById(id("valvobexList")));
		ValvobexHost.await(() -> rows(inbox).contains("Zola Second 2"));
		// Arriving within 5 s shows the pull caused the fetch, not the periodic update.
		assertTrue("fetched on the pull, not on the next 10 s update", SystemClock.uptimeMillis() - pulled < 5000);
	}

	@Test
	public void anonymousUserIsOfferedSignUpInTheInbox() throws Exception
	{
		// An empty first name makes the user anonymous.
		profile("");
		ValvobexInboxActivity inbox = openInbox();
		assertEquals(View.VISIBLE, inbox.findViewById(id("valvobexUnsigned")).getVisibility());
		assertEquals(View.GONE, inbox.findViewById(id("valvobexTitleRightButton")).getVisibility());
		inbox.findViewById(id("valvobexSignUp")).performClick();
		assertEquals(ValvobexSignUpRootActivity.class.getName(), shadowOf(inbox).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void chatSendsTextStickerAndPhotoAndShowsTheReply() throws Exception
	{
		profile("Ama");
		String sipho = newUser("Sipho");
		ValvobexInboxActivity inbox = openInbox();
		send(sipho, me(), "Sawubona");
		ValvobexHost.nextUpdate();
		ValvobexHost.await(() -> rows(inbox).size() > 0 && rows(inbox).get(0).startsWith("Sipho"));
		ListView chats = ((PullToRefreshListView) inbox.findViewById(id("valvobexList"))).getRefreshableView();
		// Position 0 of the refreshable list is not a chat row (rows() skips it too), so the first
		// chat is at position 1.
		chats.performItemClick(chats.getAdapter().getView(1, null, chats), 1, 1);
		ValvobexChatActivity chat = next(inbox, ValvobexChatActivity.class);
		ValvobexHost.await(() -> messages(chat).contains("Sawubona"));

		type(chat, "Unjani?");
		// Waits for both the chat's own row and the server copy, so the message was shown and
		// really sent.
		ValvobexHost.await(() -> messages(chat).contains("me: Unjani?") && lastMessage(sipho, me()).contains("Unjani?"));

		// The second button opens the sticker keyboard popup.
		chat.findViewById(id("scringoButton2")).performClick();
		View sticker = stickerCell(0);
		sticker.performClick();
		ValvobexHost.await(() -> lastMessage(sipho, me()).contains("\"contentType\":\"sticker\""));
		assertTrue(messages(chat).contains("me: sticker"));

		chat.findViewById(id("scringoButton1")).performClick();
		// The photo button starts a chooser for a result; answering it with a bitmap under "data"
		// sends that bitmap as the photo.
		Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
		Intent photo = new Intent();
		photo.putExtra("data", Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
		shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, photo);
		ValvobexHost.await(() -> lastMessage(sipho, me()).contains("\"contentType\":\"image\""));
		assertTrue(messages(chat).contains("me: image"));

		send(sipho, me(), "Ngiyaphila");
		ValvobexHost.nextUpdate();
		// The reply reaches the open chat through the update, without reopening it.
		ValvobexHost.await(() -> messages(chat).contains("Ngiyaphila"));
	}

	@Test
	public void chatLoadsEarlierMessagesAndSendsNoEmptyMessage() throws Exception
	{
		profile("Ama");
		String nala = newUser("Nala");
		// Sends m1 to m25 before the inbox opens, so m25 is the newest.
		for (int i = 1; i <= 25; i++)
			send(nala, me(), "m" + i);
		ValvobexInboxActivity inbox = openInbox();
		ValvobexHost.nextUpdate();
		ValvobexHost.await(() -> rows(inbox).size() > 0 && rows(inbox).get(0).startsWith("Nala m25"));
		ListView chats = ((PullToRefreshListView) inbox.findViewById(id("valvobexList"))).getRefreshableView();
		chats.performItemClick(chats.getAdapter().getView(1, null, chats), 1, 1);
		ValvobexChatActivity chat = next(inbox, ValvobexChatActivity.class);
		// The chat first shows the latest 10, oldest first, so m16 to m25 with m16 on top.
		ValvobexHost.await(() -> messages(chat).size() == 10);
		assertEquals("m16", messages(chat).get(0));
		// Each "load earlier" click fetches more: 10 to 20, then 20 to the remaining 25.
		for (int shown : new int[] { 20, 25 })
		{
			ListView list = (ListView) chat.findViewById(id("valvobexChatList"));
			// A fresh view of position 0 is made each time, because the list changes after each
			// load.
			View top = list.getAdapter().getView(0, null, list);
			top.findViewById(id("valvobexChatLoadEarlier")).performClick();
			ValvobexHost.await(() -> messages(chat).size() == shown);
		}
		assertEquals("m1", messages(chat).get(0));

		// The empty text is sent first: if it reached the server it would sit between "Sharp" and
		// m25.
		type(chat, "");
		type(chat, "Sharp");
		ValvobexHost.await(() -> lastMessage(nala, me()).contains("Sharp"));
		// Newest first, so index 0 is "Sharp" and index 1 must be m25, proving the empty message
		// was not sent.
		assertTrue(chat(nala, me()).getJSONObject(1).getString("message").equals("m25"));
	}

	@Test
	public void viewingAChatClearsItsUnreadCountAndAnAnonymousUserCannotSend() throws Exception
	{
		profile("Ama");
		String kagiso = newUser("Kagiso");
		ValvobexInboxActivity inbox = openInbox();
		send(kagiso, me(), "One");
		send(kagiso, me(), "Two");
		ValvobexHost.nextUpdate();
		ValvobexHost.await(() -> rows(inbox).contains("Kagiso Two 2"));
		ListView chats = ((PullToRefreshListView) inbox.findViewById(id("valvobexList"))).getRefreshableView();
		// rows() starts at list position 1, so its index plus 1 is the list position.
		int row = rows(inbox).indexOf("Kagiso Two 2") + 1;
		chats.performItemClick(chats.getAdapter().getView(row, null, chats), row, row);
		ValvobexChatActivity chat = next(inbox, ValvobexChatActivity.class);
		ValvobexHost.await(() -> messages(chat).contains("Two"));
		// Opening the chat clears the unread count shown in the inbox row.
		assertTrue(rows(inbox).contains("Kagiso Two 0"));

		profile("");
		// The name is cleared after the chat opened, so the send happens as an anonymous user and
		// shows the sign-up dialog.
		type(chat, "Sala kahle");
		Dialog signIn = ShadowDialog.getLatestDialog();
		assertTrue(signIn.isShowing() && signIn.findViewById(id("valvobexSignUp")) != null);
		// A newer message from Kagiso makes the chat's second-newest entry the one before it; it
		// is still "Two", so "Sala kahle" never reached the server.
		send(kagiso, me(), "Three");
		ValvobexHost.await(() -> lastMessage(kagiso, me()).contains("Three"));
		assertEquals("Two", chat(kagiso, me()).getJSONObject(1).getString("message"));
	}

	@Test
	public void newMessageGoesToAFriendPickedInSendTo() throws Exception
	{
		profile("Ama");
		String thandi = newUser("Thandi");
		// Making Thandi a favourite puts her in the send-to list.
		ValvobexHost.call("favoriteAdd&userId=" + me() + "&otherUserId=" + thandi);
		ValvobexInboxActivity inbox = openInbox();
		inbox.findViewById(id("valvobexTitleRightButton")).performClick();
		ValvobexSendToActivity sendTo = next(inbox, ValvobexSendToActivity.class);
		ListView list = (ListView) sendTo.findViewById(id("valvobexSendToList"));
		ValvobexHost.await(() -> rowOf(list, "Thandi") > 0);
		int row = rowOf(list, "Thandi");
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		ValvobexChatActivity chat = next(sendTo, ValvobexChatActivity.class);
		ValvobexHost.await(() -> ((TextView) chat.findViewById(id("valvobexTitleText"))).getText().toString().equals("Thandi"));
		type(chat, "Molo Thandi");
		ValvobexHost.await(() -> lastMessage(thandi, me()).contains("Molo Thandi") && messages(chat).contains("me: Molo Thandi"));
	}

	@Test
	public void systemMessageOpensAndItsReplyGoesToTheOwner() throws Exception
	{
		profile("Ama");
		ValvobexInboxActivity inbox = openInbox();
		// A message from "_OWNER" shows in the inbox under the game's name and opens as a system
		// message.
		send("_OWNER", me(), "Season two is here");
		ValvobexHost.nextUpdate();
		ValvobexHost.await(() -> rows(inbox).contains("African Heroes Space Season two is here 1"));
		ListView chats = ((PullToRefreshListView) inbox.findViewById(id("valvobexList"))).getRefreshableView();
		int row = rows(inbox).indexOf("African Heroes Space Season two is here 1") + 1;
		chats.performItemClick(chats.getAdapter().getView(row, null, chats), row, row);
		ValvobexSystemMessageActivity system = next(inbox, ValvobexSystemMessageActivity.class);
		assertEquals("Season two is here", ((TextView) system.findViewById(id("valvobexSystemMessage"))).getText().toString());

		// The title's right button answers the system message in a chat whose messages go to
		// "_OWNER".
		system.findViewById(id("valvobexTitleRightButton")).performClick();
		ValvobexChatActivity chat = next(system, ValvobexChatActivity.class);
		ValvobexHost.await(() -> messages(chat).contains("Season two is here"));
		type(chat, "Thank you");
		ValvobexHost.await(() -> lastMessage("_OWNER", me()).contains("Thank you"));
		ValvobexHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
	}

	@Test
	public void stickerKeyboardShowsPacksInPagesWithAnIndicator() throws Exception
	{
		profile("Ama");
		ValvobexChatActivity chat = chatWith(newUser("Bongani"));
		chat.findViewById(id("scringoButton2")).performClick();
		PopupWindow popup = popup();
		assertTrue(popup.isShowing());
		LinearLayout toolbar = (LinearLayout) popup.getContentView().findViewById(id("valvobexStickerToolbar"));
		// The toolbar holds one button per pack plus two more: the recent stickers at index 0 and
		// the store "+" last.
		ValvobexHost.await(() -> toolbar.getChildCount() == 2 + ValvobexStickerController.instance.getStickerPacks().size());
		ViewPager pager = (ViewPager) popup.getContentView().findViewById(id("scringoLayout3"));
		assertEquals(1, pager.getAdapter().getCount());
		assertTrue(popup.getContentView().findViewById(id("valvobexPageIndicator")) instanceof ValvobexCirclePageIndicator);

		toolbar.getChildAt(0).performClick(); // recent: the stickers sent so far
		int recent = ValvobexStickerController.instance.getRecentStickerPack().stickers.size();
		// Pages hold 8 stickers each, so the count rounds up: 9 recent stickers give (9 + 7) / 8 =
		// 2 pages.
		assertEquals((recent + 7) / 8, pager.getAdapter().getCount());
		toolbar.getChildAt(1).performClick();
		stickerCell(0).performClick();
		// Picking a sticker closes the keyboard and adds the sticker to the recent pack.
		assertFalse(popup.isShowing());
		assertEquals(recent + 1, ValvobexStickerController.instance.getRecentStickerPack().stickers.size());
	}

	@Test
	public void stickerFromTheKeyboardInATopicIsPostedAsAComment() throws Exception
	{
		profile("Ama");
		ValvobexChatroomActivity chatroom = open("blog", ValvobexChatroomActivity.class);
		ListView topics = (ListView) chatroom.findViewById(id("valvobexList"));
		ValvobexHost.await(() -> topics.getAdapter().getCount() > 0);
		topics.performItemClick(topics.getAdapter().getView(0, null, topics), 0, 0);
		ValvobexTopicActivity topic = next(chatroom, ValvobexTopicActivity.class);
		topic.findViewById(id("scringoButton2")).performClick();
		assertTrue(popup().isShowing());
		stickerCell(1).performClick();
		// The topic's id is read from the intent that opened it, so the server copy of that topic
		// can be checked.
		int topicId = topic.getIntent().getIntExtra("topicId", 0);
		ValvobexHost.await(() -> ValvobexHost.call("getTopic&userId=" + me() + "&topicId=" + topicId).toString()
				.contains("\"contentType\":\"sticker\""));
	}

	@Test
	public void freePackInstallsFromTheStoreAndAppearsInTheKeyboard() throws Exception
	{
		profile("Ama");
		ValvobexChatActivity chat = chatWith(newUser("Lindiwe"));
		chat.findViewById(id("scringoButton2")).performClick();
		LinearLayout toolbar = (LinearLayout) popup().getContentView().findViewById(id("valvobexStickerToolbar"));
		// Three buttons: recent, the one pack the user has, and "+".
		ValvobexHost.await(() -> toolbar.getChildCount() == 3);
		ValvobexStickerPackActivity pack = openPack(chat, toolbar, "Savanna");
		assertEquals("Free", ((TextView) pack.findViewById(id("scringoText3"))).getText().toString());
		pack.findViewById(id("scringoButton1")).performClick();
		ValvobexHost.await(() -> "Installed".equals(((TextView) pack.findViewById(id("scringoText3"))).getText().toString()));
		ValvobexHost.await(() -> toolbar.getChildCount() == 4);
		// The installed pack is saved on the server next to pack 1.
		assertTrue(ValvobexHost.call("getUserData&userId=" + me()).toString().contains("\"stickerPackIds\":[1,3]"));

		// Index 2, after recent and pack 1, is the newly installed pack.
		toolbar.getChildAt(2).performClick();
		ViewPager pager = (ViewPager) popup().getContentView().findViewById(id("scringoLayout3"));
		assertEquals(2, pager.getAdapter().getCount()); // 9 stickers, 8 a page
	}

	@Test
	public void paidPackGoesToBillingWhichAnswersUnpaidAndStaysLocked() throws Exception
	{
		profile("Ama");
		ValvobexChatActivity chat = chatWith(newUser("Jabari"));
		chat.findViewById(id("scringoButton2")).performClick();
		LinearLayout toolbar = (LinearLayout) popup().getContentView().findViewById(id("valvobexStickerToolbar"));
		ValvobexStickerPackActivity pack = openPack(chat, toolbar, "Griots");
		TextView button = (TextView) pack.findViewById(id("scringoText3"));
		// The price shown is the one getSkuDetails returns for the paid pack.
		ValvobexHost.await(() -> "R 19,99".equals(button.getText().toString()));
		pack.findViewById(id("scringoButton1")).performClick();
		// The purchase is started as an intent sender with request code 10002, which the result
		// below answers.
		assertEquals(10002, shadowOf(pack).getLastIntentSenderRequest().requestCode);
		// A response code of 1 in the result means the purchase did not go through.
		Intent unpaid = new Intent().putExtra("RESPONSE_CODE", 1); // the user left the payment screen
		shadowOf(pack).callOnActivityResult(10002, Activity.RESULT_OK, unpaid);
		host.frames(10);
		assertEquals("R 19,99", button.getText().toString());
		assertTrue(pack.findViewById(id("scringoButton1")).isEnabled());
		assertEquals(ValvobexStickerController.StickerStatus.NONE, ValvobexStickerController.instance.getStatus(2));
		// Pack 2 was not added to the user's packs on the server.
		assertFalse(ValvobexHost.call("getUserData&userId=" + me()).toString().contains("\"stickerPackIds\":[1,2"));
	}

	// -- the user's ways through the screens

	/** The inbox, once it has loaded the chats. */
	ValvobexInboxActivity openInbox() throws Exception
	{
		ValvobexInboxActivity inbox = open("inbox", ValvobexInboxActivity.class);
		// The progress view hides once the chats have loaded.
		ValvobexHost.await(() -> inbox.findViewById(id("valvobexProgress")).getVisibility() == View.GONE);
		return inbox;
	}

	/** The social button of the main menu, then the feature's row in the panel. */
	<T extends Activity> T open(String feature, Class<T> cls) throws Exception
	{
		host.tap(100, 150);
		ValvobexSocialActivity social = next(host.africa, ValvobexSocialActivity.class);
		ListView features = (ListView) social.findViewById(id("valvobexPanelLayout"));
		ValvobexHost.await(() -> features.getAdapter() != null && features.getAdapter().getCount() > 0);
		int i = 0;
		// Finds the feature's position in the enabled feature list and clicks the same position in
		// the panel, so the list's order must match the panel's; a feature not in the list runs
		// the index past its end and throws.
		while (!ValvobexPreferences.instance.applicationData.enabledFeatures.get(i).id.equals(feature))
			i++;
		features.performItemClick(features.getAdapter().getView(i, null, features), i, i);
		return next(social, cls);
	}

	ValvobexChatActivity chatWith(String userId) throws Exception
	{
		ValvobexInboxActivity inbox = openInbox();
		send(userId, me(), "Hello");
		ValvobexHost.nextUpdate();
		// The newest row comes first, so the row ending " Hello 1" is this chat with its one
		// unread message.
		ValvobexHost.await(() -> rows(inbox).size() > 0 && rows(inbox).get(0).endsWith(" Hello 1"));
		ListView chats = ((PullToRefreshListView) inbox.findViewById(id("valvobexList"))).getRefreshableView();
		chats.performItemClick(chats.getAdapter().getView(1, null, chats), 1, 1);
		ValvobexChatActivity chat = next(inbox, ValvobexChatActivity.class);
		ValvobexHost.await(() -> messages(chat).contains("Hello"));
		return chat;
	}

	/** From the keyboard's "+" to the store, then the pack's row. */
	ValvobexStickerPackActivity openPack(Activity chat, LinearLayout toolbar, String title)
	{
		// The last toolbar button, "+", opens the sticker store.
		toolbar.getChildAt(toolbar.getChildCount() - 1).performClick();
		ValvobexStickerStoreActivity store = next(chat, ValvobexStickerStoreActivity.class);
		ListView list = (ListView) store.findViewById(id("valvobexList"));
		ValvobexHost.await(() -> rowOf(list, title) >= 0);
		int row = rowOf(list, title);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		return next(store, ValvobexStickerPackActivity.class);
	}

	static <T extends Activity> T next(Activity from, Class<T> cls)
	{
		// Takes the intent the screen started last and fails if it is not for the expected class;
		// setup() then runs the activity through create, start and resume.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Types the text into the chat's box and taps send. */
	static void type(Activity chat, String text)
	{
		((EditText) chat.findViewById(id("valvobexChatEditText"))).setText(text);
		chat.findViewById(id("valvobexChatSend")).performClick();
	}

	static void pull(View view)
	{
		// A drag down from y 10 to y 400 in 30-pixel steps, with event times spread over half a
		// second, is what pulls the list to refresh.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 40; y <= 400; y += 30)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	static PopupWindow popup()
	{
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The n-th sticker of the keyboard's first page. */
	static View stickerCell(int n)
	{
		ViewPager pager = (ViewPager) popup().getContentView().findViewById(id("scringoLayout3"));
		// The pager builds its pages after layout, so the wait makes sure the first page exists.
		ValvobexHost.await(() -> pager.getChildCount() > 0);
		GridView grid = (GridView) pager.getChildAt(0).findViewById(id("valvobexList"));
		// The cell comes from the grid's adapter, not the view on screen, so clicking it runs the
		// adapter's click handling.
		return grid.getAdapter().getView(n, null, grid).findViewById(id("valvobexImage"));
	}

	// -- what the screens show

	/** Inbox rows: "name last-message unread" (unread 0 when no badge). */
	static List<String> rows(ValvobexInboxActivity inbox)
	{
		ListView list = ((PullToRefreshListView) inbox.findViewById(id("valvobexList"))).getRefreshableView();
		List<String> rows = new ArrayList<String>();
		// Position 0 is skipped because it is not a chat row.
		for (int i = 1; i < list.getAdapter().getCount(); i++)
		{
			View row = list.getAdapter().getView(i, null, list);
			View badge = row.findViewById(id("valvobexBadge"));
			// A hidden badge counts as "0" unread.
			rows.add(text(row, "scringoText1") + " " + text(row, "scringoText2") + " "
					+ (badge.getVisibility() == View.VISIBLE ? text(row, "valvobexBadge") : "0"));
		}
		return rows;
	}

	/** Chat rows, oldest first: the other user's text, or "me: " and the text, "sticker" or "image". */
	static List<String> messages(Activity chat)
	{
		ListView list = (ListView) chat.findViewById(id("valvobexChatList"));
		List<String> messages = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
		{
			View row = list.getAdapter().getView(i, null, list);
			// The user's own messages use the right-hand layout, whose views end in "2"; the other
			// user's end in "1".
			boolean mine = row.findViewById(id("valvobexChatItemRightLayout")).getVisibility() == View.VISIBLE;
			String n = mine ? "2" : "1";
			// A sticker is checked first, then an image, then the text.
			String shown = row.findViewById(id("scringoChatItemSticker" + n)).getVisibility() == View.VISIBLE ? "sticker"
					: row.findViewById(id("scringoChatItemImageLayout" + n)).getVisibility() == View.VISIBLE ? "image"
					: text(row, "scringoChatItemMessage" + n);
			messages.add((mine ? "me: " : "") + shown);
		}
		return messages;
	}

	static int rowOf(ListView list, String text)
	{
		// Returns the first row holding a visible text that equals the given one exactly, or -1 if
		// no row does.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (contains(list.getAdapter().getView(i, null, list), text))
				return i;
		return -1;
	}

	static boolean contains(View view, String text)
	{
		// Searches the view and all its children, depth first.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().toString().equals(text))
			return true;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			if (contains(((ViewGroup) view).getChildAt(i), text))
				return true;
		return false;
	}

	static String text(View parent, String id)
	{
		return ((TextView) parent.findViewById(id(id))).getText().toString();
	}

	static int id(String name)
	{
		return ValvobexResources.getResourceId("id/" + name);
	}

	// -- the other side: other users and the server

	static String me()
	{
		return ValvobexPreferences.instance.userInfo.userId;
	}

	/** A user of the game on another device, with a name. */
	static String newUser(String firstName) throws Exception
	{
		String userId = ValvobexHost.call("createUser").getString("userId");
		ValvobexHost.call("setUserData&userId=" + userId + "&firstName=" + firstName);
		return userId;
	}

	static void send(String from, String to, String text) throws Exception
	{
		// The text is URL-encoded so spaces and question marks survive the query string.
		ValvobexHost.call("sendMessage&senderAppId=africanheroesspace&senderUserId=" + from + "&appId=africanheroesspace&userId="
				+ to + "&message=" + java.net.URLEncoder.encode(text, "UTF-8") + "&messageType=0&rating=0");
	}

	/** The user's name as the server has it (the user signed up elsewhere, or "" for anonymous), read again by the app. */
	static void profile(String firstName)
	{
		// The last name and photo are cleared too, so only the first name is set.
		ValvobexHost.call("setUserData&userId=" + me() + "&firstName=" + firstName + "&lastName=&photoUrl=");
		// The app re-reads the user from the server; the wait holds until the new name has been
		// stored.
		ValvobexController.instance.getUserData(false, false);
		ValvobexHost.await(() -> firstName.equals(ValvobexPreferences.instance.user.firstName));
	}

	/** The messages between the two users, newest first. */
	static JSONArray chat(String userId, String otherUserId) throws Exception
	{
		return ValvobexHost.call("getChat&userId=" + userId + "&otherUserId=" + otherUserId).getJSONObject("chat").getJSONArray("messages");
	}

	static String lastMessage(String userId, String otherUserId)
	{
		try
		{
			// Any failure, such as a chat with no messages yet, gives "", so await predicates keep
			// polling instead of throwing.
			JSONObject last = chat(userId, otherUserId).getJSONObject(0);
			return last.toString();
		}
		catch (Exception e)
		{
			return "";
		}
	}

	/** Google Play's billing service on the device: the paid pack costs R 19,99; nothing is bought. */
	static void playStoreBilling()
	{
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = "com.android.vending";
		info.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(bind, info);
		// Binding to this intent connects to the service defined below, which answers the app's
		// billing calls.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", info.serviceInfo.name), new IInAppBillingService.Stub()
				{
					public int isBillingSupported(int apiVersion, String packageName, String type)
					{
						// 0 is the billing API's OK response, so billing counts as supported.
						return 0;
					}

					public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus)
					{
						ArrayList<String> details = new ArrayList<String>();
						// Only the paid pack gets details and a price; no other product does.
						if (skus.getStringArrayList("ITEM_ID_LIST").contains(PAID))
							details.add("{\"productId\":\"" + PAID + "\",\"type\":\"inapp\",\"price\":\"R 19,99\",\"title\":\"Griots\"}");
						Bundle answer = new Bundle();
						answer.putStringArrayList("DETAILS_LIST", details);
						return answer;
					}

					public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload)
					{
						Bundle answer = new Bundle();
						// The buy intent is a pending intent for the purchase screen, which the
						// test answers itself.
						answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
								new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
						return answer;
					}

					public Bundle getPurchases(int apiVersion, String packageName, String type, String token)
					{
						Bundle answer = new Bundle();
						// Empty purchase and signature lists: the user owns nothing.
						answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
						answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
						return answer;
					}

					public int consumePurchase(int apiVersion, String packageName, String token)
					{
						return 0;
					}
				});
	}
}
