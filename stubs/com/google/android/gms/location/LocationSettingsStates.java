// Stand-in for Google Play services' LocationSettingsStates: carries nothing here.
package com.google.android.gms.location;

public final class LocationSettingsStates {
}
