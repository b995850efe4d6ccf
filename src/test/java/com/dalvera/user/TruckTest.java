/*
 * Tests the truck order flow end to end: the home screen prices and creates the order, payment
 * comes from the balance, and the list and task screens follow the order. Each test sets up a
 * logged-in account with a balance and two saved addresses. It then either builds the order
 * through the home screen or posts the create and pre-payment routes directly. Rider actions
 * (take, start, deliver, cancel request) are applied straight to the shared backend store. The UI
 * then acts on the result, and the test checks the order's state and the account balance. One test
 * also feeds a Getui push message into the push service to update an open task screen.
 */
package com.dalvera.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.dalvera.user.activity.trucks.TrucksHomeActivity;
import com.dalvera.user.activity.trucks.trucksOrder.TrucksOrderIndexActivity;
import com.dalvera.user.activity.trucks.trucksOrder.TrucksSendOrderDetailActivity;
import com.dalvera.user.activity.trucks.trucksOrder.TrucksSendOrderPrePayActivity;
import com.dalvera.user.activity.trucks.trucksOrder.TrucksSendOrderTaskActivity;
import com.dalvera.user.getui.GeTuiIntentService;
import com.igexin.sdk.message.GTTransmitMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import backend.Store;

/** Truck orders, created and paid through the truck home screen and followed in their list. */
@RunWith(RobolectricTestRunner.class)
public class TruckTest {

    private final Driver driver = new Driver();

    /** A logged-in user with a balance and two saved addresses: 人民广场 and 虹桥 (about 13.6 km apart). */
    private Store.Account user(String phone, double balance) {
        // The balance is set on the store's account object after login, and the payment routes
        // charge from this field.
        Store.Account account = Driver.login(phone, "123456");
        account.balance = balance;
        // The two addresses are added in this order; fillAddresses picks them as rows 0 and 1 of
        // the picker list.
        Driver.post("user-address/add-address", "access_token", account.token, "linkman", "张三",
                "mobile", "13900000001", "address", "人民广场", "sub_address", "1号", "location", "[121.4737,31.2304]",
                "city", "上海市");
        Driver.post("user-address/add-address", "access_token", account.token, "linkman", "李四",
                "mobile", "13900000002", "address", "虹桥", "sub_address", "2号", "location", "[121.3364,31.1979]",
                "city", "上海市");
        return account;
    }

    /** Picks the saved addresses as sender and receiver on the truck home screen. */
    private void fillAddresses() {
        driver.launch(TrucksHomeActivity.class);
        // The sender picker: row 0 is the first address added, 人民广场.
        driver.click(R.id.ll_often_do);
        driver.clickInRow(R.id.recycler_view, 0, R.id.ll_group);
        // The receiver picker: row 1 is 虹桥.
        driver.click(R.id.ll_often_do_2);
        driver.clickInRow(R.id.recycler_view, 1, R.id.ll_group);
    }

    /**
     * Scans every order in the store and keeps the last one owned by this account, in the map's
     * iteration order. It returns null when the account has none. The owner is compared by
     * identity, so the account must be the same object the store holds.
     */
    private Store.Order lastOrder(Store.Account account) {
        Store.Order last = null;
        for (Store.Order o : Driver.backend().store.orders.values()) {
            if (o.owner == account) {
                last = o;
            }
        }
        return last;
    }

    /** A truck order made and paid from the balance through the routes the truck home screen posts to. */
    private Store.Order paidOrder(Store.Account account) {
        // Posts the create route directly and reads the new number from data.order_no, skipping
        // the home screen.
        String no = Driver.post("truck/create", "access_token", account.token, "truck_id", "1",
                "start_location", "[121.4737,31.2304]", "start_address", "人民广场", "start_linkman", "张三",
                "start_mobile", "13900000001", "end_location", "[121.3364,31.1979]", "end_address", "虹桥",
                "end_linkman", "李四", "end_mobile", "13900000002").getJSONObject("data").getString("order_no");
        // Paying right away takes the order out of the unpaid state, so the list and task tests
        // start from an order waiting to be taken.
        Driver.post("truck/pre-payment", "access_token", account.token, "order_no", no, "payment_id", "1");
        return Driver.backend().store.order(no);
    }

