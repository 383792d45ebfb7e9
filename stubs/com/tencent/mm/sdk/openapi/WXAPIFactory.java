// Stand-in for the WeChat SDK (a sign-in and share service, not available here). There is no
// WeChat app to send to: the API keeps the last request the app sent, and hands a response that
// an intent carries (BaseResp.toBundle in its extras) to the app's handler.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

	private static BaseReq lastRequest;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {

			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				lastRequest = req;
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				Bundle extras = intent == null ? null : intent.getExtras();
				if (extras == null || !extras.containsKey("wx_resp_type")) {
					return false;
				}
				BaseResp resp = extras.getInt("wx_resp_type") == SendAuth.TYPE
						? new SendAuth.Resp() : new SendMessageToWX.Resp();
				resp.fromBundle(extras);
				handler.onResp(resp);
				return true;
			}
		};
	}

	/** The request the app sent last (stand-in only). */
	public static BaseReq getLastRequest() {
		return lastRequest;
	}
}
