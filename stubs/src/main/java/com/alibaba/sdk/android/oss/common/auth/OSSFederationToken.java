// Stand-in for Aliyun OSS's OSSFederationToken: an STS key id, secret, token and expiry.
package com.alibaba.sdk.android.oss.common.auth;

public class OSSFederationToken {

    private final String accessKeyId;
    private final String accessKeySecret;
    private final String securityToken;
    private final String expiration;

    public OSSFederationToken(String accessKeyId, String accessKeySecret, String securityToken,
                              String expiration) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.securityToken = securityToken;
        this.expiration = expiration;
    }
}
