package com.dalvera.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.dalvera.user.utils.AppUtils;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.Store;

/**
 * The delivery orders that merchants and major clients save, edit,
 * hand in, pay, track, cancel, confirm and order again: the same flows on each side's own screens
 * and paths, which MerchantTest and MajorTest name.
 */
public abstract class DeliveryOrderFlows {

    protected final Driver driver = new Driver();

    /** The paths this side's screens post to: save, hand in, pay. */
    abstract String[] paths();

    /** This side's screens: create, order lists, edit, task, cancelled order, finished order. */
    abstract List<Class<? extends Activity>> screens();

    /** Makes the logged-in account one of this side's (the platform passed its application). */
    abstract void review(Store.Account account);

    /** A logged-in account of this side with its shop; the device grants location. */
    protected Store.Account user() {
        Store.Account account = driver.login();
        account.bizInfo.put("biz_name", "老王餐馆");
        account.bizInfo.put("biz_location", "[121.4737,31.2304]");
        account.bizInfo.put("biz_address", "人民广场");
        account.bizInfo.put("biz_address_ext", "1号");
        account.bizInfo.put("biz_mobile", account.phone);
        account.bizInfo.put("tag_id", "1");
        review(account);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return account;
    }

    /** Saves a delivery order to 静安寺 as the create screen posts it; its order number. */
    protected String savedOrder(String mobile, String cardId) {
        return Driver.post(paths()[0], "access_token", AppUtils.PrefsHelper.getString("key", ""),
                "start_linkman", "老王餐馆", "start_location", "[121.4737,31.2304]", "start_address", "人民广场",
                "end_linkman", "张三", "end_mobile", mobile, "end_address", "静安寺", "end_sub_address", "2号楼",
                "end_location", "[121.4453,31.2235]", "weight", "", "bulkd", "", "first_fee", "0", "card_id", cardId,
                "content", "盒饭", "service_time", "2026-12-16  12:00").getJSONObject("data").getString("order_no");
    }

    /** A saved order handed in and paid from the balance, as the order list does it: waiting for a rider. */
    private String publishedOrder(Store.Account account) {
        String no = savedOrder("13800000009", "0");
        String key = AppUtils.PrefsHelper.getString("key", "");
        Driver.post(paths()[1], "access_token", key, "order_data", String.valueOf(order(no).id));
        account.balance += 6;
        Driver.post(paths()[2], "access_token", key, "payment_id", "1");
        return no;
    }

    private static String coupon(Store.Account account) {
        return String.valueOf(Driver.backend().store.addCoupon(account, "满5减2", 2, 5, System.currentTimeMillis() / 1000 + 86400).id);
    }

    protected static Store.Order order(String no) {
        return Driver.backend().store.order(no);
    }

    @Test
    public void reorderSaveSubmitAndPay() {
        Store.Account account = user();
        String past = savedOrder("13800000009", "0");
        driver.launch(new Intent(RuntimeEnvironment.getApplication(), screens().get(0)).putExtra("order_no", past));
        assertTrue(driver.texts().containsAll(List.of("老王餐馆   " + account.phone, "静安寺", "张三", "2.8公里", "6.00")));
        driver.click(R.id.tv_save_order);
        assertEquals("保存订单成功", driver.toast());
        assertEquals(screens().get(1), driver.current().getClass());
        Store.Order saved = order(String.valueOf(Long.parseLong(past) + 1));
        assertEquals("[121.4737,31.2304]", saved.get("start_location"));
        assertEquals("张三", saved.get("end_linkman"));

        // The saved orders are listed under 订单; 确认发单 hands in the ticked ones.
        assertTrue(driver.texts().contains("张三  13800000009"));
        driver.clickIn(R.id.fl_content, R.id.tv_confirm_help);
        assertEquals("请先勾选订单", driver.toast());
        driver.clickInRow(R.id.recycler_view, 0, R.id.ll_item);
        driver.clickIn(R.id.fl_content, R.id.tv_confirm_help);
        assertTrue(order(past).submitted);

        // Paying the handed-in batch from the balance publishes it.
        account.balance = 20;
        driver.click(R.id.tv_topay);
        assertTrue(driver.texts().containsAll(List.of("6.0", "1单", "余额支付")));
        driver.click(R.id.tv_comfirm_pay);
        assertEquals("您的订单支付完成!", driver.toast());
        assertEquals(Store.PUBLISHED, order(past).state);
        assertEquals(14.0, account.balance, 0.001);
        assertTrue(driver.texts().contains(past));
        assertEquals(Store.UNPAID, saved.state);
    }

