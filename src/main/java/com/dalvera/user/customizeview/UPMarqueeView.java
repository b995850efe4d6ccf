/*
 * A ViewFlipper that cycles through a supplied list of views one at a time, using marquee in and
 * out animations every 3 seconds. Clicks are reported with the item's position. init runs once
 * from the constructor to set the interval and load both animations. setViews replaces all
 * children, attaches a click handler to each and starts flipping.
 */
package com.dalvera.user.customizeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.dalvera.user.R;

import java.util.List;

/**
 * 上下切换循环条目效果
 */
public class UPMarqueeView extends ViewFlipper {

    private Context                   context;
    private OnItemClickListener       listener;
    /**
     * Read only in init; while false, the animations keep the durations defined in their
     * resources.
     */
    private boolean                   useCustomDuration = false;
    /**
     * Milliseconds each view stays on screen before the next flip.
     */
    private int                       flipInterval      = 3000;
    private int                       animDuration      = 1500;

    public UPMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    /**
     * 设置循环滚动的View数组
     *
     * @param views 数据
     */
    public void setViews(final List <View> views) {
        // A null or empty list leaves the current views and flipping untouched.
        if (views == null || views.size() == 0) return;

        removeAllViews();
        for (int i = 0; i < views.size(); i++) {
            // Captured per view so that each click reports its own position in the list.
            final int index = i;
            views.get(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so it can be set after setViews.
                    if (listener != null) listener.onItemClick(index, views.get(index));
                }
            });
            addView(views.get(i));
        }
        startFlipping();
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        this.context = context;
        setFlipInterval(flipInterval);
        // Interval and animations are fixed here at construction time.
        Animation animIn = AnimationUtils.loadAnimation(this.context, R.anim.anim_marquee_in);
        if (useCustomDuration) animIn.setDuration(animDuration);
        setInAnimation(animIn);
        Animation animOut = AnimationUtils.loadAnimation(this.context, R.anim.anim_marquee_out);
        if (useCustomDuration) animOut.setDuration(animDuration);
        setOutAnimation(animOut);
    }

    /**
     * 设置监听
     *
     * @param listener 监听器
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

}
