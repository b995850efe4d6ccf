/*
 * Shows a horizontal row of take-errand categories and routes taps to the take-order, login or
 * address-editing screens. The flow mirrors HelpBuyFragment on the same layout: onCreateView wires
 * the views, then requests a location. On a fix, a non-empty "key" preference leads to
 * loadCategories, which reads LitePal-cached HelpGetIndexBean rows or posts to the
 * "errand-take/index" endpoint; otherwise the SiteIndexLoader is asked for site index "142".
 * Replies are read from their "data" field, and each tap handler checks the "key" preference
 * before launching HelpGetActivity or EditAddressActivity.
 */
package app.errand.help;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.LocationSource;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.dalvera.user.R;
import com.dalvera.user.activity.EditAddressActivity;
import com.dalvera.user.activity.UserLoginActivity;
import com.dalvera.user.activity.dispatchOrder.HelpGetActivity;
import com.dalvera.user.adapter.HelpBuyTypeAdapter;
import com.dalvera.user.adapter.HelpGetAdapter;
import com.dalvera.user.bean.HelpGetIndexBean;
import com.dalvera.user.bean.HelpMBuyBean;
import com.dalvera.user.bean.THelpGetBean;
import com.dalvera.user.mvp.view.HelpBuyView2;
import com.dalvera.user.utils.AMapLocationUtils;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.SiteIndexLoader;
import com.dalvera.user.utils.ToastUtils;
import app.callback.LocationCallback;
import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * Receives taps from HelpGetAdapter in onTypeClick, from HelpBuyTypeAdapter in onCategoryClick,
 * and from its own views in onClick.
 */
public class HelpGetFragment extends Fragment implements HelpBuyTypeAdapter.CategoryClickListener, HelpBuyView2, HelpGetAdapter.OnHelpGetTypeClickListener, View.OnClickListener {

    private View rootView;
    private RecyclerView recyclerView;
    private HelpBuyTypeAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Holds the category reply last parsed by loadCategories or showHelpBuyData. Each load
     * overwrites it along with the adapter.
     */
    private HelpMBuyBean bean;
    private List<HelpMBuyBean.HelpBuyCate> cateList;
    /**
     * Kept as a field so onDestroy can stop the updates started in startLocation.
     */
    private AMapLocationUtils locationUtils;
    private TextView tipText, addressText;
    private SiteIndexLoader presenter;
    /**
     * Comes from the "mPoiName" argument and is shown in addressText. It stays null without
     * arguments.
     */
    private String poiName;

    public HelpGetFragment() {
        new HashMap<>();
    }


    /**
     * Puts the place name under the "mPoiName" key that onCreateView reads back, so it survives
     * re-creation of the fragment.
     */
    public static HelpGetFragment newInstance(String poiName) {
        Bundle bundle = new Bundle();
        bundle.putString("mPoiName", poiName);
        HelpGetFragment fragment = new HelpGetFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the buy screen's layout, so the view ids looked up in initViews are the same as
        // in HelpBuyFragment.
        rootView = inflater.inflate(R.layout.helpbuyfragment_layout, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            poiName = bundle.getString("mPoiName");
        }
        // initViews must run before startLocation, because the location callback sets an adapter
        // on recyclerView.
        initViews();

        startLocation();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when the view was never created, because startLocation runs only from onCreateView.
        if (locationUtils != null) {
            locationUtils.stopLocation();
        }
    }

    private void startLocation() {

        // Unlike HelpBuyFragment, this does not call LitePal.getDatabase before loadCategories
        // queries the database.
        presenter = new SiteIndexLoader(this);
        locationUtils = new AMapLocationUtils(getContext());
        locationUtils.requestLocation(new LocationCallback() {
            @Override
            public void onLocationChanged(AMapLocation location, LocationSource.OnLocationChangedListener listener, String cityName) {

                // Gives a "[longitude,latitude]" string. For example, longitude 121.5 and latitude
                // 31.2 give "[121.5,31.2]".
                String user_location = "[" + location.getLongitude() + "," + location.getLatitude() + "]";
                // Logged-in users, meaning those with a non-empty "key", get categories through
                // loadCategories. Others get them through the presenter with site index "142".
                if (!(AppUtils.PrefsHelper.getString("key", "")).equals("")) {
                    loadCategories(user_location);
                } else {
                    presenter.loadSiteIndex(getActivity(), "142");
                }
            }

            @Override
            public void onRegeocodeResult(RegeocodeResult regeocodeResult, String location) {
            }

            @Override
            public void onError(String errorInfo) {
            }
        });
    }


