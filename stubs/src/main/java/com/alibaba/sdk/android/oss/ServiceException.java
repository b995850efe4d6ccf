// Stand-in for Aliyun OSS's ServiceException: a failure the storage side reports.
package com.alibaba.sdk.android.oss;

public class ServiceException extends Exception {

    private final String errorCode;
    private final String requestId;
    private final String hostId;
    private final String rawMessage;

    /**
     * This stub keeps no HTTP status code, though the SDK's class also has getStatusCode().
     */
    public ServiceException(String errorCode, String requestId, String hostId, String rawMessage) {
        super("[ErrorCode]: " + errorCode + " [RawMessage]: " + rawMessage);
        this.errorCode = errorCode;
        this.requestId = requestId;
        this.hostId = hostId;
        this.rawMessage = rawMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getHostId() {
        return hostId;
    }

    public String getRawMessage() {
        return rawMessage;
    }
}
