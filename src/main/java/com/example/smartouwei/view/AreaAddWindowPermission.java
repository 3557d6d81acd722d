package com.example.smartouwei.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import gicisy.aromehomes.R;

/**
 * First-launch notice with two buttons. The first (agree) closes it and goes on through
 * cancelListener; the second (agree and view) closes it and opens the policy through
 * refreshListener.
 */
public class AreaAddWindowPermission extends Dialog implements View.OnClickListener {

	public interface PeriodListener {
		void refreshListener(String string);
		void cancelListener(String string);
	}

	private PeriodListener periodListener;
	private String title;
	private String content;
	private boolean isHint;
	private String button1;
	private String button2;

	/**
	 * isHint: true shows the first button only; false shows both.
	 */
	public AreaAddWindowPermission(Context context, int theme, String title, PeriodListener listener, String content, boolean isHint, String button1, String button2) {
		super(context, theme);
		this.title = title;
		this.periodListener = listener;
		this.content = content;
		this.isHint = isHint;
		this.button1 = button1;
		this.button2 = button2;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.window_area_add_permission);
		((TextView) findViewById(R.id.tvTitle)).setText(title);
		((TextView) findViewById(R.id.tvContent)).setText(content);
		Button btnOne = (Button) findViewById(R.id.btnOne);
		Button btnTwo = (Button) findViewById(R.id.btnTwo);
		btnOne.setText(button1);
		btnTwo.setText(button2);
		btnOne.setOnClickListener(this);
		btnTwo.setOnClickListener(this);
		if (isHint) {
			btnTwo.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v.getId() == R.id.btnOne) {
			periodListener.cancelListener(button1);
		} else {
			periodListener.refreshListener(button2);
		}
	}
}
