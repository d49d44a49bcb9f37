package com.pellario.africanheroesspace;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;

/** The game started and Valvobex ready; a user moving from the game's social screen through the feature screens. */
public abstract class ValvobexSocialScreens
{
	GameHost host = new GameHost();

	@Before
	public void start() throws Exception
	{
		host.start();
		// Waits for the app data, the user id and the user all to arrive, since the helpers below
		// read all three.
		ValvobexHost.await(() -> ValvobexPreferences.instance.applicationData.changeNumber > 0
				&& ValvobexPreferences.instance.userInfo.userId != null && ValvobexPreferences.instance.user != null);
	}

	/** The social screen: the game's main menu, social button. */
	ValvobexSocialActivity social() throws Exception
	{
		// The main menu's social button, in the game's view pixels.
		host.tap(100, 150);
		ValvobexSocialActivity social = Robolectric.buildActivity(ValvobexSocialActivity.class,
				shadowOf(host.africa).getNextStartedActivity()).setup().get();
		ListView features = (ListView) social.findViewById(id("valvobexPanelLayout"));
		// The panel fills in the background, and openFeature picks rows by index, so the rows must
		// exist before any click.
		ValvobexHost.await(() -> features.getAdapter() != null && features.getAdapter().getCount() > 0);
		return social;
	}

	/** A click on the panel's row of the feature. */
	static void openFeature(Activity social, String feature)
	{
		ListView list = (ListView) social.findViewById(id("valvobexPanelLayout"));
		int i = 0;
		// Takes a row's position to be the feature's index in enabledFeatures, so the panel must
		// list features in that order. A feature that is not enabled runs off the end of the list
		// and throws.
		while (!ValvobexPreferences.instance.applicationData.enabledFeatures.get(i).id.equals(feature))
			i++;
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	/** The screen the activity started, built as Android would. */
	static <T extends Activity> T next(Activity from, Class<T> cls)
	{
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails here, by class name, if the click started some other screen.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static int id(String name)
	{
		return ValvobexResources.getResourceId("id/" + name);
	}

	static View view(Activity a, String name)
	{
		return a.findViewById(id(name));
	}

	static View view(Dialog d, String name)
	{
		return d.findViewById(id(name));
	}

	static String text(View v)
	{
		return ((TextView) v).getText().toString();
	}

	static String string(String name)
	{
		return RuntimeEnvironment.getApplication().getString(ValvobexResources.getResourceId("string/" + name));
	}

	static void type(Activity a, String name, String text)
	{
		((EditText) view(a, name)).setText(text);
	}

	static Dialog dialog()
	{
		return ShadowDialog.getLatestDialog();
	}

	/** Lets the main looper's clock run on (the SDK's timers), as time passing on the device. */
	static void idle(long ms)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Time passing on the device: the wall clock (the quiz timer's) and the main looper's together. */
	static void pass(long ms) throws InterruptedException
	{
		// Sleeps and idles in 50 ms steps so the wall clock and the looper advance together. The
		// loop can run up to one step past ms.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end)
		{
			Thread.sleep(50);
			idle(50);
		}
	}

	/** The user has this many coins, credited or spent elsewhere (another device, the store); the app learns it on its next update. */
	static void coins(int n)
	{
		// The server takes a change, not a total: with 40 coins on the server and n = 100 it adds
		// 60, and with n = 10 it takes away 30.
		ValvobexHost.call("updateQuizProduct&userId=" + me() + "&coins=" + (n - serverCoins()));
		// Asks for the app's update now rather than waiting for its periodic one.
		ValvobexHost.nextUpdate();
		ValvobexHost.await(() -> ValvobexPreferences.instance.user.coins == n);
	}

	static String me()
	{
		return ValvobexPreferences.instance.userInfo.userId;
	}

	/** The user's coins on the server. */
	static int serverCoins()
	{
		try
		{
			return ValvobexHost.call("getUserData&userId=" + me()).getJSONObject("user").getInt("coins");
		}
		catch (org.json.JSONException e)
		{
			// A reply without user coins fails the test instead of forcing callers to handle
			// JSONException.
			throw new AssertionError(e);
		}
	}
}
