/*
 * Stand-in for Google Maps' Marker: a copy of the options it was added with (the app reuses one
 * MarkerOptions for every marker); nothing is drawn.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final String title;
    private final String snippet;
    private LatLng position;

    public Marker(MarkerOptions options) {
        title = options.title;
        snippet = options.snippet;
        position = options.position;
    }

    public String getTitle() {
        return title;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }
}
