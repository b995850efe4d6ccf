package com.dalvera.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import com.dalvera.user.activity.EmergencyContactAddActivity;
import com.dalvera.user.activity.EmergencyContactEditActivity;
import com.dalvera.user.activity.SafetyEmergencyContactActivity;
import com.dalvera.user.activity.SafetyGuardActivity;
import com.dalvera.user.activity.SubstituteDriverActivity;
import com.dalvera.user.activity.SubstituteDriverOrderActivity;
import com.dalvera.user.activity.SubstituteDriverPayActivity;
import com.dalvera.user.activity.SubstituteDriverSafetyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import backend.Store;

/** Booking a substitute driver, the trip screen, and the safety centre. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class DriverTest {

    /**
     * A fresh Driver per test instance, whose constructor starts the shared backend if needed and
     * clears FileProvider's cached roots.
     */
    private final Driver driver = new Driver();

    /** A user with a saved address at 陆家嘴, on the price screen of a driver to there. */
    private Store.Account openPayScreen(String phone, double balance) {
        Store.Account account = ErrandCreateTest.user(driver, phone, balance, false);
        ErrandCreateTest.address(account, "李雷", "陆家嘴", "8号楼", "[121.5,31.24]", "0");
        driver.launch(SubstituteDriverActivity.class);
        driver.click(R.id.tv_stock_address);
        // Finds the row showing 陆家嘴, climbs its parents until a shown "选择" text is found, and
        // clicks that text's nearest clickable ancestor.
        driver.clickText("陆家嘴", "选择");
        assertEquals(SubstituteDriverPayActivity.class, driver.current().getClass());
        assertTrue(driver.texts().contains("30.00"));
        // Sleeps 1100 ms so the following confirming click is not dropped by the one-second click
        // filter.
        driver.pause();
        return account;
    }

    /** Books the driver from the price screen and pays from the balance. */
    private Store.Account bookToSavedAddress(String phone, double balance) {
        Store.Account account = openPayScreen(phone, balance);
        driver.click(R.id.tv_confirm_payment);
        driver.click(R.id.tv_ye);
        return account;
    }

    /**
     * Opens the trip screen for an order directly, passing the order number as the "orderid"
     * extra.
     */
    private Intent tripOf(Store.Order order) {
        return new Intent(RuntimeEnvironment.getApplication(), SubstituteDriverOrderActivity.class)
                .putExtra("orderid", order.no);
    }

    @Test
    public void aDriverIsBookedPaidFromTheBalanceAndCancelledWhileWaiting() {
        Store.Account account = bookToSavedAddress("15700000301", 100);
        assertEquals(SubstituteDriverOrderActivity.class, driver.current().getClass());
        assertTrue(driver.texts().contains("正在为您寻找骑手…"));
        Store.Order order = ErrandCreateTest.lastOrder(account);
        assertEquals("drive-send", order.kind);
        assertEquals("陆家嘴8号楼", order.get("end_address"));
        assertEquals(Store.PUBLISHED, order.state);
        // The 30.00 price taken from a balance of 100 leaves 70, and cancelling later restores the
        // full 100.
        assertEquals(70, account.balance, 0.001);

        driver.click(R.id.tv_cancel_driver_1);
        // toastOf resets recorded toasts before clicking, so it returns only the toast this click
        // showed.
        assertEquals("取消订单成功", driver.toastOf(R.id.tv_left));
        assertEquals(View.VISIBLE, driver.view(R.id.tv_cancel_succeed).getVisibility());
        assertEquals(Store.CANCELLED, order.state);
        assertEquals(100, account.balance, 0.001);
    }

    @Test
    public void aShortBalanceLeavesTheDriverOrderUnpaid() {
        Store.Account account = bookToSavedAddress("15700000302", 10);
        // A balance of 10 is below the 30.00 price, so the order stays UNPAID, the balance is
        // unchanged and the pay screen stays current.
        assertEquals("余额不足支付失败！", driver.toast());
        assertEquals(SubstituteDriverPayActivity.class, driver.current().getClass());
        assertEquals(Store.UNPAID, ErrandCreateTest.lastOrder(account).state);
        assertEquals(10, account.balance, 0.001);
    }

    @Test
    public void aDoubleTapBooksOneDriver() {
        Store.Account account = openPayScreen("15700000306", 100);
        // Both clicks run back to back with no pause or settle, so the second falls within the
        // filter's second and shows the warning instead of booking.
        driver.view(R.id.tv_confirm_payment).performClick();
        driver.view(R.id.tv_confirm_payment).performClick();
        assertEquals("请勿连续点击!", driver.toast());
        // Lets the first click's booking request finish before orders are counted.
        driver.settle();
        // Counts this account's orders across the whole shared store, where other tests' orders
        // also live.
        int orders = 0;
        for (Store.Order o : Driver.backend().store.orders.values()) {
            orders += o.owner == account ? 1 : 0;
        }
        assertEquals(1, orders);
    }

    @Test
    public void aTakenTripShowsTheDriverWhoCanBeCalled() {
        Store.Account account = bookToSavedAddress("15700000303", 100);
        Store store = Driver.backend().store;
        Store.Order order = store.take(ErrandCreateTest.lastOrder(account).no,
                store.addRider("王师傅", "13700001111", "[121.47,31.23]"));
        driver.launch(tripOf(order));
        assertTrue(driver.texts().contains("骑手正在赶来"));
        assertTrue(driver.texts().contains("王师傅"));

        // The permission is granted first so the click places the call instead of asking for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // No settle here, because settle pops the next started intent and would discard the
        // ACTION_CALL intent this test reads.
        driver.view(R.id.tv_call_driver).performClick();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertTrue(call.getDataString().endsWith("13700001111"));
    }

    @Test
    public void emergencyContactsAreCheckedAddedEditedAndDeleted() {
        Store.Account account = ErrandCreateTest.user(driver, "15700000304", 0, true);
        driver.launch(SubstituteDriverActivity.class);
        driver.click(R.id.tv_driver_safety);
        assertEquals(SubstituteDriverSafetyActivity.class, driver.current().getClass());
        driver.click(R.id.rl_safety_emergency);
        assertEquals(EmergencyContactAddActivity.class, driver.current().getClass());

        // Each save press with one field missing or wrong shows a different toast: empty phone
        // first, then a phone under 11 digits, then an empty name.
        assertEquals("请输入紧急联系人手机号码", driver.toastOf(R.id.tv_contact_save));
        driver.type(R.id.et_contact_phone, "1391234");
        assertEquals("手机号不能小于11位!", driver.toastOf(R.id.tv_contact_save));
        driver.type(R.id.et_contact_phone, "13912345678");
        assertEquals("请输入紧急联系人姓名", driver.toastOf(R.id.tv_contact_save));
        driver.type(R.id.et_contact_name, "妈妈");
        assertEquals("添加成功", driver.toastOf(R.id.tv_contact_save));
        assertEquals(SafetyEmergencyContactActivity.class, driver.current().getClass());
        assertTrue(driver.texts().contains("妈妈"));

        driver.clickText("妈妈", "联系人");
        assertEquals(EmergencyContactEditActivity.class, driver.current().getClass());
        driver.type(R.id.et_contact_name, "老妈");
        assertEquals("修改成功", driver.toastOf(R.id.tv_contact_save));
        assertEquals(SafetyEmergencyContactActivity.class, driver.current().getClass());
        // The contact list shows the edited name only after its onResume runs again, which
        // finishing the edit screen does not trigger here.
        driver.resume();
        assertTrue(driver.texts().contains("老妈"));

        driver.clickText("老妈", "联系人");
        driver.click(R.id.tv_contact_delete);
        assertEquals("删除成功", driver.toastOf(R.id.tv_right));
        assertEquals(1, account.addresses.size());
    }

    @Test
    public void theSafetyCentreExplainsItsGuards() {
        // The static login registers the phone if it is new, then writes the login prefs, so no
        // account setup is needed before launching.
        Driver.login("15700000305", "123456");
        driver.launch(SubstituteDriverSafetyActivity.class);
        driver.click(R.id.tv_safety_police);
        // CALL_PHONE is not granted in this test, so the police button requests exactly that one
        // permission.
        assertEquals(List.of(Manifest.permission.CALL_PHONE), List.of(shadowOf(driver.current()).getLastRequestedPermission().requestedPermissions));
        driver.click(R.id.rl_safety_number);
        assertEquals(SafetyGuardActivity.class, driver.current().getClass());
        assertTrue(driver.texts().contains("号码加密，通过“虚拟中间号”联系车主"));
    }
}
