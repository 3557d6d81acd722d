/*
 * Drives a device-list screen that shows one MyDeviceView per stored group, with each view holding
 * that group's devices and their online state, and keeps it in step with the database and the
 * xlink device layer. Group and device rows are built from the DAOs in initData, after which login
 * is started through MainActivity. Almost every later change arrives as a broadcast handled in
 * mBroadcastReceiver, and device replies are parsed in dataAnalysis. A tap on an online device
 * starts a timed read loop run on the shared handler, and a matching reply stops the loop and
 * opens the control screen. The nowSelectGroup, nowSelectDevice, strNowType and strNewName fields
 * carry the current selection and pending request between the dialogs, the handler and the reply
 * parser.
 */
package com.example.smartouwei;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.smartouwei.base.BaseActivity;
import com.example.smartouwei.base.MyApp;
import com.example.smartouwei.service.ControlService;
import com.example.smartouwei.view.AddMenuWindowDialog;
import com.example.smartouwei.view.AreaAddWindowHint;
import com.example.smartouwei.view.LoadingDialog;
import com.example.smartouwei.view.MyDeviceView;
import com.example.smartouwei.view.SetValueAreaAddWindow;
import com.callatix.smasterFitment.data.CreateControlDevice;
import com.callatix.smasterFitment.data.DeviceInfoCache;
import com.callatix.smasterFitment.data.GroupInfoCache;
import com.callatix.smasterFitment.db.DAO.DeviceInfoDao;
import com.callatix.smasterFitment.db.DAO.GroupInfoDao;
import com.callatix.smasterFitment.utl.BaseVolume;
import com.callatix.smasterFitment.utl.NetworkUtils;
import com.callatix.smasterFitment.utl.XlinkUtils;

