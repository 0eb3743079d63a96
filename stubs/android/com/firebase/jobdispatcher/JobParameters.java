// Stand-in for the FirebaseJobDispatcher library (not served; kept minimal): what a JobService is
// told about the job it runs (nothing that the app reads).
package com.firebase.jobdispatcher;

public class JobParameters {

    JobParameters() {
    }
}
