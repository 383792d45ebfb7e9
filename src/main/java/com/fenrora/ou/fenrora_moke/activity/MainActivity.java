/*
 * Home screen that loads the user's summary (name, balance, points, earnings, members, avatar)
 * from the server, sets the JPush alias from a stored push preference, and checks the server for a
 * newer app version, offering to install an already downloaded package or to start a download
 * service. Tiles open detail screens for a result; when a detail screen returns result code 123
 * the summary is reloaded, and a settings result of 34 closes this screen. A broadcast receiver
 * registered in initView and unregistered in onDestroy also reloads the summary when a push
 * message arrives with pushType 1 or 2.
 */
package com.fenrora.ou.fenrora_moke.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSONObject;
import com.fenrora.ou.fenrora_moke.R;
import com.fenrora.ou.fenrora_moke.common.Callback;
import com.fenrora.ou.fenrora_moke.common.Config;
import com.fenrora.ou.fenrora_moke.model.RequestModel;
import com.fenrora.ou.fenrora_moke.model.ResponseModel;
import com.fenrora.ou.fenrora_moke.service.DownLoadNewAPKSer;
import com.fenrora.ou.fenrora_moke.utils.DataHander;
import com.fenrora.ou.fenrora_moke.utils.FileUtil;
import com.fenrora.ou.fenrora_moke.utils.ImageUtil;
import com.fenrora.ou.fenrora_moke.utils.PrefUtil;
import com.fenrora.ou.fenrora_moke.utils.StringUtil;
import com.fenrora.ou.fenrora_moke.utils.ToastUtil;
import com.fenrora.ou.fenrora_moke.wight.CircleImageViewNew;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Set;

import org.json.JSONException;

public class MainActivity extends Activity implements View.OnClickListener {

	private CircleImageViewNew main_avatar;
	private TextView main_name, text_balance, text_integral, text_earnings,
			text_member;
	/**
	 * Request code for the detail screens; they set the same value as their result on back, and
	 * onActivityResult uses that match as the signal to call getData again.
	 */
	private int refreshCode = 123;
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	/**
	 * Set true in onResume and false in onPause.
	 */
	public static boolean isForeground = false;
	private String userAvatar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setBackgroundDrawable(
				this.getResources().getDrawable(R.drawable.action_back));
		setContentView(R.layout.activity_main);

