/*
 * Builds a dialog menu with one inflated row per string. The rows are created in onCreate, in list
 * order. A tap dismisses the dialog, then hands that row's index to the listener. setListener must
 * be called before any tap, because the listener is used without a null check.
 */
package com.example.smartouwei.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import gicisy.aromehomes.R;

import java.util.List;

/**
 * A menu of the given entries. A tap closes it and passes the entry's index in the list.
 */
public class AddMenuWindowDialog extends Dialog {

	public interface PeriodListener {
		void refreshListener(int position);
	}

	private PeriodListener periodListener;
	private List<String> list;

	public AddMenuWindowDialog(Context context, int theme, List<String> list) {
		super(context, theme);
		this.list = list;
	}

	public void setListener(PeriodListener listener) {
		this.periodListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.window_add_menu);
		LinearLayout llMenu = (LinearLayout) findViewById(R.id.llMenu);
		for (int i = 0; i < list.size(); i++) {
			TextView item = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_menu, llMenu, false);
			item.setText(list.get(i));
			// A final copy gives each click listener its own index; tapping the third entry passes
			// 2.
			final int position = i;
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog closes before the callback runs, so the callback can open another
					// window.
					dismiss();
					periodListener.refreshListener(position);
				}
			});
			llMenu.addView(item);
		}
	}
}
