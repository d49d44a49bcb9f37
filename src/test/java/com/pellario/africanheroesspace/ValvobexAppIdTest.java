/*
 * Checks that the Valvobex controller will not initialise when the game's app id cannot be read.
 * It passes init a context whose resources are built on a fresh AssetManager, so the properties
 * file is not found. It then expects an Error with a fixed message.
 */
package com.pellario.africanheroesspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.valvobex.controller.ValvobexController;
import com.valvobex.general.ValvobexPreferences;

/** Valvobex needs the game's app id: without assets/valvobex.properties its init stops. */
@RunWith(RobolectricTestRunner.class)
public class ValvobexAppIdTest
{
	@Test
	public void initStopsWithoutAnAppId() throws Exception
	{
		Context app = RuntimeEnvironment.getApplication();
		// A newly made AssetManager is not given the app's assets, so asset reads through these
		// resources cannot find the properties file; the app's display metrics and configuration
		// are reused for everything else.
		final Resources noAssets = new Resources(AssetManager.class.newInstance(), app.getResources().getDisplayMetrics(),
				app.getResources().getConfiguration());
		Context withoutProperties = new ContextWrapper(app)
		{
			@Override
			public Resources getResources()
			{
				return noAssets;
			}
		};
		// Clears any app id left by an earlier init in the same run, so init has to read it from
		// the assets.
		ValvobexPreferences.appId = null;
		try
		{
			ValvobexController.init(withoutProperties, true, null);
			fail("init ran without an app id");
		}
		catch (Error expected)
		{
			assertEquals("valvobex.app.id not set in assets/valvobex.properties file", expected.getMessage());
		}
	}
}
