/*
 * Sends an SMS verification code to a mobile number and sets the payment password with a code,
 * reporting to a PayPwdView. Both requests carry the stored token and api_version 1.0, go through
 * ApiRequest.postWithRetry to fixed ApiUrls endpoints, and are parsed with org.json. Code "0" is
 * success. A nonzero code, a network error or an unparseable body reaches showMessage2 with,
 * respectively, the server message, the error text or a fixed parse-error text.
 */
package app.presenter;

import android.content.Context;

import com.dalvera.user.mvp.model.imple.SellSetPwdImp;
import com.dalvera.user.mvp.view.PayPwdView;
import com.dalvera.user.utils.AppUtils;

import app.callback.StringCallback;
import app.config.ApiUrls;
import app.http.ApiRequest;
import app.init.ApiClient;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPayPwdPresenter {

    private PayPwdView view;

    public SetPayPwdPresenter(Context context, PayPwdView view) {
        this.view = view;
        new SellSetPwdImp(context);
        ApiClient.getModel();
    }

    public void sendSmsCode(String mobile) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
        map.put("api_version", "1.0");
        map.put("mobile", mobile);

        ApiRequest.postWithRetry(ApiUrls.SEND_SMS_CODE, map, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String code = object.optString("code");
                    String message = object.optString("message");
                    if (code.equals("0")) {
                        // sendSmsCode's success hands the whole response object to onCodeSent,
                        // while setPayPassword hands over only its data object.
                        view.onCodeSent(object);
                    } else {
                        view.showMessage2(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    view.showMessage2("数据解析错误,请返回重试!");
                }
            }

            @Override
            public void onError(String e) {
                // Network failures show the callback's error text unchanged.
                view.showMessage2(e);
            }
        });
    }

    //设置支付密码
    public void setPayPassword(String mobile, String code, String pwdOne, String pwd, String pwdTwo) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
        map.put("api_version", "1.0");
        map.put("mobile", mobile);
        map.put("code", code);
        // pwd is sent as pay_password, with the verification code under code.
        map.put("pay_password", pwd);
        ApiRequest.postWithRetry(ApiUrls.SET_PAY_PWD, map, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // statusCode holds the response status, kept apart from the verification code
                    // parameter named code.
                    String statusCode = object.optString("code");
                    String message = object.optString("message");
                    if (statusCode.equals("0")) {
                        JSONObject obj = object.optJSONObject("data");
                        // optJSONObject returns null when data is missing or not an object, so
                        // onSetPwdSuccess may receive null.
                        view.onSetPwdSuccess(obj);
                    } else {
                        view.showMessage2(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    view.showMessage2("数据解析错误,请返回重试!");
                }
            }

            @Override
            public void onError(String e) {
                view.showMessage2(e);
            }
        });
    }

}
