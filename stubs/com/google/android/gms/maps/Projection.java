/*
 * Stand-in for Google Maps' Projection: a flat linear mapping around the camera target, which sits
 * in the middle of the map view; 256 pixels span 360 degrees at zoom 0.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public final class Projection {

    private final LatLng target;
    private final double pixelsPerDegree;
    private final int centerX;
    private final int centerY;

    Projection(LatLng target, float zoom, int width, int height) {
        this.target = target;
        pixelsPerDegree = 256 * Math.pow(2, zoom) / 360;
        centerX = width / 2;
        centerY = height / 2;
    }

    /**
     * Latitude is linear here, unlike the real map's Mercator projection, so points far from the
     * target land elsewhere.
     */
    public Point toScreenLocation(LatLng location) {
        return new Point(
                (int) Math.round(centerX + (location.longitude - target.longitude) * pixelsPerDegree),
                (int) Math.round(centerY - (location.latitude - target.latitude) * pixelsPerDegree));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(target.latitude + (centerY - point.y) / pixelsPerDegree,
                target.longitude + (point.x - centerX) / pixelsPerDegree);
    }
}
