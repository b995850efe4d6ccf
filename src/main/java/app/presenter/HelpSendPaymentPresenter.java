/*
 * Sends the pre-payment request for a help-send order and, on code "0", continues by payment id.
 * Id "1" opens the order task, and ids "3" and "4" pass the reply's "data" text to the activity's
 * pay launchers. Code "60003" returns the user to the order index, and any other code shows the
 * server message.
 */
package app.presenter;

import com.dalvera.user.activity.dispatchOrder.HelpSendActivity;
import com.dalvera.user.utils.AppUtils;

import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;
import app.init.ApiClient;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpSendPaymentPresenter {

	private HelpSendActivity activity;

	public HelpSendPaymentPresenter(HelpSendActivity activity) {
		this.activity = activity;
		ApiClient.getModel();
	}

	/**
	 * 订单预支付,成功后按支付方式继续
	 * 
	 * @param order_no 订单号
	 * @param cardId   卡券 id
	 * @param payment  支付方式 id
	 */
	public void prePayOrder(final String order_no, String cardId, final String payment) {

		HashMap<String, Object> params = new HashMap<>();
		params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
		params.put("api_version", "1.0");
		params.put("order_no", order_no);
		params.put("card_id", cardId);
		params.put("payment_id", payment);

		String url = ApiConfig.apiV1 + "errand-send/pre-payment20";
		ApiRequest.postWithRetry(  url,params, new StringCallback() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject responseObject = new JSONObject(result);
					String code = 	responseObject.optString("code");
					String message =  	responseObject.optString("message");
					// Success with a payment id other than 1, 3 or 4 does nothing.
					if (code.equals("0")) {
						if (payment.equals("1")) {
							activity.openOrderTask(order_no);

						} else if (payment.equals("3")) {
							activity.payByAlipay(responseObject.optString("data"));
						} else if (payment.equals("4")) {
							activity.startWechatPay(responseObject.optString("data"));
						}
					}else if(code.equals( "60003")) {
						activity.goToOrderIndex();
					}else{
						activity.showErrorToast(responseObject.optString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					activity.showErrorToast("数据解析错误,请返回重试!");
				}
			}

			@Override
			public void onError(String error) {
				activity.showErrorToast(error);
			}
		});
	}
}
