package com.dalvera.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.dalvera.user.activity.ActivityPhoto;
import com.dalvera.user.activity.CancelAccountActivity;
import com.dalvera.user.activity.GetCodeActivity;
import com.dalvera.user.activity.GetInfomationActivity;
import com.dalvera.user.activity.InstallActivity;
import com.dalvera.user.activity.LegworkActivity;
import com.dalvera.user.activity.RegisterActivity;
import com.dalvera.user.activity.ResetPasswordActivity;
import com.dalvera.user.activity.SetPwdActivity;
import com.dalvera.user.activity.UserInfoActivity;
import com.dalvera.user.activity.UserLoginActivity;
import com.dalvera.user.activity.UserPwdUpdateActivity;
import com.dalvera.user.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import backend.Backend;
import backend.Store;

/** The account jobs through the real login, register and settings screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private final Driver driver = new Driver();
    private final Store store = Driver.backend().store;

    /** A phone number no test has used yet in this backend. */
    private String newPhone() {
        return "139" + String.format("%08d", store.accounts.size() + store.smsCodes.size());
    }

    /** An account logged in the way LoginFragment leaves it: its session key and profile in the prefs. */
    private Store.Account loggedIn() {
        Store.Account account = store.register(newPhone(), "secret1");
        account.nickname = "小王";
        account.birthday = "1990-05-01";
        AppUtils.PrefsHelper.putString("key", store.login(account));
        AppUtils.PrefsHelper.putString("mobile", account.phone);
        AppUtils.PrefsHelper.putString("username", account.phone);
        AppUtils.PrefsHelper.putString("nickname", account.nickname);
        AppUtils.PrefsHelper.putString("birthday", account.birthday);
        return account;
    }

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

    /** Clicks and gives the toast the click led to. */
    private String toastOf(int button) {
        driver.click(button);
        return driver.toast();
    }

    /** A 6-digit code other than the one the backend sent to the phone. */
    private String wrongCode(String phone) {
        return store.smsCode(phone).equals("123456") ? "654321" : "123456";
    }

    private void login(String phone, String password) {
        driver.type(R.id.tv_input_accout, phone);
        driver.type(R.id.tv_input_psd, password);
    }

    /** A phone registered in the backend logs in through LoginFragment and reaches the user home. */
    @Test
    public void loginWithPhoneAndPassword() {
        Store.Account account = store.register(newPhone(), "secret1");
        UserLoginActivity screen = driver.launch(UserLoginActivity.class);
        driver.click(R.id.cb_check_agreement);
        login(account.phone, "secret1");
        assertEquals(LegworkActivity.class.getName(), homeOpenedBy(R.id.loginConfirm));
        assertTrue(screen.isFinishing());
        assertEquals(account.token, AppUtils.PrefsHelper.getString("key", ""));
        assertEquals("", AppUtils.PrefsHelper.getString("password", "") + AppUtils.PrefsHelper.getString("lgpass", ""));
    }

    /** The login's checks, and the server's answer to a wrong password or an unknown phone. */
    @Test
    public void loginRejectsBadInput() {
        Store.Account account = store.register(newPhone(), "secret1");
        driver.launch(UserLoginActivity.class);
        login(account.phone, "secret1");
        driver.click(R.id.loginConfirm);
        assertEquals("", AppUtils.PrefsHelper.getString("key", ""));

        driver.click(R.id.cb_check_agreement);
        login(account.phone, "12345");
        assertEquals("密码不能小于6位!", toastOf(R.id.loginConfirm));
        login("1380000", "secret1");
        assertEquals("手机号不能小于11位!", toastOf(R.id.loginConfirm));
        login(account.phone, "secret2");
        assertEquals("密码错误", toastOf(R.id.loginConfirm));
        login(newPhone(), "secret1");
        assertEquals("该手机号未注册", toastOf(R.id.loginConfirm));
        assertEquals(UserLoginActivity.class, driver.current().getClass());
        assertEquals("", AppUtils.PrefsHelper.getString("key", ""));
    }

    /** WeChat login needs the agreement, then finds WeChat not installed (the SDK stand-in). */
    @Test
    public void weChatLoginWithoutWeChat() {
        driver.launch(UserLoginActivity.class);
        assertEquals("", toastOf(R.id.img_thirdLogin));
        driver.click(R.id.cb_check_agreement);
        assertEquals("你还没有安装微信客户端！", toastOf(R.id.img_thirdLogin));
        assertEquals(UserLoginActivity.class, driver.current().getClass());
    }

    /**
     * Register from the login screen with the SMS code the backend sent, ending in the user
     * home with no error after it (the location fix posts no second sign-up); before that, the
     * checks, a phone already registered and a wrong code. (One method:
     * RegisterFragment is a static single instance, which a second screen in one run can't add.)
     */
    @Test
    public void register() {
        Store.Account existing = store.register(newPhone(), "secret1");
        String phone = newPhone();
        driver.launch(UserLoginActivity.class);
        driver.click(R.id.quick_login);
        assertEquals(RegisterActivity.class, driver.current().getClass());
        driver.type(R.id.tv_phone, phone);
        driver.type(R.id.tv_validate, "123456");
        driver.type(R.id.tv_inputpsw, "secret2");
        driver.type(R.id.tv_confirmpsw, "secret2");
        assertEquals("请先阅读并同意协议", toastOf(R.id.registerConfirm));
        driver.click(R.id.cb_check_agreement);
        assertEquals("请先获取验证码!", toastOf(R.id.registerConfirm));
        driver.type(R.id.tv_phone, existing.phone);
        assertEquals("该手机号已注册", toastOf(R.id.validate_code));

        driver.type(R.id.tv_phone, phone);
        assertEquals("验证码已发送", toastOf(R.id.validate_code));
        driver.type(R.id.tv_inputpsw, "secret 2");
        driver.type(R.id.tv_confirmpsw, "secret 2");
        assertEquals("密码不能包含空格!", toastOf(R.id.registerConfirm));
        driver.type(R.id.tv_inputpsw, "secret2");
        assertEquals("输入的密码不一致!", toastOf(R.id.registerConfirm));
        driver.type(R.id.tv_confirmpsw, "secret2");
        driver.type(R.id.tv_validate, wrongCode(phone));
        assertEquals("验证码错误", toastOf(R.id.registerConfirm));
        assertEquals(null, store.account(phone));

        driver.type(R.id.tv_validate, store.smsCode(phone));
        ShadowToast.reset();
        assertEquals(LegworkActivity.class.getName(), homeOpenedBy(R.id.registerConfirm));
        assertEquals(null, driver.toast());
        Store.Account account = store.account(phone);
        assertEquals("secret2", account.password);
        assertEquals(account.token, AppUtils.PrefsHelper.getString("key", ""));
    }

    /** A forgotten password is reset with an SMS code; the new one logs in. */
    @Test
    public void resetForgottenPassword() {
        Store.Account account = store.register(newPhone(), "secret1");
        driver.launch(UserLoginActivity.class);
        driver.click(R.id.tv_forgetpsw);
        assertEquals(GetCodeActivity.class, driver.current().getClass());
        driver.type(R.id.get_code_phone_edit, account.phone);
        assertEquals("获取验证码成功!", toastOf(R.id.get_code_get));
        driver.type(R.id.get_code_code_edit, store.smsCode(account.phone));
        driver.click(R.id.get_code_next);
        assertEquals(ResetPasswordActivity.class, driver.current().getClass());
        driver.type(R.id.reset_password_edit0, "newpass1");
        driver.type(R.id.reset_password_edit1, "newpass1");
        assertEquals("修改成功!", toastOf(R.id.reset_password_ok));
        assertEquals(UserLoginActivity.class, driver.current().getClass());
        assertEquals("newpass1", account.password);

        driver.click(R.id.cb_check_agreement);
        login(account.phone, "newpass1");
        assertEquals(LegworkActivity.class.getName(), homeOpenedBy(R.id.loginConfirm));
    }

    /** The reset's checks, an unknown phone, and a code the server did not send. */
    @Test
    public void resetPasswordRejectsBadInput() {
        Store.Account account = store.register(newPhone(), "secret1");
        driver.launch(new Intent(RuntimeEnvironment.getApplication(), GetCodeActivity.class).putExtra("type", 0));
        driver.type(R.id.get_code_phone_edit, account.phone);
        driver.type(R.id.get_code_code_edit, "123456");
        assertEquals("请先获取验证码!", toastOf(R.id.get_code_next));
        driver.type(R.id.get_code_phone_edit, newPhone());
        assertEquals("该手机号未注册", toastOf(R.id.get_code_get));

        driver.type(R.id.get_code_phone_edit, account.phone);
        driver.click(R.id.get_code_get);
        driver.type(R.id.get_code_code_edit, wrongCode(account.phone));
        driver.click(R.id.get_code_next);
        driver.type(R.id.reset_password_edit0, "newpass1");
        driver.type(R.id.reset_password_edit1, "newpass2");
        assertEquals("两次输入的密码不相同,请重新输入密码", toastOf(R.id.reset_password_ok));
        driver.type(R.id.reset_password_edit1, "newpass1");
        assertEquals("验证码错误", toastOf(R.id.reset_password_ok));
        assertEquals("secret1", account.password);
    }

    /** Settings → change the login password; the old session ends and the login opens. */
    @Test
    public void changeLoginPassword() {
        Store.Account account = loggedIn();
        driver.launch(InstallActivity.class);
        driver.click(R.id.layout_update_pwd);
        assertEquals(UserPwdUpdateActivity.class, driver.current().getClass());
        driver.type(R.id.edit_pwd_dq, "wrong11");
        driver.type(R.id.edit_pwd1, "newpass1");
        driver.type(R.id.edit_pwd2, "newpass2");
        assertEquals("新密码和确认密码不一致", toastOf(R.id.btn_confirm));
        driver.type(R.id.edit_pwd2, "newpass1");
        assertEquals("当前密码错误", toastOf(R.id.btn_confirm));
        driver.type(R.id.edit_pwd_dq, "newpass1");
        assertEquals("新密码不能和当前密码一致", toastOf(R.id.btn_confirm));

        driver.type(R.id.edit_pwd_dq, "secret1");
        assertEquals("修改成功，需要重新登录", toastOf(R.id.btn_confirm));
        assertEquals(UserLoginActivity.class, driver.current().getClass());
        assertEquals("newpass1", account.password);
        assertEquals("", AppUtils.PrefsHelper.getString("key", "x"));
    }

    /** Set the payment password with the SMS code the backend sent. */
    @Test
    public void setPaymentPassword() {
        Store.Account account = loggedIn();
        driver.launch(new Intent(RuntimeEnvironment.getApplication(), SetPwdActivity.class)
                .putExtra("type", 0).putExtra("passType", "1"));
        assertTrue(driver.texts().contains(account.phone));
        assertEquals("验证码已发送", toastOf(R.id.tv_get_code));
        driver.type(R.id.edit_code, store.smsCode(account.phone));
        driver.type(R.id.edit_new_pwd, "135790");
        driver.type(R.id.edit_pwd_agin, "135791");
        assertEquals("2次密码输入不一致", toastOf(R.id.btn_confirm));
        driver.type(R.id.edit_pwd_agin, "135790");
        SetPwdActivity screen = (SetPwdActivity) driver.current();
        assertEquals("密码设置成功", toastOf(R.id.btn_confirm));
        assertTrue(screen.isFinishing());
        assertEquals("135790", account.payPassword);
        assertEquals(1, AppUtils.PrefsHelper.getInt("is_pay", 0));
    }

    /** Settings → edit the profile: the nickname is required, then saved on the server. */
    @Test
    public void editProfile() {
        Store.Account account = loggedIn();
        driver.launch(InstallActivity.class);
        driver.click(R.id.layout_user_info);
        UserInfoActivity screen = (UserInfoActivity) driver.current();
        assertTrue(driver.texts().containsAll(List.of(account.phone, "小王", "1990-05-01")));
        driver.type(R.id.edit_nname, " ");
        assertEquals("昵称不能为空！", toastOf(R.id.btn_save));
        driver.type(R.id.edit_nname, "老王");
        assertEquals("信息修改成功!", toastOf(R.id.btn_save));
        assertTrue(screen.isFinishing());
        assertEquals("老王", account.nickname);
        assertEquals("老王", AppUtils.PrefsHelper.getString("nickname", ""));

        Store.Account fresh = store.register(newPhone(), "secret1");
        driver.launch(UserLoginActivity.class);
        driver.click(R.id.cb_check_agreement);
        login(fresh.phone, "secret1");
        homeOpenedBy(R.id.loginConfirm);
        driver.launch(UserInfoActivity.class);
        assertTrue(driver.texts().contains(fresh.birthday));
    }

    /** An account with no birthday on file still opens its profile. */
    @Test
    public void profileOpensWithoutBirthday() {
        loggedIn();
        AppUtils.PrefsHelper.putString("birthday", "");
        driver.launch(UserInfoActivity.class);
        assertTrue(driver.texts().contains("小王"));
    }

    /** A new photo from the gallery goes up to OSS and becomes the profile's avatar. */
    @Test
    public void changeAvatar() throws Exception {
        Store.Account account = loggedIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        driver.launch(UserInfoActivity.class);
        driver.click(R.id.icon_head);
        driver.click(R.id.btn_xc);
        driver.answerOutside(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(ActivityPhoto.class, driver.current().getClass());
        driver.click(R.id.tv_photo_use);
        assertEquals("信息修改成功!", toastOf(R.id.btn_save));
        assertTrue(account.avatar.startsWith("user/"));
    }

    /** Settings → log out asks first; confirming clears the login and opens the login screen. */
    @Test
    public void logOut() {
        loggedIn();
        InstallActivity settings = driver.launch(InstallActivity.class);
        driver.click(R.id.btn_exit);
        assertTrue(driver.texts().contains("确定退出登录?"));
        driver.click(R.id.tv_confirm);
        assertFalse(settings.isFinishing());
        driver.click(R.id.btn_exit);
        driver.click(R.id.tv_cancel);
        assertTrue(settings.isFinishing());
        assertEquals(UserLoginActivity.class, driver.current().getClass());
        assertEquals("", AppUtils.PrefsHelper.getString("key", "x"));
    }

    /** Settings → about → request account deletion with a reason, which the server keeps. */
    @Test
    public void requestAccountDeletion() {
        Store.Account account = loggedIn();
        driver.launch(InstallActivity.class);
        driver.click(R.id.layout_about);
        assertEquals(GetInfomationActivity.class, driver.current().getClass());
        driver.click(R.id.cancel_account);
        assertTrue(driver.texts().contains("确定要申请注销账号?"));
        driver.click(R.id.tv_cancel);
        CancelAccountActivity screen = (CancelAccountActivity) driver.current();
        assertEquals("请输入注销原因", toastOf(R.id.tv_cancel_account));
        driver.type(R.id.et_content, "不再使用");
        assertEquals("申请注销账号已提交", toastOf(R.id.tv_cancel_account));
        assertTrue(screen.isFinishing());
        assertEquals(List.of("不再使用"), account.feedback);
    }

    /** The confirm button follows every field, whichever of them the user fills in last. */
    @Test
    public void changeLoginPasswordButtonFollowsEveryField() {
        loggedIn();
        driver.launch(UserPwdUpdateActivity.class);
        driver.type(R.id.edit_pwd2, "newpass1");
        driver.type(R.id.edit_pwd_dq, "secret1");
        driver.type(R.id.edit_pwd1, "newpass1");
        assertTrue(driver.view(R.id.btn_confirm).isEnabled());
    }

    /** A side-bar request that fails after the password login shows its message and opens no home. */
    @Test
    public void loginShowsAFailedSideBarMessage() {
        Store.Account account = store.register(newPhone(), "secret1");
        Backend.Route sideBar = Driver.backend().route("user/side-bar", call -> {
            throw new Backend.Failure(500, "侧边栏加载失败");
        });
        try {
            driver.launch(UserLoginActivity.class);
            driver.click(R.id.cb_check_agreement);
            login(account.phone, "secret1");
            ShadowToast.reset();
            assertTrue(driver.clickHolding(R.id.loginConfirm).isEmpty());
            assertEquals("侧边栏加载失败", driver.toast());
        } finally {
            Driver.backend().route("user/side-bar", sideBar);
        }
    }
}
