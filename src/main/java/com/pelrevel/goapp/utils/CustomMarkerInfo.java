/*
 * Builds the whole window over a map marker from the user_row layout, putting the marker's title
 * in the name view and its snippet in the detail view.
 */
package com.pelrevel.goapp.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.pelrevel.goapp.R;

/**
 * The window shown over a user's marker: their name and distance.
 */
public class CustomMarkerInfo implements GoogleMap.InfoWindowAdapter {

    private final Context context;

    public CustomMarkerInfo(Context context) {
        this.context = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        View view = LayoutInflater.from(context).inflate(R.layout.user_row, null);
        ((TextView) view.findViewById(R.id.name)).setText(marker.getTitle());
        ((TextView) view.findViewById(R.id.detail)).setText(marker.getSnippet());
        return view;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // The map asks for contents only when getInfoWindow returns null, which it never does
        // here.
        return null;
    }
}
