/*
 * Login screen that signs in either with an account and password against the app server or through
 * WeChat authorization, and it also receives WeChat SDK callbacks. A WeChat result arrives through
 * onNewIntent and handleIntent into onResp, which stores a successful response in Config and
 * finishes. onResume later reads that response from Config and, for an auth response, passes its
 * code to WXUtils and runs the download on a new thread. Password login posts a request through
 * DataHander; on success it saves the user info to prefs, sets a push alias and opens the main
 * screen.
 */
package com.fenrora.ou.fenrora_moke.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenrora.ou.fenrora_moke.MMApplication;
import com.fenrora.ou.fenrora_moke.R;
import com.fenrora.ou.fenrora_moke.activity.MainActivity;
import com.fenrora.ou.fenrora_moke.common.Callback;
import com.fenrora.ou.fenrora_moke.common.Config;
import com.fenrora.ou.fenrora_moke.model.RequestModel;
import com.fenrora.ou.fenrora_moke.model.ResponseModel;
import com.fenrora.ou.fenrora_moke.utils.DataHander;
import com.fenrora.ou.fenrora_moke.utils.PrefUtil;
import com.fenrora.ou.fenrora_moke.utils.StringUtil;
import com.fenrora.ou.fenrora_moke.utils.ToastUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.Set;