    private Store.Rider rider() {
        // Each call adds another rider with the same name and number; 13700000000 is the number
        // the detail screen later dials.
        return Driver.backend().store.addRider("王师傅", "13700000000", "[121.4700,31.2300]");
    }

    /** The rider takes the order and asks to cancel it. */
    private Store.Order cancelRequested(Store.Order order) {
        // The order is taken before the request, so the request comes from a rider who holds the
        // order.
        Driver.backend().store.take(order.no, rider());
        Driver.backend().store.requestCancel(order.no);
        return order;
    }

    private void openTask(Store.Order order) {
        // The task screen finds its order through the orderid extra.
        driver.launch(new Intent(RuntimeEnvironment.getApplication(), TrucksSendOrderTaskActivity.class)
                .putExtra("orderid", order.no));
    }

    @Test
    public void createTruckOrderAndPayFromBalance() {
        Store.Account account = user("13800002901", 500);
        // The notes dialog offers the tags held in the store; the 易碎品 picked below ends up as
        // order_remark.
        Driver.backend().store.truckTags.addAll(java.util.List.of("大件类", "易碎品"));
        fillAddresses();
        // 小面包车: 30.00 for the first 5 km, 3.00 per km beyond (9 km).
        assertEquals("57.00", ((TextView) driver.view(R.id.tv_needpay_send)).getText().toString());
        driver.click(R.id.tv_order_notes);
        driver.clickText("易碎品");
        driver.click(R.id.tv_notes_confirm);

        driver.click(R.id.tv_confirm_send);
        // tv_ye is the balance payment choice; with enough balance it pays and opens the task
        // screen.
        driver.click(R.id.tv_ye);

        assertEquals(TrucksSendOrderTaskActivity.class, driver.current().getClass());
        Store.Order order = lastOrder(account);
        assertEquals("144", order.type);
        assertEquals("李四", order.get("end_linkman"));
        assertEquals("易碎品", order.get("order_remark"));
        assertEquals(Store.PUBLISHED, order.state);
        // 500 − 57 = 443.
        assertEquals(443, account.balance, 0.001);
    }

    @Test
    public void shortBalanceLeavesTheOrderUnpaidUntilPaidFromTheUnpaidTab() {
        Store.Account account = user("13800002902", 0);
        fillAddresses();
        driver.click(R.id.tv_confirm_send);
        // With a zero balance the payment fails, but the order already exists and is left unpaid
        // in the list.
        driver.click(R.id.tv_ye);

        assertEquals("余额不足支付失败！", driver.toast());
        assertEquals(TrucksOrderIndexActivity.class, driver.current().getClass());
        Store.Order order = lastOrder(account);
        assertEquals(Store.UNPAID, order.state);
        assertTrue(driver.rows(R.id.recycler_view).contains(order.no));

        // Topping up the store account directly lets the retry from the unpaid row succeed.
        account.balance = 100;
        driver.clickInRow(R.id.recycler_view, 0, R.id.ll_item);
        assertEquals(TrucksSendOrderPrePayActivity.class, driver.current().getClass());
        driver.click(R.id.tv_order_pay);
        driver.click(R.id.tv_ye);

        assertEquals(TrucksOrderIndexActivity.class, driver.current().getClass());
        assertEquals(Store.PUBLISHED, order.state);
        // 100 − 57 = 43.
        assertEquals(43, account.balance, 0.001);
    }

