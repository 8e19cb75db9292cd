/*
 * Covers the splash screen with no stored user, with a valid stored user and with stale
 * credentials. It then covers login through the form: success and what is stored, the local checks
 * in their order, a wrong password and an unreachable server.
 */
package cn.lannevo.emergency.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cn.lannevo.emergency.AppTestBase;
import cn.lannevo.emergency.R;
import cn.lannevo.emergency.core.SPUtils;
import cn.lannevo.emergency.core.SpConstant;
import cn.lannevo.emergency.model.UserModel;

import org.junit.Test;

/** The splash screen and logging in. */
public class StartAndLoginTest extends AppTestBase {

    @Test
    public void splashWithoutUserOpensLoginAfterThreeSeconds() {
        long started = System.currentTimeMillis();
        start(SplashActivity.class, null);
        // Right after start the splash has not asked for any screen yet.
        assertNull(shadowOf(app).peekNextStartedActivity());
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // At least 2.9 s must have passed before the login screen was asked for.
        assertTrue(System.currentTimeMillis() - started >= 2900);
        startNext(LoginActivity.class);
    }

    @Test
    public void splashLogsStoredUserInAgainOrLogsOut() throws Exception {
        storeUser(PHONE);
        start(SplashActivity.class, null);
        waitForNext(MainActivity.class);

        // The stored password no longer matches, so the splash's login again fails, sends the
        // driver to login and clears the stored credentials.
        UserModel.getInstance().savePwd("changed");
        start(SplashActivity.class, null);
        waitForNext(LoginActivity.class);
        assertFalse(UserModel.getInstance().hasUserNameAndPwd());
    }

    @Test
    public void loginStoresUserAndOpensMain() {
        LoginActivity login = start(LoginActivity.class, null);
        setText(login, R.id.et_phone, PHONE);
        setText(login, R.id.et_pwd, PWD);
        click(login, R.id.bt_login);
        // LoginActivity finishes itself once the reply is handled, and waitFor pumps the looper
        // until then.
        waitFor(login::isFinishing);
        startNext(MainActivity.class);
        assertEquals("D001", UserModel.getInstance().getUserId());
        assertEquals("张建国", UserModel.getInstance().getUserInfo().DRIVER_NAME);
        assertEquals(PHONE, SPUtils.getString(SpConstant.phoneNum));
        // The stored password value must not contain the typed password in plain form.
        assertFalse(SPUtils.getString(SpConstant.password).contains(PWD));
    }

    @Test
    public void loginRefusals() {
        LoginActivity login = start(LoginActivity.class, null);
        // An empty phone is refused before the password is looked at; only then is an empty
        // password refused.
        click(login, R.id.bt_login);
        waitForToast("请输入手机号");
        setText(login, R.id.et_phone, PHONE);
        click(login, R.id.bt_login);
        waitForToast("请输入密码!");

        setText(login, R.id.et_pwd, "wrong");
        click(login, R.id.bt_login);
        waitForToast("手机号或密码错误");

        // With the server gone, the same click hits a network failure, and the screen stays open
        // with nothing stored.
        server.stop();
        click(login, R.id.bt_login);
        waitForToast("网络连接失败，请检查网络");
        assertFalse(login.isFinishing());
        assertFalse(UserModel.getInstance().hasUserNameAndPwd());
    }
}
