// Stand-in for the Amap SDK's RouteSearch: straight-line ride and drive routes, answered on the main thread.
// A route is the line between the two points, its haversine length and the time at a fixed speed
// (riding 15 km/h, driving 40 km/h); without both points the listener gets "no result"
// (null, AMapException.CODE_AMAP_NO_RESULT).
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RouteSearch {

    private static final double RIDE_SPEED = 15 / 3.6;
    private static final double DRIVE_SPEED = 40 / 3.6;

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int errorCode);

        void onDriveRouteSearched(DriveRouteResult result, int errorCode);

        void onWalkRouteSearched(WalkRouteResult result, int errorCode);

        void onRideRouteSearched(RideRouteResult result, int errorCode);
    }

    public static class FromAndTo {
        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }

        public LatLonPoint getFrom() {
            return from;
        }

        public LatLonPoint getTo() {
            return to;
        }
    }

    public static class RideRouteQuery {
        private final FromAndTo fromAndTo;
        private final int mode;

        /**
         * Mode is stored but never read, so every ride mode gives the same straight line.
         */
        public RideRouteQuery(FromAndTo fromAndTo, int mode) {
            this.fromAndTo = fromAndTo;
            this.mode = mode;
        }
    }

    public static class DriveRouteQuery {
        private final FromAndTo fromAndTo;
        private final int mode;

        /**
         * Waypoints, avoid polygons and the avoided road are dropped, and mode is never read, so
         * the route stays one straight line, whereas the SDK plans around them.
         */
        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                               List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
            this.mode = mode;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    public RouteSearch(Context context) throws AMapException {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    /**
     * The result is built on the calling thread and only the listener call is posted, unlike the
     * SDK, which fetches the route over the network off the calling thread.
     */
    public void calculateRideRouteAsyn(RideRouteQuery query) {
        FromAndTo points = query.fromAndTo;
        RideRouteResult result = null;
        if (hasBoth(points)) {
            float distance = distance(points);
            RidePath path = new RidePath(distance, Math.round(distance / RIDE_SPEED), line(points));
            result = new RideRouteResult(points.from, points.to, Collections.singletonList(path));
        }
        final RideRouteResult answer = result;
        handler.post(() -> {
            if (listener != null) {
                listener.onRideRouteSearched(answer, code(answer));
            }
        });
    }

    public void calculateDriveRouteAsyn(DriveRouteQuery query) {
        FromAndTo points = query.fromAndTo;
        DriveRouteResult result = null;
        if (hasBoth(points)) {
            float distance = distance(points);
            DrivePath path = new DrivePath(distance, Math.round(distance / DRIVE_SPEED), line(points));
            result = new DriveRouteResult(points.from, points.to, Collections.singletonList(path));
        }
        final DriveRouteResult answer = result;
        handler.post(() -> {
            if (listener != null) {
                listener.onDriveRouteSearched(answer, code(answer));
            }
        });
    }

    private static boolean hasBoth(FromAndTo points) {
        return points != null && points.from != null && points.to != null;
    }

    private static float distance(FromAndTo points) {
        return AMapUtils.calculateLineDistance(new LatLng(points.from.getLatitude(), points.from.getLongitude()),
                new LatLng(points.to.getLatitude(), points.to.getLongitude()));
    }

    private static List<LatLonPoint> line(FromAndTo points) {
        return Arrays.asList(points.from, points.to);
    }

    private static int code(Object result) {
        return result != null ? AMapException.CODE_AMAP_SUCCESS : AMapException.CODE_AMAP_NO_RESULT;
    }
}
