/*
 * Drives the balance screen against the server that ServerTest provides: it opens
 * MeBalanceActivity with a type extra, waits for the totals to load, and checks the totals, the
 * help dialog behind the count view, the records screen, and the refusals for gifting before the
 * totals load and for withdrawing too little. The tests wait on view text rather than assuming
 * loading finishes at once.
 */
package com.fenrora.ou.fenrora_moke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenrora.ou.fenrora_moke.activity.BalanceDedailActivity;
import com.fenrora.ou.fenrora_moke.activity.MeBalanceActivity;
import com.fenrora.ou.fenrora_moke.common.Config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class BalanceTest extends ServerTest {

    /**
     * Also used by CouponTest; the type extra chooses which totals load: "balance" and "point"
     * give different figures and help texts.
     */
    static MeBalanceActivity open(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeBalanceActivity.class).putExtra("type", type);
        return Robolectric.buildActivity(MeBalanceActivity.class, intent).setup().get();
    }

    private static String helpText(MeBalanceActivity screen) {
        // Reads whichever AlertDialog Robolectric recorded last, so this relies on the click
        // opening one.
        screen.findViewById(R.id.balance_count).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return ((TextView) dialog.findViewById(R.id.dialog_text)).getText().toString();
    }

    @Test
    public void balanceShowsTotalsExplainsThemAndOpensRecords() throws Exception {
        TestHelper.signIn();
        MeBalanceActivity screen = open("balance");
        // Waits on the available amount, then reads the total without waiting again.
        TestHelper.waitForText(screen, R.id.balance_enable, "350.50");
        assertEquals("350.50", TestHelper.text(screen, R.id.balance_sum));
        assertEquals(screen.getString(R.string.dialog_text1), helpText(screen));

        screen.findViewById(R.id.balance_detail).performClick();
        BalanceDedailActivity records = TestHelper.next(screen, BalanceDedailActivity.class);
        // The records screen receives the same type the balance screen was opened with.
        assertEquals("balance", records.getIntent().getStringExtra("type"));
    }

    @Test
    public void pointsAreFlooredAndExplainedByTheirOwnText() throws Exception {
        TestHelper.signIn();
        MeBalanceActivity screen = open("point");
        TestHelper.waitForText(screen, R.id.balance_enable, "120");
        // For points, 120 is available out of a total of 130, shown without decimals.
        assertEquals("130", TestHelper.text(screen, R.id.balance_sum));
        assertEquals(screen.getString(R.string.dialog_text2), helpText(screen));
    }

    @Test
    public void giftBeforeTotalsLoadAndSmallWithdrawalAreRefused() throws Exception {
        // Stores user info with a seeded token straight into Config instead of signing in.
        Config.setUserInfo(JSON.parseObject("{\"pkId\":\"1002\",\"token\":\"seed-token-1002\"}"));
        MeBalanceActivity screen = open("balance");
        ListView actions = (ListView) screen.findViewById(R.id.balance_list);
        // Clicked at once, before the totals arrive, so there is no balance to give yet.
        TestHelper.clickItem(actions, 0);
        TestHelper.waitForToast("没有可用的余额");

        TestHelper.waitForText(screen, R.id.balance_enable, "88.00");
        // With 88.00 available, the second action shows the 200 minimum dialog and starts no
        // activity.
        TestHelper.clickItem(actions, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提现最小额度: 200元", ((TextView) dialog.findViewById(R.id.dialog_text)).getText().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
