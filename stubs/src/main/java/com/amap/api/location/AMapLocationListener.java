// Stand-in for the Amap SDK's AMapLocationListener: receives each fix (or failure) of an AMapLocationClient.
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
