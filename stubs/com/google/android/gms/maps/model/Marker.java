/*
 * Stand-in for the Google Maps Android API, which no public registry serves. It draws no map:
 * it only keeps what the app adds so that a run can read it.
 */
package com.google.android.gms.maps.model;

public final class Marker {
}
