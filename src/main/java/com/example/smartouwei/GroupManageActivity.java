/*
 * Lists the current user's groups and lets the user add, rename or delete them through dialogs,
 * writing each change to the group table with a short-lived GroupInfoDao. A long press stores the
 * chosen group in selectGroupInfo, and the rename and delete callbacks act on it later. After
 * every change the list is queried again, its last row is dropped and the adapter is refreshed. A
 * broadcast then carries the affected group so other screens can update.
 */
package com.example.smartouwei;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.smartouwei.adapter.GroupManageAdapter;
import com.example.smartouwei.base.BaseActivity;
import com.example.smartouwei.service.ControlService;
import com.example.smartouwei.view.AddMenuWindowDialog;
import com.example.smartouwei.view.AreaAddWindowHint;
import com.example.smartouwei.view.SetValueAreaAddWindow;
import com.callatix.smasterFitment.data.DeviceInfoCache;
import com.callatix.smasterFitment.data.GroupInfoCache;
import com.callatix.smasterFitment.db.DAO.DeviceInfoDao;
import com.callatix.smasterFitment.db.DAO.GroupInfoDao;
import com.callatix.smasterFitment.utl.XlinkUtils;

import gicisy.aromehomes.R;

import java.util.ArrayList;
import java.util.List;

public class GroupManageActivity extends BaseActivity implements View.OnClickListener {

