/*
 * Drives the user home screen: a header category list, a tip marquee and flipper, an image
 * carousel with page dots, a hosted user-center fragment and a side drawer. initView must run
 * before initData, because initData uses the RecyclerView and MainPresenter that initView creates.
 * initData seeds placeholder categories, starts location (directly or after a permission request)
 * and asks the presenter for the version check and the home list. The located city then drives the
 * carousel and popup-ad requests. Presenter results come back through the HomeView callbacks,
 * which fill the views and store homeBean and adLink for the click handlers that open web pages
 * and other screens.
 */
package com.dalvera.user.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.LocationSource;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.dalvera.user.R;
import com.dalvera.user.adapter.BannerAdapter;
import com.dalvera.user.adapter.RootCateAdapter;
import com.dalvera.user.base.BaseStatusBarActivity;
import com.dalvera.user.bean.AddPicInfo;
import com.dalvera.user.bean.MainADBean;
import com.dalvera.user.bean.RootCateBean;
import com.dalvera.user.bean.UserHomeBean;
import com.dalvera.user.customizedialog.AddDialog;
import com.dalvera.user.customizedialog.PermissionDialog;
import com.dalvera.user.customizedialog.TitlePopupWindow;
import com.dalvera.user.customizedialog.UpdateDialog;
import com.dalvera.user.customizeview.UPMarqueeView;
import com.dalvera.user.customizeview.ViewPagerScroller;
import com.dalvera.user.mvp.view.HomeView;
import com.dalvera.user.utils.AMapLocationUtils;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.DensityUtils2;
import com.dalvera.user.utils.DeviceUtils;
import com.dalvera.user.utils.OrderNavigator;
import com.dalvera.user.utils.TextIconItem;
import com.dalvera.user.utils.ToastUtils;

