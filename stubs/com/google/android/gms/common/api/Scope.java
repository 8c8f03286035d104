package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Scope: an access scope that a client asks for.
 */
public class Scope {
}
