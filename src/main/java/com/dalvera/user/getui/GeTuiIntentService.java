/*
 * Receives push SDK callbacks and turns data payloads into activity dispatch, an in-app broadcast,
 * system notifications, a ringtone, speech and vibration. onReceiveMessageData parses each payload
 * into the shared messageJson field, which notifyOrder, notifyOrderWithAction and showNotification
 * then read, so those three must run after a payload has been parsed. When the backstage
 * preference is false, the raw message goes to the listener held by GeTuiListenerHolder, then
 * through dispatchPush, then out as a package-scoped broadcast; the glx field then picks which
 * notification and alerts follow. dispatchPush maps the url field to an activity class named in
 * ApiUrls and posts a notification that opens it with an order id. Notification ids come from the
 * static counter App.stateFlag, which each notifying method raises.
 */
package com.dalvera.user.getui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;

import com.dalvera.user.R;
import com.dalvera.user.activity.ActiveDetailActivity;
import com.dalvera.user.activity.SplashActivity;
import com.dalvera.user.application.App;
import com.dalvera.user.bean.ContextBean;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.DeviceUtils;
import com.dalvera.user.utils.SharedPreferenceHelper;
import com.dalvera.user.utils.SounceUtils;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import app.config.ApiUrls;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：继承 GTIntentService 接收来自个推的消息
 */
public class GeTuiIntentService extends GTIntentService {
    /**
     * Filled from App.appContext when a notification or data message arrives; playAlert reads
     * system services from it, so it relies on one of those callbacks having run first.
     */
    private Context appContext;
    /**
     * Set by dispatchPush from current_page; only the two worker cancel types read it to choose
     * between the task and detail screens.
     */
    private String currentPage;
     private android.os.Vibrator vibrator;
     /**
      * Copied from the backstage preference on each incoming message; when true, listener dispatch
      * and the broadcast are skipped, and dispatchPush runs only for messages whose glx is not 20.
      */
     private  boolean backstage = false;
    /**
     * Replaced by a new SounceUtils on every playAlert call.
     */
    private SounceUtils soundUtils;
    /**
     * Last parsed payload; it is reassigned on every valid data message, and the notify methods
     * read it without a null check.
     */
    private JSONObject messageJson = null;
    private AlertDialog alertDialog;

    public GeTuiIntentService() {
        // 收到消息时关闭弹窗
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (alertDialog != null) {
                    alertDialog.dismiss();
                    alertDialog = null;
                }
            }
        };
    }

    /**
     * Posts a notification whose body is inform_content and whose tap opens cls with an orderid
     * extra; dispatchPush calls it for the truck push types.
     */
    public void notifyOrder(Context context, Class cls, boolean flag, boolean takingOrder) {

        String inform_content = messageJson.optString("inform_content");
        messageJson.optString("inform_content");


        // The counter is raised here and again after notify: starting at 5, this posts with id 6
        // and leaves 7, so consecutive calls use ids two apart.
        App.stateFlag++;

        // Falls back from orderid to order_no to batch_no; unlike notifyOrderWithAction, it still
        // posts when all three are empty.
        String orderid = messageJson.optString("orderid");
        if (TextUtils.isEmpty(orderid)) {

            orderid = messageJson.optString("order_no");
        }
        if (TextUtils.isEmpty(orderid)) {

            orderid = messageJson.optString("batch_no");
        }
        Intent intent = new Intent();
        intent.setClass(context, cls);
        intent.putExtra("orderid", orderid);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Request code 1 with FLAG_UPDATE_CURRENT: notifications from this method for the same cls
        // share one PendingIntent, and each call replaces its orderid extra with the latest one.
        PendingIntent pintent = PendingIntent.getActivity(context, 1,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification n = null;
        NotificationManager nm = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        // Android 8.0 (API 26) and later require a channel; creating a channel whose id already
        // exists does not add a second one, so it is created on every call.
        if (Build.VERSION.SDK_INT>=26){
            //只在Android O之上需要渠道
            final String CHANNEL_ID = "channel_fqks";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,
                    "订单状态", NotificationManager.IMPORTANCE_HIGH);
            nm.createNotificationChannel(notificationChannel);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setChannelId(CHANNEL_ID);
            builder.setContentIntent(pintent);
            builder.setContentTitle("示例速递");
            builder.setAutoCancel(true);
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            builder.setContentText((CharSequence) inform_content);
            builder.setWhen(System.currentTimeMillis());
            builder.setSmallIcon(R.drawable.push_small);
            n = builder.build();

        }else {
            // Below API 26 the channel id has no effect.
            n = new NotificationCompat.Builder(context)
                    .setContentTitle("示例速递")
                    .setContentIntent(pintent)
                    .setContentText((CharSequence) inform_content)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setSmallIcon(R.drawable.push_small)
                    .setOngoing(true)
                    .setChannelId("channel_fqks")
                    .build();

        }
        // Assigning rather than or-ing the flags leaves only FLAG_AUTO_CANCEL, which also drops
        // the ongoing flag that setOngoing set on older versions.
        n.flags = Notification.FLAG_AUTO_CANCEL;
        //发送通知
        nm.notify(App.stateFlag++, n);
    }

