/*
 * Covers the user's home menus under Robolectric: the side menu with its links and banners, the
 * invite and marketing pages, the web screens, the home's location request and the sign-in and
 * points pages. loggedIn logs in through the Driver and stores a web domain in preferences that
 * web screens build their URLs from, so loaded URLs are compared against that domain. Side links
 * and ads are put into the backend Store by single tests and emptied after every test. loadedUrl
 * reads the URL from whichever WebView type a screen uses.
 */
package com.dalvera.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalvera.user.activity.AllMaretingActivity;
import com.dalvera.user.activity.CommonProblemActivity;
import com.dalvera.user.activity.DriverLeftActivity;
import com.dalvera.user.activity.EventActivity;
import com.dalvera.user.activity.ForRecordActivity;
import com.dalvera.user.activity.InstallActivity;
import com.dalvera.user.activity.MainActivity;
import com.dalvera.user.activity.MallIntegralActivity;
import com.dalvera.user.activity.OrderIndexActivity;
import com.dalvera.user.activity.RechargeBalanceActivity;
import com.dalvera.user.activity.SignInActivity;
import com.dalvera.user.activity.SignIntegralActivity;
import com.dalvera.user.activity.UserLeftActivity;
import com.dalvera.user.activity.UserLeftWebActivity;
import com.dalvera.user.activity.UserLoginActivity;
import com.dalvera.user.activity.WalletActivity;
import com.dalvera.user.activity.WebViewActivity;
import com.dalvera.user.activity.GalraNix.ApplyBizActivity;
import com.dalvera.user.activity.majorclient.ApplyMajorActivity;
import com.dalvera.user.activity.trucks.trucksOrder.TrucksOrderIndexActivity;
import com.dalvera.user.utils.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.Store;

