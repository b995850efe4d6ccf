/*
 * Shows one dispatch order's details with a ride route on an AMap map, and lets the user copy,
 * call about, delete, re-order or rate it. initData reads the order id and status from the intent,
 * starts location updates and asks OrderDetailPresenter for the detail. The presenter answers
 * through showOrderDetail, which parses the bean, fills the views, derives start and end points
 * and requests a ride route that onRideRouteSearched draws, then loads provider data. A
 * MessageEvent with code 2008 reloads the detail, and a call that needs CALL_PHONE keeps its
 * number in telNumber until the permission result arrives.
 */
package com.dalvera.user.activity.dispatchOrder;

import android.Manifest;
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

/**
 * Implements HelpOrderView so the presenter can deliver detail and delete results here, and
 * OnRouteSearchListener so routeSearch reports routes back here; of the route callbacks only the
 * ride one does any work.
 */
public class ThirdpartyOrderDetailActivity extends BaseActivity implements View.OnClickListener, HelpOrderView, RouteSearch.OnRouteSearchListener {

  private SwipeBackLayout swipeBackLayout;
  private RelativeLayout closeLayout,
          topLayout;

  private TextView orderNoText,
          createTimeText,
          contentText,
          getAddressText,
          receiveAddressText,
          getOrderTimeText,
          moneyText;
          
  private TextView text1View,
          text2View;
  private StepsView stepsView;
  private TextView moreText;
  private String orderId;
  private LinearLayout shopMobileLayout,
          healthLayout,
          realLayout,
          unevaluatedLayout,
          evaluatedLayout;
  private TextView serviceTimeText,
          servicePriceText,
          shopMobileText,
          payTimeText,
          payTypeText,
          shopsText,
          evaluateStatusText,
          gotoEvaluateText,
          bizNameText,
          levelText,
          realNameText,
          healthText,
          evaluateCommentText,
          copyOrderNumText;
  private ImageView deliverymanImage;
  private RatingBar ratingBar;
  private RelativeLayout serviceLayout;
  @Deprecated
  private RelativeLayout xiaobangLayout;
  private Context context;
  private OrderDetailPresenter orderPresenter;
  private TextView ruleText,
          againText;
  /**
   * Four step labels and times for a normal order. fillOrderDetail fills the times in the order
   * publish, robbed, begin and finish before updateSteps redraws the view.
   */
  private final String[] stepTitles = new String[]{"", "", "", ""};
  private final String[] stepTimes = new String[]{"", "", "", ""};
  /**
   * Three-entry variant used when orderStatus is 3, with its times filled as publish, robbed and
   * cancel.
   */
  private final String[] cancelStepTitles = new String[]{"", "", ""};
  private final String[] cancelStepTimes = new String[]{"", "", ""};
  /**
   * Set in showOrderDetail. onClick reads provider_mobile from it, so the shop and provider phone
   * rows work only after the detail has loaded.
   */
  private HelpSendOrderDetailBean orderDetail;
  private TextView weightText,
          bulkText,
          qibuText,
          distanceText,
          dispatchText,
          discountText,
          premiumText,
          feeText;
  /**
   * Taken from the intent extra "orderStatus", defaulting to 0. The value 3 switches both the
   * initial and the filled step view to the three-step arrays and hides the evaluation and rider
   * rows.
   */
  private int orderStatus;
  private TextView weightPriceText,
          bulkPriceText,
          qibuPriceText,
          distancePriceText,
          premiumPriceText;
  private RelativeLayout weightLayout,
          bulkLayout,
          qibuLayout,
          distanceLayout,
          premiumLayout,
          discountLayout,
          dispatchLayout,
          feeLayout;

  private MapView mapView;
  private AMap aMap;

  private AMapLocationUtils locationUtils;
  private LatLng currentLatLng;
  private RouteSearch routeSearch;
  private ProgressDialog progressDialog = null;
  /**
   * Parsed from the detail's start and end locations. startPoint must be set before
   * fetchPriceDetail runs, because that method reads its coordinates directly.
   */
  private LatLonPoint startPoint;
  private LatLonPoint endPoint;
  private RideRouteResult rideRouteResult;
  private LinearLayout showRiderLayout;
  private String bizType;
  /**
   * Filled by fetchPriceDetail on a code "0" reply; its html field is what the rule page receives.
   */
  private HelpWorkCalulation priceDetail;
  /**
   * Read from the intent; the value 1 makes onDeleteSuccess also finish LegworkActivity.
   */
  private int enterType = 0;
  /**
   * Number kept across the CALL_PHONE permission request so that onRequestPermissionsResult can
   * retry the call; showCallDialog also stores the service number here.
   */
  private String telNumber;
  /**
   * Set by the rule link click so that the next successful price-detail reply opens the rule page;
   * it is cleared only on a code "0" reply.
   */
  private boolean pendingRuleFetch = false;
  private LinearLayout receivePhotoLayout;
  private ImageView photoImage1,
          photoImage2,
          photoImage3,
          receiveImage;
  /**
   * Photos parsed from order_img_ids and photo_signing_img_ids. onClick indexes into these lists,
   * so a photo tap opens the viewer only when the list is long enough for that slot.
   */
  private List<UploadPhoto> orderPhotos = new ArrayList<>();
  private List<UploadPhoto> signedPhotos = new ArrayList<>();
  /**
   * Both sections start expanded. Each tap on a section's toggle flips its visibility and arrow
   * icon, then flips the flag.
   */
  private Boolean displayExpanded = true, receiveExpanded = true;
  private TextView displayToggle, receiveDisplayToggle;
  private LinearLayout displayLayout;
  private LinearLayout signedPhotoLayout, signedDisplayLayout;
  private ActDialog actDialog;
  private LinearLayout helpBuyEvaluateLayout, shopDataLayout;

