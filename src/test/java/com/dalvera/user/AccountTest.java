package com.dalvera.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dalvera.user.activity.LegworkActivity;
import com.dalvera.user.activity.RegisterActivity;
import com.dalvera.user.activity.UserLoginActivity;
import com.dalvera.user.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.Store;

/** The account jobs (JOBS.md J05–J13) through the real login, register and settings screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private final Driver driver = new Driver();
    private final Store store = Driver.backend().store;

    /**
     * The user home the login screens open: LegworkActivity itself can't open here (its onCreate
     * parses hidden colour strings, Color.parseColor("")), so the test holds it back and reads the
     * intent.
     */
    private String homeOpenedBy(int button) {
        List<Intent> started = driver.clickHolding(button);
        assertEquals(1, started.size());
        return started.get(0).getComponent().getClassName();
    }

    /** J05: a phone registered in the backend logs in through LoginFragment and reaches the user home. */
    @Test
    public void loginWithPhoneAndPassword() {
        Store.Account account = store.register("13800000001", "secret1");
        UserLoginActivity login = driver.launch(UserLoginActivity.class);
        driver.click(R.id.cb_check_agreement);
        driver.type(R.id.tv_input_accout, "13800000001");
        driver.type(R.id.tv_input_psd, "secret1");
        assertEquals(LegworkActivity.class.getName(), homeOpenedBy(R.id.loginConfirm));
        assertTrue(login.isFinishing());
        assertEquals(account.token, AppUtils.PrefsHelper.getString("key", ""));
    }

    /** J07: register from the login screen with the SMS code the backend sent, ending in the user home. */
    @Test
    public void register() {
        driver.launch(UserLoginActivity.class);
        driver.click(R.id.quick_login);
        assertEquals(RegisterActivity.class, driver.current().getClass());
        driver.click(R.id.cb_check_agreement);
        driver.type(R.id.tv_phone, "13800000002");
        driver.click(R.id.validate_code);
        assertEquals("验证码已发送", driver.toast());
        driver.type(R.id.tv_validate, store.smsCode("13800000002"));
        driver.type(R.id.tv_inputpsw, "secret2");
        driver.type(R.id.tv_confirmpsw, "secret2");
        assertEquals(LegworkActivity.class.getName(), homeOpenedBy(R.id.registerConfirm));
        Store.Account account = store.account("13800000002");
        assertEquals("secret2", account.password);
        assertEquals(account.token, AppUtils.PrefsHelper.getString("key", ""));
    }
}
