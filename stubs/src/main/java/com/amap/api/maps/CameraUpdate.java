// Stand-in for the Amap SDK's CameraUpdate: a change of the map camera (centre, zoom, or a box to fit).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdate {

    private static final float MIN_ZOOM = 3, MAX_ZOOM = 20;

    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The camera after this update, for a map of the given size in pixels; NaN zoom keeps the current one. */
    CameraPosition apply(CameraPosition current, int width, int height) {
        if (bounds != null) {
            LatLng center = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                    (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
            return new CameraPosition(center, fitZoom(current.zoom, width - 2 * padding, height - 2 * padding));
        }
        float newZoom = Float.isNaN(zoom) ? current.zoom : Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        return new CameraPosition(target != null ? target : current.target, newZoom);
    }

    /** The largest zoom (256-pixel Mercator tiles) at which the bounds fit in width x height. */
    private float fitZoom(float currentZoom, int width, int height) {
        if (width <= 0 || height <= 0) {
            return currentZoom;
        }
        double lngFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
        double latFraction = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
        double zoomX = Math.log(width / (256 * lngFraction)) / Math.log(2);
        double zoomY = Math.log(height / (256 * latFraction)) / Math.log(2);
        return (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.min(zoomX, zoomY)));
    }

    private static double mercatorY(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }
}