  /**
   * Requests provider data for the order with the stored access token, which defaults to "0" when
   * none is saved, and fills the level, avatar and certificate rows. Only a reply with code 0
   * changes the views. Sex 0 selects the female head icon and any other value the male one. A
   * certInfo list of one entry shows only the real-name row, two or more show the first two
   * entries in the real-name and health rows, and an empty list hides both. Parse errors and
   * network errors leave the views untouched.
   */
  private void loadProviderInfo(String orderNo) {
    HashMap<String, String> params = new HashMap<>();
    String acsess_token = AppUtils.PrefsHelper.getString("key", "0");
    params.put("access_token", acsess_token);
    params.put("api_version", "1.0");
    params.put("order_no", orderNo);
    ApiRequest.postWithRetry(ApiConfig.apiV1 + "order/get-shops-detail", params, new StringCallback() {
      @Override
      public void onSuccess(String msg) {
        try {
          HealthDataBean healthDetail = JSON.parseObject(msg, HealthDataBean.class);
          if (healthDetail.getCode() == 0) {
            String levelStr = healthDetail.getData().getProvider_level();
            levelText.setText("" + levelStr);
            if (healthDetail.getData().getSex() == 0) {
              deliverymanImage.setImageResource(R.drawable.female_head_icon);
            } else {
              deliverymanImage.setImageResource(R.drawable.male_head_icon);
            }
            List<String> certInfo = healthDetail.getData().getCertInfo();
            if (certInfo.size() > 0) {
              if (certInfo.size() == 1) {
                realLayout.setVisibility(View.VISIBLE);
                healthLayout.setVisibility(View.GONE);
                realNameText.setText("" + healthDetail.getData().getCertInfo().get(0));
              } else {
                realNameText.setText("" + healthDetail.getData().getCertInfo().get(0));
                healthText.setText("" + healthDetail.getData().getCertInfo().get(1));
                realLayout.setVisibility(View.VISIBLE);
                healthLayout.setVisibility(View.VISIBLE);
              }
            } else {
              realLayout.setVisibility(View.GONE);
              healthLayout.setVisibility(View.GONE);
            }
          }
        } catch (JSONException e) {

        }
      }

      @Override
      public void onError(String msg) {
      }
    });
  }

  /**
   * Redraws the four-step view from the order's errand_status; a null or empty status leaves the
   * view as drawn. Status "5" marks position 3, the last step (3 % 4 = 3), and every other status
   * marks position 0. The modulo keeps the index within stepTitles.
   */
  private void updateSteps(String orderStatus) {
    if (orderStatus == null || TextUtils.isEmpty(orderStatus)) {
      return;
    }
    int position = 0;
    if (orderStatus.equals("5")) {
      position = 3;
    }
    stepsView.setCompletedPosition(position % stepTitles.length).setLabels(stepTitles).setTimes(stepTimes).drawView();
  }


  /**
   * Closes the route progress dialog if showProgress ever created one; it runs when a ride route
   * result arrives.
   */
  private void dismissProgress() {
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
  }

  /**
   * Turns off the map's zoom controls, location button and location dot, then creates the
   * RouteSearch whose results come back to this activity. It also sets context, which
   * planRideRoute and onRideRouteSearched use for their toasts. If the RouteSearch constructor
   * throws AMapException, routeSearch stays null and the trace is printed.
   */
  private void setupMap() {
    aMap.getUiSettings().setZoomControlsEnabled(false);
    aMap.getUiSettings().setMyLocationButtonEnabled(false);
    aMap.setMyLocationEnabled(false);
    aMap.setMyLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
    MyLocationStyle myLocationStyle = new MyLocationStyle();
    myLocationStyle.showMyLocation(false);
    aMap.setMyLocationStyle(myLocationStyle);
    context = this.getApplicationContext();

    try {
      routeSearch = new RouteSearch(this);
      routeSearch.setRouteSearchListener(this);
    } catch (AMapException e) {
      e.printStackTrace();
    }
  }

