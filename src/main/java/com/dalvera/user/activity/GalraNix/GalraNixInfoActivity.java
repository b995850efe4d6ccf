/*
 * Shows a shop's contact details, read from stored preferences, along with a back button, an
 * address row and a confirm button. The is_biz extra picks which stored set is shown: "1" uses the
 * biz_ keys and "2" the major_ keys. A head image is loaded from the "user" preferences file, and
 * a location returned with request code 1993 replaces the shown address name. initView reads
 * is_biz, so it has to run before initData uses it.
 */
package com.dalvera.user.activity.GalraNix;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvera.user.R;
import com.dalvera.user.base.BaseStatusBarActivity;
import com.dalvera.user.bean.ProjectLocation;
import com.dalvera.user.customizeview.CircleImageView;
import com.dalvera.user.utils.ImageLoaderUtils;
import com.dalvera.user.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

/**
 * Fills the base activity's getLayoutID, initView, initData and listener hooks and does not
 * override onCreate.
 */
public class GalraNixInfoActivity extends BaseStatusBarActivity implements View.OnClickListener {

    @Override
    protected int getLayoutID() {
        return R.layout.activity_galranix_info;
    }

    /**
     * The text views are filled from preferences in initData; confirmView and the two layouts
     * receive clicks.
     */
    private TextView shopNameView, shopAddressView, addressDetailView, phoneView, confirmView;
    private RelativeLayout selectAddressLayout, backLayout;
    private ProjectLocation selectedLocation;
    private SwipeBackLayout swipeBackLayout;
    private SharedPreferences prefs;
    private String isBiz;
    private CircleImageView headImage;
    private String userPhoto = "";

    private void prepareTokenParams() {
        final Map<String, String> params = new HashMap<>();
        params.put("access_token", AppUtils.PrefsHelper.getString("key", "0"));

    }

    @Override
    protected void initData() {
        // Compares isBiz as a string; any value other than "1" or "2" leaves the four text views
        // as the layout defines them.
        if(isBiz.equals("1")){
            shopNameView.setText(AppUtils.PrefsHelper.getString("biz_name",""));
            phoneView.setText(AppUtils.PrefsHelper.getString("biz_mobile",""));
            shopAddressView.setText(AppUtils.PrefsHelper.getString("biz_address",""));
            addressDetailView.setText(AppUtils.PrefsHelper.getString("biz_address_ext",""));
        }else if(isBiz.equals("2")){
            shopNameView.setText(AppUtils.PrefsHelper.getString("major_name",""));
            phoneView.setText(AppUtils.PrefsHelper.getString("major_mobile",""));
            shopAddressView.setText(AppUtils.PrefsHelper.getString("major_address",""));
            addressDetailView.setText(AppUtils.PrefsHelper.getString("major_address_ext",""));
        }
        // Opens the "user" preferences file in private mode; the photo URL stored there is read
        // separately from the PrefsHelper values above.
        prefs = getSharedPreferences("user", MODE_PRIVATE);
        userPhoto = prefs.getString("userphoto", "");
        // Both branches use the same placeholder; an empty stored photo is passed on as an empty
        // path.
        if (!userPhoto.equals("")) {
            ImageLoaderUtils.displayImageWithPlaceholder(userPhoto,headImage, this, R.drawable.personal_center_gr);
        } else {
            ImageLoaderUtils.displayImageWithPlaceholder("",headImage, this, R.drawable.personal_center_gr);
        }
    }

    @Override
    protected void initView() {
        setSwipeBackEnable(true);
        swipeBackLayout = getSwipeBackLayout();
        // Swipe-back is limited to a gesture from the left edge.
        swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        shopNameView = (TextView) findViewById(R.id.tv_shop_name);
        shopAddressView = (TextView) findViewById(R.id.tv_shop_address);
        selectAddressLayout = (RelativeLayout) findViewById(R.id.rl_select_address);
        backLayout = (RelativeLayout) findViewById(R.id.btn_back);
        addressDetailView = (TextView) findViewById(R.id.edit_address_detail);
        phoneView = (TextView) findViewById(R.id.edit_phone);
        confirmView = (TextView) findViewById(R.id.tv_comfirm);
        headImage = (CircleImageView)findViewById(R.id.img_head);
        // Read here so that initData can branch on it.
        isBiz = getIntent().getStringExtra("is_biz");

    }

    @Override
    protected void listener() {
        backLayout.setOnClickListener(this);
        selectAddressLayout.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to request 1993 is handled. The returned location is kept in
        // selectedLocation, and the address label changes only when its poiname is non-empty.
        if (requestCode == 1993 && resultCode == RESULT_OK) {
            selectedLocation = (ProjectLocation) data.getSerializableExtra("selectd_location_key");
            if (selectedLocation != null && !TextUtils.isEmpty(selectedLocation.poiname)) {
                shopAddressView.setText(selectedLocation.poiname);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent();
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_comfirm:
                prepareTokenParams();
                break;
        }
    }
}
