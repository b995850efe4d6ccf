/*
 * Shows a spinning progress dialog with an optional message and hides it again. The dialog, its
 * message view and the owning Activity are kept in static fields shared by all callers. Every
 * constructor stores its context as the static activity, so the context passed in must be an
 * Activity. showProgress shows the dialog only when the caller's class matches the App.helper
 * session; showProgressWithTouch skips that check. dismissProgress clears all three static fields.
 */
package com.dalvera.user.customizedialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvera.user.R;
import com.dalvera.user.application.App;

/**
 * Only one progress dialog is tracked, in the static current. Each show call first dismisses the
 * one still showing, then overwrites it.
 */
public class Buffer_CircleDialog extends Dialog {
    public static Buffer_CircleDialog current;

    /**
     * This field is set only when a non-empty message is given.
     */
    public static TextView messageView;

    /**
     * Every constructor writes this field; it is read to avoid showing or dismissing while that
     * Activity is finishing.
     */
    public static Activity activity;

    public static void showProgress(Context context, CharSequence message, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        if (current != null && current.isShowing()) {
            current.dismiss();
        }
        current = new Buffer_CircleDialog(context, R.style.Custom_Progress);
        current.setTitle("");
        current.setContentView(R.layout.progress_custom);
        // A null or empty message hides the text view, so only the spinner shows.
        if (message == null || message.length() == 0) {
            current.findViewById(R.id.message).setVisibility(View.GONE);
        } else {
            messageView = (TextView)current.findViewById(R.id.message);
            messageView.setText(message);
        }
        current.setCancelable(cancelable);
        current.setOnCancelListener(cancelListener);
        //居中显示
        current.getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = current.getWindow().getAttributes();
        lp.dimAmount=0.2f;
        current.getWindow().setAttributes(lp);


        // 只在调用方仍是当前前台Activity时显示
        String currentActivityName = ((Activity)context).getClass().getSimpleName();
        // With no session nothing is shown, but current still holds the new dialog.
        if(App.helper.getSession()!=null){
        String homeActivityName = App.helper.getSession().getClass().getSimpleName();
        // activity is the context just passed, because the constructor call above stored it.
        // Showing also requires the caller's simple class name to equal the session's.
        if (!activity.isFinishing() && !current.isShowing() && currentActivityName.equals(homeActivityName)) {
            current.show();
        }}
    }

    public static boolean isProgressShowing() {
        return current != null && current.isShowing();
    }

    public static void showProgressWithTouch(Context context, CharSequence message, boolean cancelable,boolean isOtside,
                                             DialogInterface.OnCancelListener cancelListener) {
        // A null context makes the call a no-op and leaves any dialog already showing in place.
        if (context != null) {
            if (current != null && current.isShowing()) {
                current.dismiss();
            }

            current = new Buffer_CircleDialog(context, R.style.Custom_Progress);
            current.setTitle("");
            current.setContentView(R.layout.progress_custom);
            if (message == null || message.length() == 0) {
                current.findViewById(R.id.message).setVisibility(View.GONE);
            } else {
                messageView = (TextView) current.findViewById(R.id.message);
                messageView.setText(message);
            }
            current.setCancelable(cancelable);
            // isOtside decides whether a touch outside the dialog cancels it.
            current.setCanceledOnTouchOutside(isOtside);
            current.setOnCancelListener(cancelListener);
            //居中显示
            current.getWindow().getAttributes().gravity = Gravity.CENTER;
            WindowManager.LayoutParams lp = current.getWindow().getAttributes();
            lp.dimAmount = 0.2f;
            current.getWindow().setAttributes(lp);
            if (!activity.isFinishing()) {
                current.show();
            }
        }
    }
    /**
     * Runs on every focus change, whether gained or lost, and restarts the frame animation set as
     * the spinner's background; that background must be an AnimationDrawable or the cast fails.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        ImageView imageView = (ImageView) findViewById(R.id.spinnerImageView);

        AnimationDrawable animationDrawable = (AnimationDrawable) imageView
                .getBackground();

        animationDrawable.start();
    }

    public static void dismissProgress() {
        // If activity is null or finishing, nothing is dismissed and the static fields keep their
        // values.
        if (activity != null && current != null && !activity.isFinishing()) {
            current.dismiss();
            // The OnCancelListener passed at show time is cleared so cancel does not trigger it.
            current.setOnCancelListener(null);
            current.cancel();
            // Clearing all three static fields drops the references to the dialog and the
            // Activity, and makes isProgressShowing return false.
            current = null;
            activity = null;
            messageView = null;
        }
    }

    public Buffer_CircleDialog(Context context) {
        super(context);
        activity = (Activity) context;
    }

    public Buffer_CircleDialog(Context context, int theme) {
        super(context, theme);
        activity = (Activity) context;
    }
}
