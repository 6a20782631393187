// Stand-in for Google Play services' GoogleApiAvailability (com.google.android.gms.common), which no registry here serves as a jar.
package com.google.android.gms.common;

import android.content.Context;

/** Answers as a device without Google Play services does: SERVICE_MISSING. */
public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    private GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SERVICE_MISSING;
    }
}
