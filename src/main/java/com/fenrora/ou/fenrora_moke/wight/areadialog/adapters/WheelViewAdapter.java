/*
 * Contract for a wheel data source: it returns item views by index and a view for empty slots,
 * which may reuse convertView, and it lets observers register so the wheel can react to data
 * changes.
 */
package com.fenrora.ou.fenrora_moke.wight.areadialog.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Interface for a wheel adapter.
 */

public interface WheelViewAdapter {
	
	public View getItem(int index, View convertView, ViewGroup parent);

	public int getItemsCount();
	
	public View getEmptyItem(View convertView, ViewGroup parent);
	
    public void registerDataSetObserver(DataSetObserver observer);
    
    public void unregisterDataSetObserver(DataSetObserver observer);
}
