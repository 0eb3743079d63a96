// Stand-in for the FirebaseJobDispatcher library (not served; kept minimal): the driver only holds
// the Context the dispatcher starts job services from.
package com.firebase.jobdispatcher;

import android.content.Context;

public class GooglePlayDriver {

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }

    Context getContext() {
        return context;
    }
}
