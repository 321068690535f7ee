/* Stand-in for the Google Maps SDK, a map renderer and its server that cannot run here. */
package com.google.android.gms.maps.model;

/** The image of a marker, kept as the drawable resource it comes from. */
public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
