/*
 * Shows a province, city and district picker as a bottom popup built in code. The constructor
 * parses assets/area.json into three index-aligned nested lists, builds a button bar and three
 * WheelViews, and shows itself, so the listener is set after the popup is already visible. Turning
 * the province wheel rebuilds the city wheel, which rebuilds the district wheel; confirm joins the
 * three selected names, passes them to the listener and dismisses.
 */
package com.fenrora.ou.fenrora_moke.wight.areadialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenrora.ou.fenrora_moke.wight.areadialog.adapters.ArrayWheelAdapter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 省市区三级选择弹窗, 构造时即显示在anchor所在窗口的底部; 数据来自assets/area.json
 */
public class AreaDialog extends PopupWindow {

	/**
	 * Receives the selected names joined without separators, e.g. province A, city B and district
	 * C give "ABC".
	 */
	public interface OnCommitAreaListener {
		void onCommitArea(String text);
	}

	private final Activity activity;
	private final WheelView provinceWheel;
	private final WheelView cityWheel;
	private final WheelView areaWheel;
	/**
	 * provinces[i] names a province, cities[i] holds its city names and areas[i][j] the district
	 * names of its city j.
	 */
	private final List<String> provinces = new ArrayList<>();
	private final List<List<String>> cities = new ArrayList<>();
	private final List<List<List<String>>> areas = new ArrayList<>();
	private OnCommitAreaListener onCommitAreaListener;

	public AreaDialog(Activity activity, View view) {
		super(activity);
		this.activity = activity;
		// Loading must come before the wheels get adapters; on a missing or malformed file the
		// lists stay empty and the wheels show nothing.
		loadAreas();

		LinearLayout content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(Color.WHITE);

		LinearLayout buttons = new LinearLayout(activity);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		buttons.setBackgroundColor(0xFFF5F5F5);
		TextView cancel = button("取消", 0xFF666666);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		TextView commit = button("确定", 0xFFFF6600);
		commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onCommitAreaListener != null) {
					onCommitAreaListener.onCommitArea(getSelectedText());
				}
				dismiss();
			}
		});
		buttons.addView(cancel);
		// A zero-width spacer with weight 1 pushes cancel to the left edge and confirm to the
		// right.
		buttons.addView(new View(activity), new LinearLayout.LayoutParams(0, 1, 1));
		buttons.addView(commit);
		content.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout wheels = new LinearLayout(activity);
		wheels.setOrientation(LinearLayout.HORIZONTAL);
		provinceWheel = new WheelView(activity);
		cityWheel = new WheelView(activity);
		areaWheel = new WheelView(activity);
		// One listener serves all three wheels: a province change rebuilds cities and districts, a
		// city change rebuilds districts, and a district change needs nothing.
		OnWheelChangedListener changedListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (wheel == provinceWheel) {
					updateCities();
				} else if (wheel == cityWheel) {
					updateAreas();
				}
			}
		};
		for (WheelView wheel : new WheelView[]{provinceWheel, cityWheel, areaWheel}) {
			wheel.addChangingListener(changedListener);
			wheels.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		content.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// Setting the adapter leaves the current item at 0 without firing a change, so
		// updateCities is called directly to fill the other two wheels.
		provinceWheel.setViewAdapter(new ArrayWheelAdapter<>(activity, provinces));
		updateCities();

		setContentView(content);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		// Shown at the bottom of the window holding view; focusable and outside-touchable so back
		// and outside taps dismiss it.
		showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	public void setOnCommitAreaListener(OnCommitAreaListener listener) {
		onCommitAreaListener = listener;
	}

	private TextView button(String text, int color) {
		TextView button = new TextView(activity);
		int padding = dip(12);
		button.setPadding(padding * 2, padding, padding * 2, padding);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		button.setTextColor(color);
		button.setText(text);
		button.setClickable(true);
		return button;
	}

	/**
	 * Converts dp to pixels with this activity's density, truncating, e.g. 12dp at density 1.33
	 * gives 15.96, so 15.
	 */
	private int dip(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				activity.getResources().getDisplayMetrics());
	}

	/**
	 * setCurrentItem(0) fires a city change only when the index actually moves, so updateAreas is
	 * also called directly.
	 */
	private void updateCities() {
		cityWheel.setViewAdapter(new ArrayWheelAdapter<>(activity, item(cities, provinceWheel.getCurrentItem())));
		cityWheel.setCurrentItem(0);
		updateAreas();
	}

	private void updateAreas() {
		// Out-of-range indexes give an empty list through item, so an empty province simply
		// empties the district wheel.
		List<List<String>> provinceAreas = item(areas, provinceWheel.getCurrentItem());
		areaWheel.setViewAdapter(new ArrayWheelAdapter<>(activity, item(provinceAreas, cityWheel.getCurrentItem())));
		areaWheel.setCurrentItem(0);
	}

	private String getSelectedText() {
		int province = provinceWheel.getCurrentItem();
		int city = cityWheel.getCurrentItem();
		// Missing levels add empty strings, so a province with no cities yields just its own name.
		String text = nameAt(provinces, province) + nameAt(item(cities, province), city);
		return text + nameAt(item(item(areas, province), city), areaWheel.getCurrentItem());
	}

	/**
	 * Bounds-checked get returning an empty list instead of throwing, e.g. index 3 of a
	 * two-element list gives an empty list.
	 */
	private static <E> List<E> item(List<List<E>> lists, int index) {
		return index >= 0 && index < lists.size() ? lists.get(index) : Collections.<E>emptyList();
	}

	private static String nameAt(List<String> names, int index) {
		return index >= 0 && index < names.size() ? names.get(index) : "";
	}

	/** area.json: [{"name":省,"city":[{"name":市,"area":[区, ...]}, ...]}, ...] */
	private void loadAreas() {
		JSONArray array;
		// Any read or parse error leaves the lists empty and the picker blank.
		try {
			array = JSON.parseArray(readAsset("area.json"));
		} catch (Exception e) {
			return;
		}
		if (array == null) {
			return;
		}
		for (int i = 0; i < array.size(); i++) {
			JSONObject province = array.getJSONObject(i);
			// A province with no city array still gets an entry with empty city and district
			// lists, keeping indexes aligned.
			JSONArray cityArray = province.getJSONArray("city");
			List<String> cityNames = new ArrayList<>();
			List<List<String>> cityAreas = new ArrayList<>();
			for (int j = 0; cityArray != null && j < cityArray.size(); j++) {
				JSONObject city = cityArray.getJSONObject(j);
				JSONArray areaArray = city.getJSONArray("area");
				List<String> areaNames = new ArrayList<>();
				for (int k = 0; areaArray != null && k < areaArray.size(); k++) {
					areaNames.add(areaArray.getString(k));
				}
				// Each city's name and district list are appended together so cities and areas
				// stay aligned.
				cityNames.add(city.getString("name"));
				cityAreas.add(areaNames);
			}
			provinces.add(province.getString("name"));
			cities.add(cityNames);
			areas.add(cityAreas);
		}
	}

	/**
	 * Reads the whole asset into memory and decodes UTF-8 only at the end, so characters split
	 * across 4 KB reads stay intact.
	 */
	private String readAsset(String name) throws IOException {
		InputStream in = activity.getAssets().open(name);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
