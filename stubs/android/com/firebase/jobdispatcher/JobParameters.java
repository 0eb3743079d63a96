// Stand-in for the FirebaseJobDispatcher library (not served; kept minimal): what a JobService is
// told about the job it runs (its tag).
package com.firebase.jobdispatcher;

public class JobParameters {

    private final String tag;

    JobParameters(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
