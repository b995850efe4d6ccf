// Stand-in for the Amap SDK's GeocodeSearch: reverse geocoding without map data, answered on the main thread.
// The only place it knows is the one the location setting names (see AMapLocationClient): a point
// within the query radius of it gets that city, address and POI; any other point gets "no result"
// (null, AMapException.CODE_AMAP_NO_RESULT).
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {

    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) throws AMapException {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        final RegeocodeResult result = regeocode(query);
        final int code = result != null ? AMapException.CODE_AMAP_SUCCESS : AMapException.CODE_AMAP_NO_RESULT;
        handler.post(() -> {
            if (listener != null) {
                listener.onRegeocodeSearched(result, code);
            }
        });
    }

    private static RegeocodeResult regeocode(RegeocodeQuery query) {
        AMapLocation place = AMapLocationClient.settingLocation();
        LatLonPoint point = query.getPoint();
        if (place == null || point == null) {
            return null;
        }
        float distance = AMapUtils.calculateLineDistance(new LatLng(point.getLatitude(), point.getLongitude()),
                new LatLng(place.getLatitude(), place.getLongitude()));
        if (distance > query.getRadius()) {
            return null;
        }
        List<PoiItem> pois = new ArrayList<>();
        if (!TextUtils.isEmpty(place.getPoiName())) {
            pois.add(new PoiItem("amap.location", new LatLonPoint(place.getLatitude(), place.getLongitude()),
                    place.getPoiName(), place.getAddress(), place.getCity(), place.getDistrict()));
        }
        return new RegeocodeResult(query, new RegeocodeAddress(place.getCity(), place.getAddress(), pois));
    }
}
