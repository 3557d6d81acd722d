/*
 * A bottom sheet with one text field. setListenerPinLv must be called before the user confirms,
 * because the confirm tap passes the field's text to the listener exactly as typed, unchecked and
 * possibly empty.
 */
package com.example.smartouwei.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import gicisy.aromehomes.R;

/**
 * Bottom dialog for a single frequency value. OK passes the typed value to the listener.
 */
public class SetDanPinLvWindowDialog extends Dialog implements View.OnClickListener {

	public interface DanPeriodListener {
		void refreshListener(String value);
	}

	private DanPeriodListener danPeriodListener;
	private EditText m_edPinLv;

	public SetDanPinLvWindowDialog(Context context, int theme) {
		super(context, theme);
	}

	public void setListenerPinLv(DanPeriodListener listener) {
		this.danPeriodListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.window_set_dan_pin_lv);
		// These window attributes override the theme's size: full screen width, the height of the
		// content, and pinned to the bottom edge.
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.gravity = Gravity.BOTTOM;
		dialogWindow.setAttributes(layoutParams);
		m_edPinLv = (EditText) findViewById(R.id.edPinLv);
		findViewById(R.id.tvConfirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		// The field still holds its text after dismiss, so reading it here gets what was typed.
		danPeriodListener.refreshListener(m_edPinLv.getText().toString());
	}
}
