/*
 * Activity whose content is a QRCodeFragment; MainActivity starts it without requesting a result,
 * so closing it triggers no reload.
 */
package com.fenrora.ou.fenrora_moke.activity;

import android.support.v4.app.Fragment;

import com.fenrora.ou.fenrora_moke.fragment.QRCodeFragment;

public class QRCodeActivity extends BaseFragmentActivity {

	private QRCodeFragment fragment;

	@Override
	protected Fragment createFragment() {
		fragment = new QRCodeFragment();
		return fragment;
	}
	
}
