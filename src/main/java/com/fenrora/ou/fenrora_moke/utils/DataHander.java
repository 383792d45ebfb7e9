/*
 * Runs server requests and uploads on AsyncTask background threads and reports each result to a
 * Callback on the UI thread, with an optional progress dialog while the request runs. The four
 * get/post overloads all end in execute and differ only in the dialog text, a type flag ("1" or
 * "2", where "2" makes the dialog non-cancelable) and whether failure toasts are shown. Each
 * result is sorted by status code: success calls back with true; the no-auth code clears the
 * stored user, opens GuideActivity and ends the process; any other code may toast and then calls
 * back with false. loadListData does the same request synchronously on the calling thread, and
 * upload follows the execute pattern for multipart files.
 */
package com.fenrora.ou.fenrora_moke.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenrora.ou.fenrora_moke.activity.GuideActivity;
import com.fenrora.ou.fenrora_moke.common.Callback;
import com.fenrora.ou.fenrora_moke.common.Config;
import com.fenrora.ou.fenrora_moke.model.RequestModel;
import com.fenrora.ou.fenrora_moke.model.ResponseModel;
import com.fenrora.ou.fenrora_moke.wight.ECProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 *	http
 */
public class DataHander {
	
	private static final String TAG = DataHander.class.getSimpleName();
	
	/**
	 * get data with no loading dialog
	 */
	public static void get(Activity activity,RequestModel model,Callback callback){
		// The empty message means no dialog is shown, but showToast is still true, so network and
		// server errors are still toasted.
		execute(activity, model,"", callback, "1",true);
	}
	
	/**
	 * get data, showing a loading dialog when msg is valid
	 */
	public static void get(Activity activity,RequestModel model,String msg,Callback callback){
		execute(activity, model,msg, callback, "1",true);
	}
	
	/**
	 * post data with loading dialog and toast info
	 */
	public static void post(Activity activity,RequestModel model,Callback callback){
		// A fixed non-empty message is passed, so type "2" shows a dialog that the user cannot
		// dismiss.
		execute(activity, model,"\u5904\u7406\u4e2d...", callback, "2",true);
	}
	
	/**
	 * post data with loading dialog
	 */
	public static void post(Activity activity,RequestModel model,String msg,Callback callback){
		// Toasts follow the message, so a post with an empty msg shows neither a dialog nor any
		// error toast.
		execute(activity, model,msg, callback, "2",StringUtil.isValid(msg));
	}
	
