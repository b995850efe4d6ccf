/*
 * Shows a list of user cards filtered by a status string taken from the fragment arguments.
 * onCreateView reads that status, builds the RecyclerView and a CouponAdapter over the shared
 * cards list, requests the card-list endpoint once, and then attaches the scroll listener. Server
 * results are appended to cards, and the adapter holds that same list, so notifyDataSetChanged is
 * enough to redraw. An empty reply swaps the list for the empty view, and a failed request shows a
 * toast.
 */
package app.galranix.status;

import android.os.Bundle;
import android.os.Handler;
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

import org.json.JSONException;
import org.json.JSONObject;

public class CardStatusFragment extends Fragment implements CouponAdapter.CouponSelectListener {
    private RecyclerView recyclerView;
    private CouponAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Set on every scroll event and read when scrolling stops, to tell whether the last row is on
     * screen.
     */
    private int lastVisiblePosition;
    private boolean loadingMore;
    private TextView emptyView;
    /**
     * The adapter is given this same list instance in initViews, so rows must be added to it
     * rather than the field being reassigned.
     */
    private List<UserCardBean> cards = new ArrayList<>();
    private List<UserCardBean> newCards = new ArrayList<>();
    private boolean hasMore = false;
    private String status;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView has to be assigned before initViews, because every view lookup there goes
        // through it.
        rootView = inflater.inflate(R.layout.usercard_fragment, container, false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // With no arguments, status stays null, and that null is then put into the request
            // parameters and handed to the adapter.
            status = bundle.getString("status");
        }
        // Order matters: initViews creates recyclerView and adapter, which both the load callbacks
        // and setupScrollListener use.
        initViews();
        initData();
        setupScrollListener();
        return rootView;
    }

    private void loadCards() {
        HashMap<String, String> params = new HashMap<>();
        // The access token is read from preferences under "key", falling back to an empty string.
        params.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
        params.put("api_version", "1.1");
        params.put("status", status);
        params.put("type", "2");
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "coupon/card-list", params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                // The progress dialog is static shared state, so it is closed here only if some
                // caller left it showing.
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code");
                    jsonObject.optString("message");
                    // Only the code "0" counts as success; a missing code becomes "" through
                    // optString and falls into the toast branch.
                    if (code.equals("0")) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        newCards.clear();
                        newCards = JSON.parseArray(data.optString("list"), UserCardBean.class);
                        // An empty list shows the empty view even when cards already holds rows
                        // from an earlier reply; a non-empty one is appended, so 3 cards after 5
                        // gives 8 rows.
                        if (newCards.size() > 0) {
                            emptyView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            cards.addAll(newCards);
                            adapter.notifyDataSetChanged();
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    } else {
                        ToastUtils.showShortToast(getActivity(), "数据异常,请稍后重试");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showShortToast(getActivity(), "数据异常,请稍后重试");
                }
            }

            @Override
            public void onError(String error) {
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
                // After a network failure, rows that are already shown stay visible; the empty
                // view appears only when nothing has been loaded.
                if (cards.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
                ToastUtils.showShortToast(getActivity(), "数据异常,请稍后重试");
            }
        });
    }

    private void initData() {
        loadCards();
    }

    /**
     * Created with the fragment and bound to the Looper of the creating thread; it is used only
     * for the delayed flag reset below.
     */
    Handler handler = new Handler();

    private void setupScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires when scrolling stops on the last row: with 10 items and
                // lastVisiblePosition 9, 9 + 1 == 10.
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        lastVisiblePosition + 1 == adapter.getItemCount()) {
                    // Unless hasMore is true, the method returns before the footer is touched.
                    if (!hasMore) return;
                    adapter.setFootVisible(true);
                    // loadingMore stays true for 1000 ms after the first trigger, so further idle
                    // events within that second post no second runnable.
                    if (!loadingMore) {
                        loadingMore = true;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadingMore = false;
                            }
                        }, 1000);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // findLastVisibleItemPosition returns RecyclerView.NO_POSITION (-1) when nothing
                // is visible, and -1 + 1 then matches an adapter with 0 items.
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });
    }

    @Override
    public void onCouponSelected(int position) {

    }

    private View rootView;

    private void initViews() {
        recyclerView = rootView.findViewById(R.id.recycler_view);
        emptyView = rootView.findViewById(R.id.tv_no_friend);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CouponAdapter(getActivity(), cards, status, 2);
        recyclerView.setAdapter(adapter);
        adapter.setListener(this);
    }

    /**
     * Putting status into the arguments Bundle means it is restored when the framework recreates
     * the fragment, which a constructor parameter would not allow.
     */
    public static CardStatusFragment newInstance(String status) {
        CardStatusFragment fragment = new CardStatusFragment();
        Bundle args = new Bundle();
        args.putString("status", status);
        fragment.setArguments(args);
        return fragment;
    }
}
