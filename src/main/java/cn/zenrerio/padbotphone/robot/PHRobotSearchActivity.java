/*
 * Lists nearby robots found over Bluetooth LE and connects the phone to the one the user switches
 * on. A pull-down refresh or a Bluetooth state change goes through the location-permission and
 * location-service checks, then starts an LE scan and a 500 ms scan timer. The scan callback maps
 * signal strength to 0–100. It lists robots already stored locally and sends unknown names to a
 * server check in ValidateRobotTask. The timer ends the scan and rebuilds the list. Switch changes
 * drive a disconnect, then connect sequence, with the isHasconnect and isConnecting flags shared
 * with the Bluetooth LE callbacks.
 */
package cn.zenrerio.padbotphone.robot;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.zenrerio.padbotlib.common.CommonAsyncTask;
import cn.zenrerio.padbotlib.common.UnitConversion;
import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.RobotVo;
import cn.zenrerio.padbotlib.domain.RobotVoResult;
import cn.zenrerio.padbotlib.service.RobotService;
import cn.zenrerio.padbotlib.ui.SwitchButton;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotlib.util.ToastUtils;
import cn.zenrerio.padbotphone.common.HeadPortraitImageView;
import cn.zenrerio.padbotphone.common.NavigationBar;
import cn.zenrerio.padbotphone.common.PHActivity;
import cn.zenrerio.padbotphone.common.PadBotApplication;
import cn.zenrerio.padbotphone.common.WaitingDialog;
import cn.zenrerio.padbotphone.common.XListView;
import cn.zenrerio.padbotphone.constant.PadBotPhoneConstants;
import cn.zenrerio.padbotphone.service.BluetoothService;
import cn.zenrerio.padbotphone.service.RobotCommunicatServiceFactory;

import com.fastaccess.permission.base.PermissionHelper;
import com.fastaccess.permission.base.callback.OnPermissionCallback;
import com.zenrerio.module.padbot.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the list view's refresh listener, as the application's Bluetooth LE event receiver while
 * resumed, and as the permission helper's callback.
 */
