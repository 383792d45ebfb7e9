/*
 * Loads phone contacts into two parallel lists in display-name order; getPhoneContacts must run
 * first, after which getListMap and getListName return the filled lists with matching indexes.
 */
package com.fenrora.ou.fenrora_moke.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 读取手机联系人: 每项的姓名在"1", 号码在"2"
 */
public class ContactUtils {

	private static final String[] PHONES_PROJECTION = new String[] { Phone.DISPLAY_NAME, Phone.NUMBER };

	private Context mContext;
	private ArrayList<HashMap<String, String>> listMap = new ArrayList<HashMap<String, String>>();
	private List<String> listName = new ArrayList<String>();

	public ContactUtils(Context context) {
		mContext = context;
	}

	public void getPhoneContacts() {
		listMap.clear();
		listName.clear();
		// Phone.CONTENT_URI yields one row per number, so a contact with two numbers appears
		// twice.
		Cursor cursor = mContext.getContentResolver().query(Phone.CONTENT_URI, PHONES_PROJECTION, null, null,
				Phone.DISPLAY_NAME);
		// A null cursor leaves both lists empty.
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				String number = cursor.getString(1);
				// Rows without a number are skipped, so a name is only kept when a number goes
				// with it.
				if (StringUtil.isBlank(number)) {
					continue;
				}
				String name = StringUtil.valueOf(cursor.getString(0));
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("1", name);
				map.put("2", number);
				listMap.add(map);
				listName.add(name);
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * Returns the internal list; the next getPhoneContacts clears it.
	 */
	public ArrayList<HashMap<String, String>> getListMap() {
		return listMap;
	}

	public List<String> getListName() {
		return listName;
	}
}
