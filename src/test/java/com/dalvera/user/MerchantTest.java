/*
 * Drives the merchant screens end to end under Robolectric. The three overrides hand the inherited
 * delivery-order flows this side's create, create-all and pre-payment routes, its order screens
 * and its review step. The tests here cover the home menu, permission prompts, the merchant
 * application, the courier search, home location, coupons and copying an order. Each test logs in
 * or sets up an account in the shared store behind Driver.backend(), adds orders where needed,
 * acts through the driver, and checks the current screen, toasts and store fields. Tests that swap
 * a backend route or a system property put it back in a finally block so later tests get the usual
 * answers.
 */
package com.dalvera.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dalvera.user.activity.BizUserLeftActivity;
import com.dalvera.user.activity.GalraNixCreateOrder;
import com.dalvera.user.activity.GalraNixOrderActivity;
import com.dalvera.user.activity.GalraNixUpdateOrder;
import com.dalvera.user.activity.GalraNix.ApplyBizActivity;
import com.dalvera.user.activity.GalraNix.ApplyingGalraNixActivity;
import com.dalvera.user.activity.GalraNix.BizLekActivity;
import com.dalvera.user.activity.GalraNix.GalraNixCancelOrderDetail;
import com.dalvera.user.activity.GalraNix.GalraNixCardActivity;
import com.dalvera.user.activity.GalraNix.GalraNixChargebackOrderDetail;
import com.dalvera.user.activity.GalraNix.GalraNixInfoActivity;
import com.dalvera.user.activity.GalraNix.GalraNixInstallActivity;
import com.dalvera.user.activity.GalraNix.GalraNixMainActivity;
import com.dalvera.user.activity.GalraNix.GalraNixOneKeyCancelActivity;
import com.dalvera.user.activity.GalraNix.GalraNixOrderDetailActivity;
import com.dalvera.user.activity.GalraNix.GalraNixOrderTaskActivity;
import com.dalvera.user.activity.GalraNix.SearchShopActivity;
import com.dalvera.user.activity.GalraNix.WriteBizInfoActivity;
import com.dalvera.user.activity.majorclient.ApplyMajorActivity;
import com.dalvera.user.activity.majorclient.MajorHomeActivity;
import com.dalvera.user.activity.UserLoginActivity;
import com.dalvera.user.utils.AppUtils;
import com.dalvera.user.utils.StorageUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Store;

/** The merchant ("GalraNix"/"Biz") side; its delivery orders are in DeliveryOrderFlows. */
@RunWith(RobolectricTestRunner.class)
public class MerchantTest extends DeliveryOrderFlows {

    /**
     * Gives the inherited order flows the merchant's create, create-all and pre-payment routes to
     * post to, in place of another side's paths.
     */
    @Override
    String[] paths() {
        return new String[] {"extra-order/create20", "extra-order/create-all20", "extra-order/pre-payment20"};
    }

    /**
     * Lists the merchant order screens the inherited flows may land on, from the create form
     * through the one-key cancel and the order detail.
     */
    @Override
    List<Class<? extends Activity>> screens() {
        return List.of(GalraNixCreateOrder.class, GalraNixOrderActivity.class, GalraNixUpdateOrder.class,
                GalraNixOrderTaskActivity.class, GalraNixOneKeyCancelActivity.class, GalraNixOrderDetailActivity.class);
    }

    /**
     * The inherited flows' review step: records a merchant review of true for the account in the
     * store, so screens gated on the merchant review can be reached.
     */
    @Override
    void review(Store.Account account) {
        Driver.backend().store.reviewBiz(account, true);
    }

