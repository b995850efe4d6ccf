/*
 * Wraps a Dialog whose inflated layout holds a QR code image, an invitation text and a save area,
 * centered and 70% of the screen wide. The constructor builds and configures it, the close image
 * dismisses it, and callers fill the public views before calling showDialog.
 */
package com.dalvera.user.customizedialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvera.user.R;

public class InvitationDialog {

    /**
     * Public so callers can load the QR bitmap and attach their own handlers; only closeImage gets
     * a listener here.
     */
    public ImageView qrCodeImage, closeImage;

    public Dialog dialog;//半透明对话框

    public TextView invitationText;
    public LinearLayout saveView;

    public InvitationDialog(Context context, boolean cancelable) {
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_recomment, null); // 得到加载view
        dialog = new Dialog(context, R.style.customDialog);//创建自定义样式dialog
        dialog.setContentView(v);

        // Lookups go through the dialog, which works because setContentView has already attached
        // the inflated view.
        qrCodeImage = (ImageView) dialog.findViewById(R.id.img_code);
        saveView = (LinearLayout) dialog.findViewById(R.id.ll_save_view);
        closeImage = (ImageView) dialog.findViewById(R.id.img_close);
        invitationText = (TextView) dialog.findViewById(R.id.tv_invitation);

        dialog.setCancelable(cancelable);// 是否可以按“返回键”消失
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        // Outside taps never close it; the back key does only when cancelable is true.
        dialog.setCanceledOnTouchOutside(false);

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        Display m = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); // 获取屏幕宽高
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();//设置属性
        // The cast truncates toward zero, so a 1080px-wide display gives 756px.
        p.width = (int) (m.getWidth() * 0.7); // 宽度设置为屏幕的0.7
        dialog.getWindow().setAttributes(p);


    }


    public void dismissDialog() {
        dialog.dismiss();
    }

    public void showDialog() {
        dialog.show();
    }

}
