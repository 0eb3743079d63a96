/*
 * Location listener that registers at construction for updates every 60 s or 10 m on each enabled
 * provider, trying GPS before network. It seeds its position from a last known fix. Every fix
 * passes through onLocationChanged, which updates latitude and longitude and saves them through
 * SharedPrefsHelper, so SharedPrefsHelper.init must run before any fix arrives. Callers check
 * canGetLocation, read the coordinates and call stopUsingGPS to unregister.
 */
package com.app.sas_demo.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

/**
 * The device's position from the system's LocationManager. Each fix is stored as user_lat and
 * user_lng, which the radius check and the attendance map fall back to.
 */
public class GPSTracker implements LocationListener {

    Context context;
    LocationManager locationManager;
    /**
     * Becomes true as soon as any provider is enabled, even before a fix. Until a fix arrives,
     * latitude and longitude stay 0.0.
     */
    boolean canGetLocation = false;
    double latitude;
    double longitude;

    public GPSTracker(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // The loop stops at the first enabled provider that has a cached fix. So if GPS has
            // one, the network provider is never registered. If GPS is enabled but has no fix, the
            // network provider is registered too and may seed the position.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    canGetLocation = true;
                    locationManager.requestLocationUpdates(provider, 60000, 10, this);
                    Location location = locationManager.getLastKnownLocation(provider);
                    if (location != null) {
                        onLocationChanged(location);
                        break;
                    }
                }
            }
        } catch (SecurityException e) {
            // A SecurityException, thrown when location permission is missing, is only logged.
            // Fields and registrations set before it stay as they were.
            e.printStackTrace();
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Unregisters this listener from every provider, since the LocationManager keeps a reference
     * to it until then.
     */
    public void stopUsingGPS() {
        locationManager.removeUpdates(this);
    }

    public void showSettingsAlert() {
        new AlertDialog.Builder(context)
                .setTitle("GPS settings")
                .setMessage("GPS is not enabled. Do you want to go to the settings menu?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    @Override
    public void onLocationChanged(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        // Both values are stored as decimal text, so readers of user_lat and user_lng must parse
        // them back into doubles.
        SharedPrefsHelper.getInstance().save("user_lat", String.valueOf(latitude));
        SharedPrefsHelper.getInstance().save("user_lng", String.valueOf(longitude));
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
