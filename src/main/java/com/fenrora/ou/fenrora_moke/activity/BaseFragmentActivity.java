/*
 * Inflates activity_fragment and puts the subclass's fragment into fragment_container once, so a
 * subclass only has to supply createFragment.
 */
package com.fenrora.ou.fenrora_moke.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.fenrora.ou.fenrora_moke.R;

/**
 * Hosts the one fragment that createFragment gives; the fragment brings its own bar
 * (fragment_base).
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

	protected abstract Fragment createFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);
		FragmentManager fm = getSupportFragmentManager();
		// After a configuration change the fragment manager restores the old fragment into the
		// container, so createFragment runs only when the container is empty; otherwise a second
		// copy would be stacked on top.
		if (fm.findFragmentById(R.id.fragment_container) == null) {
			fm.beginTransaction().add(R.id.fragment_container, createFragment()).commit();
		}
	}

}
