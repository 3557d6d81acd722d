/*
 * Runs the wait screen shown while the app joins a device over its access point, with a 100-step
 * progress ring that serves as the timeout. onCreate registers for device reply broadcasts, starts
 * a one-second timer and asks the Xlink agent to connect. A failed connect is retried through the
 * handler while time remains. A successful connect subscribes, then sends the time and a query
 * string through MainActivity. The reply broadcast is parsed for the device password and name, and
 * the page moves on to DeviceControlActivity once the password matches a fixed value, the stored
 * record or what the user types.
 */
package com.example.smartouwei;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.example.smartouwei.base.BaseActivity;
import com.example.smartouwei.service.ControlService;
import com.example.smartouwei.view.AreaAddWindowHint;
import com.example.smartouwei.view.AreaAddWindowHintToast;
import com.example.smartouwei.view.CircleProgressBar;
import com.example.smartouwei.view.SetValueAreaAddWindow;
import com.callatix.smasterFitment.data.CreateControlDevice;
import com.callatix.smasterFitment.data.DeviceInfoCache;
import com.callatix.smasterFitment.db.DAO.DeviceInfoDao;
import com.callatix.smasterFitment.utl.NetworkUtils;
import com.callatix.smasterFitment.utl.XlinkUtils;

import gicisy.aromehomes.R;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.listener.ConnectDeviceListener;

import java.io.UnsupportedEncodingException;

public class WaitConnectForAPActivity extends BaseActivity {
    /**
     * Both entries are the same colour, so the ring is drawn in one colour.
     */
    private int[] colors = { R.color.mo_lv, R.color.mo_lv };
    private CircleProgressBar circleProgressBar;
    /**
     * Only onDestroy clears this; the connect callback checks it before it schedules a retry.
     */
    private boolean isConnecting = true; // 页面销毁后不再重连

    // 倒计时
    Runnable runnableTime = new Runnable() {
        @Override
        public void run() {
            // Each tick adds one to the ring, so reaching 100 takes about 100 seconds unless the
            // timer is removed first.
            handler.sendEmptyMessage(-999);
            handler.postDelayed(this, 1000);
        }
    };

    private final int CONNECT_DEVICE = 888;
    private final int CHECK_PWD = 111;
    private DeviceInfoCache willConfigDevice;
    /**
     * Built with no looper argument, so it uses the looper of the thread that creates the activity
     * and handles the ring, dialogs and retries on that thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // This check runs before the message type is read, so once the ring is at 100 a retry
            // or password-prompt message also ends in the failure dialog.
            if (circleProgressBar.getNowValue() == 100) {
                handler.removeCallbacks(runnableTime);
                onShowToast(false);
                return;
            }
            if (msg.what == -999) {
                int pro = circleProgressBar.getNowValue() + 1;
                circleProgressBar.setProgress(pro);
            } else if (msg.what == CONNECT_DEVICE) {
                Log.e("WaitConnectForAPActivity", "开始连接设备！！！");
                // A retry is made only while the countdown has time left.
                if (circleProgressBar.getNowValue() < 100)
                    startConnectDevice();
                else {
                    Log.e("WaitConnectForAPActivity", "倒计时都结束了，还没查到在线，则提示连接失败了！");
                    handler.removeCallbacks(runnableTime);
                    onShowToast(false);
                }
            } else if (msg.what == CHECK_PWD)
                checkCtrPwd();
        }
    };

    private AreaAddWindowHintToast resultDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waitconnect_device);
        // Every later step reads this device, so the starting intent must carry it under "DEVICE".
        willConfigDevice = (DeviceInfoCache) (getIntent()
                .getSerializableExtra("DEVICE"));
        initUI();
        // The receiver is registered before the first connect so a fast reply is not missed; the
        // timer starts next and the first attempt is made at once.
        reciverBand();
        handler.post(runnableTime);
        startConnectDevice();
    }

    // 注册广播
    private void reciverBand() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROADCAST_RECVPIPE_LAN");
        intentFilter.addAction("BROADCAST_RECVPIPE");
        mContext.registerReceiver(mBroadcastReceiver, intentFilter);
    }

    private void initUI() {
        circleProgressBar = (CircleProgressBar) findViewById(R.id.circleProgressBar);
        circleProgressBar.setFirstColor(getResources()
                .getColor(R.color.mo_lv));
        circleProgressBar.setColorArray(colors);
        circleProgressBar.setCircleWidth(4);

        // The delete button, the back area and the back key all open the same confirmation dialog,
        // and confirming it closes the page.
        findViewById(R.id.tvDelete).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hintRegister(
                                getString(R.string.wenxin_tishi),
                                getString(R.string.queding_jieshu));
                    }
                });
        findViewById(R.id.llBack).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hintRegister(
                                getString(R.string.wenxin_tishi),
                                getString(R.string.queding_jieshu));
                    }
                });
        findViewById(R.id.tvTitleName).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
        circleProgressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * The text passed to the callback is ignored; any confirmation closes the page.
     */
    class FinishClickListener implements
            AreaAddWindowHint.PeriodListener {
        @Override
        public void refreshListener(String content) {
            WaitConnectForAPActivity.this.finish();
        }
    }

