/*
 * Bottom-anchored, full-width dialog offering three levels as three rows, each with an image and a
 * label. The caller passes the starting level and a PeriodListener through setListenerNong before
 * the dialog is shown, because onCreate builds the UI and at once highlights that level. Tapping a
 * row only moves the highlight through updateSelect. The choice goes to the listener, as text,
 * only when the confirm button is pressed, after which the dialog closes.
 */
package com.example.smartouwei.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import gicisy.aromehomes.R;

public class SetNongDuWindowDialog extends Dialog implements
		android.view.View.OnClickListener {

	/**
	 * Receives the confirmed level as its decimal string, for example "2", or "-1" if no row was
	 * ever chosen.
	 */
	public interface PeriodListener
	{
		void refreshListener(String string);
	}
	
	private PeriodListener periodListener;
	private Context context;
	// 当前选中档位 1~3，-1 表示未选
	private int NowSelect = -1;
	private ImageView m_imgA,m_imgB,m_imgC;
	private TextView m_tvA,m_tvB,m_tvC;

	
	public SetNongDuWindowDialog(Context context) {
		super(context);
		this.context = context;
	}

	public SetNongDuWindowDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.window_set_nong_du);
		// Window attributes are changed after setContentView so the dialog spans the screen width,
		// takes its content's height and sits at the bottom.
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.gravity = Gravity.BOTTOM; // 底部
		dialogWindow.setAttributes(layoutParams);

		initUI();
	}

	

	/**
	 * Stores both values for initUI and the confirm button; if called after the dialog was
	 * created, the new level is sent on confirm but not drawn until a row is tapped.
	 */
	public void setListenerNong(int nowState,PeriodListener periodListener) {
		this.NowSelect = nowState;
		this.periodListener = periodListener;
	}

	private void initUI() {
		m_imgA = (ImageView) findViewById(R.id.img1);
		m_imgB = (ImageView) findViewById(R.id.img2);
		m_imgC = (ImageView) findViewById(R.id.img3);
		m_tvA = (TextView) findViewById(R.id.tv1);
		m_tvB = (TextView) findViewById(R.id.tv2);
		m_tvC = (TextView) findViewById(R.id.tv3);
		findViewById(R.id.rlNong1).setOnClickListener(this);
		findViewById(R.id.rlNong2).setOnClickListener(this);
		findViewById(R.id.rlNong3).setOnClickListener(this);
		findViewById(R.id.tvConfirm).setOnClickListener(this);
		updateSelect(this.NowSelect);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// periodListener is used without a null check, so setListenerNong must have been called
		// before the user can confirm.
		case R.id.tvConfirm:
			this.periodListener.refreshListener(NowSelect+"");
			this.dismiss();
			break;
		case R.id.rlNong1:
			this.updateSelect(1);
			break;
		case R.id.rlNong2:
			this.updateSelect(2);
			break;
		case R.id.rlNong3:
			this.updateSelect(3);
			break;
		}
	}
	
	/**
	 * Resets all three rows to the unselected image and colour, then highlights only the chosen
	 * one; a value outside 1–3, such as the initial -1, leaves every row unselected while still
	 * being stored as the selection.
	 */
	private void updateSelect(int whichOne)
	{
		this.NowSelect = whichOne;
		m_imgA.setImageResource(R.drawable.img_nong_select_false);
		m_imgB.setImageResource(R.drawable.img_nong_select_false);
		m_imgC.setImageResource(R.drawable.img_nong_select_false);
		m_tvA.setTextColor(context.getResources().getColor(R.color.mo_hui));
		m_tvB.setTextColor(context.getResources().getColor(R.color.mo_hui));
		m_tvC.setTextColor(context.getResources().getColor(R.color.mo_hui));
		
		switch (NowSelect) {
		case 1:
			m_imgA.setImageResource(R.drawable.img_nong_select_true);
			m_tvA.setTextColor(context.getResources().getColor(R.color.mo_lv));
			break;
		case 2:
			m_imgB.setImageResource(R.drawable.img_nong_select_true);
			m_tvB.setTextColor(context.getResources().getColor(R.color.mo_lv));
			break;
		case 3:
			m_imgC.setImageResource(R.drawable.img_nong_select_true);
			m_tvC.setTextColor(context.getResources().getColor(R.color.mo_lv));
			break;

		default:
			break;
		}
	}

}
