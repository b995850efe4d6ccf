/*
 * Wraps the AMap location client for continuous positioning and follows each successful fix with a
 * reverse-geocode lookup. requestLocation builds one client lazily and starts it. Each fix then
 * goes through handleLocation, which passes it first to the map's my-location layer (when the map
 * has activated this source), then to the caller, and then to regeocode. The callback and the map
 * listener are shared fields, so the most recent requestLocation or activate call decides who
 * hears later fixes. Updates continue until stopLocation releases the client.
 */
package com.dalvera.user.utils;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.LocationSource;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import app.callback.LocationCallback;

/**
 * 高德定位：持续定位（每 2 秒）直到 stopLocation，每次定位后再逆地理编码出周边地址。
 * 作为地图的 LocationSource 时，定位结果也交给地图的我的位置图层。
 */
public class AMapLocationUtils implements LocationSource {

    private static final long INTERVAL = 2000;
    private static final float REGEOCODE_RADIUS = 200;

    private final Context context;
    private AMapLocationClient client;
    private LocationCallback callback;
    private OnLocationChangedListener mapListener;

    public AMapLocationUtils(Context context) {
        // The application context is kept so that this object, and the client built from it, do
        // not hold on to a calling Activity.
        this.context = context.getApplicationContext();
    }

    public void requestLocation(LocationCallback locationCallback) {
        this.callback = locationCallback;
        // The client is built only once. A later requestLocation just swaps the callback and
        // starts the same client again.
        if (client == null) {
            client = new AMapLocationClient(context);
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setOnceLocation(false);
            option.setInterval(INTERVAL);
            option.setNeedAddress(true);
            client.setLocationOption(option);
            client.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation location) {
                    handleLocation(location);
                }
            });
        }
        client.startLocation();
    }

    public void stopLocation() {
        if (client != null) {
            client.stopLocation();
            // Destroying the client and clearing the field means the next requestLocation builds a
            // fresh client with the same options.
            client.onDestroy();
            client = null;
        }
    }

    private void handleLocation(AMapLocation location) {
        // When requestLocation was given null, every fix is dropped here, including the map
        // update.
        if (callback == null) {
            return;
        }
        // A non-zero error code is reported and processing stops, so the map layer and the
        // geocoder only see fixes that succeeded.
        if (location.getErrorCode() != 0) {
            callback.onError(location.getErrorInfo());
            return;
        }
        if (mapListener != null) {
            mapListener.onLocationChanged(location);
        }
        callback.onLocationChanged(location, mapListener, location.getAddress());
        regeocode(location);
    }

    private void regeocode(AMapLocation location) {
        // Captured now so the geocode answer goes to the callback that was current when this fix
        // arrived, even if requestLocation replaces it before the search returns.
        final LocationCallback target = callback;
        try {
            GeocodeSearch search = new GeocodeSearch(context);
            search.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                @Override
                public void onRegeocodeSearched(RegeocodeResult result, int code) {
                    if (code == AMapException.CODE_AMAP_SUCCESS && result != null) {
                        target.onRegeocodeResult(result, "");
                    } else {
                        target.onError("获取地址失败");
                    }
                }

                @Override
                public void onGeocodeSearched(GeocodeResult result, int code) {
                }
            });
            // Searches within 200 metres of the fix, using AMap's own coordinate type. At the 2000
            // ms interval, this starts one search roughly every 2 seconds while location is
            // running.
            search.getFromLocationAsyn(new RegeocodeQuery(
                    new LatLonPoint(location.getLatitude(), location.getLongitude()),
                    REGEOCODE_RADIUS, GeocodeSearch.AMAP));
        } catch (AMapException e) {
            target.onError(e.getMessage());
        }
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        mapListener = listener;
    }

    @Override
    public void deactivate() {
        mapListener = null;
    }
}
