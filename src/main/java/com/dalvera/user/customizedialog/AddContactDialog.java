/*
 * Builds a centered dialog with one text field and confirm and cancel buttons. These are public so
 * the caller can read the input and attach listeners. show and dismiss only forward to the wrapped
 * Dialog.
 */
package com.dalvera.user.customizedialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.dalvera.user.R;

public class AddContactDialog {
    private Dialog dialog;
    public EditText employeeInput;
    public Button addSureButton,addCancelButton;
    public AddContactDialog(Context context){
        View view = LayoutInflater.from(context).inflate(R.layout.activity_setaddcontact, null);
        dialog=new  Dialog(context,R.style.customDialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);

        Window window=dialog.getWindow();
        WindowManager.LayoutParams lp=window.getAttributes();
        lp.gravity= Gravity.CENTER;
        employeeInput = (EditText) view.findViewById(R.id.ed_employeesjh);
        addSureButton = (Button) view.findViewById(R.id.btn_addsure);
        addCancelButton = (Button) view.findViewById(R.id.btn_addcancel);
        // Window.getAttributes returns the window's own params object, so this is the same object
        // as lp, and the gravity set above takes effect through setAttributes below.
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.dimAmount=0.3f;
        // Offsets the window 15 pixels vertically from its centered position.
        layoutParams.y=15;
        dialog.getWindow().setAttributes(layoutParams);

    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }



}
