package com.pelrevel.goapp.utils;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.pelrevel.goapp.data_model.User;

/**
 * A user on the map: their position, with their name and distance for the marker.
 */
public class MyClusterItem implements ClusterItem {

    /**
     * Fixed when the item is made. Later changes to the user's coordinates do not move it.
     */
    private final LatLng position;
    private final User user;

    public MyClusterItem(LatLng position, User user) {
        this.position = position;
        this.user = user;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getTitle() {
        return user.getUsername();
    }

    @Override
    public String getSnippet() {
        // The distance text, empty until the map sets it.
        return user.getLocation();
    }

    public User getUser() {
        return user;
    }
}
