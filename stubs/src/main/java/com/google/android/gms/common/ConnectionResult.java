// Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common), which no registry here serves as a jar.
package com.google.android.gms.common;

/** Result codes of a Play services availability check. */
public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private ConnectionResult() {
    }
}
