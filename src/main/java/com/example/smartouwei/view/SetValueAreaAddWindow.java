/*
 * A text-entry dialog whose title, hint and password masking come from the constructor and are
 * applied when the view is built. Input filters can be set at any time: before onCreate they are
 * stored and applied there, and afterwards they go straight to the field. onStart refills the
 * field with the initial text on every show, discarding earlier typing. onClick reads the field
 * before closing, then passes the text to refreshListener on confirm or calls cancelListener
 * otherwise.
 */
package com.example.smartouwei.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import gicisy.aromehomes.R;

/**
 * One line of text entry under a title. OK closes it and passes the text; cancel closes it and
 * calls cancelListener. Each show starts again from the initial text.
 */
public class SetValueAreaAddWindow extends Dialog implements View.OnClickListener {

	public interface PeriodListener {
		void refreshListener(String string);
		void cancelListener();
	}

	private PeriodListener periodListener;
	private String title;
	private String hint;
	private String text;
	private boolean isHint;
	private boolean isPassword;
	private InputFilter[] filters;
	private EditText m_etValue;

	public SetValueAreaAddWindow(Context context, int theme, String title, String hint, PeriodListener listener, String text, boolean isHint) {
		this(context, theme, title, hint, listener, text, isHint, false);
	}

	/**
	 * isHint: true leaves out the cancel button (as in AreaAddWindowHint); isPassword: true hides
	 * the typed characters.
	 */
	public SetValueAreaAddWindow(Context context, int theme, String title, String hint, PeriodListener listener, String text, boolean isHint, boolean isPassword) {
		super(context, theme);
		this.title = title;
		this.hint = hint;
		this.periodListener = listener;
		this.text = text;
		this.isHint = isHint;
		this.isPassword = isPassword;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.window_set_value);
		((TextView) findViewById(R.id.tvTitle)).setText(title);
		m_etValue = (EditText) findViewById(R.id.etValue);
		m_etValue.setHint(hint);
		if (isPassword) {
			// Password masking needs the text class combined with the password variation, because
			// the variation alone is not a complete input type.
			m_etValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		if (filters != null) {
			m_etValue.setFilters(filters);
		}
		findViewById(R.id.btnConfirm).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);
		if (isHint) {
			findViewById(R.id.btnCancel).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Refilling here rather than in onCreate resets the field on every show. The cursor is
		// placed at the end, so for "abc" it sits at position 3.
		m_etValue.setText(text);
		m_etValue.setSelection(m_etValue.getText().length());
	}

	public void setInputFilter(InputFilter[] filters) {
		this.filters = filters;
		if (m_etValue != null) {
			m_etValue.setFilters(filters);
		}
	}

	@Override
	public void onClick(View v) {
		// The value is taken before dismiss; cancel ignores it, and the next onStart overwrites
		// it.
		String value = m_etValue.getText().toString();
		dismiss();
		if (v.getId() == R.id.btnConfirm) {
			periodListener.refreshListener(value);
		} else {
			periodListener.cancelListener();
		}
	}
}
