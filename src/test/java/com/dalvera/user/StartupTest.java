package com.dalvera.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalvera.user.activity.GuideActivity;
import com.dalvera.user.activity.Html_Text_Activity;
import com.dalvera.user.activity.SplashActivity;
import com.dalvera.user.activity.UserLoginActivity;
import com.dalvera.user.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import backend.Store;

/** The start: consent, guide, ad and routing. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    private final Driver driver = new Driver();
    private final Store store = Driver.backend().store;

    /** A device that has given consent and seen the guide, logged in with the given key ("" = none). */
    private static void returningDevice(String key) {
        AppUtils.PrefsHelper.putBoolean("isFirstPrivate", false);
        AppUtils.PrefsHelper.putBoolean("isFirstIn", false);
        AppUtils.PrefsHelper.putString("key", key);
    }

    /** The screen a launch of the splash goes on to (held back: the home screens can't open here). */
    private String launchGoesTo() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        List<Intent> started = driver.settleHolding();
        assertEquals(1, started.size());
        return started.get(0).getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    /** The first start asks for consent before any request, then shows the guide, then the login. */
    @Test
    public void firstStartAsksConsentThenGuidesToLogin() {
        store.platformPhone = "400-800-1234";
        driver.launch(SplashActivity.class);
        assertTrue(driver.texts().containsAll(List.of("同意", "不同意")));
        assertEquals("", AppUtils.PrefsHelper.getString("service_tel", ""));

        driver.click(R.id.rl_agree);
        assertEquals(GuideActivity.class, driver.current().getClass());
        assertFalse(AppUtils.PrefsHelper.getBoolean("isFirstPrivate", true));
        assertEquals("400-800-1234", AppUtils.PrefsHelper.getString("service_tel", ""));

        ViewPager pager = driver.view(R.id.viewpager);
        pager.setCurrentItem(2);
        driver.click(R.id.tv_enter);
        assertEquals(UserLoginActivity.class, driver.current().getClass());
        assertFalse(AppUtils.PrefsHelper.getBoolean("isFirstIn", true));
    }

    /** The privacy dialog's and the login screen's links open their document's text. */
    @Test
    public void agreementLinksShowTheirText() {
        store.documents.put("15", new String[] {"服务条款", "<p>下单即视为同意</p>"});
        driver.launch(SplashActivity.class);
        driver.click(R.id.tv_user_protocol);
        assertEquals(Html_Text_Activity.class, driver.current().getClass());
        assertTrue(documentShown().contains("下单即视为同意"));

        returningDevice("");
        driver.launch(UserLoginActivity.class);
        driver.click(R.id.private_protocol);
        assertTrue(documentShown().contains("<h3>隐私政策</h3>"));
    }

    private String documentShown() {
        WebView web = driver.view(R.id.my_web);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** Refusing consent asks once more; confirming closes the app without storing consent. */
    @Test
    public void refusingConsentClosesTheApp() {
        SplashActivity splash = driver.launch(SplashActivity.class);
        driver.click(R.id.rl_disagree);
        assertTrue(driver.texts().contains("您需要同意示例速递隐私政策，才能使用示例速递骑手，否则非常遗憾我们无法为您提供服务"));
        driver.click(R.id.tv_confirm);
        assertTrue(splash.isFinishing());
        assertTrue(AppUtils.PrefsHelper.getBoolean("isFirstPrivate", true));
    }

    /** Without a login the splash opens the login; with one, side-bar's roles pick the home. */
    @Test
    public void launchRoutesByLoginAndRole() {
        returningDevice("");
        assertEquals("UserLoginActivity", launchGoesTo());

        Store.Account user = store.register("13800000101", "secret1");
        returningDevice(store.login(user));
        assertEquals("LegworkActivity", launchGoesTo());
        assertEquals("0", AppUtils.PrefsHelper.getString("is_biz", ""));

        Store.Account major = store.register("13800000102", "secret1");
        major.major = true;
        returningDevice(store.login(major));
        assertEquals("MajorHomeActivity", launchGoesTo());

        Store.Account merchant = store.register("13800000103", "secret1");
        merchant.biz = true;
        returningDevice(store.login(merchant));
        assertEquals("BizLekActivity", launchGoesTo());
        // A merchant starts on the side used last (LegworkActivity stores "0", BizLekActivity "1").
        AppUtils.PrefsHelper.putString("user_mode", "0");
        assertEquals("LegworkActivity", launchGoesTo());
        AppUtils.PrefsHelper.putString("user_mode", "1");
        assertEquals("BizLekActivity", launchGoesTo());

        // A key the server no longer knows: the login is cleared and the login screen opens.
        returningDevice("expired");
        assertEquals("UserLoginActivity", launchGoesTo());
        assertEquals("", AppUtils.PrefsHelper.getString("key", "x"));
    }

    /** The start ad the server lists is cached and shown on the next start; a tap opens its link, else 4 s later the app goes on. */
    @Test
    public void startAdShowsOnTheNextStart() {
        JSONArray ads = new JSONArray();
        JSONObject ad = new JSONObject();
        ad.put("title", "新人礼");
        ad.put("pic_url", "");
        ad.put("open_type", 0);
        ad.put("open_link", "http://127.0.0.1/gift");
        ads.add(ad);
        store.ads.put("start_app", ads);
        try {
            returningDevice("");
            assertEquals("UserLoginActivity", launchGoesTo());

            driver.launch(SplashActivity.class);
            // The skip area counts down the seconds left.
            assertTrue(driver.texts().get(0).matches("[34]"));
            assertEquals("跳过", driver.texts().get(1));
            List<Intent> started = driver.clickHolding(R.id.img_guide);
            assertEquals("http://127.0.0.1/gift", started.get(0).getStringExtra("url"));

            Robolectric.buildActivity(SplashActivity.class).setup();
            assertTrue(driver.settleHolding().isEmpty());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            assertEquals("UserLoginActivity", driver.settleHolding().get(0).getComponent().getShortClassName().replaceAll(".*\\.", ""));
        } finally {
            store.ads.remove("start_app");
        }
    }
}
