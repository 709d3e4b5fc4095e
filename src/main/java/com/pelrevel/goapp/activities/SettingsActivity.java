package com.pelrevel.goapp.activities;

/**
 * Holds whether the account was deleted; registration resets it and reads it before creating a
 * new user.
 */
public class SettingsActivity {

    /**
     * Static, so it lasts only while the process lives and starts false again.
     */
    public static Boolean ifAccountDelete = false;
}
