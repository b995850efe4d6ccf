/*
 * Builds a full-width payment sheet anchored to the screen bottom from the dialog_galranix_pay
 * layout. Every labelled view, from the amount and order count to the balance and other
 * payment-method options, is a public field for the caller to fill in and wire up. The constructor
 * inflates the layout, sets it on the dialog, collects the views in initDialog and then widens the
 * window. A window-focus callback dismisses the sheet when focus is lost.
 */
package com.dalvera.user.customizedialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvera.user.R;

/**
 * ViewTreeObserver.OnWindowFocusChangeListener exists only from API 18, the level this annotation
 * marks for lint.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class PayMethodDialog implements ViewTreeObserver.OnWindowFocusChangeListener {
    private Dialog dialog;
    /**关闭按钮*/
    public LinearLayout closeLayout;
    /**金额*/
    public TextView moneyText;
    /**单量*/
    public TextView orderCountText;
    /**优惠信息*/
    public TextView discountText;
    /**金额明细*/
    public TextView moneyDetailText;
    /**确认支付*/
    public TextView confirmPayText;
    /**余额不足*/
    public TextView noBalanceText;
    /**余额布局*/
    public LinearLayout balanceLayout;
    /**余额支付*/
    public LinearLayout selectBalanceLayout;
    /**微信支付*/
    public LinearLayout selectWxLayout;
    /**支付宝支付*/
    public LinearLayout selectAlipayLayout;
    /**标题*/
    public TextView titleText;
    /**银联支付*/
    public LinearLayout selectCardLayout;
    /**余额支付图片*/
    public ImageView balanceImage;
    /**订单明细*/
    public LinearLayout moneyDetailLayout;
    /**分割线*/
    public View lineView;
    /**微信图片*/
    public ImageView wxImage;
    /**支付宝图片*/
    public ImageView alipayImage;

    public PayMethodDialog(Context context, boolean isCancel) {

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_galranix_pay, null);
        dialog = new Dialog(context, R.style.custom_dialog);
        dialog.setContentView(view);
        // isCancel decides whether the back key closes the sheet.
        dialog.setCancelable(isCancel);
        dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;
        // The lookups run directly on the inflated view, so they work whether or not the dialog
        // has been shown.
        initDialog(view);
        Display dipslay =dialog.getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lParams =dialog.getWindow().getAttributes();
        // The width equals the full display width, for example 1080 px, so the sheet spans edge to
        // edge.
        lParams.width = dipslay.getWidth();
        dialog.getWindow().setAttributes(lParams);
    }

    /**
     * Each lookup casts to the view type the layout must declare for that id, and a mismatched
     * type fails here with ClassCastException.
     */
    private void initDialog(View view){
        closeLayout = (LinearLayout) view.findViewById(R.id.ll_close);
        moneyText = (TextView) view.findViewById(R.id.tv_money);
        orderCountText = (TextView) view.findViewById(R.id.tv_order_count);
        discountText = (TextView) view.findViewById(R.id.tv_discount);
        moneyDetailText = (TextView) view.findViewById(R.id.tv_money_detail);
        confirmPayText = (TextView) view.findViewById(R.id.tv_comfirm_pay);
        noBalanceText = (TextView) view.findViewById(R.id.tv_nobanlance);
        balanceLayout = (LinearLayout) view.findViewById(R.id.ll_balance);
        selectBalanceLayout = (LinearLayout) view.findViewById(R.id.ll_select_balance);
        selectWxLayout = (LinearLayout) view.findViewById(R.id.ll_select_wx);
        selectAlipayLayout = (LinearLayout) view.findViewById(R.id.ll_select_alipy);
        titleText = (TextView) view.findViewById(R.id.tv_title);
        selectCardLayout = (LinearLayout) view.findViewById(R.id.ll_select_card);
        balanceImage = (ImageView) view.findViewById(R.id.img_balance);
        moneyDetailLayout = (LinearLayout) view.findViewById(R.id.ll_money_detail);
        lineView = view.findViewById(R.id.view_line);
        wxImage = (ImageView) view.findViewById(R.id.img_wx);
        alipayImage = (ImageView) view.findViewById(R.id.img_alapy);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void show() {
        dialog.show();
    }

    /**
     * When registered as a focus listener, losing focus dismisses the sheet. The null check
     * returns early while no dialog exists.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        if (dialog == null) {
            return;
        }
        if (!hasFocus) {
            dismiss();
        }
    }
}
