/*
 * Static helpers shared across screens: date and coordinate formatting, a key-value store over one
 * SharedPreferences file, a debug logger, and the envelope used by the JSON API. Coordinates
 * travel as strings: getLocationString reads the last saved latitude and longitude and formats
 * them with formatLatLngJson, and parseLatLng reads that format back. PrefsHelper opens the store
 * through App.appContext on every call, so it works only after App has set that context.
 */
package com.dalvera.user.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.model.LatLng;
import com.dalvera.user.application.App;
import com.dalvera.user.bean.HotCityBean;
import com.dalvera.user.bean.RootResult;

import org.json.JSONArray;
import org.json.JSONException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 常用工具：日期、坐标格式，本地存储、日志和 JSON 接口的请求/响应
 */
public final class AppUtils {

    /**
     * The same store as PrefsHelper, under the names some screens read it by.
     */
    public static final PrefsHelper prefsHelper = new PrefsHelper();
    public static final PrefsHelper prefs = prefsHelper;

    private AppUtils() {
    }

    /**
     * 时间戳（毫秒）转 "yyyy-MM-dd"
     */
    public static String formatDate(long millis) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. The
        // date is formatted in the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }

    /**
     * 纬度、经度转接口使用的坐标串，经度在前："[116.4,39.9]"
     */
    public static String formatLatLngJson(String lat, String lng) {
        return "[" + lng + "," + lat + "]";
    }

    /**
     * formatLatLngJson 的反向：解析 "[经度,纬度]"
     */
    public static LatLng parseLatLng(String location) {
        try {
            JSONArray array = new JSONArray(location);
            // Index 0 is longitude and index 1 is latitude. A malformed string such as "[116.4]"
            // makes getDouble(1) throw, and the method returns null.
            return new LatLng(array.getDouble(1), array.getDouble(0));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 最近一次定位保存的坐标（"loclat"/"loclong"），还没有定位过时为 ""
     */
    public static String getLocationString() {
        String lat = PrefsHelper.getString("loclat", "");
        String lng = PrefsHelper.getString("loclong", "");
        // Both values must be present; if only one was saved, the result is still "".
        if (lat.equals("") || lng.equals("")) {
            return "";
        }
        return formatLatLngJson(lat, lng);
    }

    /**
     * 本地存储，保存在 SharedPreferences "user" 中（与直接读写 "user" 的页面是同一份）
     */
    public static final class PrefsHelper {

        private static SharedPreferences store() {
            return App.appContext.getSharedPreferences("user", Context.MODE_PRIVATE);
        }

        public static String getString(String key, String defValue) {
            return store().getString(key, defValue);
        }

        public static void putString(String key, String value) {
            // apply updates the in-memory copy at once and writes to disk in the background, so a
            // read straight after this sees the new value.
            store().edit().putString(key, value).apply();
        }

        /**
         * Replies carry is_pay as a number; it is kept as an int, the way getInt reads it.
         */
        public static void putString(String key, int value) {
            // The value is stored as an int, so this key must be read back with getInt;
            // SharedPreferences.getString on it throws ClassCastException.
            putInt(key, value);
        }

        public static int getInt(String key, int defValue) {
            return store().getInt(key, defValue);
        }

        public static void putInt(String key, int value) {
            store().edit().putInt(key, value).apply();
        }

        public static boolean getBoolean(String key, boolean defValue) {
            return store().getBoolean(key, defValue);
        }

        public static void putBoolean(String key, boolean value) {
            store().edit().putBoolean(key, value).apply();
        }

        /**
         * 保存城市列表（JSON）
         */
        public static void putList(String key, List<HotCityBean> list) {
            // The list is serialised with fastjson into a single string entry, which getList
            // parses back into HotCityBean objects.
            putString(key, JSON.toJSONString(list));
        }

        public static List<HotCityBean> getList(String key, String defValue) {
            return JSON.parseArray(getString(key, defValue), HotCityBean.class);
        }
    }

    /**
     * 日志
     */
    public static final class LogUtils {

        private static final String TAG = "dalvera";

        public static void log(String msg) {
            Log.d(TAG, msg);
        }
    }

    /**
     * JSON 接口：请求体是 {"method": 方法名, "body": 参数}；响应有 statecode、stateinfo、content 和 data
     */
    public static final class JsonHelper {

        public static JSONObject buildRequestParams(JSONObject params, String method, String url) {
            JSONObject request = new JSONObject();
            // The result has the shape {"method": method, "body": params}, with the params object
            // nested under body.
            request.put("method", method);
            request.put("body", params);
            return request;
        }

        public static RootResult parseResult(org.json.JSONObject response) {
            RootResult result = new RootResult();
            // optString yields "" for absent keys, so missing fields never leave null in these
            // string fields.
            result.statecode = response.optString("statecode");
            result.stateinfo = response.optString("stateinfo");
            result.content = response.optString("content");
            result.key = response.optString("key");
            result.data = response.optString("data");
            // data is kept twice: always as text, and as an object only when it is a JSON object.
            // For an array or a plain value, obj_data stays null and fast_data is left unset.
            result.obj_data = response.optJSONObject("data");
            if (result.obj_data != null) {
                // The object is re-parsed from its text to turn the org.json object into a
                // fastjson one, for callers that use that library.
                result.fast_data = JSON.parseObject(result.obj_data.toString());
            }
            return result;
        }
    }
}
