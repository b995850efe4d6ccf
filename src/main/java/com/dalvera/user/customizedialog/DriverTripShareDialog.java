/*
 * Creates and shows a centered dialog whose confirm button cancels it, sized to 80% of the display
 * width and 60% of its height. The last dialog built is kept in a static field. cancelInstance and
 * setOutsideTouchCancelable act on that dialog, and they throw NullPointerException if
 * createAndShow has not run yet.
 */
package com.dalvera.user.customizedialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalvera.user.R;

public class DriverTripShareDialog extends Dialog {


    private static DriverTripShareDialog instance;

    public DriverTripShareDialog(Context context) {
        super(context);
    }

    public DriverTripShareDialog(Context context, int themeResId) {
        super(context, themeResId);
    }


    public static TextView confirmButton;



    public static DriverTripShareDialog createAndShow(Context context) {

        // Each call builds a new dialog and replaces both the stored dialog and confirmButton. An
        // older dialog still on screen can then no longer be reached through the static methods.
        instance = new DriverTripShareDialog(context, R.style.Custom_Progress);
        instance.setContentView(R.layout.dialog_driver_trip_share);

        confirmButton=(TextView)instance.findViewById(R.id.btn_confirm);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelInstance();
            }
        });



        instance.setCancelable(true);
        //设置window属性
        WindowManager.LayoutParams windowAttributes = instance.getWindow().getAttributes();
        // getAttributes returns the window's own parameters, so this gravity and the sizes set on
        // lp are applied together by setAttributes below.
        windowAttributes.gravity = Gravity.CENTER;

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = instance.getWindow().getAttributes();
        lp.height = (int) (display.getHeight() * 0.6);
        lp.width = (int) (display.getWidth() * 0.80);
        lp.alpha = 1.0f;
        instance.getWindow().setAttributes(lp);
        instance.show();
        return instance;
    }

    public static void cancelInstance() {
        instance.cancel();
    }
    public static void setOutsideTouchCancelable(boolean cancelable){

        instance.setCanceledOnTouchOutside(cancelable);
    }







}
