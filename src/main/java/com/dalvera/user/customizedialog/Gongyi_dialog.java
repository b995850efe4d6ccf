/*
 * Builds a full-width dialog pinned to the bottom of the screen from the woyaojk_dialog layout.
 * Its input field, option rows, images and button are public fields for the caller to wire. The
 * view lives in a separate inner Dialog, and this object forwards only show and dismiss to it.
 * Other Dialog methods called here act on the outer dialog, which is never shown.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvera.user.R;

public class Gongyi_dialog extends Dialog {

    private Dialog dialog;
    public EditText eeeee;
    public TextView textView2;
    public RelativeLayout reoneten;
    public RelativeLayout reften;
    public RelativeLayout rehundred;
    public RelativeLayout refiveimage;
    public LinearLayout jkcheck;
    public Button jkbutton;
    public ImageView oneten;
    public ImageView ften;
    public ImageView hundred;
    public ImageView fiveimage;
    public ImageView hcha;
    public ImageView jkck;




    public Gongyi_dialog(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.woyaojk_dialog, null);


        // All the setup below targets this inner dialog, not this.
        dialog = new Dialog(context);

        // Must come before setContentView, because window features are fixed once content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // This gravity is written on the window's own parameters object, the same one read as lp1
        // below, so it takes effect with the setAttributes call there.
        lp.gravity = Gravity.BOTTOM;



        eeeee = (EditText) view.findViewById(R.id.eeeee);

        textView2 = (TextView)view.findViewById(R.id.textView2);
        reoneten = (RelativeLayout)view.findViewById(R.id.reoneten);
        reften = (RelativeLayout)view.findViewById(R.id.reften);
        rehundred = (RelativeLayout)view.findViewById(R.id.rehundred);
        refiveimage = (RelativeLayout)view.findViewById(R.id.refiveimage);
        jkcheck = (LinearLayout) view.findViewById(R.id.jkcheck);
        jkbutton = (Button) view.findViewById(R.id.jkbutton);
        oneten = (ImageView) view.findViewById(R.id.oneten);
        ften = (ImageView) view.findViewById(R.id.ften);
        hundred = (ImageView)view.findViewById(R.id.hundred);
        fiveimage = (ImageView)view.findViewById(R.id.fiveimage);


        hcha = (ImageView) view.findViewById(R.id.hcha);
        jkck = (ImageView) view.findViewById(R.id.jkck);





        Window dialogWindow=dialog.getWindow();


        // Removing the decor padding lets the FILL_PARENT width reach the screen edges.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp1 = dialogWindow.getAttributes();
        lp1.width = WindowManager.LayoutParams.FILL_PARENT;
        lp1.height = WindowManager.LayoutParams.WRAP_CONTENT;


        dialog.getWindow().setAttributes(lp1);

    }



    @Override
    public void dismiss() {
        dialog.dismiss();
    }

    @Override
    public void show() {
        dialog.show();
    }


}
