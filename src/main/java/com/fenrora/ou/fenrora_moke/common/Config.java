/*
 * Holds app-wide constants (result codes, server URLs, preference keys, page size) and the
 * logged-in user's JSON profile as static state. setUserInfo replaces the profile and saves it as
 * a JSON string through PrefUtil. The field setters edit the in-memory profile and save it again,
 * and do nothing when no profile is set. The getters read single profile fields and fall back to
 * an empty string or 0 when there is no profile. Some URLs live only in PrefUtil under fixed keys.
 */
package com.fenrora.ou.fenrora_moke.common;

import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenrora.ou.fenrora_moke.utils.PrefUtil;
import com.fenrora.ou.fenrora_moke.utils.StringUtil;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class Config {
	public static final boolean UMENG_DEBUG = true;
	public static BaseResp recp;
	public static final String CONNECT_EXCEPTION = "-2";// 连接异常
	public static final String NO_NETWORK_EXCEPTION = "-3";// 无网络
	public static final String NO_SERVER_EXCEPTION = "-4"; ///无服务器
	public static final String TIMEOUT_EXCEPTION = "-1"; //超时异常
	public static final String OTHER_EXCEPTION = "网络异常"; //其他异常
	public static final String SERVER_ERROR = "500"; // 服务器异常
	public static final String OTHER_ERROR_MSG = "异常错误";
	public static final int TIMEOUT = 5000; // set timeout time
	public static final String SUCCESS_CODE = "200"; // 成功返回
	public static final String NO_AUTH = "402";
	public static final String SHARE_QR = "http://www.appsite.example/share.html?pkid=";// 微信分享
	// 服务器地址, 系统属性moke.host可以改到本机
	public static final String HOST = System.getProperty("moke.host", "203.0.113.10");
	/**
	 * Built once when Config is loaded, as is SERVICE_URL, so moke.host must be set before Config
	 * is first used for it to reach these URLs.
	 */
	public static final String DOWNLOAD_URL = "http://" + HOST + ":28080/attachment/";
	public static final String UPLOAD_URL = "http://" + HOST + ":28080/attachment.html";
	public static final String NORM = ".jpg";

	public static final String KEY_QR = "com.mixmoreQR"; // 手机二维码
	public static final String KEY_USER_INFO = "com.mixmore_user_info"; // 用户信息
	public static final String KEY_ACCOUNT = "com.mixmoreaccount"; // 用户登录帐号
	public static final String KEY_PUSH = "push"; // 推送信息
	public static final String SHOW_CHAT_NAME = "com.mixmore_show_chat_name";
	public static final String QR_URL = "http://www.appsite.example/data/userportrait/";
	public static final String FULLY_EXIT= "com.mixmore_fully_exit";
	public static final String QR_URL_SUFFIX= "Qrcode.jpg";

	public static final String SERVICE_URL = "http://" + HOST + ":7013";
	private static String AUTH_AUTHORITY = "mix:authority";
	private static String AUTH_RESCUE = "mix:rescue";
	private static JSONObject USER_INFO = null;
	public static final String THUM = "/v2/w/200/h/200.jpg";

    // 其他参数
    public static final String MEMBER = "member";
    public static final String POINT = "point";
    public static final String BALANCE = "balance";
    public static final String BASE_PACKAGE = "com.mixmore";
    public static final String TYPE = "type";
    public static final String CDK_Details_PON= "cdk_details_pon"; //豆详情页
    public static final String CDK_Details_BAL = "cdk_details_bal"; //余额详情页

    /**
     * Callback treats a page with exactly this many rows as possibly followed by another page.
     */
    public static final int LIST_PAGE_SIZE = 10; // 每页大小
	public static String qrCord;
	public static String getqrCord(){return qrCord;}
	public static void setqrCord(String code){qrCord = code;}

	public static BaseResp getRecp(){return recp;}
	public static void setRecp(BaseResp r){ recp = r;}

	// UserInfo
	public static JSONObject getUserInfo() {
		return USER_INFO;
	}

	/**
	 * A null profile saves an empty string under KEY_USER_INFO rather than removing the key.
	 */
	public static void setUserInfo(JSONObject uinfo) {
		USER_INFO = uinfo;
		if(USER_INFO == null) {
			PrefUtil.getInstance().put(Config.KEY_USER_INFO, "");
		} else {
			PrefUtil.getInstance().put(Config.KEY_USER_INFO, USER_INFO.toJSONString());
		}
	}


	//获取被米饭币url
	public static String getMallBeanUrl(){
		// Reads the key that setMallBeanUrl, further down, writes.
		return 	PrefUtil.getInstance().get("MallBeanUrl");
	}

	//设置米饭币url
	public static void setMallScoreUrl(String url){
		PrefUtil.getInstance().put("MallScoreUrl", url);
	}

	//获取米饭币url
	public static String getMallScoreUrl(){
		return 	PrefUtil.getInstance().get("MallScoreUrl");
	}
	//设置被米饭币url
	public static void setMallBeanUrl(String url){
		PrefUtil.getInstance().put("MallBeanUrl", url);
	}

	//获取引导页面url
	public static String getSplashUrl(){
		return 	PrefUtil.getInstance().get("SplashUrl");
	}
	//设置引导页面url
	public static void setSplashUrl(String url){
		PrefUtil.getInstance().put("SplashUrl", url);
	}


	/**
	 * 是否拥有救援权限
	 */
	public static boolean hasRescueAuth() {
		// The profile's "authoritys" array must contain the rescue value exactly; no profile, or
		// an array that StringUtil.isValid rejects, gives false.
		if (USER_INFO != null) {
			JSONArray authsJson = USER_INFO.getJSONArray("authoritys");
			if(StringUtil.isValid(authsJson)) {
			    Log.i("dev>>>>>>>>>>>>>>>>>权限", authsJson.toString());
				return authsJson.contains(AUTH_RESCUE);
			}
		}
		return false;
	}
	
	/**
	 * 是否拥有权限
	 */
	public static boolean hasAuth(String authority) {
	    if (USER_INFO != null) {
            JSONArray authsJson = USER_INFO.getJSONArray("authoritys");
            // A profile without an "authoritys" array gives false instead of throwing.
            return authsJson != null && authsJson.contains(authority);
        }
        return false;
	}

	public static String getUserId() {
		if (USER_INFO != null) {
			return USER_INFO.getString("pkId");
		}
		return "";
	}

	public static String getPassword() {
		if (USER_INFO != null) {
			return USER_INFO.getString("CPassword");
		}
		return "";
	}

	public static String getName() {
		String name = "";
		// With a profile, a blank name falls back to the account; without a profile the result is
		// empty.
		if (USER_INFO != null) {
			name = USER_INFO.getString("name");
			if (StringUtil.isBlank(name))
				name = getCAccount();
		}
		return name;
	}

	/**
	 * A blank "sex" gives "".
	 */
	public static String getSex() {
		String sex = "";
		if (USER_INFO != null) {
			sex = USER_INFO.getString("sex");
			if (StringUtil.isBlank(sex))
				sex = "";
		}
		return sex;
	}

	public static String getCAccount() {
		if (USER_INFO != null) {
			return USER_INFO.getString("CAccount");
		}
		return "";
	}

	public static String getToken() {
		if (USER_INFO != null) {
			return USER_INFO.getString("token");
		}
		return "";
	}

	public static double getCLat() {
		if (USER_INFO != null) {
			String lat = USER_INFO.getString("CLat");
			// A string that StringUtil.isValid accepts but that is not numeric makes
			// Double.parseDouble throw NumberFormatException; no profile or a rejected string
			// gives 0.
			if (StringUtil.isValid(lat)) {
				return Double.parseDouble(lat);
			}
		}
		return 0;
	}

	public static double getCLon() {
		if (USER_INFO != null) {
			String lon = USER_INFO.getString("CLon");
			if (StringUtil.isValid(lon)) {
				return Double.parseDouble(lon);
			}
		}
		return 0;
	}

	public static String getPhoto() {
		if (USER_INFO != null) {
			return USER_INFO.getString("CImgUrl");
		}
		return "";
	}

	/**
	 * Each setter from here on changes one profile field and rewrites the whole profile to
	 * preferences; with no profile it does nothing, so setUserInfo must come first.
	 */
	public static void setCLat(String CLat) {
		if (USER_INFO != null) {
			USER_INFO.put("CLat", CLat);
			PrefUtil.getInstance().put(Config.KEY_USER_INFO, USER_INFO.toJSONString());
		}
	}

	public static void setCLon(String CLon) {
		if (USER_INFO != null) {
			USER_INFO.put("CLon", CLon);
			PrefUtil.getInstance().put(Config.KEY_USER_INFO, USER_INFO.toJSONString());
		}	
	}

	public static void setPhoto(String path) {
		if (USER_INFO != null) {
			USER_INFO.put("CImgUrl", path);
			PrefUtil.getInstance().put(Config.KEY_USER_INFO, USER_INFO.toJSONString());
		}
	}


	public static void setNickName(String name) {
		if (USER_INFO != null) {
			// Stored under CNickName, while getName reads name, so this does not change what
			// getName returns.
			USER_INFO.put("CNickName", name);
			PrefUtil.getInstance().put(Config.KEY_USER_INFO, USER_INFO.toJSONString());
		}
	}
}
