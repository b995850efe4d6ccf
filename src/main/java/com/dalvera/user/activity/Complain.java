/*
 * Lets the user write a complaint and post it to the complaint endpoint. readIntent takes the ids
 * and the stored key, and bindViews wires the back and submit buttons. On submit, submitComplaint
 * sends the text with a progress dialog and closes the screen only when the reply status is "0".
 * The activity registers itself with App.helper in onCreate and removes itself in onDestroy.
 */
package com.dalvera.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.dalvera.user.R;
import com.dalvera.user.application.App;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.StatusBarUtils;
import com.dalvera.user.utils.ToastUtils;

import app.config.ApiConfig;
import app.http.ApiRequest;
import app.callback.StringCallback;

import java.util.HashMap;

import lib.statusbar.ActivityUtils;

import org.json.JSONObject;

public class Complain extends Activity implements View.OnClickListener {
	private EditText contentEdit;
	private String shopsId, comId, complaintContent, way, key;
	private Button finishButton;
	private RelativeLayout backLayout;

	/**
	 * The extras are used exactly as received. A missing extra gives null, and that null goes into
	 * the request map unchanged.
	 */
	private void readIntent() {
		key = AppUtils.PrefsHelper.getString("key", "");
		Intent result = getIntent();
		comId = result.getStringExtra("comid");
		shopsId = result.getStringExtra("shops_id");
		String shopName = result.getStringExtra("shops_name");
		way = result.getStringExtra("way");
	}

	private void bindViews() {
		contentEdit = (EditText) findViewById(R.id.ed_complain);
		backLayout = (RelativeLayout) findViewById(R.id.btn_back);
		backLayout.setOnClickListener(this);

		finishButton = (Button) findViewById(R.id.btn_finish);
		finishButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_finish:
			// Only a completely empty field blocks submission. Text made only of spaces passes,
			// because nothing is trimmed.
			if (contentEdit.getText().toString().equals("")) {
				showToast("");
				return;
			} else {
				complaintContent = contentEdit.getText().toString();
				submitComplaint();
			}

			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The light status bar flag exists only from API 23. Older devices get a transparent bar,
		// and newer ones get white with dark icons.
		if (Build.VERSION.SDK_INT < 23) {
			ActivityUtils.setStatusBarColor(this, this.getResources().getColor(R.color.transparent));
		} else {
			ActivityUtils.setStatusBarColor(this, this.getResources().getColor(R.color.white));
			StatusBarUtils.setLightStatusBar(this);
		}
		setContentView(R.layout.activity_complain);
		App.helper.addActivity(this);
		// readIntent must run before any submit so that key and the ids are set.
		readIntent();
		bindViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.helper.removeActivity(this);
	}

	private void submitComplaint() {
		Buffer_CircleDialog.showProgress(this, "", false, null);
		HashMap<String, String> paramsMap = new HashMap<>();
		paramsMap.put("key", key);
		paramsMap.put("shops_id", shopsId);
		paramsMap.put("comid", comId);
		paramsMap.put("way", way);
		paramsMap.put("", "1");
		paramsMap.put("content", complaintContent);

		// Both callbacks dismiss the progress dialog shown above.
		ApiRequest.postWithToken(ApiConfig.userApiInverse + "/complaint/usercomplaint", paramsMap, new StringCallback() {

			@Override
			public void onSuccess(String response) {
				Buffer_CircleDialog.dismissProgress();
				try {
					JSONObject resultJson = new JSONObject(response);
					String status = resultJson.getString("status");
					// Any status other than "0" leaves the screen open with no message. A
					// malformed reply is only printed.
					if (status.equals("0")) {
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String error) {
				Buffer_CircleDialog.dismissProgress();
				showToast("");
			}
		});
	}

	private void showToast(String text) {
		ToastUtils.showShortToast(this, text);
	}

}
