/*
 * Callback contract that receives an AMap POI search result or an error description.
 */
package app.callback;

import com.amap.api.services.poisearch.PoiResult;

public interface PoiCallback {
    void onPoiResult(PoiResult poiResult);

    void onError(String errorDescription);
}