    private void initViews() {
        recyclerView = rootView.findViewById(R.id.recycler_view);
        addressText = rootView.findViewById(R.id.tv_get_address);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        tipText = rootView.findViewById(R.id.go_activity);
        // Sets the hint asking for item names and quantities, the take-errand version of the buy
        // screen's text.
        tipText.setText("请填写物品名称和数量");
        tipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Without a stored key, this shows a toast, opens login and finishes the host.
                // With one, it opens HelpGetActivity with no "position" extra.
                if ((AppUtils.PrefsHelper.getString("key", "")).equals("")) {
                    ToastUtils.showShortToast(getActivity(), "请先登录！");
                    intent.setClass(getContext(), UserLoginActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                } else {
                    intent.setClass(getContext(), HelpGetActivity.class);
                    startActivity(intent);

                }
            }
        });

        // All three address views are wired to onClick. Unlike the buy screen, tv_usual_address
        // stays visible here.
        rootView.findViewById(R.id.tv_usual_address).setOnClickListener(this);
        rootView.findViewById(R.id.tv_usual_address1).setOnClickListener(this);
        rootView.findViewById(R.id.ll_send_address).setOnClickListener(this);

        addressText.setText(poiName);
    }

    /**
     * Shows cached HelpGetIndexBean rows through HelpGetAdapter when LitePal has any. It asks the
     * server only when that table is empty.
     */
    public void loadCategories(String user_location) {
        List<HelpGetIndexBean> siteIndexBeans = LitePal.findAll(HelpGetIndexBean.class);
        if (siteIndexBeans.size() > 0) {
            HelpGetAdapter nearbyRestaurantAdapter = new HelpGetAdapter(getActivity(), siteIndexBeans);
            nearbyRestaurantAdapter.setTypeClickListener(this);
            recyclerView.setAdapter(nearbyRestaurantAdapter);
        } else {
            HashMap<String, String> map = new HashMap<>();
            // Sends the stored key as access_token, with API version "1.0" and the coordinate
            // string.
            map.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
            map.put("api_version", "1.0");
            map.put("user_location", user_location);
            //请求分类数据
            ApiRequest.postWithRetry(ApiConfig.apiV1 + "errand-take/index", map, new StringCallback() {
                @Override
                public void onError(String errorCode) {
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        // Unlike the buy screen, the categories sit under the "data" field of the
                        // response. optString gives an empty string when that field is missing.
                        JSONObject jsonObject = new JSONObject(response);
                        bean = JSON.parseObject(jsonObject.optString("data"), HelpMBuyBean.class);

                        // The same "data" payload is parsed a second time as THelpGetBean, which
                        // is the form that gets persisted.
                        THelpGetBean tBean = JSON.parseObject(jsonObject.optString("data"), THelpGetBean.class);
                        cateList = bean.cateList;
                        // Saves the category rows and then the parent bean through LitePal.
                        LitePal.saveAll(tBean.cateList);
                        tBean.save();
                        // Logs the first category name only when the list has one.
                        if (!cateList.isEmpty()) {
                            Log.e("HelpGetFragment", "name:------------>" + cateList.get(0).name + "\n");
                        }
                        // The network path displays categories through HelpBuyTypeAdapter, so its
                        // taps arrive in onCategoryClick.
                        adapter = new HelpBuyTypeAdapter(getActivity(), cateList);
                        adapter.setClickListener(HelpGetFragment.this);
                        recyclerView.setAdapter(adapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    @Override
    public void onTypeClick(int position) {
        Intent intent = new Intent();
        if ((AppUtils.PrefsHelper.getString("key", "")).equals("")) {
            ToastUtils.showShortToast(getActivity(), "请先登录！");
            intent.setClass(getContext(), UserLoginActivity.class);
            startActivity(intent);
            getActivity().finish();
        } else {

            // Indexes 0 to 4 each open HelpGetActivity with that index as the "position" extra.
            // Other indexes start nothing.
            switch (position) {
                case 0:
                    intent.setClass(getContext(), HelpGetActivity.class);
                    intent.putExtra("position", position);
                    startActivity(intent);
                    break;
                case 1:
                    intent.setClass(getContext(), HelpGetActivity.class);
                    intent.putExtra("position", position);
                    startActivity(intent);
                    break;
                case 2:
                    intent.setClass(getContext(), HelpGetActivity.class);
                    intent.putExtra("position", position);
                    startActivity(intent);
                    break;
                case 3:
                    intent.setClass(getContext(), HelpGetActivity.class);
                    intent.putExtra("position", position);
                    startActivity(intent);
                    break;
                case 4:
                    intent.setClass(getContext(), HelpGetActivity.class);
                    intent.putExtra("position", position);
                    startActivity(intent);
                    break;

            }
        }
    }

    @Override
    public void onCategoryClick(int position) {
        Intent intent = new Intent();
        if ((AppUtils.PrefsHelper.getString("key", "")).equals("")) {
            ToastUtils.showShortToast(getActivity(), "请先登录！");
            intent.setClass(getContext(), UserLoginActivity.class);
            startActivity(intent);
            getActivity().finish();
        } else {

            switch (position) {
                case 0:
                    intent.setClass(getContext(), HelpGetActivity.class);
                    intent.putExtra("position", position);
                    startActivity(intent);
                    break;
                case 1:
                    intent.setClass(getContext(), HelpGetActivity.class);
                    intent.putExtra("position", position);
                    startActivity(intent);
                    break;
                case 2:
                    intent.setClass(getContext(), HelpGetActivity.class);
                    intent.putExtra("position", position);
                    startActivity(intent);
                    break;
                case 3:
                    intent.setClass(getContext(), HelpGetActivity.class);
                    intent.putExtra("position", position);
                    startActivity(intent);
                    break;
                case 4:
                    intent.setClass(getContext(), HelpGetActivity.class);
                    intent.putExtra("position", position);
                    startActivity(intent);
                    break;
            }
        }
    }


    @Override
    public void showHelpBuyData(JSONObject result) {
        bean = JSON.parseObject(result.toString(), HelpMBuyBean.class);
        cateList = bean.cateList;
        // Logs the first category name only when the list has one.
        if (!cateList.isEmpty()) {
            Log.d("HelpGetFragment", "name:------------>" + cateList.get(0).name + "\n");
        }
        adapter = new HelpBuyTypeAdapter(getActivity(), cateList);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            // Opens HelpGetActivity without a position, the same as tapping the hint text.
            case R.id.ll_send_address:
                if ((AppUtils.PrefsHelper.getString("key", "")).equals("")) {
                    ToastUtils.showShortToast(getActivity(), "请先登录！");
                    intent.setClass(getContext(), UserLoginActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                } else {
                    intent.setClass(getContext(), HelpGetActivity.class);
                    startActivity(intent);
                }
                break;

            case R.id.tv_usual_address:
                if ((AppUtils.PrefsHelper.getString("key", "")).equals("")) {
                    ToastUtils.showShortToast(getActivity(), "请先登录！");
                    intent.setClass(getContext(), UserLoginActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                } else {
                    // Opens address editing with add_type 5 and request code 2021.
                    intent.setClass(getContext(), EditAddressActivity.class);
                    intent.putExtra("add_type", 5);
                    startActivityForResult(intent, 2021);
                }
                break;

            case R.id.tv_usual_address1:
                if ((AppUtils.PrefsHelper.getString("key", "")).equals("")) {
                    ToastUtils.showShortToast(getActivity(), "请先登录！");
                    intent.setClass(getContext(), UserLoginActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                } else {
                    // Opens address editing with add_type 6 and request code 2022. The separate
                    // codes let a result handler tell the two address views apart.
                    intent.setClass(getContext(), EditAddressActivity.class);
                    intent.putExtra("add_type", 6);
                    startActivityForResult(intent, 2022);
                }
                break;
        }
    }


}
