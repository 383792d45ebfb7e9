/*
 * Supplies a new ContactFragment to BaseFragmentActivity, which adds it to the container only on
 * first creation.
 */
package com.fenrora.ou.fenrora_moke.activity;

import android.support.v4.app.Fragment;

import com.fenrora.ou.fenrora_moke.fragment.ContactFragment;

public class ContactActivity extends BaseFragmentActivity {

	private ContactFragment fragment;

	@Override
	protected Fragment createFragment() {
		fragment = new ContactFragment();
		return fragment;
	}

}
