// Stand-in for Aliyun OSS's OSSClient: uploads copy the file to a local folder and post the server callback.
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reaches no bucket. An upload runs in the background: it copies the local file to
 * {@code <oss.dir>/<bucket>/<object key>} (system property "oss.dir", by default "oss" under
 * java.io.tmpdir), reporting progress, then posts the callback body to the callback URL, as OSS
 * does, and answers with what that server returned.
 */
public class OSSClient implements OSS {

    private final String endpoint;
    private final OSSCredentialProvider credentialProvider;
    private final ClientConfiguration conf;
    private final ExecutorService executor;

    public OSSClient(Context context, String endpoint, OSSCredentialProvider credentialProvider,
                     ClientConfiguration conf) {
        this.endpoint = endpoint;
        this.credentialProvider = credentialProvider;
        this.conf = conf != null ? conf : new ClientConfiguration();
        this.executor = Executors.newFixedThreadPool(Math.max(1, this.conf.getMaxConcurrentRequest()), r -> {
            Thread t = new Thread(r, "oss-upload");
            t.setDaemon(true);
            return t;
        });
    }

    @Override
    public OSSAsyncTask<ResumableUploadResult> asyncResumableUpload(final ResumableUploadRequest request,
            final OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult> completedCallback) {
        return new OSSAsyncTask<>(executor.submit(() -> {
            ResumableUploadResult result;
            try {
                result = upload(request);
            } catch (ClientException e) {
                completedCallback.onFailure(request, e, null);
                return null;
            } catch (ServiceException e) {
                completedCallback.onFailure(request, null, e);
                return null;
            }
            completedCallback.onSuccess(request, result);
            return result;
        }));
    }

    /**
     * The file is copied whole in one pass each time and no progress is recorded, so, unlike the
     * OSS resumable upload, an interrupted upload starts over instead of resuming from its
     * finished parts.
     */
    private ResumableUploadResult upload(ResumableUploadRequest request) throws ClientException, ServiceException {
        if (credentialProvider == null || credentialProvider.getFederationToken() == null) {
            throw new ClientException("no credentials for " + endpoint);
        }
        File source = new File(request.getUploadFilePath());
        if (!source.isFile()) {
            throw new ClientException("local file not found: " + source);
        }
        File target = new File(new File(storageDir(), request.getBucketName()), request.getObjectKey());
        long total = source.length();
        try {
            target.getParentFile().mkdirs();
            try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
                OSSProgressCallback<ResumableUploadRequest> progress = request.getProgressCallback();
                byte[] buffer = new byte[64 * 1024];
                long done = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (progress != null) {
                        progress.onProgress(request, done, total);
                    }
                }
            }
        } catch (IOException e) {
            throw new ClientException("could not store " + source + " as " + target, e);
        }
        OSSLog.logDebug("stored " + source + " as " + target);
        return new ResumableUploadResult(request.getObjectKey(), serverCallback(request, total));
    }

    private static File storageDir() {
        String dir = System.getProperty("oss.dir");
        return dir != null ? new File(dir) : new File(System.getProperty("java.io.tmpdir"), "oss");
    }

    /** Posts the callback body, with ${object} and ${size} filled in, to the callback URL. */
    private String serverCallback(ResumableUploadRequest request, long size) throws ServiceException {
        Map<String, String> param = request.getCallbackParam();
        if (param == null || param.get("callbackUrl") == null) {
            return null;
        }
        String callbackUrl = param.get("callbackUrl");
        String body = param.get("callbackBody") == null ? "" : param.get("callbackBody");
        // Only ${object} and ${size} are filled in; OSS also substitutes other system variables
        // such as ${bucket}, ${etag} and ${mimeType}, which stay as literal text here.
        body = body.replace("${object}", URLEncoder.encode(request.getObjectKey(), StandardCharsets.UTF_8))
                .replace("${size}", String.valueOf(size));
        // The request id is a random UUID; with OSS it comes from the service's response.
        String requestId = UUID.randomUUID().toString();
        HttpURLConnection connection = null;
        try {
            // The post goes out from this process; with OSS it is the service, not the client,
            // that calls the callback URL after storing the object.
            connection = (HttpURLConnection) new URL(callbackUrl).openConnection();
            connection.setConnectTimeout(conf.getConnectionTimeout());
            connection.setReadTimeout(conf.getSocketTimeout());
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String answer = in == null ? "" : read(in);
            if (status != 200) {
                throw new ServiceException("CallbackFailed", requestId, endpoint,
                        "callback server answered " + status + ": " + answer);
            }
            return answer;
        } catch (IOException e) {
            throw new ServiceException("CallbackFailed", requestId, endpoint,
                    "callback to " + callbackUrl + " failed: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString(StandardCharsets.UTF_8);
        }
    }
}
