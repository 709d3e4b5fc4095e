/*
 * Wraps one private preferences file, which PelreVelUser also uses for the stored user, with
 * static getters and setters for a few keys.
 */
package com.pelrevel.goapp.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings: the licence agreement, the push token and the last known position.
 */
public class PreferenceManager {

    private static final String PREFERENCES = "PelreVel";
    private static final String LICENSE_AGREED = "licenseAgreed";
    private static final String INSTANCE_ID_TOKEN = "instanceIdToken";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void toShowLicense(Context context, boolean agreed) {
        getPreferences(context).edit().putBoolean(LICENSE_AGREED, agreed).apply();
    }

    /**
     * False until toShowLicense(context, true) has been called, so a new install starts at the
     * licence.
     */
    public static boolean isLicenseAgreed(Context context) {
        return getPreferences(context).getBoolean(LICENSE_AGREED, false);
    }

    /**
     * Gives "" when no token has been stored.
     */
    public static String getInstanceIdToken(Context context) {
        return getPreferences(context).getString(INSTANCE_ID_TOKEN, "");
    }

    /**
     * Both values go in one edit, so they are saved together, and they are stored as text rather
     * than numbers.
     */
    public static void updateLatLongOfUser(Context context, String latitude, String longitude) {
        getPreferences(context).edit().putString(LATITUDE, latitude).putString(LONGITUDE, longitude).apply();
    }
}
