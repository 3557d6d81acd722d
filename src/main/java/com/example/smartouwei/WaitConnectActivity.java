/*
 * Shows a waiting screen whose circular progress bar advances one step per second while the app
 * tries to connect to a newly configured device through XlinkAgent. Login-result and
 * network-change broadcasts post CONNECT_DEVICE to the handler, unless the phone is still on the
 * device's own hotspot, recognised by "Aromalink_" in the SSID. Connect results arrive through
 * connectDeviceListener or a BROADCAST_DEVICE_STATUE broadcast for the device's MAC; success stops
 * the ticker and shows the result dialog, and failure schedules another attempt one second later.
 * A bar at 100 ends in the failure dialog, and onDestroy clears all queued handler work and
 * unregisters the receiver.
 */
package com.example.smartouwei;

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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.example.smartouwei.base.BaseActivity;
import com.example.smartouwei.view.AreaAddWindowHint;
import com.example.smartouwei.view.AreaAddWindowHintToast;
import com.example.smartouwei.view.CircleProgressBar;
import com.callatix.smasterFitment.data.DeviceInfoCache;

import gicisy.aromehomes.R;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.listener.ConnectDeviceListener;

public class WaitConnectActivity extends BaseActivity {
    private CircleProgressBar circleProgressBar;
    private DeviceInfoCache willConfigDevice;
    private int[] colors = new int[]{R.color.mo_lv, R.color.mo_lv};
    /**
     * Set false only in onDestroy; connectDeviceListener checks it before queuing a retry, so a
     * failure reported after the screen is destroyed schedules no further attempt.
     */
    private boolean isConnecting = true;

    /**
     * The Handler is created during construction on the main thread, so it uses the main looper;
     * it handles two codes, -999 for ticks and CONNECT_DEVICE for connection attempts.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // This check runs before the message code is inspected, so once the bar is full, a
            // tick or a connect request alike ends in the failure dialog instead of another
            // attempt.
            if (circleProgressBar.getNowValue() == 100) {
                handler.removeCallbacks(runnableTime);
                onShowToast(false);
                return;
            }
            if (msg.what == -999) {
                // Each tick adds one, so from 40 the bar reaches 100 after 60 ticks, about a
                // minute, and the next message then triggers the check above.
                int nowValue = circleProgressBar.getNowValue() + 1;
                circleProgressBar.setProgress(nowValue);
            } else if (msg.what == CONNECT_DEVICE) {
                Log.e("WaitConnectActivity", "开始连接设备！！！");
                if (circleProgressBar.getNowValue() < 100) {
                    startConnectDevice();
                } else {
                    Log.e("WaitConnectActivity", "倒计时都结束了，还没查到在线，则提示连接失败了！");
                    handler.removeCallbacks(runnableTime);
                    onShowToast(false);
                }
            }
        }
    };

    /**
     * The runnable reposts itself every 1000 ms, so it keeps ticking until
     * removeCallbacks(runnableTime) runs on success or timeout, or onDestroy clears the handler.
     */
    Runnable runnableTime = new Runnable() {
        @Override
        public void run() {
            //每秒推进一次进度
            handler.sendEmptyMessage(-999);
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waitconnect_device);
        willConfigDevice = (DeviceInfoCache) getIntent().getSerializableExtra("DEVICE");
        initUI();
        reciverBand();
        // Posting with no delay gives the first tick immediately rather than after one second.
        handler.post(runnableTime);
    }

