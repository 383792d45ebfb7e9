/*
 * Signs in, opens the earnings screen against the seeded server, and checks its totals, its first
 * row and its end-of-list footer. It then inserts an unpaid earning into the server state and
 * checks that a pull-down refresh shows it both in the list and in the total. The list helpers
 * come from RecordsTest.
 */
package com.fenrora.ou.fenrora_moke;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.fenrora.ou.fenrora_moke.activity.EarningsActivity;
import com.fenrora.ou.zrclistview.widget.ZrcListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class EarningsTest extends ServerTest {

    @Test
    public void totalsAndEarningsListWithRefresh() throws Exception {
        TestHelper.signIn();
        EarningsActivity screen = Robolectric.buildActivity(EarningsActivity.class).setup().get();
        ZrcListView list = (ZrcListView) screen.findViewById(R.id.earnings_listview);
        // The figures appear only after the screen's load completes, so this waits for the total
        // instead of reading it at once.
        TestHelper.waitForText(screen, R.id.earnings_count, "46.3");
        assertEquals("(未到账 :21.3元)", TestHelper.text(screen, R.id.earnings_not_get));
        RecordsTest.waitForRows(list, 3);
        assertEquals("12.50", TestHelper.text(screen, R.id.earnings_list_tip));
        assertEquals("李四", TestHelper.text(screen, R.id.earnings_list_name));
        RecordsTest.waitForBar(list, -1, "没有更多了");

        // Changes the server state while holding its lock. Inserting at index 0 makes the new
        // earning the first row, which is the row whose tip is read after the refresh.
        synchronized (server.state()) {
            server.state().getJSONArray("members").getJSONObject(0).getJSONArray("earnings").add(0, JSON.parseObject(
                    "{\"orderTypeName\":\"商城订单\",\"orderTime\":\"2016-07-01 09:00:00\",\"buyerId\":\"1003\",\"rebateAmount\":\"1.23\",\"paid\":false}"));
        }
        RecordsTest.pullDown(list);
        RecordsTest.waitForRows(list, 4);
        // 46.3 plus the new 1.23 gives 47.53, so the total is expected to include the unpaid
        // earning as well.
        TestHelper.waitForText(screen, R.id.earnings_count, "47.53");
        assertEquals("1.23", TestHelper.text(screen, R.id.earnings_list_tip));
    }
}
