/*
 * Binds BizBillDetailActivity's annotated fields to views found under the given source view, and
 * sends taps on btn_back and tv_service to its onViewClicked. Each lookup goes through
 * ButterKnife's Utils, which throws an exception naming the field when a required view is missing
 * or has the wrong type, so every listed id must exist in the layout. unbind undoes this work. It
 * nulls each field, removes the two click listeners it kept references to, and clears target, so a
 * second call throws IllegalStateException.
 */
package com.dalvera.user.activity.GalraNix;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvera.user.R;

public class BizBillDetailActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled in unbind; a null value marks the bindings as already
   * released.
   */
  private BizBillDetailActivity target;

  /**
   * These view references are kept only so that unbind can remove the listeners set on the two
   * clickable views.
   */
  private View btnBackView;

  private View tvServiceView;

  public BizBillDetailActivity_ViewBinding(final BizBillDetailActivity target, View source) {
    this.target = target;

    View view;
    // The view is fetched as a plain View first because it also needs a click listener; castView
    // then checks that it is a RelativeLayout before the field is assigned.
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'btnBack' and method 'onViewClicked'");
    target.btnBack = Utils.castView(view, R.id.btn_back, "field 'btnBack'", RelativeLayout.class);
    btnBackView = view;
    // DebouncingOnClickListener ignores further clicks that arrive before it re-enables itself, so
    // a quick double tap on back runs onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.imgType = Utils.findRequiredViewAsType(source, R.id.img_type, "field 'imgType'", ImageView.class);
    target.tvType = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'tvType'", TextView.class);
    target.tvMoney = Utils.findRequiredViewAsType(source, R.id.tv_money, "field 'tvMoney'", TextView.class);
    target.tvDealType = Utils.findRequiredViewAsType(source, R.id.tv_deal_type, "field 'tvDealType'", TextView.class);
    target.tvCreateTime = Utils.findRequiredViewAsType(source, R.id.tv_create_time, "field 'tvCreateTime'", TextView.class);
    target.tvDealNo = Utils.findRequiredViewAsType(source, R.id.tv_deal_no, "field 'tvDealNo'", TextView.class);
    target.tvBusinessNo = Utils.findRequiredViewAsType(source, R.id.tv_business_no, "field 'tvBusinessNo'", TextView.class);
    target.tvOrderType = Utils.findRequiredViewAsType(source, R.id.tv_order_type, "field 'tvOrderType'", TextView.class);
    target.tvOrderNo = Utils.findRequiredViewAsType(source, R.id.tv_order_no, "field 'tvOrderNo'", TextView.class);
    target.tvOrderTime = Utils.findRequiredViewAsType(source, R.id.tv_order_time, "field 'tvOrderTime'", TextView.class);
    target.tvOrderMoney = Utils.findRequiredViewAsType(source, R.id.tv_order_money, "field 'tvOrderMoney'", TextView.class);
    target.tvPayMoney = Utils.findRequiredViewAsType(source, R.id.tv_pay_money, "field 'tvPayMoney'", TextView.class);
    // tv_service follows the same pattern as btn_back: one lookup, then a type check, and then a
    // debounced listener that sends the tap to onViewClicked.
    view = Utils.findRequiredView(source, R.id.tv_service, "field 'tvService' and method 'onViewClicked'");
    target.tvService = Utils.castView(view, R.id.tv_service, "field 'tvService'", TextView.class);
    tvServiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.rlBusinessNo = Utils.findRequiredViewAsType(source, R.id.rl_business_no, "field 'rlBusinessNo'", RelativeLayout.class);
    target.llArea3 = Utils.findRequiredViewAsType(source, R.id.ll_area_3, "field 'llArea3'", LinearLayout.class);
    // ll_view is declared as a plain View, so it is only looked up and needs no type check.
    target.llView = Utils.findRequiredView(source, R.id.ll_view, "field 'llView'");
    target.rlDealNo = Utils.findRequiredViewAsType(source, R.id.rl_deal_no, "field 'rlDealNo'", RelativeLayout.class);
    target.tvRechargeStatus = Utils.findRequiredViewAsType(source, R.id.tv_recharge_status, "field 'tvRechargeStatus'", TextView.class);
    target.rlRechargeStatus = Utils.findRequiredViewAsType(source, R.id.rl_recharge_status, "field 'rlRechargeStatus'", RelativeLayout.class);
    target.tvCoupon = Utils.findRequiredViewAsType(source, R.id.tv_coupon, "field 'tvCoupon'", TextView.class);
    target.rlCoupon = Utils.findRequiredViewAsType(source, R.id.rl_coupon, "field 'rlCoupon'", RelativeLayout.class);
    target.tvRechargeText = Utils.findRequiredViewAsType(source, R.id.tv_recharge_text, "field 'tvRechargeText'", TextView.class);
    target.rlRechargeText = Utils.findRequiredViewAsType(source, R.id.rl_recharge_text, "field 'rlRechargeText'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    BizBillDetailActivity target = this.target;
    // A second unbind finds target already null and fails here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the activity's views be released even if the activity object itself
    // is still referenced.
    target.btnBack = null;
    target.imgType = null;
    target.tvType = null;
    target.tvMoney = null;
    target.tvDealType = null;
    target.tvCreateTime = null;
    target.tvDealNo = null;
    target.tvBusinessNo = null;
    target.tvOrderType = null;
    target.tvOrderNo = null;
    target.tvOrderTime = null;
    target.tvOrderMoney = null;
    target.tvPayMoney = null;
    target.tvService = null;
    target.rlBusinessNo = null;
    target.llArea3 = null;
    target.llView = null;
    target.rlDealNo = null;
    target.tvRechargeStatus = null;
    target.rlRechargeStatus = null;
    target.tvCoupon = null;
    target.rlCoupon = null;
    target.tvRechargeText = null;
    target.rlRechargeText = null;

    // The listeners are removed because each anonymous listener holds target; leaving them on the
    // views would keep the activity reachable.
    btnBackView.setOnClickListener(null);
    btnBackView = null;
    tvServiceView.setOnClickListener(null);
    tvServiceView = null;
  }
}
