/*
 * Shows a title-less two-button dialog near the bottom of the screen, filled with a title, message
 * and button labels passed to the constructor. The constructor inflates the views and wires both
 * buttons. onCreate, run when the dialog is first shown, sizes and positions the window and copies
 * the stored strings into the views. Each button dismisses the dialog before calling its listener
 * method, when one is set.
 */
package com.dalvera.user.customizedialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalvera.user.R;

public class DriverOrderDialog extends Dialog implements View.OnClickListener {

    private Context context;
    public TextView contentText;
    public TextView titleText;
    public TextView leftButton;
    public TextView rightButton;
    private View contentView;
    private DriverOrderDialogListener listener;
    private String content;
    private String title;
    private String leftText;
    private String rightText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The width is 90 percent of the display width, so 1080 px gives 972 px.
        lp.width = (int) (display.getWidth() * 0.9);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // With BOTTOM gravity, y is measured up from the bottom edge, so the dialog floats 80 px
        // above it.
        lp.y = 80;//设置对话框垂直位置
        // A tap outside cancels the dialog without calling either listener method.
        this.setCanceledOnTouchOutside(true);
        getWindow().setAttributes(lp);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        // A null string argument shows as the text "null", since concatenation converts it.
        contentText.setText("" + content);
        titleText.setText("" + title);
        leftButton.setText("" + leftText);
        rightButton.setText("" + rightText);
    }

    public DriverOrderDialog(Context context, String title, String content, String leftText, String rightText, DriverOrderDialogListener listener) {
        super(context, R.style.order_custom_dialog);
        this.context = context;
        this.content = content;
        this.title = title;
        this.leftText = leftText;
        this.rightText = rightText;
        this.listener = listener;
        initViews();
    }

    private void initViews() {
        contentView = View.inflate(context, R.layout.dialog_driver_order, null);
        leftButton = (TextView) contentView.findViewById(R.id.tv_left);
        rightButton = (TextView) contentView.findViewById(R.id.tv_right);
        contentText = (TextView) contentView.findViewById(R.id.tv_content);
        titleText = (TextView) contentView.findViewById(R.id.tv_title);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        // This must come before setContentView, because requesting a window feature after the
        // content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);
    }

    public interface DriverOrderDialogListener {
        void onLeftClick();

        void onRightClick();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both cases match ids from the inflated layout, and any other view id does nothing.
            case R.id.tv_left:
                dismiss();
                if (listener != null) {
                    listener.onLeftClick();
                }
                break;
            case R.id.tv_right:
                dismiss();
                if (listener != null) {
                    listener.onRightClick();
                }
                break;
            default:
                break;
        }
    }

}
