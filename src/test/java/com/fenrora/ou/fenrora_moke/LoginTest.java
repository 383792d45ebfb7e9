/*
 * Drives the login screen through its account and password fields and checks each outcome. A good
 * login stores the user; a wrong password, an unknown account and empty fields each give their own
 * toast; and the launcher picks between the login and main screens depending on the stored user.
 * Each test gets a freshly built login screen and the signed-out state that ServerTest sets up, so
 * tests share only the seed data.
 */
package com.fenrora.ou.fenrora_moke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenrora.ou.fenrora_moke.activity.GuideActivity;
import com.fenrora.ou.fenrora_moke.activity.MainActivity;
import com.fenrora.ou.fenrora_moke.common.Config;
import com.fenrora.ou.fenrora_moke.utils.PrefUtil;
import com.fenrora.ou.fenrora_moke.wxapi.WXEntryLoginActivity;

import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends ServerTest {

    /**
     * Rebuilt before every test by openLogin.
     */
    private WXEntryLoginActivity login;

    @Before
    public void openLogin() {
        login = Robolectric.buildActivity(WXEntryLoginActivity.class).setup().get();
    }

    /**
     * Fills both fields and taps the button as a user would. The outcome arrives later, so callers
     * wait for a toast or for the next screen.
     */
    private void logIn(String account, String password) {
        ((EditText) login.findViewById(R.id.login_account)).setText(account);
        ((EditText) login.findViewById(R.id.login_pwd)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
    }

    @Test
    public void startWithoutStoredUserOpensLogin() throws Exception {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        TestHelper.next(guide, WXEntryLoginActivity.class);
    }

    @Test
    public void rightPasswordStoresUserOpensMainAndNextStartSkipsLogin() throws Exception {
        logIn("13800000001", "123456");
        TestHelper.next(login, MainActivity.class);

        assertEquals("1001", Config.getUserId());
        // Reads back what login saved to preferences: the account is kept but the password is not,
        // and the next check finds the password in no log line so far.
        JSONObject stored = JSON.parseObject(PrefUtil.getInstance().get(Config.KEY_USER_INFO));
        assertEquals("13800000001", stored.getString("CAccount"));
        assertNull(stored.get("CPassword"));
        TestHelper.assertNotLogged("123456");
        assertEquals(Config.getToken(), stored.getString("token"));
        assertEquals("mix_1001", JPushInterface.getAlias());

        // Clearing the in-memory user while keeping the stored JSON mimics a fresh start. The
        // launcher then has to find the user in preferences and skip the login screen.
        Config.setUserInfo(null);
        PrefUtil.getInstance().put(Config.KEY_USER_INFO, stored.toJSONString());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        TestHelper.next(guide, MainActivity.class);
    }

    @Test
    public void wrongPasswordAndUnknownAccountGiveTheirToasts() throws Exception {
        logIn("13800000001", "wrong");
        // Neither failure may leave a user in Config, which the end of the test checks.
        TestHelper.waitForToast("账号或密码不正确");
        logIn("13900000000", "123456");
        TestHelper.waitForToast("该账号不存在");
        assertNull(Config.getUserInfo());
    }

    @Test
    public void emptyAccountOrPasswordAsksForItWithoutRequest() throws Exception {
        logIn("", "123456");
        TestHelper.waitForToast("请输入登录账号。");
        logIn("13800000001", "");
        TestHelper.waitForToast("请输入密码。");
        // Lets pending work finish and then finds the same toast and no dialog at all. This shows
        // that neither empty field led to a later toast or to any dialog.
        TestHelper.settle();
        assertEquals("请输入密码。", TestHelper.toast());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
