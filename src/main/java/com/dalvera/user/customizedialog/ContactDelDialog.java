/*
 * Shows a centered, title-less two-button dialog whose title, message and button labels come from
 * the constructor. The constructor inflates the layout and wires both buttons. onCreate, which the
 * platform runs when the dialog is first shown, sizes the window and copies the stored strings
 * into the views. Either button dismisses the dialog and then calls the matching listener method,
 * if a listener was given.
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

public class ContactDelDialog extends Dialog implements View.OnClickListener {
    private Context context;
    public TextView contentText;
    public TextView titleText;
    public TextView leftButton;
    public TextView rightButton;
    private View contentView;
    private ContactDelDialogListener listener;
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
        // The window width is 80 percent of the display width, so 1080 px becomes 864 px. The
        // height wraps the content.
        lp.width = (int) (display.getWidth() * 0.8);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.setCanceledOnTouchOutside(false);
        getWindow().setAttributes(lp);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        // Concatenating with an empty string turns a null argument into the text "null" instead of
        // failing.
        contentText.setText("" + content);
        titleText.setText("" + title);
        leftButton.setText("" + leftText);
        rightButton.setText("" + rightText);
    }

    public ContactDelDialog(Context context, String title, String content, String leftText, String rightText, ContactDelDialogListener listener) {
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
        contentView = View.inflate(context, R.layout.dialog_contact_del_layout, null);
        leftButton = (TextView) contentView.findViewById(R.id.tv_left);
        rightButton = (TextView) contentView.findViewById(R.id.tv_right);
        contentText = (TextView) contentView.findViewById(R.id.tv_content);
        titleText = (TextView) contentView.findViewById(R.id.tv_title);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        // The no-title feature must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);
    }

    /**
     * Callbacks for the left and right buttons. With a null listener, the clicks only dismiss the
     * dialog.
     */
    public interface ContactDelDialogListener {
        void onLeftClick();

        void onRightClick();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                // The dialog is dismissed before the callback, so every button press closes it
                // whatever the listener does.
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
