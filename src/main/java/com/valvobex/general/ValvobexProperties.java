/*
 * Loads the bundled valvobex.properties asset into one shared Properties object, then adds the
 * application id from the manifest meta-data under facebook.app.id.
 */
package com.valvobex.general;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import com.valvobex.utils.ValvobexLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ValvobexProperties {

	/**
	 * Shared instance; read() stores the app id in this instance's properties.
	 */
	public static ValvobexProperties instance = new ValvobexProperties();
	
	public Properties properties = new Properties();
	
	public void read(Context context) {
		AssetManager assetManager = context.getResources().getAssets();
		try
		{
			InputStream inputStream = assetManager.open("valvobex.properties");
			properties.load(inputStream);
			
			// Read the Facebook application id from the manifest meta-data.
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			String appId = null;
			if(ai != null && ai.metaData != null) { 
				appId = (String)ai.metaData.get("com.facebook.sdk.ApplicationId");
			}
			// A missing meta-data bundle or key stores an empty string, so once this point is
			// reached the property is always set.
			if(appId == null) 
				appId = "";

			instance.properties.setProperty("facebook.app.id", appId);
		}catch (IOException exception) {
			ValvobexLogger.d("Error loading properties: " + exception);
		} catch (PackageManager.NameNotFoundException exception) {
			ValvobexLogger.d("Error loading properties: " + exception);
		}
	}	
	
}
