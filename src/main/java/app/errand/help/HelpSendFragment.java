/*
 * Shows the errand send screen, which holds a horizontal category list and a set of address rows,
 * and fills the list once a device location arrives. A non-empty "key" preference counts as logged
 * in. Each tap and each load checks it, and without it the user is sent to UserLoginActivity and
 * the host activity is finished. With a key, categories come from HelpSendIndexBean rows in
 * LitePal or, if there are none, from a POST to the errand-send index endpoint whose result is
 * also saved. Without a key, SiteIndexLoader is asked instead, and showHelpBuyData turns a JSON
 * object into the list.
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
import com.dalvera.user.activity.dispatchOrder.HelpSendActivity;
import com.dalvera.user.adapter.HelpBuyTypeAdapter;
import com.dalvera.user.adapter.HelpSendAdapter;
import com.dalvera.user.bean.HelpMBuyBean;
import com.dalvera.user.bean.HelpSendIndexBean;
import com.dalvera.user.bean.THelpSendBean;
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
 * Acts as the click listener for HelpBuyTypeAdapter items (onCategoryClick), HelpSendAdapter items
 * (onTypeClick) and the address rows (onClick).
 */
public class HelpSendFragment extends Fragment implements HelpBuyTypeAdapter.CategoryClickListener, HelpBuyView2, HelpSendAdapter.OnHelpSendTypeClickListener, View.OnClickListener {
    private RecyclerView recyclerView;
    /**
     * Holds only the HelpBuyTypeAdapter built by the network path or showHelpBuyData; the cache
     * path in loadHelpIndex uses a local HelpSendAdapter that is never stored here.
     */
    private HelpBuyTypeAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Last category list parsed by loadHelpIndex or showHelpBuyData, replaced wholesale on each
     * load.
     */
    private List<HelpMBuyBean.HelpBuyCate> cateList;
    private HelpMBuyBean helpBuyData;
    /**
     * Created in initLocation and stopped in onDestroy; it is null until onCreateView has run.
     */
    private AMapLocationUtils locationUtils;
    private SiteIndexLoader presenter;
    private View rootView;
    private TextView goActivityText;
    private TextView addressText;

    /**
     * Place name passed in through newInstance and shown in addressText; it stays null when the
     * fragment has no arguments.
     */
    private String poiName;

