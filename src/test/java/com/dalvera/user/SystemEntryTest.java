/*
 * Exercises the app's outside entry points: Getui pass-through messages fed straight to
 * GeTuiIntentService, WeChat login, share and pay replies handed to the wxapi entry screens, and
 * the hidden environment switch. Push tests inspect the shadow application's broadcasts, the
 * shadow NotificationManager's notifications and the last TextToSpeech instance. WeChat tests
 * check toasts, broadcasts and ApiConfig.sessionToken. App.startCount is static, so the test that
 * sets it puts it back in finally.
 */
package com.dalvera.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.speech.tts.TextToSpeech;

import com.dalvera.user.activity.ActiveDetailActivity;
import com.dalvera.user.activity.SJsettingCommon;
import com.dalvera.user.activity.SplashActivity;
import com.dalvera.user.activity.UserLoginActivity;
import com.dalvera.user.activity.setEnvActivity;
import com.dalvera.user.activity.dispatchOrder.HelpSendOrderTaskActivity;
import com.dalvera.user.application.App;
import com.dalvera.user.getui.GeTuiIntentService;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.wxapi.WXEntryActivity;
import com.dalvera.user.wxapi.WXPayEntryActivity;
import com.igexin.sdk.message.GTTransmitMessage;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import app.config.ApiConfig;
import app.config.ApiUrls;

/** The system's entry points: pushes, WeChat's callbacks and the hidden environment switch. */
@RunWith(RobolectricTestRunner.class)
public class SystemEntryTest {

    /** WeChat's command type of a payment reply. */
    private static final int COMMAND_PAY_BY_WX = 5;

