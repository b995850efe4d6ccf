/*
 * Wires the views of a SmartAddressActivity to its fields and sends clicks on five of them to the
 * activity's one onViewClicked handler. The constructor looks up each view by id in the given root
 * view and casts it to the declared widget type. For each clickable view it also keeps a reference
 * in a private field, so unbind can later detach the listener. unbind may run only once: it nulls
 * the activity's fields, removes every listener and drops the held views.
 */
package com.dalvera.user.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvera.user.R;

/**
 * The target is held only until unbind; a null target marks the bindings as already cleared.
 */
public class SmartAddressActivity_ViewBinding implements Unbinder {
  private SmartAddressActivity target;

  /**
   * Clickable views are kept apart from the target's fields so their listeners can still be
   * removed after those fields are nulled.
   */
  private View btnBackView;

  private View btnConfirmView;

  private View llAddressView;

  private View btnConserlineView;

  private View llContactView;

  public SmartAddressActivity_ViewBinding(final SmartAddressActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from the layout; the description string names
    // both the field and the click method in that error.
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'btnBack' and method 'onViewClicked'");
    target.btnBack = Utils.castView(view, R.id.btn_back, "field 'btnBack'", RelativeLayout.class);
    btnBackView = view;
    // The debouncing listener ignores further clicks until the current one has been dispatched.
    // All five views share one handler, which has to tell them apart by v.getId().
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Views with no click handling are found and cast in one step and need no kept reference.
    target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tvAddress'", TextView.class);
    target.tvRoom = Utils.findRequiredViewAsType(source, R.id.tv_room, "field 'tvRoom'", EditText.class);
    target.tvPerson = Utils.findRequiredViewAsType(source, R.id.tv_person, "field 'tvPerson'", EditText.class);
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tvPhone'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'btnConfirm' and method 'onViewClicked'");
    target.btnConfirm = Utils.castView(view, R.id.btn_confirm, "field 'btnConfirm'", Button.class);
    btnConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_address, "field 'llAddress' and method 'onViewClicked'");
    // castView throws if the view under ll_address is not a RelativeLayout, so the layout and the
    // field type must change together.
    target.llAddress = Utils.castView(view, R.id.ll_address, "field 'llAddress'", RelativeLayout.class);
    llAddressView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvArea = Utils.findRequiredViewAsType(source, R.id.tv_area, "field 'tvArea'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_conserline, "field 'btnConserline' and method 'onViewClicked'");
    target.btnConserline = Utils.castView(view, R.id.btn_conserline, "field 'btnConserline'", TextView.class);
    btnConserlineView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_contact, "field 'llContact' and method 'onViewClicked'");
    target.llContact = Utils.castView(view, R.id.ll_contact, "field 'llContact'", LinearLayout.class);
    llContactView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    SmartAddressActivity target = this.target;
    // A second unbind fails fast here instead of calling methods on the already nulled views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so this binder counts as spent before any field is touched.
    this.target = null;

    target.btnBack = null;
    target.tvAddress = null;
    target.tvRoom = null;
    target.tvPerson = null;
    target.tvPhone = null;
    target.btnConfirm = null;
    target.llAddress = null;
    target.tvArea = null;
    target.btnConserline = null;
    target.llContact = null;

    // The anonymous listeners capture target, so removing them stops the views from keeping the
    // activity reachable.
    btnBackView.setOnClickListener(null);
    btnBackView = null;
    btnConfirmView.setOnClickListener(null);
    btnConfirmView = null;
    llAddressView.setOnClickListener(null);
    llAddressView = null;
    btnConserlineView.setOnClickListener(null);
    btnConserlineView = null;
    llContactView.setOnClickListener(null);
    llContactView = null;
  }
}
