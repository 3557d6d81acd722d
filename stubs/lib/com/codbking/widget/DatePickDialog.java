// Replaces the codbking date/time picker library, which no registry serves: written from the app's two callers.
package com.codbking.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.codbking.widget.bean.DateType;

import java.util.Calendar;
import java.util.Date;

/**
 * Its callers are SetWorkWindowDialog and AllDeviceSetValueTypeAActivity. Plain Android widgets
 * built in code: wheels for the hour (0-11, the app's 12-hour scale), the minute and am/pm, and OK /
 * cancel. It opens on the start time and am/pm it is given; OK reports a Date carrying the picked
 * hour (0-11) and minute on the start date's day, and the am/pm apart, in the case it was given.
 * Only the time wheels exist (TYPE_HM, the only type the callers use), so the year limit and the
 * message format have nothing to act on.
 */
public class DatePickDialog extends Dialog {

	private static final String[] APM = { "AM", "PM" };

	private String title = "";
	private Date startDate;
	private String apm;
	private OnChangeLisener onChangeLisener;
	private NumberPicker hourPicker;
	private NumberPicker minutePicker;
	private NumberPicker apmPicker;

	public DatePickDialog(Context context) {
		super(context);
	}

	public void setYearLimt(int yearLimt) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSimpleVer(boolean simple) {
	}

	public void setStartDate(Date date) {
		this.startDate = date;
	}

	/** "am" or "pm", any case. */
	public void setAPM(String apm) {
		this.apm = apm;
	}

	public void setType(DateType type) {
	}

	public void setMessageFormat(String format) {
	}

	public void setOnChangeLisener(OnChangeLisener listener) {
		this.onChangeLisener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Context context = getContext();
		final Calendar calendar = Calendar.getInstance();
		if (startDate != null) {
			calendar.setTime(startDate);
		}
		boolean pm = apm != null ? apm.equalsIgnoreCase("pm") : calendar.get(Calendar.HOUR_OF_DAY) >= 12;

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(24, 24, 24, 24);
		if (title.length() > 0) {
			TextView tvTitle = new TextView(context);
			tvTitle.setText(title);
			tvTitle.setGravity(Gravity.CENTER);
			root.addView(tvTitle);
		}

		LinearLayout wheels = new LinearLayout(context);
		wheels.setOrientation(LinearLayout.HORIZONTAL);
		wheels.setGravity(Gravity.CENTER);
		hourPicker = new NumberPicker(context);
		hourPicker.setMinValue(0);
		hourPicker.setMaxValue(11);
		hourPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY) % 12);
		minutePicker = new NumberPicker(context);
		minutePicker.setMinValue(0);
		minutePicker.setMaxValue(59);
		minutePicker.setValue(calendar.get(Calendar.MINUTE));
		NumberPicker.Formatter twoDigits = new NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				return String.format("%02d", value);
			}
		};
		hourPicker.setFormatter(twoDigits);
		minutePicker.setFormatter(twoDigits);
		apmPicker = new NumberPicker(context);
		apmPicker.setMinValue(0);
		apmPicker.setMaxValue(1);
		apmPicker.setDisplayedValues(APM);
		apmPicker.setValue(pm ? 1 : 0);
		wheels.addView(hourPicker);
		TextView colon = new TextView(context);
		colon.setText(":");
		wheels.addView(colon);
		wheels.addView(minutePicker);
		wheels.addView(apmPicker);
		root.addView(wheels);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button cancel = new Button(context);
		cancel.setText(android.R.string.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		Button ok = new Button(context);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				calendar.set(Calendar.HOUR_OF_DAY, hourPicker.getValue());
				calendar.set(Calendar.MINUTE, minutePicker.getValue());
				String picked = APM[apmPicker.getValue()];
				// Reported in the case the caller's label uses, so "08:15 am" stays lower-case.
				if (apm != null && apm.equals(apm.toLowerCase())) {
					picked = picked.toLowerCase();
				}
				dismiss();
				onChangeLisener.onChanged(calendar.getTime(), picked);
			}
		});
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);
		setContentView(root);

		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(layoutParams);
	}
}
