package com.google.android.gms.common.api;

/**
 * Stand-in (no-op) for Google Play services' Api: names an API added to a GoogleApiClient.
 */
public final class Api {
}