/**
 * The user's home menus: the side menu, the invite page, the web pages and the
 * sign-in pages. LegworkActivity itself can't be opened: its onCreate calls switchTab(0), which
 * parses the hidden (empty) tab colours.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Prefix every loaded URL is checked against; it only has to match what loggedIn stores.
     */
    private static final String DOMAIN = "http://web.test";

    private final Driver driver = new Driver();

    /** Logs in and keeps the web domain that the splash takes from site/user-config. */
    private Store.Account loggedIn() {
        Store.Account account = driver.login();
        // Stored after login; screens opened later read web_view_domain from preferences to build
        // their page URLs.
        AppUtils.PrefsHelper.putString("web_view_domain", DOMAIN);
        return account;
    }

    @After
    public void clearPlatformSettings() {
        // The Store is reached through the static Driver.backend(), so entries one test adds are
        // cleared here rather than left for the next.
        Driver.backend().store.sideLinks.clear();
        Driver.backend().store.ads.clear();
    }

    private static String loadedUrl(View webView) {
        // The platform WebView is read through Robolectric's shadow, which records the last URL
        // passed to loadUrl; any other view is cast to the Tencent WebView, so a different view
        // type throws ClassCastException.
        if (webView instanceof WebView) {
            return shadowOf((WebView) webView).getLastLoadedUrl();
        }
        return ((com.tencent.smtt.sdk.WebView) webView).getUrl();
    }

    @Test
    public void sideMenuShowsTheAccountAndOpensItsPages() {
        Store.Account account = loggedIn();
        // Set on the Store account before launch; the menu shows it with two decimals, 25.00.
        account.balance = 25;
        driver.launch(UserLeftActivity.class);
        assertTrue(driver.texts().containsAll(List.of(account.phone, "25.00", "申请商家版", "申请大客户")));

        // items and screens are parallel arrays: the entry at each index is tapped and must open
        // the screen at the same index, then back must return to the menu.
        int[] items = {R.id.tv_recharge, R.id.tv_balance, R.id.fl_user_left_sign, R.id.ll_order, R.id.ll_install,
                R.id.ll_service, R.id.ll_trucks};
        Class<?>[] screens = {RechargeBalanceActivity.class, WalletActivity.class, SignInActivity.class,
                OrderIndexActivity.class, InstallActivity.class, CommonProblemActivity.class, TrucksOrderIndexActivity.class};
        for (int i = 0; i < items.length; i++) {
            driver.click(items[i]);
            assertEquals(screens[i], driver.current().getClass());
            driver.back();
            assertEquals(UserLeftActivity.class, driver.current().getClass());
        }
        // Checked outside the loop because no back follows it.
        driver.click(R.id.tv_driver);
        assertEquals(DriverLeftActivity.class, driver.current().getClass());
    }

    @Test
    public void sideMenuWithoutLoginSendsToLogin() {
        driver.launch(UserLeftActivity.class);
        assertTrue(driver.texts().contains("未登陆"));

        // Without a login, tapping orders shows a toast and opens the login screen instead of the
        // orders screen.
        driver.click(R.id.ll_order);
        assertEquals("请先登录！", driver.toast());
        assertTrue(driver.opened(UserLoginActivity.class));
        assertFalse(driver.opened(OrderIndexActivity.class));
    }

    @Test
    public void roleSwitchesOpenTheApplicationsOfAPlainUser() {
        loggedIn();
        driver.launch(UserLeftActivity.class);
        driver.click(R.id.tv_change);
        assertTrue(driver.opened(ApplyBizActivity.class));

        // The menu is launched again because the first tap left it for the business application
        // screen.
        driver.launch(UserLeftActivity.class);
        driver.click(R.id.tv_join);
        assertTrue(driver.opened(ApplyMajorActivity.class));
    }

    @Test
    public void inviteFriendsOpensTheMarketingPageWithTheSession() {
        loggedIn();
        driver.launch(UserLeftActivity.class);
        driver.click(R.id.ll_invitaion);
        assertTrue(driver.texts().contains("邀请有礼"));

        driver.click(R.id.tv_invitation);
        assertEquals(AllMaretingActivity.class, driver.current().getClass());
        // The marketing page URL is the domain, the user-index path and the session key read from
        // the key preference.
        String key = AppUtils.PrefsHelper.getString("key", "");
        assertEquals(DOMAIN + "/market/user-index?session_key=" + key, loadedUrl(driver.current().findViewById(R.id.my_web)));
    }

    @Test
    public void sideMenuLinksAndBannersOpenTheirWebPages() {
        loggedIn();
        // A side link is three strings: its title, its URL and a third left empty.
        Driver.backend().store.sideLinks.add(new String[] {"站点加盟", DOMAIN + "/join", ""});
        JSONObject image = new JSONObject();
        image.put("id", "1");
        image.put("url", "http://img.test/1.png");
        JSONObject ad = new JSONObject();
        ad.put("ad_image", new JSONArray(List.of(image)));
        // An ad of this jump type carries jump_url, and tapping its banner page is expected to
        // open that URL in WebViewActivity.
        ad.put("jump_type", "2");
        ad.put("jump_url", DOMAIN + "/ad");
        Driver.backend().store.ads.put("center_index_banner", new JSONArray(List.of(ad)));
        driver.launch(UserLeftActivity.class);

        driver.clickText("站点加盟");
        assertEquals(UserLeftWebActivity.class, driver.current().getClass());
        assertEquals(DOMAIN + "/join", loadedUrl(driver.view(R.id.my_webview)));
        driver.back();

        // The banner's first child holds the page views; its first page is clicked directly, and
        // settle lets the work the click starts finish.
        ViewGroup pages = (ViewGroup) ((ViewGroup) driver.view(R.id.banner)).getChildAt(0);
        pages.getChildAt(0).performClick();
        driver.settle();
        assertEquals(WebViewActivity.class, driver.current().getClass());
        assertEquals(DOMAIN + "/ad", loadedUrl(driver.view(R.id.my_web)));
    }

    @Test
    public void webPageOpensForeignLinksOutsideTheApp() {
        loggedIn();
        driver.launch(new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", DOMAIN + "/ad"));
        com.tencent.smtt.sdk.WebView web = driver.view(R.id.my_web);
        // File access is off in this web view.
        assertFalse(web.getSettings().getAllowFileAccess());
        web.getWebViewClient().shouldOverrideUrlLoading(web, "http://other.test/page");
        // A link to another host is handed to an ACTION_VIEW intent outside the app and the page
        // stays on /ad, while a link under DOMAIN loads in place.
        assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        assertEquals(DOMAIN + "/ad", loadedUrl(web));
        web.getWebViewClient().shouldOverrideUrlLoading(web, DOMAIN + "/next");
        assertEquals(DOMAIN + "/next", loadedUrl(web));
    }

    @Test
    public void sideMenuPageBlocksMixedContentAndAsksToCall() {
        loggedIn();
        Activity page = driver.launch(new Intent(RuntimeEnvironment.getApplication(), UserLeftWebActivity.class)
                .putExtra("url", "https://web.test/join"));
        WebView web = driver.view(R.id.my_webview);
        // The side-menu page never loads http content inside an https page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        // A tel: link makes the page ask for CALL_PHONE before calling.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:13800000000");
        assertEquals(List.of(Manifest.permission.CALL_PHONE), List.of(shadowOf(page).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void homeAsksForTheLocation() {
        // Without a granted location permission, the home asks for ACCESS_FINE_LOCATION and
        // nothing else.
        Activity home = driver.launch(MainActivity.class);
        assertEquals(List.of(Manifest.permission.ACCESS_FINE_LOCATION), List.of(shadowOf(home).getLastRequestedPermission().requestedPermissions));
    }

    /** With no carousel pictures for the city, the located home screen still shows. */
    @Test
    public void homeShowsWithoutCarouselPictures() {
        // With the permission granted the home locates, titles itself with the city and shows an
        // empty carousel when the Store has no pictures for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        driver.launch(MainActivity.class);
        assertEquals("上海市", driver.text(R.id.tv_title));
        assertEquals(List.of(), driver.rows(R.id.vp_content));
    }

    @Test
    public void eventPageListsTheActivitiesOfTheDomain() {
        loggedIn();
        driver.launch(EventActivity.class);
        assertTrue(driver.texts().contains("活动"));
        // The event page URL is the domain, the activity list path and a city parameter;
        // eventPageIsOpenedWithTheSessionKey checks that the same URL ends with the session key.
        assertTrue(loadedUrl(driver.view(R.id.myWebview)).startsWith(DOMAIN + "/activity/user-activity-list?city="));
    }

    @Test
    public void signInLeadsToPointsMallAndRecords() {
        loggedIn();
        driver.launch(SignInActivity.class);
        // tv_my_integral opens the points bill.
        driver.click(R.id.tv_my_integral);
        assertEquals(SignIntegralActivity.class, driver.current().getClass());
        // No bills: the empty view replaces the list.
        assertEquals(View.GONE, driver.view(R.id.rv_sign_integral).getVisibility());
        assertEquals(View.VISIBLE, driver.view(R.id.rl_nodata).getVisibility());
        driver.back();

        // From sign-in the points mall opens, and from the mall the records screen.
        driver.click(R.id.tv_integral_mall);
        assertEquals(MallIntegralActivity.class, driver.current().getClass());
        driver.click(R.id.tv_for_record);
        assertEquals(ForRecordActivity.class, driver.current().getClass());
    }

    /** A paid order's bill is listed on the points bill. */
    @Test
    public void pointsBillListsTheBills() {
        // paidOrder from WalletTest leaves a paid order for this account, whose bill row reads
        // 订单支付.
        WalletTest.paidOrder(loggedIn());
        driver.launch(SignIntegralActivity.class);
        assertTrue(driver.rows(R.id.rv_sign_integral).contains("订单支付"));
    }

    @Test
    public void eventPageIsOpenedWithTheSessionKey() {
        loggedIn();
        driver.launch(EventActivity.class);
        String key = AppUtils.PrefsHelper.getString("key", "");
        assertTrue(loadedUrl(driver.view(R.id.myWebview)).endsWith("&session_key=" + key));
    }
}
