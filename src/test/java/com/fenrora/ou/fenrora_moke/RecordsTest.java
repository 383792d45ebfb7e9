/*
 * Opens the records screen with a type extra that selects which list it shows: balance, point,
 * member or one of the cdk coupon lists. It checks paging, a failed load-more and its retry, the
 * empty and unreachable states, and row contents. The static helpers read a ZrcListView through
 * its HeaderViewListAdapter, keeping data rows apart from the header and footer views, and
 * EarningsTest uses them too. Some tests stop the server to force failures, and
 * failedPageIsAskedForAgain restarts it into the inherited field.
 */
package com.fenrora.ou.fenrora_moke;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenrora.ou.fenrora_moke.activity.BalanceDedailActivity;
import com.fenrora.ou.fenrora_moke.common.Config;
import com.fenrora.ou.fenrora_moke.common.ViewHolder;
import com.fenrora.ou.zrclistview.widget.ZrcListView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.AppServer;

public class RecordsTest extends ServerTest {

    private BalanceDedailActivity screen;
    private ZrcListView list;

    /**
     * Each call builds a new screen and replaces both fields, so one test can open several lists
     * in turn.
     */
    private void open(String type) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BalanceDedailActivity.class).putExtra("type", type);
        screen = Robolectric.buildActivity(BalanceDedailActivity.class, intent).setup().get();
        list = (ZrcListView) screen.findViewById(R.id.base_listview);
    }

    /**
     * Counts data rows only: the wrapped adapter leaves out the header and footer views that the
     * list's own adapter adds around it.
     */
    static int rows(ZrcListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    static void waitForRows(final ZrcListView list, final int count) throws Exception {
        TestHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list) == count;
            }
        });
    }

    /** The text of a header (0 refresh, 1 message) or of the footer (-1), "" while hidden. */
    static String bar(ZrcListView list, int index) {
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        // A negative index picks the last adapter position, the footer. For example, with 2
        // headers, 12 rows and the footer the count is 15, so -1 becomes position 14.
        int position = index < 0 ? adapter.getCount() - 1 : index;
        // Builds the bar's view afresh from the adapter and takes its first child as the text, so
        // the text must stay that first child.
        TextView text = (TextView) ((ViewGroup) adapter.getView(position, null, list)).getChildAt(0);
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
    }

    static void waitForBar(final ZrcListView list, final int index, final String text) throws Exception {
        TestHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(bar(list, index));
            }
        });
    }

    /** The laid-out row of data position i. */
    private View row(int i) {
        // Maps a data position to a laid-out child by adding the header count and subtracting the
        // first visible position. For example, with 2 headers and first visible position 0, row 1
        // is child 3. getChildAt gives null once the row is outside the laid-out range.
        return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
    }

    private String rowText(int i, int id) {
        return ((TextView) row(i).findViewById(id)).getText().toString();
    }

    static void pullDown(ZrcListView list) {
        // A short synthetic drag at x 50: a press at y 10, two moves to y 400 and a release there,
        // 10 ms apart and sharing one down time, as a real gesture does.
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] ys = {10, 400, 400, 400};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(t, t + i * 10, actions[i], 50, ys[i], 0);
            list.dispatchTouchEvent(event);
            // Events from obtain come from a shared pool, so each one is handed back once
            // dispatched.
            event.recycle();
        }
    }

    @Test
    public void balanceRecordsPageOnLoadMoreAndRefreshFromPageOne() throws Exception {
        TestHelper.signIn();
        open("balance");
        // The first page brings 10 rows, and the footer keeps its loading text because more
        // remain.
        waitForRows(list, 10);
        assertEquals("加载中...", bar(list, -1));
        assertEquals("-100.00", rowText(1, R.id.query_list_text3));
        assertEquals(Color.parseColor("#eeff0000"), ((TextView) row(1).findViewById(R.id.query_list_text3)).getCurrentTextColor());

        // Selecting the last row scrolls to the end, which is expected to fetch the next page: 12
        // rows in all, with the end-of-list footer text.
        list.setSelection(rows(list) - 1);
        waitForRows(list, 12);
        waitForBar(list, -1, "没有更多了");

        // Scrolls up one list height per poll until the first child sits flush at the top, so rows
        // recycled on the way down are shown again.
        TestHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                list.scrollListBy(-list.getHeight());
                return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() == 0;
            }
        });
        // Rows reused on the way down and back keep red for negative amounts only, and know their
        // new position.
        int normal = screen.getResources().getColor(R.color.actionbar_text_color);
        // Stops at the first row that is not laid out, since row returns null there.
        for (int i = 0; i < rows(list) && row(i) != null; i++) {
            TextView amount = (TextView) row(i).findViewById(R.id.query_list_text3);
            String text = amount.getText().toString();
            assertEquals(text, text.startsWith("-") ? Color.parseColor("#eeff0000") : normal, amount.getCurrentTextColor());
            assertEquals(i, ((ViewHolder) row(i).getTag()).getPosition());
        }
        // A pull-down is expected to reload from page one: back to 10 rows, with the first page's
        // first record on top again.
        pullDown(list);
        waitForRows(list, 10);
        assertEquals("2016-06-28 14:22:10", rowText(0, R.id.query_list_text1));
        assertEquals("加载中...", bar(list, -1));
    }

    @Test
    public void failedPageIsAskedForAgain() throws Exception {
        TestHelper.signIn();
        open("balance");
        waitForRows(list, 10);
        // With the server stopped, the next page request fails and the footer offers a retry.
        server.stop();
        list.setSelection(rows(list) - 1);
        waitForBar(list, -1, "加载失败，点击重试");

        // Reassigned to the inherited field, so ServerTest's cleanup stops this new server.
        server = AppServer.start("stubs/seed.json");
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        // Clicking a fresh footer view from the adapter is expected to retry the failed page.
        adapter.getView(adapter.getCount() - 1, null, list).performClick();
        waitForRows(list, 12);
    }

    @Test
    public void emptyListShowsTheEmptyHeaderAndFailedOneTheFailure() throws Exception {
        // Member 1003 is expected to have no point records, so header 1 shows the empty message.
        Config.setUserInfo(JSON.parseObject("{\"pkId\":\"1003\",\"token\":\"seed-token-1003\"}"));
        open("point");
        waitForBar(list, 1, "暂无数据");

        server.stop();
        // With the server down, the member list expects the connection failure message in header 1
        // and no rows.
        open("member");
        waitForBar(list, 1, "不能连接服务器");
        assertEquals(0, rows(list));
    }

    @Test
    public void pointAndMemberRowsComeFromTheServer() throws Exception {
        TestHelper.signIn();
        open("point");
        waitForRows(list, 5);
        assertEquals("签到", rowText(0, R.id.query_list_text4));
        assertEquals("-10", rowText(1, R.id.query_list_text3));

        open("member");
        waitForRows(list, 2);
        assertEquals("李四", rowText(0, R.id.member_name));
        assertEquals("37.50", rowText(0, R.id.member_RMB));
    }

    @Test
    public void couponRowsFollowTheirFlag() throws Exception {
        TestHelper.signIn();
        // Each coupon row's state is expected to set its label and whether the avatar and the code
        // are shown.
        open("cdk_details_bal");
        waitForRows(list, 3);
        assertEquals("未领取", rowText(0, R.id.cdk_list_type));
        assertEquals("已领取", rowText(1, R.id.cdk_list_type));
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.cdk_list_avator).getVisibility());
        assertEquals(View.GONE, row(1).findViewById(R.id.cdk_list_cdk).getVisibility());
        assertEquals("已过期", rowText(2, R.id.cdk_list_type));
        assertEquals(View.GONE, row(2).findViewById(R.id.cdk_list_avator).getVisibility());
        assertEquals(View.GONE, row(2).findViewById(R.id.cdk_list_cdk).getVisibility());

        // Tapping a code copies it to the clipboard and confirms with a toast.
        row(0).findViewById(R.id.cdk_list_cdk).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("K3M9Q2XA", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        TestHelper.waitForToast("复制兑换码成功");

        open("cdk_details_pon");
        waitForRows(list, 1);
        assertEquals("积分 : ", rowText(0, R.id.cdk_list_text1));
        assertEquals("M4H6J9LQ", rowText(0, R.id.cdk_list_cdk));
    }
}
