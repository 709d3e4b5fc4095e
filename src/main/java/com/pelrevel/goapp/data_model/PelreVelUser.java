/*
 * Stores the user as JSON under "user" in the app's preferences. When nothing is stored, get
 * parses "{}" into a User with default fields, and update replaces the whole entry.
 */
package com.pelrevel.goapp.data_model;

import android.content.Context;

import com.google.gson.Gson;
import com.pelrevel.goapp.manager.PreferenceManager;

/**
 * The signed-in user, stored on the device.
 */
public class PelreVelUser {

    private static final String USER = "user";

    public static User get(Context context) {
        return new Gson().fromJson(PreferenceManager.getPreferences(context).getString(USER, "{}"), User.class);
    }

    public static void update(Context context, User user) {
        PreferenceManager.getPreferences(context).edit().putString(USER, new Gson().toJson(user)).apply();
    }
}
