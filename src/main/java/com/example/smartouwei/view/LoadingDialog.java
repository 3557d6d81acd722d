/*
 * Status text can be set before or after the dialog's view exists. Text set early is kept in
 * statusText and applied in onCreate, while later text goes straight to the view.
 */
package com.example.smartouwei.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import gicisy.aromehomes.R;

/**
 * A spinner with an optional status line.
 */
public class LoadingDialog extends Dialog {

	private String statusText;
	private TextView m_tvStatus;

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.window_loading);
		m_tvStatus = (TextView) findViewById(R.id.tvStatus);
		if (statusText != null) {
			updateStatusText(statusText);
		}
	}

	public void updateStatusText(String text) {
		statusText = text;
		if (m_tvStatus != null) {
			m_tvStatus.setText(text);
			// The status line only becomes visible once some text has been set.
			m_tvStatus.setVisibility(View.VISIBLE);
		}
	}
}
