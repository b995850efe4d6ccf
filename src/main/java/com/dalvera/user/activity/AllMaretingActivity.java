/*
 * Shows a web page passed in the "url" intent extra inside a WebView and lets that page trigger
 * native sharing and phone calls. onCreate builds the views and WebView settings in initView, then
 * initData loads the page and registers this activity as a JavaScript bridge. Page script calls
 * shareMoments or shareWeChatFriend to share directly through ShareSDK, or calls shareTencentQQ to
 * store a ShareContent that the share cases in onClick reuse. A broadcast with action
 * com.zckj.steward.share.result reports the last chosen channel back to the page. Dialing keeps
 * the number in the phone field so it survives a CALL_PHONE permission request.
 */
package com.dalvera.user.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ReflectablePlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.dalvera.user.R;
import com.dalvera.user.customizedialog.SelectShareDialog;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.PermissionDialog;
import com.dalvera.user.utils.ShareContent;
import com.dalvera.user.utils.StatusBarUtils;
import com.dalvera.user.utils.ToastUtils;
import com.mob.MobSDK;

import java.util.HashMap;

import lib.statusbar.ActivityUtils;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class AllMaretingActivity extends SwipeBackActivity implements View.OnClickListener {
	private WebView webView;
	private RelativeLayout backLayout;
	private RelativeLayout closeLayout;
	private TextView titleView;
	private String url;
	private ProgressBar progressBar;
	/**
	 * 分享的内容
	 */
	private ShareContent shareContent;
	/**
	 * Last channel chosen in onClick; it stays empty until a share button is clicked, so an
	 * earlier result broadcast passes an empty string to the page.
	 */
	private String shareChannel = "";

	private SwipeBackLayout swipeBackLayout;
	/**
	 * Registered in initView and unregistered in onDestroy; on each result broadcast it runs the
	 * page's share_modal function with the channel quoted as a JavaScript string, e.g.
	 * share_modal('QQ').
	 */
	private BroadcastReceiver shareResultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			webView.loadUrl("javascript:share_modal('" + shareChannel + "')");
		}
	};

	/**
	 * Does nothing until shareTencentQQ has stored page-supplied content, because shareContent is
	 * assigned nowhere else; the parameter is the channel name handed to ShareContent.share.
	 */
	private void showShareDialog(String shareChannel) {
		if (shareContent != null) {
			shareContent.share(shareChannel, true);
		}
	}

	/**
	 * Must run after initView, which finds the webView and progressBar used here and by the
	 * clients set below.
	 */
	@SuppressLint("JavascriptInterface")
	private void initData() {
		url = getIntent().getStringExtra("url");
		webView.loadUrl(url);
		AppUtils.LogUtils.log("===============" + url);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

				// 证书错误时拒绝加载
				super.onReceivedSslError(view, handler, error);

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				String name = "";
				if (url.contains(name)) {
					// Takes everything after the last colon as the number, so tel:12345 gives
					// 12345; a URL with no colon yields the whole URL because lastIndexOf returns
					// -1 and the substring starts at 0.
					String phone = url.substring(url.lastIndexOf(":") + 1);
					callPhone(phone);
					return true;
				} else {
					// Returning true after loading it here keeps navigation inside this WebView
					// instead of handing the URL to another app.
					view.loadUrl(url);
					return true;
				}
			}
		});
		// The same object is bound under three names, so page script can reach any of the three
		// @JavascriptInterface methods through any of these names.
		webView.addJavascriptInterface(this, "weChatFriend");
		webView.addJavascriptInterface(this, "moments");
		webView.addJavascriptInterface(this, "tencentQQ");
		webView.setWebChromeClient(webChromeClient);
	}

	WebChromeClient webChromeClient = new WebChromeClient() {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// At 100 the page has finished and the bar is hidden; any lower value shows it again,
			// so a new navigation brings it back.
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);//加载完网页进度条消失
			} else {
				progressBar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
				progressBar.setProgress(newProgress);//设置进度值
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			if (!title.equals("")) {
				titleView.setText(title);
			} else {
				titleView.setText("");
			}
		}
	};

	/**
	 * Registers the result receiver first so it is in place before any share; all view lookups
	 * here must finish before initData uses them.
	 */
	private void initView() {
		registerShareReceiver();
		// Swipe-back is turned off, so the left-edge tracking set below only takes effect if it is
		// enabled again.
		setSwipeBackEnable(false);

		swipeBackLayout = getSwipeBackLayout();
		swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

		backLayout = (RelativeLayout) findViewById(R.id.rl_back);
		closeLayout = (RelativeLayout) findViewById(R.id.rl_close);

		backLayout.setOnClickListener(this);
		closeLayout.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.my_web);
		//分享
		SelectShareDialog selectShareDialog = new SelectShareDialog(this);
		titleView = (TextView) findViewById(R.id.tv_title);

		progressBar = (ProgressBar) findViewById(R.id.progressBar1);//加载网页的进度条
		WebSettings settings = webView.getSettings();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Refuses HTTP subresources on HTTPS pages; the setter exists only from API 21, hence
			// the version check.
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		settings.setJavaScriptEnabled(true);//可用JS
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccessFromFileURLs(true);
		settings.setAppCacheEnabled(false);
		// Cookies are wiped and caching is disabled below, so each time this screen opens the page
		// starts with no stored session or cached content.
		CookieManager.getInstance().removeAllCookie();
		settings.setUseWideViewPort(true);//自适应屏幕
		settings.setLoadWithOverviewMode(true);//自适应屏幕

		webView.getSettings().setBlockNetworkImage(false);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.clearCache(true);
		webView.clearFormData();
		getCacheDir()
				.delete();
		if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP){
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
	}


	/**
	 * 注册分享广播
	 */
	private void registerShareReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zckj.steward.share.result");
		registerReceiver(shareResultReceiver, intentFilter);
	}


	@Override
	public void onBackPressed(){
		// Back steps through the WebView history first and leaves the activity only once there is
		// nothing left to go back to.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			// The back button mirrors the system back key but finishes directly, while rl_close
			// finishes regardless of web history.
			case R.id.rl_back:
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
				}
				break;
			case R.id.rl_close:
				finish();
				break;
			case R.id.tv_weixin:

				// Each share case records the channel before sharing so the result receiver can
				// report it back to the page.
				shareChannel = "Wechat";
				showShareDialog("Wechat");

				break;
			case R.id.tv_pyq:
				shareChannel = "WechatMoments";
				showShareDialog("WechatMoments");
				break;
			case R.id.tv_shouchang:
				shareChannel = "WechatFavorite";
				showShareDialog("WechatFavorite");
				break;
			case R.id.tv_qqkj:
				shareChannel = "QZone";
				showShareDialog("QZone");
				break;
			case R.id.tv_qq:

				shareChannel = "QQ";
				showShareDialog("QQ");

				break;
			case R.id.tv_sin:
				shareChannel = "SinaWeibo";
				showShareDialog("SinaWeibo");

				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reports the privacy-policy consent to MobSDK as granted before ShareSDK is used by this
		// screen.
		MobSDK.submitPolicyGrantResult(true, null);
		// Below API 23 the status bar is made transparent; from 23 on it is set white and then
		// made transparent by StatusBarUtils.
		if (Build.VERSION.SDK_INT < 23) {
			ActivityUtils.setStatusBarColor(this, getResources().getColor(R.color.transparent));
		} else {
			ActivityUtils.setStatusBarColor(this, getResources().getColor(R.color.white));
			StatusBarUtils.setTransparent(this);
		}
		setContentView(R.layout.activity_all_mareting);
		// initView must precede initData, which loads the page into the WebView found there.
		initView();
		initData();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in initView; without it the receiver would stay registered
		// to the destroyed activity.
		if (shareResultReceiver != null) {
			unregisterReceiver(shareResultReceiver);
		}
	}

	/**
	 * Number to dial, kept so onRequestPermissionsResult can retry the call after the user grants
	 * permission.
	 */
	String phone;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {

			case 0:
				// Request code 0 matches the one used by callPhone; an empty grantResults array,
				// as when the request is interrupted, takes the refusal branch.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//用户同意使用call_phone
					callPhone(phone);
				} else {
					ToastUtils.showShortToast(AllMaretingActivity.this, "请到设置中开启通话权限");
				}
				break;
			default:
				break;
		}
	}

	//拨打电话
	private void callPhone(String phoneNum) {
		// An empty or null number is ignored without any message.
		if (TextUtils.isEmpty(phoneNum)) {
			return;
		}
		phone = phoneNum;
		if (PermissionDialog.hasPermission(AllMaretingActivity.this, Manifest.permission.CALL_PHONE)) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_CALL);
			intent.setData(Uri.parse("" + phone));
			startActivity(intent);
		} else {//没有call_phone权限，弹框请求授权
			phone = phoneNum;
			// The number is already stored above because the grant arrives later, in
			// onRequestPermissionsResult with request code 0.
			ActivityCompat.requestPermissions(
					AllMaretingActivity.this,
					new String[]{Manifest.permission.CALL_PHONE},
					0);

		}
	}

	/**
	 * 分享朋友圈
	 */
	@JavascriptInterface
	public void shareMoments(String shareInfo) {
		// Called from page script on a WebView background thread with a JSON string; missing
		// title, desc, imgUrl or link keys become empty strings through optString, and malformed
		// JSON is only printed.
		if (shareInfo == null) {
			return;
		}
		try {
			JSONObject shareObj = new JSONObject(shareInfo);
			Platform.ShareParams shareParams = new Platform.ShareParams();
			shareParams.setShareType(Platform.SHARE_WEBPAGE);
			shareParams.setTitle(shareObj.optString("title"));
			shareParams.setText(shareObj.optString("desc"));
			shareParams.setImageUrl(shareObj.optString("imgUrl"));
			shareParams.setUrl(shareObj.optString("link"));
			Platform wechatMomentPlatform = ShareSDK
					.getPlatform(WechatMoments.NAME);
			wechatMomentPlatform
					.setPlatformActionListener(new ReflectablePlatformActionListener() {

						@Override
						public void onError(Platform platform, int i,
											Throwable throwable) {
							// Only failures are surfaced to the user; completion and cancellation
							// are ignored.
							ToastUtils.showShortToast(AllMaretingActivity.this,
									"");
							throwable.printStackTrace();
						}

						@Override
						public void onComplete(Platform platform, int i,
											   HashMap<String, Object> hashMap) {
						}

						@Override
						public void onCancel(Platform platform, int i) {
						}
					});
			// The listener is attached before share so failures from this call reach it.
			wechatMomentPlatform.share(shareParams);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 分享给QQ好友
	 */
	@JavascriptInterface
	public void shareTencentQQ(String shareInfo) {
		if (shareInfo == null) {
			return;
		}
		try {
			JSONObject shareObj = new JSONObject(shareInfo);
			// Unlike the other two bridge methods this one stores the content, so later share
			// button clicks reuse it; the fourth argument is left empty.
			shareContent = new ShareContent(shareObj.optString("title"),
					shareObj.optString("link"), shareObj.optString("desc"), "",
					shareObj.optString("imgUrl"));
			showShareDialog("QQ");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 分享给微信好友
	 */
	@JavascriptInterface
	public void shareWeChatFriend(String shareInfo) {
		if (shareInfo == null) {
			return;
		}
		try {
			// Same flow as shareMoments but targets the Wechat platform; missing keys become empty
			// strings and malformed JSON is only printed.
			JSONObject shareObj = new JSONObject(shareInfo);
			Platform.ShareParams shareParams = new Platform.ShareParams();
			shareParams.setShareType(Platform.SHARE_WEBPAGE);
			shareParams.setTitle(shareObj.optString("title"));
			shareParams.setText(shareObj.optString("desc"));
			shareParams.setImageUrl(shareObj.optString("imgUrl"));
			shareParams.setUrl(shareObj.optString("link"));
			Platform wechatPlatform = ShareSDK.getPlatform(Wechat.NAME);
			wechatPlatform
					.setPlatformActionListener(new ReflectablePlatformActionListener() {

						@Override
						public void onError(Platform platform, int i,
											Throwable throwable) {
							ToastUtils.showShortToast(AllMaretingActivity.this,
									"");
							throwable.printStackTrace();
						}

						@Override
						public void onComplete(Platform platform, int i,
											   HashMap<String, Object> hashMap) {
						}

						@Override
						public void onCancel(Platform platform, int i) {
						}
					});
			wechatPlatform.share(shareParams);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
