package com.fenrora.ou.fenrora_moke.model;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenrora.ou.fenrora_moke.MMApplication;
import com.fenrora.ou.fenrora_moke.utils.LogUtil;
import com.fenrora.ou.fenrora_moke.utils.StringUtil;

/**
 * @Description Response model
 */
public class ResponseModel {

    private final String TAG = ResponseModel.class.getSimpleName();
    private JSONObject _model = new JSONObject();
    private Context mContext = MMApplication.getInstance();

    /**
     * The given object is kept by reference, so the setters below also change the caller's
     * JSONObject.
     */
    public ResponseModel(JSONObject json) {
        _model = json;
    }

    /**
     * @param cls
     * @param <T>
     * @return
     * Returns the specified object
     */
    public <T> T getData(Class<T> cls) {
        // Same contract as RequestModel.getData: null for blank "data", then a default instance or
        // null if conversion fails.
        T obj = null;
        try {
            Object data = _model.get("data");
            if (!StringUtil.isBlank(data)) {
                String s = JSON.toJSONString(data);
                obj = JSON.parseObject(s, cls);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
            try {
                obj = cls.newInstance();
            } catch (InstantiationException e1) {
                LogUtil.e(TAG, e1.getMessage());
            } catch (IllegalAccessException e1) {
                LogUtil.e(TAG, e1.getMessage());
            }
        }
        return obj;
    }

    /**
     * Return custom data
     */
    public String getCustomData(){
        return StringUtil.valueOf(_model.get("custom_data"));
    }

    /**
     * Sets custom data
     * @param data
     */
    public void setCustomData(String data){
        _model.put("custom_data",data);
    }

    /**
     * @return
     * Returns the token
     */
    public String getToken(){
        return StringUtil.valueOf(_model.get("token"));
    }

    /**
     * @return
     * Return the total number
     */
    public String getTotal(){
       return StringUtil.valueOf(_model.get("total"));
    }

    /**
     * @return
     * Returns the server response status code
     */
    public String getStatusCode(){
        // Replies keep the status under "code" and the message under "info", not the "status" and
        // "message" keys RequestModel reads.
        return StringUtil.valueOf(_model.getString("code"));
    }

    /**
     * sets the response status code
     */
    public void setStatusCode(String code){
        // Writes the same key getStatusCode reads, letting a caller override the reply's status.
        _model.put("code",code);
    }

    /**
     * @return
     * Returns error information
     */
    public String getMessage(){
        return StringUtil.valueOf(_model.getString("info"));
    }

    /**
     * sets error information
     */
    public void setMessage(String error){
        _model.put("info",error);
    }

    /**
     * @return
     * Return the server system time
     */
    public String getSystemTime(){
        return StringUtil.valueOf(_model.getString("system_time"));
    }
}
