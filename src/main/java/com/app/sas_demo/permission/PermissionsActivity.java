/*
 * Shows the system permission prompt for the permissions in PermissionsChecker.PERMISSIONS that
 * are missing, or closes at once when none are missing. It closes whatever the user answers, so
 * the caller has to check again.
 */
package com.app.sas_demo.permission;

import android.app.Activity;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

/**
 * Asks for PermissionsChecker.PERMISSIONS and closes on the answer; the login screen opens it again
 * while any is still missing.
 */
public class PermissionsActivity extends Activity {

    static final int PERMISSION_REQUEST_CODE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation, such as on rotation, the earlier request is still active, so it is
        // not made a second time.
        if (savedInstanceState == null) {
            requestPermissions();
        }
    }

    void requestPermissions() {
        if (new PermissionsChecker(this).lacksPermissions(PermissionsChecker.PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PermissionsChecker.PERMISSIONS, PERMISSION_REQUEST_CODE);
        } else {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The grant results are not read, so a denial also just closes the screen.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        finish();
    }
}
