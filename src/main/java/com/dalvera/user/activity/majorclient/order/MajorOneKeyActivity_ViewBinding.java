/*
 * Connects MajorOneKeyActivity's fields to views in its layout and sends taps on six of those
 * views to the activity's onViewClicked method, then undoes both in unbind. The constructor
 * searches the given root view by resource id and casts each result to the field's type. For each
 * clickable view it also keeps the view in a private field, so that unbind can later detach the
 * listener without searching again. The binder holds one target at a time: unbind clears it, and
 * any later call to unbind fails.
 */
package com.dalvera.user.activity.majorclient.order;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvera.user.R;

/**
 * Implements ButterKnife's Unbinder contract: the caller keeps the returned binder and calls
 * unbind once when the activity's views are no longer used.
 */
public class MajorOneKeyActivity_ViewBinding implements Unbinder {
    /**
     * The bound activity. It is null only after unbind, and unbind uses that to detect a second
     * call.
     */
    private MajorOneKeyActivity target;
    /**
     * This field and the five below hold the views that carry click listeners. They exist only so
     * unbind can remove those listeners.
     */
    private View tvRechargeView;
    private View imgDeleteView;
    private View tvPhotoRuleView;
    private View tvConfirmView;
    private View rlAddOrderView;
    private View imgDemoView;

