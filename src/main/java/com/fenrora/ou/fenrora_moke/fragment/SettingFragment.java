/*
 * Settings screen with a push notification toggle and a logout action. The toggle state is stored
 * under the "push" preference, with "0" meaning on and "1" meaning off, and initView restores the
 * switch and colors from it. Each toggle sets a JPush alias for the user: "mix_" plus the id when
 * turned on, "no" plus the id when turned off. Logout clears the stored user data, sets the alias
 * "no_" plus the id, opens GuideActivity, returns result code 34 and finishes the activity.
 */
package com.fenrora.ou.fenrora_moke.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.fenrora.ou.fenrora_moke.R;
import com.fenrora.ou.fenrora_moke.activity.GuideActivity;
import com.fenrora.ou.fenrora_moke.common.Config;
import com.fenrora.ou.fenrora_moke.utils.PrefUtil;
import com.fenrora.ou.fenrora_moke.utils.ToastUtil;

import java.util.Set;

/**
 * 设置页面
 */
public class SettingFragment extends BaseFragment {
    private LinearLayout car_btn_judge;
    /**
     * True means push is currently on, so the next tap turns it off; it stays true when the
     * preference holds neither "0" nor "1".
     */
    private boolean isPushOn = true;
    private String isPush;
    private TextView car_new_no, car_new_yes;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting;
    }

    @Override
    protected void initView(View v) {
        showActionbar(true).setActionbarBtnBack(R.mipmap.icon_actionbar_back).setActionbarTitle("更多设置");
        // Read once per initView; the click handler keeps isPushOn in sync with the stored value
        // after that.
        isPush = PrefUtil.getInstance().get("push");
        v.findViewById(R.id.login_out).setOnClickListener(this);
        car_btn_judge = (LinearLayout) v.findViewById(R.id.car_btn_judge);
        car_new_yes = (TextView) v.findViewById(R.id.car_new_yes);
        car_new_no = (TextView) v.findViewById(R.id.car_new_no);
        car_btn_judge.setOnClickListener(this);
        if (isPush != null) {
            Log.i("sam>>>ispush>", "" + isPush);
            // "0" is the on state: switch not selected, "no" label green, "yes" label white; "1"
            // is the reverse.
            if (isPush.equals("0")) {
                car_btn_judge.setSelected(false);
                car_new_yes.setTextColor(Color.WHITE);
                car_new_no.setTextColor(Color.parseColor("#08ae9e"));
                isPushOn = true;
            } else if (isPush.equals("1")) {
                car_btn_judge.setSelected(true);
                car_new_yes.setTextColor(Color.parseColor("#08ae9e"));
                car_new_no.setTextColor(Color.WHITE);
                isPushOn = false;
            }
        } else {
            // With no stored value the switch is unselected and isPushOn keeps its default true,
            // which matches the "0" state without changing colors.
            car_btn_judge.setSelected(false);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.car_btn_judge:
                if (isPushOn) {
                    // isPushOn is still true here, so the switch becomes selected, the off look.
                    car_btn_judge.setSelected(isPushOn);
                    car_new_yes.setTextColor(Color.parseColor("#08ae9e"));
                    car_new_no.setTextColor(Color.WHITE);
                    // The callback is empty, so a failed alias change is ignored and the
                    // preference is still written.
                    JPushInterface.setAlias(getActivity(), "no" + Config.getUserId(), new TagAliasCallback() {
                        @Override
                        public void gotResult(int code, String alias, Set<String> tags) {
                        }
                    });
                    isPushOn = false;
                    ToastUtil.showMessage("推送已关闭");
                    PrefUtil.getInstance().put("push", "1");
                } else {
                    // isPushOn is still false here, so the switch is cleared to the on look before
                    // the flag flips.
                    car_btn_judge.setSelected(isPushOn);
                    car_new_yes.setTextColor(Color.WHITE);
                    car_new_no.setTextColor(Color.parseColor("#08ae9e"));
                    isPushOn = true;
                    ToastUtil.showMessage("推送已打开");
                    PrefUtil.getInstance().put("push", "0");
                    // The on alias is set after the preference is written, the reverse of the off
                    // branch.
                    JPushInterface.setAlias(getActivity(), "mix_" + Config.getUserId(), new TagAliasCallback() {
                        @Override
                        public void gotResult(int code, String alias, Set<String> tags) {
                        }
                    });
                }
                break;
            case R.id.login_out:
                // The user id is read before the user info is cleared, so the alias still
                // carries it.
                String userId = Config.getUserId();
                // The user info, push state and stored QR entry are cleared before the guide
                // screen opens.
                Config.setUserInfo(null);
                PrefUtil.getInstance().put("com.mixmore_user_info", "");
                PrefUtil.getInstance().put("push", "");
                PrefUtil.getInstance().put("com.mixmoreQR", "");
                Intent intent = new Intent(getActivity(), GuideActivity.class);
                JPushInterface.setAlias(getActivity(), "no_" + userId, new TagAliasCallback() {
                    @Override
                    public void gotResult(int code, String alias, Set<String> tags) {
                    }
                });
                startActivity(intent);
                // The result code is set before finish so the calling activity receives 34.
                getActivity().setResult(34);
                getActivity().finish();
                break;
        }
        super.onClick(v);
    }
}
