/*
 * Base for a planned route on an AMap: subclasses supply the route as ordered point segments, and
 * addToMap draws one polyline per segment plus start, end and optional node markers. Every marker
 * and polyline it adds is recorded in markers and lines, so removeFromMap removes exactly those
 * and nothing else on the map. addToMap clears first, so calling it again redraws rather than
 * stacking copies. zoomToSpan calls segments() again and fits the camera around those points and
 * both endpoints.
 */
package com.dalvera.user.utils;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.dalvera.user.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图上的一条规划路线：路线、起终点和途经节点的标记。只移除自己加上去的标记和线。
 */
abstract class RouteOverlay {

    static final int ROUTE_COLOR = 0xFF37A1F5;
    static final float ROUTE_WIDTH = 18f;

    protected final Context context;
    protected final AMap aMap;
    protected final LatLng startPoint;
    protected final LatLng endPoint;

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> lines = new ArrayList<>();

    private boolean nodeIconVisible = true;
    /**
     * Package-private so subclasses can set icons and titles before addToMap; an empty title means
     * that marker opens no info window.
     */
    int startIcon = R.drawable.start_send_gps_icon;
    int endIcon = R.drawable.end_send_gps_icon;
    String startTitle = "";
    String startSnippet = "";
    String endTitle = "";
    String endSnippet = "";

    /**
     * Start and end are converted once here; both must be non-null, since their coordinates are
     * read immediately.
     */
    RouteOverlay(Context context, AMap aMap, LatLonPoint start, LatLonPoint end) {
        this.context = context;
        this.aMap = aMap;
        this.startPoint = toLatLng(start);
        this.endPoint = toLatLng(end);
    }

    /**
     * 每一段路线的点（按顺序）
     */
    abstract List<List<LatLng>> segments();

    /**
     * 各段路线的颜色
     */
    int segmentColor(int index) {
        // The same colour for every index; a subclass overrides this to colour segments
        // differently.
        return ROUTE_COLOR;
    }

    public void setNodeIconVisible(boolean visible) {
        this.nodeIconVisible = visible;
    }

    /**
     * 画出路线（先移除本路线已画的内容）；起终点标记有标题时显示其信息窗，终点优先
     */
    public void addToMap() {
        removeFromMap();
        List<List<LatLng>> segments = segments();
        for (int i = 0; i < segments.size(); i++) {
            // Copied so that adding the endpoints never changes the list that segments() returned.
            List<LatLng> points = new ArrayList<>(segments.get(i));
            // The first segment is prefixed with the start point and the last is suffixed with the
            // end point, joining the line to the markers; with a single segment [A,B] both happen,
            // giving [start,A,B,end].
            if (i == 0) {
                points.add(0, startPoint);
            }
            if (i == segments.size() - 1) {
                points.add(endPoint);
            }
            lines.add(aMap.addPolyline(new PolylineOptions().addAll(points).width(ROUTE_WIDTH).color(segmentColor(i))));
            // Node markers sit on the first point of the original segment, not on the added start
            // point, and are skipped for empty segments.
            if (nodeIconVisible && !segments.get(i).isEmpty()) {
                markers.add(aMap.addMarker(new MarkerOptions().position(segments.get(i).get(0))));
            }
        }
        // With no segments, a straight start-to-end line is still drawn, always in ROUTE_COLOR
        // because segmentColor is not consulted.
        if (segments.isEmpty()) {
            lines.add(aMap.addPolyline(new PolylineOptions().add(startPoint, endPoint).width(ROUTE_WIDTH).color(ROUTE_COLOR)));
        }
        Marker start = addMarker(startPoint, startIcon, startTitle, startSnippet);
        Marker end = addMarker(endPoint, endIcon, endTitle, endSnippet);
        // Only one info window opens; when both titles are set, the end marker's wins.
        if (!endTitle.isEmpty()) {
            end.showInfoWindow();
        } else if (!startTitle.isEmpty()) {
            start.showInfoWindow();
        }
    }

    public void removeFromMap() {
        for (Marker marker : markers) {
            marker.remove();
        }
        for (Polyline line : lines) {
            line.remove();
        }
        // Cleared after removal so that a second call, or the clear at the top of addToMap, does
        // nothing more.
        markers.clear();
        lines.clear();
    }

    /**
     * 移动镜头，使整条路线可见
     */
    public void zoomToSpan() {
        LatLngBounds.Builder builder = LatLngBounds.builder().include(startPoint).include(endPoint);
        for (List<LatLng> segment : segments()) {
            for (LatLng point : segment) {
                builder.include(point);
            }
        }
        // The bounds always hold at least the two endpoints and are passed with a padding of 100
        // around them.
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
    }

    private Marker addMarker(LatLng position, int icon, String title, String snippet) {
        // The icon resource is decoded into a new bitmap for each marker; the marker is recorded
        // so removeFromMap will take it off.
        Marker marker = aMap.addMarker(new MarkerOptions().position(position)
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), icon)))
                .title(title).snippet(snippet));
        markers.add(marker);
        return marker;
    }

    static LatLng toLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    /**
     * Keeps the input order; an empty list gives an empty list.
     */
    static List<LatLng> toLatLngs(List<LatLonPoint> points) {
        List<LatLng> result = new ArrayList<>();
        for (LatLonPoint point : points) {
            result.add(toLatLng(point));
        }
        return result;
    }
}
