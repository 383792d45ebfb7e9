/*
 * Application subclass that, on process start, publishes itself through static fields, creates and
 * registers the WeChat API object with the app id, and initializes JPush with debug logging off.
 * It also keeps a list of activities that callers add, finishing them all and exiting the process
 * in onTerminate. It can read a boolean LOGGING flag from the application's manifest meta-data.
 */
package com.fenrora.ou.fenrora_moke;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import cn.jpush.android.api.JPushInterface;

import com.fenrora.ou.fenrora_moke.utils.LogUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

public class MMApplication extends Application {

	private List<Activity> listActivities;
	/**
	 * Set in onCreate, so getInstance returns null, after logging a warning, if it is called
	 * before the application has been created.
	 */
	private static MMApplication instance;
	public static Context applicationContext;
	
	public final String PREF_USERNAME = "username";
	public static IWXAPI api;
	public static final String WXApp_ID = "YOUR_WX_APP_ID";  
	public static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";
	public MMApplication() {
		listActivities = new ArrayList<Activity>();
	}

	public static MMApplication getInstance() {
		if (null == instance) {
			LogUtil.w("[ECApplication] instance is null.");
		}
		return instance;
	}

	public void addActivity(Activity activity){
		listActivities.add(activity);
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		// Finishes each activity registered through addActivity before exiting; nothing in this
		// class removes entries, so the list holds every activity added since start.
		for (Activity activity : listActivities) {
			activity.finish();
		}
		System.exit(0);
	}
	
    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = this;
        instance = this;
        
        api = WXAPIFactory.createWXAPI(this, WXApp_ID,false);
		api.registerApp(WXApp_ID);
        
        JPushInterface.setDebugMode(false); 	// 设置开启日志, 发布时请关闭日志
        JPushInterface.init(this);
    }

    /**
	 * 返回logging开关，true打开，false关闭。默认为false。</br> 其中<meta-data
	 * android:name= "LOGGING" android:value= "true" ></meta-data>配置在<applicaton>中。</br></br>
	 * @return true - 打开 <br/>
	 *         false - 关闭
	 */
	public boolean getLoggingSwitch() {
		boolean logging = false;
		try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);
			// Bundle.getBoolean yields false when the LOGGING key is absent, and a
			// NameNotFoundException also leaves the result false.
			logging = ai.metaData.getBoolean("LOGGING");
			LogUtil.w("[ECApplication - getLogging] logging is: " + logging);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return logging;
	}

}
