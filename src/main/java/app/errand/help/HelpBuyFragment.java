/*
 * Shows a horizontal row of purchase-errand categories and routes taps to the buy-order, login or
 * address-editing screens. onCreateView reads the place name from the arguments, wires the views
 * in initViews, then starts a location request. When a fix arrives, a non-empty "key" preference
 * leads to loadCategories; otherwise a SiteIndexLoader, built with this fragment as its
 * HelpBuyView2, is asked to load site index "135", and showHelpBuyData is the view callback that
 * fills the list from a JSON result. Every tap handler checks the same "key" preference first and
 * sends users without one to the login screen.
 */
package app.errand.help;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.dalvera.user.activity.LegworkActivity;
import com.dalvera.user.activity.UserLoginActivity;
import com.dalvera.user.activity.dispatchOrder.HelpBuyActivity;
import com.dalvera.user.adapter.HelpBuyAdapter;
import com.dalvera.user.adapter.HelpBuyTypeAdapter;
import com.dalvera.user.bean.HelpBuyIndexBean;
import com.dalvera.user.bean.HelpMBuyBean;
import com.dalvera.user.bean.THelpBuyBean;
import com.dalvera.user.mvp.view.HelpBuyView2;
import com.dalvera.user.utils.AMapLocationUtils;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.SiteIndexLoader;
import com.dalvera.user.utils.ToastUtils;
import app.callback.LocationCallback;
import app.config.ApiConfig;
import app.network.api.HttpClient;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * The fragment is itself the listener for both category adapters and for its own clickable views.
 * Taps on the cached-list adapter arrive in onTypeClick, and taps on the network-list adapter
 * arrive in onCategoryClick.
 */
public class HelpBuyFragment extends Fragment implements HelpBuyTypeAdapter.CategoryClickListener, HelpBuyView2, HelpBuyAdapter.OnHelpBuyTypeClickListener, View.OnClickListener {

    private View rootView;
    private RecyclerView recyclerView;
    private HelpBuyTypeAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Holds the most recently parsed category reply, whether it came from the network or from
     * showHelpBuyData. Each new load replaces it.
     */
    private HelpMBuyBean bean;
    private List<HelpMBuyBean.HelpBuyCate> cateList = null;
    /**
     * Kept as a field so onDestroy can stop the location updates that startLocation began.
     */
    private AMapLocationUtils locationUtils;
    private TextView tipText, addressText;
    private ImageView sendIcon, receiveIcon;
    private SiteIndexLoader presenter;
    /**
     * Read from the "mPoiName" argument and shown in addressText. It stays null when the fragment
     * was built without arguments.
     */
    private String poiName;
    LegworkActivity activity;

    public HelpBuyFragment() {
        new HashMap<>();
    }


    /**
     * Stores the place name in the arguments Bundle under "mPoiName", the same key onCreateView
     * reads back. Arguments are restored when Android re-creates the fragment, so the name
     * survives that.
     */
    public static HelpBuyFragment newInstance(String poiName) {
        Bundle bundle = new Bundle();
        bundle.putString("mPoiName", poiName);
        HelpBuyFragment fragment = new HelpBuyFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cast requires the host to be a LegworkActivity. Any other host throws
        // ClassCastException here.
        activity = (LegworkActivity) getActivity();


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.helpbuyfragment_layout, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            poiName = bundle.getString("mPoiName");
        }
        // initViews has to run before startLocation, because the location callback sets an adapter
        // on recyclerView and needs it already found.
        initViews();

