/*
 * Adds pull-to-refresh and load-more to a ListView through three unselectable rows built in the
 * constructor: a refresh header whose height follows the finger, a message header for empty or
 * failed results, and a footer for load-more status. Touch handling moves the refresh header
 * through idle, pull, release and running, calling the refresh listener on release past the
 * threshold; the app ends it with setRefreshSuccess or setRefreshFail. An internal scroll listener
 * calls the load-more listener when the list end is on screen, and the app answers with
 * setLoadMoreSuccess or stopLoadMore.
 */
package com.fenrora.ou.zrclistview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with a pull-to-refresh header, a load-more footer and a message header for empty or
 * failed loads. All three are built in code and added before the app sets its adapter.
 */
public class ZrcListView extends ListView {

    /** Called when a refresh or a load-more starts. */
    public interface OnStartListener {
        void onStart();
    }

    /**
     * Refresh header states: PULL below the threshold, RELEASE at or past it, RUNNING from release
     * until finishRefresh.
     */
    private static final int REFRESH_IDLE = 0;
    private static final int REFRESH_PULL = 1;
    private static final int REFRESH_RELEASE = 2;
    private static final int REFRESH_RUNNING = 3;

    /**
     * Footer modes: NONE hidden, MORE pages on reaching the end, FAIL waits for a click to retry,
     * END shows that no more data exists.
     */
    private static final int FOOT_NONE = 0;
    private static final int FOOT_MORE = 1;
    private static final int FOOT_FAIL = 2;
    private static final int FOOT_END = 3;

    private TextView refreshText;
    private TextView msgText;
    private TextView footText;
    /**
     * Both in pixels: threshold is the header height that arms a refresh, refreshHeight the header
     * height while a refresh runs.
     */
    private int threshold;
    private int refreshHeight;

    private int refreshState = REFRESH_IDLE;
    private boolean pulling;
    /**
     * NaN until a touch starts; any comparison with NaN is false, so a move with no recorded down
     * takes its own y as the start.
     */
    private float downY = Float.NaN;

    private int footMode = FOOT_NONE;
    /**
     * True while a load-more request is out, so scrolling and retry clicks don't start a second
     * one.
     */
    private boolean loading;

    private OnStartListener refreshListener;
    private OnStartListener loadMoreListener;
    private OnScrollListener userScrollListener;

    /**
     * Posted with a delay by finishRefresh so the result text stays readable; removed when a new
     * pull begins.
     */
    private final Runnable collapseTask = new Runnable() {
        @Override
        public void run() {
            collapseHeader();
        }
    };

    public ZrcListView(Context context) {
        this(context, null);
    }

    public ZrcListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // At density 2, a 120px header, which takes 240px of finger travel because the header
        // grows at half speed, arms the refresh, and a running refresh shows 100px.
        threshold = (int) (60 * density);
        refreshHeight = (int) (50 * density);