    @Test
    public void unpaidTruckOrderIsDeletedFromItsPayScreen() {
        Store.Account account = user("13800002903", 0);
        // Only the truck and the coordinates are posted and nothing is paid, so the order stays
        // unpaid and can be deleted.
        String no = Driver.post("truck/create", "access_token", account.token, "truck_id", "1",
                "start_location", "[121.4737,31.2304]", "end_location", "[121.3364,31.1979]")
                .getJSONObject("data").getString("order_no");
        driver.launch(new Intent(RuntimeEnvironment.getApplication(), TrucksSendOrderPrePayActivity.class)
                .putExtra("orderid", no));
        driver.click(R.id.tv_order_del);
        driver.click(R.id.tv_confirm_del);

        assertEquals("删除订单成功", driver.toast());
        // The order is only marked deleted, because order(no) still finds it in the store
        // afterwards.
        assertTrue(Driver.backend().store.order(no).deleted);
    }

    @Test
    public void aTruckOrderWithoutAReceiverIsStopped() {
        user("13800002908", 500);
        driver.launch(TrucksHomeActivity.class);
        driver.click(R.id.ll_often_do);
        driver.clickInRow(R.id.recycler_view, 0, R.id.ll_group);
        // Only the sender was picked, so confirming is stopped with a prompt to fill in the
        // receiving address.
        assertEquals("请填写收货地址", driver.toastOf(R.id.tv_confirm_send));
    }

    @Test
    public void listTabsFollowTheRiderAndReceiptIsConfirmedFromTheList() {
        Store.Account account = user("13800002904", 500);
        Store.Order order = paidOrder(account);
        driver.launch(TrucksOrderIndexActivity.class);
        assertTrue(driver.rows(R.id.recycler_view).contains(order.no));
        // A paid order that no rider has taken shows as waiting to be taken under the default tab.
        assertTrue(driver.rows(R.id.recycler_view).contains("待接单"));

        Driver.backend().store.take(order.no, rider());
        Driver.backend().store.deliver(order.no);
        // The in-progress tab lists the delivered order. btn_take in its row opens the receipt
        // confirmation, which 收到了 confirms.
        driver.click(R.id.txt_haveinhand);
        assertTrue(driver.rows(R.id.recycler_view).contains("已送达"));
        driver.clickInRow(R.id.recycler_view, 0, R.id.btn_take);
        driver.clickText("收到了");
        assertEquals(Store.FINISHED, order.state);

        // Once the order is finished, it is listed under the finished tab.
        driver.click(R.id.txt_finish);
        assertTrue(driver.rows(R.id.recycler_view).contains(order.no));
        assertTrue(driver.rows(R.id.recycler_view).contains("已完成"));
    }

    @Test
    public void cancelOnTheTaskScreenRefundsUntilTheRiderHasSetOff() {
        Store.Account account = user("13800002905", 500);
        Store.Order order = paidOrder(account);
        openTask(order);
        assertTrue(driver.texts().contains("下单成功"));
        // The cancel button opens a confirmation, and 取消订单 confirms it.
        driver.click(R.id.tv_cancel_order);
        driver.clickText("取消订单");

        assertEquals("取消订单成功", driver.toast());
        assertEquals(Store.CANCELLED, order.state);
        // The paid fee is refunded, so the balance is back to the starting 500.
        assertEquals(500, account.balance, 0.001);

        Store.Order started = paidOrder(account);
        Driver.backend().store.take(started.no, rider());
        // start() after take() puts the order in STARTED; from there the cancel is refused and the
        // state is kept.
        Driver.backend().store.start(started.no);
        openTask(started);
        driver.click(R.id.tv_cancel_order);
        driver.clickText("取消订单");
        assertEquals("蜂骑已取货，不能取消订单", driver.toast());
        assertEquals(Store.STARTED, started.state);
    }

    @Test
    public void riderCancelRequestIsAgreedOrRefusedOnTheTaskScreen() {
        Store.Account account = user("13800002906", 500);
        Store.Order agreed = cancelRequested(paidOrder(account));
        // The rider's pending request appears as an agree-or-refuse prompt on the task screen.
        openTask(agreed);
        assertTrue(driver.texts().contains("骑手申请取消订单，是否同意？"));
        driver.clickText("同意");
        assertEquals(Store.CANCELLED, agreed.state);
        // Agreeing refunds the fee, so the balance is back to 500.
        assertEquals(500, account.balance, 0.001);

        Store.Order refused = cancelRequested(paidOrder(account));
        openTask(refused);
        driver.clickText("不同意");
        // Refusing records user_disagree and leaves the order with the rider in TAKEN.
        assertEquals("user_disagree", refused.cancelType);
        assertEquals(Store.TAKEN, refused.state);
    }