        startLocation();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a fragment destroyed before onCreateView ever ran startLocation.
        if (locationUtils != null) {
            locationUtils.stopLocation();
        }
    }


    private void startLocation() {
        // Opens the LitePal database, creating it if absent, before loadCategories queries it.
        LitePal.getDatabase();
        presenter = new SiteIndexLoader(this);
        locationUtils = new AMapLocationUtils(getContext());
        locationUtils.requestLocation(new LocationCallback() {
            @Override
            public void onLocationChanged(AMapLocation location, LocationSource.OnLocationChangedListener listener, String cityName) {

                // Longitude goes first. For example, longitude 116.4 and latitude 39.9 give
                // "[116.4,39.9]", which loadCategories sends as user_location.
                String user_location = "[" + location.getLongitude() + "," + location.getLatitude() + "]";
                // An empty "key" preference is treated as logged out. Logged-in users get
                // categories through loadCategories; everyone else gets them through the
                // presenter.
                if (!(AppUtils.PrefsHelper.getString("key", "")).equals("")) {
                    loadCategories(user_location);
                } else {
                    presenter.loadSiteIndex(getActivity(), "135");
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
        receiveIcon = rootView.findViewById(R.id.iv_user_recive);
        sendIcon = rootView.findViewById(R.id.iv_user_send);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        tipText = rootView.findViewById(R.id.go_activity);
        // Sets the hint that the buy flow asks for product names and quantities.
        tipText.setText("请填写商品名称和数量");

        tipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Without a stored key, this shows a toast, opens the login screen and finishes
                // the host activity. With a key, it opens HelpBuyActivity with no "position"
                // extra.
                if ((AppUtils.PrefsHelper.getString("key", "")).equals("")) {
                    ToastUtils.showShortToast(getActivity(), "请先登录！");
                    intent.setClass(getContext(), UserLoginActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                } else {
                    intent.setClass(getContext(), HelpBuyActivity.class);
                    startActivity(intent);

                }
            }
        });

        rootView.findViewById(R.id.ll_send_address).setOnClickListener(this);
        // Here the tv_usual_address view is hidden and gets no listener, so onClick handles only
        // ll_send_address and tv_usual_address1.
        rootView.findViewById(R.id.tv_usual_address).setVisibility(View.GONE);
        rootView.findViewById(R.id.tv_usual_address1).setOnClickListener(this);
        // A null poiName leaves the TextView empty, since TextView shows null text as an empty
        // string.
        addressText.setText(poiName);

        sendIcon.setBackgroundResource(R.drawable.buy_icon);


    }

    /**
     * Uses cached HelpBuyIndexBean rows when LitePal has any. It requests categories from the
     * server only when that table is empty.
     */
    public void loadCategories(String user_location) {
        List<HelpBuyIndexBean> siteIndexBeans = LitePal.findAll(HelpBuyIndexBean.class);
        if (siteIndexBeans.size() > 0) {
            HelpBuyAdapter nearbyRestaurantAdapter = new HelpBuyAdapter(getActivity(), siteIndexBeans);
            nearbyRestaurantAdapter.setTypeClickListener(this);
            // The cached path uses HelpBuyAdapter, whose taps arrive in onTypeClick rather than
            // onCategoryClick.
            recyclerView.setAdapter(nearbyRestaurantAdapter);
        } else {
            androidx.collection.ArrayMap<String, String> map = new androidx.collection.ArrayMap<>();
            // The stored key is sent as access_token, along with API version "1.1" and the
            // bracketed coordinate string.
            map.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
            map.put("api_version", "1.1");
            map.put("user_location", user_location);
            //请求分类数据
            HttpClient.getInstance().postRequest(ApiConfig.apiV1 + "errand-buy/index", map, new HttpClient.HttpCallback() {
                @Override
                public void onError(String errorCode) {
                    // Failures are only logged. The RecyclerView keeps whatever adapter it had,
                    // which is none on the first load.
                    Log.e("HelpBuyFragment", "errorCode: " + errorCode);
                }

                @Override
                public void onSuccess(String response) {
                    // Parses the same top-level response twice: once as HelpMBuyBean for display
                    // and once as THelpBuyBean for storage.
                    bean = JSON.parseObject(response, HelpMBuyBean.class);
                    THelpBuyBean tBean = JSON.parseObject(response, THelpBuyBean.class);
                    cateList = bean.cateList;
                    // Saves the category rows first and then the parent bean, both through
                    // LitePal.
                    LitePal.saveAll(tBean.cateList);
                    tBean.save();
                    // The first category name is logged only when the list is non-empty.
                    if (!cateList.isEmpty())
                        Log.e("HelpBuyFragment", "name:------------>" + cateList.get(0).name + "\n");
                    // The network path uses HelpBuyTypeAdapter, whose taps arrive in
                    // onCategoryClick.
                    adapter = new HelpBuyTypeAdapter(getActivity(), cateList);
                    adapter.setClickListener(HelpBuyFragment.this);
                    recyclerView.setAdapter(adapter);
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
        } else {

            // Positions 0 to 4 each open HelpBuyActivity with the tapped index as the "position"
            // extra. Any other position starts nothing.
            switch (position) {
                case 0:
                    intent.setClass(getContext(), HelpBuyActivity.class);
                    intent.putExtra("position", position);
                    startActivity(intent);
                    break;
                case 1:
                    intent.setClass(getContext(), HelpBuyActivity.class);
                    intent.putExtra("position", position);
                    startActivity(intent);
                    break;
                case 2:
                    intent.setClass(getContext(), HelpBuyActivity.class);
                    intent.putExtra("position", position);
                    startActivity(intent);
                    break;
                case 3:
                    intent.setClass(getContext(), HelpBuyActivity.class);
                    intent.putExtra("position", position);
                    startActivity(intent);
                    break;
                case 4:
                    intent.setClass(getContext(), HelpBuyActivity.class);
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
        // The first category name is logged only when the list is non-empty.
        if (!cateList.isEmpty())
            Log.d("HelpBuyFragment", "name:------------>" + cateList.get(0).name + "\n");
        adapter = new HelpBuyTypeAdapter(getActivity(), cateList);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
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

            // As in onTypeClick, only indexes 0 to 4 launch HelpBuyActivity, each carrying its own
            // index.
            switch (position) {
                case 0:
                    intent.setClass(getContext(), HelpBuyActivity.class);
                    intent.putExtra("position", position);
                    startActivity(intent);
                    break;
                case 1:
                    intent.setClass(getContext(), HelpBuyActivity.class);
                    intent.putExtra("position", position);
                    startActivity(intent);
                    break;
                case 2:
                    intent.setClass(getContext(), HelpBuyActivity.class);
                    intent.putExtra("position", position);
                    startActivity(intent);
                    break;
                case 3:
                    intent.setClass(getContext(), HelpBuyActivity.class);
                    intent.putExtra("position", position);
                    startActivity(intent);
                    break;
                case 4:
                    intent.setClass(getContext(), HelpBuyActivity.class);
                    intent.putExtra("position", position);
                    startActivity(intent);
                    break;
            }
        }

    }


    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            // Opens HelpBuyActivity without a "position" extra, the same as tapping the hint text.
            case R.id.ll_send_address:
                if ((AppUtils.PrefsHelper.getString("key", "")).equals("")) {
                    ToastUtils.showShortToast(getActivity(), "请先登录！");
                    intent.setClass(getContext(), UserLoginActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                } else {
                    intent.setClass(getContext(), HelpBuyActivity.class);
                    startActivity(intent);
                }
                break;

            case R.id.tv_usual_address1:
                if ((AppUtils.PrefsHelper.getString("key", "")).equals("")) {
                    ToastUtils.showShortToast(getActivity(), "请先登录！");
                    intent.setClass(getContext(), UserLoginActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                } else {
                    // Opens address editing with add_type 1 and request code 2020, so any result
                    // comes back through this fragment's onActivityResult.
                    intent.setClass(getContext(), EditAddressActivity.class);
                    intent.putExtra("add_type", 1);
                    startActivityForResult(intent, 2020);
                }
                break;

            default:
                break;
        }
    }


}
