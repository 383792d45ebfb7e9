package com.fenrora.ou.fenrora_moke.model;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenrora.ou.fenrora_moke.MMApplication;
import com.fenrora.ou.fenrora_moke.activity.GuideActivity;
import com.fenrora.ou.fenrora_moke.common.Config;
import com.fenrora.ou.fenrora_moke.utils.LogUtil;
import com.fenrora.ou.fenrora_moke.utils.PrefUtil;
import com.fenrora.ou.fenrora_moke.utils.StringUtil;

import java.util.Map;

/**
 * @Description Request model
 */
public class RequestModel {

    /**
     * Wraps one JSON object that is used both as an outgoing request and as a parsed server reply.
     */
    private final String TAG = RequestModel.class.getSimpleName();
    private JSONObject _model = new JSONObject();
    private Context mContext = MMApplication.getInstance();

    public RequestModel() {
        // A new request always carries the token held in Config at construction time.
        _model.put("token", Config.getToken());
    }

    public RequestModel(String json) {
        try {
            // If parsing yields null, an empty object is used so the getters never see a null
            // model.
            _model = JSON.parseObject(json, JSONObject.class);
            if (_model == null) {
                _model = new JSONObject();
            }
        } catch (Exception e) {
            // On malformed JSON the error is logged and the model stays empty, so the status is
            // null and the logout branch below is skipped.
            LogUtil.e(TAG, e.getMessage());
            _model = new JSONObject();
        }

        // if return 402,force logout login
        String code = this.getStatusCode();
        // On a Config.NO_AUTH status, the stored user and its cached preference are cleared and
        // the guide screen is started. The process is then killed, so in that case this
        // constructor never returns.
        if (Config.NO_AUTH.equals(code)) {
            // clear user info
            Config.setUserInfo(null);
            PrefUtil.getInstance().put("com.mixmore_user_info", "");
            // back to guide activity
            Intent intent = new Intent(mContext,GuideActivity.class);
            // The context is the application, not an Activity, so starting an activity from it
            // needs NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The activity start is requested before the kill so the request reaches the system
            // first.
            mContext.startActivity(intent);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * @return
     * Returns token
     */
    public String getToken(){
        return StringUtil.valueOf(_model.get("token"));
    }

    /**
     * Set interface method
     *
     * @param method
     */
    public void setMethod(String method){
        _model.put("method", method);
    }

    /**
     * @return
     * Returns the interface method
     */
    public String getMethod(){
        return StringUtil.valueOf(_model.get("method"));
    }

    /**
     * Sets the request data to be sent to the server
     *
     * @param data
     */
    public void setData(Map data){
        // The map is wrapped in a JSONObject so "data" always holds a JSON object.
        _model.put("data", new JSONObject(data));
    }

    /**
     * Set data to be sent to the server
     *
     * @param data
     */
    public void setData(JSONObject data) {
        _model.put("data", data);
    }
    /**
     * Sets the page size
     *
     * @param pageSize
     */
    public void setPageSize(int pageSize){
        _model.put("pageSize", pageSize);
    }

    /**
     * @return
     * Returns the page size
     */
    public String getPageSize(){
        return StringUtil.valueOf(_model.get("pageSize"));
    }

    /**
     * @param pageNo
     */
    public void setPageNo(int pageNo){
        _model.put("pageNo",pageNo);
    }

    /**
     * @return
     * Return the current page number
     */
    public String getPageNo(){
        return StringUtil.valueOf(_model.get("pageNo"));
    }

    /**
     * @param cls
     * @param <T>
     * @return
     * Returns the specified object
     */
    public <T> T getData(Class<T> cls) {
        // Returns null when "data" is blank. If conversion fails, it falls back to a new cls
        // instance, which needs an accessible no-arg constructor, or to null if that also fails.
        T obj = null;
        try {
            Object data = _model.get("data");
            if (!StringUtil.isBlank(data)) {
                // Round-trips through a JSON string to turn the nested value into cls.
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
     * @return
     * Returns the server response status code
     */
    public String getStatusCode(){
        // Read raw from "status", so the result is null when the key is absent.
        return _model.getString("status");
    }

    /**
     * @return
     * Returns error information
     */
    public String getMessage(){
        return _model.getString("message");
    }

    /**
     * @return
     * Return the server system time
     */
    public String getSystemTime(){
        return _model.getString("system_time");
    }

    @Override
    public String toString(){
        return _model.toString();
    }
}
