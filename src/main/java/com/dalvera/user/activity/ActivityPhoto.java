/*
 * Previews the image whose file path arrives in the "path" extra. One button returns that same
 * path with RESULT_OK; the other closes the screen without setting a result.
 */
package com.dalvera.user.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvera.user.R;
import com.dalvera.user.utils.BitmapUtils;

/**
 * Shows a photo just taken or picked, from the "path" extra. "使用照片" hands the same path back
 * with RESULT_OK; "重拍" closes the screen without a result.
 */
public class ActivityPhoto extends AppCompatActivity implements View.OnClickListener {
    /**
     * Replaced in onCreate by the extra, which may be null.
     */
    private String path = "";
    private ImageView photoImage;
    private TextView useText;
    private TextView cancelText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);

        photoImage = findViewById(R.id.img_photo_preview);
        useText = findViewById(R.id.tv_photo_use);
        cancelText = findViewById(R.id.tv_photo_cancel);
        useText.setOnClickListener(this);
        cancelText.setOnClickListener(this);

        // Without a path, the preview simply stays empty.
        path = getIntent().getStringExtra("path");
        if (path != null) {
            // The bitmap is decoded through BitmapUtils with target bounds of 1440 by 900.
            Bitmap bitmap = BitmapUtils.decodeSampledBitmap(this, path, 1440.0F, 900.0F);
            photoImage.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_photo_use:
                Intent data = new Intent();
                // Returns the path exactly as received.
                data.putExtra("path", path);
                setResult(RESULT_OK, data);
                finish();
                break;
            case R.id.tv_photo_cancel:
                // Finishing without setResult gives the caller RESULT_CANCELED.
                finish();
                break;
        }
    }
}
