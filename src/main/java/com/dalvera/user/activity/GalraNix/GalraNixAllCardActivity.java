/*
 * Lists the coupons available for a batch of orders, lets the user choose how many of each to use,
 * and returns the resulting discount and amount payable with result code 1001. The list comes from
 * CardPresenter.loadCardList and arrives in showCards as JSON. Each selection change from the
 * adapter is turned into parent_id/selected pairs and sent through selectCard. onJsonLoaded then
 * shows the server's discount and keeps the amount payable. Paying with nothing selected sends an
 * empty selection and finishes only once that reply arrives; initData needs the views and
 * presenter that initView sets.
 */
package com.dalvera.user.activity.GalraNix;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.dalvera.user.R;
import com.dalvera.user.activity.WebViewActivity;
import com.dalvera.user.adapter.GalraNixCardAdapter;
import com.dalvera.user.base.BaseStatusBarActivity;
import com.dalvera.user.bean.GalraNixAllPayCardBean;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.mvp.view.CardView2;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.ToastUtils;

import app.presenter.CardPresenter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 全部优惠券
 */
public class GalraNixAllCardActivity extends BaseStatusBarActivity implements
        View.OnClickListener, CardView2, GalraNixCardAdapter.CardSelectionListener {

    private RecyclerView recyclerView;
    private TextView emptyView;
    /**
     * Filled in place by showCards and read by position in onSelectionChanged, so its order must
     * match the adapter's positions.
     */
    List<GalraNixAllPayCardBean> cards = new ArrayList<>();
    private CardPresenter presenter;
    private GalraNixCardAdapter adapter;
    private LinearLayout emptyLayout;
    /**
     * Rebuilt from scratch on every selection change.
     */
    List<SelectedCard> selectedCards = new ArrayList<>();
    private TextView orderCountView;
    private int orderCount = 0;
    private RelativeLayout backLayout;
    private TextView couponRuleView;
    private TextView arriveMoneyView;
    private TextView payView;
    /**
     * Set when pay is pressed with no selection so the next onJsonLoaded finishes the screen; an
     * error clears it.
     */
    private boolean waitingPay = false;
    private String amountPayable;
    private String discount;
    private Intent resultIntent;


    @Override
    protected int getLayoutID() {
        return R.layout.activity_galranix_card;
    }

    @Override
    protected void initData() {
        orderCount = getIntent().getIntExtra("order_count", 0);
        // The double is turned into text, so a missing extra gives "0.0" and 12.5 gives "12.5".
        discount = getIntent().getDoubleExtra("discount", 0) + "";
        arriveMoneyView.setText("¥" + discount);
        orderCountView.setText("共" + orderCount + "单");
        adapter = new GalraNixCardAdapter(this, cards, orderCount);
        recyclerView.setAdapter(adapter);
        adapter.setSelectionListener(this);
        Buffer_CircleDialog.showProgressWithTouch(this, "",
                true, false, null);
        presenter.loadCardList();
    }

    @Override
    protected void initView() {
        presenter = new CardPresenter(this);
        recyclerView = findViewById(R.id.recyclerView);
        emptyView = findViewById(R.id.tv_none);
        emptyLayout = findViewById(R.id.ll_none_card);
        orderCountView = findViewById(R.id.tv_order_count);
        backLayout = findViewById(R.id.btn_back);
        couponRuleView = findViewById(R.id.tv_coupon_rule);
        arriveMoneyView = findViewById(R.id.tv_arrive_money);
        payView = findViewById(R.id.tv_topay);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
    }

    @Override
    public void onError(String msg) {
        waitingPay = false;
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        ToastUtils.showShortToast(this, msg);
    }

    @Override
    public void showEmpty(String msg) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        recyclerView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showCards(String cardList) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        cards.clear();
        // A literal "null" body is treated like an empty one and shows the empty layout.
        if (!TextUtils.isEmpty(cardList) && !cardList.equals("null")) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            List<GalraNixAllPayCardBean> list = new ArrayList<>();
            list = JSON.parseArray(cardList, GalraNixAllPayCardBean.class);

            cards.addAll(list);
            adapter.notifyDataSetChanged();
        } else {
            showEmpty("暂无优惠券");
        }
    }

    @Override
    protected void listener() {
        backLayout.setOnClickListener(this);
        payView.setOnClickListener(this);
        couponRuleView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_coupon_rule:
                resultIntent = new Intent(GalraNixAllCardActivity.this, WebViewActivity.class);
                resultIntent.putExtra("url", AppUtils.PrefsHelper.getString("web_view_domain", "") + "/protocol/index?doc=match_card_rule");
                startActivity(resultIntent);
                break;
            case R.id.tv_topay:
                // With nothing selected, the server is asked for the no-coupon totals, and the
                // reply in onJsonLoaded returns them.
                if (selectedCards == null || selectedCards.size() == 0) {
                    waitingPay = true;
                    Buffer_CircleDialog.showProgressWithTouch(this, "",
                            true, false, null);
                    presenter.selectCard("");
                } else {
                    // Returns the values from the latest onJsonLoaded. Before any reply,
                    // amountPayable is still null and discount holds the intent's value.
                    resultIntent = new Intent();
                    resultIntent.putExtra("discount", discount);
                    resultIntent.putExtra("amount_payable", amountPayable);
                    setResult(1001, resultIntent);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The progress dialog is dismissed when the screen leaves the foreground so it does not
        // stay up over another screen.
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
    }

    @Override
    public void onJsonLoaded(JSONObject jo) {
        if (Buffer_CircleDialog.isProgressShowing()) {
            Buffer_CircleDialog.dismissProgress();
        }
        arriveMoneyView.setText("¥" + jo.optString("discount"));
        amountPayable = jo.optString("amount_payable");
        discount = jo.optString("discount");
        if (waitingPay) {
            resultIntent = new Intent();
            resultIntent.putExtra("discount", discount);
            resultIntent.putExtra("amount_payable", amountPayable);
            setResult(1001, resultIntent);
            finish();
        }
    }

    /**
     * selectedPositions holds one count per card position. For example, [0, 2, 1] yields
     * {cards[1].parent_id, 2} and {cards[2].parent_id, 1}. Zero counts are skipped, and index i is
     * read from cards, so the two lists must be the same length.
     */
    @Override
    public void onSelectionChanged(List<Integer> selectedPositions) {
        selectedCards.clear();
        for (int i = 0; i < selectedPositions.size(); i++) {
            if (selectedPositions.get(i) > 0) {
                SelectedCard card = new SelectedCard();
                card.selected = selectedPositions.get(i).intValue();
                card.parent_id = cards.get(i).parent_id;
                selectedCards.add(card);
            }
        }
        // An empty selection shows ￥0.00 locally without asking the server, leaving discount and
        // amountPayable at their previous values.
        if (selectedCards == null || selectedCards.size() == 0) {
            arriveMoneyView.setText("￥0.00");
        } else {
            // Sent as a JSON array of objects with parent_id and selected keys.
            String text = JSON.toJSONString(selectedCards);
            Buffer_CircleDialog.showProgressWithTouch(this, "",
                    true, false, null);
            presenter.selectCard(text);
        }


    }


    /**
     * Public fields and a no-argument constructor let fastjson write it with the field names as
     * keys.
     */
    class SelectedCard {
        public String parent_id;
        public int selected;

        public SelectedCard() {
        }
    }
}