        refreshText = newText(context, (int) (8 * density));
        // Added first, so the refresh header is list position 0, which isAtTop checks; the false
        // flag keeps these rows unselectable.
        addHeaderView(wrap(context, refreshText), null, false);
        msgText = newText(context, (int) (40 * density));
        addHeaderView(wrap(context, msgText), null, false);
        footText = newText(context, (int) (12 * density));
        LinearLayout footWrap = wrap(context, footText);
        footWrap.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries only after a failed page and while nothing is loading; startLoadMore
                // switches back to MORE before the request fires.
                if (footMode == FOOT_FAIL && !loading) {
                    startLoadMore();
                    fireLoadMore();
                }
            }
        });
        addFooterView(footWrap, null, false);

        // Goes to super because this class's setOnScrollListener only stores the app's listener,
        // which this one forwards to.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (userScrollListener != null) {
                    userScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Fires once the last row, footer included, is on screen: with first 8, visible 5
                // and total 13 it fires. Only in MORE mode, with data rows and no request out, so
                // an empty list never pages.
                if (footMode == FOOT_MORE && !loading && dataCount() > 0 && first + visible >= total) {
                    fireLoadMore();
                }
                if (userScrollListener != null) {
                    userScrollListener.onScroll(view, first, visible, total);
                }
            }
        });
    }

    private static TextView newText(Context context, int padding) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setPadding(0, padding, 0, padding);
        text.setVisibility(View.GONE);
        return text;
    }

    private static LinearLayout wrap(Context context, TextView text) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(text, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    /** Sets the listener called when a pull-to-refresh starts. */
    public void setOnRefreshStartListener(OnStartListener listener) {
        refreshListener = listener;
    }

    /** Sets the listener called when a load-more starts. */
    public void setOnLoadMoreStartListener(OnStartListener listener) {
        loadMoreListener = listener;
    }

    /** Keeps the app's scroll listener working next to the internal one. */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        userScrollListener = l;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Also recorded here because a child that takes the down event, such as a clickable
            // row, keeps it from reaching onTouchEvent.
            downY = ev.getY();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = y;
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A running refresh can't be pulled again; moves just scroll the list.
                if (refreshState == REFRESH_RUNNING) {
                    break;
                }
                if (!pulling) {
                    if (y > downY && isAtTop()) {
                        pulling = true;
                        // Stops a pending collapse from hiding the header in the middle of a pull.
                        removeCallbacks(collapseTask);
                        // A copied CANCEL ends the list's own scroll or press handling, since from
                        // here on the moves drive the header.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    } else {
                        // Moving the start point measures the pull from where the list reached the
                        // top, not from where the finger landed.
                        downY = y;
                    }
                }
                if (pulling) {
                    // The header grows at half the finger travel: 150px down gives 75px, and
                    // moving back above the start gives 0 rather than a negative height.
                    setPullHeight((int) Math.max(0, (y - downY) / 2));
                    // Consumed so the list doesn't scroll while the header is being pulled.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downY = Float.NaN;
                if (pulling) {
                    pulling = false;
                    // The state left by the last move decides: past the threshold a refresh
                    // starts, otherwise the header hides.
                    if (refreshState == REFRESH_RELEASE) {
                        startRefresh();
                    } else {
                        collapseHeader();
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isAtTop() {
        // An empty list counts as at the top; otherwise the first row must be position 0 with its
        // top not above the list padding.
        return getChildCount() == 0
                || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getListPaddingTop());
    }

    private void setPullHeight(int height) {
        // Recomputed on every move, so pulling back under the threshold disarms the refresh.
        refreshState = height >= threshold ? REFRESH_RELEASE : REFRESH_PULL;
        refreshText.setText(refreshState == REFRESH_RELEASE ? "松开刷新" : "下拉刷新");
        showRefreshText(height);
    }

    private void showRefreshText(int height) {
        // These are the LinearLayout params set in wrap, so changing their height resizes the
        // header row.
        ViewGroup.LayoutParams lp = refreshText.getLayoutParams();
        lp.height = height;
        refreshText.setLayoutParams(lp);
        refreshText.setVisibility(View.VISIBLE);
    }

    private void startRefresh() {
        refreshState = REFRESH_RUNNING;
        refreshText.setText("正在刷新...");
        showRefreshText(refreshHeight);
        if (refreshListener != null) {
            refreshListener.onStart();
        }
    }

    private void collapseHeader() {
        // Does nothing while a refresh runs, so a stray collapse can't hide it; finishRefresh
        // resets the state before collapsing.
        if (refreshState != REFRESH_RUNNING) {
            refreshState = REFRESH_IDLE;
            refreshText.setVisibility(View.GONE);
        }
    }

    /** Ends a refresh that loaded, showing 刷新成功 before the header collapses. */
    public void setRefreshSuccess() {
        finishRefresh("刷新成功");
    }

    /** Ends a refresh that failed, showing 刷新失败 before the header collapses. */
    public void setRefreshFail() {
        finishRefresh("刷新失败");
    }

    private void finishRefresh(String text) {
        // Read before the reset: only a refresh that was running keeps its result text for 500ms;
        // otherwise the header hides at once.
        boolean wasRefreshing = refreshState == REFRESH_RUNNING;
        refreshState = REFRESH_IDLE;
        refreshText.setText(text);
        // Drops any earlier pending collapse so that only one is queued.
        removeCallbacks(collapseTask);
        if (wasRefreshing) {
            postDelayed(collapseTask, 500);
        } else {
            collapseHeader();
        }
    }

    /** Turns load-more on: reaching the end of the list asks for the next page. */
    public void startLoadMore() {
        // Only sets the mode and footer; the request itself starts when the scroll listener sees
        // the end, or at once on a retry click.
        footMode = FOOT_MORE;
        footText.setText("加载中...");
        updateFooter();
    }

    /** Ends a load-more that loaded; load-more stays on. */
    public void setLoadMoreSuccess() {
        // Only clears loading; the mode stays MORE, so the next time the end is reached another
        // page is requested.
        loading = false;
    }

    /** Ends load-more: with true there is no more data, with false the page failed (click retries). */
    public void stopLoadMore(boolean noMore) {
        loading = false;
        footMode = noMore ? FOOT_END : FOOT_FAIL;
        footText.setText(noMore ? "没有更多了" : "加载失败，点击重试");
        updateFooter();
    }

    private void fireLoadMore() {
        // Without a listener nothing is marked as loading, so the end of the list can trigger
        // again on the next scroll.
        if (loadMoreListener != null) {
            loading = true;
            footText.setText("加载中...");
            loadMoreListener.onStart();
        }
    }

    private void updateFooter() {
        // An END footer is hidden when there are no data rows, so an empty list shows only the
        // message header.
        boolean hide = footMode == FOOT_NONE || (footMode == FOOT_END && dataCount() == 0);
        footText.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    /** After a successful load: shows msg (or 暂无数据) when the list holds no rows. */
    public void dealZrcEmptyHeaderView(String msg) {
        showMessage(msg, "暂无数据");
    }

    /** After a failed load: shows msg (or 加载失败) when the list holds no rows. */
    public void dealZrcFailHeaderView(String msg) {
        showMessage(msg, "加载失败");
    }

    private void showMessage(String msg, String fallback) {
        // Shows the message only when there are no data rows and hides it otherwise, so it can be
        // called after every load.
        if (dataCount() == 0) {
            // A null or empty msg falls back to the default text.
            msgText.setText(msg == null || msg.isEmpty() ? fallback : msg);
            msgText.setVisibility(View.VISIBLE);
        } else {
            msgText.setVisibility(View.GONE);
        }
        updateFooter();
    }

    private int dataCount() {
        ListAdapter adapter = getAdapter();
        // Once headers or footers exist, ListView wraps the app's adapter, so the wrapped count
        // leaves out the three built-in rows; before setAdapter the adapter is null and the count
        // is 0.
        if (adapter instanceof HeaderViewListAdapter) {
            ListAdapter wrapped = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            return wrapped == null ? 0 : wrapped.getCount();
        }
        if (adapter == null) {
            return 0;
        }
        // For any other adapter the header and footer counts are subtracted, clamped at 0.
        return Math.max(0, adapter.getCount() - getHeaderViewsCount() - getFooterViewsCount());
    }
}
