/*
 * Drives the user's errand order screens under Robolectric against the shared store behind
 * Driver.backend(). Each test logs in an account with a set balance and creates orders by posting
 * to the same create routes the screens use, optionally paying them from the balance. It then
 * moves orders through the store (taken, started, delivered, cancel requested, goods cost) before
 * opening a screen, and checks state, balance, tags and dialled numbers after clicks. Helpers
 * build orders with fixed addresses and contacts, and route, locale or platform-number changes are
 * undone in finally blocks.
 */
package com.dalvera.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.dalvera.user.activity.CommentWorkActivity;
import com.dalvera.user.activity.Complain;
import com.dalvera.user.activity.DriverLeftActivity;
import com.dalvera.user.activity.OrderDetail;
import com.dalvera.user.activity.OrderIndexActivity;
import com.dalvera.user.activity.TipActivity;
import com.dalvera.user.activity.UserOrderPay;
import com.dalvera.user.activity.GalraNix.GalraNixCommentActivity;
import com.dalvera.user.activity.dispatchOrder.HelpBuyOrderDetailActivity;
import com.dalvera.user.activity.dispatchOrder.HelpBuyOrderTaskActivity;
import com.dalvera.user.activity.dispatchOrder.HelpGetOrderDetailActivity;
import com.dalvera.user.activity.dispatchOrder.HelpSendActivity;
import com.dalvera.user.activity.dispatchOrder.HelpSendOrderDetailActivity;
import com.dalvera.user.activity.dispatchOrder.HelpSendOrderPrePayActivity;
import com.dalvera.user.activity.dispatchOrder.HelpSendOrderTaskActivity;
import com.dalvera.user.activity.dispatchOrder.HelpxxxComment;
import com.dalvera.user.activity.dispatchOrder.UserOrderDetails;
import com.dalvera.user.activity.dispatchOrder.UserWorkOrderActivity;
import com.dalvera.user.activity.dispatchOrder.UserWorkOrderDetails;
import com.dalvera.user.bean.MessageEvent;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Store;

