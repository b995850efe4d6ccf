// Stand-in for Aliyun OSS's OSSFederationCredentialProvider: the app supplies the STS token.
package com.alibaba.sdk.android.oss.common.auth;

public abstract class OSSFederationCredentialProvider implements OSSCredentialProvider {
}
