/*
 * Tests the major-client side: applying to become one, its home and side menu, the home banner and
 * the empty waiting tab. It extends DeliveryOrderFlows, which supplies the driver, user() and
 * savedOrder() used here and runs the shared delivery-order tests with the endpoint paths, screens
 * and review step given by the three overrides.
 */
package com.dalvera.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import com.dalvera.user.activity.GalraNix.ApplyBizActivity;
import com.dalvera.user.activity.GalraNix.ApplyingGalraNixActivity;
import com.dalvera.user.activity.majorclient.ApplyBigCustomerActivity;
import com.dalvera.user.activity.majorclient.ApplyMajorActivity;
import com.dalvera.user.activity.majorclient.MajorHomeActivity;
import com.dalvera.user.activity.majorclient.MajorUserLeftActivity;
import com.dalvera.user.activity.majorclient.order.MajorCreateOrderActivity;
import com.dalvera.user.activity.majorclient.order.MajorOneKeyCancelActivity;
import com.dalvera.user.activity.majorclient.order.MajorOrderDetailActivity;
import com.dalvera.user.activity.majorclient.order.MajorOrderIndexActivity;
import com.dalvera.user.activity.majorclient.order.MajorOrderTaskActivity;
import com.dalvera.user.activity.majorclient.order.MajorUpdateOrderActivity;
import com.dalvera.user.activity.setEnvActivity;
import com.dalvera.user.utils.AppUtils;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Store;

/** The major-client ("Major") side; its delivery orders are in DeliveryOrderFlows. */
@RunWith(RobolectricTestRunner.class)
public class MajorTest extends DeliveryOrderFlows {

    @Override
    String[] paths() {
        // Backend paths for creating, creating all and prepaying a major-client order, handed to
        // the inherited order flows.
        return new String[] {"extra-order/major-create", "extra-order/create-all-by-major", "extra-order/pre-payment-by-major"};
    }

    @Override
    List<Class<? extends Activity>> screens() {
        // The major-client order screens the inherited flows work with.
        return List.of(MajorCreateOrderActivity.class, MajorOrderIndexActivity.class, MajorUpdateOrderActivity.class,
                MajorOrderTaskActivity.class, MajorOneKeyCancelActivity.class, MajorOrderDetailActivity.class);
    }

    @Override
    void review(Store.Account account) {
        // Marks the account as a reviewed major client in the Store and sets the is_major
        // preference, so both the backend and the app treat the user as one.
        Driver.backend().store.reviewMajor(account, true);
        AppUtils.PrefsHelper.putString("is_major", "1");
    }

    @Test
    public void applyAsMajorClient() {
        Store.Account account = driver.login();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // This system property sets the address the address picker returns as located; system
        // properties are JVM-wide, so finally clears it.
        System.setProperty("amap.location.address", "上海市黄浦区人民广场");
        try {
            driver.launch(ApplyMajorActivity.class);
            // On ApplyMajorActivity this button opens the application form, whose mobile field is
            // prefilled with the account's phone.
            driver.click(R.id.btn_summit);
            assertEquals(ApplyBigCustomerActivity.class, driver.current().getClass());
            assertEquals(account.phone, driver.text(R.id.et_major_mobile));
            driver.click(R.id.btn_summit);
            // Submitting checks in order: customer name, address, detailed address, then an
            // 11-digit mobile.
            assertEquals("请填写客户名称", driver.toast());
            driver.type(R.id.et_major_name, "大发超市");
            driver.click(R.id.btn_summit);
            assertEquals("请选择客户地址", driver.toast());
            driver.click(R.id.rl_major_addr);
            // tv_submit accepts the located address on the picker.
            driver.click(R.id.tv_submit);
            assertEquals("上海市黄浦区人民广场", driver.text(R.id.tv_major_addr));
            driver.click(R.id.btn_summit);
            assertEquals("请填写详细地址", driver.toast());
            driver.type(R.id.et_major_addr_ext, "2号");
            driver.type(R.id.et_major_mobile, "1380000");
            driver.click(R.id.btn_summit);
            assertEquals("手机号不能小于11位!", driver.toast());
            driver.type(R.id.et_major_mobile, account.phone);
            driver.click(R.id.btn_summit);
            assertEquals(ApplyingGalraNixActivity.class, driver.current().getClass());
            // A submitted application leaves majorStatus at 0 and stores the name and location in
            // the account's bizInfo.
            assertEquals(0, account.majorStatus);
            assertEquals("大发超市", account.bizInfo.get("biz_name"));
            assertEquals("[121.4737,31.2304]", account.bizInfo.get("biz_location"));

            driver.launch(ApplyMajorActivity.class);
            // With an application pending, the apply screen goes straight to the pending screen.
            driver.click(R.id.btn_summit);
            assertEquals(ApplyingGalraNixActivity.class, driver.current().getClass());
        } finally {
            System.clearProperty("amap.location.address");
        }
    }

    @Test
    public void homeAndMenu() {
        Store.Account account = user();
        account.balance = 50;
        // One saved order makes both tv_total and tv_uncount in the menu read 1.
        savedOrder("13800000009", "0");
        driver.launch(MajorHomeActivity.class);
        driver.click(R.id.img_quick_order);
        assertEquals(MajorOrderIndexActivity.class, driver.current().getClass());
        driver.click(R.id.btn_back);

        driver.click(R.id.ll_user_function);
        assertEquals(MajorUserLeftActivity.class, driver.current().getClass());
        assertEquals("老王餐馆", driver.text(R.id.tv_name));
        assertEquals("50.00", driver.text(R.id.tv_balance));
        assertEquals("1", driver.text(R.id.tv_total));
        assertEquals("1", driver.text(R.id.tv_uncount));
        driver.click(R.id.tv_join);
        assertEquals(ApplyBizActivity.class, driver.current().getClass());
        // The application screen is finished directly to get back to the menu, and img_finish then
        // closes the menu.
        driver.current().finish();
        driver.click(R.id.img_finish);

        // The title, tapped 21 times, opens the hidden environment switch.
        for (int i = 0; i < 21; i++) {
            driver.click(R.id.tv_title);
        }
        assertEquals(setEnvActivity.class, driver.current().getClass());
    }

    /** The home's location client stops after its first fix, so the banner keeps its one ad however long the home stays open. */
    @Test
    public void homeBannerKeepsItsAdsWhileTimePasses() {
        user();
        JSONObject ad = new JSONObject();
        // One ad with one image under index_banner; finally removes it so later tests do not see
        // it.
        ad.put("ad_image", new JSONArray(List.of(new JSONObject(Map.of("id", "1", "url", "http://img.test/1.png")))));
        Driver.backend().store.ads.put("index_banner", new JSONArray(List.of(ad)));
        try {
            driver.launch(MajorHomeActivity.class);
            // driver.waitFor lets ten seconds pass; the banner's adapter must still hold exactly
            // one page.
            driver.waitFor(10000);
            ViewPager pages = (ViewPager) ((ViewGroup) driver.view(R.id.banner)).getChildAt(0);
            assertEquals(1, pages.getAdapter().getCount());
        } finally {
            Driver.backend().store.ads.remove("index_banner");
        }
    }

    @Test
    public void waitingTabSaysSoWhenNoOrderWaits() {
        user();
        driver.launch(MajorOrderIndexActivity.class);
        // txt_issue switches to the waiting tab, which shows the empty message when no order
        // waits.
        driver.click(R.id.txt_issue);
        assertTrue(driver.texts().contains("暂无订单"));
    }
}
