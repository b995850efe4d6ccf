/*
 * A full-width, title-less Dialog subclass showing a message with left and right buttons whose
 * labels come from the constructor. Views are built and wired in the constructor, while size and
 * texts are applied in onCreate, which runs on first show. Each button click dismisses the dialog
 * first and then reports to the optional ButtonListener.
 */
package com.dalvera.user.customizedialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalvera.user.R;

/**
 * 用户提示信息弹出框
 */
public class OrderMessageDialog extends Dialog implements View.OnClickListener{

    /**弹出框布局view*/
    private View contentView;
    /**上下文*/
    private Context context;
    /**左右按钮*/
    public  TextView leftButton,rightButton;
    /**消息文字*/
    public TextView contentText;

    /**
     * Optional; when null the buttons still dismiss the dialog.
     */
    private ButtonListener listener;
    private String message;
    private String leftLabel;
    private String rightLabel;

    /**按钮回调接口*/
    public interface ButtonListener {
        void onLeftClick();
        void onRightClick();
    }

    @Override
    public void onClick(View view){
        int id = view.getId();
        // Both branches dismiss before calling back; clicks on other view ids are ignored.
        switch (id) {
            case R.id.tv_left:
                dismiss();
                if (listener != null)
                    listener.onLeftClick();
                break;
            case R.id.tv_right:
                dismiss();
                if (listener != null)
                    listener.onRightClick();
                break;
        }
    }

    /**
     *
     * @param context  上下文
     * @param message  消息文字
     * @param leftLabel 左侧按钮文字
     * @param rightLabel 右侧按钮文字
     * @param listener 按钮回调
     */
    public OrderMessageDialog(Context context, String message, String leftLabel, String rightLabel, ButtonListener listener) {
        super(context, R.style.order_custom_dialog);
        this.context = context;
        this.message = message;
        this.leftLabel  = leftLabel;
        this.rightLabel = rightLabel;
        this.listener = listener;
        initViews();
    }

    private void initViews() {
        contentView = View.inflate(context, R.layout.dialog_order_msg_layout, null);
        leftButton = (TextView) contentView.findViewById(R.id.tv_left);
        rightButton = (TextView) contentView.findViewById(R.id.tv_right);
        contentText = (TextView) contentView.findViewById(R.id.tv_content);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        // Must come before setContentView, since Android rejects window feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams p = getWindow().getAttributes();// 获取对话框当前的参数值
        // MATCH_PARENT width together with the zero decor padding set below lets the content span
        // the full screen width.
        p.width = WindowManager.LayoutParams.MATCH_PARENT;// 宽度设置全屏
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;// 高度自适应
        setCanceledOnTouchOutside(false);//外部点击不取消
        getWindow().setAttributes(p);     //设置生效
        getWindow().setGravity(Gravity.CENTER);
        getWindow().getDecorView().setPadding(0, 0, 0, 0); // 将window的边框距离调至0

        // Concatenation turns a null message or label into the text "null"; since this runs in
        // onCreate, it also overwrites any text callers put on the public views before the first
        // show.
        contentText.setText("" + message);

        leftButton.setText("" + leftLabel);
        rightButton.setText("" + rightLabel);

    }
}
