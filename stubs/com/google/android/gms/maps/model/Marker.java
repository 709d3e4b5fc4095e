// Stand-in for Google Play services' Marker: a map pin's position, title and snippet.
package com.google.android.gms.maps.model;

public class Marker {
    private final LatLng position;
    private final String title;
    private final String snippet;

    /**
     * Public here; Maps markers come only from GoogleMap.addMarker.
     */
    public Marker(LatLng position, String title, String snippet) {
        this.position = position;
        this.title = title;
        this.snippet = snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }
}
