// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config, not served):
// com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings and its Builder, as the app
// builds them (a minimum interval between fetches).
package com.google.firebase.remoteconfig;

import java.util.concurrent.TimeUnit;

/**
 * Settings holding only the minimum fetch interval, which the builder defaults and checks is
 * non-negative; Firebase's class also keeps a fetch timeout, absent here.
 */
public class FirebaseRemoteConfigSettings {
    /** Firebase's default minimum interval between fetches: 12 hours. */
    static final long DEFAULT_MINIMUM_FETCH_INTERVAL_IN_SECONDS = TimeUnit.HOURS.toSeconds(12);

    private final long minimumFetchIntervalInSeconds;

    private FirebaseRemoteConfigSettings(Builder builder) {
        this.minimumFetchIntervalInSeconds = builder.minimumFetchIntervalInSeconds;
    }

    public long getMinimumFetchIntervalInSeconds() {
        return minimumFetchIntervalInSeconds;
    }

    public static class Builder {
        private long minimumFetchIntervalInSeconds = DEFAULT_MINIMUM_FETCH_INTERVAL_IN_SECONDS;

        public Builder setMinimumFetchIntervalInSeconds(long duration) {
            if (duration < 0L) {
                throw new IllegalArgumentException("Minimum interval between fetches has to be a non-negative number. "
                        + duration + " is an invalid argument");
            }
            this.minimumFetchIntervalInSeconds = duration;
            return this;
        }

        public long getMinimumFetchIntervalInSeconds() {
            return minimumFetchIntervalInSeconds;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(this);
        }
    }
}
