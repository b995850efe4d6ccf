/*
 * Binds PriceDetailActivity's view fields to views found under a given root view and wires two
 * click handlers. Unbind later clears those fields and handlers. The constructor looks up each
 * required view by resource id, checks it against the field's type and stores it in the target.
 * For the back button and the top rule it also keeps the raw view, so unbind can detach the
 * listener. unbind is meant to run once after the constructor: a second call throws, because the
 * first one clears the target reference.
 */
package com.dalvera.user.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvera.user.R;

public class PriceDetailActivity_ViewBinding implements Unbinder {
  /**
   * Kept so unbind can null the target's fields; it is set to null on the first unbind, and that
   * null is the only sign that the bindings are already cleared.
   */
  private PriceDetailActivity target;

  /**
   * Held apart from target.btnBack because unbind nulls the target's field before it removes this
   * view's listener.
   */
  private View btnBackView;

  private View topRuleView;

  public PriceDetailActivity_ViewBinding(final PriceDetailActivity target, View source) {
    this.target = target;

    // Reused for the two views that need both a typed field and a click listener.
    View view;
    // Throws when the id is absent or the view is not a RelativeLayout; the quoted description
    // names the field in the error message.
    target.relPrice = Utils.findRequiredViewAsType(source, R.id.rel_price, "field 'relPrice'", RelativeLayout.class);
    target.relLong = Utils.findRequiredViewAsType(source, R.id.rel_long, "field 'relLong'", RelativeLayout.class);
    target.tvService = Utils.findRequiredViewAsType(source, R.id.tv_service, "field 'tvService'", TextView.class);
    target.relService = Utils.findRequiredViewAsType(source, R.id.rel_service, "field 'relService'", RelativeLayout.class);
    target.tvServiceTime = Utils.findRequiredViewAsType(source, R.id.tv_service_time, "field 'tvServiceTime'", TextView.class);
    target.relServiceTime = Utils.findRequiredViewAsType(source, R.id.rel_service_time, "field 'relServiceTime'", RelativeLayout.class);
    // Fetched untyped first, because the same View object must get the click listener after the
    // typed cast below.
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'btnBack' and method 'onViewClicked'");
    target.btnBack = Utils.castView(view, R.id.btn_back, "field 'btnBack'", RelativeLayout.class);
    btnBackView = view;
    // The debouncing listener drops a click that arrives while an earlier one is still pending, so
    // a fast double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // Both bound views call the same onViewClicked, so the activity must tell them apart by
        // the clicked view's id.
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.top_rule, "field 'topRule' and method 'onViewClicked'");
    target.topRule = Utils.castView(view, R.id.top_rule, "field 'topRule'", TextView.class);
    topRuleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.tvQibu = Utils.findRequiredViewAsType(source, R.id.tv_qibu, "field 'tvQibu'", TextView.class);
    target.tvQibuPrice = Utils.findRequiredViewAsType(source, R.id.tv_qibu_price, "field 'tvQibuPrice'", TextView.class);
    target.tvLicheng = Utils.findRequiredViewAsType(source, R.id.tv_licheng, "field 'tvLicheng'", TextView.class);
    target.tvLichengPrice = Utils.findRequiredViewAsType(source, R.id.tv_licheng_price, "field 'tvLichengPrice'", TextView.class);
    target.tvWeatherDetail = Utils.findRequiredViewAsType(source, R.id.tv_weather_detail, "field 'tvWeatherDetail'", TextView.class);
    target.tvWeatherPrice = Utils.findRequiredViewAsType(source, R.id.tv_weather_price, "field 'tvWeatherPrice'", TextView.class);
    target.relWeather = Utils.findRequiredViewAsType(source, R.id.rel_weather, "field 'relWeather'", RelativeLayout.class);
    target.tvWeightPrice = Utils.findRequiredViewAsType(source, R.id.tv_weight_price, "field 'tvWeightPrice'", TextView.class);
    target.relWeight = Utils.findRequiredViewAsType(source, R.id.rel_weight, "field 'relWeight'", RelativeLayout.class);
    target.tvVolumePrice = Utils.findRequiredViewAsType(source, R.id.tv_volume_price, "field 'tvVolumePrice'", TextView.class);
    target.relVolume = Utils.findRequiredViewAsType(source, R.id.rel_volume, "field 'relVolume'", RelativeLayout.class);
    target.tvTipPrice = Utils.findRequiredViewAsType(source, R.id.tv_tip_price, "field 'tvTipPrice'", TextView.class);
    target.relTip = Utils.findRequiredViewAsType(source, R.id.rel_tip, "field 'relTip'", RelativeLayout.class);
    target.tvCoupon = Utils.findRequiredViewAsType(source, R.id.tv_coupon, "field 'tvCoupon'", TextView.class);
    target.relCoupon = Utils.findRequiredViewAsType(source, R.id.rel_coupon, "field 'relCoupon'", RelativeLayout.class);
    target.tvAllprice = Utils.findRequiredViewAsType(source, R.id.tv_allprice, "field 'tvAllprice'", TextView.class);
  }

  @Override
  public void unbind() {
    // A local copy, so the fields can still be cleared after this.target has been nulled.
    PriceDetailActivity target = this.target;
    // A repeated unbind fails here instead of touching an activity that was already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.relPrice = null;
    target.relLong = null;
    target.tvService = null;
    target.relService = null;
    target.tvServiceTime = null;
    target.relServiceTime = null;
    target.btnBack = null;
    target.topRule = null;
    target.tvQibu = null;
    target.tvQibuPrice = null;
    target.tvLicheng = null;
    target.tvLichengPrice = null;
    target.tvWeatherDetail = null;
    target.tvWeatherPrice = null;
    target.relWeather = null;
    target.tvWeightPrice = null;
    target.relWeight = null;
    target.tvVolumePrice = null;
    target.relVolume = null;
    target.tvTipPrice = null;
    target.relTip = null;
    target.tvCoupon = null;
    target.relCoupon = null;
    target.tvAllprice = null;

    // The anonymous listeners capture target, so removing them stops the views from holding the
    // activity after unbind.
    btnBackView.setOnClickListener(null);
    btnBackView = null;
    topRuleView.setOnClickListener(null);
    topRuleView = null;
  }
}
