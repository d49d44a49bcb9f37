// Stand-in for Google's GCM client helper library (gcm.jar): com.google.android.gcm.GCMRegistrar.
// There is no Google server here. register() plays the part of Google's service: it makes a local
// registration id, stores it, and (on the main thread, as an answer arriving later) delivers the
// REGISTRATION intent to the app's GCM broadcast receiver(s) declared in the manifest, which pass it
// to the intent service's onRegistered. The receiver is called directly because its
// android:permission (c2dm SEND) is one that only Google's service holds.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public final class GCMRegistrar {

    private static final String TAG = "GCMRegistrar";
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /**
     * The stored registration id, or "" if the app is not registered.
     */
    public static String getRegistrationId(Context context) {
        return getPreferences(context).getString(PROPERTY_REG_ID, "");
    }

    public static void register(Context context, String... senderIds) {
        final Context appContext = context.getApplicationContext();
        final String regId = "local-" + UUID.randomUUID().toString();
        getPreferences(appContext).edit().putString(PROPERTY_REG_ID, regId).commit();
        Log.d(TAG, "Registered senders " + Arrays.toString(senderIds) + " as " + regId);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(GCMConstants.INTENT_FROM_GCM_REGISTRATION_CALLBACK);
                intent.setPackage(appContext.getPackageName());
                intent.addCategory(appContext.getPackageName());
                intent.putExtra(GCMConstants.EXTRA_REGISTRATION_ID, regId);
                deliver(appContext, intent);
            }
        });
    }

    // hands the intent to every receiver of the app that the manifest declares for its action
    private static void deliver(Context context, Intent intent) {
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        if (receivers == null || receivers.isEmpty()) {
            Log.e(TAG, "No receiver declared for " + intent.getAction());
            return;
        }
        for (ResolveInfo info : receivers) {
            try {
                BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance();
                receiver.onReceive(context, intent);
            } catch (ClassNotFoundException e) {
                Log.e(TAG, "Cannot create receiver " + info.activityInfo.name, e);
            } catch (InstantiationException e) {
                Log.e(TAG, "Cannot create receiver " + info.activityInfo.name, e);
            } catch (IllegalAccessException e) {
                Log.e(TAG, "Cannot create receiver " + info.activityInfo.name, e);
            }
        }
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
