/*
 * Shows the user's coupons as a paged list. loadCoupons posts the stored token and pageIndex to
 * coupon/index and appends each page's list to couponList, which CouponAdapter displays. A scroll
 * that settles on the last item shows the loading footer and, unless a load is already pending,
 * schedules the next page one second later through handler. loadingMore guards that scheduling and
 * both callbacks clear it. pageIndex advances only after a page is appended, so a failed page is
 * requested again on the next scroll.
 */
package com.dalvera.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.dalvera.user.R;
import com.dalvera.user.adapter.CouponAdapter;
import com.dalvera.user.bean.PostDataBean;
import com.dalvera.user.bean.UserCardBean;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.ToastUtils;

import app.config.ApiConfig;
import app.http.ApiRequest;
import app.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated

public class CouponListActivity extends AppCompatActivity implements View.OnClickListener {
	private RelativeLayout backLayout;

	private RelativeLayout historyLayout;

	private LinearLayoutManager layoutManager;

	RecyclerView recyclerView;
	private CouponAdapter adapter;
	/**
	 * Updated on every onScrolled call. The idle check compares it with the adapter's item count.
	 */
	private int lastVisiblePosition;
	/**
	 * Set when a delayed load is scheduled and cleared by both callbacks. This stops repeated
	 * scroll stops from queuing several requests for the same page.
	 */
	boolean loadingMore;

	/**
	 * The next page to request, starting at 1. Only a page that is appended moves it forward.
	 */
	int pageIndex = 1;

	List<UserCardBean> coupons = new ArrayList<UserCardBean>();

	private String orderId = "";

	private LinearLayout emptyLayout;

	private TextView tipView;

	private List<UserCardBean> couponList = new ArrayList<UserCardBean>();
	private List<UserCardBean> pageCoupons = new ArrayList<UserCardBean>();

	private void initData() {

		pageIndex = 1;
		loadCoupons();

	}

	private void initView() {
		historyLayout = (RelativeLayout) findViewById(R.id.ll_history_list);
		adapter = new CouponAdapter(this, couponList, "", 2);
		orderId = getIntent().getStringExtra("orderid");
		// An absent extra is normalised to an empty string.
		if (orderId == null) {
			orderId = "";
		}
		backLayout = (RelativeLayout) findViewById(R.id.btn_back);
		backLayout.setOnClickListener(this);
		recyclerView = (RecyclerView) findViewById(R.id.lsv);
		recyclerView.setAdapter(adapter);
		emptyLayout = (LinearLayout) findViewById(R.id.ll_none);
		tipView = (TextView) findViewById(R.id.tv_tip);
		layoutManager = new LinearLayoutManager(getApplicationContext());
		recyclerView.setLayoutManager(layoutManager);
	}

	private boolean isLightColor(int color) {
		return ColorUtils.calculateLuminance(color) >= 0.5;
	}

	private void bindListeners() {
		backLayout.setOnClickListener(this);
		historyLayout.setOnClickListener(this);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				Log.d("test", "StateChanged = " + newState);
				//空闲状态  RecyclerVier滑到底部
				if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 1 == adapter.getItemCount()) {
					adapter.setFootText(getString(R.string.data_loading));
					adapter.setFootVisible(true);
					if (!loadingMore) {
						loadingMore = true;
						// The load runs one second later on handler. onDestroy removes it if the
						// screen closes first.
						handler.postDelayed(new Runnable() {
							public void run() {

								loadCoupons();
								Log.d("test", "load more completed");
							}
						}, 1000);
					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

			}
		});

	}

	private void loadCoupons() {
		// Only page 1 shows the blocking progress dialog. Later pages rely on the footer.
		if (pageIndex == 1) {
			Buffer_CircleDialog.showProgress(this, "", true, null);
		}
		HashMap<String, String> paramsMap = new HashMap<>();
		paramsMap.put("access_token", AppUtils.PrefsHelper.getString("key", ""));
		paramsMap.put("page", String.valueOf(pageIndex));
		ApiRequest.postWithRetry(ApiConfig.apiV1 + "coupon/index", paramsMap, new StringCallback() {
			@Override
			public void onSuccess(String response) {
				loadingMore = false;
				try {
					if (Buffer_CircleDialog.isProgressShowing()) {
						Buffer_CircleDialog.dismissProgress();
					}

					JSONObject json = new JSONObject(response);
					String code = json.optString("code");
					String message = json.optString("message");
					JSONObject data = json.optJSONObject("data");
					if (code.equals("0")) {
						JSONObject pageJsonDatas = data.optJSONObject("pagination");
						data.optJSONArray("list");
						// Example with pageCount 3: pages 1 to 3 are appended and pageIndex
						// becomes 4. The next request for page 4 then shows "no more" in the
						// footer. A pageCount of 0 shows the empty view instead.
						if (pageJsonDatas.optInt("pageCount", 0) == 0) {
							emptyLayout.setVisibility(View.VISIBLE);
							recyclerView.setVisibility(View.GONE);
							tipView.setText("");
						} else if (pageIndex <= pageJsonDatas.optInt("pageCount", 0)) {
							if (!TextUtils.isEmpty(data.optString("list"))) {
								// couponList already holds references to the previous page's
								// items, so clearing this list does not remove them from the
								// display. parseArray then supplies a new list.
								pageCoupons.clear();
								pageCoupons = JSON.parseArray(data.optString("list"), UserCardBean.class);
								couponList.addAll(pageCoupons);
								adapter.notifyDataSetChanged();
								pageIndex++;
								PostDataBean postDataBean = new PostDataBean();
								postDataBean.setEnterType(1);
								postDataBean.setMessage(pageJsonDatas.optString("totalCount"));
							} else {
								emptyLayout.setVisibility(View.VISIBLE);
								recyclerView.setVisibility(View.GONE);
								tipView.setText("");
							}

						} else if (pageIndex > pageJsonDatas.optInt("pageCount", 0)) {
							adapter.setFootVisible(true);

							adapter.setFootText("没有更多内容了!");
						}
					} else if (code.equals("90001")) {
						emptyLayout.setVisibility(View.VISIBLE);
						recyclerView.setVisibility(View.GONE);
						tipView.setText("");
					} else if (code.equals("92000")) {
						ToastUtils.showShortToast(CouponListActivity.this, message);
					} else {
						emptyLayout.setVisibility(View.VISIBLE);
						recyclerView.setVisibility(View.GONE);
						tipView.setText(message);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.showShortToast(CouponListActivity.this, "");
				}
			}

			@Override
			public void onError(String error) {
				loadingMore = false;
				if (Buffer_CircleDialog.isProgressShowing()) {
					Buffer_CircleDialog.dismissProgress();
				}
				ToastUtils.showShortToast(CouponListActivity.this, error);
			}
		});
	}

	/**
	 * Created on the main thread during construction, so delayed loads run on the main looper and
	 * can touch views.
	 */
	Handler handler = new Handler() {
	};

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		int id=v.getId();
		switch (id) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.ll_history_list:
			intent.setClass(this, CouponHistoryActivity.class);
			startActivity(intent);
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_list);
		setStatusBar(getResources().getColor(R.color.white));
		initView();
		initData();
		bindListeners();
	}

	@Override
	protected void onDestroy() {
		// Drops any pending delayed load, so loadCoupons does not run after the activity is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Same status bar handling as CouponHistoryActivity: nothing happens below API 23, and white
	 * gives dark icons through the luminance check.
	 */
	protected void setStatusBar(int color) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().setStatusBarColor(color);
			if (isLightColor(color)) {
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//设置状态栏文字颜色
			} else {
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			}
		}
	}
}
