/*
 * Adapts a list of groups to item_group rows that show each group's name. Recycled views are
 * reused, and only the name is rebound.
 */
package com.example.smartouwei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callatix.smasterFitment.data.GroupInfoCache;

import gicisy.aromehomes.R;

import java.util.List;

/**
 * One row per group, showing its name; row position = list index.
 */
public class GroupManageAdapter extends BaseAdapter {

	private List<GroupInfoCache> list;
	private Context context;

	public GroupManageAdapter(List<GroupInfoCache> list, Context context) {
		this.list = list;
		this.context = context;
	}

	/**
	 * Replaces the shown list and redraws; rows map straight to indexes of the new list.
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
		// Positions serve as ids, so ids are not stable across reordering.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when no recycled view is offered.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_group, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tvGroupName)).setText(list.get(position).getName());
		return convertView;
	}
}
