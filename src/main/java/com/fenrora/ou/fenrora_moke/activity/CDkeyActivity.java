/*
 * Hosts a CDkeyFragment and maps the back key to finishing with result code 123, which
 * MainActivity's onActivityResult treats as a request to reload its data; other keys go to the
 * base class.
 */
package com.fenrora.ou.fenrora_moke.activity;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.fenrora.ou.fenrora_moke.fragment.CDkeyFragment;

public class CDkeyActivity extends BaseFragmentActivity {

	private CDkeyFragment fragment;

	@Override
	protected Fragment createFragment() {
		fragment = new CDkeyFragment();
		return fragment;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(123);
			finish();
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}

		return consumed;
	}
	
}
