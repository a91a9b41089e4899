/*
 * Stand-in for Google Play services' LocationServices (see GoogleApiClient in this folder): the
 * fused provider hands on to the framework's LocationManager.
 */
package com.google.android.gms.location;

public class LocationServices {
    public static final Object API = new Object();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
