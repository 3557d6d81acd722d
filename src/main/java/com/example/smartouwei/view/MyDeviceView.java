/*
 * Shows one group as a header holding the group name above a ListView of its devices, and keeps
 * the device list plus a per-MAC map of timeout timers. setData must be called first: it stores
 * the group, the list and the listener, and builds the DeviceAdapter that every other method
 * refreshes. Devices are found by case-insensitive MAC match or by XDevice id. Their integer
 * online state drives a timeout cycle: entering 0 or 3 starts a 10-second Timer, any other state
 * cancels it, and a timer that fires while the device is still in 0 or 3 sets it to 2 on the
 * view's thread. Devices in state 2 are moved back to 0 and reconnected through MainActivity by
 * startConnectDevice or refreshDeviceState.
 */
package com.example.smartouwei.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.smartouwei.MainActivity;
import com.example.smartouwei.adapter.DeviceAdapter;
import com.example.smartouwei.service.ControlService;
import com.callatix.smasterFitment.data.DeviceInfoCache;
import com.callatix.smasterFitment.data.GroupInfoCache;
import com.callatix.smasterFitment.db.DAO.DeviceInfoDao;

import gicisy.aromehomes.R;

import io.xlink.wifi.sdk.XDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi") 
public class MyDeviceView extends LinearLayout{
	private Context context;
	private TextView m_tvGroupName;
	private ListView m_lvDevice;
	private GroupInfoCache groupInfo;
	private OnDeviceItemListener deviceItemListener;
	private DeviceAdapter adapter;
	/**
	 * Replaced by the caller's list in setData and updateDeviceList(List), so later adds and
	 * removes change that caller's list object as well.
	 */
	private List<DeviceInfoCache> list=new ArrayList<>();
	public MyDeviceView(Context context) {
		super(context);
		this.context=context;
		// Inflating with attachToRoot true adds the layout's views as children of this view, so
		// initUI can find them with findViewById.
		LayoutInflater.from(context).inflate(R.layout.item_group_devices, this, true);
		initUI();
	}

