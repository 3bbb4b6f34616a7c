package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

/**
 * Stand-in (no-op) for Google App Indexing's AppIndex.
 */
public final class AppIndex {

    public static final Api API = new Api();

    public static final AppIndexApi AppIndexApi = new AppIndexApi();
}
