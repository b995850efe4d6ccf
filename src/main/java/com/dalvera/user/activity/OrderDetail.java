/*
 * Shows one order's details fetched from the server and lets the user act on it. initData reads
 * the order id from the launching Intent and may open the comment screen at once. It then calls
 * loadOrderDetail, whose success callback fills the views and the string fields (status, payWay,
 * orderContent, shopId and others) that onClick later forwards to the pay, complaint and comment
 * screens. When the order's way is "1", the content view becomes a play button. onClick then
 * drives an AudioPlayer through a small state machine held in readyToPlay, playable and paused,
 * which the player's completion listener resets.
 */
package com.dalvera.user.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvera.user.R;
import com.dalvera.user.base.BaseActivity;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.AudioPlayer;
import com.dalvera.user.utils.ToastUtils;

import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;

import java.util.HashMap;

import org.json.JSONObject;
import org.w3c.dom.Comment;

public class OrderDetail extends BaseActivity implements View.OnClickListener
{
	private RelativeLayout backLayout;
	private Button confirmButton;
	private TextView orderNumberView;
	private TextView orderTimeView;
	private TextView contactNameView;
	private TextView contactPhoneView;
	private TextView shopNameView;
	private TextView shopAddressView;
	private TextView orderTypeView;
	private TextView serviceAddressView;
	private TextView orderContentView;
	private TextView orderMoneyView;
	private TextView budgetTimeView;
	private TextView commentView;
	private TextView payTypeView;
	private LinearLayout payTypeLayout;
	private ImageView telImage;
	private AudioPlayer audioPlayer;
	private RelativeLayout payLayout;
	private LinearLayout contactLayout;
	private AnimationDrawable playAnimation;

	/**
	 * Order id from the "orderid" extra; it is sent to the server and passed on to every screen
	 * this one opens.
	 */
	private String orderId;
	/**
	 * Order status from the server data; only loadOrderDetail's success callback assigns it, and
	 * onClick uses "1" to open payment and "3" to open a complaint.
	 */
	private String status;
	private String nodeName;
	private String categoryName;
	private String orderMoney;
	/**
	 * "1" means orderContent is an audio source to play rather than text to show.
	 */
	private String payWay;
	private String orderContent;
	private String commentStatus;
	private String shopName;
	private String shopId;

	/**
	 * Set to 1 after the first successful load and never raised beyond that.
	 */
	private int dataLoadCount = 0;
	/**
	 * Playback flags: readyToPlay stays true until the first tap starts loading the audio, paused
	 * tracks whether a later tap has paused it, and the completion listener sets all three back to
	 * idle.
	 */
	private boolean readyToPlay = true;
	private boolean playable = true;
	private boolean paused = false;
	@Override
	protected int getLayoutID() {
		return R.layout.order_detail;
	}

	@Override
	protected void initView() {
		backLayout = (RelativeLayout) this.findViewById(R.id.btn_back);
		backLayout.setOnClickListener(this);
		confirmButton = (Button) this.findViewById(R.id.btn_confirm);
		confirmButton.setOnClickListener(this);
		orderNumberView = (TextView) this.findViewById(R.id.tv_ddbh);
		orderTimeView = (TextView) this.findViewById(R.id.tv_xdsj);
		contactNameView = (TextView) this.findViewById(R.id.tv_lxr);
		contactPhoneView = (TextView) this.findViewById(R.id.tv_lxdh);
		shopNameView = (TextView) this.findViewById(R.id.tv_sjmc);
		shopAddressView = (TextView) this.findViewById(R.id.tv_sjdz);
		orderTypeView = (TextView) this.findViewById(R.id.tv_ddlx);
		serviceAddressView = (TextView) this.findViewById(R.id.tv_fwdz);
		orderContentView = (TextView) this.findViewById(R.id.tv_ddnr);
		orderMoneyView = (TextView) this.findViewById(R.id.tv_djje);
		budgetTimeView = (TextView) this.findViewById(R.id.tv_yjsj);
		commentView = (TextView) this.findViewById(R.id.txt_comment);
		payTypeView=(TextView)this.findViewById(R.id.pay_type);
		payTypeLayout=(LinearLayout)this.findViewById(R.id.ll_paytype);
		telImage = (ImageView) this.findViewById(R.id.biddetail_tel);
		payLayout = (RelativeLayout) this.findViewById(R.id.relative_pay);
		contactLayout = (LinearLayout) this.findViewById(R.id.linear);
	}

