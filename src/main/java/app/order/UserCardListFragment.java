/*
 * Shows a paged list of user cards, lets the user pick one, and returns the choice to the hosting
 * activity. initData reads the card, category, amount and city from the arguments, attaches a
 * ShowCardAdapter over the shared cards list, installs the scroll listener and requests page 1. It
 * relies on bindViews having already set up the views. loadCards posts a JSON request and appends
 * each returned page to cards. When an idle scroll reaches the last row, a load of the next page
 * is scheduled 1000 ms later, guarded by the loading flag that the response callbacks clear.
 * Selecting a card sets an activity result and finishes the activity; deselecting posts an
 * EventBus message.
 */
package app.order;

import android.app.Activity;
import android.content.Intent;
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
import com.dalvera.user.adapter.ShowCardAdapter;
import com.dalvera.user.base.BaseFragment;
import com.dalvera.user.bean.MessageEvent;
import com.dalvera.user.bean.PostDataBean;
import com.dalvera.user.bean.RootResult;
import com.dalvera.user.bean.ShowCardBean;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.ToastUtils;

import app.callback.GenericCallback;
import app.config.ApiPaths;
import app.init.ApiClient;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class UserCardListFragment extends BaseFragment implements ShowCardAdapter.OnCardSelectListener {
    private RecyclerView recyclerView;
    private ShowCardAdapter adapter;
    private LinearLayout emptyLayout;
    private TextView emptyTipView;
    private LinearLayoutManager layoutManager;
    private boolean loading;
    private int lastVisiblePosition;
    private String cityName;
    private String cardId = "";
    private String cateId = "";
    /**
     * Pages are 1-based. The page number is raised just before each scroll-triggered load and
     * lowered again when the server answers 50002.
     */
    private int page = 1;
    private int pageSize = 20;
    /**
     * Parsed with Double.parseDouble when the request is built, so it must hold numeric text for
     * the money parameter to be sent.
     */
    private String moneys = "";
    /**
     * Shared by reference with the adapter; each successful response is appended, never replaced.
     */
    List<ShowCardBean.CardlistBean> cards = new ArrayList<>();
    /**
     * Runs the delayed next-page loads; its pending callbacks are dropped in onDestroy.
     */
    private Handler handler = new Handler() {
    };

    @Override
    public void onDestroy() {
        // Removes any queued next-page runnable so loadCards does not run against a destroyed
        // fragment.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_user_card;
    }

    private void loadCards() {
        // The progress dialog is shown only when none is already up, so back-to-back loads do not
        // stack dialogs.
        if (!Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.showProgressWithTouch(getActivity(), "", true, false, null);
        }
        String key = AppUtils.PrefsHelper.getString("key", "");
        JSONObject param = new JSONObject();
        try {
            param.put("key", key);
            // Keeps the request page at 1 or above.
            if (page < 1) {
                page = 1;
            }
            param.put("cityname",cityName);
            param.put("page", page);

            param.put("cate_id",cateId);
            param.put("pagesize", pageSize);
            param.put("status","1");
            // If moneys is empty or not numeric, parseDouble throws, and the keys after it (money,
            // extend) are left out. The exception is swallowed and the request is still sent.
            param.put("money",Double.parseDouble(moneys));
            param.put("extend", "");

        } catch (Exception ignored) {
        }
        ApiClient.postJson(param, "show.user.card", ApiPaths.indexPath, new GenericCallback<RootResult>() {
            @Override
            public void onError(String error) {
                // Clearing the flag on both outcomes lets the next scroll to the bottom schedule
                // another load.
                loading = false;
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
                adapter.setFootVisible(false);
                ToastUtils.showShortToast(getActivity(), error);
            }

            @Override
            public void onSuccess(RootResult result, String msg) {
                loading = false;
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
                try {
                    // Status "200" is success; the card payload sits under "body" in fast_data.
                    if ("200".equals(result.statecode)) {
                        JSONObject data = result.fast_data.getJSONObject("body");
                        // The fastjson object is turned back into text and parsed again as a
                        // ShowCardBean.
                        ShowCardBean showCardBean = JSON.parseObject(data.toJSONString(), ShowCardBean.class);
                        if (showCardBean != null && showCardBean.list != null) {
                            // Rows are appended so earlier pages stay on screen. A null bean or
                            // null list changes nothing and posts no event.
                            cards.addAll(showCardBean.list);
                            adapter.notifyDataSetChanged();
                            PostDataBean postDataBean = new PostDataBean();
                            postDataBean.setEnterType(1);
                            // The total count is sent as a string in a PostDataBean with enter
                            // type 1, for any EventBus subscriber.
                            postDataBean.setMessage(showCardBean.count + "");
                            EventBus.getDefault().post(new MessageEvent(postDataBean));
                        }
                    } else if(result.statecode.equals("50002")) {
                        adapter.setFootVisible(true);
                        adapter.setFootText(result.stateinfo);
                        if (page > 1) {
                            page--;
                        }
                    } else if (result.statecode.equals("50314")){
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyTipView.setText(result.stateinfo);
                        recyclerView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // Any parse or null-field failure only hides the footer; loading was already
                    // cleared above.
                    adapter.setFootVisible(false);
                }
            }
        });
    }

    private void setupScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Log.d("test", "StateChanged = " + newState);
                // The same bottom test as elsewhere: the list is idle and the last visible row is
                // the adapter's final item, e.g. 19 + 1 == 20 with 20 items.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 1 == adapter.getItemCount()) {
                    //下滑到了底部，要加载更多
                    adapter.setFootText(getString(R.string.data_loading));
                    adapter.setFootVisible(true);  //设置显示“更多”的文本信息
                    // The flag stops repeated idle events at the bottom from queueing more than
                    // one delayed load. It is cleared when the response arrives, not as soon as
                    // loadCards has been called.
                    if (!loading) {
                        loading = true;//这里记得设置为false要不然就加载不了一页
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The page is incremented inside the delayed runnable, right
                                // before the request that uses it.
                                page++;//页数加1
                                loadCards();
                                Log.d("test", "load more completed");
                            }
                        },1000);
                    }

                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Updated on every scroll so the idle-state check uses the current last visible
                // row.
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });
    }

    @Override
    protected void bindViews(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        emptyLayout = view.findViewById(R.id.ll_empty);
        emptyTipView = view.findViewById(R.id.tv_tip);
    }

    @Override
    protected void initData() {
        // If the Bundle exists but lacks a key, getString returns null and replaces the field's
        // default.
        if (getArguments() != null) {
            cardId = getArguments().getString("cardId");
            getArguments().getString("cardStatus");
            cateId = getArguments().getString("cateId");
            moneys = getArguments().getString("moneys");
            cityName = getArguments().getString("cityName");
        }
        // The adapter holds the same cards list that loadCards appends to, along with the card id
        // from the arguments.
        adapter = new ShowCardAdapter(getActivity(), cards,cardId);
        adapter.setCardListener(this);
        recyclerView.setAdapter(adapter);
        setupScrollListener();
        // The first load uses page 1 and runs after the listener is installed, so scrolling during
        // the first load is already tracked.
        loadCards();
    }

    @Override
    public void onSelect(ShowCardBean.CardlistBean bean) {
        // The chosen card's price, id, name and type go back to the calling activity as RESULT_OK
        // extras, and the activity is finished.
        cardId = bean.card_id;
        Intent intent = new Intent();
        intent.putExtra("price",bean.price);
        intent.putExtra("cardid",bean.card_id);
        intent.putExtra("name",bean.name);
        intent.putExtra("type",bean.type);
        getActivity().setResult(Activity.RESULT_OK,intent);
        getActivity().finish();
    }

    @Override
    public void onDeselect() {
        // Deselection stores "0" as the card id and posts a MessageEvent carrying 2003 for
        // EventBus subscribers.
        cardId = "0";
        EventBus.getDefault().post(new MessageEvent(2003));
    }

    @Override
    public void onClick(View v) {

    }
}
