/*
 * Drives the help-buy order screen: it lets the user pick a service time, loads the screen's
 * initial data, and submits a new buy order. The time picker is rebuilt on each showTimePicker
 * call, and its listener calls applyTimeSelection. That method checks the pick, updates the view's
 * time text, and stores the full time string in the time field and in preferences under
 * "order_time". refreshOrderTime later reads the same field. loadHelpBuyData returns its result
 * through a caller-supplied callback, while createOrder reports to the view.
 */
package app.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.dalvera.user.activity.dispatchOrder.HelpBuyActivity;
import com.dalvera.user.bean.HelpBuyCreateOrderBean;
import com.dalvera.user.bean.HelpMBuyBean;
import com.dalvera.user.customizedialog.TimeLoopPickDialog;
import com.dalvera.user.mvp.view.HelpBuyView;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.DeviceUtils;

import app.callback.GenericCallback;
import app.callback.InfoCallback;
import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;
import app.init.ApiClient;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpBuyPresenter2 {

    private HelpBuyView view;

    /**
     * Full "date HH:MM:00" string of the last accepted pick; null until a pick is accepted, and a
     * rejected pick leaves the previous value in place.
     */
    private String time = null;
    /**
     * Replaced by a new dialog every time showTimePicker runs, so each opening starts from a fresh
     * builder.
     */
    private TimeLoopPickDialog timePickDialog;

    /**
     * Takes the concrete activity but keeps it only as a HelpBuyView, so the activity must
     * implement that interface.
     */
    public HelpBuyPresenter2(HelpBuyActivity view) {
        this.view = view;
        ApiClient.getModel();
    }


    private void buildTimePicker(final Context context) {
        TimeLoopPickDialog.Builder builder = new TimeLoopPickDialog.Builder(context);
        builder.setTimeListener(new InfoCallback() {
            @Override
            public void onInfo(String dayIndex, String hour, String minute) {
                applyTimeSelection(dayIndex, hour, minute);
            }
        });
        this.timePickDialog = builder.create();
    }

    /**
     * Passes time as it stands, which is null if the user has not yet accepted a pick.
     */
    public void refreshOrderTime() {
        view.openOrderTask(time);
    }

    /**
     * 封装时间选择逻辑
     */
    private void applyTimeSelection(String dayIndex, String hour, String minute) {
        String formattedDate = "";

        // Matches the exact day labels the picker returns; any other label leaves formattedDate
        // empty, yet the text and the stored time are still updated below.
        switch (dayIndex) {
            case "今天":
                formattedDate = AppUtils.formatDate(System.currentTimeMillis()); // 今天
                Calendar calendar = Calendar.getInstance();
                // Integer.parseInt throws NumberFormatException if the picker supplies a
                // non-numeric hour or minute.
                int manualHour = Integer.parseInt(hour);
                int manualMinute = Integer.parseInt(minute);
                int realHour = calendar.get(Calendar.HOUR_OF_DAY);
                int realMinute = calendar.get(Calendar.MINUTE);
                // Rejects a time equal to or earlier than the device clock: at 14:30, picking
                // 14:30 is refused and 14:31 is accepted. Returning here skips the updates below,
                // so the previous selection stays in place.
                if (realHour > manualHour || (realHour == manualHour && realMinute >= manualMinute)) {
                    view.onTokenError("请选择正确时间！");
                    return;
                }
                break;
            case "明天":
                // 24*60*60*1000 is 86,400,000 ms; the next case's 172,800,000 also fits within int
                // range, so the int arithmetic does not overflow before being added to the long.
                formattedDate = AppUtils.formatDate(System.currentTimeMillis() + 24 * 60 * 60 * 1000); // 明天
                break;
            case "后天":
                formattedDate = AppUtils.formatDate(System.currentTimeMillis() + 2 * 24 * 60 * 60 * 1000); // 后天
                break;
        }

        // The display text joins the day label and the time with no separator, while the stored
        // value uses the formatted date instead of the label.
        view.setTimeText(dayIndex + hour + ":" + minute);
        time = formattedDate + " " + hour + ":" + minute + ":00";
        AppUtils.PrefsHelper.putString("order_time", time);
    }

    /**
     * 显示时间选择弹窗
     */
    public void showTimePicker(Context context) {
        buildTimePicker(context);
        timePickDialog.show();
    }

    /**
     * The reply's code is never checked: any body that parses has its "data" text parsed by
     * fastjson into HelpMBuyBean and passed on with an empty message string.
     */
    public void loadHelpBuyData(final GenericCallback<HelpMBuyBean> callback, String user_location){
        HashMap<String, Object> params = new HashMap<>();
        String token =  AppUtils.PrefsHelper.getString("key", "0");
        params.put("access_token", token);
        params.put("api_version", "1.0");
        params.put("user_location", user_location);
        ApiRequest.postWithRetry( ApiConfig.apiV1 + "errand-buy/index", params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject responseObject = new JSONObject(result);
                    String dataString = responseObject.optString("data");
                    HelpMBuyBean helpBuyData = JSON.parseObject(dataString, HelpMBuyBean.class);
                    callback.onSuccess(helpBuyData, "");
                } catch (JSONException e) {
                    callback.onError("获取数据失败,请返回重试!");
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }
        });
    }


    public void createOrder(HelpBuyCreateOrderBean info){

        HashMap<String, Object> params = new HashMap<>();
        params.put("api_version", "2.3");
        // Unlike the other requests, a missing token defaults to an empty string here rather than
        // "0".
        params.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
        params.put("city_name",  info.city_name);
        params.put("order_from",  info.order_from);
        params.put("user_mobile",  info.user_mobile);
        params.put("user_location",  info.user_location);
        params.put("user_address",info. user_address);
        params.put("start_location",  info.start_location);
        params.put("start_address",  info.start_address);
        params.put("start_linkman",  info.start_linkman);
        params.put("start_mobile",  info.start_mobile);
        params.put("end_location",  info.end_location);
        params.put("end_address",  info.end_address);
        params.put("end_linkman",  info.end_linkman);
        params.put("end_mobile",  info.end_mobile);
        params.put("service_time",  info.service_time);
        params.put("content",  info.content);
        params.put("service_price",  info.service_price);
        params.put("weight",  info.weight);
        params.put("weight_price",  info.weight_price);
        params.put("bulkd",  info.bulkd);
        params.put("bulkd_price",  info.bulkd_price);
        params.put("card_id",  info.card_id);
        params.put("first_fee",  info.first_fee);
        params.put("card_price",  info.card_price);
        params.put("order_img_ids",  info.order_img_ids);

        String url = ApiConfig.apiV1 + "errand-buy/create20";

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
                        view.showPremiumPrice(jsonData);
                    } else {
                        DeviceUtils.uploadErrorLog(url, params.toString(), result);
                        // Server errors go to onTokenError, the same view method that also
                        // receives rejected time picks and transport errors.
                        view.onTokenError(message);
                    }

                } catch (JSONException e) {
                    view.onTokenError("获取数据失败,请重试!");
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                view.onTokenError(error);
            }
        });
    }




}
