/*
 * An EditText that reports itself as not editable by default, so it shows text the user can
 * select, and that adds a fixed header view to its long-press context menu.
 */
package com.fenrora.ou.fenrora_moke.wight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.widget.EditText;
import android.widget.TextView;

public class CopyTextView extends EditText {
	private Context mContext;

	public CopyTextView(Context context) {
		super(context);
		this.mContext = context;
	}

	public CopyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public CopyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}

	@Override
	protected boolean getDefaultEditable() {

		// With false, TextView builds a non-editable buffer unless the layout attributes say
		// otherwise.
		return false;
	}

	@Override
	protected void onCreateContextMenu(final ContextMenu menu) {
		// The header is set before super fills the menu, so the standard items appear under it.
		TextView text = new TextView(mContext);
		text.setText("我是复制条");
		menu.setHeaderView(text);
		super.onCreateContextMenu(menu);

	}

}
