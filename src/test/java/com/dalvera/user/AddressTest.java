/*
 * Drives the saved-address screens under Robolectric and checks both what the UI shows and what
 * the backend Store holds for the account. Each test logs in through a Driver and may first seed
 * an address by posting to the add-address path. It then launches a screen, taps and types, and
 * asserts toasts, visible texts, screen changes, result codes and result extras. saveAddress fixes
 * the contact, mobile, sub-address and location, so later assertions can expect exactly those
 * values.
 */
package com.dalvera.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dalvera.user.activity.AddAddressActivity;
import com.dalvera.user.activity.EditAddressActivity;
import com.dalvera.user.activity.GetAddressActivity;
import com.dalvera.user.activity.GetLocationActivity;
import com.dalvera.user.activity.dispatchOrder.HelpBuyActivity;
import com.dalvera.user.activity.SelectAddressActivity;
import com.dalvera.user.activity.SmartAddressActivity;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.Store;

/** Saved addresses and smart address recognition. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    /**
     * JUnit 4 builds a new test instance for each test method, so every test gets its own Driver.
     */
    private final Driver driver = new Driver();

    /** Saves an address of the account through user-address/add-address, as the add screen posts it. */
    private static void saveAddress(Store.Account account, String address, String isDefault) {
        // The fixed sub-address and location are what the list rows, the edit form and the result
        // extras are checked against below, for example "人民广场" plus "2号楼301" shown as one line.
        Driver.post("user-address/add-address", "access_token", account.token, "linkman", "李四",
                "mobile", "13700000000", "address", address, "sub_address", "2号楼301", "city", "上海市",
                "city_id", "95", "location", "[121.4737,31.2304]", "is_default", isDefault);
    }

    @Test
    public void addAddressFromSearchedPlace() {
        // Seeds a saved address under one login so the place search below has "人民广场" to return; me
        // is asserted empty at the first failed save, which holds only if the second login yields
        // an account without this seed.
        saveAddress(driver.login(), "人民广场", "0");
        Store.Account me = driver.login();
        driver.launch(EditAddressActivity.class);
        driver.click(R.id.add_address);
        assertEquals(AddAddressActivity.class, driver.current().getClass());

        // The empty form reports the missing name first and the missing phone second, so the
        // checks run in that order.
        driver.click(R.id.tv_save_address);
        assertEquals("请输入联系人姓名", driver.toast());
        driver.type(R.id.et_input_name, "王五");
        driver.click(R.id.tv_save_address);
        assertEquals("请输入联系人电话", driver.toast());

        driver.click(R.id.ll_address);
        assertEquals(GetLocationActivity.class, driver.current().getClass());
        driver.type(R.id.et_location_show, "人民");
        // Lets the search typed into et_location_show deliver its rows before row 0 is tapped.
        driver.settle();
        driver.clickRow(R.id.mListView, 0);
        assertEquals(AddAddressActivity.class, driver.current().getClass());
        // The picked place fills the address as its address and sub-address joined, with no
        // separator.
        assertEquals("人民广场2号楼301", driver.text(R.id.tv_address));

        driver.type(R.id.et_input_sub_address, "5楼");
        driver.type(R.id.et_input_mobile, "1380013800");
        driver.click(R.id.tv_save_address);
        // A ten-digit mobile is rejected before anything is posted, so the account still has no
        // addresses.
        assertEquals("手机号不能小于11位!", driver.toast());
        assertTrue(me.addresses.isEmpty());

        driver.type(R.id.et_input_mobile, "13800138000");
        // Turning on switch_btn marks the new address as default, which is why isDefault reads "1"
        // below.
        driver.click(R.id.switch_btn);
        driver.click(R.id.tv_save_address);
        assertEquals("添加成功", driver.toast());
        assertEquals(EditAddressActivity.class, driver.current().getClass());
        List<String> texts = driver.texts();
        assertTrue(texts.toString(), texts.contains("人民广场2号楼301"));
        assertTrue(texts.toString(), texts.contains("5楼"));
        // List rows join the contact name and mobile with three spaces.
        assertTrue(texts.toString(), texts.contains("王五   13800138000"));
        assertEquals("1", me.addresses.get(0).isDefault);
        assertEquals("[121.4737,31.2304]", me.addresses.get(0).location);
    }

    @Test
    public void savedAddressesListedEditedAndDeleted() {
        Store.Account me = driver.login();
        saveAddress(me, "人民广场", "1");
        driver.launch(EditAddressActivity.class);
        // The default tag is shown because the seed was saved with isDefault "1".
        assertEquals(View.VISIBLE, driver.row(R.id.recycler_view, 0).findViewById(R.id.default_tag).getVisibility());
        List<String> texts = driver.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("人民广场", "2号楼301", "李四   13700000000")));

        driver.clickInRow(R.id.recycler_view, 0, R.id.tv_edit);
        assertEquals(SelectAddressActivity.class, driver.current().getClass());
        assertEquals("李四", driver.text(R.id.et_input_name));
        assertEquals("人民广场", driver.text(R.id.tv_address));
        // Three digits fail the same eleven-digit check as on the add screen.
        driver.type(R.id.et_input_mobile, "137");
        driver.click(R.id.tv_save_address);
        assertEquals("手机号不能小于11位!", driver.toast());
        driver.click(R.id.rl_phonelist);
        // Robolectric grants no permissions unless a test does, so the phone-list area can only
        // ask for READ_CONTACTS.
        assertEquals(List.of(Manifest.permission.READ_CONTACTS), List.of(shadowOf(driver.current()).getLastRequestedPermission().requestedPermissions));
        // Going back discards the rejected edit and returns to the list.
        driver.click(R.id.btn_back);
        assertEquals(EditAddressActivity.class, driver.current().getClass());

        driver.clickInRow(R.id.recycler_view, 0, R.id.tv_del);
        assertTrue(driver.texts().contains("确定删除地址？"));
        // tv_right confirms the delete dialog; the row must disappear both in the Store and in the
        // adapter.
        driver.click(R.id.tv_right);
        assertEquals("删除成功", driver.toast());
        assertTrue(me.addresses.isEmpty());
        assertEquals(0, ((RecyclerView) driver.view(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void tappingSavedAddressReturnsIt() {
        saveAddress(driver.login(), "人民广场", "0");
        Activity list = driver.launch(EditAddressActivity.class);
        driver.clickInRow(R.id.recycler_view, 0, R.id.ll_group);
        assertTrue(list.isFinishing());
        // A tapped row finishes the list with result code 2020 and returns every field of the
        // seeded address as an extra.
        assertEquals(2020, shadowOf(list).getResultCode());
        Intent result = shadowOf(list).getResultIntent();
        assertEquals("人民广场", result.getStringExtra("selected_address"));
        assertEquals("2号楼301", result.getStringExtra("selected_sub_address"));
        assertEquals("李四", result.getStringExtra("selected_name"));
        assertEquals("13700000000", result.getStringExtra("selected_mobile"));
        assertEquals("[121.4737,31.2304]", result.getStringExtra("selected_location"));
    }

    @Test
    public void smartAddressFillsTheFormFromPastedText() {
        driver.login();
        Activity smart = driver.launch(SmartAddressActivity.class);
        driver.type(R.id.tv_area, "13800138000");
        // Text with only a phone number yields no address, so recognition fails with a toast.
        driver.click(R.id.btn_conserline);
        assertEquals("收货地址无法识别，请手动搜索！", driver.toast());
        // Without a phone the text still splits into a name and an address.
        driver.type(R.id.tv_area, "李四 上海市黄浦区南京东路1号");
        driver.click(R.id.btn_conserline);
        assertEquals("李四", driver.text(R.id.tv_person));
        assertEquals("上海市黄浦区南京东路1号", driver.text(R.id.tv_address));

        driver.type(R.id.tv_area, "张三 13800138000 上海市黄浦区人民大道200号");
        driver.click(R.id.btn_conserline);
        assertEquals("张三", driver.text(R.id.tv_person));
        assertEquals("13800138000", driver.text(R.id.tv_phone));
        assertEquals("上海市黄浦区人民大道200号", driver.text(R.id.tv_address));

        // The room typed into tv_room comes back as selected_sub_address; a short phone keeps the
        // screen open.
        driver.type(R.id.tv_room, "3楼");
        driver.type(R.id.tv_phone, "1380013800");
        driver.click(R.id.btn_confirm);
        assertEquals("手机号不能小于11位!", driver.toast());
        assertFalse(smart.isFinishing());
        driver.type(R.id.tv_phone, "13800138000");
        driver.click(R.id.btn_confirm);
        // A valid confirm finishes with result code 2028.
        assertEquals(2028, shadowOf(smart).getResultCode());
        Intent result = shadowOf(smart).getResultIntent();
        assertEquals("上海市黄浦区人民大道200号", result.getStringExtra("selected_address"));
        assertEquals("3楼", result.getStringExtra("selected_sub_address"));
        assertEquals("张三", result.getStringExtra("selected_name"));
        assertEquals("13800138000", result.getStringExtra("selected_mobile"));
    }

    /** The address screen's contact area asks for READ_CONTACTS before it opens the phone book. */
    @Test
    public void contactAreaAsksForReadContacts() {
        // The seeded address is the default, and HelpBuyActivity's receive-address row opens
        // GetAddressActivity, where the contact area is tapped.
        saveAddress(driver.login(), "人民广场", "1");
        driver.launch(HelpBuyActivity.class);
        driver.click(R.id.ll_receive_address);
        assertEquals(GetAddressActivity.class, driver.current().getClass());
        driver.click(R.id.ll_contact);
        assertEquals(List.of(Manifest.permission.READ_CONTACTS),
                List.of(shadowOf(driver.current()).getLastRequestedPermission().requestedPermissions));
    }
}