    private void hintRegister(String strTitle, String strMessage) {
        AreaAddWindowHint hint = new AreaAddWindowHint(this,
                R.style.dialog_style, strTitle, new FinishClickListener(),
                strMessage);
        hint.show();
    }

    class ResultClickListener implements
            AreaAddWindowHintToast.PeriodListener {
        private boolean isResult = false;

        /**
         * True sends the query string to the device again through MainActivity; false closes the
         * page.
         */
        public ResultClickListener(boolean isResult) {
            this.isResult = isResult;
        }

        @Override
        public void refreshListener() {
            if (isResult) {
                MainActivity.getSelf().sendData(willConfigDevice,
                        "a5aaac535201c5ccca");
            } else {
                WaitConnectForAPActivity.this.finish();
            }
        }
    }

    // 成功或失败弹窗
    public void onShowToast(boolean isResult) {
        // The dialog is built only on the first call, so its listener keeps the isResult of that
        // call and later calls only show it again.
        if (null == resultDialog) {
            resultDialog = new AreaAddWindowHintToast(this,
                    R.style.dialog_style, new ResultClickListener(isResult),
                    isResult);
            resultDialog.setCancelable(false);
        }
        if (!resultDialog.isShowing()) {
            resultDialog.show();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The prompt opens on key-down only, so one press of the back key shows one dialog.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            hintRegister(getString(R.string.wenxin_tishi),
                    getString(R.string.queding_jieshu));

        }
        // Back is consumed for both key-down and key-up, so the system never closes the page
        // directly; other keys go to the default handling.
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.dispatchKeyEvent(event);
    }

    /**
     * 开始连接设备
     */
    private void startConnectDevice() {
        int ret = 0;
        // 初始化
        ret = XlinkAgent.getInstance().initDevice(
                willConfigDevice.getXDevice());
        Log.e("WaitConnectForAPActivity", "初始化设备接口，调用结果：n = " + ret);
        Log.e("WaitConnectForAPActivity", "xDevice="
                + XlinkAgent.deviceToJson(willConfigDevice.getXDevice())
                .toString());

        // 连接设备，
        ret = XlinkAgent.getInstance().connectDevice(
                willConfigDevice.getXDevice(), 8888,
                connectDeviceListener);
        Log.e("WaitConnectForAPActivity", "连接设备接口，调用结果：ret = " + ret);

    }

