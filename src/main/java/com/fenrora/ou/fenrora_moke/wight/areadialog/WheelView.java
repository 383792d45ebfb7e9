/*
 * Self-drawn vertical picker: a LinearLayout never attached to a window holds only rows near the
 * current item and is drawn translated so the current row sits in the centre band. Dragging moves
 * scrollOffset through doScroll, which steps currentItem whenever the offset passes half a row; on
 * release fling or snap starts the Scroller, and computeScroll feeds its deltas back into doScroll
 * until the snap ends. Item changes notify changing listeners, each gesture is bracketed by one
 * scroll start and finish, and taps on other rows notify click listeners.
 */
package com.fenrora.ou.fenrora_moke.wight.areadialog;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.fenrora.ou.fenrora_moke.wight.areadialog.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮选择器: 显示visibleItems行, 当前项居中并高亮, 拖动滚动, 松手后吸附到最近的一项
 */
public class WheelView extends View {
	private static final int SNAP_DURATION = 200;

	private int visibleItems = 5;
	private int currentItem;
	private WheelViewAdapter viewAdapter;
	/** 当前项附近的条目, 不挂到窗口上, 在onDraw中平移后绘制 */
	private final LinearLayout itemsLayout;
	/**
	 * Adapter index of the first child in itemsLayout, needed to place the current row when
	 * drawing.
	 */
	private int firstShown;
	/**
	 * Set when the adapter, current item or row count changes; measureItems then rebuilds the
	 * children.
	 */
	private boolean itemsDirty = true;
	/**
	 * First child's measured height; until then getItemHeight falls back to 40dp.
	 */
	private int itemHeight;
	/** 相对当前项居中位置的像素偏移, 正值表示内容向下移动 */
	private int scrollOffset;

	private final Scroller scroller;
	private VelocityTracker velocityTracker;
	private final int touchSlop;
	private final int minFlingVelocity;
	private float downY;
	private float lastY;
	private boolean dragging;
	/**
	 * scrolling spans a whole gesture including fling and snap; animating means the Scroller
	 * drives computeScroll; snapping marks the running animation as the final snap.
	 */
	private boolean scrolling;
	private boolean animating;
	private boolean snapping;
	/**
	 * Last Scroller position read, so only the delta reaches doScroll.
	 */
	private int lastScrollerY;

	private final Paint paint = new Paint();
	private final float density;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
	private final List<OnWheelClickedListener> clickingListeners = new ArrayList<>();

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			onDataChanged();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		scroller = new Scroller(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		minFlingVelocity = config.getScaledMinimumFlingVelocity();
		density = context.getResources().getDisplayMetrics().density;
	}

