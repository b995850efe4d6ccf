/*
 * A Scroller that ignores any duration callers request and always uses its own, which is 2000 ms
 * unless setDuration changes it. replaceScroller installs it into a ViewPager by writing
 * ViewPager's private mScroller field through reflection, so page changes scroll at this speed. If
 * the lookup or assignment throws, the stack trace is printed and the pager keeps its own
 * scroller.
 */
package com.dalvera.user.customizeview;

import android.content.Context;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * 自定义的scroller，用于修改viewpager切换时的滚动时长
 */
public class ViewPagerScroller extends Scroller {

    private int duration =2000;

    public ViewPagerScroller(Context context) {
        super(context);
    }

    /**
     * 修改持续时间
     * @param duration
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The requested duration is discarded in favour of this.duration.
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // The four-argument form also gets the fixed duration instead of Scroller's default.
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    /**
     * 将viewpager默认的scroller 替换给viewpager
     *
     * @param viewPager
     */
    public void replaceScroller(ViewPager viewPager) {
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            // Required before a private field can be written through reflection.
            scroller.setAccessible(true);
            scroller.set(viewPager, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
