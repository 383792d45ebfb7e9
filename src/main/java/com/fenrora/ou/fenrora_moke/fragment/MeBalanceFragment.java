/*
 * Shows either the user's balance or the user's points, chosen by the launching intent's "type"
 * extra. Action rows open a gifting screen in both modes and a withdrawal screen in balance mode
 * only. initView sets the title, labels and row list for the mode, then calls getData. The reply
 * from getData fills the total and available fields and stores the raw available value in enable.
 * The row handlers read enable, so before a successful load they show a toast instead of opening a
 * screen. Child screens are started for a result, and a return with refreshCode reloads the
 * figures.
 */
package com.fenrora.ou.fenrora_moke.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenrora.ou.fenrora_moke.R;
import com.fenrora.ou.fenrora_moke.activity.BaWithdrawActivity;
import com.fenrora.ou.fenrora_moke.activity.BalanceDedailActivity;
import com.fenrora.ou.fenrora_moke.activity.CDkeyActivity;
import com.fenrora.ou.fenrora_moke.common.Callback;
import com.fenrora.ou.fenrora_moke.model.RequestModel;
import com.fenrora.ou.fenrora_moke.model.ResponseModel;
import com.fenrora.ou.fenrora_moke.utils.DataHander;
import com.fenrora.ou.fenrora_moke.utils.ToastUtil;

import java.text.DecimalFormat;

//余额详情
public class MeBalanceFragment extends BaseFragment {

    private TextView balance_sum;
    private TextView balance_enable;
    private TextView balance_text1;
    private TextView balance_text2;
    private ListView balance_list;


