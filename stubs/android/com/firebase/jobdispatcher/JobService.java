// Stand-in for the FirebaseJobDispatcher library (not served; kept minimal): a Service that runs a
// job when started by FirebaseJobDispatcher.schedule: onStartJob is called at once, and the service
// stops itself when onStartJob returns false (no work left running).
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean moreWork = onStartJob(new JobParameters());
        if (!moreWork) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
