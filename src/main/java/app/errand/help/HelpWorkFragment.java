/*
 * Shows the errand work screen: it wires the address and go_activity views, then waits for a
 * location fix before filling a horizontal category list. A non-empty "key" preference counts as
 * logged in, and taps without it open UserLoginActivity and finish the host activity. Logged-in
 * loads read HelpWorkIndexBean rows from LitePal and, if there are none, POST to the errand-do
 * index endpoint and save the result. Logged-out loads go through SiteIndexLoader, and
 * showHelpBuyData maps a JSON object into the list. Category taps at positions 0 to 4 open
 * HelpWorkActivity.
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
import com.dalvera.user.activity.dispatchOrder.HelpWorkActivity;
import com.dalvera.user.adapter.HelpBuyTypeAdapter;
import com.dalvera.user.adapter.HelpTypeAdapter;
import com.dalvera.user.bean.HelpMBuyBean;
import com.dalvera.user.bean.HelpWorkIndexBean;
import com.dalvera.user.bean.THelpWorkBean;
import com.dalvera.user.mvp.view.HelpBuyView2;
import com.dalvera.user.utils.AMapLocationUtils;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.SiteIndexLoader;
import com.dalvera.user.utils.ToastUtils;

import app.callback.LocationCallback;
import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * Listens for taps from HelpBuyTypeAdapter (onCategoryClick), HelpTypeAdapter (onItemClick) and
 * the screen's own views (onClick).
 */
