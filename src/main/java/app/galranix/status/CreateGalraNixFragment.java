/*
 * Lets the user pick how many orders to place on a seek bar, then locates the device and submits
 * that many orders as a batch. On view creation it binds the views, draws the scale labels and
 * asks the server for the current order status; the response may open a guide screen or a dialog
 * about an unpaid or running order. The confirm tap shows a progress dialog, requests a location
 * fix and hands coordinates and place name to submitOrder, whose success opens the shop search
 * screen with the new batch number. orderStatus from the status response decides which event the
 * dialog buttons post.
 */
package app.galranix.status;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.LocationSource;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.dalvera.user.R;
import com.dalvera.user.activity.GalraNix.GalraNixGuideActivity;
import com.dalvera.user.activity.GalraNix.SearchShopActivity;
import com.dalvera.user.activity.LegworkActivity;
import com.dalvera.user.activity.UserLoginActivity;
import com.dalvera.user.bean.MessageEvent;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.customizedialog.ExitAppDialog;
import com.dalvera.user.customizedialog.UnfinishedOrderDialog;
import com.dalvera.user.customizeview.SeekBarNumber;
import com.dalvera.user.utils.AMapLocationUtils;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.ToastUtils;

import app.callback.LocationCallback;
import app.callback.StringCallback;
import app.config.ApiUrls;
import app.http.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class CreateGalraNixFragment extends Fragment implements OnClickListener {

    /**
     * Inflated layout; initViews looks every widget up from it, so it must be set first.
     */
    private View rootView;
    /**
     * Status string from the last status response: "0" none, "1" unpaid, "2" in progress; stays
     * null until that response arrives.
     */
    private String orderStatus;
    private AMapLocationUtils locationUtils;
    private TextView tipText1, tipText2, tipText3, tipText4, tipText5, orderTipView;
    private TextView confirmView;
    private SeekBarNumber seekBar;
    /**
     * Logout prompt shown when a status request fails with an account-information error.
     */
    private ExitAppDialog exitDialog;
    /**
     * Prompt whose cancel and confirm texts both route their clicks to this fragment's onClick.
     */
    private UnfinishedOrderDialog entryDialog;
    private int maxQty = 20; // Maximum order quantity on the seek bar

    private void setListeners() {
        confirmView.setOnClickListener(this);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // One rider per five orders, rounded up, at least one
                int matchRiders = progress / 5;
                int remainder = progress % 5;
                if (matchRiders == 0) {
                    matchRiders++;
                }
                // The progress > 5 test keeps 1 to 4 from counting twice, since those already
                // became 1 through the zero check; matchRiders is never 0 by this point.
                if (progress > 5 && matchRiders != 0 && remainder > 0)
                    matchRiders++;

                orderTipView.setText(progress + "份订单·平台将为您匹配" + matchRiders + "名骑手");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void initViews() {

        // Dialogs and the location helper are built before the views so that clicks and the status
        // check that follow can use them.
        exitDialog = new ExitAppDialog(getActivity());
        locationUtils = new AMapLocationUtils(getActivity());
        entryDialog = new UnfinishedOrderDialog(getActivity(), false);
        entryDialog.cancelText.setText("不进入");
        entryDialog.confirmText.setText("进入");
        entryDialog.cancelText.setOnClickListener(this);
        entryDialog.confirmText.setOnClickListener(this);

        seekBar = (SeekBarNumber) rootView.findViewById(R.id.sb_main1);
        // Caps the order quantity; showQuantityInfo labels the scale from this same value.
        seekBar.setMax(maxQty);
        tipText1 = (TextView) rootView.findViewById(R.id.tv_tip1);
        tipText2 = (TextView) rootView.findViewById(R.id.tv_tip2);
        tipText3 = (TextView) rootView.findViewById(R.id.tv_tip3);
        tipText4 = (TextView) rootView.findViewById(R.id.tv_tip4);
        tipText5 = (TextView) rootView.findViewById(R.id.tv_tip5);
        orderTipView = (TextView) rootView.findViewById(R.id.tv_order_tip);
        confirmView = (TextView) rootView.findViewById(R.id.tv_comfirm);
    }

    /**
     * The arguments bundle stays empty; the fragment reads no arguments.
     */
    public static CreateGalraNixFragment newInstance() {
        CreateGalraNixFragment fragment = new CreateGalraNixFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressWarnings("deprecation")
	@Override
    public void onClick(View v) {
        // This Intent is built but not used by any case below.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.tv_comfirm:// Commit order
                // The progress dialog stays up until the location or the order request finishes;
                // every failure path below dismisses it.
                Buffer_CircleDialog.showProgressWithTouch(getActivity(),
						"", true, false, null);
                locationUtils.requestLocation(new
                        LocationCallback() {
							@SuppressWarnings("deprecation")
							@Override
							public void onLocationChanged(AMapLocation loc,
                                                          LocationSource.OnLocationChangedListener onLocationListener, String cacheKey) {
								// Stops updates after the first fix so only one order is submitted
								// per tap.
								locationUtils.stopLocation();
								// Coordinates go to the server as a formatted string; the address
								// sent is the POI name of the fix, not a reverse-geocoded address.
								String location = AppUtils.formatLatLngJson(loc.getLatitude() + "", loc.getLongitude() + "");
								String address = loc.getPoiName();

								submitOrder(location, address);
							}

							@SuppressWarnings("deprecation")
							@Override
							public void onError(String err) {
								// Stops the helper on failure too, and clears the spinner so the
								// user can tap confirm again.
								locationUtils.stopLocation();
								ToastUtils.showShortToast(getActivity(), "定位失败,请重试!");
								if (Buffer_CircleDialog.isProgressShowing())
									Buffer_CircleDialog.dismissProgress();
							}

                            @Override
                            public void onRegeocodeResult(RegeocodeResult result, String cacheKey) {

                            }

                        });
                break;
            // Handles clicks whose view id is tv_confirm_dialog; it posts the same events as
            // showStatusDialog's confirm, 2024 for status "1" and 2018 for status "2", and reads
            // orderStatus, so it needs a status response to have arrived.
            case R.id.tv_confirm_dialog:
                entryDialog.dismiss();
                if (orderStatus.equals("1")) {
                    EventBus.getDefault().post(new MessageEvent(2024));
                } else if (orderStatus.equals("2")) {
                    EventBus.getDefault().post(new MessageEvent(2018));
                }
                break;
            case R.id.tv_cancel_dialog:
                entryDialog.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater
                                     inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: views must exist before listeners are attached, and showQuantityInfo both
        // fills labels and starts the status request.
        rootView = inflater.inflate(R.layout.create_galranix_fragment, container, false);
        initViews();
        setListeners();
        showQuantityInfo();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any location request still pending when the fragment goes away.
        if (locationUtils != null) {
            locationUtils.stopLocation();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Clears a pending spinner so it does not stay on screen after the fragment leaves the
        // foreground.
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen resets the selection to one order.
        seekBar.setProgress(1);
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
    }

    private void checkOrderStatus() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("api_version", "1.0");
        // The stored token is read under the "key" preference; an empty string is sent when none
        // is stored.
        params.put("access_token", AppUtils.PrefsHelper.getString("key", ""));

        ApiRequest.postWithRetry(ApiUrls.GALRANIX_ORDER_STATUS, params, new StringCallback() {

            @Override
            public void onSuccess(String result) {
                try {
                    if (Buffer_CircleDialog.isProgressShowing()) {
                        Buffer_CircleDialog.dismissProgress();
                    }
                    // The response can arrive after the fragment has detached; without an Activity
                    // the screens and dialogs below could not be built.
                    if (getActivity() == null) {
                        return;
                    }
                    JSONObject json = new JSONObject(result);

                    String code = json.optString("code");
                    String msg = json.optString("message");
                    if (code.equals("0")) {

                        // optJSONObject returns null when "data" is missing, so this line expects
                        // the server to send "data" whenever code is "0".
                        String isGuided = json.optJSONObject("data").optString("guide");
                        // A guide value of "0" sends the user to the guide screen, and the status
                        // check still goes on.
                        if (isGuided.equals("0")) {
                            Intent it = new Intent();
                            it.setClass(getActivity(), GalraNixGuideActivity.class);
                            startActivity(it);
                        }

                        orderStatus = json.optJSONObject("data").optString("status"); // Order status
                        if (!orderStatus.equals("0")
                                ) { // Status equals 0 when no order
                            if (orderStatus.equals("1")) { // Order unpaid
                                // The server message is preferred as dialog text; the fixed text
                                // is used only when the message is empty. Statuses other than "0",
                                // "1" and "2" show nothing.
                                if (!TextUtils.isEmpty(msg)) {
                                    showStatusDialog(msg, "去支付", "取消");
                                } else {
                                    showStatusDialog("您还有未支付的订单", "去支付", "取消");
                                }

                            } else if (orderStatus.equals("2")) {
                                if (!TextUtils.isEmpty(msg)) {
                                    showStatusDialog(msg, "确定", "取消");
                                } else {
                                    showStatusDialog("您有订单正在进行", "确定", "取消");
                                }
                            }

                        }

                    } else {
                        // Any code other than "0" just toasts the server message.
                        ToastUtils.showShortToast(getActivity(), msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String ex) {
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }

                // Only error text containing this account-information phrase triggers logout;
                // other errors are toasted.
                if (ex.contains("账号信息")) {
                    exitDialog.setupAndShow("该账号已下线,请重新登录!",
						false, null);
                    exitDialog.exit_cancel.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            // Both buttons wipe the saved password and token before leaving, so
                            // the next request has no session; cancel goes to LegworkActivity,
                            // confirm to the login screen.
                            AppUtils.PrefsHelper.putString("password", "");
                            AppUtils.PrefsHelper.putString("key", "");
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), LegworkActivity.class);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    });

                    exitDialog.exit_confirm.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            AppUtils.PrefsHelper.putString("password", "");
                            AppUtils.PrefsHelper.putString("key", "");
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), UserLoginActivity.class);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    });
                } else {
                    ToastUtils.showShortToast(getActivity(), ex);
                }

            }
        });
    }

    private void showQuantityInfo() {
        // The five labels split the scale into quarters, e.g. maxQty 20 gives 0, 5, 10, 15, 20. If
        // maxQty were not a multiple of 4, the labels would keep their layout text.
        if (maxQty % 4 == 0) {
            int average = maxQty / 4;
            tipText1.setText("0");
            tipText2.setText(average + "");
            tipText3.setText(2 * average + "");
            tipText4.setText(3 * average + "");
            tipText5.setText(maxQty + "");
        }
        checkOrderStatus();
    }

    private void submitOrder(String location, String address) {

        // The quantity is read when the request is built, i.e. after the location fix, so it
        // reflects the seek bar at that moment.
        String qty = seekBar.getProgress() + "";

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("api_version", "1.0");
        params.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
        params.put("user_location", location);
        params.put("user_address", address);
        params.put("order_from", "1");
        params.put("qty", qty);

        ApiRequest.postWithRetry(ApiUrls.GALRANIX_CREATE_ORDER, params, new StringCallback() {

            @Override
            public void onSuccess(String result) {
                try {
                    if (Buffer_CircleDialog.isProgressShowing()) {
                        Buffer_CircleDialog.dismissProgress();
                    }
                    if (getActivity() == null) {
                        return;
                    }
                    JSONObject json = new JSONObject(result);

                    String code = json.optString("code");
                    String msg = json.optString("message");
                    if (code.equals("0")) {
                        // With code "0" but no "data" object, nothing happens beyond dismissing
                        // the spinner.
                        if (json.optJSONObject("data") != null) {
                            // The batch number is passed to the shop search screen under the
                            // "orderid" extra.
                            String orderId = json.optJSONObject("data").optString("batch_no");
                            Intent it = new Intent();
                            it.setClass(getActivity(), SearchShopActivity.class);
                            it.putExtra("orderid", orderId);
                            startActivity(it);

                            // Event 2017 is posted after the screen is started.
                            EventBus.getDefault().post(new MessageEvent(2017));
                        }
                    } else {
                        ToastUtils.showShortToast(getActivity(), msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String ex) {
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
                if (getActivity() == null) {
                    return;
                }
                ToastUtils.showShortToast(getActivity(), ex);

            }
        });
    }

    private void showStatusDialog(String content, String confirmText, String cancelText) {
		// The dialog is shown before its window content is replaced, so the findViewById calls
		// below find views from dialog_normal2.
		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		dialog.show();
		dialog.getWindow().setContentView(R.layout.dialog_normal2);

		((TextView) dialog.findViewById(R.id.tv_content_dialog)).setText(content);
		((TextView) dialog.findViewById(R.id.tv_cancel_dialog)).setText(cancelText);
		((TextView) dialog.findViewById(R.id.tv_confirm_dialog)).setText(confirmText);

		dialog.findViewById(R.id.tv_cancel_dialog).setOnClickListener(
                new
                        OnClickListener() {

				@Override
				public void onClick(View v) {
						dialog.dismiss();
					}
				});

		dialog.findViewById(R.id.tv_confirm_dialog).setOnClickListener(
                new
                        OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // orderStatus is read at tap time, so it holds whatever the latest
                                // status response set.
                                if (orderStatus.equals("1")) {
                                    EventBus.getDefault().post(new MessageEvent(2024));
                                } else if (orderStatus.equals
                                        ("2")) {
                                    EventBus.getDefault().post(new MessageEvent(2018));
                                }

                            }
                        });
    }

}
