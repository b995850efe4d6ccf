/*
 * Drives the settings screen and the pages it leads to under Robolectric through one Driver,
 * checking which screen each item opens, the version check, the download-and-install flow, cache
 * clearing, the kept notification switches, and user and merchant feedback. Most tests first call
 * loggedIn, which logs an account in and seeds the preferences these screens read. The update
 * tests point the Store's latest version and download URL at an HttpServer on a free loopback
 * port. Their finally blocks put those Store fields back and stop the server, so later tests see
 * no pending update even after a failed assertion.
 */
package com.dalvera.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.widget.ToggleButton;

import com.dalvera.user.activity.CommonProblemActivity;
import com.dalvera.user.activity.FeedbackActivity;
import com.dalvera.user.activity.GetInfomationActivity;
import com.dalvera.user.activity.InstallActivity;
import com.dalvera.user.activity.PrivateProtocolActivity;
import com.dalvera.user.activity.SJsettingCommon;
import com.dalvera.user.activity.UpdateAppActvity;
import com.dalvera.user.activity.UserInfoActivity;
import com.dalvera.user.activity.UserLeftActivity;
import com.dalvera.user.activity.UserPwdUpdateActivity;
import com.dalvera.user.activity.WebViewActivity;
import com.dalvera.user.activity.GalraNix.GalraNixFBSuccess;
import com.dalvera.user.activity.GalraNix.GalraNixFeedBackActivity;
import com.dalvera.user.utils.AppUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import backend.Store;

