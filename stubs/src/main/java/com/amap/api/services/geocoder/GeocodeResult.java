// Stand-in for the Amap SDK's GeocodeResult: the answer to an address-to-point search (never made by this app).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
