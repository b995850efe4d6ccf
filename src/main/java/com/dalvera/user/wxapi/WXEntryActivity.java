/*
 * Receives WeChat SDK callbacks for login and sharing. onCreate and onNewIntent hand the launching
 * intent to an IWXAPI, which calls back onReq or onResp. A successful login response stores the
 * returned auth code in ApiConfig.sessionToken, posts MessageEvent 3333 on EventBus and closes the
 * activity, while share success and cancellations only show a toast.
 */
package com.dalvera.user.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.dalvera.user.bean.MessageEvent;
import com.loopj.android.http.AsyncHttpClient;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

import app.config.ApiConfig;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private IWXAPI api;

	public WXEntryActivity() {
		new AsyncHttpClient();
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The api must exist before onNewIntent runs, because that method reuses this field.
        api = WXAPIFactory.createWXAPI(this, "", false);
        api.registerApp("");
        api.handleIntent(getIntent(), this);
    }
	@Override
	 protected void onNewIntent(Intent intent) { 
		super.onNewIntent(intent); 
		// Replacing the stored intent keeps later getIntent calls in step with the newest
		// callback.
		setIntent(intent); 
		api.handleIntent(intent, this); 
		} 
	@Override
	public void onReq(BaseReq baseReq) {
		// Requests coming from WeChat are not handled, and the activity just closes.
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		int intType = resp.getType();
		
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			if (intType == ConstantsAPI.COMMAND_SENDAUTH) {
				// The cast to SendAuth.Resp is valid only because the type was checked as
				// COMMAND_SENDAUTH just above.
				ApiConfig.sessionToken = ((SendAuth.Resp) resp).code;
				String x = "code:------>" + ApiConfig.sessionToken + "\n";
				Log.d("WXEntryActivity", x);
				// 发消息
				EventBus.getDefault().post(new MessageEvent(3333));
				WXEntryActivity.this.finish();
				return;
			} else if (intType == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
				Toast.makeText(this, "微信分享成功", Toast.LENGTH_SHORT).show();
				return;
			}
			break;
		// With no break, a denied authorisation falls through into the cancel branch, so two
		// toasts appear in turn.
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
			// 接着显示取消提示
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			String str = "";
			if (intType == ConstantsAPI.COMMAND_SENDAUTH) {
				str = "取消了微信登录";
			} else if (intType == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
				str = "取消了微信分享";
			}
			Toast.makeText(this, str, Toast.LENGTH_SHORT).show();

			break;
		}

	}

}
