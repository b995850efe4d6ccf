// Stand-in for the Amap SDK's AMapException: a search failure, and the result codes the search listeners receive.
package com.amap.api.services.core;

public class AMapException extends Exception {

    public static final int CODE_AMAP_SUCCESS = 1000;
    /** A search that found nothing or could not be computed from what it was given. */
    public static final int CODE_AMAP_NO_RESULT = 1001;

    public AMapException(String message) {
        super(message);
    }
}
