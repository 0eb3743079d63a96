/*
 * Shows long toasts on a given screen; every call to the factory makes a fresh instance bound to
 * the activity passed in.
 */
package com.app.sas_demo.api;

import android.app.Activity;
import android.widget.Toast;

/**
 * Short messages at the bottom of the given screen.
 */
public class CustomSnakeBar {

    Activity activity;

    private CustomSnakeBar(Activity activity) {
        this.activity = activity;
    }

    /**
     * No instance is cached, so each caller's toast belongs to its own activity.
     */
    public static CustomSnakeBar getCustomSnakeBarInstance(Activity activity) {
        return new CustomSnakeBar(activity);
    }

    public void showToast(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
    }
}
