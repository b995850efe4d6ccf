/*
 * Backs an address picker built on an AMap map. Camera movement, reverse geocoding, keyword POI
 * search, the device's location fix and server lookups for nearby providers and past addresses all
 * report to an AddressView. When the camera stops, its centre is reverse geocoded. A result with a
 * city and at least one POI sets userLocation from the first POI and then triggers
 * loadNearbyProviders. locateCurrent reaches the same provider lookup from a device fix, while
 * searchPoi fills poiList for the view. The presenter registers itself as the listener for
 * geocoding, camera and POI events, so all those SDK callbacks arrive here.
 */
package app.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.dalvera.user.activity.GetAddressActivity;
import com.dalvera.user.bean.HistoryAddressBean;
import com.dalvera.user.mvp.view.AddressView;
import com.dalvera.user.utils.AMapLocationUtils;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.DeviceUtils;

import app.callback.GenericCallback;
import app.callback.LocationCallback;
import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationPresenter implements GeocodeSearch.OnGeocodeSearchListener, AMap.OnCameraChangeListener, PoiSearch.OnPoiSearchListener {

    /**
     * Built in the constructor. If the SDK throws AMapException it stays null, and camera stops
     * then start no lookup.
     */
    private GeocodeSearch geocodeSearch;
    private AddressView view;
    private Context context;
    private String userLocation;
    private PoiSearch.Query poiQuery;
    private PoiSearch poiSearch;
    /**
     * A single list reused across searches: it is cleared and refilled, and the same instance is
     * handed to the view each time.
     */
    private List<Map<String, Object>> poiList = new ArrayList<>();
    /**
     * Created by the first locateCurrent call and reused by every later one.
     */
    private AMapLocationUtils locationUtils;
    /**
     * Starts true, so the first camera-finish event is ignored; every later event starts a reverse
     * geocode.
     */
    private boolean skipCameraFinish = true;

    public LocationPresenter(AddressView view, Context context, int p) {
        try {
            this.context = context;
            this.view = view;
            geocodeSearch = new GeocodeSearch(context);
            // Registers this presenter as the geocoder's listener, so onRegeocodeSearched receives
            // the results of lookups started in onCameraChangeFinish.
            geocodeSearch.setOnGeocodeSearchListener(this);
        } catch (AMapException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Each camera move tells the view a lookup is pending, before onCameraChangeFinish starts
        // one.
        view.onLocating();
    }


    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        if (skipCameraFinish) {
            skipCameraFinish = false;
            return;
        }
        LatLng center = cameraPosition.target;
        LatLng latLng = new LatLng(center.latitude, center.longitude);
        JSONArray jsonArray = new JSONArray();
        String latLngStr = "['" + latLng.longitude + "','" + latLng.latitude + "']";
        try {
            jsonArray.put(latLng.longitude);
            jsonArray.put(latLng.latitude);
            if (geocodeSearch != null) {
                LatLonPoint point = new LatLonPoint(latLng.latitude, latLng.longitude);
                // Reverse geocodes the new centre within a radius of 300 in AMap coordinates. The
                // answer arrives asynchronously in onRegeocodeSearched.
                RegeocodeQuery query = new RegeocodeQuery(point, 300f, GeocodeSearch.AMAP);
                geocodeSearch.getFromLocationAsyn(query);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Results without a city or without POIs are dropped, so the view gets no
        // onRegeocodeResult for them.
        if (result != null && result.getRegeocodeAddress().getCity() != null
                && result.getRegeocodeAddress().getPois() != null
                && !result.getRegeocodeAddress().getPois().isEmpty()) {

            String locationInfo = result.getRegeocodeAddress().getCity();
            // The stored location comes from the first POI's point rather than the camera centre,
            // so the provider lookup is centred on that POI.
            double lng = result.getRegeocodeAddress().getPois().get(0).getLatLonPoint().getLongitude();
            double lat = result.getRegeocodeAddress().getPois().get(0).getLatLonPoint().getLatitude();

            String latLngStr = "['" + lng + "','" + lat + "']";
            userLocation = AppUtils.formatLatLngJson(lat + "", lng + "");
            loadNearbyProviders(userLocation);
            view.onRegeocodeResult(result);
        }

    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int i) {
        try {
            if (poiResult != null && poiResult.getPois() != null) {

                // Clearing first means a search with no usable POIs still reports an empty list.
                poiList.clear();
                for (int j = 0; j < poiResult.getPois().size(); j++) {
                    // POIs without coordinates are skipped, so the list can be shorter than the
                    // result page.
                    if (poiResult.getPois().get(j).getLatLonPoint() == null) {
                        continue;
                    }
                    String realName = poiResult.getPois().get(j).getTitle();
                    String city = poiResult.getPois().get(j).getCityName();
                    // The address joins the city name and the snippet. String concatenation turns
                    // a null part into the text "null", and the same applies to the fields stored
                    // below.
                    String busName = city + poiResult.getPois().get(j).getSnippet();
                    double longitude = poiResult.getPois().get(j).getLatLonPoint().getLongitude();
                    double latitude = poiResult.getPois().get(j).getLatLonPoint().getLatitude();


                    Map<String, Object> map = new HashMap<>();
                    map.put("city", city + "");
                    map.put("name", realName + "");
                    map.put("address", busName + "");
                    map.put("longitude", longitude);
                    map.put("latitude", latitude);
                    poiList.add(map);
                }
                view.onShowNearPoi(poiList);
            }
        } catch (Exception e) {

        }
    }


    /**
     * 加载附近服务者信息
     */
    public void loadNearbyProviders(String userLocation) {

        // Queries map/provider-nearby with the location string and type "2"; no token is sent.
        // Success with a data object calls onNearShopsLoaded, and a non-zero code is logged and
        // shown. Parse and transport failures produce no view call.
        Map<String, String> params = new HashMap<>();
        params.put("api_version", "1.0");
        params.put("user_location", userLocation);
        params.put("type", "2");
        final String url = ApiConfig.apiV1 + "map/provider-nearby";
        ApiRequest.submit(url, params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject response = new JSONObject(result);
                    String code = response.optString("code");
                    String message = response.optString("message");
                    if (code.equals("0")) {
                        JSONObject data = response.optJSONObject("data");
                        if (data != null) {
                            view.onNearShopsLoaded(data);
                        }
                    } else {
                        DeviceUtils.uploadErrorLog(url, params.toString(), result);
                        view.showError(message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }


    /**
     * Loads the user's past addresses and reports to the given callback rather than to the view. A
     * missing data object yields an empty list; otherwise fastjson parses the "list" field into
     * HistoryAddressBean items.
     */
    public void loadHistoryAddresses(final GenericCallback<List<HistoryAddressBean>> callback) {
        final String url = ApiConfig.apiV1 + "order/history-address";
        Map<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
        params.put("api_version", "1.0");
        ApiRequest.submit(url, params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject response = new JSONObject(result);
                    String code = response.optString("code");
                    String message = response.optString("message");
                    if (code.equals("0")) {
                        JSONObject data = response.optJSONObject("data");
                        List<HistoryAddressBean> datas = data == null ? new ArrayList<HistoryAddressBean>()
                                : JSON.parseArray(data.optString("list"), HistoryAddressBean.class);
                        callback.onSuccess(datas, message);
                    } else {
                        DeviceUtils.uploadErrorLog(url, params.toString(), result);
                        callback.onError(message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError("数据解析错误,请返回重试!");
                }
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }
        });
    }

    /**
     * 地址主动定位
     */
    public void locateCurrent(final GetAddressActivity activity, final String address, final String latLngStr) {
        if (locationUtils == null) {
            locationUtils = new AMapLocationUtils(activity);
        }
        locationUtils.requestLocation(new LocationCallback() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation, LocationSource.OnLocationChangedListener listener, String currentCity) {
                // A null fix reports an error with a null message and leaves location updates
                // running.
                if (aMapLocation == null) {
                    view.showError(null);
                } else {
                    // Updates stop after the first non-null fix, so each locateCurrent call
                    // handles one fix.
                    locationUtils.stopLocation();
                    // The map is centred on the latLngStr given by the caller, not on the device
                    // fix. Only the city comes from the fix, and it falls back to the stored
                    // "city" preference when empty.
                    LatLng center = AppUtils.parseLatLng(latLngStr);
                    JSONArray jsonArray = new JSONArray();
                    try {
                        jsonArray.put(center.longitude);
                        jsonArray.put(center.latitude);
                        String city = aMapLocation.getCity();
                        if (TextUtils.isEmpty(aMapLocation.getCity())) {
                            city = AppUtils.PrefsHelper.getString("city", "");
                        }

                        view.onCameraChanged(center, null, address, city);
                        // As after a camera stop, userLocation is refreshed and nearby providers
                        // are reloaded for the new centre.
                        userLocation = AppUtils.formatLatLngJson(center.latitude + "", center.longitude + "");
                        loadNearbyProviders(userLocation);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onRegeocodeResult(RegeocodeResult regeocodeResult, String cityCode) {

            }

            @Override
            public void onError(String error) {
                view.showError(error);
            }
        });


    }

    /**
     * Runs a keyword search limited to the stored city, asking for page 1 with 10 results, bounded
     * around the given point with radius 0. Results arrive in onPoiSearched. Both coordinates are
     * unboxed, so neither may be null.
     */
    public void searchPoi(String keyword, Double latitude, Double longitude) {

        try {
            poiQuery = new PoiSearch.Query(keyword, "", AppUtils.PrefsHelper.getString("city", ""));
            poiQuery.setPageSize(10);
            poiQuery.setPageNum(1);
            poiSearch = new PoiSearch(context, poiQuery);
            poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latitude, longitude), 0));
            poiSearch.setOnPoiSearchListener(this);
            poiSearch.searchPOIAsyn();
        } catch (AMapException e) {
            e.printStackTrace();
        }
    }

}
