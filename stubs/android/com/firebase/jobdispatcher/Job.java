// Stand-in for the FirebaseJobDispatcher library (not served; kept minimal): a job is the JobService
// class to run (its tag is taken and not used).
package com.firebase.jobdispatcher;

public class Job {

    private final Class<? extends JobService> service;

    Job(Class<? extends JobService> service) {
        this.service = service;
    }

    public Class<? extends JobService> getService() {
        return service;
    }

    public static class Builder {

        private Class<? extends JobService> service;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            return this;
        }

        public Job build() {
            if (service == null) {
                throw new IllegalStateException("A job needs a service");
            }
            return new Job(service);
        }
    }
}
