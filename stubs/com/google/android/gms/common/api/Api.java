package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Api: an API that a client asks for.
 */
public class Api {
}