    /**
     * Intent "type" value that selects balance mode; any other value selects points mode.
     */
    public static final String BALANCE = "balance";
    private String type;
    /**
     * Labels of the action rows; its length sets how many rows the adapter shows (two for balance,
     * one for points).
     */
    private String[] data;
    /**
     * Raw available amount from the last successful getData; null until then.
     */
    private String enable;
    /**
     * Used as both request code and expected result code, so a child must finish with
     * setResult(refreshCode) for getData() to reload.
     */
    private int refreshCode = 123;
    private AlertDialog.Builder dialog;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_balance;
    }

    @Override
    protected void initView(View view) {

        // The intent must carry a non-null type extra, because it is compared with equals here and
        // in later callbacks.
        type = getActivity().getIntent().getStringExtra("type");

        if (type.equals(BALANCE)) {
            showActionbar(true).setActionbarBtnBack(R.mipmap.icon_actionbar_back).setActionbarTitle("我的余额");
        } else {
            showActionbar(true).setActionbarBtnBack(R.mipmap.icon_actionbar_back).setActionbarTitle("我的积分");
        }

        balance_text1 = (TextView) view.findViewById(R.id.balance_text1);
        balance_text2 = (TextView) view.findViewById(R.id.balance_text2);
        balance_sum = (TextView) view.findViewById(R.id.balance_sum);
        balance_enable = (TextView) view.findViewById(R.id.balance_enable);
        balance_list = (ListView) view.findViewById(R.id.balance_list);

        view.findViewById(R.id.balance_count).setOnClickListener(this);
        view.findViewById(R.id.balance_detail).setOnClickListener(this);


        if (type.equals(BALANCE)) {
            balance_text1.setText("余额总数(元)");
            balance_text2.setText("可用余额(元) : ");
            // Row order matters: the click handler maps position 0 to gifting and position 1 to
            // withdrawal.
            data = new String[]{"发福利", "余额提现"};
        } else {
            balance_text1.setText("积分总数");
            balance_text2.setText("可用积分 : ");
            data = new String[]{"发福利"};
        }


        balance_list.setAdapter(new BalanceListAdapter());

        balance_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:

                        // Gifting stays blocked until a successful load has set enable.
                        if (enable == null || enable.length() == 0) {
                            if (type.equals(BALANCE)) {
                                ToastUtil.showMessage("没有可用的余额");
                            } else {
                                ToastUtil.showMessage("没有可用的积分");
                            }
                        } else {
                            Intent intent = new Intent(getActivity(), CDkeyActivity.class);
                            intent.putExtra("type", type);
                            // Passes the displayed available value; in points mode that is the
                            // floored integer text, not the raw enable string.
                            intent.putExtra("balance", balance_enable.getText().toString().trim());
                            startActivityForResult(intent, refreshCode);
                        }
                        break;

                    // Reachable only in balance mode, where the list has a second row.
                    case 1:

                        if (enable == null || enable.length() == 0) {
                            // An empty enable here means no load has succeeded yet, and the toast
                            // reports it as a network error.
                            ToastUtil.showMessage("网络异常");
                        } else {
                            double e = Double.parseDouble(enable);
                            // Withdrawal needs at least 200: "150.5" shows the minimum-amount
                            // dialog, while "200" opens the withdrawal screen with 200.0 as a
                            // double extra.
                            if (e < 200) {
                                showDialog("提现最小额度: 200元");
                            } else {
                                Intent intent = new Intent(getActivity(), BaWithdrawActivity.class);
                                intent.putExtra("money", e);
                                startActivityForResult(intent, refreshCode);
                            }
                        }
                        break;
                }
            }
        });
        getData();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_btn_left_contain:
                // Finishes with refreshCode as the result code for the launching screen.
                getActivity().setResult(refreshCode);
                getActivity().finish();
                break;

            case R.id.balance_count:
                // An empty message makes showDialog fall back to the mode's default explanation
                // string.
                showDialog("");
                break;

            case R.id.balance_detail:
                Intent intent = new Intent(getActivity(), BalanceDedailActivity.class);
                intent.putExtra("type", type);
                // Plain start with no result, so returning from the detail screen does not reload
                // the figures.
                startActivity(intent);

                break;
        }
    }

    /**
     * Adapter over data; each row is one label shown in a single TextView.
     */
    class BalanceListAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return data.length;
        }

        @Override
        public Object getItem(int position) {
            return data[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A holder is created and tagged only when a new view is inflated; recycled views keep
            // their tagged holder, so the lookup below works in both cases.
            if (convertView == null) {
                ViewHodler viewHodler = new ViewHodler();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.view_me_base_list_item, null);
                viewHodler.text = (TextView) convertView.findViewById(R.id.me_base_list_title);
                convertView.setTag(viewHodler);
            }
            ViewHodler viewHodler = (ViewHodler) convertView.getTag();
            viewHodler.text.setText(data[position]);
            return convertView;
        }

        class ViewHodler {
            TextView text;
        }
    }

    /**
     * Loads the figures for the current mode, using method 006002 for balance and 006005 for
     * points, with an empty payload and a loading message; on failure the fields and enable stay
     * as they were.
     */
    public void getData() {
        RequestModel model = new RequestModel();
        JSONObject data = new JSONObject();

        if (type.equals(BALANCE)) {
            model.setMethod("006002");
        } else {
            model.setMethod("006005");
        }
        model.setData(data);
        DataHander.get(getActivity(), model, "加载中...", new Callback() {
            @Override
            public void onPostExecute(ResponseModel responseModel, boolean success) {
                if (success) {
                    JSONObject row = responseModel.getData(JSONObject.class);
                    if (type.equals(BALANCE)) {
                        // Balance values are shown as the server sends them; balance2 is also kept
                        // in enable for the row handlers.
                        enable = row.getString("balance2");
                        balance_sum.setText(row.getString("balance1"));
                        balance_enable.setText(enable);
                    } else {
                        DecimalFormat df = new DecimalFormat();

                        // enable keeps the raw point2 string, while the display shows only whole
                        // points.
                        enable = row.getString("point2");
                        double do2 = Double.parseDouble(enable);
                        double do1 = Double.parseDouble(row.getString("point1"));
                        // Math.floor followed by an int cast, so "12.9" shows as 12.
                        balance_sum.setText("" + (int) Math.floor(do1));
                        balance_enable.setText("" + (int) Math.floor(do2));
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refresh only when a child started with refreshCode also returned it; other results leave the
        // shown values unchanged.
        if (requestCode == refreshCode && resultCode == refreshCode) {
            getData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds a new dialog from the balance_dialog layout that shows s, or the mode's default
     * string resource when s is null or empty. Its only button (cancel) has no listener, so
     * tapping it just dismisses the dialog.
     */
    private void showDialog(String s) {
        dialog = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.balance_dialog, null);
        TextView text = (TextView) view.findViewById(R.id.dialog_text);
        if (s == null || s.length() == 0) {
            if (type.equals(BALANCE)) {
                text.setText(getString(R.string.dialog_text1));
            } else {
                text.setText(getString(R.string.dialog_text2));
            }
        } else {
            text.setText(s);
        }
        dialog.setView(view);
        dialog.setNegativeButton("取消", null);
        dialog.show();
    }
}
