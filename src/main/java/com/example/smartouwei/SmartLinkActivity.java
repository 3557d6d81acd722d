/*
 * Collects the Wi-Fi network name and password needed to put a device on the network and passes
 * both to ConnectDeviceWifiActivity as the "ssid" and "pwd" extras. The SSID is read from the
 * current Wi-Fi connection in onCreate and refreshed by a connectivity receiver, so the value sent
 * is from the most recent connection. A UdpServer thread started in onCreate reports to the same
 * handler that drives a one-second countdown. While count is positive, runnableTime decrements it,
 * and the handler updates a popup and scans for devices by product ID. Scanned devices not yet
 * known for the current user are saved, broadcast as ADD_DEVICE and collected in find_list.
 * onDestroy unregisters the receiver and stops the UDP server.
 */
package com.example.smartouwei;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.mytt.helper.UdpServer;
import com.example.smartouwei.base.BaseActivity;
import com.example.smartouwei.service.ControlService;
import com.example.smartouwei.view.AreaAddWindowHint;
import com.callatix.smasterFitment.data.DeviceInfoCache;
import com.callatix.smasterFitment.db.DAO.DeviceInfoDao;
import com.callatix.smasterFitment.utl.BaseVolume;

import gicisy.aromehomes.R;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.listener.ScanDeviceListener;

import java.util.ArrayList;
import java.util.List;

public class SmartLinkActivity extends BaseActivity {
	private TextView m_tvSSID;
	private TextView m_tvChangeWifi;
	private EditText m_edPwd;
	private Button m_btnConfig;
	private LinearLayout m_llParent;
	private boolean showPwd = false;
	private UdpServer udpServer = null;
	/**
	 * Seconds left in the configuration countdown; runnableTime decrements it and the handler
	 * reads it, both on the main thread because both run through handler.
	 */
	private int count = 0;
	/**
	 * Devices seen during the countdown, one entry per MAC address; its size is the count shown in
	 * the popup.
	 */
	private List<XDevice> find_list = new ArrayList<XDevice>();
	private String PWD;
	private String SSID;

