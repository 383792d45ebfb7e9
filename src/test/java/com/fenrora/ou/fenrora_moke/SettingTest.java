/*
 * Before each test, signs in, opens the main screen and follows its settings button to the
 * settings screen; the tests then check the push switch and logout. The push switch stores "1"
 * when push goes off and "0" when it goes on, and sets a matching push alias. Logout clears the
 * stored user, QR and push values, starts the guide screen, and sets a result that makes the main
 * screen finish.
 */
package com.fenrora.ou.fenrora_moke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.fenrora.ou.fenrora_moke.activity.GuideActivity;
import com.fenrora.ou.fenrora_moke.activity.MainActivity;
import com.fenrora.ou.fenrora_moke.activity.SettingActivity;
import com.fenrora.ou.fenrora_moke.common.Config;
import com.fenrora.ou.fenrora_moke.utils.PrefUtil;

import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingTest extends ServerTest {

    private MainActivity main;
    private SettingActivity settings;

    @Before
    public void openSettings() throws Exception {
        TestHelper.signIn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the name so that the main screen has its member data before settings are
        // opened.
        TestHelper.waitForText(main, R.id.main_name, "张三");
        main.findViewById(R.id.main_setting).performClick();
        settings = TestHelper.next(main, SettingActivity.class);
    }

    @Test
    public void pushSwitchTurnsPushOffAndOn() throws Exception {
        // With no stored push value push starts on, so the first tap turns it off.
        settings.findViewById(R.id.car_btn_judge).performClick();
        assertEquals("no1001", JPushInterface.getAlias());
        assertEquals("1", PrefUtil.getInstance().get(Config.KEY_PUSH));
        TestHelper.waitForToast("推送已关闭");
        assertTrue(settings.findViewById(R.id.car_btn_judge).isSelected());

        settings.findViewById(R.id.car_btn_judge).performClick();
        assertEquals("mix_1001", JPushInterface.getAlias());
        assertEquals("0", PrefUtil.getInstance().get(Config.KEY_PUSH));
        TestHelper.waitForToast("推送已打开");
    }

    @Test
    public void logoutClearsTheUserOpensGuideAndClosesMain() throws Exception {
        PrefUtil.getInstance().put(Config.KEY_QR, "qr");
        PrefUtil.getInstance().put(Config.KEY_PUSH, "1");
        settings.findViewById(R.id.login_out).performClick();

        assertNull(Config.getUserInfo());
        assertEquals("", PrefUtil.getInstance().get(Config.KEY_USER_INFO));
        assertEquals("", PrefUtil.getInstance().get(Config.KEY_QR));
        assertEquals("", PrefUtil.getInstance().get(Config.KEY_PUSH));
        assertEquals("no_1001", JPushInterface.getAlias());
        assertEquals(GuideActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertEquals(34, shadowOf(settings).getResultCode());

        // Hands result code 34 back to the main screen as the system would on return, and main is
        // expected to finish on it.
        shadowOf(main).receiveResult(settings.getIntent(), 34, null);
        assertTrue(main.isFinishing());
    }
}
