/*
 * Builds an empty Action; unlike the library's builder, it keeps no argument given.
 */
package com.google.android.gms.appindexing;

/**
 * Stand-in (no-op) for Google App Indexing's Action.
 */
public final class Action {

    public static final String TYPE_VIEW             = "http://schema.org/ViewAction";
    public static final String STATUS_TYPE_COMPLETED = "http://schema.org/CompletedActionStatus";

    public static final class Builder {

        public Builder(String actionType) {
        }

        public Builder setObject(Thing object) {
            return this;
        }

        public Builder setActionStatus(String actionStatus) {
            return this;
        }

        public Action build() {
            return new Action();
        }
    }
}
