/*
 * Shows the details of a cancelled order. It loads the order by the id in its intent through
 * ErrandDetailPresenter and fills the views when the presenter calls showDetail. onCreate must run
 * in a fixed order: the map is created and read into gm, initView configures the map, finds the
 * views and builds the presenter, initData reads the intent and starts the load, and
 * bindClickListeners wires the views and draws the two-step bar. The parsed order, its category id
 * and its photo list stay in fields so that onClick can later dial numbers, open an order form or
 * show photos. An EventBus event with code 2008 reloads the details, and callPhone passes a
 * pending number to the permission callback.
 */
package com.dalvera.user.activity.GalraNix;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.NestedScrollView;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.MyLocationStyle;
import com.dalvera.user.R;
import com.dalvera.user.activity.GalraNixCreateOrder;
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
import app.presenter.ErrandDetailPresenter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the presenter's OrderDetailView and handles every registered click itself, in one
 * onClick switch on the view id.
 */
public class GalraNixOneKeyCancelActivity extends AppCompatActivity implements OrderDetailView, View.OnClickListener {

    //地图
    private AMap gm;
    /**
     * Hosts gm, which is read from this view in onCreate. Anything that touches gm, including
     * initMap, must run after that assignment.
     */
    private MapView gMapView;


    /**
     * Starts as an empty string, so the equals check in the "again" click works before any details
     * arrive. bindOrderDetail overwrites it with the loaded order's cate_id.
     */
    private String cateId = "";
    /**
     * Read from the "orderid" extra. It is used for every detail load, for the clipboard copy, and
     * as the "order_no" extra when the order form is opened again.
     */
    private String orderId;

    private ErrandDetailPresenter presenter;
    private StepsViewCancel stepsView;
    /**
     * Holds one entry per step of stepsView, so both arrays must keep the same length.
     * bindOrderDetail fills the times from the publish and cancel times, and the labels keep their
     * initial values.
     */
    private String[] mStepTitles = new String[]{"", ""};
    private String[] mStepTimes = new String[]{"", ""};
    private TextView copyOrderNumText;
    private RelativeLayout closeLayout;
    private NestedScrollView scrollView;
    private TextView moreText;
    private RelativeLayout topLayout;
    private TextView againText;
    /**
     * Read from the "enterType" extra, defaulting to 0. A value of 1 makes onDeleteSuccess also
     * finish LegworkActivity.
     */
    private int enterType = 0;
    private TextView orderNoText;
    private TextView createTimeText;
    private TextView moneyText;
    private TextView contentText;
    private TextView getAddressText;
    private TextView receiveAddressText;
    private TextView getOrderTimeText;
    private TextView evaluateStatusText;
    private TextView gotoEvaluateText;
    private TextView evaluateCommentText;
    private TextView serviceText;
    private TextView serviceTimeText;
    private TextView paytypeAfterText;
    private TextView servicePriceText;
    private TextView textOne, textTwo;
    private RelativeLayout serviceLayout;
    private RelativeLayout xiaobangLayout;
    private TextView shopsText;
    private TextView shopMobileText;
    private TextView payTimeText;
    private TextView payTypeText;
    private TextView bizNameText;
    private RatingBar ratingBar;
    private LinearLayout unevaluatedLayout;
    private LinearLayout evaluatedLayout;
    private LinearLayout helpBuyEvaluateLayout;
    private LinearLayout shopDataLayout;
    private LinearLayout riderLayout;
    private LinearLayout orderDetailLayout;
    private LinearLayout payTimeLayout;
    private TextView displayToggle;



    private LinearLayout displayLayout;

    private ImageView receiveImage;
    private LinearLayout receivePhotoLayout;
    /**
     * Starts true, so the first tap on tv_display collapses displayLayout and shows the down
     * arrow.
     */
    private Boolean displayExpanded = true;
    private TextView receiveDisplayToggle;


    private LinearLayout signedDisplayLayout;
    private LinearLayout signedPhotoLayout;
    private LinearLayout galraNixLayout;
    private LinearLayout oneKeyPhotoLayout;

    private TextView starAddressText;
    private ImageView photoImage;
    private TextView detailContentText, quickOrderText;
    private FrameLayout mapContainer;
    /**
     * Stays null until showDetail parses the response. The ll_xiaobang click reads provider_mobile
     * from it.
     */
    private HelpSendOrderDetailBean orderDetail;
    /**
     * Filled only in the non-text branch of category "143" in bindOrderDetail, which clears it and
     * refills it on each load. Both photo clicks open its first entry.
     */
    private List<UploadPhoto> photos = new ArrayList();



