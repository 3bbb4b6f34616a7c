/*
 * Builds an empty Thing; unlike the library's builder, it keeps no name or URL.
 */
package com.google.android.gms.appindexing;

import android.net.Uri;

/**
 * Stand-in (no-op) for Google App Indexing's Thing.
 */
public final class Thing {

    public static final class Builder {

        public Builder setName(String name) {
            return this;
        }

        public Builder setUrl(Uri url) {
            return this;
        }

        public Thing build() {
            return new Thing();
        }
    }
}
