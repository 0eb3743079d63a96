package com.app.sas_demo.util;

import android.app.Activity;

/**
 * The soft keyboard helper each screen holds.
 */
public class HideShowKeypad {

    Activity activity;

    public HideShowKeypad(Activity activity) {
        this.activity = activity;
    }
}
