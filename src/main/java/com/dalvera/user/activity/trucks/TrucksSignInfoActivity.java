/*
 * Shows a truck order's receipt code and two photos, all read from the Intent in initData. For
 * each photo, showPhoto either loads the URL or hides the image and shows an empty label in its
 * place. The URLs are kept in fields so that tapping a photo in onClick can open it full screen
 * through openPhoto.
 */
package com.dalvera.user.activity.trucks;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvera.user.R;
import com.dalvera.user.activity.PhotoViewActivity;
import com.dalvera.user.base.BaseActivity;
import com.dalvera.user.utils.ImageLoaderUtils;

import java.util.ArrayList;

/**
 * 签收信息 of a truck order: the receipt code ("order_sms_code") the receiver gives the driver, and
 * the driver's signing photo and receipt photo (urls in "photo_signing_img_ids" and
 * "photo_receipt_img_ids"). A photo opens full screen when tapped.
 */
public class TrucksSignInfoActivity extends BaseActivity implements View.OnClickListener {
    private View backButton;
    private TextView titleText;
    private TextView smsCodeText;
    private TextView signingEmptyText, receiptEmptyText;
    private ImageView signingImage, receiptImage;
    /**
     * Kept after initData so onClick can open the same URL that was displayed.
     */
    private String signingUrl;
    private String receiptUrl;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_trucks_sign_info;
    }

    @Override
    protected void initView() {
        View titleView = findViewById(R.id.title_all);
        backButton = titleView.findViewById(R.id.btn_back);
        titleText = (TextView) titleView.findViewById(R.id.top_title);
        smsCodeText = (TextView) findViewById(R.id.tv_sign_sms_code);
        signingImage = (ImageView) findViewById(R.id.iv_sign_signing);
        receiptImage = (ImageView) findViewById(R.id.iv_sign_receipt);
        signingEmptyText = (TextView) findViewById(R.id.tv_sign_signing_none);
        receiptEmptyText = (TextView) findViewById(R.id.tv_sign_receipt_none);
        titleText.setText("签收信息");
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        String smsCode = intent.getStringExtra("order_sms_code");
        signingUrl = intent.getStringExtra("photo_signing_img_ids");
        receiptUrl = intent.getStringExtra("photo_receipt_img_ids");

        // "暂无" is shown when the code is null or empty.
        smsCodeText.setText(TextUtils.isEmpty(smsCode) ? "暂无" : smsCode);
        showPhoto(signingUrl, signingImage, signingEmptyText);
        showPhoto(receiptUrl, receiptImage, receiptEmptyText);
    }

    /**
     * A null or empty URL hides the ImageView. A view set to GONE receives no clicks, so onClick
     * only opens photos that have a URL.
     */
    private void showPhoto(String url, ImageView imageView, TextView emptyText) {
        if (TextUtils.isEmpty(url)) {
            imageView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            ImageLoaderUtils.displayImage(url, imageView, this);
        }
    }

    @Override
    protected void listener() {
        backButton.setOnClickListener(this);
        signingImage.setOnClickListener(this);
        receiptImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.iv_sign_signing:
                openPhoto(signingUrl);
                break;
            case R.id.iv_sign_receipt:
                openPhoto(receiptUrl);
                break;
        }
    }

    /**
     * PhotoViewActivity receives a one-item list starting at position 0, so only the tapped photo
     * is shown.
     */
    private void openPhoto(String url) {
        ArrayList<String> pictureList = new ArrayList<>();
        pictureList.add(url);
        Intent intent = new Intent(this, PhotoViewActivity.class);
        intent.putExtra("pictureList", pictureList);
        intent.putExtra("position", 0);
        startActivity(intent);
    }
}