    /**
     * 连接设备回调
     */
    private ConnectDeviceListener connectDeviceListener = new ConnectDeviceListener() {

        @Override
        public void onConnectDevice(XDevice xDevice, int ret) {
            Log.e("WaitConnectForAPActivity", "设备连接，Device:"
                    + xDevice.getMacAddress() + "result=" + ret);
            String connectTag;

            // Version 1 devices use the auth key as the tag; others use the access key. The tag
            // must be numeric because it is parsed as an int for subscribeDevice.
            if (xDevice.getVersion() == 1) {
                connectTag = xDevice.getAuthkey();
            } else {
                connectTag = "" + xDevice.getAccessKey();
            }

            Intent mIntent = new Intent("BROADCAST_DEVICE_STATUE");
            mIntent.putExtra("command_device", xDevice.getMacAddress());
            mIntent.putExtra("xDevice", xDevice);
            mIntent.putExtra("device_pwd", connectTag);
            // The auth key is overwritten only after connectTag has been read, because version 1
            // devices take their tag from that same field.
            xDevice.setAuthkey("8888");
            // The codes 0, 13 and 1 are all treated as a connection; any other code leads to a
            // retry.
            if (ret == 0 || ret == 13 || ret == 1) {
                Log.e("WaitConnectForAPActivity", "设备终于连接成功了！！！Device:"
                        + xDevice.getMacAddress());
                // The connected device replaces the stored one, and removing the timer freezes the
                // ring below 100 so the 100 check no longer fires.
                willConfigDevice.setXDevice(xDevice);
                handler.removeCallbacks(runnableTime);
                // 发送指令，监听返回信息
                XlinkAgent.getInstance().sendProbe(xDevice);
                // 开始与设备发送信息
                XlinkAgent.getInstance().subscribeDevice(xDevice,
                        Integer.parseInt(connectTag), null);
                // 开始发送信息
                String strTime = CreateControlDevice
                        .setNowTime(mContext);
                // The time is sent before the query, and the device's answer comes back as a
                // broadcast that dataAnalysis handles.
                MainActivity.getSelf().sendData(willConfigDevice, strTime);
                //查询密码
                MainActivity.getSelf().sendData(willConfigDevice, "a5aaac535201c5ccca");

            } else {
                if (isConnecting) {
                    Log.e("WaitConnectForAPActivity",
                            "各种原因，设备连接失败了！！！1秒后重新连接，Device:"
                                    + xDevice.getMacAddress());
                    // The retry goes through the handler as CONNECT_DEVICE so that it meets the
                    // countdown check before connecting again.
                    handler.sendEmptyMessageDelayed(CONNECT_DEVICE, 1000);
                }
            }
        }
    };

