/*
 * Stand-in for the Google Maps Android API, which no public registry serves. It draws no map:
 * it only keeps what the app adds so that a run can read it.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    private CameraUpdate camera;

    public final Marker addMarker(MarkerOptions options) {
        markers.add(options);
        return new Marker();
    }

    public final void clear() {
        markers.clear();
    }

    public final void moveCamera(CameraUpdate update) {
        camera = update;
    }

    public List<MarkerOptions> getMarkers() {
        return markers;
    }

    public CameraUpdate getCamera() {
        return camera;
    }
}
