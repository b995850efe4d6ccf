/*
 * Builds every backend URL once, in the static initializer that runs when the class first loads,
 * and keeps them in final static fields. Each URL picks a dev or production form by debugMode and
 * then passes through at(). That lets one system property move all of them, the upload-host ones
 * included, onto a single base.
 */
package app.config;

import android.os.Environment;

import java.io.File;

public class ApiConfig {

    /**
     * Has no initializer, so it is still false when the static block runs. Setting it later
     * changes no URL, because the URLs are fixed at class load.
     */
    public static boolean debugMode;
    public static Boolean debugFlag;

    // ===== API Endpoints =====
    public static final String userApi;
    public static final String userApiAlt;

    public static final String imageCallback;

    public static final String uploadApiV1;
    public static final String apiV1;

    public static final String userApiDefault;
    public static final String userApiInverse;

    public static String sessionToken;
    public static String sessionKey;

    static {
        String basePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String appPath = basePath + File.separator + "steward";

        // User API routing
        userApi = at(debugMode
                ? "https://devapi.backend.example/user/"
                : "https://api.backend.example/user/");

        userApiAlt = at(debugMode
                ? "https://devapi.backend.example/user/"
                : "https://api.backend.example/user/");

        imageCallback = at(debugMode
                ? "https://devapi.backend.example/user/v1/utils/image-callback"
                : "https://uploadapi.backend.example/user/v1/utils/image-callback");

        uploadApiV1 = at(debugMode
                ? "https://devapi.backend.example/user/v1/"
                : "https://uploadapi.backend.example/user/v1/");

        // Built from userApiAlt after at() has run, so it follows the override too. It adds only
        // "v1/".
        apiV1 = userApiAlt + "v1/";

        userApiDefault = at(debugMode
                ? "https://devapi.backend.example/user/"
                : "https://api.backend.example/user/");

        // The condition is negated and the branches are swapped, so the result matches
        // userApiDefault for either value of debugMode.
        userApiInverse = at(!debugMode
                ? "https://api.backend.example/user/"
                : "https://devapi.backend.example/user/");

        sessionToken = "";
        sessionKey = "";
    }

    /** With the system property "dalvera.api.url" (a base ending in "/user/"), the URL keeps its path after "/user/" on that base. */
    private static String at(String url) {
        String base = System.getProperty("dalvera.api.url");
        // indexOf finds the first "/user/", and every URL passed in contains it, so only the tail
        // is kept. For imageCallback the tail is "v1/utils/image-callback". For userApi the tail
        // is empty, so the result equals the base itself.
        return base == null ? url : base + url.substring(url.indexOf("/user/") + "/user/".length());
    }
}