  /**
   * Shows the two-item popup from the title bar's more link. items always holds two entries here,
   * so position 0 opens a non-cancelable delete confirmation: its right button shows the blocking
   * progress and asks the presenter to delete the order. Position 1 shows the service-call dialog.
   * If building the texts throws, a single-item menu with a no-op listener is shown instead.
   */
  private void showMoreMenu() {
    String[] items = {"", ""};
    String deleteOrderText = "", cancelText = "", deleteText = "";
    try {
      deleteOrderText = getString(R.string.delete_order);
      // The texts are copied into buffers that are never reassigned, so the anonymous listener can
      // capture them; the String variables are reassigned and so cannot be captured.
      StringBuffer deleteOrderBuffer = new StringBuffer();
      deleteOrderBuffer.append(deleteOrderText);

      cancelText = getString(R.string.cancel);
      StringBuffer cancelBuffer = new StringBuffer();
      cancelBuffer.append(cancelText);

      deleteText = getString(R.string.delete);
      StringBuffer deleteBuffer = new StringBuffer();
      deleteBuffer.append(deleteText);
      showOptionsMenu(new OrderPopupWindow.SelectListener() {
        @Override
        public void onSelect(String item, int position) {
          switch (position) {
            case 0:
              /**
               * 删除订单。
               */
              if (items.length == 2) {
                OrderMessageDialog cancelOrderDialog = new OrderMessageDialog(ThirdpartyOrderDetailActivity.this, deleteOrderBuffer.toString(), cancelBuffer.toString(), deleteBuffer.toString(), new OrderMessageDialog.ButtonListener() {
                  @Override
                  public void onRightClick() {
                    Buffer_CircleDialog.showProgressWithTouch(ThirdpartyOrderDetailActivity.this, "", true, false, null);
                    orderPresenter.deleteOrder(orderId);
                  }

                  @Override
                  public void onLeftClick() {
                  }
                });
                cancelOrderDialog.setCancelable(false);
                cancelOrderDialog.show();
              } else {
                showCallDialog();
              }
              break;
            case 1:
              /**
               * 联系客服。
               */
              showCallDialog();
              break;
          }
        }
      }, items);
    } catch (Exception ex) {
      showOptionsMenu(new OrderPopupWindow.SelectListener() {
        @Override
        public void onSelect(String item, int position) {

        }
      }, getString(R.string.contact_customer_service));
    }

  }

  /**
   * Reuses one ProgressDialog for every route request and creates it on first use. Nothing is
   * shown once the activity is finishing.
   */
  private void showProgress() {
    if (isFinishing()) {
      return;
    }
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
   * Requests the price rules for the pickup point and stores them in priceDetail. The location is
   * sent as "[longitude,latitude]": a start point at latitude 39.9 and longitude 116.4 becomes
   * "[116.4,39.9]", the same order the detail's start_location uses. cate_id is "138" when bizType
   * is set and "136" otherwise. A non-zero code shows the server message, JSON errors are printed
   * and network errors are ignored.
   */
  private void fetchPriceDetail() {
    String location = "[" + startPoint.getLongitude() + "," + startPoint.getLatitude() + "]";
    HashMap<String, String> map = new HashMap<>();
    String acsess_token = AppUtils.PrefsHelper.getString("key", "0");
    map.put("access_token", acsess_token);
    map.put("api_version", "1.0");
    if (bizType != null) {
      map.put("cate_id", "138");
    } else {
      map.put("cate_id", "136");
    }
    map.put("location", location);
    ApiRequest.postWithRetry(ApiConfig.apiV1 + "errand-send/get-order-price-detail", map, new StringCallback() {
      @Override
      public void onSuccess(String msg) {
        try {
          JSONObject object = new JSONObject(msg);
          String codeStatus = object.optString("code");
          String message = object.optString("message");
          if (codeStatus.equals("0")) {
            priceDetail = JSON.parseObject(object.optString("data").toString(), HelpWorkCalulation.class);
            // Only a tap on the rule link sets this flag, so a successful reply opens the rule
            // page in that case and not otherwise.
            if (pendingRuleFetch) {
              CollectionWorkDetailActivity.launch(ThirdpartyOrderDetailActivity.this, priceDetail.html);
            }
            pendingRuleFetch = false;
          } else {
            ToastUtils.showShortToast(ThirdpartyOrderDetailActivity.this, message);
          }
        } catch (org.json.JSONException e) {
          e.printStackTrace();
        }

      }

      @Override
      public void onError(String msg) {

      }
    });
  }

  /**
   * Starts a call directly when CALL_PHONE is granted. Otherwise the number is kept in telNumber
   * and the permission is requested with request code 0; onRequestPermissionsResult calls this
   * method again with that number once the permission is granted. An empty or null number only
   * shows a toast.
   */
  private void callPhone(String callphone) {
    if (TextUtils.isEmpty(callphone)) {
      ToastUtils.showShortToast(this, "获取联系方式失败!");
      return;
    }
    if (PermissionDialog.hasPermission(this, Manifest.permission.CALL_PHONE)) {
      Intent intent = new Intent();
      intent.setAction(Intent.ACTION_CALL);
      intent.setData(Uri.parse("" + callphone));
      startActivity(intent);
    } else {
      telNumber = callphone;
      androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 0);
    }
  }


  @Override
  protected int getLayoutID() {
    return R.layout.activity_thirdparty_order_detail_new;
  }

  /**
   * Reads the order id, status and entry type from the intent, starts location updates, draws the
   * empty step view and asks the presenter for the detail behind the blocking progress dialog. It
   * uses orderPresenter and stepsView, which initView assigns, so initView must run first.
   */
  @Override
  protected void initData() {
    App.helper.addActivity(this);
    orderId = getIntent().getStringExtra("orderid");
    orderStatus = getIntent().getIntExtra("orderStatus", 0);
    locationUtils = new AMapLocationUtils(getApplicationContext());
    // Each location fix only updates currentLatLng; errors and reverse-geocode results are
    // ignored.
    locationUtils.requestLocation(new LocationCallback() {
      @Override
      public void onLocationChanged(AMapLocation location, LocationSource.OnLocationChangedListener listener, String function) {
        currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
      }

      @Override
      public void onRegeocodeResult(RegeocodeResult regeocodeResult, String regeoResultAddress) {
      }

      @Override
      public void onError(String error) {

      }
    });
    bizType = getIntent().getStringExtra("");
    AppUtils.PrefsHelper.getString("check_evaluate_share", "");
    enterType = getIntent().getIntExtra("enterType", 0);
    // Until the detail arrives, the step view shows position 0 of whichever step set matches the
    // status. fillOrderDetail redraws it later.
    if (orderStatus == 3) {
      stepsView.setCompletedPosition(0 % cancelStepTitles.length).setLabels(cancelStepTitles).setTimes(cancelStepTimes).drawView();
    } else {
      stepsView.setCompletedPosition(0 % stepTitles.length).setLabels(stepTitles).setTimes(stepTimes).drawView();
    }
    // The progress dialog shown here is dismissed in showOrderDetail when the presenter answers.
    Buffer_CircleDialog.showProgressWithTouch(this, "", true, false, null);
    orderPresenter.loadUserOrderDetail(orderId);
  }