    @Test
    public void homeSideMenuAndSettings() {
        // The balance of 88 is what the side menu must show as "88.00", formatted with two
        // decimals.
        Store.Account account = user();
        account.balance = 88;
        // One saved order for the merchant; on the side menu it counts toward the total (1) and
        // the second counter (1), leaving the first counter at 0. The second argument carries a
        // coupon id, "0" where none is used.
        savedOrder("13800000009", "0");
        driver.launch(BizLekActivity.class);
        driver.click(R.id.img_quick_order);
        assertEquals(GalraNixOrderActivity.class, driver.current().getClass());
        driver.click(R.id.btn_back);

        driver.click(R.id.ll_user_function);
        assertEquals(BizUserLeftActivity.class, driver.current().getClass());
        assertEquals("老王餐馆", driver.text(R.id.tv_name));
        assertEquals("88.00", driver.text(R.id.tv_balance));
        assertEquals("1", driver.text(R.id.tv_total));
        assertEquals("0", driver.text(R.id.tv_count));
        assertEquals("1", driver.text(R.id.tv_uncount));
        driver.click(R.id.tv_join);
        assertEquals(ApplyMajorActivity.class, driver.current().getClass());
        // Finishing the apply screen returns to the side menu, so the next click lands on its
        // install row.
        driver.current().finish();

        driver.click(R.id.ll_install);
        assertEquals(GalraNixInstallActivity.class, driver.current().getClass());
        driver.click(R.id.ll_shop_data);
        assertEquals(GalraNixInfoActivity.class, driver.current().getClass());
        // The shop info screen shows the values this account's merchant data holds: name, phone,
        // address and address detail.
        assertTrue(driver.texts().containsAll(List.of("老王餐馆", account.phone, "人民广场", "1号")));
        driver.current().finish();
        driver.click(R.id.ll_version);
        assertEquals("已是最新版本", driver.toast());
        driver.click(R.id.btn_exit);
        assertEquals(UserLoginActivity.class, driver.current().getClass());
        // Logging out must clear the stored value under "key", so it reads back as the default
        // empty string.
        assertEquals("", AppUtils.PrefsHelper.getString("key", ""));
    }

    @Test
    public void missingPermissionsAreAskedFor() {
        driver.login();
        // With no permissions granted, both home screens ask for fine location alone, as a
        // one-element list.
        assertEquals(List.of(Manifest.permission.ACCESS_FINE_LOCATION), asked(driver.launch(BizLekActivity.class)));
        assertEquals(List.of(Manifest.permission.ACCESS_FINE_LOCATION), asked(driver.launch(MajorHomeActivity.class)));

        driver.launch(WriteBizInfoActivity.class);
        driver.click(R.id.img_upload);
        assertEquals(List.of(Manifest.permission.CAMERA), asked(driver.current()));
        // Only once the camera is granted does the same upload click move on to asking for
        // storage, so the prompts come one at a time, camera first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        driver.launch(WriteBizInfoActivity.class);
        driver.click(R.id.img_upload);
        assertEquals(List.of(Manifest.permission.WRITE_EXTERNAL_STORAGE), asked(driver.current()));

        // A service number in prefs gives the more-menu's first entry a number to call, so the
        // click reaches the phone permission prompt.
        AppUtils.PrefsHelper.putString("service_tel", "4001234567");
        driver.launch(new Intent(RuntimeEnvironment.getApplication(), GalraNixChargebackOrderDetail.class)
                .putExtra("orderid", savedOrder("13800000009", "0")));
        driver.click(R.id.ll_more);
        driver.clickMenu(0);
        assertEquals(List.of(Manifest.permission.CALL_PHONE), asked(driver.current()));
    }

    /** A camera prompt that is cancelled (no answer) leaves the licence form and the order forms open as they were. */
    @Test
    public void cancelledCameraPromptLeavesTheFormOpen() {
        Store.Account account = user();
        savedOrder("13800000009", String.valueOf(Driver.backend().store.addCoupon(account, "满5减2", 2, 5,
                System.currentTimeMillis() / 1000 + 86400).id));
        driver.launch(WriteBizInfoActivity.class);
        cancelCameraPrompt(R.id.img_upload);
        driver.launch(GalraNixCreateOrder.class);
        cancelCameraPrompt(R.id.rl_take_photo);
        driver.launch(GalraNixOrderActivity.class);
        driver.clickInRow(R.id.recycler_view, 0, R.id.ll_group);
        assertEquals(GalraNixUpdateOrder.class, driver.current().getClass());
        cancelCameraPrompt(R.id.rl_take_photo);
    }

    /**
     * Opens the camera prompt from the given photo control on the current form and answers it with
     * empty arrays, as Android does when the dialog is dismissed. The form must then still be the
     * top screen, not replaced or closed.
     */
    private void cancelCameraPrompt(int photo) {
        Activity form = driver.current();
        driver.click(photo);
        assertEquals(List.of(Manifest.permission.CAMERA), asked(form));
        // Empty permission and result arrays carry no grant and no denial, which the screen has to
        // handle without opening the camera or leaving.
        form.onRequestPermissionsResult(6, new String[0], new int[0]);
        driver.settle();
        assertSame(form, driver.current());
    }

