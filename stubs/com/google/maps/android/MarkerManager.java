// Stand-in for android-maps-utils' MarkerManager: only its marker Collection, which keeps markers in a list.
package com.google.maps.android;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MarkerManager {
    public static class Collection {
        private final List<Marker> markers = new ArrayList<>();
        private final java.util.Collection<Marker> view = Collections.unmodifiableCollection(markers);
        private GoogleMap.InfoWindowAdapter infoWindowAdapter;

        public java.util.Collection<Marker> getMarkers() {
            return view;
        }

        /**
         * Stored but never asked for a view, as no info windows open in this stub.
         */
        public void setOnInfoWindowAdapter(GoogleMap.InfoWindowAdapter adapter) {
            infoWindowAdapter = adapter;
        }

        public void add(Marker marker) {
            markers.add(marker);
        }

        public void clear() {
            markers.clear();
        }
    }
}
