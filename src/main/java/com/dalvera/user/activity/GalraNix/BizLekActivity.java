package com.dalvera.user.activity.GalraNix;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.navi.NaviSetting;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.dalvera.user.R;
import com.dalvera.user.activity.AllMaretingActivity;
import com.dalvera.user.activity.GalraNixOrderActivity;
import com.dalvera.user.activity.BizUserLeftActivity;
import com.dalvera.user.activity.EventActivity;
import com.dalvera.user.activity.MessageActivity;
import com.dalvera.user.activity.UpdateAppActvity;
import com.dalvera.user.activity.UserLeftWebActivity;
import com.dalvera.user.activity.UserLoginActivity;
import com.dalvera.user.activity.WebViewActivity;
import com.dalvera.user.activity.trucks.TrucksHomeActivity;
import com.dalvera.user.adapter.UnfinishOrderMarqueeAdapter;
import com.dalvera.user.application.App;
import com.dalvera.user.bean.ADImageBean;
import com.dalvera.user.bean.AddPicInfo;
import com.dalvera.user.bean.CityMessageBean;
import com.dalvera.user.bean.EventInfo;
import com.dalvera.user.bean.MainADBean;
import com.dalvera.user.bean.NearShopBean;
import com.dalvera.user.bean.ProjectLocation;
import com.dalvera.user.bean.UnfinishOrderBean;
import com.dalvera.user.bean.UserHomeBean;
import com.dalvera.user.bean.WeatherBean;
import com.dalvera.user.customizedialog.AddDialog;
import com.dalvera.user.customizedialog.ApplyPermissionDialog;
import com.dalvera.user.customizedialog.PermissionDialog;
import com.dalvera.user.customizedialog.TitlePopupWindow;
import com.dalvera.user.customizedialog.UpdateDialog;
import com.dalvera.user.customizeview.MTView;
import com.dalvera.user.getui.GeTuiListenerHolder;
import com.dalvera.user.getui.TransmitMessageListener;
import com.dalvera.user.mvp.view.HomeView;
import com.dalvera.user.mvp.view.LocationCallbackView;
import com.dalvera.user.utils.AMapLocationUtils;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.DensityUtils2;
import com.dalvera.user.utils.DeviceUtils;
import com.dalvera.user.utils.GlideImageLoader;
import com.dalvera.user.utils.ImageLoaderUtils;
import com.dalvera.user.utils.SounceUtils;
import com.dalvera.user.utils.TextIconItem;
import com.dalvera.user.utils.ToastUtils;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTTransmitMessage;
import com.stx.xmarqueeview.XMarqueeView;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import app.callback.LocationCallback;
import app.callback.Refreshable;
import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;
import app.network.api.HttpClient;
import app.presenter.LocationPresenter2;
import app.presenter.MainPresenter;
import common.collection.ParamMap;
import androidx.core.graphics.ColorUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页界面
 */
public class BizLekActivity extends AppCompatActivity implements LocationCallbackView, View.OnClickListener, Refreshable, HomeView, OnBannerListener, TransmitMessageListener {

    private DrawerLayout drawerLayout;
    private WeatherBean weatherBean;
    private TextView titleView, locationView, timeView;
    private LinearLayout userFunctionLayout, bakeToMeLayout, timeLayout, eventLayout;
    private RelativeLayout menuLayout;
    private ProjectLocation projectLocation;
    private LatLng currentLatLng;
    private AMapLocationUtils locationUtils;
    private LocationSource.OnLocationChangedListener locationListener;
    private AMap aMap;
    private MapView mapView;
    private TitlePopupWindow menuPopup;
    private CityMessageBean cityMessage;
    private RelativeLayout siteRecruitLayout, orderingLayout, weatherLayout;
    private ImageView joinBannerView, underline0View, underline1View, underline2View, underline3View, trucksOrderView, quickOrderView,
    weatherIconView,eventView;
    private MTView weatherMessageView;
    private XMarqueeView marqueeView;
    private UnfinishOrderMarqueeAdapter orderMarqueeAdapter;
    String joinUrl;
    private TextView redPointView;
    private ADImageBean.AdImageBean adImage;
    private AddDialog adDialog;
    private String adOpenLink;
    private IWXAPI wxApi;
    private EventInfo eventInfo;
    private ProjectLocation selectedLocation;
    private MainPresenter nearShopPresenter;
    private List<NearShopBean> nearShops = new ArrayList<>();
    private List<MarkerOptions> markerOptions;
    private LocationPresenter2 locationPresenter;
    private boolean hasLocated;
    private PermissionDialog permissionDialog;
    private SounceUtils soundUtils;
    ApplyPermissionDialog applyPermissionDialog;
    private Boolean weatherExpanded = false;
    private List bannerImages = new ArrayList<>();
    private Banner banner;
    private String informContent;
    private List<String> miniAppIds = new ArrayList<>();
    private List<String> miniAppPaths = new ArrayList<>();
    private List<String> jumpTypes = new ArrayList<>();
    private List<String> jumpUrls = new ArrayList<>();
    private int clickCount = 0;
    private List<UnfinishOrderBean> unfinishOrders = new ArrayList<>();