/** The user's errand orders, from the lists through tracking, cancelling, paying, confirming and rating. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    /**
     * The driver launches screens and clicks; the store field is the backend's shared state that
     * both the posts and the assertions read.
     */
    private final Driver driver = new Driver();
    private final Store store = Driver.backend().store;

    /**
     * Logs in with the fixed password and overwrites the balance, so payment checks start from a
     * known amount.
     */
    private Store.Account user(String phone, double balance) {
        Store.Account account = Driver.login(phone, "123456");
        account.balance = balance;
        return account;
    }

    /** An order made through the create route its screen posts to (人民广场 to 静安寺, 8.00), paid from the balance when asked. */
    private Store.Order order(Store.Account account, String kind, String payPath) {
        // Posts the create route for the given kind with fixed start and end points, contacts and
        // content, then reads the new order number from the reply's data object.
        String no = Driver.post(kind + "/create20", "access_token", account.token, "content", "文件",
                "start_location", "[121.4737,31.2304]", "start_address", "人民广场", "start_linkman", "张三",
                "start_mobile", "13900000001", "end_location", "[121.4453,31.2235]", "end_address", "静安寺",
                "end_linkman", "李四", "end_mobile", "13900000002").getJSONObject("data").getString("order_no");
        // With a pay path the order is paid with payment_id "1", which takes the price from the
        // balance; with null it stays unpaid for the pay-tab tests.
        if (payPath != null) {
            Driver.post(payPath, "access_token", account.token, "order_no", no, "payment_id", "1");
        }
        return store.order(no);
    }

    private Store.Order sendOrder(Store.Account account) {
        return order(account, "errand-send", "errand-send/pre-payment20");
    }

    /**
     * Each call adds a rider with the same name, phone and position; the phone is the number later
     * dialled in the call tests.
     */
    private Store.Rider rider() {
        return store.addRider("王师傅", "13700000000", "[121.4700,31.2300]");
    }

    /** The rider takes the order and hands it over. */
    private Store.Order delivered(Store.Order order) {
        store.take(order.no, rider());
        store.deliver(order.no);
        return order;
    }

    /** The rider takes the order and asks to cancel it. */
    private Store.Order cancelRequested(Store.Order order) {
        store.take(order.no, rider());
        store.requestCancel(order.no);
        return order;
    }

    /**
     * Opens the screen with the order number under the "orderid" extra, the key these detail and
     * task screens read.
     */
    private void open(Class<?> screen, Store.Order order) {
        driver.launch(new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("orderid", order.no));
    }

    private String text(int id) {
        return ((TextView) driver.view(id)).getText().toString();
    }

    @Test
    public void driverMenuShowsTheBalanceAndOpensOnlyDriverOrders() {
        Store.Account account = user("13800003801", 88);
        Store.Order trip = order(account, "drive-send", "errand-take/pre-payment20");
        Store.Order errand = sendOrder(account);
        driver.launch(DriverLeftActivity.class);
        // 88 less the trip (30.00) and the errand (8.00).
        assertEquals("50.00", text(R.id.tv_driver_balance));

        driver.click(R.id.ll_order_release);
        assertEquals(OrderIndexActivity.class, driver.current().getClass());
        // The driver order list hides the pay tab and lists the trip but not the errand.
        assertEquals(View.GONE, driver.view(R.id.txt_pay).getVisibility());
        assertTrue(driver.rows(R.id.recycler_view).contains(trip.no));
        assertFalse(driver.rows(R.id.recycler_view).contains(errand.no));
    }

    @Test
    public void orderListsShowEachOrderUnderItsStatusAndOpenItsTaskScreen() {
        Store.Account account = user("13800003802", 100);
        Store.Order ongoing = sendOrder(account);
        Store.Order delivered = delivered(sendOrder(account));
        driver.launch(OrderIndexActivity.class);
        // The first tab shows the ongoing order; the delivered one only appears after switching to
        // the second tab, and the cancel tab shows its empty-list text.
        assertTrue(driver.rows(R.id.recycler_view).contains(ongoing.no));
        assertFalse(driver.rows(R.id.recycler_view).contains(delivered.no));

        driver.click(R.id.txt_haveinhand);
        assertTrue(driver.rows(R.id.recycler_view).contains(delivered.no));
        driver.click(R.id.txt_cancel);
        assertTrue(driver.texts().contains("暂无数据"));

        driver.click(R.id.txt_issue);
        driver.clickInRow(R.id.recycler_view, 0, R.id.ll_item);
        assertEquals(HelpSendOrderTaskActivity.class, driver.current().getClass());
        assertEquals(ongoing.no, text(R.id.tv_order_no));
    }

    @Test
    public void unpaidOrderIsPaidOrDeletedFromThePayTab() {
        // A balance of 5 is below the order's 8.00, so the first pay attempt has to fail.
        Store.Account account = user("13800003803", 5);
        Store.Order order = order(account, "errand-send", null);
        Store.Order other = order(account, "errand-send", null);
        driver.launch(new Intent(RuntimeEnvironment.getApplication(), OrderIndexActivity.class)
                .putExtra("WaitPay", "wait_pay"));
        assertTrue(driver.rows(R.id.recycler_view).contains(order.no));

        // Row 1 is the order created first: the tab lists the newest first, so the other order
        // sits at row 0.
        driver.clickInRow(R.id.recycler_view, 1, R.id.btn_pay);
        driver.click(R.id.tv_ye);
        assertEquals("余额不足支付失败！", driver.toast());
        assertEquals(Store.UNPAID, order.state);

        account.balance = 20;
        driver.clickInRow(R.id.recycler_view, 1, R.id.btn_pay);
        driver.click(R.id.tv_ye);
        assertEquals(HelpSendOrderTaskActivity.class, driver.current().getClass());
        assertEquals(Store.PUBLISHED, order.state);
        // 20 less the 8.00 order leaves 12.
        assertEquals(12, account.balance, 0.001);

        driver.launch(new Intent(RuntimeEnvironment.getApplication(), OrderIndexActivity.class)
                .putExtra("WaitPay", "wait_pay"));
        // Only the other order is still unpaid, so row 0 is the one deleted.
        driver.clickInRow(R.id.recycler_view, 0, R.id.btn_del);
        driver.click(R.id.tv_confirm_del);
        assertEquals("删除订单成功", driver.toast());
        assertTrue(other.deleted);
    }

    @Test
    public void unpaidOrderIsPaidOnItsPayScreen() {
        Store.Account account = user("13800003814", 10);
        Store.Order order = order(account, "errand-send", null);
        driver.launch(new Intent(RuntimeEnvironment.getApplication(), OrderIndexActivity.class)
                .putExtra("WaitPay", "wait_pay"));
        driver.clickInRow(R.id.recycler_view, 0, R.id.ll_item);
        assertEquals(HelpSendOrderPrePayActivity.class, driver.current().getClass());
        driver.click(R.id.tv_order_pay);
        driver.click(R.id.tv_ye);

        assertEquals(OrderIndexActivity.class, driver.current().getClass());
        assertEquals(Store.PUBLISHED, order.state);
        // 10 less the 8.00 order leaves 2, and paying returns to the order list.
        assertEquals(2, account.balance, 0.001);
    }

    @Test
    public void taskScreenShowsTheRiderOnceTheOrderIsTaken() {
        Store.Account account = user("13800003804", 100);
        Store.Order order = sendOrder(account);
        open(HelpSendOrderTaskActivity.class, order);
        // Before a rider takes the order the task screen shows its waiting text; after the take, a
        // reopen shows the serving text and the rider's name.
        assertTrue(driver.texts().contains("蓝鲸正在为你接单，请耐心等候！"));

        store.take(order.no, rider());
        open(HelpSendOrderTaskActivity.class, order);
        assertTrue(driver.texts().contains("蓝鲸正在为你服务，请耐心等候！"));
        assertTrue(driver.texts().contains("王师傅"));
    }

    @Test
    public void cancelRefundsTheOrderUntilTheRiderHasSetOff() {
        Store.Account account = user("13800003805", 100);
        Store.Order order = sendOrder(account);
        open(HelpSendOrderTaskActivity.class, order);
        driver.click(R.id.tv_cancel_order);
        driver.clickText("取消订单");
        assertEquals("取消订单成功", driver.toast());
        assertEquals(Store.CANCELLED, order.state);
        // Cancelling before any rider refunds the 8.00 paid, so the balance is back at 100.
        assertEquals(100, account.balance, 0.001);

        Store.Order started = sendOrder(account);
        store.take(started.no, rider());
        // Once the rider has started, the same cancel is refused with a toast and the order keeps
        // its started state.
        store.start(started.no);
        open(HelpSendOrderTaskActivity.class, started);
        driver.click(R.id.tv_cancel_order);
        driver.clickText("取消订单");
        assertEquals("蜂骑已取货，不能取消订单", driver.toast());
        assertEquals(Store.STARTED, started.state);
    }

    @Test
    public void riderCancelRequestIsAgreedOrRefused() {
        Store.Account account = user("13800003806", 100);
        Store.Order agreed = cancelRequested(sendOrder(account));
        open(HelpSendOrderTaskActivity.class, agreed);
        // Agreeing cancels the order and refunds it, leaving 100; refusing records user_disagree
        // and puts the order back to taken.
        driver.clickText("同意");
        assertEquals(Store.CANCELLED, agreed.state);
        assertEquals(100, account.balance, 0.001);

        Store.Order refused = cancelRequested(sendOrder(account));
        open(HelpSendOrderTaskActivity.class, refused);
        driver.clickText("不同意");
        assertEquals("user_disagree", refused.cancelType);
        assertEquals(Store.TAKEN, refused.state);
    }

    @Test
    public void tipScreenAsksForAnAmount() {
        // With no amount picked the commit only toasts and asks for one.
        driver.launch(new Intent(RuntimeEnvironment.getApplication(), TipActivity.class).putExtra("Pay_type", "余额支付"));
        driver.click(R.id.tv_commit);
        assertEquals("请选择小费的数目", driver.toast());
    }

    @Test
    public void deliveredOrderIsConfirmedAndThenShownFinished() {
        Store.Account account = user("13800003808", 100);
        Store.Order order = delivered(sendOrder(account));
        open(HelpSendOrderTaskActivity.class, order);
        // Confirming a delivered order takes a second tap on the dialog, then finishes it and
        // opens its detail screen.
        driver.click(R.id.tv_comform_order);
        driver.click(R.id.btn_yes);

        assertEquals(Store.FINISHED, order.state);
        assertEquals(HelpSendOrderDetailActivity.class, driver.current().getClass());
    }

    @Test
    public void goodsCostReportedByTheRiderIsPaidFromTheBalance() {
        Store.Account account = user("13800003809", 20);
        Store.Order order = order(account, "errand-buy", "errand-buy/pre-payment20");
        store.take(order.no, rider());
        // The rider reports goods worth 30 against a balance of 20, so the first pay tap has to
        // fail and leave goods unpaid.
        store.reportGoodsCost(order.no, 30);
        open(HelpBuyOrderTaskActivity.class, order);
        driver.click(R.id.btn_topay);
        assertEquals("余额不足支付失败！", driver.toast());
        assertFalse(order.goodsPaid);

        account.balance = 42;
        driver.click(R.id.btn_topay);
        assertEquals("商品费用已支付(余额支付)!", driver.toast());
        assertTrue(order.goodsPaid);
        // 42 less the 30 goods cost leaves 12.
        assertEquals(12, account.balance, 0.001);
    }

    @Test
    public void finishedOrderIsReorderedOrDeletedFromItsDetail() {
        Store.Account account = user("13800003810", 100);
        Store.Order order = delivered(sendOrder(account));
        // The user confirms through the route directly, so the detail opens on a finished order.
        Driver.post("errand-send/user-confirm", "access_token", account.token, "order_no", order.no);
        open(HelpSendOrderDetailActivity.class, order);
        assertTrue(driver.texts().contains(order.no));

        // Ordering again opens the send form filled from this order, whose content shows there.
        driver.click(R.id.tv_again);
        assertEquals(HelpSendActivity.class, driver.current().getClass());
        assertTrue(driver.texts().contains("文件"));

        open(HelpSendOrderDetailActivity.class, order);
        driver.click(R.id.tv_more);
        driver.clickMenu(0);
        driver.clickText("删除");
        assertTrue(order.deleted);
    }

    @Test
    public void ratingNeedsAStarAndIsKeptWithTheOrder() {
        Store.Account account = user("13800003811", 100);
        Store.Order order = delivered(sendOrder(account));
        open(HelpxxxComment.class, order);
        driver.click(R.id.tv_submit);
        assertEquals("请对本次服务作出评价", driver.toast());

        // Touching well past the rating bar's end sets its highest value, which the store records
        // as 5 stars.
        driver.touch(R.id.rb, 10000);
        driver.type(R.id.et_content, "很快");
        driver.click(R.id.tv_submit);
        assertEquals(5, order.star);
        assertEquals("很快", order.comment);

        // Each tag row holds its id first and its label last; the order's tagIds records the ids
        // of the tags checked when it is sent.
        store.evaluateTags.addAll(java.util.List.of(new String[] {"7", "5", "准时"}, new String[] {"8", "5", "态度好"}));
        Store.Order tagged = delivered(sendOrder(account));
        open(GalraNixCommentActivity.class, tagged);
        driver.touch(R.id.rb, 10000);
        driver.clickText("态度好");
        driver.click(R.id.tv_commit);
        assertEquals("8", tagged.tagIds);
    }

    @Test
    public void workRatingSendsTheCheckedTags() {
        Store.Account account = user("13800003831", 100);
        // The tag list is shared store state, so it is cleared before and after to keep other
        // tests' tags out.
        store.evaluateTags.clear();
        store.evaluateTags.addAll(java.util.List.of(new String[] {"7", "5", "准时"}, new String[] {"8", "5", "态度好"}));
        Store.Order order = delivered(order(account, "errand-do", "errand-do/pre-payment20"));
        open(CommentWorkActivity.class, order);
        driver.touch(R.id.rb, 10000);
        driver.clickText("准时");
        driver.clickText("态度好");
        driver.click(R.id.tv_commit);
        assertEquals(5, order.star);
        // Both checked tags are sent as their ids joined by a comma, in the order they were
        // tapped.
        assertEquals("7,8", order.tagIds);
        store.evaluateTags.clear();
    }

    @Test
    public void helpBuyOrderIsCancelledOrConfirmedOnItsTaskScreen() {
        Store.Account account = user("13800003812", 100);
        Store.Order cancelled = order(account, "errand-buy", "errand-buy/pre-payment20");
        open(HelpBuyOrderTaskActivity.class, cancelled);
        driver.click(R.id.tv_cancel_order);
        driver.clickText("取消订单");
        assertEquals(Store.CANCELLED, cancelled.state);
        assertEquals(OrderIndexActivity.class, driver.current().getClass());

        Store.Order confirmed = delivered(order(account, "errand-buy", "errand-buy/pre-payment20"));
        open(HelpBuyOrderTaskActivity.class, confirmed);
        driver.click(R.id.tv_comform_order);
        driver.click(R.id.btn_yes);
        assertEquals(Store.FINISHED, confirmed.state);
        assertEquals(HelpBuyOrderDetailActivity.class, driver.current().getClass());
    }

    @Test
    public void workOrderIsConfirmedOrCancelledOnItsTaskScreen() {
        Store.Account account = user("13800003813", 100);
        Store.Order confirmed = delivered(order(account, "errand-do", "errand-do/pre-payment20"));
        driver.launch(new Intent(RuntimeEnvironment.getApplication(), UserWorkOrderActivity.class)
                .putExtra("orderid", confirmed.no).putExtra("current_page_type", "task"));
        driver.click(R.id.tv_comform_order);
        driver.click(R.id.btn_yes);
        assertEquals(Store.FINISHED, confirmed.state);

        Store.Order cancelled = order(account, "errand-do", "errand-do/pre-payment20");
        driver.launch(new Intent(RuntimeEnvironment.getApplication(), UserWorkOrderActivity.class)
                .putExtra("orderid", cancelled.no).putExtra("current_page_type", "task"));
        driver.click(R.id.tv_cancel_order);
        driver.clickText("取消订单");
        assertEquals(Store.CANCELLED, cancelled.state);
        // The confirmed work order's 30 stays spent while the cancelled one's 30 is refunded, so
        // 100 becomes 70.
        assertEquals(100 - 30, account.balance, 0.001);

        // This work order is created unpaid with a service quantity of 3, which the task screen
        // shows as 390.00.
        String no = Driver.post("errand-do/create20", "access_token", account.token, "content", "排队",
                "start_location", "[121.4737,31.2304]", "start_address", "人民广场", "service_qty", "3")
                .getJSONObject("data").getString("order_no");
        driver.launch(new Intent(RuntimeEnvironment.getApplication(), UserWorkOrderActivity.class)
                .putExtra("orderid", no).putExtra("current_page_type", "task"));
        assertEquals("人民广场", driver.text(R.id.tv_work_order_service_addr));
        assertEquals("390.00", driver.text(R.id.tv_work_order_when_long));
    }

    @Test
    public void workOrderRefreshShowsTheRiderWhoTookIt() {
        Store.Order order = order(user("13800003832", 100), "errand-do", "errand-do/pre-payment20");
        driver.launch(new Intent(RuntimeEnvironment.getApplication(), UserWorkOrderActivity.class)
                .putExtra("orderid", order.no).putExtra("current_page_type", "task"));
        // The rider takes the order after the screen is open, so only the refresh click can bring
        // the name in.
        store.take(order.no, rider());
        driver.click(R.id.rl_refresh);
        assertEquals("王师傅", driver.text(R.id.tv_order_shops));
    }

    @Test
    public void payTabShowsAnOrderThatArrivesAfterItWasEmpty() {
        Store.Account account = user("13800003815", 10);
        driver.launch(new Intent(RuntimeEnvironment.getApplication(), OrderIndexActivity.class)
                .putExtra("WaitPay", "wait_pay"));
        assertTrue(driver.texts().contains("暂无数据"));

        Store.Order order = order(account, "errand-send", null);
        // The app's refresh of the pay tab (as after a declined premium).
        EventBus.getDefault().post(new MessageEvent(2019));
        driver.settle();
        assertTrue(driver.rows(R.id.recycler_view).contains(order.no));
    }

    @Test
    public void uncheckingOneTagKeepsTheOtherCheckedTags() {
        Store.Account account = user("13800003819", 100);
        store.evaluateTags.clear();
        store.evaluateTags.addAll(java.util.List.of(new String[] {"7", "5", "准时"}, new String[] {"8", "5", "态度好"}));
        Store.Order order = delivered(sendOrder(account));
        open(GalraNixCommentActivity.class, order);
        driver.touch(R.id.rb, 10000);
        driver.clickText("准时");
        driver.clickText("态度好");
        // Tapping the first tag a second time unchecks it, so only the second tag's id, "8", is
        // sent.
        driver.clickText("准时");
        driver.click(R.id.tv_commit);
        assertEquals("8", order.tagIds);
        store.evaluateTags.clear();
    }

    @Test
    public void unpaidOrderGoesToWechatUnderACommaDecimalLocale() {
        // A zero balance leaves the other pay channel as the way to pay.
        Store.Account account = user("13800003820", 0);
        Store.Order order = order(account, "errand-send", null);
        open(HelpSendOrderPrePayActivity.class, order);
        java.util.Locale before = java.util.Locale.getDefault();
        // The default locale is switched to one that writes decimals with a comma and restored in
        // finally so later tests keep their own.
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            driver.click(R.id.tv_order_pay);
            driver.click(R.id.tv_wx);

            // The screen stays and the order stays unpaid after the tap under this locale.
            assertEquals(HelpSendOrderPrePayActivity.class, driver.current().getClass());
            assertEquals(Store.UNPAID, order.state);
        } finally {
            java.util.Locale.setDefault(before);
        }
    }

    /** Without CALL_PHONE the rider's number on each errand detail asks for it and, once granted, that number is dialled; the work order asks for it too. */
    @Test
    public void theRidersNumberIsDialledOnceCallingIsAllowed() {
        Store.Account account = user("13800003833", 100);
        Store.Rider rider = rider();
        String[] kinds = {"errand-send", "errand-take", "errand-buy"};
        Class<?>[] details = {HelpSendOrderDetailActivity.class, HelpGetOrderDetailActivity.class, HelpBuyOrderDetailActivity.class};
        for (int i = 0; i < kinds.length; i++) {
            // Denied again on each pass, because the grant at the end of the previous pass would
            // otherwise carry over.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
            Store.Order order = order(account, kinds[i], kinds[i] + "/pre-payment20");
            store.take(order.no, rider);
            Activity detail = driver.launch(new Intent(RuntimeEnvironment.getApplication(), details[i]).putExtra("orderid", order.no));
            driver.click(R.id.ll_shop_mobile);
            assertEquals(details[i].getSimpleName(), List.of(Manifest.permission.CALL_PHONE),
                    List.of(shadowOf(detail).getLastRequestedPermission().requestedPermissions));
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
            // Delivers the grant to the screen as the system would after the prompt, which must
            // lead it to dial the rider's number it held back.
            detail.onRequestPermissionsResult(0, new String[] {Manifest.permission.CALL_PHONE}, new int[] {PackageManager.PERMISSION_GRANTED});
            assertEquals(details[i].getSimpleName(), "13700000000", shadowOf(detail).getNextStartedActivity().getData().toString());
        }

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        Store.Order work = order(account, "errand-do", "errand-do/pre-payment20");
        store.take(work.no, rider);
        Activity workOrder = driver.launch(new Intent(RuntimeEnvironment.getApplication(), UserWorkOrderActivity.class)
                .putExtra("orderid", work.no).putExtra("current_page_type", "task").putExtra("orderStatus", 1));
        driver.click(R.id.ll_shop_mobile);
        assertEquals(List.of(Manifest.permission.CALL_PHONE), List.of(shadowOf(workOrder).getLastRequestedPermission().requestedPermissions));
    }

    /** Confirm on an order detail whose status never came does nothing: no pay or complaint screen opens. */
    @Test
    public void orderDetailConfirmDoesNothingBeforeTheStatusIsKnown() {
        user("13800003834", 100);
        // No order has this number, so the status never arrives and confirm must open neither the
        // pay nor the complaint screen.
        driver.launch(new Intent(RuntimeEnvironment.getApplication(), OrderDetail.class).putExtra("orderid", "NO-SUCH-ORDER"));
        driver.click(R.id.btn_confirm);
        assertEquals(OrderDetail.class, driver.current().getClass());
        assertFalse(driver.opened(UserOrderPay.class));
        assertFalse(driver.opened(Complain.class));
    }

    /** The customer-service call on an order's details, made without CALL_PHONE, dials that number once calling is granted, not the shop's. */
    @Test
    public void theCustomerServiceNumberIsDialledOnceCallingIsAllowed() {
        user("13800003835", 100);
        // The details screen loads an older route that the stand-in doesn't keep: a taken order's reply.
        Driver.backend().route("MotoOrder/user_order_detail", call -> new JSONObject().fluentPut("order_style", "0")
                .fluentPut("robbed", "1").fluentPut("status", "3").fluentPut("orderid", "M1").fluentPut("shops_name", "王师傅")
                .fluentPut("shops_mobile", "13700000000").fluentPut("customer_service_telephone_numbers", "4008001234"));
        try {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
            Activity details = driver.launch(new Intent(RuntimeEnvironment.getApplication(), UserOrderDetails.class).putExtra("orderid", "M1"));
            driver.click(R.id.tv_custom_service);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
            details.onRequestPermissionsResult(0, new String[] {Manifest.permission.CALL_PHONE}, new int[] {PackageManager.PERMISSION_GRANTED});
            // After the grant, the dialled number is the service number, not the shop's
            // 13700000000.
            assertEquals("4008001234", shadowOf(details).getNextStartedActivity().getData().toString());
        } finally {
            Driver.backend().route("MotoOrder/user_order_detail", null);
        }
    }

    /** On a taken work order's details, the platform's number is dialled once CALL_PHONE is granted, and the rider's number when calling is allowed. */
    @Test
    public void theWorkOrderDetailsDialThePlatformAndTheRider() {
        Store.Account account = user("13800003836", 100);
        // The platform number is saved and restored in finally because the store is shared by all
        // tests.
        String platformPhone = store.platformPhone;
        store.platformPhone = "4008001234";
        try {
            Store.Order work = order(account, "errand-do", "errand-do/pre-payment20");
            store.take(work.no, rider());
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
            Activity details = driver.launch(new Intent(RuntimeEnvironment.getApplication(), UserWorkOrderDetails.class).putExtra("orderid", work.no));
            driver.click(R.id.tv_custom_service);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
            details.onRequestPermissionsResult(0, new String[] {Manifest.permission.CALL_PHONE}, new int[] {PackageManager.PERMISSION_GRANTED});
            assertEquals("4008001234", shadowOf(details).getNextStartedActivity().getData().toString());

            // With calling now allowed, the rider call starts exactly one activity, dialling the
            // rider's number.
            List<Intent> calls = driver.clickHolding(R.id.tv_call_shop);
            assertEquals(1, calls.size());
            assertEquals("13700000000", calls.get(0).getData().toString());
        } finally {
            store.platformPhone = platformPhone;
        }
    }
}
