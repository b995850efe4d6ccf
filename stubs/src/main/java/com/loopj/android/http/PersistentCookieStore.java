// Stand-in for loopj's PersistentCookieStore: org.apache.http cookies kept as JSON in SharedPreferences.
package com.loopj.android.http;

import android.content.Context;
import android.content.SharedPreferences;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Unlike loopj's class, this one does not implement the org.apache.http CookieStore interface, and
 * it keeps JSON in its own preferences file instead of loopj's serialized cookies.
 */
public class PersistentCookieStore {

    private final SharedPreferences prefs;

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences("cookie_store", Context.MODE_PRIVATE);
    }

    public void addCookie(Cookie cookie) {
        String key = cookie.getName() + "@" + cookie.getDomain() + cookie.getPath();
        if (cookie.isExpired(new Date())) {
            prefs.edit().remove(key).apply();
            return;
        }
        try {
            JSONObject entry = new JSONObject();
            entry.put("name", cookie.getName());
            entry.put("value", cookie.getValue());
            entry.put("domain", cookie.getDomain());
            entry.put("path", cookie.getPath());
            entry.put("secure", cookie.isSecure());
            if (cookie.getExpiryDate() != null) {
                entry.put("expiry", cookie.getExpiryDate().getTime());
            }
            prefs.edit().putString(key, entry.toString()).apply();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public List<Cookie> getCookies() {
        List<Cookie> cookies = new ArrayList<>();
        Date now = new Date();
        for (Object stored : prefs.getAll().values()) {
            try {
                JSONObject entry = new JSONObject(String.valueOf(stored));
                BasicClientCookie cookie = new BasicClientCookie(entry.getString("name"),
                        entry.optString("value", null));
                cookie.setDomain(entry.optString("domain", null));
                cookie.setPath(entry.optString("path", null));
                cookie.setSecure(entry.optBoolean("secure"));
                if (entry.has("expiry")) {
                    cookie.setExpiryDate(new Date(entry.getLong("expiry")));
                }
                if (!cookie.isExpired(now)) {
                    cookies.add(cookie);
                }
            } catch (JSONException e) {
                // not a cookie entry
            }
        }
        return cookies;
    }
}
