/*
 * Walks the user through joining a device's Wi-Fi hotspot and then sends the home network's SSID
 * and password to that device. onCreate reads the ssid and pwd extras and registers a connectivity
 * receiver. Each onResume after the first calls checkWifiName; if the phone is on a hotspot whose
 * name contains "Aromalink_", it posts findRunnable to poll for the device's MAC and IP. The
 * handler takes the found-device message, loads or builds a DeviceInfoCache and starts
 * AKeyConfiguration. The completion message, or a fifth send of the hlkATat+Rb=1 command, opens
 * WaitConnectActivity with that device and finishes; a failure message shows a toast instead.
 */
package com.example.smartouwei;

import android.app.ActivityManager;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mytt.helper.AKeyConfiguration;
import com.example.mytt.helper.FindDeviceMacIp;
import com.example.smartouwei.base.BaseActivity;
import com.example.smartouwei.service.ControlService;
import com.example.smartouwei.view.AreaAddWindowHint;
import com.example.smartouwei.view.LoadingDialog;
import com.callatix.smasterFitment.data.DeviceInfoCache;
import com.callatix.smasterFitment.db.DAO.DeviceInfoDao;
import com.callatix.smasterFitment.utl.BaseVolume;

import gicisy.aromehomes.R;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectDeviceWifiActivity extends BaseActivity {
	private LoadingDialog loading;
	
	private LinearLayout m_llParent;
	private TextView m_tvNowWifi;
	private TextView m_tvNotConnect;
	
	private String strSSID="";
    private String strPWD="";
	
	private AKeyConfiguration aKey;
	private final int CONFIG_DEVICE=999;
    private final int CONNECTION_DEVICE=1000;
	private FindDeviceMacIp findDevice=new FindDeviceMacIp();
	
    /**
     * Stays null until the first found-device message; while it is non-null, later found messages
     * are ignored. It is reset whenever checkWifiName starts a new search and after handing off to
     * WaitConnectActivity.
     */
    private DeviceInfoCache willConfigDevice=null;
    
    /**
     * The first onResume follows onCreate directly, so the Wi-Fi check only runs when the user
     * comes back, for example from the system Wi-Fi settings.
     */
    private boolean isFirstShow=true;

    /**
     * Holds the last command string reported by a 111 message; the network receiver compares it
     * against "hlkATat+Rb=1\r".
     */
    private String strNowSendData="";
    /**
     * Counts the 111 messages whose command contains hlkATat+Rb=1; only checkWifiName resets it to
     * 0.
     */
    private int sendRbCount=0;
    

    /**
     * Message codes handled here: 666 means every command was sent, 555 means configuration
     * failed, 111 carries the command just sent in obj, and -123654 carries a Bundle with the
     * found device's MAC and IP.
     */
    Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what == 666){
		        Log.e("ConnectDeviceWifiActivity","AT指令已全部发送完成！");
				
				if(aKey!=null)
					aKey.stopSend();
				
				loading.dismiss();
				
				startActivity(new Intent(ConnectDeviceWifiActivity.this, WaitConnectActivity.class).putExtra("DEVICE", willConfigDevice));
				
				willConfigDevice=null;
				finish();
				
			}
			// This if is separate from the 666 check above, but each code reaches only one branch,
			// so no message is handled twice.
			if(msg.what == 555){
				
				if(aKey!=null)
					aKey.stopSend();
				
				loading.dismiss();
				
				Toast.makeText(ConnectDeviceWifiActivity.this, getString(R.string.peizhi_shibai), Toast.LENGTH_SHORT).show();	
				
			}else if(msg.what == 111){
				// 记录当前发送的指令
				String strNowData=(String)msg.obj;
				strNowSendData=strNowData;
				// indexOf is used rather than equals, so the command still matches with a trailing
				// "\r".
				if(strNowData.indexOf("hlkATat+Rb=1")>=0){	
					
					
					sendRbCount++;
					// The test is == 5, so the hand-off happens exactly once: the fifth matching
					// message stops sending, dismisses the dialog, opens WaitConnectActivity and
					// finishes; a sixth would not repeat it.
					if(sendRbCount==5){
				        Log.e("ConnectDeviceWifiActivity","最后一条重启指令已经发送了5次，则自动跳转等待连接的界面！"+willConfigDevice.getMac());
						if(aKey!=null)
							aKey.stopSend();
						
						loading.dismiss();
						
						startActivity(new Intent(ConnectDeviceWifiActivity.this, WaitConnectActivity.class).putExtra("DEVICE", willConfigDevice));
						
						willConfigDevice=null;
						finish();
					}	

				}

			}else if(msg.what == 222){


			}else if(msg.what == -123654){
				
				Bundle temp=(Bundle)msg.obj;
				// The MAC is upper-cased so that the DAO lookup and any new cache record use the
				// same form, whatever case the search reply used.
				String tempMac=temp.getString("DEVIEC_MAC").toUpperCase();
				String tempIp=temp.getString("DEVIEC_IP");
		        Log.e("ConnectDeviceWifiActivity","找到设备："+tempMac);
				
				// Only the first reply starts configuration. Removing findRunnable stops the
				// one-second polling before AKeyConfiguration is given the handler for its
				// progress messages.
				if(willConfigDevice==null){
					handler.removeCallbacks(findRunnable);
					willConfigDevice=getNowDeviceByMac(tempMac);
					loading.updateStatusText(getString(R.string.pei_zhi_zhong));
					WifiManager wm = (WifiManager)getSystemService(Context.WIFI_SERVICE); 
					aKey=new AKeyConfiguration(strSSID, strPWD, wm,ConnectDeviceWifiActivity.this);
					aKey.setHandler(handler);
					aKey.startConfiguration();	
			        Log.e("ConnectDeviceWifiActivity","开始配置！");
				}

			}
		}
	};
    private BroadcastReceiver myNetReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
				if (activeNetInfo != null && activeNetInfo.isAvailable()) {// 网络可用
					// 判断网络类型
					if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
						// 得到WifiManager对象
				        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
						// 获取当前wifi名称
				        String tempName=wifiManager.getConnectionInfo().getSSID();
						if(getAndroidSDKVersion()>Build.VERSION_CODES.HONEYCOMB_MR2){
							tempName=tempName.replaceAll("\"", "");
						}	


					} else if (activeNetInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {

					} else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					}
				} else {
				
					if(willConfigDevice!=null&&strNowSendData.equals("hlkATat+Rb=1"+"\r")){
						
					}
				}
			}
		}
	};
	
    /**
     * Queries the device for its MAC and IP, then reposts itself every 1000 ms. It keeps running
     * until the handler's found-device branch or onDestroy removes it.
     */
    Runnable findRunnable = new Runnable() {
	    @Override
	    public void run() {

	    	Log.e("ConnectDeviceWifiActivity", "网络监测，成功连接设备热点，开始查询MAC地址！");
	    	findDevice.startFindCommand(ConnectDeviceWifiActivity.this,handler);
        	handler.postDelayed(this, 1000);
	        
	    }

	};
	
    /**
     * Substring that checkWifiName looks for in the current SSID to decide whether the phone has
     * joined a device hotspot.
     */
    private String StrWifiName="Aromalink_";
	
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_connectdevice_wifi);
		
        Intent intent = getIntent();
        // These are the home network credentials that AKeyConfiguration is later given to send to
        // the device.
        strSSID = intent.getStringExtra("ssid");
        strPWD = intent.getStringExtra("pwd");
        
        loading=new LoadingDialog(this, R.style.LoadingDialogStyle);
        // The dialog cannot be cancelled, so it stays up until a handler branch dismisses it on
        // success, failure or hand-off.
        loading.setCancelable(false);
		
		initUI();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);		
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(myNetReceiver, filter);
    }
    /**
     * Returns the stored record when this MAC already exists for ControlService.userEmail.
     * Otherwise it builds a new cache with the default name string, BaseVolume.PRODUCTID and an
     * XDevice from CreateXDevice with id 0.
     */
    private DeviceInfoCache getNowDeviceByMac(String macString) {
		DeviceInfoCache deviceCache = null;	
		String deviceName=getString(R.string.xiangfen_zhilv);
		XDevice xdevice=CreateXDevice(macString,0);
		DeviceInfoDao deviceInfoDao = new DeviceInfoDao(this);
		if (deviceInfoDao.isDeviceExist(macString, ControlService.userEmail)) {
			deviceCache = deviceInfoDao.featchDeviceByID(macString, ControlService.userEmail);
		} else {

			deviceCache = new DeviceInfoCache(BaseVolume.PRODUCTID, deviceName,"0",macString, xdevice, "TM-7000A",ControlService.userEmail,-999);
		}

		return deviceCache;
	}
	private void initUI() {
		
		m_llParent=(LinearLayout)findViewById(R.id.llParent);
		m_tvNowWifi=(TextView)findViewById(R.id.tvNowWifi);

		m_tvNotConnect=(TextView)findViewById(R.id.tvNotConnect);

		// Html.fromHtml wraps the text in <u> tags so it shows underlined, like a link.
		m_tvNotConnect.setText(Html.fromHtml("<u>"+getString(R.string.wufa_lianjie)+"</u>"));
		m_tvNotConnect.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Confirming the hint dialog finishes this activity through the listener in
				// hintRegister.
				hintRegister(getString(R.string.wenxin_tishi), getString(R.string.anzhao_tishi));
			}
		});
		
		findViewById(R.id.tvDelete).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();			
			}
		});
		
		findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();		
			}
		});
		findViewById(R.id.tvTitleName).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		
			}
		});
		findViewById(R.id.tvConfig).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        //跳到系统设置的wifi列表界面
		        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			}
		});
		
		
        // 得到WifiManager对象
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // The same SSID read and quote stripping happen again in checkWifiName each time the
        // activity resumes.
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        //得到当前连接信息
        Log.d("wifiInfo", wifiInfo.toString());
        // 获取当前wifi名称
        String tempName=wifiInfo.getSSID();
		// Above API 13, getSSID returns the name wrapped in double quotes. For example
		// "\"Aromalink_01\"" becomes "Aromalink_01" here, so the label and the substring test see
		// the bare name.
		if(getAndroidSDKVersion()>Build.VERSION_CODES.HONEYCOMB_MR2){
			tempName=tempName.replaceAll("\"", "");
		}
        Log.e("ConnectDeviceWifiActivity","网络监测，当前网络为wifi，ssid="+tempName);
        m_tvNowWifi.setText(getString(R.string.dangqian_wifi)+tempName);

	}
	
	/**
	 * 显示确定对话框
	 * 
	 * @param title
	 *            标题
	 */
	private void hintRegister(String title,String str) {
		new AreaAddWindowHint(this, R.style.dialog_style, title,
				new AreaAddWindowHint.PeriodListener() {
					@Override
					public void refreshListener(String content) {
						finish();
					}
				}, str).show();
	}
	/**
	 * Builds a JSON object for the device: MAC, product ID, id, empty name and IP, and port 0. It
	 * is nested under "device" with protocol 1 and converted by XlinkAgent.JsonToDevice. A
	 * JSONException makes the result null, which getNowDeviceByMac still passes into a new cache.
	 */
	private XDevice CreateXDevice(String macAddress ,int deviceId){

		XDevice gDevice;
		JSONObject jsonObject =new JSONObject();
		try{
			jsonObject.put("mucSoftVersion", 1);
			jsonObject.put("mcuHardVersion", 1);
			jsonObject.put("deviceName", "");
			jsonObject.put("deviceID", deviceId);
			jsonObject.put("deviceIP", "");
			jsonObject.put("devicePort", 0);
			jsonObject.put("macAddress", macAddress);
			jsonObject.put("productID", BaseVolume.PRODUCTID);
			jsonObject.put("version", 1);
			jsonObject.put("deviceInit", true);
			JSONObject deviceJsonObject = new JSONObject();
			deviceJsonObject.put("device", jsonObject);
			deviceJsonObject.put("protocol", 1);
			gDevice=  XlinkAgent.JsonToDevice(deviceJsonObject);
		}catch (JSONException e) {
			gDevice=null;
			e.printStackTrace();
		}
		return gDevice;
	}
	private int getAndroidSDKVersion() {    
	    int version = 0;  
	    try {  
	        // Build.VERSION.SDK is a string. If parsing fails the result stays 0, which is below
	        // HONEYCOMB_MR2, so the quote stripping is skipped.
	        version = Integer.valueOf(android.os.Build.VERSION.SDK);  
	    } catch (NumberFormatException e) {  
	    	
	    }  
	    return version;  
	}  
	@Override  
    protected void onDestroy() { 
		super.onDestroy();        
		
		if(aKey!=null)
			aKey.stopSend();
		// Without this, findRunnable would keep reposting itself every second after the activity
		// is gone.
		handler.removeCallbacks(findRunnable);
		
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(myNetReceiver);
    }
	@Override
	public void onResume() {   
		super.onResume();  
		
        if(isFirstShow){
            Log.e("ConnectDeviceWifiActivity", "第一次显示，则不需要管!!!!");
        	isFirstShow=false;
        }else{
        	Log.e("ConnectDeviceWifiActivity", "程序从后台唤醒,需要判断当前的wifi名称!!!!");
        	checkWifiName();
        }
        if(!isActive){
        	isActive=true;
        }

    }
	private void checkWifiName(){

        // 得到WifiManager对象
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        //得到当前连接信息
        Log.d("wifiInfo", wifiInfo.toString());
        // 获取当前wifi名称
        String tempName=wifiInfo.getSSID();
		if(getAndroidSDKVersion()>Build.VERSION_CODES.HONEYCOMB_MR2){
			tempName=tempName.replaceAll("\"", "");
		}
        Log.e("ConnectDeviceWifiActivity","网络监测，当前网络为wifi，ssid="+tempName);
        m_tvNowWifi.setText(getString(R.string.dangqian_wifi)+tempName);
        
        // Only a hotspot whose SSID contains "Aromalink_" starts the search. A configuration still
        // being sent is stopped and willConfigDevice reset, so that the next device found starts
        // a new configuration.
        if(tempName.indexOf(StrWifiName)>=0){
        	// A configuration from an earlier visit may still be sending, so it is stopped before
        	// the search restarts.
        	if(aKey!=null)
        		aKey.stopSend();
        	sendRbCount=0;
        	willConfigDevice=null;
            loading.show();
            loading.updateStatusText(getString(R.string.jian_suo_zhong));
            // post runs the first query on the next loop pass; the runnable then reposts itself
            // every 1000 ms.
            handler.post(findRunnable);	
        }else{
    		// On any other network, a dialog that cannot be cancelled opens the Wi-Fi settings on
    		// confirm. Returning from there resumes the activity, so checkWifiName runs again.
    		AreaAddWindowHint mAreaWindow=new AreaAddWindowHint(ConnectDeviceWifiActivity.this, R.style.dialog_style, getString(R.string.wenxin_tishi), new AreaAddWindowHint.PeriodListener() {

    			@Override
    			public void refreshListener(String content) {
    		        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    			}
    		},getString(R.string.lianjie_tishi),false);
    		mAreaWindow.setCancelable(false);
    		mAreaWindow.show();
        	
        }
	
	}
	  /**
	   * Set to true in onResume and to false in onStop when the app is no longer in the
	   * foreground.
	   */
	  private boolean isActive;
	  
	  @Override
	  protected void onStop() {
		    // Going to another activity of this app leaves the process in the foreground, so
		    // isActive stays true. Only leaving the app sets it to false.
		    if(!isAppOnForeground()){	
		    	isActive=false;
		        Log.e("ConnectDeviceWifiActivity", "程序进入后台!!!!");
		    }
		  
		    super.onStop();
		}
	  
		/**
		 * Looks for a running process whose name equals this package and whose importance is
		 * IMPORTANCE_FOREGROUND. A null process list counts as not in the foreground.
		 */
		public boolean isAppOnForeground() {  
			ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);  
			String packageName = getApplicationContext().getPackageName();  
			List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager  
					.getRunningAppProcesses();  
			if (appProcesses == null)  
				return false;  
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {  
				// The name of the process that this object is associated with.  
				if (appProcess.processName.equals(packageName)  
						&& appProcess.importance==ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {  
					return true;  
				}  
			}  
			return false;  
		} 
}
