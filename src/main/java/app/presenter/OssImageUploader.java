/*
 * Uploads the order photos in a list to OSS and records the image id the server returns for each
 * one. The constructor creates an OssFileUploader with this object as its ResponseHandler and
 * calls init. The credential JSON handed back to onJsonData builds the federation credential
 * provider and the OSS client. uploadOrderImages then sends each entry not marked isCopy, and each
 * onJsonResponse stores the returned id on the matching entries and tells the view whether all
 * uploads are done.
 */
package app.presenter;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.dalvera.user.bean.BizOneKeyOrderBean;
import com.dalvera.user.mvp.view.UploadView;
import com.dalvera.user.utils.ContextHolder;
import com.dalvera.user.utils.OssFileUploader;
import com.dalvera.user.utils.ToastUtils;

import java.util.List;

import org.json.JSONObject;

import app.callback.ResponseHandler;

public class OssImageUploader implements ResponseHandler {

    private String logTag = "专供 -上传订单图片";

    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    private String expiration;
    private OSSCredentialProvider credentialProvider = null;
    private ClientConfiguration clientConfig = null;

    // oss sdk
    private OSS ossClient = null;
    // bucket name
    private String bucketName = "sample-bucket";
    // end point
    private String endpoint = "oss-cn-shenzhen.aliyuncs.com";

    // object name
    private String objectKey = "";

    // ui
    private UploadView view;
    private OssFileUploader fileUploader;
    /**
     * Set by uploadOrderImages; the completion checks and onJsonResponse read it, so they need
     * that call first or they fail on a null list.
     */
    public List<BizOneKeyOrderBean> orderList;

    public OssImageUploader(UploadView view) {
        this.view = view;
        fileUploader = new OssFileUploader(this);
        fileUploader.init();
    }

    @Override
    public void onJsonData(final JSONObject data) {
        credentialProvider = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() {
                try {
                    Log.e(logTag, "bean: received");
                    JSONObject dataObj = data.optJSONObject("data");
                    accessKeyId = dataObj.optString("AccessKeyId");
                    accessKeySecret = dataObj.optString("AccessKeySecret");
                    securityToken = dataObj.optString("SecurityToken");
                    expiration = dataObj.optString("Expiration");
                    return new OSSFederationToken(accessKeyId, accessKeySecret, securityToken, expiration);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        };

        if (credentialProvider == null) {
            return;
        }

        // 配置类
        clientConfig = new ClientConfiguration();
        // Timeouts are in milliseconds, so 50 * 1000 is 50 seconds.
        clientConfig.setConnectionTimeout(50 * 1000); // 连接超时
        clientConfig.setSocketTimeout(50 * 1000); // socket超时
        clientConfig.setMaxConcurrentRequest(10); // 最大并发请求数
        clientConfig.setMaxErrorRetry(3); // 失败请求重试次数

        OSSLog.enableLog();

        // 初始化ossClient对象
        ossClient = new OSSClient(ContextHolder.getContext(), endpoint, credentialProvider, clientConfig);
    }

    @Override
    public void onFailure(String error) {
        view.showUploadError(error);
    }

    /**
     * @param list 上传照片
     */
    public void uploadOrderImages(List<BizOneKeyOrderBean> list) {
        orderList = list;
        // A list in which every entry is a copy, including an empty list, is reported complete
        // without any upload.
        if (allImagesCopied()) {
            view.setUploadComplete(true);
            return;
        }

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isCopy) continue;
            // The loop index is passed along with the image path, so each entry's key is built
            // from its position in the list.
            objectKey = fileUploader.buildObjectKey(list.get(i).img_src, i + "");
            // ossClient is assigned only in onJsonData, so until the credential reply has arrived
            // the first pending entry shows a toast and the loop stops; the view must be a Context
            // for the cast.
            if (ossClient == null) {
                ToastUtils.showShortToast((Context) view, "网络异常,请退出当前页面重新下单！");
                return;
            }

            fileUploader.uploadFile(ossClient, bucketName, objectKey, list.get(i).img_src);
        }
    }

    /**
     * @return 是否无需上传
     */
    public boolean allImagesCopied() {
        for (BizOneKeyOrderBean bean : orderList) {
            if (!bean.isCopy) {
                return false;
            }
        }

        return true;
    }

    /**
     * @return 上传是否完成
     */
    public boolean allImagesUploaded() {
        for (BizOneKeyOrderBean bean : orderList) {
            if (!bean.isCopy) {
                // An image id of "0" marks an entry not yet uploaded; copied entries are ignored.
                if (bean.order_create_img_id.equals("0")) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onRawResponse(String result) {
        if (view != null) {
            ToastUtils.showShortToast((Context) view, "" + result);
        }
    }

    @Override
    public void onJsonResponse(JSONObject result, String filePath) {
        String imgId = result.optString("data");
        for (int i = 0; i < orderList.size(); i++) {
            if (!orderList.get(i).isCopy) {
                // Entries are matched by path, so every non-copy entry with that path gets the
                // same id.
                if (orderList.get(i).img_src.equals(filePath)) {
                    orderList.get(i).order_create_img_id = imgId;
                }
            }
        }

        view.setUploadComplete(allImagesUploaded());
    }
}
