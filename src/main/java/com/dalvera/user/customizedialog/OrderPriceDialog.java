/*
 * Builds a bottom-sheet dialog for choosing how to pay an order, and exposes its fee texts,
 * buttons and icons as public fields for the caller to fill and wire up. show builds a new Dialog
 * on each call and binds the fields to its views; the close text and dismiss both close it.
 */
package com.dalvera.user.customizedialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvera.user.R;

/**
 * 选择支付方式
 */
public class OrderPriceDialog {

    public Context context;
    /**
     * Null until the first show; each later show replaces it with a new dialog.
     */
    public Dialog dialog;
    public TextView feeTitleText, thirdPaymentFeeText;
    private TextView closeText;
    public Button cashButton, toPayButton;
    public ImageView firstIcon, secondIcon, thirdIcon;

    public OrderPriceDialog(Context context) {
        this.context = context;
    }

    /**
     * Points the public fields at the views of the given dialog and makes the close text call
     * dismiss.
     */
    private void bindViews(Dialog dialog) {
        feeTitleText = (TextView) dialog.findViewById(R.id.tv_fee_title_num);
        thirdPaymentFeeText = (TextView) dialog.findViewById(R.id.tv_third_payment_fee);//第三方支付手续费
        cashButton = (Button) dialog.findViewById(R.id.btn_cash);
        toPayButton = (Button) dialog.findViewById(R.id.btn_topay);
        firstIcon = (ImageView) dialog.findViewById(R.id.iv_1);
        secondIcon = (ImageView) dialog.findViewById(R.id.iv_2);
        thirdIcon = (ImageView) dialog.findViewById(R.id.iv_3);
        closeText = (TextView) dialog.findViewById(R.id.tv_close);
        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Creates the dialog, so callers must set texts and listeners after this call; references kept
     * from an earlier call point at the old dialog's views.
     */
    public void show() {
        dialog = new Dialog(context, R.style.customDialog_photo);
        dialog.setContentView(R.layout.dialog_order_price);
        bindViews(dialog);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // Anchored to the bottom at full width with a light 0.2 dim, and using the
        // goods_anim_style window animation.
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.dimAmount = 0.2f;  // 0.0f完全不暗，1.0f全部暗
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setWindowAnimations(R.style.goods_anim_style);
        dialog.show();
    }

    /**
     * Expects show to have run first, since dialog is assigned only there; a dialog that is
     * already closed is left alone.
     */
    public void dismiss() {
        if (dialog.isShowing())
            dialog.dismiss();
    }
}