  /**
   * Binds the views, enables swipe-back from the left edge, creates the presenter and registers
   * with EventBus. The isRegistered check prevents a second registration, which EventBus rejects
   * with an exception.
   */
  @Override
  protected void initView() {
    App.helper.addActivity(this);
    setSwipeBackEnable(true);
    swipeBackLayout = this.getSwipeBackLayout();
    swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
    orderPresenter = new OrderDetailPresenter(this);
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
    closeLayout = (RelativeLayout) findViewById(R.id.rl_closse);
    stepsView = (StepsView) findViewById(R.id.stepsView);
    orderNoText = (TextView) findViewById(R.id.tv_order_no);
    createTimeText = (TextView) findViewById(R.id.tv_order_create_time);
    contentText = (TextView) findViewById(R.id.tv_order_content);
    getAddressText = (TextView) findViewById(R.id.tv_get_address);
    topLayout = (RelativeLayout) findViewById(R.id.layout_top);
    receiveAddressText = (TextView) findViewById(R.id.tv_recieve_address);
    moreText = (TextView) findViewById(R.id.tv_more);
    getOrderTimeText = (TextView) findViewById(R.id.tv_get_order_time);
    moneyText = (TextView) findViewById(R.id.tv_order_money);
    againText = (TextView) findViewById(R.id.tv_again);
    evaluateStatusText = (TextView) findViewById(R.id.tv_evaluate_status);
    gotoEvaluateText = (TextView) findViewById(R.id.tv_goto_evaluate);
    evaluateCommentText = (TextView) findViewById(R.id.tv_evaluate_comment);
    serviceTimeText = (TextView) findViewById(R.id.tv_work_order_service_time);
    servicePriceText = (TextView) findViewById(R.id.tv_service_price);
    text1View = (TextView) findViewById(R.id.tv_text1);
    text2View = (TextView) findViewById(R.id.tv_text2);
    shopsText = (TextView) findViewById(R.id.tv_order_shops);
    shopMobileText = (TextView) findViewById(R.id.tv_shop_mobile);
    shopMobileLayout = (LinearLayout) findViewById(R.id.ll_shop_mobile);
    showRiderLayout = (LinearLayout) findViewById(R.id.ll_show_rider);
    realLayout = (LinearLayout) findViewById(R.id.ll_real);
    healthLayout = (LinearLayout) findViewById(R.id.ll_health);
    levelText = (TextView) findViewById(R.id.tv_level);
    deliverymanImage = (ImageView) findViewById(R.id.iv_diliveryman);
    realNameText = (TextView) findViewById(R.id.tv_real_name);
    healthText = (TextView) findViewById(R.id.tv_health);
    serviceLayout = (RelativeLayout) findViewById(R.id.ll_service);
    xiaobangLayout = (RelativeLayout) findViewById(R.id.ll_xiaobang);
    payTimeText = (TextView) findViewById(R.id.tv_pay_time);
    payTypeText = (TextView) findViewById(R.id.tv_goods_paytype);
    bizNameText = (TextView) findViewById(R.id.tv_biz_name);
    copyOrderNumText = (TextView) findViewById(R.id.tv_copy_order_num);
    ratingBar = (RatingBar) findViewById(R.id.ratingbar_all);
    ratingBar.setClickable(false);

    unevaluatedLayout = (LinearLayout) findViewById(R.id.ll_unevaluated);
    evaluatedLayout = (LinearLayout) findViewById(R.id.ll_hasevaluated);
    helpBuyEvaluateLayout = (LinearLayout) findViewById(R.id.llhelpbuy_evaluate);
    shopDataLayout = (LinearLayout) findViewById(R.id.ll_shop_data);
    weightLayout = (RelativeLayout) findViewById(R.id.rl_weight);
    weightText = (TextView) findViewById(R.id.tv_weight);

    weightPriceText = (TextView) findViewById(R.id.tv_weight_price);
    bulkLayout = (RelativeLayout) findViewById(R.id.rl_bulk);
    bulkText = (TextView) findViewById(R.id.tv_bulk);
    bulkPriceText = (TextView) findViewById(R.id.tv_bulk_price);
    qibuLayout = (RelativeLayout) findViewById(R.id.rl_qibu);
    qibuText = (TextView) findViewById(R.id.qibu_text);
    qibuPriceText = (TextView) findViewById(R.id.tv_qibu_price);
    distanceLayout = (RelativeLayout) findViewById(R.id.rl_licheng);
    distanceText = (TextView) findViewById(R.id.licheng_text);
    distancePriceText = (TextView) findViewById(R.id.tv_licheng_price);
    premiumLayout = (RelativeLayout) findViewById(R.id.rl_premium);
    premiumPriceText = (TextView) findViewById(R.id.tv_premium_price);
    premiumText = (TextView) findViewById(R.id.premium_text);
    discountText = (TextView) findViewById(R.id.tv_discount);
    discountLayout = (RelativeLayout) findViewById(R.id.rl_discount);
    feeLayout = (RelativeLayout) findViewById(R.id.rl_fee);
    feeText = (TextView) findViewById(R.id.tv_fee);
    dispatchLayout = (RelativeLayout) findViewById(R.id.rl_dispatch);
    dispatchText = (TextView) findViewById(R.id.tv_dispatch);
    photoImage1 = (ImageView) findViewById(R.id.img_1);
    photoImage2 = (ImageView) findViewById(R.id.img_2);
    photoImage3 = (ImageView) findViewById(R.id.img_3);
    receivePhotoLayout = (LinearLayout) findViewById(R.id.ll_receive_photo);
    displayToggle = (TextView) findViewById(R.id.tv_display);
    displayLayout = (LinearLayout) findViewById(R.id.ll_display);
    receiveImage = (ImageView) findViewById(R.id.img_receive);
    signedDisplayLayout = (LinearLayout) findViewById(R.id.ll_signed_display);
    receiveDisplayToggle = (TextView) findViewById(R.id.tv_receive_display);
    signedPhotoLayout = (LinearLayout) findViewById(R.id.ll_signed_photo);
    ruleText = (TextView) findViewById(R.id.tv_rule);
  }

