/*
 * Shows a centred dialog for typing a custom tip amount and keeps the last accepted text in
 * currentPrice. The constructor wires the close icon through onClick and routes edits through
 * onTextChanged. That method checks each new text against the amount rules: an accepted text goes
 * to updateSubmitButton, which stores it and recolours the submit button, and a rejected one is
 * replaced by the previous accepted text. Callers read the result with getPrice and attach their
 * own handler to submitButton.
 */
package com.dalvera.user.customizedialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dalvera.user.R;
import com.dalvera.user.utils.DecimalInputFilter;

/***
 * 其他打赏费用
 */
public class OtherTipPrice implements View.OnClickListener, TextWatcher {
    public Context context;
    public Dialog dialog;
    public EditText priceEdit;
    public Button submitButton;
    /**
     * Last text that passed the checks in onTextChanged; null until the first accepted change.
     */
    public String currentPrice = null;

    public OtherTipPrice(Context context) {
        this.context = context;
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_other_tip_price, null);
        dialog = new Dialog(context, R.style.customDialog);
        dialog.setContentView(dialogView);
        // Neither the back key nor an outside touch closes it, so only the close icon or dismiss()
        // can.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setGravity(Gravity.CENTER);
        priceEdit = (EditText) dialogView.findViewById(R.id.edit_price);
        submitButton = (Button) dialogView.findViewById(R.id.btn_submit);

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // 80 percent of the display width; alpha 0.8 makes the whole window slightly see-through.
        params.width = (int) (display.getWidth() * 0.8);
        params.alpha=0.8f;
        dialog.getWindow().setAttributes(params);
        ((ImageView) dialogView.findViewById(R.id.iv_close)).setOnClickListener(this);
        priceEdit.addTextChangedListener(this);

        priceEdit.setFilters(new InputFilter[]{new DecimalInputFilter()});
        // Brings up a numeric keyboard that allows a decimal point.
        priceEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Returns null if no text has been accepted yet, and "" after the field was cleared.
     */
    public String getPrice() {
        return currentPrice;
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dialog.dismiss();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Rejected texts are replaced with currentPrice. With a dot, the whole part may not exceed
        // three characters ("1234." fails), may not be "0." followed by more, and a dot may not
        // lead a longer text (".5" fails). Without a dot, more than three digits or a lone "0"
        // fails.
        if (s.toString().contains(".")) {
            if (s.toString().indexOf(".") > 3) {
                priceEdit.setText(currentPrice);
                priceEdit.setSelection(currentPrice.length());
                return;
            }
            if (s.toString().indexOf(".") == 1 && s.toString().substring(0, 1).equals("0")) {
                priceEdit.setText(currentPrice);
                priceEdit.setSelection(currentPrice.length());
                return;
            }
            if (s.length() != 1 && s.toString().indexOf(".") == 0) {
                priceEdit.setText(currentPrice);
                priceEdit.setSelection(currentPrice.length());
                return;
            }
        } else {
            if (s.length() > 3) {
                priceEdit.setText(currentPrice);
                priceEdit.setSelection(currentPrice.length());
                return;
            }

            if (s.toString().equals("0")) {
                priceEdit.setText(currentPrice);
                priceEdit.setSelection(currentPrice.length());
                return;
            }
        }
        // A lone "." becomes "1." with the cursor after it; setText calls this method again with
        // the new text.
        if (s.toString().trim().substring(0).equals(".")) {
            s = "1" + s;
            priceEdit.setText(s);
            priceEdit.setSelection(2);
        }
        // A leading 0 not followed by a dot is cut to "0"; the re-entered check for a lone "0"
        // then puts back the previous accepted text.
        if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
            if (!s.toString().substring(1, 2).equals(".")) {
                priceEdit.setText(s.subSequence(0, 1));
                priceEdit.setSelection(1);
                return;
            }
        }
        // Only texts that passed every check reach this point; for example, clearing the field
        // stores "" and greys the button.
        updateSubmitButton();

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Reads the field again instead of using s, so it stores whatever text is now shown, and
     * switches the button colour between the text_toast_color and gray80 resources depending on
     * emptiness.
     */
    private void updateSubmitButton() {
        currentPrice = priceEdit.getText().toString();
        if (currentPrice.length() > 0) {
            submitButton.setTextColor(context.getResources().getColor(R.color.text_toast_color));
        } else {
            submitButton.setTextColor(context.getResources().getColor(R.color.gray80));
        }
    }


}
