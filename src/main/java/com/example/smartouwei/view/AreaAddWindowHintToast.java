/*
 * A one-button dialog that picks its message and text colour once, in onCreate, from the isResult
 * flag given to the constructor. A true flag gets the success text in one colour and a false flag
 * gets the failure text in another. Tapping the button closes the dialog and then calls the
 * listener with no argument, whatever the result was.
 */
package com.example.smartouwei.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import gicisy.aromehomes.R;

/**
 * Shows whether the device got connected, with one button that closes the box and calls the
 * listener.
 */
public class AreaAddWindowHintToast extends Dialog implements View.OnClickListener {

	public interface PeriodListener {
		void refreshListener();
	}

	private PeriodListener periodListener;
	private boolean isResult;

	public AreaAddWindowHintToast(Context context, int theme, PeriodListener listener, boolean isResult) {
		super(context, theme);
		this.periodListener = listener;
		this.isResult = isResult;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.window_area_add_hint_toast);
		TextView tvContent = (TextView) findViewById(R.id.tvContent);
		if (isResult) {
			tvContent.setText(R.string.connect_success);
			tvContent.setTextColor(getContext().getResources().getColor(R.color.mo_lv));
		} else {
			tvContent.setText(R.string.connect_failed);
			tvContent.setTextColor(getContext().getResources().getColor(R.color.rong_text_red));
		}
		findViewById(R.id.btnConfirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The listener is called every time, after the dialog is already dismissed, so a listener
		// must be passed to the constructor.
		dismiss();
		periodListener.refreshListener();
	}
}
