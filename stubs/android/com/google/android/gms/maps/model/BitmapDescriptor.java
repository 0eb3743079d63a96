// Stand-in for the maps package of Google Play services (needs Play services, not available here):
// a marker icon (nothing is drawn from it).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