	private static final int CONFIG_DEVICE = 111;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_copy_airkiss);
		// The server is given this activity's handler and runs on its own thread; onDestroy ends
		// it through setUdpLife(false).
		udpServer = new UdpServer(handler);
		udpServer.setListenerType(1);
		new Thread(udpServer).start();
		m_edPwd = (EditText) findViewById(R.id.edPwd);
		m_btnConfig = (Button) findViewById(R.id.tvConfig);
		m_llParent = (LinearLayout) findViewById(R.id.llParent);
		m_tvSSID = (TextView) findViewById(R.id.tvSSID);
		m_tvChangeWifi = (TextView) findViewById(R.id.tvChangeWifi);
		m_tvChangeWifi.setText(Html.fromHtml("<u>"+getString(R.string.genghuan_wifi)+"</u>"));
		m_tvChangeWifi.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			}
		});
		WifiInfo wifiInfo = ((WifiManager) getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
		Log.d("wifiInfo", wifiInfo.toString());
		String ssid = wifiInfo.getSSID();
		// Removes the double quotes that newer platform versions put around the SSID, so a name
		// returned with quotes is shown without them. On older versions, or when the version
		// cannot be parsed and reads as 0, the name is used as returned.
		if(getAndroidSDKVersion()>Build.VERSION_CODES.HONEYCOMB_MR2){
			SSID = ssid.replaceAll("\"", "");
		}else{
			SSID = ssid;
		}
		m_tvSSID.setText(SSID);
		m_btnConfig.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);  
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				PWD = m_edPwd.getText().toString();
				// An empty password opens a hint dialog instead. Its confirm button (see
				// hintRegister) still starts ConnectDeviceWifiActivity, with the current SSID and
				// the empty password.
				if(PWD.equals("")){
					hintRegister(getString(R.string.wenxin_tishi),getString(R.string.mima_wei_shuru));
					return;
				}else{
					Intent intent = new Intent(SmartLinkActivity.this, ConnectDeviceWifiActivity.class);
					intent.putExtra("ssid", SSID);
					intent.putExtra("pwd", PWD);
					startActivity(intent);
				}
			}
		});
		
		findViewById(R.id.btnFinish).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Tapping the background closes the soft keyboard.
		findViewById(R.id.llParent).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);  
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Unregistered in onDestroy; while registered, the receiver keeps SSID and its label in
		// step with network changes.
		registerReceiver(myNetReceiver, filter);
	}
	/*
	 * udp广播监听
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -654123:
				break;
			case CONFIG_DEVICE:
				// Trace from count 3: runnableTime lowers it to 2 and posts, so the popup shows
				// "(2s)" and, because 2 is even, a scan starts. At 1 only the popup updates, and
				// at 0 the popup is dismissed. A scan therefore runs on every second tick.
				if(count>0){
					String text = getString(R.string.zhengzai_peizhi)+" " + find_list.size();
					String strTime = getString(R.string.lianwang_peizhi)+" (" + count + "s)";
					showFind(text,strTime);
					if(count%2 == 0){
						Log.e("一键配置", "开始查找！");
						findDevice();
					}
				}else{
					Log.e("一键配置", "配置时间结束！");
					if(m_popupWindowConfig!=null){
						m_popupWindowConfig.dismiss();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	private Runnable runnableTime = new Runnable() {

		// Decrements before sending the message, so the handler sees the new value. The run after
		// count reaches 0 returns without rescheduling, which ends the chain.
		public void run() {
			if (count > 0) {
				count--;
				handler.sendEmptyMessage(CONFIG_DEVICE);
				handler.postDelayed(this, 1000);
			} else {
				return;
			}
		}
	};

	/*
	 * 创建后台设备监听
	 */
	ScanDeviceListener scanListener = new ScanDeviceListener() {

		public void onGotDeviceByScan(XDevice device) {
			Log.e("设备", "找到设备："+XlinkAgent.deviceToJson(device).toString());
			DeviceInfoDao infoDao = new DeviceInfoDao(SmartLinkActivity.this);
			// A device is stored only if its MAC address is not yet recorded for
			// ControlService.userEmail. The stored row is then read back, marked with setOnLine(2)
			// and broadcast as ADD_DEVICE to any listening screen.
			if(!infoDao.isDeviceExist(device.getMacAddress(), ControlService.userEmail)){
				infoDao.insertSingleData(new DeviceInfoCache(device.getProductId(), "0", "0", device.getMacAddress(), device, "TM-7000A", ControlService.userEmail,-999));
				DeviceInfoCache info = infoDao.featchDeviceByID(device.getMacAddress(), ControlService.userEmail);
				info.setOnLine(2);
				Intent intent = new Intent();
				intent.setAction("ADD_DEVICE");
				intent.putExtra("DEVICE", info);
				sendBroadcast(intent);
			}
			// Closed on both paths, whether or not a row was inserted.
			infoDao.closeDb();
			boolean found = false;
			// Compares by MAC address, so a device reported by several scans is listed once.
			for(XDevice d:find_list){
				if(d.getMacAddress().equals(device.getMacAddress())){
					found = true;
				}
			}
			if(!found){
				find_list.add(device);
			}
		}

	};

	/*
	 * 查找后台设备
	 */
	private void findDevice() {
		// Each call starts a new scan for BaseVolume.PRODUCTID; results arrive through
		// scanListener.
		XlinkAgent.getInstance().scanDeviceByProductId(BaseVolume.PRODUCTID, scanListener);
	}

	private View popupWindowWifi = null;
	private TextView popupText = null;
	private TextView popupTime = null;
	private TextView popupCancel = null;
	private TextView popupFinish = null;
	private PopupWindow m_popupWindowConfig = null;
	private void showFind(String text,String time) {

		/*
		 * 初始化对话框
		 */
		if (popupWindowWifi == null) {
			popupWindowWifi = LayoutInflater.from(SmartLinkActivity.this).inflate(
					R.layout.popup_window_find_config_device, null);
			popupText = (TextView) popupWindowWifi.findViewById(R.id.tvFindDeviceText);
			popupTime = (TextView) popupWindowWifi.findViewById(R.id.tvTime);
			popupCancel = (TextView) popupWindowWifi.findViewById(R.id.tvCancel);
			popupFinish = (TextView) popupWindowWifi.findViewById(R.id.tvFinish);
		}

		/*
		 * 初始化对话框大小
		 */
		if (null == m_popupWindowConfig) {
			m_popupWindowConfig = new PopupWindow(popupWindowWifi, LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
		}
		popupTime.setText(time);
		SpannableString msp = new SpannableString(text);
		// Colors the text after its first colon, so "Found: 2" has " 2" colored. If the text has
		// no colon, indexOf returns -1, the span starts at 0 and the whole text is colored.
		msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.mo_lv)),
				text.indexOf(":") + 1, msp.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		popupText.setText(msp);
		popupCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Removing runnableTime stops the countdown, so no further scans or popup updates
				// follow.
				handler.removeCallbacks(runnableTime);
				m_popupWindowConfig.dismiss();
			}
		});
		popupFinish.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handler.removeCallbacks(runnableTime);
				m_popupWindowConfig.dismiss();
				// Besides closing the popup, Finish broadcasts GOTO_DEVICE_LIST to whichever
				// receiver handles it.
				sendBroadcast(new Intent("GOTO_DEVICE_LIST"));
			}
		});
		m_popupWindowConfig.setFocusable(true);
		m_popupWindowConfig.showAtLocation(m_llParent, Gravity.CENTER, 0, 0);
	}
	
	public static String getActivityName() {
        return SmartLinkActivity.class.getSimpleName();
	}
	
	private BroadcastReceiver myNetReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				// 获得网络连接服务
				ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

				NetworkInfo info = connManager.getActiveNetworkInfo();
				// With no active or available network nothing changes. Only a Wi-Fi connection
				// updates SSID, which the Config button and the hint dialog then send; the other
				// types are only logged.
				if (info != null && info.isAvailable()) {
					if (info.getType() == ConnectivityManager.TYPE_WIFI) {
						WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
						WifiInfo wifiInfo = wifiManager.getConnectionInfo();
						String ssid = wifiInfo.getSSID();
						// Same quote stripping as in onCreate.
						if(getAndroidSDKVersion()>Build.VERSION_CODES.HONEYCOMB_MR2){
							ssid = ssid.replaceAll("\"", "");
						}
						Log.e("网络监测", "当前网络为wifi，ssid="+ssid);
						SSID = ssid;
						m_tvSSID.setText(ssid);
					} else if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
						Log.e("网络监测", "当前网络2G");
					} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
						Log.e("网络监测", "当前网络3G");
					}
				}
			}
		}
		
	};
	/**
	 * 从Android SDK 声明文件抽离出来的SDK版本号
	 */
	private int getAndroidSDKVersion() {
		// Parses the string form Build.VERSION.SDK; a value that is not a number leaves 0, which
		// callers treat as an old platform.
		int version = 0;
		try {
			version = Integer.valueOf(android.os.Build.VERSION.SDK);
		} catch (NumberFormatException e) {
		}
		return version;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myNetReceiver);
		// Stopping runs on a separate thread because it loops until getLifeMsg() reports false,
		// which would otherwise hold up the main thread.
		Thread stopServer = new Thread(new Runnable() {
			
			public void run() {
				if(udpServer!=null){
					udpServer.setUdpLife(false);
					while (udpServer.getLifeMsg()) {
					}
				}
			}
		});
		stopServer.start();
	}
	/**
	 * Shows a hint dialog with the given title and message. Its confirm callback starts
	 * ConnectDeviceWifiActivity with the SSID and PWD fields as they are at that moment.
	 */
	private void hintRegister(String hint,String zhuyi) {
		new AreaAddWindowHint(SmartLinkActivity.this, R.style.Dialogstyle, hint, new AreaAddWindowHint.PeriodListener() {

			@Override
			public void refreshListener(String peroidStr) {
				Intent intent = new Intent(SmartLinkActivity.this, ConnectDeviceWifiActivity.class);
				intent.putExtra("ssid", SSID);
				intent.putExtra("pwd", PWD);
				startActivity(intent);
			}
		}, zhuyi).show();
	}
}
