/*
 * Drives the errand order forms under Robolectric through a Driver, with accounts and addresses
 * put into the in-memory backend Store first. Most tests launch a form with the extras it needs,
 * confirm it, choose the balance as payment, then read the account's latest order and balance from
 * the Store. The static helpers user, address and lastOrder are also called from FormHelpersTest.
 * Two tests change process-wide state: granted permissions, and the default time zone, which is
 * put back in a finally block.
 */
package com.dalvera.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;

import com.dalvera.user.activity.GetAddressActivity;
import com.dalvera.user.activity.OrderIndexActivity;
import com.dalvera.user.activity.dispatchOrder.HelpBuyActivity;
import com.dalvera.user.activity.dispatchOrder.HelpBuyOrderTaskActivity;
import com.dalvera.user.activity.dispatchOrder.HelpGetActivity;
import com.dalvera.user.activity.dispatchOrder.HelpGetOrderTaskActivity;
import com.dalvera.user.activity.dispatchOrder.HelpSendActivity;
import com.dalvera.user.activity.dispatchOrder.HelpSendOrderTaskActivity;
import com.dalvera.user.activity.dispatchOrder.HelpWorkActivity;
import com.dalvera.user.activity.dispatchOrder.UserWorkOrderActivity;
import com.dalvera.user.customizeview.LoopView;
import com.dalvera.user.utils.AppUtils;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import backend.Store;

