// Stand-in for Google Play services' SettingsApi: reports whether any platform location provider is on.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class SettingsApi {
    SettingsApi() {
    }

    /**
     * Request ignored, so RESOLUTION_REQUIRED never comes, unlike Play services.
     */
    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
            LocationSettingsRequest request) {
        LocationManager manager =
                (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        int code = LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE;
        for (String provider : manager.getAllProviders()) {
            if (manager.isProviderEnabled(provider)) {
                code = LocationSettingsStatusCodes.SUCCESS;
            }
        }
        return new PendingResult<>(new LocationSettingsResult(new Status(code)));
    }
}
