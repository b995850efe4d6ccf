/*
 * Binds the views of a BizOneKeyActivity layout into the activity's fields, sends clicks from six
 * of them to the activity's onViewClicked, and undoes all of it on unbind. The constructor looks
 * up each view by resource id under the given source view and casts it to the widget type the
 * field expects. It keeps a private reference to each clickable view so unbind can detach that
 * view's listener later. The layout must already be inflated when the binding is built, and unbind
 * may run only once, because a second call throws.
 */
package com.dalvera.user.activity.GalraNix;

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
 * Holds the bound activity plus the six clickable views; a null target marks the bindings as
 * cleared.
 */
public class BizOneKeyActivity_ViewBinding implements Unbinder {
    private BizOneKeyActivity target;
    /**
     * Each of these six views is stored only so unbind can remove the click listener it was given
     * in the constructor.
     */
    private View rechargeView;
    private View deleteView;
    private View photoRuleView;
    private View confirmView;
    private View addOrderView;
    private View demoView;

    /**
     * Every lookup is required: Butter Knife throws if an id is absent from source, and the quoted
     * description names the field in that error.
     */
    public BizOneKeyActivity_ViewBinding(final BizOneKeyActivity target, View source) {
        this.target = target;

        View view;
        target.tvMoney = Utils.findRequiredViewAsType(source, R.id.tv_money, "field 'tvMoney'", TextView.class);
        target.tvOrderNum = Utils.findRequiredViewAsType(source, R.id.tv_order_num, "field 'tvOrderNum'", TextView.class);
        // For clickable views the lookup and the cast are split so the uncast View can be kept and
        // given a listener; the description names both the field and the handler, so a failure
        // mentions both.
        view = Utils.findRequiredView(source, R.id.tv_recharge, "field 'tvRecharge' and method 'onViewClicked'");
        target.tvRecharge = Utils.castView(view, R.id.tv_recharge, "field 'tvRecharge'", TextView.class);
        rechargeView = view;
        // The debouncing listener drops rapid repeat clicks; all six views call the same
        // onViewClicked, which must tell them apart by the id of v.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.tvBussinessName = Utils.findRequiredViewAsType(source, R.id.tv_bussiness_name, "field 'tvBussinessName'", TextView.class);
        target.tvBussinessPhone = Utils.findRequiredViewAsType(source, R.id.tv_bussiness_phone, "field 'tvBussinessPhone'", TextView.class);
        target.tvBussinessAddress = Utils.findRequiredViewAsType(source, R.id.tv_bussiness_address, "field 'tvBussinessAddress'", TextView.class);
        target.tvOrderAddnum = Utils.findRequiredViewAsType(source, R.id.tv_order_addnum, "field 'tvOrderAddnum'", TextView.class);
        view = Utils.findRequiredView(source, R.id.img_delete, "field 'imgDelete' and method 'onViewClicked'");
        target.imgDelete = Utils.castView(view, R.id.img_delete, "field 'imgDelete'", ImageView.class);
        deleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.imgPhoto = Utils.findRequiredViewAsType(source, R.id.img_photo, "field 'imgPhoto'", ImageView.class);
        target.llPhotocopy = Utils.findRequiredViewAsType(source, R.id.ll_photo_copy, "field 'llPhotocopy'", LinearLayout.class);
        target.etContent = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'etContent'", EditText.class);
        target.rlContent = Utils.findRequiredViewAsType(source, R.id.rl_content, "field 'rlContent'", RelativeLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.tvNeedOrder = Utils.findRequiredViewAsType(source, R.id.tv_need_order, "field 'tvNeedOrder'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_photo_rule, "field 'tvPhotoRule' and method 'onViewClicked'");
        target.tvPhotoRule = Utils.castView(view, R.id.tv_photo_rule, "field 'tvPhotoRule'", TextView.class);
        photoRuleView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_confirm, "field 'tvConfirm' and method 'onViewClicked'");
        target.tvConfirm = Utils.castView(view, R.id.tv_confirm, "field 'tvConfirm'", TextView.class);
        confirmView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.tvDisplayGone = Utils.findRequiredViewAsType(source, R.id.tv_display_gone, "field 'tvDisplayGone'", TextView.class);
        view = Utils.findRequiredView(source, R.id.rl_add_order, "field 'rlAddOrder' and method 'onViewClicked'");
        target.rlAddOrder = Utils.castView(view, R.id.rl_add_order, "field 'rlAddOrder'", RelativeLayout.class);
        addOrderView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.img_demo, "field 'imgDemo' and method 'onViewClicked'");
        target.imgDemo = Utils.castView(view, R.id.img_demo, "field 'imgDemo'", ImageView.class);
        demoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        // Reading target into a local and nulling the field first makes any later unbind hit the
        // exception instead of clearing the fields twice.
        BizOneKeyActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the activity's fields drops its references to the views, so code that touches
        // them after unbind gets a NullPointerException.
        target.tvMoney = null;
        target.tvOrderNum = null;
        target.tvRecharge = null;
        target.tvBussinessName = null;
        target.tvBussinessPhone = null;
        target.tvBussinessAddress = null;
        target.tvOrderAddnum = null;
        target.imgDelete = null;
        target.imgPhoto = null;
        target.llPhotocopy = null;
        target.etContent = null;
        target.rlContent = null;
        target.recyclerView = null;
        target.tvNeedOrder = null;
        target.tvPhotoRule = null;
        target.tvConfirm = null;
        target.tvDisplayGone = null;
        target.rlAddOrder = null;
        target.imgDemo = null;

        // Each anonymous listener captures the final target, so listeners are detached before the
        // stored views are dropped; a view that outlived the binding would otherwise still reach
        // the activity.
        rechargeView.setOnClickListener(null);
        rechargeView = null;
        deleteView.setOnClickListener(null);
        deleteView = null;
        photoRuleView.setOnClickListener(null);
        photoRuleView = null;
        confirmView.setOnClickListener(null);
        confirmView = null;
        addOrderView.setOnClickListener(null);
        addOrderView = null;
        demoView.setOnClickListener(null);
        demoView = null;
    }
}
