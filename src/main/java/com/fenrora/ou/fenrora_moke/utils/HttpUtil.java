/*
 * Sends one POST to the server. It builds a JSON body from the RequestModel, adds paging fields,
 * encodes the body with DESUtil and sets optional token and requestCode headers. From the
 * response, only the "data" field is decoded; its token and total are then lifted to the top
 * level. Any exception becomes a status code and message on the returned model, which DataHander
 * then sorts.
 */
package com.fenrora.ou.fenrora_moke.utils;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenrora.ou.fenrora_moke.common.Config;
import com.fenrora.ou.fenrora_moke.model.RequestModel;
import com.fenrora.ou.fenrora_moke.model.ResponseModel;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * http请求工具类
 */
public class HttpUtil {
	
	private static final String TAG = HttpUtil.class.getSimpleName();

	/**
	 * Creates a new client for each call and shuts it down in finally. Failures inside the try are
	 * reported through the model's status code instead of being thrown.
	 */
	public static ResponseModel doPost(String url, RequestModel requestModel) throws Exception {
		ResponseModel responseModel = new ResponseModel(new JSONObject());
		HttpClient httpClient = new DefaultHttpClient();
		try {
			JSONObject body = requestModel.getData(JSONObject.class);
			// A missing body becomes an empty object, so the paging fields can still be added.
			if (body == null) {
				body = new JSONObject();
			}

			StringBuffer logInfo = new StringBuffer();
			if (StringUtil.isValid(requestModel.getPageNo())) {
				// The paging keys go into the body before it is encoded, so they are sent encoded
				// along with the rest of the request.
				body.put("currentPage", requestModel.getPageNo());
				logInfo.append(" currentPage=" + requestModel.getPageNo());
			}
			if (StringUtil.isValid(requestModel.getPageSize())) {
				body.put("pageSize", requestModel.getPageSize());
				logInfo.append(", pageSize=" + requestModel.getPageSize());
			}
			String strBody = body.toString();
			// 只记录字段名, 字段值里有密码和银行卡号
			Log.i("dev>>>>>>>body>>>>>", body.keySet().toString());
			String dataBody = DESUtil.encode(strBody);
			Log.i("dev>>>>>dataBody>>>>>", dataBody);
			HttpPost httpPost = new HttpPost(url);
			// The token header is added only when non-empty, and the log records it masked.
			if (StringUtil.isValid(requestModel.getToken())) {
				httpPost.addHeader("token", requestModel.getToken());
				logInfo.append(", token=***");
			}
			if (StringUtil.isValid(requestModel.getMethod())) {
				httpPost.addHeader("requestCode", requestModel.getMethod());
				logInfo.append(", requestCode\uff1a=" + requestModel.getMethod());
			}
			logInfo.append(", body=" + body.keySet());
			LogUtil.d(TAG, "\u8bf7\u6c42\u6570\u636e\uff1a"+logInfo);
			httpPost.setEntity(new StringEntity(dataBody, "UTF-8"));
			
			// 加入连接超时和读取时间超时
	        httpClient.getParams().setParameter("http.connection.timeout", Config.TIMEOUT);  
	        // Connection and read timeouts share the same Config.TIMEOUT value.
	        httpClient.getParams().setParameter("http.socket.timeout", Config.TIMEOUT); 
			Log.i("dev>>>url", httpPost.getURI().toString());
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity entity = httpResponse.getEntity();
			if (entity != null) {
				String strResponseText = EntityUtils.toString(entity, "UTF-8");
				if (StringUtil.isValid(strResponseText)) {
					JSONObject json = JSON.parseObject(strResponseText, JSONObject.class);
					// The "data" field is decoded and parsed, then token is moved out of it and
					// total too if non-empty. For example, if data decodes to
					// {"token":"t","total":"5","rows":[]}, json ends up with token "t", total "5"
					// and data {"rows":[]}.
					String jsonData = json.getString("data");
					if(StringUtil.isValid(jsonData)){
						jsonData = DESUtil.decode(jsonData);
						JSONObject data = JSON.parseObject(jsonData, JSONObject.class);
						json.put("token", data.getString("token"));
						data.remove("token");//过滤掉
						json.put("data", data);
						if(StringUtil.isValid(data.getString("total"))){
							json.put("total", data.getString("total"));
							data.remove("total");
						}
					}
					LogUtil.d(TAG, "\u670d\u52a1\u5668\u8fd4\u56de\u6570\u636e\uff1a"+json.toString());
					responseModel = new ResponseModel(json);
				}
				// Releases the entity's stream once the response has been read.
				entity.consumeContent();
			}
		}catch(Exception e){
			// SocketTimeoutException is checked first; a ConnectException is then split by its
			// message text into no network, refused connection or a generic connection error.
			if(e instanceof SocketTimeoutException){
				responseModel.setStatusCode(Config.TIMEOUT_EXCEPTION);
				responseModel.setMessage("\u8fde\u63a5\u670d\u52a1\u5668\u8d85\u65f6");
			} else if(e instanceof ConnectException){
				if(e.getMessage().contains("Network is unreachable")){
					responseModel.setStatusCode(Config.NO_NETWORK_EXCEPTION);
					responseModel.setMessage("\u7f51\u7edc\u4e0d\u53ef\u7528\uff0c\u8bf7\u68c0\u67e5\u4f60\u7684\u7f51\u7edc\u8bbe\u7f6e");
				} else if(e.getMessage().contains("Connection refused")){
					responseModel.setStatusCode(Config.NO_SERVER_EXCEPTION);
					responseModel.setMessage("\u4e0d\u80fd\u8fde\u63a5\u670d\u52a1\u5668");
				} else{
					responseModel.setStatusCode(Config.CONNECT_EXCEPTION);
					responseModel.setMessage("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
				}
			} else{
				LogUtil.e(TAG, e.getMessage());
				// Any other exception, including parse or decoding failures, gets the same fixed
				// text as both code and message, and DataHander compares against that literal.
				responseModel.setStatusCode("\u7f51\u7edc\u5f02\u5e38");
				responseModel.setMessage("\u7f51\u7edc\u5f02\u5e38");
			}
		}finally{
			try{
				// Shutdown errors are ignored so that they cannot replace the response already
				// built.
				httpClient.getConnectionManager().shutdown();
			}catch(Exception e){
				
			}
		}
		return responseModel;
	}
}