		// initView must run first: it binds the TextViews that getData's callback fills and
		// registers the receiver that onDestroy unregisters.
		initView();
		getData();
		getDataDown();

	}

	@Override
	protected void onResume() {
		isForeground = true;
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		isForeground = false;
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// 注销消息接收
		unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	private MessageReceiver mMessageReceiver;
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// SYSTEM_HIGH_PRIORITY places this receiver ahead of lower-priority receivers for the same
		// action when the broadcast is delivered in order.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	private void initView() {
		main_name = (TextView) findViewById(R.id.main_name);
		text_balance = (TextView) findViewById(R.id.text_balance);
		text_integral = (TextView) findViewById(R.id.text_integral);
		text_earnings = (TextView) findViewById(R.id.text_earnings);
		text_member = (TextView) findViewById(R.id.text_member);

		main_avatar = (CircleImageViewNew) findViewById(R.id.main_avatar);

		findViewById(R.id.main_balance).setOnClickListener(this);
		findViewById(R.id.main_integral).setOnClickListener(this);
		findViewById(R.id.main_earnings).setOnClickListener(this);
		findViewById(R.id.main_member).setOnClickListener(this);

		findViewById(R.id.main_setting).setOnClickListener(this);
		findViewById(R.id.main_QRCode).setOnClickListener(this);
		findViewById(R.id.main_button).setOnClickListener(this);

		// The receiver registered here is the one onDestroy unregisters, so mMessageReceiver must
		// not be replaced in between.
		registerMessageReceiver();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Balance and points open the same MeBalanceActivity, told apart by the type extra; the
		// four summary tiles use refreshCode so their return can trigger a reload, settings uses
		// request code 17, and the QR code and contact screens are started without expecting a
		// result.
		switch (v.getId()) {
		case R.id.main_balance:
			intent = new Intent(this, MeBalanceActivity.class);
			intent.putExtra("type", "balance");
			startActivityForResult(intent, refreshCode);
			break;
		case R.id.main_integral:
			intent = new Intent(this, MeBalanceActivity.class);
			intent.putExtra("type", "point");
			startActivityForResult(intent, refreshCode);
			break;
		case R.id.main_earnings:
			intent = new Intent(this, EarningsActivity.class);
			startActivityForResult(intent, refreshCode);
			break;
		case R.id.main_member:
			intent = new Intent(this, BalanceDedailActivity.class);
			intent.putExtra("type", "member");
			startActivityForResult(intent, refreshCode);
			break;
		case R.id.main_QRCode:
			intent = new Intent(this, QRCodeActivity.class);
			startActivity(intent);
			return;
		case R.id.main_setting:
			intent = new Intent(this, SettingActivity.class);
			startActivityForResult(intent, 17);
			break;
		case R.id.main_button:
			intent = new Intent(this, ContactActivity.class);
			startActivity(intent);
			break;
		default:
			return;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Settings returning 34 closes the home screen, and a detail screen returning 123 for
		// request 123 reloads the summary; every result is still passed on to the base class.
		if (requestCode == 17 && resultCode == 34) {
			finish();
		}
		if (requestCode == refreshCode && resultCode == refreshCode) {
			getData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Requests method 006001 with an empty JSON body and, on success, fills the summary views and
	 * sets the JPush alias; the alias step runs whenever status is true, even if the response data
	 * is null or empty.
	 */
	public void getData() {
		RequestModel requestModel = new RequestModel();
		JSONObject json = new JSONObject();
		requestModel.setMethod("006001");
		requestModel.setData(json);
		DataHander.get(this, requestModel, "加载中...", new Callback() {

			@Override
			public void onPostExecute(ResponseModel responseModel, boolean status) {
				if (status == true) {

						JSONObject data = responseModel
								.getData(JSONObject.class);
						Log.i("mm>>>", "" + data);
						if (data != null && !(data.toString().length() == 0)) {
							main_name.setText(data.getString("userName"));
							text_balance.setText("¥" + data.getString("balance"));
							// Points arrive as a decimal string and are shown rounded down: "12.7"
							// becomes 12, and "-1.5" becomes -2 because floor rounds toward
							// negative infinity before the int cast.
							double po = Double.parseDouble(data
									.getString("point"));
							text_integral.setText("" + (int) Math.floor(po));
							text_earnings
									.setText("¥" + data.getString("gains"));
							text_member.setText(data.getString("members"));
							userAvatar = data.getString("avator");
							// A blank avatar falls back to the bundled default image; otherwise
							// the URL is DOWNLOAD_URL, then the avatar path, then the THUM suffix.
							if (StringUtil.isBlank(userAvatar)) {
								ImageUtil.getInstance().show("drawable://" + R.mipmap.default_avatar_y, main_avatar);
							} else {
								Log.i("mm>>url", Config.DOWNLOAD_URL
										+ userAvatar + Config.THUM);
								ImageUtil.getInstance().show(Config.DOWNLOAD_URL
										+ userAvatar + Config.THUM,
										main_avatar, null);
							}
						}

					// The "push" preference selects the alias: "0" or a missing or empty value
					// registers mix_ plus the user id, "1" registers no plus the user id, and any
					// other value sets no alias.
					String push = PrefUtil.getInstance().get("push");
					if (push!=null&&!(push.length()==0)) {
						Log.i("mm>push", "推送"+push);
						if (push.equals("0")) {
							Log.i("mm>push", "推送开启");
							JPushInterface.setAlias(MainActivity.this, "mix_"+Config.getUserId(), new TagAliasCallback() {
								
								@Override
								public void gotResult(int code, String alias, Set<String> tags) {
									
								}
							});
						}else if (push.equals("1")) {
							Log.i("mm>push", "推送关闭");
							JPushInterface.setAlias(MainActivity.this, "no"+Config.getUserId(), new TagAliasCallback() {
								
								@Override
								public void gotResult(int code, String alias, Set<String> tags) {
									
								}
							});
						}
					}else {
						Log.i("mm>push", "正常");
						JPushInterface.setAlias(MainActivity.this, "mix_"+Config.getUserId(), new TagAliasCallback() {
							
							@Override
							public void gotResult(int code, String alias, Set<String> tags) {
								
							}
						});
					}
					
				}

			}
		});
	}
	

	
	/**
	 * Asks the server (method 002004, device Android) for the latest release and shows the update
	 * dialog when its version string differs from "v" plus the installed versionName. For example,
	 * installed 1.2 gives v1.2, so a server version of v1.3 triggers the dialog while v1.2 does
	 * not. A non-success status code shows a network error toast instead.
	 */
	private void getDataDown() {
		RequestModel requestModel = new RequestModel();
		JSONObject json = new JSONObject();
		json.put("device", "Android");
		requestModel.setMethod("002004");
		requestModel.setData(json);
		DataHander.get(this, requestModel, new Callback() {

			@Override
			public void onPostExecute(ResponseModel responseModel, boolean status) {

				String statuCode = responseModel.getStatusCode();
				if (Config.SUCCESS_CODE.equals(statuCode)) {

					JSONObject data = responseModel.getData(JSONObject.class);
					String version = data.getString("version");
					String build = data.getString("build");
					String context = data.getString("context");
					String images = data.getString("images");
					String attachment = data.getString("attachment");
					String necessary = data.getString("necessary");
					String intVerName ="v"+getVersionName(MainActivity.this);// 程序安装包的版本号

					Log.i("mm>>>>>>>>>>", "intVerName"+intVerName );
					Log.i("mm>>>>>>>>>>", "version"+version );
					
					// Any difference triggers the prompt, including a server version older than
					// the installed one, because the check is string equality rather than
					// ordering.
					if (version != null && !(version.equals(intVerName))) {
					
						showDownLoadDiaLog(version, attachment);
					}

					Log.i("mm>>>>>>>>>>>>>>", "version:" + version + "..."
							+ "build:" + build + "..." + "context:"
							+ context + "..." + "images:" + images + "..."
							+ "attachment:" + attachment + "..."
							+ "necessary:" + necessary);
				} else {
					ToastUtil.showMessage("网络连接异常");
				}
			}
		});
	}


	// --------下载--------------------------------------------

	private void showDownLoadDiaLog(final String version , final String newApkUrl) {
		// Offers the update; declining does nothing, while accepting either installs an already
		// downloaded package or starts the download service.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
		alertDialog.setIcon(R.drawable.mixmore);
		alertDialog.setTitle("下载更新");
		alertDialog.setMessage("已经检测到新版本" + version);
		alertDialog.setPositiveButton("更新", new DialogInterface.OnClickListener() {
			@Override

			public void onClick(DialogInterface dialog, int which) {
				// The local package path is the download directory that FileUtil derives from the
				// app name plus version, with .apk appended; the service receives the same app
				// name plus version as app_name and the attachment URL as app_url.
				File apk = new File(FileUtil.getDowenFileDir(MainActivity.this.getResources().getString(R.string.app_name)
						+ version) + ".apk");
				Log.i("mm>>>??", apk.getName());
				Log.i("mm>>>??1", apk.getAbsolutePath());
				
				if (apk.exists()) {
					Log.i("mm>>>??", "true");
					
					// A file Uri with the package-archive MIME type asks the system installer to
					// open the existing download.
					Uri uri = Uri.fromFile(apk);
					Intent it = new Intent(Intent.ACTION_VIEW);
					it.setDataAndType(uri, "application/vnd.android.package-archive");
					startActivity(it);
					
				} else {
					Log.i("mm>>>??", "false");
					Intent updateIntent = new Intent(MainActivity.this,
							DownLoadNewAPKSer.class);
					Log.i("mm>>>>0>>>>>>", "开启服务成功");
					updateIntent.putExtra("app_url", newApkUrl);
					updateIntent.putExtra("app_name", MainActivity.this.getResources().getString(R.string.app_name)
							+ version);
					MainActivity.this.startService(updateIntent);		
				}
			}

		});
		alertDialog.setNegativeButton("取消", null);
		alertDialog.show();

	}

	/**
	 * 获取当前程序的版本名
	 */
	public String getVersionName(Context context) {
		return getPackageInfo(context).versionName;
	}

	/**
	 * 获取当前程序的版本号
	 */
	public int getVersionCode(Context context) {
		return getPackageInfo(context).versionCode;
	}

	/**
	 * 返回一个PackageInfo
	 */
	private PackageInfo getPackageInfo(Context context) {
		// When the lookup throws, the exception is printed and null is returned.
		PackageInfo pi = null;
		try {
			PackageManager pm = context.getPackageManager();
			pi = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pi;
	}

	// ------JPush--------------------------------------------------

	public class MessageReceiver extends BroadcastReceiver {

		/**
		 * Acts only on MESSAGE_RECEIVED_ACTION: when the extras JSON has pushType "1" or "2" the
		 * summary is reloaded through getData. Null extras are ignored, and a missing pushType or
		 * malformed extras throws JSONException, which is caught and logged.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// 进入刷新
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				Log.i("mm<<>main", "MessageReceiver1");
				if (null != extras) {

					try {
						org.json.JSONObject pushJson = new org.json.JSONObject(extras);
						String type = pushJson.getString("pushType");
						Log.i("mm<<>main", "MessageReceiver2");
						if (type != null && type.length() != 0) {
							Log.i("mm<<>main", "MessageReceiver3");
							if (type.equals("1") || type.equals("2")) {
								Log.i("mm<<>main", "MessageReceiver4");
								getData();
							}
						}
					} catch (JSONException e) {
						Log.i("mm<<>main", "MessageReceiver5");
						e.printStackTrace();
					}
				}
			}
		}
	}

}
