// Stand-in for the maps package of Google Play services (needs Play services, a host and a renderer,
// none available here): a plain map that keeps what it is given (markers, camera target and
// zoom) and lists the markers and camera as text in its MapFragment's view.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GoogleMap {

    private final List<Marker> markers = new ArrayList<Marker>();
    private CameraUpdate cameraUpdate;
    private TextView textView;

    GoogleMap() {
    }

    void setTextView(TextView textView) {
        this.textView = textView;
        render();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        render();
        return marker;
    }

    public void clear() {
        markers.clear();
        render();
    }

    public void animateCamera(CameraUpdate update) {
        cameraUpdate = update;
        render();
    }

    public void setTrafficEnabled(boolean enabled) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setBuildingsEnabled(boolean enabled) {
    }

    /** The text the map's view shows: one line per marker, then the camera. */
    public String describe() {
        StringBuilder sb = new StringBuilder("Map");
        if (markers.isEmpty()) {
            sb.append("\n(no markers)");
        }
        for (Marker marker : markers) {
            sb.append("\n").append(marker.getTitle() == null ? "(marker)" : marker.getTitle());
            if (marker.getSnippet() != null) {
                sb.append(" - ").append(marker.getSnippet());
            }
            sb.append(": ").append(format(marker.getPosition()));
        }
        if (cameraUpdate != null) {
            sb.append("\nCamera: ").append(format(cameraUpdate.target))
                    .append(", zoom ").append(cameraUpdate.zoom);
        }
        return sb.toString();
    }

    private static String format(LatLng latLng) {
        if (latLng == null) {
            return "(no position)";
        }
        return String.format(Locale.US, "%.6f, %.6f", latLng.latitude, latLng.longitude);
    }

    private void render() {
        if (textView != null) {
            textView.setText(describe());
        }
    }
}