    /**
     * Must run after initView, because the presenter is created there. Reads the intent extras and
     * starts the asynchronous load, whose result comes back through showDetail.
     */
    private void initData() {
        App.helper.addActivity(this);
        orderId = getIntent().getStringExtra("orderid");
        int order_status = getIntent().getIntExtra("orderStatus", 0);
        String orderType = getIntent().getStringExtra("");
        enterType = getIntent().getIntExtra("enterType", 0);

        presenter.loadErrandDetail(orderId);
    }

    /**
     * Keeps characters 5 to 15 of strings longer than 16 characters. A 19-character timestamp
     * yields 11 characters, and null or anything 16 characters or shorter yields "".
     */
    private String shortTime(String s) {
        if (s != null && s.length() > 16)
            return s.substring(5, 16);
        else {
            return "";
        }
    }

    /**
     * Calls initMap first, which depends on gm set in onCreate. Then it creates the presenter,
     * registers for EventBus only if not already registered, and looks up every view used later.
     */
    private void initView() {
        initMap();
        App.helper.addActivity(this);
        presenter = new ErrandDetailPresenter(this);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        closeLayout = (RelativeLayout) findViewById(R.id.rl_closse);
        stepsView = (StepsViewCancel) findViewById(R.id.stepsView);
        scrollView = (NestedScrollView) findViewById(R.id.order_scroll_view);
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
        textOne = (TextView) findViewById(R.id.tv_text1);
        textTwo = (TextView) findViewById(R.id.tv_text2);
        shopsText = (TextView) findViewById(R.id.tv_order_shops);
        shopMobileText = (TextView) findViewById(R.id.tv_shop_mobile);

        serviceLayout = (RelativeLayout) findViewById(R.id.ll_service);
        xiaobangLayout = (RelativeLayout) findViewById(R.id.ll_xiaobang);
        payTimeLayout = (LinearLayout) findViewById(R.id.ll_pay_time);
        payTimeText = (TextView) findViewById(R.id.tv_pay_time);
        payTypeText = (TextView) findViewById(R.id.tv_goods_paytype);
        bizNameText = (TextView) findViewById(R.id.tv_biz_name);
        ratingBar = findViewById(R.id.ratingbar_all);
        ratingBar.setClickable(false);
        unevaluatedLayout = (LinearLayout) findViewById(R.id.ll_unevaluated);
        evaluatedLayout = (LinearLayout) findViewById(R.id.ll_hasevaluated);
        helpBuyEvaluateLayout = findViewById(R.id.llhelpbuy_evaluate);
        shopDataLayout = (LinearLayout) findViewById(R.id.ll_shop_data);
        riderLayout = (LinearLayout) findViewById(R.id.ll_order_rider);
        orderDetailLayout = (LinearLayout) findViewById(R.id.ll_order_detail);

        receivePhotoLayout = (LinearLayout) findViewById(R.id.ll_receive_photo);
        displayToggle = (TextView) findViewById(R.id.tv_display);

        displayLayout = (LinearLayout) findViewById(R.id.ll_display);

        //结单拍照
        receiveImage = (ImageView) findViewById(R.id.img_receive);

        //结单展开
        signedDisplayLayout = (LinearLayout) findViewById(R.id.ll_signed_display);
        receiveDisplayToggle = (TextView) findViewById(R.id.tv_receive_display);

        signedPhotoLayout = (LinearLayout) findViewById(R.id.ll_signed_photo);
        galraNixLayout = (LinearLayout) findViewById(R.id.ll_galranix);
        oneKeyPhotoLayout = (LinearLayout) findViewById(R.id.ll_onekey_photo);

        starAddressText = findViewById(R.id.tv_star_address_onekey);
        photoImage = findViewById(R.id.img_photo);
        detailContentText = findViewById(R.id.tv_content);
        mapContainer = findViewById(R.id.fl_map);
        serviceText = findViewById(R.id.tv_service);
        paytypeAfterText = findViewById(R.id.tv_paytype_after);
        quickOrderText = findViewById(R.id.tv_quick_order_text);
        copyOrderNumText = (TextView) findViewById(R.id.tv_copy_order_num);
        // Takes the map's first child as the surface that receives touches.
        View mapView = gMapView.getChildAt(0);
        // While a finger is down or moving, the scroll view is told not to intercept, so drags pan
        // the map instead of scrolling the page. ACTION_UP hands control back to the scroll view.
        mapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // 手指离开屏幕触发事件
                    scrollView.requestDisallowInterceptTouchEvent(false);

                } else {
                    // 手指按下或移动操作
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }
                // Returning false leaves the event unconsumed, so the map still handles the
                // gesture itself.
                return false;
            }
        });
    }

    /**
     * A luminance of 0.5 or higher counts as light. White gives 1.0, so the status bar set in
     * onCreate gets dark icons.
     */
    private boolean isLightColor(int color) {
        return ColorUtils.calculateLuminance(color) >= 0.5;
    }

    /**
     * Must run after initView, since every listener target is found there. It also draws the step
     * bar once with an empty state before any data arrives.
     */
    private void bindClickListeners() {
        closeLayout.setOnClickListener(this);
        serviceLayout.setOnClickListener(this);
        xiaobangLayout.setOnClickListener(this);
        againText.setOnClickListener(this);
        displayToggle.setOnClickListener(this);
        receiveDisplayToggle.setOnClickListener(this);
        photoImage.setOnClickListener(this);
        serviceText.setOnClickListener(this);
        int mCurrentTab = 0;
        // With mCurrentTab at 0 and two titles, 0 % 2 gives position 0, so no step beyond the
        // first is marked complete yet.
        stepsView.setCompletedPosition(mCurrentTab % this.mStepTitles.length);
        stepsView.setLabels(this.mStepTitles);
        stepsView.setTimes(this.mStepTimes);
        stepsView.drawView();
        copyOrderNumText.setOnClickListener(this);
    }

    /**
     * Dismisses any progress dialog first. It posts event 2012 only when OrderIndexActivity is
     * tracked by App.helper, then shows the server message.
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
        // With enterType 1, LegworkActivity is closed as well as this screen.
        if (enterType == 1) {
            App.helper.finishActivity(LegworkActivity.class);
            finish();
        } else {
            finish();
        }

    }

    /**
     * Called by the presenter with the loaded order. It also ends the progress dialog that
     * onMoonEvent shows during a reload.
     */
    @Override
    public void showDetail(JSONObject data) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        // Parses the JSON into the bean before binding, because bindOrderDetail reads fields from
        // orderDetail rather than from data.
        orderDetail = JSON.parseObject(data.toString(), HelpSendOrderDetailBean.class);
        bindOrderDetail(data);
    }

    @Override
    public void showError(String message) { }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * The photo viewer intent and list are built for every click but used only by the two image
     * cases. provider is a blank intent that the navigation cases give a target class.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, PhotoViewActivity.class);
        ArrayList<String> picsArray = new ArrayList<>();
        picsArray.clear();
        Intent provider = new Intent();
        switch (v.getId()) {
            //拨打客服电话
            case R.id.ll_service:
                // Reads the service number from preferences under "service_tel". An empty default
                // leads callPhone to show its failure toast.
                callPhone(AppUtils.PrefsHelper.getString("service_tel", ""));
                break;
            //拨打服务方电话
            case R.id.ll_xiaobang:
                callPhone(this.orderDetail.provider_mobile);
                break;
            case R.id.rl_closse:
                finish();
                break;
            //再来一单
            case R.id.tv_again:
                // Category "136" reopens GalraNixCreateOrder. Any other value, including the empty
                // default before details load, opens BizOneKeyActivity.
                if (cateId.equals("136")) {
                    provider.setClass(this, GalraNixCreateOrder.class);
                } else {
                    provider.setClass(this, BizOneKeyActivity.class);
                }
                provider.putExtra("order_no", orderId);
                startActivity(provider);
                break;
            case R.id.tv_copy_order_num:
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    // Copies the order id from the intent, not the order_no field of the loaded
                    // order.
                    ClipData clip = ClipData.newPlainText(null, orderId);
                    clipboard.setPrimaryClip(clip);
                    ToastUtils.showShortToast(this, "");
                }
                break;
            case R.id.tv_display:
                // Flips between hidden and shown and swaps the arrow drawable, then inverts the
                // flag so the next tap does the opposite.
                if (displayExpanded){
                    displayLayout.setVisibility(View.GONE);
                    displayToggle.setBackgroundResource(R.drawable.arrow_down);
                }else {
                    displayLayout.setVisibility(View.VISIBLE);
                    displayToggle.setBackgroundResource(R.drawable.arrow_up);
                }
                displayExpanded =!displayExpanded;
                break;
            // Works like the tv_display case, but on the signed section and its own flag,
            // receiveExpanded.
            case R.id.tv_receive_display:
                if (receiveExpanded){
                    signedDisplayLayout.setVisibility(View.GONE);
                    receiveDisplayToggle.setBackgroundResource(R.drawable.arrow_down);
                }else {
                    signedDisplayLayout.setVisibility(View.VISIBLE);
                    receiveDisplayToggle.setBackgroundResource(R.drawable.arrow_up);
                }
                receiveExpanded =!receiveExpanded;
                break;
            //点击图片查看详情
            case R.id.img_photo:
                // Does nothing when no photos were parsed, such as for text orders or when JSON
                // parsing failed.
                if (photos.isEmpty()) break;
                picsArray.add(photos.get(0).url);
                intent.putExtra("pictureList", picsArray);
                intent.putExtra("position", 0);
                startActivity(intent);
                break;
                //常见问题
            case R.id.tv_service:
                provider.setClass(this, CommonProblemActivity.class);
                startActivity(provider);
                break;
            //结单图片查看
            case R.id.img_receive:
                // Uses the same photos list as img_photo and opens its first entry in the viewer.
                picsArray.add(photos.get(0).url);
                intent.putExtra("pictureList", picsArray);
                intent.putExtra("position", 0);
                startActivity(intent);
                break;
        }
    }

    /**
     * Starts true, so the first tap on tv_receive_display collapses signedDisplayLayout.
     */
    private Boolean receiveExpanded = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById, and the map must be created before
        // initView reads gm.
        setContentView(R.layout.activity_biz_send_one_key_cancel);
        setStatusBar(getResources().getColor(R.color.white));
        gMapView = (MapView) findViewById(R.id.mMapView);
        // MapView needs onCreate with the saved state before getMap returns a usable map.
        gMapView.onCreate(savedInstanceState);
        gm = gMapView.getMap();

        // Runs once on the first layout pass, when the map's internal children exist. It hides the
        // second child of the map's first child, then removes itself so later layouts skip this.
        gMapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // 隐藏地图容器中的第二个子视图，然后移除布局变化监听
                ViewGroup gm_container = (ViewGroup) gMapView.getChildAt(0);
                View gm_caricature_view = gm_container.getChildAt(1);
                gm_caricature_view.setVisibility(View.GONE);
                gMapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        // The order matters: initView builds the presenter and views, initData uses the presenter,
        // and bindClickListeners uses the views.
        initView();
        initData();
        bindClickListeners();
    }



    @Override
    protected void onDestroy() {
        // Undoes the EventBus registration and the App.helper tracking made in initView. It also
        // closes a progress dialog that may still be open if the load never returned.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        App.helper.removeActivity(this);
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
    }

    /**
     * Only code 2008 has an effect. It shows a progress dialog and reloads the same order, and
     * showDetail closes the dialog again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent messageEvent) {
        if (2008 == messageEvent.getStateCode()) {
            Buffer_CircleDialog.showProgressWithTouch(this, "", true, false, null);
            presenter.loadErrandDetail(orderId);
        }
    }

    /**
     * Turns off the zoom controls, the location button and the location layer. It also applies a
     * style that hides the location marker, so the map shows no user position.
     */
    private void initMap() {
        UiSettings uiSettings = gm.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        gm.setMyLocationEnabled(false);
        gm.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.showMyLocation(false);
        gm.setMyLocationStyle(myLocationStyle);
        Context context = getApplicationContext();
    }

    //权限管理
    private String pendingPhone;

    /**
     * An empty or null number only shows a toast. With the call permission the number is dialled
     * at once, otherwise it is stored in pendingPhone and the permission is requested with code 0.
     */
    private void callPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShortToast(this, "获取联系方式失败!");
        } else {
            if (PermissionDialog.hasPermission(this, Manifest.permission.CALL_PHONE)) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_CALL);
                intent.setData(Uri.parse("" + phone));
                startActivity(intent);
            } else {
                // 授权后再拨打此号码
                pendingPhone = phone;
                // Request code 0 must match the case in onRequestPermissionsResult, which retries
                // the call.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 0);
            }
        }
    }

    /**
     * On grant it calls callPhone again with the saved number, which now passes the permission
     * check. On an empty result or a denial it shows a toast pointing to settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ToastUtils.showShortToast(this, "请到设置中开启通话权限");
                } else {
                    callPhone(pendingPhone);
                }
                break;
        }
    }

    /**
     * Applies only on API 23 and above, where a light status bar is available. Older versions keep
     * the default bar. A light color gets dark icons, and any other clears the flags.
     */
    protected void setStatusBar(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(color);
            if (isLightColor(color)) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    /**
     * Shows different sections by cate_id, "136" or "143", then hides the photo, evaluation,
     * detail, map and pay-time sections for every category. It also stores cateId for the "again"
     * click and redraws the step bar with the publish and cancel times.
     */
    private void bindOrderDetail(JSONObject data) {
        if (orderDetail.cate_id.equals("136")) {
            paytypeAfterText.setVisibility(View.GONE);
            payTypeText.setVisibility(View.VISIBLE);
            galraNixLayout.setVisibility(View.VISIBLE);
            getAddressText.setText(orderDetail.start_address);
            // The receive address combines the start address, contact name and phone, separated by
            // a newline and two spaces.
            receiveAddressText.setText(orderDetail.start_address + "\n" + orderDetail.start_linkman + "  " + orderDetail.start_mobile);
        } else if (orderDetail.cate_id.equals("143")) {
            payTypeText.setVisibility(View.GONE);
            paytypeAfterText.setVisibility(View.VISIBLE);
            oneKeyPhotoLayout.setVisibility(View.VISIBLE);
            starAddressText.setText(orderDetail.start_address);
            payTimeText.setText(orderDetail.payment_time);
            detailContentText.setText(orderDetail.content);
            // A "text" quick order shows its text and hides the photo. Any other type reads the
            // photo list from order_create_imgs.
            if (orderDetail.quick_order_type.equals("text")) {
                quickOrderText.setText(orderDetail.quick_order_text +"");
                photoImage.setVisibility(View.GONE);
            } else {
                try {
                    // Reads the first element of the array and its url. The image shows the
                    // blank_pic placeholder, and the full array is parsed into UploadPhoto
                    // entries.
                    JSONArray jSONArray = new JSONArray(orderDetail.order_create_imgs);
                    JSONObject jsonObject = new JSONObject(jSONArray.get(0).toString());
                    String url = jsonObject.optString("url");
                    photoImage.setImageResource(R.drawable.blank_pic);
                    List<UploadPhoto> userList = JSON.parseArray(jSONArray.toString(), UploadPhoto.class);
                    // Replaces rather than appends, so reloads after event 2008 do not duplicate
                    // photos. On a JSONException the trace is printed and photos keeps its earlier
                    // content.
                    photos.clear();
                    photos.addAll(userList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        receivePhotoLayout.setVisibility(View.GONE);
        signedPhotoLayout.setVisibility(View.GONE);
        unevaluatedLayout.setVisibility(View.GONE);
        orderDetailLayout.setVisibility(View.GONE);
        mapContainer.setVisibility(View.GONE);
        payTimeLayout.setVisibility(View.GONE);
        bizNameText.setText(this.orderDetail.order_type);
        // Updates the category so the next "again" click opens the form that matches this order.
        cateId = orderDetail.cate_id;
        orderNoText.setText(this.orderDetail.order_no);
        createTimeText.setText(this.orderDetail.create_time);
        payTypeText.setText(this.orderDetail.payment_type);
        textOne.setText("");
        textTwo.setText("");
        // Both times go through shortTime, so a missing or short value shows as an empty label on
        // the step.
        mStepTimes[0] = shortTime(orderDetail.publish_time);
        mStepTimes[1] = shortTime(orderDetail.cancel_time);

        // 1 % 2 gives position 1, which marks both steps, published and cancelled, as reached.
        stepsView.setCompletedPosition(1 % this.mStepTitles.length);
        stepsView.setLabels(this.mStepTitles);
        stepsView.setTimes(this.mStepTimes);
        stepsView.drawView();
        againText.setVisibility(View.VISIBLE);
        againText.setText("");
        // Only category "136" fills the content, with double slashes replaced, and the service
        // time.
        if (orderDetail.cate_id.equals("136")) {
            String content = StringUtils.replaceDoubleSlash(orderDetail.content);
            contentText.setText(content);
            getOrderTimeText.setText(orderDetail.service_time);
        }
    }


}
