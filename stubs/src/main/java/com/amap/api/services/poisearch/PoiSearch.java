// Stand-in for the Amap SDK's PoiSearch: keyword search without place data, answered on the main thread.
// The only place it knows is the one the location setting names (see AMapLocationClient); it is
// found when its POI name or address contains the keyword (or the keyword contains its name), its
// city matches the query's city, no category is asked for, it lies inside the bound (radius <= 0:
// no limit) and page 1 is asked for. Otherwise the listener gets "no result"
// (null, AMapException.CODE_AMAP_NO_RESULT).
package com.amap.api.services.poisearch;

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

public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String query;
        private final String ctgr;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 1;

        public Query(String query, String ctgr, String city) {
            this.query = query;
            this.ctgr = ctgr;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;

        public SearchBound(LatLonPoint center, int radius) {
            this.center = center;
            this.radius = radius;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) throws AMapException {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        final PoiResult result = search();
        final int code = result != null ? AMapException.CODE_AMAP_SUCCESS : AMapException.CODE_AMAP_NO_RESULT;
        handler.post(() -> {
            if (listener != null) {
                listener.onPoiSearched(result, code);
            }
        });
    }

    private PoiResult search() {
        AMapLocation place = AMapLocationClient.settingLocation();
        String keyword = query.query;
        if (place == null || TextUtils.isEmpty(keyword) || !TextUtils.isEmpty(query.ctgr)
                || query.pageNum > 1 || query.pageSize < 1) {
            return null;
        }
        String name = place.getPoiName();
        boolean named = name.contains(keyword) || place.getAddress().contains(keyword)
                || (!name.isEmpty() && keyword.contains(name));
        String city = place.getCity();
        boolean inCity = TextUtils.isEmpty(query.city) || city.isEmpty()
                || city.contains(query.city) || query.city.contains(city);
        boolean inBound = bound == null || bound.center == null || bound.radius <= 0
                || AMapUtils.calculateLineDistance(new LatLng(bound.center.getLatitude(), bound.center.getLongitude()),
                new LatLng(place.getLatitude(), place.getLongitude())) <= bound.radius;
        if (!named || !inCity || !inBound) {
            return null;
        }
        ArrayList<PoiItem> pois = new ArrayList<>();
        pois.add(new PoiItem("amap.location", new LatLonPoint(place.getLatitude(), place.getLongitude()),
                name.isEmpty() ? place.getAddress() : name, place.getAddress(), city, place.getDistrict()));
        return new PoiResult(query, pois);
    }
}
