/*
 * Stand-in for Google Play services (not served here): only the members the driver app calls.
 */
package com.google.android.gms.common.api;

public class Api {
}
