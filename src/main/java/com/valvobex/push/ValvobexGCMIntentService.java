/*
 * Turns GCM push callbacks into status-bar notifications and sends the registration token on to
 * the server. For chat message types "1" and "2", onMessage briefly starts a ValvobexAgent, waits
 * for its service binding and asks the service whether the user is already chatting with the
 * sender; if so, no notification is posted. Every other message is shown under one fixed
 * notification ID, so each new one replaces the last.
 */
package com.valvobex.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.google.android.gcm.GCMBaseIntentService;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.general.ValvobexResources;
import com.valvobex.service.ValvobexAgent;
import com.valvobex.utils.ValvobexLogger;

public class ValvobexGCMIntentService extends GCMBaseIntentService {

	public ValvobexGCMIntentService() {
        super("valvobex");
    }

    @Override
    protected void onError(Context context, String s) {
    	ValvobexLogger.d("GCM Error: " + s);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
    	
    	// no notification for chat messages when the user is already chatting with the sender
    	
    	ValvobexLogger.d("GCM Message: " + intent.getExtras());
    	String type = intent.getStringExtra("messageType");
    	String fromAppId = intent.getStringExtra("fromAppId");
    	String fromUserId = intent.getStringExtra("fromUserId");
    	if (type != null && (type.equals("1") || type.equals("2"))) {
    		ValvobexAgent agent = new ValvobexAgent();
    		agent.start(this);
    		// the binding is answered on the main thread; this runs on the service's own thread
    		for (int i = 0; i < 50 && !agent.isBound(); i++) {
    			SystemClock.sleep(100);
    		}
    		boolean sendPush = true;
    		if (agent.queryIsInChatWithUser(fromAppId, fromUserId)) {
    			sendPush = false;
    		}
    		// If the binding has not yet arrived, unbind only sets pendingUnbind, and the
    		// connection then unbinds itself once it is answered.
    		agent.stop();
    		ValvobexLogger.d("Message from: " + fromAppId + ", " + fromUserId + ", " + type);
    		if (!sendPush) return;
    	}
    	
    	Context applicationContext = this.getApplicationContext();
        String packageName = this.getPackageName();
        // getIdentifier returns 0 when the host app defines no such drawable, which selects the
        // SDK's default icon below.
        int icon = getResources().getIdentifier("drawable/valvobex_push_notification_icon", null, packageName);
        if (icon == 0) {
			ValvobexResources.instance.initResourceIds(applicationContext);
			icon = ValvobexResources.getResourceId("drawable/valvobex_default_push_notification_icon");
        }

        CharSequence from = intent.getStringExtra("appName");
    	CharSequence message = intent.getStringExtra("message");

    	CharSequence tickerText = "New message from " + from;
    	long when = System.currentTimeMillis();

		// Tapping the notification opens the app's launcher activity.
		Intent notificationIntent = getPackageManager().getLaunchIntentForPackage(packageName);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		
		Notification notification = new Notification(icon, tickerText, when);
		notification.defaults |= Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND;
		// DEFAULT_VIBRATE is added only when the app holds the VIBRATE permission.
		int res = checkCallingOrSelfPermission( "android.permission.VIBRATE" );
		if (res == PackageManager.PERMISSION_GRANTED) {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(applicationContext, from, message, contentIntent);
		
		// One fixed ID means a newer notification overwrites the earlier one rather than stacking.
		int VALVOBEX_NOTIFICATION_ID = 2141414; 
		
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
		mNotificationManager.notify(VALVOBEX_NOTIFICATION_ID, notification);

    }

    @Override
    protected void onRegistered(Context context, String s) {
    	ValvobexLogger.d("GCM Registered: " + s);
    	// The new token goes to the server; no listener is passed, so the outcome is not observed
    	// here.
    	new ValvobexProtocolWrapper(null).setDeviceToken(s);
    }

    @Override
    protected void onUnregistered(Context context, String s) {
    	ValvobexLogger.d("GCM Unregistered: " + s);
    }

}
