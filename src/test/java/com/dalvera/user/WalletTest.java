/*
 * Tests the money screens: topping up the user balance, the wallet's balance and bill views, and
 * the merchant and major wallets with their recharge screens. Recharge tests check the
 * typed-amount rules (agreement first, a valid number, multiples of 10, from 10 to 10000). They
 * also count the pay requests logged under the WXAPI tag, because a recharge never reaches the
 * balance here. Bill tests first pay an 8.00 help-buy order from a balance of 100. They then read
 * the totals, the bill rows, the bill detail and the type filter. Recharge packages are added to
 * the shared store per test and cleared after each test.
 */
package com.dalvera.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.dalvera.user.activity.BizWalletActivity;
import com.dalvera.user.activity.GalraNix.BizBillDetailActivity;
import com.dalvera.user.activity.GalraNix.GalraNixIncomeDetailActivity;
import com.dalvera.user.activity.GalraNix.GalraNixRechargeActivity;
import com.dalvera.user.activity.RechargeBalanceActivity;
import com.dalvera.user.activity.WalletActivity;
import com.dalvera.user.activity.majorclient.MajorRechargeActivity;
import com.dalvera.user.activity.majorclient.MajorWalletActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import backend.Store;

/** User recharge, balance and bills, merchant recharge, major recharge and wallet. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    private final Driver driver = new Driver();

    @After
    public void noPackages() {
        // Packages added by a test are removed, so the next test's recharge screens show only what
        // that test adds.
        Driver.backend().store.recharges.clear();
    }

    /** The pay requests handed to WeChat, which the stand-in reports as not installed. */
    private static int wechatPayRequests() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WXAPI")) {
            // Only messages that mention PayReq are counted. The count grows through the test,
            // which is why one test expects 1 and then 2.
            count += item.msg.contains("PayReq") ? 1 : 0;
        }
        return count;
    }

    /** Makes a help-buy order of 8.00 as the app posts it and pays it from a balance of 100; its number. */
    static String paidOrder(Store.Account me) {
        // A balance of 100 means the 8.00 payment leaves 92.00, as the wallet shows.
        me.balance = 100;
        // The order's content 买药 later shows as the bill's order type.
        String order = Driver.post("errand-buy/create20", "access_token", me.token, "content", "买药",
                "start_location", "[121.4737,31.2304]", "end_location", "[121.4737,31.2304]")
                .getJSONObject("data").getString("order_no");
        Driver.post("errand-buy/pre-payment20", "access_token", me.token, "order_no", order, "payment_id", "1");
        return order;
    }

    /**
     * A refused amount must show the message and also empty the field, so the next typed amount
     * starts from blank.
     */
    private void assertTypedAmountRefused(int editId, int confirmId, String amount, String message) {
        driver.type(editId, amount);
        driver.click(confirmId);
        assertEquals(message, driver.toast());
        assertEquals("", driver.text(editId));
    }

    @Test
    public void rechargeTypedAmountNeverCompletes() {
        Store.Account me = driver.login();
        driver.launch(RechargeBalanceActivity.class);
        driver.type(R.id.edit_other_money, "50");
        driver.click(R.id.tv_comfirm);
        // A valid 50 is still stopped until the recharge agreement (ll_read_rule) is accepted.
        assertEquals("请先阅读并且同意《充值协议》", driver.toast());

        driver.click(R.id.ll_read_rule);
        driver.type(R.id.edit_other_money, "");
        driver.click(R.id.tv_comfirm);
        // An empty field is rejected as an invalid amount before any range check.
        assertEquals("请输入正确金额!", driver.toast());
        // 25 is not a multiple of 10.
        assertTypedAmountRefused(R.id.edit_other_money, R.id.tv_comfirm, "25", "请输入10的整数倍金额!");
        // 0 is a multiple of 10 but below the 10 minimum.
        assertTypedAmountRefused(R.id.edit_other_money, R.id.tv_comfirm, "0", "最低金额为10元!");
        // 10010 is a multiple of 10, so only the 10000 maximum rejects it.
        assertTypedAmountRefused(R.id.edit_other_money, R.id.tv_comfirm, "10010", "最高金额为10000元!");

        driver.type(R.id.edit_other_money, "50");
        driver.click(R.id.tv_comfirm);
        List<String> texts = driver.texts();
        // The payment sheet for a top-up offers Alipay and WeChat but never the balance itself.
        assertTrue(texts.toString(), texts.containsAll(List.of("支付宝支付", "微信支付")));
        assertFalse(texts.contains("余额支付"));
        driver.click(R.id.tv_zfb);
        assertEquals("支付失败!", driver.toast());

        driver.click(R.id.tv_comfirm);
        driver.click(R.id.tv_wx);
        // WeChat gets exactly one pay request; the screen stays open and nothing is credited or
        // billed.
        assertEquals(1, wechatPayRequests());
        assertEquals(RechargeBalanceActivity.class, driver.current().getClass());
        assertEquals(0, me.balance, 0);
        assertTrue(me.bills.isEmpty());
    }

    @Test
    public void rechargePackageGoesByItsId() {
        // In this package row, 100 shows as 100元 and fills the amount, 送10元 fills the coupon text,
        // and the last field is listed as the package title.
        Driver.backend().store.recharges.add(new String[] {"1", "100", "送10元", "充100元送10元"});
        driver.login();
        driver.launch(RechargeBalanceActivity.class);
        assertTrue(driver.texts().containsAll(List.of("100元", "充100元送10元", "其他金额")));
        // The first package is preselected, which puts its amount in the edit field.
        assertEquals("100", driver.text(R.id.edit_other_money));
        assertEquals("送10元", driver.text(R.id.tv_user_coupon));

        driver.click(R.id.ll_read_rule);
        driver.click(R.id.tv_comfirm);
        driver.click(R.id.tv_zfb);
        assertEquals("支付失败!", driver.toast());

        // Row 1, after the single package, is the 其他金额 entry; choosing it clears the amount field
        // and makes it editable.
        driver.clickInRow(R.id.my_recyclerv, 1, R.id.ll_item);
        assertEquals("", driver.text(R.id.edit_other_money));
        assertTrue(driver.view(R.id.edit_other_money).isEnabled());
        // 5 fails the multiple-of-10 rule before the minimum is checked.
        assertTypedAmountRefused(R.id.edit_other_money, R.id.tv_comfirm, "5", "请输入10的整数倍金额!");
    }

    @Test
    public void walletShowsBalanceAndBills() {
        String order = paidOrder(driver.login());

        driver.launch(WalletActivity.class);
        // 100 − 8 = 92.00 remains; 8.00 is counted as spending and nothing as income.
        assertEquals("92.00", driver.text(R.id.tv_ye));
        assertEquals("0.00", driver.text(R.id.tv_income));
        assertEquals("8.00", driver.text(R.id.tv_expand));
        assertEquals("暂无优惠信息", driver.text(R.id.tv_content));

        driver.click(R.id.tv_bill);
        assertEquals(GalraNixIncomeDetailActivity.class, driver.current().getClass());
        assertTrue(driver.texts().containsAll(List.of("订单支付", "-8.00")));
        assertEquals("8.00", driver.text(R.id.tv_expand_total));

        // The only bill is the order payment, so row 0 opens its detail.
        driver.clickInRow(R.id.recycler_view, 0, R.id.ll_item);
        assertEquals(BizBillDetailActivity.class, driver.current().getClass());
        assertEquals("订单支付", driver.text(R.id.tv_type));
        assertEquals("-8.00", driver.text(R.id.tv_money));
        assertEquals("支出", driver.text(R.id.tv_deal_type));
        assertEquals(order, driver.text(R.id.tv_order_no));
        assertEquals("买药", driver.text(R.id.tv_order_type));
        assertEquals("￥ 8.00", driver.text(R.id.tv_pay_money));
    }

    @Test
    public void billsFilteredToIncomeShowNone() {
        paidOrder(driver.login());
        driver.launch(GalraNixIncomeDetailActivity.class);
        assertEquals(View.VISIBLE, driver.view(R.id.recycler_view).getVisibility());

        driver.click(R.id.ll_expand);
        // Row 1 of the type popup is the income filter, as the 收入 label below confirms.
        Driver.row(driver.popup().findViewById(R.id.type_popup_window_recycler), 1)
                .findViewById(R.id.type_popup_text).performClick();
        driver.settle();
        assertEquals("收入", driver.text(R.id.tv_expand));
        // The only bill is an 8.00 expense, so filtering to income hides the list and shows the
        // no-data view.
        assertEquals(View.GONE, driver.view(R.id.recycler_view).getVisibility());
        assertEquals(View.VISIBLE, driver.view(R.id.rl_nodata).getVisibility());
    }

    /**
     * The wallet screen shows the balance; its recharge screen sends the listed package, then a
     * typed amount, to WeChat, and the balance stays.
     */
    private void walletRechargesByWechat(Store.Account me, Class<? extends Activity> wallet,
                                         Class<? extends Activity> recharge) {
        Driver.backend().store.recharges.add(new String[] {"1", "100", "送10元", "充100元送10元"});
        // Starting at 20 lets the final check show that neither WeChat request credited anything.
        me.balance = 20;
        driver.launch(wallet);
        assertEquals("20.00", driver.text(R.id.tv_ye));
        assertEquals("暂无优惠信息", driver.text(R.id.tv_content));

        driver.click(R.id.btn_recharge);
        assertEquals(recharge, driver.current().getClass());
        assertTrue(driver.texts().containsAll(List.of("100元", "其他金额")));
        driver.click(R.id.ll_read_rule);
        // Confirming with the preselected package puts its 100 on the pay sheet.
        driver.click(R.id.tv_comfirm);
        assertEquals("100", driver.text(R.id.tv_money));
        driver.click(R.id.tv_comfirm_pay);
        assertEquals(1, wechatPayRequests());

        driver.clickInRow(R.id.my_recyclerv, 1, R.id.ll_item);
        // 0 is below the 10 minimum.
        assertTypedAmountRefused(R.id.edit_other_money, R.id.tv_comfirm, "0", "最低金额为10元!");
        // 20000 is above the 10000 maximum.
        assertTypedAmountRefused(R.id.edit_other_money, R.id.tv_comfirm, "20000", "最高金额为10000元!");
        driver.type(R.id.edit_other_money, "50");
        driver.click(R.id.tv_comfirm);
        assertEquals("50", driver.text(R.id.tv_money));
        driver.click(R.id.tv_comfirm_pay);
        // The second request adds to the first, so the count is now 2.
        assertEquals(2, wechatPayRequests());
        assertEquals(recharge, driver.current().getClass());
        assertEquals(20, me.balance, 0);
    }

    @Test
    public void merchantWalletAndRecharge() {
        Store.Account me = driver.login();
        // The biz flag on the store account is set before the merchant wallet is launched.
        me.biz = true;
        walletRechargesByWechat(me, BizWalletActivity.class, GalraNixRechargeActivity.class);
    }

    @Test
    public void majorWalletAndRecharge() {
        Store.Account me = driver.login();
        // The major flag is set before the major wallet is launched.
        me.major = true;
        walletRechargesByWechat(me, MajorWalletActivity.class, MajorRechargeActivity.class);
    }

    @Test
    public void rechargeTypedPointAloneIsRefused() {
        driver.login();
        driver.launch(RechargeBalanceActivity.class);
        driver.click(R.id.ll_read_rule);
        // A lone point is not a number, so it gets the invalid-amount message instead of the
        // multiple-of-10 one.
        assertTypedAmountRefused(R.id.edit_other_money, R.id.tv_comfirm, ".", "请输入正确金额!");
    }

    @Test
    public void billsKeepTheirDateHeaderAfterAReload() {
        paidOrder(driver.login());
        driver.launch(GalraNixIncomeDetailActivity.class);
        // rl_display in the first row holds the date header.
        assertEquals(View.VISIBLE, driver.row(R.id.recycler_view, 0).findViewById(R.id.rl_display).getVisibility());

        driver.click(R.id.ll_expand);
        // Row 0 of the popup is 全部, which reloads all bills.
        Driver.row(driver.popup().findViewById(R.id.type_popup_window_recycler), 0)
                .findViewById(R.id.type_popup_text).performClick();
        driver.settle();
        assertEquals("全部", driver.text(R.id.tv_expand));
        assertEquals(View.VISIBLE, driver.row(R.id.recycler_view, 0).findViewById(R.id.rl_display).getVisibility());
    }
}
