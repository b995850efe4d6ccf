/*
 * Pages through a list of views built beforehand. A page's view is added to the pager when the
 * page is instantiated and removed when it is destroyed. The view itself serves as the page's key.
 */
package com.dalvera.user.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pages through the first-run guide views.
 */
public class GuidePagerAdapter extends PagerAdapter {

    private List<View> pageViews;

    public GuidePagerAdapter(List<View> pageViews, Activity activity) {
        this.pageViews = pageViews;
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the key, so an identity comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = pageViews.get(position);
        // A view that already has a parent cannot be added again. destroyItem removes the view
        // first, so the pager can add it again later.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