import app.order.UserCenterFragment;
import app.callback.LocationCallback;
import app.callback.Refreshable;
import app.presenter.MainPresenter;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseStatusBarActivity implements HomeView, View.OnClickListener, RootCateAdapter.CategoryClickListener, Refreshable, UPMarqueeView.OnItemClickListener {

    private LinearLayout userFunctionLayout;
    private LinearLayout menuLayout;
    private ImageView homeImage;
    private ImageView menuImage;

    private ViewPager contentPager;
    private LinearLayout dotsLayout;
    /**
     * One indicator per carousel item, rebuilt by showCarousel; onPageSelected keeps exactly one
     * of them selected.
     */
    private List<ImageView> dots = new ArrayList<>();
    private PermissionDialog permissionDialog;

    /**
     * 定位工具类
     */
    private AMapLocationUtils locationUtils;
    private DrawerLayout drawerLayout;
    /**
     * Marquee rows inflated in showHomeList and handed to marqueeView.
     */
    List<View> tipViews = new ArrayList<>();
    //头部rv
    private RecyclerView recyclerView;
    //头部适配器
    private RootCateAdapter cateAdapter;
    //头部广告
    private UPMarqueeView marqueeView;
    /**
     * 顶部 数据用户碎片
     */
    private UserCenterFragment homeFragment;


    private TextView titleText;
    private RelativeLayout bannerLayout;

    private ViewFlipper bannerFlipper;
    private AddDialog adDialog;
    /**
     * Target of the popup ad, set in showPopupAd and opened when the ad image (img_add) is clicked
     * in onClick.
     */
    private String adLink;
    private final String tag=MainActivity.class.getSimpleName();
    private MainPresenter presenter;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_user_main;
    }

    @Override
    protected void initData() {
        homeFragment = new UserCenterFragment();
        // Seeds three placeholder categories (ids 51, 132 and 133) so the header list has rows,
        // and onCategoryClick can resolve positions, before the home list arrives; showHomeList
        // later swaps in the server's categories.
        for (int i = 0; i < 3; i++) {
            RootCateBean homeBean = new RootCateBean();
            if (i == 0) {
                homeBean.id = "51";
                homeBean.name = "";
                homeBean.show = "1";
                homeBean.pic = "";
            }else if (i == 1){
                homeBean.id="132";
                homeBean.name="";
                homeBean.show="1";
                homeBean.pic="";
            } else {
                homeBean.id = "133";
                homeBean.name = "";
                homeBean.show = "1";
                homeBean.pic = "";
            }
            cateList.add(homeBean);
        }
        cateAdapter = new RootCateAdapter(this, cateList);
        cateAdapter.setListener(this);
        recyclerView.setAdapter(cateAdapter);
        // Puts the user-center fragment in fl_content; onRestart replaces it with a fresh instance
        // once a session key exists.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_content, homeFragment);
        transaction.commit();
        // Runtime location permission only exists from API 23, so older devices start locating at
        // once.
        if (Build.VERSION.SDK_INT < 23) {
            startLocation();
        } else {
            requestLocationPermission();
        }

        // Results come back through showUpdateDialog and showHomeList.
        presenter.checkVersionCode();
        presenter.loadHomeList();
    }

    @Override
    protected void initView() {
        // Paired with unregisterReceiver in onDestroy.
        registerOrderReceiver();
        // initData relies on this presenter and on the views found below, so this method has to
        // run before it.
        presenter = new MainPresenter(this, this);
        locationUtils = new AMapLocationUtils(getApplicationContext());
        homeImage = (ImageView) findViewById(R.id.iv_home);
        menuImage = (ImageView) findViewById(R.id.iv_menu);
        userFunctionLayout = (LinearLayout) findViewById(R.id.ll_user_function);
        contentPager = (ViewPager) findViewById(R.id.vp_content);
        recyclerView = findViewById(R.id.my_recyclerv);
        dotsLayout = findViewById(R.id.linear_view);
        marqueeView = findViewById(R.id.sl_activity);
        bannerLayout = findViewById(R.id.re_va);
        drawerLayout = findViewById(R.id.mDrawerLayout);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);
        menuLayout = findViewById(R.id.ll_menu);
        titleText = findViewById(R.id.tv_title);
        adDialog = new AddDialog(this, true);

        // Keeps the banner at a 750:280 width-to-height ratio of the screen width; for example, a
        // 1080 px wide display gives 1080 * 280 / 750 = 403 px after integer division.
        ViewGroup.LayoutParams layoutParams = bannerLayout.getLayoutParams();
        int widthPixels = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        int i = widthPixels * 280 / 750;
        layoutParams.height = i;
        bannerLayout.setLayoutParams(layoutParams);

        titleText.setText("");
        bannerFlipper = findViewById(R.id.vf_banner);
    }

    @Override
    protected void listener() {
        userFunctionLayout.setOnClickListener(this);
        menuLayout.setOnClickListener(this);
        marqueeView.setOnItemClickListener(this);
        bannerFlipper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(tag, "flipper onClick: "+bannerFlipper.getDisplayedChild());
                // showHomeList adds at least two flipper pages. With several tips the displayed
                // child index equals the tip index; with a single tip both pages show tip 0, so
                // index 0 is used.
                if (homeBean.tip.size()>1){
                    String link = homeBean.tip.get(bannerFlipper.getDisplayedChild()).link;
                    Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                    intent.putExtra("url",link);
                    startActivity(intent);
                }else if (homeBean.tip.size()==1){
                    String link = homeBean.tip.get(0).link;
                    Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                    intent.putExtra("url",link);
                    startActivity(intent);
                }

            }
        });

    }

    /**
     * Opens the system page for this app so location can be granted after a refusal; reached from
     * the permission dialog's confirm button.
     */
    private void openAppSettings() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int sdkVersion = Build.VERSION.SDK_INT;
        // API 9 and above use the application-details settings action with a package URI. Older
        // versions fall back to the InstalledAppDetails settings component, passing the package
        // name as an extra.
        if (sdkVersion >= 9) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", this.getPackageName(), null));
        } else if (sdkVersion <= 8) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", this.getPackageName());
        }
        this.startActivity(intent);
    }

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_LOCATION = 0;

    /**
     * 开始定位
     */
    private void startLocation() {
        locationUtils.requestLocation(new LocationCallback() {
            @Override
            public void onLocationChanged(AMapLocation result, LocationSource.OnLocationChangedListener locationChangedListener, String address) {
                // Only one fix is used. Locating stops on the first result; the city is cached in
                // prefs under "city", shown as the title, and passed to the carousel and popup-ad
                // requests, whose results arrive in showCarousel and showPopupAd.
                locationUtils.stopLocation();
                AppUtils.prefsHelper.putString("city",result.getCity());
                titleText.setText(result.getCity());
                presenter.loadHomeCarousel(result.getCity());
                presenter.loadPopupAd(result.getCity());
            }

            @Override
            public void onError(String errorInfo) {
                // On failure no city-based carousel or ad is requested and the title is blanked.
                ToastUtils.showShortToast(MainActivity.this, "似乎断开了网络,请检查网络设置");
                titleText.setText("");
            }

            @Override
            public void onRegeocodeResult(RegeocodeResult regeocodeResult, String address) {
            }
        });
    }

    /**
     * 注册订单更新广播
     */
    private void registerOrderReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // orderReceiver checks this same action again. RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts sent from this app.
        intentFilter.addAction("com.zckj.steward.orderupdate");
        this.registerReceiver(orderReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }


    /**
     * 请求定位
     */
    private void requestLocationPermission() {
        // Locates immediately if fine location is already granted; otherwise the answer to the
        // system prompt arrives in onRequestPermissionsResult under PERMISSIONS_REQUEST_LOCATION.
        if (com.dalvera.user.utils.PermissionDialog.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            startLocation();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST_LOCATION);
        }
    }

    @Override
    public void onClick(View v) {
        // Shared handler for the header views, the permission dialog buttons and the popup ad
        // images, all of which register this activity as their listener.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.ll_menu:
                showMenuPopup();
                break;
            case R.id.ll_user_function:
                // An empty session key under "key" means no login, so the login screen opens
                // instead of the drawer.
                if (AppUtils.prefsHelper.getString("key", "").equals("")) {
                    intent.setClass(this, UserLoginActivity.class);
                    startActivity(intent);
                } else {
                    drawerLayout.openDrawer(3);
                }

                break;
            case R.id.permission_cancel:
                permissionDialog.dismissDialog();
                break;
            // Confirm closes the dialog and sends the user to this app's settings page, where the
            // permission can be granted.
            case R.id.permission_confirm:
                permissionDialog.dismissDialog();
                openAppSettings();
                break;
            // Closes the ad dialog, then opens the stored adLink in a WebViewActivity.
            case R.id.img_add:
                adDialog.dismiss();
                intent.setClass(this,WebViewActivity.class);
                intent.putExtra("url",adLink);
                startActivity(intent);
                break;
            case R.id.img_close:
                adDialog.dismiss();
                break;
            default:
                break;

        }
    }


    /**
     * 消息菜单
     */
    private void showMenuPopup() {
        // A new two-entry popup is built each time the menu is tapped.
        final TitlePopupWindow popupWindow = new TitlePopupWindow(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.addItem(new TextIconItem(this, "", R.drawable.home_news));
        popupWindow.addItem(new TextIconItem(this, "", R.drawable.home_activity));
        popupWindow.setItemRenderer(new TitlePopupWindow.ItemRenderer() {
            @Override
            public View render(int index, View view, ViewGroup parent, ArrayList<TextIconItem> data) {
                TextView textView;
                // Reuses the recycled view when one is given; only new TextViews get the styling,
                // since recycled ones already carry it.
                if (view == null) {
                    textView = new TextView(MainActivity.this);
                    textView.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.gray60));
                    textView.setTextSize(13f);
                    textView.setGravity(Gravity.CENTER);
                    textView.setPadding(DensityUtils2.dp2px(MainActivity.this, 3f), 30, 0, 30);
                    textView.setSingleLine(true);
                } else {
                    textView = (TextView) view;
                }

                TextIconItem item = data.get(index);
                textView.setText(item.text);
                textView.setCompoundDrawablePadding(DensityUtils2.dp2px(MainActivity.this, 5f));
                textView.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);

                return textView;
            }
        });
        // Show the popup list at the menu view
        popupWindow.showAt(menuImage);

        popupWindow.setItemClickListener(new TitlePopupWindow.ItemClickListener() {

            @Override
            public void onItemClick(TextIconItem item, int position) {
                Intent intent = new Intent();
                // Entry 0 (messages) needs a session key and otherwise opens login; entry 1
                // (events) opens without one; both pass is_shops "0".
                if (position == 0) {
                    if (TextUtils.isEmpty(AppUtils.prefsHelper.getString("key", ""))) {
                        intent.setClass(MainActivity.this, UserLoginActivity.class);
                        startActivity(intent);
                    } else {
                        intent.setClass(MainActivity.this, MessageActivity.class);
                        intent.putExtra("is_shops","0");
                        startActivity(intent);
                    }
                }else if(position==1){
                    intent.setClass(MainActivity.this, EventActivity.class);
                    intent.putExtra("is_shops","0");
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any location request still running and drops the receiver registered in initView.
        locationUtils.stopLocation();
        unregisterReceiver(orderReceiver);
    }

    /**
     * Time of the last back press that did not exit.
     */
    private long lastBackTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys other than back get the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                break;
            default:
                return super.onKeyDown(keyCode, event);

        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Double-press to exit: a press within 2000 ms of the previous one finishes the
            // activity. Otherwise the time is recorded, a hint toast is shown and the event is
            // consumed. For example, presses at 0 ms and 1500 ms exit, while presses at 0 ms and
            // 2500 ms only show the hint again.
            if (System.currentTimeMillis() - lastBackTime < 2000) {
                finish();
                return super.onKeyDown(keyCode, event);
            } else {
                lastBackTime = System.currentTimeMillis();
                ToastUtils.showShortToast(this, "再按一次退出应用程序");
            }
            return true;
        }
        return true;
    }

    /**
     * 接收订单通知
     */
    BroadcastReceiver orderReceiver = new BroadcastReceiver() {
        // Forwards the title, msg and data extras of an order-update broadcast, together with the
        // class name of the top activity, to OrderNavigator.handleNotification.
        @Override
        public void onReceive(Context context, Intent intent) {
            // 处理推送状态改变事件
            if (intent.getAction().equals("com.zckj.steward.orderupdate")) {
                String topActivity = DeviceUtils.getTopActivityClassName(getApplicationContext());
                OrderNavigator.handleNotification(getApplicationContext(), "", topActivity, intent.getStringExtra("title"), intent.getStringExtra("msg"), intent.getStringExtra("data"));
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSIONS_REQUEST_LOCATION:
                // An empty results array, which happens when the request is cancelled, is handled
                // like a denial. On denial a dialog offers the settings screen, and its buttons
                // are routed to onClick.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startLocation();
                } else {
                    permissionDialog = new PermissionDialog(this, "该功能需要位置权限", false);
                    permissionDialog.showDialog();
                    permissionDialog.confirmButton.setOnClickListener(this);
                    permissionDialog.cancelButton.setOnClickListener(this);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Closes the drawer when message 1 arrives; refresh posts that message.
     */
    private Handler dismissHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            if (msg.what == 1) {
                if (drawerLayout != null) {
                    drawerLayout.closeDrawer(3);
                }
            }
        }
    };

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only when a session key exists is the fragment replaced with a new instance, so the user
        // center is rebuilt after login. commitAllowingStateLoss avoids the exception a plain
        // commit throws if the state was already saved.
        if (!AppUtils.prefsHelper.getString("key", "").equals("")) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fl_content, new UserCenterFragment());
            transaction.commitAllowingStateLoss();
        }
    }


    @Override
    public void refresh() {
        // Closes the side drawer one second after a Refreshable caller asks for a refresh.
        dismissHandler.sendMessageDelayed(dismissHandler.obtainMessage(1), 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();

        AppUtils.prefsHelper.putBoolean("", false);
    }

    /**
     * 是否更新
     */
    @Override
    public void showUpdateDialog(final int whetherForceUpdate, String titleUpdate, String detailUpdate, final String downloadUrl) {
        // whetherForceUpdate: 0 shows nothing; 1 is a forced update whose cancel button does
        // nothing, so the dialog stays; 2 is a prompt the user may cancel. The dialog also cannot
        // be dismissed by touching outside it.
        if (whetherForceUpdate == 0) {
            return;
        } else {
            UpdateDialog.showUpdate(MainActivity.this, detailUpdate, titleUpdate, whetherForceUpdate, false, null);
            UpdateDialog.setOutsideCancelable(false);
            UpdateDialog.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 1>强制更新， 2>提示更新， 0>不更新
                    switch (whetherForceUpdate) {
                        case 1:
                            break;
                        case 2:
                            UpdateDialog.dismissUpdate();
                            break;
                        default:
                            break;
                    }
                }
            });
            UpdateDialog.confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm closes the dialog and, if a download URL is present, hands it and
                    // the update mode to UpdateAppActvity.
                    UpdateDialog.dismissUpdate();
                    if (downloadUrl == null || downloadUrl.isEmpty()) {
                        //下载地址出错
                    } else {
                        Intent intent = new Intent(MainActivity.this, UpdateAppActvity.class);
                        intent.putExtra("url", downloadUrl);
                        intent.putExtra("whetherForceUpdates", whetherForceUpdate);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    @Override
    public void showCarousel(List<AddPicInfo> result) {
        // Each call rebuilds the indicators: one dot per item, with the first one selected.
        if (dots != null && dotsLayout != null) {
            dots.clear();
            dotsLayout.removeAllViews();
        }
        for (int i = 0; i < result.size(); i++) {
            ImageView point = new ImageView(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.rightMargin = 30;
            point.setLayoutParams(layoutParams);
            dotsLayout.addView(point);

            point.setImageDrawable(getResources().getDrawable(R.drawable.point_select));
            dots.add(point);
        }
        if (dots.size() > 0) {
            dots.get(0).setSelected(true);
        }
        // With no items the dots stay empty and no adapter or auto-scroll is set up.
        if (result.isEmpty()) {
            return;
        }

        contentPager.setAdapter(new BannerAdapter(this, result, this));
        // Starts on page 100 rounded down to a multiple of the item count, so the first page shown
        // lines up with item 0 and dot 0; for example, 3 items give 100 - 100 % 3 = 99, and 99 % 3
        // = 0.
        contentPager.setCurrentItem(100 - 100 % result.size());

        //实例化自定义动画类
        ViewPagerScroller mPagerScroller = new ViewPagerScroller(this);
        //设置切换动画时间
        mPagerScroller.setDuration(1000);
        //使scroller生效
        mPagerScroller.replaceScroller(contentPager);
        // Auto-scroll begins 3 s after setup; autoScrollRunnable then advances one page every 3 s.
        handler.postDelayed(autoScrollRunnable, 3000);
        contentPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching stops auto-scroll and lifting the finger restarts it after 2 s;
                // returning false leaves the swipe itself to the ViewPager.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        handler.removeCallbacks(autoScrollRunnable);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        handler.removeCallbacks(autoScrollRunnable);
                        break;
                    case MotionEvent.ACTION_UP:
                        handler.postDelayed(autoScrollRunnable, 2000);
                        break;
                    default:
                        break;
                }

                return false;
            }
        });
        contentPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Maps the page to its dot with i % dots.size() and clears the others; for
                // example, page 100 with 3 items selects dot 1.
                dots.get(i % dots.size()).setSelected(true);
                for (int j = 0; j < dots.size(); j++) {
                    if (j != i % dots.size()) {
                        dots.get(j).setSelected(false);
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Same list instance that was given to cateAdapter, so showHomeList replaces its contents
     * rather than reassigning the field.
     */
    private List<RootCateBean> cateList = new ArrayList<>();
    /**
     * Latest home list, read by the tip and category click handlers; onCategoryClick creates a
     * placeholder if it is still null.
     */
    private UserHomeBean homeBean;

    //头部 广告内容
    @Override
    public void showHomeList(UserHomeBean result) {

        this.homeBean=result;
        // A single tip is shown twice (size raised to 2, index t pinned to 0) so the marquee and
        // flipper have two pages to cycle; the click handlers map positions back the same way.
        if (result.tip != null && result.tip.size() > 0) {
            int size = result.tip.size();
            if (size < 2) {
                size = 2;
            }
            for (int i = 0; i < size; i++) {
                LinearLayout vpView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_tip_view, null);
                TextView textView = vpView.findViewById(R.id.tv1);
                int t = i;
                if (result.tip.size() < 2) {
                    t = 0;
                }
                View flipperInflate = LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_flipper_banner, null);
                TextView textView1 = flipperInflate.findViewById(R.id.tv_tips);
                textView1.setText(result.tip.get(t).name);
                bannerFlipper.addView(flipperInflate);

                textView.setText(result.tip.get(t).name);
                tipViews.add(vpView);
            }

            marqueeView.setViews(tipViews);

            // Categories are only replaced when tips are present, because this check sits inside
            // the tip branch. They are copied into the existing cateList, which the adapter was
            // built with, and then redrawn.
            if (result.cate != null && result.cate.size() > 0) {
                List<RootCateBean> cateList = new ArrayList<>();
                cateList = result.cate;
                this.cateList.clear();
                this.cateList.addAll(cateList);
                cateAdapter.notifyDataSetChanged();

            }
        }

    }

    @Override
    public void showPopupAd(MainADBean bean) {
        // The ad shows only with a non-empty image URL and a show flag other than "0"; its link is
        // kept in adLink for the click in onClick.
        if (bean!=null&& !TextUtils.isEmpty(bean.pic_url)){
            if (bean.show.equals("0")){
                return;
            }
            adLink=bean.open_link;
            adDialog.show();
            adDialog.addImage.setOnClickListener(this);
            adDialog.closeImage.setOnClickListener(this);
        }
    }

    @Override
    public void onCategoryClick(int position) {
        Intent intent;
        new Intent();

        // Before the home list loads, a placeholder bean over the seeded cateList lets the clicked
        // position resolve.
        if (homeBean == null) {
            homeBean = new UserHomeBean();
            homeBean.cate = cateList;
        }
        // Dispatches on the category id; id 132 opens LegworkActivity with the category name.
        if (homeBean.cate.get(position).id.equals("140")) {
        } else if(homeBean.cate.get(position).id.equals("132")){
            intent=new Intent(this,LegworkActivity.class);
            intent.putExtra("cateName",homeBean.cate.get(position).name);
            startActivity(intent);
        } else if(homeBean.cate.get(position).id.equals("139")){
            if (TextUtils.isEmpty(AppUtils.prefsHelper.getString("key", ""))) {
                String webUrl = AppUtils.prefsHelper.getString("web_view_domain", "") + "/activity-demo" + "/truck";
            } else {
                String webUrl = AppUtils.prefsHelper.getString("web_view_domain", "") + "/activity" + "/truck?session_key=" + AppUtils.prefsHelper.getString("key", "");
            }
        }


    }

    @Override
    public void showError(String text) {

    }

    @Override
    public void onItemClick(int pos, View view) {
        // With fewer than two tips every marquee row shows tip 0 (see showHomeList), so any
        // position maps to it.
        int t=pos;
        if (homeBean.tip.size()<2){
            t=0;
        }
        String link = homeBean.tip.get(t).link;
        Intent intent=new Intent(this,WebViewActivity.class);
        intent.putExtra("url",link);
        startActivity(intent);
    }

    /**
     * Created during field initialization on the main thread, so its posts run there.
     */
    private Handler handler = new Handler();
    /**
     * Banner自动滚动
     */
    Runnable autoScrollRunnable = new Runnable() {

        // Advances one page and reposts itself every 3 s until a touch removes it.
        @Override
        public void run() {
            int currentPos = contentPager.getCurrentItem();
            contentPager.setCurrentItem(currentPos + 1);
            handler.postDelayed(this, 3000);
        }
    };

}
