/*
 * Home-map contract: a signal that the map is moving, the settled centre as a coordinate JSON
 * string, the AMap reverse-geocode result, and nearby riders or a failure message.
 */
package com.dalvera.user.mvp.view;

import com.amap.api.services.geocoder.RegeocodeResult;

import org.json.JSONObject;

/**
 * 首页地图：移动、定位、逆地理编码、附近骑手
 */
public interface LocationCallbackView {
    /** 地图移动中，正在搜索 */
    void onCameraMoving();

    /** 地图停下后的中心坐标 JSON */
    void onLocationChanged(String location);

    void showRegeocodeResult(RegeocodeResult result);

    /** 附近骑手 */
    void showNearbyProviders(JSONObject data);

    /** 附近骑手获取失败 */
    void onSearchFailed(String message);
}
