/*
 * Shows the user's earnings: a paged, pull-to-refresh list of rebate records and a header with the
 * total and not-yet-credited amounts. initView builds the list adapter and listeners, then fires
 * both requests once. Pull-to-refresh reruns both requests, while load-more fetches only the next
 * list page. getDataList and the Callback helper pass pageNo back and forth, so the counter names
 * the page the next request asks for. getData fills the two header TextViews separately from the
 * list.
 */
package com.fenrora.ou.fenrora_moke.fragment;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenrora.ou.fenrora_moke.R;
import com.fenrora.ou.fenrora_moke.common.Callback;
import com.fenrora.ou.fenrora_moke.common.CommonAdapter;
import com.fenrora.ou.fenrora_moke.common.Config;
import com.fenrora.ou.fenrora_moke.common.ViewHolder;
import com.fenrora.ou.fenrora_moke.model.RequestModel;
import com.fenrora.ou.fenrora_moke.model.ResponseModel;
import com.fenrora.ou.fenrora_moke.utils.DataHander;
import com.fenrora.ou.fenrora_moke.utils.StringUtil;
import com.fenrora.ou.zrclistview.widget.ZrcListView;

import java.util.ArrayList;
import java.util.List;

//收益页面
public class EarningsFragment extends BaseFragment {


    private ZrcListView earnings_listview;
    private TextView earnings_count;
    private TextView earnings_not_get;

    /**
     * Backing rows for the adapter; this same list is handed, together with the adapter, to the
     * Callback helper on each page result.
     */
    private List<JSONObject> dataList = new ArrayList<JSONObject>();
    private CommonAdapter<JSONObject> adapter;
    /**
     * Next page to request; starts at 1 and a refresh sets it back to 1.
     */
    private int pageNo=1;

    @Override
    protected int getLayoutId() {
        return R.layout.base_listview_more;
    }

    @Override
    protected void initView(View view) {
        showActionbar(true).setActionbarBtnBack(R.mipmap.icon_actionbar_back).setActionbarTitle("查看收益");

        earnings_count = (TextView) view.findViewById(R.id.earnings_count);
        earnings_not_get = (TextView) view.findViewById(R.id.earnings_not_get);
        earnings_listview = (ZrcListView) view.findViewById(R.id.earnings_listview);
        // Each row maps four fields of one JSON record onto the item layout; fastjson's getString
        // yields null for a key the record lacks.
        earnings_listview.setAdapter(adapter = new CommonAdapter<JSONObject>(getActivity(), dataList, R.layout.view_earnings_list_item) {
            @Override
            public void convert(ViewHolder holder, JSONObject item, int position) {
                String title = item.getString("orderTypeName");
                String time = item.getString("orderTime");
                String name = item.getString("userName");
                String tip = item.getString("rebateAmount");

                holder.setText(R.id.earnings_list_title, title);
                holder.setText(R.id.earnings_list_time, time);
                holder.setText(R.id.earnings_list_name, name);
                holder.setText(R.id.earnings_list_tip, tip);
            }
        });

        earnings_listview.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                // A refresh goes back to page 1 and also reloads the header totals.
                getDataList(true);
                getData();

            }
        });

        earnings_listview.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                // Load-more leaves pageNo unchanged, so it asks for the page after the last one
                // requested.
                getDataList(false);
            }
        });

        // First load: page 1 of the list plus the totals.
        getDataList(false);
        getData();
    }


    /**
     * Requests the totals (method 006008, empty payload) behind a loading message and writes them
     * into the header; on failure the header keeps its previous text.
     */
    public void getData() {
        RequestModel model = new RequestModel();
        JSONObject data = new JSONObject();


        model.setMethod("006008");
        model.setData(data);
        DataHander.get(getActivity(), model, "加载中...", new Callback() {
            @Override
            public void onPostExecute(ResponseModel responseModel, boolean success) {
                if (success) {
                    JSONObject row = responseModel.getData(JSONObject.class);
                    // A missing field reads as "", so it takes the "0元" branch like an empty or
                    // blank value.
                    String amount1 = StringUtil.valueOf(row.getString("amount1")).trim();
                    String amount2 = StringUtil.valueOf(row.getString("amount2")).trim();

                    if (amount1 == null || amount1.length()==0 || amount2 == null || amount2.length()==0) {
                        earnings_count.setText("0元");
                        earnings_not_get.setText("(未到账 :0元)");
                    }else{
                        double doub1 = Double.parseDouble(amount1);
                        double doub2 = Double.parseDouble(amount2);
                        // The header total is the sum of both amounts, while the not-yet-credited
                        // line shows amount1 alone, unrounded.
                        double count = doub1 + doub2;
                        // Rounds to cents: 3.456 → ×100 = 345.6 → Math.round gives 346 → 346/100.0
                        // = 3.46.
                        count=Math.round(count*100)/100.0;    //保留两位小数
                        Log.i("owen>>edg" ,doub1+";;;;"+doub2+";;;;"+count);
                        // The total is shown without the 元 suffix that the zero branch adds.
                        earnings_count.setText(count + "");
                        earnings_not_get.setText("(未到账 :" + doub1 + "元)");
                    }

                }
            }

        });
    }

    /**
     * Requests one list page (method 006009) of Config.LIST_PAGE_SIZE rows; with refresh set, it
     * first rewinds to page 1.
     */
    private void getDataList(final boolean refresh) {
        if (refresh) {
            pageNo = 1;
        }
        RequestModel model = new RequestModel();
        JSONObject data = new JSONObject();

        model.setMethod("006009");
        // Post-increment sends the current page and advances the counter before the reply arrives;
        // on first load, page 1 goes out and pageNo becomes 2.
        model.setPageNo(pageNo++);
        model.setPageSize(Config.LIST_PAGE_SIZE);
        model.setData(data);
        DataHander.get(getActivity(), model, new Callback() {
            @Override
            public void onPostExecute(ResponseModel responseModel, boolean success) {
                // Hands the reply, the refresh flag, the list view, the adapter, the rows and the
                // current pageNo to the Callback helper; the page number it returns replaces
                // pageNo.
                pageNo = super.onPostExecute(responseModel, success, refresh, earnings_listview, adapter, dataList, pageNo);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The action-bar back button closes the host activity.
        switch (v.getId()) {
            case R.id.actionbar_btn_left_contain:
                // Result code 123 is the value MainActivity compares against in
                // onActivityResult.
                getActivity().setResult(123);
                getActivity().finish();
                break;
        }
    }


}
