/*
 * Shows a rider's profile card for an order: name, level, sex, age, order count, punctuality,
 * score, total distance and certificate tags. initData posts the "order_no" extra and the stored
 * access token to order/get-shops-detail. The reply fills the text views and appends certificates
 * to certList. A horizontal RecyclerView shows that list through the inner HealthTagAdapter.
 */
package com.dalvera.user.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.dalvera.user.R;
import com.dalvera.user.base.BaseActivity;
import com.dalvera.user.bean.HealthDataBean;
import com.dalvera.user.utils.AppUtils;

import app.callback.StringCallback;
import app.config.ApiConfig;
import app.http.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 *         健康卡片信息
 */
public class HealthCardActivity extends BaseActivity {


    private TextView nameView, levelView, sexView, ageView, orderNumView, timeNumView, userNumView, mileageNumView, titleView;
    private ImageView sexIcon, sexHeadIcon;
    private RecyclerView recyclerView;
    private HealthTagAdapter tagAdapter;
    private RelativeLayout backButton;
    /**
     * Certificate names shown as tags. They are filled from the order reply and read by
     * HealthTagAdapter.
     */
    private List<String> certList;


    @Override
    protected void initView() {
        nameView = findViewById(R.id.tv_name);
        levelView = findViewById(R.id.tv_level);
        sexView = findViewById(R.id.tv_sex);
        ageView = findViewById(R.id.tv_age);
        orderNumView = findViewById(R.id.tv_order_num);
        timeNumView = findViewById(R.id.tv_time_num);
        userNumView = findViewById(R.id.tv_user_num);
        mileageNumView = findViewById(R.id.tv_mileage_num);
        sexIcon = findViewById(R.id.iv_sex);
        recyclerView = findViewById(R.id.recycler_view);
        backButton = findViewById(R.id.btn_back);
        titleView = findViewById(R.id.top_title);
        titleView.setText("骑手信息");
        sexHeadIcon = findViewById(R.id.iv_sex_head);

    }

    @Override
    protected void initData() {
        // certList and tagAdapter are created after the request is posted. onSuccess uses both, so
        // it must not run before the rest of this method has finished.
        loadHealthData(getIntent().getStringExtra("order_no"));
        certList = new ArrayList<>();


        // Tags lie in one row that scrolls horizontally.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        tagAdapter = new HealthTagAdapter();
        recyclerView.setAdapter(tagAdapter);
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

    @Override
    protected int getLayoutID() {
        return R.layout.activity_health_card;
    }

    private void loadHealthData(String order_no) {
        HashMap<String, String> params = new HashMap<>();
        // The stored "key" preference is sent as access_token, or "0" when none is stored.
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));
        params.put("api_version", "1.0");
        params.put("order_no", order_no);
        String url = ApiConfig.apiV1 + "order/get-shops-detail";
        ApiRequest.postWithRetry(url, params, new StringCallback() {
            @Override
            public void onError(String errorMsg) {

            }

            @Override
            public void onSuccess(String response) {
                try {
                    // fastjson maps the whole reply onto HealthDataBean. Only code 0 updates the
                    // views, so other codes or a failed request leave the layout as inflated.
                    HealthDataBean healthDataBean = JSON.parseObject(response, HealthDataBean.class);


                    if (healthDataBean.getCode() == 0) {
                        mileageNumView.setText("" + healthDataBean.getData().getDistance_total());
                        userNumView.setText("" + healthDataBean.getData().getStar_score());
                        // Values are shown as the server sends them, with suffixes added. For
                        // example, a punctual_rate of 98 shows as "98%", and the age gets "岁".
                        timeNumView.setText(healthDataBean.getData().getPunctual_rate() + "%");
                        orderNumView.setText("" + healthDataBean.getData().getOrder_sum());
                        levelView.setText(healthDataBean.getData().getProvider_level() + "星蜂骑");
                        // sex 0 selects the female icons and label, and any other value selects
                        // the male ones.
                        if (healthDataBean.getData().getSex() == 0) {
                            sexIcon.setImageResource(R.drawable.female_icon);
                            sexHeadIcon.setImageResource(R.drawable.female_head_icon);
                            sexView.setText("女");
                        } else {
                            sexIcon.setImageResource(R.drawable.male_icon);
                            sexHeadIcon.setImageResource(R.drawable.male_head_icon);
                            sexView.setText("男");
                        }
                        ageView.setText(healthDataBean.getData().getAge() + "岁");
                        nameView.setText("" + healthDataBean.getData().getProvider_name());
                        // Certificates are appended to any tags already in the list, then the
                        // adapter redraws.
                        certList.addAll(healthDataBean.getData().getCertInfo());
                        tagAdapter.notifyDataSetChanged();
                    }


                } catch (JSONException e) {

                }

            }
        });
    }


    public class HealthTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            // The item count follows certList, so the row stays empty until the reply adds
            // certificates.
            return certList.size();
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only one view type exists, so holders made by onCreateViewHolder always pass this
            // check.
            if (holder instanceof HealthTagViewHolder) {
                ((HealthTagViewHolder) holder).tagText.setText("" + certList.get(position));
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The view is inflated against the parent but not attached, because RecyclerView
            // attaches item views itself.
            View views = LayoutInflater.from(HealthCardActivity.this).inflate(R.layout.item_health_xb_tag, parent, false);
            return new HealthTagViewHolder(views);
        }

        public class HealthTagViewHolder extends RecyclerView.ViewHolder {
            private TextView tagText;

            public HealthTagViewHolder(View itemView) {
                super(itemView);
                tagText = itemView.findViewById(R.id.tv_real_name);
            }
        }
    }
}
