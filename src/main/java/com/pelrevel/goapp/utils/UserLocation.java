package com.pelrevel.goapp.utils;

import android.content.Context;
import android.location.Location;

import com.pelrevel.goapp.data_model.PelreVelUser;
import com.pelrevel.goapp.data_model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TreeMap;

/**
 * Distances between this device and the other users.
 */
public class UserLocation {

    /**
     * The distance from the given location to the user, as text in kilometres.
     */
    public static String getLocation(Context context, Location location, User user) {
        // A missing device location or coordinate gives "" rather than a distance.
        if (location == null || user.getLatitude() == null || user.getLongitude() == null) {
            return "";
        }
        // Metres are turned into kilometres with one decimal, using the US locale for a dot: 1234
        // m gives "1.2 km".
        return String.format(Locale.US, "%.1f km", distance(location.getLatitude(), location.getLongitude(), user) / 1000);
    }

    private static float distance(double latitude, double longitude, User user) {
        // distanceBetween writes the metres into the first slot.
        float[] results = new float[1];
        Location.distanceBetween(latitude, longitude, user.getLatitude(), user.getLongitude(), results);
        return results[0];
    }

    /**
     * Measures the distance to every other user that has coordinates and hands the results to
     * the callbacks before returning.
     */
    public static void getNearestUser(Context context, double latitude, double longitude, HashMap<String, User> users, com.pelrevel.goapp.interfaces.Location callback) {
        String myCell = PelreVelUser.get(context).getCell();
        HashMap<String, Float> distanceMap = new HashMap<>();
        // The first measured distance always replaces this starting value.
        float nearest = Float.MAX_VALUE;
        for (User user : users.values()) {
            // This device's own user and anyone without both coordinates are skipped.
            if (user.getLatitude() != null && user.getLongitude() != null && !user.getCell().equals(myCell)) {
                float distance = distance(latitude, longitude, user);
                distanceMap.put(user.getCell(), distance);
                nearest = Math.min(nearest, distance);
            }
        }
        // With nobody measured, nearest is still Float.MAX_VALUE, so it is not reported.
        if (!distanceMap.isEmpty()) {
            callback.nearestUserDistance(nearest);
        }
        // Called even when empty. A HashMap has no order, so any sorting is the caller's.
        callback.sortedDistanceList(distanceMap);
    }

    /**
     * The given users that the map holds, in the order of its keys; each user once.
     */
    public static ArrayList<User> getUsers(TreeMap<String, Float> userDistanceMap, ArrayList<User> users) {
        ArrayList<User> sortedUsers = new ArrayList<>();
        // Cost is keys times users. A cell with no matching user is skipped, and only the first
        // user with a cell is taken.
        for (String cell : userDistanceMap.keySet()) {
            for (User user : users) {
                if (user.getCell().equals(cell)) {
                    sortedUsers.add(user);
                    break;
                }
            }
        }
        return sortedUsers;
    }
}