    /**
     * 注册广播
     */
    private void reciverBand() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("onLogin");
        filter.addAction("BROADCAST_DEVICE_STATUE");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // From API 33 the receiver is registered as not exported, so other apps' broadcasts are
        // not delivered while system broadcasts such as CONNECTIVITY_ACTION still are; older
        // versions use the two-argument form.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver, filter);
        }
    }

    //定义广播接收者
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("onLogin")) {                //登录返回
                // A missing STATUS extra yields -1, which is treated like any non-(-2) result and
                // leads to the SSID check and possibly a connect attempt.
                int status = intent.getIntExtra("STATUS", -1);
                if (status == -2) {
                    Log.e("WaitConnectActivity", "登录返回，没有物理网络，所以还不需要连接！");
                } else {
                    Log.e("WaitConnectActivity", "登录返回，只要有物理网络，不管登录成功，或失败，都要连接设备！" + willConfigDevice.getMac());
                    WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    Log.d("wifiInfo", wifiInfo.toString());
                    String ssid = wifiInfo.getSSID();
                    // Build.VERSION_CODES.HONEYCOMB_MR2 is API 13, so from API 14 the surrounding
                    // quotes are stripped; a quoted name such as "Aromalink_X" becomes Aromalink_X
                    // before the hotspot test.
                    if (getAndroidSDKVersion() > Build.VERSION_CODES.HONEYCOMB_MR2) {
                        ssid = ssid.replaceAll("\"", "");    //去除引号
                    }
                    // indexOf >= 0 matches the prefix anywhere in the SSID, not only at the start;
                    // on the hotspot nothing is sent, and the CONNECTIVITY_ACTION that follows
                    // when the phone leaves it triggers the attempt.
                    if(ssid.indexOf(StrWifiName) >= 0) {
                        Log.e("WaitConnectActivity", "当前网络为wifi，ssid=" + ssid +"，连的是设备的热点，则不需要连接，等待热点断开，");
                    }else{
                        handler.sendEmptyMessage(CONNECT_DEVICE);
                    }
                }
            } else if (action.equals("BROADCAST_DEVICE_STATUE")) {        //某个设备状态发生改变了
                String command_device = intent.getStringExtra("command_device");
                XDevice xDevice = (XDevice) intent.getSerializableExtra("xDevice");
                boolean online = intent.getBooleanExtra("BROADCAST_DEVICE_STATUE", false);
                // Only broadcasts whose MAC matches the configured device, ignoring letter case,
                // are acted on; other devices' status changes are dropped.
                if (command_device.equalsIgnoreCase(willConfigDevice.getMac())) {
                    if (online) {
                        Log.e("WaitConnectActivity", "收到广播，设备终于连接成功了！！！Device:" + xDevice.getMacAddress());
                        // Storing the reported XDevice here means the NEW_CONFIG_DEVICE broadcast
                        // sent from the result dialog carries this instance.
                        willConfigDevice.setXDevice(xDevice);
                        onShowToast(true);
                        handler.removeCallbacks(runnableTime);
                    } else {
                        Log.e("WaitConnectActivity", "收到广播，各种原因，设备连接失败了！！！1秒后重新连接，Device:" + xDevice.getMacAddress());
                        handler.sendEmptyMessageDelayed(CONNECT_DEVICE, 1000);
                    }
                }
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {     //观察一下网络连接发生变化的广播。
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                // No active network, or an unavailable one, sends nothing; a non-Wi-Fi network
                // such as mobile data skips the SSID test and goes straight to a connect request.
                if (activeNetInfo != null) {
                    if (activeNetInfo.isAvailable()) {
                        if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {        //当前为wifi网络
                            WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                            String ssid = wifiInfo.getSSID();
                            if (getAndroidSDKVersion() > Build.VERSION_CODES.HONEYCOMB_MR2) {
                                ssid = ssid.replaceAll("\"", "");    //去除引号
                            }
                            Log.e("WaitConnectActivity", "网络监测，当前网络为wifi，ssid=" + ssid);
                            if(ssid.indexOf(StrWifiName) >= 0) {
                                Log.e("WaitConnectActivity", "因为是在配网，如果连接的是设备热点，则不需要自动连接设备！");
                                return ;
                            }
                        }
                        handler.sendEmptyMessage(CONNECT_DEVICE);
                    }
                }
            }
        }
    };

    /**
     * 初始化UI
     */
    private void initUI() {
        circleProgressBar = (CircleProgressBar) findViewById(R.id.circleProgressBar);
        circleProgressBar.setFirstColor(getResources().getColor(R.color.mo_lv));
        circleProgressBar.setColorArray(colors);
        circleProgressBar.setCircleWidth(4);
        // The delete view, the back view and the back key all open the same confirmation; the
        // screen closes only from that dialog's callback.
        findViewById(R.id.tvDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hintRegister(getString(R.string.wenxin_tishi), getString(R.string.queding_jieshu));
            }
        });
        findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hintRegister(getString(R.string.wenxin_tishi), getString(R.string.queding_jieshu));
            }
        });
        // Empty listeners make these views clickable without any action.
        findViewById(R.id.tvTitleName).setOnClickListener(new View.OnClickListener() {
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

    //弹出提示框的方法
    private void hintRegister(String title, String shuoming) {
        // The content passed to refreshListener is ignored; confirming always calls finish, which
        // leads to the cleanup in onDestroy.
        AreaAddWindowHint dialog = new AreaAddWindowHint(this, R.style.dialog_style, title,
                new AreaAddWindowHint.PeriodListener() {
                    @Override
                    public void refreshListener(String content) {
                        finish();
                    }
                }, shuoming);
        dialog.show();
    }

    /**
     * 888 differs from the tick code -999, so handleMessage can tell the two message kinds apart.
     */
    private final int CONNECT_DEVICE = 888;        //连接设备
    private AreaAddWindowHintToast resultDialog = null;
    private String StrWifiName = "Aromalink_";        //设备热点名称前缀

    /**
     * 连接结束后，提示并跳转
     *
     * @param isResult 是否连接成功
     */
    public void onShowToast(final boolean isResult) {
        // The dialog is built once and reused, so when both the listener and a broadcast report
        // success it is shown at most once; its listener keeps the isResult of the first call that
        // created it.
        if (resultDialog == null) {
            resultDialog = new AreaAddWindowHintToast(this, R.style.dialog_style,
                    new AreaAddWindowHintToast.PeriodListener() {
                        @Override
                        public void refreshListener() {
                            if (isResult) {        //连接成功了，要返回设备列表界面。
                                // The device is broadcast before finish and the list-navigation
                                // broadcast follows, so receivers get the configured device before
                                // being told to show the list.
                                sendBroadcast(new Intent("NEW_CONFIG_DEVICE").putExtra("DEVICE", willConfigDevice));
                                finish();            //结束本界面
                                sendBroadcast(new Intent("GOTO_DEVICE_LIST"));        //通知跳转到设备列表
                            } else {            //连接失败了，就只把本界面关闭了
                                finish();
                            }
                        }
                    }, isResult);
            // Not cancelable, so the dialog can only be closed through refreshListener, which
            // always finishes the screen.
            resultDialog.setCancelable(false);
        }
        if (!resultDialog.isShowing()) {
            resultDialog.show();
        }
    }

    /**
     * 拦截返回键事件
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN opens the confirmation, so one press opens one rather than one for
        // down and one for up. Neither goes on, so the screen stays until the user confirms.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            hintRegister(getString(R.string.wenxin_tishi), getString(R.string.queding_jieshu));
        }
        // Back is consumed for both down and up, so the key never reaches super; every other key
        // is dispatched normally.
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.dispatchKeyEvent(event);
    }

    /**
     * 连接设备
     */
    private void startConnectDevice() {
        int n = 0;
        // The SDK's return codes are only logged; the real outcome of the attempt arrives
        // asynchronously in connectDeviceListener.
        n = XlinkAgent.getInstance().initDevice( willConfigDevice.getXDevice());
        Log.e("WaitConnectActivity", "初始化设备接口，调用结果：n = " + n);
        Log.e("WaitConnectActivity", "xDevice=" + XlinkAgent.deviceToJson(willConfigDevice.getXDevice()).toString());
        int ret = 0;
        // The 8888 passed here is the same value the listener later writes into the device's auth
        // key.
        ret = XlinkAgent.getInstance().connectDevice( willConfigDevice.getXDevice(), 8888, connectDeviceListener);
        Log.e("WaitConnectActivity", "连接设备接口，调用结果：ret = " + ret);
    }

    private ConnectDeviceListener connectDeviceListener = new ConnectDeviceListener() {
        @Override
        public void onConnectDevice(XDevice xDevice, int i) {
            Log.e("WaitConnectActivity", "设备连接，Device:" + xDevice.getMacAddress() + "result=" + i);
            int version = xDevice.getVersion();
            String tempPwd = "";
            // Version 1 devices use the auth key, others the access key turned into text by string
            // concatenation.
            if (version == 1) {
                tempPwd = xDevice.getAuthkey();
            } else {
                tempPwd = xDevice.getAccessKey() + "";
            }
            Intent intent = new Intent("BROADCAST_DEVICE_STATUE");
            intent.putExtra("command_device", xDevice.getMacAddress());
            intent.putExtra("xDevice", xDevice);
            intent.putExtra("device_pwd", tempPwd);

            // tempPwd was read before this overwrite, so the intent extra keeps the key the device
            // reported, not 8888.
            xDevice.setAuthkey("8888");
            // Result codes 0, 13 and 1 all count as success; any other code is a failure and
            // causes a retry while the screen is alive.
            if (i == 0 || i == 13 || i == 1)     //这几种结果都当作连接成功处理
            {
                Log.e("WaitConnectActivity", "设备终于连接成功了！！！Device:" + xDevice.getMacAddress());
                willConfigDevice.setXDevice(xDevice);
                onShowToast(true);
                handler.removeCallbacks(runnableTime);
            }else{//连接设备失败了
                if (isConnecting) {
                    Log.e("WaitConnectActivity", "各种原因，设备连接失败了！！！1秒后重新连接，Device:" + xDevice.getMacAddress());
                    handler.sendEmptyMessageDelayed(CONNECT_DEVICE, 1000);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag stops the listener from posting retries to the handler after
        // destruction.
        if (isConnecting) {
            isConnecting = false;
        }
        // The ticker, the queued connect retries and the receiver are all removed here, so no
        // callbacks reach the destroyed screen. The unregister call pairs with the registration
        // in onCreate.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Parses the string SDK field; if parsing fails it returns 0, which fails the API 13
     * comparison, so SSIDs would keep their quotes.
     */
    private int getAndroidSDKVersion() {
        int version = 0;
        try {
            version = Integer.valueOf(android.os.Build.VERSION.SDK);
        } catch (NumberFormatException e) {
        }
        return version;
    }

}