import gicisy.aromehomes.R;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.listener.ScanDeviceListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceListActivity extends BaseActivity implements View.OnClickListener{
    private Context mContext;
    private LinearLayout m_llNoDevice;
    private LinearLayout m_llParent;
    private LinearLayout m_llDeviceManage;
    private ScrollView m_scrollView;
    /**
     * Maps group id to its view, and every per-device broadcast loops over its values. Group id
     * -999 is the group that receives scanned, configured and QR-added devices and the devices of
     * deleted groups, so it must exist before any of those paths run.
     */
    private HashMap<Integer, MyDeviceView> myViewMap = new HashMap<Integer, MyDeviceView>();  
    private GroupInfoCache nowSelectGroup;
    private DeviceInfoCache nowSelectDevice;
    /**
     * Reply branches in dataAnalysis match this field so that only a reply to the request sent
     * last is acted on. It is cleared when that reply is handled.
     */
    private String strNowType = "";//01修改名称，02查询设备时间
    /**
     * Number of time-query frames sent in the current read loop. The loop times out once it
     * reaches 3.
     */
    private int iReadTimeCount = 0;
    private LoadingDialog loading;//旋转控件
    /**
     * Literal SSID prefix. While the phone's Wi-Fi SSID contains it, the login handler does not
     * connect the xlink devices.
     */
    private String StrWifiName = "Aromalink_";

    /**
     * Callbacks from every group view. Each records the tapped group and device in the shared
     * selection fields that the dialogs, the read loop and dataAnalysis read later.
     */
    MyDeviceView.OnDeviceItemListener onDeviceItemListener = new MyDeviceView.OnDeviceItemListener() {
		
		@Override
		public void onDeviceItemLongClick(GroupInfoCache group,DeviceInfoCache device) {
			Log.e("DeviceListActivity", "onDeviceItemLongClick，长按事件："+group.getName() + "，"+ device.getMac());
			nowSelectGroup = group;
			nowSelectDevice = device;
			deviceSelectMenu();
		}
		
		@Override
		public void onDeviceItemClick(GroupInfoCache group,DeviceInfoCache device) {
			Log.e("DeviceListActivity", "onDeviceItemClick，单击事件："+group.getName() + "，"+ device.getMac());
			nowSelectGroup = group;
			nowSelectDevice = device;
			// Online codes as this class uses them: 0 is set just before connecting, 3 after a
			// connection while the device reply is awaited, 1 after a matching password reply, 2
			// offline, and -999 after a password mismatch. Taps on 0 and 3 do nothing.
			if (nowSelectDevice.getOnLine() == 0 || nowSelectDevice.getOnLine() == 3) {
				//正在连接，没反应；
			}else if (nowSelectDevice.getOnLine() == 2) {
				//离线，结束转子；
				//xlink连接；
				myViewMap.get(nowSelectGroup.getId()).udpateDeviceState(nowSelectDevice.getMac(),0);
				// Reconnects a single offline device: it is first shown as 0 in its group view,
				// then handed to MainActivity to initialise and connect.
				ArrayList<DeviceInfoCache> deviceList = new ArrayList<DeviceInfoCache>();
				deviceList.add(nowSelectDevice);
				MainActivity.getSelf().initDevice(deviceList);
				MainActivity.getSelf().connectDevice(nowSelectDevice);
			}else if (nowSelectDevice.getOnLine() == -999) {
				//订阅返回不正确，结束转子；
				//显示密码输入框
				checkCtrPwd();
			}else if (nowSelectDevice.getOnLine() == 1) {
				//开始指令同步
				loading.show();
				// Only an online device is queried. The reply with function 02 for this device
				// closes the loading dialog and opens DeviceControlActivity, and with no reply the
				// loop ends in DEVICE_TIMEOUT.
				StartReadTime(true);
			}
		}
		
		@Override
		public void onTitleClick(GroupInfoCache group, List<DeviceInfoCache> deviceList) {
			//这里要直接进入新界面
			
			ArrayList<DeviceInfoCache> list = new ArrayList<DeviceInfoCache>();
			// Only devices with state 1 go to the group-control screen. Example: states [1, 2, 1]
			// pass two devices, and [2, 0] pass none, which shows a tip and returns.
			for (DeviceInfoCache singLeDevice : deviceList) {
				if(singLeDevice.getOnLine() == 1){
					list.add(singLeDevice);
				}
			}
			if (list.size() == 0) {
				XlinkUtils.shortTips(mContext.getString(R.string.meiyou_zaixian_kong));
				return;
			}
			startActivity(new Intent(DeviceListActivity.this,AllDeviceControlActivity.class).putExtra("ALL_DEVICE", list));
		}
	};
	

    /**
     * Created once, on the first StartReadTime(true). Later starts reuse the same Runnable after
     * removing any pending run of it.
     */
    Runnable readData = null;

    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devicelist);
        Log.e("onCreate", "创建："+DeviceListActivity.getActivityName());
        // One loading dialog shared by the read loop, the login reply and the timeout.
        loading = new LoadingDialog(DeviceListActivity.this, R.style.LoadingDialogStyle);
        mContext = this;
        initUI();
        // Must run after initUI, because the receiver writes to the views found there as soon as
        // any broadcast arrives.
        reciverBand();
	}
	
    private void initUI(){
    	m_scrollView = (ScrollView)findViewById(R.id.scrollView);
    	m_llParent = (LinearLayout)findViewById(R.id.llParent);
    	m_llNoDevice = (LinearLayout)findViewById(R.id.llNoDevice);
    	m_llDeviceManage = (LinearLayout)findViewById(R.id.llDeviceManage);
    	
        findViewById(R.id.tvApConfig).setOnClickListener(this);
        findViewById(R.id.imgQrcode).setOnClickListener(this);
        findViewById(R.id.imgLanScan).setOnClickListener(this);
        findViewById(R.id.imgAdd).setOnClickListener(this);
        findViewById(R.id.btnConfig).setOnClickListener(this);
        findViewById(R.id.imgConfig).setOnClickListener(this);
        findViewById(R.id.searchView).setOnClickListener(this);
    }

    private void reciverBand(){
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("BROADCAST_GET_ALL_DEVICE_STATE");//初次展示列表；
        myIntentFilter.addAction("UPDATE_ACTION_MOVE_GROUP");//移动分组完成；
        myIntentFilter.addAction("UPDATE_ACTION_RENAME_GROUP");//重命名完成；
        myIntentFilter.addAction("UPDATE_ACTION_DELETE_GROUP");//删除成功；
        myIntentFilter.addAction("UPDATE_ACTION_ADD_GROUP");//新增组成功；
        
        myIntentFilter.addAction("ADD_DEVICE");//添加设备；
        myIntentFilter.addAction("QrCode_NewDEVICE");//二维码扫描完成；
        
        //xlink广播
        myIntentFilter.addAction("BROADCAST_DEVICE_STATUE");//设备连接状态；
        myIntentFilter.addAction("onLogin");//登录返回
        myIntentFilter.addAction("BROADCAST_RECVPIPE_LAN");
        myIntentFilter.addAction("BROADCAST_RECVPIPE");//数据交互；
        myIntentFilter.addAction("USER_NOT_LINE");//xlink 返回用户不在线；
        
        myIntentFilter.addAction("NEW_CONFIG_DEVICE");//配网完成；
        myIntentFilter.addAction("BROADCAST_DEVICE_CHANGED");//对设备逐一连接设备返回；
        myIntentFilter.addAction("BROADCAST_DEVICE_CHANGED_FOR_SERVER");//对设备逐一订阅返回；
        myIntentFilter.addAction("UPDATE_DEVICE_NAME");//设备重命名；
        myIntentFilter.addAction("UPDATE_DEVICE_STATE");
        
        myIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);//接收网络切换的变化
        // From Android 13 the receiver is registered as not exported, so it only gets broadcasts
        // from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mBroadcastReceiver, myIntentFilter);
        }
    }
    // 接收广播
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Every device is marked offline (2) before the login status is checked, so devices
            // only come back through a later connect or status broadcast.
            if(action.equals("onLogin")){
            	int iLoginState = intent.getIntExtra("STATUS", -1);
            	loading.dismiss();
            	for (MyDeviceView singleGroup : myViewMap.values()) {
           			singleGroup.udpateDeviceState(2);
        			
        		}
                // Status -2 means no physical network according to the log text, so no connection
                // is tried.
                if(iLoginState == -2){
                	Log.e("DeviceListActivity", "登录返回，没有物理网络，所以还不需要连接！");
                	return;
                }
                
                Log.e("DeviceListActivity", "登录返回，只要有物理网络，不管登录成功，或失败，都要连接设备！");
                WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);  
                WifiInfo wifiInfo = wifiManager.getConnectionInfo(); 
                Log.d("wifiInfo",wifiInfo.toString()); 
                // The SSID can be reported wrapped in double quotes, which are stripped before the
                // substring test on newer SDKs.
                String ssid = wifiInfo.getSSID();
                if(getAndroidSDKVersion() > Build.VERSION_CODES.HONEYCOMB_MR2)
                	ssid = ssid.replaceAll("\"", "");
                //连接在设备热点上时不连接xlink设备；
                if(ssid.indexOf(StrWifiName) < 0){
                	//连接xlink设备；
               		for (MyDeviceView singleGroup : myViewMap.values()) {
            			singleGroup.startConnectDevice();
            		}
                }
            }else if (action.equals("BROADCAST_GET_ALL_DEVICE_STATE")) {
            	// Builds all group views. This broadcast is what starts the screen's contents and
            	// the login.
            	initData();
            }  else if (action.equals("UPDATE_ACTION_MOVE_GROUP")) {
            	GroupInfoCache oldGroup = (GroupInfoCache) intent.getSerializableExtra("OLD_GROUP");
            	GroupInfoCache newGroup = (GroupInfoCache) intent.getSerializableExtra("NEW_GROUP");
            	DeviceInfoCache newDevice = (DeviceInfoCache) intent.getSerializableExtra("DEVICE");
             	// Moving a device only changes the two views. Both group ids must already be in
             	// myViewMap.
             	myViewMap.get(oldGroup.getId()).removeDevice(newDevice.getMac());
             	myViewMap.get(newGroup.getId()).addDevice(newDevice);
             	
			}else if (action.equals("UPDATE_ACTION_RENAME_GROUP")) {
            	GroupInfoCache group = (GroupInfoCache) intent.getSerializableExtra("OLD_GROUP");
            	myViewMap.get(group.getId()).updateGroup(group);
			}else if (action.equals("UPDATE_ACTION_DELETE_GROUP")) {
            	// The database is read again after the delete. An empty state is shown only when
            	// no devices are left and only one group remains.
            	GroupInfoDao groupdao = new GroupInfoDao(DeviceListActivity.this);
            	List<GroupInfoCache> groupList = groupdao.queryAllGroup(ControlService.userEmail);
				groupdao.closeDb();
            	DeviceInfoDao deviceDao = new DeviceInfoDao(DeviceListActivity.this);
				List<DeviceInfoCache> deviceList = deviceDao.queryAllDeviceByUID(ControlService.userEmail);
				deviceDao.closeDb();
				if(deviceList.size() == 0 && groupList.size() == 1){
					m_llNoDevice.setVisibility(View.VISIBLE);
				}
            	GroupInfoCache oldGroup = (GroupInfoCache) intent.getSerializableExtra("OLD_GROUP");
            	//这里还要取出所有设备，添加到默认分组里面
            	ArrayList<DeviceInfoCache> deviceListRemove = myViewMap.get(oldGroup.getId()).getDeviceList();
            	// Devices of the deleted group are relabelled with group -999 and moved into that
            	// view before the old view is removed from the layout and the map.
            	for (DeviceInfoCache dc : deviceListRemove) {
            		dc.setGroupID(-999);
            	}
             	myViewMap.get(-999).addDevices(deviceListRemove);
             	
            	m_llDeviceManage.removeView(myViewMap.get(oldGroup.getId()));
            	myViewMap.remove(oldGroup.getId());
			}else if (action.equals("UPDATE_ACTION_ADD_GROUP")) {
				m_llNoDevice.setVisibility(View.GONE);
            	// A new group starts with an empty device list. All views are then re-sorted, so
            	// it lands in its id order rather than at the end.
            	GroupInfoCache newGroup = (GroupInfoCache) intent.getSerializableExtra("NEW_GROUP");
            	ArrayList<DeviceInfoCache> deviceList = new ArrayList<DeviceInfoCache>();
            	MyDeviceView myView = new MyDeviceView(DeviceListActivity.this);
            	myView.setData(newGroup, deviceList,onDeviceItemListener);
				myViewMap.put(newGroup.getId(), myView);
				
				
				// Sorts the entries by group id ascending so that the reversed loop below adds
				// them in descending order. Example: keys {-999, 1, 5} are added as 5, 1, -999, so
				// group -999 sits under any group with a higher id.
				List<Map.Entry<Integer, MyDeviceView>> infoIds = new ArrayList<Map.Entry<Integer, MyDeviceView>>(myViewMap.entrySet());
	    		Collections.sort(infoIds, new Comparator<Map.Entry<Integer, MyDeviceView>>() {
					public int compare(Map.Entry<Integer, MyDeviceView> arg0,
							Map.Entry<Integer, MyDeviceView> arg1) {
						return (arg0.getKey()).compareTo(arg1.getKey());
					}
				});
	    		
	    		m_llDeviceManage.removeAllViews();
	    		for (int i = infoIds.size() - 1; i >= 0; i--) {
	    			Map.Entry<Integer, MyDeviceView> ent = infoIds.get(i);
	    			int key = ent.getKey(); 
	    			MyDeviceView myDeviceView = ent.getValue();
	    			m_llDeviceManage.addView(myDeviceView);
				}
	    		
	    		
	    		// Posted so that the scroll runs after the layout pass for the views just added.
	    		m_scrollView.post(new Runnable()   
	            {   
	                @Override   
	                public void run()   
	                {   
	                        // 此方法直接到顶  
	                	m_scrollView.fullScroll(ScrollView.FOCUS_UP);   
	                }   
	            });  
	    		
			}else if (action.equals("QrCode_NewDEVICE")) {
				// Same QR handling as onActivityResult, reached when the scan result arrives as a
				// broadcast.
				String strKey = intent.getStringExtra("result");
				XlinkUtils.shortTips(strKey);
				String strQrCodes[] = strKey.split("_");
				// A valid code splits on '_' into at least four parts: the literal prefix checked
				// here, a MAC, a type and an all-digit id. Example: "<prefix>_AABBCC_01_123" gives
				// MAC AABBCC, type 01 and id 123.
				if(strQrCodes.length < 4 || !strQrCodes[0].equals("gicisky") || !strQrCodes[3].matches("\\d+")){
					XlinkUtils.shortTips(getString(R.string.erweima_youwu));
					return;
				}

				m_llNoDevice.setVisibility(View.GONE);
				
				String strMac = strQrCodes[1];
				String strName = getString(R.string.xiangfen_zhilv);
				String strType = strQrCodes[2];
				String strId = strQrCodes[3];
				// Builds the XDevice from the QR's MAC and numeric id, and not from a scan.
				XDevice mDevice = CreateXDevice(strMac,Integer.parseInt(strId));
				DeviceInfoDao deviceDao = new DeviceInfoDao(mContext);
				// A MAC already stored for this user is not added twice. Its state is only
				// refreshed in every view.
				if(deviceDao.isDeviceExist(strMac, ControlService.userEmail)){
					XlinkUtils.shortTips(getString(R.string.shebei_yicunzai));
					for (MyDeviceView singleGroup : myViewMap.values()) {
	            		singleGroup.refreshDeviceState(strMac);
					}
					deviceDao.closeDb();
					return;
				}
				m_llNoDevice.setVisibility(View.GONE);
				// Inserted into group -999 and then read back, so the view gets the row as stored.
				deviceDao.insertSingleData(new DeviceInfoCache(BaseVolume.PRODUCTID,strName,strType,strMac, mDevice,"TM-7000A",ControlService.userEmail,-999));
				DeviceInfoCache tempData = deviceDao.featchDeviceByID(strMac,ControlService.userEmail);
				deviceDao.closeDb();
				// Shown as connecting (0) until a connection broadcast changes it.
				tempData.setOnLine(0);
				myViewMap.get(-999).addDevice(tempData);
				
				ArrayList<DeviceInfoCache> deviceList = new ArrayList<DeviceInfoCache>();
				deviceList.add(tempData);
				MainActivity.getSelf().initDevice(deviceList);
				MainActivity.getSelf().connectDevice(tempData);
			}else if (action.equals("ADD_DEVICE")) {
				m_llNoDevice.setVisibility(View.GONE);
            	// A device added elsewhere is shown in group -999 and connected at once. The view
            	// is scrolled to the bottom, where the reversed ordering places that group.
            	DeviceInfoCache device = (DeviceInfoCache) intent.getSerializableExtra("DEVICE");
            	device.setOnLine(0);
            	myViewMap.get(-999).addDevice(device);
            	
				ArrayList<DeviceInfoCache> deviceList = new ArrayList<DeviceInfoCache>();
				deviceList.add(device);
				MainActivity.getSelf().initDevice(deviceList);
				MainActivity.getSelf().connectDevice(device);

	            m_scrollView.post(new Runnable()   
	            {   
	                @Override   
	                public void run()   
	                {   
	                        // 此方法直接到底  
	                	m_scrollView.fullScroll(ScrollView.FOCUS_DOWN);   
	                }   
	            });  
			}else if (action.equals("UPDATE_DEVICE_STATE")) {
				for (MyDeviceView singleGroup : myViewMap.values()) {
            		singleGroup.updateDeviceList();
				}
            }else if (action.equals("BROADCAST_DEVICE_STATUE")) {
            	// The connection result carries the XDevice and a flag telling LAN from cloud.
            	// Each group view gets the XDevice and the new state, and views that do not hold
            	// the MAC are expected to ignore it.
            	String connect_command = intent.getStringExtra("command_device");
            	XDevice connect_xDevice = (XDevice) intent.getSerializableExtra("xDevice");
            	boolean isConnected = intent.getBooleanExtra("BROADCAST_DEVICE_STATUE", false);
            	boolean isLanDevice = intent.getBooleanExtra("BROADCAST_DEVICE_CONNECTE_IS_LAN", false);
            	String strID = connect_xDevice.getMacAddress();
            	DeviceInfoDao dao = new DeviceInfoDao(DeviceListActivity.this);
            	if(isConnected){//连接设备成功；
            		for (MyDeviceView singleGroup : myViewMap.values()) {
	           			singleGroup.setXDevice(connect_xDevice, isLanDevice);
	           			singleGroup.udpateDeviceState(connect_xDevice.getMacAddress(), 3);
	           			// On success the time-set command and the frame labelled as the
	           			// subscription are sent once per group view, each time passing that view's
	           			// own lookup of the MAC.
	           			String strCommand = CreateControlDevice.setNowTime(mContext);
	           			MainActivity.getSelf().sendData(singleGroup.getDeviceByMac(strID), strCommand);
	           			//订阅发送
	           			MainActivity.getSelf().sendData(singleGroup.getDeviceByMac(strID), "a5aaac535201c5ccca");
            		}
            	}else {//连接设备失败；
            		// On failure the device is shown offline (2) and nothing is sent.
            		for (MyDeviceView singleGroup : myViewMap.values()) {
	           			singleGroup.setXDevice(connect_xDevice, isLanDevice);
	           			singleGroup.udpateDeviceState(connect_xDevice.getMacAddress(), 2);
            		}
            	}
            	
            	dao.closeDb();
			}else if (action.equals("USER_NOT_LINE")) {
            	// The xlink user is reported offline, so every device in every view is shown as 2.
            	for (MyDeviceView singleGroup : myViewMap.values()) {
            		singleGroup.udpateDeviceState(2);
				}
           	}else if (action.equals("BROADCAST_RECVPIPE_LAN")) {
           		
                XDevice xDevice = (XDevice) intent.getSerializableExtra("RESULT_XDEVICE");
                String strData = intent.getStringExtra("RESULT_DATA");
                // LAN and cloud replies are parsed the same way, keyed by the sender's MAC.
                dataAnalysis(xDevice.getMacAddress(),strData);
			}else if (action.equals("BROADCAST_RECVPIPE")) {
           		
                XDevice xDevice = (XDevice) intent.getSerializableExtra("RESULT_XDEVICE");
                String strData = intent.getStringExtra("RESULT_DATA");
                dataAnalysis(xDevice.getMacAddress(),strData);
            } else if(action.equals("NEW_CONFIG_DEVICE")){
            	m_llNoDevice.setVisibility(View.GONE);
            	DeviceInfoCache device = (DeviceInfoCache) intent.getSerializableExtra("DEVICE");
            	DeviceInfoDao dao = new DeviceInfoDao(mContext);
            	boolean isHaveDevice = false;
            	// Checks whether any view already holds the newly configured MAC, which decides
            	// between updating the stored XDevice and inserting a new row.
            	for (MyDeviceView singleGroup : myViewMap.values()) {
	            	if (singleGroup.isHaveByMac(device.getMac())) {
	                	isHaveDevice = true;
	                	break;
	    			}
        		}
            	if (isHaveDevice) {
                	// The known device's stored XDevice is replaced with the new one, saved as its
                	// JSON string, so later connections use the new configuration.
                	String connect_xDeviceString = XlinkAgent.deviceToJson(device.getXDevice()).toString();
                	ContentValues updateValues = new ContentValues();
                	updateValues.put("xDevice", connect_xDeviceString);
                	dao.updateDataByDeviceMac(updateValues, device.getMac(),ControlService.userEmail);
                	//sava data to db；
                	dao.closeDb();
                	for (MyDeviceView singleGroup : myViewMap.values()) {
            			singleGroup.setXDevice(device.getXDevice());
	            		singleGroup.udpateDeviceState(device.getMac(), 3);
	            		String strCommand = CreateControlDevice.setNowTime(mContext);
	           			MainActivity.getSelf().sendData(singleGroup.getDeviceByMac(device.getMac()), strCommand);
	           			//订阅发送
	           			MainActivity.getSelf().sendData(singleGroup.getDeviceByMac(device.getMac()), "a5aaac535201c5ccca");
            		}
				}else {
					//save this device to db；
					dao.insertSingleData(device);
					// A new device is saved and added to group -999. In both cases every view then
					// moves it to state 3 and sends the time and subscription frames.
					dao.closeDb();
					//add this device to myView；
					myViewMap.get(-999).addDevice(device);
					for (MyDeviceView singleGroup : myViewMap.values()) {
	            		singleGroup.udpateDeviceState(device.getMac(), 3);
	            		String strCommand = CreateControlDevice.setNowTime(mContext);
	           			MainActivity.getSelf().sendData(singleGroup.getDeviceByMac(device.getMac()), strCommand);
	           			//订阅发送
	           			MainActivity.getSelf().sendData(singleGroup.getDeviceByMac(device.getMac()), "a5aaac535201c5ccca");
            		}
				}
            	
            }else if (action.equals("BROADCAST_DEVICE_CHANGED")) {
            	// Status from the one-by-one connection step, defaulting to offline (2) when the
            	// extra is missing.
            	String DEVICE_MAC = intent.getStringExtra("DEVICE_MAC");
        		int iStatus = intent.getIntExtra("STATUS", 2);
           		for (MyDeviceView singleGroup : myViewMap.values()) {
           			singleGroup.udpateDeviceState(DEVICE_MAC, iStatus);
            	}
			}else if (action.equals("BROADCAST_DEVICE_CHANGED_FOR_SERVER")) {
        		// Replies from the one-by-one server subscription step, keyed by device id rather
        		// than MAC.
        		int iDeviceID = intent.getIntExtra("DEVICE_ID", 0);
        		int iStatus = intent.getIntExtra("STATUS", 2);
            	for (MyDeviceView singleGroup : myViewMap.values()) {
            		// Status 1 does not set the device online here. Only the view holding the id
            		// moves it to 3 and sends the time and subscription frames, and the device
            		// reply then decides 1 or -999.
            		if(iStatus == 1){
            			//这里要发送订阅
           				String strCommand = CreateControlDevice.setNowTime(mContext);
           				DeviceInfoCache device = singleGroup.getDeviceByID(iDeviceID);
           				if (device != null) {
           					singleGroup.udpateDeviceStateByID(iDeviceID, 3);
           					MainActivity.getSelf().sendData(device, strCommand);
           					//订阅发送
           					MainActivity.getSelf().sendData(device, "a5aaac535201c5ccca");
							
						}
					}else{
						// Any other status is copied to the device with that id in each view.
						singleGroup.udpateDeviceStateByID(iDeviceID, iStatus);
					}
            	}
			}else if (action.equals("UPDATE_DEVICE_NAME")) {
				//这里只有名称变化了；
            	String DEVICE_MAC = intent.getStringExtra("DEVICE_MAC");
            	String DEVICE_NAME = intent.getStringExtra("DEVICE_NAME");
            	//这里要向每一个viewGroup传值；
            	for (MyDeviceView singleGroup : myViewMap.values()) {
            		// Each view is given the new name, and only views holding the MAC are
            		// affected.
            		singleGroup.reNameDevice(DEVICE_MAC,DEVICE_NAME);
            	}
			}else if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				// Only loss of any active network changes the UI, marking everything offline. The
				// three branches for an available network do nothing.
				ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
				if (networkInfo != null && networkInfo.isAvailable()) {
					//有网络时不做处理
					if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI || networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
					}else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					}else {
					}
				} else {
					for (MyDeviceView singleGroup : myViewMap.values()) {
						singleGroup.udpateDeviceState(2);
					}
				}
				
				
			}
        }
    };
    
    /**
     * Rebuilds the views from the database for the current user: one query per group collects its
     * devices, one view is made per group, and the views are laid out in descending id order.
     */
    private void initData(){

    	// Group id to that group's devices, filled from the DAO before any view is made.
    	HashMap<Integer, List<DeviceInfoCache>> maps = new HashMap<Integer, List<DeviceInfoCache>>();  
    	//获取本地所有的组和所有的设备

    	GroupInfoDao groupdao = new GroupInfoDao(DeviceListActivity.this);
    	List<GroupInfoCache> groupList = groupdao.queryAllGroup(ControlService.userEmail);
		groupdao.closeDb();
    	DeviceInfoDao deviceDao = new DeviceInfoDao(DeviceListActivity.this);
		// The no-device panel is shown only when the user has no devices and only one group.
		if(deviceDao.queryAllDeviceByUID(ControlService.userEmail).size() == 0 && groupList.size() == 1){
			m_llNoDevice.setVisibility(View.VISIBLE);
		}else {
			m_llNoDevice.setVisibility(View.GONE);
		}
    	// The device DAO stays open across the per-group queries and is closed once afterwards.
    	for (GroupInfoCache groupInfo : groupList) {
			ArrayList<DeviceInfoCache> tempList = deviceDao.queryDeviceByUIDAndGroupID(ControlService.userEmail, groupInfo.getId());
			maps.put(groupInfo.getId(), tempList);
		}
    	deviceDao.closeDb();
    	
    	// For each map key the matching GroupInfoCache is found by a linear scan of groupList. If
    	// two groups shared an id, the last one found would be used.
    	Iterator entries = maps.entrySet().iterator();  
    	while (entries.hasNext()) {  
    	    Map.Entry entry = (Map.Entry) entries.next();  
    	    int key =(Integer) entry.getKey();  
    	    List<DeviceInfoCache> value = (List<DeviceInfoCache>) entry.getValue();
    	    GroupInfoCache myGroup = null;
    	    for (GroupInfoCache groupInfo : groupList) {
				if(groupInfo.getId() == key)
					myGroup = groupInfo;
			}
    	    MyDeviceView myView = new MyDeviceView(DeviceListActivity.this);
    	    myView.setData(myGroup, value,onDeviceItemListener);
    	    
    	    myViewMap.put(key, myView);
    	}  
 
    	// Same ordering as the add-group branch: ascending sort, then reversed insertion, so the
    	// group with the largest id is at the top.
    	List<Map.Entry<Integer, MyDeviceView>> infoIds = 
                new ArrayList<Map.Entry<Integer, MyDeviceView>>(myViewMap.entrySet());
		
		Collections.sort(infoIds, new Comparator<Map.Entry<Integer, MyDeviceView>>() {
			public int compare(Map.Entry<Integer, MyDeviceView> arg0,
					Map.Entry<Integer, MyDeviceView> arg1) {
				return (arg0.getKey()).compareTo(arg1.getKey());
			}
		});
    	
		// All old views are removed first. Login is started only after the new views are in place,
		// so the login broadcast finds every group in myViewMap.
		m_llDeviceManage.removeAllViews();
		for (int i = infoIds.size() - 1; i >= 0; i--) {
			Map.Entry<Integer, MyDeviceView> ent = infoIds.get(i);
			int key = ent.getKey(); 
			MyDeviceView myDeviceView = ent.getValue();
			m_llDeviceManage.addView(myDeviceView);
		}
		//在加载所有视图之后登录；
		MainActivity.getSelf().startLogin();
    }


    /**
     * With true, (re)starts the time-query loop for nowSelectDevice on the handler. With false,
     * removes the pending run. A restart removes any pending run and resets the counter, so two
     * loops never run at once.
     */
    private void StartReadTime(boolean isStart){
    	if (isStart) {
			if(readData == null){
				iReadTimeCount = 0;
				readData = new Runnable() {
					
					@Override
					public void run() {
						// Timing trace: sends at 0 s, 1 s and 2 s raise the count to 3, and the
						// run at 3 s posts DEVICE_TIMEOUT unless a matching reply has stopped the
						// loop first.
						if (iReadTimeCount < 3) {
							//这里发数据；
							Log.e("DeviceListActivity", "查询设备时间，校验是否在线！！！！");
							// Set on every send so that the function-02 reply is matched even if
							// another request changed the field in between.
							strNowType = "02";
           					MainActivity.getSelf().sendData(nowSelectDevice, "a5aaac505202c5ccca");
							iReadTimeCount++;
							handler.postDelayed(this, 1000);
						}else {
							handler.sendEmptyMessage(DEVICE_TIMEOUT);
						}
					    
					}
				};
				handler.post(readData);
			}else {
				// The pending run is removed before posting, so restarting does not add a second
				// timer chain.
				handler.removeCallbacks(readData); 
				iReadTimeCount = 0;
				handler.post(readData);
			}
			
		}else {
			// 关闭定时执行操作  
			Log.e("OneActivity", "关闭定时！！！！");
			// Only removes the pending run. readData stays set, so the next start takes the reuse
			// path.
			handler.removeCallbacks(readData); 
		}
    	
    }
    
    /**
     * Asks for the password of a device whose last reply did not match. The entered value is
     * stored on the device in its view, the device is shown as 3, and the subscription frame is
     * sent again, so the 53/01 reply compares against the new value.
     */
    private void checkCtrPwd(){
    	//输入设备密码
    	SetValueAreaAddWindow setValueAreaAddWindow = new SetValueAreaAddWindow(DeviceListActivity.this,R.style.Dialogstyle,getString(R.string.yanzheng_mima),getString(R.string.shuru_shebei_mima),
    			new SetValueAreaAddWindow.PeriodListener() {
        			@Override
    				public void refreshListener(String data) {
        				myViewMap.get(nowSelectGroup.getId()).updateDevicePwd(nowSelectDevice.getMac(), data);
        				myViewMap.get(nowSelectGroup.getId()).udpateDeviceState(nowSelectDevice.getMac(),3);
        				MainActivity.getSelf().sendData(nowSelectDevice, "a5aaac535201c5ccca");
    				}

        			@Override
        			public void cancelListener() {
        			}
    				
        		}, "",false,true);
    	
    	setValueAreaAddWindow.show();
    }
    
    
    //长按选择菜单
    private void deviceSelectMenu(){
    	
    	// The position of each entry in this list is the index that refreshListener branches on.
    	List<String> menuList = new ArrayList<String>();
    	menuList.add(getString(R.string.yidong_fenzu));
		menuList.add(getString(R.string.chong_mingming));
		menuList.add(getString(R.string.erweima_fenxiang));
		menuList.add(getString(R.string.shanchu_shebei));
		
		AddMenuWindowDialog menuWindowDialog = new AddMenuWindowDialog(DeviceListActivity.this,R.style.Dialogstyle,menuList);
		menuWindowDialog.setListener(new AddMenuWindowDialog.PeriodListener() {
			
			@Override
			public void refreshListener(int iPosition) {
				// Index 0 moves the device, 1 renames it, 2 shares it, and any other index deletes
				// it.
				if(iPosition == 0){
					//移动分组；
					startActivity(new Intent(DeviceListActivity.this,MoveGroupActivity.class).putExtra("DEVICE", nowSelectDevice).putExtra("GROUP", nowSelectGroup));
					
				}else if(iPosition == 1){
					//重命名；
					reSetName();
				}else if(iPosition == 2){
					//二维码分享；
					startActivity(new Intent(DeviceListActivity.this,ShareDeviceActivity.class).putExtra("DEVICE", nowSelectDevice));
					
				}else {
					//删除设备；
					hintDeleteDevice(getString(R.string.wenxin_tishi),getString(R.string.shifou_shanchu_shebei));
				}
			}
		});
		menuWindowDialog.show();
		
    }
	/**
	 * Name sent in the last rename request. On success the 57/01 reply writes it to the views and
	 * the database.
	 */
	private String strNewName = "";
    private void reSetName(){
    	//重命名窗口；
    	SetValueAreaAddWindow setValueAreaAddWindow = new SetValueAreaAddWindow(DeviceListActivity.this,R.style.Dialogstyle,getString(R.string.chong_mingming),getString(R.string.qingshuru_shebei_xinmingcheng),
    			new SetValueAreaAddWindow.PeriodListener() {
    				@Override
    				public void refreshListener(String data) {
    					// An unchanged name sends nothing and leaves strNowType as it was.
    					if(data.equals(nowSelectDevice.getName()))
    						return;
						//用xlink发送操作：修改设备名称
						strNewName = data;
						// The rename is not applied locally here. The views and the database only
						// change when the 57/01 reply arrives while strNowType is still "01".
						strNowType = "01";
						String strCommand = CreateControlDevice.setDeviceName(strNewName,nowSelectDevice.getPwd());
						MainActivity.getSelf().sendData(nowSelectDevice, strCommand);
    				}

    				@Override
    				public void cancelListener() {
    				}
    				
    			}, nowSelectDevice.getName(),false);
    	
    	// The input is limited through NetworkUtils.getTextFilter(16).
    	setValueAreaAddWindow.setInputFilter(NetworkUtils.getTextFilter(16));
    	setValueAreaAddWindow.show();
    }
    
    /**
     * Confirms deletion of the selected device. On confirm it removes the row and the view entry,
     * then re-counts groups and devices from the database to decide on the empty state.
     */
    private void hintDeleteDevice(String strTitle,String strText){
    	AreaAddWindowHint areaAddWindowHint = new AreaAddWindowHint(DeviceListActivity.this,R.style.Dialogstyle,strTitle,new AreaAddWindowHint.PeriodListener() {
			
			@Override
			public void refreshListener(String strString) {
                //这里去清除本地所有相关的东西；
        	    DeviceInfoDao daoDevice = new DeviceInfoDao(DeviceListActivity.this);
        		// The row is deleted by MAC and user before the view is changed, so the count
        		// below already excludes it.
        		daoDevice.deleteData(nowSelectDevice.getMac(),ControlService.userEmail);
        		daoDevice.closeDb();
        		
        		myViewMap.get(nowSelectGroup.getId()).removeDevice(nowSelectDevice.getMac());
        		
            	GroupInfoDao groupdao = new GroupInfoDao(DeviceListActivity.this);
            	List<GroupInfoCache> groupList = groupdao.queryAllGroup(ControlService.userEmail);
        		groupdao.closeDb();
            	DeviceInfoDao deviceDao = new DeviceInfoDao(DeviceListActivity.this);
        		List<DeviceInfoCache> deviceList = deviceDao.queryAllDeviceByUID(ControlService.userEmail);
        		deviceDao.closeDb();
        		if(deviceList.size() == 0 && groupList.size() == 1){
        			m_llNoDevice.setVisibility(View.VISIBLE);
        		}
        		
			}
		}, strText);
    	
    	areaAddWindowHint.show();
    	
    }
    
    /**
     * Fixed name used in the creation log.
     */
    public static String getActivityName() {
        return "DeviceListActivity";
    }

    @Override
    public void onClick(View v) {
		// Several ids start the same screens as entries of the add menu: configuration, QR
		// scanning or the LAN scan.
		switch (v.getId()) {
		case R.id.imgQrcode:
			//扫一扫
            Intent intent = new Intent(DeviceListActivity.this, CaptureActivity.class);
            // Request code 100 is passed, but onActivityResult does not check it.
            startActivityForResult(intent,100);
			break;
		case R.id.imgLanScan:
			//扫描局域网上的设备
            if (!MyApp.isWifi(mContext)) {
                XlinkUtils.shortTips(getString(R.string.qingxian_lianjie_wifi));
                return;
            }
    		// A LAN scan needs Wi-Fi. It resets the countdown to five one-second ticks, clears
    		// earlier finds and starts the handler loop.
    		time = 5;
			find_list.clear();
			handler.sendEmptyMessage(FIND_DEVICE);
			break;
		case R.id.tvApConfig:
			StartAPConfig();
			break;
		case R.id.btnConfig:
			//设备配网
			startActivity(new Intent(this,SmartLinkActivity.class));
			break;
		case R.id.imgConfig:
			//设备配网
			startActivity(new Intent(this,SmartLinkActivity.class));
			break;
		case R.id.imgAdd:
			//添加菜单
			AddMenuSelect();
			break;
		case R.id.searchView:
			//聚合搜索
			ArrayList<DeviceInfoCache> tempList = getNowAllDevice();
			startActivity(new Intent(mContext,SearchDeviceActivity.class).putExtra("ALL_DEVICE", tempList));
			break;
		default:
			break;
		}
	}
    private void StartAPConfig() {
        Intent intent = new Intent(this, ConnectDeviceWifiForAPActivity.class);
        startActivity(intent);
    }
    
    /**
     * Flattens the devices of all group views into one list in map order, for the search screen.
     */
    private ArrayList<DeviceInfoCache> getNowAllDevice(){
    	ArrayList<DeviceInfoCache> deviceList = new ArrayList<DeviceInfoCache>();
    	for (Map.Entry<Integer, MyDeviceView> ent : myViewMap.entrySet()) {
			int key = ent.getKey(); 
			MyDeviceView myDeviceView = ent.getValue();
			deviceList.addAll(myDeviceView.getDeviceList());
		}
    	return deviceList;
    }
    /**
     * Index 0 is QR, 1 is LAN scan, 2 is group management and 3 is configuration. Other indices do
     * nothing.
     */
    private void AddMenuSelect(){
    	List<String> menuList = new ArrayList<String>();
    	menuList.add(mContext.getString(R.string.sao_yi_sao));
		menuList.add(mContext.getString(R.string.juyu_sousuo));
		menuList.add(getString(R.string.fenzu_guanli));
		menuList.add(getString(R.string.tianjia_shebei));
		
		AddMenuWindowDialog menuWindowDialog = new AddMenuWindowDialog(DeviceListActivity.this,R.style.Dialogstyle,menuList);
		menuWindowDialog.setListener(new AddMenuWindowDialog.PeriodListener() {
			
			@Override
			public void refreshListener(int iPosition) {
				if(iPosition == 0){
					//二维码
					Intent intent = new Intent(DeviceListActivity.this, CaptureActivity.class);
		            startActivityForResult(intent,100);
					
				}else if(iPosition == 1){
					//局域网
		            if (!MyApp.isWifi(mContext)) {
		                XlinkUtils.shortTips(getString(R.string.qingxian_lianjie_wifi));
		                return;
		            }
		    		// Same scan start as the imgLanScan button.
		    		time = 5;
					find_list.clear();
					handler.sendEmptyMessage(FIND_DEVICE);
				}else if(iPosition == 2){
					//分组管理；
					startActivity(new Intent(DeviceListActivity.this,GroupManageActivity.class));
				}else if(iPosition == 3){
					//设备配网；
					startActivity(new Intent(DeviceListActivity.this,SmartLinkActivity.class));
				}
			}
		});
		menuWindowDialog.show();
		
    }
    
    /**
     * Handles any result that carries data as a QR scan, whatever the request and result codes
     * are.
     */
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
			if(data != null){
				String strKey = data.getStringExtra("result");
				XlinkUtils.shortTips(strKey);
				String strQrCodes[] = strKey.split("_");
				// The same four-part format check as the QrCode_NewDEVICE branch. Unlike that
				// branch, this path never hides the empty-state panel.
				if(strQrCodes.length < 4 || !strQrCodes[0].equals("gicisky") || !strQrCodes[3].matches("\\d+")){
					XlinkUtils.shortTips(getString(R.string.erweima_youwu));
					return;
				}
				String strMac = strQrCodes[1];
				String strName = getString(R.string.xiangfen_zhilv);
				String strType = strQrCodes[2];
				String strId = strQrCodes[3];
				XDevice  mDevice = CreateXDevice(strMac,Integer.parseInt(strId));
				DeviceInfoDao deviceDao = new DeviceInfoDao(mContext);
				if(deviceDao.isDeviceExist(strMac, ControlService.userEmail)){
					XlinkUtils.shortTips(getString(R.string.shebei_yicunzai));
					for (MyDeviceView singleGroup : myViewMap.values()) {
	            		singleGroup.refreshDeviceState(strMac);
					}
					deviceDao.closeDb();
					return;
				}
				// Saved with group -999 and read back for the view. The device is then shown as 0
				// and connected through MainActivity.
				deviceDao.insertSingleData(new DeviceInfoCache(BaseVolume.PRODUCTID,strName,strType,strMac, mDevice,"TM-7000A",ControlService.userEmail,-999));
				DeviceInfoCache tempData = deviceDao.featchDeviceByID(strMac,ControlService.userEmail);
				deviceDao.closeDb();
				tempData.setOnLine(0);
				myViewMap.get(-999).addDevice(tempData);
				
				ArrayList<DeviceInfoCache> deviceList = new ArrayList<DeviceInfoCache>();
				deviceList.add(tempData);
				MainActivity.getSelf().initDevice(deviceList);
				MainActivity.getSelf().connectDevice(tempData);
				return;
				
			}
	}
    
    
    //局域网搜索弹窗
	private View popupWindowWifi = null;
	private TextView popupText = null;
	private TextView popupTime = null;
	private TextView popupCancel = null;
	private TextView popupFinish = null;
	private View view1;
	private PopupWindow m_popupWindowConfig = null;
	
    /**
     * Shows or refreshes the LAN-search popup. The layout and the PopupWindow are made on the
     * first call and reused, and each tick updates the two texts.
     */
    private void showFind(String strText,String strTime) {
        // 一个自定义的布局，作为显示的内容
    	if (popupWindowWifi == null) {
    		// Inflated with a null parent, so the root's layout parameters come from the
    		// PopupWindow's MATCH_PARENT size.
    		popupWindowWifi = LayoutInflater.from(this).inflate(
                    R.layout.popup_window_find_config_device, null);
    		popupText = (TextView)popupWindowWifi.findViewById(R.id.tvFindDeviceText);
    		popupTime = (TextView)popupWindowWifi.findViewById(R.id.tvTime);
    		popupCancel = (TextView)popupWindowWifi.findViewById(R.id.tvCancel);
    		popupFinish = (TextView)popupWindowWifi.findViewById(R.id.tvFinish);
    		view1 = popupWindowWifi.findViewById(R.id.view1);
		}
        if (m_popupWindowConfig == null) {
        	m_popupWindowConfig = new PopupWindow(popupWindowWifi,
	                ViewGroup.LayoutParams.MATCH_PARENT,
	                ViewGroup.LayoutParams.MATCH_PARENT);
		}
        
        // The finish button and its divider stay hidden during a search.
        popupFinish.setVisibility(View.GONE);
        view1.setVisibility(View.GONE);
        popupTime.setText(strTime);
        SpannableString spannableString = new SpannableString(
        		strText);
        // The text after the first ':' is coloured. With no ':', indexOf gives -1, the span starts
        // at 0 and the whole text is coloured.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.mo_lv)), strText.indexOf(":")+1,
        		spannableString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        popupText.setText(spannableString);
        
        popupCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Setting time to 0 makes the next FIND_DEVICE tick take the stop branch, which
				// clears the list and dismisses again.
				time = 0;
				m_popupWindowConfig.dismiss();
			}
		});
        popupFinish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_popupWindowConfig.dismiss();
			}
		});

        // 设置好参数之后再show
        m_popupWindowConfig.setFocusable(true);
        m_popupWindowConfig.showAtLocation(m_llParent, Gravity.CENTER, 0, 0);
    }

    /**
     * Message codes for the shared handler: the scan tick and the end of the read loop.
     */
    private final int FIND_DEVICE = 111;
    private final int DEVICE_TIMEOUT = -111;
	/**
	 * Made on the thread that creates the activity, so the scan ticks, the read loop and the
	 * timeout all run on that thread's looper.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FIND_DEVICE:
				// Each tick shows the number of devices found so far and the seconds left, then
				// scans again. Example: starting at 5 gives scans shown as 5 s, 4 s, 3 s, 2 s and
				// 1 s, then the stop branch at 0.
				if (time > 0) {
					String strShow = getString(R.string.zhengzai_sousuo)+" "+find_list.size();
					showFind(strShow, getString(R.string.sousuo_shebei)+time+"s)");
					findDevice();
					// The next tick is scheduled only while time was above 0, so the stop branch
					// ends the chain.
					time--;
					sendEmptyMessageDelayed(FIND_DEVICE, 1000);
				}else {
					// Stopping clears the found list. The rows already saved by the scan listener
					// stay.
					time = 0;
					find_list.clear();
    				m_popupWindowConfig.dismiss();
					Log.e("设备", "全部停止！");
				}
				break;
			// Only the selected device is marked offline (2) after the three unanswered queries.
			case DEVICE_TIMEOUT:
				loading.dismiss();
				for (MyDeviceView singleGroup : myViewMap.values()) {
           			singleGroup.udpateDeviceState(nowSelectDevice.getMac(), 2);
        			
        		}
			}
		}
	};
	
	/**
	 * Seconds left in the LAN scan, counted down by the handler.
	 */
	private int time = 5;
	/**
	 * Devices found in the current scan, one per MAC. Only its size is shown.
	 */
	private List<XDevice> find_list = new ArrayList<XDevice>();
	
	/**
	 * Builds an XDevice from a MAC and device id by wrapping the fields in a {"device": ...,
	 * "protocol": 1} JSON object and passing it to XlinkAgent.JsonToDevice. IP and name are empty
	 * and the port is 0. Returns null if the JSON cannot be built.
	 */
	private XDevice CreateXDevice(String strMac,int deviceID){
		XDevice  mDevice = null;
		JSONObject dataObject = new JSONObject();
		try {
			dataObject.put("mucSoftVersion", 1);
			dataObject.put("mcuHardVersion", 1);
			dataObject.put("deviceName", "");
			dataObject.put("deviceID", deviceID);
			dataObject.put("deviceIP", "");
			dataObject.put("devicePort", 0);
			dataObject.put("macAddress", strMac);
			dataObject.put("productID", BaseVolume.PRODUCTID);
			dataObject.put("version", 1);
			dataObject.put("deviceInit", true);
			JSONObject jsons = new JSONObject();
			jsons.put("device", dataObject);
			jsons.put("protocol", 1);
			mDevice = XlinkAgent.JsonToDevice(jsons);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return mDevice;
	}
	/**
	 * Scans for this product id. Results arrive through scanListener, and the returned status is
	 * only logged.
	 */
	private void findDevice(){
		int status = XlinkAgent.getInstance().scanDeviceByProductId(BaseVolume.PRODUCTID, scanListener);
		Log.e("DeviceListActivity", "局域网搜索！！！返回状态："+status);
	}
	
	/**
	 * Called once for each device the scan reports. Known MACs only refresh their state, and new
	 * ones are saved with type "0" in group -999 and connected.
	 */
	ScanDeviceListener scanListener = new ScanDeviceListener() {
		
		@Override
		public void onGotDeviceByScan(XDevice device) {
			Log.e("设备", "找到设备："+XlinkAgent.deviceToJson(device).toString());
        	DeviceInfoDao deviceDao = new DeviceInfoDao(mContext);
			// The existence check is by MAC and user, the same key the QR paths use.
			if(!deviceDao.isDeviceExist(device.getMacAddress(), ControlService.userEmail)){
				m_llNoDevice.setVisibility(View.GONE);
				deviceDao.insertSingleData(new DeviceInfoCache(device.getProductId(),getString(R.string.xiangfen_zhilv),"0",device.getMacAddress(), device,"TM-7000A",ControlService.userEmail,-999));
				DeviceInfoCache tempData = deviceDao.featchDeviceByID(device.getMacAddress(),ControlService.userEmail);
				deviceDao.closeDb();
				tempData.setOnLine(0);
				
				myViewMap.get(-999).addDevice(tempData);
				ArrayList<DeviceInfoCache> tempList = new ArrayList<DeviceInfoCache>();
				tempList.add(tempData);
				MainActivity.getSelf().initDevice(tempList);
				MainActivity.getSelf().connectDevice(tempData);
			}else {
				for (MyDeviceView singleGroup : myViewMap.values()) {
            		singleGroup.refreshDeviceState(device.getMacAddress());
				}
			
			}
			deviceDao.closeDb();
			
			// Entries are compared by MAC, so a device reported several times counts once in the
			// popup total.
			boolean isExit = false;
			for (XDevice temp : find_list) {
				if (temp.getMacAddress().equals(device.getMacAddress())) {
					isExit = true;
				}
			}
			if (!isExit) {
				find_list.add(device);
			}
		}
	};
	
	/**
	 * 解析所有数据
	 */
	private void dataAnalysis(String connect_device,String data){
//    	a5{设备序号}{功能代码}{功能}{较验码}  ca{结束码}
    	String functionCode = data.substring(8, 10);
    	// Frame layout, as the slicing shows: characters 8–10 are the function code, 10–12 the
    	// function, and from 12 up to the terminator "c5ccca" the value. A frame shorter than 12
    	// characters or lacking the terminator makes substring throw.
    	String function = data.substring(10, 12);
    	String strValue = data.substring(12,data.indexOf("c5ccca"));
    	
        // Function codes 52 and 53 carry device info and password replies, and function code 57
        // carries the rename reply.
        if (functionCode.equalsIgnoreCase("52")) {
        	if (function.equalsIgnoreCase("01")) {
            	// The info payload is a 2-char type, an 8-char password and then the name bytes up
            	// to the terminator.
            	String strGolbalType = data.substring(12,14);
            	String strGolbalPwd = data.substring(14,22);
				String strMyName = data.substring(22,data.indexOf("c5ccca"));

				// Each hex byte becomes its decimal value, and the values are joined without
				// padding. Example: "0a0b0c0d" gives "10111213" and "01020304" gives "1234".
				String strPwd = String.valueOf(Integer.parseInt(strGolbalPwd.substring(0,2),16))+
								String.valueOf(Integer.parseInt(strGolbalPwd.substring(2,4),16))+
								String.valueOf(Integer.parseInt(strGolbalPwd.substring(4,6),16))+
								String.valueOf(Integer.parseInt(strGolbalPwd.substring(6),16));
				// The type is turned into text through NetworkUtils.convertHexToString.
				String strDeviceType = NetworkUtils.convertHexToString(strGolbalType);
				String strDeviceName = "";
				
			    for (MyDeviceView singleGroup : myViewMap.values()) {
            		
					// Only the view that holds this MAC is updated. The name is decoded from its
					// hex bytes as UTF-8.
					if (singleGroup.getDeviceByMac(connect_device) != null) {
						
						try {
							strDeviceName = new String(NetworkUtils.hexStringToBytes(strMyName),"UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						
						singleGroup.reNameDevice(connect_device, strDeviceName);
						singleGroup.udpateDeviceType(connect_device, strDeviceType);
						// A decoded password equal to this literal overwrites the stored one and
						// counts as a match. Otherwise the stored password must equal the decoded
						// one for state 1, and a mismatch gives -999, which a later tap turns into
						// the password dialog.
						if (strPwd.equalsIgnoreCase("42424242")){
							singleGroup.updateDevicePwd(connect_device, "42424242");
							singleGroup.udpateDeviceState(connect_device,1);
                    	}else if (singleGroup.getDeviceByMac(connect_device).getPwd().equals(strPwd)){
							singleGroup.udpateDeviceState(connect_device,1);
                    	}else {
							singleGroup.udpateDeviceState(connect_device,-999);
							XlinkUtils.shortTips(getString(R.string.password_error));
						}
						// The device row is saved with its new name, type, password and state
						// before the next frame is sent.
						DeviceInfoDao deviceDao = new DeviceInfoDao(DeviceListActivity.this);
						deviceDao.updateData(singleGroup.getDeviceByMac(connect_device), ControlService.userEmail);
						deviceDao.closeDb();
						
						//订阅发送
						MainActivity.getSelf().sendData(singleGroup.getDeviceByMac(connect_device), "a5aaac565204c5ccca");
					}
            	}
			}else if (function.equalsIgnoreCase("02")) {
				// Acts only when a time query is pending and the reply comes from the selected
				// device. Stale or foreign replies are ignored and the loop keeps running.
				if(function.equalsIgnoreCase(strNowType) && nowSelectDevice.getMac().equalsIgnoreCase(connect_device)){
					//指令同步之后的业务；
					strNowType = "";
					loading.dismiss();
					StartReadTime(false);
					
					
					
					startActivity(new Intent(mContext,DeviceControlActivity.class).putExtra("DEVICE", nowSelectDevice));
				}
				
			}else if (function.equalsIgnoreCase("04")) {
				// Value replies are handed to jingYouAnalysis, here and in the 53 branch.
				jingYouAnalysis(connect_device, strValue);
            }
        }else if (functionCode.equalsIgnoreCase("57")) {
        	// Handled only while a rename is pending. The selection is cleared here, so a later
        	// tap must set it again.
        	if (function.equalsIgnoreCase("01") && strNowType.equalsIgnoreCase("01")) {
             	nowSelectDevice = null;
            	// Only this exact value counts as success. On failure strNowType stays "01", so a
            	// later 57/01 reply would still be handled.
            	if (strValue.equalsIgnoreCase("41434b")) {
            		strNowType = "";
        			XlinkUtils.shortTips(mContext.getString(R.string.kongzhi_chenggong));
             		for (MyDeviceView singleGroup : myViewMap.values()) {
             			singleGroup.reNameDevice(connect_device, strNewName);
             			if (singleGroup.getDeviceByMac(connect_device) != null) {
    					DeviceInfoDao deviceDao = new DeviceInfoDao(DeviceListActivity.this);
    					deviceDao.updateData(singleGroup.getDeviceByMac(connect_device), ControlService.userEmail);
    					deviceDao.closeDb();
             			}
    				}
     			}else {
            		XlinkUtils.shortTips(mContext.getString(R.string.kongzhi_shibai));
            	}
        	}
        }else if (functionCode.equalsIgnoreCase("53")) {
            if (function.equalsIgnoreCase("01")) {
            	// The 53/01 password is the 8 hex chars right after the function, decoded byte by
            	// byte in the same way as in 52/01.
            	String strPwd = data.substring(12,20);
				strPwd = String.valueOf(Integer.parseInt(strPwd.substring(0,2),16))+
								String.valueOf(Integer.parseInt(strPwd.substring(2,4),16))+
								String.valueOf(Integer.parseInt(strPwd.substring(4,6),16))+
								String.valueOf(Integer.parseInt(strPwd.substring(6),16));
            	
            	for (MyDeviceView singleGroup : myViewMap.values()) {
            		
					if (singleGroup.getDeviceByMac(connect_device) != null) {
						if (strPwd.equalsIgnoreCase("42424242")){
							singleGroup.updateDevicePwd(connect_device, "42424242");
							singleGroup.udpateDeviceState(connect_device,1);
                    	}else if (singleGroup.getDeviceByMac(connect_device).getPwd().equals(strPwd)){
							singleGroup.udpateDeviceState(connect_device,1);
                    	}else {
                    		// A mismatch only sets -999, without the tip that the 52/01 path
                    		// shows.
                    		singleGroup.udpateDeviceState(connect_device,-999);
						}
						
						DeviceInfoDao deviceDao = new DeviceInfoDao(DeviceListActivity.this);
						deviceDao.updateData(singleGroup.getDeviceByMac(connect_device), ControlService.userEmail);
						deviceDao.closeDb();
					}
            	}
            }else if (function.equalsIgnoreCase("04")) {
				jingYouAnalysis(connect_device, strValue);
            } 
        }
	}
	/**
	 * Parses the value as one hex integer and passes it to each view that holds the MAC. Example:
	 * "1e" gives 30. An empty value returns early, and a non-hex value is logged and ignored.
	 */
	private void jingYouAnalysis(String connect_device,String strValue){
		if(strValue.equals(""))
			return;
		try {
			int iValue = Integer.parseInt(strValue,16);
			for (MyDeviceView singleGroup : myViewMap.values()) {
				if (singleGroup.getDeviceByMac(connect_device) != null) {
					singleGroup.updateDeviceJingYouNong(connect_device, iValue);
				}
			}
		} catch (NumberFormatException e) {
			Log.e("jingYouAnalysis", "jingYouAnalysis，异常："+strValue);
			e.printStackTrace();
		}
	}
	
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in reciverBand.
        unregisterReceiver(mBroadcastReceiver);
    }
    /**
     * Reads the SDK level from the string form of Build.VERSION.SDK. Returns 0 if that string is
     * not a number, which makes the SSID quote-stripping test false.
     */
    private int getAndroidSDKVersion() {  
	    int version = 0;  
	    try {  
	        version = Integer.valueOf(Build.VERSION.SDK);  
	    } catch (NumberFormatException e) {  
	        
	    }  
	    return version;  
    }  
}
