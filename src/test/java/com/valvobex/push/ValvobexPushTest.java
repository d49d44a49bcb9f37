/*
 * Runs GCM push end to end in one test: the game registers, the token reaches the server, a pushed
 * message becomes a notification that opens the splash screen, and a message from the user being
 * chatted with shows none. Registration runs once a process, hence one test. runGcmService plays
 * the device's part, building and starting the intent service that the receiver asked for.
 */
package com.valvobex.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;
import com.pellario.africanheroesspace.GameHost;
import com.pellario.africanheroesspace.SplashActivity;
import com.pellario.africanheroesspace.ValvobexHost;
import com.valvobex.features.inbox.ValvobexChatActivity;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexUserIdentifier;
import com.valvobex.utils.ValvobexUserRepository;

/** Push through GCM. Registration runs once a process, so the whole job is one test. */
@RunWith(RobolectricTestRunner.class)
public class ValvobexPushTest
{
	@Test
	public void registrationSendsTheTokenAndAPushedMessageShowsANotificationThatOpensTheGame() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		// Without this permission GCM registration would not proceed; on a device it is granted at
		// install.
		shadowOf(app).grantPermissions("com.google.android.c2dm.permission.RECEIVE"); // granted on install
		new GameHost().start();
		// Waits until the device has a user id and GCM has stored a non-empty registration id.
		ValvobexHost.await(() -> ValvobexPreferences.instance.userInfo.userId != null && !GCMRegistrar.getRegistrationId(app).equals(""));

		// Google's answer to the registration went through the receiver; the device runs the service it started
		runGcmService(app);
		String me = ValvobexPreferences.instance.userInfo.userId;
		// The server's user data must carry the same token as deviceToken, which shows the service
		// sent it.
		ValvobexHost.await(() -> ValvobexHost.call("getUserData&userId=" + me).toString()
				.contains("\"deviceToken\":\"" + GCMRegistrar.getRegistrationId(app) + "\""));

		// A push as GCM delivers it: the category is the app's package, and the extras say who
		// sent what.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("messageType", "1").putExtra("fromAppId", "africanheroesspace").putExtra("fromUserId", "kwame")
				.putExtra("appName", "Kwame").putExtra("message", "Akwaaba!");
		new ValvobexGCMBroadcastReceiver().onReceive(app, push);
		runGcmService(app);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ValvobexHost.await(() -> shadowOf(notifications).size() == 1);
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		// The ticker reads "New message from" plus the appName extra; the text is the message
		// extra.
		assertEquals("New message from Kwame", notification.tickerText.toString());
		assertEquals("Akwaaba!", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The notification's intent opens the splash screen.
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());

		// while I chat with Kwame, his next message shows no notification
		notifications.cancelAll();
		// The user is made in the repository before the chat screen opens on him.
		ValvobexUserRepository.instance.getOrCreateUser("africanheroesspace", "kwame");
		Robolectric.buildActivity(ValvobexChatActivity.class, new Intent(app, ValvobexChatActivity.class)
				.putExtra("user", new ValvobexUserIdentifier("africanheroesspace", "kwame"))).setup();
		new ValvobexGCMBroadcastReceiver().onReceive(app, push);
		ValvobexGCMIntentService service = runGcmService(app);
		// With the chat open the service handles the push and stops itself without posting a
		// notification.
		ValvobexHost.await(() -> shadowOf(service).isStoppedBySelf());
		assertEquals(0, shadowOf(notifications).size());
	}

	/** The intent service the receiver started, with the Intent it was started with. */
	static ValvobexGCMIntentService runGcmService(Application app)
	{
		// Skips other services started meanwhile; if none is the GCM service, started ends up
		// null.
		Intent started = shadowOf(app).getNextStartedService();
		while (started != null && !ValvobexGCMIntentService.class.getName().equals(started.getComponent().getClassName()))
			started = shadowOf(app).getNextStartedService();
		// Creates the service and delivers the intent with flags 0 and start id 1.
		return Robolectric.buildService(ValvobexGCMIntentService.class, started).create().startCommand(0, 1).get();
	}
}
