// Stand-in for the Amap SDK's RegeocodeAddress: the city, full address and nearby places found for a point.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;

import java.util.List;

public class RegeocodeAddress {

    private final String city;
    private final String formatAddress;
    private final List<PoiItem> pois;

    public RegeocodeAddress(String city, String formatAddress, List<PoiItem> pois) {
        this.city = city;
        this.formatAddress = formatAddress;
        this.pois = pois;
    }

    public String getCity() {
        return city;
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public List<PoiItem> getPois() {
        return pois;
    }
}