    /**
     * Routes taps on the three address views, and each branch first checks the "key" preference.
     * tv_usual_address opens EditAddressActivity for a result with add_type 2 and request code
     * 2021, and tv_usual_address1 does the same with add_type 3 and request code 2022.
     * ll_send_address opens HelpSendActivity with no extras, and any other id does nothing.
     */
    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()){
            case R.id.ll_send_address:
                // 检查登录状态
                if (!AppUtils.PrefsHelper.getString("key", "").equals("")) {
                    intent.setClass(getContext(),HelpSendActivity.class);
                    startActivity(intent);
                } else {
                    // 未登录，跳转到登录页
                    ToastUtils.showShortToast(getActivity(),"请先登录！");
                    intent.setClass(getContext(), UserLoginActivity.class);
                    startActivity(intent);
                    // Finishing the host activity after starting login removes it from the back
                    // stack, so Back from the login page does not return to this screen.
                    getActivity().finish();
                }
                break;
            case R.id.tv_usual_address:
                // 检查登录状态
                if (!AppUtils.PrefsHelper.getString("key", "").equals("")) {
                    intent.setClass(getContext(),EditAddressActivity.class);
                    intent.putExtra("add_type",2);
                    startActivityForResult(intent, 2021);
                } else {
                    // 未登录，跳转到登录页
                    ToastUtils.showShortToast(getActivity(),"请先登录！");
                    intent.setClass(getContext(), UserLoginActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }
                break;
            case R.id.tv_usual_address1:
                // 检查登录状态
                if (!AppUtils.PrefsHelper.getString("key", "").equals("")) {
                    intent.setClass(getContext(),EditAddressActivity.class);
                    intent.putExtra("add_type",3);
                    startActivityForResult(intent, 2022);
                } else {
                    // 未登录，跳转到登录页
                     ToastUtils.showShortToast(getActivity(),"请先登录！");
                     intent.setClass(getContext(), UserLoginActivity.class);
                     startActivity(intent);
                     getActivity().finish();
                }
               break;
        }
    }


    /**
     * poiName is read before initViews because initViews writes it into addressText; initLocation
     * runs last so the location callback finds recyclerView already assigned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.helpbuyfragment_layout,container, false);
        Bundle arguments = getArguments();
        if (arguments != null){
            poiName = arguments.getString("mPoiName");

        }


        initViews();
        initLocation();

        return rootView;
    }

    /**
     * Stops location updates so the callback no longer starts loads after the fragment is
     * destroyed; the null check covers a fragment destroyed before onCreateView ran.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationUtils != null) {
            locationUtils.stopLocation();
        }
    }

    /**
     * Stores the place name in the argument bundle under mPoiName, the key onCreateView reads
     * back, so the value is still there when the framework recreates the fragment.
     */
    public static HelpSendFragment newInstance(String mPoiName) {
        HelpSendFragment fragment = new HelpSendFragment();
        Bundle args = new Bundle();
        args.putString("mPoiName", mPoiName);
        fragment.setArguments(args);
        return fragment;
    }

    private void initLocation() {
        // SiteIndexLoader is given this fragment as its HelpBuyView2.
        presenter = new SiteIndexLoader(this);
        locationUtils = new AMapLocationUtils(getContext());
        locationUtils.requestLocation(new LocationCallback() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation, LocationSource.OnLocationChangedListener mListener, String cityCode) {
                // Builds a bracketed pair with longitude first, e.g. longitude 116.4 and latitude
                // 39.9 give "[116.4,39.9]", which loadHelpIndex sends as user_location.
                String userLocation = "[" + aMapLocation.getLongitude() + "," + aMapLocation.getLatitude() + "]";
                // Logged-in users load the send index with their position; otherwise
                // SiteIndexLoader is called with the fixed argument "135" and the position goes
                // unused.
                if (!AppUtils.PrefsHelper.getString("key", "").equals("")) {
                    loadHelpIndex(userLocation);
                } else {
                    presenter.loadSiteIndex(getActivity(), "135");
                }
            }

            // Reverse-geocode results and location errors are ignored, so a failed location fix
            // leaves recyclerView without an adapter.
            @Override
            public void onRegeocodeResult(RegeocodeResult locationName, String cityCode) {
            }

            @Override
            public void onError(String errorMessage) {
            }

        });
    }

    /**
     * go_activity gets its own anonymous listener that behaves like the ll_send_address case,
     * while the three address views share this fragment's onClick.
     */
    private void initViews() {
        // 初始化RecyclerView
        recyclerView = rootView.findViewById(R.id.recycler_view);
        addressText = rootView.findViewById(R.id.tv_get_address);
        layoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // 初始化其他视图组件...
        goActivityText = rootView.findViewById(R.id.go_activity);
        goActivityText.setText("请填写物品名称和数量");
        goActivityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                if (!AppUtils.PrefsHelper.getString("key", "").equals("")) {
                    intent.setClass(getContext(), HelpSendActivity.class);
                    startActivity(intent);
                } else {
                    // 未登录，跳转到登录页
                    ToastUtils.showShortToast(getActivity(),"请先登录！");
                    intent.setClass(getContext(), UserLoginActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        });

        View sendLayout = rootView.findViewById(R.id.ll_send_address);
        sendLayout.setOnClickListener(this); // 将HelpSendFragment作为点击事件监听器
        View usualAddress = rootView.findViewById(R.id.tv_usual_address);
        usualAddress.setOnClickListener(this);
        View usualAddress1 = rootView.findViewById(R.id.tv_usual_address1);
        usualAddress1.setOnClickListener(this);

        addressText.setText(poiName);

    }

    /**
     * Cached categories come first: when LitePal holds any HelpSendIndexBean rows, they are shown
     * through HelpSendAdapter, whose taps reach onTypeClick, and no request is made. Otherwise the
     * method posts access_token, api_version 1.1 and the bracketed location to the errand-send
     * index endpoint.
     */
    public  void  loadHelpIndex(String arg){
        // 使用LitePal从数据库中读取分类数据
        List<HelpSendIndexBean> categories = LitePal.findAll(HelpSendIndexBean.class);

        if (categories.size() > 0) {
            // 当本地数据库中有数据时，直接进行业务逻辑处理
            // 更新RecyclerView的数据源并刷新适配器
               HelpSendAdapter adapter = new HelpSendAdapter(getActivity(), categories);
               adapter.setTypeClickListener(this);
               recyclerView.setAdapter(adapter);
        } else {
            // 当数据库中没有数据时，发起网络请求重新获取数据
            HashMap<String,String> param = new HashMap<>();
            // Falls back to "0" if the key is missing, although the only caller in this class gets
            // here only with a non-empty key.
            param.put("access_token", AppUtils.PrefsHelper.getString("key","0"));
            param.put("api_version","1.1");
            param.put("user_location",arg);
            ApiRequest.postWithRetry(ApiConfig.apiV1 + "errand-send/index", param,  new StringCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        // The same data string is parsed twice: into HelpMBuyBean for display and
                        // into THelpSendBean for saving. optString does not throw when data is
                        // absent.
                        helpBuyData = JSON.parseObject(json.optString("data"), HelpMBuyBean.class);
                        THelpSendBean helpSendResponse = JSON.parseObject(json.optString("data"),THelpSendBean.class);
                        // If either object or either cateList is null, nothing is saved and the
                        // list keeps its current adapter.
                        if (helpBuyData == null || helpSendResponse == null || helpSendResponse.cateList == null
                                || helpBuyData.cateList == null) {
                            return;
                        }
                        cateList = helpBuyData.cateList;

                        // 将后端响应数据保存到本地数据库中
                        LitePal.saveAll(helpSendResponse.cateList);
                        helpSendResponse.save();
                        // 记录日志
                        if (!cateList.isEmpty())
                            Log.e("HelpSendFragment", "name:------------>" + cateList.get(0).name + "\n");
                        // This path uses HelpBuyTypeAdapter, so taps arrive at onCategoryClick
                        // rather than onTypeClick.
                        adapter = new HelpBuyTypeAdapter(getActivity(), cateList);
                        adapter.setClickListener(HelpSendFragment.this);
                        recyclerView.setAdapter(adapter);

                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }

                // Request failures are ignored, and recyclerView keeps whatever adapter it had.
                @Override
                public void onError(String error) {
                }
            });

        }
    }

    /**
     * Handles taps from HelpSendAdapter. An empty key sends the user to login and returns before
     * the switch. Positions 0 to 4 all open HelpSendActivity with the position as the "position"
     * extra, so tapping the third item passes 2. Any other position does nothing.
     */
    @Override
    public void onTypeClick(int position) {
        Intent intent = new Intent();
        if (!AppUtils.PrefsHelper.getString("key", "").equals("")) {

        }else {
            // 未登录，跳转到登录页
            ToastUtils.showShortToast(getActivity(),"请先登录！");
            intent.setClass(getContext(), UserLoginActivity.class);
            startActivity(intent);
            getActivity().finish();
           return;
        }
        switch (position){
            case 0:
                    intent.setClass(getContext(),HelpSendActivity.class);
                    intent.putExtra("position",position);
                    startActivity(intent);
                break;
            case 1:
                intent.setClass(getContext(),HelpSendActivity.class);
                intent.putExtra("position",position);
                startActivity(intent);
                break;
            case 2:
                intent.setClass(getContext(),HelpSendActivity.class);
                intent.putExtra("position",position);
                startActivity(intent);
                break;
            case 3:
                intent.setClass(getContext(),HelpSendActivity.class);
                intent.putExtra("position",position);
                startActivity(intent);
                break;
            case 4:
                intent.setClass(getContext(),HelpSendActivity.class);
                intent.putExtra("position",position);
                startActivity(intent);
                break;
        }
    }

    /**
     * Same login check and routing as onTypeClick, but for taps from HelpBuyTypeAdapter, the
     * adapter set by the network path and by showHelpBuyData.
     */
    @Override
    public void onCategoryClick(int position){
        Intent intent = new Intent();
        if (!AppUtils.PrefsHelper.getString("key", "").equals("")) {

        }else {
            // 未登录，跳转到登录页
            ToastUtils.showShortToast(getActivity(),"请先登录！");
            intent.setClass(getContext(), UserLoginActivity.class);
            startActivity(intent);
            getActivity().finish();
            return;
        }
        switch (position){
            case 0:
                intent.setClass(getContext(),HelpSendActivity.class);
                intent.putExtra("position",position);
                startActivity(intent);
                break;
            case 1:
                intent.setClass(getContext(),HelpSendActivity.class);
                intent.putExtra("position",position);
                startActivity(intent);
                break;
            case 2:
                intent.setClass(getContext(),HelpSendActivity.class);
                intent.putExtra("position",position);
                startActivity(intent);
                break;
            case 3:
                intent.setClass(getContext(),HelpSendActivity.class);
                intent.putExtra("position",position);
                startActivity(intent);
                break;
            case 4:
                intent.setClass(getContext(),HelpSendActivity.class);
                intent.putExtra("position",position);
                startActivity(intent);
                break;
        }

    }

    /**
     * Turns the org.json object into a string so fastjson can map it into HelpMBuyBean. A null
     * bean or cateList leaves the list unchanged, and unlike loadHelpIndex nothing is written to
     * LitePal.
     */
    @Override
    public void showHelpBuyData(JSONObject data) {
        helpBuyData = JSON.parseObject(data.toString(),HelpMBuyBean.class);
        if (helpBuyData == null || helpBuyData.cateList == null) {
            return;
        }
        cateList = helpBuyData.cateList;
        // 记录日志
        if (!cateList.isEmpty())
            Log.d("HelpSendFragment", "name:------------>" + cateList.get(0).name + "\n");
        adapter = new HelpBuyTypeAdapter(getActivity(), cateList);
         adapter.setClickListener(HelpSendFragment.this);
        recyclerView.setAdapter(adapter);
    }

}
