/*
 * Shows and controls one networked device. It reads the device's state through a chain of request
 * and reply steps, draws power, diffuser, oil level, concentration, clock and a work/pause
 * countdown, and sends control frames when the user taps or edits settings. Replies arrive as
 * broadcasts on a LAN channel and a remote channel; the first frame from this device picks one
 * channel and unregisters the other. Each frame is split into type, key and data and passed to
 * DataAnalysisHelper with one of two listeners: one for read replies and one for frames the device
 * pushes on its own. The read chain is driven by strNowType, which names the key the next reply
 * must carry, and by a one-second poller that resends strNowData until the awaited reply stops it.
 * When the app comes back on the device's own hotspot, it scans the LAN, connects through the
 * xlink SDK and restarts the chain against the device it finds.
 */
package com.example.smartouwei;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.smartouwei.base.BaseActivity;
import com.example.smartouwei.view.ArcProgress;
import com.example.smartouwei.view.AreaAddWindowHint;
import com.example.smartouwei.view.LoadingDialog;
import com.example.smartouwei.view.SetDanPinLvWindowDialog;
import com.example.smartouwei.view.SetNongDuWindowDialog;
import com.example.smartouwei.view.SetValueAreaAddWindow;
import com.example.smartouwei.view.SetWorkWindowDialog;
import com.example.smartouwei.view.WaveProgressView;
import com.callatix.smasterFitment.data.CreateControlDevice;
import com.callatix.smasterFitment.data.DataAnalysisHelper;
import com.callatix.smasterFitment.data.DeviceInfoCache;
import com.callatix.smasterFitment.data.DeviceState;
import com.callatix.smasterFitment.http.HttpManage;
import com.callatix.smasterFitment.utl.BaseVolume;
import com.callatix.smasterFitment.utl.NetworkUtils;
import com.callatix.smasterFitment.utl.PinYin;
import com.callatix.smasterFitment.utl.XlinkUtils;

import gicisy.aromehomes.R;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.listener.ConnectDeviceListener;
import io.xlink.wifi.sdk.listener.ScanDeviceListener;

import java.util.Map;

import org.apache.http.Header;

/**
 * Implements View.OnClickListener so that the back, tile, power and name views share the single
 * onClick switch below.
 */
