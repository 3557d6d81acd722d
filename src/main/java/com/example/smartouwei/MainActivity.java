/*
 * Acts as the app's shell: it embeds three tab pages, and any pages opened from them, inside one
 * container through a LocalActivityManager. It also binds ControlService and relays device
 * commands to it. Embedded pages are cached by id in hashMap as decor views, while oldKeyList
 * records the ids to go back to. Once the service binds, the group with id -999 is ensured in the
 * database and a device-state refresh broadcast goes out. For access-point setup it scans the LAN
 * every 500 ms until a device turns up, then connects, subscribes and opens DeviceControlActivity.
 */
package com.example.smartouwei;

import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.smartouwei.base.BaseActivity;
import com.example.smartouwei.service.ControlService;
import com.example.smartouwei.view.AreaAddWindowHint;
import com.example.smartouwei.view.LoadingDialog;
import com.callatix.smasterFitment.data.DeviceInfoCache;
import com.callatix.smasterFitment.data.GroupInfoCache;
import com.callatix.smasterFitment.db.DAO.GroupInfoDao;
import com.callatix.smasterFitment.utl.BaseVolume;

import gicisy.aromehomes.R;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.listener.ConnectDeviceListener;
import io.xlink.wifi.sdk.listener.ScanDeviceListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Owns the embedded activities. It is created in onCreate and receives dispatchCreate, so
	 * their lifecycle follows this activity.
	 */
	public LocalActivityManager mactivityManager = null;
	/**
	 * Static handle returned by getSelf. It is set in onCreate and cleared in onDestroy only if it
	 * still points at this instance.
	 */
	private static MainActivity mainActivity;
	public static String strNowAddress = "--";
	private LinearLayout container;
	/**
	 * Maps an embedded page id to its decor view, so a tab switch can reattach a page already
	 * started instead of starting it again.
	 */
	private HashMap<String, View> hashMap = new HashMap<String, View>();
	/**
	 * Back stack of page ids: gotoNewActivity pushes the page being left and ReturnBack pops it. A
	 * tab switch empties it.
	 */
	List<String> oldKeyList = new ArrayList<String>();

	private LinearLayout m_llOne;
	private LinearLayout m_llTwo;
	private LinearLayout m_llThree;
	private TextView m_tvBarOne;
	private TextView m_tvBarTwo;
	private TextView m_tvBarThree;
	private ImageView m_imgBarOne;
	private ImageView m_imgBarTwo;
	private ImageView m_imgBarThree;
	private LoadingDialog loading;	//加载对话框

	private ControlService controlService;

	// 服务的bind绑定
	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// controlService stays null until this runs, so the methods below that call it depend
			// on binding having finished.
			MainActivity.this.controlService = ((ControlService.ServiceBinder) service).getService();
			Log.e("socket通信", "ControlService 绑定成功！");

			// 数据库添加其他分组
			GroupInfoDao dao = new GroupInfoDao(MainActivity.this);
			// Makes sure this user has a group with id -999; GroupManageActivity moves the devices
			// of deleted groups into it.
			if (!dao.isGroupExist(ControlService.userEmail, -999)) {
				dao.insertSingleData(new GroupInfoCache(-999, mContext.getString(R.string.qita_fenzu), ControlService.userEmail));
			}
			dao.closeDb();

			// 更新数据库所有设备状态
			sendBroadcast(new Intent("BROADCAST_GET_ALL_DEVICE_STATE"));
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			MainActivity.this.controlService = null;
		}
	};

	private int NowShowViewNumber = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		loading = new LoadingDialog(this, R.style.LoadingDialogStyle);
		
		MainActivity.mainActivity = this;
		mactivityManager = new LocalActivityManager(this, true);
		mactivityManager.dispatchCreate(savedInstanceState);
		initUI();

		// 绑定ControlService服务
		bindService(new Intent(this, ControlService.class), conn, Context.BIND_AUTO_CREATE);
		reciverBand();
	}

	// 获取activity实例
	public static MainActivity getSelf() {
		return MainActivity.mainActivity;
	}

	private void initUI() {
		m_llOne = (LinearLayout) findViewById(R.id.llOne);
		m_llTwo = (LinearLayout) findViewById(R.id.llTwo);
		m_llThree = (LinearLayout) findViewById(R.id.llThree);
		m_tvBarOne = (TextView) findViewById(R.id.tvBarOne);
		m_tvBarTwo = (TextView) findViewById(R.id.tvBarTwo);
		m_tvBarThree = (TextView) findViewById(R.id.tvBarThree);
		m_imgBarOne = (ImageView) findViewById(R.id.imgBarOne);
		m_imgBarTwo = (ImageView) findViewById(R.id.imgBarTwo);
		m_imgBarThree = (ImageView) findViewById(R.id.imgBarThree);
		container = (LinearLayout) findViewById(R.id.container);

		m_llOne.setOnClickListener(this);
		m_llTwo.setOnClickListener(this);
		m_llThree.setOnClickListener(this);

		// 初始化展示第一个Activity页面
		Intent intent = new Intent(MainActivity.this, DeviceListActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Starts the device list page and shows it full size before any tab is picked.
		View view = mactivityManager.startActivity("DeviceListActivity", intent).getDecorView();
		hashMap.put("DeviceListActivity", view);
		container.removeAllViews();
		container.addView(hashMap.get("DeviceListActivity"), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

	}

	private void reciverBand() {
		// 注册
		IntentFilter filter = new IntentFilter();
		filter.addAction("GOTO_CONTROL_DEVICE");
		filter.addAction("GOTO_DEVICE_LIST");
		filter.addAction("onLogin");
		registerReceiver(mBroadcastReceiver, filter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llOne:
			switchActivity(1);
			break;

		case R.id.llTwo:
			switchActivity(2);

			break;
		case R.id.llThree:
			switchActivity(3);
			break;
		}
	}

	/**
	 * Resets all three tab labels and icons to the inactive look, then highlights the chosen tab
	 * and shows its page. Only 1, 2 and 3 pick a page.
	 */
	private void switchActivity(int Activitynumber) {
		NowShowViewNumber = Activitynumber;
		// 底部状态栏的切换
		m_tvBarOne.setTextColor(getResources().getColor(R.color.mo_hui));
		m_tvBarTwo.setTextColor(getResources().getColor(R.color.mo_hui));
		m_tvBarThree.setTextColor(getResources().getColor(R.color.mo_hui));
		m_imgBarOne.setImageResource(R.drawable.img_bar_one_false);
		m_imgBarTwo.setImageResource(R.drawable.img_bar_two_false);
		m_imgBarThree.setImageResource(R.drawable.img_bar_three_false);
		String activityname = "";
		Intent intent = new Intent();
		switch (Activitynumber) {
		case 1:
			m_tvBarOne.setTextColor(getResources().getColor(R.color.mo_lv));
			m_imgBarOne.setImageResource(R.drawable.img_bar_one_true);
			activityname = DeviceListActivity.getActivityName();
			intent.setClass(MainActivity.this, DeviceListActivity.class);
			break;

		case 2:
			m_tvBarTwo.setTextColor(getResources().getColor(R.color.mo_lv));
			m_imgBarTwo.setImageResource(R.drawable.img_bar_two_true);
			activityname = SmartLinkActivity.getActivityName();
			intent.setClass(MainActivity.this, SmartLinkActivity.class);
			break;

		case 3:
			m_tvBarThree.setTextColor(getResources().getColor(R.color.mo_lv));
			m_imgBarThree.setImageResource(R.drawable.img_bar_three_true);
			activityname = MySelfActivity.getActivityName();
			intent.setClass(MainActivity.this, MySelfActivity.class);
			break;

		}
		// Switching tabs drops the back stack, so ReturnBack cannot step back across tabs.
		oldKeyList.clear();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		View view = hashMap.get(activityname);
		// A page is started only the first time its id is seen. Later switches reuse the cached
		// view, so the page keeps its state.
		if (view == null) {
			view = mactivityManager.startActivity(activityname, intent).getDecorView();
		}
		hashMap.put(activityname, view);
		container.removeAllViews();
		container.addView(hashMap.get(activityname), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	}

	// 返回键的实现 获取将要返回的activityid 通过此返回键返回
	public void ReturnBack(String idsString) {
		// 将历史界面存起来移除掉

		hashMap.remove(idsString);
		// Destroys the page being left; it has to be opened again with gotoNewActivity to
		// reappear.
		mactivityManager.destroyActivity(idsString, true);
		container.removeAllViews();
		// Needs at least one entry pushed by gotoNewActivity; the page restored is the most
		// recently pushed one.
		String previousKey = oldKeyList.get(oldKeyList.size() - 1);
		container.addView(hashMap.get(previousKey), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		oldKeyList.remove(oldKeyList.size() - 1);

	}

	// 可以传递intent过去的启动方法
	public void gotoNewActivity(String oldid, String id, Intent intent) {
		View view = mactivityManager.startActivity(id, intent).getDecorView();

		// Pushing oldid lets ReturnBack reattach that page's cached view later.
		oldKeyList.add(oldid);
		hashMap.put(id, view);
		container.removeAllViews();
		container.addView(hashMap.get(id), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	}
	
	
	/* propertites about smartlinknew */
	private String StrWifiName = "Aromalink_";
	
	
	public void startLogin() {

		WifiManager wifiManager = (WifiManager) getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		Log.d("wifiInfo", wifiInfo.toString());
		String wifiName = wifiInfo.getSSID();
		// On API levels above 13 the SSID comes wrapped in double quotes, which are stripped
		// before the prefix test.
		if (getAndroidSDKVersion() > Build.VERSION_CODES.HONEYCOMB_MR2) {
			wifiName = wifiInfo.getSSID().replaceAll("\"", "");
		}
		// Only logs whether the phone is on a device hotspot, meaning the SSID contains
		// StrWifiName. The registration below runs either way.
		if (wifiName.indexOf(StrWifiName) >= 0) {

			Log.e(DeviceListActivity.class.getSimpleName(), "当前网络为wifi，ssid="+wifiName+"，连的是设备的热点");
		} else {
			Log.e(DeviceListActivity.class.getSimpleName(), "当前wifi不是设备热点，进行常规的连接！");
		}
	
		Intent intent = new Intent();
		intent.setAction("REGISTER_USER");
		// Commands reach ControlService by calling onStartCommand directly with an action-tagged
		// intent rather than through startService, so controlService must already be bound.
		controlService.onStartCommand(intent, 0, 0);
	}

	public void initDevice(ArrayList<DeviceInfoCache> devices) {
		Intent intent = new Intent();
		intent.setAction("INIT_DEVICE");
		intent.putExtra("devices", devices);
		controlService.onStartCommand(intent, 0, 0);
	}

	public void connectDevice(DeviceInfoCache deviceInfo) {
		Intent intent = new Intent();
		intent.setAction("COMMAND_DEVICE");
		intent.putExtra("device", deviceInfo);
		controlService.onStartCommand(intent, 0, 0);
	}
	/**
	 * Message code for the LAN scan loop run by handler.
	 */
	final private int FIND_DEVICE = 111;
	
	private ConnectDeviceListener connectDeviceListener = new ConnectDeviceListener() {
		@Override
		public void onConnectDevice(XDevice device, int result) {
			loading.dismiss();
			LanXDevice = device;
			JSONObject jsonObj = XlinkAgent.deviceToJson(device);
			String strPrintf = jsonObj.toString();
			boolean isLAN = device.isLAN();
			Log.e("设备连接", "Device:" + strPrintf + "result=" + result);
			String PwdString = "";
			// PwdString is read before the authkey is overwritten below. Version 1 devices use
			// their authkey, others their access key as text. Either way it is parsed as an int
			// when subscribing, so it must be numeric.
			if (device.getVersion() == 1) {// 如果是版本1连接的话 就用authkey
				PwdString = device.getAuthkey();
			} else {
				PwdString = device.getAccessKey() + "";
			}
			int accessKey = device.getAccessKey();
			String auth = device.getAuthkey();
			String userAuth = "8888";
			// Replaces the device's authkey with the same fixed user code scanListener connects
			// with.
			device.setAuthkey(userAuth);		//设备验证码
			// Clears buffered data for this MAC whatever the connection result.
			controlService.deleteDataBufferByMac(device.getMacAddress());
			switch (result) {
			// Only result 0 goes on to subscribe and open the control page; any other result stops
			// after the loading dialog is dismissed.
			case 0:
				jsonObj = XlinkAgent.deviceToJson(device);
				String deviceInfo = jsonObj.toString();
				XlinkAgent.getInstance().sendProbe(device);
				// 向设备请求io 数据
				XlinkAgent.getInstance().subscribeDevice(LanXDevice,Integer.parseInt(PwdString), null);
				DeviceInfoCache dc = new DeviceInfoCache();
				dc.setXDevice(LanXDevice);
				dc.setMac(LanXDevice.getMacAddress());
				// Opens the control page with the connected device and AP_CONFIG set to true.
				startActivity(new Intent(mContext, DeviceControlActivity.class).putExtra("DEVICE", dc).putExtra("AP_CONFIG", true));
				break;
			default:
				break;
			}
		}
	};

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals("GOTO_CONTROL_DEVICE")) {
				DeviceInfoCache deviceInfo = (DeviceInfoCache) intent.getSerializableExtra("DEVICE");

			} else if (action.equals("GOTO_DEVICE_LIST")) {
				gotoDeviceListActivity();
			} else if (action.equals("onLogin")) {
				int k = intent.getIntExtra("STATUS", -1);
				// A login status only closes the loading dialog.
				loading.dismiss();
			}
		}
	};
	
	// 通过局域网搜索并连接设备
	public void gotoControlDeviceByAp() {
		// With LanXDevice cleared, the FIND_DEVICE loop runs until scanListener sets it.
		LanXDevice = null;
		// The loading dialog stays up until connectDeviceListener or an onLogin broadcast
		// dismisses it.
		loading.show();
		handler.sendEmptyMessage(FIND_DEVICE);
	}

	
	
	// 向设备发送命令
	public void sendData(DeviceInfoCache deviceInfo, String cmd) {
		// A null device makes this a no-op.
		if (null == deviceInfo) {
			return;
		}
		Intent intent = new Intent("CONTROL_DEVICE");
		intent.putExtra("data", cmd);
		intent.putExtra("device", deviceInfo);
		controlService.onStartCommand(intent, 0, 0);
	}

	private void gotoDeviceListActivity() {
		switchActivity(1);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Back is consumed on both down and up, but only the down event opens the exit dialog. The
		// dialog therefore appears once per press, and Back never closes the activity directly.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				exitAlert();

			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	private void exitAlert() {
		// 退出确认对话框
		AreaAddWindowHint exitDialog = new AreaAddWindowHint(MainActivity.this, R.style.Dialogstyle,
				getResources().getString(R.string.wenxin_tishi), new AreaAddWindowHint.PeriodListener() {
					@Override
					public void refreshListener(String value) {
						// Stops the XlinkAgent before finishing.
						XlinkAgent.getInstance().stop();
						MainActivity.this.finish();
					}
				}, getResources().getString(R.string.exit_content));
		exitDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindService(conn);
		unregisterReceiver(mBroadcastReceiver);
		// Removing queued FIND_DEVICE messages stops the scan loop from running after this
		// activity is gone.
		handler.removeMessages(FIND_DEVICE);
		if (MainActivity.mainActivity == this) {
			MainActivity.mainActivity = null;
		}
		// Each cached embedded page is destroyed along with this activity.
		for (Map.Entry<String, View> entry : hashMap.entrySet())
		{
			mactivityManager.destroyActivity(entry.getKey(),true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// 检查当前连接的wifi
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		Log.d("wifiInfo", wifiInfo.toString());
		String wifiName = wifiInfo.getSSID();
		if (getAndroidSDKVersion() > Build.VERSION_CODES.HONEYCOMB_MR2) {
			wifiName = wifiInfo.getSSID().replaceAll("\"", "");
		}
		// Same hotspot check as startLogin; here it only logs.
		if (wifiName.indexOf(StrWifiName) >= 0) {

			Log.e(MainActivity.class.getSimpleName(), "当前网络为wifi，ssid="+wifiName+"，连的是设备的热点，可以进行本地搜索设备！");

		} else {
			Log.e(DeviceListActivity.class.getSimpleName(), "当前wifi不是设备热点，进行常规的连接！");

		}
	}

	private int getAndroidSDKVersion() {
		int version = 0;
		try {
			// Build.VERSION.SDK is a string. A value that does not parse leaves the version at 0,
			// which also skips the quote stripping.
			version = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
		}
		return version;
	}

	
	/**
	 * Set by scanListener when a device is found and by connectDeviceListener after connecting;
	 * null means keep scanning.
	 */
	private XDevice LanXDevice = null;
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FIND_DEVICE:
				// Each pass scans once and queues itself again after 500 ms. Once LanXDevice is
				// set, the next pass does nothing and the loop ends.
				if (LanXDevice == null) {
					findDevice();
					// 再次发送
					sendEmptyMessageDelayed(FIND_DEVICE, 500);// 每500ms//发送
				}
				break;
			}
		}
	};
	
	ScanDeviceListener scanListener = new ScanDeviceListener() {
		@Override
		public void onGotDeviceByScan(XDevice device) {
			JSONObject jsonObj = XlinkAgent.deviceToJson(device);

			Log.e("MainActivity",
					"MainActivity，找到设备：" + jsonObj.toString());
			// Setting LanXDevice here ends the FIND_DEVICE loop on its next pass; the connect
			// result is reported to connectDeviceListener.
			LanXDevice = device;
			XlinkAgent.getInstance().initDevice(LanXDevice);
			String userAuth = "8888";
			int auth = Integer.parseInt(userAuth);
			XlinkAgent.getInstance().connectDevice(
					LanXDevice, auth,
					connectDeviceListener);
		}
	};

	private void findDevice() {
		// Scans for devices of BaseVolume.PRODUCTID; found devices arrive in scanListener, and the
		// returned status is only logged.
		int status = XlinkAgent.getInstance().scanDeviceByProductId(
				BaseVolume.PRODUCTID, scanListener);
		Log.e("MainActivity", "局域网搜索！！！返回状态：" + status);
	}
}
