// Stand-in for the FirebaseJobDispatcher library (not served; kept minimal): no scheduling
// constraints or retries; schedule(job) starts the job's JobService at once with startService
// (returning a failure code when the system refuses to start it).
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;

public class FirebaseJobDispatcher {

    public static final int SCHEDULE_RESULT_SUCCESS = 0;
    public static final int SCHEDULE_RESULT_FAILURE = 1;

    private final Context context;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.context = driver.getContext();
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public int schedule(Job job) {
        Intent intent = new Intent(context, job.getService());
        try {
            context.startService(intent);
        } catch (IllegalStateException e) {
            // Android 8+ refuses to start a service while the app is in the background.
            e.printStackTrace();
            return SCHEDULE_RESULT_FAILURE;
        }
        return SCHEDULE_RESULT_SUCCESS;
    }
}
