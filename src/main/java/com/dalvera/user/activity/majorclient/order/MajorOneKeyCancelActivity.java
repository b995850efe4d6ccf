/*
 * Shows a single order as a two-step timeline of publish time and cancel time, and lets the user
 * act on that order. onCreate sets up the map view, finds the views, registers with EventBus and
 * creates an OrderPresenter. It then asks the presenter to load the order named by the "orderid"
 * extra. The presenter reports back through the OrderDetailView callbacks: showDetail parses the
 * JSON into HelpSendOrderDetailBean and fills the screen according to cate_id. A single onClick
 * switch handles the photo preview, phone calls, starting a new order form and the two fold
 * toggles. A MessageEvent with code 2008 reloads the detail, and onDeleteSuccess closes the
 * screen.
 */
package com.dalvera.user.activity.majorclient.order;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.MyLocationStyle;
import com.dalvera.user.R;
import com.dalvera.user.activity.CommonProblemActivity;
import com.dalvera.user.activity.LegworkActivity;
import com.dalvera.user.activity.OrderIndexActivity;
import com.dalvera.user.activity.PhotoViewActivity;
import com.dalvera.user.application.App;
import com.dalvera.user.bean.HelpSendOrderDetailBean;
import com.dalvera.user.bean.MessageEvent;
import com.dalvera.user.bean.UploadPhoto;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.customizeview.RatingBar;
import com.dalvera.user.customizeview.StepsViewCancel;
import com.dalvera.user.mvp.view.OrderDetailView;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.PermissionDialog;
import com.dalvera.user.utils.StringUtils;
import com.dalvera.user.utils.ToastUtils;

import app.presenter.OrderPresenter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for every registered view, and as the view that the presenter
 * reports load and delete results to.
 */
public class MajorOneKeyCancelActivity extends AppCompatActivity implements View.OnClickListener, OrderDetailView {
    private AMap aMap;
    private MapView mapView;
    private TextView tvServiceTime;
    private TextView tvText1;
    private TextView tvText2;
    private TextView tvOrderShops;
    private TextView tvShopMobile;
    private TextView tvServicePrice;
    private TextView tvBizName;
    private TextView tvPayTime;
    private TextView tvGoodsPayType;
    private TextView tvOrderNo;
    private LinearLayout llReceivePhoto;
    private TextView tvDisplay;
    private LinearLayout llDisplay;
    private ImageView imgReceive;
    private LinearLayout llSignedPhoto;
    private LinearLayout llSignedDisplay;
    private TextView tvReceiveDisplay;
    private TextView tvAgain;
    private LinearLayout llGalraNix;
    private LinearLayout llOnekeyPhoto;
    private TextView tvStarAddressOnekey;
    private RelativeLayout rlClose;
    private RelativeLayout layoutTop;
    private TextView tvOrderCreateTime;
    private TextView tvOrderContent;
    private TextView tvGetAddress;
    private TextView tvReceiveAddress;
    private TextView tvGetOrderTime;
    private TextView tvOrderMoney;
    private ImageView imgPhoto;
    private TextView tvEvaluateStatus;
    private TextView tvContent;
    private TextView tvGotoEvaluate;
    private LinearLayout llOrderRider;
    private TextView tvEvaluateComment;
    private LinearLayout llOrderDetail;
    private TextView tvMore;
    private LinearLayout llPayTime;
    private RatingBar ratingBarAll;
    private FrameLayout flMap;
    private LinearLayout llUnevaluated;
    private TextView tvService;
    private LinearLayout llHasEvaluated;
    private TextView tvPaytypeAfter;
    private LinearLayout llHelpBuyEvaluate;
    private LinearLayout llShopData;
    private StepsViewCancel stepsView;
    private TextView tvQuickOrderText;
    private RelativeLayout rlService;
    private RelativeLayout rlXiaobang;
    /**
     * Stays null until the first showDetail call. Any code that reads it, such as the call to
     * provider_mobile in onClick, must run after a load.
     */
    private HelpSendOrderDetailBean orderDetail;
    private Boolean displayFolded;
    private OrderPresenter orderPresenter;
    private String orderId;
    /**
     * Both arrays have two entries, so the timeline has two steps. The labels stay as given, and
     * showOrderDetail overwrites the times after each load.
     */
    private final String[] stepNames = {"", ""};
    private final String[] stepTimes = {"", ""};
    /**
     * Read from the "enterType" extra and defaults to 0. When it is 1, onDeleteSuccess also closes
     * LegworkActivity.
     */
    private int enterType = 0;
    /**
     * Filled from order_create_imgs only when a "143" order is not of quick order type "text". The
     * image tap previews its first entry.
     */
    private List<UploadPhoto> photoList = new ArrayList();
    /**
     * The chained assignment sets both this flag and displayFolded to true. Field initializers run
     * in declaration order, so both flags start out true.
     */
    private Boolean receiveFolded = displayFolded = true;
    /**
     * Stays empty until a detail is loaded. While it is empty, the tv_again tap opens
     * MajorOneKeyActivity, because "" never equals "136".
     */
    private String cateId = "";
    private String phoneNumber;