public class HelpWorkFragment extends Fragment implements HelpBuyTypeAdapter.CategoryClickListener, HelpBuyView2, HelpTypeAdapter.TypeClickListener, View.OnClickListener {
    private RecyclerView recyclerView;
    /**
     * Holds only the HelpBuyTypeAdapter from the network path or showHelpBuyData; the cache path
     * uses a local HelpTypeAdapter instead.
     */
    private HelpBuyTypeAdapter adapter;
    private LinearLayoutManager layoutManager;
    private List<HelpMBuyBean.HelpBuyCate> cateList;
    private HelpMBuyBean helpBuyData;
    private AMapLocationUtils locationUtils;
    private SiteIndexLoader presenter;
    private View rootView;
    /**
     * Request parameters for loadHelpIndex; each request replaces the map with a fresh one, so
     * values from an earlier call do not carry over.
     */
    private HashMap<String,String> param = new HashMap<>();
    /**
     * Place name from newInstance, shown in workAddressText; it is null when there are no
     * arguments.
     */
    private String poiName;
    private TextView workAddressText;
    /**
     * go_activity and ll_work_address share one case and open HelpWorkActivity with no extras.
     * tv_usual_address opens EditAddressActivity for a result with add_type 4 and request code
     * 2023. Both branches need a non-empty key or the login screen opens and the host activity
     * finishes, and any other id does nothing.
     */
    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()){
            case R.id.go_activity:
            case R.id.ll_work_address:
                // 检查登录状态
                if (!AppUtils.PrefsHelper.getString("key", "").equals("")) {
                    intent.setClass(getContext(), HelpWorkActivity.class);
                    startActivity(intent);
                } else {
                    // 未登录，跳转到登录页
                    ToastUtils.showShortToast(getActivity(),"请先登录！");
                    intent.setClass(getContext(), UserLoginActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }
                break;
            case R.id.tv_usual_address:
                // 检查登录状态
                if (!AppUtils.PrefsHelper.getString("key", "").equals("")) {
                    intent.setClass(getContext(),EditAddressActivity.class);
                    intent.putExtra("add_type",4);
                    startActivityForResult(intent, 2023);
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
     * Keeps the place name in the argument bundle under mPoiName, the key onCreateView reads, so
     * the value is still there after the framework recreates the fragment.
     */
    public static HelpWorkFragment newInstance(String mPoiName) {
        HelpWorkFragment fragment = new HelpWorkFragment();
        Bundle args = new Bundle();
        args.putString("mPoiName", mPoiName);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * poiName must be read before initViews, which writes it into workAddressText; initLocation
     * runs after recyclerView is assigned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.helpworkfragment_layout, container, false);
        Bundle arguments = getArguments();
        if (arguments != null){
            poiName = arguments.getString("mPoiName");

        }

        initViews();
        initLocation();

        return rootView;
    }

    /**
     * Stops location updates once the fragment is destroyed; the null check covers destruction
     * before onCreateView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationUtils != null) {
            locationUtils.stopLocation();
        }
    }


    private void initLocation() {
        presenter = new SiteIndexLoader(this);
        locationUtils = new AMapLocationUtils(getContext());
        locationUtils.requestLocation(new LocationCallback() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation, LocationSource.OnLocationChangedListener mListener, String cityCode) {
                // Longitude comes first, e.g. longitude 116.4 and latitude 39.9 become
                // "[116.4,39.9]".
                String userLocation = "[" + aMapLocation.getLongitude() + "," + aMapLocation.getLatitude() + "]";
                // Without a key the position is not used, and SiteIndexLoader is called with the
                // fixed argument "135".
                if (!AppUtils.PrefsHelper.getString("key", "").equals("")) {
                    loadHelpIndex(userLocation);
                } else {
                    presenter.loadSiteIndex(getActivity(), "135");
                }
            }

            // Reverse-geocode results and location errors are ignored, so without a fix no adapter
            // is set.
            @Override
            public void onRegeocodeResult(RegeocodeResult locationName, String cityCode) {
            }

            @Override
            public void onError(String errorMessage) {
            }

        });
    }

    /**
     * Unlike the send screen, go_activity here goes through this fragment's onClick and gets no
     * text set.
     */
    private void initViews() {
        // 初始化RecyclerView
        recyclerView = rootView.findViewById(R.id.recycler_view);
        workAddressText = rootView.findViewById(R.id.tv_work_address);
        layoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // 初始化其他视图组件...
        View goActivityText = rootView.findViewById(R.id.go_activity);
        goActivityText.setOnClickListener(this);

        View usualAddress = rootView.findViewById(R.id.tv_usual_address);
        usualAddress.setOnClickListener(this);
        View addressLayout = rootView.findViewById(R.id.ll_work_address);
        addressLayout.setOnClickListener(this);

        workAddressText.setText(poiName);

    }

    /**
     * Cached HelpWorkIndexBean rows, if any exist, are shown through HelpTypeAdapter, whose taps
     * reach onItemClick, and no request is made. Otherwise the method posts the key as
     * access_token, api_version 1.0 and the bracketed location to the errand-do index endpoint.
     */
    public  void  loadHelpIndex(String arg){
        // 使用LitePal从数据库中读取分类数据
        List<HelpWorkIndexBean> categories = LitePal.findAll(HelpWorkIndexBean.class);

        if (categories.size() > 0) {
            // 当本地数据库中有数据时，直接进行业务逻辑处理
            // 更新RecyclerView的数据源并刷新适配器
            HelpTypeAdapter adapter = new HelpTypeAdapter(getActivity(), categories);
            adapter.setListener(this);
            recyclerView.setAdapter(adapter);

        } else {
            // 当数据库中没有数据时，发起网络请求重新获取数据
            param = new HashMap<>();
            param.put("access_token", AppUtils.PrefsHelper.getString("key","0"));
            param.put("api_version","1.0");
            param.put("user_location",arg);
            ApiRequest.postWithRetry(ApiConfig.apiV1 + "errand-do/index", param,  new StringCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        // The data string is parsed into HelpMBuyBean for display and into
                        // THelpWorkBean for saving.
                        helpBuyData = JSON.parseObject(json.optString("data"), HelpMBuyBean.class);
                        THelpWorkBean helpWorkResponse = JSON.parseObject(json.optString("data"),THelpWorkBean.class);
                        // A null cateList becomes an empty list, so the log line and adapter get
                        // an empty list rather than null; there is no early return as on the send
                        // screen.
                        cateList = helpBuyData.cateList != null ? helpBuyData.cateList : new ArrayList<HelpMBuyBean.HelpBuyCate>();

                        // 将后端响应数据保存到本地数据库中
                        LitePal.saveAll(helpWorkResponse.cateList);
                        helpWorkResponse.save();
                        // 记录日志
                        Log.e("HelpWorkFragment", "name:------------>" + (cateList.isEmpty() ? "" : cateList.get(0).name) + "\n");
                        // This path uses HelpBuyTypeAdapter, so taps arrive at onCategoryClick.
                        adapter = new HelpBuyTypeAdapter(getActivity(), cateList);
                        adapter.setClickListener(HelpWorkFragment.this);
                        recyclerView.setAdapter(adapter);

                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }

                // Failures are ignored and the current adapter stays in place.
                @Override
                public void onError(String error) {
                }
            });



        }
    }

    /**
     * Handles taps from the cached HelpTypeAdapter. An empty key leads to login and returns early.
     * Positions 0 to 4 each open HelpWorkActivity with that position as the "position" extra, e.g.
     * the first item passes 0, and other positions do nothing.
     */
    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent();
        if (!AppUtils.PrefsHelper.getString("key", "").equals("")) {
        } else {
            // 未登录，跳转到登录页
            ToastUtils.showShortToast(getActivity(),"请先登录！");
            intent.setClass(getContext(), UserLoginActivity.class);
            startActivity(intent);
            getActivity().finish();
            return;
        }
        switch (position){
            case 0:
                intent.setClass(getContext(),HelpWorkActivity.class);
                intent.putExtra("position",position);
                startActivity(intent);
                break;
            case 1:
                intent.setClass(getContext(),HelpWorkActivity.class);
                intent.putExtra("position",position);
                startActivity(intent);
                break;
            case 2:
                intent.setClass(getContext(),HelpWorkActivity.class);
                intent.putExtra("position",position);
                startActivity(intent);
                break;
            case 3:
                intent.setClass(getContext(),HelpWorkActivity.class);
                intent.putExtra("position",position);
                startActivity(intent);
                break;
            case 4:
                intent.setClass(getContext(),HelpWorkActivity.class);
                intent.putExtra("position",position);
                startActivity(intent);
                break;
        }

    }

    /**
     * Same login check and position routing as onItemClick, for taps from HelpBuyTypeAdapter.
     */
    @Override
    public void onCategoryClick(int position) {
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
                intent.setClass(getContext(),HelpWorkActivity.class);
                intent.putExtra("position",position);
                startActivity(intent);
                break;
            case 1:
                intent.setClass(getContext(),HelpWorkActivity.class);
                intent.putExtra("position",position);
                startActivity(intent);
                break;
            case 2:
                intent.setClass(getContext(),HelpWorkActivity.class);
                intent.putExtra("position",position);
                startActivity(intent);
                break;
            case 3:
                intent.setClass(getContext(),HelpWorkActivity.class);
                intent.putExtra("position",position);
                startActivity(intent);
                break;
            case 4:
                intent.setClass(getContext(),HelpWorkActivity.class);
                intent.putExtra("position",position);
                startActivity(intent);
                break;
        }

    }

    /**
     * Maps the JSON object into HelpMBuyBean as the network path does, turning a null cateList
     * into an empty list; nothing is written to LitePal here.
     */
    @Override
    public void showHelpBuyData(JSONObject data) {
        helpBuyData = JSON.parseObject(data.toString(),HelpMBuyBean.class);
        cateList = helpBuyData.cateList != null ? helpBuyData.cateList : new ArrayList<HelpMBuyBean.HelpBuyCate>();
        // 记录日志
        Log.d("HelpWorkFragment", "name:------------>" + (cateList.isEmpty() ? "" : cateList.get(0).name) + "\n");
        adapter = new HelpBuyTypeAdapter(getActivity(), cateList);
        adapter.setClickListener(HelpWorkFragment.this);
        recyclerView.setAdapter(adapter);
    }

}