    /**
     * The view argument is the root searched for every id. A required lookup throws if the id is
     * missing or has the wrong type, and the description string only appears in that error
     * message.
     */
    public MajorOneKeyActivity_ViewBinding(final MajorOneKeyActivity majorOneKeyActivity, View view) {
        this.target = majorOneKeyActivity;
        majorOneKeyActivity.tvMoney = Utils.findRequiredViewAsType(view, R.id.tv_money, "field 'tvMoney'", TextView.class);
        majorOneKeyActivity.tvOrderNum = Utils.findRequiredViewAsType(view, R.id.tv_order_num, "field 'tvOrderNum'", TextView.class);
        // The view is fetched once as a plain View and then cast, so the same instance gets both
        // the field and the listener. Its description names both the field and the method for that
        // reason.
        View findRequiredView = Utils.findRequiredView(view, R.id.tv_recharge, "field 'tvRecharge' and method 'onViewClicked'");
        majorOneKeyActivity.tvRecharge = Utils.castView(findRequiredView, R.id.tv_recharge, "field 'tvRecharge'", TextView.class);
        this.tvRechargeView = findRequiredView;
        // The debouncing listener ignores a second tap that arrives before the first tap's
        // handling has been re-enabled on the main thread, so quick double taps reach the activity
        // only once.
        findRequiredView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                // Every one of the six listeners calls the same onViewClicked, so the activity
                // must tell the views apart by the id of the view passed in.
                majorOneKeyActivity.onViewClicked(view2);
            }
        });
        majorOneKeyActivity.tvBussinessName = Utils.findRequiredViewAsType(view, R.id.tv_bussiness_name, "field 'tvBussinessName'", TextView.class);
        majorOneKeyActivity.tvBussinessPhone = Utils.findRequiredViewAsType(view, R.id.tv_bussiness_phone, "field 'tvBussinessPhone'", TextView.class);
        majorOneKeyActivity.tvBussinessAddress = Utils.findRequiredViewAsType(view, R.id.tv_bussiness_address, "field 'tvBussinessAddress'", TextView.class);
        majorOneKeyActivity.tvOrderAddnum = Utils.findRequiredViewAsType(view, R.id.tv_order_addnum, "", TextView.class);
        View findRequiredView2 = Utils.findRequiredView(view, R.id.img_delete, "field 'imgDelete' and method 'onViewClicked'");
        majorOneKeyActivity.imgDelete = Utils.castView(findRequiredView2, R.id.img_delete, "field 'imgDelete'", ImageView.class);
        this.imgDeleteView = findRequiredView2;
        findRequiredView2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                majorOneKeyActivity.onViewClicked(view2);
            }
        });
        // These views are looked up and cast in one step because no listener needs the uncast
        // view.
        majorOneKeyActivity.imgPhoto = Utils.findRequiredViewAsType(view, R.id.img_photo, "field 'imgPhoto'", ImageView.class);
        majorOneKeyActivity.llPhotocopy = Utils.findRequiredViewAsType(view, R.id.ll_photo_copy, "field 'llPhotocopy'", LinearLayout.class);
        majorOneKeyActivity.etContent = Utils.findRequiredViewAsType(view, R.id.et_content, "field 'etContent'", EditText.class);
        majorOneKeyActivity.rlContent = Utils.findRequiredViewAsType(view, R.id.rl_content, "field 'rlContent'", RelativeLayout.class);
        majorOneKeyActivity.recyclerView = Utils.findRequiredViewAsType(view, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        majorOneKeyActivity.tvNeedOrder = Utils.findRequiredViewAsType(view, R.id.tv_need_order, "field 'tvNeedOrder'", TextView.class);
        View findRequiredView3 = Utils.findRequiredView(view, R.id.tv_photo_rule, "field 'tvPhotoRule' and method 'onViewClicked'");
        majorOneKeyActivity.tvPhotoRule = Utils.castView(findRequiredView3, R.id.tv_photo_rule, "field 'tvPhotoRule'", TextView.class);
        this.tvPhotoRuleView = findRequiredView3;
        findRequiredView3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                majorOneKeyActivity.onViewClicked(view2);
            }
        });
        View findRequiredView4 = Utils.findRequiredView(view, R.id.tv_confirm, "field 'tvConfirm' and method 'onViewClicked'");
        majorOneKeyActivity.tvConfirm = Utils.castView(findRequiredView4, R.id.tv_confirm, "field 'tvConfirm'", TextView.class);
        this.tvConfirmView = findRequiredView4;
        findRequiredView4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                majorOneKeyActivity.onViewClicked(view2);
            }
        });
        majorOneKeyActivity.tvDisplayGone = Utils.findRequiredViewAsType(view, R.id.tv_display_gone, "field 'tvDisplayGone'", TextView.class);
        View findRequiredView5 = Utils.findRequiredView(view, R.id.rl_add_order, "field 'rlAddOrder' and method 'onViewClicked'");
        majorOneKeyActivity.rlAddOrder = Utils.castView(findRequiredView5, R.id.rl_add_order, "field 'rlAddOrder'", RelativeLayout.class);
        this.rlAddOrderView = findRequiredView5;
        findRequiredView5.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                majorOneKeyActivity.onViewClicked(view2);
            }
        });
        View findRequiredView6 = Utils.findRequiredView(view, R.id.img_demo, "field 'imgDemo' and method 'onViewClicked'");
        majorOneKeyActivity.imgDemo = Utils.castView(findRequiredView6, R.id.img_demo, "field 'imgDemo'", ImageView.class);
        this.imgDemoView = findRequiredView6;
        findRequiredView6.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                majorOneKeyActivity.onViewClicked(view2);
            }
        });
    }

    /**
     * Does its work in a fixed order: check the target, clear the target reference, null every
     * bound field, then detach each listener and drop the stored view.
     */
    @Override
    public void unbind() {
        MajorOneKeyActivity majorOneKeyActivity = this.target;
        // A second unbind reaches this throw, because the first call already set target to null.
        if (majorOneKeyActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing the target first means a repeat call is rejected even if something later in
        // this method throws.
        this.target = null;
        majorOneKeyActivity.tvMoney = null;
        majorOneKeyActivity.tvOrderNum = null;
        majorOneKeyActivity.tvRecharge = null;
        majorOneKeyActivity.tvBussinessName = null;
        majorOneKeyActivity.tvBussinessPhone = null;
        majorOneKeyActivity.tvBussinessAddress = null;
        majorOneKeyActivity.tvOrderAddnum = null;
        majorOneKeyActivity.imgDelete = null;
        majorOneKeyActivity.imgPhoto = null;
        majorOneKeyActivity.llPhotocopy = null;
        majorOneKeyActivity.etContent = null;
        majorOneKeyActivity.rlContent = null;
        majorOneKeyActivity.recyclerView = null;
        majorOneKeyActivity.tvNeedOrder = null;
        majorOneKeyActivity.tvPhotoRule = null;
        majorOneKeyActivity.tvConfirm = null;
        majorOneKeyActivity.tvDisplayGone = null;
        majorOneKeyActivity.rlAddOrder = null;
        majorOneKeyActivity.imgDemo = null;
        // The listener is removed before the reference is dropped, so that a view that outlives
        // the activity can no longer call onViewClicked on it.
        this.tvRechargeView.setOnClickListener(null);
        this.tvRechargeView = null;
        this.imgDeleteView.setOnClickListener(null);
        this.imgDeleteView = null;
        this.tvPhotoRuleView.setOnClickListener(null);
        this.tvPhotoRuleView = null;
        this.tvConfirmView.setOnClickListener(null);
        this.tvConfirmView = null;
        this.rlAddOrderView.setOnClickListener(null);
        this.rlAddOrderView = null;
        this.imgDemoView.setOnClickListener(null);
        this.imgDemoView = null;
    }
}
