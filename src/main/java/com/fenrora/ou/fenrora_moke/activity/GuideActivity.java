/*
 * Launch screen that shows a fading-in splash image, then on a background thread restores the
 * saved user from preferences and goes to MainActivity when a token is present, or to the WeChat
 * login activity otherwise. Either way the splash stays up for at least sleepTime milliseconds,
 * and the activity finishes itself after starting the next screen. JPush and Umeng are notified on
 * each resume and pause.
 */
package com.fenrora.ou.fenrora_moke.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenrora.ou.fenrora_moke.R;
import com.fenrora.ou.fenrora_moke.common.Config;
import com.fenrora.ou.fenrora_moke.utils.PrefUtil;
import com.fenrora.ou.fenrora_moke.utils.StringUtil;
import com.fenrora.ou.fenrora_moke.wxapi.WXEntryLoginActivity;
import com.umeng.analytics.MobclickAgent;

public class GuideActivity extends Activity {

	/**
	 * Minimum time in milliseconds that the splash stays on screen before navigating.
	 */
	private static final int sleepTime = 2000;

	private int[] imgIdArray;
	private ViewPager viewPager;
	private ImageView[] mImageViews;
	private ImageView[] tips;
	private LinearLayout mGuideBtn;
	// 是否新安装
	private boolean isNewInstall = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		gotoSplash();

	}

	@Override
    protected void onResume() {
        JPushInterface.onResume(this);
        MobclickAgent.onResume(this);
        super.onResume();
        
    }
    
    @Override
    protected void onPause() {
        JPushInterface.onPause(this);
        MobclickAgent.onPause(this);
        super.onPause();
    }

	private void gotoSplash() {
		setContentView(R.layout.activity_guide_splash);
		ImageView splashImg = (ImageView) findViewById(R.id.guide_splash);
		final AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f);
		animation.setDuration(1500L);
		splashImg.startAnimation(animation);
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				long start = System.currentTimeMillis();
				String user = PrefUtil.getInstance().get("com.mixmore_user_info");
				 if(StringUtil.isValid(user)){
					 Config.setUserInfo(JSON.parseObject(user, JSONObject.class));
					 
					 if(StringUtil.isValid(Config.getToken())){
						 // Subtracts the time spent loading the stored user so the total wait is
						 // sleepTime: if loading took 300 ms the thread sleeps 1700 ms, and if it
						 // took 2000 ms or more it does not sleep at all.
						 long sleep = sleepTime - (System.currentTimeMillis() - start);
							if(sleep > 0){
								try {
									Thread.sleep(sleep);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						 Log.i("mm>login>>", "mix_"+ Config.getUserId());
						 startActivity(new Intent(GuideActivity.this, MainActivity.class));
						 GuideActivity.this.finish();
						 return;
					 }
				 }
				// Reached when there is no stored user or no valid token; this path always waits
				// the full sleepTime without subtracting the time already spent.
				try {
					Thread.sleep(sleepTime);
				} catch (InterruptedException e) {
				
				}
				startActivity(new Intent(GuideActivity.this, WXEntryLoginActivity.class));
				Log.i("mm>>>>>访问了多少次", "0123");
				GuideActivity.this.finish();
			}
		}).start();

	}

	@Override
	protected void onDestroy() {
		Log.i("mm>>>>>>>>>>>引导次数", "321");
		super.onDestroy();
	}

}