/**
 * Help-buy, help-send, help-get and help-work orders created on their screens and paid
 * from the balance. The home tabs that open these screens can't be shown (LegworkActivity's tab
 * colours are hidden strings), so each screen starts with the extras its tab or "order again"
 * button gives it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class ErrandCreateTest {

    /**
     * JUnit 4 builds a new test instance for each test method, so every test gets its own Driver.
     */
    private final Driver driver = new Driver();

    /** A logged-in user with the given balance and, when home is true, a default address. */
    static Store.Account user(Driver driver, String phone, double balance, boolean home) {
        // Each test passes a different phone number, and lastOrder matches orders by this account
        // object, so orders placed by other tests are not counted.
        Store.Account account = Driver.login(phone, "123456");
        // The balance is written straight into the Store account; the balance checks below compare
        // against this starting value.
        account.balance = balance;
        if (home) {
            // The default address the forms prefill; tests expect it shown as address and
            // sub_address joined by a hyphen, "人民广场-3号楼101", and its location string copied
            // unchanged into start_location.
            address(account, "王敏", "人民广场", "3号楼101", "[121.4800,31.2400]", "1");
        }
        return account;
    }

    static void address(Store.Account account, String name, String address, String door, String location,
                        String isDefault) {
        // Goes through the backend's add-address endpoint with the account's token, so the address
        // is stored the way the app would store it; contact phone and city are the same for every
        // address added here.
        Driver.post("user-address/add-address", "access_token", account.token, "linkman", name,
                "mobile", "13911112222", "address", address, "sub_address", door, "location", location,
                "city", "上海市", "city_id", "95", "is_default", isDefault);
    }

    /** The newest order of the account, or null. */
    static Store.Order lastOrder(Store.Account account) {
        Store.Order last = null;
        // Keeps overwriting last, so the result is the final order of this account in the map's
        // iteration order; it stays null until the account has placed an order.
        for (Store.Order o : Driver.backend().store.orders.values()) {
            // Reference comparison: only orders owned by this exact Store.Account object match.
            if (o.owner == account) {
                last = o;
            }
        }
        return last;
    }

    /** Confirms the form, pays from the balance and returns the order once the next screen shows. */
    private Store.Order confirmAndPay(int confirm, Class<?> next, Store.Account account) {
        driver.pause();
        // After confirming, tv_ye picks the balance as payment; with too little balance the app
        // lands on OrderIndexActivity and the order stays unpaid, so callers pass the screen they
        // expect.
        driver.click(confirm);
        driver.click(R.id.tv_ye);
        assertEquals(next, driver.current().getClass());
        // The order is returned even when unpaid, so callers can check its state.
        return lastOrder(account);
    }

    /**
     * A paid order is expected to be in the PUBLISHED state with its kind and content fields set.
     */
    private static void assertPublished(Store.Order order, String kind, String content) {
        assertEquals(kind, order.kind);
        assertEquals(content, order.get("content"));
        assertEquals(Store.PUBLISHED, order.state);
    }

    private static Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    @Test
    public void helpBuyIsCreatedAndPaidFromTheBalance() {
        Store.Account account = user(driver, "15700000101", 100, true);
        // With position 1 the help-buy form fills its content so that the paid order reads 买药, and
        // its delivery address is the default one.
        driver.launch(intent(HelpBuyActivity.class).putExtra("position", 1));
        Store.Order order = confirmAndPay(R.id.tv_confirm_help, HelpBuyOrderTaskActivity.class, account);
        assertPublished(order, "errand-buy", "买药");
        assertEquals("人民广场-3号楼101", order.get("end_address"));
        // The charge is whatever the backend priced the order at, so the expected balance is
        // derived from order.amount() rather than a fixed number.
        assertEquals(100 - order.amount(), account.balance, 0.001);
    }

    @Test
    public void helpBuyNeedsGoodsAndEnoughBalance() {
        Store.Account account = user(driver, "15700000102", 5, true);
        // Launched without a position extra, the goods field starts empty, so the first confirm is
        // refused and no order is created.
        driver.launch(HelpBuyActivity.class);
        driver.pause();
        assertEquals("请输入要购买的商品类型", driver.toastOf(R.id.tv_confirm_help));
        assertNull(lastOrder(account));

        driver.type(R.id.tv_whatbuy_help, "两盒牛奶");
        // A balance of 5 is not enough: the order exists but stays UNPAID and the balance is
        // untouched.
        assertEquals(Store.UNPAID, confirmAndPay(R.id.tv_confirm_help, OrderIndexActivity.class, account).state);
        assertEquals(5, account.balance, 0.001);
    }

    @Test
    public void helpBuyNeedsAReceiverPhone() {
        Store.Account account = user(driver, "15700000108", 100, true);
        // Blanks the phone on the stored default address after it was added, so the form receives
        // an address without a receiver phone.
        account.addresses.get(0).mobile = "";
        driver.launch(intent(HelpBuyActivity.class).putExtra("position", 1));
        driver.pause();
        assertEquals("请填写收货人电话", driver.toastOf(R.id.tv_confirm_help));
        assertNull(lastOrder(account));
    }

    @Test
    public void helpSendIsCreatedToASavedAddressAndPaid() {
        Store.Account account = user(driver, "15700000103", 100, true);
        // Added with is_default "0" so the first address stays the default and becomes the
        // sender's address, while this one is picked as the receiver.
        address(account, "李雷", "陆家嘴", "8号楼", "[121.5000,31.2400]", "0");
        driver.launch(intent(HelpSendActivity.class).putExtra("position", 0));
        // Opens the list of saved addresses and chooses the 陆家嘴 one.
        driver.click(R.id.ll_default_2);
        driver.clickText("陆家嘴", "选择");
        assertEquals("陆家嘴-8号楼", driver.text(R.id.tv_receive_address));
        // The route between the two addresses prices at 8.00, so paying from 100 leaves 92 below.
        assertEquals("8.00", driver.text(R.id.tv_needpay_send));

        Store.Order order = confirmAndPay(R.id.tv_confirm_send, HelpSendOrderTaskActivity.class, account);
        assertPublished(order, "errand-send", "文件");
        assertEquals("人民广场-3号楼101 > 陆家嘴-8号楼", order.get("start_address") + " > " + order.get("end_address"));
        assertEquals(92, account.balance, 0.001);
    }

    @Test
    public void helpSendNeedsGoodsAReceiverAndEnoughBalance() {
        // A zero balance lets the test end on the unpaid outcome after walking the validation
        // toasts, where goods are checked before the receiver address.
        Store.Account account = user(driver, "15700000104", 0, true);
        address(account, "李雷", "陆家嘴", "8号楼", "[121.5000,31.2400]", "0");
        driver.launch(HelpSendActivity.class);
        driver.pause();
        assertEquals("请填写物品名称和数量", driver.toastOf(R.id.tv_confirm_send));
        driver.type(R.id.tv_whatsend_help, "一份合同");
        driver.pause();
        assertEquals("请填写收货地址", driver.toastOf(R.id.tv_confirm_send));
        assertNull(lastOrder(account));
        // Tapping the receiver row opens the address screen; going back without choosing leaves
        // the form unchanged.
        driver.click(R.id.ll_receive_address);
        assertEquals(GetAddressActivity.class, driver.current().getClass());
        driver.back();

        driver.click(R.id.ll_default_2);
        driver.clickText("陆家嘴", "选择");
        assertEquals(Store.UNPAID, confirmAndPay(R.id.tv_confirm_send, OrderIndexActivity.class, account).state);
    }

    @Test
    public void helpGetCopiesAnEarlierOrderNeedsACategoryAndIsPaid() {
        Store.Account account = user(driver, "15700000105", 100, true);
        // Places an earlier help-send order through the backend endpoint and keeps its order_no;
        // HelpGetActivity given this number copies that order, and the copy's start address
        // checked below is the earlier order's start address.
        String earlier = Driver.post("errand-send/create20", "access_token", account.token, "content", "文件",
                "start_location", "[121.4800,31.2400]", "start_address", "人民广场-3号楼101",
                "start_linkman", "王敏", "start_mobile", "13911112222", "end_location", "[121.5000,31.2400]",
                "end_address", "陆家嘴-8号楼", "end_linkman", "李雷", "end_mobile", "13922223333")
                .getJSONObject("data").getString("order_no");
        driver.launch(intent(HelpGetActivity.class).putExtra("order_no", earlier));
        driver.pause();
        // The copied order does not carry a category, so confirming is refused until one is
        // chosen.
        assertEquals("请选择要取的商品类型", driver.toastOf(R.id.tv_confirm_send));

        driver.clickText("钥匙", "选择类型");
        // With a photo from the gallery, confirmed once and left to pay later, then confirmed again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        driver.click(R.id.take_photo);
        driver.click(R.id.btn_xc);
        // Answers the gallery activity with a file URI of an image from the app's own resources.
        driver.answerOutside(Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File("src/main/res/drawable/point_select.png"))));
        driver.click(R.id.tv_photo_use);
        driver.pause();
        // Confirming and then cancelling the payment leaves an unpaid order whose order_img_ids
        // point at the uploaded photo in store.images.
        driver.click(R.id.tv_confirm_send);
        driver.click(R.id.tv_cancel);
        driver.back();
        String photoIds = lastOrder(account).get("order_img_ids");
        assertTrue(Driver.backend().store.images.containsKey(photoIds));
        // The order paid on the second confirm must carry the same image ids as the unpaid one.
        Store.Order order = confirmAndPay(R.id.tv_confirm_send, HelpGetOrderTaskActivity.class, account);
        assertEquals(photoIds, order.get("order_img_ids"));
        assertPublished(order, "errand-take", "钥匙");
        assertEquals("人民广场-3号楼101", order.get("start_address"));
        assertEquals(100 - order.amount(), account.balance, 0.001);
    }

    @Test
    public void helpWorkIsCreatedAtTheDefaultAddressAndPaid() {
        Store.Account account = user(driver, "15700000106", 100, true);
        // With position 0 the help-work content is 排队; its service location comes from the default
        // address, and the order costs 30, taking the balance from 100 to 70.
        driver.launch(intent(HelpWorkActivity.class).putExtra("position", 0));
        Store.Order order = confirmAndPay(R.id.tv_confirm_help, UserWorkOrderActivity.class, account);
        assertPublished(order, "errand-do", "排队");
        assertEquals("[121.4800,31.2400]", order.get("start_location"));
        assertEquals(70, account.balance, 0.001);
    }

    @Test
    public void helpWorkNeedsAServiceAddress() {
        // Without a default address the service address is empty, so confirming is refused.
        Store.Account account = user(driver, "15700000107", 100, false);
        driver.launch(intent(HelpWorkActivity.class).putExtra("position", 0));
        driver.pause();
        assertEquals("请选择服务地址", driver.toastOf(R.id.tv_confirm_help));
        assertNull(lastOrder(account));
    }

    /** Drags the picker's day wheel up to its last day, the day after tomorrow, and confirms it. */
    private void pickTheDayAfterTomorrow(int timeView) {
        // Tapping the time label opens the picker that holds the day wheel.
        driver.click(timeView);
        LoopView days = driver.view(R.id.loopview_day);
        // The wheel is moved by raw touch events: down at y 100, then move and up at y -5000, an
        // upward drag of 5100 pixels, which the test expects to stop on the last day; the 1000 ms
        // wait lets the wheel come to rest before confirming.
        days.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        days.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, 10, -5000, 0));
        days.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 10, -5000, 0));
        driver.waitFor(1000);
        driver.click(R.id.tv_confirm);
    }

    /** Opens the address screen from the form, goes back, and the form comes to the front again. */
    private void visitTheAddressScreen(Activity form) {
        // Calls the form's lifecycle callbacks in the order Android uses when another screen
        // covers it and it returns: onPause and onStop while the address screen shows, onRestart
        // and onStart after back, then resume; the picked time must survive this round.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        driver.click(R.id.ll_receive_address);
        assertEquals(GetAddressActivity.class, driver.current().getClass());
        instrumentation.callActivityOnPause(form);
        instrumentation.callActivityOnStop(form);
        driver.back();
        instrumentation.callActivityOnRestart(form);
        instrumentation.callActivityOnStart(form);
        driver.resume();
    }

    /** A time picked on the help-buy and help-get forms still shows after a visit to the address screen, and the order is for it. */
    @Test
    public void aPickedTimeStaysAfterVisitingTheAddressScreen() {
        Store.Account account = user(driver, "15700000109", 100, true);
        // Expected service_time: the date two days from now in AppUtils' format, with midnight
        // appended.
        String dayAfter = AppUtils.formatDate(System.currentTimeMillis() + 2 * 24 * 60 * 60 * 1000L) + " 00:00:00";
        Activity buy = driver.launch(intent(HelpBuyActivity.class).putExtra("position", 1));
        pickTheDayAfterTomorrow(R.id.tv_time_help);
        // The label shows the relative day name 后天 and the time rather than the date.
        assertEquals("后天00:00", driver.text(R.id.tv_time_help));
        visitTheAddressScreen(buy);
        assertEquals("后天00:00", driver.text(R.id.tv_time_help));
        // The paid order's service_time must be the picked day at midnight.
        assertEquals(dayAfter, confirmAndPay(R.id.tv_confirm_help, HelpBuyOrderTaskActivity.class, account).get("service_time"));

        // The help-get form is not paid here; its picked time is checked through the order_time
        // preference, which holds the same date string.
        Activity get = driver.launch(HelpGetActivity.class);
        pickTheDayAfterTomorrow(R.id.tv_time_send);
        visitTheAddressScreen(get);
        assertEquals("后天00:00", driver.text(R.id.tv_time_send));
        assertEquals(dayAfter, AppUtils.PrefsHelper.getString("order_time", ""));
    }

    /** Without the camera allowed, each errand form's photo button asks for CAMERA; a cancelled prompt leaves help-buy and help-get open. */
    @Test
    public void thePhotoButtonsAskForTheCamera() {
        user(driver, "15700000110", 100, true);
        // No permission is granted in this test, so each photo tap requests CAMERA alone.
        Activity work = driver.launch(intent(HelpWorkActivity.class).putExtra("position", 0));
        driver.click(R.id.take_photo);
        assertEquals(List.of(Manifest.permission.CAMERA), List.of(shadowOf(work).getLastRequestedPermission().requestedPermissions));

        for (Class<? extends Activity> form : List.of(HelpBuyActivity.class, HelpGetActivity.class)) {
            Activity screen = driver.launch(form);
            driver.click(R.id.take_photo);
            assertEquals(List.of(Manifest.permission.CAMERA), List.of(shadowOf(screen).getLastRequestedPermission().requestedPermissions));
            // Empty permission and result arrays are how Android reports a cancelled request; the
            // form must stay open and in front afterwards.
            screen.onRequestPermissionsResult(6, new String[0], new int[0]);
            driver.settle();
            assertFalse(screen.isFinishing());
            assertEquals(screen, driver.current());
        }
    }

    /** Puts the default time zone where the local time now is hh:mm (the app reads the clock in it). */
    private static void localTimeNow(int hour, int minute) {
        long day = 24 * 60 * 60 * 1000L;
        // Worked example for 23:26 when the UTC time of day is 10:00: 84,360,000 ms minus
        // 36,000,000 plus one day, modulo one day, gives 48,360,000; that is over half a day, so
        // the offset becomes -38,040,000 (minus 10h34m), and 10:00 UTC minus 10h34m is 23:26.
        // Adding a day before the modulo keeps the result non-negative.
        long offset = ((hour * 60 + minute) * 60 * 1000L - System.currentTimeMillis() % day + day) % day;
        // A SimpleTimeZone with only a raw offset has no daylight saving, so local time is exactly
        // now plus the offset, folded into the range of minus to plus half a day.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "late"));
    }

    /** Late in the evening each form's default time, half an hour on and rounded up to five minutes, rolls into tomorrow's date and hour. */
    @Test
    public void theDefaultTimeLateInTheEveningIsTomorrow() {
        user(driver, "15700000111", 100, true);
        // TimeZone.setDefault changes the whole JVM, so the old zone is kept and restored in
        // finally for the tests that follow.
        TimeZone zone = TimeZone.getDefault();
        try {
            for (Intent form : List.of(intent(HelpWorkActivity.class).putExtra("position", 0),
                    intent(HelpBuyActivity.class).putExtra("position", 1), intent(HelpGetActivity.class))) {
                // Set again for each form just before its launch, so time spent on earlier
                // launches does not move the clock away from 23:26.
                localTimeNow(23, 26);
                driver.launch(form);
                String tomorrow = AppUtils.formatDate(System.currentTimeMillis() + 24 * 60 * 60 * 1000L);
                // 23:26 plus half an hour is 23:56, which rounds up to five minutes as 0:00
                // tomorrow, written with no leading zero on the hour; the form's class name is the
                // failure message.
                assertEquals(form.getComponent().getShortClassName(), tomorrow + " 0:00:00", AppUtils.PrefsHelper.getString("order_time", ""));
            }
            // 23:51 plus half an hour is 00:21, which rounds up to 0:25 tomorrow.
            localTimeNow(23, 51);
            driver.launch(intent(HelpWorkActivity.class).putExtra("position", 0));
            String tomorrow = AppUtils.formatDate(System.currentTimeMillis() + 24 * 60 * 60 * 1000L);
            assertEquals(tomorrow + " 0:25:00", AppUtils.PrefsHelper.getString("order_time", ""));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
