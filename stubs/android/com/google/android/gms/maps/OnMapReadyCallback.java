// Stand-in for the maps package of Google Play services (needs Play services, not available here):
// called with the map once it can be used.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