  /**
   * Registers this activity as the click listener for the page's buttons, toggles and photos;
   * onClick then switches on the view id.
   */
  @Override
  protected void listener() {

    closeLayout.setOnClickListener(this);
    moreText.setOnClickListener(this);
    gotoEvaluateText.setOnClickListener(this);
    serviceLayout.setOnClickListener(this);
    xiaobangLayout.setOnClickListener(this);
    ruleText.setOnClickListener(this);
    againText.setOnClickListener(this);
    displayToggle.setOnClickListener(this);
    receiveDisplayToggle.setOnClickListener(this);
    photoImage1.setOnClickListener(this);
    photoImage2.setOnClickListener(this);
    photoImage3.setOnClickListener(this);
    shopMobileLayout.setOnClickListener(this);
    showRiderLayout.setOnClickListener(this);
    copyOrderNumText.setOnClickListener(this);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    finish();
  }

  /**
   * Dispatches clicks by view id. The photo viewer intent and an empty picture list are prepared
   * up front but used only by the photo cases. Each photo case passes a one-element list with
   * position 0, so the viewer opens exactly the picture that was tapped. The provider phone rows
   * read orderDetail, so they need the detail to have loaded.
   */
  @Override
  public void onClick(View view) {
    Intent intent = new Intent(ThirdpartyOrderDetailActivity.this, PhotoViewActivity.class);
    ArrayList<String> pictureList = new ArrayList<>();
    pictureList.clear();
    Intent navIntents = new Intent();
    switch (view.getId()) {
      case R.id.rl_closse:
        finish();
        break;
      case R.id.tv_more:
        showMoreMenu();
        break;
      case R.id.tv_goto_evaluate:
        navIntents.setClass(ThirdpartyOrderDetailActivity.this, HelpxxxComment.class);
        navIntents.putExtra("orderid", orderId);
        startActivity(navIntents);
        break;
      case R.id.ll_service:
        callPhone(AppUtils.PrefsHelper.getString("service_tel", ""));
        break;
      case R.id.ll_xiaobang:
        callPhone(orderDetail.provider_mobile);
        break;
      case R.id.tv_rule:
        // Setting the flag before the request makes the reply open the rule page.
        pendingRuleFetch = true;
        fetchPriceDetail();
        break;
      case R.id.tv_again:
        navIntents.setClass(this, HelpSendActivity.class);
        navIntents.putExtra("order_no", orderId);
        startActivity(navIntents);
        break;
      case R.id.img_1:
        // img_1 opens when there is at least one photo, img_2 when there are two or three, and
        // img_3 only when there are three.
        if (orderPhotos.size() > 0) {
          pictureList.add(orderPhotos.get(0).url);
          intent.putExtra("pictureList", pictureList);
          intent.putExtra("position", 0);
          startActivity(intent);
        }
        break;
      case R.id.img_2:
        if (orderPhotos.size() == 2 || orderPhotos.size() == 3) {
          pictureList.add(orderPhotos.get(1).url);
          intent.putExtra("pictureList", pictureList);
          intent.putExtra("position", 0);
          startActivity(intent);
        }
        break;
      case R.id.img_3:
        if (orderPhotos.size() == 3) {
          pictureList.add(orderPhotos.get(2).url);
          intent.putExtra("pictureList", pictureList);
          intent.putExtra("position", 0);
          startActivity(intent);
        }
        break;
      case R.id.img_receive:
        pictureList.add(signedPhotos.get(0).url);
        intent.putExtra("pictureList", pictureList);
        intent.putExtra("position", 0);
        startActivity(intent);
        break;
      case R.id.tv_display:
        // The flag records the current state and flips after the views change, so the first tap
        // collapses the section and shows the down arrow.
        if (displayExpanded) {
          displayLayout.setVisibility(View.GONE);
          displayToggle.setBackgroundResource(R.drawable.arrow_down);
        } else {
          displayLayout.setVisibility(View.VISIBLE);
          displayToggle.setBackgroundResource(R.drawable.arrow_up);
        }
        displayExpanded = !displayExpanded;
        break;
      case R.id.tv_receive_display:
        if (receiveExpanded) {
          signedDisplayLayout.setVisibility(View.GONE);
          receiveDisplayToggle.setBackgroundResource(R.drawable.arrow_down);
        } else {
          signedDisplayLayout.setVisibility(View.VISIBLE);
          receiveDisplayToggle.setBackgroundResource(R.drawable.arrow_up);
        }
        receiveExpanded = !receiveExpanded;
        break;
      case R.id.ll_shop_mobile:
        callPhone(orderDetail.provider_mobile);
        break;
      case R.id.ll_show_rider:
        navIntents.putExtra("order_no", orderId);
        navIntents.setClass(this, HealthCardActivity.class);
        startActivity(navIntents);
        break;
      case R.id.tv_copy_order_num:
        // Copies the order id as plain text with no label; the toast runs only when the clipboard
        // service is available.
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (cmb != null) {
          ClipData data = ClipData.newPlainText((CharSequence) null, orderId);
          cmb.setPrimaryClip(data);
          ToastUtils.showShortToast(this, "");
        }
        break;
      case R.id.tv_btn_evaluate:
        CommentWorkActivity.start(this, orderId, LegworkActivity.class);
        actDialog.dismiss();
        break;
    }
  }

