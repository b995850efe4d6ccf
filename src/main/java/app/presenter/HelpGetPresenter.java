/*
 * Loads help-get screen data, handles the service-time picker, and submits help-get orders,
 * reporting to an OrderView2. loadTakeOrders goes through the ApiService obtained in the
 * constructor, while createOrder posts through ApiRequest.postWithRetry. The time picker mirrors
 * the help-buy flow: showTimePicker builds a new dialog whose listener calls applyTimeSelection,
 * which checks the pick, updates the view's text, and writes the chosen time to preferences under
 * "order_time". No time is kept in a field, so later steps must read it from preferences.
 */
package app.presenter;

import android.content.Context;

import com.dalvera.user.activity.dispatchOrder.HelpGetActivity;
import com.dalvera.user.bean.HelpGetCreateOrderBean;
import com.dalvera.user.customizedialog.TimeLoopPickDialog;
import com.dalvera.user.mvp.view.OrderView2;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.DeviceUtils;

import app.callback.InfoCallback;
import app.callback.StringCallback;
import app.config.ApiConfig;
import app.errand.model.ApiService;
import app.http.ApiRequest;
import app.init.ApiClient;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpGetPresenter {
    private OrderView2 view;
    /**
     * Used only by loadTakeOrders; createOrder bypasses it.
     */
    private final ApiService repository;


    public HelpGetPresenter(OrderView2 view) {
        this.view = view;
        this.repository = ApiClient.getModel();
    }

    public void loadTakeOrders(String user_location) {
        String url = ApiConfig.apiV1 + "errand-take/index";
        HashMap<String, Object> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.1");
        // Calling toString on the parameter throws NullPointerException if user_location is null.
        params.put("user_location", user_location.toString());

        repository.query(url, params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject responseObject = new JSONObject(result);
                    String code = responseObject.optString("code");
                    String message = responseObject.optString("message");

                    if (code.equals("0")) {
                        JSONObject jsonData = responseObject.optJSONObject("data");
                        view.onCatesLoaded(jsonData);
                    } else {
                        // Error codes show the server message but, unlike createOrder, are not
                        // uploaded to the error log.
                        view.showError(message);
                    }

                } catch (JSONException e) {
                    view.showError("获取数据失败,请重试!");
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                view.showError(error);
            }
        });
    }

    private TimeLoopPickDialog timePickDialog;

    /**
     * The parameter named view hides the view field: the activity serves only as the dialog's
     * Context, while applyTimeSelection still reports to the field.
     */
    public void showTimePicker(HelpGetActivity view) {
        buildTimePicker(view);
        timePickDialog.show();
    }

    private void buildTimePicker(final Context context) {
        TimeLoopPickDialog.Builder builder = new TimeLoopPickDialog.Builder(context);
        builder.setTimeListener(new InfoCallback() {
            @Override
            public void onInfo(String dayIndex, String hour, String minute) {
                applyTimeSelection(dayIndex, hour, minute);
            }
        });
        // Each call replaces the previous dialog instance held in this field.
        timePickDialog = builder.create();
    }

    private void applyTimeSelection(String dayIndex, String hour, String minute) {
        String formattedDate = "";

        switch (dayIndex) {
            case "今天":
                formattedDate = AppUtils.formatDate(System.currentTimeMillis()); // 今天
                Calendar calendar = Calendar.getInstance();
                int manualHour = Integer.parseInt(hour);
                int manualMinute = Integer.parseInt(minute);
                int realHour = calendar.get(Calendar.HOUR_OF_DAY);
                int realMinute = calendar.get(Calendar.MINUTE);
                // Rejects a time at or before the current device time: at 09:05, picking 09:05 is
                // refused and 09:06 is accepted. The early return skips both the text update and
                // the preference write.
                if (realHour > manualHour || (realHour == manualHour && realMinute >= manualMinute)) {
                    view.showError("请选择正确时间！");
                    return;
                }
                break;
            case "明天":
                formattedDate = AppUtils.formatDate(System.currentTimeMillis() + 24 * 60 * 60 * 1000); // 明天
                break;
            case "后天":
                // Two days is 172,800,000 ms, which still fits in int before being added to the
                // long timestamp.
                formattedDate = AppUtils.formatDate(System.currentTimeMillis() + 2 * 24 * 60 * 60 * 1000); // 后天
                break;
        }

        view.showOrderTime(dayIndex + hour + ":" + minute);
        // The combined "date HH:MM:00" string is stored only in preferences; an unmatched day
        // label leaves the date part empty.
        AppUtils.PrefsHelper.putString("order_time", formattedDate + " " + hour + ":" + minute + ":00");
    }

    public void createOrder(HelpGetCreateOrderBean info) {

        HashMap<String, Object> params = new HashMap<>();
        params.put("api_version", "2.3");
        // A missing token defaults to an empty string here, not "0" as in loadTakeOrders.
        params.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
        params.put("city_name", info.city_name);
        params.put("order_from", info.order_from);
        params.put("user_mobile", info.user_mobile);
        params.put("user_location", info.user_location);
        params.put("user_address", info.user_address);
        params.put("start_location", info.start_location);
        params.put("start_address", info.start_address);
        params.put("start_linkman", info.start_linkman);
        params.put("start_mobile", info.start_mobile);
        params.put("end_location", info.end_location);
        params.put("end_address", info.end_address);
        params.put("end_linkman", info.end_linkman);
        params.put("end_mobile", info.end_mobile);
        params.put("service_time", info.service_time);
        params.put("content", info.content);
        params.put("service_price", info.service_price);
        params.put("weight", info.weight);
        params.put("weight_price", info.weight_price);
        params.put("bulkd", info.bulkd);
        params.put("bulkd_price", info.bulkd_price);
        params.put("card_id", info.card_id);
        params.put("first_fee", info.first_fee);
        params.put("card_price", info.card_price);
        params.put("order_img_ids", info.order_img_ids);
        String url = ApiConfig.apiV1 + "errand-take/create20";

        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject responseObject = new JSONObject(result);
                    String code = responseObject.optString("code");
                    String message = responseObject.optString("message");
                    if (code.equals("0")) {
                        JSONObject jsonData = responseObject.optJSONObject("data");
                        view.onOrderCreated(jsonData);
                    } else if (code.equals("64019")) {
                        JSONObject jsonData = responseObject.optJSONObject("data");
                        view.onPremiumPriceLoaded(jsonData);
                    } else {
                        DeviceUtils.uploadErrorLog(url, params.toString(), result);
                        view.showError(message);
                    }

                } catch (JSONException e) {
                    view.showError("获取数据失败,请重试!");
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                view.showError(error);
            }
        });
    }
}
