package com.dalvera.user.customizeview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A loading cover laid over a screen's root: a spinner and a message in a dark box. It blocks
 * touches while shown; build it with Builder, then show and dismiss it around the work.
 */
public class LoadingView extends FrameLayout {

    private TextView textView;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        setClickable(true);
        setVisibility(GONE);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int pad = (int) (20 * density);
        box.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.argb(180, 0, 0, 0));
        background.setCornerRadius(8 * density);
        box.setBackground(background);

        box.addView(new ProgressBar(context));
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(14);
        textView.setPadding(0, (int) (10 * density), 0, 0);
        box.addView(textView);

        addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public TextView getTextView() {
        return textView;
    }

    public void show() {
        setVisibility(VISIBLE);
        bringToFront();
    }

    public void dismiss() {
        setVisibility(GONE);
    }

    public static class Builder {
        private final Activity activity;
        private final ViewGroup root;
        private String message;

        /**
         * root is the view group the cover is laid over, as a full-size last child.
         */
        public Builder(Activity activity, ViewGroup root) {
            this.activity = activity;
            this.root = root;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public LoadingView build() {
            LoadingView loadingView = new LoadingView(activity);
            loadingView.getTextView().setText(message);
            root.addView(loadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return loadingView;
        }
    }
}
