/*
 * Uploads a local image to an OSS bucket through the SDK's resumable upload and reports to a
 * ProgressTripleCallback, handing back the local file path on success. uploadImage takes the
 * Content-Type from the last segment of the object key and asks OSS to notify
 * ApiConfig.imageCallback once the object is stored. It relays byte progress and maps the server
 * callback reply or the failure to a single onSuccess or onError call. The method waits for the
 * upload task, so it returns only after the outcome is known.
 */
package com.dalvera.user.utils;

import android.util.Log;

import app.callback.ProgressTripleCallback;
import app.config.ApiConfig;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResumableUploaderWithPath {

      /**
       * Before posting to callbackUrl, OSS substitutes the stored object's key for ${object} and
       * its size for ${size}.
       */
      String callbackBody = "filename=${object}&size=${size}";

      private String objectKey;
      private String uploadFilePath;
      private String bucketName;
      private OSS ossClient;

      /**
       * Fixes the client, the bucket, the object key to write and the local file to read for this
       * upload.
       */
      public ResumableUploaderWithPath(OSS ossClient, String bucketName, String objectKey,
                                       String uploadFilePath) {
            this.ossClient = ossClient;
            this.bucketName = bucketName;
            this.objectKey = objectKey;
            this.uploadFilePath = uploadFilePath;

      }

      // 分片上传回调URL。
      String callbackUrl = ApiConfig.imageCallback;


      /**
       * Differs from the plain uploader in two ways: only the part of the key after the last '/'
       * is searched for an extension, and the success callback also gets the local path.
       */
      public void uploadImage(ProgressTripleCallback<JSONObject> callback) {

            String extension;
            String mimeType;
            // The MIME type comes from the file name after its last dot, so "a/photo.jpg" gives
            // "image/jpg". A file name without a dot is sent as "image/png".
            String fileName = objectKey.substring(objectKey.lastIndexOf('/') + 1);
            if (fileName.contains(".")) {
                  extension = fileName.substring(fileName.lastIndexOf('.') + 1);
            } else {
                  extension = "png";
            }

            mimeType = "image/" + extension;

            // The resumable request has the SDK upload the file in parts and resume after an
            // interruption.
            ResumableUploadRequest request = new ResumableUploadRequest(bucketName, objectKey,
                    uploadFilePath); // 设置Content-Type。
            ObjectMetadata metadata = new ObjectMetadata();
            metadata.setContentType(mimeType);
            request.setMetadata(metadata);


            // 设置回调。
            Map<String, String> callbackParam = new HashMap<String, String>();
            callbackParam.put("callbackUrl", callbackUrl);
            callbackParam.put("callbackBody", callbackBody);
            // Whether the upload counts as a success depends on the body that the server at
            // callbackUrl returns, which onSuccess parses below.
            request.setCallbackParam(callbackParam);

            // 通过可恢复上传接口进行分片上传。
            request.setProgressCallback(new OSSProgressCallback<ResumableUploadRequest>() {
                  @Override
                  public void onProgress(ResumableUploadRequest request, long currentSize,
                                         long totalSize) {
                        // currentSize and totalSize are forwarded as received.
                        callback.onProgress(currentSize,totalSize);
                  }
            });
            OSSAsyncTask<ResumableUploadResult> resumableTask = ossClient.asyncResumableUpload(request,
                    new OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>() {
                          @Override
                          public void onSuccess(ResumableUploadRequest request,
                                                ResumableUploadResult result) {

                                Log.e("resumableUpload",
                                        "success!" + result.toString() + "....." + request.getCallbackParam()
                                                .toString());

                                //成功回调方法 都返回结果json
                                try {
                                      // Success needs the server callback body to be JSON whose
                                      // "status" reads as "200". optString turns a numeric 200
                                      // into "200" as well. A body that is not JSON is
                                      // logged and reported through onError.
                                      JSONObject jsonObject = new JSONObject(
                                              result.getServerCallbackReturnBody());

                                      // The path handed back is the local uploadFilePath this
                                      // request was built with, letting the caller tell which file
                                      // finished.
                                      String path = request.getUploadFilePath();
                                      if (jsonObject.optString("status").equals("200")) {
                                            // The trailing empty string is passed on every
                                            // success.
                                            callback.onSuccess(jsonObject, path, "");
                                      }else{
                                            callback.onError(
                                                    "图片上传失败,请重试!");
                                      }
                                } catch (JSONException e) {
                                      e.printStackTrace();
                                      callback.onError("图片上传失败,请重试!");
                                }
                          }

                          @Override
                          public void onFailure(ResumableUploadRequest request,
                                                ClientException clientExcepion,
                                                ServiceException serviceException) {  // 请求异常。
                                // A local ClientException is tested first, so it decides the
                                // message when both exceptions are present.
                                if (clientExcepion != null) {
                                      // 本地异常，例如网络异常等。
                                      clientExcepion.printStackTrace();
                                      Log.e("resumableUpload", clientExcepion.toString());
                                      callback.onError("网络异常,请重试!");
                                } else if (serviceException != null) {
                                      // 服务异常。
                                      //失败的话直接返回错误
                                      callback.onError("图片上传失败,请联系客服!");
                                      Log.e("ErrorCode", serviceException.getErrorCode());
                                      Log.e("RequestId", serviceException.getRequestId());
                                      Log.e("HostId", serviceException.getHostId());
                                      Log.e("RawMessage", serviceException.getRawMessage());
                                } else {

                                      // A failure with neither exception set is still reported as
                                      // a failed upload.
                                      callback.onError("图片上传失败,请重试!");
                                }
                          }
                    });

            // The calling thread stays blocked here until the task completes.
            resumableTask.waitUntilFinished(); // 等待直到任务完成。
      }
}
