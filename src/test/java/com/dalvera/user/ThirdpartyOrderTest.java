/*
 * Drives the user app under Robolectric through a one-key order, from the list screen to the task
 * and detail screens. Each test creates and pays the order through the backend route, then opens
 * it from the order list. From there it cancels the order, answers a rider's cancel request or
 * dials the rider. The Driver launches screens and clicks views. Between clicks the tests change
 * the shared backend store directly to act as the rider. The assertions then read both the screen
 * and the store's order and owner balance.
 */
package com.dalvera.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dalvera.user.activity.OrderIndexActivity;
import com.dalvera.user.activity.dispatchOrder.ThirdpartyOrderDetailActivity;
import com.dalvera.user.activity.dispatchOrder.ThirdpartyOrderTaskActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.Store;

/**
 * An order of a type the errand screens don't own (here a paid one-key order, type 143)
 * opens from the order list on the third-party task screen, where it can be cancelled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class ThirdpartyOrderTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own Driver.
     */
    private final Driver driver = new Driver();

    /** A user with one paid one-key order, on its task screen opened from the order list. */
    private Store.Order openFromTheList(String phone) {
        // The balance starts at 100, so the order's price can be read off the balance later: 94
        // after creation means 6 was charged.
        Store.Account account = ErrandCreateTest.user(driver, phone, 100, false);
        Driver.post("extra-order/create-by-photo", "access_token", account.token,
                "start_location", "[121.48,31.24]", "start_address", "南京东路100号", "end_location", "[121.5,31.24]",
                "end_address", "陆家嘴8号楼", "order_items", "[{\"mobile\":\"13922223333\",\"mark_msg\":\"一箱水果\"}]");
        Store.Order order = ErrandCreateTest.lastOrder(account);
        driver.launch(OrderIndexActivity.class);
        // The list entry is reached through its item text, so the list must show this order's
        // mark_msg.
        driver.clickText("一箱水果", "查看");
        return order;
    }

    @Test
    public void aThirdPartyOrderOpensFromTheListAndIsCancelled() {
        Store.Order order = openFromTheList("15700000401");
        assertEquals(ThirdpartyOrderTaskActivity.class, driver.current().getClass());
        assertTrue(driver.texts().contains(order.no));
        assertTrue(driver.texts().contains("一箱水果"));
        // The order is paid as soon as it is created: 100 − 94 = 6 taken from the balance.
        assertEquals(94, order.owner.balance, 0.001);

        driver.click(R.id.tv_cancel_order);
        assertEquals("取消订单成功", driver.toastOf(R.id.tv_right));
        assertEquals(OrderIndexActivity.class, driver.current().getClass());
        assertTrue(driver.texts().contains("暂无数据"));
        assertEquals(Store.CANCELLED, order.state);
        // Cancelling refunds the 6 in full, so the balance is back to 100.
        assertEquals(100, order.owner.balance, 0.001);
    }

    @Test
    public void theRidersCancelRequestIsAgreedOnTheTaskScreen() {
        Store store = Driver.backend().store;
        Store.Order order = openFromTheList("15700000402");
        // Closes the task screen, so the rider's moves below are only seen once the order is
        // reopened from the list.
        driver.click(R.id.rl_closse);
        store.take(order.no, store.addRider("张骑手", "13700002222", "[121.49,31.24]"));
        store.requestCancel(order.no);

        // The prompt is checked on a newly opened task screen, after the cancel request already
        // exists in the store.
        driver.clickText("一箱水果", "查看");
        assertTrue(driver.texts().contains("骑手申请取消订单，是否同意？"));
        // The left button is the agree choice: it records user_agree, cancels the order and
        // refunds it.
        driver.click(R.id.tv_left);
        assertEquals("user_agree", order.cancelType);
        assertEquals(Store.CANCELLED, order.state);
        assertEquals(100, order.owner.balance, 0.001);
        assertEquals(OrderIndexActivity.class, driver.current().getClass());
    }

    /** Without CALL_PHONE the rider's number on the detail asks for it; once granted, that number is dialled. */
    @Test
    public void theRidersNumberIsDialledOnceCallingIsAllowed() {
        Store store = Driver.backend().store;
        Store.Order order = openFromTheList("15700000403");
        store.take(order.no, store.addRider("张骑手", "13700002222", "[121.49,31.24]"));
        Activity detail = driver.launch(new Intent(RuntimeEnvironment.getApplication(), ThirdpartyOrderDetailActivity.class)
                .putExtra("orderid", order.no));
        // Without the permission, tapping the number requests CALL_PHONE alone instead of
        // dialling.
        driver.click(R.id.ll_shop_mobile);
        assertEquals(List.of(Manifest.permission.CALL_PHONE), List.of(shadowOf(detail).getLastRequestedPermission().requestedPermissions));
        // The grant is set on the application before the result is delivered by hand, because
        // Robolectric does not answer a permission request by itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        detail.onRequestPermissionsResult(0, new String[] {Manifest.permission.CALL_PHONE}, new int[] {PackageManager.PERMISSION_GRANTED});
        // The dialled data is the number given to addRider, not the owner's.
        assertEquals("13700002222", shadowOf(detail).getNextStartedActivity().getData().toString());
    }
}
