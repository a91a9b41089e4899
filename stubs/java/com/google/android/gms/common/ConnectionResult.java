/*
 * Stand-in for Google Play services' ConnectionResult, which only the Google Play services app on a
 * device fills. Here a connection never fails, so nothing is held.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
