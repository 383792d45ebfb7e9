/*
 * Posts files and text fields as a UTF-8 multipart form, waits for the reply and wraps its JSON
 * body in a ResponseModel; it runs on the calling thread and throws on network or parse failure.
 */
package com.fenrora.ou.fenrora_moke.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenrora.ou.fenrora_moke.common.Config;
import com.fenrora.ou.fenrora_moke.model.ResponseModel;

import java.io.File;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 文件上传: files的值是表单字段名, texts是普通字段
 */
public class UploadUtil {

	public static ResponseModel upload(String url, HashMap<File, String> files, List<BasicNameValuePair> texts) throws Exception {
		MultipartEntityBuilder builder = MultipartEntityBuilder.create().setCharset(Charset.forName("UTF-8"));
		if (files != null) {
			for (Map.Entry<File, String> entry : files.entrySet()) {
				// addBinaryBody takes the field name first and the file second; because the map is
				// keyed by File, one file can go under only one field.
				builder.addBinaryBody(entry.getValue(), entry.getKey());
			}
		}
		if (texts != null) {
			for (BasicNameValuePair pair : texts) {
				builder.addTextBody(pair.getName(), pair.getValue(), ContentType.create("text/plain", "UTF-8"));
			}
		}
		HttpPost httpPost = new HttpPost(url);
		httpPost.setEntity(builder.build());
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// Connect and read timeouts both use Config.TIMEOUT.
		httpClient.getParams().setParameter("http.connection.timeout", Config.TIMEOUT);
		httpClient.getParams().setParameter("http.socket.timeout", Config.TIMEOUT);
		try {
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity entity = httpResponse.getEntity();
			// A missing or blank body becomes an empty JSONObject instead of a parse error.
			String text = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
			JSONObject json = StringUtil.isValid(text) ? JSON.parseObject(text) : new JSONObject();
			return new ResponseModel(json);
		} finally {
			// Each call builds its own client, so its connection manager is shut down in finally
			// even when execute throws.
			httpClient.getConnectionManager().shutdown();
		}
	}
}
