/*
 * Starts two wallet recharge requests for a CouponRechargeView and routes each reply to the view.
 * Both methods post the saved access token (default "0"), api_version 1.0, recharge_from 1 and the
 * chosen payment_id through ApiRequest.postWithRetry. On code "0", the data object goes to
 * handleAliPayOrder for payment "3" or to handleWxPayOrder for payment "4". Any other code shows
 * the server message, a reply that is not JSON shows a fixed parse-error text, and transport
 * errors pass their own text to showError.
 */
package app.presenter;

import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;
import app.init.ApiClient;

import com.dalvera.user.mvp.view.CouponRechargeView;
import com.dalvera.user.utils.AppUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponRechargePresenter {

    private CouponRechargeView view;

    public CouponRechargePresenter(CouponRechargeView view) {
        this.view = view;
        // Only makes sure the shared ApiClient model exists; the returned instance is not kept
        // here.
        ApiClient.getModel();
    }

    /**
     * amount is sent unchanged as the money field; payMode is final because the callback reads it
     * to pick the view handler.
     */
    public void rechargeBalance(final String amount, final String payMode) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.0");
        params.put("money", amount);
        params.put("recharge_from", "1");
        params.put("payment_id", payMode);
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "wallet/balance-recharge", params, new StringCallback() {
            @Override
            public void onSuccess(String ret) {
                try {
                    JSONObject obj = new JSONObject(ret);
                    if (obj.optString("code").equals("0")) {
                        if (payMode.equals("3")) {
                            view.handleAliPayOrder(obj.optJSONObject("data"));
                        } else if (payMode.equals("4")) {
                            view.handleWxPayOrder(obj.optJSONObject("data"));
                        }
                    } else {
                        view.showError(obj.optString("message"));
                    }
                } catch (JSONException e) {
                    // A body that is not JSON is logged and reported to the view.
                    e.printStackTrace();
                    view.showError("数据解析错误,请返回重试!");
                }
            }

            @Override
            public void onError(String ret) {
                view.showError(ret);
            }
        });
    }

    /**
     * Same flow as rechargeBalance, but it sends a recharge_id instead of an amount and posts to
     * the user-coupon recharge path.
     */
    public void rechargeUserCoupon(final String payMode, String rechargeId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.0");
        params.put("recharge_from", "1");
        params.put("payment_id", payMode);
        params.put("recharge_id", rechargeId);
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "wallet/user-coupon-recharge", params, new StringCallback() {
            @Override
            public void onSuccess(String ret) {
                try {
                    JSONObject obj = new JSONObject(ret);
                    if (obj.optString("code").equals("0")) {
                        if (payMode.equals("3")) {
                            view.handleAliPayOrder(obj.optJSONObject("data"));
                        } else if (payMode.equals("4")) {
                            view.handleWxPayOrder(obj.optJSONObject("data"));
                        }
                    } else {
                        // optString gives an empty string when the reply has no message field, so
                        // the view may get empty text.
                        view.showError(obj.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    view.showError("数据解析错误,请返回重试!");
                }
            }

            @Override
            public void onError(String ret) {
                view.showError(ret);
            }
        });
    }
}
