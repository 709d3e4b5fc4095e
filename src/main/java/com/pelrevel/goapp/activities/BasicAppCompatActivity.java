package com.pelrevel.goapp.activities;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens: once a screen sets its layout, its views are looked up, its values
 * set and its click listeners attached, in that order.
 */
public class BasicAppCompatActivity extends AppCompatActivity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Views are looked up first because the later hooks write values into them and attach
        // listeners to them.
        initViews();
        initValues();
        initValuesInViews();
        setOnViewClickListener();
    }

    public void initViews() {
    }

    public void initValues() {
    }

    public void initValuesInViews() {
    }

    public void setOnViewClickListener() {
    }
}