@SuppressLint("NewApi")
public class PHRobotSearchActivity extends PHActivity implements XListView.IXListViewListener,
        PadBotApplication.IHandleBluetoothLeInterface,OnPermissionCallback {

    private static final String TAG = "PHRobotSearchActivity";

    /**
     * Message code for validateHandler, sent once a robot has passed the server check and been
     * added to robotListArray.
     */
    private static final int VALIDATE_ROBOT_SUCCESS = 1;

    /**
     * Location permissions requested on API 23 and above before scanning.
     */
    private static final String[] MULTI_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    private WaitingDialog waitingDialog;

    private XListView robotListView;

    /**
     * Robots for the current scan; replaced with a new list at each scan start, and added to only
     * on the UI thread.
     */
    private List<RobotVo> robotListArray = new ArrayList<RobotVo>();

    /**
     * Names already sent for server checking in this scan, so each unknown name is looked up at
     * most once per scan.
     */
    private List<String> validateRobotNameList;

    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

    /**
     * True from scan start until scan stop; guards every restart so a running scan is not started
     * twice.
     */
    private boolean mScanning;

    /**
     * True while a robot counts as connected; decides whether a new switch selection must first
     * disconnect.
     */
    private boolean isHasconnect;

    private RobotAdapter robotAdapter;

    private Handler robotSearchHandler;

    private Timer scanTimer;

    private TimerTask scanTask;

    /**
     * Ticks of the 500 ms scan timer since the scan started.
     */
    private int scanTimerCount;

    /**
     * The tick count at which a robot was last found or sent for checking; the scan stops once it
     * falls six ticks behind.
     */
    private int lastScanTimerCount;

    private Timer disconnectTimer;

    private TimerTask disconnectTask;

    private Timer connectTimer;

    private TimerTask connectTask;

    /**
     * Ticks of the 500 ms connect timer since the connect attempt started.
     */
    private int connectTimerCount;

    /**
     * True from a connect request until serviceDiscovered or the connect timeout; while true,
     * checking a switch does not start another connect.
     */
    private boolean isConnecting;

    private RobotService robotService;

    private BluetoothLeScanner scanner;

    /**
     * Every switch inflated by RobotAdapter since the last scan start, used to uncheck all but the
     * chosen one.
     */
    private List<SwitchButton> switchArrayList = new ArrayList<SwitchButton>();

    private String robotAddress;// mac 地址

    /**
     * Set by an abnormal disconnect so the next serviceDiscovered reloads the list once more.
     */
    private boolean isExceptionDisconnect;

    private PermissionHelper permissionHelper;

    /**
     * Stored in requestModule when a pull-down refresh asks for permissions.
     */
    private final static String REQUEST_MODULE_START_PULL_UP_REFRESH = "startPullUpRefresh";

    private final static String REQUEST_MODULE_ONRESUME = "onResume";

    /**
     * 发起权限请求的模块
     */
    private String requestModule;
            
    /**
     * 蓝牙扫描回调
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        // Called by the Bluetooth stack for each advertisement, so the same device can arrive many
        // times per scan.
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
            Log.d("scan", "scan devece from bt" + device);
            // The work runs on the UI thread, so robotListArray and the lookup lists are only
            // changed there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (device != null && StringUtils.isNotEmpty(device.getName())) {
                        // Only names equal to the two fixed names or beginning with "P" get past
                        // the filter below.
                        String p = device.getName().substring(0, 1);
                        if (!"ElecScalesBH".equals(device.getName()) && !"qdmodule".equals(device.getName())
                                && !"P".equals(p))
                            return;
                        // RSSI is clamped to -100..-60 dBm before scaling.
                        int minRSSI = rssi;
                        if (rssi < -100)
                            minRSSI = -100;
                        if (minRSSI > -60)
                            minRSSI = -60;

                        // Maps the clamped RSSI linearly onto 0–100: -80 gives (20*100)/40 = 50,
                        // -110 clamps to -100 and gives 0, and -50 clamps to -60 and gives 100.
                        int strength = (minRSSI - -100) * 100 / (-60 - -100);

                        boolean containDevice = false;
                        RobotVo robotVo = null;
                        String rName = device.getName();
                        // Drops a trailing CRLF so the advertised name matches stored robot names.
                        if (rName.endsWith("\r\n")) {
                            rName = rName.substring(0, rName.length() - 2);
                        }
                        // Looks for a robot with the same name in the locally stored list; a null
                        // list means every device is treated as unknown.
                        List<RobotVo> dbRobotList = DataContainer.getDataContainer().getLocalRobotVoList();
                        if (dbRobotList != null) {
                            for (RobotVo dbRobot : dbRobotList) {
                                if (rName.equals(dbRobot.getRobotName())) {
                                    containDevice = true;
                                    robotVo = dbRobot;
                                    break;
                                }
                            }
                        }

                        // Unknown names get a fresh RobotVo carrying the MAC address and strength,
                        // and are checked against the server off the UI thread.
                        if (!containDevice) {
                            RobotVo robot = new RobotVo();
                            robot.setRobotName(rName);
                            robot.setRobotAddress(device.getAddress());
                            robot.setRobotDbm(strength);
                            Log.i("scan", "搜索到的机器人名称：" + device.getName());
                            new ValidateRobotTask(robot).executeTask();
                        } else {
                            // A known robot already in the list, judged by List.contains and
                            // RobotVo.equals, is skipped.
                            if (robotListArray.contains(robotVo)) {
                                return;
                            }
                            // Finding a robot moves the idle mark up, so the scan timer keeps
                            // scanning. No adapter refresh happens here; the entry shows when the
                            // scan ends or when a later validation rebuilds the adapter.
                            lastScanTimerCount = scanTimerCount;
                            robotVo.setRobotDbm(strength);
                            robotListArray.add(robotVo);
                        }
                    }
                }
            });
        }
    };

    /**
     * Created with the activity, so it handles messages on the main thread. Rebuilding the adapter
     * over robotListArray lets a validated robot appear while the scan is still running.
     */
    private Handler validateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == VALIDATE_ROBOT_SUCCESS) {
                robotAdapter = new RobotAdapter(PHRobotSearchActivity.this, robotListArray);
                robotAdapter.notifyDataSetChanged();
                robotListView.setAdapter(robotAdapter);
                robotListView.setXListViewListener(PHRobotSearchActivity.this);
            }
        }

    };

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_robot_robot_search);
        permissionHelper = PermissionHelper.getInstance(this);
        robotService = RobotService.getInstance();
        setLayoutParams();

        // The timer and task are only prepared here; they are scheduled when a scan starts.
        scanTimer = new Timer();
        initScanTimer();

        // Receives message 1 from the scan timer thread so that stopping the scan and rebuilding
        // the list happen on the main thread.
        robotSearchHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    scanBluetoothDevice(false);
                    Log.i("scan", "停止搜索");
                    Log.i("scan", "停止搜索时robotListArray的数量：" + robotListArray.size());

                    robotAdapter = new RobotAdapter(getApplicationContext(), robotListArray);
                    robotAdapter.notifyDataSetChanged();

                    robotListView.setAdapter(robotAdapter);

                    robotListView.setXListViewListener(PHRobotSearchActivity.this);
                    // Ends the refresh indicators that were started by the pull-down.
                    onLoad();
                }
                super.handleMessage(msg);
            }

        };

        waitingDialog = new WaitingDialog(PHRobotSearchActivity.this);

        isConnecting = false;

        NavigationBar navigationBar = (NavigationBar) findViewById(R.id.robot_search_navigation_bar);
        navigationBar.setBarTitle(getString(R.string.robot_robotsearch_title_robot_nearby));
        navigationBar.setLeftBarImageButton(R.drawable.icon_navbar_back);

        navigationBar.setNavigationBarListener(new NavigationBar.NavigationBarListener() {
            @Override
            public void OnNavigationButtonClick(int id) {
                // Id 0 is the left back button set just above.
                if (id == 0) {
                    PHRobotSearchActivity.this.finish();
                    PHRobotSearchActivity.this.overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_right_out);
                }
            }
        });

        robotListView = (XListView) findViewById(R.id.robot_list_view);
        robotListView.setPullLoadEnable(false);

        // A null list makes RobotAdapter start with an empty list, so the view shows nothing until
        // a scan fills it.
        robotAdapter = new RobotAdapter(PHRobotSearchActivity.this, null);
        robotListView.setAdapter(robotAdapter);
        robotAdapter.notifyDataSetChanged();
        robotListView.setXListViewListener(PHRobotSearchActivity.this);
        robotListView.autoUpdateListView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers for connect, disconnect and Bluetooth-state callbacks only while the screen is
        // in front.
        padbotApp.setHandleBluetoothLeInterface(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops a running scan when leaving the screen; onActivityResult or a new refresh restarts
        // it.
        if (mScanning) {
            scanBluetoothDevice(false);
        }
        padbotApp.setHandleBluetoothLeInterface(null);
    }

    @Override
    protected void onDestroy() {
        // Cancels a disconnect poll so it cannot start a connect after the screen is gone.
        stopDisconnectTimer();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.phrobot_search, menu);
        return true;
    }

    /**
     * 从定位设置页面返回后重新开始扫描
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 10 is the request code that the location-settings button in getAlertDialog uses.
        // Scanning restarts without checking location services again.
        if (requestCode == 10) {
            scanTimerCount = 0;
            lastScanTimerCount = 0;
            if (!mScanning) {
                scanBluetoothDevice(true);
            }
        }
    }

    /**
     * 扫描设备
     *
     * @param enable
     */
    private void scanBluetoothDevice(final boolean enable) {
        if (enable) {
            // New lists drop robots and checked names from the previous scan, so every device is
            // checked afresh.
            robotListArray = new ArrayList<RobotVo>();
            validateRobotNameList = new ArrayList<String>();
            // Rows inflated after this point register their switches again.
            switchArrayList.clear();

            // The current robot is listed first even if it is not advertising, since it may
            // already be connected.
            if (DataContainer.getDataContainer().getCurrentRobotVo() != null) {
                robotListArray.add(DataContainer.getDataContainer().getCurrentRobotVo());
            }

            Log.i("scan", "开始搜索");
            mScanning = true;
            // Starts the LE scan with mLeScanCallback; the same callback object must be passed to
            // stopLeScan.
            BluetoothService.getInstance().mBluetoothAdapter.startLeScan(mLeScanCallback);
            // Stopping first cancels any old timer and zeroes both counters; a cancelled Timer
            // cannot be scheduled again, so initScanTimer builds a new one.
            stopScanTimer();
            initScanTimer();
            // First tick runs at once, then every 500 ms.
            scanTimer.schedule(scanTask, 0, 500);
        } else {
            stopScanTimer();
            mScanning = false;
            BluetoothService.getInstance().mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
        invalidateOptionsMenu();
    }

    private void onLoad() {
        robotListView.stopPullDownRefresh();
        robotListView.stopPullUpRefresh();
        robotListView.autoStopUpdateListView();
    }

    @Override
    public void startPullDownRefresh() {
        // With Bluetooth off, the dialog only turns the adapter on; this path starts no scan
        // itself.
        if (!BluetoothService.getInstance().mBluetoothAdapter.isEnabled()) {
            new AlertDialog.Builder(PHRobotSearchActivity.this).setCancelable(false)
                    .setTitle(R.string.common_hint_title)
                    .setMessage(R.string.main_myrobot_is_open_bluetooth)
                    .setNegativeButton(R.string.common_ok_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BluetoothService.getInstance().mBluetoothAdapter.enable();
                        }
                    }).show();
        } else {
            /**
             * 下拉刷新 兼容 sdk 23
             */
            if(Build.VERSION.SDK_INT >= 23){
                // The permission result arrives in onPermissionGranted or onPermissionPreGranted,
                // which start the scan.
                requestModule = REQUEST_MODULE_START_PULL_UP_REFRESH;
                permissionHelper.setForceAccepting(false).request(MULTI_PERMISSIONS);
            }else {
                // Before API 23 no runtime permission is needed, so the counters are reset and
                // scanning starts at once.
                scanTimerCount = 0;
                lastScanTimerCount = 0;
                if (!mScanning) {
                    scanBluetoothDevice(true);
                }
            }
        }
    }

    @Override
    public void startPullUpRefresh() {

    }

    private void initScanTimer() {
        if (scanTimer == null) {
            scanTimer = new Timer();
        }
        if (scanTask == null) {
            scanTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread every 500 ms. The scan ends after 40 ticks (about
                    // 20 s), or after tick 10 once six ticks pass with nothing new found. If the
                    // last robot was found at tick 8, the scan stops at tick 15; if nothing was
                    // found, it stops at tick 11.
                    scanTimerCount++;
                    if (scanTimerCount > 40
                            || (scanTimerCount > 10 && scanTimerCount > (lastScanTimerCount + 6))) {
                        // Cancelling from inside the task ends the timer; the UI work is handed to
                        // robotSearchHandler.
                        stopScanTimer();
                        Message message = new Message();
                        message.what = 1;
                        robotSearchHandler.sendMessage(message);
                    }
                }
            };
        }
    }

    private void stopScanTimer() {
        // Both objects are nulled so initScanTimer creates new ones, and the counters restart from
        // zero.
        if (scanTimer != null) {
            scanTimer.cancel();
            scanTimer = null;
        }
        if (scanTask != null) {
            scanTask.cancel();
            scanTask = null;
        }
        lastScanTimerCount = 0;
        scanTimerCount = 0;
    }

    private void initConnectTimer() {
        if (connectTimer == null) {
            connectTimer = new Timer();
        }
        if (connectTask == null) {
            connectTask = new TimerTask() {
                @Override
                public void run() {
                    // Ticks every 500 ms. While a connect is pending, tick 11 (about 5 s) is
                    // treated as failure. serviceDiscovered stops this timer first on success.
                    connectTimerCount++;
                    if (connectTimerCount > 10 && isConnecting) {
                        Log.i(TAG, "连接定时器循环次数超过10次，循环次数为" + connectTimerCount);
                        stopConnectTimer();
                        isConnecting = false;
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Unchecks every row's switch and closes the waiting dialog on the
                                // UI thread, because this task runs on the Timer thread.
                                for (SwitchButton s : switchArrayList) {
                                    s.setChecked(false);
                                }

                                if (waitingDialog.isShowing()) {
                                    waitingDialog.dismiss();
                                }
                                ToastUtils.show(PHRobotSearchActivity.this, R.string.main_myrobot_message_could_not_connect);
                            }
                        });
                    } else {
                        Log.i(TAG, "connectTimerCount is:" + connectTimerCount);
                    }
                }
            };
        }
    }

    private void stopConnectTimer() {
        // Nulling lets initConnectTimer build a new timer and task, and the count restarts from
        // zero.
        if (connectTask != null) {
            connectTask.cancel();
            connectTask = null;
        }
        if (connectTimer != null) {
            connectTimer.cancel();
            connectTimer = null;
        }
        connectTimerCount = 0;
    }

    private void setLayoutParams() {
        setupLinearLayoutParams(R.id.robot_search_navigation_bar,
                112, 0);
    }

    private void initDisconnectTimer() {
        if (disconnectTimer == null) {
            disconnectTimer = new Timer();
        }
        if (disconnectTask == null) {
            disconnectTask = new TimerTask() {
                @Override
                public void run() {
                    // Polls every 500 ms until disconnected() clears isHasconnect. Then it runs
                    // once: stops itself, connects to the saved robotAddress, and starts the
                    // connect timeout. It keeps polling for as long as the flag stays true.
                    if (!isHasconnect) {
                        stopDisconnectTimer();
                        isConnecting = true;
                        RobotCommunicatServiceFactory.getRobotCommunicatService().connectRobot(
                                robotAddress);
                        stopConnectTimer();
                        initConnectTimer();
                        connectTimer.schedule(connectTask, 0, 500);
                    }
                }
            };
        }
    }

    private void stopDisconnectTimer() {
        if (disconnectTask != null) {
            disconnectTask.cancel();
            disconnectTask = null;
        }
        if (disconnectTimer != null) {
            disconnectTimer.cancel();
            disconnectTimer = null;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see cn.zenrerio.padbotphone.common.PadBotApplication.IHandleBluetoothLeInterface#
     * disconnected()
     */
    @Override
    public void disconnected() {
        // Clearing this flag is what lets a pending disconnect poll go on to connect.
        isHasconnect = false;
    }

    /*
     * (non-Javadoc)
     *
     * @see cn.zenrerio.padbotphone.common.PadBotApplication.IHandleBluetoothLeInterface#
     * exceptionDisconnected()
     */
    @Override
    public void exceptionDisconnected() {
        // Marks the disconnect so the next serviceDiscovered reloads the list; the reload now also
        // saves "NO" as the connect info.
        isExceptionDisconnect = true;
        isHasconnect = false;
        new ReLoadTask().executeTask();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(PHRobotSearchActivity.this.getApplicationContext(),
                        R.string.common_robot_connect_exception);
            }
        });
    }

    /*
     * (non-Javadoc)
     *
     * @see cn.zenrerio.padbotphone.common.PadBotApplication.IHandleBluetoothLeInterface#
     * serviceDiscovered()
     */
    @Override
    public void serviceDiscovered() {
        // Marks a successful connection: cancels the timeout, clears the pending flag and closes
        // the waiting dialog.
        stopConnectTimer();
        isConnecting = false;
        isHasconnect = true;
        // After an abnormal disconnect, the list is reloaded once more and the mark is cleared.
        if (isExceptionDisconnect) {
            new ReLoadTask().executeTask();
            isExceptionDisconnect = false;
        }
        if (waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see cn.zenrerio.padbotphone.common.PadBotApplication.IHandleBluetoothLeInterface#
     * bluetoothStateChange()
     */
    @Override
    public void bluetoothStateChange() {
        // Takes the same permission path as a pull-down refresh, but requestModule is not set
        // here.
        if(Build.VERSION.SDK_INT >= 23){
            permissionHelper.setForceAccepting(false).request(MULTI_PERMISSIONS);
        }else {
            scanTimerCount = 0;
            lastScanTimerCount = 0;
            if (!mScanning) {
                // On older systems a new switch list is used, and a scan starts unless one is
                // running.
                switchArrayList = new ArrayList<SwitchButton>();
                scanBluetoothDevice(true);
            }
        }
    }

    private class ReLoadTask extends CommonAsyncTask<Void, Void, List<RobotVo>> {

        @Override
        protected List<RobotVo> doInBackground(Void... params) {
            // Returns the shared list itself, not a copy, so the rebuilt adapter wraps the current
            // scan list.
            return robotListArray;
        }

        @Override
        protected void onPostExecute(List<RobotVo> result) {
            // Records "NO" as the connect info for the current user, then rebuilds the list.
            RobotService.getInstance().saveRobotConnectInfo(PHRobotSearchActivity.this,
                    DataContainer.getDataContainer().getCurrentUsername(), "NO");

            robotAdapter = new RobotAdapter(PHRobotSearchActivity.this.getApplicationContext(),
                    result);
            robotListView.setAdapter(robotAdapter);
            robotAdapter.notifyDataSetChanged();
        }
    }

    private class ValidateRobotTask extends CommonAsyncTask<Void, Void, RobotVo> {

        private RobotVo robotVo;

        public ValidateRobotTask(RobotVo robotVo) {
            this.robotVo = robotVo;
        }

        @Override
        protected RobotVo doInBackground(Void... params) {
            Log.i("scan", "开始验证:" + robotVo.getRobotName());
            // Skips names already sent this scan, so repeated advertisements cause one server
            // lookup.
            if (validateRobotNameList.contains(robotVo.getRobotName())) {
                return null;
            }
            // A new unknown name also counts as activity and extends the scan.
            lastScanTimerCount = scanTimerCount;
            validateRobotNameList.add(robotVo.getRobotName());

            RobotVoResult result = robotService.getRobotByRobotNameFromServer(
                    DataContainer.getDataContainer().getCurrentUsername(), robotVo.getRobotName());
            // The robot is accepted only when the result, its robot and message code 10000 are all
            // present.
            if (result != null && result.getRobotVo() != null
                    && result.getMessageCode() == 10000) {
                RobotVo robotVo = result.getRobotVo();
                // Strength and MAC address come from the scan, because the server record is the
                // one kept.
                robotVo.setRobotDbm(this.robotVo.getRobotDbm());
                robotVo.setRobotAddress(this.robotVo.getRobotAddress());

                // Robots with an empty support type, or one containing REGISTER_APP, are kept; any
                // other robot is dropped and null is returned.
                if(!StringUtils.isNotEmpty(robotVo.getSupportType()) || robotVo.getSupportType().contains(PadBotPhoneConstants.REGISTER_APP)){
                    // Adds the robot to the in-memory local list and saves a copy to local
                    // storage. Later scans then find it by name and skip the server check.
                    List<RobotVo> dbRobotList1 = DataContainer.getDataContainer().getLocalRobotVoList();
                    dbRobotList1.add(robotVo);
                    List<RobotVo> dbRobotList2 = new ArrayList<RobotVo>();
                    for (RobotVo r : dbRobotList1) {
                        dbRobotList2.add(r);
                    }
                    robotService.saveRobotVoListToLocal(getApplicationContext(),
                            dbRobotList2);
                    DataContainer.getDataContainer().setLocalRobotVoList(dbRobotList1);
                    return robotVo;
                }


            } else {
                Log.d("message", "sql not search robot");
            }

            return null;
        }

        @Override
        protected void onPostExecute(RobotVo robot) {
            // Null means the name was rejected, already checked, or not found on the server.
            if (robot == null) {
                return;
            }
            Log.i("scan", "完成验证:" + robot.getRobotName());
            // Skips a robot already listed, so a duplicate finish adds nothing.
            if (robotListArray.contains(robot)) {
                return;
            }
            robotListArray.add(robot);
            Log.i("scan", "验证完成时robotListArray的数量：" + robotListArray.size());
            validateHandler.sendEmptyMessage(VALIDATE_ROBOT_SUCCESS);
        }
    }

    /**
     * 定制机器人搜索适配器类
     */
    public class RobotAdapter extends BaseAdapter {

        /**
         * These fields hold the views of the row most recently inflated, not of the row being
         * bound.
         */
        private List<View> holder;
        private LayoutInflater mInflater;
        private List<RobotVo> robotArrayList;

        private HeadPortraitImageView robotCircleImageView;
        private TextView robotNameTextView;
        private TextView robotTypeTextView;
        private SwitchButton robotSearchConnectSwitch;

        /**
         * The adapter keeps the passed list itself, so later changes to that list show up in its
         * count and rows.
         */
        public RobotAdapter(Context context, List<RobotVo> list) {
            mInflater = LayoutInflater.from(context);
            if (list == null) {
                robotArrayList = new ArrayList<RobotVo>();
            } else {
                Object[] objects = list.toArray();
                Arrays.sort(objects);
                robotArrayList = list;
            }
        }

        @Override
        public int getCount() {
            return robotArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return robotArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row's position serves as its id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Bitmap robotPortrait;
            // New rows store their four views in a list tag in a fixed order: 0 portrait, 1 name,
            // 2 model, 3 switch.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.robot_vo_item, null);
                robotCircleImageView = (HeadPortraitImageView) convertView
                        .findViewById(R.id.robot_photos_circle_image_view);
                robotNameTextView = (TextView) convertView
                        .findViewById(R.id.robot_search_name_text_view);
                robotTypeTextView = (TextView) convertView
                        .findViewById(R.id.robot_search_type_text_view);
                robotSearchConnectSwitch = (SwitchButton) convertView
                        .findViewById(R.id.robot_search_connect_switch);

                holder = new ArrayList<View>();
                holder.add(robotCircleImageView);
                holder.add(robotNameTextView);
                holder.add(robotTypeTextView);
                holder.add(robotSearchConnectSwitch);

                convertView.setTag(holder);

                // Each newly inflated switch is registered, so connecting can uncheck the others.
                switchArrayList.add(robotSearchConnectSwitch);
            } else {
                // Reused rows take their views back from the tag.
                holder = (ArrayList<View>) convertView.getTag();
            }

            // Every row shows the same bundled logo, decoded each time the row is bound.
            robotPortrait = BitmapFactory.decodeResource(getResources(), R.drawable.logo_padbot);
            ((HeadPortraitImageView) holder.get(0)).setLogoImage(robotPortrait);
            ((TextView) holder.get(1)).setText(robotArrayList.get(position).getRobotName());
            ((TextView) holder.get(2)).setText(robotArrayList.get(position).getModelName());
            ((SwitchButton) holder.get(3)).setContentDescription(robotArrayList.get(position)
                    .getRobotAddress());
            // Only the row whose name matches the current robot is shown on. Showing it also sets
            // isHasconnect, so the next selection goes through disconnect, then connect.
            if (DataContainer.getDataContainer().getCurrentRobotVo() != null && DataContainer
                    .getDataContainer().getCurrentRobotName()
                    .equals(robotArrayList.get(position).getRobotName())) {
                ((SwitchButton) holder.get(3)).setChecked(true);
                isHasconnect = true;
            } else {
                ((SwitchButton) holder.get(3)).setChecked(false);
            }
            // The listener is attached to robotSearchConnectSwitch, the switch field last assigned
            // in this adapter. Checking a switch while no connect is pending runs the connect
            // sequence. Unchecking, or checking during a pending connect, disconnects.
            robotSearchConnectSwitch
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            isExceptionDisconnect = false;
                            if (isChecked && !isConnecting) {
                                robotAddress = (String) buttonView.getContentDescription();
                                waitingDialog.show();
                                for (SwitchButton s : switchArrayList) {
                                    if (s != buttonView) {
                                        s.setChecked(false);
                                    }
                                }

                                // Sets the application's robot to the first listed robot with the
                                // chosen MAC address.
                                for (RobotVo r : robotArrayList) {
                                    if (r.getRobotAddress().equals(robotAddress)) {
                                        padbotApp.setRobotVo(r);
                                        break;
                                    }
                                }

                                // If a robot is connected, it is disconnected first, and the
                                // disconnect poll connects once disconnected() arrives. Otherwise
                                // the connect and its 5 s timeout start at once.
                                if (isHasconnect) {
                                    RobotCommunicatServiceFactory.getRobotCommunicatService()
                                            .disconnectRobot();
                                    initDisconnectTimer();
                                    disconnectTimer.schedule(disconnectTask, 0, 500);
                                } else {
                                    isConnecting = true;
                                    RobotCommunicatServiceFactory.getRobotCommunicatService()
                                            .connectRobot(robotAddress);
                                    stopConnectTimer();
                                    initConnectTimer();
                                    connectTimer.schedule(connectTask, 0, 500);
                                }
                            } else {
                                RobotCommunicatServiceFactory.getRobotCommunicatService()
                                        .disconnectRobot();
                            }
                        }
                    });

            UnitConversion.setLinearLayoutMargin(robotCircleImageView, convertView.getContext(),
                    32, 32, 32, 32);
            UnitConversion.setLinearLayoutMargin(robotSearchConnectSwitch, convertView.getContext(),
                    0, 32, 32, 32);

            UnitConversion.setLinearLayoutParams(robotNameTextView, convertView.getContext(), 72,
                    0);
            UnitConversion.setLinearLayoutParams(robotTypeTextView, convertView.getContext(), 72,
                    0);

            UnitConversion.setTextViewFontSize(robotNameTextView, convertView.getContext(), 16);
            UnitConversion.setTextViewFontSize(robotTypeTextView, convertView.getContext(), 10);

            return convertView;
        }
    }


    /**
     * 兼容 6.0
     */

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the result to the permission helper, which calls one of the callbacks below.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionPreGranted(@NonNull String permissionName) {
        // With permission already held, scanning starts only if location services are on;
        // otherwise a dialog offers the location settings.
        if(isGpsEnable(this)){
            scanTimerCount = 0;
            lastScanTimerCount = 0;
            if (!mScanning) {
                scanBluetoothDevice(true);
            }
        }else{
            this.getAlertDialog(getString(R.string.robot_messsage_scan_bluetooth_need_open_location));
        }

    }

    @Override
    public void onPermissionNeedExplanation(@NonNull String permissionName) {

    }

    @Override
    public void onPermissionReallyDeclined(@NonNull String[] permissionName) {
        // Builds the message shown when location permission is refused for good.
        String infoMsg = getString(R.string.common_not_permission_hint) + "\n"+ "\n" + getString(R.string.permission_name_location);
        this.getAlertDialog(permissionHelper,infoMsg);
    }

    @Override
    public void onNoPermissionNeeded() {
    }

    @Override
    public void onPermissionGranted(@NonNull String[] permissionName) {
        // Same as the pre-granted case: scan if location services are on, otherwise ask to open
        // settings.
        if(isGpsEnable(this)){
            scanTimerCount = 0;
            lastScanTimerCount = 0;
            if (!mScanning) {
                scanBluetoothDevice(true);
            }
        }else{
            this.getAlertDialog(getString(R.string.robot_messsage_scan_bluetooth_need_open_location));
        }

    }

    @Override
    public void onPermissionDeclined(@NonNull String[] permissionName) {
        // Ends the refresh indicators, since no scan will run.
        this.onLoad();
    }

    /**
     * 判断定位服务是否开启
     */
    private boolean isGpsEnable(Context context) {
        // Location counts as on when either the GPS or the network provider is enabled.
        LocationManager locationManager = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        boolean return_value = gps || network;
        return return_value;
    }

    private void getAlertDialog(String message){
        // Ends the refresh indicators first, because the dialog replaces the scan.
        this.onLoad();
        AlertDialog.Builder alterDialog = new AlertDialog.Builder(this);

        /**
         * 提示框上面的文字
         */
        alterDialog.setTitle(R.string.common_hint_title);
        /**
         * 提示内容
         */
        alterDialog.setMessage(message);
        /**
         * 点击’否‘时关闭提示框
         */
        alterDialog.setNegativeButton(R.string.common_cancel_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        /**
         * 点击’是‘时打开定位设置
         */
        alterDialog.setPositiveButton(R.string.action_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent intent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Request code 10 brings control back to onActivityResult, which restarts the
                // scan.
                startActivityForResult(intent,10);

            }
        });
        // The dialog cannot be dismissed by back or outside touch, only by its buttons.
        alterDialog.setCancelable(false);
        alterDialog.show();
    }

}
