/*
 * Runs as a scheduled job, only logs one line, and tells the dispatcher that no work remains.
 */
package com.app.sas_demo.fcm;

import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

/**
 * Job service for scheduled work; currently only logs.
 */
public class MyJobService extends JobService {

    private static final String TAG = "MyJobService";

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Log.d(TAG, "Performing long running task in scheduled job");
        // False means the job finished inside this call, so the dispatcher holds nothing open.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}
