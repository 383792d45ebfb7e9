/*
 * Hosts an EarningsFragment, forwards every activity result to it before the base handling, and
 * turns the back key into finishing with result code 123.
 */
package com.fenrora.ou.fenrora_moke.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.fenrora.ou.fenrora_moke.fragment.EarningsFragment;

public class EarningsActivity extends BaseFragmentActivity {

	private EarningsFragment fragment;

	@Override
	protected Fragment createFragment() {
		fragment = new EarningsFragment();
		return fragment;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 123 equals MainActivity's refreshCode, so MainActivity reloads its figures after
			// this screen closes via back.
			setResult(123);
			finish();
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}

		return consumed;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		fragment.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
