/*
 * A privacy-agreement Dialog: each of its two protocol texts opens Html_Text_Activity, the
 * disagree area raises a second confirmation dialog, and the agree area is left public for callers
 * to wire. In that confirmation, the cancel text only closes it and returns to the agreement,
 * while the confirm text closes it, finishes the given activity and calls finishAllActivity on the
 * ActivityStackManager singleton.
 */
package com.dalvera.user.customizedialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvera.user.R;
import com.dalvera.user.activity.Html_Text_Activity;
import com.dalvera.user.utils.ActivityStackManager;

/**
 * 隐私协议弹出框，同意与不同意
 */
public class PrivacyProtocolDialog {

    public Dialog dialog;//半透明对话框
    /**
     * 用户协议，隐私协议文字
     **/
    private TextView userProtocolText, privateProtocolText;
    /**
     * 同意布局
     **/
    public RelativeLayout agreeLayout;
    /**
     * 不同意布局
     **/
    private RelativeLayout disagreeLayout;
    /**
     * 确定提示框
     **/
    private OrderDialog confirmDialog;

    public PrivacyProtocolDialog(Activity activity, boolean cancelable) {
        View v = LayoutInflater.from(activity).inflate(R.layout.dialog_private_protocol, null); // 得到加载view
        dialog = new Dialog(activity, R.style.customDialog);//创建自定义样式dialog
        dialog.setContentView(v);
        String message = "您需要同意示例速递隐私政策，才能使用示例速递骑手，否则非常遗憾我们无法为您提供服务";
        // Built once up front and reused for every disagree click; its message and labels are
        // fixed here and its button colors set right after.
        confirmDialog = new OrderDialog(activity, false, message, "关闭APP", "确定");
        confirmDialog.setButtonColors(activity.getResources().getColor(R.color.gray20), activity.getResources().getColor(R.color.red));

        userProtocolText = (TextView) dialog.findViewById(R.id.tv_user_protocol);
        privateProtocolText = (TextView) dialog.findViewById(R.id.tv_private_protocol);
        agreeLayout = (RelativeLayout) dialog.findViewById(R.id.rl_agree);
        disagreeLayout = (RelativeLayout) dialog.findViewById(R.id.rl_disagree);

        dialog.setCancelable(cancelable);// 是否可以按“返回键”消失
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        // Neither step can be skipped by tapping outside; the back key works only when cancelable
        // is true.
        dialog.setCanceledOnTouchOutside(false);

        userProtocolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(activity, Html_Text_Activity.class);
                // Both links open the same activity and differ only in the enterType extra, 15
                // here and 16 below.
                intent.putExtra("enterType", "15");
                activity.startActivity(intent);
            }
        });

        privateProtocolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(activity, Html_Text_Activity.class);
                intent.putExtra("enterType", "16");
                activity.startActivity(intent);
            }
        });


        disagreeLayout.setOnClickListener(new View.OnClickListener() {//点击不同意时弹出确认提示框
            @Override
            public void onClick(View v) {
                // Shown on top of the agreement dialog, which stays open underneath.
                confirmDialog.show();

            }
        });

        // Setting a listener on OrderDialog's public text views replaces any click handler they
        // had before.
        confirmDialog.cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });

        confirmDialog.confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                activity.finish();
                ActivityStackManager.getInstance().finishAllActivity();
            }
        });

        Display m = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); // 获取屏幕宽高
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();//设置属性
        // 0.84 of a 1080px-wide display is 907.2, cast down to 907px; alpha 1.0 keeps the window
        // fully opaque.
        p.width = (int) (m.getWidth() * 0.84); // 宽度设置为屏幕的0.84
        p.alpha = 1.0f; // 透明度设置为1.0
        dialog.getWindow().setAttributes(p);
    }

    public void showDialog() {
        dialog.show();
    }

}
