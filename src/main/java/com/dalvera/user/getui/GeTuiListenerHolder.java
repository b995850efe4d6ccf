/*
 * Keeps one static TransmitMessageListener that GeTuiIntentService forwards raw push messages to
 * through dispatchMessage. Every constructor overload overwrites that static field with the given
 * activity, so the most recently constructed holder wins and the holder object itself stores
 * nothing. dispatchMessage returns quietly while no listener is set. clearListener drops the
 * listener only when the caller's runtime class equals the listener's exactly, so a subclass or
 * any other activity leaves it in place.
 */
package com.dalvera.user.getui;

import android.app.Activity;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvera.user.activity.GalraNix.GalraNixOrderTaskActivity;
import com.dalvera.user.activity.GalraNixOrderActivity;
import com.dalvera.user.activity.majorclient.order.MajorOrderIndexActivity;
import com.dalvera.user.base.BaseActivity;
import com.dalvera.user.base.BaseStatusBarActivity;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * 描述：TransmitMessageListener 持有者
 * 默认只针对当前传入的Activity，不针对其子类
 */

public class GeTuiListenerHolder {
    public static TransmitMessageListener listener;


    public GeTuiListenerHolder(BaseActivity activity) {
        listener = activity;
    }
    public static  void dispatchMessage(GTTransmitMessage message){
        Log.e("GetDataFromGeTui","getDataInterface="+listener);
        if (listener ==null){
            return;
        }

        listener.onTransmitMessage(message);
    }

    public GeTuiListenerHolder(BaseStatusBarActivity activity) {
        // The cast throws ClassCastException when the activity does not implement
        // TransmitMessageListener.
        listener = (TransmitMessageListener) activity;

    }



    public static void clearListener(Activity activity){
        if(listener!=null&&listener.getClass().equals(activity.getClass())){
            Log.e("GetDataFromGeTui",listener+"set Null");
            listener = null;
        }

    }

    public GeTuiListenerHolder(GalraNixOrderActivity activity) {

        listener = activity;

    }

    public GeTuiListenerHolder(GalraNixOrderTaskActivity activity) {

        listener = activity;

    }

    public GeTuiListenerHolder(AppCompatActivity activity) {
        listener = (TransmitMessageListener) activity;

    }

    public GeTuiListenerHolder(MajorOrderIndexActivity activity) {
        listener = activity;

    }
}
