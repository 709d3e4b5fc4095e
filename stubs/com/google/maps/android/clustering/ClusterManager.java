// Stand-in for android-maps-utils' ClusterManager: when the camera stops, groups items whose positions
// round to the same tenth of a degree and makes one marker per group or lone item.
package com.google.maps.android.clustering;

import android.content.Context;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.MarkerManager;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ClusterManager<T extends ClusterItem>
        implements GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener {
    private final List<T> items = new ArrayList<>();
    private final MarkerManager.Collection markerCollection = new MarkerManager.Collection();
    private final MarkerManager.Collection clusterMarkerCollection = new MarkerManager.Collection();
    private final Map<Marker, Cluster<T>> clusterMarkers = new HashMap<>();
    private final Map<Marker, T> itemMarkers = new HashMap<>();
    private OnClusterClickListener<T> clusterClickListener;
    private OnClusterItemClickListener<T> clusterItemClickListener;

    /**
     * Both arguments are ignored; markers go only into the two collections, never onto a map.
     */
    public ClusterManager(Context context, GoogleMap map) {
    }

    public void addItem(T item) {
        items.add(item);
    }

    public MarkerManager.Collection getMarkerCollection() {
        return markerCollection;
    }

    public MarkerManager.Collection getClusterMarkerCollection() {
        return clusterMarkerCollection;
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        clusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        clusterItemClickListener = listener;
    }

    @Override
    public void onCameraIdle() {
        markerCollection.clear();
        clusterMarkerCollection.clear();
        clusterMarkers.clear();
        itemMarkers.clear();
        Map<String, List<T>> groups = new LinkedHashMap<>();
        for (T item : items) {
            // Unlike the real distance-based clustering, zoom plays no part: latitudes 51.04 and
            // 50.96 both give 510 and share a group, while 51.06 gives 511.
            String key = Math.round(item.getPosition().latitude * 10) + ","
                    + Math.round(item.getPosition().longitude * 10);
            groups.computeIfAbsent(key, k -> new ArrayList<>()).add(item);
        }
        for (List<T> group : groups.values()) {
            T first = group.get(0);
            // Two items already form a cluster marker; the real default renderer clusters only
            // from four.
            if (group.size() > 1) {
                Marker marker = new Marker(first.getPosition(), String.valueOf(group.size()), null);
                clusterMarkers.put(marker, () -> group);
                clusterMarkerCollection.add(marker);
            } else {
                Marker marker = new Marker(first.getPosition(), first.getTitle(), first.getSnippet());
                itemMarkers.put(marker, first);
                markerCollection.add(marker);
            }
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Cluster<T> cluster = clusterMarkers.get(marker);
        if (cluster != null) {
            return clusterClickListener != null && clusterClickListener.onClusterClick(cluster);
        }
        T item = itemMarkers.get(marker);
        return item != null && clusterItemClickListener != null
                && clusterItemClickListener.onClusterItemClick(item);
    }

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }
}
