/*
 * Abstract fragment base that inflates the layout from getLayoutResId and then runs bindViews and
 * initData inside onCreateView. initData therefore runs again each time the fragment's view is
 * recreated. Implementing OnClickListener lets subclasses register the fragment itself as a click
 * handler.
 */
package com.dalvera.user.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Fragment 基类：加载布局后依次 bindViews、initData；点击事件由子类处理
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // false leaves attaching the view to the fragment manager; attaching it here as well would
        // add it twice.
        View view = inflater.inflate(getLayoutResId(), container, false);
        bindViews(view);
        // Runs before the view is returned, so it comes before onViewCreated.
        initData();
        return view;
    }

    protected abstract int getLayoutResId();

    protected abstract void bindViews(View view);

    protected abstract void initData();
}
