/*
 * Builds a focusable dropdown menu under an anchor view: an optional grey caption plus up to two
 * clickable rows, each row added only when its listener is given.
 */
package com.fenrora.ou.fenrora_moke.wight;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenrora.ou.fenrora_moke.utils.DensityUtil;

/**
 * 分享菜单: 第一项分享到微信, 第二项保存图片; 监听为null的项不显示
 */
public class VarietyDialogs {

	private Activity mActivity;
	/**
	 * Holds the last shown window; the rows do not dismiss it themselves, so callers reach it
	 * through getPopWindow.
	 */
	private PopupWindow popWindow;

	public VarietyDialogs(Activity activity) {
		mActivity = activity;
	}

	public void showPopupWindow(View anchor, String text, View.OnClickListener first, View.OnClickListener second) {
		LinearLayout layout = new LinearLayout(mActivity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		if (text != null && text.length() != 0) {
			layout.addView(item(text, Color.GRAY, null));
		}
		if (first != null) {
			layout.addView(item("分享到微信", Color.BLACK, first));
		}
		if (second != null) {
			layout.addView(item("保存到相册", Color.BLACK, second));
		}
		popWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// The background drawable lets outside touches dismiss the popup.
		popWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popWindow.setOutsideTouchable(true);
		popWindow.showAsDropDown(anchor);
	}

	private TextView item(String text, int color, View.OnClickListener listener) {
		TextView item = new TextView(mActivity);
		// 12dp vertical and 24dp horizontal padding; the caption gets a null listener, so tapping
		// it does nothing.
		int padding = DensityUtil.dip2px(12);
		item.setPadding(padding * 2, padding, padding * 2, padding);
		item.setGravity(Gravity.CENTER_VERTICAL);
		item.setTextColor(color);
		item.setTextSize(16);
		item.setText(text);
		item.setOnClickListener(listener);
		return item;
	}

	public PopupWindow getPopWindow() {
		return popWindow;
	}
}