/**
 * Only refreshes appContext and backstage from preferences; it posts nothing and plays nothing.
 */
@Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {
        Log.e(TAG, "onReceiveClientId -> " + "clientid = " + gtNotificationMessage.toString());
        appContext = App.appContext;
        backstage = AppUtils.PrefsHelper.getBoolean("backstage", false);
        gtNotificationMessage.getTitle();
        gtNotificationMessage.getContent();
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {
        Log.e("onNotification", gtNotificationMessage.getContent() + "");
    }

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        Log.e(TAG, "onReceiveClientId -> " + "clientid = " + clientId);
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {
    }

    @Override
    public void onReceiveMessageData(final Context context, final GTTransmitMessage gtTransmitMessage) {
        Log.e(TAG, "onReceiveClientId -> " + "clientid = " + gtTransmitMessage.toString());
        appContext = App.appContext;
        backstage = AppUtils.PrefsHelper.getBoolean("backstage", false);
        byte[] payload = gtTransmitMessage.getPayload();
        if (payload != null) {
            // Decodes with the platform default charset, which is UTF-8 on Android.
            String data = new String(payload);
            Log.e(TAG, "onReceiveClientId -> " + "data = " + data);
            SharedPreferenceHelper helper = new SharedPreferenceHelper(App.appContext);
            // With the isKqtsEnabled preference off, the payload is only logged: no dispatch,
            // broadcast, notification or sound.
            if (helper.isKqtsEnabled()) {
                try {
                    // Invalid JSON throws before the assignment, so messageJson keeps the previous
                    // message and the catch below ends the call.
                    messageJson = new JSONObject(data);
                    AppUtils.LogUtils.log(messageJson.toString());
                    String push_user_id = messageJson.optString("push_user_id");
                    String push_role = messageJson.optString("push_role");
                    // A message carrying a push_user_id that differs from the stored id stops
                    // here; a message without push_user_id goes on for any logged-in user.
                    if(!TextUtils.isEmpty(push_user_id)) {
                        if (!push_user_id.equals(AppUtils.PrefsHelper.getString("id", ""))) {
                            return;
                        }
                        if(!TextUtils.isEmpty(push_role)) {
                            if (push_role.equals("user")) {
                            }
                        }
                    }


                    // The listener gets the raw GTTransmitMessage before dispatchPush, so an open
                    // activity sees the message even when dispatchPush posts nothing.
                    if(!backstage) {
                        GeTuiListenerHolder.dispatchMessage(gtTransmitMessage);
                        dispatchPush(context, messageJson);
                    }

                    // optString yields a non-null string for a missing key, so the equals calls
                    // below never see null; an absent glx follows the non-20 path.
                    String inform_type = messageJson.optString("glx");

                    if(!backstage) {

                        Intent intent = new Intent();
                        intent.putExtra("title", "示例速递");
                        intent.putExtra("msg", messageJson.optString("inform_content"));
                        intent.putExtra("data", data);
                        // setPackage limits delivery to this app's receivers for that action; they
                        // get a title, inform_content and the raw payload text.
                        intent.setAction("com.zckj.steward.orderupdate");
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);
                    }

                        // glx 20 shows a notification titled with inform_content and opens the
                        // activity-detail stack (see showNotification); glx 11 uses the text field
                        // instead. Both then ring, speak and may vibrate.
                        if (inform_type.equals("20")) {
                            if (messageJson != null) {
                                String title = messageJson.optString("title");
                                String msg = messageJson.optString("inform_content");
                                showNotification(context, title, msg, msg);
                                playRingtone();
                                playAlert(msg);
                            }
                        } else if (inform_type.equals("11")){

                            if (messageJson != null) {
                                String title = "示例速递";
                                String text = messageJson.optString("text");
                                showNotification(context, title, text, text);
                                playRingtone();
                                playAlert(text);

                            }
                        }


                    // Every glx except 20, including 11, runs this block too, so a glx 11 message
                    // rings and speaks a second time, now with inform_content.
                    if(!inform_type.equals("20")){
                        if (messageJson != null) {
                            String msg = messageJson.optString("inform_content");
                            // With backstage true, this is the only dispatchPush call, so glx 20
                            // messages then post no order notification.
                            if (backstage) {
                                dispatchPush(context, messageJson);
                            }
                            playRingtone();
                            playAlert(msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }


    /**
     * Re-initializes the push SDK on every online-state change, whichever way the boolean points.
     */
    @Override
    public void onReceiveOnlineState(Context context, boolean b) {
        PushManager.getInstance().initialize(context);
    }

    @Override
    public void onReceiveServicePid(Context context, int i) {
    }

    /**
     * Posts one notification whose title is the content argument; its tap target depends on glx
     * and activeId in messageJson, read here rather than passed in.
     */
    public  void showNotification(Context context, String title, String content, String str) {
        // Raised once and reused as the id below without another increment: at 5 on entry, id 6 is
        // posted and 6 remains, so the next call posts 7.
        App.stateFlag++;
        NotificationManager nm = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

        Notification n = null;
   new Notification.Builder(appContext)
            .setTicker(str)
            .setSmallIcon(R.drawable.push_small)
            .setWhen(System.currentTimeMillis());
        String inform_type = messageJson.optString("glx");
        // Three outcomes: glx 20 with a non-empty activeId opens ActiveDetailActivity above
        // SplashActivity; glx 20 without activeId, or any other glx, opens SplashActivity alone.
        if (inform_type.equals("20")) {

        String activeId = messageJson.optString("activeId");
        if (!(activeId == null || activeId.length() < 1)) {
            // With getActivities the last intent is the one shown and the earlier one forms the
            // back stack beneath it, so intents[1] carries the id extra.
            Intent[] intents = createIntentPair(context);
            intents[1].putExtra("id", activeId);
            // The action and launcher category do not redirect this intent, since its component is
            // set explicitly.
            intents[1].setAction(Intent.ACTION_MAIN);
            intents[1].addCategory(Intent.CATEGORY_LAUNCHER);
            intents[1].setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            PendingIntent pintent = PendingIntent.getActivities(context, 0,
                    intents, PendingIntent.FLAG_UPDATE_CURRENT);
            if (Build.VERSION.SDK_INT>=26) {
                //只在Android O之上需要渠道
                final String CHANNEL_ID = "channel_fqks";
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,
                        "订单状态", NotificationManager.IMPORTANCE_HIGH);
                nm.createNotificationChannel(notificationChannel);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                builder.setChannelId(CHANNEL_ID);
                builder.setContentIntent(pintent);
                builder.setContentTitle(content);
                builder.setAutoCancel(true);
                builder.setWhen(System.currentTimeMillis());
                builder.setSmallIcon(R.drawable.push_small);
                n = builder.build();
            }else {
                n = new NotificationCompat.Builder(context)
                        .setContentTitle(content)
                        .setContentIntent(pintent)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.push_small)
                        .setOngoing(true)
                        .setChannelId("channel_fqks")
                        .build();

            }
            n.flags =  Notification.FLAG_AUTO_CANCEL;
            nm.notify(App.stateFlag, n);
        } else {
            Intent intent = new Intent(context, SplashActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // Both Splash-only branches build matching intents with request code 0, so they share
            // one PendingIntent.
            PendingIntent pintent = PendingIntent.getActivity(context, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);

            if (Build.VERSION.SDK_INT>=26) {
                //只在Android O之上需要渠道
                final String CHANNEL_ID = "channel_fqks";
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,
                        "订单状态", NotificationManager.IMPORTANCE_HIGH);
                nm.createNotificationChannel(notificationChannel);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                builder.setChannelId(CHANNEL_ID);
                builder.setContentIntent(pintent);
                builder.setContentTitle(content);
                builder.setAutoCancel(true);
                builder.setWhen(System.currentTimeMillis());
                builder.setSmallIcon(R.drawable.push_small);
                n = builder.build();
            }else {
                n = new NotificationCompat.Builder(context)
                        .setContentTitle(content)
                        .setContentIntent(pintent)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.push_small)
                        .setOngoing(true)
                        .setChannelId("channel_fqks")
                        .build();

            }
            n.flags =  Notification.FLAG_AUTO_CANCEL;
            nm.notify(App.stateFlag, n);
        }
        } else {
            // Reached for any glx other than 20, including an empty one.
            Intent intent = new Intent(context, SplashActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            PendingIntent pintent = PendingIntent.getActivity(context, 0,
                    intent,  PendingIntent.FLAG_UPDATE_CURRENT);

            if (Build.VERSION.SDK_INT >= 26) {
                //只在Android O之上需要渠道
                final String CHANNEL_ID = "channel_fqks";
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,
                        "订单状态", NotificationManager.IMPORTANCE_HIGH);
                nm.createNotificationChannel(notificationChannel);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                builder.setChannelId(CHANNEL_ID);
                builder.setContentIntent(pintent);
                builder.setContentTitle(content);
                builder.setAutoCancel(true);
                builder.setWhen(System.currentTimeMillis());
                builder.setSmallIcon(R.drawable.push_small);
                n = builder.build();
            } else {
                n = new NotificationCompat.Builder(context)
                        .setContentTitle(content)
                        .setContentIntent(pintent)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.push_small)
                        .setOngoing(true)
                        .setChannelId("channel_fqks")
                        .build();

            }
            n.flags = Notification.FLAG_AUTO_CANCEL;
            nm.notify(App.stateFlag, n);

        }

    }

     /**
      * Serialized on the service instance; each call raises the media stream volume, speaks msg
      * through a new SounceUtils, and vibrates for 4000 milliseconds when the isKqzdEnabled
      * preference is on.
      */
     public synchronized void playAlert(String msg) {
        Log.e(TAG, "play_music------------------->: " );

 soundUtils=new SounceUtils(this);
             AudioManager audio = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
             // The media stream stays at its maximum after the call; FLAG_PLAY_SOUND makes the
             // system play its volume-change sound.
             audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_PLAY_SOUND);
             audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
            soundUtils.speak(msg);
             SharedPreferenceHelper helper=new SharedPreferenceHelper(App.appContext);
            if (helper.isKqzdEnabled()) {
                vibrator = (android.os.Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(4000);
            }
     }


     /**
      * Builds an android.resource URI from the package name and the raw resource id; a new
      * Ringtone is created on each call and no handle is kept, so nothing here can stop it.
      */
     public void playRingtone() {
         Uri soundUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.music);
         Ringtone rt = RingtoneManager.getRingtone(getApplicationContext(), soundUri);
         rt.play();
     }
    /**
     * Index 0 comes from makeRestartActivityTask, which carries NEW_TASK and CLEAR_TASK, so
     * opening the pair replaces the app's existing task; the caller fills index 1 with its extras.
     */
    Intent[] createIntentPair(Context context) {
        Intent[] intents = new Intent[2];
        // The start screen under the activity page that the push names.
        intents[0] = Intent.makeRestartActivityTask(new ComponentName(context, SplashActivity.class));
        intents[1] = new Intent(context, ActiveDetailActivity.class);
        return intents;
    }


    /**
     * Used by dispatchPush for every matched type except truck: the title is inform_content, the
     * body is fixed text, and nothing is posted when no order id is found.
     */
    public void notifyOrderWithAction(Context context, Class cls, boolean flag, boolean takingOrder) {
        String inform_content = messageJson.optString("inform_content");
        messageJson.optString("inform_content");

        // The counter rises even on the early return below: at 5, a message with no id leaves 6;
        // otherwise id 6 is posted and 7 remains.
        App.stateFlag++;

        String orderid = messageJson.optString("orderid");
        if (TextUtils.isEmpty(orderid)) {

            orderid = messageJson.optString("order_no");
        }
        if (TextUtils.isEmpty(orderid)) {

            orderid = messageJson.optString("batch_no");
        }
        if (TextUtils.isEmpty(orderid)) {
            return;
        }


        String user_mode = AppUtils.PrefsHelper.getString("user_mode", "0");
        if (user_mode.equals("0")) {
        } else if (user_mode.equals("1")) {
        }
        Intent intent = new Intent();
        ContextBean.getInstance().getActivity();

        intent.setClass(context, cls);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("orderid", orderid);
        // FLAG_CANCEL_CURRENT with request code 0 cancels any earlier PendingIntent for the same
        // cls, so tapping an older notification for that target no longer opens it.
        PendingIntent pintent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Notification n = null;
        NotificationManager nm = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT>=26){
            //只在Android O之上需要渠道
            final String CHANNEL_ID = "channel_fqks";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,
                    "订单状态", NotificationManager.IMPORTANCE_HIGH);
            nm.createNotificationChannel(notificationChannel);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setChannelId(CHANNEL_ID);
            builder.setContentIntent(pintent);
            builder.setContentTitle(inform_content);
            builder.setAutoCancel(true);
            builder.setContentText((CharSequence) "点击查看 ");
            builder.setWhen(System.currentTimeMillis());
            builder.setSmallIcon(R.drawable.push_small);
            n = builder.build();
        }else {
            n = new NotificationCompat.Builder(context)
                    .setContentTitle(inform_content)
                    .setContentIntent(pintent)
                    .setContentText((CharSequence) "点击查看 ")
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.push_small)
                    .setOngoing(true)
                    .setChannelId("channel_fqks")
                    .build();

        }
        n.flags =  Notification.FLAG_AUTO_CANCEL;
        //发送通知
        nm.notify(App.stateFlag++, n);

    }
    /**
     * Maps the url field to a target activity, loads the class by reflection and posts an order
     * notification; url values with no case post nothing.
     */
    private void dispatchPush(Context context, JSONObject messageJsonObject) {

        try {
            String push_type = messageJsonObject.optString("url");
            currentPage = messageJsonObject.optString("current_page");//当前页面
            Class cls = null;
            // Gates only three cases: errand.helper.auto.cancel and the two platform.cancel types;
            // the others post whether or not the app is running.
            boolean isRunning = DeviceUtils.isAppRunning(context, "com.dalvera.user");//判断是否运行
            switch (push_type) {
                case "errand.buy.worker.task":
                case "errand.buy.worker.expense":
                    // Class.forName needs a fully qualified class name, so each ApiUrls entry used
                    // here must hold one; a failed lookup happens before any notification is
                    // built.
                    cls = Class.forName(ApiUrls.errandBuyWorkerTask);
                    notifyOrderWithAction(context, cls, true, false);
                    break;
                case "errand.buy.worker.cancel":
                    // For the worker cancel types, current_page task or detail chooses the target;
                    // cancel or any other page posts nothing.
                    if (currentPage.equals("task")) {
                        cls = Class.forName(ApiUrls.errandBuyWorkerTask);
                        notifyOrderWithAction(context, cls, true, false);

                    } else if (currentPage.equals("detail")) {
                        cls = Class.forName(ApiUrls.errandBuyWorkerDetail);
                        notifyOrderWithAction(context, cls, true, false);
                    } else if (currentPage.equals("cancel")) {
                    }
                    break;
                case "errand.send.worker.task":
                    cls = Class.forName(ApiUrls.errandSendWorkerTask);
                    notifyOrderWithAction(context, cls, true, false);
                    break;
                case "errand.send.worker.cancel":
                    if (currentPage.equals("task")) {
                        cls = Class.forName(ApiUrls.errandSendWorkerTask);
                        notifyOrderWithAction(context, cls, true, false);

                    } else if (currentPage.equals("detail")) {
                        cls = Class.forName(ApiUrls.errandSendWorkerDetail);
                        notifyOrderWithAction(context, cls, true, false);
                    } else if (currentPage.equals("cancel")) {

                    }
                    break;

                case "errand.helper.worker.task":
                    cls = Class.forName(ApiUrls.errandHelperWorkerTask);
                    notifyOrderWithAction(context, cls, true, false);
                    break;
                case "errand.helper.auto.cancel"://自动取消
                    if (isRunning) {
                        cls = Class.forName(ApiUrls.errandHelperWorkerTask);
                        notifyOrderWithAction(context, cls, true, false);
                    }
                    break;
                case "biz.send.tmp.worker.accept":
                    cls = Class.forName(ApiUrls.galraNixTmpWorker);
                    notifyOrderWithAction(context, cls, true, false);
                    break;
                case "biz.send.tmp.worker.input":
                    cls = Class.forName(ApiUrls.galraNixTmpWorker);
                    notifyOrderWithAction(context, cls, true, false);
                    break;
                case "biz.send.tmp.worker.cancel":
                    cls = Class.forName(ApiUrls.galraNixTmpWorker);
                    notifyOrderWithAction(context, cls, true, false);
                    break;
                case "biz.send.worker.task":
                    cls = Class.forName(ApiUrls.galraNixWorkerTask);
                    notifyOrderWithAction(context, cls, true, false);
                    break;
                case "biz.send.worker.cancel":
                    cls = Class.forName(ApiUrls.galraNixWorkerCancel);
                    notifyOrderWithAction(context, cls, true, false);
                    break;
                case "biz.send.auto.cancel"://自动取消
                    cls = Class.forName(ApiUrls.galraNixWorkerCancel);
                    notifyOrderWithAction(context, cls, true, false);
                    break;
                case "biz.send.assign.user.notice":
                    cls = Class.forName(ApiUrls.galraNixTmpWorker);
                    notifyOrderWithAction(context, cls, true, false);
                    break;
                case "biz.send.platform.cancel"://平台取消
                    if (isRunning) {
                        cls = Class.forName(ApiUrls.galraNixPlatformCancel);
                        notifyOrderWithAction(context, cls, true, false);
                    }
                    break;
                case "biz.photo.worker.task":
                    cls = Class.forName(ApiUrls.bizPhotoWorker);
                    notifyOrderWithAction(context, cls, true, false);
                    break;
                case "biz.photo.worker.cancel":
                    cls = Class.forName(ApiUrls.bizPhotoWorker);
                    notifyOrderWithAction(context, cls, true, false);
                    break;
                case "biz.photo.auto.cancel"://自动取消
                    cls = Class.forName(ApiUrls.bizPhotoWorker);
                    notifyOrderWithAction(context, cls, true, false);
                    break;
                case "biz.photo.assign.user.notice":
                    cls = Class.forName(ApiUrls.bizPhotoWorker);
                    notifyOrderWithAction(context, cls, true, false);
                    break;
                // Both truck types go through notifyOrder, which shows inform_content as body text
                // and posts even without an order id.
                case "truck.worker.task":
                    cls = Class.forName(ApiUrls.truckWorker);
                    notifyOrder(context, cls, true, false);
                    break;
                case "truck.worker.cancel":
                    cls = Class.forName(ApiUrls.truckWorker);
                    notifyOrder(context, cls, true, false);
                    break;

                // Every major.* type opens the same majorWorker class; only
                // major.send.platform.cancel also needs the app to be running.
                case "major.photo.worker.task":
                    cls = Class.forName(ApiUrls.majorWorker);
                    notifyOrderWithAction(context, cls, true, false);

                    break;

                case "major.photo.worker.cancel":
                    cls = Class.forName(ApiUrls.majorWorker);
                    notifyOrderWithAction(context, cls, true, false);
                    break;

                case "major.photo.auto.cancel"://自动取消
                    cls = Class.forName(ApiUrls.majorWorker);
                    notifyOrderWithAction(context, cls, true, false);
                    break;

                case "major.photo.assign.user.notice":
                    cls = Class.forName(ApiUrls.majorWorker);
                    notifyOrderWithAction(context, cls, true, false);
                    break;

                case "major.send.tmp.worker.accept":
                    cls = Class.forName(ApiUrls.majorWorker);
                    notifyOrderWithAction(context, cls, true, false);
                    break;

                case "major.send.tmp.worker.input":
                    cls = Class.forName(ApiUrls.majorWorker);
                    notifyOrderWithAction(context, cls, true, false);
                    break;

                case "major.send.tmp.worker.cancel":
                    cls = Class.forName(ApiUrls.majorWorker);
                    notifyOrderWithAction(context, cls, true, false);
                    break;
                case "major.send.worker.task":
                    cls = Class.forName(ApiUrls.majorWorker);
                    notifyOrderWithAction(context, cls, true, false);
                    break;

                case "major.send.worker.cancel":
                    cls = Class.forName(ApiUrls.majorWorker);
                    notifyOrderWithAction(context, cls, true, false);
                    break;
                case "major.send.auto.cancel"://自动取消
                    cls = Class.forName(ApiUrls.majorWorker);
                    notifyOrderWithAction(context, cls, true, false);
                    break;

                case "major.send.assign.user.notice":
                    cls = Class.forName(ApiUrls.majorWorker);
                    notifyOrderWithAction(context, cls, true, false);
                    break;

                case "major.send.platform.cancel"://平台取消
                    if (isRunning) {
                        cls = Class.forName(ApiUrls.majorWorker);
                        notifyOrderWithAction(context, cls, true, false);
                    }
                    break;
            }


        } catch (ClassNotFoundException e) {
            // 目标页面不存在时不发通知
        }
    }

}
