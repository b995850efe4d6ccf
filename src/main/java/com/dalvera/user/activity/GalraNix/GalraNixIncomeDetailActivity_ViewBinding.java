/*
 * Connects GalraNixIncomeDetailActivity's annotated fields to the views in its layout and routes
 * clicks on four of them to onViewClicked. The constructor looks up each id in source and assigns
 * the matching field, failing with a message that names the field if a view is missing or of the
 * wrong type. The clickable views are also kept here, so unbind can remove their listeners and
 * then null every field; a second unbind throws.
 */
package com.dalvera.user.activity.GalraNix;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvera.user.R;

public class GalraNixIncomeDetailActivity_ViewBinding implements Unbinder {
    /**
     * Non-null while bound; unbind sets it to null and uses that to detect a repeated call.
     */
    private GalraNixIncomeDetailActivity target;

    /**
     * The four clickable views, held so their listeners can be detached in unbind.
     */
    private View btnBackView2;
    private View llDateView2;
    private View llExpandView2;
    private View llIncomeTypeView2;

    public GalraNixIncomeDetailActivity_ViewBinding(final GalraNixIncomeDetailActivity target, View source) {
        this.target = target;

        View view;
        target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'",
                ImageView.class);
        // findRequiredView followed by castView gives the same checks as findRequiredViewAsType
        // while keeping the plain View to attach a listener to.
        view = Utils.findRequiredView(source, R.id.btn_back, "field 'btnBack' and method 'onViewClicked'");
        target.btnBack = Utils.castView(view, R.id.btn_back, "field 'btnBack'",
                RelativeLayout.class);
        btnBackView2 = view;
        // DebouncingOnClickListener drops a click that arrives right after another, so a quick
        // double tap on a row is handled once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.topTitle = Utils.findRequiredViewAsType(source, R.id.top_title, "field 'topTitle'",
                TextView.class);
        target.titleAll = Utils.findRequiredViewAsType(source, R.id.title_all, "field 'titleAll'",
                RelativeLayout.class);
        target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'",
                TextView.class);
        target.imgDate = Utils.findRequiredViewAsType(source, R.id.img_date, "field 'imgDate'",
                ImageView.class);
        view = Utils.findRequiredView(source, R.id.ll_date, "field 'llDate' and method 'onViewClicked'");
        target.llDate = Utils.castView(view, R.id.ll_date, "field 'llDate'",
                LinearLayout.class);
        llDateView2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.tvExpand = Utils.findRequiredViewAsType(source, R.id.tv_expand, "field 'tvExpand'",
                TextView.class);
        target.imgExpand = Utils.findRequiredViewAsType(source, R.id.img_expand, "field 'imgExpand'",
                ImageView.class);
        view = Utils.findRequiredView(source, R.id.ll_expand, "field 'llExpand' and method 'onViewClicked'");
        target.llExpand = Utils.castView(view, R.id.ll_expand, "field 'llExpand'",
                LinearLayout.class);
        llExpandView2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.tvIncomeType = Utils.findRequiredViewAsType(source, R.id.tv_income_type, "field 'tvIncomeType'",
                TextView.class);
        target.imgIncomeType = Utils.findRequiredViewAsType(source, R.id.img_income_type, "field 'imgIncomeType'",
                ImageView.class);
        view = Utils.findRequiredView(source, R.id.ll_income_type, "field 'llIncomeType' and method 'onViewClicked'");
        target.llIncomeType = Utils.castView(view, R.id.ll_income_type, "field 'llIncomeType'",
                LinearLayout.class);
        llIncomeTypeView2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'",
                RecyclerView.class);
        target.rlNodata = Utils.findRequiredViewAsType(source, R.id.rl_nodata, "field 'rlNodata'",
                RelativeLayout.class);
    }

    @Override
    public void unbind() {
        // Copied into a local first so the instance field can be cleared before the view fields.
        GalraNixIncomeDetailActivity target = this.target;

        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.ivBack = null;
        target.btnBack = null;
        target.topTitle = null;
        target.titleAll = null;
        target.tvDate = null;
        target.imgDate = null;
        target.llDate = null;
        target.tvExpand = null;
        target.imgExpand = null;
        target.llExpand = null;
        target.tvIncomeType = null;
        target.imgIncomeType = null;
        target.llIncomeType = null;
        target.recyclerView = null;
        target.rlNodata = null;

        // Removing the listeners drops the anonymous classes that hold target, so the views no
        // longer reach the activity.
        btnBackView2.setOnClickListener(null);
        btnBackView2 = null;
        llDateView2.setOnClickListener(null);
        llDateView2 = null;
        llExpandView2.setOnClickListener(null);
        llExpandView2 = null;
        llIncomeTypeView2.setOnClickListener(null);
        llIncomeTypeView2 = null;
    }
}