	public MyDeviceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		LayoutInflater.from(context).inflate(R.layout.item_group_devices, this, true);
		initUI();
	}
	
	private void initUI(){
		m_tvGroupName=(TextView)findViewById(R.id.tvGroupName);
		m_lvDevice=(ListView)findViewById(R.id.lvDevice);
		m_lvDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The listener is set only in setData, so clicks need setData to have run;
				// position indexes list, the same list the adapter shows.
				DeviceInfoCache dic=list.get(position);
				deviceItemListener.onDeviceItemClick(groupInfo, dic);
			}
		});
		m_lvDevice.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				DeviceInfoCache dic=list.get(position);
				deviceItemListener.onDeviceItemLongClick(groupInfo, dic);
				// Returning true consumes the long press, so no normal item click follows it.
				return true;
			}
		});
	
		
		// The header passes the held list object itself, not a copy, to onTitleClick.
		findViewById(R.id.rlTitle).setOnClickListener(new OnClickListener() {	 //头部布局监听
			
			@Override
			public void onClick(View v) {
				deviceItemListener.onTitleClick(groupInfo,list);
			}
		});
	}
	
	public void setData(GroupInfoCache groupInfo,List<DeviceInfoCache> list,OnDeviceItemListener listener){
		this.groupInfo=groupInfo;
		this.list=list;
		this.deviceItemListener=listener;
		
		m_tvGroupName.setText(groupInfo.getName());
		// A new adapter is built on every setData call; the other methods only push list changes
		// through updateList.
		adapter=new DeviceAdapter(list,context);
		m_lvDevice.setAdapter(adapter);
		setPullLvHeight(m_lvDevice);
	}
	
	public void startConnectDevice(){
		for(DeviceInfoCache  di:list){
			// Only devices in state 2 are retried. Each is set to 0 and gets a fresh 10-second
			// timeout that replaces any pending timer for its MAC, and then MainActivity
			// initialises and connects it; if the device is still in 0 or 3 when the timer fires,
			// it goes back to 2.
			if(di.getOnLine()==2){
				di.setOnLine(0);
				//设备验证超时机制
				Timer mTimer=timeOutMap.get(di.getMac());
				if(mTimer!=null){
					mTimer.cancel();
				}
				mTimer=new Timer();
				mTimer.schedule(new MyTimeTask(di.getMac()), 10000);	
				timeOutMap.put(di.getMac(), mTimer);
				ArrayList<DeviceInfoCache> dlist=new ArrayList<>();
				dlist.add(di);
				// initDevice receives a one-element list holding just this device.
				MainActivity.getSelf().initDevice(dlist);
				MainActivity.getSelf().connectDevice(di);
				adapter.updateList(list);
			}
		}
	}
	
	public void updateGroup(GroupInfoCache groupInfo){
		this.groupInfo=groupInfo;
		m_tvGroupName.setText(this.groupInfo.getName());
	}
	
	public void addDevice(DeviceInfoCache deviceInfo){
		// No duplicate check is made here; a MAC already in the list is appended again.
		list.add(deviceInfo);
		adapter.updateList(list);
		setPullLvHeight(m_lvDevice);
	}
	
	public void addDevices(List<DeviceInfoCache> deviceInfoList){
		for(DeviceInfoCache dc:deviceInfoList){
			list.add(dc);
		}
		adapter.updateList(list);
		setPullLvHeight(m_lvDevice);
	}
	
	public void reNameDevice(String deviceMac,String name) {
		for(DeviceInfoCache dc:list){
			// Only the first MAC match is renamed, and the new name is not written to the database
			// here, unlike the password in updateDevicePwd.
			if(dc.getMac().equalsIgnoreCase(deviceMac)){
				dc.setName(name);
				break;
			}
		}
		adapter.updateList(list);
	}
	
	public void setXDevice(XDevice xDevice){
		for(DeviceInfoCache dc:list){
			if(dc.getMac().equalsIgnoreCase(xDevice.getMacAddress())){
				dc.setXDevice(xDevice);
				break;
			}
		}
		adapter.updateList(list);
	}
	
	/**
	 * Same as setXDevice(XDevice), but also records bLan on the matched device.
	 */
	public void setXDevice(XDevice xDevice,boolean bLan){
		for(DeviceInfoCache dc:list){
			if(dc.getMac().equalsIgnoreCase(xDevice.getMacAddress())){
				dc.setXDevice(xDevice);
				dc.setLan(bLan);
				break;
			}
		}
		adapter.updateList(list);
	}
	
	public ArrayList<DeviceInfoCache> getDeviceList(){
		ArrayList<DeviceInfoCache> tmpList=new ArrayList<>();
		// Returns a new list, so callers can add or remove items without changing this view's
		// list; the device objects themselves are shared.
		tmpList.addAll(list);
		return tmpList;
	}
	
	public ArrayList<DeviceInfoCache> getDeviceListByOnLine(){
		ArrayList<DeviceInfoCache> tmpList=new ArrayList<>();
		for(DeviceInfoCache dc:list){
			// State 1 is the only state collected here.
			if(dc.getOnLine()==1){
				tmpList.add(dc);
			}
		}
		return tmpList;
	}
	
	public void removeDevice(String deviceMac){
		for(int i=0;i<list.size();i++){
			if(list.get(i).getMac().equalsIgnoreCase(deviceMac)){
				// Removes only the first match, and breaking right after the removal stops the
				// index loop from continuing over shifted elements.
				list.remove(i);
				break;
			}
		}
		adapter.updateList(list);
		setPullLvHeight(m_lvDevice);
	}
	public void udpateDeviceState(int state){
		for(DeviceInfoCache dc:list){
			// Sets every device's state without touching timeOutMap, so pending timers keep
			// running and still check the state when they fire.
			dc.setOnLine(state);
		}
		adapter.updateList(list);
	}
	
	/**
	 * Maps each device MAC, as returned by getMac, to its one pending timeout Timer. An entry is
	 * removed when its timer is cancelled for a state other than 0 or 3, or when the timer fires.
	 */
	private HashMap<String, Timer> timeOutMap=new HashMap<>(); 
	public void udpateDeviceState(String deviceMac,int state){
		for(DeviceInfoCache dc:list){
			if(dc.getMac().equalsIgnoreCase(deviceMac)){
				dc.setOnLine(state);
				// States 0 and 3 start or restart the 10-second timeout. The old Timer is
				// cancelled first, so at most one timer per MAC stays in the map; a device set to
				// 0 and then to 1 within 10 s has its timer cancelled and never reaches 2.
				if(state==0||state==3){
					//设备验证超时机制
					Timer mTimer=timeOutMap.get(dc.getMac());
					if(mTimer!=null){
						mTimer.cancel();
					}
					mTimer=new Timer();
					mTimer.schedule(new MyTimeTask(dc.getMac()), 10000);	
					timeOutMap.put(dc.getMac(), mTimer);
				}else{
					Timer mTimer=timeOutMap.get(dc.getMac());
					if(mTimer!=null){
						mTimer.cancel();
						timeOutMap.remove(dc.getMac());
					}
				}
				break;
			}
		}
		adapter.updateList(list);
	}
	
	public void udpateDeviceStateByID(int deviceID,int state){
		for(DeviceInfoCache dc:list){
			// Matches by the attached XDevice's id instead of the MAC; the timer handling is the
			// same as in udpateDeviceState(String, int).
			if(dc.getXDevice().getDeviceId()==deviceID){
				dc.setOnLine(state);
				if(state==0||state==3){
					//设备验证超时机制
					Timer mTimer=timeOutMap.get(dc.getMac());
					if(mTimer!=null){
						mTimer.cancel();
					}
					mTimer=new Timer();
					mTimer.schedule(new MyTimeTask(dc.getMac()), 10000);	
					timeOutMap.put(dc.getMac(), mTimer);
				}else{
					Timer mTimer=timeOutMap.get(dc.getMac());
					if(mTimer!=null){
						mTimer.cancel();
						timeOutMap.remove(dc.getMac());
					}
				}
				break;
			}
		}
		adapter.updateList(list);
	}
	
	public void udpateDeviceType(String deviceMac,String type){
		for(DeviceInfoCache dc:list){
			if(dc.getMac().equalsIgnoreCase(deviceMac)){
				dc.setDeviceType(type);
				break;
			}
		}
		adapter.updateList(list);
	}
	
	public void updateDevicePwd(String deviceMac,String pwd){
		for(DeviceInfoCache dc:list){
			if(dc.getMac().equalsIgnoreCase(deviceMac)){
				dc.setPwd(pwd);
				//将数据存入数据库
				DeviceInfoDao deviceInfoDao=new DeviceInfoDao(context);
				deviceInfoDao.updateData(dc,ControlService.userEmail);
				deviceInfoDao.closeDb();
				break;
			}
		}
		adapter.updateList(list);
	}
	
	public void updateDeviceJingYouNong(String deviceMac,int iNong){
		for(DeviceInfoCache dc:list){
			if(dc.getMac().equalsIgnoreCase(deviceMac)){
				dc.setiNong(iNong);
				break;
			}
		}
		adapter.updateList(list);
	}
	
		
	/**
	 * Returns null when no MAC matches.
	 */
	public DeviceInfoCache getDeviceByMac(String deviceMac){
		for(DeviceInfoCache dc:list){
			if(dc.getMac().equalsIgnoreCase(deviceMac))
				return dc;
		}
		return null;
	}
	public DeviceInfoCache getDeviceByID(int deviceID){
		for(DeviceInfoCache dc:list){
			if(dc.getXDevice().getDeviceId()==deviceID){
				return dc;
			}
		}
		return null;
	}
	
	public void refreshDeviceState(String deviceMac){
		for(DeviceInfoCache  di:list){
			if(!di.getMac().equalsIgnoreCase(deviceMac)){
				continue;
			}else{
				// Same reconnect as startConnectDevice for one MAC, but no timeout timer is
				// started here.
				if(di.getOnLine()==2){
					di.setOnLine(0);
					ArrayList<DeviceInfoCache> dlist=new ArrayList<>();
					dlist.add(di);
					MainActivity.getSelf().initDevice(dlist);
					MainActivity.getSelf().connectDevice(di);
				}
				break;
			}
		}
		adapter.updateList(list);
	}
	
	public boolean isHaveByMac(String deviceMac){
		for(DeviceInfoCache dc:list){
			if(dc.getMac().equalsIgnoreCase(deviceMac))
				return true;
		}
		return false;
	}
	
	
	
	
	/**
	 * 更新设备列表
	 */
	public void updateDeviceList(){
		adapter.updateList(list);
		setPullLvHeight(m_lvDevice);
	}
	
	/**
	 * 更新设备列表
	 */
	public void updateDeviceList(List<DeviceInfoCache> list){
		// Replaces the held list with the caller's, as setData does, but keeps the existing
		// adapter.
		this.list=list;
		adapter.updateList(list);
		setPullLvHeight(m_lvDevice);
	}
	
	private void setPullLvHeight(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		
		int totalHeight = 0;
		// Each row is built and measured with an unspecified spec, so the loop sums the rows'
		// natural heights.
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			// listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// 计算子项View 的宽高
			listItem.measure(0, 0);
			// 统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds one divider between each pair of rows: 3 rows of 120 px with a 2 px divider give
		// 360 + 4 = 364 px, enough to show every row without the ListView scrolling.
		params.height = totalHeight + (listView.getDividerHeight() * (listView.getCount() - 1));

		listView.setLayoutParams(params);
	}

	/**
	 * MyTimeTask runs on the Timer's thread, so it posts its work to the thread that created this
	 * view, where the list and the timers are changed, and the adapter refresh follows as a
	 * message. The message code is not checked.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs for the empty message a timeout sends, after that device's state has already
			// changed on this thread.
			adapter.updateList(list);
		}
	};
	
	class MyTimeTask extends TimerTask{
		private String deviceMac;
		public MyTimeTask(String mac){
			deviceMac=mac;
		}
		@Override
		public void run() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for(DeviceInfoCache  dic:list){
						if(dic.getMac().equalsIgnoreCase(deviceMac)){
							// The state is checked again when the timer fires; if it has left 0
							// and 3 in the meantime, nothing changes.
							if(dic.getOnLine()==0||dic.getOnLine()==3){
								Log.e("DeviceInfoCache", deviceMac+"！！！！设备，验证超时！！！！");
								dic.setOnLine(2);
								// Dropping the map entry stops a later state change from
								// cancelling a timer that has already fired.
								timeOutMap.remove(deviceMac);
								handler.sendEmptyMessage(-200);
							}
							break;
						}
					}
				}
			});
		}
		
	}
	
	/**
	 * Implemented by the owner passed to setData; each callback gets the current group along with
	 * the tapped device or the whole list.
	 */
	public interface OnDeviceItemListener{
		public void onDeviceItemClick(GroupInfoCache groupInfo,DeviceInfoCache deviceInfo);
		public void onDeviceItemLongClick(GroupInfoCache groupInfo,DeviceInfoCache deviceInfo);
		public void onTitleClick(GroupInfoCache groupInfo,List<DeviceInfoCache> groupList);
	}
}
