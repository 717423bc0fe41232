// Stand-in for the Google Maps client's UiSettings: the flags are kept as state.
package com.google.android.gms.maps;

public final class UiSettings {
    /**
     * All flags start false, while in the Maps SDK most of these settings start enabled.
     */
    boolean zoomControls, compass, mapToolbar, zoomGestures, tiltGestures, rotateGestures;

    public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }
    public void setCompassEnabled(boolean enabled) { compass = enabled; }
    public void setMapToolbarEnabled(boolean enabled) { mapToolbar = enabled; }
    public void setZoomGesturesEnabled(boolean enabled) { zoomGestures = enabled; }
    public void setTiltGesturesEnabled(boolean enabled) { tiltGestures = enabled; }
    public void setRotateGesturesEnabled(boolean enabled) { rotateGestures = enabled; }
}
