// Stand-in for Aliyun OSS's OSSCredentialProvider: gives the client its temporary credentials.
package com.alibaba.sdk.android.oss.common.auth;

public interface OSSCredentialProvider {
    OSSFederationToken getFederationToken();
}
