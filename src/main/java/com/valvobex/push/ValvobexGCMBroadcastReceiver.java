/*
 * Names the intent service class that the GCM library starts to handle this app's push messages.
 */
package com.valvobex.push;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class ValvobexGCMBroadcastReceiver extends GCMBroadcastReceiver {
	
	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		return "com.valvobex.push.ValvobexGCMIntentService";
	}

}