/** Settings, feedback, help and customer service, and updating the app. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * JUnit builds a new instance for each test method, so every test gets its own Driver.
     */
    private final Driver driver = new Driver();

    /**
     * Returns the logged-in account so tests can inspect what reached it, such as its feedback
     * list.
     */
    private Store.Account loggedIn() {
        Store.Account account = driver.login();
        // What the splash keeps from site/user-config and the package.
        AppUtils.PrefsHelper.putString("version", "1.0");
        AppUtils.PrefsHelper.putString("web_view_domain", "http://web.test");
        // The profile screen reads the birthday that the login screen keeps; this account has one.
        account.birthday = "1990-05-20";
        // The account's birthday is set before it is copied into the preferences, so the account
        // and the stored value agree.
        AppUtils.PrefsHelper.putString("birthday", account.birthday);
        return account;
    }

    @Test
    public void settingsOpenTheirPages() {
        loggedIn();
        driver.launch(InstallActivity.class);
        // items and screens are parallel arrays: clicking items[i] must open screens[i]. When
        // adding an item, keep both arrays the same length and order.
        int[] items = {R.id.layout_update_pwd, R.id.layout_user_info, R.id.layout_about, R.id.layout_private,
                R.id.layout_feedback, R.id.rl_other_setting};
        Class<?>[] screens = {UserPwdUpdateActivity.class, UserInfoActivity.class, GetInfomationActivity.class,
                PrivateProtocolActivity.class, FeedbackActivity.class, SJsettingCommon.class};
        for (int i = 0; i < items.length; i++) {
            driver.click(items[i]);
            assertEquals(screens[i], driver.current().getClass());
            // Finishing the opened screen and settling returns to InstallActivity, so the next
            // click lands on the settings list.
            driver.current().finish();
            driver.settle();
        }

        // The number is stored after the screen has launched, so the service item must read it at
        // click time. The dial intent then carries "tel:4001234567".
        AppUtils.PrefsHelper.putString("service_tel", "4001234567");
        driver.view(R.id.layout_service).performClick();
        // The dial intent is read from the shadow application's started-activity queue, not from
        // driver.current().
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4001234567", dial.getDataString());
    }

    @Test
    public void checkVersionWhenUpToDate() {
        loggedIn();
        driver.launch(InstallActivity.class);
        // loggedIn stores version "1.0". With no newer version set on the Store, the check toasts
        // that the app is current.
        driver.click(R.id.layout_update);
        assertEquals("已是最新版本", driver.toast());
    }

    @Test
    public void clearCacheEmptiesTheCacheFolder() throws Exception {
        loggedIn();
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "image.bin");
        // 4096 zero bytes make the cache non-empty, so the confirm dialog's size text has the
        // "清除缓存：" prefix and ends in "KB".
        Files.write(cached.toPath(), new byte[4096]);
        driver.launch(InstallActivity.class);
        driver.click(R.id.layout_clear_cahe);
        assertTrue(driver.texts().stream().anyMatch(t -> t.startsWith("清除缓存：") && t.endsWith("KB")));

        // Confirming the dialog must delete the file itself, not only show the success toast.
        driver.click(R.id.tv_confirm_dialog);
        assertEquals("清除缓存成功", driver.toast());
        assertFalse(cached.exists());
    }

    @Test
    public void notificationSwitchesAreKept() {
        // No login is needed here. The push switch starts checked.
        driver.launch(SJsettingCommon.class);
        ToggleButton push = driver.view(R.id.tog_kqts);
        assertTrue(push.isChecked());
        // Clicking the switch, finishing the screen and relaunching it must show the switch
        // unchecked, so the value outlives the activity. tog_kqzd stays checked, which shows the
        // two switches are kept apart.
        push.performClick();
        driver.current().finish();

        driver.launch(SJsettingCommon.class);
        assertFalse(((ToggleButton) driver.view(R.id.tog_kqts)).isChecked());
        assertTrue(((ToggleButton) driver.view(R.id.tog_kqzd)).isChecked());
    }

    @Test
    public void feedbackIsSentOrAskedFor() {
        Store.Account account = loggedIn();
        driver.launch(FeedbackActivity.class);
        // Input of only spaces counts as empty: it toasts a request for text and records no
        // feedback.
        driver.type(R.id.edit_content, "   ");
        driver.click(R.id.btn_fulfil);
        assertEquals("请填写意见", driver.toast());
        assertTrue(account.feedback.isEmpty());

        // Surrounding spaces are trimmed before sending, so " 骑手很快 " is stored as "骑手很快". On
        // success the feedback screen closes.
        driver.type(R.id.edit_content, " 骑手很快 ");
        driver.click(R.id.btn_fulfil);
        assertEquals("您的宝贵意见我们已经收到，谢谢您的反馈！", driver.toast());
        assertEquals(List.of("骑手很快"), account.feedback);
        assertFalse(driver.current() instanceof FeedbackActivity);
    }

    @Test
    public void merchantFeedbackShowsTheSuccessPage() {
        Store.Account account = loggedIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalraNixFeedBackActivity.class);
        // The merchant feedback screen is started by an explicit intent with the pageType extra
        // set to 1.
        intent.putExtra("pageType", 1);
        driver.launch(intent);
        // Committing with no text only toasts a prompt.
        driver.click(R.id.tv_commit);
        assertEquals("请编辑您的意见后再提交", driver.toast());

        driver.type(R.id.edit_feedback, "希望增加夜间配送");
        driver.click(R.id.tv_commit);
        assertEquals(GalraNixFBSuccess.class, driver.current().getClass());
        assertTrue(account.feedback.contains("希望增加夜间配送"));
        // The success page's back button leads to UserLeftActivity, not back to the feedback form.
        driver.click(R.id.tv_back);
        assertEquals(UserLeftActivity.class, driver.current().getClass());
    }

    @Test
    public void helpPageShowsTheFaqAndCallsService() {
        loggedIn();
        driver.launch(CommonProblemActivity.class);
        // The page holds the com.tencent.smtt.sdk WebView rather than the platform one, hence the
        // cast.
        assertEquals("http://web.test/customer-service/user-index",
                ((com.tencent.smtt.sdk.WebView) driver.view(R.id.wev_active)).getUrl());

        // No service_tel is stored in this test, so confirming the call dialog toasts a retry
        // message instead of calling.
        driver.click(R.id.iv_service);
        assertTrue(driver.texts().contains("是否需要拨打客服电话?"));
        driver.click(R.id.tv_confirm_dialog);
        assertEquals("请数据加载成功后再试!", driver.toast());

        // Online service opens WebViewActivity titled "客服中心".
        driver.click(R.id.iv_service_online);
        assertEquals(WebViewActivity.class, driver.current().getClass());
        assertTrue(driver.texts().contains("客服中心"));
    }

    @Test
    public void helpPageCallsTheServicePhoneWithPermission() {
        loggedIn();
        AppUtils.PrefsHelper.putString("service_tel", "4001234567");
        // With CALL_PHONE granted, confirming places a direct ACTION_CALL rather than the
        // ACTION_DIAL used on the settings screen. endsWith allows any scheme prefix before the
        // number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        driver.launch(CommonProblemActivity.class);
        driver.click(R.id.iv_service);
        driver.view(R.id.tv_confirm_dialog).performClick();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("android.intent.action.CALL", call.getAction());
        assertTrue(call.getDataString().endsWith("4001234567"));
    }

    @Test
    public void newVersionIsDownloadedAndInstalled() throws Exception {
        loggedIn();
        // The body bytes are arbitrary: only byte-for-byte equality with the saved file is
        // checked.
        byte[] apk = "PK-new-version".getBytes();
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the default.
        HttpServer files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        files.createContext("/app.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk);
            }
        });
        files.start();
        Store store = Driver.backend().store;
        store.latestVersion = "2.0";
        // The URL is built from the port the server actually bound.
        store.downloadUrl = "http://127.0.0.1:" + files.getAddress().getPort() + "/app.apk";
        try {
            driver.launch(InstallActivity.class);
            driver.click(R.id.layout_update);
            assertTrue(driver.texts().contains("2.0"));
            driver.click(R.id.btn_confirm);
            // Confirming opens UpdateAppActvity, which downloads the body to the app's external
            // Downloads folder as "51bb.apk" and toasts that it is installing.
            assertTrue(driver.opened(UpdateAppActvity.class));
            assertEquals("正在安装程序", driver.toast());
            File saved = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "51bb.apk");
            assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));

            // With latestForced false, the dialog's cancel button closes it, so "2.0" is no longer
            // on screen.
            store.latestForced = false;
            driver.launch(InstallActivity.class);
            driver.click(R.id.layout_update);
            driver.click(R.id.btn_cancel);
            assertFalse(driver.texts().contains("2.0"));
        } finally {
            store.latestForced = true;
            store.latestVersion = "";
            store.downloadUrl = "";
            files.stop(0);
        }
    }

    /** Stopping an update while it downloads leaves nothing to install once the rest arrives. */
    @Test
    public void stoppedUpdateInstallsNothing() throws Exception {
        loggedIn();
        // The latch holds back the second half of the body until the update has been stopped.
        CountDownLatch rest = new CountDownLatch(1);
        HttpServer files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        files.createContext("/app.apk", exchange -> {
            // Declaring 20000 bytes and sending 10000 first makes the progress read 10000 / 20000
            // = 50%, the text asserted below.
            exchange.sendResponseHeaders(200, 20000);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[10000]);
                out.flush();
                rest.await();
                out.write(new byte[10000]);
            } catch (InterruptedException e) {
                // The interrupt flag is restored so the server's thread can see it.
                Thread.currentThread().interrupt();
            }
        });
        files.start();
        Store store = Driver.backend().store;
        store.latestVersion = "2.0";
        store.latestForced = false;
        store.downloadUrl = "http://127.0.0.1:" + files.getAddress().getPort() + "/app.apk";
        try {
            driver.launch(InstallActivity.class);
            driver.click(R.id.layout_update);
            driver.click(R.id.btn_confirm);
            assertEquals("正在下载...50%", driver.text(R.id.tv_loading));
            // Back and then cancel stop the update while the body is half sent.
            driver.back();
            driver.click(R.id.btn_cancel);
            // The rest is released only after cancelling. The download can then finish, yet
            // settling must start no activity and show no installing toast.
            rest.countDown();
            assertEquals(List.of(), driver.settleHolding());
            assertNotEquals("正在安装程序", driver.toast());
        } finally {
            // Counting down again makes sure the handler thread is never left blocked when an
            // assertion failed first. A second countDown on a latch at zero has no effect.
            rest.countDown();
            store.latestForced = true;
            store.latestVersion = "";
            store.downloadUrl = "";
            files.stop(0);
        }
    }
}
