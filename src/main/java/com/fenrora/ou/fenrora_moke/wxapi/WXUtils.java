/*
 * Runs the WeChat login: WXLogin sends an authorization request through the app-wide API object,
 * getCodeRequest turns the returned code into the token-exchange URL and keeps it in a static
 * field, and downloadRun fetches that URL and shows the response body, or a failure text, in the
 * TextView on the UI thread. getCodeRequest must therefore run before downloadRun, and because the
 * URL is static, the last code built is used by every instance.
 */
package com.fenrora.ou.fenrora_moke.wxapi;

import android.app.Activity;
import android.widget.TextView;

import com.fenrora.ou.fenrora_moke.MMApplication;
import com.fenrora.ou.fenrora_moke.common.Config;
import com.fenrora.ou.fenrora_moke.utils.LogUtil;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 微信登录: 发授权请求, 用返回的code换access_token
 */
public class WXUtils {

	private static final String TAG = WXUtils.class.getSimpleName();
	// 微信接口地址, 系统属性moke.wx.api可以改到本机
	private static final String WX_API = System.getProperty("moke.wx.api", "https://api.weixin.qq.com");
	private static String codeRequest;

	private Activity mActivity;
	private TextView mText;

	public WXUtils(Activity activity, TextView text) {
		mActivity = activity;
		mText = text;
	}

	public void WXLogin() {
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "fenrora_moke_login";
		MMApplication.api.sendReq(req);
	}

	/**
	 * 用code拼出获取access_token的地址, downloadRun请求的就是它
	 */
	public static String getCodeRequest(String code) {
		codeRequest = WX_API + "/sns/oauth2/access_token?appid=" + urlEncode(MMApplication.WXApp_ID)
				+ "&secret=" + urlEncode(MMApplication.WX_APP_SECRET) + "&code=" + urlEncode(code)
				+ "&grant_type=authorization_code";
		return codeRequest;
	}

	private static String urlEncode(String value) {
		try {
			// A null value becomes an empty parameter; UTF-8 is always supported, so the empty
			// fallback is not reached for encoding reasons.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	public Runnable downloadRun = new Runnable() {

		@Override
		public void run() {
			String result;
			// Does blocking network I/O and touches the view only through runOnUiThread, so it can
			// be run on a worker thread.
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(codeRequest).openConnection();
				conn.setConnectTimeout(Config.TIMEOUT);
				conn.setReadTimeout(Config.TIMEOUT);
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				in.close();
				conn.disconnect();
				result = out.toString("UTF-8");
			} catch (Exception e) {
				LogUtil.e(TAG, e.getMessage());
				result = "微信登录失败";
			}
			final String text = result;
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mText.setText(text);
				}
			});
		}
	};
}
