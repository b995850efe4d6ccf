/*
 * Shows the detail of one merchant wallet bill, picked by the "bill_id" extra of the launching
 * intent. onCreate binds the annotated views with ButterKnife and tints the status bar white, and
 * then initData posts the token and bill id to the biz-bill-detail endpoint. On a "0" reply,
 * fastjson parses the income object into a bean, which fills the views, and the bean's icon value
 * picks one of three layouts. For "3" the recharge rows are shown and the order area is hidden.
 * For "5" and "7" the order area is filled from an optional order object, and "7" also recolors
 * the deal-type text. Back and service taps go through onViewClicked.
 */
package com.dalvera.user.activity.GalraNix;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.dalvera.user.R;
import com.dalvera.user.activity.CommonProblemActivity;
import com.dalvera.user.bean.BizIncomeDetailBean;
import com.dalvera.user.bean.BizOrderDetailBean;
import com.dalvera.user.utils.AppUtils;

import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BizBillDetailActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The view fields below are filled by ButterKnife.bind in onCreate and set back to null by the
     * binding's unbind, so they are only usable between those two calls.
     */
    @BindView(R.id.btn_back)
    RelativeLayout btnBack;
    @BindView(R.id.tv_type)
    TextView tvType;
    @BindView(R.id.tv_money)
    TextView tvMoney;
    @BindView(R.id.tv_deal_type)
    TextView tvDealType;
    @BindView(R.id.tv_create_time)
    TextView tvCreateTime;
    @BindView(R.id.tv_deal_no)
    TextView tvDealNo;
    @BindView(R.id.tv_business_no)
    TextView tvBusinessNo;
    @BindView(R.id.tv_order_type)
    TextView tvOrderType;
    @BindView(R.id.tv_order_no)
    TextView tvOrderNo;
    @BindView(R.id.tv_order_time)
    TextView tvOrderTime;
    @BindView(R.id.tv_order_money)
    TextView tvOrderMoney;
    @BindView(R.id.tv_pay_money)
    TextView tvPayMoney;
    @BindView(R.id.tv_service)
    TextView tvService;

    @BindView(R.id.rl_business_no)
    RelativeLayout rlBusinessNo;
    @BindView(R.id.ll_area_3)
    LinearLayout llArea3;
    @BindView(R.id.ll_view)
    View llView;

    @BindView(R.id.img_type)
    ImageView imgType;
    @BindView(R.id.rl_deal_no)
    RelativeLayout rlDealNo;

    @BindView(R.id.tv_recharge_status)
    TextView tvRechargeStatus;
    @BindView(R.id.rl_recharge_status)
    RelativeLayout rlRechargeStatus;
    @BindView(R.id.tv_coupon)
    TextView tvCoupon;
    @BindView(R.id.rl_coupon)
    RelativeLayout rlCoupon;

    @BindView(R.id.tv_recharge_text)
    TextView tvRechargeText;
    @BindView(R.id.rl_recharge_text)
    RelativeLayout rlRechargeText;

    /**
     * Replaced in initData by the intent extra; getStringExtra gives null when the extra is
     * absent.
     */
    private String billId = "";
    /**
     * Copied from the income bean and compared with "3", "5" and "7" to choose which sections and
     * icon to show.
     */
    private String iconType = "";
    /**
     * Beans parsed from the latest successful reply; orderDetail is set only for icon "5" or "7"
     * when the reply carries an order object.
     */
    private BizIncomeDetailBean incomeDetail;
    private BizOrderDetailBean orderDetail;


    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biz_bill_detail);
        // Binding must follow setContentView, which creates the views, and precede initData,
        // because the reply handler writes to the bound fields.
        ButterKnife.bind(this);

        // White goes through setStatusBar, where its luminance of 1.0 selects the light status bar
        // style.
        setStatusBar(getResources().getColor(R.color.white));

        initView();
        initData();
        refreshData();
    }

    private void refreshData() {

    }

    private void initData() {
        Intent data = this.getIntent();
        // A null id from a missing extra is still put into the request map as b_id.
        billId = data.getStringExtra("bill_id");

        //加载账单详情
        loadBillDetail(billId);
    }

    private void loadBillDetail(String bId) {

        HashMap<String,String> map = new HashMap<>();
        map.put("access_token", AppUtils.PrefsHelper.getString("key",""));
        map.put("b_id",bId);

        ApiRequest.postWithRetry(ApiConfig.apiV1+ "wallet/biz-bill-detail", map, new StringCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jsonObject  = new JSONObject(data);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    // Views change only on code "0"; other codes, parse errors and onError leave
                    // the layout as inflated.
                    if (code.equals("0")){
                        JSONObject value = jsonObject.optJSONObject("data");
                        // The org.json object is turned back into text so that fastjson can map it
                        // onto BizIncomeDetailBean.
                        incomeDetail = JSON.parseObject(value.optJSONObject("income").toString(),BizIncomeDetailBean.class);
                        //加载资金流水收入详情
                        tvDealType.setText(incomeDetail.getCurrent_satus());
                        tvCreateTime.setText(incomeDetail.getCreate_time());
                        // With no trade number, the deal-number row is hidden and the
                        // business-number row is shown; otherwise the deal row is shown and the
                        // business row keeps the visibility it had.
                        if (incomeDetail.getTrade_no() == null){
                            rlDealNo.setVisibility(View.GONE);
                            rlBusinessNo.setVisibility(View.VISIBLE);
                        }else {
                            rlDealNo.setVisibility(View.VISIBLE);
                            tvDealNo.setText(incomeDetail.getTrade_no());
                        }

                        // The business number is set in every case; for icon "3" its row is hidden
                        // further down.
                        tvBusinessNo.setText(incomeDetail.getTransaction_no());

                        iconType = incomeDetail.getIcon();
                        tvType.setText(incomeDetail.getTitle());
                        tvMoney.setText(incomeDetail.getMoney());

                        // Only "3", "5" and "7" change the icon and sections; any other icon value
                        // keeps the layout's defaults for them.
                        if (iconType.equals("3")){
                            //充值
                            imgType.setImageResource(R.drawable.rechargeaccount_icon);
                            rlRechargeStatus.setVisibility(View.VISIBLE);
                            tvRechargeStatus.setText(incomeDetail.getRecharge_status());

                            // The recharge text row appears only when the bean has non-null text;
                            // otherwise it keeps its layout visibility.
                            if (incomeDetail.getRecharge_text() != null){
                                rlRechargeText.setVisibility(View.VISIBLE);
                                tvRechargeText.setText(incomeDetail.getRecharge_text());
                            }

                            // Recharge bills hide the business-number row and also the whole order
                            // area, along with ll_view.
                            rlBusinessNo.setVisibility(View.GONE);
                            llArea3.setVisibility(View.GONE);
                            llView.setVisibility(View.GONE);

                        }else if (iconType.equals("5")){
                            //支付账单
                            imgType.setImageResource(R.drawable.payorderlist_icon);
                            // Without an order object, the order area and ll_view are hidden
                            // instead of being shown empty.
                            if (value.optJSONObject("order") != null){
                                orderDetail = JSON.parseObject(value.optJSONObject("order").toString(), BizOrderDetailBean.class);
                                //加载订单详情
                                tvOrderType.setText(orderDetail.getOrder_name());
                                tvOrderNo.setText(orderDetail.getOrder_no());
                                tvOrderTime.setText(orderDetail.getOrder_time());
                                // Amounts get the yuan sign and a space, so an order_amount of
                                // 12.5 shows as "￥ 12.5".
                                tvOrderMoney.setText("￥ "+orderDetail.getOrder_amount());
                                tvPayMoney.setText("￥ "+orderDetail.getAmount_payable());
                                // The coupon row shows only for a non-null discount, written as a
                                // deduction; a discount of 3 shows as "- ￥ 3".
                                if (orderDetail.getDiscount() != null){
                                    rlCoupon.setVisibility(View.VISIBLE);
                                    tvCoupon.setText("- ￥ "+orderDetail.getDiscount());
                                }else {
                                    rlCoupon.setVisibility(View.GONE);
                                }

                            }else {
                                llArea3.setVisibility(View.GONE);
                                llView.setVisibility(View.GONE);
                            }

                        }else if (iconType.equals("7")){
                            //取消
                            imgType.setImageResource(R.drawable.cancelorderlist_icon);
                            // Cancelled bills recolor only the deal-type text; the order area is
                            // then filled in the same way as for "5".
                            tvDealType.setTextColor(Color.parseColor("#FE3030"));
                            if (value.optJSONObject("order") != null){
                            orderDetail = JSON.parseObject(value.optJSONObject("order").toString(), BizOrderDetailBean.class);
                            //加载订单详情
                            tvOrderType.setText(orderDetail.getOrder_name());
                            tvOrderNo.setText(orderDetail.getOrder_no());
                            tvOrderTime.setText(orderDetail.getOrder_time());
                            tvOrderMoney.setText("￥ "+orderDetail.getOrder_amount());
                            tvPayMoney.setText("￥ "+orderDetail.getAmount_payable());
                            if (orderDetail.getDiscount() != null){
                                rlCoupon.setVisibility(View.VISIBLE);
                                tvCoupon.setText("- ￥ "+orderDetail.getDiscount());
                            }else {
                                rlCoupon.setVisibility(View.GONE);
                            }
                            }else {
                                llArea3.setVisibility(View.GONE);
                                llView.setVisibility(View.GONE);
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {

            }
        });


    }

    public void setStatusBar(int color) {
        // Coloring happens only on API level 23 (M) and later; older devices keep the bar their
        // theme gives.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            // The window must draw system bar backgrounds and must not be translucent, or
            // setStatusBarColor shows no visible change.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(color);
            // setSystemUiVisibility replaces the whole flag set, so each branch also clears
            // whatever flags the other branch set.
            if (isLightColor(color)){
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }

        }
    }

    private boolean isLightColor(int color) {
        // calculateLuminance returns a value from 0 to 1; white gives 1.0 and black gives 0.0, so
        // 0.5 splits light backgrounds, which need dark icons, from dark ones.
        return androidx.core.graphics.ColorUtils.calculateLuminance(color) >= 0.5;
    }

    private void initView() {

    }


    /**
     * ButterKnife sends taps on both ids here; tv_service opens the common problem screen without
     * finishing this one, so Back returns to the bill.
     */
    @OnClick({R.id.btn_back, R.id.tv_service})
    public void onViewClicked(View view) {

        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_service:
                //跳转到常见问题界面
                intent.setClass(BizBillDetailActivity.this, CommonProblemActivity.class);
                startActivity(intent);
                break;
        }
    }
}
