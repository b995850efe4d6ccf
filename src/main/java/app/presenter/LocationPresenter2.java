/*
 * Links the map screen to AMap reverse geocoding and to a nearby-provider lookup. The presenter
 * implements both the camera-change and the geocode listener and registers itself with
 * GeocodeSearch in its constructor. Each finished camera move after the first fires a
 * reverse-geocode query and a provider request for the new centre, and both results reach the view
 * asynchronously. currentLocation and geoLocation keep the last centre string, and updateLocation
 * lets a caller set it directly and reload providers.
 */
package app.presenter;

import android.content.Context;

import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.dalvera.user.mvp.view.LocationCallbackView;
import com.dalvera.user.utils.AppUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Location picker presenter.
 * Handles AMap event callbacks (camera change, geocode), nearby providers, and address reverse geocoding.
 */
public class LocationPresenter2 implements
        AMap.OnCameraChangeListener,
        GeocodeSearch.OnGeocodeSearchListener {

    private LocationCallbackView view;
    private String currentLocation;
    private GeocodeSearch geocodeSearch;
    private String geoLocation;
    /**
     * Starts true, so the first camera-finish event is dropped and every later one is handled.
     */
    private boolean skipNextCameraChange = true;

    public LocationPresenter2(LocationCallbackView view, Context context) {
        this.view = view;
        // If GeocodeSearch cannot be created, the field stays null; camera moves then skip reverse
        // geocoding but still load providers.
        try {
            geocodeSearch = new GeocodeSearch(context);
            geocodeSearch.setOnGeocodeSearchListener(this);
        } catch (AMapException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Fires on every camera movement step, letting the view react while the map is still
        // moving.
        view.onCameraMoving();
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        if (skipNextCameraChange) {
            skipNextCameraChange = false;
            return;
        }
        LatLng target = cameraPosition.target;
        double lat = target.latitude;
        double lng = target.longitude;
        LatLng center = new LatLng(lat, lng);
        LatLonPoint latLonPoint = new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude);
        // Searches within 200 metres of the centre, using the "autonavi" coordinate type.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, "autonavi");
        if (geocodeSearch != null) {
            geocodeSearch.getFromLocationAsyn(query);
        }

        JSONArray jsonArray = new JSONArray();
        String locationText = "['" + center.longitude + "','" + center.latitude + "']";
        // The formatted centre string is sent to the provider request, passed to the view and kept
        // in currentLocation.
        geoLocation = AppUtils.formatLatLngJson("" + center.latitude, "" + center.longitude);
        currentLocation = geoLocation;
        loadNearbyProviders(geoLocation);
        view.onLocationChanged(geoLocation);
        try {
            jsonArray.put(center.longitude);
            jsonArray.put(center.latitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // rCode is not checked, so any non-null result reaches the view, whatever the search
        // status.
        if (result != null) {
            view.showRegeocodeResult(result);
        }
    }

    /**
     * Load nearby delivery providers for the given location.
     */
    public void loadNearbyProviders(String location) {
        // Sends only the location and version, with no access token.
        HashMap<String, Object> params = new HashMap<>();
        params.put("api_version", "1.4");
        params.put("user_location", location);

        String url = ApiConfig.apiV1 + "map/provider-nearby";
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            // Transport errors produce no view call.
            @Override
            public void onError(String error) {
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    String code = json.optString("code");
                    String message = json.optString("message");
                    if (code.equals("0")) {
                        JSONObject data = json.optJSONObject("data");
                        // A success reply without a data object produces no view call at all.
                        if (data != null) {
                            view.showNearbyProviders(data);
                        }
                    } else {
                        // Non-zero codes go to onSearchFailed with the server message.
                        view.onSearchFailed(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sets the current location and loads nearby providers for it.
     */
    public void updateLocation(String name, String latLngText) {
        // name is not used; only the coordinate text is stored and queried.
        currentLocation = latLngText;
        loadNearbyProviders(latLngText);
    }
}