    /** Two saved orders ticked one by one are handed in and paid as one batch. */
    @Test
    public void twoTickedOrdersArePaidInOneBatch() {
        Store.Account account = user();
        String first = savedOrder("13800000009", "0");
        String second = savedOrder("13800000008", "0");
        driver.launch(screens().get(1));
        driver.clickInRow(R.id.recycler_view, 0, R.id.ll_item);
        driver.clickInRow(R.id.recycler_view, 1, R.id.ll_item);
        driver.clickIn(R.id.fl_content, R.id.tv_confirm_help);
        account.balance = 20;
        driver.click(R.id.tv_topay);
        assertTrue(driver.texts().containsAll(List.of("12.0", "2单")));
        driver.click(R.id.tv_comfirm_pay);
        assertEquals(Store.PUBLISHED, order(first).state);
        assertEquals(Store.PUBLISHED, order(second).state);
    }

    @Test
    public void payWithoutBalanceAndDeleteSavedOrder() {
        Store.Account account = user();
        String no = savedOrder("13800000009", "0");
        String other = savedOrder("13800000008", "0");
        driver.launch(screens().get(1));
        driver.clickInRow(R.id.recycler_view, 0, R.id.ll_item);
        driver.clickIn(R.id.fl_content, R.id.tv_confirm_help);
        // Without balance the dialog offers WeChat, which never completes here.
        driver.click(R.id.tv_topay);
        assertTrue(driver.view(R.id.tv_nobanlance).isShown());
        driver.click(R.id.tv_comfirm_pay);
        assertEquals(Store.UNPAID, order(no).state);
        assertEquals(0.0, account.balance, 0.001);

        driver.click(R.id.tv_order);
        driver.clickInRow(R.id.recycler_view, 0, R.id.ll_delete);
        driver.click(R.id.tv_cancel);
        assertEquals("删除订单成功", driver.toast());
        assertTrue(order(other).deleted);
    }

