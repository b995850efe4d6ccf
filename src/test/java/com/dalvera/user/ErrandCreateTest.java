package com.dalvera.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.dalvera.user.activity.OrderIndexActivity;
import com.dalvera.user.activity.dispatchOrder.HelpBuyActivity;
import com.dalvera.user.activity.dispatchOrder.HelpBuyOrderTaskActivity;
import com.dalvera.user.activity.dispatchOrder.HelpGetActivity;
import com.dalvera.user.activity.dispatchOrder.HelpGetOrderTaskActivity;
import com.dalvera.user.activity.dispatchOrder.HelpSendActivity;
import com.dalvera.user.activity.dispatchOrder.HelpSendOrderTaskActivity;
import com.dalvera.user.activity.dispatchOrder.HelpWorkActivity;
import com.dalvera.user.activity.dispatchOrder.UserWorkOrderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.Store;

/**
 * J19–J22: help-buy, help-send, help-get and help-work orders created on their screens and paid
 * from the balance. The home tabs that open these screens can't be shown (LegworkActivity's tab
 * colours are hidden strings), so each screen starts with the extras its tab or "order again"
 * button gives it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class ErrandCreateTest {

    private final Driver driver = new Driver();

    /** A logged-in user with the given balance and, when home is true, a default address. */
    static Store.Account user(Driver driver, String phone, double balance, boolean home) {
        Store.Account account = driver.login(phone);
        account.balance = balance;
        if (home) {
            address(account, "王敏", "人民广场", "3号楼101", "[121.4800,31.2400]", "1");
        }
        return account;
    }

    static void address(Store.Account account, String name, String address, String door, String location,
                        String isDefault) {
        Driver.post("user-address/add-address", "access_token", account.token, "linkman", name,
                "mobile", "13911112222", "address", address, "sub_address", door, "location", location,
                "city", "上海市", "city_id", "95", "is_default", isDefault);
    }

    /** The newest order of the account, or null. */
    static Store.Order lastOrder(Store.Account account) {
        Store.Order last = null;
        for (Store.Order o : Driver.backend().store.orders.values()) {
            if (o.owner == account) {
                last = o;
            }
        }
        return last;
    }

    private static Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    @Test
    public void helpBuyIsCreatedAndPaidFromTheBalance() {
        Store.Account account = user(driver, "13800000101", 100, true);
        driver.launch(intent(HelpBuyActivity.class).putExtra("position", 1));
        driver.pause();
        driver.click(R.id.tv_confirm_help);
        driver.click(R.id.tv_ye);

        assertEquals(HelpBuyOrderTaskActivity.class, driver.current().getClass());
        Store.Order order = lastOrder(account);
        assertEquals("errand-buy", order.kind);
        assertEquals("买药", order.get("content"));
        assertEquals("人民广场-3号楼101", order.get("end_address"));
        assertEquals(Store.PUBLISHED, order.state);
        assertEquals(100 - order.amount(), account.balance, 0.001);
    }

    @Test
    public void helpBuyNeedsGoodsAndEnoughBalance() {
        Store.Account account = user(driver, "13800000102", 5, true);
        driver.launch(HelpBuyActivity.class);
        driver.pause();
        driver.click(R.id.tv_confirm_help);
        assertEquals("请输入要购买的商品类型", driver.toast());
        assertNull(lastOrder(account));

        driver.type(R.id.tv_whatbuy_help, "两盒牛奶");
        driver.pause();
        driver.click(R.id.tv_confirm_help);
        driver.click(R.id.tv_ye);
        assertEquals(OrderIndexActivity.class, driver.current().getClass());
        assertEquals(Store.UNPAID, lastOrder(account).state);
        assertEquals(5, account.balance, 0.001);
    }

    @Test
    public void helpSendIsCreatedToASavedAddressAndPaid() {
        Store.Account account = user(driver, "13800000103", 100, true);
        address(account, "李雷", "陆家嘴", "8号楼", "[121.5000,31.2400]", "0");
        driver.launch(intent(HelpSendActivity.class).putExtra("position", 0));
        driver.click(R.id.ll_default_2);
        driver.clickText("陆家嘴", "选择");
        assertEquals("陆家嘴-8号楼", driver.<android.widget.TextView>view(R.id.tv_receive_address).getText().toString());
        assertEquals("8.00", driver.<android.widget.TextView>view(R.id.tv_needpay_send).getText().toString());

        driver.pause();
        driver.click(R.id.tv_confirm_send);
        driver.click(R.id.tv_ye);

        assertEquals(HelpSendOrderTaskActivity.class, driver.current().getClass());
        Store.Order order = lastOrder(account);
        assertEquals("errand-send", order.kind);
        assertEquals("文件", order.get("content"));
        assertEquals("人民广场-3号楼101", order.get("start_address"));
        assertEquals("陆家嘴-8号楼", order.get("end_address"));
        assertEquals(Store.PUBLISHED, order.state);
        assertEquals(92, account.balance, 0.001);
    }

    @Test
    public void helpSendNeedsGoodsAReceiverAndEnoughBalance() {
        Store.Account account = user(driver, "13800000104", 0, true);
        address(account, "李雷", "陆家嘴", "8号楼", "[121.5000,31.2400]", "0");
        driver.launch(HelpSendActivity.class);
        driver.pause();
        driver.click(R.id.tv_confirm_send);
        assertEquals("请填写物品名称和数量", driver.toast());

        driver.type(R.id.tv_whatsend_help, "一份合同");
        driver.pause();
        driver.click(R.id.tv_confirm_send);
        assertEquals("请填写收货地址", driver.toast());
        assertNull(lastOrder(account));

        driver.click(R.id.ll_default_2);
        driver.clickText("陆家嘴", "选择");
        driver.pause();
        driver.click(R.id.tv_confirm_send);
        driver.click(R.id.tv_ye);
        assertEquals(OrderIndexActivity.class, driver.current().getClass());
        assertEquals(Store.UNPAID, lastOrder(account).state);
    }

    @Test
    public void helpGetCopiesAnEarlierOrderNeedsACategoryAndIsPaid() {
        Store.Account account = user(driver, "13800000105", 100, true);
        String earlier = Driver.post("errand-send/create20", "access_token", account.token, "content", "文件",
                "start_location", "[121.4800,31.2400]", "start_address", "人民广场-3号楼101",
                "start_linkman", "王敏", "start_mobile", "13911112222", "end_location", "[121.5000,31.2400]",
                "end_address", "陆家嘴-8号楼", "end_linkman", "李雷", "end_mobile", "13922223333")
                .getJSONObject("data").getString("order_no");
        driver.launch(intent(HelpGetActivity.class).putExtra("order_no", earlier));
        driver.pause();
        driver.click(R.id.tv_confirm_send);
        assertEquals("请选择要取的商品类型", driver.toast());

        driver.clickText("钥匙", "选择类型");
        driver.pause();
        driver.click(R.id.tv_confirm_send);
        driver.click(R.id.tv_ye);

        assertEquals(HelpGetOrderTaskActivity.class, driver.current().getClass());
        Store.Order order = lastOrder(account);
        assertEquals("errand-take", order.kind);
        assertEquals("钥匙", order.get("content"));
        assertEquals("人民广场-3号楼101", order.get("start_address"));
        assertEquals(Store.PUBLISHED, order.state);
        assertEquals(100 - order.amount(), account.balance, 0.001);
    }

    @Test
    public void helpWorkIsCreatedAtTheDefaultAddressAndPaid() {
        Store.Account account = user(driver, "13800000106", 100, true);
        driver.launch(intent(HelpWorkActivity.class).putExtra("position", 0));
        driver.pause();
        driver.click(R.id.tv_confirm_help);
        driver.click(R.id.tv_ye);

        assertEquals(UserWorkOrderActivity.class, driver.current().getClass());
        Store.Order order = lastOrder(account);
        assertEquals("errand-do", order.kind);
        assertEquals("排队", order.get("content"));
        assertEquals("[121.4800,31.2400]", order.get("start_location"));
        assertEquals(Store.PUBLISHED, order.state);
        assertEquals(70, account.balance, 0.001);
    }

    @Test
    public void helpWorkNeedsAServiceAddress() {
        Store.Account account = user(driver, "13800000107", 100, false);
        driver.launch(intent(HelpWorkActivity.class).putExtra("position", 0));
        driver.pause();
        driver.click(R.id.tv_confirm_help);
        assertEquals("请选择服务地址", driver.toast());
        assertNull(lastOrder(account));
    }
}
