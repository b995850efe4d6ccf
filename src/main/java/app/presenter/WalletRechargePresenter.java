/*
 * Starts major-coupon and company balance recharges for a WalletRechargeView and routes the server
 * reply to it. Both methods post the saved access token, api_version 1.0, recharge_from 1 and
 * payment_id through ApiRequest.postWithRetry. On code "0", payment "3" sends the data object to
 * showPayData and payment "4" sends it to showPayResult. Other codes show the server message. A
 * reply that fails to parse is only printed, so the view is not told.
 */
package app.presenter;

import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;
import app.init.ApiClient;

import com.dalvera.user.mvp.view.WalletRechargeView;
import com.dalvera.user.utils.AppUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletRechargePresenter {

    private WalletRechargeView view;

    public WalletRechargePresenter(WalletRechargeView view) {
        this.view = view;
        ApiClient.getModel();
    }

    /**
     * rechargeId is sent as recharge_id; paymentId is final because the callback reads it to
     * choose between showPayData and showPayResult.
     */
    public void rechargeMajorCoupon(String rechargeId, final String paymentId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.0");
        params.put("recharge_id", rechargeId);
        params.put("recharge_from", "1");
        params.put("payment_id", paymentId);
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "wallet/major-coupon-recharge", params, new StringCallback() {
            @Override
            public void onSuccess(String ret) {
                try {
                    JSONObject obj = new JSONObject(ret);
                    if (obj.optString("code").equals("0")) {
                        if (paymentId.equals("3")) {
                            view.showPayData(obj.optJSONObject("data"));
                        } else if (paymentId.equals("4")) {
                            // With code "0" and a payment id other than "3" or "4", no view method
                            // is called.
                            view.showPayResult(obj.optJSONObject("data"));
                        }
                    } else {
                        view.showError(obj.optString("message"));
                    }
                } catch (JSONException e) {
                    // Nothing reaches the view on a parse failure, whereas transport errors below
                    // do reach showError.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String ret) {
                view.showError(ret);
            }
        });
    }

    /**
     * Posts to the same balance-recharge path that CouponRechargePresenter uses, but adds
     * is_company_recharge set to "1".
     */
    public void rechargeBalance(String amount, final String paymentId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.0");
        params.put("money", amount);
        params.put("recharge_from", "1");
        params.put("payment_id", paymentId);
        params.put("is_company_recharge", "1"); //1 是 企业充值
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "wallet/balance-recharge", params, new StringCallback() {
            @Override
            public void onSuccess(String ret) {
                try {
                    JSONObject obj = new JSONObject(ret);
                    if (obj.optString("code").equals("0")) {
                        if (paymentId.equals("3")) {
                            view.showPayData(obj.optJSONObject("data"));
                        } else if (paymentId.equals("4")) {
                            view.showPayResult(obj.optJSONObject("data"));
                        }
                    } else {
                        view.showError(obj.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String ret) {
                // The error text from postWithRetry goes to the view unchanged.
                view.showError(ret);
            }
        });
    }
}
