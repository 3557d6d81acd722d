/*
 * Adapts a list of groups to item_move_group rows. Each row shows a group's name and a check box.
 * The box is set from the group's isChecked() every time the row is bound.
 */
package com.example.smartouwei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.callatix.smasterFitment.data.GroupInfoCache;

import gicisy.aromehomes.R;

import java.util.List;

/**
 * One row per group: its name and a check mark where isChecked() is true.
 */
public class MoveGroupAdapter extends BaseAdapter {

	private List<GroupInfoCache> list;
	private Context context;

	public MoveGroupAdapter(List<GroupInfoCache> list, Context context) {
		this.list = list;
		this.context = context;
	}

	/**
	 * To change which boxes are ticked, update isChecked() on the groups, then call this so the
	 * rows rebind.
	 */
	public void updateList(List<GroupInfoCache> list) {
		this.list = list;
		notifyDataSetChanged();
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_move_group, parent, false);
		}
		// Both name and check state are rewritten on each bind, so a recycled row never keeps
		// another group's tick.
		GroupInfoCache group = list.get(position);
		((TextView) convertView.findViewById(R.id.tvGroupName)).setText(group.getName());
		((CheckBox) convertView.findViewById(R.id.cbChecked)).setChecked(group.isChecked());
		return convertView;
	}
}
