/*
 * Runs the home screen of the client mode. It shows an AMap view centred on the device, markers
 * with icons for nearby providers, the city title, a weather strip, a banner carousel, a floating
 * event entry, a popup ad, a marquee of orders in progress and an unread-message badge. onCreate
 * prepares the map, then initView finds the views and builds the two presenters, and then initData
 * starts a location request. That request's callback sends several server requests, and which ones
 * depends on whether a session key ("key") is stored in preferences. Answers come back through the
 * HomeView and LocationCallbackView callbacks such as showNearbyProviders, showPopupAd and
 * showUpdateDialog. Shared state includes four parallel ad lists that loadAdList fills and
 * OnBannerClick reads by index, and the unfinishOrders list, which onResume clears and
 * loadUnfinishOrder fills for the marquee.
 */
package com.dalvera.user.activity.majorclient;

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

import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.ArrayMap;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.ColorUtils;
import androidx.drawerlayout.widget.DrawerLayout;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dalvera.user.R;
import com.dalvera.user.activity.AllMaretingActivity;
import com.dalvera.user.activity.EventActivity;
import com.dalvera.user.activity.MessageActivity;
import com.dalvera.user.activity.UpdateAppActvity;
import com.dalvera.user.activity.UserLoginActivity;
import com.dalvera.user.activity.WebViewActivity;
import com.dalvera.user.activity.majorclient.order.MajorOrderIndexActivity;
import com.dalvera.user.activity.setEnvActivity;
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
import com.igexin.sdk.message.GTTransmitMessage;
import com.stx.xmarqueeview.XMarqueeView;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MajorHomeActivity extends AppCompatActivity implements LocationCallbackView, View.OnClickListener, Refreshable, HomeView, OnBannerListener, TransmitMessageListener {
    private WeatherBean weather;
    private RelativeLayout weatherLayout;
    private TitlePopupWindow menuPopup;
    private ProjectLocation projectLocation;
    private CityMessageBean cityMessage;
    private TextView redPointView;
    private Banner banner;
    private ADImageBean.AdImageBean adImage;
    private IWXAPI wxApi;
    private RelativeLayout orderLayout;
    private ImageView trucksOrderView;
    private TextView quickOrderView;
    private XMarqueeView marqueeView;
    private UnfinishOrderMarqueeAdapter marqueeAdapter;
    private LinearLayout timeLayout;
    private TextView timeView;
    /**
     * Location picked on another screen and returned through onActivityResult; it starts as an
     * empty ProjectLocation in initData and is replaced when a result arrives.
     */
    private ProjectLocation selectedLocation;
    private AddDialog adDialog;
    private LocationPresenter2 mapPresenter;
    private MainPresenter cityPresenter;
    private PermissionDialog permissionDialog;
    /**
     * Set to true by the first location fix in initData and again after a permission grant;
     * nothing in this class reads it.
     */
    private boolean locationReady;
    /**
     * Rebuilt as a new empty list on each nearby-provider refresh; markers are added to the map
     * directly and not stored here.
     */
    private List<MarkerOptions> markerOptions;
    private TextView titleView;
    private TextView locationView;
    private String adOpenLink;
    private LinearLayout bakeToMeLayout;
    private LinearLayout userFunctionLayout;
    private RelativeLayout menuLayout;
    private DrawerLayout drawerLayout;
    private ImageView underlineView0;
    private ImageView underlineView1;
    private ImageView underlineView2;
    private ImageView underlineView3;
    private AMapLocationUtils locationUtils;
    private AMap aMap;
    private MapView mapView;
    private LatLng currentLatLng;
    private LinearLayout eventLayout;
    private ImageView eventImageView;
    private EventInfo eventInfo;
    private LocationSource.OnLocationChangedListener locationListener;
    private MTView weatherView;
    private ImageView weatherIcon;
    /**
     * Replaced with the list parsed from each provider search result; it is cleared first so an
     * empty answer does not leave old shops counted.
     */
    private List<NearShopBean> nearShops = new ArrayList<>();
    /**
     * Tracks whether weatherView is shown; it starts false, so the first tap on the weather icon
     * shows the text and the next one hides it.
     */
    private Boolean weatherVisible = false;
    /**
     * Banner image URLs, one per ad, in server order; the banner displays them in this order.
     */
    private List adImages = new ArrayList();
    /**
     * miniappIds, miniappPagePaths, jumpTypes and jumpUrls are parallel to adImages: entry i of
     * each list belongs to the ad shown at banner position i.
     */
    private List<String> miniappIds = new ArrayList<>();
    private List<String> miniappPagePaths = new ArrayList<>();
    private List<String> jumpTypes = new ArrayList<>();
    private List<String> jumpUrls = new ArrayList<>();
    /**
     * Taps on the city title; after enough taps the environment screen opens (see the tv_title
     * case in onClick).
     */
    private int clickCount = 0;
    /**
     * Orders in progress shown by the marquee; onResume clears it and loadUnfinishOrder refills
     * it, so each resume shows only the latest server answer.
     */
    private List<UnfinishOrderBean> unfinishOrders = new ArrayList<>();

    /**
     * Hands the URL to whichever installed app handles ACTION_VIEW for its scheme, such as a
     * browser; if no app matches, startActivity throws ActivityNotFoundException.
     */
    private void openBrowser(String url) {
        Intent intent = new Intent();
        Uri uri = Uri.parse(url);
        intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Opens the URL inside the app's own WebViewActivity, which reads it from the "url" extra.
     */
    private void openWebView(String url) {
        Intent intent = new Intent();
        intent.setClass(MajorHomeActivity.this, WebViewActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * Fetches the index_banner ads for the given "[lng,lat]" location and feeds the banner; it is
     * called once from the first location fix in initData, for both signed-in and anonymous users.
     */
    private void loadAdList(final String location) {
        HashMap<String, String> params = new HashMap<>();
        params.put("app_type", "2");
        params.put("app_version", "1.0");
        params.put("location", location);
        params.put("ad_position", "index_banner");
        String url = ApiConfig.apiV1 + "site/ad-list";
        // postWithRetry delivers the raw response text to onSuccess; onError is left empty, so a
        // failed request leaves the banner as it was.
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = null;
                    jsonObject = new JSONObject(result);

                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    // Code "0" means success; code "90001" leaves the banner as it is, and any
                    // other code hides the banner.
                    if (code.equals("0")) {
                        // optString returns "" when "data" is absent, and in that case only the
                        // order layout is made visible and the banner is not touched.
                        if (jsonObject.optString("data").equals("")) {
                            orderLayout.setVisibility(View.VISIBLE);
                            return;
                        }
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        Log.e("MajorHomeActivity", "datalist: " + jsonArray);
                        // Each ad object adds exactly one entry to each of the five lists, which
                        // keeps their indexes aligned; for example, three ads give three image
                        // URLs, three jump types, and so on.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject orderObject = (JSONObject) jsonArray.get(i);

                            // Only the first element of the ad's ad_image array is used as its
                            // banner picture.
                            JSONArray imageObject = orderObject.optJSONArray("ad_image");
                            adImage = JSON.parseObject(imageObject.get(0).toString(), ADImageBean.AdImageBean.class);
                            // 获取url
                            adImages.add(adImage.getUrl());
                            // 获取跳转地址
                            String link = orderObject.optString("jump_url");
                            jumpUrls.add(link);
                            // miniapp_original_id
                            String miniappIdInfo = orderObject.optString("miniapp_original_id");
                            miniappIds.add(miniappIdInfo);
                            // jump_type
                            String jumpType = orderObject.optString("jump_type");
                            jumpTypes.add(jumpType);
                            // miniapp_page_path
                            String miniappPagePathInfo = orderObject.optString("miniapp_page_path");
                            miniappPagePaths.add(miniappPagePathInfo);
                        }
                        // Images are set before start() because the banner reads its settings when
                        // it starts; 5000 ms means each slide stays for 5 seconds.
                        banner.setVisibility(View.VISIBLE);
                        //设置轮播时间
                        banner.setDelayTime(5000);
                        //设置图片集合
                        banner.setImages(adImages);
                        //banner设置方法全部调用完毕时最后调用
                        banner.start();
                    } else if (!code.equals("90001")) {
                        // 请求出错误时
                        banner.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    /**
     * 根据位置获取城市名称
     */
    private void loadCityByLocation(final String location) {
        // Anonymous version of the city lookup, used by initData when no session key is stored: it
        // sends only the location and does not send an access token.
        HashMap<String, String> params = new HashMap<>();
        params.put("location", location);
        String url = ApiConfig.apiV1 + "site/get-regeo";
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = null;
                    jsonObject = new JSONObject(result);

                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    // data is an array, and only its first element's addressComponent object is
                    // parsed into CityMessageBean.
                    JSONArray dataList = jsonObject.optJSONArray("data");

                    if (code.equals("0")) {
                        // 获取到城市地址
                        JSONObject dataObject = dataList.optJSONObject(0);
                        // String.valueOf turns a null addressComponent into the text "null", which
                        // fastjson then parses instead of the code throwing here.
                        JSONObject listObject = dataObject.optJSONObject("addressComponent");
                        cityMessage = JSON.parseObject(String.valueOf(listObject), CityMessageBean.class);
                        // "city":[]
                        if (cityMessage.city.equals("[]")) {
                            // The server sends city as an empty JSON array when it has no name,
                            // and that shows up as the text "[]"; in that case the title is
                            // cleared and no city is saved.
                            titleView.setText("");
                        } else {
                            titleView.setText(cityMessage.city);
                            // 保存城市
                            AppUtils.PrefsHelper.putString("city", cityMessage.city);
                        }
                    } else {
                        // Any non-zero code is shown to the user as its server message.
                        ToastUtils.showShortToast(MajorHomeActivity.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    /**
     * Fetches the weather summary for the location with the stored session key; it runs from
     * initData and from every onResume, but only when a key is stored.
     */
    private void loadWeather(String location) {
        HashMap<String, String> params = new HashMap<>();
        // "0" is the fallback token when no key is stored; callers only reach here when a key
        // exists.
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("location", location);
        params.put("api_version", "1.1");
        String url = ApiConfig.apiV1 + "site/get-approval-info20";
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = null;
                    jsonObject = new JSONObject(result);

                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");

                    if (code.equals("0")) {
                        // optJSONObject returns null when data is missing or not an object, and
                        // then the weather strip is hidden.
                        if (jsonObject.optJSONObject("data") != null) {
                            // 天气数据
                            weather = JSON.parseObject(jsonObject.optString("data"), WeatherBean.class);
                            // The strip is shown only when the bean has an icon URL; without one,
                            // the layout keeps its current visibility.
                            if (weather.img != null) {
                                ImageLoaderUtils.displayImageWithPlaceholder(weather.img, weatherIcon, MajorHomeActivity.this, 0);
                                // Spaces are put on both sides of the message before it goes to
                                // the MTView text control.
                                weatherView.setText("    " + weather.msg + "            ");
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
            public void onError(String message) {
                // Network errors are shown as a toast with the callback's message.
                ToastUtils.showShortToast(MajorHomeActivity.this, message);
            }
        });
    }

    /**
     * Decides whether a colour needs dark status-bar icons so they stay readable.
     */
    private boolean isLightColor(int color) {
        // calculateLuminance gives relative luminance from 0 to 1; white gives 1.0 and counts as
        // light, black gives 0.0 and counts as dark, and the cut-off is 0.5.
        double lum = ColorUtils.calculateLuminance(color);

        // Check the luminance and return whether it is greater than a mid-gray value
        return lum >= 0.5;
    }

    /**
     * Location callback from LocationPresenter2; the location string is passed to the signed-in
     * city lookup.
     */
    @Override
    public void onLocationChanged(final String location) {
        // 根据地址获取城市---用户端
        loadUserCity(location);
    }

    /**
     * Signed-in city lookup: it sends the session key and, unlike loadCityByLocation, puts the
     * city on the title and saves it without checking for the "[]" case.
     */
    public void loadUserCity(final String location) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("location", location);
        // The endpoint is under "user/" while the anonymous lookup uses "site/"; both return the
        // same shape of data[0].addressComponent.
        String url = ApiConfig.apiV1 + "user/get-regeo";
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = null;
                    jsonObject = new JSONObject(result);

                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    JSONArray dataList = jsonObject.optJSONArray("data");

                    if (code.equals("0")) {
                        // 获取到城市地址
                        JSONObject dataObject = dataList.optJSONObject(0);
                        JSONObject listObject = dataObject.optJSONObject("addressComponent");
                        cityMessage = JSON.parseObject(String.valueOf(listObject), CityMessageBean.class);
                        // The "city" preference is also written by loadCityByLocation and
                        // locateCityOnce, so whichever answer arrives last wins.
                        titleView.setText(cityMessage.city);
                        // 保存城市
                        AppUtils.PrefsHelper.putString("city", cityMessage.city);
                    } else {
                        ToastUtils.showShortToast(MajorHomeActivity.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                ToastUtils.showShortToast(MajorHomeActivity.this, message);
            }
        });
    }


    /**
     * Banner click callback: position is the index of the tapped slide and selects the same index
     * in all four parallel lists filled by loadAdList.
     */
    @Override
    public void OnBannerClick(int position) {
        // Every branch passes the index equal to position; for example, tapping slide 3 sends
        // jumpTypes[3], miniappIds[3], miniappPagePaths[3] and jumpUrls[3]. A position past the
        // lists' size throws IndexOutOfBoundsException.
        switch (position) {
            case 0:
                dispatchAdClick(jumpTypes.get(0), miniappIds.get(0), miniappPagePaths.get(0), jumpUrls.get(0));
                break;
            case 1:
                dispatchAdClick(jumpTypes.get(1), miniappIds.get(1), miniappPagePaths.get(1), jumpUrls.get(1));
                break;
            case 2:
                dispatchAdClick(jumpTypes.get(2), miniappIds.get(2), miniappPagePaths.get(2), jumpUrls.get(2));
                break;
            case 3:
                dispatchAdClick(jumpTypes.get(3), miniappIds.get(3), miniappPagePaths.get(3), jumpUrls.get(3));
                break;
            case 4:
                dispatchAdClick(jumpTypes.get(4), miniappIds.get(4), miniappPagePaths.get(4), jumpUrls.get(4));
                break;
            default:
                dispatchAdClick(jumpTypes.get(position), miniappIds.get(position), miniappPagePaths.get(position), jumpUrls.get(position));
                break;
        }
    }

    /**
     * Needs initView to have run first, because the callbacks use mapPresenter, cityPresenter and
     * the views found there; onCreate calls setupMap, initView, initData and listener in that
     * order.
     */
    protected void initData() {
        projectLocation = new ProjectLocation();
        selectedLocation = new ProjectLocation();
        //初始化定位工具
        locationUtils = new AMapLocationUtils(this.getApplicationContext());
        // Keeps the first location helper in a local variable because the locationUtils field is
        // replaced a few lines later, before the fix arrives; the reverse-geocode callback must
        // stop the instance that was actually started.
        final AMapLocationUtils firstLocationUtils = locationUtils;
        // 获取定位信息
        locationUtils.requestLocation(new LocationCallback() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation, LocationSource.OnLocationChangedListener mListener, String message) {
                String s = aMapLocation.getPoiName();
                // The camera jumps to the fix at zoom level 16.
                currentLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                locationListener = mListener;
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 16));
                locationReady = true;
                // Builds the location as "[longitude,latitude]", for example "[120.15,30.28]"; the
                // longitude comes first, and showNearbyProviders reads shop locations in the same
                // order.
                final String location = "[" + aMapLocation.getLongitude() + "," + aMapLocation.getLatitude() + "]";
                // 搜索附近的小帮
                mapPresenter.updateLocation(aMapLocation.getCity(), location);
                // A stored session key chooses the signed-in path (weather, user city, home
                // carousel); without one, only the anonymous city lookup runs.
                if (!AppUtils.PrefsHelper.getString("key", "").equals("")) {
                    loadWeather(location);
                    loadUserCity(location);
                    cityPresenter.loadHomeCarousel(aMapLocation.getCity());
                } else {
                    // 位置信息定位
                    loadCityByLocation(location);
                }
                // Ads load for every fix, whether or not the user is signed in.
                loadAdList(location);
            }

            @Override
            public void onError(String error) {
                ToastUtils.showShortToast(MajorHomeActivity.this, error);
            }

            @Override
            public void onRegeocodeResult(RegeocodeResult regeocodeResult, String message) {
                // Stops updates once the address is known, so this helper gives a single fix.
                firstLocationUtils.stopLocation();
                // 地址逆编码，拿到地址信息
                List<PoiItem> poiItems = regeocodeResult.getRegeocodeAddress().getPois();
                // Only the first POI of the reverse-geocode answer is copied into projectLocation;
                // an empty or null list leaves it unchanged.
                if (poiItems != null && poiItems.size() > 0) {
                    PoiItem poiItem = poiItems.get(0);
                    projectLocation.address = poiItem.getTitle();
                    LatLonPoint latLonPoint = poiItem.getLatLonPoint();
                    projectLocation.lat = latLonPoint.getLatitude();
                    projectLocation.lng = latLonPoint.getLongitude();
                    projectLocation.poiname = poiItem.getTitle();
                }
            }
        });
        //可视范围变化时触发
        aMap.setOnCameraChangeListener(mapPresenter);
        //获取定位工具实例
        locationUtils = new AMapLocationUtils(this.getApplicationContext());
        // 记录手机信息
        recordPhoneInfo();
        //检查是否具有定位权限
        if (Build.VERSION.SDK_INT < 23) {
            // We don't need to ask for permission in API < 23
            locateCityOnce();
        } else {
            // Android 6.0 (API 23) and later need a runtime grant, so a missing permission is
            // requested before the city is located.
            checkLocationPermission();
        }
        // The home list is requested for every user; only the message count and the floating ad
        // need a signed-in user.
        cityPresenter.loadHomeList();
        // 已登录时
        if (!AppUtils.PrefsHelper.getString("key", "").equals("")) {
            // 获取消息数量
            loadMessageCount();
            // 加载系统悬浮广告
            loadSuspendAd();
        }
    }

    /**
     * Registers the order broadcast receiver, which onDestroy unregisters, and adds this activity
     * to the app-wide helper before any views are looked up.
     */
    protected void initView() {
        //注册接收广播
        registerOrderReceiver();
        // 将当前页面注册到应用
        App.helper.addActivity(this);
        // Both presenters take this activity as their callback view; later callbacks such as
        // showNearbyProviders and showPopupAd come back to this class.
        mapPresenter = new LocationPresenter2(MajorHomeActivity.this, this);
        cityPresenter = new MainPresenter(this, this);
        String cateName = getIntent().getStringExtra("cateName");
        quickOrderView = findViewById(R.id.img_quick_order);
        trucksOrderView = findViewById(R.id.img_trucks_order);
        locationView = findViewById(R.id.tv_location_show);
        titleView = findViewById(R.id.tv_title);
        marqueeView = findViewById(R.id.marquee);
        userFunctionLayout = findViewById(R.id.ll_user_function);
        menuLayout = findViewById(R.id.ll_menu);
        orderLayout = findViewById(R.id.rl_ordering);
        drawerLayout = findViewById(R.id.mDrawerLayout);
        underlineView0 = findViewById(R.id.iv_uline0);
        underlineView1 = findViewById(R.id.iv_uline1);
        underlineView2 = findViewById(R.id.iv_uline2);
        underlineView3 = findViewById(R.id.iv_uline3);
        bakeToMeLayout = findViewById(R.id.ll_bake_to_me);
        bakeToMeLayout.setOnClickListener(this);
        eventLayout = findViewById(R.id.ll_show_event);
        eventImageView = findViewById(R.id.show_event);
        weatherIcon = findViewById(R.id.img_get_weather);
        weatherView = findViewById(R.id.MTView);
        timeView = findViewById(R.id.tv_time);
        timeLayout = findViewById(R.id.ll_time_show);
        weatherLayout = findViewById(R.id.ll_get_weather);
        redPointView = findViewById(R.id.tv_red_point);
        // The image loader and click listener are set here, before loadAdList calls start(), so
        // the banner can draw and report taps.
        banner = findViewById(R.id.banner);
        //设置图片加载器
        banner.setImageLoader(new GlideImageLoader());
        // Taps arrive in OnBannerClick with the slide position.
        banner.setOnBannerListener(this);
        // 进行中的订单
        marqueeAdapter = new UnfinishOrderMarqueeAdapter(unfinishOrders, this, 2);
        marqueeView.setAdapter(marqueeAdapter);
        // Created once and reused by showPopupAd; its image and close buttons send clicks to
        // onClick.
        adDialog = new AddDialog(this, true);
    }

    /**
     * Wires the main screen views to onClick; bakeToMeLayout is wired in initView and the dialog
     * buttons where each dialog is shown.
     */
    protected void listener() {
        userFunctionLayout.setOnClickListener(this);
        menuLayout.setOnClickListener(this);
        eventLayout.setOnClickListener(this);
        titleView.setOnClickListener(this);
        quickOrderView.setOnClickListener(this);
        trucksOrderView.setOnClickListener(this);
        weatherIcon.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with request code 12345 that carry data are handled; any exception, such as
        // a missing extra or a wrong type, is caught and the screen stays as it was.
        if (requestCode == 12345 && data != null) {
            try {
                // The chosen location's POI name and city update the labels before the map moves
                // to its coordinates.
                selectedLocation = (ProjectLocation) data.getSerializableExtra("selectd_location_key");
                locationView.setText(selectedLocation.poiname);
                titleView.setText(selectedLocation.city);
                LatLng latLng = new LatLng(selectedLocation.lat, selectedLocation.lng);
                moveMapToLocation(latLng.latitude, latLng.longitude);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // One shared Intent is filled in by the case that needs it; cases that only dismiss a
        // dialog leave it unused.
        Intent intent = new Intent();
        // Handles the screen's own views, the permission dialog buttons and the popup ad images,
        // told apart only by view id.
        switch (v.getId()) {
            case R.id.permission_cancel:
                // 取消弹窗
                permissionDialog.dismissDialog();
                break;
            case R.id.permission_confirm:
                // Confirming the permission dialog sends the user to the app's system settings
                // page, since the runtime request was already refused.
                permissionDialog.dismissDialog();
                // 跳转到设置去授权
                openAppSettings();
                break;
            case R.id.ll_menu:
                // 判断是否登录
                if (TextUtils.isEmpty(AppUtils.PrefsHelper.getString("key", ""))) {
                    // 跳转到登录页
                    intent.setClass(MajorHomeActivity.this, UserLoginActivity.class);
                    startActivity(intent);
                    return;
                }
                // Reached only with a stored session key; an empty key sends the user to
                // UserLoginActivity first.
                showMenuPopup();
                break;
            case R.id.ll_user_function:
                // 判断是否登录
                if (AppUtils.PrefsHelper.getString("key", "").equals("")) {
                    // 跳转到登录页
                    intent.setClass(MajorHomeActivity.this, UserLoginActivity.class);
                    startActivity(intent);
                    return;
                }
                // The same login check as the menu; TextUtils.isEmpty there also treats null as
                // signed out, while equals("") here needs a non-null value.
                intent.setClass(MajorHomeActivity.this, MajorUserLeftActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_disagree:
                finish();
                break;
            case R.id.ll_show_event:
                // The marketing page URL is the stored web_view_domain plus a fixed path, with the
                // session key as a query parameter.
                String eventUrl = AppUtils.PrefsHelper.getString("web_view_domain", "") + "/market/user-index?session_key=" + AppUtils.PrefsHelper.getString("key", "");
                // 营销中心的广告地址
                intent.setClass(MajorHomeActivity.this, AllMaretingActivity.class);
                intent.putExtra("url", eventUrl);
                startActivity(intent);
                break;
            case R.id.img_add:
                // 广告
                adDialog.dismiss();
                // Opens the link saved from the last shown popup ad in the in-app web view.
                intent.setClass(MajorHomeActivity.this, WebViewActivity.class);
                intent.putExtra("url", adOpenLink);
                startActivity(intent);
                break;
            case R.id.img_close:
                // 关闭广告
                adDialog.dismiss();
                break;
            case R.id.tv_title:
                Log.e("MajorHomeActivity", "count: " + clickCount);
                // The check runs before the increment: taps 1 to 20 raise the count to 20, the
                // 21st tap opens setEnvActivity and finishes this screen, and the count then
                // resets to 0 and is raised to 1.
                if (clickCount == 20) {
                    intent.setClass(MajorHomeActivity.this, setEnvActivity.class);
                    startActivity(intent);
                    finish();
                    clickCount = 0;
                }
                clickCount++;
                break;
            case R.id.img_quick_order:
                intent.setClass(MajorHomeActivity.this, MajorOrderIndexActivity.class);
                startActivity(intent);
                break;
            case R.id.img_trucks_order:
                intent.setClass(MajorHomeActivity.this, TrucksHomeActivity.class);
                startActivity(intent);
                break;
            // 去我这
            case R.id.ll_bake_to_me:
                //获取定位工具实例
                locationUtils = new AMapLocationUtils(this.getApplicationContext());
                // 获取定位信息
                locationUtils.requestLocation(new LocationCallback() {
                    @Override
                    public void onLocationChanged(AMapLocation aMapLocation, LocationSource.OnLocationChangedListener mListener, String message) {
                        // "Back to me" gets a fresh fix on a new helper and only moves the camera
                        // to it at zoom 16; it does not reload weather, ads or providers.
                        currentLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                        locationListener = mListener;
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 16));
                    }

                    @Override
                    public void onError(String error) {
                        ToastUtils.showShortToast(MajorHomeActivity.this, error);
                    }

                    @Override
                    public void onRegeocodeResult(RegeocodeResult regeocodeResult, String message) {
                        // Stops this helper once the reverse-geocode answer arrives, so each tap
                        // gives a single fix.
                        locationUtils.stopLocation();
                    }
                });
                break;
            case R.id.img_get_weather:
                // Flips the visibility of the weather text on each tap; the layout around it stays
                // as loadWeather left it.
                if (weatherVisible) {
                    weatherView.setVisibility(View.GONE);
                } else {
                    weatherView.setVisibility(View.VISIBLE);
                }
                weatherVisible = !weatherVisible;
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status bar is set to white, so setStatusBar turns on dark icons on API 23 and later.
        super.onCreate(savedInstanceState);
        // 设置状态栏颜色
        setStatusBar(getResources().getColor(R.color.white));
        setContentView(R.layout.activity_major_home);
        // 记录当前用户模式
        AppUtils.PrefsHelper.putString("user_mode", "2");
        // MapView has to be given onCreate with the saved state before getMap is called, and later
        // gets onResume, onPause and onDestroy from the matching activity methods.
        mapView = findViewById(R.id.mMapView);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        // 隐藏地图内部的第二个子控件
        mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // After the first layout, hides the second child inside the map's first child view
                // group; the listener removes itself so this runs only once.
                ViewGroup parent = (ViewGroup) mapView.getChildAt(0);
                View v = parent.getChildAt(1);
                v.setVisibility(View.GONE);
                mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        // setupMap configures the map before initData starts locating, so the first camera move
        // uses these settings.
        setupMap();
        initView();
        // Location requests start only after all views and presenters exist, because their
        // callbacks use them.
        initData();
        // listener runs last because it needs the views found in initView.
        listener();
        // 语音播放
        new SounceUtils(this);
        // 接收个推通知
        new GeTuiListenerHolder(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops whichever helper the locationUtils field holds now, since several handlers replace
        // it.
        locationUtils.stopLocation();
        // unregisterReceiver is paired with registerOrderReceiver in initView; unregistering a
        // receiver that was never registered would throw.
        mapView.onDestroy();
        // 取消广播
        unregisterReceiver(orderUpdateReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // AMap's MapView must be told about pause so it can pause its rendering.
        mapView.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 0 matches the one used by checkLocationPermission.
        if (requestCode == 0) {
            // An empty grantResults array, which happens when the request is interrupted, counts
            // as a refusal and shows the dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 如果允许使用位置信息,则获取城市信息
                locateCityOnce();
                // After the grant, this second request on the same helper moves the camera and
                // starts the nearby-provider search; it does not load weather or ads the way
                // initData's callback does.
                locationUtils.requestLocation(new LocationCallback() {
                    @Override
                    public void onLocationChanged(AMapLocation aMapLocation, LocationSource.OnLocationChangedListener mListener, String message) {
                        String s = aMapLocation.getPoiName();
                        LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                        locationListener = mListener;
                        // The searching text stays until showNearbyProviders replaces it with a
                        // count or a "none nearby" message.
                        locationView.setText("正在搜索附近小帮...");
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
                        locationReady = true;
                        String location = "[" + aMapLocation.getLongitude() + "," + aMapLocation.getLatitude() + "]";
                        // 搜索附近的小帮
                        mapPresenter.updateLocation(aMapLocation.getCity(), location);
                    }

                    @Override
                    public void onError(String error) {
                        ToastUtils.showShortToast(MajorHomeActivity.this, error);
                    }

                    @Override
                    public void onRegeocodeResult(RegeocodeResult regeocodeResult, String message) {
                        locationUtils.stopLocation();
                        // 地址逆编码，拿到地址信息
                        List<PoiItem> poiItems = regeocodeResult.getRegeocodeAddress().getPois();
                        if (poiItems != null && poiItems.size() > 0) {
                            PoiItem poiItem = poiItems.get(0);
                            projectLocation.address = poiItem.getTitle();
                            LatLonPoint latLonPoint = poiItem.getLatLonPoint();
                            projectLocation.lat = latLonPoint.getLatitude();
                            projectLocation.lng = latLonPoint.getLongitude();
                            projectLocation.poiname = poiItem.getTitle();
                        }
                    }
                });
            } else {
                permissionDialog = new PermissionDialog(this, "该功能需要位置权限", false);
                permissionDialog.showDialog();
                // Both dialog buttons send clicks to onClick, where permission_cancel closes the
                // dialog and permission_confirm opens the app settings.
                permissionDialog.confirmButton.setOnClickListener(this);
                permissionDialog.cancelButton.setOnClickListener(this);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tells the MapView about resume, as its lifecycle requires.
        mapView.onResume();
        // 注册个推广播
        new GeTuiListenerHolder(this);
        // Creates a helper only if none exists yet; normally initData has already made one.
        if (locationUtils == null) {
            //获取定位工具实例
            locationUtils = new AMapLocationUtils(this.getApplicationContext());
        }
        // Each resume gets a new fix and stops at the first one; that fix only refreshes the
        // weather, and only for a signed-in user.
        locationUtils.requestLocation(new LocationCallback() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation, LocationSource.OnLocationChangedListener mListener, String message) {
                locationUtils.stopLocation();
                final String location = "[" + aMapLocation.getLongitude() + "," + aMapLocation.getLatitude() + "]";
                if (location != null && !AppUtils.PrefsHelper.getString("key", "").equals("")) {
                    loadWeather(location);
                }
            }

            @Override
            public void onError(String error) {
            }

            @Override
            public void onRegeocodeResult(RegeocodeResult regeocodeResult, String message) {
            }
        });
        // Clearing before loadUnfinishOrder keeps orders from piling up; without it, each resume
        // would add the same orders again.
        unfinishOrders.clear();
        Log.e("MajorHomeActivity", "unfinishOrderList.size: " + unfinishOrders.size());
        // 加载进行中的订单
        loadUnfinishOrder();
        // 获取首页的消息数量
        loadMessageCount();
    }

    /**
     * Colours the status bar and picks light or dark icons from the colour's luminance; below API
     * 23 nothing changes.
     */
    protected void setStatusBar(int color) {
        // The light-status-bar flag and this window setup need API 23, so older devices keep the
        // default bar.
        if (Build.VERSION.SDK_INT >= 23) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(color);
            // A light colour gets SYSTEM_UI_FLAG_LIGHT_STATUS_BAR (dark icons); any other colour
            // resets the flags to 0 (light icons).
            if (isLightColor(color)) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(0);
            }
        }
    }

    /**
     * Reports app version, device brand, model and OS version to the server; the token is "" for
     * anonymous users, and both success and failure are only logged.
     */
    private void recordPhoneInfo() {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
        params.put("app_type", "2");
        params.put("app_version", DeviceUtils.getAppVersionName(this));
        params.put("device_brand", DeviceUtils.getBrand());
        params.put("system_model", DeviceUtils.getDeviceModel());
        params.put("system_version", DeviceUtils.getSystemVersion());
        // Goes through HttpClient directly instead of ApiRequest.postWithRetry, unlike the other
        // requests in this class.
        HttpClient.getInstance().postRequest(ApiConfig.apiV1 + "user/record-phone-info", params, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onError(String errorCode) {
                Log.e("MajorHomeActivity", "errorCode: " + errorCode);
            }
        });
    }

    /**
     * Loads the floating event ad; it is called from initData only when a session key is stored.
     */
    private void loadSuspendAd() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        String url = ApiConfig.apiV1 + "utils/suspend-ad";
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = null;
                    jsonObject = new JSONObject(result);

                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    // Code "0" with a data object parses EventInfo; code "90008" leaves the event
                    // entry as it is, and any other code hides it.
                    if (code.equals("0")) {
                        // 判断是否有广告
                        if (jsonObject.optJSONObject("data") != null) {
                            eventInfo = JSON.parseObject(jsonObject.optString("data").toString(), EventInfo.class);
                            if (eventInfo.open_link != null) {
                                ImageLoaderUtils.displayImageWithPlaceholder("", eventImageView, MajorHomeActivity.this, 0);
                            }
                        }
                    } else if (!code.equals("90008")) {
                        // 直接隐藏此广告
                        eventLayout.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                ToastUtils.showShortToast(MajorHomeActivity.this, "");
            }
        });
    }

    /**
     * Opens this app's details page in system settings so the user can grant location access by
     * hand.
     */
    private void openAppSettings() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // API 9 and later use the standard application-details action with a "package:" URI; the
        // other branch targets the settings component of very old releases.
        if (Build.VERSION.SDK_INT >= 9) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(intent);
    }

    /**
     * Gets a fix only to save the city name under "city"; it does not move the map or load
     * anything.
     */
    private void locateCityOnce() {
        locationUtils.requestLocation(new LocationCallback() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation, LocationSource.OnLocationChangedListener mListener, String message) {
                // This write competes with the city saved by the server lookups; the last one to
                // arrive stays in preferences.
                AppUtils.PrefsHelper.putString("city", aMapLocation.getCity());
            }

            @Override
            public void onError(String error) {
                // A location error shows a network warning and clears the city title.
                ToastUtils.showShortToast(MajorHomeActivity.this, "似乎断开了网络,请检查网络设置");
                titleView.setText("");
            }

            @Override
            public void onRegeocodeResult(RegeocodeResult regeocodeResult, String message) {
            }
        });

    }

    /**
     * Loads the orders in progress for the marquee; it runs on every onResume, after
     * unfinishOrders has been cleared.
     */
    private void loadUnfinishOrder() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.3");
        params.put("", "2");
        String url = ApiConfig.apiV1 + "order/get-underway-order";
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = null;
                    jsonObject = new JSONObject(result);

                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    if (code.equals("0")) {
                        JSONObject dataObject = jsonObject.optJSONObject("data");
                        // show_status arrives as text, and only the exact string "true" shows the
                        // order strip.
                        String status = dataObject.optString("show_status");
                        JSONArray jsonArray = dataObject.optJSONArray("show_data");
                        // 判断是否需要展示
                        if (status.equals("true")) {
                            // The strip is shown before filtering, so it stays visible even when
                            // every order is filtered out.
                            orderLayout.setVisibility(View.VISIBLE);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                UnfinishOrderBean unfinishOrderBean = JSON.parseObject(jsonArray.get(i).toString(), UnfinishOrderBean.class);
                                // 将订单数量大于0的订单加入
                                if (!unfinishOrderBean.getSum().equals("0")) {
                                    // Orders whose sum is "0" are skipped; for example, sums "2",
                                    // "0" and "1" put two orders into the marquee.
                                    unfinishOrders.add(unfinishOrderBean);
                                }
                            }
                            Log.e("MajorHomeActivity", "unfinishOrderList: " + String.valueOf(unfinishOrders));
                            Log.e("MajorHomeActivity", "unfinishOrderList.size: " + unfinishOrders.size());
                            // onChanged makes the marquee read the refilled list.
                            marqueeView.onChanged();
                            // A single order stops flipping, since there is nothing to rotate; any
                            // other count, including zero after filtering, calls startFlipping.
                            if (unfinishOrders.size() == 1) {
                                marqueeView.stopFlipping();
                            } else {
                                marqueeView.startFlipping();
                            }
                        } else {
                            // Both a false show_status and a non-zero code hide the strip.
                            orderLayout.setVisibility(View.GONE);
                        }
                    } else {
                        // 进行中订单为空时
                        orderLayout.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    /**
     * Registered in initView for one action and unregistered in onDestroy; it reacts only when the
     * intent's action matches that string.
     */
    BroadcastReceiver orderUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getAction is compared with equals, so a broadcast with no action would throw here;
            // the filter only lets this one action through.
            if (intent.getAction().equals("com.zckj.steward.orderupdate")) {
                // 订单状态改变时处理
                DeviceUtils.getTopActivityClassName(getApplicationContext());
            }
        }
    };

    /**
     * Updates the unread badge; it runs from initData for signed-in users and on every onResume.
     */
    private void loadMessageCount() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        String url = ApiConfig.apiV1 + "user/get-message-sum";
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = null;
                    jsonObject = new JSONObject(result);

                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    if (code.equals("0")) {
                        // data holds the count as text; optString gives "" when it is absent.
                        String unfinishOrderNum = jsonObject.optString("data");
                        // "" or "0" hides the badge; any other value, for example "3", shows it
                        // with that text.
                        if (unfinishOrderNum.equals("") || unfinishOrderNum.equals("0")) {
                            redPointView.setVisibility(View.GONE);
                        } else {
                            redPointView.setVisibility(View.VISIBLE);
                            redPointView.setText(unfinishOrderNum);
                        }
                        Log.e("MajorHomeActivity", "unfinish_order_num: " + unfinishOrderNum);
                    } else {
                        // 请求失败时隐藏
                        redPointView.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    /**
     * Called from initView; the same action string is checked again in the receiver's onReceive.
     */
    private void registerOrderReceiver() {
        //注册订单更新广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zckj.steward.orderupdate");
        // The matching unregisterReceiver call is in onDestroy.
        registerReceiver(orderUpdateReceiver, filter);
    }

    /**
     * Asks only for fine location; request code 0 links the answer to onRequestPermissionsResult.
     */
    private void checkLocationPermission() {
        String permission = Manifest.permission.ACCESS_FINE_LOCATION;
        // With the permission already granted, the city is located at once and no dialog is shown.
        if (com.dalvera.user.utils.PermissionDialog.hasPermission(this, permission)) {
            locateCityOnce();
        } else {
            // Request permissions
            ActivityCompat.requestPermissions(this, new String[]{permission}, 0);
        }
    }

    /**
     * Turns off AMap's zoom buttons, its my-location button and its location dot, so the only
     * camera moves are this class's moveCamera calls.
     */
    private void setupMap() {
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        //设置定位监听
        aMap.setMyLocationEnabled(false);
        // 设置定位的类型为定位模式，有定位、跟随或地图根据面向方向旋转几种
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.showMyLocation(false);
        aMap.setMyLocationStyle(myLocationStyle);
    }

    /**
     * Created as a field, so it binds to the looper of the thread that builds the activity, which
     * is the main thread.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // Message 1 closes the left drawer; other message codes are ignored.
            switch (msg.what) {
                case 1:
                    if (drawerLayout != null) {
                        drawerLayout.closeDrawer(Gravity.LEFT);
                    }
                    break;
            }
        }
    };

    /**
     * 展示弹框
     */
    private void showMenuPopup() {
        // Titles and icons are matched by index: item 0 uses the first icon, item 1 the second.
        final String[] titles = {"", ""};
        final int[] icons = {R.drawable.fashion, R.drawable.present};
        // The popup and its two items are built once and cached; later taps reuse them, while the
        // renderer and click listener are set again on each call.
        if (menuPopup == null) {
            menuPopup = new TitlePopupWindow(this, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            menuPopup.addItem(new TextIconItem(this, titles[0], icons[0]));
            menuPopup.addItem(new TextIconItem(this, titles[1], icons[1]));
        }
        // 设置列表项的显示
        menuPopup.setItemRenderer(new TitlePopupWindow.ItemRenderer() {
            @Override
            public View render(int position, View convertView, ViewGroup parent, ArrayList<TextIconItem> items) {
                TextView itemText = null;
                // A recycled convertView is reused as the TextView, so only text and icon are
                // reset for each row.
                if (convertView == null) {
                    itemText = new TextView(MajorHomeActivity.this);
                    itemText.setTextColor(getResources().getColor(R.color.black));
                    itemText.setTextSize(14);
                    itemText.setGravity(Gravity.CENTER);
                    // Left padding is 3 dp, converted with DensityUtils2; top and bottom padding
                    // are 20 raw pixels.
                    itemText.setPadding(DensityUtils2.dp2px(MajorHomeActivity.this, 3), 20, 0, 20);
                    itemText.setSingleLine(true);
                } else {
                    itemText = (TextView) convertView;
                }
                TextIconItem item = items.get(position);
                itemText.setText(item.text);
                itemText.setCompoundDrawablePadding(DensityUtils2.dp2px(MajorHomeActivity.this, 3));
                // 把左边的drawable设置成对应图片
                itemText.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
                return itemText;
            }
        });
        // Shown anchored to the menu layout that was tapped.
        menuPopup.showAt(menuLayout);
        // 选择对应的事件
        menuPopup.setItemClickListener(new TitlePopupWindow.ItemClickListener() {
            @Override
            public void onItemClick(TextIconItem item, int position) {
                Intent intent = new Intent();
                // Position 0 opens MessageActivity with is_shops "0"; position 1 opens
                // EventActivity; any other position does nothing.
                if (position == 0) {
                    // 消息
                    intent.setClass(MajorHomeActivity.this, MessageActivity.class);
                    intent.putExtra("is_shops", "0");
                    startActivity(intent);
                } else if (position == 1) {
                    // 活动
                    intent.setClass(MajorHomeActivity.this, EventActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onCameraMoving() {
        // Called by the presenter while the camera moves; the text stays until the next provider
        // search result replaces it.
        locationView.setText("正在搜索附近小帮...");
    }

    @Override
    public void refresh() {
        Message message = messageHandler.obtainMessage(1);
        // Posts message 1 after 1000 ms, so the drawer closes one second after a refresh request.
        messageHandler.sendMessageDelayed(message, 1000);
    }

    /**
     * Receives the nearby-provider search for the current camera position, replaces all map
     * markers and updates the count and quickest-time labels.
     */
    @Override
    public void showNearbyProviders(JSONObject response) {
        AppUtils.LogUtils.log("搜索附近小帮---》" + response.toString());
        try {
            // optString returns "" when "list" is absent, and in that case the map and labels keep
            // their old state.
            String list = response.optString("list");
            String min_time_text = response.optString("min_time_text");
            if (nearShops != null && nearShops.size() > 0) {
                nearShops.clear();
            }
            if (!TextUtils.isEmpty(list)) {
                nearShops = JSON.parseArray(list, NearShopBean.class);
                // 清除地图上的旧标记
                aMap.clear();
                // aMap.clear above removes the old markers before the new set is added.
                markerOptions = new ArrayList<>();
                markerOptions.clear();
                // A non-empty list shows its size as the label, for example "5", plus the
                // min_time_text row; an empty list shows the "none nearby" text and hides the time
                // row.
                if (nearShops.size() > 0) {
                    // 文本更改
                    locationView.setText("" + nearShops.size() + "");
                    timeLayout.setVisibility(View.VISIBLE);
                    timeView.setText(min_time_text);
                } else {
                    locationView.setText("附近暂无小帮");
                    timeLayout.setVisibility(View.GONE);
                }
                String location;
                for (int i = 0; i < nearShops.size(); i++) {
                    Log.e("MajorHomeActivity", "photo_url: " + nearShops.get(i).getShop_icon());
                    location = nearShops.get(i).location;
                    // Double quotes are stripped before parsing, so a value like ["120.1","30.2"]
                    // becomes [120.1,30.2].
                    if (location.contains("\"")) {
                        location = location.replace("\"", "");
                    }
                    JSONArray jsonArray = new JSONArray(location);
                    // Index 1 is the latitude and index 0 the longitude, the same "[lng,lat]"
                    // order this class sends to the server.
                    final double lat = jsonArray.getDouble(1);
                    final double log = jsonArray.getDouble(0);
                    final LatLng latLng = new LatLng(lat, log);
                    // Glide cannot start a load for a destroyed activity, so the activity state is
                    // checked before each icon request.
                    if (!isActivityDestroyed(this)) {
                        // Each icon loads at 102 x 115 pixels; markers are added when their
                        // bitmaps arrive, so they can appear in any order and not all at once.
                        Glide.with(this).asBitmap().load(nearShops.get(i).getShop_icon()).into(new SimpleTarget<Bitmap>(102, 115) {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(resource);
                                MarkerOptions markerOption = new MarkerOptions()
                                        .position(latLng)
                                        .icon(bitmapDescriptor)
                                        .zIndex(0.0f)
                                        .draggable(true);
                                // Each marker is added directly to the map; the markerOptions list
                                // is not used here.
                                aMap.addMarker(markerOption);
                            }
                        });
                    } else {
                        Log.e("debug", "Activity is Destroy!");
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

    /**
     * Counts a null, finishing or, on API 17 and later, destroyed activity as gone; isDestroyed
     * only exists from API 17, so older devices check only finishing.
     */
    public static boolean isActivityDestroyed(Activity mActivity) {
        if (mActivity == null || mActivity.isFinishing() || (Build.VERSION.SDK_INT >= 17 && mActivity.isDestroyed())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 反地址编码后操作
     */
    @Override
    public void showRegeocodeResult(RegeocodeResult regeocodeResult) {
        // Reverse-geocode callback from the presenter; like the location callbacks, it copies the
        // first POI into projectLocation and ignores an empty POI list.
        AppUtils.LogUtils.log("----------反地址编码了");
        // 地址逆编码，拿到地址信息
        List<PoiItem> poiItems = regeocodeResult.getRegeocodeAddress().getPois();
        if (poiItems != null && poiItems.size() > 0) {
            PoiItem poiItem = poiItems.get(0);
            projectLocation.address = poiItem.getTitle();
            LatLonPoint latLonPoint = poiItem.getLatLonPoint();
            projectLocation.lat = latLonPoint.getLatitude();
            projectLocation.lng = latLonPoint.getLongitude();
            projectLocation.poiname = poiItem.getTitle();
        }
    }

    /**
     * updateType 0 shows nothing; 1 and 2 both show a dialog that a touch outside cannot close.
     */
    @Override
    public void showUpdateDialog(final int updateType, String ads, String version_name, final String url) {
        if (updateType == 0) {
            return;
        }
        UpdateDialog.showUpdate(this, version_name, ads, updateType, false, null);
        UpdateDialog.setOutsideCancelable(false);
        UpdateDialog.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With type 1 the cancel button does nothing, so the user can only confirm; with
                // type 2 cancel closes the dialog.
                if (updateType == 1) {
                    return;
                } else if (updateType == 2) {
                    //  取消
                    UpdateDialog.dismissUpdate();
                }
            }
        });
        // 确定
        UpdateDialog.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null or empty download URL makes confirm do nothing; otherwise
                // UpdateAppActvity gets the URL and the update type.
                if (url == null || url.isEmpty()) {
                    return;
                }
                Intent intent = new Intent(MajorHomeActivity.this, UpdateAppActvity.class);
                intent.putExtra("url", url);
                intent.putExtra("whetherForceUpdates", updateType);
                startActivity(intent);
            }
        });

    }

    // 首页弹窗广告
    @Override
    public void showPopupAd(final MainADBean items) {
        // The popup ad is skipped for a destroyed activity, a null bean or an empty picture URL.
        if (!isActivityDestroyed(this)) {
            if (items == null || TextUtils.isEmpty(items.pic_url)) {
                return;
            }
            // show "0" means the ad must not be shown; any other value continues.
            if (items.show.equals("0")) {
                // 不需要显示了
                return;
            }
            // The link is saved so the img_add case in onClick can open it after the dialog
            // closes.
            adOpenLink = items.open_link;
            adDialog.show();
            // 使用Glide加载图片
            Glide.with(this).load(items.pic_url).apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)).into(adDialog.addImage);
            // Clicks on the ad image and close button go to onClick as img_add and img_close; the
            // image is loaded with memory and disk caching turned off, so it is fetched fresh each
            // time.
            adDialog.addImage.setOnClickListener(this);
            adDialog.closeImage.setOnClickListener(this);
        } else {
            Log.e("debug", "Activity is Destroy!--->类名：BizLekActivity->方法名： setMainAd(MainADBean items)");
        }
    }

    /**
     * Jump type "1" opens an external browser, "2" the in-app web view and "3" a mini program; a
     * null or empty target does nothing, and so does any other type.
     */
    private void dispatchAdClick(String text, String miniAppId, String minAppPath, String webUrl) {
        if (text.equals("1")) {
            // 第三方web--1
            if (webUrl == null || webUrl.equals("")) {
            } else {
                openBrowser(webUrl);
            }
        } else if (text.equals("2")) {
            // 自己内部的web页面--2
            if (webUrl == null || webUrl.equals("")) {
            } else {
                openWebView(webUrl);
            }
        } else if (text.equals("3")) {
            // 跳转小程序--3
            if (miniAppId == null || miniAppId.equals("")) {
            } else {
                openMiniProgram(miniAppId, minAppPath);
            }
        }
    }

    // 跳转小程序
    private void openMiniProgram(String userName, String minAppPath) {
        // 获取wechat api
        wxApi = WXAPIFactory.createWXAPI(MajorHomeActivity.this, "");
        // 请求
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        //判断是否有安装微信
        if (!wxApi.isWXAppInstalled()) {
            //提醒用户没有安装微信
            ToastUtils.showShortToast(MajorHomeActivity.this, "你还没有安装微信客户端！");
        } else {
            //小程序账号的原始id
            req.userName = userName;
            //拉起小程序页面的可带参路径,不填默认拉起小程序首页
            req.path = minAppPath;
            // Reached only when the WeChat app is installed; the mini-program id and page path
            // come from the banner entry that was tapped.
            req.miniprogramType = 0;	//可选打开 开发版，体验版和正式版
            // sendReq passes the launch request to the WeChat app.
            wxApi.sendReq(req);
        }
    }

    /**
     * Removes every marker and overlay before moving the camera to the chosen point at zoom 16; a
     * later provider search adds markers again.
     */
    private void moveMapToLocation(double latitude, double longitude) {
        aMap.clear();
        if (aMap != null) {
            LatLng myLocation = new LatLng(latitude, longitude);
            // 让地图移动到该位置
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 16)); // 16 是缩放比例
        }
    }

    @Override
    public void onTransmitMessage(GTTransmitMessage gtTransmitMessage) {
        // Push message callback: only a non-null payload is decoded into a string and parsed as
        // JSON, and a parse failure is only printed.
        byte[] payload = gtTransmitMessage.getPayload();
        if (payload != null) {
            // new String(byte[]) uses the platform default charset, which is UTF-8 on Android.
            String data = new String(payload);
            // 解析数据
            try {
                JSONObject jsonObject = new JSONObject(data);
                String inform_content = jsonObject.optString("inform_content");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * showHomeList, showError and showCarousel are left empty, so home list, error and carousel
     * answers from cityPresenter do not change this screen.
     */
    @Override
    public void showHomeList(UserHomeBean items) {

    }

    @Override
    public void showError(String error) {

    }

    @Override
    public void showCarousel(List<AddPicInfo> items) {

    }
}
