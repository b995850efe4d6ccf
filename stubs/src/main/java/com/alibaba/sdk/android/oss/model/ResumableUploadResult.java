// Stand-in for Aliyun OSS's ResumableUploadResult: the object key and the callback server's answer.
package com.alibaba.sdk.android.oss.model;

/**
 * This stub lacks the SDK result's bucket, ETag and location.
 */
public class ResumableUploadResult {

    private final String objectKey;
    private final String serverCallbackReturnBody;

    public ResumableUploadResult(String objectKey, String serverCallbackReturnBody) {
        this.objectKey = objectKey;
        this.serverCallbackReturnBody = serverCallbackReturnBody;
    }

    public String getServerCallbackReturnBody() {
        return serverCallbackReturnBody;
    }

    @Override
    public String toString() {
        return "ResumableUploadResult{objectKey=" + objectKey + ", serverCallbackReturnBody="
                + serverCallbackReturnBody + "}";
    }
}
