/*
 * Converts a search-service LatLonPoint to a map LatLng, copying latitude and longitude in the
 * same order.
 */
package com.dalvera.user.utils;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

/**
 * 坐标转换
 */
public final class CoordinateUtils {

    private CoordinateUtils() {
    }

    public static LatLng toLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }
}
