// Stand-in for Google Play services' LocationSettingsRequest: the requests whose settings are checked.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public final class LocationSettingsRequest {
    private final List<LocationRequest> requests = new ArrayList<>();
    private boolean alwaysShow;

    private LocationSettingsRequest() {
    }

    public static final class Builder {
        private final LocationSettingsRequest request = new LocationSettingsRequest();

        public Builder addLocationRequest(LocationRequest locationRequest) {
            request.requests.add(locationRequest);
            return this;
        }

        public Builder setAlwaysShow(boolean show) {
            request.alwaysShow = show;
            return this;
        }

        public LocationSettingsRequest build() {
            return request;
        }
    }
}
