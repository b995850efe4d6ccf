package com.dalvera.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.dalvera.user.activity.BizUserLeftActivity;
import com.dalvera.user.activity.GalraNixCreateOrder;
import com.dalvera.user.activity.GalraNixOrderActivity;
import com.dalvera.user.activity.GalraNixUpdateOrder;
import com.dalvera.user.activity.GalraNix.ApplyBizActivity;
import com.dalvera.user.activity.GalraNix.ApplyingGalraNixActivity;
import com.dalvera.user.activity.GalraNix.BizLekActivity;
import com.dalvera.user.activity.GalraNix.GalraNixInfoActivity;
import com.dalvera.user.activity.GalraNix.GalraNixInstallActivity;
import com.dalvera.user.activity.GalraNix.GalraNixOneKeyCancelActivity;
import com.dalvera.user.activity.GalraNix.GalraNixOrderTaskActivity;
import com.dalvera.user.activity.GalraNix.WriteBizInfoActivity;
import com.dalvera.user.activity.majorclient.ApplyMajorActivity;
import com.dalvera.user.activity.UserLoginActivity;
import com.dalvera.user.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Store;

/** The merchant ("GalraNix"/"Biz") side: J50–J57 and J59. */
@RunWith(RobolectricTestRunner.class)
public class MerchantTest {

    private final Driver driver = new Driver();

