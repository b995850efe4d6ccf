/*
 * Drives the errand-send screen: it fetches index data for a location, shows a day/hour/minute
 * picker whose choice is checked and saved as the order time, and posts a filled-in order to the
 * create endpoint. Each network call builds a parameter map, sends it through either the
 * ApiService model or ApiRequest, parses the JSON reply and routes it to a HelpSendView method
 * according to its code field. The picker and order creation share no field; the picker writes the
 * preference key order_time, while createOrder takes its service_time from the bean it is given.
 */
package app.presenter;

import android.content.Context;

import app.callback.InfoCallback;
import app.callback.StringCallback;
import app.config.ApiConfig;
import app.errand.model.ApiService;
import app.http.ApiRequest;
import app.init.ApiClient;

import com.dalvera.user.activity.dispatchOrder.HelpSendActivity;
import com.dalvera.user.bean.HelpBuyCreateOrderBean;
import com.dalvera.user.customizedialog.TimeLoopPickDialog;
import com.dalvera.user.mvp.view.HelpSendView;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.DeviceUtils;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Errand order send presenter.
 * Handles loading the errand index, the time picker and order creation.
 */
public class ErrandSendPresenter2 {

    private HelpSendView view;
    /**
     * Replaced by a new dialog on every showTimePicker call, so it holds only the most recently
     * built picker.
     */
    private TimeLoopPickDialog timeDialog;
    private final ApiService httpClient;

    public ErrandSendPresenter2(HelpSendView view) {
        this.view = view;
        this.httpClient = ApiClient.getModel();
    }

    public void loadErrandIndex(String location) {
        String url = ApiConfig.apiV1 + "errand-send/index";
        HashMap<String, Object> params = new HashMap<>();
        // When no token is saved, the request still goes out with "0" as access_token.
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.1");
        // A null location throws NullPointerException here, before any request is sent.
        params.put("user_location", location.toString());

        httpClient.notifyUser(url, params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    String code = json.optString("code");
                    String message = json.optString("message");
                    // Only code "0" counts as success; any other code, including a missing one
                    // (optString gives ""), shows the server message.
                    if (code.equals("0")) {
                        view.showCateList(json.optJSONObject("data"));
                    } else {
                        view.showErrorToast(message);
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged, and the view receives no callback.
                    e.printStackTrace();
                }
            }

            // Transport errors produce no view call, so the screen keeps its current state.
            @Override
            public void onError(String error) {
            }
        });
    }

    public void showTimePicker(HelpSendActivity activity) {
        // The dialog is rebuilt before each show, so the time listener always points back to this
        // presenter's saveOrderTime.
        createTimePicker(activity);
        timeDialog.show();
    }

    private void createTimePicker(Context context) {
        TimeLoopPickDialog.Builder builder = new TimeLoopPickDialog.Builder(context);
        builder.setTimeListener(new InfoCallback() {
            @Override
            public void onInfo(String day, String hour, String minute) {
                saveOrderTime(day, hour, minute);
            }
        });
        timeDialog = builder.create();
    }

    /**
     * Builds the order time from the picker's day label and hour and minute strings, shows it, and
     * saves dateStr + " " + hour + ":" + minute + ":00", e.g. hour "14" and minute "30" give
     * "<date> 14:30:00".
     */
    private void saveOrderTime(String day, String hour, String minute) {
        String dateStr = "";
        // A day label that matches none of the three cases leaves dateStr empty, so the saved
        // value becomes " 14:30:00" with no date part.
        switch (day) {
            case "今天": {
                dateStr = AppUtils.formatDate(System.currentTimeMillis());
                Calendar calendar = Calendar.getInstance();
                // hour and minute must be numeric strings; otherwise parseInt throws
                // NumberFormatException out of the listener.
                int selectedHour = Integer.parseInt(hour);
                int selectedMinute = Integer.parseInt(minute);
                int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                int currentMinute = calendar.get(Calendar.MINUTE);
                // For the current-day label, a time at or before the current minute is rejected:
                // at 14:30, picking 14:30 or 14:10 shows the error and returns before anything is
                // shown or saved, while 14:31 passes.
                if (currentHour > selectedHour ||
                        (currentHour == selectedHour && currentMinute >= selectedMinute)) {
                    view.showErrorToast("请选择正确时间！");
                    return;
                }
                break;
            }
            case "明天":
                // One day is 24*60*60*1000 = 86,400,000 ms, and two days 172,800,000 ms; both fit
                // in an int before being added to the long timestamp.
                dateStr = AppUtils.formatDate(24 * 60 * 60 * 1000 + System.currentTimeMillis());
                break;
            case "后天":
                dateStr = AppUtils.formatDate(2 * 24 * 60 * 60 * 1000 + System.currentTimeMillis());
                break;
        }
        // The display text joins label and time with no space, e.g. the label followed by "14:30".
        view.setSendTime(day + hour + ":" + minute);
        AppUtils.PrefsHelper.putString("order_time", dateStr + " " + hour + ":" + minute + ":00");
    }

    /**
     * Copies each bean field into the request map as it is; nothing is validated here, and HashMap
     * accepts null values, so empty fields are passed on unchanged.
     */
    public void createOrder(HelpBuyCreateOrderBean order) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("api_version", "2.3");
        params.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
        params.put("city_name", order.city_name);
        params.put("order_from", order.order_from);
        params.put("user_mobile", order.user_mobile);
        params.put("user_location", order.user_location);
        params.put("user_address", order.user_address);
        params.put("start_location", order.start_location);
        params.put("start_address", order.start_address);
        params.put("start_linkman", order.start_linkman);
        params.put("start_mobile", order.start_mobile);
        params.put("end_location", order.end_location);
        params.put("end_address", order.end_address);
        params.put("end_linkman", order.end_linkman);
        params.put("end_mobile", order.end_mobile);
        params.put("service_time", order.service_time);
        params.put("content", order.content);
        params.put("service_price", order.service_price);
        params.put("weight", order.weight);
        params.put("weight_price", order.weight_price);
        params.put("bulkd", order.bulkd);
        params.put("bulkd_price", order.bulkd_price);
        params.put("card_id", order.card_id);
        params.put("first_fee", order.first_fee);
        params.put("card_price", order.card_price);
        params.put("order_img_ids", order.order_img_ids);

        String url = ApiConfig.apiV1 + "errand-send/create20";
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    String code = json.optString("code");
                    String message = json.optString("message");
                    if (code.equals("0")) {
                        JSONObject data = json.optJSONObject("data");
                        view.onOrderCreated(data);
                    } else if (code.equals("64019")) {
                        JSONObject priceData = json.optJSONObject("data");
                        view.showPremiumPrice(priceData);
                    } else {
                        // Any other code uploads the URL, the request parameters and the raw reply
                        // through DeviceUtils before showing the server message.
                        DeviceUtils.uploadErrorLog(url, params.toString(), result);
                        view.showErrorToast(message);
                    }
                } catch (JSONException e) {
                    // A reply that cannot be parsed shows a fixed retry message instead of being
                    // dropped silently.
                    view.showErrorToast("获取数据失败,请重试!");
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                view.showErrorToast(error);
            }
        });
    }
}
