/*
 * Sends JPush message broadcasts to the running app and checks that a push of type 1 makes the
 * front main screen reload its balance, while type 3 leaves it alone. Before the pushes, the test
 * changes the balance only in the server state.
 */
package com.fenrora.ou.fenrora_moke;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.fenrora.ou.fenrora_moke.activity.MainActivity;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends ServerTest {

    private static void push(String extras) {
        Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        intent.putExtra(JPushInterface.EXTRA_MESSAGE, "余额变动");
        intent.putExtra(JPushInterface.EXTRA_EXTRA, extras);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    @Test
    public void balancePushReloadsTheMainScreenInFront() throws Exception {
        TestHelper.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHelper.waitForText(main, R.id.text_balance, "¥350.50");
        // Only the server's value changes, so the screen can show 400.00 only after asking the
        // server again.
        synchronized (server.state()) {
            server.state().getJSONArray("members").getJSONObject(0).put("balance", "400.00");
        }

        push("{\"pushType\":\"3\"}");
        // A wait for an unchanged value has nothing to stop on, so the test lets pending work
        // finish and then checks that the old balance is still shown.
        TestHelper.settle();
        assertEquals("¥350.50", TestHelper.text(main, R.id.text_balance));

        push("{\"pushType\":\"1\"}");
        TestHelper.waitForText(main, R.id.text_balance, "¥400.00");
    }
}
