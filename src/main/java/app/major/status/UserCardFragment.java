/*
 * Loads the user's cards for one status from coupon/card-list and shows them through a
 * CouponAdapter. onCreateView reads the status argument, builds the list and the adapter with it,
 * sends one request, then attaches a scroll listener. While scrolling, the listener records the
 * last visible row. When scrolling stops on the final row and hasMore is true, it shows the
 * adapter footer and holds the loading flag for one second. hasMore starts as false.
 */
package app.major.status;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.dalvera.user.R;
import com.dalvera.user.adapter.CouponAdapter;
import com.dalvera.user.bean.UserCardBean;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.ToastUtils;

import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the card list for the status given to newInstance. Cards from each response replace the
 * contents of cardList, which the adapter was built with.
 */
public class UserCardFragment extends Fragment implements CouponAdapter.CouponSelectListener {

    private View rootView;
    private RecyclerView recyclerView;
    private CouponAdapter adapter;
    private List<UserCardBean> cardList = new ArrayList<>();
    /**
     * Set to true when the footer is shown, and reset by the handler 1000 ms later.
     */
    private boolean loading = false;
    /**
     * Written in onScrolled and read in onScrollStateChanged to tell whether the final row is on
     * screen.
     */
    private int lastVisiblePosition;
    private LinearLayoutManager layoutManager;
    private String status;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.usercard_fragment, container, false);
        // 获取传递过来的参数
        Bundle args = getArguments();
        if (args != null) {
            // status stays null when no arguments were set, and is passed as it is to both the
            // adapter and the request.
            status = args.getString("status");
        }
        // initViews must come first, because requestCards and the scroll listener use the adapter
        // and layoutManager it creates.
        initViews();
        loadData();
        initScrollListener();
        return rootView;
    }
    private List<UserCardBean> fetchedCards = new ArrayList<>();
    private boolean hasMore = false; // 标志是否有更多数据可加载
    /**
     * Used only to clear the loading flag after its delay.
     */
    Handler handler = new Handler();
    private void requestCards() {
        HashMap<String, String> Map = new HashMap<>();
        Map.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
        Map.put("api_version", "1.1");
        // Sends this fragment's status with a fixed type of "3" and api_version 1.1.
        Map.put("status", status);
        Map.put("type", "3");
        String url = ApiConfig.apiV1 + "coupon/card-list";
        ApiRequest.postWithRetry(url, Map, new StringCallback() {
            @Override
            public void onSuccess(String string) {
                try {
                    // requestCards shows no dialog itself, but closes any that is still showing.
                    if (Buffer_CircleDialog.isProgressShowing()) {
                        Buffer_CircleDialog.dismissProgress();
                    }
                    JSONObject jsonObject = new JSONObject(string);
                    String code = jsonObject.optString("code");
                    String msg = jsonObject.optString("message");
                    if (code.equals("0")) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        // 清空之前的数据并分配新数据
                        fetchedCards.clear(); // 清空旧数据
                        // fetchedCards takes the newly parsed list, and cardList is cleared and
                        // refilled from it, so each response replaces what was shown before.
                        fetchedCards = JSON.parseArray(data.optString("list"), UserCardBean.class);
                                cardList.clear();
                                cardList.addAll(fetchedCards);
                                adapter.notifyDataSetChanged(); // 通知适配器更新UI
                    } else {
                        // A non-zero code and a JSONException give the same toast and leave the
                        // list unchanged.
                        ToastUtils.showShortToast(getActivity(), "数据异常,请稍后重试");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showShortToast(getActivity(), "数据异常,请稍后重试");
                }
            }
            @Override
            public void onError(String msg) {
            }
        });
    }

    private void loadData() {
        // 加载数据
        requestCards();
    }

    private void initScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            //移动结束
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 滑动停止且最后一个item可见
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 1 == adapter.getItemCount()) {
                    if (!hasMore) { // 如果没有更多数据，停止加载
                        return;
                    }
                    // The footer is set visible whenever the condition holds, even while loading
                    // is still true.
                    adapter.setFootVisible(true);
                    // 一秒内不重复触发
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

            //移动过程中
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //获取最后一个可见item的位置
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        recyclerView = rootView.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter receives cardList, this fragment's status and the constant 2.
        adapter = new CouponAdapter(getActivity(), cardList, status,2);
        recyclerView.setAdapter(adapter);
        adapter.setListener(this);
    }

    /**
     * Stores status under the "status" key, which onCreateView reads back.
     */
    public static UserCardFragment newInstance(String status) {
        UserCardFragment fragment = new UserCardFragment();
        Bundle args = new Bundle();
        args.putString("status", status);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCouponSelected(int status) {
    }
}
