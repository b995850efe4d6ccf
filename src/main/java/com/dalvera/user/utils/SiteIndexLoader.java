/*
 * Posts a category id to the site/errand-index endpoint and hands the data object of a successful
 * reply to a fragment that must implement HelpBuyView2. A reply counts as success only when its
 * code string is "0". Any other code uploads an error log of the url, the params and the raw
 * reply, then toasts the server's message. Unparseable JSON gets the same log and a fixed toast,
 * while transport errors only toast the error text.
 */
package com.dalvera.user.utils;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.dalvera.user.mvp.view.HelpBuyView2;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;

/**
 * 未登录时加载跑腿首页的分类（按分类 id），结果交给页面
 */
public class SiteIndexLoader {

    private final HelpBuyView2 view;

    public SiteIndexLoader(Fragment fragment) {
        // The cast runs here, so a fragment that does not implement HelpBuyView2 throws
        // ClassCastException at construction rather than later, when a reply arrives.
        this.view = (HelpBuyView2) fragment;
    }

    public void loadSiteIndex(final Activity activity, String cateId) {
        // url and params are final so the callback can include them in the error log.
        final String url = ApiConfig.apiV1 + "site/errand-index";
        final HashMap<String, Object> params = new HashMap<>();
        params.put("cate_id", cateId);
        params.put("api_version", "1.1");
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // optString returns "" for a missing code, so a reply without one takes the
                    // failure branch; optJSONObject yields null when data is absent or not an
                    // object, and the view receives that null.
                    if (json.optString("code").equals("0")) {
                        view.showHelpBuyData(json.optJSONObject("data"));
                    } else {
                        DeviceUtils.uploadErrorLog(url, params.toString(), response);
                        ToastUtils.showShortToast(activity, json.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    DeviceUtils.uploadErrorLog(url, params.toString(), response);
                    ToastUtils.showShortToast(activity, "数据解析失败");
                }
            }

            @Override
            public void onError(String error) {
                ToastUtils.showShortToast(activity, error);
            }
        });
    }
}
