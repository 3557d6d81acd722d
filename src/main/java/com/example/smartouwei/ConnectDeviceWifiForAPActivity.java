/*
 * Walks the user through joining a device's Wi-Fi hotspot and then finds that device on it. The
 * current SSID is shown on screen, and the connectivity receiver keeps it up to date. When
 * onResume or checkWifiName sees an SSID containing StrWifiName, findRunnable starts sending a
 * find command every second through findDevice. The shared handler receives the reply, builds a
 * DeviceInfoCache from the reported MAC, opens WaitConnectForAPActivity and finishes. The receiver
 * is registered in onCreate, and onDestroy unregisters it and stops the polling; willConfigDevice
 * makes sure only one reply is acted on.
 */
package com.example.smartouwei;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Service;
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
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.mytt.helper.AKeyConfiguration;
import com.example.mytt.helper.FindDeviceMacIp;
import com.example.smartouwei.base.BaseActivity;
import com.example.smartouwei.service.ControlService;
import com.example.smartouwei.view.AreaAddWindowHint;
import com.example.smartouwei.view.AreaAddWindowHint.PeriodListener;
import com.example.smartouwei.view.LoadingDialog;
import com.callatix.smasterFitment.data.DeviceInfoCache;
import com.callatix.smasterFitment.utl.BaseVolume;
import com.callatix.smasterFitment.utl.XlinkUtils;

