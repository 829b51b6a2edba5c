// Stand-in for Google Play services location (needs the Play services app): a circular area to watch.
package com.google.android.gms.location;

public final class Geofence {
}
