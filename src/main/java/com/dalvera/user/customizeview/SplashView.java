/*
 * Builds its children in code: a full-size cropped ImageView, then a rounded translucent pill in
 * the top end corner holding an empty text view and a fixed skip label. Nothing here loads a
 * picture, counts down or handles clicks. The three getters hand out the image, the pill and the
 * empty text view for callers to fill and wire.
 */
package com.dalvera.user.customizeview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvera.user.R;

/**
 * The start-up ad: the ad picture fills the view, and a skip area (id ll_finish) in the top right
 * corner shows the seconds left.
 */
public class SplashView extends FrameLayout {

    private ImageView imageView;
    private LinearLayout linearLayout;
    private TextView textView;

    public SplashView(Context context) {
        this(context, null);
    }

    public SplashView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SplashView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Added first, so the pill added later draws over the picture.
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        linearLayout = new LinearLayout(context);
        // The fixed id lets other code find the skip area with findViewById.
        linearLayout.setId(R.id.ll_finish);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER);
        int padH = (int) (12 * density);
        int padV = (int) (5 * density);
        linearLayout.setPadding(padH, padV, padH, padV);
        GradientDrawable background = new GradientDrawable();
        // Black at alpha 120 of 255 lets the picture show through the pill.
        background.setColor(Color.argb(120, 0, 0, 0));
        background.setCornerRadius(15 * density);
        linearLayout.setBackground(background);

        // Left empty here; it sits before the skip label, holding the seconds text.
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        // setTextSize with one argument is in scaled pixels, so it follows the user's font size.
        textView.setTextSize(14);
        linearLayout.addView(textView);
        TextView skipText = new TextView(context);
        skipText.setTextColor(Color.WHITE);
        skipText.setTextSize(14);
        skipText.setText(" 跳过");
        linearLayout.addView(skipText);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END);
        int margin = (int) (20 * density);
        // The top margin is 40 dp, twice the other sides.
        params.setMargins(margin, margin * 2, margin, margin);
        addView(linearLayout, params);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public LinearLayout getLinearLayout() {
        return linearLayout;
    }

    /**
     * The text of the skip area that shows the seconds left.
     */
    public TextView getTextView() {
        return textView;
    }
}
