/*
 * Lets the user move one device to another group. The current group and device arrive as intent
 * extras. The signed-in user's groups are loaded from the database, and the current group is shown
 * checked. Tapping a row makes it the only checked one. The finish button just closes when the
 * chosen group has the original's name; otherwise it stores the device's new group id, broadcasts
 * the old group, new group and device, and closes.
 */
package com.example.smartouwei;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.smartouwei.adapter.MoveGroupAdapter;
import com.example.smartouwei.base.BaseActivity;
import com.example.smartouwei.service.ControlService;
import com.callatix.smasterFitment.data.DeviceInfoCache;
import com.callatix.smasterFitment.data.GroupInfoCache;
import com.callatix.smasterFitment.db.DAO.DeviceInfoDao;
import com.callatix.smasterFitment.db.DAO.GroupInfoDao;

import gicisy.aromehomes.R;

import java.util.ArrayList;
import java.util.List;

public class MoveGroupActivity extends BaseActivity{
    private List<GroupInfoCache> list = new ArrayList<>();
    private ListView m_lvGroup;
    private GroupInfoCache nowSelectGroup,oldSelectGroup;
    private MoveGroupAdapter adapter;
    private DeviceInfoCache nowSelectDevice;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move_group);
        // Both fields start from the same extra, so pressing finish before tapping any row takes
        // the same-name branch and closes without changes.
        oldSelectGroup = (GroupInfoCache) getIntent().getSerializableExtra("GROUP");
        nowSelectGroup = (GroupInfoCache) getIntent().getSerializableExtra("GROUP");
        nowSelectDevice = (DeviceInfoCache) getIntent().getSerializableExtra("DEVICE");

        GroupInfoDao groupInfoDao = new GroupInfoDao(this);
        list = groupInfoDao.queryAllGroup(ControlService.userEmail);
        groupInfoDao.closeDb();

        for(GroupInfoCache groupInfoCache:list){
            // The original group is matched by name here, while taps below match by id.
            if(groupInfoCache.getName().equals(oldSelectGroup.getName())){
                groupInfoCache.setChecked(true);
            }
        }
        // The last group returned by the query is dropped from the rows shown. The query must
        // return at least one group; otherwise the index is -1 and remove throws.
        list.remove(list.size()-1);

        adapter = new MoveGroupAdapter(list,this);
        m_lvGroup = (ListView)findViewById(R.id.lvGroup);
        m_lvGroup.setAdapter(adapter);

        m_lvGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the trimmed list, the same list the adapter was given, so
                // each row maps to its group.
                nowSelectGroup = list.get(position);
                for(GroupInfoCache groupInfoCache:list){
                    if(groupInfoCache.getId()==nowSelectGroup.getId()){
                        groupInfoCache.setChecked(true);
                    }else {
                        groupInfoCache.setChecked(false);
                    }
                }
                adapter.updateList(list);
            }
        });

        findViewById(R.id.btnFinish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    if(oldSelectGroup.getName().equals(nowSelectGroup.getName())){
                        finish();
                        return;
                    }
                    // The device row is updated and the database closed before the broadcast goes
                    // out.
                    nowSelectDevice.setGroupID(nowSelectGroup.getId());
                    DeviceInfoDao deviceInfoDao = new DeviceInfoDao(MoveGroupActivity.this);
                    deviceInfoDao.updateData(nowSelectDevice,ControlService.userEmail);
                    deviceInfoDao.closeDb();
                    sendBroadcast(new Intent("UPDATE_ACTION_MOVE_GROUP").putExtra("OLD_GROUP",oldSelectGroup).putExtra("NEW_GROUP",nowSelectGroup).putExtra("DEVICE",nowSelectDevice));
                    finish();
            }
        });
    }
}
