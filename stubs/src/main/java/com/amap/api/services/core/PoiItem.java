// Stand-in for the Amap SDK's PoiItem: a named place with its point, address, city and district.
package com.amap.api.services.core;

public class PoiItem {

    private final String poiId;
    private final LatLonPoint latLonPoint;
    private final String title;
    private final String snippet;
    private final String cityName;
    private final String adName;

    /**
     * Takes city and district too, while the SDK's public constructor takes only id, point, title
     * and snippet.
     */
    public PoiItem(String poiId, LatLonPoint latLonPoint, String title, String snippet, String cityName, String adName) {
        this.poiId = poiId;
        this.latLonPoint = latLonPoint;
        this.title = title;
        this.snippet = snippet;
        this.cityName = cityName;
        this.adName = adName;
    }

    public String getPoiId() {
        return poiId;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getCityName() {
        return cityName;
    }

    public String getAdName() {
        return adName;
    }
}
