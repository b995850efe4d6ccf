/*
 * Both requests carry the stored token, api_version 1.0 and order_no, go through the shared
 * ApiService and read the reply's code and message with org.json. loadCoupons passes the data
 * field to showCards as text, shows a fixed no-coupon text when data is null or empty, and routes
 * a nonzero code to showShareResult. applyCoupon adds card_id, then hands the data object to
 * onDiscountLoaded on code "0" or the message to showNoCards otherwise. Network errors are not
 * forwarded to the view.
 */
package app.presenter;

import com.dalvera.user.mvp.view.GalraNixCardView;
import com.dalvera.user.utils.AppUtils;

import app.callback.StringCallback;
import app.config.ApiUrls;
import app.errand.model.ApiService;
import app.init.ApiClient;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the coupons for an order and applies one to it, reporting to GalraNixCardView.
 */
public class CouponPresenter {

    private ApiService apiService = ApiClient.getModel();
    private GalraNixCardView view;

    public CouponPresenter(GalraNixCardView view) {
        this.view = view;
    }

    public void loadCoupons(String orderNo) {
        String url = ApiUrls.COUPON_LIST;
        HashMap<String, Object> map = new HashMap<>();
        map.put("api_version", "1.0");
        map.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
        map.put("order_no", orderNo);

        apiService.query(url, map, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    org.json.JSONObject object = new org.json.JSONObject(response);
                    String code = object.optString("code");
                    String message = object.optString("message");

                    if (code.equals("0")) {
                        // data is read as text whatever its JSON type, so an object or an array
                        // reaches showCards serialized.
                        String ret = object.optString("data");
                        // isNull covers a data field that is absent or JSON null, and isEmpty
                        // covers an empty string. Both lead to the fixed text saying no coupons
                        // are available.
                        if (!object.isNull("data") && !ret.isEmpty()) {
                            view.showCards(ret);
                        } else {
                            view.showNoCards("暂无可用优惠券");
                        }
                    } else {
                        view.showShareResult(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String e) {

            }
        });
    }

    public void applyCoupon(String orderNo, String couponId) {
        String url = ApiUrls.APPLY_COUPON;
        HashMap<String, Object> map = new HashMap<>();
        map.put("api_version", "1.0");
        map.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
        map.put("order_no", orderNo);
        map.put("card_id", couponId);

        apiService.update(url, map, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    org.json.JSONObject object = new org.json.JSONObject(response);
                    String code = object.optString("code");
                    String message = object.optString("message");
                    if (code.equals("0")) {
                        org.json.JSONObject obj = object.optJSONObject("data");
                        // optJSONObject returns null when data is missing or not an object, so
                        // onDiscountLoaded can be called with null.
                        view.onDiscountLoaded(obj);
                    } else {
                        view.showNoCards(message);
                    }
                } catch (Exception e) { }
            }

            @Override
            public void onError(String e) {

            }
        });
    }

}
