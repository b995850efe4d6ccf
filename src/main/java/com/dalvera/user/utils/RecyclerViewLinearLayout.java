/*
 * A LinearLayoutManager subclass that only forwards context, orientation and the reverse-layout
 * flag to the parent and adds no behaviour.
 */
package com.dalvera.user.utils;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * 订单列表的线性布局管理器
 */
public class RecyclerViewLinearLayout extends LinearLayoutManager {

    public RecyclerViewLinearLayout(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