    /** Leaving the create tab while its order is on the way drops the reply: nothing opens or fails afterwards. */
    @Test
    public void orderReplyAfterLeavingTheCreateTabIsDropped() {
        // The toast record is cleared after launch so the later null check only sees toasts raised
        // by the order reply.
        user();
        Activity main = driver.launch(GalraNixMainActivity.class);
        ShadowToast.reset();
        // The backend answers while nobody holds its store: the fix comes and the order is
        // posted, and the user leaves before the reply.
        synchronized (Driver.backend().store) {
            driver.view(R.id.tv_comfirm).performClick();
            // Running the main looper here sends the click's work on toward the backend before the
            // screen goes away.
            shadowOf(Looper.getMainLooper()).idle();
            main.finish();
            // finish alone does not run the teardown under Robolectric; calling onDestroy through
            // the instrumentation does, and that is the state the late reply must meet.
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
        }
        // Settling after the lock is released lets the queued reply arrive; it must raise no toast
        // and open no courier search.
        driver.settle();
        assertNull(driver.toast());
        assertFalse(driver.opened(SearchShopActivity.class));
    }

    /**
     * Reads the permissions in the last request the screen made, as a list so it compares by
     * content.
     */
    private static List<String> asked(Activity screen) {
        return List.of(shadowOf(screen).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void applyToBecomeMerchant() throws Exception {
        Store.Account account = driver.login();
        // All three permissions are granted up front so no prompt stops the flow from location to
        // licence upload.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        System.setProperty("amap.location.address", "上海市黄浦区人民广场");
        try {
            driver.launch(ApplyBizActivity.class);
            driver.click(R.id.btn_summit);
            assertEquals(WriteBizInfoActivity.class, driver.current().getClass());
            assertEquals(account.phone, driver.text(R.id.et_phone));
            // The form checks its fields in order and reports only the first gap: name, then
            // address, then the licence.
            driver.click(R.id.btn_summit);
            assertEquals("请填写商家名称", driver.toast());
            driver.type(R.id.et_biz_name, "老王餐馆");
            driver.click(R.id.btn_summit);
            assertEquals("请填选商家地址", driver.toast());
            driver.click(R.id.rl_bizaddr);
            driver.click(R.id.tv_submit);
            assertEquals("上海市黄浦区人民广场", driver.text(R.id.tv_biz_addr));
            driver.type(R.id.et_biz_addr_ext, "1号");
            driver.click(R.id.btn_summit);
            assertEquals("请上传营业执照", driver.toast());

            // The licence: the camera writes its photo, the preview screen takes it, then it is uploaded.
            Activity form = driver.current();
            driver.click(R.id.img_upload);
            // Captures the camera intent the upload click started, so its result can be delivered
            // back to the same form.
            Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
            try (java.io.FileOutputStream out = new FileOutputStream(
                    StorageUtils.getFilePath(form, true, "icon"))) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // The result carries no data intent, so the app has to read the photo from the file
            // written above.
            shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
            driver.settle();
            driver.click(R.id.tv_photo_use);
            driver.click(R.id.btn_summit);
            driver.click(R.id.btn_yes);
            assertEquals(ApplyingGalraNixActivity.class, driver.current().getClass());
            // After submitting, the account sits at merchant status 0, the state the entry screen
            // below treats as under review.
            assertEquals(0, account.bizStatus);
            assertEquals("上海市黄浦区人民广场", account.bizInfo.get("biz_address"));
            assertEquals("[121.4737,31.2304]", account.bizInfo.get("biz_location"));
            // The uploaded licence's image id must name an image the store actually received.
            assertTrue(Driver.backend().store.images.containsKey(account.bizInfo.get("business_img_id")));

            // While it is under review the entry leads to the review page.
            driver.launch(ApplyBizActivity.class);
            driver.click(R.id.btn_summit);
            assertEquals(ApplyingGalraNixActivity.class, driver.current().getClass());
            assertEquals("审核中", driver.text(R.id.top_title));
        } finally {
            System.clearProperty("amap.location.address");
        }
    }

    /** The screen that waits for a courier ticks every second while shown; once it is closed nothing of it stays scheduled. */
    @Test
    public void closingTheCourierSearchLeavesNothingScheduled() {
        driver.login();
        Activity search = driver.launch(new Intent(RuntimeEnvironment.getApplication(), SearchShopActivity.class)
                .putExtra("orderid", "1"));
        // Back closes the screen, but the explicit onDestroy is what runs its teardown under
        // Robolectric.
        driver.click(R.id.btn_back);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(search);
        // Two seconds of simulated time cover two of the one-second ticks; afterwards the main
        // looper must report no next task, which Robolectric gives as Duration.ZERO.
        driver.waitFor(2000);
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    /** The merchant home stops its first location client once the place is known: each fix would ask for the banner ads again. */
    @Test
    public void homeLocatesOnce() {
        user();
        // Passing null reads the route now in place; it is kept so the counting wrapper can
        // delegate to it and the finally block can put it back.
        Backend.Route ads = Driver.backend().route("site/ad-list", null);
        AtomicInteger asked = new AtomicInteger();
        Driver.backend().route("site/ad-list", call -> {
            asked.incrementAndGet();
            return ads.answer(call);
        });
        try {
            driver.launch(BizLekActivity.class);
            // Ten seconds of simulated time give a location client that keeps running room to
            // report again and ask for the ads a second time.
            driver.waitFor(10000);
            assertEquals(1, asked.get());
        } finally {
            Driver.backend().route("site/ad-list", ads);
        }
    }

    /** The coupon picker starts each of the order's coupons at 0, and adding one on a row shows 1 there. */
    @Test
    public void couponPickerStartsEachCouponAtZero() {
        Store.Account account = user();
        // Two identical coupons give the picker two rows, so a change on one can be checked
        // against the other.
        for (int i = 0; i < 2; i++) {
            Driver.backend().store.addCoupon(account, "满5减2", 2, 5, System.currentTimeMillis() / 1000 + 86400);
        }
        driver.launch(new Intent(RuntimeEnvironment.getApplication(), GalraNixCardActivity.class)
                .putExtra("order_no", savedOrder("13800000009", "0")).putExtra("order_count", 1));
        assertEquals("0", cardNumber(0));
        assertEquals("0", cardNumber(1));
        // Adding on row 1 must change only that row: row 0 stays at "0" and row 1 goes to "1".
        driver.clickInRow(R.id.recyclerView, 1, R.id.img_adding);
        assertEquals("0", cardNumber(0));
        assertEquals("1", cardNumber(1));
    }

    /**
     * Reads the count label inside the given row of the coupon list.
     */
    private String cardNumber(int row) {
        return ((TextView) driver.row(R.id.recyclerView, row).findViewById(R.id.tv_card_number)).getText().toString();
    }

    /** A cancelled order's call buttons do nothing while its detail has not loaded, and the screen stays. */
    @Test
    public void cancelledOrderCallsWaitForTheDetail() {
        user();
        // The store holds no order "999999", so the detail never loads and the call buttons have
        // nothing to dial.
        Activity detail = driver.launch(new Intent(RuntimeEnvironment.getApplication(), GalraNixCancelOrderDetail.class)
                .putExtra("orderid", "999999"));
        driver.click(R.id.img_call_shop);
        driver.click(R.id.img_call_user);
        assertSame(detail, driver.current());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    /** Copying an order while the shop's info does not come shows the copy and leaves the form up. */
    @Test
    public void copiedOrderWithoutTheShopInfo() {
        user();
        String past = savedOrder("13800000009", "0");
        // The shop-info route throws instead of answering; route returns the previous route so the
        // finally block can restore it.
        Backend.Route info = Driver.backend().route("biz-send/get-biz-info", call -> {
            // The throw on the result is never reached, because unchecked always throws first; it
            // only gives the lambda a statement the compiler accepts as ending it.
            throw MerchantTest.<RuntimeException>unchecked(new IOException("connection dropped"));
        });
        try {
            Activity form = driver.launch(new Intent(RuntimeEnvironment.getApplication(), GalraNixCreateOrder.class)
                    .putExtra("order_no", past));
            assertSame(form, driver.current());
            // The form still shows the copied order's place and contact, taken from the past order
            // rather than from the shop info that never came.
            assertTrue(driver.texts().containsAll(List.of("静安寺", "张三")));
        } finally {
            Driver.backend().route("biz-send/get-biz-info", info);
        }
    }

    /** Throws a checked exception from a route: the stand-in then drops the connection without a reply. */
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException unchecked(Throwable e) throws E {
        // The cast to E is erased at runtime, so no check happens and the original exception is
        // thrown unchanged.
        throw (E) e;
    }
}