    /**
     * 收到设备回应后
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both actions are handled the same way, and only replies whose MAC matches the device
            // on this page, ignoring case, are parsed.
            if (action.equals("BROADCAST_RECVPIPE_LAN")) {
                XDevice mTcpxDevice = (XDevice) intent
                        .getSerializableExtra("RESULT_XDEVICE");
                if (mTcpxDevice.getMacAddress().equalsIgnoreCase(
                        willConfigDevice.getMac())) {
                    String recvData = intent
                            .getStringExtra("RESULT_DATA");
                    dataAnalysis(mTcpxDevice.getMacAddress(), recvData);
                }
            } else if (action.equals("BROADCAST_RECVPIPE")) {
                XDevice mTcpxDevice = (XDevice) intent
                        .getSerializableExtra("RESULT_XDEVICE");
                if (mTcpxDevice.getMacAddress().equalsIgnoreCase(
                        willConfigDevice.getMac())) {
                    String recvData = intent
                            .getStringExtra("RESULT_DATA");
                    dataAnalysis(mTcpxDevice.getMacAddress(), recvData);
                }
            }

        }
    };

    /**
     * Reads data as a hex string: characters 8 to 10 are the type and 10 to 12 the subtype; only
     * type 52 with subtype 01 is handled. For that reply, characters 14 to 22 hold four password
     * bytes, and the name runs from 22 up to the first "c5ccca", which must be present or
     * substring throws.
     */
    private void dataAnalysis(String mac, String data) {
        String type = data.substring(8, 10);
        String subtype = data.substring(10, 12);
        data.substring(12, data.indexOf("c5ccca"));
        if (type.equalsIgnoreCase("52")
                && subtype.equalsIgnoreCase("01")) {
            String rebackType = data.substring(12, 14);
            String rebackPassword = data.substring(14, 22);
            String rebackName = data.substring(22, data.indexOf("c5ccca"));

            int pwdByte1 = Integer.parseInt(rebackPassword.substring(0, 2), 16);
            int pwdByte2 = Integer.parseInt(rebackPassword.substring(2, 4), 16);
            int pwdByte3 = Integer.parseInt(rebackPassword.substring(4, 6), 16);
            int pwdByte4 = Integer.parseInt(rebackPassword.substring(6), 16);

            // Each byte becomes its decimal value and the values are joined with no separator, for
            // example "0a141e28" gives 10, 20, 30 and 40, so "10203040".
            String pwd = "" + pwdByte1 + pwdByte2 + pwdByte3 + pwdByte4;
            NetworkUtils.convertHexToString(rebackType);
            String deviceName = "";
            try {
                // The name bytes are decoded as UTF-8; if that fails the name stays empty and is
                // still stored on the device.
                deviceName = new String(
                        NetworkUtils.hexStringToBytes(rebackName),
                        "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            strCtrPwd = pwd;
            willConfigDevice.setName(deviceName);
            // This fixed value skips both the saved-record check and the password prompt.
            if (strCtrPwd.equalsIgnoreCase("42424242")) {
                willConfigDevice.setPwd("42424242");
                // The page opens the control screen and closes only when that screen is not
                // already in front; otherwise it stays open.
                if (!XlinkUtils.isForeground(mContext,
                        "com.example.smartouwei.DeviceControlActivity")) {
                    WaitConnectForAPActivity.this.startActivity(new Intent(
                            mContext, DeviceControlActivity.class)
                            .putExtra("DEVICE", willConfigDevice)
                            .putExtra("AP_CONFIG", true)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                }
            } else {
                // The saved record is looked up by MAC and the current user's email; with no
                // record, or a stored password that differs, the user is asked to type it.
                DeviceInfoDao infoDao = new DeviceInfoDao(mContext);
                DeviceInfoCache cache = infoDao.featchDeviceByID(
                        willConfigDevice.getMac(), ControlService.userEmail);
                if (cache != null) {
                    if (cache.getPwd().equalsIgnoreCase(strCtrPwd)) {
                        willConfigDevice.setPwd(strCtrPwd);
                        if (!XlinkUtils.isForeground(mContext,
                                "com.example.smartouwei.DeviceControlActivity")) {
                            WaitConnectForAPActivity.this.startActivity(new Intent(
                                    mContext, DeviceControlActivity.class)
                                    .putExtra("DEVICE", willConfigDevice).putExtra("AP_CONFIG", true)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            finish();
                        }
                    } else {
                        checkCtrPwd();
                    }
                } else {
                    checkCtrPwd();
                }


            }

        }
    }
    /**
     * Holds the password decoded from the latest reply; the prompt compares typed input against
     * it, ignoring case.
     */
    private String strCtrPwd = "";
    private SetValueAreaAddWindow checkPwdDialog = null;
    private void checkCtrPwd() {
        // The dialog is built once and shown again after each wrong entry.
        if (checkPwdDialog == null) {
            checkPwdDialog = new SetValueAreaAddWindow(this, R.style.Dialogstyle,
                    mContext.getString(R.string.yanzheng_mima),
                    mContext.getString(R.string.shuru_shebei_mima),
                    new SetValueAreaAddWindow.PeriodListener() {// 确定
                        @Override
                        public void refreshListener(String str) {
                            if (str.equalsIgnoreCase(strCtrPwd)) {
                                willConfigDevice.setPwd(strCtrPwd);
                                if (!XlinkUtils.isForeground(mContext,
                                        "com.example.smartouwei.DeviceControlActivity")) {
                                    WaitConnectForAPActivity.this.startActivity(new Intent(
                                            mContext, DeviceControlActivity.class)
                                            .putExtra("DEVICE", willConfigDevice).putExtra("AP_CONFIG", true)
                                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                    finish();
                                }
                            } else {
                                XlinkUtils.shortTips(mContext.getString(R.string.password_error));
                                // The prompt comes back after 500 ms through CHECK_PWD, so it is
                                // subject to the countdown check in handleMessage.
                                handler.sendEmptyMessageDelayed(CHECK_PWD, 500);
                            }
                        }

                        // 取消
                        @Override
                        public void cancelListener() {
                            // Cancelling the prompt closes the page without a device change.
                            WaitConnectForAPActivity.this.finish();
                        }
                    }, "", false, true);
        }
        checkPwdDialog.setCancelable(false);
        if (!checkPwdDialog.isShowing())
            checkPwdDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag stops a connect callback that arrives late from scheduling another
        // retry.
        if (isConnecting) {
            isConnecting = false;
        }
        // The receiver is unregistered and the timer and queued messages removed here so none
        // runs against a destroyed page.
        unregisterReceiver(mBroadcastReceiver);
        handler.removeCallbacksAndMessages(null);
    }

    private int getAndroidSDKVersion() {
        int version = 0;
        try {
            // Parses the string form of the SDK level and returns 0 when it is not a number.
            version = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {

        }
        return version;
    }
}