    /** A logged-in merchant whose application the platform passed; the device grants location. */
    private Store.Account merchant() {
        Store.Account account = driver.login();
        account.bizInfo.put("biz_name", "老王餐馆");
        account.bizInfo.put("biz_location", "[121.4737,31.2304]");
        account.bizInfo.put("biz_address", "人民广场");
        account.bizInfo.put("biz_address_ext", "1号");
        account.bizInfo.put("biz_mobile", account.phone);
        account.bizInfo.put("tag_id", "1");
        Driver.backend().store.reviewBiz(account, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return account;
    }

    /** Saves a delivery order to 静安寺 as GalraNixCreateOrder posts it; its order number. */
    private static String savedOrder(String mobile, String cardId) {
        return Driver.post("extra-order/create20", "access_token", AppUtils.PrefsHelper.getString("key", ""),
                "start_linkman", "老王餐馆", "start_location", "[121.4737,31.2304]", "start_address", "人民广场",
                "end_linkman", "张三", "end_mobile", mobile, "end_address", "静安寺", "end_sub_address", "2号楼",
                "end_location", "[121.4453,31.2235]", "weight", "", "bulkd", "", "first_fee", "0", "card_id", cardId,
                "content", "盒饭", "service_time", "2026-12-16  12:00").getJSONObject("data").getString("order_no");
    }

    /** A saved order handed in and paid from the balance, as the order list does it: waiting for a rider. */
    private static String publishedOrder(Store.Account account) {
        String no = savedOrder("13800000009", "0");
        String key = AppUtils.PrefsHelper.getString("key", "");
        Driver.post("extra-order/create-all20", "access_token", key, "order_data", String.valueOf(order(no).id));
        account.balance += 6;
        Driver.post("extra-order/pre-payment20", "access_token", key, "payment_id", "1");
        return no;
    }

    private static String coupon(Store.Account account) {
        return String.valueOf(Driver.backend().store.addCoupon(account, "满5减2", 2, 5, System.currentTimeMillis() / 1000 + 86400).id);
    }

    private static Store.Order order(String no) {
        return Driver.backend().store.order(no);
    }

    @Test
    public void homeSideMenuAndSettings() {
        Store.Account account = merchant();
        account.balance = 88;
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
        driver.current().finish();

        driver.click(R.id.ll_install);
        assertEquals(GalraNixInstallActivity.class, driver.current().getClass());
        driver.click(R.id.ll_shop_data);
        assertEquals(GalraNixInfoActivity.class, driver.current().getClass());
        assertTrue(driver.texts().containsAll(java.util.List.of("老王餐馆", account.phone, "人民广场", "1号")));
        driver.current().finish();
        driver.click(R.id.ll_version);
        assertEquals("已是最新版本", driver.toast());
        driver.click(R.id.btn_exit);
        assertEquals(UserLoginActivity.class, driver.current().getClass());
        assertEquals("", AppUtils.PrefsHelper.getString("key", ""));
    }

    @Test
    public void reorderSaveSubmitAndPay() {
        Store.Account account = merchant();
        String past = savedOrder("13800000009", "0");
        driver.launch(new Intent(RuntimeEnvironment.getApplication(), GalraNixCreateOrder.class).putExtra("order_no", past));
        assertTrue(driver.texts().containsAll(java.util.List.of("静安寺", "张三", "13800000009", "2.8公里", "6.00")));
        driver.click(R.id.tv_save_order);
        assertEquals("保存订单成功", driver.toast());
        assertEquals(GalraNixOrderActivity.class, driver.current().getClass());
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
        assertTrue(driver.texts().containsAll(java.util.List.of("6.0", "1单", "余额支付")));
        driver.click(R.id.tv_comfirm_pay);
        assertEquals("您的订单支付完成!", driver.toast());
        assertEquals(Store.PUBLISHED, order(past).state);
        assertEquals(14.0, account.balance, 0.001);
        assertTrue(driver.texts().contains(past));
        assertEquals(Store.UNPAID, saved.state);
    }

    @Test
    public void payWithoutBalanceAndDeleteSavedOrder() {
        Store.Account account = merchant();
        String no = savedOrder("13800000009", "0");
        String other = savedOrder("13800000008", "0");
        driver.launch(GalraNixOrderActivity.class);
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
    public void trackCancelAndReorder() {
        Store.Account account = merchant();
        String no = publishedOrder(account);
        driver.launch(GalraNixOrderActivity.class);
        driver.click(R.id.txt_issue);
        driver.clickInRow(R.id.recycler_view, 0, R.id.ll_item);
        assertEquals(GalraNixOrderTaskActivity.class, driver.current().getClass());
        assertTrue(driver.texts().containsAll(java.util.List.of(no, "人民广场")));
        // A tip of 5 is paid from the balance; cancelling gives back the price and the tip.
        account.balance = 10;
        driver.click(R.id.rl_work_order_add_tip);
        driver.click(R.id.tv_tip_five);
        driver.click(R.id.tv_commit);
        assertEquals(5.0, order(no).tip, 0.001);
        assertEquals(5.0, account.balance, 0.001);
        driver.click(R.id.tv_cancel_order);
        driver.click(R.id.tv_right);
        assertEquals("取消订单成功", driver.toast());
        assertEquals(Store.CANCELLED, order(no).state);
        assertEquals(16.0, account.balance, 0.001);

        // The cancelled order is under 已取消; 再来一单 opens the form filled from it.
        driver.click(R.id.txt_cancel);
        driver.waitFor(1000);
        driver.clickInRow(R.id.recycler_view, 0, R.id.ll_item);
        assertEquals(GalraNixOneKeyCancelActivity.class, driver.current().getClass());
        driver.click(R.id.tv_again);
        assertEquals(GalraNixCreateOrder.class, driver.current().getClass());
        assertTrue(driver.texts().containsAll(java.util.List.of("静安寺", "张三", "13800000009")));
    }

    @Test
    public void editSavedOrder() throws InterruptedException {
        Store.Account account = merchant();
        // The edit screen colours the coupon line with a hidden colour when there is no coupon
        // (Color.parseColor("") throws), so only orders with a coupon can be edited.
        String no = savedOrder("13800000009", coupon(account));
        String shortPhone = savedOrder("1380000", coupon(account));
        driver.launch(GalraNixOrderActivity.class);

        driver.clickInRow(R.id.recycler_view, 0, R.id.ll_group);
        assertEquals(GalraNixUpdateOrder.class, driver.current().getClass());
        assertTrue(driver.texts().containsAll(java.util.List.of("张三", "13800000009", "静安寺2号楼")));
        driver.type(R.id.et_content, "两份盒饭");
        driver.click(R.id.tv_save_order);
        assertEquals("更新订单成功", driver.toast());
        assertEquals(GalraNixOrderActivity.class, driver.current().getClass());
        assertEquals("两份盒饭", order(no).get("content"));
        assertEquals("[121.4453,31.2235]", order(no).get("end_location"));

        Thread.sleep(1100);
        driver.clickInRow(R.id.recycler_view, 1, R.id.ll_group);
        driver.click(R.id.tv_save_order);
        assertEquals("收货人电话不能小于11位", driver.toast());
        assertEquals("盒饭", order(shortPhone).get("content"));
    }

    @Test
    public void applyToBecomeMerchant() throws Exception {
        Store.Account account = driver.login();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        System.setProperty("amap.location.address", "上海市黄浦区人民广场");
        try {
            driver.launch(ApplyBizActivity.class);
            driver.click(R.id.btn_summit);
            assertEquals(WriteBizInfoActivity.class, driver.current().getClass());
            assertEquals(account.phone, driver.text(R.id.et_phone));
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
            Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(
                    com.dalvera.user.utils.StorageUtils.getFilePath(form, true, "icon"))) {
                android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                        .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
            }
            shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
            driver.settle();
            driver.click(R.id.tv_photo_use);
            driver.click(R.id.btn_summit);
            driver.click(R.id.btn_yes);
            assertEquals(ApplyingGalraNixActivity.class, driver.current().getClass());
            assertEquals(0, account.bizStatus);
            assertEquals("上海市黄浦区人民广场", account.bizInfo.get("biz_address"));
            assertEquals("[121.4737,31.2304]", account.bizInfo.get("biz_location"));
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
}
