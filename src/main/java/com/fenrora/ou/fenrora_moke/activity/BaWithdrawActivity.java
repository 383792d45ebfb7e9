/*
 * Supplies a new BaWithdrawNextFragment to BaseFragmentActivity, which adds it to the container
 * only on first creation.
 */
package com.fenrora.ou.fenrora_moke.activity;

import android.support.v4.app.Fragment;

import com.fenrora.ou.fenrora_moke.fragment.BaWithdrawNextFragment;

public class BaWithdrawActivity extends BaseFragmentActivity {

	private BaWithdrawNextFragment fragment;

	@Override
	protected Fragment createFragment() {
		fragment = new BaWithdrawNextFragment();
		return fragment;
	}

}
