/*
 * Filters a device list by name as the user types and opens the control screen for an online
 * device. The full list comes from the intent and is copied into the filtered list. Every text
 * change rebuilds the filtered list and hands it to the adapter. Row taps read from the filtered
 * list. Only devices whose online value is 1 start the control screen, after which this screen
 * closes.
 */
package com.example.smartouwei;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.example.smartouwei.adapter.DeviceAdapter;
import com.example.smartouwei.base.BaseActivity;
import com.callatix.smasterFitment.data.DeviceInfoCache;

import gicisy.aromehomes.R;

import java.util.ArrayList;

/**
 * 搜索设备的界面
 *
 * */
public class SearchDeviceActivity extends BaseActivity {
    private ListView m_lvDevice;//设备列表
    private EditText m_edText;//输入的字符串

    private ArrayList<DeviceInfoCache> AllDeviceList = new ArrayList<>();//当前组下所有设备列表
    private DeviceAdapter deviceAdapter;

    private ArrayList<DeviceInfoCache> nowDeviceList = new ArrayList<>();//符合搜索条件的列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchdevice);
        AllDeviceList = (ArrayList<DeviceInfoCache>)getIntent().getSerializableExtra("ALL_DEVICE");
        // Copying all devices first keeps the filtered list in step with the rows shown before any
        // text is typed.
        nowDeviceList.addAll(AllDeviceList);
        m_lvDevice = (ListView) findViewById(R.id.lvDevice);
        deviceAdapter = new DeviceAdapter(AllDeviceList,mContext);
        m_edText = (EditText)findViewById(R.id.etName);
        m_lvDevice.setAdapter(deviceAdapter);

        m_edText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including deletions, so the filter always reflects the
                // whole current text.
                updateForName(s.toString());
            }
        });

        //返回
        findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /*选定某个设备跳转*/
        m_lvDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is looked up in the filtered list. This relies on the adapter
                // showing nowDeviceList.
                DeviceInfoCache deviceInfoCache = nowDeviceList.get(position);
                // Online values 0, 3, 2 and -999 are ignored, as is any value other than 1, which
                // falls through every branch.
                if(deviceInfoCache.getOnLine()==0||deviceInfoCache.getOnLine()==3){
                    return;
                }
                if(deviceInfoCache.getOnLine()==2||deviceInfoCache.getOnLine()==-999){
                    return;
                }
                if(deviceInfoCache.getOnLine()==1){
                    //这些设备相应点击
                    startActivity(new Intent(mContext,DeviceControlActivity.class).putExtra("DEVICE",deviceInfoCache));
                    finish();
                }
            }
        });
    }

    /*
    根据输入的名字搜索设备，更新界面
     */
    private void updateForName(String str){
        // Matching is a case-sensitive substring test, so "amp" matches "Lamp" but not "LAMP". An
        // empty query matches every name because indexOf of an empty string returns 0.
        nowDeviceList.clear();

        for(DeviceInfoCache deviceInfoCache:AllDeviceList){
            if(deviceInfoCache.getName().indexOf(str)>=0){
                nowDeviceList.add(deviceInfoCache);
            }
        }
        deviceAdapter.updateList(nowDeviceList);
    }
}
