/*
 * Builds a centred confirmation dialog that shows an order price, an added premium, the total to
 * pay and a weather text, with yes and no texts for the caller to wire up. All views are public
 * fields to be filled and given listeners before or after show.
 */
package com.dalvera.user.customizedialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalvera.user.R;

public class PremiumPriceDialog {
    public Dialog dialog;
    /**
     * Plain views with no values set here; the caller fills in all amounts and the weather text.
     */
    public TextView orderPriceText,premiumPriceText,needPayPriceText;
    public TextView yesText, noText,weatherText;

    public PremiumPriceDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_premium_price, null);
        dialog = new Dialog(context, R.style.customDialog);
        dialog.setContentView(view);
        // Neither the back key nor an outside touch closes it, so the caller's yes or no handlers
        // must call dismiss.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setGravity(Gravity.CENTER);
        noText = (TextView) view.findViewById(R.id.premium_btn_no);
        yesText = (TextView) view.findViewById(R.id.premium_btn_yes);
        orderPriceText= (TextView) view.findViewById(R.id.order_price);
        premiumPriceText= (TextView) view.findViewById(R.id.order_premium_price);
        needPayPriceText= (TextView) view.findViewById(R.id.order_needpay_price);
        weatherText= (TextView) view.findViewById(R.id.tv_weather);
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // 80 percent of the display width; alpha 0.9 makes the window slightly see-through.
        params.width = (int) (display.getWidth() * 0.8);
        params.alpha = 0.9f;
        dialog.getWindow().setAttributes(params);
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }


}
