/*
 * Fetches cards from the coupon/card-list endpoint with status 3 for the given price and type, and
 * lists them through UnavailableCardAdapter without a selection listener. onCreateView reads the
 * arguments from newInstance, initViews builds the list and adapter over cardList, and reloadCards
 * clears that list before posting the request whose success callback appends to it. Nothing on
 * this screen sends a result back to the activity.
 */
package app.coupon.card;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.dalvera.user.R;
import com.dalvera.user.adapter.UnavailableCardAdapter;
import com.dalvera.user.bean.UserCardBean;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.utils.ToastUtils;
import com.dalvera.user.utils.AppUtils;

import app.config.ApiConfig;
import app.http.ApiRequest;
import app.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UnavailableCardFragment extends Fragment  {

    private View rootView;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    /**
     * The adapter draws from this exact instance, so it must be changed in place with clear and
     * addAll, never reassigned.
     */
    private List<UserCardBean> cardList = new ArrayList<>();
    private UnavailableCardAdapter adapter;
    /**
     * Updated on every onScrolled call and compared with the item count when scrolling settles.
     */
    private int lastVisiblePosition;
    /**
     * Set when scrolling settles on the last row and cleared by the handler one second later.
     */
    private boolean loading;
    private LinearLayout noCardLayout;
    private TextView noneText, noCouponText;
    /**
     * Not used by newInstance, which creates a new fragment on each call.
     */
    private static UnavailableCardFragment instance;
    /**
     * The no-argument Handler runs the delayed reset on the Looper of the thread that constructs
     * the fragment.
     */
    Handler handler = new Handler();
    /**
     * couponMoney and type come from the arguments and are sent as the price and type request
     * parameters.
     */
    private String couponMoney = "";
    private String type = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.unavailable_fragment_layout, container, false);
        Bundle bundle = getArguments();
        if (null != bundle) {
            // A missing key yields null from getString, replacing the empty-string default before
            // the request is built.
            couponMoney = bundle.getString("coupon_money");
            type = bundle.getString("type");
            bundle.getString("is_truck");
        }
        // initViews creates recyclerView and adapter, which the scroll listener and the load
        // callback both use, so it runs first.
        initViews();
        reloadCards();
        initScrollListener();

        return rootView;
    }

    /**
     * 从网络请求卡券列表
     */
    private void loadUnavailableCards() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
        params.put("api_version", "1.1");
        params.put("price", couponMoney);
        // The only request parameter that differs from the available-card list is status, 3 here
        // instead of 0.
        params.put("status", "3");
        params.put("type", type);
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "coupon/card-list",params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                // The progress dialog is dismissed before parsing, so it closes whether or not the
                // response is usable.
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
                try {
                    JSONObject json=new JSONObject(response);
                    String code=json.optString("code");
                    json.optString("message");
                    // Any code other than "0" and any JSONException give the same toast and leave
                    // cardList as it was.
                    if(code.equals("0")){
                        JSONObject jsonObject = json.optJSONObject("data");
                        List<UserCardBean> list = JSON.parseArray(jsonObject.optString("list"), UserCardBean.class);
                        // Cards are appended as parsed; unlike the available list, their checked
                        // flags are not reset.
                        cardList.addAll(list);
                        adapter.notifyDataSetChanged();
                    }else {
                        ToastUtils.showShortToast(getActivity(), "数据异常,请稍后重试");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showShortToast(getActivity(), "数据异常,请稍后重试");
                }
            }

            @Override
            public void onError(String response) {
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
                ToastUtils.showShortToast(getActivity(), "数据异常,请稍后重试");
            }
        });
    }

    private void reloadCards() {
        // Emptying the list first keeps cards from an earlier load from being shown twice.
        cardList.clear();
        loadUnavailableCards();
    }

    private void initScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // With 6 items, this holds when scrolling stops while lastVisiblePosition is 5.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisiblePosition + 1 == adapter.getItemCount()) {
                    // The guard keeps repeated stops within one second from posting more reset
                    // runnables.
                    if (!loading) {
                        loading = true;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loading = false;
                            }
                        }, 1000);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // NO_POSITION (-1) is returned when no row is visible, so -1 + 1 equals the count
                // of an empty adapter.
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });
    }


    private void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        noneText = (TextView) rootView.findViewById(R.id.tv_none);
        noCouponText = (TextView) rootView.findViewById(R.id.tv_no_coupon);
        noCardLayout = (LinearLayout) rootView.findViewById(R.id.ll_none_card);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // No listener is set, so taps on rows are not reported to this fragment.
        adapter = new UnavailableCardAdapter(getActivity(), cardList, "", 1);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The bundle is kept across fragment recreation and read back in onCreateView, so values
     * passed here reach the request.
     */
    public static UnavailableCardFragment newInstance(String couponMoney, String type, String is_truck) {
        UnavailableCardFragment fragment = new UnavailableCardFragment();
        Bundle bundle = new Bundle();
        bundle.putString("coupon_money", couponMoney);
        bundle.putString("type", type);
        bundle.putString("is_truck", is_truck);
        fragment.setArguments(bundle);
        return fragment;
    }

}
