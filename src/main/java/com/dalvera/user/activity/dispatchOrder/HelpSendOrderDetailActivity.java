/*
 * Shows the detail screen of one errand delivery order and lets the user act on it. After the
 * layout is bound, initData asks the presenter for the order, and showOrderDetail receives it.
 * showOrderDetail then fills the price rows, photos, step bar and evaluation through
 * fillOrderDetail, and loads the provider's level and certificates with a separate request.
 * fillOrderDetail also parses the start and end coordinates and sends a ride route query, whose
 * answer onRideRouteSearched draws on the AMap map. Taps can copy the order number, call the
 * provider or customer service, open the pricing rules, open photos or delete the order. An
 * EventBus message with state code 2008 reloads the whole detail.
 */
package com.dalvera.user.activity.dispatchOrder;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RidePath;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.dalvera.user.R;
import com.dalvera.user.activity.CollectionWorkDetailActivity;
import com.dalvera.user.activity.CommentWorkActivity;
import com.dalvera.user.activity.HealthCardActivity;
import com.dalvera.user.activity.LegworkActivity;
import com.dalvera.user.activity.OrderIndexActivity;
import com.dalvera.user.activity.PhotoViewActivity;
import com.dalvera.user.application.App;
import com.dalvera.user.base.BaseActivity;
import com.dalvera.user.bean.HealthDataBean;
import com.dalvera.user.bean.HelpSendOrderDetailBean;
import com.dalvera.user.bean.HelpWorkCalulation;
import com.dalvera.user.bean.MessageEvent;
import com.dalvera.user.bean.UploadPhoto;
import com.dalvera.user.customizedialog.ActDialog;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.customizedialog.OrderMessageDialog;
import com.dalvera.user.customizedialog.OrderPopupWindow;
import com.dalvera.user.customizeview.RatingBar;
import com.dalvera.user.customizeview.StepsView;
import com.dalvera.user.mvp.view.HelpOrderView;
import com.dalvera.user.utils.AMapLocationUtils;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.ImageLoaderUtils;
import com.dalvera.user.utils.PermissionDialog;
import com.dalvera.user.utils.RideRouteOverlay;
import com.dalvera.user.utils.StringUtils;
import com.dalvera.user.utils.ToastUtils;

