/*
 * Sends the same control command to every device in a list passed in by the starting intent, and
 * reports the devices' replies as short tips. Clicks on the toggles, the three level rows and the
 * type buttons build a command string and pass it, device by device, to
 * MainActivity.getSelf().sendData. A broadcast receiver, registered in onCreate and unregistered
 * in onDestroy, reads each reply from a listed device at fixed character positions. Three boolean
 * flags are shared between the senders, which clear them, and the receiver, which sets them. As a
 * result, each command batch yields at most one tip per command kind, however many devices answer.
 */
package com.example.smartouwei;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.smartouwei.base.BaseActivity;
import com.callatix.smasterFitment.data.CreateControlDevice;
import com.callatix.smasterFitment.data.DeviceInfoCache;
import com.callatix.smasterFitment.utl.XlinkUtils;

import gicisy.aromehomes.R;

import io.xlink.wifi.sdk.XDevice;

import java.util.ArrayList;

public class AllDeviceControlActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Target of every command and the set that incoming replies are matched against by MAC. The
     * empty list created here is replaced in onCreate by the intent extra.
     */
    private ArrayList<DeviceInfoCache> allDeviceList = new ArrayList<DeviceInfoCache>();

    private ImageView m_imgFengShan, m_imgSheBei;
    private ImageView m_imgA, m_imgB, m_imgC;
    private ImageView m_imgType1, m_imgType2;
    private TextView m_tvA, m_tvB, m_tvC;
    private TextView m_tvType1, m_tvType2;
    /**
     * Each flag is false while a tip is still owed for the last command of its kind. The kinds are
     * the level rows, the imgFengShan toggle and the imgSheBei toggle. The receiver sets the flag
     * after the first tip, so replies from further devices stay silent until the next send clears
     * it.
     */
    private boolean isShowSetNong;
    private boolean isShowSetFengShan;
    private boolean isShowSetOnOff;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alldevice_control);
        // Every loop in this class iterates this list, so the starting intent is expected to carry
        // it under the key ALL_DEVICE.
        allDeviceList = (ArrayList<DeviceInfoCache>) getIntent().getSerializableExtra("ALL_DEVICE");
        initUI();
        // The receiver is registered only after the views exist, and onDestroy unregisters it.
        reciverBand();
    }

    private void initUI() {
        m_imgFengShan = (ImageView) findViewById(R.id.imgFengShan);
        m_imgSheBei = (ImageView) findViewById(R.id.imgSheBei);
        m_imgA = (ImageView) findViewById(R.id.img1);
        m_imgB = (ImageView) findViewById(R.id.img2);
        m_imgC = (ImageView) findViewById(R.id.img3);
        m_imgType1 = (ImageView) findViewById(R.id.imgType1);
        m_imgType2 = (ImageView) findViewById(R.id.imgType2);
        m_tvA = (TextView) findViewById(R.id.tv1);
        m_tvB = (TextView) findViewById(R.id.tv2);
        m_tvC = (TextView) findViewById(R.id.tv3);
        m_tvType1 = (TextView) findViewById(R.id.tvType1);
        m_tvType2 = (TextView) findViewById(R.id.tvType2);
        // The tags hold each toggle's on/off state as a Boolean. onClick casts them without a
        // check, so they must be set before any click can arrive; both toggles start as off.
        m_imgFengShan.setTag(false);
        m_imgSheBei.setTag(false);

        findViewById(R.id.llBack).setOnClickListener(this);
        findViewById(R.id.btnFinish).setOnClickListener(this);
        findViewById(R.id.rlNong1).setOnClickListener(this);
        findViewById(R.id.rlNong2).setOnClickListener(this);
        findViewById(R.id.rlNong3).setOnClickListener(this);
        m_imgFengShan.setOnClickListener(this);
        m_imgSheBei.setOnClickListener(this);
        m_imgType1.setOnClickListener(this);
        m_imgType2.setOnClickListener(this);
    }

    private void reciverBand() {
        IntentFilter filter = new IntentFilter();
        // Both actions carry the same extras and are parsed the same way below.
        filter.addAction("BROADCAST_RECVPIPE_LAN");
        filter.addAction("BROADCAST_RECVPIPE");
        registerReceiver(mBroadcastReceiver, filter);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The LAN branch and the other branch run identical parsing and tip logic; only the
            // action string differs.
            if (action.equals("BROADCAST_RECVPIPE_LAN")) {
                XDevice xdevice = (XDevice) intent.getSerializableExtra("RESULT_XDEVICE");
                String data = intent.getStringExtra("RESULT_DATA");
                boolean isContain = false;
                // Case-insensitive MAC scan that stops at the first match. Replies from devices
                // outside allDeviceList are ignored.
                for (DeviceInfoCache deviceInfoCache : allDeviceList) {
                    if (deviceInfoCache.getMac().equalsIgnoreCase(xdevice.getMacAddress())) {
                        isContain = true;
                        break;
                    }
                }
                if (isContain) {
                    // Fields are read at fixed character offsets. For the frame
                    // a5aaac5e570801c5ccca, type is "57" (chars 8-9) and stateType is "08" (chars
                    // 10-11). controlType runs from char 12 up to the first "c5ccca" at index 14,
                    // giving "01".
                    String type = data.substring(8, 10);
                    String stateType = data.substring(10, 12);
                    // controlType can be any length; it is whatever lies between offset 12 and the
                    // trailer.
                    String controlType = data.substring(12, data.indexOf("c5ccca"));
                    // Frames with any other type, or with a stateType other than the three
                    // handled, produce no tip.
                    if (type.equals("57")) {
                        if (stateType.equalsIgnoreCase("08")) {
                            // Only this exact reply code gives the success tip. Any other code,
                            // for example "01" from the trace above, gives the failure tip.
                            if (controlType.equalsIgnoreCase("41434b")) {
                                // The flag check limits this to one tip per batch, even though
                                // every device in the list may reply.
                                if (!isShowSetOnOff) {
                                    isShowSetOnOff = true;
                                    XlinkUtils.shortTips(getString(R.string.kongzhi_chenggong));
                                }
                            } else {
                                if (!isShowSetOnOff) {
                                    isShowSetOnOff = true;
                                    XlinkUtils.shortTips(getString(R.string.kongzhi_shibai));
                                }
                            }
                        } else if (stateType.equalsIgnoreCase("03")) {
                            if (controlType.equalsIgnoreCase("41434b")) {
                                if (!isShowSetFengShan) {
                                    isShowSetFengShan = true;
                                    XlinkUtils.shortTips(getString(R.string.kongzhi_chenggong));
                                }
                            } else {
                                if (!isShowSetFengShan) {
                                    isShowSetFengShan = true;
                                    XlinkUtils.shortTips(getString(R.string.kongzhi_shibai));
                                }
                            }
                        } else if (stateType.equals("07")) {
                            if (controlType.equals("41434b")) {
                                if (!isShowSetNong) {
                                    isShowSetNong = true;
                                    XlinkUtils.shortTips(getString(R.string.kongzhi_chenggong));
                                }
                            } else {
                                if (!isShowSetNong) {
                                    isShowSetNong = true;
                                    XlinkUtils.shortTips(getString(R.string.kongzhi_shibai));
                                }
                            }
                        }
                    }
                }
            } else if (action.equals("BROADCAST_RECVPIPE")) {
                XDevice xdevice = (XDevice) intent.getSerializableExtra("RESULT_XDEVICE");
                String data = intent.getStringExtra("RESULT_DATA");
                boolean isContain = false;
                for (DeviceInfoCache deviceInfoCache : allDeviceList) {
                    if (deviceInfoCache.getMac().equalsIgnoreCase(xdevice.getMacAddress())) {
                        isContain = true;
                        break;
                    }
                }
                if (isContain) {
                    String type = data.substring(8, 10);
                    String stateType = data.substring(10, 12);
                    String controlType = data.substring(12, data.indexOf("c5ccca"));
                    // The stateType values select the flag to use: "08" pairs with the imgSheBei
                    // command, "03" with the imgFengShan command and "07" with the level rows.
                    // These match the state codes inside the frames sent below.
                    if (type.equalsIgnoreCase("57")) {
                        if (stateType.equalsIgnoreCase("08")) {
                            if (controlType.equalsIgnoreCase("41434b")) {
                                if (!isShowSetOnOff) {
                                    isShowSetOnOff = true;
                                    XlinkUtils.shortTips(getString(R.string.kongzhi_chenggong));
                                }
                            } else {
                                if (!isShowSetOnOff) {
                                    isShowSetOnOff = true;
                                    XlinkUtils.shortTips(getString(R.string.kongzhi_shibai));
                                }
                            }
                        } else if (stateType.equalsIgnoreCase("03")) {
                            if (controlType.equalsIgnoreCase("41434b")) {
                                if (!isShowSetFengShan) {
                                    isShowSetFengShan = true;
                                    XlinkUtils.shortTips(getString(R.string.kongzhi_chenggong));
                                }
                            } else {
                                if (!isShowSetFengShan) {
                                    isShowSetFengShan = true;
                                    XlinkUtils.shortTips(getString(R.string.kongzhi_shibai));
                                }
                            }
                        } else if (stateType.equalsIgnoreCase("07")) {
                            if (controlType.equals("41434b")) {
                                if (!isShowSetNong) {
                                    isShowSetNong = true;
                                    XlinkUtils.shortTips(getString(R.string.kongzhi_chenggong));
                                }
                            } else {
                                if (!isShowSetNong) {
                                    isShowSetNong = true;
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
        // The back area and the finish button share one case, and both only close the screen.
        switch (v.getId()) {
            case R.id.llBack:
            case R.id.btnFinish:
                finish();
                break;
            case R.id.rlNong1:
                selectNong(1);
                break;
            case R.id.rlNong2:
                selectNong(2);
                break;
            case R.id.rlNong3:
                selectNong(3);
                break;
            case R.id.imgFengShan:
                // Reads the state from before the click, flips the tag and the image, then sends
                // the new state. A toggle's first click therefore sends the open frame.
                if ((Boolean) m_imgFengShan.getTag()) {
                    m_imgFengShan.setTag(false);
                    m_imgFengShan.setImageResource(R.drawable.img_time_close);
                } else {
                    m_imgFengShan.setTag(true);
                    m_imgFengShan.setImageResource(R.drawable.img_time_open);
                }
                onControlFuLizi((Boolean) m_imgFengShan.getTag());
                break;
            case R.id.imgSheBei:
                if ((Boolean) m_imgSheBei.getTag()) {
                    m_imgSheBei.setTag(false);
                    m_imgSheBei.setImageResource(R.drawable.img_time_close);
                } else {
                    m_imgSheBei.setTag(true);
                    m_imgSheBei.setImageResource(R.drawable.img_time_open);
                }
                onControlOnOff((Boolean) m_imgSheBei.getTag());
                break;
            case R.id.imgType1:
                onGotoSetValue(1);
                break;
            case R.id.imgType2:
                // Shows the zhengzai_kaifa tip and sends nothing.
                XlinkUtils.shortTips(getString(R.string.zhengzai_kaifa));
                break;
            default:
                break;
        }
    }

    /**
     * Greys all three rows, highlights row m, then builds the level frame with
     * CreateControlDevice.setNongLevel and sends it to every device. An m outside 1 to 3 leaves
     * all rows grey but is still passed to setNongLevel.
     */
    private void selectNong(int m) {
        m_imgA.setImageResource(R.drawable.img_nong_select_false);
        m_imgB.setImageResource(R.drawable.img_nong_select_false);
        m_imgC.setImageResource(R.drawable.img_nong_select_false);
        m_tvA.setTextColor(getResources().getColor(R.color.mo_hui));
        m_tvB.setTextColor(getResources().getColor(R.color.mo_hui));
        m_tvC.setTextColor(getResources().getColor(R.color.mo_hui));
        switch (m) {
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
        // The frame is built once and reused for every device in the loop.
        String data = CreateControlDevice.setNongLevel(m);
        // Cleared before sending, so the first reply to this batch shows a tip.
        isShowSetNong = false;
        for (DeviceInfoCache deviceInfoCache : allDeviceList) {
            MainActivity.getSelf().sendData(deviceInfoCache, data);
        }
    }

    /**
     * Sends one of two fixed frames to each device, chosen by isOpen. Both carry stateType "03",
     * which the receiver pairs with isShowSetFengShan.
     */
    private void onControlFuLizi(boolean isOpen) {
        // Reset before sending, for the same reason as in selectNong.
        isShowSetFengShan = false;
        for (DeviceInfoCache deviceInfoCache : allDeviceList) {
            if (isOpen) {
                MainActivity.getSelf().sendData(deviceInfoCache, "a5aaac55570301c5ccca");
            } else {
                MainActivity.getSelf().sendData(deviceInfoCache, "a5aaac54570300c5ccca");
            }
        }
    }

    /**
     * Same pattern as onControlFuLizi, but with stateType "08" frames, so replies are reported
     * through isShowSetOnOff.
     */
    private void onControlOnOff(boolean isOpen) {
        isShowSetOnOff = false;
        for (DeviceInfoCache deviceInfoCache : allDeviceList) {
            if (isOpen) {
                MainActivity.getSelf().sendData(deviceInfoCache, "a5aaac5e570801c5ccca");
            } else {
                MainActivity.getSelf().sendData(deviceInfoCache, "a5aaac5f570800c5ccca");
            }
        }
    }

    /**
     * Splits the devices by an exact, case-sensitive type string "A" or "B"; devices of any other
     * type go into neither list. For m 1, an empty A list shows the meiyou_shebei tip; otherwise
     * it highlights button 1 and opens the next screen with only the type A devices. For m 2, an
     * empty B list shows the zhengzai_kaifa tip; otherwise it only highlights button 2.
     */
    private void onGotoSetValue(int m) {
        ArrayList<DeviceInfoCache> listA = new ArrayList<DeviceInfoCache>();
        ArrayList<DeviceInfoCache> listB = new ArrayList<DeviceInfoCache>();
        for (DeviceInfoCache deviceInfoCache : allDeviceList) {
            if (deviceInfoCache.getDeviceType().equals("A")) {
                listA.add(deviceInfoCache);
            } else if (deviceInfoCache.getDeviceType().equals("B")) {
                listB.add(deviceInfoCache);
            }
        }
        if (m == 1) {
            if (listA.size() == 0) {
                XlinkUtils.shortTips(this.getString(R.string.meiyou_shebei));
                return;
            }
            // The highlight is set before the next screen starts, so it is still shown on return.
            selectType(1);
            startActivity(new Intent(this, AllDeviceSetValueTypeAActivity.class).putExtra("ALL_DEVICE", listA));
        } else if (m == 2) {
            if (listB.size() == 0) {
                XlinkUtils.shortTips(this.getString(R.string.zhengzai_kaifa));
                return;
            }
            selectType(2);
        }
    }

    /**
     * Same grey-then-highlight pattern as selectNong. Any m other than 1 or 2 leaves both type
     * buttons grey.
     */
    private void selectType(int m) {
        m_imgType1.setImageResource(R.drawable.img_all_device_set_false);
        m_imgType2.setImageResource(R.drawable.img_all_device_set_false);
        m_tvType1.setTextColor(getResources().getColor(R.color.mo_hui));
        m_tvType2.setTextColor(getResources().getColor(R.color.mo_hui));
        switch (m) {
            case 1:
                m_imgType1.setImageResource(R.drawable.img_all_device_set_true);
                m_tvType1.setTextColor(getResources().getColor(R.color.mo_lv));
                break;
            case 2:
                m_imgType2.setImageResource(R.drawable.img_all_device_set_true);
                m_tvType2.setTextColor(getResources().getColor(R.color.mo_lv));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so no replies are parsed after the screen is
        // gone.
        unregisterReceiver(mBroadcastReceiver);
    }
}
