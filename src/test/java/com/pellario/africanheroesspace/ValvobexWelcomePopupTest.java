package com.pellario.africanheroesspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;

/** The welcome popup, when the app data asks for it (a JVM of its own: it shows once per install). */
@RunWith(RobolectricTestRunner.class)
public class ValvobexWelcomePopupTest
{
	@Test
	public void welcomePopupShowsOnceForItsDurationWhenTheAppDataAsksForIt() throws Exception
	{
		GameHost host = new GameHost();
		// the player has the music off (the looping menu music stalls Robolectric's looper after some 15 s of idling)
		RuntimeEnvironment.getApplication().getSharedPreferences(Africa.PREFS_NAME, 0).edit().putBoolean("musicEnabled", false).commit();
		// Set before start, so the first load of the app data already asks for the popup and its
		// duration in seconds.
		ValvobexHost.server.setAppData("welcomePopupMode", 1);
		ValvobexHost.server.setAppData("welcomePopupDuration", 8);
		host.start();
		ValvobexHost.await(() -> popup(host) != null);
		assertEquals("Welcome to African Heroes Space!", ((TextView) popup(host).findViewById(
				ValvobexResources.getResourceId("id/scringoWelcome1"))).getText().toString());
		// The flag is set as soon as the popup shows, and the second start below depends on it.
		assertTrue(ValvobexPreferences.instance.welcomeDisplayed);
		// shown for 8 s, not the default 3
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNotNull(popup(host));
		// This brings the total to 5 + 3 = 8 s, and the popup must be gone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(popup(host));

		// the next start of the game: no popup
		host.open();
		// Ten seconds is longer than either duration, so a popup that was going to show would have
		// come and still be up or gone by now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertNull(popup(host));
	}

	static View popup(GameHost host)
	{
		return host.africa.findViewById(ValvobexResources.getResourceId("id/valvobexWelcomePopupLayout"));
	}
}
