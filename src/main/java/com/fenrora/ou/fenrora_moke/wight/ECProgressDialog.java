/*
 * Indeterminate progress dialog showing the given message that a tap outside does not dismiss.
 */
package com.fenrora.ou.fenrora_moke.wight;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中的等待框
 */
public class ECProgressDialog extends ProgressDialog {

	public ECProgressDialog(Context context, String msg) {
		super(context);
		setMessage(msg);
		setIndeterminate(true);
		setCanceledOnTouchOutside(false);
	}
}
