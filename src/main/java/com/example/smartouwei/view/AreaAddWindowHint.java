package com.example.smartouwei.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import gicisy.aromehomes.R;

/**
 * Title and message with OK and cancel. OK closes the dialog and calls the listener; cancel only
 * closes it.
 */
public class AreaAddWindowHint extends Dialog implements View.OnClickListener {

	public interface PeriodListener {
		void refreshListener(String string);
	}

	private PeriodListener periodListener;
	private String title;
	private String content;
	private boolean isHint;
	private TextView m_tvContent;

	public AreaAddWindowHint(Context context, int theme, String title, PeriodListener listener, String content) {
		this(context, theme, title, listener, content, false);
	}

	/**
	 * isHint: true makes it a plain notice with the OK button only; false also offers cancel.
	 */
	public AreaAddWindowHint(Context context, int theme, String title, PeriodListener listener, String content, boolean isHint) {
		super(context, theme);
		this.title = title;
		this.periodListener = listener;
		this.content = content;
		this.isHint = isHint;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.window_area_add_hint);
		((TextView) findViewById(R.id.tvTitle)).setText(title);
		m_tvContent = (TextView) findViewById(R.id.tvContent);
		m_tvContent.setText(content);
		findViewById(R.id.btnConfirm).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);
		if (isHint) {
			findViewById(R.id.btnCancel).setVisibility(View.GONE);
		}
	}

	/**
	 * Replaces the message, also while the dialog is shown.
	 */
	public void updateContent(String content) {
		this.content = content;
		if (m_tvContent != null) {
			m_tvContent.setText(content);
		}
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v.getId() == R.id.btnConfirm) {
			periodListener.refreshListener(content);
		}
	}
}