import app.callback.LocationCallback;
import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;
import app.presenter.OrderDetailPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class HelpSendOrderDetailActivity extends BaseActivity implements View.OnClickListener, HelpOrderView, RouteSearch.OnRouteSearchListener {
    private RelativeLayout rlClose;
    private StepsView stepsView;
    private TextView tvOrderNo;
    private TextView tvOrderCreateTime;
    private TextView tvOrderContent;
    private TextView tvGetAddress;
    private RelativeLayout layoutTop;
    private TextView tvReceiveAddress;
    private TextView tvMore;
    private TextView tvGetOrderTime;
    private TextView tvOrderMoney;
    private TextView tvAgain;
    private TextView tvEvaluateStatus;
    private TextView tvGotoEvaluate;
    private TextView tvEvaluateComment;
    private TextView tvServiceTime;
    private TextView tvServicePrice;
    private TextView tvText1;
    private TextView tvText2;
    private TextView tvOrderShops;
    private TextView tvShopMobile;
    private LinearLayout llShopMobile;
    private LinearLayout llShowRider;
    private LinearLayout llReal;
    private LinearLayout llHealth;
    private TextView tvLevel;
    private ImageView ivDeliveryman;
    private TextView tvRealName;
    private TextView tvHealth;
    private RelativeLayout llService;
    @Deprecated
    private RelativeLayout llXiaobang;
    private TextView tvPayTime;
    private TextView tvGoodsPayType;
    private TextView tvBizName;
    private TextView tvCopyOrderNum;
    private RatingBar ratingBarAll;
    private LinearLayout llUnevaluated;
    private LinearLayout llHasEvaluated;
    private LinearLayout llHelpBuyEvaluate;
    private LinearLayout llShopData;
    private RelativeLayout rlWeight;
    private TextView tvWeight;
    private TextView tvWeightPrice;
    private RelativeLayout rlBulk;
    private TextView tvBulk;
    private TextView tvBulkPrice;
    private RelativeLayout rlQibu;
    private TextView qibuText;
    private TextView tvQibuPrice;
    private RelativeLayout rlLicheng;
    private TextView lichengText;
    private TextView tvLichengPrice;
    private RelativeLayout rlPremium;
    private TextView tvPremiumPrice;
    private TextView premiumText;
    private RelativeLayout rlDiscount;
    private TextView tvDiscount;
    private RelativeLayout rlFee;
    private TextView tvFee;
    private RelativeLayout rlDispatch;
    private TextView tvDispatch;
    private ImageView imgPhoto1;
    private ImageView imgPhoto2;
    private ImageView imgPhoto3;
    private LinearLayout llReceivePhoto;
    private LinearLayout llDisplay;
    private TextView tvDisplay;
    private ImageView imgReceive;
    private LinearLayout llSignedDisplay;
    private TextView tvReceiveDisplay;
    private LinearLayout llSignedPhoto;
    private TextView tvRule;
    private SwipeBackLayout swipeBackLayout;
    private MapView mapView;
    private AMap aMap;
    private LatLng currentLatLng;
    private AMapLocationUtils locationUtils;

    /**
     * Four-step bar used for orders that are not cancelled. fillOrderDetail fills the times in the
     * order publish, robbed, begin and finish. updateStepsView then passes labels and times to
     * stepsView.
     */
    private final String[] normalStepLabels = {"", "", "", ""};
    private final String[] normalStepTimes = {"", "", "", ""};
    /**
     * Three-step bar used when orderStatus is 3. fillOrderDetail fills the times in the order
     * publish, robbed and cancel.
     */
    private final String[] cancelStepLabels = {"", "", ""};
    private final String[] cancelStepTimes = {"", "", ""};

    /**
     * Set in initMap and used for the toasts shown from the route search callback and from
     * planRoute.
     */
    private Context appContext;
    /**
     * Created in initMap with this activity as listener, so only onRideRouteSearched and its
     * sibling callbacks receive results. It stays null if the RouteSearch constructor throws
     * AMapException.
     */
    private RouteSearch routeSearch;
    /**
     * Holds the last ride route result that had at least one path, kept from onRideRouteSearched.
     */
    private RideRouteResult rideRouteResult;
    /**
     * Parsed in fillOrderDetail from the order's location arrays. startPoint is also the location
     * sent by requestPriceDetail.
     */
    private LatLonPoint startPoint, endPoint;

    // 数据
    private String orderId;
    /**
     * Read from the intent extra orderStatus, default 0. The value 3 switches initData and
     * fillOrderDetail to the three-step cancelled layout.
     */
    private int orderStatus;
    /**
     * Null until showOrderDetail parses the presenter's JSON. The phone click handlers read
     * provider_mobile from it.
     */
    private HelpSendOrderDetailBean orderDetail;
    /**
     * Read from the intent extra enterType. A value of 1 makes onDeleteSuccess also finish
     * LegworkActivity.
     */
    private int enterType = 0;
    private ActDialog actDialog;
    /**
     * Created lazily by showProgress and reused, so repeated route searches share one dialog
     * instance.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Holds the number a call was attempted with, so onRequestPermissionsResult can retry the call
     * after the permission is granted.
     */
    private String servicePhone;
    /**
     * When non-null, requestPriceDetail sends cate_id 138 instead of 136, and fillOrderDetail
     * shows it in tvBizName.
     */
    private String bizName;
    /**
     * Set by a tap on the rule text so that the next successful price-detail response opens the
     * rule page. Any response with code 0 clears it.
     */
    private boolean pendingRuleRequest = false;
    private HelpWorkCalulation priceDetail;

    private OrderDetailPresenter presenter;
    /**
     * Filled by fillOrderDetail from order_img_ids. The three thumbnail click handlers index it by
     * position.
     */
    private List<UploadPhoto> orderImages = new ArrayList<>();
    private List<UploadPhoto> signedImages = new ArrayList<>();
    /**
     * Both sections start expanded. Each tap on the matching arrow flips the flag and the
     * section's visibility together.
     */
    private Boolean displayExpanded = true;
    private Boolean receiveExpanded = true;


    /**
     * Fetches the provider's details for this order. The orderId passed in is sent as order_no. On
     * code 0 it sets the level text, picks a head icon by sex (0 gives the female icon, any other
     * value the male one) and shows certificate rows. JSON parse errors and request errors are
     * swallowed, so the views keep their layout defaults.
     */
    private void loadProviderInfo(String orderNo) {
        HashMap<String, String> params = new HashMap<>();
        // The token comes from the preference stored under "key", and "0" is sent when nothing is
        // stored.
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.0");
        params.put("order_no", orderNo);
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "order/get-shops-detail", params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    HealthDataBean bean = JSON.parseObject(response, HealthDataBean.class);
                    if (bean.getCode() == 0) {
                        String provider_level = bean.getData().getProvider_level();
                        tvLevel.setText(provider_level + "");
                        if (bean.getData().getSex() == 0) {
                            ivDeliveryman.setImageResource(R.drawable.female_head_icon);
                        } else {
                            ivDeliveryman.setImageResource(R.drawable.male_head_icon);
                        }
                        List<String> certInfo = bean.getData().getCertInfo();
                        // Zero certificates hide both rows. One certificate fills only the
                        // real-name row. Two or more fill the real-name and health rows from the
                        // first two entries, and any further entries are not shown.
                        if (certInfo.size() > 0) {
                            if (certInfo.size() == 1) {
                                llReal.setVisibility(View.VISIBLE);
                                llHealth.setVisibility(View.GONE);
                                tvRealName.setText("" + bean.getData().getCertInfo().get(0));
                            } else {
                                tvRealName.setText("" + bean.getData().getCertInfo().get(0));
                                tvHealth.setText("" + bean.getData().getCertInfo().get(1));
                                llReal.setVisibility(View.VISIBLE);
                                llHealth.setVisibility(View.VISIBLE);
                            }
                        } else {
                            llReal.setVisibility(View.GONE);
                            llHealth.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }
    /**
     * 更新步骤条
     */
    private void updateStepsView(String orderStatus) {
        // Maps the errand status string to a completed position on the four-step bar. "5" gives 3,
        // which is the last step, and every other non-empty status gives 0. For example, "5" gives
        // 3 % 4 = 3, and "2" gives 0.
        if (orderStatus == null || TextUtils.isEmpty(orderStatus)) return;

        int stepIndex = orderStatus.equals("5") ? 3 : 0;
        stepsView.setCompletedPosition(stepIndex % normalStepLabels.length);
        stepsView.setLabels(normalStepLabels);
        stepsView.setTimes(normalStepTimes);
        stepsView.drawView();
    }

    /**
     * 隐藏进度对话框
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Needs aMap, so onCreate calls it only after mapView.getMap(). It turns off the zoom
     * controls, the location button and the location dot, so the map shows only the drawn route.
     * It also creates routeSearch, which planRoute later depends on.
     */
    private void initMap() {
        // 隐藏缩放控件，禁用地图定位按钮
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.setMyLocationEnabled(false);

        // 设置地图定位类型为本地定位
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);

        // 定位蓝点样式
        MyLocationStyle locationStyle = new MyLocationStyle();
        locationStyle.showMyLocation(false);
        aMap.setMyLocationStyle(locationStyle);

        // 初始化路线搜索
        appContext = getApplicationContext();
        try {
            routeSearch = new RouteSearch(this);
            routeSearch.setRouteSearchListener(this);
        } catch (AMapException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a popup under the top layout with two entries. With two items, index 0 asks for
     * confirmation and then deletes the order, index 1 opens the service-call dialog, and any
     * other index does nothing. If building the menu throws, a one-entry popup with the
     * customer-service text is shown instead, and its listener ignores the selection.
     */
    private void showMoreMenu() {
        final String[] items = new String[]{"", ""
        };
        try {
            StringBuffer messageBuffer = new StringBuffer();
            StringBuffer cancelBuffer = new StringBuffer();
            StringBuffer deleteBuffer = new StringBuffer();
            final StringBuffer message = messageBuffer.append(getString(R.string.delete_order));
            final StringBuffer delete = deleteBuffer.append(getString(R.string.delete));
            final StringBuffer cancel = cancelBuffer.append(getString(R.string.cancel));
            // The popup reports the tapped entry's index, and the branches below pick the action
            // from that index and from the item count.
            showPopup(new OrderPopupWindow.SelectListener() {
                @Override
                public void onSelect(String content, int selectIndex) {
                    if (selectIndex != 0) {
                        if (selectIndex == 1) {
                            showServiceCallDialog();
                        }
                    } else if (items.length == 2) {
                        Dialog dialog = new OrderMessageDialog(HelpSendOrderDetailActivity.this, message.toString(), cancel.toString(),
                                delete.toString(), new OrderMessageDialog.ButtonListener() {
                            @Override
                            public void onRightClick() {
                                // A blocking circle progress is shown before the delete request.
                                // onDeleteSuccess dismisses it when the presenter reports success.
                                Buffer_CircleDialog.showProgressWithTouch(HelpSendOrderDetailActivity.this, "", true, false, null);
                                presenter.deleteOrder(orderId);
                            }

                            @Override
                            public void onLeftClick() {
                            }
                        });
                        // Not cancelable, so back or an outside tap cannot close the dialog. The
                        // user must press one of its two buttons.
                        dialog.setCancelable(false);
                        dialog.show();
                    } else {
                        showServiceCallDialog();
                    }
                }
            }, items);
        } catch (Exception e) {
            final String contact_customer_service = getString(R.string.contact_customer_service);
            showPopup(new OrderPopupWindow.SelectListener() {
                @Override
                public void onSelect(String content, int selectIndex) {
                }
            }, contact_customer_service);
        }
    }

    /**
     * Returns early while the activity is finishing, because showing a dialog on a closing window
     * can fail. The spinner is cancelable, so the user can close it while a route search is still
     * running. onRideRouteSearched also closes it through dismissProgress.
     */
    private void showProgress() {
        if (isFinishing()) return;
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        progressDialog.setMessage("");
        progressDialog.show();
    }

    /**
     * Requests the pricing breakdown for the order's start point. startPoint must already be set
     * by fillOrderDetail, because it is read without a null check. The location is written
     * longitude first: a start point at latitude 30.5 and longitude 114.3 is sent as
     * "[114.3,30.5]".
     */
    private void requestPriceDetail() {
        String locationParam = "[" + startPoint.getLongitude() + "," + startPoint.getLatitude() + "]";
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.0");
        if (bizName != null) {
            params.put("cate_id", "138");
        } else {
            params.put("cate_id", "136");
        }
        params.put("location", locationParam);
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "errand-send/get-order-price-detail", params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    String code = json.optString("code");
                    String message = json.optString("message");
                    // Only code "0" stores priceDetail. For any other code the server's message is
                    // shown as a toast, and pendingRuleRequest stays set for the next try.
                    if (code.equals("0")) {
                        priceDetail = JSON.parseObject(json.optString("data").toString(), HelpWorkCalulation.class);
                        // The rule page is opened only when the request came from a tap on the
                        // rule text. After it opens, the flag is cleared so that later price loads
                        // do not open it again.
                        if (pendingRuleRequest) {
                            CollectionWorkDetailActivity.launch(HelpSendOrderDetailActivity.this,priceDetail.html);
                        }
                        pendingRuleRequest = false;
                    } else {
                        ToastUtils.showShortToast(HelpSendOrderDetailActivity.this, message);
                    }
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /**
     * An empty number only shows a failure toast. With the CALL_PHONE permission already granted,
     * the call starts right away. Without it, the number is stored in servicePhone and the
     * permission is requested with request code 0, which onRequestPermissionsResult matches to
     * retry the call.
     */
    private void callPhone(String number) {
        if (TextUtils.isEmpty(number)) {
            ToastUtils.showShortToast(this, "获取联系方式失败!");
        } else {
            if (PermissionDialog.hasPermission(this, Manifest.permission.CALL_PHONE)) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_CALL);
                intent.setData(Uri.parse("" + number));
                startActivity(intent);
            } else {
                servicePhone = number;
                ActivityCompat.requestPermissions(this, new String[]
                        {Manifest.permission.CALL_PHONE}, 0);
            }
        }
    }


    /**
     * Reads the order id, status and entry type from the intent and starts a location request,
     * whose callback only records currentLatLng. It draws a placeholder step bar at position 0 and
     * then asks the presenter for the order detail. It uses stepsView and presenter, so initView
     * must have run first. The detail arrives later in showOrderDetail.
     */
    @Override
    protected void initData() {
        App.helper.addActivity(this);
        orderId = getIntent().getStringExtra("orderid");
        orderStatus = getIntent().getIntExtra("orderStatus", 0);
        // 请求定位
        locationUtils = new AMapLocationUtils(getApplicationContext());
        locationUtils.requestLocation(new LocationCallback() {
            @Override
            public void onLocationChanged(AMapLocation location, LocationSource.OnLocationChangedListener listener, String errorInfo) {
                currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            }

            @Override
            public void onRegeocodeResult(RegeocodeResult result, String errorInfo) {
            }

            @Override
            public void onError(String errorInfo) {
            }
        });
        bizName = getIntent().getStringExtra("");
        AppUtils.PrefsHelper.getString("check_evaluate_share", "");
        enterType = getIntent().getIntExtra("enterType", 0);
        // A cancelled order (status 3) gets the three-step bar and any other status gets the
        // four-step bar. Both start at completed position 0 until the real times arrive.
        if (orderStatus == 3) {
            stepsView.setCompletedPosition(0 % cancelStepLabels.length);
            stepsView.setLabels(cancelStepLabels);
            stepsView.setTimes(cancelStepTimes);
            stepsView.drawView();
        } else {
            stepsView.setCompletedPosition(0 % normalStepLabels.length);
            stepsView.setLabels(normalStepLabels);
            stepsView.setTimes(normalStepTimes);
            stepsView.drawView();
        }
        // The circle progress blocks the screen until showOrderDetail dismisses it.
        Buffer_CircleDialog.showProgressWithTouch(this, "", true, false, null);
        presenter.loadUserOrderDetail(orderId);
    }

    /**
     * Binds every view, enables swipe-back from the left edge and creates the presenter that
     * initData and the delete menu rely on.
     */
    @Override
    protected void initView() {
        App.helper.addActivity(this);
        setSwipeBackEnable(true);
        swipeBackLayout = getSwipeBackLayout();
        swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        presenter = new OrderDetailPresenter(this);
        // EventBus throws if the same subscriber is registered twice, so registration is skipped
        // when this activity is already registered. onDestroy unregisters it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // 初始化视图
        rlClose = findViewById(R.id.rl_closse);
        stepsView = findViewById(R.id.stepsView);
        tvOrderNo = findViewById(R.id.tv_order_no);
        tvOrderCreateTime = findViewById(R.id.tv_order_create_time);
        tvOrderContent = findViewById(R.id.tv_order_content);
        tvGetAddress = findViewById(R.id.tv_get_address);
        layoutTop = findViewById(R.id.layout_top);
        tvReceiveAddress = findViewById(R.id.tv_recieve_address);
        tvMore = findViewById(R.id.tv_more);
        tvGetOrderTime = findViewById(R.id.tv_get_order_time);
        tvOrderMoney = findViewById(R.id.tv_order_money);
        tvAgain = findViewById(R.id.tv_again);
        tvEvaluateStatus = findViewById(R.id.tv_evaluate_status);
        tvGotoEvaluate = findViewById(R.id.tv_goto_evaluate);
        tvEvaluateComment = findViewById(R.id.tv_evaluate_comment);
        tvServiceTime = findViewById(R.id.tv_work_order_service_time);
        tvServicePrice = findViewById(R.id.tv_service_price);
        tvText1 = findViewById(R.id.tv_text1);
        tvText2 = findViewById(R.id.tv_text2);
        tvOrderShops = findViewById(R.id.tv_order_shops);
        tvShopMobile = findViewById(R.id.tv_shop_mobile);
        llShopMobile = findViewById(R.id.ll_shop_mobile);
        llShowRider = findViewById(R.id.ll_show_rider);
        llReal = findViewById(R.id.ll_real);
        llHealth = findViewById(R.id.ll_health);
        tvLevel = findViewById(R.id.tv_level);
        ivDeliveryman = findViewById(R.id.iv_diliveryman);
        tvRealName = findViewById(R.id.tv_real_name);
        tvHealth = findViewById(R.id.tv_health);
        llService = findViewById(R.id.ll_service);
        llXiaobang = findViewById(R.id.ll_xiaobang);
        tvPayTime = findViewById(R.id.tv_pay_time);
        tvGoodsPayType = findViewById(R.id.tv_goods_paytype);
        tvBizName = findViewById(R.id.tv_biz_name);
        tvCopyOrderNum = findViewById(R.id.tv_copy_order_num);
        ratingBarAll = findViewById(R.id.ratingbar_all);
        // The rating bar only displays the stored evaluation stars, so taps on it are turned off.
        ratingBarAll.setClickable(false);
        llUnevaluated = findViewById(R.id.ll_unevaluated);
        llHasEvaluated = findViewById(R.id.ll_hasevaluated);
        llHelpBuyEvaluate = findViewById(R.id.llhelpbuy_evaluate);
        llShopData = findViewById(R.id.ll_shop_data);
        rlWeight = findViewById(R.id.rl_weight);
        tvWeight = findViewById(R.id.tv_weight);
        tvWeightPrice = findViewById(R.id.tv_weight_price);
        rlBulk = findViewById(R.id.rl_bulk);
        tvBulk = findViewById(R.id.tv_bulk);
        tvBulkPrice = findViewById(R.id.tv_bulk_price);
        rlQibu = findViewById(R.id.rl_qibu);
        qibuText = findViewById(R.id.qibu_text);
        tvQibuPrice = findViewById(R.id.tv_qibu_price);
        rlLicheng = findViewById(R.id.rl_licheng);
        lichengText = findViewById(R.id.licheng_text);
        tvLichengPrice = findViewById(R.id.tv_licheng_price);
        rlPremium = findViewById(R.id.rl_premium);
        tvPremiumPrice = findViewById(R.id.tv_premium_price);
        premiumText = findViewById(R.id.premium_text);
        tvDiscount = findViewById(R.id.tv_discount);
        rlDiscount = findViewById(R.id.rl_discount);
        rlFee = findViewById(R.id.rl_fee);
        tvFee = findViewById(R.id.tv_fee);
        rlDispatch = findViewById(R.id.rl_dispatch);
        tvDispatch = findViewById(R.id.tv_dispatch);
        imgPhoto1 = findViewById(R.id.img_1);
        imgPhoto2 = findViewById(R.id.img_2);
        imgPhoto3 = findViewById(R.id.img_3);
        llReceivePhoto = findViewById(R.id.ll_receive_photo);
        tvDisplay = findViewById(R.id.tv_display);
        llDisplay = findViewById(R.id.ll_display);
        imgReceive = findViewById(R.id.img_receive);
        llSignedDisplay = findViewById(R.id.ll_signed_display);
        tvReceiveDisplay = findViewById(R.id.tv_receive_display);
        llSignedPhoto = findViewById(R.id.ll_signed_photo);
        tvRule = findViewById(R.id.tv_rule);
    }

    @Override
    protected void listener() {
        rlClose.setOnClickListener(this);
        tvMore.setOnClickListener(this);
        tvGotoEvaluate.setOnClickListener(this);
        llService.setOnClickListener(this);
        llXiaobang.setOnClickListener(this);
        tvRule.setOnClickListener(this);
        tvAgain.setOnClickListener(this);
        tvDisplay.setOnClickListener(this);
        tvReceiveDisplay.setOnClickListener(this);
        imgPhoto1.setOnClickListener(this);
        imgPhoto2.setOnClickListener(this);
        imgPhoto3.setOnClickListener(this);
        llShopMobile.setOnClickListener(this);
        llShowRider.setOnClickListener(this);
        tvCopyOrderNum.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * intent2 and picUrl are built for the photo viewer on every tap. Each thumbnail passes a
     * one-item list with position 0, so the viewer shows only the tapped image.
     */
    @Override
    public void onClick(View v) {
        Intent intent2 = new Intent(this, PhotoViewActivity.class);
        ArrayList<String> picUrl = new ArrayList<>();
        picUrl.clear();
        Intent intent;
        switch (v.getId()) {
            case R.id.tv_more:
                showMoreMenu();
                break;
            case R.id.tv_copy_order_num:
                // Copies the order id to the clipboard as plain text. The copy is skipped when the
                // clipboard service is unavailable.
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (cm != null) {
                    cm.setPrimaryClip(ClipData.newPlainText(null, orderId));
                    ToastUtils.showShortToast(this, "");
                }
                break;
            case R.id.ll_service:
                // The customer-service number is read from the service_tel preference, and an
                // empty result makes callPhone show its failure toast.
                callPhone(AppUtils.PrefsHelper.getString("service_tel", ""));
                break;
            case R.id.ll_shop_mobile:
                // orderDetail is read directly, so this needs showOrderDetail to have run already.
                callPhone(orderDetail.provider_mobile);
                break;
            case R.id.ll_xiaobang:
                callPhone(orderDetail.provider_mobile);
                break;
            case R.id.ll_show_rider:
                intent = new Intent();
                intent.putExtra("order_no", orderId);
                intent.setClass(this, HealthCardActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_again:
                intent = new Intent();
                intent.setClass(this, HelpSendActivity.class);
                intent.putExtra("order_no", orderId);
                startActivity(intent);
                break;
            case R.id.tv_goto_evaluate:
                intent = new Intent();
                intent.setClass(this, HelpxxxComment.class);
                intent.putExtra("orderid", orderId);
                startActivity(intent);
                break;
            case R.id.tv_btn_evaluate:
                CommentWorkActivity.start(this, orderId, LegworkActivity.class);
                actDialog.dismiss();
                break;
            case R.id.rl_closse:
                finish();
                break;
            case R.id.tv_rule:
                // The flag is set before the request so that its response opens the rule page
                // instead of only updating priceDetail.
                pendingRuleRequest = true;
                requestPriceDetail();
                break;
            case R.id.tv_display:
                // The flag records the section's current state. When it is expanded, the tap hides
                // the section and shows the down arrow; when it is collapsed, the tap shows the
                // section and the up arrow. The flag is then flipped.
                if (displayExpanded) {
                    llDisplay.setVisibility(View.GONE);
                    tvDisplay.setBackgroundResource(R.drawable.arrow_down);
                } else {
                    llDisplay.setVisibility(View.VISIBLE);
                    tvDisplay.setBackgroundResource(R.drawable.arrow_up);
                }
                displayExpanded = !displayExpanded;
                break;
            case R.id.tv_receive_display:
                if (receiveExpanded) {
                    llSignedDisplay.setVisibility(View.GONE);
                    tvReceiveDisplay.setBackgroundResource(R.drawable.arrow_down);
                } else {
                    llSignedDisplay.setVisibility(View.VISIBLE);
                    tvReceiveDisplay.setBackgroundResource(R.drawable.arrow_up);
                }
                receiveExpanded = !receiveExpanded;
                break;
            case R.id.img_1:
                if (orderImages.size() > 0) {
                    picUrl.add(orderImages.get(0).url);
                    intent2.putExtra("pictureList", picUrl);
                    intent2.putExtra("position", 0);
                    startActivity(intent2);
                }
                break;
            case R.id.img_2:
                // The second thumbnail opens only when there are two or three images, which
                // matches how fillOrderDetail makes it visible.
                if (orderImages.size() == 2 || orderImages.size() == 3) {
                    picUrl.add(orderImages.get(1).url);
                    intent2.putExtra("pictureList", picUrl);
                    intent2.putExtra("position", 0);
                    startActivity(intent2);
                }
                break;
            case R.id.img_3:
                // The third thumbnail opens only when exactly three images are loaded.
                if (orderImages.size() == 3) {
                    picUrl.add(orderImages.get(2).url);
                    intent2.putExtra("pictureList", picUrl);
                    intent2.putExtra("position", 0);
                    startActivity(intent2);
                }
                break;
            case R.id.img_receive:
                picUrl.add(signedImages.get(0).url);
                intent2.putExtra("pictureList", picUrl);
                intent2.putExtra("position", 0);
                startActivity(intent2);
                break;
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_helpsend_userorder_detail_new;
    }

    /**
     * AMap's MapView must receive onCreate with the saved state before getMap is used. That is why
     * the map is set up here after super.onCreate has bound the layout, and initMap runs last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mapView = findViewById(R.id.mMapView);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        // On the first layout pass, hides the second child of the map view's inner container. The
        // listener then removes itself so this runs only once and not on every later layout.
        mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 隐藏地图内部容器的第二个子视图，只执行一次
                ViewGroup container = (ViewGroup) mapView.getChildAt(0);
                container.getChildAt(1).setVisibility(View.GONE);
                mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        initMap();
    }

    @Override
    protected void onDestroy() {
        // Stops location updates, unregisters from EventBus and removes this activity from the app
        // helper's list. A circle progress that is still showing is dismissed so it does not
        // outlive the screen.
        super.onDestroy();
        locationUtils.stopLocation();
        EventBus.getDefault().unregister(this);
        App.helper.removeActivity(this);
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
    }

    /**
     * State code 2008 reloads the order detail with the blocking progress, the same path that
     * initData starts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent event) {
        if (2008 == event.getStateCode()) {
            Buffer_CircleDialog.showProgressWithTouch(this, "", true, false, null);
            presenter.loadUserOrderDetail(orderId);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 0 is the one callPhone uses. If the permission was granted, the stored
        // servicePhone is dialed. If it was denied, a toast tells the user to enable the call
        // permission in settings.
        switch (requestCode) {
            case 0:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPhone(servicePhone);
                } else {
                    ToastUtils.showShortToast(this, "请到设置中开启通话权限");
                }
                break;
        }
    }

    /**
     * planRoute issues only ride queries, so the bus, drive and walk callbacks have nothing to
     * handle.
     */
    @Override
    public void onBusRouteSearched(BusRouteResult result, int errorCode) {
    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
    }

    /**
     * Closes the route progress and clears every earlier overlay, so a reload does not stack
     * routes. Code 1000 is the search SDK's success code. When there is at least one path, the
     * first one is drawn with its node icons hidden. Any other code is shown as a raw number in a
     * toast.
     */
    @Override
    public void onRideRouteSearched(RideRouteResult result, int errorCode) {
        dismissProgress();
        aMap.clear();
        if (errorCode == 1000) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    rideRouteResult = result;
                    RidePath ridePath = rideRouteResult.getPaths().get(0);
                    if (ridePath == null) return;
                    RideRouteOverlay rideRouteOverlay = new RideRouteOverlay(this, aMap, ridePath, rideRouteResult.getStartPos(), rideRouteResult.getTargetPos());
                    rideRouteOverlay.setNodeIconVisible(false);
                    rideRouteOverlay.removeFromMap();
                    rideRouteOverlay.drawRoute("136");
                    // zoomToSpan fits the route, and the following zoomTo(16) then sets a fixed
                    // zoom level around the resulting center.
                    rideRouteOverlay.zoomToSpan();
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
                } else if (result != null && result.getPaths() == null) {
                    ToastUtils.showShortToast(appContext, "未找到路线规划");
                }
            } else {
                ToastUtils.showShortToast(appContext, "未找到路线规划");
            }
        } else {
            ToastUtils.showShortToast(getApplicationContext(), String.valueOf(errorCode));
        }
    }

    /**
     * Fills the screen from orderDetail and from the raw JSON. orderDetail must be assigned before
     * this call, which showOrderDetail ensures. The raw JSON is used for the two image-id fields,
     * which are read as strings. It also parses the coordinates, starts the route search, and
     * picks the cancelled or normal layout for the steps and evaluation.
     */
    private void fillOrderDetail(final JSONObject statusJson) {
        tvOrderNo.setText(orderDetail.order_no);
        String content = StringUtils.replaceDoubleSlash(orderDetail.content);
        tvOrderContent.setText(content);
        tvGetAddress.setText(orderDetail.start_address);
        tvReceiveAddress.setText(orderDetail.end_address + "\n" + orderDetail.end_linkman + "  " + orderDetail.end_mobile);
        tvGetOrderTime.setText(orderDetail.service_time);
        tvServicePrice.setText(orderDetail.service_price);
        tvOrderCreateTime.setText(orderDetail.create_time);
        tvPayTime.setText(orderDetail.payment_time);
        tvGoodsPayType.setText(orderDetail.payment_type);
        // Each price row is made visible only when its string differs from "0.00" exactly, and
        // nothing here hides a row again. A discount of "5.00" shows its row, while "0.00" leaves
        // the row as the layout set it.
        if (!orderDetail.range_init_price.equals("0.00")) {
            rlQibu.setVisibility(View.VISIBLE);
            qibuText.setText("" + orderDetail.range_init_text + ")");
            tvQibuPrice.setText("" + orderDetail.range_init_price);
        }
        if (!orderDetail.km_price.equals("0.00")) {
            rlLicheng.setVisibility(View.VISIBLE);
            lichengText.setText("(" + orderDetail.km_price_text + ")");
            tvLichengPrice.setText("" + orderDetail.km_price);
        }
        String orderWeightPrice = orderDetail.order_weight_price;
        if (orderWeightPrice != null && !orderWeightPrice.equals("0.00")) {
            rlWeight.setVisibility(View.VISIBLE);
            tvWeight.setText("(" + orderDetail.order_weight + "");
            tvWeightPrice.setText("" + orderDetail.order_weight_price);
        }
        String orderBulkdPrice = orderDetail.order_bulkd_price;
        if (orderBulkdPrice != null && !orderBulkdPrice.equals("0.00")) {
            rlBulk.setVisibility(View.VISIBLE);
            tvBulk.setText("(" + orderDetail.order_bulkd + "");
            tvBulkPrice.setText("" + orderDetail.order_bulkd_price);
        }
        if (!orderDetail.premium_price.equals("0.00")) {
            rlPremium.setVisibility(View.VISIBLE);
            tvPremiumPrice.setText("" + orderDetail.order_approval_price);
            premiumText.setText("(" + orderDetail.premium_type_text + ")");
        }
        if (!orderDetail.discount.equals("0.00")) {
            rlDiscount.setVisibility(View.VISIBLE);
            tvDiscount.setText("" + orderDetail.discount);
        }
        // The dispatch row compares terrace_money with "0" and not "0.00".
        if (!orderDetail.terrace_money.equals("0")) {
            rlDispatch.setVisibility(View.VISIBLE);
            tvDispatch.setText("" + orderDetail.terrace_money);
        }
        if (!orderDetail.total_fee.equals("0.00")) {
            rlFee.setVisibility(View.VISIBLE);
            tvFee.setText("" + orderDetail.total_fee);
        }
        tvOrderMoney.setText(orderDetail.amount_payable + "");
        // The string "[]" hides the order photo section. Any other value is parsed as an
        // UploadPhoto list, and the first one to three images fill the thumbnails, with thumbnails
        // two and three made visible as needed.
        if (statusJson.optString("order_img_ids").equals("[]")) {
            llDisplay.setVisibility(View.GONE);
        } else {
            llDisplay.setVisibility(View.VISIBLE);
            List<UploadPhoto> orderImagesTemp = JSON.parseArray(statusJson.optString("order_img_ids"), UploadPhoto.class);
            orderImages.addAll(orderImagesTemp);
            if (orderImages.size() == 1) {
                ImageLoaderUtils.displayImageWithPlaceholder(orderImages.get(0).url, imgPhoto1, this, R.drawable.personal_center_gr);
            } else if (orderImages.size() == 2) {
                imgPhoto2.setVisibility(View.VISIBLE);
                ImageLoaderUtils.displayImageWithPlaceholder(orderImages.get(0).url, imgPhoto1, this, R.drawable.personal_center_gr);
                ImageLoaderUtils.displayImageWithPlaceholder(orderImages.get(1).url, imgPhoto2, this, R.drawable.personal_center_gr);
            } else if (orderImages.size() == 3) {
                imgPhoto2.setVisibility(View.VISIBLE);
                imgPhoto3.setVisibility(View.VISIBLE);
                ImageLoaderUtils.displayImageWithPlaceholder(orderImages.get(0).url, imgPhoto1, this, R.drawable.personal_center_gr);
                ImageLoaderUtils.displayImageWithPlaceholder(orderImages.get(1).url, imgPhoto2, this, R.drawable.personal_center_gr);
                ImageLoaderUtils.displayImageWithPlaceholder(orderImages.get(2).url, imgPhoto3, this, R.drawable.personal_center_gr);
            }
        }
        // Only the first signed photo is displayed, and the img_receive handler in onClick opens
        // that same first entry.
        if (statusJson.optString("photo_signing_img_ids").equals("[]")) {
            llSignedPhoto.setVisibility(View.GONE);
        } else {
            llSignedPhoto.setVisibility(View.VISIBLE);
            List<UploadPhoto> signedImagesTemp = JSON.parseArray(statusJson.optString("photo_signing_img_ids"), UploadPhoto.class);
            signedImages.addAll(signedImagesTemp);
            ImageLoaderUtils.displayImageWithPlaceholder(signedImages.get(0).url, imgReceive, this, R.drawable.personal_center_gr);
        }
        String name = null;
        if (bizName != null) {
            name = bizName;
            tvBizName.setText(name);
        }
        tvGoodsPayType.setText(orderDetail.payment_type);
        // Locations are JSON arrays in longitude, latitude order, while LatLonPoint takes latitude
        // first, hence index 1 before index 0. For example, "[114.3,30.5]" becomes latitude 30.5
        // and longitude 114.3. If parsing throws, the points keep their previous values. On the
        // first load those are null, so planRoute shows a toast and returns.
        try {
            JSONArray startArray = new JSONArray(orderDetail.start_location);
            JSONArray endArray = new JSONArray(orderDetail.end_location);
            startPoint = new LatLonPoint(startArray.getDouble(1), startArray.getDouble(0));
            endPoint = new LatLonPoint(endArray.getDouble(1), endArray.getDouble(0));
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        // searchType 2 selects a ride query, and routeType 0 is passed to the query as its mode.
        planRoute(2, 0, startPoint, endPoint);
        // For a cancelled order, the service time is shown as a dash. The evaluation, signed photo
        // and rider sections are hidden, and the three-step bar is marked at position 2 (2 % 3 =
        // 2), which is its last step.
        if (orderStatus == 3) {
            tvServiceTime.setText("——");
            tvText1.setText("");
            tvText2.setText("");
            llUnevaluated.setVisibility(View.GONE);
            cancelStepTimes[0] = orderDetail.publish_time;
            cancelStepTimes[1] = orderDetail.robbed_time;
            cancelStepTimes[2] = orderDetail.cancel_time;
            stepsView.setCompletedPosition(2 % cancelStepLabels.length);
            stepsView.setLabels(cancelStepLabels);
            stepsView.setTimes(cancelStepTimes);
            stepsView.drawView();
            llSignedPhoto.setVisibility(View.GONE);
            tvAgain.setText("");
            llShowRider.setVisibility(View.GONE);
        } else {
            // For every other status, the provider's name and phone are shown and the four step
            // times are filled. The completed step then comes from errand_status through
            // updateStepsView.
            tvServiceTime.setText(orderDetail.service_time_text);
            tvOrderShops.setText(orderDetail.provider_name);
            tvShopMobile.setText(orderDetail.provider_mobile);
            normalStepTimes[0] = orderDetail.publish_time;
            normalStepTimes[1] = orderDetail.robbed_time;
            normalStepTimes[2] = orderDetail.begin_time;
            normalStepTimes[3] = orderDetail.finish_time;
            updateStepsView(orderDetail.errand_status);
            // can_evaluate "1" shows the evaluate prompt. Any other value shows the saved
            // evaluation, and eval_star must be a numeric string because Float.valueOf throws on
            // anything else.
            if (orderDetail.can_evaluate.equals("1")) {
                llUnevaluated.setVisibility(View.VISIBLE);
                llHasEvaluated.setVisibility(View.GONE);
            } else {
                llUnevaluated.setVisibility(View.GONE);
                llHasEvaluated.setVisibility(View.VISIBLE);
                ratingBarAll.setStar(Float.valueOf(orderDetail.evaluate.eval_star));
                tvEvaluateComment.setText(orderDetail.evaluate.eval_content);
            }
        }
    }

    /**
     * Reads the service number from the service_tel preference and shows it in a confirmation
     * dialog. Confirming goes through callPhone, so the permission check and the retry after a
     * grant apply here as well.
     */
    private void showServiceCallDialog() {
        servicePhone = AppUtils.PrefsHelper.getString("service_tel", "");
        new OrderMessageDialog(this, getString(R.string.service_phone) + servicePhone, getString(R.string.cancel), getString(R.string.sure), new OrderMessageDialog.ButtonListener() {
            @Override
            public void onLeftClick() {
            }

            @Override
            public void onRightClick() {
                callPhone(servicePhone);
            }
        }).show();
    }

    /**
     * Called by the presenter after a delete succeeds. It dismisses the progress shown by the
     * delete dialog and posts state code 2012 only while OrderIndexActivity is alive. It then
     * shows the server's message and closes this screen. When the screen was entered with
     * enterType 1, LegworkActivity is finished as well.
     */
    @Override
    public void onDeleteSuccess(String message) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        if (App.helper.hasActivity(OrderIndexActivity.class)) {
            EventBus.getDefault().post(new MessageEvent(2012));
        }
        ToastUtils.showShortToast(this, message);
        if (enterType == 1) {
            App.helper.finishActivity(LegworkActivity.class);
            finish();
        } else {
            finish();
        }
    }

    /**
     * Builds a wrap-content popup with the given entries and anchors it to the top layout. The
     * listener receives the index of the tapped entry.
     */
    private void showPopup(OrderPopupWindow.SelectListener listener, String... items) {
        final OrderPopupWindow popupWindow = new OrderPopupWindow(this, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, listener);
        popupWindow.addItems(items);
        popupWindow.showAt(layoutTop);
    }

    /**
     * Receives the order JSON from the presenter. It dismisses the blocking progress and parses
     * the JSON into orderDetail before fillOrderDetail, which reads that field. The provider
     * details are then requested separately.
     */
    @Override
    public void showOrderDetail(JSONObject model) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        orderDetail = JSON.parseObject(model.toString(), HelpSendOrderDetailBean.class);
        fillOrderDetail(model);
        loadProviderInfo(orderId);
    }

    @Override
    public void showErrorToast(String errorMsg) {
        // 可以处理失败情况
    }

    /**
     * A null start point shows a "locating" toast and sends no query. Otherwise the progress is
     * shown, and for searchType 2 a ride query is sent asynchronously. Its result comes back in
     * onRideRouteSearched, which dismisses the progress.
     */
    public void planRoute(int searchType, int routeType, LatLonPoint start, LatLonPoint end) {
        if (start == null) {
            ToastUtils.showShortToast(appContext, "定位中，稍后再试...");
            return;
        }
        if (end == null) {
            ToastUtils.showShortToast(appContext, "");
        }
        showProgress();
        final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(start, end);
        if (searchType == 2) {
            RouteSearch.RideRouteQuery query = new RouteSearch.RideRouteQuery(fromAndTo, routeType);
            routeSearch.calculateRideRouteAsyn(query);
        }
    }

}
