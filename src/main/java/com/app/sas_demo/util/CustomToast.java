package com.app.sas_demo.util;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

public class CustomToast {

    Activity activity;

    public CustomToast(Activity activity) {
        this.activity = activity;
    }

    /**
     * duration is Toast.LENGTH_SHORT or LENGTH_LONG; position 1 shows the toast in the middle of
     * the screen, any other value at the default place.
     */
    public void showToast(String msg, int duration, int position) {
        Toast toast = Toast.makeText(activity, msg, duration);
        if (position == 1) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }
}
