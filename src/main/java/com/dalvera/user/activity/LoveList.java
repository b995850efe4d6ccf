/*
 * Shows a list of donors for one item, identified by the "id" extra. A POST request fills in the
 * people and money counters and appends each returned row to a list backing the adapter. The class
 * is marked deprecated and manages its own lifecycle rather than using the app's base activity.
 */
package com.dalvera.user.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvera.user.R;
import com.dalvera.user.adapter.LoveListAdapter;
import com.dalvera.user.application.App;
import com.dalvera.user.customizedialog.Buffer_CircleDialog;
import com.dalvera.user.utils.AppUtils.PrefsHelper;
import com.dalvera.user.utils.ToastUtils;

import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@Deprecated
public class LoveList extends Activity {
	private ListView listView;
	private LoveListAdapter adapter;
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	
	private String userId;
	private TextView peopleText, moneyText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lovelist);
        App.helper.addActivity(this);

		// loadUserList only starts the request. Its callback writes to peopleText, moneyText and
		// adapter, so it relies on initViews having already run by the time the reply arrives.
		loadUserList();
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        App.helper.removeActivity(this);
	}

	/**
	 * Acts as a back button by delegating to onBackPressed.
	 */
	public void re(View v) {
		onBackPressed();
	}

	private void initViews() {
		peopleText = (TextView) findViewById(R.id.people);
		moneyText = (TextView) findViewById(R.id.money);

		listView = (ListView) findViewById(R.id.lovelistView1);
		// The adapter wraps dataList itself, so rows appended later show up after
		// notifyDataSetChanged.
		adapter = new LoveListAdapter(this, dataList);
		listView.setAdapter(adapter);

	}

	/**
	 * 加载用户列表
	 */
	private void loadUserList() {
		Buffer_CircleDialog.showProgress(this, "处理中..", false, null);
		String token = PrefsHelper.getString("key", "");
		userId = getIntent().getStringExtra("id");
		HashMap<String, String> params = new HashMap<>();
		params.put("key", token);
		params.put("id", userId);
		ApiRequest.postWithToken(ApiConfig.userApiInverse + "/love/userlist", params, new StringCallback() {
			@Override
			public void onSuccess(String  result){
				Buffer_CircleDialog.dismissProgress();

				try {
					JSONObject response = new JSONObject(result);
					// getString throws on a missing key. The catch below then swallows the
					// exception, leaving the list unchanged and showing no message. A missing
					// data object gives null, which only the status "0" branch reads.
					String status = response.getString("status");
					String msg = response.getString("msg");
					JSONObject data = response.optJSONObject("data");

					// A non-"0" status toasts the server message and closes the screen.
					if (status.equals("0")) {
						peopleText.setText(data.getString("lovenum"));
						moneyText.setText(data.getString("lovemoney"));

						JSONArray ary = data.getJSONArray("ulist");
						// Rows are appended, not replaced. An element that is not an object throws
						// into the catch below, keeping the rows already added but never notifying
						// the adapter.
						for (int i = 0; i < ary.length(); i++) {
							System.out.println("lg=====111");
							JSONObject ij = (JSONObject) ary.opt(i);
							Map<String, Object> map = new HashMap<>();
							map.put("money", ij.getString("money"));
							map.put("user", ij.getString("user"));
							map.put("time", ij.getString("time"));
							dataList.add(map);
						}

						adapter.notifyDataSetChanged();
					} else {
						showMessage(msg);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String error) {
				// On network failure the screen stays open with empty counters and an empty list.
				Buffer_CircleDialog.dismissProgress();
				showMessage("获取数据失败！");
			}


		});

	}
	private void showMessage(String msg) {
		ToastUtils.showShortToast(this, msg);
	}
}
