/*
 * Shows a price-rule page in a WebView. readIntent takes the trip distance and city name from the
 * launching intent and at once posts them, with the stored key and a fixed category id, to the
 * price-rule endpoint while a progress dialog covers the screen. A successful reply carries HTML
 * in data.html, which is loaded straight into the WebView; a failure shows the server or error
 * message as a toast. The chromeClient field drives the page progress bar and copies the page
 * title into the header.
 */
package com.dalvera.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvera.user.R;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.DecimalFormatter;
import com.dalvera.user.utils.StatusBarUtils;
import com.dalvera.user.utils.ToastUtils;

import app.config.ApiConfig;
import app.callback.StringCallback;
import app.http.ApiRequest;

import java.util.HashMap;

import lib.statusbar.ActivityUtils;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class TrafficDetailActivity extends Activity implements View.OnClickListener{

	private RelativeLayout backLayout;
	private WebView webView;
	private ProgressBar progressBar;
    private TextView titleView;
    private String cityName;
    /**
     * Defaults to 0.0 when the launching intent has no distance extra.
     */
    private double distance;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Below API 23 the bar is made transparent; from 23 it is white with dark icons, which
        // only that level supports.
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
            ActivityUtils.setStatusBarColor(TrafficDetailActivity.this,getResources().getColor(com.dalvera.user.R.color.transparent));
        }else {
            ActivityUtils.setStatusBarColor(TrafficDetailActivity.this, getResources().getColor(R.color.white));
            StatusBarUtils.setLightStatusBar(TrafficDetailActivity.this);
        }
		
		setContentView(R.layout.activity_traffic_detail);
		
		// initViews must come before readIntent, because the response writes into the WebView that
		// initViews looks up.
		initViews();
		readIntent();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initViews() {
		backLayout = (RelativeLayout) findViewById(R.id.btn_back);
		backLayout.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.top_title);
        titleView.setOnClickListener(this);

		webView = (WebView) findViewById(R.id.web_detail);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// chromeClient is an instance field set during construction, so it already exists here
		// even though it is declared further down.
		webView.setWebChromeClient(chromeClient);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);

    }

    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}
		
	}

    private void requestPriceRule() {
        // The dialog is dismissed in both callbacks, so every reply closes it.
        Buffer_CircleDialog.showProgressWithTouch(this, "", true, false, null);

        final HashMap<String, String> map = new HashMap<String, String>();
        map.put("key", AppUtils.PrefsHelper.getString("key", ""));
        // distance+"" turns the double into text before DecimalFormatter formats it; for example,
        // 12.5 becomes "12.5".
        map.put("distance", DecimalFormatter.formatFourDecimals(distance+""));
        map.put("cate_id", "51");
        map.put("city_name", cityName);
        String url = ApiConfig.userApiInverse + "MotoOrder/getModiPriceRule";
        ApiRequest.postWithToken(url, map, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    if (Buffer_CircleDialog.isProgressShowing()) {
                        Buffer_CircleDialog.dismissProgress();
                    }
                    JSONObject object = new JSONObject(result);
                    String code = object.optString("code");
                    String message = object.optString("message");

                    // Only code "0" loads the page; any other code shows the server's message as a
                    // toast.
                    if (code.equals("0")) {
                        String product_html = object.optJSONObject("data").optString("html");
                        if (product_html!=null){
                            // With a null base URL the page loads as about:blank, a title that
                            // onReceivedTitle below does not show.
                            webView.loadDataWithBaseURL(null, product_html, "text/html", "utf-8", null);
                        }

                    } else {
                        ToastUtils.showShortToast(TrafficDetailActivity.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                if (Buffer_CircleDialog.isProgressShowing()) {
                    Buffer_CircleDialog.dismissProgress();
                }
                ToastUtils.showShortToast(TrafficDetailActivity.this, error);
            }
        });
    }

    private void readIntent() {
       Intent intent = getIntent();
        distance = intent.getDoubleExtra("distance", 0.0);
        cityName = intent.getStringExtra("city_name");
        requestPriceRule();
    }

    private WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Progress runs from 0 to 100; the bar is hidden only at exactly 100 and reappears if
            // a later load reports less.
            if (newProgress == 100) {
                // APP加载结束
                progressBar.setVisibility(View.GONE);
            } else {
                // APP加载进度
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            //设置网页标题名
            if(!title.equals("") && !title.equals("about:blank") && !title.equals(view.getUrl())){
                titleView.setText(title);
            }else{
                titleView.setText("");
            }
        }

    };
}
