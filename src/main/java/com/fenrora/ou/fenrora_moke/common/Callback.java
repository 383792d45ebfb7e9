/*
 * Base for request callbacks: subclasses implement the two-argument onPostExecute and may override
 * onPreExecute. Paged lists can pass a finished request through the shared helper, which reads one
 * page of rows, updates the ZrcListView refresh and load-more state, fills the caller's list and
 * adapter, and returns the page number the caller should keep.
 */
package com.fenrora.ou.fenrora_moke.common;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenrora.ou.fenrora_moke.model.ResponseModel;
import com.fenrora.ou.zrclistview.widget.ZrcListView;

import java.util.List;

public abstract class Callback {
    
	public abstract void onPostExecute(ResponseModel resMod, boolean isRequest);
	
	/**
	 * 无参数的回调
	 */
	public void onPreExecute() {}
	
	boolean hasAddHeader = false;
    /**
     * Same as the full form, with no empty-list message and real rather than test data.
     */
    public int onPostExecute(ResponseModel resMod, boolean isSuccess, boolean isRefresh, ZrcListView mListView, CommonAdapter<JSONObject> adapter, List<JSONObject> datas, int pageNum) {
        return onPostExecute(resMod, isSuccess, isRefresh, mListView, adapter, datas, pageNum, null, false);
    }
    
    /**
     * If page 3 fails, this returns 2, so the next load-more asks for page 3 again; on success
     * pageNum comes back unchanged.
     */
    public int onPostExecute(ResponseModel resMod, boolean isSuccess, boolean isRefresh, ZrcListView mListView, CommonAdapter<JSONObject> adapter, List<JSONObject> datas, int pageNum, String emptyMsg, boolean isTestData) {
        if (isSuccess) {
            JSONArray ja = resMod.getData(JSONObject.class).getJSONArray("rows");
            if (isRefresh) {
                // Test data leaves the list untouched: it is neither cleared here nor filled
                // below.
                if (!isTestData) {
                    datas.clear();
                }
                mListView.setRefreshSuccess();
            } else {
                mListView.setLoadMoreSuccess();
            }
            // A full page (10 of LIST_PAGE_SIZE 10) may have more behind it, so load-more stays
            // on; a short page such as 4 rows ends it. A missing rows array also leaves load-more
            // on.
            if(ja == null || ja.size() == Config.LIST_PAGE_SIZE) {
                mListView.startLoadMore(); // 开启LoadingMore功能
            } else {
                mListView.stopLoadMore(true);
            }
            if(!isTestData) {
                for (int i = 0; ja != null && i < ja.size(); i++) {
                    JSONObject row = ja.getJSONObject(i);
                    datas.add(row);
                }
            }
            mListView.dealZrcEmptyHeaderView(emptyMsg);
            adapter.notifyDataSetChanged();
        } else {
            pageNum--;
            if (isRefresh) {
                mListView.setRefreshFail();
            } else {
                mListView.stopLoadMore(false);
            }
            mListView.dealZrcFailHeaderView(resMod.getMessage());
        }
        return pageNum;
    }
}