	@Override
	protected void initData() {
		Intent dataIntent = getIntent();
		orderId = dataIntent.getStringExtra("orderid");
		// Created before any tap so that onClick can always reach audioPlayer.player.
		audioPlayer = new AudioPlayer(null);
		boolean trackState = dataIntent.getBooleanExtra("openComment", false);
		// With "openComment" true the comment screen is started on top straight away; the Class
		// object travels through the Bundle as a Serializable under "jumpactivity". The order
		// details below still load behind it.
		if (trackState) {
			Intent CommentIntent = new Intent(this.getApplicationContext(), CommentActivity.class);
			CommentIntent.putExtra("orderid", orderId);
			Bundle bundle = new Bundle();//利用Bundle跳转页面
			bundle.putSerializable("jumpactivity", OrderIndexActivity.class);
			CommentIntent.putExtras(bundle);
			startActivity(CommentIntent);
		}
		// Status "1" turns the confirm button into a pay button and "3" into a complaint button;
		// any other value only recolours the pay bar.
		if ("1".equals(status)) {
			payLayout.setVisibility(View.VISIBLE);
			confirmButton.setText(getResources().getString(R.string.go_pay));
		} else if("3".equals(status)){
			payLayout.setVisibility(View.VISIBLE);
			confirmButton.setText(getResources().getString(R.string.go_complain));
			// For status "3" the comment link is shown only when commentStatus is "4"; tapping it
			// opens CommentActivity with the order id and shop name.
			if (commentStatus.equals("4")) {
				commentView.setVisibility(View.VISIBLE);
				commentView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent mIntent = new Intent(OrderDetail.this, CommentActivity.class);
						mIntent.putExtra("orderid", orderId);
						mIntent.putExtra("shops_name", shopName);
						OrderDetail.this.startActivity(mIntent);
					}
				});
			}
		}else {
			payLayout.setBackgroundColor(getResources().getColor(R.color.app_bg_color));
		}
		loadOrderDetail();
	}

	@Override
	protected void listener() {
		orderContentView.setOnClickListener(this);
		telImage.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) 
	{
		Intent mIntent = new Intent();
		switch(view.getId())
		{
		case R.id.btn_back:
			this.finish();
			break;
		// Does nothing unless status is "1" or "3", values that loadOrderDetail sets from the
		// server.
		case R.id.btn_confirm:
			if("1".equals(status)) {
				mIntent.setClass(OrderDetail.this, UserOrderPay.class);
				mIntent.putExtra("orderid", orderId);
				// The shop name is read back from its view, so it is whatever the last load
				// displayed.
				mIntent.putExtra("user_name", shopNameView.getText().toString());
				mIntent.putExtra("catetype", categoryName);
				mIntent.putExtra("ordermoney", orderMoney);
				mIntent.putExtra("type", status);
				mIntent.putExtra("way",payWay);
				mIntent.putExtra("content", orderContent);
				startActivity(mIntent);
			}
			else if("3".equals(status)){
				mIntent.setClass(OrderDetail.this, Complain.class);
				mIntent.putExtra("comid", orderId);
				mIntent.putExtra("way",payWay);
				mIntent.putExtra("shops_id", shopId);
				startActivity(mIntent);
			}
			break;
		case R.id.biddetail_tel:
			// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
			Intent phone = new Intent(Intent.ACTION_DIAL);
			phone.setData(Uri.parse("tel:" + contactPhoneView.getText().toString().trim()));
			startActivity(phone);
			break;
		case R.id.tv_ddnr:
			// Only audio orders react; for text orders loadOrderDetail made this view
			// non-clickable.
			if("1".equals(payWay)) {
				// First tap: swap in the frame animation, start it, and prepare orderContent off
				// the main thread. Later taps alternate pause and resume while playable, e.g. tap
				// 2 pauses, tap 3 resumes, tap 4 pauses again.
				if (readyToPlay ) {
					readyToPlay= false;
					orderContentView.setBackgroundResource(R.drawable.animation);
					playAnimation = (AnimationDrawable)orderContentView.getBackground();
					playAnimation.start();
					new Thread(new Runnable() {
						@Override
						public void run(){
							audioPlayer.prepareSource(orderContent);
						}
					}).start();
				}else if (playable && !paused) {
					paused = true;
					playAnimation.stop();
					audioPlayer.player.pause();
				}else if(playable && paused){
					paused = false;
					audioPlayer.player.start();
					playAnimation.start();
				}
				// Registered again on every tap. When playback ends it stops the animation,
				// restores the idle play icon and resets the flags, so the next tap starts over in
				// the first branch.
				audioPlayer.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer arg0) {
						playAnimation.stop();
						readyToPlay =true;
						playable=true;
						paused=false;
						orderContentView.setBackgroundResource(R.drawable.play3);
					}
				});
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 获取订单详情数据
	 */
	private void loadOrderDetail() {
		// Non-cancellable progress dialog; both callbacks dismiss it before doing anything else.
		Buffer_CircleDialog.showProgress(this, "加载中..", false, null);
		HashMap<String, String> hashmap = new HashMap<String, String>();
		// The request carries the stored "key" preference (empty if absent) and the order id.
		hashmap.put("key", AppUtils.PrefsHelper.getString("key", ""));
		hashmap.put("orderid", orderId);
		ApiRequest.postWithToken(ApiConfig.userApiDefault + "/order/userget", hashmap, new StringCallback() {

			@Override
			public void onSuccess(String response) {
				Buffer_CircleDialog.dismissProgress();
				try {
					JSONObject jsonObject = new JSONObject(response);
					String ret = jsonObject.getString("status");
						// A top-level status of "0" marks success; any other value leaves the
						// screen unchanged and shows no message.
						if (ret.equals("0")) {
							JSONObject data = new JSONObject(jsonObject.getString("data"));
							String paylx=data.getString("paylx");
							// Maps the server's paylx to a display case: "0"→0, "1"→2, "2"→1,
							// "3"→3, "4"→4. For example, paylx "1" gives pw 2 and shows balance
							// payment. Any other code keeps pw at -1, which matches no case, so
							// the payment row is left untouched.
							int pw=-1;
							switch (paylx)
							{
								case "0":pw=0;
									break;
								case "1":pw=2;
									break;
								case "2":pw=1;
									break;
								case "3":pw=3;
									break;
								case "4":pw=4;
									break;
							}
							switch (pw)
							{
								case 0:

									payTypeLayout.setVisibility(View.GONE);
									payTypeView.setText("订单未完成");
									break;
								case 1:
									payTypeLayout.setVisibility(View.VISIBLE);
									payTypeView.setText("现金支付");
									break;
								case 2:
									payTypeLayout.setVisibility(View.VISIBLE);
									payTypeView.setText("余额支付");
									break;
								case 3:
									payTypeLayout.setVisibility(View.VISIBLE);
									payTypeView.setText("支付宝支付");
									break;
								case 4:
									payTypeLayout.setVisibility(View.VISIBLE);
									payTypeView.setText("微信支付");
									break;
							}
							payWay = data.optString("way");
							orderContent = data.optString("content");
							// The data's "status" feeds both commentStatus and status, so after a
							// load they hold the same value.
							commentStatus = data.optString("status");
							status = data.optString("status");
							shopName = data.optString("shops_name");
							orderNumberView.setText(data.getString("orderid"));
							orderTimeView.setText(data.getString("create_time"));
							contactNameView.setText(data.getString("s_name"));
							contactPhoneView.setText(data.getString("s_mobile"));
							shopNameView.setText(data.getString("shops_name"));
							shopAddressView.setText(data.getString("shops_address"));
							orderMoneyView.setText(data.getString("money") + "");
							// The value is divided by 60 with integer division, e.g. "150" → 2 →
							// "2分钟". A non-numeric value throws, the catch below swallows it, and
							// the fields after this line keep their old values.
							int time = Integer.parseInt(data.getString("budgettime"));
							budgetTimeView.setText(time / 60 + "分钟");
							// getString turns a JSON null into the text "null", so the contact
							// block is made visible only when a real name is present.
							if (!data.getString("s_name").equals("null")) {
								contactLayout.setVisibility(View.VISIBLE);
							}
							nodeName = data.getString("n_name");
							categoryName = data.getString("catename");
							orderMoney = data.getString("money");
							shopId = data.getString("shops_id");
							orderTypeView.setText(data.getString("catename"));
							serviceAddressView.setText(data.getString("n_address"));
							// Way "1" shows the play icon and enables taps; otherwise the content
							// is shown as plain text and the view stops reacting to taps.
							if (data.getString("way").equals("1")) {
								orderContentView.setBackgroundResource(R.drawable.play3);
								orderContentView.setClickable(true);
							} else {
								orderContentView.setText(data.getString("content"));
								orderContentView.setClickable(false);
							}
							if (dataLoadCount == 0) {
								dataLoadCount++;
							}
						}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String msg) {
				Buffer_CircleDialog.dismissProgress();
				showToast("获取数据失败！");
			}
		});
	}

	private void showToast(String msg) {
		ToastUtils.showShortToast(OrderDetail.this, msg);
	}
}
