/*
 * Draws a driving route on an AMap by extending RouteOverlay: segments turns each DriveStep's
 * polyline into one list of LatLng points, and segmentColor picks each segment's color. Marker
 * icons, titles and snippets are stored in base-class fields through setMarkerInfo.
 */
package com.dalvera.user.utils;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;

import java.util.ArrayList;
import java.util.List;

/**
 * 驾车路线。彩色线时各路段轮流使用几种颜色，便于分辨
 */
public class DriveRouteOverlay extends RouteOverlay {

    private static final int[] SEGMENT_COLORS = {0xFF37A1F5, 0xFF32C25A, 0xFFFFB400};

    private final DrivePath drivePath;
    private boolean colorfulLine = true;

    /**
     * throughPoints 为途经点（可为 null），路线本身已经过它们，不另外标出
     */
    public DriveRouteOverlay(Context context, AMap aMap, DrivePath drivePath, LatLonPoint start, LatLonPoint end,
                             List<LatLonPoint> throughPoints) {
        super(context, aMap, start, end);
        this.drivePath = drivePath;
    }

    public void setColorfulLine(boolean colorful) {
        this.colorfulLine = colorful;
    }

    /**
     * 起终点的图标、标题和说明
     */
    public void setMarkerInfo(int startIcon, int endIcon, String startTitle, String endTitle,
                              String endSnippet, String startSnippet) {
        // The parameter order puts endSnippet before startSnippet, so callers must pass them in
        // that order.
        this.startIcon = startIcon;
        this.endIcon = endIcon;
        this.startTitle = startTitle;
        this.endTitle = endTitle;
        this.endSnippet = endSnippet;
        this.startSnippet = startSnippet;
    }

    /**
     * 用给定的起终点图标画出路线，起点标记带标题和说明（信息窗显示）
     */
    public void addToMap(int startIcon, int endIcon, String title, String snippet) {
        // title and snippet go to the start marker; the end marker gets empty text.
        setMarkerInfo(startIcon, endIcon, title, "", "", snippet);
        addToMap();
    }

    @Override
    int segmentColor(int index) {
        // Colors cycle by step index, so steps 0, 3 and 6 share the first color; with colorfulLine
        // off every segment uses ROUTE_COLOR.
        return colorfulLine ? SEGMENT_COLORS[index % SEGMENT_COLORS.length] : ROUTE_COLOR;
    }

    @Override
    List<List<LatLng>> segments() {
        List<List<LatLng>> segments = new ArrayList<>();
        // One segment per step, in the order the path lists them.
        for (DriveStep step : drivePath.getSteps()) {
            segments.add(toLatLngs(step.getPolyline()));
        }
        return segments;
    }
}
