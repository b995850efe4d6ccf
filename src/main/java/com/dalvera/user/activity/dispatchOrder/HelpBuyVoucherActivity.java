/*
 * Shows a purchase voucher screen with three photos (bill, goods, shop) and two fee amounts, all
 * taken from the launching Intent's extras. initView reads the extras into fields and binds the
 * views, initData fills those views, and listener wires the clicks, so initView has to run before
 * the other two or they would act on null views and empty values. Tapping a photo opens
 * PhotoViewActivity on that one image, and the back button closes the screen.
 */
package com.dalvera.user.activity.dispatchOrder;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvera.user.R;
import com.dalvera.user.activity.PhotoViewActivity;
import com.dalvera.user.base.BaseActivity;
import com.dalvera.user.utils.ImageLoaderUtils;

import java.util.ArrayList;

/**
 * 帮买凭证页面
 */
public class HelpBuyVoucherActivity extends BaseActivity implements View.OnClickListener {

    private ImageView billsImageView, goodsImageView, shopImageView;
    private String billsImageUrl, goodsImageUrl, shopImageUrl;
    private TextView goodsFeeView, thirdPaymentFeeView, titleView;
    private RelativeLayout backButton;
    /**
     * Boxed doubles that start at 0.0 and are replaced in initView; a missing extra also leaves
     * them at 0.0.
     */
    private Double goodsFee = 0.0;
    private Double thirdPaymentFee = 0.0;


    @Override
    protected void initData() {
        titleView.setText("商品购买凭证");
        ImageLoaderUtils.displayImageWithPlaceholder(billsImageUrl, billsImageView, this, R.drawable.personal_center_gr);
        ImageLoaderUtils.displayImageWithPlaceholder(goodsImageUrl, goodsImageView, this, R.drawable.personal_center_gr);
        ImageLoaderUtils.displayImageWithPlaceholder(shopImageUrl, shopImageView, this, R.drawable.personal_center_gr);
        // The empty-string concatenation prints the Double's default text, so 12.5 shows as "12.5"
        // and 20 shows as "20.0", with no rounding or currency formatting.
        goodsFeeView.setText("" + goodsFee);
        thirdPaymentFeeView.setText("（含手续费￥" + thirdPaymentFee + "）");
    }

    @Override
    protected void initView() {
        // The fee keys differ in style ("goodsFee" versus "third_payment_fee"), so the sender must
        // use exactly these strings or the default 0.0 is shown.
        goodsFee = getIntent().getDoubleExtra("goodsFee", 0.0);
        thirdPaymentFee = getIntent().getDoubleExtra("third_payment_fee", 0.0);
        billsImageUrl = getIntent().getStringExtra("bills_img");
        goodsImageUrl = getIntent().getStringExtra("goods_img");
        shopImageUrl = getIntent().getStringExtra("shop_img");
        // The ids iv_1, iv_2 and iv_3 map to the bill, goods and shop images in that order, and
        // onClick picks the URL by the same ids.
        billsImageView = findViewById(R.id.iv_1);
        goodsImageView = findViewById(R.id.iv_2);
        shopImageView = findViewById(R.id.iv_3);
        goodsFeeView = findViewById(R.id.tv_text4);
        thirdPaymentFeeView = findViewById(R.id.tv_text5);
        titleView = findViewById(R.id.top_title);
        backButton = findViewById(R.id.btn_back);
    }

    @Override
    protected void listener() {
        billsImageView.setOnClickListener(this);
        goodsImageView.setOnClickListener(this);
        shopImageView.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_help_buy_voucher;
    }

    @Override
    public void onClick(View view) {
        // Each click builds a new list holding only the tapped image's URL, so position 0 always
        // selects that image in the viewer.
        ArrayList<String> pictureList = new ArrayList<>();
        pictureList.clear();
        Intent icon = new Intent(this, PhotoViewActivity.class);
        switch (view.getId()) {
            case R.id.iv_1:
                pictureList.add(billsImageUrl);
                icon.putExtra("pictureList", pictureList);
                icon.putExtra("position", 0);
                startActivity(icon);
                break;
            case R.id.iv_2:
                pictureList.add(goodsImageUrl);
                icon.putExtra("pictureList", pictureList);
                icon.putExtra("position", 0);
                startActivity(icon);
                break;
            case R.id.iv_3:
                pictureList.add(shopImageUrl);
                icon.putExtra("pictureList", pictureList);
                icon.putExtra("position", 0);
                startActivity(icon);
                break;
            case R.id.btn_back:
                finish();
                break;
        }
    }
}
