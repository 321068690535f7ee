/* Stand-in for the Google Maps SDK, a map renderer and its server that cannot run here. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