    private Handler delayHandler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            if (msg.what == 1&&drawerLayout!=null){
                drawerLayout.closeDrawer(Gravity.LEFT);
            }
        }
    };

    BroadcastReceiver orderUpdateReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.zckj.steward.orderupdate")){
                DeviceUtils.getTopActivityClassName(getApplicationContext());

            }
        }
    };

    /**
     * 使用系统浏览器或者应用打开网页的方法
     *
     */
    private void openExternalUrl(String urlLink) {
        Uri content_url = Uri.parse(urlLink);
        startActivity(new Intent(Intent.ACTION_VIEW, content_url));
    }

    private void openWebPage(String urlLink) {
        Intent intent=new Intent();
        intent.setClass(BizLekActivity.this, WebViewActivity.class);
        intent.putExtra("url", urlLink);
        startActivity(intent);

    }

    //加载轮播图
    private void loadBannerAds(String location) {
        HashMap<String, String> params = new HashMap<>();
        params.put("app_type", "2");
        params.put("app_version", "1.0");
        params.put("location", location);
        params.put("ad_position", "index_banner");
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "site/ad-list", params, new StringCallback() {

            @Override
            public void onSuccess(String result) {

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    if (code.equals("0")) {
                        if (jsonObject.optString("data").equals("")) {
                            orderingLayout.setVisibility(View.VISIBLE);
                        } else {
                            JSONArray data = jsonObject.optJSONArray("data");
                            Log.e("", "datalist: " + data);
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject element = (JSONObject) data.get(i);
                                JSONArray ad_images = element.optJSONArray("ad_image");
                                adImage = JSON.parseObject(ad_images.get(0).toString(), ADImageBean.AdImageBean.class);
                                bannerImages.add(adImage.getUrl());
                                //   跳转地址
                                String jumpUrl = element.optString("jump_url");
                                jumpUrls.add(jumpUrl);

                                //  miniAppId
                                String appId = element.optString("miniapp_original_id");
                                miniAppIds.add(appId);
                                //  跳转类型
                                String jumpType = element.optString("jump_type");
                                jumpTypes.add(jumpType);

                                //  miniAppPath
                                String miniApppath = element.optString("miniapp_page_path");
                                miniAppPaths.add(miniApppath);

                            }
                            banner.setVisibility(View.VISIBLE);
                            banner.setDelayTime(5000);
                            banner.setImages(bannerImages);
                            banner.start();
                        }

                    } else if (!code.equals("90001")) {
                        banner.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String errorCode) {
            }

        });
    }

    /**
     * 获取游客信息
     *
     * @param location 用户经纬度
     */
    private void loadSiteRegeo(String location) {

        HashMap<String, String> params = new HashMap<>();
        params.put("location", location);
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "site/get-regeo", params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    JSONArray data = jsonObject.optJSONArray("data");

                    if (code.equals("0")) {
                        JSONObject infoObject = data.optJSONObject(0);
                        JSONObject addressComponentObject = infoObject.optJSONObject("addressComponent");
                        JSONObject area_info = infoObject.optJSONObject("area_info");
                        JSONObject city_info = infoObject.optJSONObject("city_info");
                        String join_banner_url = infoObject.optString("join_banner");
                        joinUrl = infoObject.optString("join_url");
                        if(area_info!=null){
                            String is_open = area_info.optString("is_open");
                            if ("0".equals(is_open)) {
                                siteRecruitLayout.setVisibility(View.VISIBLE);
                                Glide.with(BizLekActivity.this).asBitmap()
                                        .centerCrop()
                                        .load(join_banner_url)
                                        .into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                                            @Override
                                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                                int originalWidth = resource.getWidth(); // 原始图片宽度
                                                int originalHeight = resource.getHeight(); // 原始图片高度

                                                int targetHeight = DensityUtils2.getScreenWidth(BizLekActivity.this)*originalHeight/originalWidth; // 根据图片原始宽高比计算目标高度

                                                ViewGroup.LayoutParams layoutParams = joinBannerView.getLayoutParams(); // 获取ImageView的布局参数
                                                layoutParams.height = targetHeight;
                                                layoutParams.width = DensityUtils2.getScreenWidth(BizLekActivity.this);
                                                joinBannerView.setImageBitmap(resource);

                                            }
                                        });
                            } else {
                                siteRecruitLayout.setVisibility(View.GONE);
                            }
                        }

                        cityMessage = JSON.parseObject(String.valueOf(addressComponentObject), CityMessageBean.class);

                        if (cityMessage.city != null && !cityMessage.city.equals("[]")) {

                            if (cityMessage.district.equals("[]")) {
                                titleView.setText(cityMessage.city);
                            } else {
                                titleView.setText(cityMessage.district);
                            }

                            AppUtils.PrefsHelper.putString("city", cityMessage.city);

                        } else {
                            titleView.setText("");

                        }
                    } else {
                        ToastUtils.showShortToast(BizLekActivity.this, message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
            }
        });

    }

    //获取天气
    private void loadWeatherInfo(String location) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("location", location);
        params.put("api_version", "1.1");
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "site/get-approval-info20", params, new StringCallback() {
            @Override
            public void onSuccess(String result) {

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    if (code.equals("0")) {
                        if (jsonObject.optJSONObject("data") != null) {
                            weatherBean = JSON.parseObject(jsonObject.optString("data"), WeatherBean.class);
                            if (weatherBean.img != null) {
                                //使用ImageLoaderUtils工具类展示图片
                                ImageLoaderUtils.displayImageWithPlaceholder(weatherBean.img, weatherIconView, BizLekActivity.this, 0);
                                weatherMessageView.setText("    " + weatherBean.msg + "            ");
                                weatherLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            weatherLayout.setVisibility(View.GONE);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String errorCode) {
                ToastUtils.showShortToast(BizLekActivity.this, errorCode);
            }
        });

    }

    /**
     * 判断颜色是否为浅色
     *
     * @param color 背景颜色
     */
    private boolean isLightColor(int color) {
        return ColorUtils.calculateLuminance(color) >= 0.5;
    }

    public void loadUserRegeo(String location) {

        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("location", location);
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "user/get-regeo", params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    JSONArray data = jsonObject.optJSONArray("data");

                    if (code.equals("0")) {
                        JSONObject infoObject = data.optJSONObject(0);
                        JSONObject addressComponetObject = infoObject.optJSONObject("addressComponent");
                        JSONObject area_info = infoObject.optJSONObject("area_info");
                        JSONObject city_info = infoObject.optJSONObject("city_info");
                        String join_banner = infoObject.optString("join_banner");
                        joinUrl = infoObject.optString("join_url");
                        if(area_info!=null){
                            String is_open = area_info.optString("is_open");
                            if ("0".equals(is_open)) {
                                siteRecruitLayout.setVisibility(View.VISIBLE);
                                Glide.with(BizLekActivity.this).asBitmap()
                                        .centerCrop()
                                        .load(join_banner)
                                        .into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                                            @Override
                                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                                int originalWidth = resource.getWidth(); // 原始图片宽度
                                                int originalHeight = resource.getHeight(); // 原始图片高度

                                                int targetHeight = DensityUtils2.getScreenWidth(BizLekActivity.this)*originalHeight/originalWidth; // 根据图片原始宽高比计算目标高度

                                                ViewGroup.LayoutParams layoutParams = joinBannerView.getLayoutParams(); // 获取ImageView的布局参数
                                                layoutParams.height = targetHeight;
                                                layoutParams.width = DensityUtils2.getScreenWidth(BizLekActivity.this);
                                                joinBannerView.setImageBitmap(resource);

                                            }
                                        });
                            } else {
                                siteRecruitLayout.setVisibility(View.GONE);
                            }
                        }

                        cityMessage = JSON.parseObject(String.valueOf(addressComponetObject), CityMessageBean.class);

                        if (cityMessage.city != null && !cityMessage.city.equals("[]")) {

                            if (cityMessage.district.equals("[]")) {
                                titleView.setText(cityMessage.city);
                            } else {
                                titleView.setText(cityMessage.district);
                            }

                            AppUtils.PrefsHelper.putString("city", cityMessage.city);

                        } else {
                            titleView.setText("");

                        }
                    } else {
                        ToastUtils.showShortToast(BizLekActivity.this, message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                ToastUtils.showShortToast(BizLekActivity.this, error);
            }
        });
    }

    @Override
    public void OnBannerClick(int position) {
        switch (position) {
            case 0:
                dispatchBannerJump(jumpTypes.get(0), miniAppIds.get(0), miniAppPaths.get(0), jumpUrls.get(0));
                break;
            case 1:
                dispatchBannerJump(jumpTypes.get(1), miniAppIds.get(1), miniAppPaths.get(1), jumpUrls.get(1));
                break;

            case 2:
                dispatchBannerJump(jumpTypes.get(2), miniAppIds.get(2), miniAppPaths.get(2), jumpUrls.get(2));
                break;
            case 3:
                dispatchBannerJump(jumpTypes.get(3), miniAppIds.get(3), miniAppPaths.get(3), jumpUrls.get(3));
                break;

            case 4:
                dispatchBannerJump(jumpTypes.get(4), miniAppIds.get(4), miniAppPaths.get(4), jumpUrls.get(4));
                break;
            default:
                dispatchBannerJump(jumpTypes.get(position), miniAppIds.get(position), miniAppPaths.get(position), jumpUrls.get(position));
                break;
        }
    }

    protected void initData() {
        projectLocation = new ProjectLocation();
        selectedLocation = new ProjectLocation();

        locationUtils = new AMapLocationUtils(getApplicationContext());
        final AMapLocationUtils firstLocationUtils = locationUtils;

        locationUtils.requestLocation(new LocationCallback() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation, LocationSource.OnLocationChangedListener listener, String address) {
                String poiname = amapLocation.getPoiName();
                String latLngCenter = "[" + amapLocation.getLongitude() + "," + amapLocation.getLatitude() + "]";
                currentLatLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                locationListener = listener;
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 16));
                hasLocated = true;
                String city = amapLocation.getCity();
                locationPresenter.updateLocation(city, latLngCenter);
                if (!AppUtils.PrefsHelper.getString("key","").equals("")) {
                    loadWeatherInfo(latLngCenter);

                    loadUserRegeo(latLngCenter);
                    nearShopPresenter.loadHomeCarousel(amapLocation.getCity());
                } else {
                    loadSiteRegeo(latLngCenter);
                }
                updateCityName();
                loadBannerAds(latLngCenter);
            }

            @Override
            public void onError(String error) {
                ToastUtils.showShortToast(BizLekActivity.this, error);

            }

            @Override
            public void onRegeocodeResult(RegeocodeResult regeocodeResult, String poiname) {
                firstLocationUtils.stopLocation();
                List<PoiItem> pois = regeocodeResult.getRegeocodeAddress().getPois();
                if (pois != null && pois.size() > 0) {
                    PoiItem poi = pois.get(0);
                    projectLocation.address = poi.getTitle();
                    LatLonPoint latLonPoint = poi.getLatLonPoint();
                    projectLocation.lat = latLonPoint.getLatitude();
                    projectLocation.lng = latLonPoint.getLongitude();
                    projectLocation.poiname = poi.getTitle();
                }

            }
        });


        aMap.setOnCameraChangeListener(locationPresenter);
        locationUtils = new AMapLocationUtils(getApplicationContext());
        recordPhoneInfo();
        nearShopPresenter.loadHomeList();

        if (!AppUtils.PrefsHelper.getString("key","").equals("")) {
            loadUnreadCount();
            loadSuspendAd();
        }
    }

    //    加载悬浮窗
    private void loadSuspendAd() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "utils/suspend-ad", params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    if (code.equals("0")) {
                        if (jsonObject.optJSONObject("data") != null) {
                            eventInfo = JSON.parseObject(jsonObject.optString("data").toString(), EventInfo.class);
                            if (eventInfo.open_link != null) {
                                ImageLoaderUtils.displayImageWithPlaceholder("", eventView, BizLekActivity.this, 0);
                            }
                        }
                    } else if (!code.equals("90008")) {
                        eventLayout.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String errorCode) {
                ToastUtils.showShortToast(BizLekActivity.this, "");

            }
        });

    }

    protected void initView() {

        //注册订单更新广播
        registerOrderReceiver();

        App.helper.addActivity(this);

        locationPresenter = new LocationPresenter2(this, this);
        nearShopPresenter = new MainPresenter(this, this);
        String titleString = getIntent().getStringExtra("cateName");
        quickOrderView = (ImageView) findViewById(R.id.img_quick_order);
        trucksOrderView = (ImageView) findViewById(R.id.img_trucks_order);
        locationView = (TextView) findViewById(R.id.tv_location_show);
        titleView = (TextView) findViewById(R.id.tv_title);
        siteRecruitLayout = (RelativeLayout) findViewById(R.id.rl_site_recruit);
        marqueeView = (XMarqueeView) findViewById(R.id.marquee);

        joinBannerView = (ImageView) findViewById(R.id.iv_join_banner);
        userFunctionLayout = (LinearLayout) findViewById(R.id.ll_user_function);
        menuLayout = (RelativeLayout) findViewById(R.id.ll_menu);
        orderingLayout = (RelativeLayout) findViewById(R.id.rl_ordering);
        drawerLayout = (DrawerLayout) findViewById(R.id.mDrawerLayout);

        underline0View = (ImageView) findViewById(R.id.iv_uline0);
        underline1View = (ImageView) findViewById(R.id.iv_uline1);
        underline2View = (ImageView) findViewById(R.id.iv_uline2);
        underline3View = (ImageView) findViewById(R.id.iv_uline3);

        bakeToMeLayout = (LinearLayout) findViewById(R.id.ll_bake_to_me);
        bakeToMeLayout.setOnClickListener(this);

        eventLayout = (LinearLayout) findViewById(R.id.ll_show_event);
        eventView = (ImageView) findViewById(R.id.show_event);
        weatherIconView = (ImageView) findViewById(R.id.img_get_weather);
        weatherMessageView = (MTView) findViewById(R.id.MTView);
        timeView = (TextView) findViewById(R.id.tv_time);
        timeLayout = (LinearLayout) findViewById(R.id.ll_time_show);
        weatherLayout = (RelativeLayout) findViewById(R.id.ll_get_weather);
        redPointView = (TextView) findViewById(R.id.tv_red_point);
        banner = (Banner) findViewById(R.id.banner);

        banner.setImageLoader(new GlideImageLoader());

        //监听事件
        banner.setOnBannerListener(this);
        // 设置数据到适配器
        orderMarqueeAdapter = new UnfinishOrderMarqueeAdapter(unfinishOrders, this,1);
        marqueeView.setAdapter(orderMarqueeAdapter);

        adDialog = new AddDialog(this, true);

    }

    protected void listener() {
        userFunctionLayout.setOnClickListener(this);
        menuLayout.setOnClickListener(this);

        eventLayout.setOnClickListener(this);
        siteRecruitLayout.setOnClickListener(this);
        titleView.setOnClickListener(this);
        quickOrderView.setOnClickListener(this);
        trucksOrderView.setOnClickListener(this);
        weatherIconView.setOnClickListener(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 12345) {
            if (data != null) {
                try {
                    selectedLocation = (ProjectLocation) data.getSerializableExtra("selectd_location_key");
                    locationView.setText(selectedLocation.poiname);
                    titleView.setText(selectedLocation.city);
                    LatLng latLng = new LatLng(selectedLocation.lat, selectedLocation.lng);
                    moveMapTo(latLng.latitude, latLng.longitude);

                } catch (Exception ex) {
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {

            case R.id.permission_confirm:
                permissionDialog.dismissDialog();
                 openAppSettings();
                break;

            case R.id.permission_cancel:
                permissionDialog.dismissDialog();
                break;
            case R.id.rl_disagree:
                finish();
                break;


            case R.id.ll_user_function:
                if (AppUtils.PrefsHelper.getString("key", "").equals("")) {
                    intent.setClass(BizLekActivity.this, UserLoginActivity.class);
                    startActivity(intent);
                } else {
                    intent.setClass(BizLekActivity.this, BizUserLeftActivity.class);
                    startActivity(intent);
                }
                break;

            case R.id.ll_bake_to_me:
                    if (Build.VERSION.SDK_INT < 23) {
                    locationUtils = new AMapLocationUtils(getApplicationContext());

                    locationUtils.requestLocation(new LocationCallback() {
                        @Override
                        public void onLocationChanged(AMapLocation amapLocation, LocationSource.OnLocationChangedListener listener, String address) {
                            currentLatLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                            locationListener = listener;
                            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 16));

                        }

                        @Override
                        public void onError(String error) {
                            ToastUtils.showShortToast(BizLekActivity.this, error);

                        }

                        @Override
                        public void onRegeocodeResult(RegeocodeResult regeocodeResult, String poiname) {
                            locationUtils.stopLocation();

                        }
                    });
                } else {
                        requestLocation();
                }

                break;

            case R.id.img_quick_order:

                intent.setClass(this, GalraNixOrderActivity.class);
                startActivity(intent);
                break;

            case R.id.img_trucks_order:
                intent.setClass(BizLekActivity.this, TrucksHomeActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_menu:
                if (TextUtils.isEmpty(AppUtils.PrefsHelper.getString("key", ""))) {
                    intent.setClass(BizLekActivity.this, UserLoginActivity.class);
                    startActivity(intent);
                } else {
                    showMenuPopup();
                }
                break;

            case R.id.tv_title:
                Log.e("", "count: " + clickCount);
                break;


            case R.id.ll_show_event:
                String url = AppUtils.PrefsHelper.getString("web_view_domain", "") + "/market/user-index?session_key=" + AppUtils.PrefsHelper.getString("key", "");
                intent.setClass(BizLekActivity.this, AllMaretingActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
                break;

            case R.id.img_close:
                adDialog.dismiss();
                break;

            case R.id.img_add:
                adDialog.dismiss();
                intent.setClass(BizLekActivity.this, WebViewActivity.class);
                intent.putExtra("url", adOpenLink);
                startActivity(intent);
                break;

            case R.id.img_get_weather:
                if (weatherExpanded) {
                    weatherMessageView.setVisibility(View.GONE);
                } else {
                    weatherMessageView.setVisibility(View.VISIBLE);
                }
                weatherExpanded = !weatherExpanded;

                break;
            case R.id.rl_site_recruit:
                intent.setClass(BizLekActivity.this, UserLeftWebActivity.class);
                intent.putExtra("url", joinUrl);
                startActivity(intent);
                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(getResources().getColor(R.color.white));
        CrashReport.initCrashReport(getApplicationContext(), "", false);
        PushManager.getInstance().initialize(this.getApplicationContext());

        setContentView(R.layout.activity_biz_lek);
        AppUtils.PrefsHelper.putString("user_mode","1");
        NaviSetting.updatePrivacyShow(this, true, true);
        NaviSetting.updatePrivacyAgree(this, true);
        mapView = (MapView) findViewById(R.id.mMapView);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 隐藏地图内部第一层布局中的第二个子视图
                ViewGroup logoParent = (ViewGroup) mapView.getChildAt(0);
                View logoIcon = logoParent.getChildAt(1);
                logoIcon.setVisibility(View.GONE);
                mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        setupMapUi();


        initView();
        listener();
        soundUtils = new SounceUtils(this);
        new GeTuiListenerHolder(this);
        if (Build.VERSION.SDK_INT < 23) {
            initData();
        } else {
            checkLocationPermission();
        }

        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            if(permissionDialog!=null){
                permissionDialog=null;
            }
            permissionDialog = new PermissionDialog(this, "检测到您没有打开通知权限，是否去设置?", false);
            permissionDialog.showDialog();
            permissionDialog.confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    permissionDialog.dismissDialog();
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                }
            });
            permissionDialog.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    permissionDialog.dismissDialog();

                }
            });

        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationUtils != null) {
            locationUtils.stopLocation();
        }
        mapView.onDestroy();
        unregisterReceiver(orderUpdateReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            /**
             * 如果是直接从权限申请弹出的选择框触发的同意权限或者拒绝权限，则在此方法里面进行初始化。
             */
            case 0:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initData();
                    if (applyPermissionDialog != null) {
                        applyPermissionDialog.dismissDialog();
                    }
                    locationUtils.requestLocation(new LocationCallback() {
                        @Override
                        public void onLocationChanged(AMapLocation amapLocation, LocationSource.OnLocationChangedListener listener, String fullAdress) {
                            String latLngCenter = "[" + amapLocation.getLongitude() + "," + amapLocation.getLatitude() + "]";
                            String poiname = amapLocation.getPoiName();
                            LatLng center = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                            locationListener = listener;
                            locationView.setText("正在搜索附近骑士...");
                            timeView.setVisibility(View.GONE);
                            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 16));
                            hasLocated = true;
                            String cityCode = amapLocation.getCity();
                            locationPresenter.updateLocation(cityCode, latLngCenter);

                        }

                        @Override
                        public void onError(String error) {
                            ToastUtils.showShortToast(BizLekActivity.this, error);

                        }

                        @Override
                        public void onRegeocodeResult(RegeocodeResult regeocodeResult, String formatAddress) {
                            locationUtils.stopLocation();
                            List<PoiItem> pois = regeocodeResult.getRegeocodeAddress().getPois();
                            if (pois != null && pois.size() > 0) {
                                PoiItem poi = pois.get(0);
                                projectLocation.address = poi.getTitle();
                                LatLonPoint latLonPoint = poi.getLatLonPoint();
                                projectLocation.lat = latLonPoint.getLatitude();
                                projectLocation.lng = latLonPoint.getLongitude();
                                projectLocation.poiname = poi.getTitle();
                            }
                        }
                    });
                } else {
//缺少权限，弹出权限提示
                    permissionDialog = new PermissionDialog(this, "该功能需要位置权限", false);
                    permissionDialog.showDialog();
                    permissionDialog.confirmButton.setOnClickListener(this);
                    permissionDialog.cancelButton.setOnClickListener(this);

                }
                break;

            case 1:
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        initData();

                        if (applyPermissionDialog != null) {
                            applyPermissionDialog.dismissDialog();
                        }
                    } else {
                        boolean showRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                        if (showRequestPermission) {
                            finish();
                        } else {
                            finish();
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        new GeTuiListenerHolder(this);
        if (locationUtils == null) {
            locationUtils = new AMapLocationUtils(getApplicationContext());
        }
        locationUtils.requestLocation(new LocationCallback() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation, LocationSource.OnLocationChangedListener listener, String city) {
                locationUtils.stopLocation();
                String latLngCenter = "[" + amapLocation.getLongitude() + "," + amapLocation.getLatitude() + "]";
                if (latLngCenter != null) {
                    if (!AppUtils.PrefsHelper.getString("key","").equals("")) {
                        loadWeatherInfo(latLngCenter);
                    }

                }

            }

            @Override
            public void onRegeocodeResult(RegeocodeResult regeocodeResult, String formatAddress) {

            }

            @Override
            public void onError(String error) {

            }
        });
        unfinishOrders.clear();
        Log.e("", "unfinishOrderList.size: " + unfinishOrders.size());
        loadUnfinishedOrders();
        loadUnreadCount();

    }

    /**
     * 根据版本判断是否设置沉浸式状态栏
     *
     * @param statusColor 背景颜色
     */
    protected void setStatusBar(int statusColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // 清除FLAG_TRANSLUCENT_STATUS flag
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // 设置状态栏背景
            window.setStatusBarColor(statusColor);

            // 6.0以上版本状态栏字体颜色
            if (isLightColor(statusColor)) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    /**
     * 上传手机品牌型号等信息
     */
    private void recordPhoneInfo() {
        ParamMap paramMap = new ParamMap<>();
        paramMap.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
        paramMap.put("app_type", "2");
        paramMap.put("app_version", DeviceUtils.getAppVersionName(this));
        paramMap.put("device_brand", DeviceUtils.getBrand());
        paramMap.put("system_model", DeviceUtils.getDeviceModel());
        paramMap.put("system_version", DeviceUtils.getSystemVersion());

        HttpClient.getInstance().postRequest(ApiConfig.apiV1 + "user/record-phone-info", paramMap, new HttpClient.HttpCallback() {
            @Override
            public void onError(String errorCode) {
                Log.e("", "errorCode: " + errorCode);

            }

            @Override
            public void onSuccess(String result) {

            }
        });

    }


    /**
     * 返回系统设置页面
     */
    private void openAppSettings() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 根据版本号，选择不同的Action
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        } else {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(intent);
    }

    private void updateCityName() {
        locationUtils.requestLocation(new LocationCallback() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation, LocationSource.OnLocationChangedListener listener, String city) {
                AppUtils.PrefsHelper.putString("city", amapLocation.getCity());
            }

            @Override
            public void onRegeocodeResult(RegeocodeResult regeocodeResult, String formatAddress) {

            }

            @Override
            public void onError(String error) {
                ToastUtils.showShortToast(BizLekActivity.this, "似乎断开了网络,请检查网络设置");
                titleView.setText("");
            }
        });
    }

    //获取未完成订单信息展示
    private void loadUnfinishedOrders(){
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.3");
        params.put("", "1");
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "order/get-underway-order", params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    if (code.equals("0")) {
                        JSONObject dataObject =jsonObject.optJSONObject("data");
                        String showStatus = dataObject.optString("show_status");
                        JSONArray showData = dataObject.optJSONArray("show_data");
                        if(showStatus.equals("true")){
                            orderingLayout.setVisibility(View.VISIBLE);
                            for(int i=0;i<showData.length();i++) {
                                UnfinishOrderBean bean = JSON.parseObject(showData.get(i).toString(), UnfinishOrderBean.class);

                                if(!bean.getSum().equals("0")){
                                    unfinishOrders.add(bean);
                                }

                            }
                            Log.e("", "unfinishOrderList: " + String.valueOf(unfinishOrders));
                            Log.e("", "unfinishOrderList.size: " + unfinishOrders.size());
                            marqueeView.onChanged();
                            if(unfinishOrders.size()==1){
                                marqueeView.stopFlipping();
                            }else {
                                marqueeView.startFlipping();
                            }
                        }else {
                            orderingLayout.setVisibility(View.GONE);
                        }
                    }else{
                        orderingLayout.setVisibility(View.GONE);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String errorCode) {

            }
        });
    }

    //加载未读消息数量
    private void loadUnreadCount() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "user/get-message-sum", params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    if (code.equals("0")) {
                        String unread = jsonObject.optString("data");
                        if (unread.equals("") || unread.equals("0")) {
                            redPointView.setVisibility(View.GONE);

                        } else {
                            redPointView.setVisibility(View.VISIBLE);
                            redPointView.setText(unread);
                        }
                        Log.e("", "unfinish_order_num: " + unread);
                    } else {
                        redPointView.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String errorCode) {

            }
        });
    }

    private void checkLocationPermission() {
        int hasLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

        if (hasLocationPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(BizLekActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
            applyPermissionDialog = new ApplyPermissionDialog(this, true, this.getString(R.string.apply_permission1));
            applyPermissionDialog.showDialog();
        } else {
            initData();
            requestLocation();
        }
    }

    private void registerOrderReceiver() {
        IntentFilter updateIntentFilter = new IntentFilter();
        updateIntentFilter.addAction("com.zckj.steward.orderupdate");
        registerReceiver(orderUpdateReceiver, updateIntentFilter);

    }

    private void requestLocation() {
        if (!com.dalvera.user.utils.PermissionDialog.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
        } else {
            locationUtils = new AMapLocationUtils(getApplicationContext());

            locationUtils.requestLocation(new LocationCallback() {
                @Override
                public void onLocationChanged(AMapLocation amapLocation, LocationSource.OnLocationChangedListener listener, String city) {
                    currentLatLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                    locationListener = listener;
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 16));
                }

                @Override
                public void onRegeocodeResult(RegeocodeResult regeocodeResult, String formatAddress) {
                    locationUtils.stopLocation();
                }

                @Override
                public void onError(String error) {
                    ToastUtils.showShortToast(BizLekActivity.this, error);

                }
            });
        }

    }

    private void setupMapUi() {
        // 缩放按钮
        aMap.getUiSettings().setZoomControlsEnabled(false);
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(false); // 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(false); // 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);  //设置定位类型
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.showMyLocation(false);  // 设置定位蓝点是否显示
        aMap.setMyLocationStyle(myLocationStyle);

    }

    private void showMenuPopup() {
        if (menuPopup == null) {
            menuPopup = new TitlePopupWindow(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            menuPopup.addItem(new TextIconItem(this, "", R.drawable.fashion));
            menuPopup.addItem(new TextIconItem(this, "", R.drawable.present));
        }
        menuPopup.setItemRenderer(new TitlePopupWindow.ItemRenderer() {
            @Override
            public View render(int position, View convertView, ViewGroup parent, ArrayList<TextIconItem> mItems) {
                TextView item = null;
                if (convertView == null) {

                    item = new TextView(BizLekActivity.this);

                    item.setTextColor(getResources().getColor(R.color.black));
                    item.setTextSize(14); //sp
                    item.setGravity(Gravity.CENTER);
                    item.setPadding(DensityUtils2.dp2px(BizLekActivity.this, 3), 20, 0, 20);
                    item.setSingleLine(true);
                } else {
                    item = (TextView) convertView;
                }

                TextIconItem textIconItem = mItems.get(position);
                item.setText(textIconItem.text);

                item.setCompoundDrawablePadding(DensityUtils2.dp2px(BizLekActivity.this, 3));
                item.setCompoundDrawablesWithIntrinsicBounds(textIconItem.icon, null, null, null);

                return (View) item;
            }
        });

        menuPopup.showAt(menuLayout);
        menuPopup.setItemClickListener(new TitlePopupWindow.ItemClickListener() {
            @Override
            public void onItemClick(TextIconItem item, int position) {
                Intent intent = new Intent();
                if (position == 0) {
                    intent.setClass(BizLekActivity.this, MessageActivity.class);
                    intent.putExtra("is_shops", "0");
                    startActivity(intent);
                }
                else if(position==1){
                    intent.setClass(BizLekActivity.this, EventActivity.class);
                    startActivity(intent);
                }
            }

        });
    }

    @Override
    public void onLocationChanged(String cityCode) {
        if (!AppUtils.PrefsHelper.getString("key","").equals("")){
            loadUserRegeo(cityCode);
        }else {
            loadSiteRegeo(cityCode);

        }
    }

    @Override
    public void onCameraMoving() {
        locationView.setText("正在搜索附近骑士...");
        timeView.setVisibility(View.GONE);
    }

    @Override
    public void refresh() {
        delayHandler.sendMessageDelayed(delayHandler.obtainMessage(1), 1000);
    }

    @Override
    public void showNearbyProviders(JSONObject data) {
        AppUtils.LogUtils.log("搜索附近小帮---》" + data.toString());
        try {
            String shopsData = data.optString("list");
            String minTimesText = data.optString("min_time_text");
            if (nearShops != null && nearShops.size() > 0) {
                nearShops.clear();
            }
            if (!TextUtils.isEmpty(shopsData)) {
                nearShops = JSON.parseArray(shopsData, NearShopBean.class);
                // 去除分类为144的数据
                final Iterator<NearShopBean> it = nearShops.iterator();
                while (it.hasNext()) {
                    NearShopBean bean = it.next();
                    if (bean.getCate_id() != null && bean.getCate_id().equals("144")) {
                        it.remove();   // 删除元素
                    }
                }

                aMap.clear();
                markerOptions = new ArrayList<>();
                markerOptions.clear();

                if (nearShops.size() > 0) {
                    locationView.setText("" + nearShops.size() + "");
                    timeView.setVisibility(View.VISIBLE);
                    timeView.setText(minTimesText);

                } else {
                    locationView.setText("附近暂无骑手");
                    timeView.setVisibility(View.GONE);

                }

                for (int i = 0; i < nearShops.size(); i++) {

                    Log.e("", "photo_url: " + nearShops.get(i).getShop_icon());
                    String subLocation = nearShops.get(i).location;
                    if (subLocation.contains("\"")) {
                        subLocation = subLocation.replace("\"", "");
                    }

                    JSONArray jsonArray = new JSONArray(subLocation);

                    double lat = jsonArray.getDouble(1);
                    double lng = jsonArray.getDouble(0);
                    LatLng latLng = new LatLng(lat, lng);
                    if (isActivityDestroyed(BizLekActivity.this)) {
                        Log.e("debug", "Activity is Destroy!");
                    } else {
                        Glide.with(BizLekActivity.this).asBitmap().load(nearShops.get(i).getShop_icon()).into(new SimpleTarget<Bitmap>(102, 115) {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(resource);
                                MarkerOptions markerOption = new MarkerOptions()
                                        .position(latLng)
                                        .icon(bitmapDescriptor)
                                        .zIndex(0.0f)
                                        .draggable(true);
                                aMap.addMarker(markerOption);
                            }
                        });
                    }
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onSearchFailed(String code) {
        "20000".equals(code);
    }

    public static boolean isActivityDestroyed(Activity activity) {
        if (activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
            return true;
        } else {
            return false;
        }
    }
    @Override
    public void showRegeocodeResult(RegeocodeResult regeocodeResult) {
        AppUtils.LogUtils.log("----------反地址编码了");
        List<PoiItem> pois = regeocodeResult.getRegeocodeAddress().getPois();
        if (pois != null && pois.size() > 0) {
            PoiItem poi = pois.get(0);
            projectLocation.address = poi.getTitle();
            LatLonPoint latLonPoint = poi.getLatLonPoint();
            projectLocation.lat = latLonPoint.getLatitude();
            projectLocation.lng = latLonPoint.getLongitude();
            projectLocation.poiname = poi.getTitle();
        }

    }

    //展示更新弹窗
    //messageCode,更新标志位
    @Override
    public void showUpdateDialog(int messageCode, String updateTitle, String updateContent, String url) {
if(messageCode!=0){
    UpdateDialog.showUpdate(BizLekActivity.this, updateContent,updateTitle,messageCode,false,null);
    UpdateDialog.setOutsideCancelable(false);
    UpdateDialog.cancelButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if(messageCode==2){
                UpdateDialog.dismissUpdate();

            }

        }
    });
    UpdateDialog.confirmButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(url==null||url.isEmpty()){
                return;
            }
            //跳转更新页面
            Intent updateintent = new Intent(BizLekActivity.this, UpdateAppActvity.class);
            updateintent.putExtra("url",url);
            updateintent.putExtra("whetherForceUpdates",messageCode);
            startActivity(updateintent);

        }
    });


}
    }

    @Override
    public void showPopupAd(MainADBean items) {
        if(isActivityDestroyed(BizLekActivity.this)){
            Log.e("debug", "Activity is Destroy!--->类名：BizLekActivity->方法名：" +
                    " setMainAd(MainADBean items)");
        }else {
            if (items == null) {
                return;
            }
            if (TextUtils.isEmpty(items.pic_url)) {
                return;
            }
            if(items.show.equals("0")){
                return;
            }
            adOpenLink = items.open_link;
            adDialog.show();
            Glide.with(this).load(items.pic_url)
                    .apply(new RequestOptions().skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)).into(adDialog.addImage);
            adDialog.addImage.setOnClickListener(this);
            adDialog.closeImage.setOnClickListener(this);

        }
    }

    private void dispatchBannerJump(String jumpType, String miniappId, String appPath, String jumpUrl) {
        if (jumpType.equals("1")) {
            if (jumpUrl != null && !jumpUrl.equals("")) {
                openExternalUrl(jumpUrl);
            }

        } else if (jumpType.equals("2")) {
            if (jumpUrl != null && !jumpUrl.equals("")) {
                openWebPage(jumpUrl);
            }

        } else if (jumpType.equals("3")) {
            if (miniappId != null && !miniappId.equals("")) {
                launchMiniProgram(miniappId, appPath);
            }

        }


    }

    private void launchMiniProgram(String userName,String appPath) {
        wxApi = WXAPIFactory.createWXAPI(this, ""); //此处需要改成自己在微信开放平台上注册的appId
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        if(!wxApi.isWXAppInstalled()) {
            ToastUtils.showShortToast(BizLekActivity.this, "你还没有安装微信客户端！");
        }else {
            req.userName = userName; // 填小程序原始id
            req.path = appPath;  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
            wxApi.sendReq(req);
        }
    }

    private void moveMapTo(double lat, double lng) {
        aMap.clear();
        if (aMap != null) {
            LatLng latLng = new LatLng(lat, lng);
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
        }

    }

    @Override
    public void onTransmitMessage(GTTransmitMessage message) {
        byte[] payload = message.getPayload();
        if (payload != null) {
            String data = new String(payload);
            try {
                JSONObject jsonObject = new JSONObject(data);
                String informContent = jsonObject.optString("inform_content");
                this.informContent = informContent;
                soundUtils.speak(informContent);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void showHomeList(UserHomeBean userLocation) {

    }

    @Override
    public void showError(String jsonString) {

    }

    @Override
    public void showCarousel(List<AddPicInfo> pickPhotoImagesList) {

    }

}
