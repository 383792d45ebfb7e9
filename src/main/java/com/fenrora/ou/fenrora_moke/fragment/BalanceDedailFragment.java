/*
 * Shows a paged server list chosen by the "type" intent extra: balance or point transactions,
 * member records, or issued redemption codes for balance or points. initView picks the title, row
 * layout and row binder for that type, connects pull-to-refresh and load-more to getData, and
 * loads the first page. getData chooses the request method from the same type and shares pageNo,
 * the adapter and dataList with the Callback helper, whose return value becomes the next page
 * number. setListTextColor styles each code row by its claim state and lets unclaimed codes be
 * copied to the clipboard.
 */
package com.fenrora.ou.fenrora_moke.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Color;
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
import com.fenrora.ou.fenrora_moke.utils.ToastUtil;
import com.fenrora.ou.zrclistview.widget.ZrcListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class BalanceDedailFragment extends BaseFragment {
    private ZrcListView base_listview;
    /**
     * Read once from the intent; every later branch compares it with the same five strings, so it
     * must be non-null and equal to one of them.
     */
    private String mType;
    /**
     * Holds the adapter for whichever type was chosen; the Callback helper receives it together
     * with dataList.
     */
    private CommonAdapter<JSONObject> adapter;
    /**
     * Backing list that is handed both to the adapter and to the Callback helper.
     */
    private List<JSONObject> dataList = new ArrayList<>();
    private List<String> cdkList = new ArrayList<>();
    /**
     * Next page to request. getData sends the current value and then increments it, and the
     * callback replaces it with the helper's result.
     */
    private int pageNo = 1;
    /**
     * Overwritten each time a code row is bound, so it holds only the code of the row bound most
     * recently.
     */
    private String cdk;
    private ClipboardManager cmb;

    @Override
    protected int getLayoutId() {
        return R.layout.base_listview;
    }

    @Override
    protected void initView(View view) {
        mType = getActivity().getIntent().getStringExtra("type");
        cmb = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
        // equals is called on mType, so a missing "type" extra throws here.
        if (mType.equals("balance")) {
            showActionbar(true).setActionbarBtnBack(R.mipmap.icon_actionbar_back).setActionbarTitle("余额-交易明细");
        } else if (mType.equals("point")) {
            showActionbar(true).setActionbarBtnBack(R.mipmap.icon_actionbar_back).setActionbarTitle("积分-交易明细");
        } else if (mType.equals("member")) {
            showActionbar(true).setActionbarBtnBack(R.mipmap.icon_actionbar_back).setActionbarTitle("我的会员");
        } else if (mType.equals("cdk_details_bal") || mType.equals("cdk_details_pon")) {
            showActionbar(true).setActionbarBtnBack(R.mipmap.icon_actionbar_back).setActionbarTitle("下发记录");
        }

        base_listview = (ZrcListView) view.findViewById(R.id.base_listview);
        // Balance and point rows share one row layout; each convert call branches on mType again.
        if (mType.equals("balance") || mType.equals("point")) {
            base_listview.setAdapter(adapter = new CommonAdapter<JSONObject>(getActivity(), dataList, R.layout.query_list_item) {
                @Override
                public void convert(ViewHolder holder, JSONObject item, int position) {
                    String time = item.getString("createTime");
                    String typeName;
                    String num;
                    if (mType.equals("balance")) {
                        typeName = item.getString("balanceTypeName");
                        num = item.getString("balance");
                        String remark = item.getString("remark");
                        Log.i("owen>>>数据判断", num.startsWith("-") + ":::" + num);
                        // Negative balances are drawn in red, the others in the row's own colour
                        // (a reused row may have been red); the sign is taken from the server's
                        // string.
                        TextView text = holder.getViewById(R.id.query_list_text3);
                        if (num.startsWith("-")) {
                            text.setTextColor(Color.parseColor("#eeff0000"));
                        } else {
                            text.setTextColor(getActivity().getResources().getColor(R.color.actionbar_text_color));
                        }
                        holder.setText(R.id.query_list_text4, remark);
                    } else {
                        // A default DecimalFormat uses the locale's pattern, so 12345.5 shows as
                        // "12,345.5" in an English locale; parseDouble throws if "point" is
                        // missing or not numeric.
                        DecimalFormat df = new DecimalFormat();
                        typeName = item.getString("pointTypeName");
                        double v = Double.parseDouble(item.getString("point"));
                        num = df.format(v);
                        // In point rows the type name fills the fourth text view, where balance
                        // rows show the remark.
                        holder.setText(R.id.query_list_text4, typeName);
                    }
                    holder.setText(R.id.query_list_text1, time);
                    holder.setText(R.id.query_list_text3, num);
                }
            });
        } else if (mType.equals("member")) {
            base_listview.setAdapter(adapter = new CommonAdapter<JSONObject>(getActivity(), dataList, R.layout.member_list_item) {
                @Override
                public void convert(ViewHolder holder, JSONObject item, int position) {
                    String avatar = item.getString("avatar");
                    String name = item.getString("userName");
                    String rmb = item.getString("amount");
                    String recoName = item.getString("recoName");
                    // A blank avatar shows the default image; otherwise the thumbnail URL is built
                    // as DOWNLOAD_URL + avatar + THUM.
                    if (StringUtil.isBlank(avatar)) {
                        holder.setImageResource(R.id.member_avator, R.mipmap.default_avatar_y, null);
                    } else {
                        holder.setImageByUrl(R.id.member_avator, Config.DOWNLOAD_URL + avatar + Config.THUM, null);
                    }
                    holder.setText(R.id.member_name, name);
                    holder.setText(R.id.member_RMB, rmb);
                }
            });
        } else if (mType.equals("cdk_details_bal") || mType.equals("cdk_details_pon")) {
            base_listview.setAdapter(adapter = new CommonAdapter<JSONObject>(getActivity(), dataList, R.layout.cdk_list_item) {
                @Override
                public void convert(ViewHolder holder, JSONObject item, int position) {
                    String time = item.getString("createTime");
                    String rmb = item.getString("detail");
                    String type = item.getString("couponFlag");
                    Log.i("owen>>type", type + "");
                    cdk = item.getString("doleCode");
                    String couponType = item.getString("couponType");

                    String doleUserName = item.getString("doleUserName");
                    TextView cdk_text = holder.getViewById(R.id.cdk_list_text1);
                    TextView cdk_list_type = holder.getViewById(R.id.cdk_list_type);
                    TextView cdk_list_count = holder.getViewById(R.id.cdk_list_count);
                    // The two code types differ only in the label shown before the amount.
                    if (mType.equals("cdk_details_bal")) {
                        holder.setText(R.id.cdk_list_text1, "余额 : ");
                        holder.setText(R.id.cdk_list_count, rmb);
                        // couponFlag decides the state text, the colours, and whether the code or
                        // the avatar is shown.
                        setListTextColor(type, cdk_text, cdk_list_type, cdk_list_count, holder, item);
                        holder.setText(R.id.cdk_list_time, time);
                        holder.setText(R.id.cdk_list_cdk, cdk);
                    } else if (mType.equals("cdk_details_pon")) {
                        holder.setText(R.id.cdk_list_text1, "积分 : ");
                        holder.setText(R.id.cdk_list_count, rmb);
                        setListTextColor(type, cdk_text, cdk_list_type, cdk_list_count, holder, item);
                        holder.setText(R.id.cdk_list_time, time);
                        holder.setText(R.id.cdk_list_cdk, cdk);
                    }

                }
            });
        }

        // Pull-to-refresh passes refresh true, which restarts paging at page 1.
        base_listview.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                getData(true, false);

            }
        });

        // Load-more continues from the current pageNo.
        base_listview.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                getData(false, false);
            }
        });
        // First load; pageNo is still 1 at this point.
        getData(false, false);
    }

    /**
     * Styles a redemption-code row by couponFlag: "0" (unclaimed) shows the code and makes it
     * copyable, "1" (claimed) shows the claimer's avatar, and "2" (expired) hides both. Rows are
     * reused, so each branch sets the visibility of both views. Any other flag changes nothing,
     * and the row keeps its previous look; type must be non-null.
     */
    private void setListTextColor(String type, TextView cdk_text, TextView cdk_list_type, TextView cdk_list_count, ViewHolder holder, JSONObject item) {
        if (type.equals("0")) {
            cdk_list_type.setText("未领取");
            cdk_text.setTextColor(getActivity().getResources().getColor(R.color.actionbar_text_color));
            cdk_list_count.setTextColor(getActivity().getResources().getColor(R.color.actionbar_text_color));
            cdk_list_type.setTextColor(getActivity().getResources().getColor(R.color.actionbar_text_sel_color));
            holder.getViewById(R.id.cdk_list_cdk).setVisibility(View.VISIBLE);
            holder.getViewById(R.id.cdk_list_avator).setVisibility(View.GONE);

            // The listener reads the code back from the view instead of the cdk field, because
            // that field holds only the code of the row bound last.
            final TextView view = holder.getViewById(R.id.cdk_list_cdk);
            //复制点击事件
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String cdk = view.getText().toString();
                    if (cdk != null && cdk.length() != 0) {
                        // Replaces the clipboard's primary clip with the code as plain text, under
                        // the label "moke".
                        cmb.setPrimaryClip(ClipData.newPlainText("moke", cdk));
                        ToastUtil.showMessage("复制兑换码成功");
                    }
                }
            });
        } else if (type.equals("1")) {
            cdk_list_type.setText("已领取");
            cdk_list_type.setTextColor(getActivity().getResources().getColor(R.color.assist_text_color));
            cdk_text.setTextColor(getActivity().getResources().getColor(R.color.assist_text_color));
            cdk_list_count.setTextColor(getActivity().getResources().getColor(R.color.assist_text_color));
            // The claimer's avatar comes from doleUserAvator; a blank value falls back to the
            // default image.
            String avatar = item.getString("doleUserAvator");
            holder.getViewById(R.id.cdk_list_cdk).setVisibility(View.GONE);
            holder.getViewById(R.id.cdk_list_avator).setVisibility(View.VISIBLE);
            if (StringUtil.isBlank(avatar)) {
                holder.setImageResource(R.id.cdk_list_avator, R.mipmap.default_avatar_y, null);
            } else {
                holder.setImageByUrl(R.id.cdk_list_avator, Config.DOWNLOAD_URL + avatar + Config.THUM, null);
            }

        } else if (type.equals("2")) {
            cdk_list_type.setText("已过期");
            cdk_list_type.setTextColor(getActivity().getResources().getColor(R.color.assist_text_color));
            cdk_text.setTextColor(getActivity().getResources().getColor(R.color.assist_text_color));
            cdk_list_count.setTextColor(getActivity().getResources().getColor(R.color.actionbar_text_color));
            holder.getViewById(R.id.cdk_list_cdk).setVisibility(View.GONE);
            holder.getViewById(R.id.cdk_list_avator).setVisibility(View.GONE);
        }
    }

    /**
     * Builds one page request for mType and hands the response to the Callback helper together
     * with the refresh flag, the list view, the adapter and dataList.
     */
    private void getData(final boolean refresh, final boolean isTestData) {
        // When isTestData is true, no request is made.
        if (!isTestData) {
            if (refresh) {
                // A refresh restarts paging at 1; load-more keeps the running page count.
                pageNo = 1;
            }
            RequestModel model = new RequestModel();
            JSONObject data = new JSONObject();
            if (mType.equals("balance")) {
                model.setMethod("006003");
            } else if (mType.equals("point")) {
                model.setMethod("006006");
            } else if (mType.equals("member")) {
                model.setMethod("006010");
            } else if (mType.equals("cdk_details_bal")) {
                // Both code types use the same method and are told apart only by couponType.
                data.put("couponType", "2");
                model.setMethod("006011");
            } else if (mType.equals("cdk_details_pon")) {
                data.put("couponType", "1");
                model.setMethod("006011");
            }
            // Post-increment: the request carries the current page and pageNo moves on before the
            // response arrives, so it sends 1 and then holds 2.
            model.setPageNo(pageNo++);
            model.setPageSize(Config.LIST_PAGE_SIZE);
            model.setData(data);
            DataHander.get(getActivity(), model, new Callback() {
                @Override
                public void onPostExecute(ResponseModel responseModel, boolean success) {
                    // The helper's return value replaces pageNo, so the helper decides the next
                    // page whatever the increment above did.
                    pageNo = super.onPostExecute(responseModel, success, refresh, base_listview, adapter, dataList, pageNo);
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_btn_left_contain:
                // The back button finishes the host activity with result 123; other ids do nothing
                // here, and BaseFragment.onClick is not called.
                getActivity().setResult(123);
                getActivity().finish();
                break;
        }
    }

}
