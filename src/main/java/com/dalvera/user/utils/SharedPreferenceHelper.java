/*
 * Wraps the private "setting" preferences file: it stores a client id and a logged-in flag, and
 * reads and writes four boolean switches. The client id and logged-in flag have setters only in
 * this class. Each setter uses apply(), so the new value is visible to later reads in this process
 * at once while the disk write finishes in the background.
 */
package com.dalvera.user.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 推送相关设置（SharedPreferences "setting"）：个推 clientid、登录状态和消息设置的开关
 * 开关：kqts 推送、kqht 后台、kqxx 消息、kqzd 震动，默认都开启
 */
public class SharedPreferenceHelper {

    private final SharedPreferences prefs;

    public SharedPreferenceHelper(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        prefs = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    public void setClientId(String clientId) {
        prefs.edit().putString("clientid", clientId).apply();
    }

    public void setLoggedIn(boolean loggedIn) {
        prefs.edit().putBoolean("logged_in", loggedIn).apply();
    }

    public void setKqtsEnabled(boolean enabled) {
        prefs.edit().putBoolean("kqts", enabled).apply();
    }

    public boolean isKqtsEnabled() {
        // A switch that has never been written reads as true; every getter here uses the same
        // default.
        return prefs.getBoolean("kqts", true);
    }

    public void setKqhtEnabled(boolean enabled) {
        prefs.edit().putBoolean("kqht", enabled).apply();
    }

    public boolean isKqhtEnabled() {
        return prefs.getBoolean("kqht", true);
    }

    public void setKqxxEnabled(boolean enabled) {
        prefs.edit().putBoolean("kqxx", enabled).apply();
    }

    public boolean isKqxxEnabled() {
        return prefs.getBoolean("kqxx", true);
    }

    public void setKqzdEnabled(boolean enabled) {
        prefs.edit().putBoolean("kqzd", enabled).apply();
    }

    public boolean isKqzdEnabled() {
        return prefs.getBoolean("kqzd", true);
    }
}
