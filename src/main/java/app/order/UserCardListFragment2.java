/*
 * A BaseFragment subclass that lists user cards for the category, amount and city passed in its
 * arguments, fetching further pages as the user scrolls. initData builds the adapter on
 * recyclerView, so bindViews must already have run. Each loadCards call posts the current page and
 * pagesize to "show.user.card", appends the returned cards to cardList and sends the total count
 * through EventBus. Stopping at the bottom of the list schedules the next page after one second.
 * The reply codes 50002 and 50314 show server text in the footer or in the empty layout.
 */
package app.order;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalvera.user.R;
import com.dalvera.user.adapter.CardListAdapter;
import com.dalvera.user.base.BaseFragment;
import com.dalvera.user.bean.MessageEvent;
import com.dalvera.user.bean.PostDataBean;
import com.dalvera.user.bean.RootResult;
import com.dalvera.user.bean.ShowCardBean;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.ToastUtils;

import app.callback.GenericCallback;
import app.config.ApiPaths;
import app.init.ApiClient;

import java.util.ArrayList;
import java.util.List;

public class UserCardListFragment2 extends BaseFragment {
    private String cateId = "";
    /**
     * money is kept as a string and must parse as a double when a request is built.
     */
    private String money = "";
    private String cityName;
    private int page = 1;
    private int pageSize = 20;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private CardListAdapter adapter;
    private android.widget.LinearLayout emptyLayout;
    private android.widget.TextView tipView;
    private int lastVisiblePosition;
    private boolean loadingMore;
    /**
     * This is the list instance handed to CardListAdapter; each page is appended to it.
     */
    List<ShowCardBean.CardlistBean> cardList = new ArrayList<>();

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_user_card;
    }

    @Override
    protected void initData() {
        if (getArguments() != null) {
            cateId = getArguments().getString("cateId");
            getArguments().getString("cardStatus");
            cateId = getArguments().getString("cateId");
            money = getArguments().getString("moneys");
            cityName = getArguments().getString("cityName");
        }
        adapter = new CardListAdapter(getActivity(), cardList, "0");
        recyclerView.setAdapter(adapter);
        setupScrollListener();
        loadCards();
    }

    @Override
    protected void bindViews(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        emptyLayout = view.findViewById(R.id.ll_empty);
        tipView = view.findViewById(R.id.tv_tip);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroyView() {
        // Removing the pending runnables stops a queued page load from running after the view is
        // gone. Resetting loadingMore lets a new view trigger loads again.
        handler.removeCallbacksAndMessages(null);
        loadingMore = false;
        super.onDestroyView();
    }

    private void loadCards() {
        String key = AppUtils.PrefsHelper.getString("key", "");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("key", key);
            // Clamps page to at least 1 before it is sent.
            if (page < 1) {
                page = 1;
            }

            jsonObject.put("cityname", cityName);
            jsonObject.put("page", page);
            jsonObject.put("cate_id", cateId);
            jsonObject.put("pagesize", pageSize);
            // A null or non-numeric money makes parseDouble throw. The empty catch then skips the
            // "extend" and "status" entries, and the request is still sent.
            jsonObject.put("money", Double.parseDouble(money));
            jsonObject.put("extend", "");
            jsonObject.put("status", "2");
        } catch (Exception e) {
        }
        ApiClient.postJson(jsonObject, "show.user.card", ApiPaths.indexPath, new GenericCallback<RootResult>() {

            @Override
            public void onError(String errorMsg) {
                // loadingMore is cleared on every reply, so the next idle scroll at the bottom can
                // queue another load.
                loadingMore = false;
                adapter.setFooterVisible(false);
                ToastUtils.showShortToast(getActivity(), errorMsg);
            }

            @Override
            public void onSuccess(RootResult result, String errorMsg) {
                loadingMore = false;
                try {
                    // On "200", each card in body.list is appended. The body's count is sent as a
                    // PostDataBean message with enter type 2.
                    if ("200".equals(result.statecode)) {
                        JSONObject datas = result.fast_data.getJSONObject("body");
                        ShowCardBean data = JSON.parseObject(datas.toJSONString(), ShowCardBean.class);
                        if (data != null) {

                            if (data.list != null) {
                                cardList.addAll(data.list);
                                PostDataBean postDataBean = new PostDataBean();
                                postDataBean.setEnterType(2);
                                postDataBean.setMessage(data.count + "");
                                org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(postDataBean));
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } else if (result.statecode.equals("50002")) {
                         // On 50002 the footer shows the server text. page is stepped back, so a
                         // failed request for page 3 leaves page at 2, and the next scroll asks
                         // for 3 again.
                         adapter.setFooterVisible(true);
                        adapter.setFooterText(result.stateinfo);
                        if (page > 1) {
                            page = page - 1;
                        }

                    } else if (result.statecode.equals("50314")) {
                        // On 50314 the list is replaced by the empty layout, which shows the
                        // server text.
                        emptyLayout.setVisibility(View.VISIBLE);
                        tipView.setText(result.stateinfo);
                        recyclerView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                     // Any exception while reading the reply, such as a missing body, only hides
                     // the footer.
                     adapter.setFooterVisible(false);
                }
            }
        });
    }

    /**
     * A Handler without overrides, bound to the creating thread's Looper and used only to delay
     * page loads.
     */
    private Handler handler = new Handler() {
    };

    private void setupScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                Log.d("test", "StateChanged = " + newState);

                // With 20 rows and lastVisiblePosition 19, 19 + 1 == 20, so a stop at the last row
                // triggers this branch.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 1 == adapter.getItemCount()) {
                    // The loading text is shown at once, before the one-second delay.
                    adapter.setFooterText(getString(R.string.data_loading));
                    adapter.setFooterVisible(true);
                    // While a delayed load is pending, loadingMore stops another idle event from
                    // queuing a second one. It is cleared when the reply arrives, not as soon as the
                    // request is sent.
                    if (!loadingMore) {
                        loadingMore = true;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // page is advanced only when the runnable runs, so page 1 becomes
                                // 2 and that page is requested 1000 ms later.
                                page++;
                                loadCards();
                                Log.d("test", "load more completed");
                            }
                        }, 1000);
                    }

                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // NO_POSITION (-1) is stored when no row is visible, which matches an adapter with
                // 0 items.
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });
    }
}
