// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil
// (play-services library, not available from the registries this build reaches).
// The services are taken as present: the maps stand-in in com.google.android.gms.maps serves them.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
