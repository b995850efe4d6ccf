/*
 * Callback contract for AMap location work: a location update with its map listener and an address
 * string, a reverse-geocode result with error text, or a failure description.
 */
package app.callback;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.LocationSource;
import com.amap.api.services.geocoder.RegeocodeResult;

public interface LocationCallback {

    void onLocationChanged(AMapLocation aMapLocation, LocationSource.OnLocationChangedListener mListener, String address);

    void onRegeocodeResult(RegeocodeResult result, String errorDescription);

    void onError(String errorDescription);
}
