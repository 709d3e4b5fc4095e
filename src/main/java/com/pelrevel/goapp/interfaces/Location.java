package com.pelrevel.goapp.interfaces;

import java.util.HashMap;

/**
 * Results of measuring the distances from this device to the other users.
 */
public interface Location {

    void get(android.location.Location value);

    /**
     * Called only when at least one other user was measured.
     */
    void nearestUserDistance(float distance);

    /**
     * Called every time, even with an empty map.
     */
    void sortedDistanceList(HashMap<String, Float> distanceMap);
}
