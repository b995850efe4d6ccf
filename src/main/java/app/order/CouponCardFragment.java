/*
 * Shows a list of coupon cards filtered by the "status" string that newInstance stores in the
 * fragment arguments. onCreateView reads that status, builds the views and adapter, and then posts
 * a single request to the coupon/card-list endpoint. The response is parsed into UserCardBean
 * items that are appended to adapterData, the same list the CouponAdapter renders. Either the list
 * or the empty-state text is shown, depending on the result. A scroll listener tracks the last
 * visible row to detect the bottom of the list, but it only toggles the adapter footer and a
 * short-lived loading flag.
 */
package app.order;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponCardFragment extends Fragment implements CouponAdapter.CouponSelectListener {
    private RecyclerView recyclerView;
    private CouponAdapter adapter;
    private LinearLayoutManager layoutManager;
    private boolean loading;
    private TextView emptyView;
    private int lastVisiblePosition;
    private View rootView;
    private String status;
    Handler handler = new Handler();
    /**
     * Holds only the items from the most recent response; the variable is reassigned on each
     * successful parse.
     */
    private List<UserCardBean> cards = new ArrayList<>();
    /**
     * Passed by reference to the adapter in initViews, so appending here and calling
     * notifyDataSetChanged is what makes new rows appear.
     */
    private List<UserCardBean> adapterData = new ArrayList<>();
    private boolean hasMore = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.usercard_fragment, container, false);
        Bundle arguments = getArguments();
        if (arguments != null) {
            status = arguments.getString("status");
        }
        // The field list outlives the view, and onCreateView runs again when the view is
        // recreated; clearing first keeps old rows from being added twice.
        adapterData.clear();
        // initViews must run before loadData and setupScrollListener, because both the response
        // callbacks and the listener use recyclerView, emptyView and adapter.
        initViews();
        loadData();
        setupScrollListener();
        Log.e("dev", "status:" + status);
        return rootView;
    }

    private void loadCardList() {
        Map<String, String> map = new HashMap<>();
        // The access token comes from the preferences entry "key" and is sent as an empty string
        // when that entry is absent.
        map.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
        map.put("api_version", "1.1");
        map.put("status", status);
        map.put("type", "1");
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "coupon/card-list", map, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.optString("code");
                    jsonObject.optString("message");
                    // Only the code "0" counts as success; any other code, including a missing one
                    // (optString gives ""), falls through to the error toast.
                    if (code.equals("0")) {
                        // If "data" is missing, optJSONObject returns null and the next data call
                        // throws NullPointerException, which the RuntimeException branch catches
                        // and turns into the same toast.
                        JSONObject data = jsonObject.optJSONObject("data");
                        cards.clear();
                        // fastjson's parseArray returns null when the "list" text is empty.
                        cards = JSON.parseArray(data.optString("list"), UserCardBean.class);
                        // A null list is replaced with an empty one so that cards is never null,
                        // then thrown as a JSONException so the catch block reports it.
                        if (cards == null) {
                            cards = new ArrayList<>();
                            throw new JSONException("list missing");
                        }
                        // A non-empty page is appended after any earlier rows. An empty page shows
                        // the empty view and hides the list, even if rows were already loaded.
                        if (cards.size() > 0) {
                            emptyView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            adapterData.addAll(cards);
                            adapter.notifyDataSetChanged();
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    } else {
                        ToastUtils.showShortToast(getActivity(), "数据异常,请稍后重试");
                    }
                } catch (JSONException | RuntimeException e) {
                    e.printStackTrace();
                    ToastUtils.showShortToast(getActivity(), "数据异常,请稍后重试");
                }
            }

            @Override
            public void onError(String error) {
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
                ToastUtils.showShortToast(getActivity(), "数据异常,请稍后重试");
                // On a failed request the empty state is shown only when nothing has been loaded
                // yet, so rows already on screen stay visible.
                if (adapterData.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        });
    }

    //加载数据
    private void loadData() {
        loadCardList();
    }

    private void setupScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //在newState为滑到底部的时候
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 1 == adapter.getItemCount()) {
                    if (!hasMore){
                        return;
                    }
                    adapter.setFootVisible(true);
                    // The flag suppresses repeated bottom events and is cleared by the handler
                    // 1000 ms later. No request is issued from this block.
                    if (!loading) {
                        loading = true;//这里记得设置为false要不然就加载不了一页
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
                // Recorded on every scroll callback so that the idle check in onScrollStateChanged
                // compares against the latest position.
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });
    }

    private void initViews() {
        recyclerView = rootView.findViewById(R.id.recycler_view);
        emptyView = rootView.findViewById(R.id.tv_no_friend);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets the status read from the arguments and the constant 2, both passed
        // through unchanged.
        adapter = new CouponAdapter(getActivity(), adapterData, status,2);
        recyclerView.setAdapter(adapter);
        adapter.setListener(this);
    }

    /**
     * The status is stored in the arguments Bundle, which the framework keeps across fragment
     * recreation, and onCreateView reads it back under the same "status" key.
     */
    public static CouponCardFragment newInstance(String status) {
        CouponCardFragment fragment = new CouponCardFragment();
        Bundle args = new Bundle();
        args.putString("status", status);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCouponSelected(int id) {

    }
}
