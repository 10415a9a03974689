/*
 * Shows one row per Person in a grid, each with a check box and the person's name, and reuses row
 * views through a ViewHolder stored in each view's tag. Check state lives in a static map from
 * position to Boolean. The constructor replaces that map with one false entry per list item, and
 * getView reads it for every row. To change a mark, a caller writes the map through
 * getIsSelected() and then redraws the grid.
 */
package com.norvalor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Roomlist's grid: a check box and a name a row. Which positions are chosen is kept in one map
 * shared through getIsSelected(), all false when the adapter is built.
 */
public class GridviewAdapter extends BaseAdapter {

	/**
	 * Static, so building a new adapter swaps the map that getIsSelected() returns for every
	 * caller afterwards.
	 */
	private static HashMap<Integer, Boolean> isSelected;
	private final ArrayList<Person> list;
	private final LayoutInflater inflater;

	public GridviewAdapter(ArrayList<Person> list, Context context) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < list.size(); i++) {
			isSelected.put(i, false);
		}
	}

	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gridview_item, parent, false);
			holder = new ViewHolder();
			holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(list.get(position).getName());
		// Unboxes the entry for this position; the constructor created one for each position from
		// 0 to list.size() - 1.
		holder.cb.setChecked(isSelected.get(position));
		return convertView;
	}

	public static class ViewHolder {
		CheckBox cb;
		TextView name;
	}
}
