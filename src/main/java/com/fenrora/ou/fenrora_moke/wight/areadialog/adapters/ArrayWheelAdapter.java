/*
 * Feeds a wheel view: each entry of a list, or of an array viewed as a list, becomes one centred
 * single-line TextView showing its toString(), reusing any TextView it is handed. Observers
 * registered by the wheel are kept in a list and told to refresh when the caller runs
 * notifyDataChangedEvent after changing the items.
 */
package com.fenrora.ou.fenrora_moke.wight.areadialog.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 以居中的TextView显示数组或列表中各项的toString()
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
	private static final int TEXT_SIZE = 16;
	private static final int TEXT_COLOR = 0xFF333333;

	private final Context context;
	/**
	 * Kept as given rather than copied, so the caller's later edits show after
	 * notifyDataChangedEvent; with the array constructor, Arrays.asList writes through to the
	 * array.
	 */
	private final List<T> items;
	private final List<DataSetObserver> observers = new ArrayList<>();

	public ArrayWheelAdapter(Context context, T[] items) {
		this(context, Arrays.asList(items));
	}

	public ArrayWheelAdapter(Context context, List<T> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.size();
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// An out-of-range index gives null instead of throwing; a null entry shows as an empty
		// row.
		if (index < 0 || index >= items.size()) {
			return null;
		}
		TextView view = textView(convertView);
		T item = items.get(index);
		view.setText(item == null ? "" : item.toString());
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView view = textView(convertView);
		view.setText("");
		return view;
	}

	private TextView textView(View convertView) {
		// Only a TextView is reused; any other recycled view is dropped and a fresh styled one is
		// built, so reused rows keep the style set below.
		if (convertView instanceof TextView) {
			return (TextView) convertView;
		}
		TextView view = new TextView(context);
		// 10dp in pixels, applied in full top and bottom and halved on each side: at density 2
		// that is 20px vertically and 10px horizontally.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				context.getResources().getDisplayMetrics());
		view.setPadding(padding / 2, padding, padding / 2, padding);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
		view.setTextColor(TEXT_COLOR);
		view.setSingleLine(true);
		view.setEllipsize(TextUtils.TruncateAt.END);
		return view;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// Duplicates are ignored, so one unregister call removes an observer completely.
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}

	/** 列表内容改变后调用, 通知已注册的滚轮刷新 */
	public void notifyDataChangedEvent() {
		// Iterates a copy so an observer can unregister itself inside onChanged without breaking
		// the loop.
		for (DataSetObserver observer : new ArrayList<>(observers)) {
			observer.onChanged();
		}
	}
}