public class WXEntryLoginActivity extends Activity implements
		IWXAPIEventHandler, View.OnClickListener {
	private IWXAPI api;
	private TextView mLoginBtn;
	private EditText mAccount;
	private EditText mPwd;
	private LinearLayout mWeixinLogin;
	private WXUtils wxUtils;
	private TextView wxtext;
	private String weixinCode;
	private int count = 0;
	private BaseResp resp = null;
	/**
	 * Static, so the request built from the auth code outlives this instance.
	 */
	private static String get_access_token = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		setContentView(R.layout.activity_login);
		Log.i("owen>>>>>>>创建了多少次", "" + (count++));
		MMApplication.getInstance().addActivity(this);
		mLoginBtn = (TextView) findViewById(R.id.login_btn);
		mAccount = (EditText) findViewById(R.id.login_account);
		mWeixinLogin = (LinearLayout) findViewById(R.id.weixin_login);
		// This is the account saved after the last successful login, and the cursor is placed at
		// its end.
		String account = PrefUtil.getInstance().get("com.mixmoreaccount");
		if (account != null && account.length() != 0) {
			mAccount.setText(account);
			mAccount.setSelection(account.length());
		}
		mPwd = (EditText) findViewById(R.id.login_pwd);
		mLoginBtn.setOnClickListener(this);
		mWeixinLogin.setOnClickListener(this);
		// The listener is added after the prefill, so the prefill does not clear the password, but
		// any later edit to the account empties the password field.
		mAccount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				mPwd.setText(null);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		WXText();
	}

	/**
	 * Must run after setContentView because it looks up wxtext; onNewIntent reuses the api set
	 * here.
	 */
	public void WXText() {
		api = MMApplication.api;
		api.registerApp("YOUR_WECHAT_APP_ID");
		wxtext = (TextView) findViewById(R.id.wxtext);
		wxUtils = new WXUtils(this,wxtext);
	}

	@Override
	public void onReq(BaseReq req) {
		Log.i("owen>>>", "onrep");
		// Any request coming from WeChat just closes the screen.
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		String result = null;
		if (resp != null) {
			this.resp = resp;
		}
		Log.i("owen>>>", "resp");
		switch (resp.errCode) {
		// Only this branch stores the response for onResume to use; every branch shows a toast and
		// finishes.
		case BaseResp.ErrCode.ERR_OK:
			result = "发送成功";
			Config.setRecp(resp);
			Toast.makeText(this, result, Toast.LENGTH_LONG).show();
			finish();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = "发送取消";
			Toast.makeText(this, result, Toast.LENGTH_LONG).show();
			finish();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = "发送被拒绝";
			Toast.makeText(this, result, Toast.LENGTH_LONG).show();
			finish();
			break;
		default:

			result = "发送返回";
			Toast.makeText(this, result, Toast.LENGTH_LONG).show();
			finish();
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the new intent before handleIntent dispatches it to
		// onReq or onResp.
		setIntent(intent);
		api.handleIntent(intent, this);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			Log.i("owen>>>", "Login");
			doLoging();

			break;
		case R.id.weixin_login:
			wxUtils.WXLogin();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		Log.i("owen>>>", "onResume");
		// Reads the response stored by onResp, which may have come from another instance, since
		// Config holds it.
		BaseResp resp = Config.getRecp();
		if (Config.getRecp() != null) {
			Log.i("owen>>>", "Config.getRecp()");
			switch (resp.getType()) {
			case 1: // WeChat auth response
				// The cast relies on type 1 marking a SendAuth response.
				SendAuth.Resp resp1 = (SendAuth.Resp) resp;
				weixinCode = resp1.code;
				get_access_token = WXUtils.getCodeRequest(weixinCode);
				// Runs on a separate thread so the download work stays off the UI thread.
				Thread thread = new Thread(wxUtils.downloadRun);
				thread.start();
				break;
			}
		}

	}

	private void doLoging() {
		hideSoftKeyboard();
		final String CAccount = mAccount.getText().toString();
		final String CPwd = mPwd.getText().toString();
		// The account is checked before the password, so only the first blank field is reported.
		if (StringUtil.isBlank(CAccount)) {
			ToastUtil.showMessage("请输入登录账号。");
		} else if (StringUtil.isBlank(CPwd)) {
			ToastUtil.showMessage("请输入密码。");
		} else {
			RequestModel model = new RequestModel();
			JSONObject data = new JSONObject();
			data.put("userName", CAccount);
			data.put("userPwd", CPwd);
			// Location and device fields are fixed values here, not read from the device.
			data.put("longitude", "0");
			data.put("latitude", "0");
			data.put("device", "android");
			data.put("imei", "asdasd-fasdf-asdf-wer-wrwe");
			model.setMethod("002001");
			model.setData(data);
			DataHander.post(this, model, "正在登录...", new Callback() {

				@Override
				public void onPostExecute(ResponseModel responseModel,
						boolean success) {
					String statusCode = responseModel.getStatusCode();
					Log.i("owen>>lOG", statusCode + "");
					// Any status other than Config.SUCCESS_CODE goes to the message mapping below.
					if (Config.SUCCESS_CODE.equals(statusCode)) {
						JSONObject data = responseModel
								.getData(JSONObject.class);
						Log.i("owen>>??", data.toString());
						PrefUtil.getInstance().put("com.mixmoreQR",
								data.getString("contriveContext"));

						// Read before data is reassigned to the member object, because after that
						// the outer response object is no longer reachable through data.
						JSONArray authoritys = data.getJSONArray("authoritys");

						data = data.getJSONObject("member");
						data.put("authoritys", authoritys);
						data.put("token", responseModel.getToken());
						Config.setUserInfo(data);
						data.put("CAccount", CAccount);
						PrefUtil.getInstance().put("com.mixmore_user_info",
								data.toJSONString());
						// 密码只留在内存里, 不写入本地存储
						data.put("CPassword", CPwd);
						// Saved so onCreate can prefill the account next time.
						PrefUtil.getInstance().put("com.mixmoreaccount",
								CAccount);

						data.getString("hxUserName");
						data.getString("hxUserPwd");
						data.getString("name");
						JPushInterface.setAlias(WXEntryLoginActivity.this,
								"mix_" + Config.getUserId(),
								new TagAliasCallback() {

									@Override
									public void gotResult(int responseCode,
											String alias, Set<String> tags) {

									}
								});
						Log.i("owen>login>>", "mix_" + Config.getUserId());
						Intent intent = new Intent(WXEntryLoginActivity.this,
								MainActivity.class);
						// Finishing after starting MainActivity keeps Back from returning to the
						// login screen.
						WXEntryLoginActivity.this.startActivity(intent);
						WXEntryLoginActivity.this.finish();
					} else {
						// 1008 shows a wrong account or password message, 999999 shows that the
						// account does not exist, and every other code shows a network error.
						if ("1008".equals(statusCode)) {
							ToastUtil.showMessage("账号或密码不正确");
						} else if ("999999".equals(statusCode)) {
							ToastUtil.showMessage("该账号不存在");
						} else {
							ToastUtil.showMessage("网络异常");
						}
					}
				}
			});
		}
	}

	public void hideSoftKeyboard() {
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden only when a focused view with a window token exists; otherwise
		// nothing happens.
		if (manager != null) {
			View currentFocus = getCurrentFocus();
			if ((currentFocus != null) && (currentFocus.getWindowToken() != null)) {
				IBinder windowToken = currentFocus.getWindowToken();
				manager.hideSoftInputFromWindow(windowToken, 0);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume in onResume so analytics sessions are balanced.
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on key down finishes this screen directly and consumes the event, so the default
		// handling does not run.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		Log.i("owen>>>>>>>>>>>销毁次数", "123");
		super.onDestroy();
	}

}
