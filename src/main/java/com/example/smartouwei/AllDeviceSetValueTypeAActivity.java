/*
 * Lets the user set one weekly work schedule and send it to every device passed in. onCreate reads
 * the device list from the intent, builds the form and registers a receiver. onClick sends taps to
 * the enable toggles, the time pickers, the three-way selector and saveAllValue. saveAllValue
 * checks two time windows and four numbers, builds two command strings from the first device and
 * sends both to each device through MainActivity. The receiver matches incoming pipe data against
 * the same list and shows at most one tip per reply kind per save, using two flags that
 * saveAllValue resets.
 */
package com.example.smartouwei;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnChangeLisener;
import com.codbking.widget.bean.DateType;
import com.example.smartouwei.base.BaseActivity;
import com.example.smartouwei.view.MyWeekSelectView;
import com.callatix.smasterFitment.data.CreateControlDevice;
import com.callatix.smasterFitment.data.DeviceInfoCache;
import com.callatix.smasterFitment.utl.XlinkUtils;

import gicisy.aromehomes.R;

import io.xlink.wifi.sdk.XDevice;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AllDeviceSetValueTypeAActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Holds a seven-character string of "0" and "1", one per day from Monday. It is set in initUI
	 * and read by saveAllValue.
	 */
	private MyWeekSelectView myWeekSelectView;
	
	/**
	 * After the picker has written them, these labels read "HH:mm am" or "HH:mm pm". saveAllValue
	 * and showDatePickDialog both take the part after the space, so each label must contain one.
	 */
	private TextView m_tvTimeOneStart;
	private TextView m_tvTimeOneStop;
	private TextView m_tvTimeTwoStart;
	private TextView m_tvTimeTwoStop;
	/**
	 * Each holds an integer that saveAllValue accepts only from 5 to 300 inclusive.
	 */
	private EditText m_edPinOneStart;
	private EditText m_edPinOneStop;
	private EditText m_edPinTwoStart;
	private EditText m_edPinTwoStop;
	/**
	 * Images and labels for the three-way selector; updateSelect repaints all six together.
	 */
	private ImageView m_imgA;
	private ImageView m_imgB;
	private ImageView m_imgC;
	/**
	 * The tag of each image holds a Boolean enable flag. onClick and saveAllValue cast it, so
	 * initUI must set it before any click.
	 */
	private ImageView m_imgWorkActionOne;
	private ImageView m_imgWorkActionTwo;
	private TextView m_tvA;
	private TextView m_tvB;
	private TextView m_tvC;
	
	/**
	 * The selected option, 1 to 3, written by updateSelect; it starts at the first option.
	 */
	private int NowSelect = 1;
	/**
	 * Replaced in onCreate. It serves both as the filter for incoming replies and as the list of
	 * send targets.
	 */
	private ArrayList<DeviceInfoCache> allDeviceList = new ArrayList<DeviceInfoCache>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alldevice_setvalue);
		
		// The "ALL_DEVICE" extra must be an ArrayList of DeviceInfoCache, because the receiver and
		// saveAllValue iterate it directly.
		allDeviceList = (ArrayList<DeviceInfoCache>) getIntent().getSerializableExtra("ALL_DEVICE");
		
		initUI();
		// Paired with unregisterReceiver in onDestroy.
		reciverBand();
	}
	
	private void initUI(){
		m_imgWorkActionOne = (ImageView) findViewById(R.id.imgWorkActionOne);
		m_imgWorkActionTwo = (ImageView) findViewById(R.id.imgWorkActionTwo);
		// Window one starts enabled and window two disabled. Their starting images come from the
		// layout.
		m_imgWorkActionOne.setTag(true);
		m_imgWorkActionTwo.setTag(false);
		
		myWeekSelectView = (MyWeekSelectView) findViewById(R.id.myWeekSelectView);
		m_tvTimeOneStart = (TextView) findViewById(R.id.tvTimeOneStart);
		m_tvTimeOneStop = (TextView) findViewById(R.id.tvTimeOneStop);
		m_tvTimeTwoStart = (TextView) findViewById(R.id.tvTimeTwoStart);
		m_tvTimeTwoStop = (TextView) findViewById(R.id.tvTimeTwoStop);
		m_edPinOneStart = (EditText) findViewById(R.id.edPinOneStart);
		m_edPinOneStop = (EditText) findViewById(R.id.edPinOneStop);
		m_edPinTwoStart = (EditText) findViewById(R.id.edPinTwoStart);
		m_edPinTwoStop = (EditText) findViewById(R.id.edPinTwoStop);
		// Places the cursor after any preset text in each field.
		m_edPinOneStart.setSelection(m_edPinOneStart.getText().length());
		m_edPinOneStop.setSelection(m_edPinOneStop.getText().length());
		m_edPinTwoStart.setSelection(m_edPinTwoStart.getText().length());
		m_edPinTwoStop.setSelection(m_edPinTwoStop.getText().length());
		m_imgA = (ImageView) findViewById(R.id.imgNong1);
		m_imgB = (ImageView) findViewById(R.id.imgNong2);
		m_imgC = (ImageView) findViewById(R.id.imgNong3);
		m_tvA = (TextView) findViewById(R.id.tvNong1);
		m_tvB = (TextView) findViewById(R.id.tvNong2);
		m_tvC = (TextView) findViewById(R.id.tvNong3);
		
		m_imgWorkActionOne.setOnClickListener(this);
		m_imgWorkActionTwo.setOnClickListener(this);
		m_tvTimeOneStart.setOnClickListener(this);
		m_tvTimeOneStop.setOnClickListener(this);
		m_tvTimeTwoStart.setOnClickListener(this);
		m_tvTimeTwoStop.setOnClickListener(this);
		findViewById(R.id.rlNong1).setOnClickListener(this);
		findViewById(R.id.rlNong2).setOnClickListener(this);
		findViewById(R.id.rlNong3).setOnClickListener(this);
		findViewById(R.id.tvConfirm).setOnClickListener(this);
		findViewById(R.id.btnFinish).setOnClickListener(this);
		findViewById(R.id.llBack).setOnClickListener(this);
		findViewById(R.id.llParent).setOnClickListener(this);
		findViewById(R.id.llScroll).setOnClickListener(this);
		
		Time t = new Time();
		t.setToNow(); // 取得系统时间。
        int weekDay = t.weekDay;
        // One slot per day; by default only today is marked.
        String[] weekState = {"0", "0", "0", "0", "0", "0", "0"};
        // weekDay: 0 = Sunday; slots start with Monday
        weekState[(weekDay + 6) % 7] = "1";
        // For example, on a Wednesday weekDay is 3, (3 + 6) % 7 = 2, and the string becomes
        // "0010000".
        String nowWeekState = "";
        for (String s : weekState) {
        	nowWeekState += s;
        }
        myWeekSelectView.setNowWeekState(nowWeekState);
	}
	
	/**
	 * Listens for both the LAN action and the other pipe action. onReceive handles them the same
	 * way.
	 */
	private void reciverBand(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("BROADCAST_RECVPIPE_LAN");
		filter.addAction("BROADCAST_RECVPIPE");
		registerReceiver(mBroadcastReceiver, filter);
	}
	
	/**
	 * Both flags are cleared in saveAllValue before sending. The first reply of each kind sets its
	 * flag, so replies from the other devices in the list show no further tip, giving one tip per
	 * kind per save.
	 */
	private boolean isShowWorkTime;
	private boolean isShowPinLv;
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("BROADCAST_RECVPIPE_LAN")) {
				XDevice device = (XDevice)intent.getSerializableExtra("RESULT_XDEVICE");
				String pipeDataStr = intent.getStringExtra("RESULT_DATA");
				if (device == null || pipeDataStr == null) {
					return;
				}
				// A reply is used only if the sender's MAC matches a listed device, ignoring case.
				boolean isContain = false;
				for (DeviceInfoCache dic : allDeviceList) {
					if (dic.getMac().equalsIgnoreCase(device.getMacAddress())) {
						isContain = true;
						break;
					}
				}
				// The command code is at characters 8 to 9 and the sub-command at 10 to 11. The
				// payload runs from index 12 up to the first "c5ccca". Requiring a length of at
				// least 12 keeps both substrings in range.
				if (isContain && pipeDataStr.length() >= 12) {
					String command = pipeDataStr.substring(8, 10);//命令码
					String subCommand = pipeDataStr.substring(10, 12);//命令码
					int endIndex = pipeDataStr.indexOf("c5ccca");
					// Rejects a missing marker (-1) and any marker that begins before index 12.
					// For example, a marker at index 18 gives a six-character payload from 12 to
					// 17.
					if (endIndex < 12) {
						return;
					}
					String payload = pipeDataStr.substring(12, endIndex);//数据
					if (command.equals("57")) {
						if (subCommand.equalsIgnoreCase("05")) {
							// Any payload other than this exact value counts as failure, including
							// the empty payload produced when the marker sits at index 12.
							if (payload.equalsIgnoreCase("41434b")) {// 控制成功
								if (!isShowWorkTime) {
									isShowWorkTime = true;
									XlinkUtils.shortTips(getString(R.string.kongzhi_chenggong));
								}
							} else {// 控制失败
								if (!isShowWorkTime) {
									isShowWorkTime = true;
									XlinkUtils.shortTips(getString(R.string.kongzhi_shibai));
								}
							}
						}else if (subCommand.equalsIgnoreCase("06")) {
							if (payload.equalsIgnoreCase("41434b")) {// 控制成功
								if (!isShowPinLv) {
									isShowPinLv = true;
									XlinkUtils.shortTips(getString(R.string.kongzhi_chenggong));
								}
							} else {// 控制失败
								if (!isShowPinLv) {
									isShowPinLv = true;
									XlinkUtils.shortTips(getString(R.string.kongzhi_shibai));
								}
							}
						}
					}
				}
			} else if (action.equals("BROADCAST_RECVPIPE")) {
				// Same parsing, filtering and flag handling as the LAN branch above.
				XDevice device = (XDevice)intent.getSerializableExtra("RESULT_XDEVICE");
				String pipeDataStr = intent.getStringExtra("RESULT_DATA");
				if (device == null || pipeDataStr == null) {
					return;
				}
				boolean isContain = false;
				for (DeviceInfoCache dic : allDeviceList) {
					if (dic.getMac().equalsIgnoreCase(device.getMacAddress())) {
						isContain = true;
						break;
					}
				}
				if (isContain && pipeDataStr.length() >= 12) {
					String command = pipeDataStr.substring(8, 10);// 命令码
					String subCommand = pipeDataStr.substring(10, 12);//命令码
					int endIndex = pipeDataStr.indexOf("c5ccca");
					if (endIndex < 12) {
						return;
					}
					String payload = pipeDataStr.substring(12, endIndex);// 数据
					if (command.equalsIgnoreCase("57")) {
						if (subCommand.equalsIgnoreCase("05")) {
							if (payload.equalsIgnoreCase("41434b")) {// 控制成功
								if (!isShowWorkTime) {
									isShowWorkTime = true;
									XlinkUtils.shortTips(getString(R.string.kongzhi_chenggong));
								}
							} else {// 控制失败
								if (!isShowWorkTime) {
									isShowWorkTime = true;
									XlinkUtils.shortTips(getString(R.string.kongzhi_shibai));
								}
							}
						}else if (subCommand.equalsIgnoreCase("06")) {
							if (payload.equalsIgnoreCase("41434b")) {// 控制成功
								if (!isShowPinLv) {
									isShowPinLv = true;
									XlinkUtils.shortTips(getString(R.string.kongzhi_chenggong));
								}
							} else {// 控制失败
								if (!isShowPinLv) {
									isShowPinLv = true;
									XlinkUtils.shortTips(getString(R.string.kongzhi_shibai));
								}
							}
						}
					}
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgWorkActionOne:// 工作时间点1
			// The tag and the image are flipped together, so the flag saveAllValue reads matches
			// the icon shown.
			if ((Boolean) m_imgWorkActionOne.getTag()) {
				m_imgWorkActionOne.setTag(false);
				m_imgWorkActionOne.setImageResource(R.drawable.img_time_close);
			} else {
				m_imgWorkActionOne.setTag(true);
				m_imgWorkActionOne.setImageResource(R.drawable.img_time_open);
			}
			break;
		case R.id.imgWorkActionTwo:// 工作时间点2
			if ((Boolean) m_imgWorkActionTwo.getTag()) {
				m_imgWorkActionTwo.setTag(false);
				m_imgWorkActionTwo.setImageResource(R.drawable.img_time_close);
			} else {
				m_imgWorkActionTwo.setTag(true);
				m_imgWorkActionTwo.setImageResource(R.drawable.img_time_open);
			}
			break;
		// Saving only sends commands; the screen stays open until the back or finish controls are
		// tapped.
		case R.id.tvConfirm:// 保存设置
			saveAllValue();
			break;
		case R.id.tvTimeOneStart:// 工作时刻1
			showDatePickDialog(DateType.TYPE_HM, m_tvTimeOneStart);
			break;
		case R.id.tvTimeOneStop:// 工作时刻2
			showDatePickDialog(DateType.TYPE_HM, m_tvTimeOneStop);
			break;
		case R.id.tvTimeTwoStart:// 工作时刻3
			showDatePickDialog(DateType.TYPE_HM, m_tvTimeTwoStart);
			break;
		case R.id.tvTimeTwoStop:// 工作时刻4
			showDatePickDialog(DateType.TYPE_HM, m_tvTimeTwoStop);
			break;
		case R.id.rlNong1:
			updateSelect(1);
			break;
		case R.id.rlNong2:
			updateSelect(2);
			break;
		case R.id.rlNong3:
			updateSelect(3);
			break;
		case R.id.btnFinish:
		// Falls through from btnFinish, so both controls close the screen.
		case R.id.llBack:
			this.finish();
			break;
		// Tapping the background hides the soft keyboard opened by the number fields.
		case R.id.llParent:
			//隐藏键盘
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			// 得到InputMethodManager的实例
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		case R.id.llScroll:
			//隐藏键盘
			InputMethodManager imm1 = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			// 得到InputMethodManager的实例
			imm1.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		}
	}
	
	/**
	 * Validates in a fixed order: the first window, the second window, the lower bound of the
	 * numbers, then their upper bound. The first failure shows one tip and returns, so nothing is
	 * sent unless every check passes.
	 */
	private void saveAllValue(){
		String weeks = myWeekSelectView.getNowWeekState();
		String stringOneStart = m_tvTimeOneStart.getText().toString();
		String stringOneStop = m_tvTimeOneStop.getText().toString();
		String stringTwoStart = m_tvTimeTwoStart.getText().toString();
		String stringTwoStop = m_tvTimeTwoStop.getText().toString();
		// The part after the space is the am/pm marker. A label with no space makes index 1 go out
		// of range.
		String apmOneStart = m_tvTimeOneStart.getText().toString().split(" ")[1];
		String apmOneStop = m_tvTimeOneStop.getText().toString().split(" ")[1];
		String apmTwoStart = m_tvTimeTwoStart.getText().toString().split(" ")[1];
		String apmTwoStop = m_tvTimeTwoStop.getText().toString().split(" ")[1];
		String[] splitOneStart = stringOneStart.split(" ")[0].split(":");
		String[] splitOneStop = stringOneStop.split(" ")[0].split(":");
		// The hour and minute come from the text before the space; Integer.parseInt throws on
		// anything other than digits.
		int OneStartHour = Integer.parseInt(splitOneStart[0]);
		int OneStartMinute = Integer.parseInt(splitOneStart[1]);
		int OneStopHour = Integer.parseInt(splitOneStop[0]);
		int OneStopMinute = Integer.parseInt(splitOneStop[1]);
		String[] splitTwoStart = stringTwoStart.split(" ")[0].split(":");
		String[] splitTwoStop = stringTwoStop.split(" ")[0].split(":");
		int TwoStartHour = Integer.parseInt(splitTwoStart[0]);
		int TwoStartMinute = Integer.parseInt(splitTwoStart[1]);
		int TwoStopHour = Integer.parseInt(splitTwoStop[0]);
		int TwoStopMinute = Integer.parseInt(splitTwoStop[1]);
		// Stays true while both windows are acceptable. Setting it to false rejects the save.
		boolean isTimeLegal = true;
		// With the same marker, an earlier or equal stop is compared by hour and then minute. For
		// example, "10:00 am" to "11:30 am" passes, "09:15 am" to "09:15 am" passes, and "09:20
		// am" to "09:15 am" fails. With different markers, only a pm start is rejected, so "11:00
		// pm" to "01:00 am" fails.
		if (apmOneStart.equalsIgnoreCase(apmOneStop)) {
			if (OneStartHour != OneStopHour) {
				if (OneStartHour > OneStopHour) {
					isTimeLegal = false;
				}
			} else {
				if (OneStartMinute > OneStopMinute) {
					isTimeLegal = false;
				}
			}
		} else {
			if (apmOneStart.equalsIgnoreCase("pm")) {
				isTimeLegal = false;
			}
		}

		if (isTimeLegal) {
			// The second window is checked only if the first passed, under the same rules.
			if (apmTwoStart.equalsIgnoreCase(apmTwoStop)) {
				if (TwoStartHour != TwoStopHour) {
					if (TwoStartHour > TwoStopHour) {
						isTimeLegal = false;
					}
				} else {
					if (TwoStartMinute > TwoStopMinute) {
						isTimeLegal = false;
					}
				}
			} else {
				if (apmTwoStart.equalsIgnoreCase("pm")) {
					isTimeLegal = false;
				}
			}
		}

		if (isTimeLegal) {
			
		}else {
			XlinkUtils.shortTips(getResources().getString(R.string.start_time_end_time));
			return;
		}
		
		//确定取值范围是否合法 (5~300)
		String pinOneStart = m_edPinOneStart.getText().toString();
		String pinOneStop = m_edPinOneStop.getText().toString();
		String pinTwoStart = m_edPinTwoStart.getText().toString();
		String pinTwoStop = m_edPinTwoStop.getText().toString();
		// The lower bound is 5 and applies to all four entries, none of which may be empty.
		if (!pinOneStart.isEmpty() && !pinOneStop.isEmpty() && !pinTwoStart.isEmpty() && !pinTwoStop.isEmpty()
				&& Integer.parseInt(pinOneStart) >= 5
				&& Integer.parseInt(pinOneStop) >= 5
				&& Integer.parseInt(pinTwoStart) >= 5
				&& Integer.parseInt(pinTwoStop) >= 5) {
			
		}else {
			XlinkUtils.shortTips(getResources().getString(R.string.work_time_error_5_300));
			return;
		}

		// Reached only once all four fields are non-empty and at least 5. For example, 5 and 300
		// pass, while 4 or 301 give the same tip.
		if (Integer.parseInt(pinOneStart) <= 300
				&& Integer.parseInt(pinOneStop) <= 300
				&& Integer.parseInt(pinTwoStart) <= 300
				&& Integer.parseInt(pinTwoStop) <= 300) {
			
		}else {
			XlinkUtils.shortTips(getResources().getString(R.string.work_time_error_5_300));
			return;
		}
		
		// The enable flags come from the toggle tags set in initUI and flipped in onClick.
		boolean TimeOneEnable = (Boolean) m_imgWorkActionOne.getTag();
		boolean TimeTwoEnable = (Boolean) m_imgWorkActionTwo.getTag();
		
		// With an empty list nothing is sent and no tip appears.
		if (allDeviceList.size() > 0) {
			// Both strings are built once from the first device and the same strings go to every
			// device in the list.
			String workTimeTemplate = CreateControlDevice.setWorkTime(allDeviceList.get(0), weeks, stringOneStart, stringOneStop, TimeOneEnable, stringTwoStart, stringTwoStop, TimeTwoEnable);
			String pinLvTemplate = CreateControlDevice.setWorkPinLv(allDeviceList.get(0), weeks, pinOneStart, pinOneStop, pinTwoStart, pinTwoStop);
			// Cleared before sending, so the replies to this save can each show one tip again.
			isShowWorkTime = false;
			isShowPinLv = false;
			for (DeviceInfoCache dic : allDeviceList) {
				// Each device gets the work-time string first and then the second string;
				// MainActivity.getSelf() must return a live instance.
				MainActivity.getSelf().sendData(dic, workTimeTemplate);
				MainActivity.getSelf().sendData(dic, pinLvTemplate);
			}
		}
		
	}
	
	/**
	 * Resets all three options to the unselected look, then highlights the one for index. An index
	 * outside 1 to 3 is still stored but leaves none highlighted.
	 */
	private void updateSelect(int index) {
		NowSelect = index;
		m_imgA.setImageResource(R.drawable.img_nong_select_false);
		m_imgB.setImageResource(R.drawable.img_nong_select_false);
		m_imgC.setImageResource(R.drawable.img_nong_select_false);
		m_tvA.setTextColor(getResources().getColor(R.color.mo_hui));
		m_tvB.setTextColor(getResources().getColor(R.color.mo_hui));
		m_tvC.setTextColor(getResources().getColor(R.color.mo_hui));
		switch (index) {
		case 1:
			m_imgA.setImageResource(R.drawable.img_nong_select_true);
			m_tvA.setTextColor(getResources().getColor(R.color.mo_lv));
			break;

		case 2:
			m_imgB.setImageResource(R.drawable.img_nong_select_true);
			m_tvB.setTextColor(getResources().getColor(R.color.mo_lv));
			break;

		case 3:
			m_imgC.setImageResource(R.drawable.img_nong_select_true);
			m_tvC.setTextColor(getResources().getColor(R.color.mo_lv));
			break;
		}
	}
	
	private void showDatePickDialog(DateType type, TextView tvView) {
		SimpleDateFormat sf = new SimpleDateFormat("HH:mm");
		// split[1] is passed to the dialog below, so the label must contain a space.
		String[] split = tvView.getText().toString().split(" ");
		Date startDate = null;
		// The time is parsed only when a colon follows at least one character. parse reads
		// from the start, so the trailing " am" or " pm" is ignored. For example, "07:30 pm"
		// parses to 07:30.
		if (split[0].indexOf(":") > 0) {
			try {
				startDate = sf.parse(tvView.getText().toString());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}else {
			startDate = null;
		}

		DatePickDialog dialog = new DatePickDialog(this);
		dialog.setYearLimt(50);
		dialog.setTitle("");
		dialog.setSimpleVer(true);
		if (startDate != null) {
			dialog.setStartDate(startDate);
		}
		
		// Passes the label's am/pm marker to the dialog along with the parsed time.
		dialog.setAPM(split[1]);
		dialog.setType(type);
		dialog.setMessageFormat("yyyy-MM-dd HH:mm");
		dialog.setOnChangeLisener(new OnChangeLisener() {
			@Override
			public void onChanged(Date date, String AMPM) {
				SimpleDateFormat sf = new SimpleDateFormat("HH:mm");
				String message = sf.format(date) + " " + AMPM;
				tvView.setText(message);
			}
		});
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the receiver registered in onCreate, so no broadcast reaches this activity after
		// it is gone.
		unregisterReceiver(mBroadcastReceiver);
	}
	
}
