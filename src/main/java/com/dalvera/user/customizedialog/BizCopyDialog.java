/*
 * Shows, on construction, a non-cancelable dialog that previews the first clipboard item and asks
 * whether to paste it. The confirm and cancel buttons each notify the optional listener and then
 * close the dialog. Nothing is pasted here: the listener's confirm decides what to do with the
 * clipboard.
 */
package com.dalvera.user.customizedialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalvera.user.R;

public class BizCopyDialog {

    public BizCopyDialog(Context context, CopyActionListener listener){

        final Dialog dialog = new Dialog(context, R.style.customDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_biz_copy, null);
        dialog.setContentView(view);
        // Not cancelable, so back presses and outside taps do nothing; only the two buttons close
        // it.
        dialog.setCancelable(false);
        dialog.show();

        Button cancelBtn = view.findViewById(R.id.btn_cancel);
        Button confirmBtn = view.findViewById(R.id.btn_confirm);
        TextView infoText = view.findViewById(R.id.tv_info);


        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    listener.confirm();
                }
                dialog.dismiss();
            }
        });

        cancelBtn.setOnClickListener(view1 -> {
            if(listener != null){
                listener.cancel();
            }
            dialog.dismiss();
        });

        // If the clipboard service is missing, the info text keeps whatever the layout defines.
        ClipboardManager myClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        if (myClipboard != null) {
            ClipData clipData = myClipboard.getPrimaryClip();
            if(clipData != null && clipData.getItemCount() > 0){
                ClipData.Item item = clipData.getItemAt(0);
                if(item != null) {
                    // A first item with no text, such as a URI-only clip, is shown as an empty
                    // string inside the prompt.
                    String originData = "";
                    if(item.getText() != null){
                        originData = item.getText().toString();
                    }
                    infoText.setText("将" + originData + "（粘贴板内容）”粘贴填入【收货人信息】一栏么？");
                }
            } else {
                infoText.setText("当前粘贴板上没有内容！");
            }
        }

    }

    public interface CopyActionListener{
        void cancel();
        void confirm();
    }
}
