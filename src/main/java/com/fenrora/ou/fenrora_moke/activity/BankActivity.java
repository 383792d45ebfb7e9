/*
 * Activity whose content is a newly created BankFragment; it keeps a reference to the fragment but
 * adds no behaviour of its own.
 */
package com.fenrora.ou.fenrora_moke.activity;

import android.support.v4.app.Fragment;

import com.fenrora.ou.fenrora_moke.fragment.BankFragment;

public class BankActivity extends BaseFragmentActivity {

	private BankFragment fragment;

	@Override
	protected Fragment createFragment() {
		fragment = new BankFragment();
		return fragment;
	}

}
