/*
 * Checks the main screen's member figures, avatar and push alias for a member with full seed data
 * and for one signed in with only an id and token. open builds the screen and waits until the name
 * is filled, after which the figures are read directly. waitForImage waits until the expected
 * avatar URI reaches the image loader's memory cache. The push alias depends on the stored push
 * value.
 */
package com.fenrora.ou.fenrora_moke;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenrora.ou.fenrora_moke.activity.MainActivity;
import com.fenrora.ou.fenrora_moke.common.Config;
import com.fenrora.ou.fenrora_moke.utils.PrefUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.concurrent.Callable;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainScreenTest extends ServerTest {

    private MainActivity main;

    /**
     * Builds the main screen and waits for its name field to be non-empty, the sign that member
     * data has arrived.
     */
    private void open() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(R.id.main_name).length() > 0;
            }
        });
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Universal Image Loader keys its memory cache by the URI followed by "_" and the target size.
     * A prefix match therefore finds the image whatever size it was decoded at.
     */
    private void waitForImage(final String uri) throws Exception {
        TestHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (String key : ImageLoader.getInstance().getMemoryCache().keys()) {
                    if (key.startsWith(uri + "_")) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void showsTheMembersFiguresAvatarAndSetsPushAliasFromStoredValue() throws Exception {
        TestHelper.signIn();
        // A stored push value of "1" is expected to give the "no" alias prefix; with no stored
        // value, as in the next test, the "mix_" prefix is used.
        PrefUtil.getInstance().put(Config.KEY_PUSH, "1");
        open();

        assertEquals("张三", text(R.id.main_name));
        assertEquals("¥350.50", text(R.id.text_balance));
        assertEquals("120", text(R.id.text_integral));
        assertEquals("¥46.30", text(R.id.text_earnings));
        assertEquals("2", text(R.id.text_member));
        assertEquals("no1001", JPushInterface.getAlias());
        waitForImage(Config.DOWNLOAD_URL + "10001" + Config.THUM);
    }

    @Test
    public void memberWithoutAvatarGetsTheDefaultAndPushOnByDefault() throws Exception {
        // The stored user has only an id and token, so the name and figures shown must come from
        // the server's data.
        Config.setUserInfo(JSON.parseObject("{\"pkId\":\"1003\",\"token\":\"seed-token-1003\"}"));
        open();

        assertEquals("王五", text(R.id.main_name));
        assertEquals("0", text(R.id.text_member));
        assertEquals("mix_1003", JPushInterface.getAlias());
        waitForImage("drawable://" + R.mipmap.default_avatar_y);
    }
}
