package com.pellario.africanheroesspace;

import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import com.valvobex.controller.ValvobexHelper;
import com.valvobex.server.ValvobexStandInServer;
import com.valvobex.service.ValvobexService;

/**
 * The Valvobex side of the host: the stand-in server the app is pointed at, and the background
 * service that Android would create when the app binds to it.
 */
public class ValvobexHost
{
	public static ValvobexStandInServer server;
	private static ServiceController<ValvobexService> service;
	private static boolean created;

	/** Before the app starts: the server, and the binder that a bind will get. */
	public static void setUp()
	{
		try
		{
			// The server is static and started once. Every later test reuses it and the data it
			// holds.
			if (server == null)
				server = ValvobexStandInServer.start();
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
		ValvobexHelper.setServerAddress(server.serverAddress());
		Application app = RuntimeEnvironment.getApplication();
		// A fixed ANDROID_ID gives the app the same device id in every run.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		// Each setUp builds a new service and clears the created flag. A bind to ValvobexService
		// then gets this service's binder.
		service = Robolectric.buildService(ValvobexService.class);
		created = false;
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ValvobexService.class),
				service.get().onBind(null));
	}

	/** Runs the main looper until the condition holds: the SDK's requests go over real sockets. */
	public static void await(BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			// Replies come over real sockets on other threads. So the loop moves the looper clock
			// 20 ms and also sleeps 20 ms of real time, until a 15 s limit.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
		// After the condition holds, run whatever the looper has due now.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A request to the server as another client would send it; the app id is the game's. */
	public static JSONObject call(String command)
	{
		String url = server.serverAddress() + command + (command.contains("appId=") ? "" : "&appId=africanheroesspace");
		try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8"))
		{
			// The "\A" delimiter reads the whole body as one token. An empty body throws and fails
			// the test.
			return new JSONObject(in.useDelimiter("\\A").next());
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
	}

	/** The service's next update, 10 s on. */
	public static void nextUpdate()
	{
		// This moves the looper clock on by 10 s, so the service's delayed update runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
	}

	/** Once the app has bound: the service starts its update loop (once, as Android creates it once). */
	public static void serviceBound()
	{
		// Only the first bind creates the service, so only one update loop runs.
		if (!created)
			service.create();
		created = true;
	}
}