  /**
   * Forwards onCreate to MapView, which needs it before getMap is used, then configures the map
   * through setupMap.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mapView = (MapView) findViewById(R.id.mMapView);
    mapView.onCreate(savedInstanceState);
    aMap = mapView.getMap();
    mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        // Hide the second child of the map's inner container once laid out
        ViewGroup viewGroup = (ViewGroup) mapView.getChildAt(0);
        View childView = viewGroup.getChildAt(1);
        childView.setVisibility(View.GONE);
        // Removing the listener after the first pass keeps the hiding from running again on every
        // later layout.
        mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
      }
    });
    setupMap();

  }

  /**
   * Stops location updates, unregisters from EventBus, drops this activity from App.helper and
   * closes the blocking progress dialog if it is still visible.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    locationUtils.stopLocation();
    EventBus.getDefault().unregister(this);
    App.helper.removeActivity(this);
    if (Buffer_CircleDialog.isProgressShowing()) {
      Buffer_CircleDialog.dismissProgress();
    }
  }

  /**
   * A MessageEvent with state code 2008 reloads the detail behind the progress dialog, and other
   * codes are ignored. It runs on the main thread because the reload path touches views.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMoonEvent(MessageEvent event) {
    if (2008 == event.getStateCode()) {
      Buffer_CircleDialog.showProgressWithTouch(this, "", true, false, null);
      orderPresenter.loadUserOrderDetail(orderId);
    }
  }

  /**
   * Request code 0 comes from callPhone. A grant retries the call with the stored telNumber; a
   * denial or an empty result array shows a toast.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    switch (requestCode) {
      case 0:
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          callPhone(telNumber);
        } else {
          ToastUtils.showShortToast(this, "请到设置中开启通话权限");
        }
        break;
    }
  }

  @Override
  public void onBusRouteSearched(BusRouteResult busRouteResult, int errorCode) {

  }

  @Override
  public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int errorCode) {

  }

  /**
   * Closes the progress dialog and clears the map. On success it draws the first ride path with
   * node icons hidden and zooms to level 16, keeping the result in rideRouteResult. A success with
   * a null result or null paths shows a no-route toast, and any other error code is shown as a
   * number.
   */
  @Override
  public void onRideRouteSearched(RideRouteResult result, int errorCode) {
    dismissProgress();
    aMap.clear();
    if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
      if (result != null && result.getPaths() != null) {
        if (result.getPaths().size() > 0) {
          rideRouteResult = result;
          RidePath ridePath = rideRouteResult.getPaths().get(0);
          if (ridePath == null) {
            return;
          }
          RideRouteOverlay rideRouteOverlay = new RideRouteOverlay(
                  this, aMap, ridePath,
                  rideRouteResult.getStartPos(),
                  rideRouteResult.getTargetPos());
          rideRouteOverlay.setNodeIconVisible(false);
          rideRouteOverlay.removeFromMap();
          rideRouteOverlay.setCateId("136");
          rideRouteOverlay.addToMap();
          aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
        } else if (result != null && result.getPaths() == null) {
          ToastUtils.showShortToast(context, "未找到路线规划");
        }
      } else {
        ToastUtils.showShortToast(context, "未找到路线规划");
      }
    } else {
      ToastUtils.showShortToast(getApplicationContext(), String.valueOf(errorCode));
    }
  }

  @Override
  public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

  }

  /**
   * Writes the parsed orderDetail into the views and parses the photo lists from the raw JSON.
   * Each price row becomes visible only when its amount differs from "0.00", or from "0" for the
   * platform fee. For example, with range_init_price "5.00" and km_price "0.00" the start-price
   * row is shown and the mileage row keeps its layout visibility. Rows are only ever shown here,
   * never hidden.
   */
  private void fillOrderDetail(JSONObject obj) {
    orderNoText.setText(orderDetail.order_no);
    String longContent = StringUtils.replaceDoubleSlash(orderDetail.content);
    contentText.setText(longContent);
    getAddressText.setText(orderDetail.start_address);
    receiveAddressText.setText(orderDetail.end_address + "\n" + orderDetail.end_linkman + "  " + orderDetail.end_mobile);
    getOrderTimeText.setText(orderDetail.service_time);
    servicePriceText.setText(orderDetail.service_price);
    createTimeText.setText(orderDetail.create_time);
    payTimeText.setText(orderDetail.payment_time);
    payTypeText.setText(orderDetail.payment_type);
    if (!orderDetail.range_init_price.equals("0.00")) {
      qibuLayout.setVisibility(View.VISIBLE);
      qibuPriceText.setText("" + orderDetail.range_init_price);
    }
    if (!orderDetail.km_price.equals("0.00")) {
      distanceLayout.setVisibility(View.VISIBLE);
      distanceText.setText("(" + orderDetail.km_price_text + ")");
      distancePriceText.setText("" + orderDetail.km_price);
    }
    String weightPriceStr = orderDetail.order_weight_price;
    // Only the weight and bulk prices are null-checked before comparison.
    if (weightPriceStr != null) {
      if (!weightPriceStr.equals("0.00")) {
        weightLayout.setVisibility(View.VISIBLE);
        weightText.setText("(" + orderDetail.order_weight + "");
        weightPriceText.setText("" + orderDetail.order_weight_price);
      }
    }
    String bulkPriceStr = orderDetail.order_bulkd_price;
    if (bulkPriceStr != null) {
      if (!bulkPriceStr.equals("0.00")) {
        bulkLayout.setVisibility(View.VISIBLE);
        bulkText.setText("(" + orderDetail.order_bulkd + "");
        bulkPriceText.setText("" + orderDetail.order_bulkd_price);
      }
    }
    if (!orderDetail.premium_price.equals("0.00")) {
      premiumLayout.setVisibility(View.VISIBLE);
      premiumPriceText.setText("" + orderDetail.order_approval_price);
      premiumText.setText("(" + orderDetail.premium_type_text + ")");
    }

    if (!orderDetail.discount.equals("0.00")) {
      discountLayout.setVisibility(View.VISIBLE);
      discountText.setText("" + orderDetail.discount);
    }
    if (!orderDetail.terrace_money.equals("0")) {
      dispatchLayout.setVisibility(View.VISIBLE);
      dispatchText.setText("" + orderDetail.terrace_money);
    }
    if (!orderDetail.total_fee.equals("0.00")) {
      feeLayout.setVisibility(View.VISIBLE);
      feeText.setText("" + orderDetail.total_fee);
    }

    moneyText.setText("" + orderDetail.amount_payable);

    // An empty JSON array "[]" hides the photo block. Otherwise up to three thumbnails are loaded,
    // and photoImage2 and photoImage3 are made visible only when there are photos for them.
    String orderImage = obj.optString("order_img_ids");
    if (orderImage.equals("[]")) {
      receivePhotoLayout.setVisibility(View.GONE);
    } else {
      List<UploadPhoto> upLoadPhotos = JSON.parseArray(obj.optString("order_img_ids"), UploadPhoto.class);
      orderPhotos.addAll(upLoadPhotos);
      if (orderPhotos.size() == 1) {
        ImageLoaderUtils.displayImageWithPlaceholder(orderPhotos.get(0).url, photoImage1, this, R.drawable.personal_center_gr);
      } else if (orderPhotos.size() == 2) {
        photoImage2.setVisibility(View.VISIBLE);
        ImageLoaderUtils.displayImageWithPlaceholder(orderPhotos.get(0).url, photoImage1, this, R.drawable.personal_center_gr);
        ImageLoaderUtils.displayImageWithPlaceholder(orderPhotos.get(1).url, photoImage2, this, R.drawable.personal_center_gr);
      } else if (orderPhotos.size() == 3) {
        photoImage2.setVisibility(View.VISIBLE);
        photoImage3.setVisibility(View.VISIBLE);
        ImageLoaderUtils.displayImageWithPlaceholder(orderPhotos.get(0).url, photoImage1, this, R.drawable.personal_center_gr);
        ImageLoaderUtils.displayImageWithPlaceholder(orderPhotos.get(1).url, photoImage2, this, R.drawable.personal_center_gr);
        ImageLoaderUtils.displayImageWithPlaceholder(orderPhotos.get(2).url, photoImage3, this, R.drawable.personal_center_gr);
      }
    }
    // Only the first signed photo is displayed.
    String signedImg = obj.optString("photo_signing_img_ids");
    if (signedImg.equals("[]")) {
      signedPhotoLayout.setVisibility(View.GONE);
    } else {
      List<UploadPhoto> signedPhotoList = JSON.parseArray(obj.optString("photo_signing_img_ids"), UploadPhoto.class);
      signedPhotos.addAll(signedPhotoList);
      ImageLoaderUtils.displayImageWithPlaceholder(signedPhotos.get(0).url, receiveImage, this, R.drawable.personal_center_gr);
    }
    if (bizType != null) {
      bizNameText.setText(bizType);
    }
    payTypeText.setText(orderDetail.payment_type);
    // Locations are JSON arrays in [longitude, latitude] order, so index 1 goes in as latitude:
    // "[116.4,39.9]" gives latitude 39.9 and longitude 116.4. On a parse error the points keep
    // their previous values.
    try {
      JSONArray startObj = new JSONArray(orderDetail.start_location);
      JSONArray endObj = new JSONArray(orderDetail.end_location);
      startPoint = new LatLonPoint(startObj.getDouble(1), startObj.getDouble(0));
      endPoint = new LatLonPoint(endObj.getDouble(1), endObj.getDouble(0));
    } catch (org.json.JSONException e) {
      e.printStackTrace();
    }
    // Method 2 selects a ride route, and the result arrives in onRideRouteSearched.
    planRideRoute(2, 0, startPoint, endPoint);


    // Status 3 uses the three-step set and marks its last step (2 % 3 = 2). It also replaces the
    // service time with a dash and hides the evaluation, signed photo and rider rows.
    if (orderStatus == 3) {
      serviceTimeText.setText("——");
      text1View.setText("");
      text2View.setText("");
      unevaluatedLayout.setVisibility(View.GONE);
      cancelStepTimes[0] = orderDetail.publish_time;
      cancelStepTimes[1] = orderDetail.robbed_time;
      cancelStepTimes[2] = orderDetail.cancel_time;
      stepsView.setCompletedPosition(2 % cancelStepTitles.length).setLabels(cancelStepTitles).setTimes(cancelStepTimes).drawView();
      signedPhotoLayout.setVisibility(View.GONE);
      againText.setText("");
      showRiderLayout.setVisibility(View.GONE);
    } else {
      serviceTimeText.setText(orderDetail.service_time_text);
      shopsText.setText(orderDetail.provider_name);
      shopMobileText.setText(orderDetail.provider_mobile);
      stepTimes[0] = orderDetail.publish_time;
      stepTimes[1] = orderDetail.robbed_time;
      stepTimes[2] = orderDetail.begin_time;
      stepTimes[3] = orderDetail.finish_time;
      updateSteps(orderDetail.errand_status);
      // can_evaluate "1" shows the prompt to rate. Any other value shows the existing star rating,
      // converted with Float.valueOf, together with the comment.
      if (orderDetail.can_evaluate.equals("1")) {
        unevaluatedLayout.setVisibility(View.VISIBLE);
        evaluatedLayout.setVisibility(View.GONE);
      } else {
        unevaluatedLayout.setVisibility(View.GONE);
        evaluatedLayout.setVisibility(View.VISIBLE);
        ratingBar.setStar(Float.valueOf(orderDetail.evaluate.eval_star));
        evaluateCommentText.setText(orderDetail.evaluate.eval_content);
      }
    }

  }

  /**
   * Reads the service number from preferences into telNumber and asks for confirmation. The right
   * button places the call through callPhone, which handles the permission.
   */
  private void showCallDialog() {
    telNumber = AppUtils.PrefsHelper.getString("service_tel", "");
    new OrderMessageDialog(this, getString(R.string.service_phone) + telNumber, getString(R.string.cancel), getString(R.string.sure), new OrderMessageDialog.ButtonListener() {
      @Override
      public void onRightClick() {
        callPhone(telNumber);
      }

      @Override
      public void onLeftClick() {
      }
    }).show();
  }

  /**
   * Errors reported by the presenter are not shown.
   */
  @Override
  public void showErrorToast(String msg) {
  }

  /**
   * Closes the progress opened by the delete confirmation and notifies a live OrderIndexActivity
   * with a MessageEvent of code 2012. It then shows the server message and closes this page; when
   * entered with enterType 1 it also finishes LegworkActivity.
   */
  @Override
  public void onDeleteSuccess(String msg) {
    if (Buffer_CircleDialog.isProgressShowing()) {
      Buffer_CircleDialog.dismissProgress();
    }
    if (App.helper.hasActivity(OrderIndexActivity.class)) {
      EventBus.getDefault().post(new MessageEvent(2012));
    }
    ToastUtils.showShortToast(this, msg);
    if (enterType == 1) {
      App.helper.finishActivity(LegworkActivity.class);
      finish();
    } else {
      finish();
    }
  }

  /**
   * Builds a wrap-content popup with the given item labels and shows it anchored to the top bar.
   */
  private void showOptionsMenu(OrderPopupWindow.SelectListener selectListener, String... items) {
    OrderPopupWindow gridWindow = new OrderPopupWindow(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, selectListener);
    gridWindow.addItems(items);
    gridWindow.showAt(topLayout);
  }

  /**
   * Presenter callback with the detail JSON. The bean must be parsed before fillOrderDetail, which
   * reads orderDetail, and the raw object is also passed along for the photo arrays. Provider data
   * is requested last, keyed by the order id.
   */
  @Override
  public void showOrderDetail(JSONObject obj) {
    if (Buffer_CircleDialog.isProgressShowing()) {
      Buffer_CircleDialog.dismissProgress();
    }
    orderDetail = JSON.parseObject(obj.toString(), HelpSendOrderDetailBean.class);
    fillOrderDetail(obj);
    loadProviderInfo(orderId);
  }

  /**
   * Starts an asynchronous route search between the two points. A null start point shows a
   * locating toast and returns without searching. Only method 2 issues a query, a ride query with
   * the given type, and the progress dialog shown here is closed by onRideRouteSearched.
   */
  public void planRideRoute(int method, int type, LatLonPoint startPoint, LatLonPoint endPoint) {
    if (startPoint == null) {
      ToastUtils.showShortToast(context, "定位中，稍后再试...");
      return;
    }
    if (endPoint == null) {
      ToastUtils.showShortToast(context, "");
    }
    showProgress();
    RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
            startPoint, endPoint);
    if (method == 2) {
      RouteSearch.RideRouteQuery query = new RouteSearch.RideRouteQuery(fromAndTo, type);
      routeSearch.calculateRideRouteAsyn(query);
    }
  }
}