	private static void execute(final Activity activity, final RequestModel model, final String tipMsg, final Callback callback, final String type,final boolean showToast){
		// The dialog is always built, even when it will not be shown, so the task and the cancel
		// listener can refer to it without null checks.
		final ECProgressDialog progressDialog = new ECProgressDialog(activity,StringUtil.valueOf(tipMsg));
		final AsyncTask<RequestModel, Void, ResponseModel> task = new AsyncTask<RequestModel, Void, ResponseModel>() {
			@Override
			protected void onPreExecute() {
				if(StringUtil.isValid(tipMsg)){				
					// Only posts lock the dialog; a get dialog stays cancelable, and cancelling it
					// reaches the listener below, which cancels the task.
					if("2".equals(type)){
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.setCancelable(false);
					}
					progressDialog.show();
				}
			}
			@Override
			protected ResponseModel doInBackground(RequestModel... params) {
				// Starts from an empty model so that a thrown exception still hands a non-null
				// model to onPostExecute, where it goes through the status checks.
				ResponseModel responseModel = new ResponseModel(new JSONObject());
				try {
					responseModel = HttpUtil.doPost(Config.SERVICE_URL,params[0]);
				} catch (Exception e) {
					LogUtil.e(TAG, e.getMessage());
				}
				return responseModel;
			}
			@Override
			protected void onPostExecute(ResponseModel responseModel) {
				// Checked because the dialog is shown only when tipMsg is valid.
				if(progressDialog.isShowing()) {  
				    progressDialog.dismiss();  
				}
				String statusCode = responseModel.getStatusCode();
				if(Config.SUCCESS_CODE.equals(statusCode)) {
					if(callback != null){
						callback.onPostExecute(responseModel,true);
					}
				}
				else if(Config.NO_AUTH.equals(statusCode)){
					// The no-auth branch wipes the user in memory and in preferences, starts
					// GuideActivity with CLEAR_TOP and kills the process, so the callback is never
					// called here.
					Config.setUserInfo(null);
					PrefUtil.getInstance().put("com.mixmore_user_info", "");
					Intent mainIntent = new Intent(activity,GuideActivity.class);
					mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.startActivity(mainIntent);
					// 退出整个应用程序   
			        android.os.Process.killProcess(android.os.Process.myPid());   
				}else{
					// Only these six codes can toast: SERVER_ERROR shows a fixed text and the
					// others show the model's message. Any other failure code skips the toast and
					// goes straight to the callback.
					if(Config.TIMEOUT_EXCEPTION.equals(statusCode) || Config.NO_NETWORK_EXCEPTION.equals(statusCode) || Config.NO_SERVER_EXCEPTION.equals(statusCode)
							||Config.CONNECT_EXCEPTION.equals(statusCode) || "\u7f51\u7edc\u5f02\u5e38".equals(statusCode) || Config.SERVER_ERROR.equals(statusCode)){
						if(Config.SERVER_ERROR.equals(statusCode)){
							if(showToast){
								ToastUtil.showMessage("\u670d\u52a1\u5668\u5f02\u5e38");
							}
						}else{
							if(showToast){
								ToastUtil.showMessage(responseModel.getMessage());
							}
						}
					}
					// Every failure other than no-auth reaches the callback with false, whether or
					// not a toast was shown.
					if(callback != null){
						callback.onPostExecute(responseModel,false);
					}
				}
			}
		};
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if(progressDialog.isShowing()) {  
				    progressDialog.dismiss();  
				}
				// A cancelled AsyncTask calls onCancelled instead of onPostExecute, so after a
				// cancel the callback is not invoked.
				task.cancel(true);
			}
		});
		
		// The Handler binds to the calling thread's Looper, so execute must be called from a
		// Looper thread; the task, and with it onPreExecute, starts 100 ms later.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				task.execute(model);
			}
		},100);
	}
	
	/**
	 * Blocks the calling thread for the whole request and returns the objects of data.rows; on any
	 * non-success code or any exception it returns an empty list.
	 */
	public static List<JSONObject> loadListData(Activity activity,RequestModel model){
		List<JSONObject> listData = new ArrayList<JSONObject>();
		try {
			ResponseModel responseModel = HttpUtil.doPost(Config.SERVICE_URL, model);
			String statusCode = responseModel.getStatusCode();
			if(Config.NO_AUTH.equals(statusCode)){
				Config.setUserInfo(null);
				PrefUtil.getInstance().put("com.mixmore_user_info", "");
				Intent mainIntent = new Intent(activity,GuideActivity.class);
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(mainIntent);
				// 退出整个应用程序   
		        android.os.Process.killProcess(android.os.Process.myPid());   
			}else if(Config.SERVER_ERROR.equals(statusCode)){
				ToastUtil.showMessage("\u670d\u52a1\u5668\u5f02\u5e38");
			}else if(Config.SUCCESS_CODE.equals(statusCode)){
				JSONObject data = responseModel.getData(JSONObject.class);
				// If data or its rows array is missing, the resulting exception is caught below
				// and the list stays empty.
				JSONArray array = data.getJSONArray("rows");
				for(int i = 0; i < array.size(); i++){
					listData.add(array.getJSONObject(i));
				}
			}else{
				// The server message is shown only when both the code and the message are
				// non-empty; otherwise a fixed generic text is shown.
				if(StringUtil.isValid(statusCode) && StringUtil.isValid(responseModel.getMessage())){
					ToastUtil.showMessage(responseModel.getMessage());
				}else{
					ToastUtil.showMessage("\u5f02\u5e38\u9519\u8bef");
				}
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage());
		}
		return listData;
	}
	
	/**
	 * Works like execute, but it has no no-auth branch, always toasts the six error codes, keeps
	 * the dialog cancelable and starts the task at once without a Handler.
	 */
	public static void upload(Activity activity,final HashMap<File, String> files, final List<BasicNameValuePair> texts,final String tipMsg,final Callback callback){
		final ECProgressDialog mPostingdialog = new ECProgressDialog(activity,StringUtil.valueOf(tipMsg));
		final AsyncTask<Void, Void, ResponseModel> task = new AsyncTask<Void, Void, ResponseModel>(){
			@Override
			protected void onPreExecute() {
				if(StringUtil.isValid(tipMsg)){
					mPostingdialog.show();
				}
			}
			@Override
			protected ResponseModel doInBackground(Void... params) {
				ResponseModel responseModel = new ResponseModel(new JSONObject());
				try {
					responseModel = UploadUtil.upload(Config.UPLOAD_URL, files, texts);
				} catch (Exception e) {
					LogUtil.e(TAG, e.getMessage());
				}
				return responseModel;
			}
			@Override 
			protected void onPostExecute(ResponseModel responseModel) {
				// Guarded by tipMsg rather than isShowing, which matches the condition under which
				// the dialog was shown.
				if(StringUtil.isValid(tipMsg)){
					mPostingdialog.dismiss();
				}
				String statusCode = responseModel.getStatusCode();
				if(Config.SUCCESS_CODE.equals(statusCode)) {
					if(callback != null){
						callback.onPostExecute(responseModel,true);
					}
				}else{
					if(Config.TIMEOUT_EXCEPTION.equals(statusCode) || Config.NO_NETWORK_EXCEPTION.equals(statusCode) || Config.NO_SERVER_EXCEPTION.equals(statusCode)
							||Config.CONNECT_EXCEPTION.equals(statusCode) || "\u7f51\u7edc\u5f02\u5e38".equals(statusCode) || Config.SERVER_ERROR.equals(statusCode)){
						if(Config.SERVER_ERROR.equals(statusCode)){
							ToastUtil.showMessage("\u670d\u52a1\u5668\u5f02\u5e38");
						}else{
							ToastUtil.showMessage(responseModel.getMessage());
						}
					}
					if(callback != null){
						callback.onPostExecute(responseModel,false);
					}
				}
			}
		};
		mPostingdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// The dialog has already closed itself through the cancel, so only the task needs
				// cancelling, and the callback then gets no call.
				task.cancel(true);
			}
		});
		
		task.execute();
	}
}
