/*
 * Adapts a list of DeviceInfoCache rows to the item_device layout. getView reuses recycled rows.
 * On each bind it rewrites the name, then picks the state text and colour from getOnLine(). The
 * oil line is shown only in the online case.
 */
package com.example.smartouwei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callatix.smasterFitment.data.DeviceInfoCache;

import gicisy.aromehomes.R;

import java.util.List;

/**
 * One row per device: its name, its state from getOnLine() and, while online, the oil level the
 * list stores with setiNong.
 */
public class DeviceAdapter extends BaseAdapter {

	/**
	 * Held by reference, so edits made by the caller appear once notifyDataSetChanged runs, for
	 * example through updateList.
	 */
	private List<DeviceInfoCache> list;
	private Context context;

	public DeviceAdapter(List<DeviceInfoCache> list, Context context) {
		this.list = list;
		this.context = context;
	}

	/**
	 * Shows the given list from now on; callers often pass the list they built the adapter with.
	 */
	public void updateList(List<DeviceInfoCache> list) {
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
		// Ids are positions, so an item's id changes when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_device, parent, false);
		}
		TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
		TextView tvState = (TextView) convertView.findViewById(R.id.tvState);
		TextView tvOil = (TextView) convertView.findViewById(R.id.tvOil);
		DeviceInfoCache device = list.get(position);
		tvName.setText(device.getName());
		// Hidden first because a recycled row may still show the oil line of an earlier online
		// device.
		tvOil.setVisibility(View.GONE);
		switch (device.getOnLine()) {
		// Values 0 and 3 both read as connecting.
		case 0:
		case 3:
			tvState.setText(R.string.device_state_connecting);
			tvState.setTextColor(context.getResources().getColor(R.color.text_dark));
			break;
		case 1:
			tvState.setText(R.string.device_state_online);
			tvState.setTextColor(context.getResources().getColor(R.color.mo_lv));
			// getiNong() fills the format argument of device_oil_level.
			tvOil.setText(context.getString(R.string.device_oil_level, device.getiNong()));
			tvOil.setVisibility(View.VISIBLE);
			break;
		case -999:
			tvState.setText(R.string.password_error);
			tvState.setTextColor(context.getResources().getColor(R.color.rong_text_red));
			break;
		// Any other value, such as the 2 used for a dropped device, shows as offline.
		default:
			tvState.setText(R.string.device_state_offline);
			tvState.setTextColor(context.getResources().getColor(R.color.mo_hui));
			break;
		}
		return convertView;
	}
}
