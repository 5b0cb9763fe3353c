// Stand-in for the fused location provider's LocationRequest (play-services-location): how precise
// and how often.
package com.google.android.gms.location;

public final class LocationRequest {
    final int priority;
    final long intervalMillis;

    LocationRequest(int priority, long intervalMillis) {
        this.priority = priority;
        this.intervalMillis = intervalMillis;
    }

    public static final class Builder {
        private final int priority;
        private final long intervalMillis;

        /**
         * Takes any values, while the library's builder throws IllegalArgumentException for a
         * negative interval.
         */
        public Builder(int priority, long intervalMillis) {
            this.priority = priority;
            this.intervalMillis = intervalMillis;
        }

        public LocationRequest build() {
            return new LocationRequest(priority, intervalMillis);
        }
    }
}
