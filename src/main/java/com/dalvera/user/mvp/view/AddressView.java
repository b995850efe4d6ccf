/*
 * Callbacks through which a presenter hands results back to the address-picking screen: map
 * movement, reverse geocoding, nearby POIs and nearby riders. Each method carries one result or
 * one error.
 */
package com.dalvera.user.mvp.view;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.geocoder.RegeocodeResult;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 地址选择页：地图移动、逆地理编码、附近 POI 和附近骑手
 */
public interface AddressView {
    void showError(String error);

    void hideKeyboard();

    /** 地图开始移动，正在定位 */
    void onLocating();

    /**
     * Receives the AMap reverse-geocode result as the search returned it.
     */
    void onRegeocodeResult(RegeocodeResult result);

    /** 附近的 POI */
    void onShowNearPoi(List<Map<String, Object>> list);

    /** 附近骑手 */
    void onNearShopsLoaded(JSONObject result);

    /** 定位到当前位置 */
    void onCameraChanged(LatLng target, CameraPosition position, String address, String city);
}
