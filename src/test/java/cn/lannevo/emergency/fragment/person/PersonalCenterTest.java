/*
 * Checks the personal centre for the logged-in driver: name, phone and the three record states,
 * and that each record entry opens its own fragment. Logout must finish the screen, forget the
 * stored name and password, and turn push off, so that a later start from the splash goes to
 * login.
 */
package cn.lannevo.emergency.fragment.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.lannevo.emergency.AppTestBase;
import cn.lannevo.emergency.R;
import cn.lannevo.emergency.activity.LoginActivity;
import cn.lannevo.emergency.activity.SplashActivity;
import cn.lannevo.emergency.core.FragmentHolderActivity;
import cn.lannevo.emergency.model.UserModel;

import com.umeng.message.PushAgent;

import org.junit.Test;

/** The personal centre. */
public class PersonalCenterTest extends AppTestBase {

    @Test
    public void showsTheDriverAndTheRecordsAndLogsOut() throws Exception {
        final Activity center = openFromMain(startMain(PHONE), R.id.rl_person);
        // The authentication state is the sign that the profile has loaded; the other fields are
        // then read without waiting.
        waitFor(() -> "未认证".equals(text(center, R.id.tv_authen_state)));
        assertEquals("张建国", text(center, R.id.tv_name));
        assertEquals(PHONE, text(center, R.id.tv_phone));
        assertEquals("未绑定", text(center, R.id.tv_bank_state));
        assertEquals("未认证", text(center, R.id.tv_car_state));

        int[] entries = {R.id.rl_authen, R.id.rl_bank, R.id.rl_car};
        String[] screens = {"MyAuthenFragment", "MyBankCardFragment", "MyCarFragment"};
        // Entries and screens pair up by index, and each screen is recognised by the suffix of the
        // FRAGMENT_CLASS extra.
        for (int i = 0; i < entries.length; i++) {
            click(center, entries[i]);
            assertTrue(nextIntent(FragmentHolderActivity.class).getStringExtra("FRAGMENT_CLASS").endsWith(screens[i]));
        }

        click(center, R.id.bt_logout);
        nextIntent(LoginActivity.class);
        assertTrue(center.isFinishing());
        assertFalse(UserModel.getInstance().hasUserNameAndPwd());
        assertFalse(PushAgent.getInstance(app).isEnabled());
        // Starting again from the splash shows that logout lasts: with no stored credentials it
        // leads to login.
        start(SplashActivity.class, null);
        waitForNext(LoginActivity.class);
    }
}
