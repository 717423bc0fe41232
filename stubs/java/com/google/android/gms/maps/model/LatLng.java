// Stand-in for the Google Maps client's LatLng: the real client fronts the Play services app, which
// no device here has. Called members only.
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