	public void setVisibleItems(int count) {
		// Also sets the preferred height, e.g. 5 rows of 40 px ask for 200 px.
		visibleItems = Math.max(1, count);
		itemsDirty = true;
		requestLayout();
		invalidate();
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		// The old adapter is unregistered so its later changes no longer reach this wheel.
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		itemsLayout.removeAllViews();
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		// Clamps the current item to the new data, which may notify changing listeners.
		onDataChanged();
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** 设置当前项(越界时取最近的有效项), 改变时通知changing监听 */
	public void setCurrentItem(int index) {
		// Stops any fling or snap and drops the partial offset so the new item is drawn exactly
		// centred.
		scroller.forceFinished(true);
		animating = false;
		scrollOffset = 0;
		changeCurrent(clamp(index));
		// A drag finishes scrolling on release itself; an animation stopped here would otherwise
		// never send its finish call.
		if (scrolling && !dragging) {
			finishScrolling();
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	private int itemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	/**
	 * With no items min gives -1 and max lifts it to 0; e.g. index 9 with 5 items gives 4.
	 */
	private int clamp(int index) {
		return Math.max(0, Math.min(index, itemsCount() - 1));
	}

	private void onDataChanged() {
		itemsDirty = true;
		setCurrentItem(currentItem);
		requestLayout();
	}

	private void changeCurrent(int index) {
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		itemsDirty = true;
		invalidate();
		// Iterates a copy so a listener may add or remove listeners during the callback.
		for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	private int getItemHeight() {
		return itemHeight > 0 ? itemHeight : (int) (40 * density);
	}

	/** 当前项所在行的顶部 */
	private int centerTop() {
		// e.g. a 200 px view with 40 px rows puts the band top at 80.
		return (getHeight() - getItemHeight()) / 2;
	}

	private void measureItems(int width) {
		if (itemsDirty) {
			itemsDirty = false;
			// Old children are passed back as convert views so the adapter can reuse them.
			List<View> recycled = new ArrayList<>();
			for (int i = 0; i < itemsLayout.getChildCount(); i++) {
				recycled.add(itemsLayout.getChildAt(i));
			}
			itemsLayout.removeAllViews();
			// Builds visibleItems/2 + 1 rows each side so a row scrolling in already exists; e.g.
			// 5 visible at item 10 builds items 7 to 13.
			int range = visibleItems / 2 + 1;
			firstShown = Math.max(0, currentItem - range);
			int last = Math.min(itemsCount() - 1, currentItem + range);
			for (int i = firstShown; i <= last; i++) {
				View convert = recycled.isEmpty() ? null : recycled.remove(recycled.size() - 1);
				View item = viewAdapter.getItem(i, convert, itemsLayout);
				// A null row falls back to the adapter's empty item; if that is null too nothing
				// is added for that index.
				if (item == null) {
					item = viewAdapter.getEmptyItem(convert, itemsLayout);
				}
				if (item != null) {
					itemsLayout.addView(item);
				}
			}
		}
		int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		itemsLayout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// Laid out by hand because the layout is never attached to a window.
		itemsLayout.layout(0, 0, itemsLayout.getMeasuredWidth(), itemsLayout.getMeasuredHeight());
		if (itemsLayout.getChildCount() > 0) {
			// All rows are taken to be as tall as the first child.
			itemHeight = itemsLayout.getChildAt(0).getMeasuredHeight();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		boolean exact = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY;
		// Rows are built during measure so the wheel's height comes from their real height.
		measureItems(exact ? MeasureSpec.getSize(widthMeasureSpec) : 0);
		int width = Math.max(itemsLayout.getMeasuredWidth(), getSuggestedMinimumWidth());
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(getItemHeight() * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getWidth() == 0) {
			return;
		}
		// Rebuilds when the current item changed during a scroll or the width differs from the one
		// measured.
		if (itemsDirty || itemsLayout.getWidth() != getWidth()) {
			measureItems(getWidth());
		}
		int height = getItemHeight();
		int top = centerTop();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x0F000000);
		canvas.drawRect(0, top, getWidth(), top + height, paint);

		canvas.save();
		canvas.clipRect(0, 0, getWidth(), getHeight());
		// Places child currentItem - firstShown at the band top plus the drag offset; e.g.
		// firstShown 7, current 10, 40 px rows and top 80 give 80 - 120 = -40.
		canvas.translate(0, top + (firstShown - currentItem) * height + scrollOffset);
		itemsLayout.draw(canvas);
		canvas.restore();

		paint.setColor(0xFFDDDDDD);
		paint.setStrokeWidth(Math.max(1, density));
		canvas.drawLine(0, top, getWidth(), top, paint);
		canvas.drawLine(0, top + height, getWidth(), top + height, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Disabled or empty wheels return false so the touch goes elsewhere.
		if (!isEnabled() || itemsCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		float y = event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (getParent() != null) {
					// Keeps a scrolling parent from taking over vertical drags.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				scroller.forceFinished(true);
				animating = false;
				dragging = false;
				downY = lastY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				// A move must pass the touch slop to start a drag; lastY is reset so the slop
				// distance itself is not scrolled.
				if (!dragging && Math.abs(y - downY) > touchSlop) {
					dragging = true;
					lastY = y;
					startScrolling();
				}
				if (dragging) {
					int dy = (int) (y - lastY);
					doScroll(dy);
					// Advancing by the truncated dy keeps fractions lost in the int cast for later
					// moves.
					lastY += dy;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				velocityTracker.computeCurrentVelocity(1000);
				int velocity = (int) velocityTracker.getYVelocity();
				velocityTracker.recycle();
				velocityTracker = null;
				boolean up = event.getActionMasked() == MotionEvent.ACTION_UP;
				// A fast release flings, a slow release or cancel snaps to the nearest row, and a
				// touch that never passed the slop counts as a tap.
				if (dragging && up && Math.abs(velocity) > minFlingVelocity) {
					dragging = false;
					fling(velocity);
				} else if (dragging || scrolling) {
					dragging = false;
					snap();
				} else if (up) {
					performClick();
					onTap(y);
				}
				break;
		}
		return true;
	}

	private void onTap(float y) {
		// Row offset from the band, e.g. band top 80, 40 px rows and no offset: a tap at y 150
		// gives floor(70/40) = 1, the next item.
		int offset = (int) Math.floor((y - scrollOffset - centerTop()) / getItemHeight());
		int index = currentItem + offset;
		if (offset != 0 && index >= 0 && index < itemsCount()) {
			setCurrentItem(index);
			for (OnWheelClickedListener listener : new ArrayList<>(clickingListeners)) {
				listener.onItemClicked(this, index);
			}
		}
	}

	/** 滚动dy像素, 越过半行时切换当前项; 到达两端时返回true */
	private boolean doScroll(int dy) {
		int height = getItemHeight();
		scrollOffset += dy;
		// Crossing half a row steps the item and shifts the offset by a full row, e.g. 40 px rows
		// and offset 25 become the previous item with offset -15.
		while (scrollOffset > height / 2 && currentItem > 0) {
			scrollOffset -= height;
			changeCurrent(currentItem - 1);
		}
		while (scrollOffset < -height / 2 && currentItem < itemsCount() - 1) {
			scrollOffset += height;
			changeCurrent(currentItem + 1);
		}
		// At either end the overscroll is dropped, so the wheel never pulls past the first or last
		// item.
		boolean atEdge = (currentItem <= 0 && scrollOffset > 0)
				|| (currentItem >= itemsCount() - 1 && scrollOffset < 0);
		if (atEdge) {
			scrollOffset = 0;
		}
		invalidate();
		return atEdge;
	}

	private void fling(int velocity) {
		// Allows a fling of the whole list height in either direction.
		int bound = itemsCount() * getItemHeight();
		snapping = false;
		animating = true;
		lastScrollerY = 0;
		scroller.fling(0, 0, 0, velocity, 0, 0, -bound, bound);
		postInvalidateOnAnimation();
	}

	private void snap() {
		if (scrollOffset == 0) {
			finishScrolling();
			return;
		}
		snapping = true;
		animating = true;
		lastScrollerY = 0;
		// Animates by -scrollOffset so the partial row settles at exactly zero.
		scroller.startScroll(0, 0, 0, -scrollOffset, SNAP_DURATION);
		postInvalidateOnAnimation();
	}

	@Override
	public void computeScroll() {
		if (!animating) {
			return;
		}
		boolean more = scroller.computeScrollOffset();
		int y = scroller.getCurrY();
		boolean atEdge = doScroll(y - lastScrollerY);
		lastScrollerY = y;
		// A fling stops early on reaching an end, while a snap always runs to completion.
		if (more && !scroller.isFinished() && !(atEdge && !snapping)) {
			postInvalidateOnAnimation();
			return;
		}
		scroller.forceFinished(true);
		animating = false;
		// A finished snap ends the gesture; a finished fling leaves a partial offset, so a snap
		// follows.
		if (snapping) {
			finishScrolling();
		} else {
			snap();
		}
	}

	private void startScrolling() {
		// Reports the start once per gesture.
		if (!scrolling) {
			scrolling = true;
			for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		scrollOffset = 0;
		invalidate();
		if (scrolling) {
			scrolling = false;
			for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
				listener.onScrollingFinished(this);
			}
		}
	}
}
