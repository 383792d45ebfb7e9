package com.fenrora.ou.fenrora_moke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fenrora.ou.fenrora_moke.common.Config;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Waits for the app's background work, follows the screens it opens and reads its toasts. */
public final class TestHelper {

    private TestHelper() {
    }

    /** Runs the main looper (and its delayed tasks) until the condition holds, for at most 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is wall clock, but each round advances the looper by 100 ms of scheduled
        // time, so delayed tasks run sooner than in real time.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Checked after idling, so results posted back are visible; a null answer counts as
            // not yet.
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            // A real sleep gives background threads, such as server requests, time to finish and
            // post back.
            Thread.sleep(30);
        }
        fail("timed out waiting");
    }

    /** Lets pending work finish: background requests, then what they post back. */
    public static void settle() throws Exception {
        // The wait keeps idling the looper for 1.5 s of wall clock. It never fails, because 1.5 s
        // is below waitFor's 10 s limit.
        final long end = System.currentTimeMillis() + 1500;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() >= end;
            }
        });
    }

    /** Waits for the screen that from starts next, checks its class and builds it up to resumed. */
    public static <T extends Activity> T next(final Activity from, Class<T> cls) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns, so each start is seen only
                // once.
                next[0] = shadowOf(from).getNextStartedActivity();
                return next[0] != null;
            }
        });
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        // The next screen is built from the captured intent, which keeps its extras.
        return Robolectric.buildActivity(cls, next[0]).setup().get();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits until the view (the first with that id, such as a list's first row) shows the text. */
    public static void waitForText(final Activity activity, final int id, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The view may not exist yet, for example a list row before the data arrives.
                return activity.findViewById(id) != null && text.equals(text(activity, id));
            }
        });
    }

    public static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(toast());
            }
        });
    }

    /** Taps a row of a laid-out list as the user would. */
    public static void clickItem(ListView list, int position) {
        // The child index is the position minus the first visible position, so the row must be
        // laid out.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** The text of the last ToastUtil message, or null when none was shown. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // Only toasts built with the app's own layout carry tips_msg; any other toast fails here.
        TextView text = (TextView) toast.getView().findViewById(R.id.tips_msg);
        assertNotNull(text);
        return text.getText().toString();
    }

    /** Signs in as the seed's member 1001 by its seeded token, as a stored login would. */
    public static void signIn() {
        Config.setUserInfo(JSON.parseObject(
                "{\"pkId\":\"1001\",\"name\":\"张三\",\"token\":\"seed-token-1001\",\"authoritys\":[]}"));
    }

    /** Fails when any log line so far carries one of the secrets. */
    public static void assertNotLogged(String... secrets) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            for (String secret : secrets) {
                // String.valueOf turns a null message into "null", so it is checked without
                // throwing.
                assertFalse(item.tag + ": " + item.msg, String.valueOf(item.msg).contains(secret));
            }
        }
    }
}
