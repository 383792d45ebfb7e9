/*
 * Lists the device's phone contacts by name and number. initView has ContactUtils load the
 * contacts, takes its list of maps and its list of names, logs both, and sets ListNormalAdapter to
 * draw each map as a row. In every map, key "1" fills the name view and key "2" fills the number
 * view.
 */
package com.fenrora.ou.fenrora_moke.fragment;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrora.ou.fenrora_moke.R;
import com.fenrora.ou.fenrora_moke.utils.ContactUtils;
import com.fenrora.ou.fenrora_moke.wight.CircleImageViewNew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactFragment extends BaseFragment {

    private ListView mListView;
    private ArrayList<HashMap<String, String>> mContactListMap;
    private ContactUtils mContact;
    private List<String> data;

    @Override
    protected int getLayoutId() {
        return R.layout.list_normal;
    }

    @Override
    protected void initView(View view) {
        showActionbar(true)
                .setActionbarBtnBack(R.mipmap.icon_actionbar_back)
                .setActionbarTitle("联系人");

        mContact = new ContactUtils(getContext());

        // Runs before getListMap and getListName read the results from mContact.
        mContact.getPhoneContacts();

        mListView = (ListView) view.findViewById(R.id.list_normal);

        mContactListMap = mContact.getListMap();
        data = mContact.getListName();

        for (int i = 0; i < data.size(); i++) {
            Log.e("devlog", data.get(i));
        }

        // Loops to the size of the name list but indexes mContactListMap, so the two lists must be
        // the same length and in the same order.
        for (int i = 0; i < data.size(); i++) {
            Log.e("devlog>>number", mContactListMap.get(i).get("2"));
            Log.e("devlog>>name", mContactListMap.get(i).get("1"));
        }

        new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, data);
        mListView.setAdapter(new ListNormalAdapter());

    }

    /**
     * No cases of its own; the back click is handled by super.onClick.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
        super.onClick(v);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private class ListNormalAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count comes from the map list, not from the name list.
            return mContactListMap.size();
        }

        @Override
        public Object getItem(int position) {
            return mContactListMap.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The holder is created only when a row is first inflated; recycled rows read it back
            // from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_normal_item, null);

                ViewHold viewHold = new ViewHold();
                viewHold.text_name = (TextView) convertView.findViewById(R.id.list_normal_name);
                viewHold.text_number = (TextView) convertView.findViewById(R.id.list_normal_number);
                viewHold.imageViewNew = (CircleImageViewNew) convertView.findViewById(R.id.list_normal_avator);

                convertView.setTag(viewHold);
            }

            ViewHold viewHold = (ViewHold) convertView.getTag();
            // Key "1" goes to the name view and key "2" goes to the number view; a missing key
            // leaves that view with null text.
            viewHold.text_name.setText(mContactListMap.get(position).get("1"));
            viewHold.text_number.setText(mContactListMap.get(position).get("2"));
            return convertView;
        }

        class ViewHold {
            TextView text_name, text_number;
            CircleImageViewNew imageViewNew;
        }
    }

}
