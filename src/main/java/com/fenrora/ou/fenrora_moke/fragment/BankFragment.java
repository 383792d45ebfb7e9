/*
 * Shows a fixed list of four banks, marks the one whose index came in the launching Intent's
 * "bankNum" extra, and returns the tapped row's index to the caller. initView builds dataList from
 * the two parallel arrays, and BankAdapter draws each row from that list. The item click listener
 * puts the position back into a "bankNum" extra, sets result code 17 and finishes the host
 * activity. The index read in and the index sent back both refer to positions in imageArr and
 * bankName.
 */
package com.fenrora.ou.fenrora_moke.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrora.ou.fenrora_moke.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BankFragment extends BaseFragment {

    /**
     * Result code the caller receives along with the chosen bank, so the caller has to test for 17
     * rather than a standard result constant.
     */
    private static final int RESULT_BANK = 17;

    private List<HashMap<String, Object>> dataList;

    /**
     * Parallel with bankName: index i in both arrays describes the same bank, and that index is
     * the value carried in and out through the "bankNum" extra.
     */
    public static final int[] imageArr = {
            R.mipmap.weui_icon_merchants,
            R.mipmap.weui_icon_commercial,
            R.mipmap.weui_icon_construction,
            R.mipmap.weui_icon_patinum};

    public static final String[] bankName = {"招商银行","工商银行","建设银行","平安银行"};

    private ListView listView;
    /**
     * Row index drawn with the selected mark; getIntExtra gives 0 when the extra is absent, so the
     * first bank is marked by default.
     */
    private int bankNum;

    @Override
    protected int getLayoutId() {
        return R.layout.list_normal;
    }

    @Override
    protected void initView(View view) {
        showActionbar(true)
                .setActionbarBtnBack(R.mipmap.icon_actionbar_back)
                .setActionbarTitle("选择银行");

        bankNum  = getActivity().getIntent().getIntExtra("bankNum",0);

        listView = (ListView) view.findViewById(R.id.list_normal);
        dataList = new ArrayList<HashMap<String, Object>>();

        // The bound of 4 must match both array lengths: a larger bound throws
        // ArrayIndexOutOfBoundsException, and a smaller one leaves banks off the list.
        for (int i = 0; i < 4; i++){
            HashMap<String ,Object> map = new HashMap<>();
            map.put("icon",imageArr[i]);
            map.put("name",bankName[i]);
            dataList.add(map);
        }

        // Removes the divider lines between rows.
        listView.setDivider(null);

        BankAdapter adapter = new BankAdapter();

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getChildAt counts only rows that are currently on screen, so only those are
                // walked.
                for (int i = 0; i < listView.getChildCount(); i++){
                    listView.getChildAt(i).findViewById(R.id.bank_select).setVisibility(View.GONE);
                }

                Intent intent = new Intent();
                // The position is in the same index space as the bankNum read above, so passing it
                // back in on the next launch marks the same bank.
                intent.putExtra("bankNum",position);
                getActivity().setResult(RESULT_BANK,intent);
                getActivity().finish();
                view.findViewById(R.id.bank_select).setVisibility(View.VISIBLE);
            }
        });
    }

    class BankAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHodle viewHodle;

            if(convertView==null){
                viewHodle = new ViewHodle();
                // The holder is built only when a row is first inflated, and it is stored in the
                // row's tag so that recycled rows skip the findViewById lookups.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.bank_list_item,null);
                viewHodle.mIcon = (ImageView) convertView.findViewById(R.id.bank_ic);
                viewHodle.mName = (TextView) convertView.findViewById(R.id.bank_name);
                viewHodle.mSelect = (ImageView) convertView.findViewById(R.id.bank_select);
                convertView.setTag(viewHodle);
            }else{
                viewHodle = (ViewHodle) convertView.getTag();
            }

            // Unboxes the Integer resource id stored under "icon"; the name is made a String by
            // concatenating it with "".
            viewHodle.mIcon.setImageResource((int)(dataList.get(position).get("icon")));
            viewHodle.mName.setText(dataList.get(position).get("name") + "");

            // A recycled row that was showing the selected mark hides it at other positions.
            if (position == bankNum){
                viewHodle.mSelect.setVisibility(View.VISIBLE);
            } else {
                viewHodle.mSelect.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Caches the three child views of one bank row.
         */
        class ViewHodle{
            ImageView mIcon,mSelect;
            TextView mName;
        }
    }

    @Override
    public void onClick(View v) {
        // No cases of its own; super.onClick supplies the back-button handling.
        switch (v.getId()){
            default:
                break;
        }
        super.onClick(v);
    }
}
