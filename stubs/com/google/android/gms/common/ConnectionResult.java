// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult
// (play-services library, not available from the registries this build reaches).
// Only the constant the app reads.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
