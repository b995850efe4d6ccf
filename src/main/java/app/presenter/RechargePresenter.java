/*
 * Starts wallet recharges and routes the payment data the server returns to a WalletRechargeView.
 * Both methods send the stored access token ("0" when unset), api_version 1.0, recharge_from 1 and
 * the payment id through ApiRequest.postWithRetry. On code "0" they pick the view method by
 * payment id. confirmRecharge pays for an existing recharge_id, while startBalanceRecharge starts
 * one from an amount with is_company_recharge set.
 */
package app.presenter;

import com.dalvera.user.mvp.view.WalletRechargeView;
import com.dalvera.user.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.callback.StringCallback;
import app.config.ApiConfig;
import app.config.ApiUrls;
import app.http.ApiRequest;
import app.init.ApiClient;

public class RechargePresenter {

    private WalletRechargeView view;

    public RechargePresenter(WalletRechargeView view) {

        this.view = view;
        // The model is fetched but not kept; requests use the static ApiRequest helper.
        ApiClient.getModel();
    }

    public void confirmRecharge(String rechargeId, final String paymentId) {

        final Map<String, Object> map = new HashMap<>();

        // The fallback here is "0", not the empty string used by the order presenters, so a
        // missing key is sent as "0".
        map.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        map.put("api_version", "1.0");
        map.put("recharge_id", rechargeId);
        map.put("recharge_from", "1");
        map.put("payment_id", paymentId);

        ApiRequest.postWithRetry(ApiUrls.confirmRechargeUrl, map, new StringCallback() {


            @Override
            public void onSuccess(String result) {

                try {

                    JSONObject object = new JSONObject(result);

                    String code = object.optString("code");


                    if (code.equals("0")) {


                        // Payment id "3" sends the data object to showPayData and "4" sends it to
                        // showPayResult; any other id with code 0 updates nothing.
                        if (paymentId.equals("3")) {

                            view.showPayData(object.optJSONObject("data"));


                        } else if (paymentId.equals("4")) {

                            view.showPayResult(object.optJSONObject("data"));


                        }


                    } else {

                        // The failure text is read only in this branch; the success branch never
                        // uses message.
                        view.showError(object.optString("message"));


                    }
                } catch (JSONException e) {
                    // A malformed reply is only printed; the view is not told.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String t) {
                view.showError(t);
            }
        });

    }


    public void startBalanceRecharge(String money, final String paymentId) {


        final Map<String, Object> map = new HashMap<>();

        map.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        map.put("api_version", "1.0");
        map.put("money", money);
        map.put("recharge_from", "1");
        map.put("payment_id", paymentId);
        map.put("is_company_recharge", "1");

        // This URL is built from apiV1, not taken from ApiUrls as in confirmRecharge.
        final String url = ApiConfig.apiV1 + "wallet/balance-recharge";


        ApiRequest.postWithRetry(url, map, new StringCallback() {


            @Override
            public void onSuccess(String result) {

                try {

                    JSONObject object = new JSONObject(result);

                    String code = object.optString("code");


                    if (code.equals("0")) {

                        if (paymentId.equals("3")) {

                            view.showPayData(object.optJSONObject("data"));


                        } else if (paymentId.equals("4")) {

                            view.showPayResult(object.optJSONObject("data"));


                        }


                    } else {

                        view.showError(object.optString("message"));


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String t) {
                view.showError(t);
            }
        });

    }

}
