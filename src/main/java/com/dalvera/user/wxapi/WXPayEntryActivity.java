/*
 * Turns a WeChat payment result into a notification for whichever screen started the payment.
 * onCreate and onNewIntent pass the intent to an IWXAPI, which calls back onResp. On success
 * (errCode 0), the value of App.startCount picks the target: each value from 0 to 13 posts a
 * specific MessageEvent code on EventBus or sends a broadcast, then closes the activity.
 * Communication errors and user cancellation broadcast DISPATCH_ORDER_WX with paysuccess false,
 * and any other outcome just closes.
 */
package com.dalvera.user.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dalvera.user.application.App;
import com.dalvera.user.bean.MessageEvent;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.ToastUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import app.config.ApiUrls;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付结果回调页面
 *
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    
	private IWXAPI api;
    /**
     * Broadcast action that is sent only in the startCount 5 branch.
     */
    private String payBroadcastAction = "DISPATCH_PAIDMONEY_WX";
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	api = WXAPIFactory.createWXAPI(this, "");
        api.registerApp("");
    	// handleIntent dispatches to onReq or onResp on this activity.
    	api.handleIntent(getIntent(), this);
    }
	 @Override
	 protected void onNewIntent(Intent intent) {
		 super.onNewIntent(intent);
		 setIntent(intent);
		 // setIntent comes first so that getIntent reflects the newest result delivered to the
		 // existing instance.
		 api.handleIntent(intent, this);
	 }
	@Override
	public void onReq(BaseReq req) {}

	@Override
	public void onResp(BaseResp resp) {
		Log.d("CashAddFragment", "onPayFinish, errCode = " + resp.errCode);//微信支付返回码
        // errCode 0 is ERR_OK. App.startCount is read when the result arrives, so the target is
        // whatever value was stored there beforehand. For example, startCount 3 posts MessageEvent
        // 2028 and finishes.
        if (resp.errCode == 0 && App.startCount == 0) {//微信支付成功的广播
        	
        	EventBus.getDefault().post(new MessageEvent(2015));
        	WXPayEntryActivity.this.finish();
        } else if (resp.errCode == 0 && App.startCount == 1) {//微信支付成功的广播
        	WXPayEntryActivity.this.finish();
        	ToastUtils.showShortToast(getApplicationContext(), "");
        } else if (resp.errCode == 0 && App.startCount == 2) {//微信支付成功的广播
        	ToastUtils.showShortToast(getApplicationContext(), "");
    		// This branch notifies through a plain broadcast rather than EventBus, so only
    		// receivers registered for "ordersuccessBack" hear it.
    		Intent intent = new Intent("ordersuccessBack"); 
    		sendBroadcast(intent);
    		WXPayEntryActivity.this.finish();
       } else if (resp.errCode == 0 && App.startCount == 3) {//微信支付成功的广播
            EventBus.getDefault().post(new MessageEvent(2028));
            WXPayEntryActivity.this.finish();
        } else if (resp.errCode == 0 && App.startCount == 4) {//微信支付成功的广播
    		EventBus.getDefault().post(new MessageEvent(2029));
    		WXPayEntryActivity.this.finish();
    		 ToastUtils.showShortToast(getApplicationContext(), "");
    	} else if (resp.errCode == 0 && App.startCount == 5) {//微信支付成功的广播
    		ToastUtils.showShortToast(getApplicationContext(), "");
			sendBroadcast(new Intent(payBroadcastAction));
			WXPayEntryActivity.this.finish();
    	} else if (resp.errCode == 0 && App.startCount == 6) {//微信支付成功的广播
    		// With startCount 6, the code and response type are logged before MessageEvent 2010 is
    		// posted.
    		AppUtils.LogUtils.log(resp.errCode + "type---" + resp.getType());
            EventBus.getDefault().post(new MessageEvent(2010));
            WXPayEntryActivity.this.finish();
        } else if (resp.errCode == 0 && App.startCount == 7) {
        	AppUtils.LogUtils.log(resp.errCode + "type---" + resp.getType());
            EventBus.getDefault().post(new MessageEvent(2022));
            WXPayEntryActivity.this.finish();
        } else if (resp.errCode == 0 && App.startCount == 8) {
			// The action string comes from ApiUrls, so senders and receivers share one constant.
			sendBroadcast(new Intent(ApiUrls.broadcastAction));
			WXPayEntryActivity.this.finish();
        } else if (resp.errCode == 0 && App.startCount == 9) {
        	EventBus.getDefault().post(new MessageEvent(2027));
            WXPayEntryActivity.this.finish();
       } else if (resp.errCode == 0 && App.startCount == 10) {
    	   EventBus.getDefault().post(new MessageEvent(2032));
           WXPayEntryActivity.this.finish();
       } else if (resp.errCode == 0 && App.startCount == 11) {
    	   EventBus.getDefault().post(new MessageEvent(2033));
           WXPayEntryActivity.this.finish();
       } else if (resp.errCode == 0 && App.startCount == 12) {
    	   EventBus.getDefault().post(new MessageEvent(2046));
           WXPayEntryActivity.this.finish();
       } else if (resp.errCode == 0 && App.startCount == 13) {
           EventBus.getDefault().post(new MessageEvent(3000));
           WXPayEntryActivity.this.finish();
           ToastUtils.showShortToast(getApplicationContext(), "");
      }else {
            if (resp.errCode == BaseResp.ErrCode.ERR_COMM) {//支付出错
                ToastUtils.showShortToast(getApplicationContext(), "");
		        Intent intent = new Intent("DISPATCH_ORDER_WX"); 
		        // The error and cancel branches send the same action and extra, differing only in
		        // the toast shown.
		        intent.putExtra("paysuccess", false);
		        sendBroadcast(intent);
		        WXPayEntryActivity.this.finish();
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                ToastUtils.showShortToast(getApplicationContext(), "支付中途取消");
                Intent intent = new Intent("DISPATCH_ORDER_WX"); 
		    	intent.putExtra("paysuccess", false);
		        sendBroadcast(intent);
		        WXPayEntryActivity.this.finish();
            } else {
                // Other non-zero codes close without any toast or broadcast.
                WXPayEntryActivity.this.finish();
            }
        }
	}

}
