/*
 * Tests the screens that order forms open for details: the address editor, location and city
 * search, the weight-and-volume form and the price breakdown. Each test reaches its screen from a
 * real form where it can, using ErrandCreateTest's helpers for a logged-in user with saved
 * addresses, and checks toasts, shown text and what lands in the Store.
 */
package com.dalvera.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.dalvera.user.activity.CollectionWorkDetailActivity;
import com.dalvera.user.activity.GetAddressActivity;
import com.dalvera.user.activity.GetLocationActivity;
import com.dalvera.user.activity.PriceDetailActivity;
import com.dalvera.user.activity.SetObjectActivity;
import com.dalvera.user.activity.dispatchOrder.HelpBuyActivity;
import com.dalvera.user.activity.dispatchOrder.HelpSendActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.Store;

/** The order-form helpers, opened from the order screens that use them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class FormHelpersTest {

    private final Driver driver = new Driver();

    /** A user with a default address and a saved one at 陆家嘴, on the help-buy receiver's form. */
    private Store.Account openGetAddress(String phone) {
        Store.Account account = ErrandCreateTest.user(driver, phone, 100, true);
        ErrandCreateTest.address(account, "李雷", "陆家嘴", "8号楼", "[121.5,31.24]", "0");
        // Launched without extras; tapping the receiver row opens the address editor.
        driver.launch(HelpBuyActivity.class);
        driver.click(R.id.ll_receive_address);
        assertEquals(GetAddressActivity.class, driver.current().getClass());
        return account;
    }

    @Test
    public void getAddressChecksTheContactAndSavesAPickedPlace() {
        Store.Account account = openGetAddress("15700000201");
        // Submitting checks the contact name first, then an 11-digit mobile; a seven-digit number
        // is refused.
        driver.type(R.id.et_receive_name, "");
        assertEquals("请输入联系人", driver.toastOf(R.id.tv_submit));
        driver.type(R.id.et_receive_name, "韩梅梅");
        driver.type(R.id.et_receive_mobile, "1391111");
        assertEquals("手机号不能小于11位!", driver.toastOf(R.id.tv_submit));
        // rl_plus refuses to save while no place has been picked.
        assertEquals("请输入地址！", driver.toastOf(R.id.rl_plus));

        driver.click(R.id.tv_location_show);
        driver.type(R.id.et_location_show, "陆家");
        // settle lets the search results load before the first row is picked; picking it returns
        // to the editor with the place's name shown.
        driver.settle();
        driver.clickRow(R.id.mListView, 0);
        assertEquals(GetAddressActivity.class, driver.current().getClass());
        assertEquals("陆家嘴", driver.text(R.id.tv_location_show));

        driver.type(R.id.et_address_show, "9号楼");
        driver.type(R.id.et_receive_mobile, "13933334444");
        assertEquals("添加成功", driver.toastOf(R.id.rl_plus));
        // The new entry is the last one in account.addresses, and it holds the picked place, the
        // typed door and contact, and the place's location string.
        Store.Address saved = account.addresses.get(account.addresses.size() - 1);
        assertEquals("陆家嘴 9号楼 韩梅梅 13933334444 [121.5,31.24]",
                saved.address + " " + saved.subAddress + " " + saved.linkman + " " + saved.mobile + " " + saved.location);
    }

    @Test
    public void getLocationSearchesInAHotCityAndShowsWhenNothingMatches() {
        // Adds a hot city so the city list has a known first row; picking it shows the name as
        // 杭州市.
        Driver.backend().store.hotCities.add("杭州");
        openGetAddress("15700000202");
        driver.click(R.id.tv_location_show);
        assertEquals(GetLocationActivity.class, driver.current().getClass());
        driver.click(R.id.tv_select_city);
        driver.clickRow(R.id.city_listview, 0);
        assertEquals(GetLocationActivity.class, driver.current().getClass());
        assertEquals("杭州市", driver.text(R.id.tv_select_city));

        driver.type(R.id.et_location_show, "没有这个地方");
        driver.settle();
        // A search with no match shows the empty message and hides the result list.
        assertEquals(View.VISIBLE, driver.view(R.id.tv_none_result).getVisibility());
        assertEquals(View.GONE, driver.view(R.id.mListView).getVisibility());
    }

    @Test
    public void weightAndVolumeAreCheckedRepriceTheOrderAndShowInThePriceDetail() {
        Store.Account account = ErrandCreateTest.user(driver, "15700000203", 100, true);
        ErrandCreateTest.address(account, "李雷", "陆家嘴", "8号楼", "[121.5,31.24]", "0");
        driver.launch(new Intent(RuntimeEnvironment.getApplication(), HelpSendActivity.class).putExtra("position", 0));
        driver.click(R.id.ll_default_2);
        driver.clickText("陆家嘴", "选择");
        assertEquals("8.00", driver.text(R.id.tv_needpay_send));

        driver.click(R.id.ll_set_object);
        assertEquals(SetObjectActivity.class, driver.current().getClass());
        // The weight form states that the first 5 kg are free.
        assertTrue(driver.texts().contains("5公斤内免费"));
        driver.type(R.id.et_input_weight, "10");
        // Validation order: a weight with no volume is refused first, then a weight over 25 kg,
        // then a volume over 3 m³; 30 kg with volume 1 hits the weight limit.
        assertEquals("输入体积", driver.toastOf(R.id.btn_confirm));
        driver.type(R.id.et_input_weight, "30");
        driver.type(R.id.et_input_bulk, "1");
        assertEquals("重量不能超过25kg!", driver.toastOf(R.id.btn_confirm));
        driver.type(R.id.et_input_weight, "10");
        driver.type(R.id.et_input_bulk, "4");
        assertEquals("体积不能超过3m³!", driver.toastOf(R.id.btn_confirm));
        driver.type(R.id.et_input_bulk, "1");
        driver.click(R.id.btn_confirm);

        assertEquals(HelpSendActivity.class, driver.current().getClass());
        assertEquals("10kg 1m³", driver.text(R.id.tv_wb));
        // Worked price: the 8.00 route price plus 5.00 for 10 kg gives 13.00, which the price
        // detail splits into its base and weight parts.
        assertEquals("13.00", driver.text(R.id.tv_needpay_send));

        driver.click(R.id.tv_price_detail);
        assertEquals(PriceDetailActivity.class, driver.current().getClass());
        assertEquals("(3公里内)", driver.text(R.id.tv_qibu));
        assertEquals("8.0", driver.text(R.id.tv_qibu_price));
        assertEquals("5.00", driver.text(R.id.tv_weight_price));
        assertEquals("13.00", driver.text(R.id.tv_allprice));
        // top_rule opens the pricing rules page.
        driver.click(R.id.top_rule);
        assertEquals(CollectionWorkDetailActivity.class, driver.current().getClass());
    }

    @Test
    public void weightKeepsOneDecimalAndVolumeThree() {
        driver.launch(SetObjectActivity.class);
        driver.type(R.id.et_input_weight, "2.55");
        // Extra digits are cut rather than rounded: 2.55 keeps one decimal as 2.5, where rounding
        // half up would give 2.6, and 0.1255 keeps three as 0.125.
        assertEquals("2.5", driver.text(R.id.et_input_weight));
        driver.type(R.id.et_input_bulk, "0.1255");
        assertEquals("0.125", driver.text(R.id.et_input_bulk));
    }
}
