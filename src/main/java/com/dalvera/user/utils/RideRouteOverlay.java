/*
 * Draws a cycling route from an AMap RidePath, turning each ride step's polyline into one segment
 * that RouteOverlay draws. Callers choose marker icons by order category through drawRoute or
 * explicitly through drawSegments. Both set the inherited icon and title fields before calling
 * addToMap, which reads them, so each redraw uses the latest choice.
 */
package com.dalvera.user.utils;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.RidePath;
import com.amap.api.services.route.RideStep;
import com.dalvera.user.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 骑行路线。起点图标按订单分类：帮我买（135）是购买点，其余是发货点
 */
public class RideRouteOverlay extends RouteOverlay {

    private final RidePath ridePath;

    public RideRouteOverlay(Context context, AMap aMap, RidePath ridePath, LatLonPoint start, LatLonPoint end) {
        super(context, aMap, start, end);
        this.ridePath = ridePath;
    }

    public void setCateId(String cateId) {
        // Every category other than "135", null included, gets the send-point icon; calling equals
        // on the literal keeps a null cateId from throwing.
        startIcon = "135".equals(cateId) ? R.drawable.buy_icon : R.drawable.start_send_gps_icon;
    }

    /**
     * 按订单分类画出路线
     */
    public void drawRoute(String cateId) {
        setCateId(cateId);
        addToMap();
    }

    /**
     * 用给定的起终点图标画出路线，起点标记带标题和说明（信息窗显示）
     */
    public void drawSegments(int startIcon, int endIcon, String title, String snippet) {
        this.startIcon = startIcon;
        this.endIcon = endIcon;
        this.startTitle = title;
        this.startSnippet = snippet;
        addToMap();
    }

    @Override
    List<List<LatLng>> segments() {
        // One segment per step, in step order; a path with no steps gives an empty list, which
        // addToMap draws as a straight start-to-end line.
        List<List<LatLng>> segments = new ArrayList<>();
        for (RideStep step : ridePath.getSteps()) {
            segments.add(toLatLngs(step.getPolyline()));
        }
        return segments;
    }
}