public class DeviceControlActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = "DeviceControlActivity";
    /**
     * Spinner for the LAN search. onResume shows it, and it is dismissed either by the scan
     * listener when the found MAC equals the current one, or by the connect callback for any
     * result.
     */
    private LoadingDialog loading;
    /**
     * Device being controlled. It comes from the DEVICE intent extra and must be non-null, because
     * onCreate reads its MAC at once. A LAN connect replaces it with a new cache that holds only
     * the XDevice and the MAC; the 01 read reply then fills in name, password and type.
     */
    private DeviceInfoCache nowDevice;
    /**
     * Last state parsed by either listener. It stays null until the first reply arrives, and until
     * then every control tap in onClick does nothing.
     */
    private DeviceState deviceState;
    /**
     * Bound to the MAC of the intent's device in onCreate. It keeps that binding even after a LAN
     * connect replaces nowDevice.
     */
    private DataAnalysisHelper dataAnalysisHelper;
    private TextView m_tvDiZhi;
    private TextView m_tvName;
    private TextView m_tvNowHOUR;
    private TextView m_tvWorkTime;
    private TextView m_tvPauseTime;
    private TextView m_tvNongValue;
    private TextView m_tvTime;
    private ImageView m_imgOne;
    private ImageView m_imgTwo;
    private ImageView m_imgProgressBg;
    private RelativeLayout m_rlProgressBg;
    private ImageView m_imgOnOff;
    private ImageView m_imgNong;
    private ArcProgress newArcProgress;

    /**
     * Set by the countdown runnables on their first tick and never cleared by them. The read
     * listener starts a countdown only while its flag is false. Only the push listener's 08-off
     * and 09 branches clear the flags.
     */
    private boolean isWorkTimeRunning;
    private boolean isPauseTimeRunning;
    /**
     * LAN acknowledgement guards. A dialog submit clears the flag, and the first 57
     * acknowledgement with the matching key sets it again. Any further acknowledgements of the
     * same submit therefore show no second toast.
     */
    private boolean isShowWorkTime;
    private boolean isShowSetNong;
    private boolean isShowPinLv;

    /**
     * Last low oil value that raised the hint dialog. The start value of -1 makes the first low
     * reading differ, so the hint always shows once; the same value again only keeps the open
     * dialog.
     */
    private int oldJingYouProgress = -1;
    /**
     * Test slider that drives both the wave view and the arc by hand; see its listener in initUI.
     */
    private SeekBar seekBarTest;
    private ImageView m_imgThree;
    private ImageView m_imgFour;
    private ImageView m_imgKuoSan;
    private WaveProgressView wpv_git;
    /**
     * Key of the read reply the chain is waiting for. The read listener acts on keys 01, 03, 04,
     * 07, 08, 09 and 0a only while this matches; each step then sets the next key or clears it to
     * end the chain. The 57/01 name acknowledgement counts as success only while this is 01.
     */
    private String strNowType = "";
    /**
     * Request frame that the poller in ReadDataTime resends. It is set only through StartSendData,
     * so the poller and the direct send always carry the same frame.
     */
    private String strNowData = "";
    /**
     * Read from the AP_CONFIG extra. When true, the remote receiver is never registered, the title
     * gets an "(AP)" suffix and tapping the title offers to switch devices.
     */
    private boolean IS_AP_CONFIG = false;
    /**
     * Lets onResume skip the resume that directly follows onCreate, so the LAN search runs only
     * when the user comes back to the screen.
     */
    private boolean IS_FIRST_SHOW = true;
    /**
     * Channel chosen by the first frame from this device: -1 undecided, 0 LAN, 1 remote. Once it
     * is set, the other receiver is unregistered and ignores frames for this MAC.
     */
    private int IS_LAN_OR_WAN = -1;

    private TextView m_tvOne,m_tvTwo,m_tvThree,m_tvFour;

    /***************局域网连接设备用到的参数信息***********************/
    private final int FIND_DEVICE = 111;
    /**
     * Device found by the LAN scan. Null means the search is still running, and that keeps
     * findHandler polling.
     */
    private XDevice LanXDevice = null;
    /**
     * Rescans the LAN every 500 ms until a scan result sets LanXDevice. onResume clears the field
     * and sends the first message; onDestroy removes any pending one. Its what value of 111 equals
     * update_work_time, but the two Handlers dispatch their messages separately.
     */
    Handler findHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == FIND_DEVICE) {
                // Checked on each tick, so the first scan hit ends the loop without an explicit
                // stop.
                if (LanXDevice == null) {
                    findDevice();
                    sendEmptyMessageDelayed(FIND_DEVICE, 500);
                }
            }
        }
    };
    /**
     * Receives LAN scan results. Setting LanXDevice here is what stops findHandler's polling,
     * whichever branch follows.
     */
    ScanDeviceListener scanListener = new ScanDeviceListener() {

        @Override
        public void onGotDeviceByScan(XDevice device) {
            String deviceJson = XlinkAgent.deviceToJson(device).toString();
            Log.e(TAG, "找到设备：" + deviceJson);
            LanXDevice = device;
            // Connects on port 8888 only when the found MAC differs from the device already shown.
            // When it matches, the current connection is kept and only the spinner is closed.
            if (!LanXDevice.getMacAddress().equalsIgnoreCase(nowDevice.getMac())) {
                XlinkAgent.getInstance().initDevice(LanXDevice);
                XlinkAgent.getInstance().connectDevice(LanXDevice, 8888, connectDeviceListener);
            } else {
                Log.e(TAG, "和当前设备一致，则不需要重新获取！");
                loading.dismiss();
            }
        }
    };
    /**
     * Handles the result of connectDevice. On success it replaces nowDevice and restarts the read
     * chain for the newly connected device.
     */
    private ConnectDeviceListener connectDeviceListener =
            new ConnectDeviceListener() {
                @Override
                public void onConnectDevice(XDevice xDevice, int result) {
                    // Dismissed before the result is checked, so a failed connect also ends the
                    // spinner, with no message.
                    loading.dismiss();
                    LanXDevice = xDevice;
                    String deviceJson = XlinkAgent.deviceToJson(xDevice).toString();
                    boolean isLAN = xDevice.isLAN();
                    Log.e(TAG, "设备连接，Device:" + deviceJson + "result=" + result);
                    // The key is read before the authkey is overwritten below. Version-1
                    // devices use the authkey, others the numeric access key as text.
                    // Integer.parseInt on subscribe needs this text to be numeric.
                    String accessKey = (xDevice.getVersion() == 1) ? xDevice.getAuthkey() : xDevice.getAccessKey() + "";
                    int accessKey1 = xDevice.getAccessKey();
                    String authKey = xDevice.getAuthkey();
                    // Changes the authkey on the XDevice object itself after both keys have been
                    // read into locals; the subscribe below still uses the value read before this
                    // line.
                    xDevice.setAuthkey("8888");

                    // Only result 0 is acted on. Every other result leaves nowDevice, the
                    // receivers and the poller unchanged.
                    switch (result) {
                        case 0:
                            String string = XlinkAgent.deviceToJson(xDevice).toString();
                            // The probe is sent before the subscribe, both on the same XDevice
                            // whose authkey was just replaced.
                            XlinkAgent.getInstance().sendProbe(xDevice);
                            XlinkAgent.getInstance().subscribeDevice(xDevice, Integer.parseInt(accessKey), null);
                            // The new cache holds only the XDevice and the MAC. Name, password and
                            // type are copied in when the 01 read reply arrives through
                            // readUpdateStateListener.
                            DeviceInfoCache de = new DeviceInfoCache();
                            de.setXDevice(LanXDevice);
                            de.setMac(LanXDevice.getMacAddress());
                            nowDevice = de;
                            // Sets the awaited key to 01 before the request goes out, so the reply
                            // is matched by the read listener, which then moves the chain on to
                            // the full 0a read.
                            strNowType = "01";
                            StartSendData("a5aaac535201c5ccca");
                            // StartSendData has already restarted the poller. This call restarts
                            // it once more, and the tick count begins again at -1.
                            ReadDataTime(true);
                            break;
                        default:
                            break;
                    }
                }
            };
    /*****************************************************/

    int readTime = -1;
    /**
     * Single polling runnable. It is created on the first start and reused afterwards; it reposts
     * itself every second until removed.
     */
    Runnable readData = null;
    /**
     * Starts, restarts or stops the poller, which sends strNowData on every third one-second tick.
     * It is stopped by the 09 and 0a read branches and by onDestroy; StartSendData restarts it
     * with a new frame.
     */
    public void ReadDataTime(boolean isStart){
        if(isStart){
            // On the first start, readTime begins at 0, so the immediate first tick already sends
            // the frame.
            if(readData == null){
                readTime = 0;
                readData = new Runnable() {
                    @Override
                    public void run() {
                        // readTime 0, 3, 6 and so on send. Restarting at -1 gives -1 % 3 = -1 in
                        // Java, so the first tick is silent and the next send comes one second
                        // later, at 0.
                        if(readTime % 3 == 0){
                            Log.e("OneActivity", "定时查询！！！！");
                            MainActivity.getSelf().sendData(nowDevice, strNowData);
                        }
                        readTime++;
                        // Reposts unconditionally on the activity's handler; only removeCallbacks
                        // ends the loop.
                        handler.postDelayed(this, 1000);
                    }
                };
                handler.post(readData);
            }else{
                // Removing the pending post before posting again keeps exactly one copy of the
                // runnable queued, not two.
                handler.removeCallbacks(readData);
                readTime = -1;
                handler.post(readData);
            }
        }else{
            Log.e("OneActivity", "关闭定时！！！！");
            // Stopping only removes the queued post. The runnable object and its readTime stay, so
            // a later start takes the restart path.
            handler.removeCallbacks(readData);
        }
    }

    /**
     * Switches the poller to a new request and sends it once at once. On the first call the fresh
     * runnable also sends on its first tick, so the frame goes out twice back to back; later calls
     * restart at -1 and repeat one second after the direct send, then every three seconds.
     */
    private void StartSendData(String data){
        strNowData = data;
        // Stopping before starting forces the restart path, so the counter resets even while the
        // poller is already running.
        ReadDataTime(false);
        ReadDataTime(true);
        MainActivity.getSelf().sendData(nowDevice, strNowData);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_control);
        Log.e("onCreate", "创建：" + getActivityName());
        loading = new LoadingDialog(this, R.style.LoadingDialogStyle);
        IS_AP_CONFIG = getIntent().getBooleanExtra("AP_CONFIG", false);
        nowDevice = (DeviceInfoCache) getIntent().getSerializableExtra("DEVICE");
        // The helper is bound to the MAC at creation; later replacements of nowDevice do not
        // rebind it.
        dataAnalysisHelper = new DataAnalysisHelper(nowDevice.getMac(), DeviceControlActivity.this);
        //用于监听局域网的返回数据！
        IntentFilter lanFilter = new IntentFilter();
        lanFilter.addAction("BROADCAST_RECVPIPE_LAN");
        // The LAN receiver is always registered. In AP mode it is the only source of replies.
        registerAppReceiver(mBroadcastReceiverLan, lanFilter);
        // Remote replies are only listened for outside AP mode, so in AP mode IS_LAN_OR_WAN can
        // only become 0.
        if(!IS_AP_CONFIG){
            //用于监听外网返回的数据！
            IntentFilter wanFilter = new IntentFilter();
            wanFilter.addAction("BROADCAST_RECVPIPE");
            registerAppReceiver(mBroadcastReceiverWan, wanFilter);
        }
        // initUI must run before the location request, because its callbacks write to m_tvDiZhi,
        // which initUI looks up.
        initUI();
        // Also needs nowDevice to carry an XDevice, since its id is read at once.
        getLocationByDeviceID();//获取设备所在地址！
    }

    /**
     * Registers a receiver for this app's broadcasts in a way that works on all API levels.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // The overload with a flag and RECEIVER_NOT_EXPORTED exist from API 33. With the flag,
        // broadcasts from other apps are not delivered to these receivers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Asks the HTTP service for the device's location by product and device id, and overwrites the
     * address shown by initUI with the city.
     */
    public void getLocationByDeviceID() {
        HttpManage.getInstance().getDeviceLocation(BaseVolume.PRODUCTID, nowDevice.getXDevice().getDeviceId(), new HttpManage.ResultCallback<Map<String, String>>() {
            @Override
            public void onError(Header[] headers, HttpManage.Error error) {
                Log.e(TAG, "onError: 设备位置信息，接口调用失败！"+error.getMsg());
                // A failed request replaces the address taken from MainActivity with "--".
                m_tvDiZhi.setText("--");
            }

            @Override
            public void onSuccess(int code, Map<String, String> map) {
                Log.e(TAG, "onSuccess: 设备位置信息，接口调用结果！code："+code);
                String device_id = map.get("device_id");// 设备id
                String lon = map.get("lon");// 经度
                String lat = map.get("lat");// 纬度
                String update_time = map.get("update_time");// 获取位置的时间戳
                String country = map.get("country");// 国家
                String province = map.get("province");// 省份
                String city = map.get("city");// 城市
                String district = map.get("district");// 区域名称
                // A null or empty city leaves the address that initUI already shows.
                if(city != null && !city.equalsIgnoreCase("")){
                    // Outside a Chinese locale, a Chinese city name is shown as pinyin after the 市
                    // character is removed. The same conversion is used for the default address in
                    // initUI.
                    if(!NetworkUtils.isZh(DeviceControlActivity.this)){
                        if(NetworkUtils.isContainChinese(city)){
                            city = PinYin.getPinYin(city.replace("市",""));
                        }
                    }
                    m_tvDiZhi.setText(city);//地址显示出来！
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume follows onCreate, where the full read is already started from the
        // layout listener, so it returns early.
        if(IS_FIRST_SHOW){
            IS_FIRST_SHOW = false;
            return;
        }
        /******读取当前连接的Wifi********/
        WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
        // The SSID of the current Wi-Fi connection decides whether a LAN search is worth running.
        WifiInfo wifiInfo = wm.getConnectionInfo();
        Log.d("wifiInfo", wifiInfo.toString());
        String ssid = wifiInfo.getSSID();
        // getAndroidSDKVersion returns 0 if the SDK string is not a number, and then the quotes
        // are kept. Because indexOf below searches anywhere in the text, a quoted name still
        // matches.
        if (getAndroidSDKVersion() > Build.VERSION_CODES.HONEYCOMB_MR2) {
            ssid = ssid.replaceAll("\"", "");
        }
        // Matches any SSID that contains StrWifiName. For example, a connection named
        // "Aromalink_12AB" becomes Aromalink_12AB after the quotes are stripped, and indexOf
        // returns 0.
        if(ssid.indexOf(StrWifiName) >= 0){
            Log.e("DeviceControlActivity", "当前网络为wifi，ssid="+ssid+"，连的是设备的热点，可以进行本地搜索设备！");
            /**********开始局域网搜索设备！***************/
            LanXDevice = null;
            // Clearing LanXDevice before the first message is what lets findHandler keep scanning
            // until a device is found.
            loading.show();
            findHandler.sendEmptyMessage(FIND_DEVICE);
        }
    }

    /**
     * Starts one scan by product id with scanListener as the result callback, and logs the return
     * code of the call.
     */
    private void findDevice() {
        Log.e(TAG, "局域网搜索！！！返回状态："+XlinkAgent.getInstance().scanDeviceByProductId(BaseVolume.PRODUCTID, scanListener));
    }

    /**
     * Looks up all views, sets the start texts, and defers the arc setup and the first full read
     * to the first layout pass.
     */
    private void initUI() {
        m_tvName = (TextView) findViewById(R.id.tvName);
        m_tvNowHOUR = (TextView) findViewById(R.id.tvNowHOUR);
        m_tvWorkTime = (TextView) findViewById(R.id.tvWorkTime);
        m_tvPauseTime = (TextView) findViewById(R.id.tvPauseTime);
        m_tvNongValue = (TextView) findViewById(R.id.tvNongValue);
        m_tvTime = (TextView) findViewById(R.id.tvTime);
        m_tvDiZhi = (TextView) findViewById(R.id.tvDiZhi);

        // Shown until getLocationByDeviceID returns a city.
        String strNowAddress = MainActivity.strNowAddress;
        if(!NetworkUtils.isZh(this)){
            if(NetworkUtils.isContainChinese(strNowAddress)){
                strNowAddress = PinYin.getPinYin(strNowAddress.replace("市",""));
            }
        }
        m_tvDiZhi.setText(strNowAddress);//地址显示出来！

        // The "(AP)" suffix is added here and again each time the name changes, so the title
        // always shows the mode.
        if (IS_AP_CONFIG) {
            m_tvName.setText(nowDevice.getName() + "(AP)");
        } else {
            m_tvName.setText(nowDevice.getName());
        }
        m_tvOne = (TextView) findViewById(R.id.tvOne);
        m_tvTwo = (TextView) findViewById(R.id.tvTwo);
        m_tvThree = (TextView) findViewById(R.id.tvThree);
        m_tvFour = (TextView) findViewById(R.id.tvFour);

        m_imgOnOff = (ImageView) findViewById(R.id.imgOnOff);
        m_imgNong = (ImageView) findViewById(R.id.imgNong);
        m_imgKuoSan = (ImageView) findViewById(R.id.imgKuoSan);

        m_imgOne = (ImageView) findViewById(R.id.imgOne);
        m_imgTwo = (ImageView) findViewById(R.id.imgTwo);
        m_imgThree = (ImageView) findViewById(R.id.imgThree);
        m_imgFour = (ImageView) findViewById(R.id.imgFour);

        wpv_git = (WaveProgressView) findViewById(R.id.wpv_git);
        // The wave view starts at 0% until the oil reply (key 04 or 0a) sets the real value.
        wpv_git.setProgress(0);
        wpv_git.setText("0%");

        seekBarTest = (SeekBar) findViewById(R.id.seekBarTestRong);
        // Drives the wave view and the arc by hand. Any move above 10 turns them green and closes
        // the low-oil hint; 10 or less turns them red and shows the hint.
        seekBarTest.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For example, progress 11 is green and closes the dialog. Progress 8 is red and
                // shows the hint with 8 in its text; moving to 8 again only recolours, because
                // oldJingYouProgress already equals 8.
                if(progress > 10){
                    wpv_git.setTextColor(getResources().getColor(R.color.rong_text_green));
                    wpv_git.setWaveColor(getResources().getColor(R.color.rong_progress_green));
                    if (jingYouDialog != null) {
                        jingYouDialog.dismiss();
                    }
                }else {
                    // The seek bar and the oil replies share oldJingYouProgress, so a slider value
                    // equal to the last reported oil value raises no new hint.
                    if (oldJingYouProgress != progress) {
                        oldJingYouProgress = progress;
                        hintRegister(getString(R.string.wenxin_tishi),getString(R.string.dan_jingyou_buzu) + progress+getString(R.string.dan_qing_jishi_tianjia));
                    }
                    wpv_git.setTextColor(getResources().getColor(R.color.rong_text_red));
                    wpv_git.setWaveColor(getResources().getColor(R.color.rong_progress_red));
                }
                wpv_git.setProgress(progress);
                wpv_git.setText(progress+"%");
                // Also drives the arc, which exists once the first layout pass has finished.
                newArcProgress.setProgress(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        m_rlProgressBg = (RelativeLayout) findViewById(R.id.rlProgressBg);
        m_imgProgressBg = (ImageView) findViewById(R.id.imgProgressBg);
        // The arc can only be sized once the background image has been measured, so it is built in
        // the first global layout pass.
        m_imgProgressBg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener at the start also keeps the addView below from running
                // this code again in the next layout pass.
                m_imgProgressBg.getViewTreeObserver().removeGlobalOnLayoutListener(this); //解决无限循环调用！
                int height = m_imgProgressBg.getMeasuredHeight();
                int width = m_imgProgressBg.getMeasuredWidth();
                Log.e("Test", "高度：" + height);
                Log.e("Test", "宽度：" + width);
                Log.e("Test", "左上角坐标x：" + m_imgProgressBg.getLeft());
                Log.e("Test", "左上角坐标y：" + m_imgProgressBg.getTop());
                Log.e("Test", "右下角坐标x：" + m_imgProgressBg.getRight());
                Log.e("Test", "右下角坐标y：" + m_imgProgressBg.getBottom());
                // Scales the arc to the background image. For example, width 1080 gives newWidth
                // 1080*1140/1285 ≈ 958.1 and arcWidth (int)(958.1*32/723) = 42. With centerX 540
                // and radius ≈ 479.05, left = 60, top = 52 and right = 55.
                double bi = 1140.0 / 1285.0;//新控件与老图片的比例
                // bi is about 0.887, so the arc is drawn slightly smaller than the background
                // image's measured width.
                float newWidth = (float) (width * bi);
                Log.e("Test", "新控件与老图片的比例：1140.0/1285.0 = "+bi+"，新控件的宽：" + newWidth);
                double BI = 32.0 / 723.0;//新控件圆弧与新图片的比例
                int arcWidth = (int) (newWidth * BI);
                Log.e("Test", "新控件圆弧与新图片的比例：32.0/723.0 = "+BI+"，新控件的圆弧宽：" + arcWidth);
                // The arc is centred horizontally on the image's measured width.
                int centerX = width / 2;
                float radius = newWidth / 2.0F;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                int left = (int) (centerX - radius);
                // top and right are fixed offsets from left, 8 and 5 pixels smaller, so they are
                // not computed from the image height.
                int top = left - 8;
                int right = left - 5;
                // With height 900 and the radius of 479.05 from the example above, bottom = (int)
                // 420.95 = 420.
                int bottom = (int) (height - radius);

                layoutParams.setMargins(left, top, right, bottom);

                // newArcProgress is null until this line runs. The countdown handler and the 09
                // and 0a read branches call it, so the first full read is only started below, once
                // it exists.
                newArcProgress = new ArcProgress(DeviceControlActivity.this);
                newArcProgress.setBoardAndRadius(DeviceControlActivity.this, arcWidth, (int) radius);
                newArcProgress.setLayoutParams(layoutParams);
                m_rlProgressBg.addView(newArcProgress, layoutParams);
                // Starts the chain with the one-shot full read. Its reply is handled in the 0a
                // branch of the read listener, which stops the poller.
                strNowType = "0a";
                StartSendData("a5aaac58520ac5ccca");
            }
        });

        // Long-pressing the title opens the rename dialog in every mode. A short tap in AP mode
        // offers to switch devices instead.
        m_tvName.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                reSetName();
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        // All four tiles, the back row, the power image and the title go to onClick, which tells
        // them apart by view id.
        findViewById(R.id.llBack).setOnClickListener(this);
        findViewById(R.id.llOne).setOnClickListener(this);
        findViewById(R.id.llTwo).setOnClickListener(this);
        findViewById(R.id.llThree).setOnClickListener(this);
        findViewById(R.id.llFour).setOnClickListener(this);

        m_imgOnOff.setOnClickListener(this);
        m_tvName.setOnClickListener(this);
    }

    /**
     * Single low-oil hint shared by the slider and the oil replies. It is reused while showing and
     * dismissed once oil is reported above zero.
     */
    private AreaAddWindowHint jingYouDialog = null;

    /**
     * Asks for confirmation, then opens the AP Wi-Fi connect screen with the current MAC as the
     * default device network.
     */
    private void hintSwitchDevice(String title, String msg) {
        AreaAddWindowHint dialog = new AreaAddWindowHint(this, R.style.Dialogstyle, title, new AreaAddWindowHint.PeriodListener() {
            @Override
            public void refreshListener(String value) {
                startActivity(new Intent(DeviceControlActivity.this, ConnectDeviceWifiForAPActivity.class)
                        .putExtra("DEFAULT_DEVICE_WIFI", nowDevice.getMac()));
            }
        }, msg);
        dialog.show();
    }

    /**
     * Reuses the open dialog and changes only its text, so repeated low readings never stack
     * dialogs. A new dialog is made only when none is showing.
     */
    private void hintRegister(String title, String msg) {
        if (jingYouDialog != null && jingYouDialog.isShowing()) {
            jingYouDialog.updateContent(msg);
        } else {
            jingYouDialog = new AreaAddWindowHint(this, R.style.Dialogstyle, title, new AreaAddWindowHint.PeriodListener() {
                @Override
                public void refreshListener(String value) {

                }
            }, msg, true);
            // Cannot be cancelled by the back key or an outside tap; it closes only when a later
            // reading or slider move dismisses it.
            jingYouDialog.setCancelable(false);
            jingYouDialog.show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llBack:
                finish();
                break;
            case R.id.tvName:
                // Outside AP mode a short tap on the title does nothing here.
                if(IS_AP_CONFIG) hintSwitchDevice(getString(R.string.wenxin_tishi),mContext.getString(R.string.qiehuan_shebei));
                break;
            case R.id.llOne:
                if(deviceState != null){
                    // Marks that a dialog should open. The 05 read reply then calls SetQiZhiTime
                    // only while this flag is set, and clears it.
                    isReadWorkTime = true;
                    String msg = CreateControlDevice.getWorkTimeInfo(deviceState.getiWeek(), nowDevice);
                    MainActivity.getSelf().sendData(nowDevice, msg);
                }
                break;
            case R.id.llTwo:
                if(deviceState != null){
                    // Sends the frame for the opposite of the current diffuser state. The push or
                    // read reply with key 03 then updates the icons.
                    if(deviceState.isFuLizi()){
                        MainActivity.getSelf().sendData(nowDevice, "a5aaac54570300c5ccca");
                    }else{
                        MainActivity.getSelf().sendData(nowDevice, "a5aaac55570301c5ccca");
                    }
                }
                break;
            case R.id.llThree:
                if(deviceState != null){
                    // Same pattern as the work-time tile: the 06 read reply opens SetPinLv only
                    // while isReadPinLvInfo is set.
                    isReadPinLvInfo = true;
                    String msg = CreateControlDevice.getPinLvInfo(deviceState.getiWeek(), nowDevice);
                    MainActivity.getSelf().sendData(nowDevice, msg);
                }
                break;
            case R.id.llFour:
                if(deviceState != null){
                    // The concentration dialog opens at once from the cached level and does not
                    // wait for a read reply.
                    SetNong(deviceState);
                }
                break;
            case R.id.imgOnOff:
                if(deviceState != null){
                    // Toggles power from the cached state. The screen changes only when the device
                    // pushes key 08 back.
                    if(deviceState.isOpen()){
                        MainActivity.getSelf().sendData(nowDevice, "a5aaac5f570800c5ccca");
                    }else{
                        MainActivity.getSelf().sendData(nowDevice, "a5aaac5e570801c5ccca");
                    }
                }
                break;
        }
    }

    /**
     * Asks for a new name and sends it to the device. The title changes only after the 57/01
     * acknowledgement arrives in a receiver.
     */
    private void reSetName() {
        SetValueAreaAddWindow renameDialog = new SetValueAreaAddWindow(this, R.style.Dialogstyle, getString(R.string.chong_mingming), getString(R.string.qingshuru_shebei_xinmingcheng), new SetValueAreaAddWindow.PeriodListener() {
            @Override
            public void refreshListener(String value) {
                // Leaving the name unchanged sends nothing and leaves strNowType as it is.
                if (value.equals(nowDevice.getName())) {
                    return;
                }else {
                    // Stored because the acknowledgement carries no name. The receivers apply
                    // strNewName to nowDevice and the title when it arrives.
                    strNewName = value;
                    strNowType = "01";//xlink的修改名字需要发命令01
                    // The password stored in nowDevice is sent with the new name. After a LAN
                    // connect it comes from the 01 read reply.
                    String msg = CreateControlDevice.setDeviceName(value, nowDevice.getPwd());
                    MainActivity.getSelf().sendData(nowDevice, msg);
                }
            }

            @Override
            public void cancelListener() {

            }
        }, nowDevice.getName(),false);
        // The input filter is set to a limit of 16 before the dialog is shown.
        renameDialog.setInputFilter(NetworkUtils.getTextFilter(16));
        renameDialog.show();
    }

    /**
     * Name waiting for acknowledgement; empty until the first rename.
     */
    private String strNewName = "";
    /**
     * Kept between calls so that a later 05 or 06 reply can refresh the open dialog instead of
     * opening a second one.
     */
    SetWorkWindowDialog setWorkTimedialog = null;
    SetWorkWindowDialog setPinLvdialog = null;
    /**
     * Opens or refreshes the work-period dialog from a 05 read reply. The dialog's week selector
     * sends new reads, and their replies come back here while the dialog is showing.
     */
    private void SetQiZhiTime(DeviceState deviceState) {
        // A reply for another week arrives here with the dialog still open, so only its contents
        // are updated.
        if (setWorkTimedialog != null && setWorkTimedialog.isShowing()) {
            setWorkTimedialog.updateWorkTime(deviceState);
        } else {
            setWorkTimedialog = new SetWorkWindowDialog(this, R.style.Dialogstyle);
            // isFiveData picks the dialog type: two time slots with their own listener, or five
            // slots read straight from deviceState.
            if (!deviceState.isFiveData()) {
                setWorkTimedialog.setShowType(SetWorkWindowDialog.SHOW_TYPE_WORK_TIME_TWO);
                setWorkTimedialog.setListenerByWorkTimeTwo(deviceState.getStrWorkTimeOneStart(), deviceState.getStrWorkTimeOneEnd(), deviceState.isOneAction(), deviceState.getStrWorkTimeTwoStart(), deviceState.getStrWorkTimeTwoEnd(), deviceState.isTwoAction(), new SetWorkWindowDialog.DoubleWorkTimeListener() {
                    @Override
                    public void timeDoubleListener(String week, String oneStart, String oneEnd, boolean oneAction, String twoStart, String twoEnd, boolean twoAction) {
                        Log.e(TAG, "周期：" + week + "起止时间1：" + oneStart + " and " + oneEnd+"，"+oneAction);
                        Log.e(TAG, "周期：" + week + "起止时间2：" + twoStart + " and " + twoEnd+"，"+twoAction);
                        // Clears the LAN toast guard just before sending, so that the first 57/05
                        // acknowledgement shows one toast.
                        isShowWorkTime = false;
                        String msg = CreateControlDevice.setWorkTime(nowDevice, week, oneStart, oneEnd, oneAction, twoStart, twoEnd, twoAction);
                        MainActivity.getSelf().sendData(nowDevice, msg);
                    }
                });
            } else {
                setWorkTimedialog.setShowType(SetWorkWindowDialog.SHOW_TYPE_WORK_TIME_FIVE);
                setWorkTimedialog.setListenerByWorkTimeFive(deviceState, new SetWorkWindowDialog.FiveWorkTimeListener() {
                    @Override
                    public void timeFiveListener(String week, String start1, String end1, boolean action1, String start2, String end2, boolean action2, String start3, String end3, boolean action3, String start4, String end4, boolean action4, String start5, String end5, boolean action5) {
                        Log.e(TAG, "周期：" + week + "起止时间1：" + start1 + " and " + end1+"，"+action1);
                        Log.e(TAG, "周期：" + week + "起止时间2：" + start2 + " and " + end2+"，"+action2);
                        Log.e(TAG, "周期：" + week + "起止时间3：" + start3 + " and " + end3+"，"+action3);
                        Log.e(TAG, "周期：" + week + "起止时间4：" + start4 + " and " + end4+"，"+action4);
                        Log.e(TAG, "周期：" + week + "起止时间5：" + start5 + " and " + end5+"，"+action5);
                        isShowWorkTime = false;
                        String msg = CreateControlDevice.setWorkTimeFive(nowDevice, week, start1, end1, action1, start2, end2, action2,
                                start3, end3, action3, start4, end4, action4, start5, end5, action5);
                        MainActivity.getSelf().sendData(nowDevice, msg);
                    }
                });
            }
            // Preselects the week carried by the reply, as a seven-character mask from getWeekStr.
            setWorkTimedialog.setWeekSelect(true);
            String week = getWeekStr(deviceState.getiWeek());
            setWorkTimedialog.setListenerByWeek(week);
            // Choosing another day sets isReadWorkTime and asks for that day's periods. The 05
            // reply then reaches the open dialog through updateWorkTime.
            setWorkTimedialog.setSelectWeekListener(new SetWorkWindowDialog.SelectWeekListener() {
                @Override
                public void onSelectWeekListener(int week) {
                    Log.e(TAG, "周期选中："+week);
                    isReadWorkTime = true;
                    String msg = CreateControlDevice.getWorkTimeInfo(week, nowDevice);
                    MainActivity.getSelf().sendData(nowDevice, msg);
                }
            });
            setWorkTimedialog.show();
        }
    }

    /**
     * Same structure as SetQiZhiTime, for the frequency settings carried by 06 replies, with the
     * two-slot or five-slot dialog chosen by isFiveData.
     */
    private void SetPinLv(DeviceState deviceState) {
        if (setPinLvdialog != null && setPinLvdialog.isShowing()) {
            setPinLvdialog.updatePinLvValue(deviceState);
        } else {
            setPinLvdialog = new SetWorkWindowDialog(this, R.style.Dialogstyle);
            if (!deviceState.isFiveData()) {
                setPinLvdialog.setShowType(SetWorkWindowDialog.SHOW_TYPE_WORK_PINLV_TWO);
                setPinLvdialog.setListenerByPinLvTwo(deviceState.getStrPinLvOneWorkTime(),deviceState.getStrPinLvOnePauseTime(), deviceState.getStrPinLvTwoWorkTime(), deviceState.getStrPinLvTwoPauseTime(), new SetWorkWindowDialog.DoublePinLvListener() {
                    @Override
                    public void pinLvDoubleListener(String week, String one, String two, String three, String four) {
                        Log.e(TAG, "周期：" + week + "设置频率1：" + one + " and " + two);
                        Log.e(TAG, "周期：" + week + "设置频率2：" + three + " and " + four);
                        // Clears the LAN toast guard for the 57/06 acknowledgement.
                        isShowPinLv = false;
                        String msg = CreateControlDevice.setWorkPinLv(nowDevice, week, one, two, three, four);
                        MainActivity.getSelf().sendData(nowDevice, msg);
                    }
                });
            } else {
                setPinLvdialog.setShowType(SetWorkWindowDialog.SHOW_TYPE_WORK_PINLV_FIVE);
                setPinLvdialog.setListenerByPinLvFive(deviceState, new SetWorkWindowDialog.FivePinLvListener() {
                    @Override
                    public void pinLvFiveListener(String week, String one, String two, String three, String four, String five, String six, String seven, String eight, String nine, String ten) {
                        Log.e(TAG, "周期：" + week + "设置频率1：" + one + " and " + two);
                        Log.e(TAG, "周期：" + week + "设置频率2：" + three + " and " + four);
                        Log.e(TAG, "周期：" + week + "设置频率3：" + five + " and " + six);
                        Log.e(TAG, "周期：" + week + "设置频率4：" + seven + " and " + eight);
                        Log.e(TAG, "周期：" + week + "设置频率5：" + nine + " and " + ten);
                        isShowPinLv = false;
                        String msg = CreateControlDevice.setWorkPinLvFive(nowDevice, week, one, two, three, four,five,six,seven,eight,nine,ten);
                        MainActivity.getSelf().sendData(nowDevice, msg);
                    }
                });
            }
            setPinLvdialog.setWeekSelect(true);
            String week = getWeekStr(deviceState.getiWeek());
            setPinLvdialog.setListenerByWeek(week);
            setPinLvdialog.setSelectWeekListener(new SetWorkWindowDialog.SelectWeekListener() {
                @Override
                public void onSelectWeekListener(int weekDay) {
                    Log.e(TAG, "周期选中："+weekDay);
                    // The 06 reply for the chosen day refreshes the open dialog through
                    // updatePinLvValue.
                    isReadPinLvInfo = true;
                    String msg = CreateControlDevice.getPinLvInfo(weekDay, nowDevice);
                    MainActivity.getSelf().sendData(nowDevice, msg);
                }
            });
            setPinLvdialog.show();
        }
    }

    /**
     * Opens the concentration picker at the current level. Unlike the schedule dialogs, it needs
     * no read reply first.
     */
    private void SetNong(DeviceState deviceState) {
        SetNongDuWindowDialog nongDialog = new SetNongDuWindowDialog(this, R.style.Dialogstyle);
        nongDialog.setListenerNong(deviceState.getiNong(), new SetNongDuWindowDialog.PeriodListener() {
            @Override
            public void refreshListener(String value) {
                Log.e(TAG, "浓度选择："+value);
                // Clears the LAN toast guard for the 57/07 acknowledgement.
                isShowSetNong = false;
                // The chosen value must be numeric text; Integer.parseInt throws on anything else.
                String s = CreateControlDevice.setNongLevel(Integer.parseInt(value));
                MainActivity.getSelf().sendData(nowDevice, s);
            }
        });
        nongDialog.show();
    }

    /**
     * Shows the single-frequency picker. Its listener only logs the chosen value.
     */
    private void SetDanPinLv() {
        SetDanPinLvWindowDialog pinLvDialog = new SetDanPinLvWindowDialog(this, R.style.Dialogstyle);
        pinLvDialog.setListenerPinLv(new SetDanPinLvWindowDialog.DanPeriodListener() {
            @Override
            public void refreshListener(String value) {
                Log.e(TAG, "单独的频率选择："+value);
            }
        });
        pinLvDialog.show();
    }

    /**
     * Counts the work time down once a second. It reads the number shown in m_tvWorkTime, and the
     * decrement happens in handler, so the text is both the counter and the display.
     */
    Runnable runnableWorkTime = new Runnable() {
        public void run() {
            // Stops itself when the text reaches 0. For example, with "3" it runs four times:
            // three decrements 3→2→1→0, then a check that fails. The text must be a whole number,
            // or parseInt throws.
            if (Integer.parseInt(m_tvWorkTime.getText().toString()) > 0) {
                // Set on every tick but never reset here, so it is still true after the count
                // reaches zero.
                isWorkTimeRunning = true;
                handler.sendEmptyMessage(update_work_time);
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Same countdown for the pause time shown in m_tvPauseTime, with its own flag.
     */
    Runnable runnablePauseTime = new Runnable() {
        public void run() {
            if (Integer.parseInt(m_tvPauseTime.getText().toString()) > 0) {
                isPauseTimeRunning = true;
                handler.sendEmptyMessage(update_pause_time);
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Message codes for the countdown ticks. Only handler receives them.
     */
    private final int update_work_time = 111;
    private final int update_pause_time = 222;
    /**
     * Runs the countdown decrements, the poller and the clock refresh on the activity's main
     * looper.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case update_work_time:
                    int workLeft = Integer.parseInt(m_tvWorkTime.getText().toString()) - 1;
                    m_tvWorkTime.setText(workLeft + "");
                    // Arc progress follows the seconds left, with its maximum set to the work time
                    // by the 09 and 0a branches, so the arc shrinks toward empty.
                    newArcProgress.setProgress(workLeft);
                    break;
                case update_pause_time:
                    int pauseLeft = Integer.parseInt(m_tvPauseTime.getText().toString()) - 1;
                    m_tvPauseTime.setText(pauseLeft + "");
                    // During a pause the arc is held at 0 while the pause counter runs.
                    newArcProgress.setProgress(0);
                    break;
            }
        }
    };

    /**
     * Asks the device for its clock. The key 02 reply, read or pushed, shows the time and
     * schedules this task again, which keeps the clock in step with the minute.
     */
    Runnable runRefreshTime = new Runnable() {
        public void run() {
            Log.e(TAG, "刷新设备时间！！！！");
            MainActivity.getSelf().sendData(nowDevice, "a5aaac505202c5ccca");
        }
    };

    /**
     * One-shot flag: set by a work-time request, cleared by the 05 read reply that opens or
     * refreshes the dialog.
     */
    private boolean isReadWorkTime = false;
    /**
     * Handles frames that come over the LAN for the current MAC. A frame is split by character
     * position: characters 8–9 are the type, 10–11 the key, and the data runs from 12 up to the
     * "c5ccca" end marker. Type 52 goes to the read listener, 53 to the push listener, and 57 to
     * the acknowledgement handling below.
     */
    private BroadcastReceiver mBroadcastReceiverLan = new BroadcastReceiver() {//只处理局域网的数据！
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("BROADCAST_RECVPIPE_LAN")) {
                // Both extras must be present: the XDevice is needed for the MAC check, and the
                // data for the parsing.
                XDevice xDevice = (XDevice) intent.getSerializableExtra("RESULT_XDEVICE");
                String Data = intent.getStringExtra("RESULT_DATA");
                //判断和当前设备是否是一样的！
                if (xDevice.getMacAddress().equalsIgnoreCase(nowDevice.getMac())) {
                    //是当前设备的数据，则先去拿IS_LAN_OR_WAN值！
                    if (IS_LAN_OR_WAN == -1) {
                        // The first LAN frame for this MAC fixes the channel as LAN and
                        // unregisters the remote receiver (flag 1).
                        IS_LAN_OR_WAN = 0;
                        unregisterReceiver(1);
                    }
                    //判断是否是局域网的数据！
                    if (IS_LAN_OR_WAN == 0) {
                        Log.e(TAG, "只处理局域网的数据！"+Data);
                        // For example, "a5aaac5f570800c5ccca" gives type "57" from 8–10, key "08"
                        // from 10–12, and data "00" from 12 up to index 14, where "c5ccca" starts.
                        // A frame without the end marker makes indexOf return -1, and substring
                        // throws.
                        String strType = Data.substring(8, 10);
                        String strKey = Data.substring(10,12);
                        String strData = Data.substring(12, Data.indexOf("c5ccca"));
                        // Here the type and most keys are compared case-sensitively with equals,
                        // so only lowercase hex matches.
                        if(strType.equals("52")){//获取
                            dataAnalysisHelper.startDataAnalysis(Data, readUpdateStateListener);
                        }else if(strType.equals("53")){//广播
                            dataAnalysisHelper.startDataAnalysis(Data, broadcastUpdateStateListener);
                        } else if(strType.equals("57")){//执行
                            if(strKey.equalsIgnoreCase("01")){//修改名字
                                // A name acknowledgement succeeds only while strNowType is 01 and
                                // the data field is 41434b. Anything else on key 01 shows the
                                // failure toast.
                                if (strNowType.equalsIgnoreCase("01") && strData.equalsIgnoreCase("41434b")) {
                                    strNowType = "";
                                    XlinkUtils.shortTips(mContext.getString(R.string.kongzhi_chenggong));
                                    nowDevice.setName(strNewName);
                                    m_tvName.setText(strNewName);
                                    if (IS_AP_CONFIG) {
                                        m_tvName.setText(strNewName + "(AP)");
                                    } else {
                                        m_tvName.setText(strNewName);
                                    }
                                    // Tells other screens the new name, keyed by MAC, under the
                                    // UPDATE_DEVICE_NAME action.
                                    sendBroadcast(new Intent("UPDATE_DEVICE_NAME").putExtra("DEVICE_MAC", nowDevice.getMac()).putExtra("DEVICE_NAME", nowDevice.getName()));
                                } else {
                                    XlinkUtils.shortTips(mContext.getString(R.string.kongzhi_shibai));
                                }
                            }else if(strKey.equals("05")){//设置周期
                                if(strData.equals("41434b")){
                                    // The guard was cleared by the dialog submit, so only the
                                    // first acknowledgement after a submit shows a toast, whether
                                    // it reports success or failure.
                                    if(!isShowWorkTime){
                                        isShowWorkTime = true;
                                        XlinkUtils.shortTips(getString(R.string.kongzhi_chenggong));
                                    }
                                }else{
                                    if(!isShowWorkTime){
                                        isShowWorkTime = true;
                                        XlinkUtils.shortTips(getString(R.string.kongzhi_shibai));
                                    }
                                }
                            }else if(strKey.equals("07")){//设置浓度档位
                                if(strData.equals("41434b")){
                                    if(!isShowSetNong){
                                        isShowSetNong = true;
                                        XlinkUtils.shortTips(getString(R.string.kongzhi_chenggong));
                                    }
                                }else{
                                    if(!isShowSetNong){
                                        isShowSetNong = true;
                                        XlinkUtils.shortTips(getString(R.string.kongzhi_shibai));
                                    }
                                }
                            }else if(strKey.equals("06")){//设置周期频率
                                if(strData.equalsIgnoreCase("41434b")){
                                    if(!isShowPinLv){
                                        isShowPinLv = true;
                                        XlinkUtils.shortTips(getString(R.string.kongzhi_chenggong));
                                    }
                                }else{
                                    if(!isShowPinLv){
                                        isShowPinLv = true;
                                        XlinkUtils.shortTips(getString(R.string.kongzhi_shibai));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    };
    /**
     * One-shot flag for the frequency dialog, set by a request and cleared by the 06 read reply.
     */
    private boolean isReadPinLvInfo = false;
    /**
     * Same parsing and type routing as the LAN receiver, for frames from the remote channel. Types
     * and keys are compared ignoring case, and acknowledgements have no once-only guards, so every
     * acknowledgement shows a toast.
     */
    private BroadcastReceiver mBroadcastReceiverWan = new BroadcastReceiver() {//只处理外网的数据！
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("BROADCAST_RECVPIPE")) {
                XDevice xDevice = (XDevice) intent.getSerializableExtra("RESULT_XDEVICE");
                String Data = intent.getStringExtra("RESULT_DATA");
                //判断和当前设备是否是一样的！
                if (xDevice.getMacAddress().equalsIgnoreCase(nowDevice.getMac())) {
                    //是当前设备的数据，则先去拿IS_LAN_OR_WAN值！
                    if (IS_LAN_OR_WAN == -1) {
                        // The first remote frame for this MAC fixes the channel as remote and
                        // unregisters the LAN receiver (flag 0).
                        IS_LAN_OR_WAN = 1;
                        unregisterReceiver(0);
                    }
                    //判断是否是远程的数据！
                    if (IS_LAN_OR_WAN == 1) {
                        Log.e(TAG, "只处理外网的数据！"+Data);
                        String strType = Data.substring(8, 10);
                        String strKey = Data.substring(10,12);
                        String strData = Data.substring(12, Data.indexOf("c5ccca"));
                        if(strType.equalsIgnoreCase("52")){//获取
                            dataAnalysisHelper.startDataAnalysis(Data, readUpdateStateListener);
                        }else if(strType.equalsIgnoreCase("53")){//广播
                            dataAnalysisHelper.startDataAnalysis(Data, broadcastUpdateStateListener);
                        } else if(strType.equalsIgnoreCase("57")){//执行
                            if(strKey.equalsIgnoreCase("01")){//修改名字
                                // The same success rule as on the LAN: strNowType 01 and data
                                // 41434b.
                                if (strNowType.equalsIgnoreCase("01") && strData.equalsIgnoreCase("41434b")) {
                                    strNowType = "";
                                    XlinkUtils.shortTips(mContext.getString(R.string.kongzhi_chenggong));
                                    nowDevice.setName(strNewName);
                                    if (IS_AP_CONFIG) {
                                        m_tvName.setText(strNewName + "(AP)");
                                    } else {
                                        m_tvName.setText(strNewName);
                                    }
                                    sendBroadcast(new Intent("UPDATE_DEVICE_NAME").putExtra("DEVICE_MAC", nowDevice.getMac()).putExtra("DEVICE_NAME", nowDevice.getName()));
                                } else {
                                    XlinkUtils.shortTips(mContext.getString(R.string.kongzhi_shibai));
                                }
                            }else if(strKey.equalsIgnoreCase("05")){//设置周期
                                // Shown every time; the isShow flags are not read on this path.
                                if(strData.equalsIgnoreCase("41434b")){
                                    XlinkUtils.shortTips(getString(R.string.kongzhi_chenggong));
                                }else{
                                    XlinkUtils.shortTips(getString(R.string.kongzhi_shibai));
                                }
                            }else if(strKey.equalsIgnoreCase("07")){//设置浓度档位
                                if(strData.equalsIgnoreCase("41434b")){
                                    XlinkUtils.shortTips(getString(R.string.kongzhi_chenggong));
                                }else{
                                    XlinkUtils.shortTips(getString(R.string.kongzhi_shibai));
                                }
                            }else if(strKey.equalsIgnoreCase("06")){//设置周期频率
                                if(strData.equalsIgnoreCase("41434b")){
                                    XlinkUtils.shortTips(getString(R.string.kongzhi_chenggong));
                                }else{
                                    XlinkUtils.shortTips(getString(R.string.kongzhi_shibai));
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Handles read replies (type 52). Steps keyed by strNowType form a chain: 01 leads to 0a, 03
     * to 04, 04 to 07 and 07 to 09, while 08 sends a clock read. 09 and 0a end the chain and stop
     * the poller. Keys 02, 05 and 06 are handled without checking strNowType.
     */
    private DataAnalysisHelper.UpdateStateListener readUpdateStateListener = new DataAnalysisHelper.UpdateStateListener() {
        @Override
        public void onStartUpdateState(String strKey, DeviceState deviceState) {
            // Every reply replaces the cached state, including replies whose key matches no
            // branch.
            DeviceControlActivity.this.deviceState = deviceState;
            // Copies identity from the reply into nowDevice. After a LAN connect this is what
            // supplies the password used by reSetName.
            if(strNowType.equals("01") && strKey.equals("01")){
                nowDevice.setName(DeviceControlActivity.this.deviceState.getStrName());
                nowDevice.setPwd(DeviceControlActivity.this.deviceState.getStrPwd());
                nowDevice.setDeviceType(DeviceControlActivity.this.deviceState.getStrType());
                if (IS_AP_CONFIG) {
                    m_tvName.setText(DeviceControlActivity.this.deviceState.getStrName() + "(AP)");
                } else {
                    m_tvName.setText(DeviceControlActivity.this.deviceState.getStrName());
                }
                // Moves on to the full one-shot read, which refreshes everything else on screen.
                strNowType = "0a";//一次性取
                StartSendData("a5aaac58520ac5ccca");
            }


            // This if starts a separate else-if chain from the 01 check above, so a reply is
            // tested against both.
            if(strNowType.equals("08") && strKey.equals("08")){
                if(deviceState.isOpen()){
                    m_imgOnOff.setImageResource(R.drawable.img_state_on);
                    m_imgNong.setImageResource(R.drawable.img_nong_true);
                    wpv_git.setWaveColor(getResources().getColor(R.color.rong_progress_green));
                }else{
                    m_imgOnOff.setImageResource(R.drawable.img_state_off);
                    m_imgNong.setImageResource(R.drawable.img_nong_false);
                    wpv_git.setTextColor(getResources().getColor(R.color.qian_hui_bg));
                    wpv_git.setWaveColor(getResources().getColor(R.color.mo_hui));
                }
                // The clock read goes out directly, not through StartSendData, so the poller keeps
                // resending the previous strNowData.
                strNowType = "02";
                MainActivity.getSelf().sendData(nowDevice, "a5aaac505202c5ccca");
            }else if(strKey.equals("02")){
                // No strNowType check here, so any 02 read reply refreshes the clock.
                String strTime = deviceState.getNowTime(mContext);
                m_tvTime.setText(strTime);

                //时间刷新任务，每1分钟刷新一次！
                handler.removeCallbacks(runRefreshTime);
                // Schedules the next clock read 3 s after the next full minute. For example, a
                // second value of 45 gives 60 − 45 + 3 = 18, so the read comes 18000 ms later; a
                // second value of 0 gives 63 s. The second must be numeric text.
                int delayTime = 60 - Integer.parseInt(deviceState.getStrSecond()) + 3;//晚3秒
                Log.e(TAG, "接收到设备时间！" + delayTime + "秒后刷新设备时间！！！！");
                handler.postDelayed(runRefreshTime, 1000*delayTime);
            }else if(strNowType.equals("03") && strKey.equals("03")){
                // The diffuser indicator is shown only while the device reports it on, and the
                // tile icon is swapped to match.
                if(deviceState.isFuLizi()){
                    m_imgKuoSan.setVisibility(View.VISIBLE);
                    m_imgTwo.setImageResource(R.drawable.img_kuosan_true);
                }else{
                    m_imgKuoSan.setVisibility(View.GONE);
                    m_imgTwo.setImageResource(R.drawable.img_kuosan_false);
                }
                strNowType = "04";
                StartSendData("a5aaac565204c5ccca");
            }else if(strNowType.equals("04") && strKey.equals("04")){
                // Any oil above zero draws the wave at a fixed 60 and closes the hint; zero or
                // less draws it at 1 and shows the hint. The percent text always shows the
                // reported value.
                int jingYou = deviceState.getiJingYou();
                if (jingYou > 0) {
                    wpv_git.setProgress(60);
                    if(deviceState.isOpen()){
                        wpv_git.setTextColor(getResources().getColor(R.color.rong_text_green));
                        wpv_git.setWaveColor(getResources().getColor(R.color.rong_progress_green));
                    }else{
                        wpv_git.setTextColor(getResources().getColor(R.color.qian_hui_bg));
                        wpv_git.setWaveColor(getResources().getColor(R.color.mo_hui));
                    }
                    if (jingYouDialog != null) {
                        jingYouDialog.dismiss();
                    }
                } else {
                    wpv_git.setProgress(1);
                    if (oldJingYouProgress != jingYou) {
                        oldJingYouProgress = jingYou;
                        // The hint text always carries the number 5, whatever value was reported.
                        hintRegister(getString(R.string.wenxin_tishi),getString(R.string.dan_jingyou_buzu) + "5"+getString(R.string.dan_qing_jishi_tianjia));
                    }
                    wpv_git.setTextColor(getResources().getColor(R.color.rong_text_red));
                    wpv_git.setWaveColor(getResources().getColor(R.color.rong_progress_red));
                }
                wpv_git.setText(jingYou + "%");

                // Moves the chain on to the concentration read.
                strNowType = "07";
                StartSendData("a5aaac555207c5ccca");
            }else if(strNowType.equals("07") && strKey.equals("07")){
                // Outside a Chinese locale " Level" is added after the concentration text.
                String strNong = deviceState.getStrNong(DeviceControlActivity.this);
                if(NetworkUtils.isZh(DeviceControlActivity.this)){
                    m_tvNongValue.setText(strNong);
                }else{
                    m_tvNongValue.setText(strNong + " Level");
                }

                if(deviceState.isOpen()){
                    // The icon is looked up by name from the level, for example level 3 gives
                    // img_nong_true_3. getIdentifier returns 0 when no drawable has that name.
                    int resourceId = getResources().getIdentifier("img_nong_true_" + deviceState.getiNong(), "drawable", getPackageName());
                    m_imgNong.setImageResource(resourceId);
                }else{
                    int resourceId = getResources().getIdentifier("img_nong_false_" + deviceState.getiNong(), "drawable", getPackageName());
                    m_imgNong.setImageResource(resourceId);
                }
                // The last step reads work and pause times and the work state.
                strNowType = "09";
                StartSendData("a5aaac5b5209c5ccca");
            }else if(strNowType.equals("09") && strKey.equals("09")){
                // Ends the chain: strNowType is cleared and the poller stopped, so no further
                // request repeats.
                strNowType = "";
                ReadDataTime(false);
                int workTime = deviceState.getiWorkTime();
                int pauseTime = deviceState.getiPauseTime();
                String strHOUR = deviceState.getStrHOUR();
                m_tvNowHOUR.setText(strHOUR);
                // Standby only shows the times. Working and pause start their countdowns only
                // while the device is on and that countdown's flag is false.
                if (deviceState.getiWorkState() == DeviceState.WORK_STATE_WAIT) {//待机
                    m_tvWorkTime.setText(workTime + "");
                    m_tvPauseTime.setText(pauseTime + "");
                } else if (deviceState.getiWorkState() == DeviceState.WORK_STATE_WORKING) {//工作
                    // The work time becomes the arc's maximum, so the countdown handler's
                    // remaining seconds map onto it.
                    newArcProgress.setMax(deviceState.getiWorkTime());
                    // deviceState here is the parameter, already used above, so the null check is
                    // always true.
                    if (deviceState != null && deviceState.isOpen() && !isWorkTimeRunning) {
                        handler.removeCallbacks(runnableWorkTime);
                        m_tvWorkTime.setText(workTime + "");
                        m_tvPauseTime.setText(pauseTime + "");
                        handler.post(runnableWorkTime);
                    }
                } else if (deviceState.getiWorkState() == DeviceState.WORK_STATE_PAUSE) {//暂停
                    // The pause branch empties the arc before the pause countdown starts.
                    newArcProgress.setProgress(0);
                    if (deviceState != null && deviceState.isOpen() && !isPauseTimeRunning) {
                        handler.removeCallbacks(runnablePauseTime);
                        m_tvWorkTime.setText(workTime + "");
                        m_tvPauseTime.setText(pauseTime + "");
                        handler.post(runnablePauseTime);
                    }
                }
            }else if(strNowType.equals("0a") && strKey.equals("0a")){
                // The full state comes in one reply. It is applied in the same order as the chain
                // steps (power, clock, diffuser, oil, concentration, times), then the poller
                // stops.
                strNowType = "";
                ReadDataTime(false);
                if(deviceState.isOpen()){
                    m_imgOnOff.setImageResource(R.drawable.img_state_on);
                    m_imgNong.setImageResource(R.drawable.img_nong_true);
                    wpv_git.setWaveColor(getResources().getColor(R.color.rong_progress_green));
                }else{
                    m_imgOnOff.setImageResource(R.drawable.img_state_off);
                    m_imgNong.setImageResource(R.drawable.img_nong_false);
                    wpv_git.setTextColor(getResources().getColor(R.color.qian_hui_bg));
                    wpv_git.setWaveColor(getResources().getColor(R.color.mo_hui));
                }
                // The clock is set here too. The refresh scheduled at the end of this branch keeps
                // it running.
                String strTime = deviceState.getNowTime(mContext);
                m_tvTime.setText(strTime);

                if(deviceState.isFuLizi()){
                    m_imgKuoSan.setVisibility(View.VISIBLE);
                    m_imgTwo.setImageResource(R.drawable.img_kuosan_true);
                }else{
                    m_imgKuoSan.setVisibility(View.GONE);
                    m_imgTwo.setImageResource(R.drawable.img_kuosan_false);
                }

                // Same oil rule as the 04 step: above zero shows a fixed 60 and closes the hint;
                // otherwise 1 with the hint.
                int jingYou = deviceState.getiJingYou();
                if (jingYou > 0) {
                    wpv_git.setProgress(60);
                    if(deviceState.isOpen()){
                        wpv_git.setTextColor(getResources().getColor(R.color.rong_text_green));
                        wpv_git.setWaveColor(getResources().getColor(R.color.rong_progress_green));
                    }else{
                        wpv_git.setTextColor(getResources().getColor(R.color.qian_hui_bg));
                        wpv_git.setWaveColor(getResources().getColor(R.color.mo_hui));
                    }
                    if (jingYouDialog != null) {
                        jingYouDialog.dismiss();
                    }
                } else {
                    wpv_git.setProgress(1);
                    if (oldJingYouProgress != jingYou) {
                        oldJingYouProgress = jingYou;
                        hintRegister(getString(R.string.wenxin_tishi),getString(R.string.dan_jingyou_buzu) + "5"+getString(R.string.dan_qing_jishi_tianjia));
                    }
                    wpv_git.setTextColor(getResources().getColor(R.color.rong_text_red));
                    wpv_git.setWaveColor(getResources().getColor(R.color.rong_progress_red));
                }
                wpv_git.setText(jingYou + "%");

                String strNong = deviceState.getStrNong(DeviceControlActivity.this);
                if(NetworkUtils.isZh(DeviceControlActivity.this)){
                    m_tvNongValue.setText(strNong);
                }else{
                    m_tvNongValue.setText(strNong + " Level");
                }
                if(deviceState.isOpen()){
                    int resourceId = getResources().getIdentifier("img_nong_true_" + deviceState.getiNong(), "drawable", getPackageName());
                    m_imgNong.setImageResource(resourceId);
                }else{
                    int resourceId = getResources().getIdentifier("img_nong_false_" + deviceState.getiNong(), "drawable", getPackageName());
                    m_imgNong.setImageResource(resourceId);
                }

                // Same countdown start rules as the 09 step, with the flags keeping a running
                // countdown from being restarted.
                int workTime = deviceState.getiWorkTime();
                int pauseTime = deviceState.getiPauseTime();
                String strHOUR = deviceState.getStrHOUR();
                m_tvNowHOUR.setText(strHOUR);
                if (deviceState.getiWorkState() == DeviceState.WORK_STATE_WAIT) {//待机
                    m_tvWorkTime.setText(workTime + "");
                    m_tvPauseTime.setText(pauseTime + "");
                } else if (deviceState.getiWorkState() == DeviceState.WORK_STATE_WORKING) {//工作
                    newArcProgress.setMax(deviceState.getiWorkTime());
                    if (deviceState != null && deviceState.isOpen() && !isWorkTimeRunning) {
                        handler.removeCallbacks(runnableWorkTime);
                        m_tvWorkTime.setText(workTime + "");
                        m_tvPauseTime.setText(pauseTime + "");
                        handler.post(runnableWorkTime);
                    }
                } else if (deviceState.getiWorkState() == DeviceState.WORK_STATE_PAUSE) {//暂停
                    newArcProgress.setProgress(0);
                    if (deviceState != null && deviceState.isOpen() && !isPauseTimeRunning) {
                        handler.removeCallbacks(runnablePauseTime);
                        m_tvWorkTime.setText(workTime + "");
                        m_tvPauseTime.setText(pauseTime + "");
                        handler.post(runnablePauseTime);
                    }
                }

                //时间刷新任务，每1分钟刷新一次！
                int delayTime = 60 - Integer.parseInt(deviceState.getStrSecond()) + 3;//晚3秒
                // Same delay formula as the 02 step: 3 s past the next full minute of the device
                // clock.
                Log.e(TAG, "接收到设备时间！" + delayTime + "秒后刷新设备时间！！！！");
                handler.postDelayed(runRefreshTime, 1000*delayTime);
            }else if(strKey.equals("05")){//读取周期
                // Opens or refreshes the work-period dialog only when the user asked for it;
                // otherwise the reply only updates deviceState.
                if(isReadWorkTime){
                    isReadWorkTime = false;
                    SetQiZhiTime(deviceState);
                }
            }else if(strKey.equals("06")){//获取频率周期
                // Same one-shot rule for the frequency dialog.
                if(isReadPinLvInfo){
                    isReadPinLvInfo = false;
                    SetPinLv(deviceState);
                }
            }
        }
    };


    /**
     * Handles frames the device pushes (type 53). Each key updates only its part of the screen,
     * regardless of strNowType. Power-on and a work-state change restart reads or countdowns.
     */
    private DataAnalysisHelper.UpdateStateListener broadcastUpdateStateListener = new DataAnalysisHelper.UpdateStateListener() {
        @Override
        public void onStartUpdateState(String strKey, DeviceState deviceState) {
            // Pushed state also replaces the cache, so the toggles in onClick act on the latest
            // pushed value.
            DeviceControlActivity.this.deviceState = deviceState;

            if(strKey.equals("02")){
                // Removing the pending refresh first keeps a single scheduled clock read after
                // each pushed time.
                handler.removeCallbacks(runRefreshTime);
                String strTime = deviceState.getNowTime(mContext);
                m_tvTime.setText(strTime);

                int delayTime = 60 - Integer.parseInt(deviceState.getStrSecond()) + 3;//晚3秒
                Log.e(TAG, "接收到设备时间！" + delayTime + "秒后刷新设备时间！！！！");
                handler.postDelayed(runRefreshTime, 1000 * delayTime);
            }else if(strKey.equals("03")){
                if(deviceState.isFuLizi()){
                    m_imgKuoSan.setVisibility(View.VISIBLE);
                    m_imgTwo.setImageResource(R.drawable.img_kuosan_true);
                }else{
                    m_imgKuoSan.setVisibility(View.GONE);
                    m_imgTwo.setImageResource(R.drawable.img_kuosan_false);
                }
            }else if(strKey.equals("04")){
                // Same oil display rule as the read path, including the fixed 60 or 1 for the wave
                // level.
                int jingYou = deviceState.getiJingYou();
                if (jingYou > 0) {
                    wpv_git.setProgress(60);
                    if(deviceState != null && deviceState.isOpen()){
                        wpv_git.setTextColor(getResources().getColor(R.color.rong_text_green));
                        wpv_git.setWaveColor(getResources().getColor(R.color.rong_progress_green));
                    }else{
                        wpv_git.setTextColor(getResources().getColor(R.color.qian_hui_bg));
                        wpv_git.setWaveColor(getResources().getColor(R.color.mo_hui));
                    }
                    if (jingYouDialog != null) {
                        jingYouDialog.dismiss();
                    }
                } else {
                    wpv_git.setProgress(1);
                    if (oldJingYouProgress != jingYou) {
                        oldJingYouProgress = jingYou;
                        hintRegister(getString(R.string.wenxin_tishi),getString(R.string.dan_jingyou_buzu) + "5"+getString(R.string.dan_qing_jishi_tianjia));
                    }

                    wpv_git.setTextColor(getResources().getColor(R.color.rong_text_red));
                    wpv_git.setWaveColor(getResources().getColor(R.color.rong_progress_red));
                }
                wpv_git.setText(jingYou + "%");
            }else if(strKey.equals("05") || strKey.equals("06")){
                // 周期与频率的广播不在此处理
            }else if(strKey.equals("07")){
                String strNong = deviceState.getStrNong(DeviceControlActivity.this);
                if(NetworkUtils.isZh(DeviceControlActivity.this)){
                    m_tvNongValue.setText(strNong);
                }else{
                    m_tvNongValue.setText(strNong+ " Level");
                }
                if(deviceState.isOpen()){
                    int resourceId = getResources().getIdentifier("img_nong_true_" + deviceState.getiNong(), "drawable", getPackageName());
                    m_imgNong.setImageResource(resourceId);
                }else{
                    int resourceId = getResources().getIdentifier("img_nong_false_" + deviceState.getiNong(), "drawable", getPackageName());
                    m_imgNong.setImageResource(resourceId);
                }
            }else if(strKey.equals("08")){
                // On power-on the concentration icon is looked up by level, then a full 0a read is
                // started so every field shown comes from the device again.
                if(deviceState.isOpen()){
                    m_imgOnOff.setImageResource(R.drawable.img_state_on);
                    int resourceId = getResources().getIdentifier("img_nong_true_" + deviceState.getiNong(), "drawable", getPackageName());
                    m_imgNong.setImageResource(resourceId);

                    //开启时重新读取一次全部状态
                    strNowType = "0a";
                    StartSendData("a5aaac58520ac5ccca");
                }else{
                    // Power-off greys the wave, stops both countdowns and clears their flags, and
                    // empties the arc. The displayed counter texts are left as they are.
                    m_imgOnOff.setImageResource(R.drawable.img_state_off);
                    int resourceId = getResources().getIdentifier("img_nong_false_" + deviceState.getiNong(), "drawable", getPackageName());
                    m_imgNong.setImageResource(resourceId);

                    wpv_git.setTextColor(getResources().getColor(R.color.qian_hui_bg));
                    wpv_git.setWaveColor(getResources().getColor(R.color.mo_hui));
                    isWorkTimeRunning = false;
                    isPauseTimeRunning = false;
                    handler.removeCallbacks(runnableWorkTime);
                    handler.removeCallbacks(runnablePauseTime);
                    newArcProgress.setProgress(0);
                }
            }else if(strKey.equals("09")){
                // A pushed 09 writes the times at once, then acts on the work state.
                int workTime = deviceState.getiWorkTime();
                int pauseTime = deviceState.getiPauseTime();
                String strHOUR = deviceState.getStrHOUR();
                m_tvWorkTime.setText(workTime + "");
                m_tvPauseTime.setText(pauseTime + "");
                m_tvNowHOUR.setText(strHOUR);
                // Standby greys the display and stops both countdowns, as power-off does.
                if (deviceState.getiWorkState() == DeviceState.WORK_STATE_WAIT) {
                    int resourceId = getResources().getIdentifier("img_nong_false_" + deviceState.getiNong(), "drawable", getPackageName());
                    m_imgNong.setImageResource(resourceId);
                    wpv_git.setTextColor(getResources().getColor(R.color.qian_hui_bg));
                    wpv_git.setWaveColor(getResources().getColor(R.color.mo_hui));

                    isWorkTimeRunning = false;
                    isPauseTimeRunning = false;
                    handler.removeCallbacks(runnableWorkTime);
                    handler.removeCallbacks(runnablePauseTime);
                    newArcProgress.setProgress(0);
                } else if (deviceState.getiWorkState() == DeviceState.WORK_STATE_WORKING) {
                    // Both flags are cleared and both countdowns removed before the texts are
                    // reset, so the checks below always start the countdown for the reported state
                    // from its new value.
                    isWorkTimeRunning = false;
                    isPauseTimeRunning = false;
                    handler.removeCallbacks(runnableWorkTime);
                    handler.removeCallbacks(runnablePauseTime);

                    m_tvWorkTime.setText(workTime + "");
                    m_tvPauseTime.setText(pauseTime + "");

                    // The arc's maximum becomes the reported work time, as in the read path.
                    newArcProgress.setMax(deviceState.getiWorkTime());
                    if (!isWorkTimeRunning) {
                        handler.post(runnableWorkTime);
                    }
                } else if (deviceState.getiWorkState() == DeviceState.WORK_STATE_PAUSE) {
                    // Pause clears the same state, empties the arc, and then starts only the pause
                    // countdown.
                    isWorkTimeRunning = false;
                    isPauseTimeRunning = false;
                    handler.removeCallbacks(runnablePauseTime);
                    handler.removeCallbacks(runnableWorkTime);

                    m_tvWorkTime.setText(workTime + "");
                    m_tvPauseTime.setText(pauseTime + "");

                    newArcProgress.setProgress(0);
                    if (!isPauseTimeRunning) {
                        handler.post(runnablePauseTime);
                    }
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Removes everything that could still run after the screen is gone: the poller, the LAN
        // scan loop, both countdowns and the clock refresh. Then both receivers are unregistered.
        super.onDestroy();
        ReadDataTime(false);
        findHandler.removeMessages(FIND_DEVICE);
        handler.removeCallbacks(runnableWorkTime);
        handler.removeCallbacks(runnablePauseTime);
        handler.removeCallbacks(runRefreshTime);
        // -1 asks for both receivers. One of them may already be gone because of the channel
        // choice.
        unregisterReceiver(-1);
    }

    /**
     *   参数为0，则解注册局域网广播，
     *   参数为1，解注册外网广播！
     *   其他值（如-1），则两个都解注册！
     */
    private void unregisterReceiver(int flag){
        // Throws for a receiver that was never registered or was already unregistered when the
        // first answer chose LAN or WAN. The catch absorbs that, and skips what follows.
        try{
            // Called with 1 from the LAN receiver and 0 from the remote receiver when the channel
            // is chosen, and with -1 from onDestroy.
            if(flag == 0){
                mContext.unregisterReceiver(mBroadcastReceiverLan);
            }else if(flag == 1){
                mContext.unregisterReceiver(mBroadcastReceiverWan);
            }else{
                mContext.unregisterReceiver(mBroadcastReceiverLan);
                mContext.unregisterReceiver(mBroadcastReceiverWan);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Build.VERSION.SDK is the API level as text. Parsing can only fail if it is not numeric, and
     * then the result stays 0.
     */
    private int getAndroidSDKVersion() {
        int version = 0;
        try {
            version = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
        }
        return version;
    }

    /**
     * Static name, used in the onCreate log.
     */
    public static String getActivityName() {
        return "DeviceControlActivity";
    }

    /**
     * Prefix of the hotspot name that onResume looks for in the current SSID before it starts a
     * LAN search.
     */
    private String StrWifiName = "Aromalink_";

    //把周期int值转成7位的字符串，格式为0001000的样式，不带标点符号！
    private String getWeekStr(int week){
        // Day n puts its 1 at position n − 1 from the left, so 1 gives 1000000 and 7 gives
        // 0000001. Zero or any value outside 1 to 7 gives seven zeros.
        switch (week){
            case 1:
                return "1000000";
            case 2:
                return "0100000";
            case 3:
                return "0010000";
            case 4:
                return "0001000";
            case 5:
                return "0000100";
            case 6:
                return "0000010";
            case 7:
                return "0000001";
            default:
                return "0000000";
        }
    }
}
