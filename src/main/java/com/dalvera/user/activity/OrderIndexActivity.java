/*
 * Hosts the user's order lists as five tabs inside R.id.content: 0 in progress, 1 awaiting
 * confirmation, 2 finished, 3 cancelled and 4 awaiting payment. selectTab is the single switch
 * point: it hides the previous tab's fragment through detachTabFragment, creates or shows the
 * target fragment under a fixed tag, and restyles the tab strip. initData recovers tagged
 * fragments the FragmentManager kept across recreation and picks the first tab from Intent extras.
 * EventBus events and push payloads, passed through onTransmitMessage and refreshHandler, ask
 * existing fragments to reload, and some also switch tab.
 */
package com.dalvera.user.activity;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalvera.user.R;
import com.dalvera.user.application.App;
import com.dalvera.user.base.BaseActivity;
import com.dalvera.user.bean.MessageEvent;
import com.dalvera.user.getui.GeTuiListenerHolder;
import com.dalvera.user.getui.TransmitMessageListener;
import com.dalvera.user.utils.AppUtils;
import com.igexin.sdk.message.GTTransmitMessage;

import app.order.OrderListFragment;
import app.order.OrderPayFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderIndexActivity extends BaseActivity implements View.OnClickListener,TransmitMessageListener
{
	/**
	 * Index of the visible tab; starts at 0 to match initData, which hides every recovered
	 * fragment except the ongoing one.
	 */
	private int currentTab=0;
	private OrderPayFragment publishTab;
	private TextView issueTextView;
	private TextView inHandTextView;
	private TextView cancelTextView;
	private TextView finishTextView;
	private TextView payTextView;
	private OrderListFragment ongoingTab;
	private OrderListFragment waitConfirmTab;
	private OrderListFragment cancelTab;
	private OrderListFragment finishedTab;
	private FragmentManager fragmentManager;
	private RelativeLayout backButton;
	private SharedPreferences preferences;
	private String nickname;
	/**
	 * Last parsed push payload; each message sent to refreshHandler carries its own reference as
	 * obj.
	 */
	private JSONObject pushPayload;
	private ImageView payUnderline;
	private ImageView issueUnderline;
	private ImageView inHandUnderline;
	private ImageView finishUnderline;
	private ImageView cancelUnderline;
	/**
	 * From the "is_driver" extra; "139" hides the payment tab and its underline everywhere on this
	 * screen.
	 */
	private String driverType;
	/**
	 * Name of the tab to open first, from the "unfinished_order" extra.
	 */
	private String unfinishedOrder="";


	@Override
	protected int getLayoutID() {
		return R.layout.order_index;
	}

	@Override
	protected void initView() {
		backButton = (RelativeLayout) this.findViewById(R.id.btn_back);
		issueTextView=(TextView)this.findViewById(R.id.txt_issue);
		inHandTextView=(TextView)this.findViewById(R.id.txt_haveinhand);
		cancelTextView=(TextView)this.findViewById(R.id.txt_cancel);
		finishTextView=(TextView)this.findViewById(R.id.txt_finish);
		payTextView=(TextView)this.findViewById(R.id.txt_pay);
		payUnderline = (ImageView) this.findViewById(R.id.iv_uline0);
		issueUnderline = (ImageView) this.findViewById(R.id.iv_uline1);
		inHandUnderline = (ImageView) this.findViewById(R.id.iv_uline2);
		finishUnderline = (ImageView) this.findViewById(R.id.iv_uline3);
		cancelUnderline = (ImageView) this.findViewById(R.id.iv_uline4);
	}

	@Override
	protected void initData() {
		fragmentManager = getSupportFragmentManager();
		// After recreation the FragmentManager may still hold fragments under these tags; reusing
		// them keeps a second copy from stacking in R.id.content. The tags must match the ones
		// selectTab adds.
		ongoingTab = (OrderListFragment) fragmentManager.findFragmentByTag("ongoing");
		waitConfirmTab = (OrderListFragment) fragmentManager.findFragmentByTag("wait_confirm");
		finishedTab = (OrderListFragment) fragmentManager.findFragmentByTag("finished");
		cancelTab = (OrderListFragment) fragmentManager.findFragmentByTag("cancel");
		publishTab = (OrderPayFragment) fragmentManager.findFragmentByTag("publish");
		// Recovered fragments other than ongoingTab are hidden, because selectTab only hides the
		// one at currentTab, which is 0 here.
		if (waitConfirmTab != null) {
			fragmentManager.beginTransaction().hide(waitConfirmTab).commitAllowingStateLoss();
		}
		if (finishedTab != null) {
			fragmentManager.beginTransaction().hide(finishedTab).commitAllowingStateLoss();
		}
		if (cancelTab != null) {
			fragmentManager.beginTransaction().hide(cancelTab).commitAllowingStateLoss();
		}
		if (publishTab != null) {
			fragmentManager.beginTransaction().hide(publishTab).commitAllowingStateLoss();
		}
		// Registers this activity, as a TransmitMessageListener, so that onTransmitMessage
		// receives push payloads.
		new GeTuiListenerHolder(this); //每次进入用户界面都监听透传消息
		preferences = getSharedPreferences("user", 0);
		driverType =getIntent().getStringExtra("is_driver");
		if (driverType!=null&&driverType.equals("139")){
			payTextView.setVisibility(View.GONE);
			payUnderline.setVisibility(View.GONE);
		}
		preferences.getString("id", "null"); // 读取id
		nickname = preferences.getString("nickname", "null");
		// Tab 0 is selected first; the extras below may switch again, and each switch commits its
		// own transaction.
		selectTab(0);
		unfinishedOrder = getIntent().getStringExtra("unfinished_order");
		// Maps the extra to a tab: "ongoing"→0, "waitConfirm"→1, "finished"→2, "cancel"→3,
		// "pubilish"→4; any other text stays on tab 0.
		if(unfinishedOrder != null && !unfinishedOrder.equals("")){
			if(unfinishedOrder.equals("ongoing")){
				selectTab(0);
			}
			else if(unfinishedOrder.equals("waitConfirm")){
				selectTab(1);
			}
			else if(unfinishedOrder.equals("finished")){
				selectTab(2);
			}
			else if(unfinishedOrder.equals("pubilish")){
				selectTab(4);
			}
			else if(unfinishedOrder.equals("cancel")){
				selectTab(3);
			}
		}
		// The guard stops a repeated initData on the same instance from registering twice;
		// onDestroy unregisters.
		if (!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}
		// A "WaitPay" extra of "wait_pay" opens the payment tab and overrides unfinished_order
		// because it runs last.
		String wait_pay=getIntent().getStringExtra("WaitPay");
		if(wait_pay!=null&&wait_pay.equals("wait_pay"))
		{
			selectTab(4);
		}
	}

	@Override
	protected void listener() {
		backButton.setOnClickListener(this);
		issueTextView.setOnClickListener(this);
		inHandTextView.setOnClickListener(this);
		cancelTextView.setOnClickListener(this);
		finishTextView.setOnClickListener(this);
		payTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Labels map to tab indices: pay→4, issue→0, haveinhand→1, finish→2, cancel→3.
		switch (v.getId()){
			case R.id.btn_back:
				this.finish();
				break;
			case R.id.txt_pay:
				selectTab(4);
				break;
			case R.id.txt_issue:
				selectTab(0);
				break;
			case R.id.txt_finish:
				selectTab(2);
				break;
			case R.id.txt_haveinhand:
				selectTab(1);
				break;
			case R.id.txt_cancel:
				selectTab(3);
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this activity from App.helper and stops EventBus delivery so no event reaches a
		// destroyed screen.
		App.helper.removeActivity(this);
		EventBus.getDefault().unregister(this);//解绑
	}

	/**
	 * Runs on the main thread, so it can touch fragments and views directly.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMoonEvent(MessageEvent event) {
		// Each code refreshes a fixed set of existing tabs: 2016 refreshes ongoing and opens tab
		// 0; 2034 refreshes ongoing and awaiting-confirmation and opens tab 1; 2011 refreshes
		// awaiting-confirmation and finished; 2019 reloads the payment tab and opens tab 4; 2012
		// refreshes all four list tabs. Tabs whose fragment is still null are skipped.
		switch (event.getStateCode()) {
			case 2016:
				if(ongoingTab != null) {
					ongoingTab.refresh();
				}
				selectTab(0);
				break;
			case 2034:
				if(ongoingTab != null) {
					ongoingTab.refresh();
				}
				if(waitConfirmTab != null) {
					waitConfirmTab.refresh();
				}
				selectTab(1);
				break;
			case 2011:
				if(waitConfirmTab != null) {
					waitConfirmTab.refresh();
				}
				if(finishedTab != null) {
					finishedTab.refresh();
				}
				break;
			case 2019:
				if(publishTab != null) {
					publishTab.refreshOrders();
				}
				selectTab(4);
				break;
			case 2012:
				if(ongoingTab != null) {
					ongoingTab.refresh();
				}
				if(waitConfirmTab != null) {
					waitConfirmTab.refresh();
				}
				if(cancelTab != null) {
					cancelTab.refresh();
				}
				if(finishedTab != null) {
					finishedTab.refresh();
				}
				break;
			case 1001:
				// Event 1001 carries the tab in message1 and the list position in message2. Tab 3
				// removes from the cancelled list and every other value removes from the finished
				// list; for example, (3, 5) removes item 5 of cancelTab.
				int tabId = (int) event.getMessage1(); // 要移除订单所在的选项卡
				int orderPosition = (int) event.getMessage2(); // 要移除订单所在位置
				if(tabId == 3) {
					cancelTab.removeItem(orderPosition);
				}
				else {
					finishedTab.removeItem(orderPosition);
				}
				break;
		}
	}

	/**
	 * Only queues a hide on the given transaction, which the caller commits. Nothing is hidden
	 * when the tab does not change or when the previous tab's fragment was never created.
	 */
	public void detachTabFragment(FragmentTransaction fragmentTransaction, int previousTab, int currentTab) {
		if(previousTab == currentTab) {
			return;
		}
		switch(previousTab) {
			case 0 : // 进行中
				if(ongoingTab == null) {
					return;
				}
				fragmentTransaction.hide(ongoingTab);
				break;
			case 1 : // 待确认
				if(waitConfirmTab == null) {
					return;
				}
				fragmentTransaction.hide(waitConfirmTab);
				break;
			case 2 : // 完成
				if(finishedTab == null) {
					return;
				}
				fragmentTransaction.hide(finishedTab);
				break;
			case 3 :  // 已取消
				if(cancelTab == null) {
					return;
				}
				fragmentTransaction.hide(cancelTab);
				break;
			case 4 : // 待支付
				if(publishTab == null) {
					return;
				}
				fragmentTransaction.hide(publishTab);
				break;
		}
	}

	public void selectTab(int tab) {
		// The chosen index is saved under "current_tab" before the switch, so it is stored even
		// when that tab is already showing.
		AppUtils.PrefsHelper.putInt("current_tab", tab);
		//1.获取一个FragmentTransaction
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		//2.先隐藏当前的Fragment
		detachTabFragment(fragmentTransaction, currentTab, tab);
		//3.判断用户点击的是那个Tab
		currentTab = tab;
		// Each case highlights its own label and underline, greys the rest, and adds the fragment
		// with its tag the first time or shows the existing one afterwards. For example, going
		// from tab 2 to tab 3 while cancelTab is null hides finishedTab, creates cancelTab with
		// index 3 and adds it as "cancel" in one transaction. The final commitAllowingStateLoss
		// does not throw when a switch comes after the state is saved, but such a switch may be
		// lost on restore.
		switch (tab) {
			case 0 : // 进行中
				// With driverType "139" the payment label stays gone in every case instead of
				// being greyed.
				if (driverType!=null&&driverType.equals("139")){
					payTextView.setVisibility(View.GONE);
					payUnderline.setVisibility(View.GONE);
				}else {
					payUnderline.setVisibility(View.INVISIBLE);
					payTextView.setTextColor(getResources().getColor(R.color.gray60));
				}
				issueUnderline.setVisibility(View.VISIBLE);
				inHandUnderline.setVisibility(View.INVISIBLE);
				finishUnderline.setVisibility(View.INVISIBLE);
				cancelUnderline.setVisibility(View.INVISIBLE);
				issueTextView.setTextColor(getResources().getColor(R.color.top_color));
				inHandTextView.setTextColor(getResources().getColor(R.color.gray60));
				finishTextView.setTextColor(getResources().getColor(R.color.gray60));
				cancelTextView.setTextColor(getResources().getColor(R.color.gray60));
				if (ongoingTab == null) {
					//如果fragment为空，则创建一个并添加到界面上
					ongoingTab = OrderListFragment.newInstance(0, nickname, driverType);
					fragmentTransaction.add(R.id.content, ongoingTab, "ongoing");
				} else {
					//如果Fragment不为空，则直接将它显示出来
					fragmentTransaction.show(ongoingTab);
				}
				break;
			case 1 : // 待确认
				if (driverType!=null&&driverType.equals("139")){
					payTextView.setVisibility(View.GONE);
					payUnderline.setVisibility(View.GONE);
				}else {
					payUnderline.setVisibility(View.INVISIBLE);
					payTextView.setTextColor(getResources().getColor(R.color.gray60));
				}
				issueUnderline.setVisibility(View.INVISIBLE);
				inHandUnderline.setVisibility(View.VISIBLE);
				finishUnderline.setVisibility(View.INVISIBLE);
				cancelUnderline.setVisibility(View.INVISIBLE);
				issueTextView.setTextColor(getResources().getColor(R.color.gray60));
				inHandTextView.setTextColor(getResources().getColor(R.color.top_color));
				finishTextView.setTextColor(getResources().getColor(R.color.gray60));
				cancelTextView.setTextColor(getResources().getColor(R.color.gray60));
				if (waitConfirmTab == null) {
					//如果fragment为空，则创建一个并添加到界面上
					waitConfirmTab = OrderListFragment.newInstance(1, nickname, driverType);
					fragmentTransaction.add(R.id.content, waitConfirmTab, "wait_confirm");
				} else {
					//如果Fragment不为空，则直接将它显示出来
					fragmentTransaction.show(waitConfirmTab);
				}
				break;
			case 2 : // 完成
				if (driverType!=null&&driverType.equals("139")){
					payTextView.setVisibility(View.GONE);
					payUnderline.setVisibility(View.GONE);
				}else {
					payUnderline.setVisibility(View.INVISIBLE);
					payTextView.setTextColor(getResources().getColor(R.color.gray60));
				}
				issueUnderline.setVisibility(View.INVISIBLE);
				inHandUnderline.setVisibility(View.INVISIBLE);
				finishUnderline.setVisibility(View.VISIBLE);
				cancelUnderline.setVisibility(View.INVISIBLE);
				issueTextView.setTextColor(getResources().getColor(R.color.gray60));
				inHandTextView.setTextColor(getResources().getColor(R.color.gray60));
				finishTextView.setTextColor(getResources().getColor(R.color.top_color));
				cancelTextView.setTextColor(getResources().getColor(R.color.gray60));
				if (finishedTab == null) {
					//如果fragment为空，则创建一个并添加到界面上
					finishedTab = OrderListFragment.newInstance(2, nickname, driverType);
					fragmentTransaction.add(R.id.content, finishedTab, "finished");
				} else {
					//如果Fragment不为空，则直接将它显示出来
					fragmentTransaction.show(finishedTab);
				}

				break;
			case 3 : // 已取消
				if (driverType!=null&&driverType.equals("139")){
					payTextView.setVisibility(View.GONE);
					payUnderline.setVisibility(View.GONE);
				}else {
					payUnderline.setVisibility(View.INVISIBLE);
					payTextView.setTextColor(getResources().getColor(R.color.gray60));
				}
				issueUnderline.setVisibility(View.INVISIBLE);
				inHandUnderline.setVisibility(View.INVISIBLE);
				finishUnderline.setVisibility(View.INVISIBLE);
				cancelUnderline.setVisibility(View.VISIBLE);
				issueTextView.setTextColor(getResources().getColor(R.color.gray60));
				inHandTextView.setTextColor(getResources().getColor(R.color.gray60));
				finishTextView.setTextColor(getResources().getColor(R.color.gray60));
				cancelTextView.setTextColor(getResources().getColor(R.color.top_color));
				if(cancelTab == null) {
					cancelTab = OrderListFragment.newInstance(3, nickname, driverType);
					fragmentTransaction.add(R.id.content, cancelTab, "cancel");
				}
				else {
					fragmentTransaction.show(cancelTab);
				}
				break;
			case 4 : //待支付
				if (driverType!=null&&driverType.equals("139")){
					payTextView.setVisibility(View.GONE);
					payUnderline.setVisibility(View.GONE);
				}else {
					payUnderline.setVisibility(View.VISIBLE);
					payTextView.setTextColor(getResources().getColor(R.color.top_color));
				}
				issueUnderline.setVisibility(View.INVISIBLE);
				inHandUnderline.setVisibility(View.INVISIBLE);
				finishUnderline.setVisibility(View.INVISIBLE);
				cancelUnderline.setVisibility(View.INVISIBLE);
				issueTextView.setTextColor(getResources().getColor(R.color.gray60));
				inHandTextView.setTextColor(getResources().getColor(R.color.gray60));
				finishTextView.setTextColor(getResources().getColor(R.color.gray60));
				cancelTextView.setTextColor(getResources().getColor(R.color.gray60));
				if(publishTab == null) {
					// The payment tab is an OrderPayFragment built without arguments, unlike the
					// four list tabs.
					publishTab = OrderPayFragment.newInstance();
					fragmentTransaction.add(R.id.content, publishTab, "publish");
				}
				else {
					fragmentTransaction.show(publishTab);
				}
				break;
		}
		//4.提交事务
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	public void onTransmitMessage(GTTransmitMessage msg) {
		// The bytes are decoded with the platform default charset; a null payload is ignored, and
		// text that is not JSON is logged and dropped.
		byte[] payload = msg.getPayload();
		if (payload != null) {
			String data = new String(payload);
			try {
				// Each message carries its own payload, so a newer message does not replace one
				// the handler has yet to read.
				pushPayload = new JSONObject(data);
				// The refresh is posted to refreshHandler instead of done here, so the fragment
				// calls run on the handler's thread.
				refreshHandler.sendMessage(refreshHandler.obtainMessage(1995, pushPayload));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this activity, the
	 * main thread for activities, so handleMessage runs there.
	 */
	private Handler refreshHandler = new Handler() {
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
		@Override
		public void handleMessage(Message msg) {
			if (msg.what==1995){
				// The only sender in this class puts a JSONObject in obj. A missing "glx" yields
				// "", which matches no branch. "4" refreshes ongoing; "2" awaiting-confirmation;
				// "3" ongoing, awaiting-confirmation and cancelled; "5" awaiting-confirmation and
				// finished; "6" awaiting-confirmation. Null fragments are skipped.
				String glx=((JSONObject) msg.obj).optString("glx");
				if (glx.equals("4")&&ongoingTab!=null)
				{
					ongoingTab.refresh();
				}
				// The else-if links only the "2" and "3" tests; "4", "5" and "6" are each tested
				// on their own.
				if (glx.equals("2")&&waitConfirmTab!=null)
				{
					waitConfirmTab.refresh();
				}
				else if (glx.equals("3"))
				{
					if(ongoingTab!=null)
					{
						ongoingTab.refresh();
					}
					if (waitConfirmTab!=null)
					{
						waitConfirmTab.refresh();
					}
					if (cancelTab!=null)
					{
						cancelTab.refresh();
					}
				}
				if (glx.equals("5"))
				{
					if (waitConfirmTab!=null)
					{
						waitConfirmTab.refresh();
					}
					if (finishedTab!=null)
					{
						finishedTab.refresh();
					}
				}
				if (glx.equals("6"))
				{
					if (waitConfirmTab!=null)
					{
						waitConfirmTab.refresh();
					}
				}
			}
			super.handleMessage(msg);
		}
	};
}
