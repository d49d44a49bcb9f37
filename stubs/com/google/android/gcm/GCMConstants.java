// Stand-in for the constants of Google's GCM client helper library (gcm.jar, com.google.android.gcm):
// the intent actions and extras that Google's service uses to talk to the app.
package com.google.android.gcm;

/**
 * This is package-private here, so only code in com.google.android.gcm reads these. The library's
 * class and constants are public.
 */
final class GCMConstants {

    static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
    static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";

    private GCMConstants() {
    }
}
