// Stand-in for Google's GCM client helper library (gcm.jar): com.google.android.gcm.GCMBroadcastReceiver.
// Hands every intent it receives (a REGISTRATION answer or a RECEIVE message) to the app's
// GCM intent service, which dispatches it to onRegistered / onMessage / ...
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(intent);
        serviceIntent.setClassName(context.getPackageName(), getGCMIntentServiceClassName(context));
        context.startService(serviceIntent);
    }

    /**
     * The class name of the app's GCMBaseIntentService subclass.
     */
    protected String getGCMIntentServiceClassName(Context context) {
        return context.getPackageName() + ".GCMIntentService";
    }
}
