/*
 * Shows the coupons usable for the order in the "order_no" extra and returns the chosen one to the
 * caller through the activity result. initData requests coupon/order-card with the stored access
 * token and the order number, appends the parsed cards to the shared list behind CardAdapter, or
 * swaps to the empty layout when the server reports none. The adapter calls back into onSelect or
 * onDeselect; cardId tracks the current choice, with "0" meaning no card. On back, a result is set
 * only when cardId is "0", so the caller learns of a deselection; otherwise no result is set.
 */
package com.dalvera.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.dalvera.user.R;
import com.dalvera.user.adapter.CardAdapter;
import com.dalvera.user.application.App;
import com.dalvera.user.base.BaseStatusBarActivity;
import com.dalvera.user.bean.UserCardBean;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.utils.ToastUtils;
import com.dalvera.user.utils.AppUtils;

import app.config.ApiConfig;
import app.callback.StringCallback;

import app.http.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCanUserCardActivity extends BaseStatusBarActivity implements View.OnClickListener, CardAdapter.CardSelectListener {
	private RelativeLayout backButton;
	private TextView titleView;
	private RecyclerView recyclerView;

	private LinearLayoutManager layoutManager;
	private CardAdapter cardAdapter;
	private List<UserCardBean> cards = new ArrayList<>();
	private LinearLayout emptyLayout;
	/**
	 * Order whose usable coupons are requested.
	 */
	private String orderNo;
	/**
	 * Card chosen so far, from the "card_id" extra and then from adapter callbacks; "0" means
	 * none.
	 */
	private String cardId;
	@Override
	protected int getLayoutID() {
		return R.layout.activity_user_canuse_card;
	}

	@Override
	protected void initData() {
		this.orderNo = this.getIntent().getStringExtra("order_no");
		this.cardId = this.getIntent().getStringExtra("card_id");
		int code = this.getIntent().getIntExtra("code",0);
		// The adapter shares the cards list, so later addAll plus notifyDataSetChanged is enough
		// to refresh it; it also receives the current cardId.
		cardAdapter = new CardAdapter(this,cards,this.cardId);
		cardAdapter.setListener(this);
		recyclerView.setAdapter(cardAdapter);
		titleView.setText("优惠券");

		Buffer_CircleDialog.showProgressWithTouch(this, getString(R.string.data_loading), true, false,null);
		HashMap<String,String> params = new HashMap<>();
		params.put("access_token", AppUtils.PrefsHelper.getString("key","0"));
		params.put("order_no", orderNo);
		ApiRequest.postWithRetry(ApiConfig.apiV1 + "coupon/order-card", params, new StringCallback() {
			@Override
			public void onSuccess(String response) {
				try {
					// The progress dialog is closed first so it is dismissed even if parsing
					// throws.
					Buffer_CircleDialog.dismissProgress();
					JSONObject obj = new JSONObject(response);
					// Both status "200" and code "0" are needed before the data array is read.
					if (obj.optString("status").equals("200")) {
						if(obj.optString("code").equals("0")) {
							//有可用卡券
							List<UserCardBean> ds = new ArrayList<>();
							ds = JSON.parseArray(obj.optString("data").toString(), UserCardBean.class);
							// An empty or null array leaves the list unchanged; the empty layout
							// is only shown for code "90001".
							if (ds != null && ds.size() > 0) {
								cards.addAll(ds);
								cardAdapter.notifyDataSetChanged();
							}
						}else if(obj.optString("code").equals("90001")){
							//没有可用卡券
							recyclerView.setVisibility(View.GONE);
							emptyLayout.setVisibility(View.VISIBLE);
						}else{
							ToastUtils.showShortToast(UserCanUserCardActivity.this,obj.optString("message"));
						}
					} else {
						ToastUtils.showShortToast(UserCanUserCardActivity.this, obj.optString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String errMsg) {
				ToastUtils.showShortToast(UserCanUserCardActivity.this, errMsg);
				Buffer_CircleDialog.dismissProgress();
			}
		});


	}
	@Override
	protected void initView() {
		App.helper.addActivity(this);
		backButton = (RelativeLayout) findViewById(R.id.btn_back);
		titleView = (TextView) findViewById(R.id.top_title);
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		emptyLayout = (LinearLayout) findViewById(R.id.ll_empty);

		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
	}

	@Override
	protected void listener() {
		backButton.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		Intent intent=new Intent();
		// Only an explicit "no card" choice is reported back, as cardid "0".
		if (this.cardId !=null  && this.cardId.equals("0")){
			intent.putExtra("cardid", cardId);
			setResult(Activity.RESULT_OK, intent);
		}
		finish();

	}

	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		switch (v.getId()) {
			case R.id.btn_back:{
				// Same result rule as the back key.
				if (this.cardId !=null  && this.cardId.equals("0")){
					intent.putExtra("cardid", cardId);
					setResult(Activity.RESULT_OK, intent);
				}
				finish();
				break;
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.helper.removeActivity(this);
	}

	@Override
	public void onSelect(UserCardBean bean) {
		cardId = bean.card_id;
		Intent intent=new Intent();
		intent.putExtra("price", bean.price);
		intent.putExtra("cardid", bean.card_id);
		intent.putExtra("name", bean.name);
		intent.putExtra("type", bean.type);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public void onDeselect() {
		// Marks the choice as cleared, which makes leaving by back return cardid "0".
		cardId = "0";

	}
}
