/*
 * Starts the given activity class from the held activity with an explicit intent. With finishThis
 * set, it also finishes the current one so that Back does not return to it.
 */
package com.app.sas_demo.util;

import android.app.Activity;
import android.content.Intent;

public class OpenActivity {

    Activity activity;

    public OpenActivity(Activity activity) {
        this.activity = activity;
    }

    public void open(Class<?> activityClass, boolean finishThis) {
        activity.startActivity(new Intent(activity, activityClass));
        if (finishThis) {
            activity.finish();
        }
    }
}
