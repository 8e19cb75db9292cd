/*
 * Covers registering and resetting a forgotten password, both reached from the login screen. fill
 * writes all four form fields and submits, and the same form is reused across retries. logsIn
 * proves the new credentials work by waiting for the login screen to finish and taking the
 * MainActivity it starts.
 */
package cn.lannevo.emergency.fragment.user;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.lannevo.emergency.AppTestBase;
import cn.lannevo.emergency.R;
import cn.lannevo.emergency.activity.LoginActivity;
import cn.lannevo.emergency.activity.MainActivity;
import cn.lannevo.emergency.core.FragmentHolderActivity;

import org.junit.Test;

/** Registering and resetting a forgotten password, each followed by a login. */
public class RegisterAndResetTest extends AppTestBase {

    /**
     * All four fields are written on every call, so each retry overwrites what the last one typed.
     */
    private static void fill(Activity form, String phone, String name, String pwd, String again) {
        setText(form, R.id.et_phone, phone);
        setText(form, R.id.et_name, name);
        setText(form, R.id.et_pwd, pwd);
        setText(form, R.id.et_pwd_again, again);
        click(form, R.id.bt_submit);
    }

    private void logsIn(String phone, String pwd) {
        LoginActivity login = start(LoginActivity.class, null);
        setText(login, R.id.et_phone, phone);
        setText(login, R.id.et_pwd, pwd);
        click(login, R.id.bt_login);
        waitFor(login::isFinishing);
        startNext(MainActivity.class);
    }

    @Test
    public void newDriverRegistersAndLogsIn() {
        LoginActivity login = start(LoginActivity.class, null);
        click(login, R.id.tv_register);
        Activity form = startNext(FragmentHolderActivity.class);
        // A mismatched confirmation (abc123 against abc124) is refused before the phone number is
        // checked.
        fill(form, "13900000009", "王五", "abc123", "abc124");
        waitForToast("两次输入的密码不一致");
        // PHONE already belongs to a registered driver, so this attempt is refused.
        fill(form, PHONE, "王五", "abc123", "abc123");
        waitForToast("该手机号已注册");
        fill(form, "13900000009", "王五", "abc123", "abc123");
        waitForToast("注册成功，请登录");
        // A successful registration closes the form and leaves the login to be done afresh.
        assertTrue(form.isFinishing());
        logsIn("13900000009", "abc123");
    }

    @Test
    public void forgottenPasswordIsResetWhenPhoneAndNameMatch() {
        LoginActivity login = start(LoginActivity.class, null);
        click(login, R.id.tv_forget_pwd);
        Activity form = startNext(FragmentHolderActivity.class);
        // 李四 is not the name held for PHONE, whose driver is 张建国, so the reset is refused.
        fill(form, PHONE, "李四", "654321", "654321");
        waitForToast("手机号与姓名不匹配");
        fill(form, PHONE, "张建国", "654321", "654321");
        waitForToast("密码已重置，请登录");
        // Logging in with the new password shows that the reset was stored.
        logsIn(PHONE, "654321");
    }
}
