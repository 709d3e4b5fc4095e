/*
 * Shows another user's name and, when the caller says a location exists, centres a map on it;
 * otherwise it reveals an error text. The map is requested from the layout's fragment, and
 * onMapReady positions the camera once the map is ready, so the camera step runs only in the "ok"
 * case.
 */
package com.pelrevel.goapp.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.pelrevel.goapp.R;

/**
 * Shows where a user is: started with "user" as "ok" and their coordinates in "x_coordinate"
 * (latitude) and "y_coordinate" (longitude), or "loc_err" when they have none; "uName" is the
 * name.
 */
public class UserLocationActivity extends BasicAppCompatActivity implements OnMapReadyCallback {

    TextView userName, locationError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_location);
    }

    @Override
    public void initViews() {
        super.initViews();
        userName = findViewById(R.id.userName);
        locationError = findViewById(R.id.locationError);
    }

    @Override
    public void initValuesInViews() {
        super.initValuesInViews();
        userName.setText(getIntent().getStringExtra("uName"));
        // Comparing from the literal also treats a missing "user" extra as having no location,
        // which shows the error text.
        if ("ok".equals(getIntent().getStringExtra("user"))) {
            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        } else {
            locationError.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // A missing coordinate falls back to 0, so with no extras the camera goes to latitude 0,
        // longitude 0.
        LatLng position = new LatLng(getIntent().getDoubleExtra("x_coordinate", 0), getIntent().getDoubleExtra("y_coordinate", 0));
        // Moves the camera at once, without animation, to zoom 15.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
    }
}
