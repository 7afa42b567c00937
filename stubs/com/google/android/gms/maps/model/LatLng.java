/*
 * Stand-in for the Google Maps Android API, which no public registry serves. It draws no map:
 * it only keeps what the app adds so that a run can read it.
 */
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
