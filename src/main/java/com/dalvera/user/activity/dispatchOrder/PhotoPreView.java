/*
 * Shows a full-screen preview of one image whose location arrives in the "photo" Intent extra.
 * Strings containing "http" are loaded through ImageLoaderUtils with a placeholder drawable.
 * Anything else is treated as a local path and decoded into a downsampled bitmap. The close icon
 * finishes the activity.
 */
package com.dalvera.user.activity.dispatchOrder;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvera.user.R;
import com.dalvera.user.utils.ImageLoaderUtils;
import com.dalvera.user.utils.BitmapUtils;

public class PhotoPreView extends AppCompatActivity implements View.OnClickListener {
    private String photo = "";
    private ImageView img_display;
    private ImageView img_login_close;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_pre_view);

        img_display = findViewById(R.id.img_display);
        img_login_close = findViewById(R.id.img_login_close);
        img_login_close.setOnClickListener(this);

        Intent intent = getIntent();
        photo = intent.getStringExtra("photo");

        // This is a substring test, so a local path containing "http" anywhere also takes the
        // remote branch.
        if (!photo.contains("http")) {
            Log.e("PhotoPreView", "path: " + photo);
            // Decoded synchronously in onCreate, passing 1440 and 900 as the size bounds for
            // sampling.
            Bitmap bitmap = BitmapUtils.decodeSampledBitmap(this, photo, 1440.0F, 900.0F);
            img_display.setImageBitmap(bitmap);
        } else {
            // Use the utility method to display the image.
            ImageLoaderUtils.displayImageWithPlaceholder(photo, img_display, this, R.drawable.personal_center_gr);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_login_close) {
            finish();
        }
    }
}