import gicisy.aromehomes.R;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectDeviceWifiForAPActivity extends BaseActivity{

	private static final int CONFIG_DEVICE=999;
	private static final int CONNECTION_DEVICE=1000;
	private boolean isActive;
	/**
	 * Sends the find command on each findRunnable tick and reports each found device back to
	 * handler as a message.
	 */
	private FindDeviceMacIp findDevice= new FindDeviceMacIp();
	private LoadingDialog loading;
	private AKeyConfiguration aKey;
	private TextView m_tvNowWifi,m_tvNotConnect;
	private LinearLayout m_llParent;
	
	/**
	 * Null means no device has been handled yet; handleMessage only acts while it is null, so
	 * later replies are ignored.
	 */
	private DeviceInfoCache willConfigDevice = null;
	/**
	 * Comes from the DEFAULT_DEVICE_WIFI extra, or "" when that extra is missing; when it is
	 * non-empty, onResume compares its last four characters with the SSID.
	 */
	private String strDefaultMac="";
	private String strNowSendData="";
	private int sendRbCount=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connectdevice_wifi);
		
		strDefaultMac = getIntent().getStringExtra("DEFAULT_DEVICE_WIFI");
		// Replacing null with "" lets onResume call equals and substring without a null check.
		if(strDefaultMac == null){
			strDefaultMac = "";
		}
		
		loading = new LoadingDialog(this, R.style.LoadingDialogStyle);
		// Not cancelable, so the searching dialog stays up until handleMessage dismisses it or the
		// activity ends.
		loading.setCancelable(false);
		
		initUI();	
		
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// This receiver must be unregistered in onDestroy, or the activity leaks it.
		registerReceiver(myNetReceiver, filter);
	}
	
	/**
	 * Builds the record passed to WaitConnectForAPActivity, with device id 0 and an owner of
	 * ControlService.userEmail; deviceData is null if CreateXDevice hit a JSON error.
	 */
	private DeviceInfoCache getNowDeviceByMac(String strMac){
		String deviceName = getString(R.string.xiangfen_zhilv);
		
		XDevice deviceData = CreateXDevice(strMac,0);//创建设备
		
		return new DeviceInfoCache(BaseVolume.PRODUCTID,deviceName,"0",strMac,deviceData,"TM-7000A", ControlService.userEmail,-999);
	}

	private void initUI(){
		
		m_llParent = (LinearLayout)findViewById(R.id.llParent);
		m_tvNowWifi = (TextView)findViewById(R.id.tvNowWifi);
		m_tvNotConnect = (TextView)findViewById(R.id.tvNotConnect);
		
		// Html.fromHtml renders the <u> tags, so the text appears underlined like a link.
		m_tvNotConnect.setText(Html.fromHtml("<u>" + getString(R.string.wufa_lianjie) +"</u>"));
		m_tvNotConnect.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Confirming this dialog closes the activity, through hintRegister's listener.
				hintRegister(getString(R.string.wenxin_tishi), getString(R.string.anzhao_tishi));
			}
		});
		
		findViewById(R.id.tvDelete).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.llBack).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.tvTitleName).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		((TextView)findViewById(R.id.tvTitleName)).setText(getResources().getString(R.string.ap_model));
		
		findViewById(R.id.tvConfig).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			}
		});
		

		WifiManager wifiManager = (WifiManager) getSystemService(Service.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		Log.d("wifiInfo", wifiInfo.toString());
		String currentSSID = wifiInfo.getSSID();		
		// getSSID can return the name wrapped in double quotes, and they are stripped here on
		// levels above HONEYCOMB_MR2; for example "\"Aromalink_B2C3\"" becomes Aromalink_B2C3, so
		// prefix checks and the label see the bare name.
		if (getAndroidSDKVersion()>Build.VERSION_CODES.HONEYCOMB_MR2) currentSSID = currentSSID.replaceAll("\"", "");	
		
		Log.e("ConnectDeviceWifiForAPActivity", "网络监测，当前网络为wifi，ssid="+currentSSID);
		m_tvNowWifi.setText(getString(R.string.dangqian_wifi)+ currentSSID);
	}
	
	private void hintRegister(String txtTitle, String strMessage){
		PeriodListener refreshListener = new PeriodListener() {

			@Override
			public void refreshListener(String content) {
				finish();
			}
		};
		
		// refreshListener fires on the dialog's confirm action and finishes this activity.
		AreaAddWindowHint mAreaAddWindowHint = new AreaAddWindowHint(this, R.style.dialog_style, txtTitle, refreshListener, strMessage);
		mAreaAddWindowHint.show();
	}
		
	
	/**
	 * Fills a device descriptor with blank name and IP, port 0, version fields of 1 and deviceInit
	 * true, nests it under "device" with protocol 1, and converts it with XlinkAgent.JsonToDevice;
	 * returns null if a JSONException is thrown.
	 */
	private XDevice CreateXDevice(String strDeviceMac,int nDeviceId) {
		JSONObject devObj = new JSONObject();
		XDevice mXDevice = null;

		try {

			devObj.put("mucSoftVersion", 1);
			devObj.put("mcuHardVersion", 1);
			devObj.put("deviceName", "");
			devObj.put("deviceID", nDeviceId);
			devObj.put("deviceIP", "");
			devObj.put("devicePort", 0);
			devObj.put("macAddress", strDeviceMac);
			devObj.put("productID", BaseVolume.PRODUCTID);
			devObj.put("version", 1);
			devObj.put("deviceInit", true);
			JSONObject obj = new JSONObject();
			obj.put("device", devObj);
			obj.put("protocol", 1);

			mXDevice = XlinkAgent.JsonToDevice(obj);
		} catch (JSONException e) {
			
			e.printStackTrace();
		}

		return mXDevice;
	}

	
	/**
	 * @return the SDK level, or 0 if it cannot be parsed
	 */
	private int getAndroidSDKVersion() {		
		// Parses the string form of the SDK level; if parsing fails it returns 0, so every
		// greater-than check against a level is false and quotes stay on the SSID.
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
		if(aKey!=null) aKey.stopSend();
		// Without this, findRunnable would keep rescheduling itself and sending find commands
		// after the activity is gone.
		handler.removeCallbacks(findRunnable);
		unregisterReceiver(myNetReceiver);

	}
	@Override
	public void onResume() {
		super.onResume();
		
		WifiManager wifiManager = (WifiManager) getSystemService(Service.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		Log.d("wifiInfo", wifiInfo.toString());
		String currentSSID = wifiInfo.getSSID();		
		if (getAndroidSDKVersion()>Build.VERSION_CODES.HONEYCOMB_MR2) currentSSID = currentSSID.replaceAll("\"", "");	
		
		if(!strDefaultMac.equals("")){
			// Takes the last four characters of the MAC, uppercased; for example "ACCF23A1B2C3"
			// gives "B2C3". A value shorter than four characters makes substring throw.
			String strAPssid = strDefaultMac.substring(strDefaultMac.length()-4).toUpperCase();
			
			Log.e("ConnectDeviceWifiForAPActivity", "手动切换设备，不需要检测");
			if(currentSSID.indexOf(StrWifiName) >=0){
					// Uses > 0, so the suffix must appear after the first character of the SSID; a
					// match means the phone is still on the same device's hotspot and no new
					// search is started.
					if(currentSSID.indexOf(strAPssid)>0){
						Log.e("ConnectDeviceWifiForAPActivity", "与之前的wifi连接一致，说明不变，则不需要检测！");
					}else{
						Log.e("ConnectDeviceWifiForAPActivity", "与之前的wifi连接不一致，说明切换了设备，则需要检测！");
						// Clearing willConfigDevice before polling lets handleMessage accept the
						// next reply.
						willConfigDevice = null;
						loading.show();
						loading.updateStatusText(getString(R.string.jian_suo_zhong));
						handler.post(findRunnable);
					}
			}else{
				Log.e("DeviceListActivity", "当前wifi不是设备热点！");
				XlinkUtils.shortTips(mContext.getString(R.string.ap_tishi));
			}
		}else{
			// With no default MAC, any SSID that contains the prefix anywhere starts a search.
			if(currentSSID.indexOf(StrWifiName) >=0){
				Log.e("ConnectDeviceWifiForAPActivity", "当前网络为wifi，ssid="+currentSSID + "，连的是设备的热点");
				willConfigDevice = null;
				loading.show();
				loading.updateStatusText(getString(R.string.jian_suo_zhong));
				handler.post(findRunnable);
				
			}else{
				Log.e("DeviceListActivity", "当前wifi不是设备热点！");
				XlinkUtils.shortTips(mContext.getString(R.string.ap_tishi));
			}
		}	
	}
	
	/**
	 * Runs on the main thread, so handleMessage may update the loading dialog and start
	 * activities. Only messages with what -123654 are handled; their Bundle carries the keys
	 * DEVIEC_MAC and DEVIEC_IP, spelled exactly as here.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);			
			if (msg.what==-123654)
			{
				Bundle bdl=(Bundle)msg.obj;
				// The MAC is uppercased, so the stored address always has one fixed case.
				final String strDeviceMac = bdl.getString("DEVIEC_MAC").toUpperCase();
				final String strDeviceIp = bdl.getString("DEVIEC_IP");
				Log.e("ConnectDeviceWifiForAPActivity", "找到设备：" + strDeviceMac);
				
				if(willConfigDevice ==null){
					// Stops the one-second polling before anything else, so no new find command
					// goes out after a device is chosen.
					handler.removeCallbacks(findRunnable);
					//停止找设备循环
					
					willConfigDevice = getNowDeviceByMac(strDeviceMac);
					
					loading.dismiss();
					Intent mIntent = new Intent(ConnectDeviceWifiForAPActivity.this, WaitConnectForAPActivity.class);
					mIntent.putExtra("DEVICE", willConfigDevice);
					startActivity(mIntent);
					willConfigDevice = null;
					// Finishing here removes this screen from the back stack, so Back from the
					// waiting screen does not come back to the search.
					finish();	
				}
			}
		}
	};	
	
	/**
	 * Only refreshes the SSID label when Wi-Fi becomes the active, available network; it never
	 * starts a search itself.
	 */
	private BroadcastReceiver myNetReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) { // 监听网络连接，包括wifi和移动数据的打开和关闭，以及连接上可用的连接都会接到监听
				//获取联网状态的NetworkInfo对象
			    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			    NetworkInfo info = cm.getActiveNetworkInfo(); 
			   if (info != null && info.isAvailable()) { 
		        	if (info.getType()== ConnectivityManager.TYPE_WIFI) { //wifi连接   
			            WifiManager wifiManager = (WifiManager) getSystemService(Service.WIFI_SERVICE);
			    		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			    		String currentSSID = wifiInfo.getSSID();	
			    		
			    		// Applies the same quote stripping as initUI, so the label matches what
			    		// onResume checks.
			    		if (getAndroidSDKVersion()>Build.VERSION_CODES.HONEYCOMB_MR2) currentSSID = currentSSID.replaceAll("\"", "");	
			    		
			    		m_tvNowWifi.setText(getString(R.string.dangqian_wifi)+ currentSSID);
		        	}
			   }
			}
		}
	};
	
	Runnable findRunnable=new Runnable() {
		
		@Override
		public void run() {
			Log.e("ConnectDeviceWifiForAPActivity", "网络监测，成功连接设备热点，开始查询MAC地址！");
			// Each tick sends a new find command, with handler as the target for replies.
			findDevice.startFindCommand(ConnectDeviceWifiForAPActivity.this,handler);	
			// Reschedules itself every 1000 ms. It stops through removeCallbacks in
			// handleMessage or onDestroy.
			handler.postDelayed(this, 1000);			
		}
	};
	
	/**
	 * Matched with indexOf, so the prefix may appear anywhere in the SSID, not only at its start.
	 */
	private String StrWifiName = "Aromalink_";
	/**
	 * Does the same search start as onResume's no-default branch, and also refreshes the label. If
	 * the SSID lacks the prefix, it shows a non-cancelable dialog whose confirm action opens the
	 * system Wi-Fi settings.
	 */
	private void checkWifiName(){
		WifiManager wifiManager = (WifiManager) getSystemService(Service.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		Log.d("wifiInfo", wifiInfo.toString());
		String currentSSID = wifiInfo.getSSID();		
		if (getAndroidSDKVersion()>Build.VERSION_CODES.HONEYCOMB_MR2) currentSSID = currentSSID.replaceAll("\"", "");	
		
		Log.e("ConnectDeviceWifiForAPActivity", "网络监测，当前网络为wifi，ssid="+currentSSID);
		m_tvNowWifi.setText(getString(R.string.dangqian_wifi)+ currentSSID);
		
		if(currentSSID.indexOf(StrWifiName) >=0){
			willConfigDevice = null;
			loading.show();
			loading.updateStatusText(getString(R.string.jian_suo_zhong));
			handler.post(findRunnable);
		}else{
			AreaAddWindowHint mAreaAddWindowHint = new AreaAddWindowHint(ConnectDeviceWifiForAPActivity.this, 
					R.style.dialog_style,
					getString(R.string.wenxin_tishi), 
					new AreaAddWindowHint.PeriodListener() {
						
						@Override
						public void refreshListener(String content) {
							ConnectDeviceWifiForAPActivity.this.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));					
						}
					},
					getString(R.string.lianjie_tishi),false);
			mAreaAddWindowHint.setCancelable(false);
			mAreaAddWindowHint.show();
		}
	}	
	
	@Override
	protected void onStop() {
		// onStop also runs when another screen of this app covers this one, so isActive is cleared
		// only when no foreground process of this package is found.
		if(!isAppOnForeground()){
			isActive=false;
			Log.e("ConnectDeviceWifiForAPActivity", "程序进入后台!!!!");
		}
		super.onStop();
	}
	/**
	 * Looks through the running processes for one whose name equals this package and whose
	 * importance is IMPORTANCE_FOREGROUND; returns false when the system returns no list.
	 */
	public boolean isAppOnForeground() {
		ActivityManager activityManager = (ActivityManager)  getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null)
			return false;
		for (RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
}