    /**
     * Keeps characters 5 to 15 of the string. For example, "YYYY-MM-DD hh:mm:ss" becomes "MM-DD
     * hh:mm". A null string, or one of 16 characters or fewer, gives "", so a bare "YYYY-MM-DD
     * hh:mm" shows as empty.
     */
    private String formatDate(String str) {
        return (str != null && str.length() > 16) ? str.substring(5, 16) : "";
    }

    /**
     * Reads everything from orderDetail, which must be set already and have a non-null cate_id,
     * otherwise the equals call throws. First a branch for cate_id "136" or "143" sets up fields
     * specific to that category; any other cate_id skips the branch. Then the common part hides
     * the unused sections, fills the shared fields, moves the timeline to the cancel step and
     * shows tvAgain.
     */
    private void showOrderDetail(JSONObject jSONObject) {
        if (this.orderDetail.cate_id.equals("136")) {
            this.tvPaytypeAfter.setVisibility(View.GONE);
            this.tvGoodsPayType.setVisibility(View.VISIBLE);
            this.llGalraNix.setVisibility(View.VISIBLE);
            this.tvGetAddress.setText(this.orderDetail.start_address);
            // Builds the address shown below the start address from three parts: the start
            // address, a newline, then the contact name and mobile separated by two spaces.
            this.tvReceiveAddress.setText(this.orderDetail.start_address + "\n" + this.orderDetail.start_linkman + "  " + this.orderDetail.start_mobile);
        } else if (this.orderDetail.cate_id.equals("143")) {
            this.tvGoodsPayType.setVisibility(View.GONE);
            this.tvPaytypeAfter.setVisibility(View.VISIBLE);
            this.llOnekeyPhoto.setVisibility(View.VISIBLE);
            this.tvStarAddressOnekey.setText(this.orderDetail.start_address);
            this.tvPayTime.setText(this.orderDetail.payment_time);
            this.tvContent.setText(this.orderDetail.content);
            // A quick order type of "text" shows the text and hides the image. Any other value
            // treats order_create_imgs as a JSON array of photos.
            if (this.orderDetail.quick_order_type.equals("text")) {
                this.tvQuickOrderText.setText("" + this.orderDetail.quick_order_text);
                this.imgPhoto.setVisibility(View.GONE);
            } else {
                try {
                    // If the array is empty, get(0) throws a JSONException before photoList is
                    // cleared, so the list keeps whatever an earlier load put in it.
                    JSONArray jSONArray = new JSONArray(this.orderDetail.order_create_imgs);
                    new JSONObject(jSONArray.get(0).toString()).optString("url");
                    this.imgPhoto.setImageResource(R.drawable.blank_pic);
                    // fastjson maps each array element to UploadPhoto. The list is cleared and
                    // refilled rather than appended to, so a reload after event 2008 does not
                    // duplicate photos.
                    List parseArray = JSON.parseArray(jSONArray.toString(), UploadPhoto.class);
                    this.photoList.clear();
                    this.photoList.addAll(parseArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // These sections are hidden for every category after the branch, so the branch above
        // cannot make them visible.
        this.llReceivePhoto.setVisibility(View.GONE);
        this.llSignedPhoto.setVisibility(View.GONE);
        this.llUnevaluated.setVisibility(View.GONE);
        this.llOrderDetail.setVisibility(View.GONE);
        this.llOrderRider.setVisibility(View.GONE);
        this.flMap.setVisibility(View.GONE);
        this.llPayTime.setVisibility(View.GONE);
        this.tvBizName.setText(this.orderDetail.order_type);
        // Saved here so that the tv_again tap can choose a screen without reading orderDetail.
        this.cateId = this.orderDetail.cate_id;
        this.tvOrderNo.setText(this.orderDetail.order_no);
        this.tvOrderCreateTime.setText(this.orderDetail.create_time);
        this.tvGoodsPayType.setText(this.orderDetail.payment_type);
        this.tvText1.setText("");
        this.tvText2.setText("");
        // A missing publish time or cancel time leaves that step's time empty through formatDate.
        this.stepTimes[0] = formatDate(this.orderDetail.publish_time);
        this.stepTimes[1] = formatDate(this.orderDetail.cancel_time);
        // With two step names, 1 % 2 = 1, which marks the second (cancel) step as current. The
        // modulo keeps the index inside any non-empty stepNames.
        this.stepsView.setCurrentStep(1 % this.stepNames.length);
        this.stepsView.setLabels(this.stepNames);
        this.stepsView.setTimes(this.stepTimes);
        // refresh comes after all three setters, so the view redraws with the labels, times and
        // current step together.
        this.stepsView.refresh();
        this.tvAgain.setVisibility(View.VISIBLE);
        this.tvAgain.setText("");
        // A second check for "136" runs after the common part and fills the content, passed
        // through StringUtils.replaceDoubleSlash, and the service time.
        if (this.orderDetail.cate_id.equals("136")) {
            String str = StringUtils.replaceDoubleSlash(this.orderDetail.content);
            this.tvOrderContent.setText(str);
            this.tvGetOrderTime.setText(this.orderDetail.service_time);
        }
    }

    /**
     * Has three outcomes: a null or empty number shows a toast and stops. With CALL_PHONE granted
     * it starts an ACTION_CALL intent built from the string. Otherwise it requests the permission
     * with request code 0, and onRequestPermissionsResult handles the answer.
     */
    private void callPhone(String str) {
        if (TextUtils.isEmpty(str)) {
            ToastUtils.showShortToast(this, "\u83b7\u53d6\u8054\u7cfb\u65b9\u5f0f\u5931\u8d25!");
        } else if (PermissionDialog.hasPermission(this, "android.permission.CALL_PHONE")) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.CALL");
            intent.setData(Uri.parse("" + str));
            startActivity(intent);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.CALL_PHONE"}, 0);
        }
    }

    /**
     * Must run after initView, because it uses the presenter created there. It reads the "orderid"
     * extra and the "enterType" extra (default 0), then starts the first load.
     */
    private void initData() {
        App.helper.addActivity(this);
        this.orderId = getIntent().getStringExtra("orderid");
        getIntent().getIntExtra("orderStatus", 0);
        getIntent().getStringExtra("");
        this.enterType = getIntent().getIntExtra("enterType", 0);
        this.orderPresenter.loadOrderDetail(this.orderId);
    }

    /**
     * Registers this activity as listener on the views it handles. It also shows the timeline at
     * step 0 with empty times until showDetail moves it to the cancel step.
     */
    private void initListeners() {
        this.rlClose.setOnClickListener(this);
        this.rlService.setOnClickListener(this);
        this.rlXiaobang.setOnClickListener(this);
        this.tvAgain.setOnClickListener(this);
        this.tvDisplay.setOnClickListener(this);
        this.tvReceiveDisplay.setOnClickListener(this);
        this.imgPhoto.setOnClickListener(this);
        this.tvService.setOnClickListener(this);
        this.stepsView.setCurrentStep(0 % this.stepNames.length);
        this.stepsView.setLabels(this.stepNames);
        this.stepsView.setTimes(this.stepTimes);
        this.stepsView.refresh();
    }

    /**
     * Needs aMap, which onCreate assigns before calling initView. It turns off the zoom controls,
     * the location button and the my-location layer, so the map is display only.
     */
    private void initMap() {
        this.aMap.getUiSettings().setZoomControlsEnabled(false);
        this.aMap.getUiSettings().setMyLocationButtonEnabled(false);
        this.aMap.setMyLocationEnabled(false);
        this.aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.showMyLocation(false);
        this.aMap.setMyLocationStyle(myLocationStyle);
        getApplicationContext();
    }

    /**
     * Runs first among the init steps: it creates the presenter that initData needs and finds the
     * views that initListeners and showOrderDetail use.
     */
    private void initView() {
        initMap();
        App.helper.addActivity(this);
        this.orderPresenter = new OrderPresenter(this);
        // EventBus throws if the same subscriber is registered twice, so registration is guarded
        // by isRegistered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        this.rlClose = (RelativeLayout) findViewById(R.id.rl_closse);
        this.stepsView = (StepsViewCancel) findViewById(R.id.stepsView);
        this.tvOrderNo = (TextView) findViewById(R.id.tv_order_no);
        this.tvOrderCreateTime = (TextView) findViewById(R.id.tv_order_create_time);
        this.tvOrderContent = (TextView) findViewById(R.id.tv_order_content);
        this.tvGetAddress = (TextView) findViewById(R.id.tv_get_address);
        this.layoutTop = (RelativeLayout) findViewById(R.id.layout_top);
        this.tvReceiveAddress = (TextView) findViewById(R.id.tv_recieve_address);
        this.tvMore = (TextView) findViewById(R.id.tv_more);
        this.tvGetOrderTime = (TextView) findViewById(R.id.tv_get_order_time);
        this.tvOrderMoney = (TextView) findViewById(R.id.tv_order_money);
        this.tvAgain = (TextView) findViewById(R.id.tv_again);
        this.tvEvaluateStatus = (TextView) findViewById(R.id.tv_evaluate_status);
        this.tvGotoEvaluate = (TextView) findViewById(R.id.tv_goto_evaluate);
        this.tvEvaluateComment = (TextView) findViewById(R.id.tv_evaluate_comment);
        this.tvServiceTime = (TextView) findViewById(R.id.tv_work_order_service_time);
        this.tvServicePrice = (TextView) findViewById(R.id.tv_service_price);
        this.tvText1 = (TextView) findViewById(R.id.tv_text1);
        this.tvText2 = (TextView) findViewById(R.id.tv_text2);
        this.tvOrderShops = (TextView) findViewById(R.id.tv_order_shops);
        this.tvShopMobile = (TextView) findViewById(R.id.tv_shop_mobile);
        this.rlService = (RelativeLayout) findViewById(R.id.ll_service);
        this.rlXiaobang = (RelativeLayout) findViewById(R.id.ll_xiaobang);
        this.llPayTime = (LinearLayout) findViewById(R.id.ll_pay_time);
        this.tvPayTime = (TextView) findViewById(R.id.tv_pay_time);
        this.tvGoodsPayType = (TextView) findViewById(R.id.tv_goods_paytype);
        this.tvBizName = (TextView) findViewById(R.id.tv_biz_name);
        this.ratingBarAll = (RatingBar) findViewById(R.id.ratingbar_all);
        // The rating bar only displays a value here, so taps on it are turned off.
        this.ratingBarAll.setClickable(false);
        this.llUnevaluated = (LinearLayout) findViewById(R.id.ll_unevaluated);
        this.llHasEvaluated = (LinearLayout) findViewById(R.id.ll_hasevaluated);
        this.llHelpBuyEvaluate = (LinearLayout) findViewById(R.id.llhelpbuy_evaluate);
        this.llShopData = (LinearLayout) findViewById(R.id.ll_shop_data);
        this.llOrderRider = (LinearLayout) findViewById(R.id.ll_order_rider);
        this.llOrderDetail = (LinearLayout) findViewById(R.id.ll_order_detail);
        this.llReceivePhoto = (LinearLayout) findViewById(R.id.ll_receive_photo);
        this.tvDisplay = (TextView) findViewById(R.id.tv_display);
        this.llDisplay = (LinearLayout) findViewById(R.id.ll_display);
        this.imgReceive = (ImageView) findViewById(R.id.img_receive);
        this.llSignedDisplay = (LinearLayout) findViewById(R.id.ll_signed_display);
        this.tvReceiveDisplay = (TextView) findViewById(R.id.tv_receive_display);
        this.llSignedPhoto = (LinearLayout) findViewById(R.id.ll_signed_photo);
        this.llGalraNix = (LinearLayout) findViewById(R.id.ll_galranix);
        this.llOnekeyPhoto = (LinearLayout) findViewById(R.id.ll_onekey_photo);
        this.tvStarAddressOnekey = (TextView) findViewById(R.id.tv_star_address_onekey);
        this.imgPhoto = (ImageView) findViewById(R.id.img_photo);
        this.tvContent = (TextView) findViewById(R.id.tv_content);
        this.flMap = (FrameLayout) findViewById(R.id.fl_map);
        this.tvService = (TextView) findViewById(R.id.tv_service);
        this.tvPaytypeAfter = (TextView) findViewById(R.id.tv_paytype_after);
        this.tvQuickOrderText = (TextView) findViewById(R.id.tv_quick_order_text);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Builds a PhotoViewActivity intent and a plain intent before the switch. Only the photo cases
     * use the first one; only the tv_again and tv_service cases use the second.
     */
    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this, PhotoViewActivity.class);
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.clear();
        Intent intent2 = new Intent();
        switch (view.getId()) {
            case R.id.img_photo:
                // An empty photoList, as for a text quick order or before any load, makes the tap
                // do nothing.
                if (this.photoList.isEmpty()) return;
                arrayList.add(this.photoList.get(0).url);
                intent.putExtra("pictureList", arrayList);
                intent.putExtra("position", 0);
                startActivity(intent);
                return;
            case R.id.img_receive:
                arrayList.add(this.photoList.get(0).url);
                intent.putExtra("pictureList", arrayList);
                intent.putExtra("position", 0);
                startActivity(intent);
                return;
            case R.id.ll_service:
                // The service number comes from preferences with "" as the default, and callPhone
                // shows its failure toast for "".
                callPhone(AppUtils.PrefsHelper.getString("service_tel", ""));
                return;
            case R.id.ll_xiaobang:
                callPhone(this.orderDetail.provider_mobile);
                return;
            case R.id.rl_closse:
                finish();
                return;
            // A cateId of "136" opens MajorCreateOrderActivity. Any other value, including the
            // initial "", opens MajorOneKeyActivity. Both receive orderId under the "order_no"
            // extra.
            case R.id.tv_again:
                if (this.cateId.equals("136")) {
                    intent2.setClass(this, MajorCreateOrderActivity.class);
                } else {
                    intent2.setClass(this, MajorOneKeyActivity.class);
                }
                intent2.putExtra("order_no", this.orderId);
                startActivity(intent2);
                return;
            case R.id.tv_copy_order_num:
                // getSystemService can return null, so the copy and its toast happen only when a
                // clipboard manager is available.
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService("clipboard");
                if (clipboardManager != null) {
                    clipboardManager.setPrimaryClip(ClipData.newPlainText(null, this.orderId));
                    ToastUtils.showShortToast(this, "");
                    return;
                }
                return;
            // Starting from the initial true, the first tap hides llDisplay, shows arrow_down and
            // sets the flag to false. The next tap shows the section again with arrow_up and sets
            // the flag back to true.
            case R.id.tv_display:
                if (this.displayFolded.booleanValue()) {
                    this.llDisplay.setVisibility(View.GONE);
                    this.tvDisplay.setBackgroundResource(R.drawable.arrow_down);
                } else {
                    this.llDisplay.setVisibility(View.VISIBLE);
                    this.tvDisplay.setBackgroundResource(R.drawable.arrow_up);
                }
                this.displayFolded = Boolean.valueOf(!this.displayFolded.booleanValue());
                return;
            // Works like the tv_display toggle, but for llSignedDisplay and its own flag, so the
            // two sections fold independently.
            case R.id.tv_receive_display:
                if (this.receiveFolded.booleanValue()) {
                    this.llSignedDisplay.setVisibility(View.GONE);
                    this.tvReceiveDisplay.setBackgroundResource(R.drawable.arrow_down);
                } else {
                    this.llSignedDisplay.setVisibility(View.VISIBLE);
                    this.tvReceiveDisplay.setBackgroundResource(R.drawable.arrow_up);
                }
                this.receiveFolded = Boolean.valueOf(!this.receiveFolded.booleanValue());
                return;
            case R.id.tv_service:
                intent2.setClass(this, CommonProblemActivity.class);
                startActivity(intent2);
                return;
            default:
                return;
        }
    }

    /**
     * The order of steps matters. The layout must be set before any findViewById. mapView.onCreate
     * must run before getMap. Then initView, initData and initListeners run in sequence, so the
     * presenter exists before the load and the views exist before listeners are attached.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_biz_send_one_key_cancel);
        this.mapView = (MapView) findViewById(R.id.mMapView);
        this.mapView.onCreate(bundle);
        this.aMap = this.mapView.getMap();
        // Waits for the first layout pass, because the map's child views are not in place before
        // it.
        this.mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Hide the map's second child view once the layout is done
                ((ViewGroup) MajorOneKeyCancelActivity.this.mapView.getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
                // Removing the listener makes the hide step run once instead of on every later
                // layout pass.
                MajorOneKeyCancelActivity.this.mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        initView();
        initData();
        initListeners();
    }

    /**
     * Unregisters from EventBus and from App.helper, and dismisses a progress dialog that is still
     * showing, so that none of them outlive the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        App.helper.removeActivity(this);
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
    }

    /**
     * Runs on the main thread. It acts only on state code 2008: it shows a progress dialog and
     * reloads the order, and showDetail dismisses the dialog when the result arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent messageEvent) {
        if (2008 == messageEvent.getStateCode()) {
            Buffer_CircleDialog.showProgressWithTouch(this, "", true, false, null);
            this.orderPresenter.loadOrderDetail(this.orderId);
        }
    }

    /**
     * Called by the presenter after a delete. It posts MessageEvent 2012 only while an
     * OrderIndexActivity is open, shows the returned message, then closes this screen, and also
     * closes LegworkActivity when enterType is 1.
     */
    @Override
    public void onDeleteSuccess(String str) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        if (App.helper.hasActivity(OrderIndexActivity.class)) {
            EventBus.getDefault().post(new MessageEvent(2012));
        }
        ToastUtils.showShortToast(this, str);
        if (this.enterType == 1) {
            App.helper.finishActivity(LegworkActivity.class);
            finish();
            return;
        }
        finish();
    }

    /**
     * Ignores every request code except 0, the one used in callPhone. A first grant result of 0
     * equals PackageManager.PERMISSION_GRANTED and retries the call. A denial or an empty result
     * shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        super.onRequestPermissionsResult(i, strArr, iArr);
        if (i != 0) {
            return;
        }
        if (iArr.length > 0 && iArr[0] == 0) {
            callPhone(this.phoneNumber);
            return;
        }
        ToastUtils.showShortToast(this, "\u8bf7\u5230\u8bbe\u7f6e\u4e2d\u5f00\u542f\u901a\u8bdd\u6743\u9650");
    }

    /**
     * Dismisses the progress dialog started by a reload, replaces orderDetail with the newly
     * parsed bean, then redraws the whole screen from it.
     */
    @Override
    public void showDetail(JSONObject jSONObject) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        this.orderDetail = JSON.parseObject(jSONObject.toString(), HelpSendOrderDetailBean.class);
        showOrderDetail(jSONObject);
    }

    @Override
    public void showError(String str) {
    }
}
