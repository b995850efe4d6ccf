/*
 * Fetches the user's cards from the coupon/card-list endpoint with status 0 for the given price
 * and type, lets the user check at most one, and hands the checked card back to the calling
 * activity. onCreateView reads the arguments written by newInstance, builds the views and adapter
 * in initViews, then reloadCards empties cardList and posts the request; the success callback
 * appends to that same list, which the adapter draws from. Taps arrive through onCouponSelected,
 * which rewrites the checked flags and the price summary. The use-coupon button reads those flags,
 * returns card_id and card_money with result code 2015 and finishes the activity.
 */
package app.coupon.card;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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
import com.dalvera.user.activity.GalraNixCreateOrder;
import com.dalvera.user.adapter.CouponAdapter;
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

public class AvailableCardFragment extends Fragment implements CouponAdapter.CouponSelectListener {

    private View rootView;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    /**
     * The adapter is built on this exact list instance, so it must be changed in place with clear
     * and addAll; assigning a new list would leave the adapter showing the old one.
     */
    public List<UserCardBean> cardList = new ArrayList<>();
    private CouponAdapter adapter;
    /**
     * Refreshed on every onScrolled call and read when scrolling settles to decide whether the
     * last row is on screen.
     */
    private int lastVisiblePosition;
    /**
     * Set when scrolling settles on the last row and cleared by the handler one second later.
     */
    private boolean loading;
    private LinearLayout noCardLayout;
    private TextView useCouponText;
    private TextView noneText, noCouponText;
    private TextView discountText, priceText, priceCardText;
    /**
     * Not used by newInstance, which creates a new fragment on each call.
     */
    private static AvailableCardFragment instance;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * the delayed reset of loading runs on that thread.
     */
    Handler handler = new Handler();
    /**
     * Index of the last tapped card; it stays 0 until a successful load sets it to -1, so no index
     * matches until the first tap.
     */
    private int selectedPosition;
    /**
     * Decides whether the next tap on selectedPosition checks the card (true) or unchecks it
     * (false).
     */
    private Boolean toggleSelected = true;
    private String couponMoney = "";
    private String type = "";
    /**
     * cardId and cardMoney are what the use button returns when no card is checked; they also keep
     * the values from an earlier press.
     */
    private String cardId = "0";
    private String cardMoney = "0";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.available_fragment_layout, container, false);
        Bundle bundle = getArguments();
        if (null != bundle) {
            // Bundle.getString returns null for a missing key, which replaces the empty-string
            // default and is then sent in the request.
            couponMoney = bundle.getString("coupon_money");
            type = bundle.getString("type");
            bundle.getString("is_truck");
        }
        // initViews creates recyclerView and adapter, which initScrollListener and the load
        // callback both dereference, so it has to run first.
        initViews();
        reloadCards();
        initScrollListener();

        return rootView;
    }

    /**
     * 从网络请求卡券列表
     */
    private void loadAvailableCards() {
        HashMap<String, String> params = new HashMap<>();
        // The token comes from preferences under "key" and falls back to an empty string when
        // nothing is stored.
        params.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
        params.put("api_version", "1.1");
        params.put("price", couponMoney);
        params.put("status", "0");
        params.put("type", type);

        ApiRequest.postWithRetry(ApiConfig.apiV1 + "coupon/card-list", params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                // The progress dialog is dismissed only when it is showing, before parsing, so it
                // closes on both success and failure.
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
                try {
                    JSONObject json = new JSONObject(response);
                    String code = json.optString("code");
                    json.optString("message");
                    // Only code "0" counts as success; any other code and any parse failure show
                    // the same toast and leave cardList unchanged.
                    if (code.equals("0")) {
                        JSONObject jsonObject = json.optJSONObject("data");
                        List<UserCardBean> list = JSON.parseArray(jsonObject.optString("list"), UserCardBean.class);
                        // Resetting to -1 and unchecking every card makes the new list start with
                        // nothing selected, so the first tap takes the new-card branch of
                        // onCouponSelected.
                        selectedPosition = -1;
                        for (int i = 0; i < list.size(); i++) {
                            list.get(i).setChecked(false);
                        }
                        cardList.addAll(list);
                        adapter.notifyDataSetChanged();
                    } else {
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
        // Clearing first keeps the callback's addAll from stacking the response on top of cards
        // from an earlier load.
        cardList.clear();
        loadAvailableCards();
    }

    private void initScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // With 10 items, the condition holds when scrolling stops and lastVisiblePosition
                // is 9.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisiblePosition + 1 == adapter.getItemCount()) {
                    // The guard keeps stops within the same second from posting more reset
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
                // findLastVisibleItemPosition returns NO_POSITION (-1) when no row is visible, so
                // -1 + 1 matches an empty adapter with 0 items.
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });
    }


    private void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        noneText = (TextView) rootView.findViewById(R.id.tv_none);
        noCouponText = (TextView) rootView.findViewById(R.id.tv_no_coupon);
        useCouponText = (TextView) rootView.findViewById(R.id.tv_coupon_use);
        discountText = (TextView) rootView.findViewById(R.id.tv_zhekou);
        priceCardText = (TextView) rootView.findViewById(R.id.price_card);
        priceText = (TextView) rootView.findViewById(R.id.tv_price);
        noCardLayout = (LinearLayout) rootView.findViewById(R.id.ll_none_card);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Registering this fragment as listener routes row taps to onCouponSelected.
        adapter = new CouponAdapter(getActivity(), cardList, "", 1);
        recyclerView.setAdapter(adapter);
        adapter.setListener(this);
        useCouponText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), GalraNixCreateOrder.class);
                // The loop does not stop at the first match, so if several flags were set the last
                // checked card would win. onCouponSelected leaves at most one checked.
                for (int i = 0; i < cardList.size(); i++) {
                    if (cardList.get(i).isChecked()) {
                        cardId = cardList.get(i).user_card_id;
                        cardMoney = cardList.get(i).card_money;
                        Log.e("coupon", "card_id: " + cardId);
                    }
                }
                intent.putExtra("card_id", cardId);
                intent.putExtra("card_money", cardMoney);
                // The caller receives the intent in its result callback under code 2015; finish
                // closes the hosting activity, not just this fragment.
                getActivity().setResult(2015, intent);
                getActivity().finish();
            }
        });
    }

    /**
     * Arguments set on the fragment survive its recreation, unlike constructor parameters, and
     * onCreateView reads them back.
     */
    public static AvailableCardFragment newInstance(String couponMoney, String type, String is_truck) {
        AvailableCardFragment fragment = new AvailableCardFragment();
        Bundle bundle = new Bundle();
        bundle.putString("coupon_money", couponMoney);
        bundle.putString("type", type);
        bundle.putString("is_truck", is_truck);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Clears all checks, then checks the tapped card. Tapping a new card always checks it and
     * clears toggleSelected, so the next tap on it unchecks it. Repeat taps on the same card
     * alternate between check and uncheck according to toggleSelected.
     */
    @Override
    public void onCouponSelected(int position) {
        for (int i = 0; i < cardList.size(); i++) {
            cardList.get(i).setChecked(false);
        }
        // A tap counts as a repeat only when it hits the same index as the previous tap; otherwise
        // it goes to the new-card branch.
        if (position == selectedPosition) {
            if (toggleSelected) {
                cardList.get(position).setChecked(true);
                toggleSelected = !toggleSelected;
                // For typeid "2" the discount field is turned into tenths: discount 85 gives a =
                // 15, which is not a multiple of 10, so "1.5" is shown; discount 80 gives a = 20,
                // shown as "2". A discount that does not parse as an int makes parseInt throw
                // NumberFormatException.
                if ("2".equals(cardList.get(position).typeid)) {
                    int a = 100 - Integer.parseInt(cardList.get(position).discount);
                    int b = 10;
                    if (a % b == 0) {
                        priceCardText.setText(a / b + "");
                    } else {
                        priceCardText.setText(String.format("%.1f", a / 10.0));
                    }
                    discountText.setVisibility(View.VISIBLE);
                    priceText.setVisibility(View.GONE);

                } else {
                    // Every other typeid shows card_money unchanged and swaps the discount label
                    // for the price label.
                    priceCardText.setText(cardList.get(position).card_money);
                    discountText.setVisibility(View.GONE);
                    priceText.setVisibility(View.VISIBLE);
                }
            } else {
                // Unchecking the card resets the shown amount to "0" and restores the price label.
                priceCardText.setText("0");
                discountText.setVisibility(View.GONE);
                priceText.setVisibility(View.VISIBLE);
                cardList.get(position).setChecked(false);
                toggleSelected = !toggleSelected;
            }
        } else {
            cardList.get(position).setChecked(true);
            toggleSelected = false;
            if ("2".equals(cardList.get(position).typeid)) {
                int a = 100 - Integer.parseInt(cardList.get(position).discount);
                int b = 10;
                if (a % b == 0) {
                    priceCardText.setText(a / b + "");
                } else {
                    priceCardText.setText(String.format("%.1f", a / 10.0));
                }
                discountText.setVisibility(View.VISIBLE);
                priceText.setVisibility(View.GONE);

            } else {
                priceCardText.setText(cardList.get(position).card_money);
                discountText.setVisibility(View.GONE);
                priceText.setVisibility(View.VISIBLE);
            }
        }
        Log.e("coupon", "position: " + position + ",," + selectedPosition);
        Log.e("coupon", "dataList.get(position).isChecked: " + cardList.get(position).isChecked());
        // Every row is refreshed because any card's flag may have changed in the clearing loop.
        adapter.notifyDataSetChanged();
        // Stored after every branch so the next tap is compared against this one.
        selectedPosition = position;
    }
}