    @Test
    public void editSavedOrder() throws InterruptedException {
        Store.Account account = user();
        // The edit screen colours the coupon line with a hidden colour when there is no coupon
        // (Color.parseColor("") throws), so only orders with a coupon can be edited.
        String no = savedOrder("13800000009", coupon(account));
        String shortPhone = savedOrder("1380000", coupon(account));
        driver.launch(screens().get(1));

        driver.clickInRow(R.id.recycler_view, 0, R.id.ll_group);
        assertEquals(screens().get(2), driver.current().getClass());
        assertTrue(driver.texts().containsAll(List.of("张三", "13800000009")));
        driver.type(R.id.et_content, "两份盒饭");
        driver.click(R.id.tv_save_order);
        assertEquals("更新订单成功", driver.toast());
        assertEquals(screens().get(1), driver.current().getClass());
        assertEquals("两份盒饭", order(no).get("content"));
        assertEquals("[121.4453,31.2235]", order(no).get("end_location"));

        // Saving waits out the one-second guard against double taps.
        Thread.sleep(1100);
        driver.clickInRow(R.id.recycler_view, 1, R.id.ll_group);
        driver.click(R.id.tv_save_order);
        assertEquals("收货人电话不能小于11位", driver.toast());
        assertEquals("盒饭", order(shortPhone).get("content"));

        // Without the camera permission the photo button asks for it, here and on the create screen.
        driver.click(R.id.rl_take_photo);
        assertEquals(List.of(Manifest.permission.CAMERA), List.of(shadowOf(driver.current()).getLastRequestedPermission().requestedPermissions));
        driver.launch(screens().get(0));
        driver.click(R.id.rl_take_photo);
        assertEquals(List.of(Manifest.permission.CAMERA), List.of(shadowOf(driver.current()).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void trackCancelAndReorder() {
        Store.Account account = user();
        String no = publishedOrder(account);
        driver.launch(screens().get(1));
        driver.click(R.id.txt_issue);
        driver.clickInRow(R.id.recycler_view, 0, R.id.ll_item);
        assertEquals(screens().get(3), driver.current().getClass());
        assertTrue(driver.texts().containsAll(List.of(no, "人民广场")));
        // A tip of 5 is paid from the balance; cancelling gives back the price and the tip.
        account.balance = 10;
        driver.click(R.id.rl_work_order_add_tip);
        driver.click(R.id.tv_tip_five);
        driver.click(R.id.tv_commit);
        assertEquals(5.0, order(no).tip, 0.001);
        assertEquals(5.0, account.balance, 0.001);
        // The tip-paid broadcast shows the order's new amount from the tip's reply.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("DISPATCH_SENDORDER_WX"));
        driver.waitFor(600);
        assertEquals("11.00", driver.text(R.id.tv_order_money));
        driver.click(R.id.tv_cancel_order);
        driver.click(R.id.tv_right);
        assertEquals(Store.CANCELLED, order(no).state);
        assertEquals(16.0, account.balance, 0.001);

        // The cancelled order is among the ended ones; 再来一单 opens the form filled from it.
        driver.click(R.id.txt_cancel);
        driver.waitFor(1000);
        driver.clickInRow(R.id.recycler_view, 0, R.id.ll_item);
        assertEquals(screens().get(4), driver.current().getClass());
        // The order has no photo: tapping the photo opens nothing.
        driver.click(R.id.img_photo);
        assertEquals(screens().get(4), driver.current().getClass());
        driver.click(R.id.tv_again);
        assertEquals(screens().get(0), driver.current().getClass());
        assertTrue(driver.texts().containsAll(List.of("静安寺", "张三", "13800000009")));
    }

    /** Without the call permission the call buttons ask for it: the rider's on the task, the service's on the cancelled order. */
    @Test
    public void callButtonsAskForCallPermission() {
        Store.Account account = user();
        String no = publishedOrder(account);
        Store store = Driver.backend().store;
        store.take(no, store.addRider("李骑手", "13700000001", "[121.47,31.23]"));
        driver.launch(new Intent(RuntimeEnvironment.getApplication(), screens().get(3)).putExtra("orderid", no));
        driver.click(R.id.ll_shop_mobile);
        assertEquals(List.of(Manifest.permission.CALL_PHONE), List.of(shadowOf(driver.current()).getLastRequestedPermission().requestedPermissions));
        order(no).state = Store.CANCELLED;
        AppUtils.PrefsHelper.putString("service_tel", "4000000000");
        driver.launch(new Intent(RuntimeEnvironment.getApplication(), screens().get(4)).putExtra("orderid", no));
        driver.click(R.id.ll_service);
        assertEquals(List.of(Manifest.permission.CALL_PHONE), List.of(shadowOf(driver.current()).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void confirmDeliveredOrder() {
        Store.Account account = user();
        String no = publishedOrder(account);
        Store store = Driver.backend().store;
        store.take(no, store.addRider("李骑手", "13700000001", "[121.47,31.23]"));
        store.deliver(no);
        driver.launch(screens().get(1));
        driver.click(R.id.txt_finish);
        driver.waitFor(1000);
        driver.clickInRow(R.id.recycler_view, 0, R.id.btn_pay);
        driver.click(R.id.btn_yes);
        assertEquals(Store.FINISHED, order(no).state);

        // A finished order is among the ended ones and opens its detail page.
        driver.click(R.id.txt_cancel);
        driver.waitFor(1000);
        driver.clickInRow(R.id.recycler_view, 0, R.id.ll_item);
        assertEquals(screens().get(5), driver.current().getClass());
        assertTrue(driver.texts().contains(no));
    }
}
