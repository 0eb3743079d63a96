/*
 * Checks which runtime permissions the app still lacks. PERMISSIONS lists six permissions that
 * callers can pass in, and lacksPermissions reports whether any one of them is denied for the
 * stored context.
 */
package com.app.sas_demo.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionsChecker {

    public static final String[] PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    private final Context context;

    public PermissionsChecker(Context context) {
        this.context = context;
    }

    /**
     * Stops at the first denied permission and returns true; an empty argument list returns false.
     */
    public boolean lacksPermissions(String... permissions) {
        for (String permission : permissions) {
            if (lacksPermission(permission)) {
                return true;
            }
        }

        return false;
    }

    public boolean lacksPermission(String permission) {
        // Only an exact PERMISSION_DENIED result counts as lacking; any other result counts as
        // granted.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED;
    }

    public enum permissionFeatures {
        CAMERA,
        PHONE,
        STORAGE,
        STORAGE_READ,
        LOCATION,
        LOCATION2,
    }
}
