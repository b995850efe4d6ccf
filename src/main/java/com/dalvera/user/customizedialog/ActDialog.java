/*
 * Shows a full-screen, bottom-anchored dialog built from one layout, and exposes its evaluate text
 * view so callers can attach actions. The class extends Dialog but keeps a second inner Dialog
 * that holds the content. show and dismiss are overridden to act on that inner dialog, so the
 * outer instance itself is never displayed.
 */
package com.dalvera.user.customizedialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalvera.user.R;

public class ActDialog extends Dialog {

    private final Dialog dialog;
    private  View view;
    public TextView evaluateText;

    public ActDialog(Context context) {
        super(context);
        //初始化Dialog
        dialog = new Dialog(context, R.style.Custom_Progress);



        view = View.inflate(context, R.layout.dialog_518act, null);

        evaluateText = (TextView) view.findViewById(R.id.tv_btn_evaluate);


        Window window = dialog.getWindow();
        // 使dialog占满屏幕
        window.getDecorView().setPadding(0, 0, 0, 0);
        dialog.setContentView(view);
        //dialog属性
        WindowManager.LayoutParams lp = window.getAttributes();
        //设置背景变暗程度， 0不变暗，1全黑

        lp.dimAmount = 0.75f;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(lp);
        //dialog初始化完毕
        dialog.setCanceledOnTouchOutside(true);
    }

    @Override
    public void dismiss(){
        dialog.dismiss();
    }

    @Override
    public void show() {
        dialog.show();
    }


}