    /**
     * JUnit makes a new instance, and so a new Driver, for each test.
     */
    private final Driver driver = new Driver();
    /**
     * This is the Robolectric application whose broadcasts, started activities and system services
     * the tests read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    // ===== pushes =====

    /** Getui hands a pass-through message to the app's intent service. */
    private void push(String payload) {
        // The device can play the app's notification sound.
        Uri sound = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.music);
        // Robolectric's media player plays only data sources it has info for. This registers the
        // notification sound with a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The service is created but not started. Its message callback is called directly with the
        // payload's bytes, and settling runs whatever it posted.
        GeTuiIntentService service = Robolectric.buildService(GeTuiIntentService.class).create().get();
        service.onReceiveMessageData(service, new GTTransmitMessage(payload.getBytes()));
        driver.settle();
    }

    /**
     * Broadcasts pile up within a test, so this keeps those with the given action from all sent so
     * far.
     */
    private List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    /**
     * Returns every notification posted to the shadow NotificationManager.
     */
    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void pushToEveryoneIsBroadcastShownAndSpoken() {
        // A "glx" of "20" with no push_user_id gives a broadcast, a notification that opens the
        // splash, and speech.
        push("{\"glx\":\"20\",\"title\":\"活动\",\"inform_content\":\"新用户立减5元\"}");
        List<Intent> updates = broadcasts("com.zckj.steward.orderupdate");
        assertEquals(1, updates.size());
        assertEquals("新用户立减5元", updates.get(0).getStringExtra("msg"));

        Notification shown = notifications().get(0);
        assertEquals("新用户立减5元", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(SplashActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        // The speech engine finishes starting after the message came.
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The message is spoken only once the engine reports SUCCESS, so the test fires onInit
        // itself after the push.
        shadowOf(speech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("新用户立减5元", shadowOf(speech).getLastSpokenText());
    }

    @Test
    public void pushWithAnActivityIdOpensTheActivityOverTheStart() {
        // An activeId makes the notification open two intents: the splash first, then
        // ActiveDetailActivity with id "7" on top of it.
        push("{\"glx\":\"20\",\"activeId\":\"7\",\"inform_content\":\"周末活动\"}");
        Notification shown = notifications().get(0);
        assertEquals("周末活动", shown.extras.getString(Notification.EXTRA_TITLE));
        Intent[] opens = shadowOf(shown.contentIntent).getSavedIntents();
        assertEquals(SplashActivity.class.getName(), opens[0].getComponent().getClassName());
        assertEquals(ActiveDetailActivity.class.getName(), opens[1].getComponent().getClassName());
        assertEquals("7", opens[1].getStringExtra("id"));
    }

    @Test
    public void orderPushOpensTheOrderScreenOfItsUrl() {
        // The "url" field picks the target screen, and order_no reaches it as the "orderid" extra.
        push("{\"url\":\"errand.send.worker.task\",\"order_no\":\"100000123\",\"inform_content\":\"骑手已接单\"}");
        Notification shown = notifications().get(0);
        assertEquals("骑手已接单", shown.extras.getString(Notification.EXTRA_TITLE));
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(HelpSendOrderTaskActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("100000123", opens.getStringExtra("orderid"));
    }

    @Test
    public void photoOrderAssignedPushIsNotifiedOnce() {
        // The count of exactly one notification is the point. The target's class name must equal
        // ApiUrls.bizPhotoWorker.
        push("{\"url\":\"biz.photo.assign.user.notice\",\"order_no\":\"100000124\",\"inform_content\":\"订单已指派\"}");
        assertEquals(1, notifications().size());
        Intent opens = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals(ApiUrls.bizPhotoWorker, opens.getComponent().getClassName());
    }

    @Test
    public void pushForAnotherUserOrWithPushOffIsDropped() {
        // The logged-in account is not user 99999, so the push addressed to that id is dropped
        // with neither broadcast nor notification.
        driver.login();
        push("{\"push_user_id\":\"99999\",\"glx\":\"20\",\"inform_content\":\"别人的订单\"}");
        assertTrue(broadcasts("com.zckj.steward.orderupdate").isEmpty());
        assertTrue(notifications().isEmpty());

        // Settings: turn pushes off.
        driver.launch(SJsettingCommon.class);
        // One click on the push switch turns pushes off. The message that is shown and broadcast
        // in the first push test then produces nothing.
        driver.click(R.id.tog_kqts);
        push("{\"glx\":\"20\",\"inform_content\":\"新用户立减5元\"}");
        assertTrue(broadcasts("com.zckj.steward.orderupdate").isEmpty());
        assertTrue(notifications().isEmpty());
    }

    // ===== WeChat =====

    /**
     * WeChat's reply reaches the app as its SDK delivers it: the wxapi entry screen opens and the
     * SDK hands it the response (the old-SDK stand-in's handleIntent, with WeChat absent, hands
     * over nothing, so the test does that step).
     */
    private void wechatReplies(Class<? extends Activity> entry, BaseResp resp) {
        // The entry screen is launched and its onResp called directly with the reply, then the
        // driver settles.
        Activity screen = driver.launch(new Intent(app, entry));
        ((IWXAPIEventHandler) screen).onResp(resp);
        driver.settle();
    }

    /**
     * An anonymous BaseResp whose getType returns the given type lets share and pay replies be
     * built with any error code.
     */
    private static BaseResp resp(int type, int errCode) {
        BaseResp resp = new BaseResp() {
            @Override
            public int getType() {
                return type;
            }
        };
        resp.errCode = errCode;
        return resp;
    }

    @Test
    public void wechatLoginCodeGoesToTheLoginScreen() {
        driver.launch(UserLoginActivity.class);
        SendAuth.Resp resp = new SendAuth.Resp();
        // ERR_OK with a code stores the code in ApiConfig.sessionToken and hands it to the login
        // screen. That login fails here, so the screen stays and toasts.
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "wx-code-1";
        wechatReplies(WXEntryActivity.class, resp);
        assertEquals("wx-code-1", ApiConfig.sessionToken);
        // The login screen posts the code (site/user-login type 2); this server can't ask WeChat.
        assertEquals("微信登录失败,请使用手机号登录", driver.toast());
        assertEquals(UserLoginActivity.class, driver.current().getClass());

        // The same reply object is reused with a cancel code, which only toasts.
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        wechatReplies(WXEntryActivity.class, resp);
        assertEquals("取消了微信登录", driver.toast());
    }

    @Test
    public void wechatShareResultIsToasted() {
        // The send-message command type routes the reply to the share toasts rather than login.
        wechatReplies(WXEntryActivity.class, resp(ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX, BaseResp.ErrCode.ERR_OK));
        assertEquals("微信分享成功", driver.toast());

        wechatReplies(WXEntryActivity.class, resp(ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX, BaseResp.ErrCode.ERR_USER_CANCEL));
        assertEquals("取消了微信分享", driver.toast());
    }

    @Test
    public void wechatPayResultIsRoutedByThePayingScreen() {
        // A cancelled payment toasts and broadcasts DISPATCH_ORDER_WX with paysuccess false. The
        // default of true means a missing extra would fail the check.
        wechatReplies(WXPayEntryActivity.class, resp(COMMAND_PAY_BY_WX, BaseResp.ErrCode.ERR_USER_CANCEL));
        assertEquals("支付中途取消", driver.toast());
        Intent failed = broadcasts("DISPATCH_ORDER_WX").get(0);
        assertFalse(failed.getBooleanExtra("paysuccess", true));

        // A merchant's batch payment (GalraNixOrderActivity sets 8) listens for its own broadcast.
        App.startCount = 8;
        // With App.startCount at 8, a successful payment sends DISPATCH_BATCH_PAID_WX and the pay
        // entry screen closes.
        try {
            wechatReplies(WXPayEntryActivity.class, resp(COMMAND_PAY_BY_WX, BaseResp.ErrCode.ERR_OK));
            assertEquals(1, broadcasts("DISPATCH_BATCH_PAID_WX").size());
            assertFalse(driver.current() instanceof WXPayEntryActivity);
        } finally {
            // Reset to 0 so other tests get the default payment routing.
            App.startCount = 0;
        }
    }

    // ===== environment switch =====

    @Test
    public void environmentSwitchNeedsThePassphrase() {
        // A wrong passphrase toasts a failure and leaves the "env" preference false.
        driver.launch(setEnvActivity.class);
        driver.type(R.id.et_content, "abcd");
        driver.click(R.id.btn_test);
        assertEquals("验证失败", driver.toast());
        assertFalse(AppUtils.PrefsHelper.getBoolean("env", false));

        // The accepted passphrase sets "env" to true and opens the splash to restart the app.
        driver.type(R.id.et_content, "xbks");
        driver.click(R.id.btn_test);
        assertEquals("已切换为测试环境！", driver.toast());
        assertTrue(AppUtils.PrefsHelper.getBoolean("env", false));
        assertTrue(driver.opened(SplashActivity.class));
    }

    @Test
    public void environmentSwitchStartsWithoutThePassphrase() {
        driver.launch(setEnvActivity.class);
        // The field starts empty, and submitting it as is fails the same way as a wrong
        // passphrase.
        assertEquals("", driver.text(R.id.et_content));
        driver.click(R.id.btn_test);
        assertEquals("验证失败", driver.toast());
        assertFalse(AppUtils.PrefsHelper.getBoolean("env", false));
    }
}
