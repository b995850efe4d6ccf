/*
 * Shows the coupon cards available for an order and returns the chosen card and the resulting
 * amounts to the calling screen with result code 1001. initView creates the presenter and reads
 * "order_no". initData, which needs those views, binds the adapter and asks for the coupons, which
 * are shown by showCards or showNoCards. Each selection change applies the first selected card and
 * displays the returned discount in onDiscountLoaded. Paying with no card selected applies card
 * "0" with pendingPay set, so that reply closes the screen with fresh amounts.
 */
package com.dalvera.user.activity.GalraNix;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.dalvera.user.R;
import com.dalvera.user.activity.WebViewActivity;
import com.dalvera.user.adapter.CardPreviewAdapter;
import com.dalvera.user.base.BaseStatusBarActivity;
import com.dalvera.user.bean.GalraNixCardPreBean;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.mvp.view.GalraNixCardView;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.ToastUtils;

import app.presenter.CouponPresenter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GalraNixCardActivity extends BaseStatusBarActivity implements View.OnClickListener, GalraNixCardView, CardPreviewAdapter.CardPreviewSelectionListener{
    private TextView orderCountView;
    private RelativeLayout backButton;//返回按钮
    private TextView couponRuleView;//优惠卷规则·
    private RecyclerView cardList;//卡券列表
    private TextView noCardText;//没有可用的说明
    private LinearLayout noCardLayout;
    private CouponPresenter cardPresenter;
    private String orderNo;
    /**
     * amountPayable and discount hold the latest onDiscountLoaded values and are returned as
     * extras.
     */
    private double amountPayable;

    private String discount;
    private Intent resultIntent;
    /**
     * The adapter is given this exact list, so showCards refills it in place instead of replacing
     * it.
     */
    List<GalraNixCardPreBean>  cardPreBeans= new ArrayList<>();
    List<CardSelection> selectedCards = new ArrayList<>();
    private TextView arriveMoneyView;
    /**
     * "0" stands for no card, both in applyCoupon and in the returned card_id.
     */
    private  String cardId;
    private int orderCount=0;
    private TextView payButton;
    /**
     * When true, the next discount reply ends the activity with the result instead of only
     * updating the display.
     */
    private boolean pendingPay=false;


    @Override
    public void showShareResult(String content) {
        if (Buffer_CircleDialog.isProgressShowing()){
            Buffer_CircleDialog.dismissProgress();
        }

        ToastUtils.showShortToast(this,content);
    }

    @Override
    public void onDiscountLoaded(JSONObject  object) {
        if (Buffer_CircleDialog.isProgressShowing()){
            Buffer_CircleDialog.dismissProgress();
        }
        arriveMoneyView.setText(""+object.optString("discount"));
        // Falls back to 0 when amount_payable is missing.
        amountPayable=object.optDouble("amount_payable",0);
        discount =object.optString("discount");
        if (pendingPay){
            resultIntent=new Intent();
            resultIntent.putExtra("discount", discount);
            resultIntent.putExtra("amount_payable",amountPayable);
            resultIntent.putExtra("card_id",cardId);
            // Returns discount, amount_payable and card_id under result code 1001.
            setResult(1001,resultIntent);
            finish();
        }
    }


    class CardSelection {
        public String cardId;
    }
    @Override
    protected void initData() {
        orderCount=getIntent().getIntExtra("order_count",0);
        orderCountView.setText(""+orderCount+"");
        // Created here rather than in initView because the adapter needs orderCount.
        cardAdapter=new CardPreviewAdapter(GalraNixCardActivity.this,cardPreBeans,orderCount);
        cardList.setAdapter(cardAdapter);
        cardAdapter.setSelectionListener(this);
        Buffer_CircleDialog.showProgressWithTouch(this,"",true,false,null);
        // The progress dialog shown above is dismissed by whichever display callback runs next, or
        // by onPause.
        cardPresenter.loadCoupons(orderNo);

    }
    private CardPreviewAdapter cardAdapter;
    @Override
    protected void initView() {
        cardPresenter=new CouponPresenter(this);
        orderNo = getIntent().getStringExtra("order_no");
        cardList =  findViewById(R.id.recyclerView);
        noCardText = (TextView) findViewById(R.id.tv_none);
        noCardLayout = (LinearLayout) findViewById(R.id.ll_none_card);
        orderCountView = (TextView) findViewById(R.id.tv_order_count);
        backButton = (RelativeLayout) findViewById(R.id.btn_back);
        couponRuleView = (TextView) findViewById(R.id.tv_coupon_rule);
        arriveMoneyView = (TextView) findViewById(R.id.tv_arrive_money);
        payButton = (TextView) findViewById(R.id.tv_topay);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        cardList.setLayoutManager(linearLayoutManager);
    }


    @Override
    public void showNoCards(String content) {
        if (Buffer_CircleDialog.isProgressShowing()){
            Buffer_CircleDialog.dismissProgress();
        }
        // Swaps the list for the empty-state layout.
        cardList.setVisibility(View.GONE);
        noCardLayout.setVisibility(View.VISIBLE);




    }

    @Override
    public void showCards(String data) {
        if (Buffer_CircleDialog.isProgressShowing()){
            Buffer_CircleDialog.dismissProgress();
        }
        // Cleared and refilled in the list the adapter holds, then the adapter is notified.
        cardPreBeans.clear();
        cardList.setVisibility(View.VISIBLE);
        noCardLayout.setVisibility(View.GONE);
        List<GalraNixCardPreBean> list=new ArrayList<>();
        list= JSON.parseArray(data, GalraNixCardPreBean.class);
        cardPreBeans.addAll(list);
        cardAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_galranix_card;
    }

    @Override
    protected void listener() {
        backButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
        couponRuleView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_topay://支付
                // With no selection, applies card "0" and sets pendingPay, so onDiscountLoaded
                // finishes the screen with the amounts for no coupon.
                if (selectedCards==null||selectedCards.size()==0){
                    cardId="0";
                    pendingPay=true;
                    Buffer_CircleDialog.showProgressWithTouch(GalraNixCardActivity.this,"",true,false,null);
                    cardPresenter.applyCoupon(orderNo,"0");
                    return;
                }
                // With a card selected, returns the values from the most recent onDiscountLoaded
                // without making a new request.
                resultIntent=new Intent();
                resultIntent.putExtra("discount", discount);
                resultIntent.putExtra("amount_payable",amountPayable);
                resultIntent.putExtra("card_id",cardId);
                setResult(1001,resultIntent);
                finish();
                break;
            case R.id.tv_coupon_rule:
                resultIntent=new Intent(this,WebViewActivity.class);
                // The rule page URL is the stored web_view_domain plus a fixed path, opened in
                // WebViewActivity.
                resultIntent.putExtra("url", AppUtils.PrefsHelper.getString("web_view_domain","")+ "/protocol/index?doc=match_card_rule");
                startActivity(resultIntent);

                break;
        }

    }





    @Override
    protected void onPause() {
        super.onPause();
        if (Buffer_CircleDialog.isProgressShowing()){
            Buffer_CircleDialog.dismissProgress();
        }
    }


    @Override
    public void onSelectionChanged(List<Integer> newSelectedCards) {
        //最多只能返回一个
        selectedCards.clear();
        // newSelectedCards is indexed in step with cardPreBeans, and a value above 0 marks a
        // chosen card; for example, [0,1,0] picks the card_id of cardPreBeans.get(1).
        for (int i=0;i<newSelectedCards.size();i++){
            if (newSelectedCards.get(i)>0){
                CardSelection cardSelection=new CardSelection();
                newSelectedCards.get(i);
                cardSelection.cardId=cardPreBeans.get(i).card_id;
                selectedCards.add(cardSelection);
            }
        }
        // selectedCards is a final-style field that is never null, so only the empty check
        // matters; clearing the selection blanks the shown discount without making a request.
        if (selectedCards==null||selectedCards.size()==0){
            cardId="0";
            pendingPay=true;
            arriveMoneyView.setText("");

        }else {

            // Only the first selected card is applied, and pendingPay is cleared so its reply just
            // refreshes the shown discount.
            cardId=selectedCards.get(0).cardId;
            pendingPay=false;
            Buffer_CircleDialog.showProgressWithTouch(GalraNixCardActivity.this,"",true,false,null);
            cardPresenter.applyCoupon(orderNo,cardId);
        }


    }
}
