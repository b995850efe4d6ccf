// Stand-in for the Amap SDK's AMapLocationClient: a location device whose position comes from a setting.
// Setting (system properties): "amap.location" = "lat,lng" in decimal degrees, e.g. "31.2304,121.4737";
// optional "amap.location.city", "amap.location.district", "amap.location.address",
// "amap.location.poi", "amap.location.aoi". startLocation() delivers the fix on the main thread, once
// or every interval until stopLocation(); without a valid "amap.location" it delivers a failure
// (getErrorCode() != 0, with getErrorInfo()).
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            if (option.isOnceLocation()) {
                started = false;
            } else {
                handler.postDelayed(this, option.getInterval());
            }
            if (listener != null) {
                listener.onLocationChanged(locate(option.isNeedAddress()));
            }
        }
    };

    public AMapLocationClient(Context context) {
    }

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        handler.removeCallbacks(deliver);
        started = true;
        handler.post(deliver);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(deliver);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    /** The place the setting describes, with its address fields, or null when "amap.location" is missing or not "lat,lng". */
    public static AMapLocation settingLocation() {
        String value = System.getProperty("amap.location");
        if (value == null) {
            return null;
        }
        String[] parts = value.split(",");
        if (parts.length != 2) {
            return null;
        }
        AMapLocation location = new AMapLocation("amap");
        try {
            location.setLatitude(Double.parseDouble(parts[0].trim()));
            location.setLongitude(Double.parseDouble(parts[1].trim()));
        } catch (NumberFormatException e) {
            return null;
        }
        location.setCity(System.getProperty("amap.location.city", ""));
        location.setDistrict(System.getProperty("amap.location.district", ""));
        location.setAddress(System.getProperty("amap.location.address", ""));
        location.setPoiName(System.getProperty("amap.location.poi", ""));
        location.setAoiName(System.getProperty("amap.location.aoi", ""));
        return location;
    }

    private static AMapLocation locate(boolean needAddress) {
        AMapLocation location = settingLocation();
        if (location == null) {
            location = new AMapLocation("amap");
            location.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
            location.setErrorInfo("定位失败：未设置位置（amap.location=纬度,经度）");
        } else if (!needAddress) {
            location.setCity("");
            location.setDistrict("");
            location.setAddress("");
            location.setPoiName("");
            location.setAoiName("");
        }
        return location;
    }
}