    @Test
    public void deliveredOrderIsConfirmedOnTheTaskScreen() {
        Store.Account account = user("13800002907", 500);
        Store.Order order = paidOrder(account);
        Driver.backend().store.take(order.no, rider());
        Driver.backend().store.deliver(order.no);
        openTask(order);
        assertTrue(driver.texts().contains("已送达"));
        // tv_comform_order is the receipt button shown once the order is delivered.
        driver.click(R.id.tv_comform_order);
        driver.clickText("收到了");

        assertEquals(Store.FINISHED, order.state);
        // Confirming receipt replaces the task screen with the detail screen.
        assertEquals(TrucksSendOrderDetailActivity.class, driver.current().getClass());

        // Without CALL_PHONE the rider's number asks for it; once granted, the rider's number is dialled.
        Activity detail = driver.current();
        driver.click(R.id.tv_deliveryman_mobile);
        // The grant must be in place before the result callback runs, since the callback is
        // delivered by hand.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        detail.onRequestPermissionsResult(0, new String[] {Manifest.permission.CALL_PHONE}, new int[] {PackageManager.PERMISSION_GRANTED});
        // The dialled number is the one rider() registered.
        assertEquals("13700000000", shadowOf(detail).getNextStartedActivity().getData().toString());
    }

    @Test
    public void reorderKeepsTheFirstFeeOfTheCopiedOrder() {
        Store.Account account = user("13800002909", 500);
        // Created but never paid, with first_fee 10 and strategy 0; it is the source order the
        // home screen copies.
        String no = Driver.post("truck/create", "access_token", account.token, "truck_id", "1", "strategy", "0",
                "start_location", "[121.4737,31.2304]", "start_address", "人民广场", "start_linkman", "张三",
                "start_mobile", "13900000001", "end_location", "[121.3364,31.1979]", "end_address", "虹桥",
                "end_linkman", "李四", "end_mobile", "13900000002", "first_fee", "10")
                .getJSONObject("data").getString("order_no");
        // Passing order_no makes the home screen fill itself in from that order.
        driver.launch(new Intent(RuntimeEnvironment.getApplication(), TrucksHomeActivity.class)
                .putExtra("order_no", no));
        driver.click(R.id.tv_confirm_send);
        driver.click(R.id.tv_ye);

        Store.Order copy = lastOrder(account);
        // The reorder produces a new order number instead of reusing the source order.
        assertTrue(!copy.no.equals(no));
        // first_fee 10 is carried over to the new order.
        assertEquals(10, Double.parseDouble(copy.get("first_fee")), 0.001);
    }

    @Test
    public void taskScreenShowsTheMapOnceTheOrderIsTaken() {
        Store.Account account = user("13800002910", 500);
        Store.Order order = paidOrder(account);
        openTask(order);
        // Until a rider takes the order, the map frame stays hidden.
        assertEquals(View.GONE, driver.view(R.id.mapFrameLayout).getVisibility());

        Driver.backend().store.take(order.no, rider());
        // Getui tells the screen that the order was taken; the device can play the app's sound.
        Uri sound = Uri.parse("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.music);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), sound),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The push service is built and created by hand and then given the raw payload bytes, as a
        // push delivery would give them.
        GeTuiIntentService service = Robolectric.buildService(GeTuiIntentService.class).create().get();
        // The JSON payload names this order by its number, which lets the open task screen for
        // that order react.
        service.onReceiveMessageData(service, new GTTransmitMessage(
                ("{\"glx\":\"2\",\"truck_status\":\"2\",\"order_no\":\"" + order.no + "\"}").getBytes()));
        // Settling before the check gives the update time to reach the screen.
        driver.settle();
        assertEquals(View.VISIBLE, driver.view(R.id.mapFrameLayout).getVisibility());
    }
}