	private ListView m_lvGroup;
	/**
	 * Holds the groups on screen, which is the query result without its last row. It is replaced
	 * as a whole after each change and handed to the adapter.
	 */
	private List<GroupInfoCache> list = new ArrayList<GroupInfoCache>();
	private GroupManageAdapter adapter;
	private GroupInfoCache selectGroupInfo;	//长按点击的分组数据
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_manage);
		initUI();
	}

	private void initUI() {
		GroupInfoDao dao = new GroupInfoDao(this);
		list = dao.queryAllGroup(ControlService.userEmail);
		// The last row the query returns is left out of the managed list, so the query must return
		// at least one row; with none, the index would be -1.
		list.remove(list.size()-1);
		dao.closeDb();
		
		adapter = new GroupManageAdapter(list, this);
		m_lvGroup = (ListView) findViewById(R.id.lvGroup);
		m_lvGroup.setAdapter(adapter);
		m_lvGroup.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Kept in a field because the menu, and the dialogs it opens, call back later;
				// both rename and delete read it.
				selectGroupInfo = list.get(position);
				showMenu();
				return true;
			}
		});
		
		findViewById(R.id.btnFinish).setOnClickListener(this);
		findViewById(R.id.llAddGroup).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnFinish:	//点击完成
			finish();
			break;
			
		case R.id.llAddGroup:	//点击添加分组
			addNewGroup();
			break;
			
		default:
			break;
		}
	}

	//长按出现选项对话框
	private void showMenu() {
		List<String> listName = new ArrayList<String>();
		listName.add(getString(R.string.chong_mingming));
		listName.add(getString(R.string.shanchu_fenzu));
		
		AddMenuWindowDialog menu = new AddMenuWindowDialog(
				this, R.style.Dialogstyle, listName);
		
		menu.setListener(new AddMenuWindowDialog.PeriodListener() {
			@Override
			public void refreshListener(int position) {
				// The index follows the order the names were added above: 0 is rename, 1 is
				// delete.
				if (position == 0) {
					reSetName();//重命名
				} else if (position == 1) {
					deleteGroup();//删除分组
				}
			}
		});
		
		menu.show();
	}

	//修改分组名称
	private void reSetName() {
		new SetValueAreaAddWindow(this, R.style.Dialogstyle,
				getString(R.string.chong_mingming), getString(R.string.qingshuru_fenzu_xinmingcheng),
				new SetValueAreaAddWindow.PeriodListener() {
			@Override
			public void refreshListener(String value) {
				// The same name means there is nothing to change, so the database is not touched.
				if (value.equals(selectGroupInfo.getName())) {
					return;
				}
				
				GroupInfoDao dao = new GroupInfoDao(GroupManageActivity.this);
				// A name already used by another group is ignored without a message; the dao is
				// still closed below.
				if (!dao.isGroupExist(ControlService.userEmail, value)) {
					selectGroupInfo.setName(value);
					dao.updateData(selectGroupInfo);
					list = dao.queryAllGroup(ControlService.userEmail);
					list.remove(list.size()-1);
					adapter.updateList(list);
					
					// The extra holds the group object after setName, so receivers see its
					// unchanged id with the new name.
					sendBroadcast(new Intent("UPDATE_ACTION_RENAME_GROUP").putExtra("OLD_GROUP", selectGroupInfo));
				}
				dao.closeDb();
			}

			@Override
			public void cancelListener() { }
		}, selectGroupInfo.getName(), false).show();
	}

	//删除分组
	private void deleteGroup() {
		AreaAddWindowHint hint = new AreaAddWindowHint(this, R.style.Dialogstyle,
				getString(R.string.wenxin_tishi), new AreaAddWindowHint.PeriodListener() {
			
			@Override
			public void refreshListener(String value) {
				//删除数据库数据
				GroupInfoDao dao = new GroupInfoDao(GroupManageActivity.this);
				// selectGroupInfo keeps its id after the row is deleted, and the device query
				// below relies on that id.
				dao.deleteData(selectGroupInfo);
				list = dao.queryAllGroup(ControlService.userEmail);
				list.remove(list.size()-1);
				adapter.updateList(list);
				dao.closeDb();
				
				//该分组下的设备分组ID置为-999
				DeviceInfoDao deviceDao = new DeviceInfoDao(GroupManageActivity.this);
				// Devices left in the deleted group move to group id -999, the group MainActivity
				// makes sure exists once the service binds.
				List<DeviceInfoCache> listAll = deviceDao.queryDeviceByUIDAndGroupID(
						ControlService.userEmail, selectGroupInfo.getId());
				for (DeviceInfoCache deviceInfoCache : listAll) {
					deviceInfoCache.setGroupID(-999);
					deviceDao.updateData(deviceInfoCache, ControlService.userEmail);
				}
				deviceDao.closeDb();
				
				sendBroadcast(new Intent("UPDATE_ACTION_DELETE_GROUP").putExtra("OLD_GROUP", selectGroupInfo));
			}
		}, getString(R.string.queding_shanchu_gai_fenzu));
		hint.show();
	}

	//增加新的分组
	private void addNewGroup() {
		new SetValueAreaAddWindow(this, R.style.dialog_style,
				getString(R.string.tianjia_fenzu_1), getString(R.string.qingshuru_fenzu_xinmingcheng),
				new SetValueAreaAddWindow.PeriodListener() {
			@Override
			public void refreshListener(String value) {
				GroupInfoDao dao = new GroupInfoDao(GroupManageActivity.this);
				if (dao.isGroupExist(ControlService.userEmail, value)) {
					XlinkUtils.shortTips(getString(R.string.gai_fenzu_yicunzai));
				} else {
					//添加新分组
					int newId;
					if (list.size() > 0) {
						// Takes one more than the first listed group's id: a first id of 5 gives
						// 6. An empty list starts at 1.
						newId = list.get(0).getId() + 1;
					} else {
						newId = 1;
					}
					dao.insertSingleData(new GroupInfoCache(newId, value, ControlService.userEmail));

					list = dao.queryAllGroup(ControlService.userEmail);
					list.remove(list.size()-1);
					adapter.updateList(list);
					
					// Sends the first group of the refreshed list as the new group.
					sendBroadcast(new Intent("UPDATE_ACTION_ADD_GROUP").putExtra("NEW_GROUP", list.get(0)));
				}
				dao.closeDb();
			}

			@Override
			public void cancelListener() { }
		}, "", false, false).show();
	}
	
}
