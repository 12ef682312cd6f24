// Stand-in for Play services' GCM Network Manager periodic task (play-services-gcm, not served):
// it keeps the service and tag; the timing and condition settings are accepted and not used.
package com.google.android.gms.gcm;

/**
 * build checks nothing, and a missing service fails with NullPointerException, while Play services
 * rejects a missing service or period with IllegalArgumentException.
 */
public class PeriodicTask extends Task {
    PeriodicTask(Builder builder) {
        super(builder.service.getName(), builder.tag);
    }

    public static class Builder {
        private Class<? extends GcmTaskService> service;
        private String tag;

        public Builder setService(Class<? extends GcmTaskService> service) { this.service = service; return this; }
        public Builder setTag(String tag) { this.tag = tag; return this; }
        public Builder setPeriod(long seconds) { return this; }
        public Builder setFlex(long seconds) { return this; }
        public Builder setPersisted(boolean persisted) { return this; }
        public Builder setUpdateCurrent(boolean updateCurrent) { return this; }
        public Builder setRequiresCharging(boolean requiresCharging) { return this; }
        public Builder setRequiredNetwork(int networkState) { return this; }

        public PeriodicTask build() {
            return new PeriodicTask(this);
        }
    }
}
