/*
 * Lists messages for the user or shop side, chosen by the "is_shops" extra. initData posts the
 * token and that flag with retries. On a response with code "0", the list that backs the
 * SimpleAdapter is refilled in place and the adapter is told to redraw. Other codes, parse
 * failures and network errors each end in a toast.
 */
package com.dalvera.user.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dalvera.user.R;
import com.dalvera.user.base.BaseActivity;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.ToastUtils;

import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息: the messages whose unread count the home screens show (user/get-message-sum). Opened from
 * the home menu with "is_shops" ("0" for the user side), which is sent along with the token.
 */
public class MessageActivity extends BaseActivity {
    private View backButton;
    private TextView titleText;
    private ListView listView;
    private TextView emptyText;
    private SimpleAdapter adapter;
    /**
     * Backs the adapter directly, so it is cleared and refilled in place and never replaced.
     */
    private List<Map<String, String>> messageList = new ArrayList<>();

    @Override
    protected int getLayoutID() {
        return R.layout.activity_message;
    }

    @Override
    protected void initView() {
        View titleView = findViewById(R.id.title_all);
        backButton = titleView.findViewById(R.id.btn_back);
        titleText = (TextView) titleView.findViewById(R.id.top_title);
        listView = (ListView) findViewById(R.id.lv_message);
        emptyText = (TextView) findViewById(R.id.tv_message_empty);
        titleText.setText("消息");
        // Each row map's "title", "content" and "create_time" values fill the three text views of
        // item_message, in that order.
        adapter = new SimpleAdapter(this, messageList, R.layout.item_message,
                new String[]{"title", "content", "create_time"},
                new int[]{R.id.tv_message_title, R.id.tv_message_content, R.id.tv_message_time});
        listView.setAdapter(adapter);
        // The empty view shows while the list has no rows, including before the first response.
        listView.setEmptyView(emptyText);
    }

    @Override
    protected void initData() {
        String isShops = getIntent().getStringExtra("is_shops");
        HashMap<String, String> params = new HashMap<>();
        // The token is sent as a form field here, with "0" when no key is stored.
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("is_shops", isShops == null ? "0" : isShops);
        // postWithRetry allows up to three attempts before onError.
        ApiRequest.postWithRetry(ApiConfig.apiV1 + "user/get-message-list", params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    // Only code "0" counts as success. Any other code shows the server's message.
                    if (code.equals("0")) {
                        // Cleared first so that a reload replaces the rows instead of adding to
                        // them.
                        messageList.clear();
                        JSONArray data = jsonObject.optJSONArray("data");
                        if (data != null) {
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject item = data.optJSONObject(i);
                                Map<String, String> row = new HashMap<>();
                                row.put("title", item.optString("title"));
                                row.put("content", item.optString("content"));
                                row.put("create_time", item.optString("create_time"));
                                messageList.add(row);
                            }
                        }
                        // Needed because the adapter holds the same list that was just changed.
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showShortToast(MessageActivity.this, message);
                    }
                } catch (JSONException e) {
                    // Malformed JSON is reported as a toast and leaves the list unchanged.
                    e.printStackTrace();
                    ToastUtils.showShortToast(MessageActivity.this, "数据解析失败");
                }
            }

            @Override
            public void onError(String error) {
                // The error text is the fixed message from ApiRequest.
                ToastUtils.showShortToast(MessageActivity.this, error);
            }
        });
    }

    @Override
    protected void listener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
