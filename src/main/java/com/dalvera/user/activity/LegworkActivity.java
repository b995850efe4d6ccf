package com.dalvera.user.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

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
import app.errand.help.HelpBuyFragment;
import app.errand.help.HelpGetFragment;
import app.errand.help.HelpSendFragment;
import app.errand.help.HelpWorkFragment;
import app.http.ApiRequest;
import app.network.api.HttpClient;
import app.presenter.LocationPresenter2;
import app.presenter.MainPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the location view, home view, banner click, click and push transmit callbacks itself,
 * so presenters, the banner, dialogs and the push holder all report back into this one instance
 * and its shared fields.
 */
public class LegworkActivity extends AppCompatActivity
                implements LocationCallbackView, View.OnClickListener , Refreshable, HomeView, OnBannerListener , TransmitMessageListener {

    /**
     * Closed from the Handler built in the constructor; it stays null until initView looks it up,
     * which is why that handler checks it first.
     */
    private DrawerLayout drawerLayout;
    private HelpBuyFragment homeFragment;
    private HelpSendFragment sellFragment;
    private HelpWorkFragment workFragment;
    private HelpGetFragment getFragment;
    /**
     * Map controller taken from mapView in onCreate; setupMap, initData, locateMe, showLocation
     * and the marker code all dereference it, so none of them may run before onCreate fetches it.
     */
    private AMap aMap;
    /**
     * Last device position from initData, locateMe or the back-to-me click handler; each fix
     * replaces it.
     */
    private LatLng currentLatLng;
    private MapView mapView;
    /**
     * Replaced by initData, locateMe, onResume and the back-to-me click, so it holds only the most
     * recently created helper; onDestroy and several callbacks stop just that one.
     */
    private AMapLocationUtils locationUtils;
    private LocationSource.OnLocationChangedListener locationListener;
    private boolean locationReady; // 地图是否已定位到用户当前位置
    /**
     * Created in initView and registered as the map's camera listener in initData; initData and
     * the permission grant path also push each new fix into it through updateLocation.
     */
    private LocationPresenter2 cameraPresenter;
    /**
     * Handed to a tab fragment's newInstance only when switchTab first creates that fragment.
     * onCreate creates tab 0 before any fix, so that fragment gets null, and later values reach
     * only tabs opened for the first time afterwards.
     */
    public String aoiName;
    /**
     * Index 0 to 3 of the visible tab; switchTab hides the fragment at this index and then
     * overwrites it, and onSaveInstanceState stores it under position.
     */
    private int currentTab = 0;
    /**
     * projectLocation takes the first POI of each reverse-geocode result; selectedLocation is
     * whatever arrived with request 12345 in onActivityResult.
     */
    private ProjectLocation projectLocation, selectedLocation;
    private TextView locationText;
    private TextView timeText;
    private TextView bayTab, sellTab, getTab, workTab;
    private TextView trucksTab;
    private TextView cityText;
    private MTView weatherText;
    private LinearLayout eventLayout;
    private LinearLayout userFunctionLayout;
    private RelativeLayout menuLayout;
    private RelativeLayout orderingLayout;
    private RelativeLayout weatherLayout;
    private ImageView homeUnderline, sellUnderline, getUnderline, workUnderline;
    private MainPresenter cityPresenter;
    private LinearLayout bakeLayout;
    private LinearLayout timeLayout;
    private LinearLayout bottomLayout;
    private TitlePopupWindow menuPopup;
    private ImageView eventImage;
    private EventInfo eventInfo;
    private ImageView weatherImage;
    private WeatherBean weatherBean;
    private CityMessageBean cityMessage;
    private IWXAPI wxApi;
    /**
     * Tracks whether the scrolling weather text is visible; the weather icon click flips it,
     * starting from hidden.
     */
    private Boolean weatherShown = false;
    /**
     * Replaced as a whole by each showNearbyProviders call that carries a non-empty list string.
     */
    private List<NearShopBean> nearShops = new ArrayList<>();
    private List<MarkerOptions> markerOptions; // 标示物列表
    /**
     * Same list instance the marquee adapter was built with in initView, so it must be cleared and
     * filled in place rather than reassigned; onResume clears it before each reload.
     */
    private List<UnfinishOrderBean> unfinishOrders = new ArrayList<>();
    private XMarqueeView marqueeView;
    private UnfinishOrderMarqueeAdapter marqueeAdapter;
    private PermissionDialog permissionDialog;
    ApplyPermissionDialog applyPermissionDialog;
    private TextView redPoint;
    private AddDialog adDialog;
    private Banner banner;
    private ADImageBean.AdImageBean adImage;
    /**
     * adImages and the four lists below are parallel: loadBannerAds appends one entry to each per
     * ad in response order, so index i in every list describes the same ad.
     */
    private List adImages = new ArrayList();
    private List<String> adAppIds = new ArrayList<>();
    private List<String> adMiniappPaths = new ArrayList<>();
    private List<String> adJumpTypes = new ArrayList<>();
    private List<String> adJumpUrls = new ArrayList<>();
    private String adUrl; // 弹窗广告链接
    private RelativeLayout recruitLayout;    // 站点招募的布局
    private ImageView joinBannerImage;
    /**
     * Set from join_url in either reverse-geocode reply and opened in UserLeftWebActivity when the
     * recruit layout is tapped.
     */
    String joinUrl;

    /**
     * The no-argument Handler binds to the looper of the thread constructing the activity, so its
     * messages are dispatched there; a message with what 1 closes the left drawer, and the null
     * check covers messages that arrive before initView assigns drawerLayout.
     */
    public LegworkActivity() {
        new Handler() {
            @Override
            public void dispatchMessage(Message message) {
                if (message.what == 1 && drawerLayout != null) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                }
            }
        };
    }

    /**
     * Used for ad jump type 1: the URL leaves the app as an ACTION_VIEW intent, so whichever
     * installed app handles that URI opens it instead of the in-app web view.
     */
    private void openBrowser(String url) {
        Intent intent = new Intent();
        Uri uri = Uri.parse(url);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * 打开内部webView
     * @param url
     */
    private void openWebView(String url) {
        // Used for ad jump type 2; WebViewActivity receives the target under the url extra.
        Intent intent = new Intent();
        intent.setClass(this, WebViewActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * Every case, default included, reads the same index from the four parallel ad lists, so
     * banner position p always resolves to the p-th ad loaded by loadBannerAds; tapping the slide
     * at position 2 uses the jump type, mini program id, path and URL of the third ad in the
     * response.
     */
    @Override
    public void OnBannerClick(int position) {
        switch (position) {
            case 0:
                handleAdJump(adJumpTypes.get(0), adAppIds.get(0), adMiniappPaths.get(0), adJumpUrls.get(0));
                break;
            case 1:
                handleAdJump(adJumpTypes.get(1), adAppIds.get(1), adMiniappPaths.get(1), adJumpUrls.get(1));
                break;
            case 2:
                handleAdJump(adJumpTypes.get(2), adAppIds.get(2), adMiniappPaths.get(2), adJumpUrls.get(2));
                break;
            case 3:
                handleAdJump(adJumpTypes.get(3), adAppIds.get(3), adMiniappPaths.get(3), adJumpUrls.get(3));
                break;
            case 4:
                handleAdJump(adJumpTypes.get(4), adAppIds.get(4), adMiniappPaths.get(4), adJumpUrls.get(4));
                break;
            default:
                handleAdJump(adJumpTypes.get(position), adAppIds.get(position), adMiniappPaths.get(position), adJumpUrls.get(position));
                break;
        }
    }

    /**
     * 请求广告
     * @param location
     */
    private void loadBannerAds(String location) {
        // Declared final so the callback can upload these same params with the raw reply when the
        // server answers with code 90001.
        final HashMap<String, String> params = new HashMap<>();
        params.put("app_type", "2");
        params.put("app_version", "1.0");
        params.put("location", location);
        params.put("ad_position", "index_banner");
        // All banner changes happen in this callback; a transport error changes nothing.
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "site/ad-list", params, new StringCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject info = new JSONObject(response);
                            String code = info.optString("code");
                            String msg = info.optString("message");
                            // Three outcomes: code 0 with a non-empty data field fills and starts
                            // the banner, code 90001 uploads the endpoint, the request params and
                            // the raw reply through DeviceUtils, and any other code hides the
                            // banner. Code 0 with empty data leaves the banner as it was.
                            if (code.equals("0")) {
                                if (!info.optString("data").equals("")) {
                                    JSONArray dataList = info.optJSONArray("data");
                                    Log.e("LegworkActivity", "datalist: "+dataList);
                                    // Each element of data is one ad; a malformed element raises
                                    // JSONException, which the catch only prints, leaving the
                                    // lists with whatever was appended before the failure.
                                    for (int i = 0; i < dataList.length(); i++) {
                                        JSONObject data = (JSONObject) dataList.get(i);
                                        JSONArray temp = data.optJSONArray("ad_image");
                                        // Only the first entry of each ad's ad_image array is
                                        // used; its url becomes that ad's slide image.
                                        adImage = JSON.parseObject(temp.get(0).toString(), ADImageBean.AdImageBean.class);
                                        adImages.add(adImage.getUrl());
                                        String jumpUrl = data.optString("jump_url");
                                        adJumpUrls.add(jumpUrl);
                                        String miniapp_original_id = data.optString("miniapp_original_id");
                                        adAppIds.add(miniapp_original_id);
                                        String jump_type = data.optString("jump_type");
                                        adJumpTypes.add(jump_type);
                                        String miniapp_page_path = data.optString("miniapp_page_path");
                                        adMiniappPaths.add(miniapp_page_path);
                                    }
                                    // The delay is the pause between slides in milliseconds, here
                                    // five seconds; start comes after setImages so the banner is
                                    // built from the lists just filled.
                                    banner.setVisibility(View.VISIBLE);
                                    banner.setDelayTime(5000);
                                    banner.setImages(adImages);
                                    banner.start();
                                }
                            } else if (code.equals("90001")) {
                                DeviceUtils.uploadErrorLog(ApiConfig.apiV1 + "site/ad-list", params.toString(), response);
                            } else {
                                banner.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String error) {
                    }
                }
        );
    }

    /**
     * 上报当前经纬度,获取对应位置
     * @param location
     */
    private void loadSiteRegeo(String location) {
        // Reverse geocode for signed-out users: sends the coordinate string built by initData or
        // onLocationChanged and fills the recruit banner and the city title from the first element
        // of data.
        HashMap<String, String> params = new HashMap<>();
        params.put("location", location);

        ApiRequest.postWithRetry(ApiConfig.apiV1 + "site/get-regeo", params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.optString("code");
                    String msg = jsonObject.optString("message");
                    JSONArray data = jsonObject.optJSONArray("data");
                    if (code.equals("0")) {
                        JSONObject result = data.optJSONObject(0);
                        JSONObject addressComponent = result.optJSONObject("addressComponent");
                        //  判断是否显示招募布局
                        JSONObject areaInfo = result.optJSONObject("area_info");
                        JSONObject cityInfo = result.optJSONObject("city_info");
                        String joinBanner = result.optString("join_banner");
                        joinUrl = result.optString("join_url");
                        // Recruit layout rule: area_info present with is_open 0 shows the layout
                        // and loads join_banner into it; any other is_open hides it; no area_info
                        // leaves the layout as it was.
                        if (areaInfo != null) {
                            String isOpen = areaInfo.optString("is_open");
                            if ("0".equals(isOpen)) {
                                recruitLayout.setVisibility(View.VISIBLE);
                                // Requested at original size so the callback below can scale the
                                // view itself from the real bitmap dimensions.
                                Glide.with(LegworkActivity.this)
                                        .asBitmap()
                                        .centerCrop()
                                        .load(joinBanner)
                                        .into(new SimpleTarget<Bitmap>(
                                                Target.SIZE_ORIGINAL,
                                                Target.SIZE_ORIGINAL) {
                                            @Override
                                            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                                int width = bitmap.getWidth();
                                                int height = bitmap.getHeight();
                                                // The height keeps the image's aspect ratio at full
                                                // screen width, with integer division rounding down:
                                                // a 750 by 300 banner on a 1080 px wide screen gets
                                                // 1080 * 300 / 750 = 432 px.
                                                int newHeight = (DensityUtils2.getScreenWidth(LegworkActivity.this) * height) / width;
                                                // The existing layout params object is changed in
                                                // place, and the bitmap is set after both sizes are
                                                // written.
                                                ViewGroup.LayoutParams params = joinBannerImage.getLayoutParams();
                                                params.height = newHeight;
                                                params.width = DensityUtils2.getScreenWidth(LegworkActivity.this);
                                                joinBannerImage.setImageBitmap(bitmap);
                                            }
                                        });
                            } else {
                                recruitLayout.setVisibility(View.GONE);
                            }
                        }

                        // addressComponent is turned back into JSON text and mapped onto
                        // CityMessageBean; a field that arrives as an empty JSON array reads as
                        // the text [] and is treated as absent below.
                        cityMessage = JSON.parseObject(String.valueOf(addressComponent), CityMessageBean.class);
                        //  判断是省市几级展示
                        if (cityMessage.city != null && !cityMessage.city.equals("[]")) {
                            if (cityMessage.district.equals("[]")) {
                                cityText.setText(cityMessage.city);
                            } else {
                                cityText.setText(cityMessage.district);
                            }
                            //  保存当前城市到偏好设置
                            AppUtils.PrefsHelper.putString("city", cityMessage.city);
                        } else {
                            cityText.setText("");
                        }
                    } else {
                        // Any non-zero code toasts the server's message and leaves the title and
                        // recruit layout untouched.
                        ToastUtils.showShortToast(LegworkActivity.this, msg);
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

    /**
     * 获取天气信息
     * @param location
     */
    private void loadApprovalInfo(String location) {
        // Sends the stored session key as access_token, or 0 when none is stored, together with
        // the coordinate string; the reply's data object is mapped to WeatherBean.
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("location", location);
        params.put("api_version", "1.1");
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "site/get-approval-info20", params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.optString("code");
                    String msg = jsonObject.optString("message");
                    if(code.equals("0")){
                        //  获取天气
                        if (jsonObject.optJSONObject("data") != null) {
                            weatherBean = JSON.parseObject(
                                    jsonObject.optString("data"), WeatherBean.class);
                            if (weatherBean.img != null) {
                                ImageLoaderUtils.displayImageWithPlaceholder(weatherBean.img, weatherImage, LegworkActivity.this, 0);
                                // Spaces pad the message on both sides before it goes to the
                                // scrolling MTView.
                                weatherText.setText("    " + weatherBean.msg + "     ");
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
            public void onError(String error) {
                // A non-zero code is ignored, but a transport error is toasted.
                ToastUtils.showShortToast(LegworkActivity.this, error);
            }

        });
    }

    /**
     * calculateLuminance returns a relative luminance from 0 to 1, white giving 1 and black 0, so
     * the 0.5 threshold separates backgrounds that need dark status bar icons from those that need
     * light ones.
     */
    private boolean isLightColor(int color) {
        return androidx.core.graphics.ColorUtils.calculateLuminance(color) >= 0.5d;
    }

    /**
     * Signed-in counterpart of loadSiteRegeo: the same parsing of area_info, join banner and city,
     * but it sends access_token to the user endpoint and toasts transport errors.
     */
    public void loadUserRegeo(String location) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("location", location);
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "user/get-regeo", params, new StringCallback() {

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.optString("code");
                    String msg = jsonObject.optString("message");
                    JSONArray data = jsonObject.optJSONArray("data");
                    if (code.equals("0")) {
                        JSONObject result = data.optJSONObject(0);

                        JSONObject addressComponent = result.optJSONObject("addressComponent");
                        //  判断是否显示招募布局
                        JSONObject areaInfo = result.optJSONObject("area_info");
                        JSONObject cityInfo = result.optJSONObject("city_info");
                        String joinBanner = result.optString("join_banner");
                        joinUrl = result.optString("join_url");
                        if (areaInfo != null) {
                            String isOpen = areaInfo.optString("is_open");
                            if ("0".equals(isOpen)) {
                                recruitLayout.setVisibility(View.VISIBLE);
                                Glide.with(LegworkActivity.this)
                                        .asBitmap()
                                        .centerCrop()
                                        .load(joinBanner)
                                        .into(new SimpleTarget<Bitmap>(
                                                Target.SIZE_ORIGINAL,
                                                Target.SIZE_ORIGINAL) {
                                            @Override
                                            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                                int width = bitmap.getWidth();
                                                int height = bitmap.getHeight();
                                                int newHeight = (DensityUtils2.getScreenWidth(LegworkActivity.this) * height) / width;
                                                ViewGroup.LayoutParams params = joinBannerImage.getLayoutParams();
                                                params.height = newHeight;
                                                params.width = DensityUtils2.getScreenWidth(LegworkActivity.this);
                                                joinBannerImage.setImageBitmap(bitmap);
                                            }
                                        });
                            } else {
                                recruitLayout.setVisibility(View.GONE);
                            }
                        }
                        // Same city and district display rule as loadSiteRegeo, including storing
                        // a real city under the city preference.
                        cityMessage = JSON.parseObject(String.valueOf(addressComponent), CityMessageBean.class);
                        //  判断是省市几级展示
                        if (cityMessage.city != null && !cityMessage.city.equals("[]")) {
                            if (cityMessage.district.equals("[]")) {
                                cityText.setText(cityMessage.city);
                            } else {
                                cityText.setText(cityMessage.district);
                            }
                            //  保存当前城市到偏好设置
                            AppUtils.PrefsHelper.putString("city", cityMessage.city);
                        } else {
                            cityText.setText("");
                        }

                    } else {
                        ToastUtils.showShortToast(LegworkActivity.this, msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String error) {
                ToastUtils.showShortToast(LegworkActivity.this, error);
            }
        });
    }

    /**
     * Must run after onCreate has fetched aMap and initView has built both presenters, because the
     * location callback uses all three; onCreate reaches it only once location permission is known
     * to be granted.
     */
    protected void initData() {
        projectLocation = new ProjectLocation();
        selectedLocation = new ProjectLocation();
        locationUtils = new AMapLocationUtils(getApplicationContext());
        // Kept in a local so the reverse-geocode callback stops this exact helper, even though the
        // field is replaced with a new instance at the end of this method and again elsewhere.
        final AMapLocationUtils firstLocationUtils = locationUtils;

        locationUtils.requestLocation(new LocationCallback() {

            @Override
            public void onLocationChanged(AMapLocation location, LocationSource.OnLocationChangedListener listener,String cityName) {

                // 定位成功回调信息，设置相关消息
                String poiName = location.getPoiName();
                // Each fix updates the shared position and listener fields and recentres the map
                // at zoom 16.
                currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                locationListener = listener;
                // 地图移动到当前坐标
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 16));

                    locationReady = true;
                    //  设area name
                    aoiName = location.getAoiName();
                    // Coordinates are sent as an array-style string with longitude first:
                    // longitude 120.5 and latitude 30.25 give [120.5,30.25].
                    String location2 = "[" + location.getLongitude() + "," + location.getLatitude() + "]";
                    // Latitude and longitude are stored as text under loclat and loclong through
                    // the shared preference helper.
                    AppUtils.PrefsHelper.putString("loclat", location.getLatitude() + "");
                    AppUtils.PrefsHelper.putString("loclong", location.getLongitude() + "");
                    // Hands the camera presenter the city and coordinate string of this fix.
                    cameraPresenter.updateLocation(location.getCity(), location2);
                    // 如果已登陆，上报当前经纬度,获取对应位置
                    if (!AppUtils.PrefsHelper.getString("key", "").equals("")) {
                        // 获取天气信息
                        loadApprovalInfo(location2);
                        // 根据最新坐标获取用户地址
                        loadUserRegeo(location2);
                        cityPresenter.loadHomeCarousel(location.getCity());
                    } else {
                        // 当前未登录上报当前经纬度,根据此坐标获取对应位置
                        loadSiteRegeo(location2);
                    }
                    // 获取城市并保存
                    updateCityFromLocation();
                    // 请求广告图片
                    loadBannerAds(location2);

                    // Tab 0 already exists from onCreate, so this only shows it again and restyles
                    // the tabs; each fix returns the screen to tab 0.
                    switchTab(0);
            }


            @Override
            public void onRegeocodeResult(RegeocodeResult regecodeResult,String priceLevel) {
                // The request stops at the first reverse-geocode result, so this helper does not
                // keep tracking movement.
                firstLocationUtils.stopLocation();
                List<PoiItem> poiItems = regecodeResult.getRegeocodeAddress().getPois();
                // Only the first POI is kept; a null or empty POI list leaves projectLocation
                // unchanged.
                if (poiItems != null && poiItems.size() > 0) {
                    PoiItem item = poiItems.get(0);
                    projectLocation.address = item.getTitle();
                    LatLonPoint point = item.getLatLonPoint();
                    projectLocation.lat = point.getLatitude();
                    projectLocation.lng = point.getLongitude();
                    projectLocation.poiname = item.getTitle();
                }
            }

            @Override
            public void onError(String info) {
                ToastUtils.showShortToast(LegworkActivity.this,info);
            }
        });
        // From here the camera presenter hears every camera change, including the moveCamera calls
        // made on each fix.
        aMap.setOnCameraChangeListener(cameraPresenter);
        // A fresh helper for later callers; the request started above keeps running on
        // firstLocationUtils until its reverse-geocode result stops it.
        locationUtils = new AMapLocationUtils(getApplicationContext());
    }

    /**
     * Registers the order receiver first so the unregister in onDestroy has a matching
     * registration, then creates the presenters that initData depends on and binds all views.
     */
    protected void initView() {
        registerOrderReceiver();
        App.helper.addActivity(this);
        // The activity is passed twice, as the presenter's context and as its view.
        cameraPresenter = new LocationPresenter2(this,this);
        cityPresenter = new MainPresenter(this, this);
        //  获取传递的cateName
        String cateName = getIntent().getStringExtra("cateName");

        bayTab = (TextView) findViewById(R.id.tv_bay);
        sellTab = (TextView) findViewById(R.id.tv_sell);
        workTab = (TextView) findViewById(R.id.tv_work);
        getTab = (TextView) findViewById(R.id.tv_get);
        trucksTab = (TextView) findViewById(R.id.tv_trucks);
        recruitLayout = findViewById(R.id.rl_site_recruit);
        joinBannerImage = findViewById(R.id.iv_join_banner);
        recruitLayout.setOnClickListener(this);
        timeText = (TextView) findViewById(R.id.tv_time);
        timeLayout = (LinearLayout) findViewById(R.id.ll_time_show);
        locationText = (TextView) findViewById(R.id.tv_location_show);
        cityText = (TextView) findViewById(R.id.tv_title);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);

        userFunctionLayout = (LinearLayout) findViewById(R.id.ll_user_function);
        menuLayout = (RelativeLayout) findViewById(R.id.ll_menu);
        orderingLayout = (RelativeLayout) findViewById(R.id.rl_ordering);
        drawerLayout = (DrawerLayout) findViewById(R.id.mDrawerLayout);

        homeUnderline = (ImageView) findViewById(R.id.iv_uline0);
        sellUnderline = (ImageView) findViewById(R.id.iv_uline1);
        getUnderline = (ImageView) findViewById(R.id.iv_uline2);
        workUnderline = (ImageView) findViewById(R.id.iv_uline3);

        bakeLayout = (LinearLayout) findViewById(R.id.ll_bake_to_me);
        bakeLayout.setOnClickListener(this);
        eventLayout = (LinearLayout) findViewById(R.id.ll_show_event);
        eventImage = (ImageView) findViewById(R.id.show_event);
        //  天气展示
        weatherImage = (ImageView) findViewById(R.id.img_get_weather);
        weatherText = (MTView) findViewById(R.id.MTView);

        weatherLayout = (RelativeLayout) findViewById(R.id.ll_get_weather);
        redPoint = (TextView) findViewById(R.id.tv_red_point);
        //  轮播广告
        banner = findViewById(R.id.banner);
        banner.setImageLoader(new GlideImageLoader());
        banner.setOnBannerListener(this);

        //  跑马灯
        marqueeView = (XMarqueeView) findViewById(R.id.marquee);
        // The adapter shares unfinishOrders; loadUnfinishOrders fills that list and then tells the
        // marquee view to refresh.
        marqueeAdapter = new UnfinishOrderMarqueeAdapter(unfinishOrders, this, 0);
        marqueeView.setAdapter(marqueeAdapter);

        //  广告
        adDialog = new AddDialog(this, true);
    }

    /**
     * The tabs, the user and menu buttons, the event layout, the city title and the weather icon
     * all go to onClick, which dispatches on view id.
     */
    protected void listener() {
        bayTab.setOnClickListener(this);
        workTab.setOnClickListener(this);
        sellTab.setOnClickListener(this);
        getTab.setOnClickListener(this);
        userFunctionLayout.setOnClickListener(this);
        menuLayout.setOnClickListener(this);
        trucksTab.setOnClickListener(this);
        cityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        eventLayout.setOnClickListener(this);
        cityText.setOnClickListener(this);
        weatherImage.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 12345 with data applies a chosen location: poi name, city title and a recentred
        // map. Any exception while applying it is swallowed, so a bad extra keeps whatever was set
        // before the failure.
        if (requestCode == 12345 && data != null) {
            try {
                selectedLocation = (ProjectLocation) data.getSerializableExtra("selectd_location_key");
                locationText.setText(selectedLocation.poiname);
                //  更新选择地址对应的城市名到cityText
                cityText.setText(selectedLocation.city);
                // 在地图标示出来
                LatLng location = new LatLng(selectedLocation.lat, selectedLocation.lng);
                showLocation(location.latitude, location.longitude);
            } catch (Exception e) {
            }
        }
        // Request 2 re-runs the permission check, which starts location once access has been
        // granted.
        if (requestCode == 2) {
            checkLocationPermission();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // One Intent serves every branch; each branch sets its own target before starting it.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.ll_bake_to_me:
                // Below API 23 there are no runtime permissions, so this branch locates directly;
                // from API 23 on, locateMe checks the permission first.
                if (Build.VERSION.SDK_INT < 23) {
                    locationUtils = new AMapLocationUtils(getApplicationContext());
                    locationUtils.requestLocation(new LocationCallback() {

                        @Override
                        public void onLocationChanged(AMapLocation location, LocationSource.OnLocationChangedListener listener,String cityName) {
                            // 定位成功回调信息，设置相关消息
                            currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                            locationListener = listener;
                            // 地图移动到当前坐标
                            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 16));
                            //  设area name
                            aoiName = location.getAoiName();
                        }

                        @Override
                        public void onRegeocodeResult(RegeocodeResult regecodeResult,String priceLevel) {
                            // Stops whatever helper the field holds at the first reverse-geocode
                            // result, so one tap gives one recentring.
                            locationUtils.stopLocation();
                        }

                        @Override
                        public void onError(String info) {
                            ToastUtils.showShortToast(LegworkActivity.this, info);
                        }
                    });
                } else {
                    locateMe();
                }
                break;
            case R.id.ll_show_event:
                //  查看活动页面
                String webViewDomain = AppUtils.PrefsHelper.getString("web_view_domain", "");
                String sessionKey = AppUtils.PrefsHelper.getString("key", "");
                String web_url = webViewDomain + "/market/user-index?session_key=" + sessionKey;
                intent.setClass(LegworkActivity.this, AllMaretingActivity.class);
                intent.putExtra("url", web_url);
                startActivity(intent);
                break;
            // Tabs map by id: tv_bay to 0, tv_sell to 1, tv_get to 2 and tv_work to 3, matching
            // the underline order. Without location permission the tab does not switch; the
            // request uses code 0, whose grant path runs initData, which itself ends on tab 0.
            case R.id.tv_bay:
                if (Build.VERSION.SDK_INT < 23) {
                    switchTab(0);
                } else {
                    if (com.dalvera.user.utils.PermissionDialog.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        switchTab(0);
                    } else {
                        ActivityCompat.requestPermissions(LegworkActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
                    }
                }
                break;
            case R.id.tv_sell:
                if (Build.VERSION.SDK_INT < 23) {
                    switchTab(1);
                } else {
                    if (com.dalvera.user.utils.PermissionDialog.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        switchTab(1);
                    } else {
                        ActivityCompat.requestPermissions(LegworkActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
                    }
                }
                break;
            case R.id.tv_work:
                if (Build.VERSION.SDK_INT < 23) {
                    switchTab(3);
                } else {
                    if (com.dalvera.user.utils.PermissionDialog.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        switchTab(3);
                    } else {
                        ActivityCompat.requestPermissions(LegworkActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
                    }
                }
                break;
            case R.id.tv_get:
                if (Build.VERSION.SDK_INT < 23) {
                    switchTab(2);
                } else {
                    if (com.dalvera.user.utils.PermissionDialog.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        switchTab(2);
                    } else {
                        ActivityCompat.requestPermissions(LegworkActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
                    }
                }
                break;
            // Toggles only the scrolling text; the icon and weather layout stay as they are.
            case R.id.img_get_weather:
                if (weatherShown) {
                    weatherText.setVisibility(View.GONE);
                } else {
                    weatherText.setVisibility(View.VISIBLE);
                }
                weatherShown = !weatherShown;
                break;
            // An empty key preference sends the user to login; otherwise the side user screen
            // opens.
            case R.id.ll_user_function:
                if (AppUtils.PrefsHelper.getString("key", "").equals("")) {
                    intent.setClass(this, UserLoginActivity.class);
                    startActivity(intent);
                } else {
                    intent.setClass(this, UserLeftActivity.class);
                    startActivity(intent);
                }
                break;
            // img_add and img_close belong to the popup ad dialog; showPopupAd routes their clicks
            // here, and img_add opens the stored adUrl.
            case R.id.img_add:
                adDialog.dismiss();
                intent.setClass(this, WebViewActivity.class);
                intent.putExtra("url", adUrl);
                startActivity(intent);
                break;
            case R.id.img_close:
                adDialog.dismiss();
                break;
            case R.id.rl_site_recruit:
                intent.setClass(this, UserLeftWebActivity.class);
                intent.putExtra("url", joinUrl);
                startActivity(intent);
                break;
            // Same signed-in test as above, written with TextUtils.isEmpty: signed-in users get
            // the menu popup, others the login screen.
            case R.id.ll_menu:
                if (!TextUtils.isEmpty(AppUtils.PrefsHelper.getString("key", ""))) {
                    showMenuPopup();
                } else {
                    intent.setClass(this, UserLoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_trucks:

                intent.setClass(this, TrucksHomeActivity.class);
                startActivity(intent);
                break;
            // These ids belong to the permission dialog built in the denied branch of
            // onRequestPermissionsResult, which points its buttons at this listener; the
            // notification dialog in onCreate wires its own listeners.
            case R.id.permission_cancel:
                //  点击取消直接关闭
                permissionDialog.dismissDialog();
                break;
            case R.id.permission_confirm:
                permissionDialog.dismissDialog();
                openAppSettings(); // 打开应用的设置页面
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the window is styled before the layout is set, the map view gets onCreate
        // before its map is fetched, setupMap needs aMap, and initView builds the views and
        // presenters that listener, switchTab and initData use.
        super.onCreate(savedInstanceState);

        setStatusBar(getResources().getColor(R.color.white));
        CrashReport.initCrashReport(this.getApplicationContext(), "", false);
        //个推SDK初始化(服务端推送)
        PushManager.getInstance().initialize(this.getApplicationContext());
        setContentView(R.layout.activity_legwork);
        AppUtils.PrefsHelper.putString("user_mode", "0");
        // 导航SDK隐私合规设置
        NaviSetting.updatePrivacyShow(this, true, true);
        NaviSetting.updatePrivacyAgree(this, true);
        mapView = (MapView) findViewById(R.id.mMapView);
        // The map view needs the host lifecycle forwarded; this onCreate pairs with the onResume,
        // onPause and onDestroy calls below.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        // 布局完成后隐藏地图第一个子布局中的第二个控件
        ViewTreeObserver vto = mapView.getViewTreeObserver();
        // Runs once after the first layout pass: hides the second child of the map view's first
        // child, then removes itself so later layout passes leave that view alone.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewGroup parent = (ViewGroup) mapView.getChildAt(0);
                View child = parent.getChildAt(1);
                child.setVisibility(View.GONE);
                mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        //地图初始化
        setupMap();
        initView();
        listener();
        //检查通知开关，未打开开关，弹出对话框手动开启
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            if (permissionDialog != null) {
                permissionDialog = null;
            }
            permissionDialog = new PermissionDialog(this, "检测到您没有打开通知权限，是否去设置?", false);
            permissionDialog.showDialog();

            permissionDialog.confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    permissionDialog.dismissDialog();
                    // 跳转应用详情页，去打开App通知权限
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
        //设置当前导航条目
        switchTab(0);

        //  初始化声音、个推监听
        SounceUtils sounceUtils = new SounceUtils(this);
        GeTuiListenerHolder geTuiListenerHolder = new GeTuiListenerHolder(this);
        //上报手机信息
        recordPhoneInfo();
        // The home list is requested for every user; the unread count and suspended ad need a
        // stored session key.
        cityPresenter.loadHomeList();
        //  请求未读消息个数和悬浮广告
        if (!AppUtils.PrefsHelper.getString("key", "").equals("")) {
            loadMessageCount();
            loadSuspendAd();
        }
        // Below API 23 location permission is granted at install, so location starts at once;
        // otherwise checkLocationPermission either starts it or requests the permission and waits
        // for onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT < 23) {
            initData();
        } else {
            checkLocationPermission();
        }
    }

    @Override
    protected void onDestroy() {
        // Only the helper currently in the field is stopped; the receiver registered in initView
        // is released here.
        super.onDestroy();
        if (locationUtils != null) {
            locationUtils.stopLocation();
        }
        mapView.onDestroy();
        unregisterReceiver(orderUpdateReceiver);
    }

    @Override
    protected void onPause() {
        // The unread badge is refreshed whenever the screen leaves the foreground as well as on
        // resume.
        super.onPause();
        mapView.onPause();
        Log.e("---life-------", "onPause");
        loadMessageCount();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 0 comes from every location permission request in this class; under code 1, any
        // denied entry closes the screen.
        switch (requestCode) {
            case 0:
                // On grant, initData starts the main location flow, the explanation dialog from
                // checkLocationPermission is closed, and a second request runs on the helper
                // initData left in the field, updating the nearby text, camera and presenter.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initData();

                    if (applyPermissionDialog != null) {
                        applyPermissionDialog.dismissDialog();
                    }
                    locationUtils.requestLocation(new LocationCallback() {

                        @Override
                        public void onLocationChanged(AMapLocation location, LocationSource.OnLocationChangedListener listener,String cityName) {
                            // 定位成功回调信息，设置相关消息
                            String poiName = location.getPoiName();
                            LatLng currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                            locationListener = listener;
                            locationText.setText("正在搜索附近骑手...");
                            timeText.setVisibility(View.GONE);
                            //  设area name
                            aoiName = location.getAoiName();
                            //  地图移动到当前坐标
                            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 16));
                            locationReady = true;
                            // Same longitude-first coordinate string as initData.
                            String location2 = "[" + location.getLongitude() + "," + location.getLatitude() + "]";
                            cameraPresenter.updateLocation(location.getCity(), location2);
                        }

                        @Override
                        public void onRegeocodeResult(RegeocodeResult regecodeResult,String priceLevel) {
                            locationUtils.stopLocation();
                            List<PoiItem> poiItems = regecodeResult.getRegeocodeAddress().getPois();
                            if (poiItems != null && poiItems.size() > 0) {
                                PoiItem item = poiItems.get(0);
                                projectLocation.address = item.getTitle();
                                LatLonPoint point = item.getLatLonPoint();
                                projectLocation.lat = point.getLatitude();
                                projectLocation.lng = point.getLongitude();
                                projectLocation.poiname = item.getTitle();
                            }
                        }

                        @Override
                        public void onError(String info) {
                            ToastUtils.showShortToast(LegworkActivity.this, info);
                        }

                    });
                } else { // 权限被拒绝
                    // On denial a new dialog explains the need; its buttons go to onClick, where
                    // confirm opens app settings and cancel only closes it.
                    if (permissionDialog != null) {
                        permissionDialog = null;
                    }
                    permissionDialog = new PermissionDialog(this, "该功能需要位置权限", false);
                    permissionDialog.showDialog();
                    permissionDialog.confirmButton.setOnClickListener(this);
                    permissionDialog.cancelButton.setOnClickListener(this);
                }
                break;
            case 1:
                // Each granted entry runs initData once, so several grants in one result run it
                // several times; any denied entry finishes the activity whether or not the
                // rationale could still be shown.
                for (int i=0;i < permissions.length; i++) {
                    //用户同意授权
                    if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
                        initData();
                        if (applyPermissionDialog != null) {
                            applyPermissionDialog.dismissDialog();
                        }
                    } else {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(LegworkActivity.this, permissions[i])) {
                            finish(); // 当没有位置权限的时候，不让其进入main页面
                        } else {
                            finish(); // 当没有位置权限的时候，不让其进入main页面
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e("---life-------", "onRestart");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Re-selects the tab index that onSaveInstanceState stored under position.
        switchTab(savedInstanceState.getInt("position"));
    }

    @Override
    protected void onResume() {
        Log.e("---life-------", "onResume");
        super.onResume();
        // Forwards resume to the map view and builds a new push listener holder with this
        // activity.
        mapView.onResume();
        new GeTuiListenerHolder(this);
        // The field stays null until initData, locateMe or the back-to-me click creates a helper,
        // for example while the permission request is still pending.
        if (locationUtils == null) {
            locationUtils = new AMapLocationUtils(getApplicationContext());
        }
        // One-shot refresh: the first fix stops the helper and, for signed-in users, reloads the
        // weather for that coordinate.
        locationUtils.requestLocation(new LocationCallback() {
            @Override
            public void onLocationChanged(AMapLocation location, LocationSource.OnLocationChangedListener listener, String cityName) {
                locationUtils.stopLocation();
                String location2 = "[" + location.getLongitude() + "," + location.getLatitude() + "]";
                if (location2 != null && !AppUtils.PrefsHelper.getString("key", "").equals("")) {
                    loadApprovalInfo(location2);
                }
            }

            @Override
            public void onRegeocodeResult(RegeocodeResult regecodeResult,String priceLevel) {

            }

            @Override
            public void onError(String info) {

            }
        });
        // Cleared before reloading so orders fetched on an earlier resume are not listed twice in
        // the marquee.
        unfinishOrders.clear();
        Log.e("LegworkActivity", "unfinishOrderList.size: "+unfinishOrders.size());
        // 请求未完成订单和未读消息个数
        loadUnfinishOrders();
        loadMessageCount();
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the tab index is saved; onRestoreInstanceState reads it back.
        outState.putInt("position", currentTab);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e("---life-------", "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("---life-------", "onStop");
    }

    protected void setStatusBar(int color) {
        // Acts only from API 23, where light status bar icons exist: the window draws its own bar
        // background in the given color and the icon style follows isLightColor.
        // setSystemUiVisibility replaces all flags, so the dark branch passes 0.
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(color);
            if (isLightColor(color)) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(0);
            }
        }
    }

    /**
     * Reports app version, brand, model and system version together with the session key, empty
     * when signed out, through HttpClient instead of ApiRequest; replies are ignored and errors
     * only logged.
     */
    private void recordPhoneInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
        params.put("app_type", "2");
        params.put("app_version", DeviceUtils.getAppVersionName(this));
        params.put("device_brand", DeviceUtils.getBrand());
        params.put("system_model", DeviceUtils.getDeviceModel());
        params.put("system_version", DeviceUtils.getSystemVersion());
        HttpClient.getInstance().postRequest(ApiConfig.apiV1 + "user/record-phone-info", params, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String response) {}

            @Override
            public void onError(String errorCode) {
                Log.e("LegworkActivity", "errorCode: "+errorCode);
            }
        });


    }

    /**
     * 获取悬浮广告
     */
    private void loadSuspendAd() {
        // Fetches the floating event entry; code 0 with data maps it to EventInfo and loads an
        // image into eventImage when open_link is set, while any other code hides the event
        // layout.
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "utils/suspend-ad", params, new StringCallback(){

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject info = new JSONObject(response);
                    String code = info.optString("code");
                    String msg = info.optString("message");
                    if(code.equals("0")){
                        JSONObject data = info.optJSONObject("data");
                        if (data != null) {
                            eventInfo = JSON.parseObject(info.optString("data").toString(), EventInfo.class);
                            if (eventInfo.open_link != null) {
                                ImageLoaderUtils.displayImageWithPlaceholder("", eventImage, LegworkActivity.this, 0);
                            } else {
                                if (code.equals("90008")) {
                                }
                            }

                        }
                    } else {
                        eventLayout.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                ToastUtils.showShortToast(LegworkActivity.this, "");
            }
        });
    }

    /**
     * 启动应用的设置
     */
    private void openAppSettings() {
        // NEW_TASK lets the settings screen start in its own task. From API 9 the app details
        // action with a package URI opens this app's page; the other branch targets the older
        // settings activity by class name.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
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
     * 获取城市名并保存到偏好设置
     */
    private void updateCityFromLocation() {
        // Starts another request on whatever helper the field holds and saves the city of each fix
        // under the city preference; a failure blanks the title instead.
        locationUtils.requestLocation(new LocationCallback() {

            @Override
            public void onLocationChanged(AMapLocation location, LocationSource.OnLocationChangedListener listener,String cityName) {
                AppUtils.PrefsHelper.putString("city", location.getCity());
            }

            @Override
            public void onRegeocodeResult(RegeocodeResult regecodeResult,String priceLevel) {
            }

            @Override
            public void onError(String info) {
                cityText.setText("");
            }
        });
    }

    /**
     * 监听订单更新的广播
     */
    BroadcastReceiver orderUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only to the order-update action that registerOrderReceiver adds to the
            // filter.
            if (intent.getAction().equals("com.zckj.steward.orderupdate")) {
                DeviceUtils.getTopActivityClassName(getApplicationContext());
            }
        }
    };

    /**
     * 获取未完成订单
     */
    private void loadUnfinishOrders() {
        HashMap<String, String> params = new HashMap<>();
        // Signed-out calls send 0 as access_token.
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.3");
        params.put("", "0");
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "order/get-underway-order", params, new StringCallback(){

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject info = new JSONObject(response);
                    String code = info.optString("code");
                    String msg = info.optString("message");
                    if(code.equals("0")){
                        JSONObject item = info.optJSONObject("data");
                        // false为不显示
                        String isOpen = item.optString("show_status");
                        JSONArray showData = item.optJSONArray("show_data");
                        // show_status is compared as text: only true shows the layout and fills
                        // the list; any other value, or a non-zero code, hides it.
                        if (isOpen.equals("true")) {
                            orderingLayout.setVisibility(View.VISIBLE);
                            for (int i = 0; i < showData.length(); i++) {
                                final UnfinishOrderBean unfinishOrderBean = JSON.parseObject(showData.get(i).toString(), UnfinishOrderBean.class);
                                // Entries whose sum is 0 are skipped: show_data sums of 2, 0 and 1
                                // add two orders.
                                if (!unfinishOrderBean.getSum().equals("0")) {
                                    unfinishOrders.add(unfinishOrderBean);
                                }
                            }
                            Log.e("LegworkActivity", "unfinishOrderList: "+unfinishOrders);
                            Log.e("LegworkActivity", "unfinishOrderList.size: "+unfinishOrders.size());
                            // onChanged makes the marquee re-read the shared list; exactly one
                            // order stops flipping, while zero or several keep it flipping.
                            marqueeView.onChanged();
                            if (unfinishOrders.size() == 1) {
                                marqueeView.stopFlipping();
                            } else {
                                marqueeView.startFlipping();
                            }
                        } else {
                            orderingLayout.setVisibility(View.GONE);
                        }

                    } else {
                        orderingLayout.setVisibility(View.GONE);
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

    /**
     * 获取未读消息个数
     */
    private void loadMessageCount() {
        HashMap<String, String> params = new HashMap<>();
        // Signed-out calls send 0 as access_token.
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "user/get-message-sum", params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.optString("code");
                    String msg = jsonObject.optString("message");
                    if(code.equals("0")){
                        String sum = jsonObject.optString("data");
                        // The data field is the badge text: 5 shows a badge reading 5, while an
                        // empty value or 0 hides the badge, as does any non-zero code.
                        if (!sum.equals("") && !sum.equals("0")) {
                            redPoint.setVisibility(View.VISIBLE);
                            redPoint.setText(sum);
                        } else {
                            redPoint.setVisibility(View.GONE);
                        }
                        Log.e("LegworkActivity", "unfinish_order_num: "+sum);
                    } else {
                        redPoint.setVisibility(View.GONE);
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

    private void checkLocationPermission() {
        // Not yet granted: requests it with code 0 and shows an explanation dialog alongside the
        // system prompt, which onRequestPermissionsResult closes on grant. Already granted: starts
        // location and recentres at once.
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(LegworkActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
            applyPermissionDialog = new ApplyPermissionDialog(LegworkActivity.this,true, getString(R.string.apply_permission1));
            applyPermissionDialog.showDialog();
        }else {
            //定位回到当前位置
            initData();
            locateMe();
        }
    }

    /**
     * 注册订单更新的广播
     */
    private void registerOrderReceiver() {
        // Paired with the unregister in onDestroy; initView calls this before it does anything
        // else.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zckj.steward.orderupdate");
        registerReceiver(orderUpdateReceiver, filter);
    }

    /**
     * 定位回到当前位置
     */
    private void locateMe() {
        // Rechecks the permission on every call, since it can be revoked while the activity lives;
        // without it the code 0 request leads back through onRequestPermissionsResult.
        if (com.dalvera.user.utils.PermissionDialog.hasPermission(LegworkActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // A new helper replaces the field; it recentres on the first fix and stops on the
            // first reverse-geocode result.
            locationUtils = new AMapLocationUtils(getApplicationContext());
            locationUtils.requestLocation(new LocationCallback() {

                @Override
                public void onLocationChanged(AMapLocation location, LocationSource.OnLocationChangedListener listener,String cityName) {
                    // 定位成功回调信息，设置相关消息
                    currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                    locationListener = listener;
                    // 地图移动到当前坐标
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 16));
                    //  设area name
                    aoiName = location.getAoiName();
                }

                @Override
                public void onRegeocodeResult(RegeocodeResult regecodeResult,String priceLevel) {
                    locationUtils.stopLocation();
                }

                @Override
                public void onError(String info) {
                    ToastUtils.showShortToast(LegworkActivity.this, info);
                }
            });
        } else {
            ActivityCompat.requestPermissions(LegworkActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
        }
    }

    // 地图初始化
    private void setupMap() {
        // The SDK's zoom buttons, location button and location dot are all off; position comes
        // only from the location helper, and recentring is done with moveCamera.
        aMap.getUiSettings().setZoomControlsEnabled(false);// 不显示缩放按钮
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.setMyLocationEnabled(false);
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.showMyLocation(false);
        aMap.setMyLocationStyle(myLocationStyle);
    }

    private void showMenuPopup() {
        // The popup and its two items are built once and reused; the renderer and click listener
        // are set again on each call, replacing the earlier ones.
        if (menuPopup == null) {
            menuPopup = new TitlePopupWindow(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            menuPopup.addItem(new TextIconItem(this, "", R.drawable.fashion));
            menuPopup.addItem(new TextIconItem(this, "", R.drawable.present));
        }
        menuPopup.setItemRenderer(new TitlePopupWindow.ItemRenderer() {
            @Override
            public View render(int position, View convertView, ViewGroup parent, ArrayList<TextIconItem> itemList) {
                TextView textView;
                // Styling runs only for new rows; a recycled view is reused, while text and icon
                // are set on every call.
                if (convertView == null) {
                    // 新布局初始化
                    textView = new TextView(LegworkActivity.this);
                    textView.setTextColor(getResources().getColor(R.color.black));
                    textView.setTextSize(14);
                    textView.setGravity(Gravity.CENTER);
                    textView.setPadding(DensityUtils2.dp2px(LegworkActivity.this, 3.0F), 20, 0, 20);
                    textView.setSingleLine(true);
                } else {
                    textView = (TextView) convertView;
                }
                TextIconItem item = itemList.get(position);
                textView.setText(item.text);
                textView.setCompoundDrawablePadding(DensityUtils2.dp2px(LegworkActivity.this, 3.0F));
                textView.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
                return textView;
            }
        });
        menuPopup.showAt(menuLayout);
        menuPopup.setItemClickListener(new TitlePopupWindow.ItemClickListener() {
            @Override
            public void onItemClick(TextIconItem item, int position) {
                Intent intent = new Intent();
                // Position 0 opens messages with is_shops 0, position 1 the event list; any other
                // position does nothing.
                if (position == 0) {
                    intent.setClass(LegworkActivity.this, MessageActivity.class);
                    intent.putExtra("is_shops", "0");
                    startActivity(intent);
                } else if (position == 1) {
                    intent.setClass(LegworkActivity.this, EventActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onLocationChanged(String location) {
        // The same signed-in test as initData picks the user or the site reverse geocode for the
        // new coordinate.
        if (!AppUtils.PrefsHelper.getString("key", "").equals("")) {
            // 根据最新坐标获取用户地址
            loadUserRegeo(location);
        } else {
            loadSiteRegeo(location);
        }
    }

    @Override
    public void onCameraMoving() {
        // While the camera moves, the nearby text is reset and the time hidden until
        // showNearbyProviders reports again.
        locationText.setText("正在搜索附近骑手...");
        timeText.setVisibility(View.GONE);
    }

    @Override
    public void showNearbyProviders(JSONObject result) {
        // Rebuilds the nearby-provider markers from result: list is parsed into NearShopBean,
        // entries with cate_id 144 are dropped, existing markers cleared, count and min_time_text
        // shown, and one marker per shop added once its icon loads. An empty list string leaves
        // the map and texts untouched.
        AppUtils.LogUtils.log("" + result.toString());
        try {
            String list = result.optString("list");
            String timeTextStr = result.optString("min_time_text");
            String shop_icon = result.optString("shop_icon");
            if (nearShops != null && nearShops.size() > 0) {
                nearShops.clear();
            }
            if (!TextUtils.isEmpty(list)) {
                nearShops = JSON.parseArray(list, NearShopBean.class);

                // Removal goes through the iterator so the list can shrink while it is being
                // walked.
                Iterator<NearShopBean> it = nearShops.iterator();
                while (it.hasNext()) {
                    NearShopBean s = it.next();
                    if (s.getCate_id() != null && s.getCate_id().equals("144")) {
                        it.remove();
                    }
                }

                //把地图上所有的Marker删除
                aMap.clear();
                markerOptions = new ArrayList<>();
                markerOptions.clear();
                // With shops, the location text shows their count and the time text min_time_text;
                // with none it shows the empty message and hides the time. Dropped 144 entries are
                // not counted.
                if (nearShops.size() > 0) {
                    locationText.setText("" + nearShops.size() + "");
                    timeText.setVisibility(View.VISIBLE);
                    timeText.setText(timeTextStr);
                } else {
                    locationText.setText("附近暂无骑手");
                    timeText.setVisibility(View.GONE);
                }

                for (int i = 0; i < nearShops.size(); i++) {
                    Log.e("LegworkActivity", "photo_url: "+nearShops.get(i).getShop_icon());
                    // A shop location is text such as ["120.5","30.25"]; quotes are stripped to
                    // [120.5,30.25] and parsed as a JSON array with longitude at index 0 and
                    // latitude at index 1, so lat becomes 30.25 and lng 120.5. Invalid text raises
                    // JSONException and stops the remaining markers.
                    String nearShopLatList = nearShops.get(i).location;
                    if (nearShopLatList.contains("\"")) {
                        nearShopLatList = nearShopLatList.replace("\"","");
                    }
                    JSONArray latLong = new JSONArray(nearShopLatList);
                    double lat = latLong.getDouble(1);
                    double lng = latLong.getDouble(0);
                    //点的经纬度
                    final LatLng latLng = new LatLng(lat, lng);
                    // Glide.with rejects a destroyed activity, so the icon load is skipped once
                    // this screen is finishing or gone.
                    if (!isActivityDestroyed(this)) {
                        Glide.with(this)
                                .asBitmap()
                                .load(nearShops.get(i).getShop_icon())
                                .into(new SimpleTarget<Bitmap>(102, 115) {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        //动态设置自定义图片
                                        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(resource);
                                        MarkerOptions markerItemOption = new MarkerOptions();
                                        markerItemOption.position(latLng).icon(bitmapDescriptor).zIndex(0f).draggable(true);
                                        aMap.addMarker(markerItemOption);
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

    public void switchTab(int index) {
        // Shows the tab at index and hides the previous one in a single transaction, storing the
        // index under current_tab. Each fragment is created and added to id_content on its first
        // visit with the current aoiName and only shown afterwards, so fragments keep their state
        // between switches.
        AppUtils.PrefsHelper.putInt("current_tab", index);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        switch (index) {
            case 0:
                bayTab.setTextColor(Color.parseColor(""));
                sellTab.setTextColor(Color.parseColor(""));
                getTab.setTextColor(Color.parseColor(""));
                workTab.setTextColor(Color.parseColor(""));
                // The selected tab gets the round background and the others none; the underlines
                // follow the same index.
                bayTab.setBackgroundResource(R.drawable.btn_round);
                sellTab.setBackgroundResource(0);
                getTab.setBackgroundResource(0);
                workTab.setBackgroundResource(0);
                homeUnderline.setVisibility(View.VISIBLE);
                sellUnderline.setVisibility(View.INVISIBLE);
                getUnderline.setVisibility(View.INVISIBLE);
                workUnderline.setVisibility(View.INVISIBLE);
                if (homeFragment == null) {
                    homeFragment = HelpBuyFragment.newInstance(aoiName);
                    transaction.add(R.id.id_content, homeFragment);
                } else {
                    transaction.show(homeFragment);
                }
                break;
            case 1:
                bayTab.setTextColor(Color.parseColor(""));
                sellTab.setTextColor(Color.parseColor(""));
                getTab.setTextColor(Color.parseColor(""));
                workTab.setTextColor(Color.parseColor(""));
                sellTab.setBackgroundResource(R.drawable.btn_round);
                bayTab.setBackgroundResource(0);
                getTab.setBackgroundResource(0);
                workTab.setBackgroundResource(0);
                homeUnderline.setVisibility(View.INVISIBLE);
                sellUnderline.setVisibility(View.VISIBLE);
                getUnderline.setVisibility(View.INVISIBLE);
                workUnderline.setVisibility(View.INVISIBLE);
                if (sellFragment == null) {
                    sellFragment = HelpSendFragment.newInstance(aoiName);
                    transaction.add(R.id.id_content, sellFragment);
                } else {
                    transaction.show(sellFragment);
                }
                break;
            case 2:
                bayTab.setTextColor(Color.parseColor(""));
                sellTab.setTextColor(Color.parseColor(""));
                getTab.setTextColor(Color.parseColor(""));
                workTab.setTextColor(Color.parseColor(""));
                getTab.setBackgroundResource(R.drawable.btn_round);
                bayTab.setBackgroundResource(0);
                sellTab.setBackgroundResource(0);
                workTab.setBackgroundResource(0);
                homeUnderline.setVisibility(View.INVISIBLE);
                sellUnderline.setVisibility(View.INVISIBLE);
                getUnderline.setVisibility(View.VISIBLE);
                workUnderline.setVisibility(View.INVISIBLE);
                if (getFragment == null) {
                    getFragment = HelpGetFragment.newInstance(aoiName);
                    transaction.add(R.id.id_content, getFragment);
                } else {
                    transaction.show(getFragment);
                }
                break;
            case 3:
                bayTab.setTextColor(Color.parseColor(""));
                sellTab.setTextColor(Color.parseColor(""));
                getTab.setTextColor(Color.parseColor(""));
                workTab.setTextColor(Color.parseColor(""));
                workTab.setBackgroundResource(R.drawable.btn_round);
                bayTab.setBackgroundResource(0);
                sellTab.setBackgroundResource(0);
                getTab.setBackgroundResource(0);
                homeUnderline.setVisibility(View.INVISIBLE);
                sellUnderline.setVisibility(View.INVISIBLE);
                getUnderline.setVisibility(View.INVISIBLE);
                workUnderline.setVisibility(View.VISIBLE);
                if (workFragment == null) {
                    workFragment = HelpWorkFragment.newInstance(aoiName);
                    transaction.add(R.id.id_content, workFragment);
                } else {
                    transaction.show(workFragment);
                }
                break;
        }
        // Hiding is queued in the same transaction as the show or add above, so both changes take
        // effect in one commit.
        detachTabFragment(transaction, currentTab, index);
        currentTab = index;
        // commitAllowingStateLoss lets callers such as the location callback switch tabs even
        // after onSaveInstanceState; a switch made then may be missing after state restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void showHomeList(UserHomeBean result) {

    }

    @Override
    public void onSearchFailed(String code) {
        if ("20000".equals(code)) {
        }
    }

    @Override
    public void showCarousel(List<AddPicInfo> infos) {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void showError(String message) {

    }

    /**
     * @param transaction
     * @param from        the old index
     * @param to          the new index
     * @description 切换事务相应的子面板
     */
    public void detachTabFragment(FragmentTransaction transaction, int from, int to) {
        // Selecting the current tab again must not hide the fragment switchTab just showed; going
        // from 0 to 2 hides homeFragment in the transaction that adds or shows getFragment.
        if (from == to) {
            return;
        }
        switch (from) {
            case 0:
                // A null fragment at from was never created, so there is nothing to hide.
                if (homeFragment == null) {
                    return;
                }
                transaction.hide(homeFragment);
                break;
            case 1:
                if (sellFragment == null) {
                    return;
                }
                transaction.hide(sellFragment);
                break;
            case 2:
                if (getFragment == null) {
                    return;
                }

                transaction.hide(getFragment);
                break;
            case 3:
                if (workFragment == null) {
                    return;
                }
                transaction.hide(workFragment);
                break;
        }
    }

    public static boolean isActivityDestroyed(Activity context) {
        // True for a null activity, one that is finishing, or, from API 17 where isDestroyed
        // exists, one already destroyed; on older levels a destroyed but not finishing activity
        // reports false.
        if (context == null) {
            return true;
        }
        if (context.isFinishing()) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return context.isDestroyed();
        }
        return false;
    }

    @Override
    public void showRegeocodeResult(RegeocodeResult regeocodeResult) {
        AppUtils.LogUtils.log("----------反地址编码了");
        // Keeps the first POI of a reverse-geocode result as projectLocation, the same rule
        // initData's callback applies.
        List<PoiItem> poiItems = regeocodeResult.getRegeocodeAddress().getPois();
        if (poiItems != null && poiItems.size() > 0) {
            PoiItem item = poiItems.get(0);
            projectLocation.address = item.getTitle();
            LatLonPoint point = item.getLatLonPoint();
            projectLocation.lat = point.getLatitude();
            projectLocation.lng = point.getLongitude();
            projectLocation.poiname = item.getTitle();
        }
    }

    @Override
    public void showUpdateDialog(final int updateType, String versionName, String description, final String downloadUrl) {
        // updateType 0 shows nothing. Otherwise outside taps cannot dismiss the dialog; cancel
        // leaves it open for type 1 and closes it for type 2, and confirm starts UpdateAppActvity
        // with the URL and type unless the URL is null or empty.
        if (updateType != 0) {
            UpdateDialog.showUpdate(this, description, versionName, updateType, false, null);
            // 不可被手势取消
            UpdateDialog.setOutsideCancelable(false);
            UpdateDialog.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (updateType == 1) {
                        return;
                    }
                    if (updateType == 2) {
                        UpdateDialog.dismissUpdate();
                    }

                }
            });
            UpdateDialog.confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (downloadUrl == null || downloadUrl.isEmpty()) {
                        return;
                    }
                    Intent intent = new Intent(LegworkActivity.this, UpdateAppActvity.class);
                    intent.putExtra("url", downloadUrl);
                    intent.putExtra("whetherForceUpdates", updateType);
                    startActivity(intent);

                }
            });

        }
    }

    @Override
    public void showPopupAd(MainADBean items) {

        // The ad is shown only when the activity is alive, items is non-null, pic_url is non-empty
        // and show is not 0; open_link is kept in adUrl for the image click.
        if (!isActivityDestroyed(LegworkActivity.this)) {
            if (items == null) {
                return;
            }
            if (!TextUtils.isEmpty(items.pic_url)) {
                if (items.show.equals("0")) {
                    return;
                }
                adUrl = items.open_link;
                adDialog.show();
                // Memory and disk caches are both skipped, so each showing downloads the image
                // again.
                Glide.with(LegworkActivity.this)
                        .load(items.pic_url)
                        .apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE))
                        .into(adDialog.addImage);
                // Both dialog images use this activity's onClick, which matches img_add and
                // img_close.
                adDialog.addImage.setOnClickListener(this);
                adDialog.closeImage.setOnClickListener(this);
            }
        } else {
            Log.e("debug", "Activity is Destroy!--->类名：LegworkActivity->方法名： setMainAd(MainADBean items)");
        }

    }

    /**
     * 按跳转类型处理广告点击
     * @param jumpType
     * @param appId
     * @param path
     * @param url
     */
    private void handleAdJump(String jumpType, String appId, String path, String url) {
        // 1为浏览器打开链接
        if (jumpType.equals("1")) {
            // Type 1 opens the URL in an external app, type 2 in the in-app web view, and type 3
            // as a WeChat mini program by id and path; other types, and types whose target is null
            // or empty, do nothing.
            if (url != null && !url.equals("")) {
                openBrowser(url);
            }
            //  2为h5类型
        } else if (jumpType.equals("2")) {
            if (url != null && !url.equals("")) {
                openWebView(url);
            }
            //  3为小程序ID
        } else if (jumpType.equals("3")) {
            if (appId != null && !appId.equals("")) {
                launchMiniProgram(appId, path);
            }
        }
    }

    /**
     * 用miniappId开启小程序
     * @param userName
     * @param path
     */
    private void launchMiniProgram(String userName, String path) {
        // A new API handle is created on each call; when WeChat is not installed the user gets a
        // toast and nothing is sent, otherwise the request opens the release build of the mini
        // program at path.
        wxApi = WXAPIFactory.createWXAPI(this, "");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        if (!wxApi.isWXAppInstalled())  {
            //提醒用户没有安装微信客户端
            ToastUtils.showShortToast(this, "你还没有安装微信客户端！");
        } else {
            req.userName = userName;
            req.path = path;
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
            wxApi.sendReq(req);
        }
    }

    /**
     * 地图移动到指定经纬度
     * @param lat
     * @param lng
     */
    private void showLocation(double lat, double lng) {
        // 清理地图上所有Marker
        aMap.clear();
        // Markers are cleared before moving, so only the camera moves until the next
        // nearby-provider update adds markers again.
        if (aMap != null) {
            LatLng latlng = new LatLng(lat,lng);
            // Recentres at zoom 16, the zoom every location fix in this class uses.
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 16));
        }
    }

    /**
     * 接收透传消息
     * @param msg
     */
    @Override
    public void onTransmitMessage(GTTransmitMessage msg) {
        // Payload bytes become text in the platform default charset and are parsed as JSON; a
        // malformed payload only prints its stack trace.
        final byte[] payload = msg.getPayload();
        if (payload != null) {
            String data = new String(payload);
            try {
                JSONObject itemJ = new JSONObject(data);
                String pushType = itemJ.optString("inform_content");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
