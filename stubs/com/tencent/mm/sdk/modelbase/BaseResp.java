// Stand-in for the WeChat SDK (a sign-in and share service, not available here). A response
// travels in an intent's extras: toBundle writes it, fromBundle reads it back.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_COMM = -1;
		int ERR_USER_CANCEL = -2;
		int ERR_SENT_FAILED = -3;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
	public String errStr;
	public String transaction;

	public abstract int getType();

	public void toBundle(Bundle bundle) {
		bundle.putInt("wx_resp_type", getType());
		bundle.putInt("wx_resp_errcode", errCode);
		bundle.putString("wx_resp_errstr", errStr);
		bundle.putString("wx_resp_transaction", transaction);
	}

	public void fromBundle(Bundle bundle) {
		errCode = bundle.getInt("wx_resp_errcode");
		errStr = bundle.getString("wx_resp_errstr");
		transaction = bundle.getString("wx_resp_transaction");
	}
}
