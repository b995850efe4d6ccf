/*
 * Supplies only its layout to the base status-bar activity; its data, view and listener hooks are
 * empty, so the screen is static.
 */
package com.dalvera.user.activity.GalraNix;

import com.dalvera.user.R;
import com.dalvera.user.base.BaseStatusBarActivity;

/**
 * 备注:定位地址
 */
public class GalraNixGetLocationActivity extends BaseStatusBarActivity{


    @Override
    protected int getLayoutID() {
        return R.layout.activity_galranix_location;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void listener() {

    }
}
