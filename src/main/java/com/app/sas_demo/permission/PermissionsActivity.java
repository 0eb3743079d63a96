package com.app.sas_demo.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

/**
 * Asks for PermissionsChecker.PERMISSIONS and closes once they are all granted. If any is denied
 * it explains why they are needed and asks again, or closes the app.
 */
public class PermissionsActivity extends Activity {

    static final int PERMISSION_REQUEST_CODE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (!new PermissionsChecker(this).lacksPermissions(PermissionsChecker.PERMISSIONS)) {
            finish();
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle("Permissions needed")
                .setMessage("The camera, phone state, storage and location permissions are needed to mark attendance.")
                .setCancelable(false)
                .setPositiveButton("Ask again", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions();
                    }
                })
                .setNegativeButton("Close app", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.finishAffinity(PermissionsActivity.this);
                    }
                })
                .show();
    }
}
