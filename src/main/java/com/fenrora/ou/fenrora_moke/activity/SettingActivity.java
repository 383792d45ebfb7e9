/*
 * Supplies a new SettingFragment as the fragment for BaseFragmentActivity to show, and keeps a
 * reference to it in a field.
 */
package com.fenrora.ou.fenrora_moke.activity;

import android.support.v4.app.Fragment;

import com.fenrora.ou.fenrora_moke.fragment.SettingFragment;

public class SettingActivity extends BaseFragmentActivity {

    private SettingFragment fragment;

    @Override
    protected Fragment createFragment() {
        fragment = new SettingFragment();
        return fragment;
    }


}
