/*
 * Feeds a ViewPager with banner images that wrap around without end. The constructor builds one
 * ImageView per AddPicInfo up front, loads its picture and attaches a click handler that acts on
 * the banner's type. instantiateItem maps the pager's very large position range back onto these
 * cached views by modulo. destroyItem leaves the views in place so they can be attached again
 * later.
 */
package com.dalvera.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalvera.user.R;
import com.dalvera.user.activity.ActiveDetailActivity;
import com.dalvera.user.activity.MainActivity;
import com.dalvera.user.activity.WebViewActivity;
import com.dalvera.user.bean.AddPicInfo;
import com.dalvera.user.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

public class BannerAdapter extends PagerAdapter {

    /**
     * A null list from the caller is replaced by an empty one, so the size() calls below stay
     * valid.
     */
    private List<AddPicInfo> addPicList = new ArrayList<>();

    /**
     * Index i here matches index i of addPicList, which is what lets instantiateItem use one
     * modulo result for both lists.
     */
    private List<ImageView> pageViews = new ArrayList<>();

    public BannerAdapter(final Context context , final List<AddPicInfo> addPicList , MainActivity activity) {
        this.addPicList = addPicList;
        if (addPicList == null){
            this.addPicList = new ArrayList<>();
        }
        if (pageViews != null && pageViews.size() == 0){
            for (int i = 0; i < this.addPicList.size(); i++) {
                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageLoaderUtils.displayImageWithPlaceholder(this.addPicList.get(i).getPic(), imageView, context, R.drawable.rootviewpate);
                // A final copy of i, because the click handler cannot capture the changing loop
                // variable.
                final int index = i;
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the constructor's list directly. For type "2" the value goes to
                        // WebViewActivity as the "url" extra; for type "3" it goes to
                        // ActiveDetailActivity as the "id" extra. getType must not return null,
                        // because a switch on a null String throws NullPointerException.
                        AddPicInfo addPicInfo = addPicList.get(index);
                        Intent intent = new Intent();
                        switch (addPicInfo.getType()){
                            case "1":
                                //无跳转
                                break;
                            case "2":
                                //在WebView中打开链接
                                intent.setClass(context , WebViewActivity.class);
                                intent.putExtra("url" , addPicInfo.getValue());
                                context.startActivity(intent);
                                break;
                            case "3":
                                //打开活动详情
                                intent = new Intent(context , ActiveDetailActivity.class);
                                intent.putExtra("id" , addPicInfo.getValue());
                                context.startActivity(intent);
                                break;
                            default:
                                break;
                        }
                    }
                });
                pageViews.add(imageView);
            }
        }
    }

    @Override
    public int getCount() {
        // The very large count lets the pager be swiped on and on in either direction; real pages
        // come from the modulo in instantiateItem.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        // Folds the position onto a banner: with 3 banners, position 7 becomes 7 % 3 = 1. There
        // must be at least one banner, because % 0 throws ArithmeticException.
        position %= this.addPicList.size();
        // One cached view serves many positions (with 2 banners, positions 1 and 3 share a view).
        // It may still be attached from its last use, and addView throws IllegalStateException for
        // a view that already has a parent.
        ViewParent vp =pageViews.get(position).getParent();
        if(vp!=null){
            ViewGroup parent = (ViewGroup)vp;
            parent.removeView(pageViews.get(position));
        }
        ((ViewPager)container).addView(pageViews.get(position));
        // The view itself is the page key, which is why isViewFromObject compares by identity.
        return pageViews.get(position);
    }

    /**
     * Views are never removed here; they stay cached in pageViews and are detached in
     * instantiateItem when they are needed again.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
    }
}
