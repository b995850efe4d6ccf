/*
 * Base activity that attaches the swipe-back library to each subclass. onCreate creates the helper
 * and opens the left, right and bottom edges, onPostCreate completes the attachment, and
 * scrollToFinishActivity animates the close. It also colours the status bar white and picks icon
 * contrast from the colour's luminance. Subclasses call super.onCreate first and may then narrow
 * the edges or recolour the bar.
 */
package com.dalvera.user.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvera.user.R;

import androidx.core.graphics.ColorUtils;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.Utils;
import me.imid.swipebacklayout.lib.app.SwipeBackActivityBase;
import me.imid.swipebacklayout.lib.app.SwipeBackActivityHelper;

public class SwipeBackActivity extends AppCompatActivity implements SwipeBackActivityBase {
    /**
     * Null until onCreate runs, so getSwipeBackLayout and every swipe method work only after
     * super.onCreate.
     */
    private SwipeBackActivityHelper swipeBackHelper;

    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackHelper.getSwipeBackLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeBackHelper = new SwipeBackActivityHelper(this);
        swipeBackHelper.onActivityCreate();
        //同理在左侧右侧底部都可以
        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT|SwipeBackLayout.EDGE_RIGHT|SwipeBackLayout.EDGE_BOTTOM);
        setStatusBar(getResources().getColor(R.color.white));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The helper finishes its setup here, after the subclass's onCreate has set the content
        // view.
        swipeBackHelper.onPostCreate();
    }

    @Override
    public void scrollToFinishActivity() {
        // Making the window translucent first lets the activity underneath show while this one
        // slides away.
        Utils.convertActivityToTranslucent(this);
        getSwipeBackLayout().scrollToFinishActivity();
    }

    private boolean isLightColor(int color) {
        // Luminance runs from 0 to 1; white gives 1.0 and counts as light, while black gives 0.
        if(ColorUtils.calculateLuminance(color) >= 0.5){
            return true;
        }else{
            return false;
        }
    }

    public void setStatusBar(int StatusBarColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//只有6.0以上才能修改状态栏字体颜色
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(StatusBarColor);
            // Light colours get dark icons. setSystemUiVisibility replaces all flags at once, so
            // the else branch also clears a light flag left by an earlier call.
            if (isLightColor(StatusBarColor)) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                //设置状态栏字体颜色为黑色
            } else {
                getWindow().getDecorView().setSystemUiVisibility(0);
                //设置状态栏字体颜色为白色
            }
        }
    }

    /*
     *开放滑动关闭
     */
    @Override
    public void setSwipeBackEnable(boolean enable) {
        getSwipeBackLayout().setEnableGesture(enable);
    }


}
