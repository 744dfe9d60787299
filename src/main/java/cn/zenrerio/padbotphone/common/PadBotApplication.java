/*
 * Sets up the app process at launch and then acts as the central relay between background sources
 * and the screens. The sources are push, chat, calls, the phone battery and a Bluetooth robot
 * link. Screens register one listener per event kind through setters; each slot holds a single
 * nullable listener, so a later setter replaces the earlier one, and with no listener most events
 * are dropped. Bluetooth broadcasts drive robot state in the shared DataContainer. Service
 * discovery stores the robot, loads its config and starts delayed orders and repeating timers.
 * Data broadcasts are parsed into version, battery, serial and sensor values, and disconnection
 * cancels the timers. Timer threads post to sendBluetoothHandle so that charging decisions run on
 * the main looper.
 */
package cn.zenrerio.padbotphone.common;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.os.Vibrator;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;
import android.util.Log;

import cn.zenrerio.padbotlib.common.CommonAsyncTask;
import cn.zenrerio.padbotlib.constant.PadBotConstants;
import cn.zenrerio.padbotlib.domain.BaseResult;
import cn.zenrerio.padbotlib.domain.CallingNotifyVo;
import cn.zenrerio.padbotlib.domain.ChatMessageVo;
import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.HandleResult;
import cn.zenrerio.padbotlib.domain.RobotConfigVo;
import cn.zenrerio.padbotlib.domain.RobotConfigVoResult;
import cn.zenrerio.padbotlib.domain.RobotDefaultInfo;
import cn.zenrerio.padbotlib.domain.RobotVo;
import cn.zenrerio.padbotlib.domain.SystemMsgVo;
import cn.zenrerio.padbotlib.service.CallingRequestService;
import cn.zenrerio.padbotlib.service.RobotService;
import cn.zenrerio.padbotlib.service.UserService;
import cn.zenrerio.padbotlib.service.call.agora.RtcCallManager;
import cn.zenrerio.padbotlib.util.ArithUtils;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotlib.util.SystemUtil;
import cn.zenrerio.padbotphone.androidservice.WebSyncService;
import cn.zenrerio.padbotphone.calling.receiver.CallingBroadcastReceiver;
import cn.zenrerio.padbotphone.constant.PadBotPhoneConstants;
import cn.zenrerio.padbotphone.service.BluetoothService;
import cn.zenrerio.padbotphone.service.PHHandlePushService;
import cn.zenrerio.padbotphone.service.RobotNotifySendHandler;

import com.bumptech.glide.util.Util;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import utils.DeviceUtils;

/**
 * Extends MultiDexApplication so that classes in secondary dex files can load. attachBaseContext
 * also installs MultiDex explicitly before onCreate runs.
 */
public class PadBotApplication  extends MultiDexApplication {

    /**
     * Process-wide instance returned by getApp. It is assigned only in onCreate, and only when the
     * process name resolves and the call is on the main thread, so getApp returns null before that
     * point.
     */
    private static PadBotApplication app;

    public String geTuiClientId;
    /**消息震动提醒器*/
    private Vibrator vibrator;
    public boolean isNeedUpdateMessageTab=false;
    /**是否有新的推送消息未读*/
    public boolean isHasNotification = false;
    /**所在的国家*/
    private String area;

    private RobotVo robotVo;

    private IHandleBluetoothLeInterface handleBluetoothLeInterface;

    private IHandleSystemMessageUpdateInterface handleSystemMessageUpdateInterface;
    private IHandleChatMessageUpdateInterface handleChatMessageUpdateInterface;
    private IHandleMessageTipsInterface handleMessageTipsInterface;
    private IHandleInvalidLoginInterface handleInvalidLoginInterface;

    private IHandleCallingRequestInterface handleCallingRequestInterface;
    private IHandleFriendListUpdateInterface handleFriendListUpdateInterface;
    private IHandleCallingHandleInterface handleCallingHandleInterface;

    /**
     * Remembers the last USB power state ordered for the robot head. The intelligent charging
     * branch of sendBluetoothHandle sends on or off orders only when this flag flips, so repeated
     * battery checks do not resend the same order.
     */
    public boolean isUsbPowerOn;


    /**
     * Receives parsed robot data and connection events. notifyConnect is called from a Timer
     * thread, while the data callbacks run wherever bluetoothNotifyValueUpdated is called from,
     * which is the broadcast receiver on the main thread.
     */
    private IHandleRobotNotifyInterface handleRobotNotifyInterface;

    /**
     * Set true by the first "rid" record after a reset. While it is true, the serial-number
     * polling task stops its own timer and later "rid" records are skipped. Only
     * setAccepted(false) reopens serial handling.
     */
    private boolean accepted = false;

    public boolean getAccepted() {
        return accepted;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    /**
     * 获取应用单例
     */
    public static PadBotApplication getApp() {
        return app;
    }

    private DisplayMetrics dm = new DisplayMetrics();
    public DisplayMetrics getDisplayMetrics(){
        return dm;
    }

    /**
     * Compares against the literal first, so a null area gives false rather than throwing. Only
     * the exact lowercase value "sh" counts.
     */
    public boolean isInChina(){
        if("sh".equals(area)){
            return true;
        }
        return false;
    }

    public IHandleSystemMessageUpdateInterface getHandleSystemMessageUpdateInterface() {
        return handleSystemMessageUpdateInterface;
    }

    public void setHandleSystemMessageUpdateInterface(IHandleSystemMessageUpdateInterface handleSystemMessageUpdateInterface) {
        this.handleSystemMessageUpdateInterface = handleSystemMessageUpdateInterface;
    }

    public IHandleChatMessageUpdateInterface getHandleChatMessageUpdateInterface() {
        return handleChatMessageUpdateInterface;
    }

    public void setHandleChatMessageUpdateInterface(IHandleChatMessageUpdateInterface handleChatMessageUpdateInterface) {
        this.handleChatMessageUpdateInterface = handleChatMessageUpdateInterface;
    }

    public IHandleMessageTipsInterface getHandleMessageTipsInterface() {
        return handleMessageTipsInterface;
    }

    public void setHandleMessageTipsInterface(IHandleMessageTipsInterface handleMessageTipsInterface) {
        this.handleMessageTipsInterface = handleMessageTipsInterface;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public IHandleInvalidLoginInterface getHandleInvalidLoginInterface() {
        return handleInvalidLoginInterface;
    }

    public void setHandleInvalidLoginInterface(IHandleInvalidLoginInterface handleInvalidLoginInterface) {
        this.handleInvalidLoginInterface = handleInvalidLoginInterface;
    }

    public IHandleCallingRequestInterface getHandleCallingRequestInterface() {
        return handleCallingRequestInterface;
    }

    public void setHandleCallingRequestInterface(IHandleCallingRequestInterface handleCallingRequestInterface) {
        this.handleCallingRequestInterface = handleCallingRequestInterface;
    }

    public IHandleFriendListUpdateInterface getHandleFriendListUpdateInterface() {
        return handleFriendListUpdateInterface;
    }

    public void setHandleFriendListUpdateInterface(IHandleFriendListUpdateInterface handleFriendListUpdateInterface) {
        this.handleFriendListUpdateInterface = handleFriendListUpdateInterface;
    }

    public IHandleCallingHandleInterface getHandleCallingHandleInterface() {
        return handleCallingHandleInterface;
    }

    public void setHandleCallingHandleInterface(IHandleCallingHandleInterface handleCallingHandleInterface) {
        this.handleCallingHandleInterface = handleCallingHandleInterface;
    }

    public IHandleRobotNotifyInterface getHandleRobotNotifyInterface() {
        return handleRobotNotifyInterface;
    }

    public void setHandleRobotNotifyInterface(IHandleRobotNotifyInterface handleRobotNotifyInterface) {
        this.handleRobotNotifyInterface = handleRobotNotifyInterface;
    }

    /**
     * MultiDex.install must run here, before onCreate or any other code touches classes that live
     * outside the primary dex.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Runs once per process. When no process name is found for this pid, it returns early and
     * skips all later setup, including the chat SDK and RTC initialisation at the end.
     */
    @Override
    public void onCreate() {
        super.onCreate();


        SystemUtil.getDeviceBrand();
        SystemUtil.getSystemModel();
        // getProcessName returns null when the running-process list is missing or has no entry for
        // this pid. That null is the early-exit condition checked just below.
        int pid = android.os.Process.myPid();
        String processAppName = getProcessName(pid);
        if(processAppName == null){
            return;
        }
        //package name
        String apk = "";
        switch (0) {
            case 0:
                apk="com.zenrerio.module.padbot";
                break;
            case 1:
                apk = "com.zenrerio.keebot";
                break;
            case 2:
                apk = "com.zenrerio.tikteckrobot";
                break;
            default:
                break;
        }
        // Copies the installed versionName into the shared APP_VERSION constant before the login
        // map reads it further down. If the package lookup fails, the constant keeps whatever
        // value it had and only a stack trace is printed.
        PackageManager manager = this.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            PadBotPhoneConstants.APP_VERSION = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        processAppName.equals(apk);
        // Glide's Util.isOnMainThread compares the current Looper with the main Looper. The
        // singleton, the services, the receivers and the Bluetooth setup are all done only on the
        // main thread.
        if (Util.isOnMainThread()) {
            app = this;
            Intent intent = new Intent(this,WebSyncService.class);
            // From API 26, a service started while the app may be in the background has to go
            // through startForegroundService. The started service is then expected to call
            // startForeground within a few seconds.
            if(Build.VERSION.SDK_INT>=26) {
                this.startForegroundService(intent);
            }else {
                this.startService(intent);
            }
            // One map carries the app identity and device data. Username, login UUID, serial
            // number and hardware version start as empty strings. The same map object is passed to
            // both UserService and CallingRequestService.
            Map<String,String> loginInfo = new HashMap<String, String>();
            loginInfo.put("appkey", PadBotPhoneConstants.APP_KEY);
            loginInfo.put("apptype",PadBotPhoneConstants.APP_TYPE);
            loginInfo.put("appversion",PadBotPhoneConstants.APP_VERSION);
            loginInfo.put("apptoken",PadBotPhoneConstants.APP_TOKEN);
            loginInfo.put("osversion",""+Build.VERSION.SDK_INT);
            loginInfo.put("devicetype",Build.MODEL);
            loginInfo.put("username","");
            loginInfo.put("loginuuid","");
            loginInfo.put("serialnumber","");
            loginInfo.put("hardversion","");
            UserService.getInstance().init(loginInfo);
            CallingRequestService.getInstance().init(loginInfo);

            //动态注册广播接收器
            CallingBroadcastReceiver br_receiver = new CallingBroadcastReceiver();
            // Listens only for the app's own "cn.zenrerio.padbotphone.receive" action.
            // Registration goes through registerAppReceiver, so on API 33+ the receiver is not
            // exported to other apps.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("cn.zenrerio.padbotphone.receive");
            registerAppReceiver(br_receiver, intentFilter);

            //电量的广播
            IntentFilter filter=new IntentFilter
                    (Intent.ACTION_BATTERY_CHANGED);
            // ACTION_BATTERY_CHANGED is a sticky system broadcast. Registering delivers the
            // current battery state at once, which sets batteryLevel before any charging timer
            // reads it.
            registerReceiver(new BatteryReceiver(),filter);

            //蓝牙广播接收者
            registerAppReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());



            // ROBOT_CONNECT_TYPE later decides, in bluetoothNotifyListenered, how the robot's
            // serial number is obtained. Type 1 polls the robot for its serial with the "!" order,
            // and type 0 reuses the stored robot's name as the serial.
            if(DeviceUtils.isIntegratedHeadDevice()){
                PadBotPhoneConstants.ROBOT_CONNECT_TYPE = 1;
            }else{
                PadBotPhoneConstants.ROBOT_CONNECT_TYPE = 0;
            }

            //初始化蓝牙管理对象,如果是4.3以下,也不需要初始化
            if (!getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) ||
                    !StringUtils.versionCompare(android.os.Build.VERSION.RELEASE, "4.3")){
            } else if (BluetoothService.getInstance().mBluetoothAdapter == null) {
                BluetoothService.getInstance().initialize(this);
            }

            // Gives the push handling service a reference to this application, which it can use to
            // reach the handle methods below.
            PHHandlePushService.getInstance().setPadbotApp(this);

        }

        //初始化环信
        EMOptions options = new EMOptions();
        // With auto-login off, the chat client stays logged out after init until some caller logs
        // in explicitly.
        options.setAutoLogin(false);
        EMClient.getInstance().init(getApplicationContext(), options);
        // 调试模式下可开启
        EMClient.getInstance().setDebugMode(true);

        // Starts the RTC call manager with the application context so that it outlives individual
        // activities.
        RtcCallManager.getInstance().init(getApplicationContext());
        StrictMode.VmPolicy.Builder builder2 = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder2.build());
        builder2.detectFileUriExposure();

    }



    /**
     * onCreate does not call this method, so the speech utility exists only after some caller
     * invokes it. When the system property is unset, the app ID part of the parameter string is
     * empty.
     */
    public void initIFly(){
        // 讯飞的App ID由系统属性 padbot.ifly.appId 设置
        com.iflytek.cloud.SpeechUtility.createUtility(this, "appid=" + System.getProperty("padbot.ifly.appId", ""));
    }

    /**
     * On API 33 and above, the registration passes RECEIVER_NOT_EXPORTED so that broadcasts from
     * other apps are not delivered. Older releases lack that overload and use the two-argument
     * form.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    private String getAppName(int pID) {
        String processName = null;
        ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        List l = am.getRunningAppProcesses();
        Iterator i = l.iterator();
        PackageManager pm = this.getPackageManager();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
            try {
                if (info.pid == pID) {
                    processName = info.processName;
                    return processName;
                }
            } catch (Exception e) {
            }
        }
        return processName;
    }

    /**
     * Scans the running processes of this app for a matching pid. It returns the process name, or
     * null when the list is null or no entry matches.
     */
    public String getProcessName(int pid) {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if(runningApps == null){
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo proInfo : runningApps) {
            if (proInfo.pid == pid) {
                return proInfo.processName;
            }
        }
        return null;
    }


    /**
     * Forwards a call request to the registered listener. When none is set, the request is only
     * logged and then dropped.
     */
    public void handleCallingRequest(String notifyType,CallingNotifyVo callingNotifyVo,boolean  isActive){
        Log.i("PadBotWear_Call","进入Application的handleCallingRequest方法");
        if(handleCallingRequestInterface != null){
            handleCallingRequestInterface.handleCallingRequest(notifyType,callingNotifyVo, isActive);
        }
    }

    /**
     * Passes the calling code and handle string through unchanged. With no listener registered,
     * the event is ignored.
     */
    public void handleCallingHandle(String callingCode,String handle){
        if(handleCallingHandleInterface != null){
            handleCallingHandleInterface.handleCallingHandle(callingCode,handle);
        }
    }

    /**
     * Tells the registered screen to refresh its friend list; with no listener, nothing happens.
     */
    public void handleFriendListUpdate(){
        if(handleFriendListUpdateInterface != null){
            handleFriendListUpdateInterface.handleFriendListUpdate();
        }
    }

    /**
     * When no screen handles system messages, the phone vibrates instead. The message-tips
     * listener is notified in both cases, so badge counts update even when no message screen is
     * open.
     */
    public void handleSystemMessageUpdate(List<SystemMsgVo> systemMsgVoList){
        if(handleSystemMessageUpdateInterface != null){
            handleSystemMessageUpdateInterface.handleSystemMessageUpdate(systemMsgVoList);
        }else{
            messageVibrate();
        }
        if(handleMessageTipsInterface != null){
            handleMessageTipsInterface.handleMessageTips();
        }
    }

    /**
     * Same fallback as system messages: the chat listener gets the list if one is registered,
     * otherwise the phone vibrates. The tips listener is notified either way.
     */
    public void handleChatMessageUpdate(List<ChatMessageVo> chatMessageVoList){
        if(handleChatMessageUpdateInterface != null){
            handleChatMessageUpdateInterface.handleChatMessageUpdate(chatMessageVoList);
        }else{
            messageVibrate();
        }
        if(handleMessageTipsInterface != null){
            handleMessageTipsInterface.handleMessageTips();
        }
    }

    /**
     * 消息提示震动
     */
    public void messageVibrate(){
        // Fetches the Vibrator service only once and reuses it afterwards. The pattern waits 100
        // ms, vibrates 400 ms, and the repeat index of -1 plays it a single time.
        if(vibrator==null) {
            vibrator = ((Vibrator) getSystemService(VIBRATOR_SERVICE));
        }
        long[] pattern = {100, 400};   // 等待100ms后震动400ms
        vibrator.vibrate(pattern, -1);           //不重复
    }

    /**
     * Forwards an invalid-login event to the registered listener, for example so a screen can send
     * the user back to login.
     */
    public  void handleInvalidLogin(){
        if(handleInvalidLoginInterface != null){
            handleInvalidLoginInterface.handleInvalidLogin();
        }
    }

    /**
     * Listener interfaces are set one per slot through the setters above. Registering a new
     * implementation replaces the previous one, and registering null stops delivery.
     */
    public interface IHandleSystemMessageUpdateInterface{
        public void handleSystemMessageUpdate(List<SystemMsgVo> systemMsgVoList);
    }

    public interface  IHandleChatMessageUpdateInterface{
        public void handleChatMessageUpdate(List<ChatMessageVo> chatMessageVoList);
    }

    public interface  IHandleMessageTipsInterface{
        public void handleMessageTips();
    }

    public interface  IHandleInvalidLoginInterface{
        public void handleInvalidLogin();
    }

    /**
     * isActive is forwarded as received from handleCallingRequest; this class does not interpret
     * it.
     */
    public interface IHandleCallingRequestInterface{
        public void handleCallingRequest(String notifyType,CallingNotifyVo callingNotifyVo,boolean isActive);
    }

    public interface IHandleFriendListUpdateInterface{
        public void handleFriendListUpdate();
    }

    public interface IHandleCallingHandleInterface{
        public void handleCallingHandle(String callingCode,String handle);
    }



    /**
     * Dispatches the GATT service's broadcasts by action string. Connect, disconnect, discovery,
     * incoming data and descriptor writes each follow their own path, and any other action is
     * treated as an adapter on/off change.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();
            Log.i("bluetooth-rx","接收广播:"+action);


            // A plain GATT connection only logs. Robot state is stored later, when services are
            // discovered, because commands cannot be sent before then.
            if ("cn.zenrerio.padbotphone.androidservice.ACTION_GATT_CONNECTED".equals(action)) {

                //连接成功
                Log.i("PadBotApplication","蓝牙连接成功");

            } else if ("cn.zenrerio.padbotphone.androidservice.ACTION_GATT_DISCONNECTED".equals(action)) {
                //正常断开连接并发送回调
                RobotService.getInstance().saveRobotConnectInfo(PadBotApplication.this.getApplicationContext(), DataContainer.getDataContainer().getCurrentUsername(), "NO");
                // Clears the current robot before the disconnect callbacks run. From then on
                // sendBluetoothHandle drops queued messages, and the delayed USB power orders send
                // nothing.
                DataContainer.getDataContainer().setCurrentRobotVo(null);
                //发送回调
                notifyDisconnected();
                if(handleBluetoothLeInterface != null){
                    handleBluetoothLeInterface.disconnected();
                }


            } else if("cn.zenrerio.padbotphone.androidservice.ACTION_GATT_EXCEPTION_DISCONNECTED".equals(action)){
                //非正常断开连接发送回调
                DataContainer.getDataContainer().setCurrentRobotVo(null);
                // Abnormal disconnects take the same cleanup path as normal ones, but skip saving
                // the "NO" connection flag. The listener is told through exceptionDisconnected
                // instead of disconnected.
                notifyDisconnected();
                if(handleBluetoothLeInterface != null){
                    handleBluetoothLeInterface.exceptionDisconnected();
                }


            } else if ("cn.zenrerio.padbotphone.androidservice.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                //服务发现

                //将连接的机器人的信息保存起来
                DataContainer.getDataContainer().setLastConnectRobotVo(robotVo);


                //该句很重要,保证回调的时候,能使用
                DataContainer.getDataContainer().setCurrentRobotVo(robotVo);


                // The discovery branch relies on robotVo having been set through setRobotVo before
                // the connection, because robotVo is stored and its name is read for the config
                // task.
                RobotService.getInstance().saveRobotConnectInfo(PadBotApplication.this.getApplicationContext(), DataContainer.getDataContainer().getCurrentUsername(), "YES");



                //保存上一次连接的机器人
                RobotService.getInstance().saveLastConnectRobotToLocal(PadBotApplication.this.getApplicationContext(),DataContainer.getDataContainer().getCurrentUsername(),robotVo);

                //加载机器人最近设置
                new LoadRobotConfigAsyncTask(DataContainer.getDataContainer().getCurrentUsername(),robotVo.getRobotName()).executeTask();

                // Enables notifications for the robot. The resulting descriptor-write broadcast
                // then calls notifyListenered, which starts the query orders and timers.
                BluetoothService.getInstance().setupNotify(robotVo, true);


                if(handleBluetoothLeInterface != null){
                    handleBluetoothLeInterface.serviceDiscovered();
                }

            } else if ("cn.zenrerio.padbotphone.androidservice.ACTION_DATA_AVAILABLE".equals(action)) {

                //特征变化
                if(DataContainer.getDataContainer().getCurrentRobotVo() == null){
                    // Incoming data is ignored while no robot is current, because several parsed
                    // records write straight into the current robot object.
                    return;
                }



                // The payload arrives as a string extra and is handed to the "#"-separated record
                // parser.
                String stringExtra = intent.getStringExtra("cn.zenrerio.padbotphone.androidservice.EXTRA_DATA");
                notifyValueUpdated(stringExtra);


            } else if ("cn.zenrerio.padbotphone.androidservice.ACTION_GATT_DESCRIPTOR_WRITE".equals(action)) {

                //订阅完成后开始向机器人发送查询命令
                notifyListenered();


            } else{


                //蓝牙开关状态的变化
                final BluetoothAdapter bluetoothAdapter = BluetoothService.getInstance().mBluetoothAdapter;
                // Only an adapter turning on triggers bluetoothStateChange. Turning it off is
                // received here but produces no callback.
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                    Log.i("PadBotApplication","接收到打开蓝牙广播1");
                    if (BluetoothService.getInstance().mBluetoothAdapter.isEnabled()) {
                        Log.i("PadBotApplication","蓝牙开关已打开");
                        if (handleBluetoothLeInterface != null) {
                            Log.i("PadBotApplication","开始回调");
                            handleBluetoothLeInterface.bluetoothStateChange();
                        }

                    }
                }
                else if (BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(action)) {
                    Log.i("PadBotApplication","接收到打开蓝牙广播2");
                    if (BluetoothService.getInstance().mBluetoothAdapter.isEnabled()) {
                        Log.i("PadBotApplication","蓝牙开关已打开");
                        if (handleBluetoothLeInterface != null) {
                            Log.i("PadBotApplication","开始回调");
                            handleBluetoothLeInterface.bluetoothStateChange();
                        }
                    }
                }

            }

        }
    };



    /**
     * Reads the "reason" extra of ACTION_CLOSE_SYSTEM_DIALOGS and logs a short home press
     * ("homekey") or a recents/long press ("recentapps"). A missing reason or any other reason,
     * such as "globalactions", does nothing.
     */
    class ButtonRecevier extends BroadcastReceiver{
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_GLOBAL_ACTIONS = "globalactions";
        final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (reason != null) {
                    if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                        //short home key
                        Log.i("inner", "按下home键");
                    } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                        //long press home key or activity_switch
                        Log.i("inner", "长按home键");
                    }
                }
            }

        }

    }



    /**
     * Raw "level" extra of the phone's battery, 0 if the extra is absent. sendBluetoothHandle
     * compares it directly with 30 and 80, which reads as a percentage when the broadcast's scale
     * is 100.
     */
    private int batteryLevel;

    class BatteryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // Only the raw level is stored for later use; the scaled value is logged nowhere else
            // and the level itself is what the charging logic reads.
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                int level = intent.getIntExtra("level", 0);
                batteryLevel = level;
                int scale = intent.getIntExtra("scale", 100);
                int percent = level * 100 / scale;

                Log.i("receive", level+"");


            }
        }

    }


    /**
     * 蓝牙连接类型的接口
     */
    public interface IHandleBluetoothLeInterface{
        /**
         * 蓝牙服务的创建
         */
        void serviceDiscovered();


        /**
         * 普通方式断开连接
         */
        void disconnected();

        /**
         * 异常断开
         */
        void exceptionDisconnected();

        /**
         * 蓝牙状态改变
         */
        void bluetoothStateChange();

    }


    public void setRobotVo(RobotVo robotVo) {
        this.robotVo = robotVo;
    }


    public RobotVo getRobotVo() {
        return robotVo;
    }

    public IHandleBluetoothLeInterface getHandleBluetoothLeInterface() {
        return handleBluetoothLeInterface;
    }

    public void setHandleBluetoothLeInterface(IHandleBluetoothLeInterface handleBluetoothLeInterface) {
        this.handleBluetoothLeInterface = handleBluetoothLeInterface;
    }


    /**
     * The action strings must match those the GATT service broadcasts and the string compares in
     * mGattUpdateReceiver. The two BluetoothAdapter actions feed that receiver's final else
     * branch.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.zenrerio.padbotphone.androidservice.ACTION_GATT_CONNECTED");
        intentFilter.addAction("cn.zenrerio.padbotphone.androidservice.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("cn.zenrerio.padbotphone.androidservice.ACTION_GATT_EXCEPTION_DISCONNECTED");
        intentFilter.addAction("cn.zenrerio.padbotphone.androidservice.ACTION_GATT_DESCRIPTOR_WRITE");
        intentFilter.addAction("cn.zenrerio.padbotphone.androidservice.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("cn.zenrerio.padbotphone.androidservice.ACTION_DATA_AVAILABLE");
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        return intentFilter;
    }


    /**
     * 机器人速度
     */
    private void sendRobotSpeed() {
        // Runs on a Timer thread about 100 ms after config load. The stored speed type is matched
        // against the enum ordinals, fastest to slowest, and one single-character order is sent. A
        // type matching no ordinal, or no config at all, sends nothing.
        RobotConfigVo robotConfigVo = DataContainer.getDataContainer().getRobotConfigVo();
        if (robotConfigVo == null) {
            return;
        }
        //高速
        if (PadBotConstants.ROBOT_SPEED.ROBOT_SPEED_FASTER.ordinal() == robotConfigVo.getRobotSpeedType()) {

            RobotNotifySendHandler.getInstance().sendRobotOrder("]");

        } else if (PadBotConstants.ROBOT_SPEED.ROBOT_SPEED_FAST.ordinal() == robotConfigVo.getRobotSpeedType()) {

            //中高速
            RobotNotifySendHandler.getInstance().sendRobotOrder("W");
        } else if (PadBotConstants.ROBOT_SPEED.ROBOT_SPEED_MID.ordinal() == robotConfigVo.getRobotSpeedType()) {

            //中低速
            RobotNotifySendHandler.getInstance().sendRobotOrder("E");
        } else if (PadBotConstants.ROBOT_SPEED.ROBOT_SPEED_LOW.ordinal() == robotConfigVo.getRobotSpeedType()) {
            //低速
            RobotNotifySendHandler.getInstance().sendRobotOrder("D");
        }
    }



    private void sendAutoInfra() {

        // Sends one of two orders depending on the config's auto-infra flag. Without a loaded
        // config nothing is sent.
        RobotConfigVo robotConfigVo = DataContainer.getDataContainer().getRobotConfigVo();
        if (robotConfigVo == null) {
            return;
        }

        if (robotConfigVo.getAutoInfra()) {
            RobotNotifySendHandler.getInstance().sendRobotOrder("Y");
        } else {
            RobotNotifySendHandler.getInstance().sendRobotOrder("Z");
        }

    }







    /**
     * 机器人连接指令发送定时器
     */
    public Timer robotConnectOrderTimer;
    /**
     * 机器人连接指令发送定时器任务
     */
    public TimerTask robotConnectOrderTimerTask;
    /**
     * 机器人连接指令发送频率
     */
    public long robotConnectOrderTimePeriod = 3000;


    /**
     * 机器人充电检测定时器
     */
    public Timer deviceChargeSearchTimer;
    /**
     * 机器人充电检测定时器任务
     */
    public TimerTask deviceChargeSearchTimerTask;
    /**
     * 机器人充电检测频率
     */
    public long deviceChargeSearchTimePeriod = 2 * 60 *1000;

    /**
     * 机器人电量检测点数
     */
    private int[] volArray = new int[5];
    /**
     * volArray keeps the last five battery percentages, and updateVolatage reports their maximum.
     * volArrayCount must equal the array length. Entries start at 0 and are reset to -1 on
     * disconnect.
     */
    private int volArrayCount = 5;

    private void sendUsbCharging() {

        // Runs on the main looper because LoadRobotConfigAsyncTask posts it to
        // sendBluetoothHandle. Without a config it returns before touching the charging timer.
        RobotConfigVo robotConfigVo = DataContainer.getDataContainer().getRobotConfigVo();
        if (robotConfigVo == null) {
            return;
        }
        
        // In KEEP mode the flag is set to on up front. That leaves the ≤30 branch nothing to do if
        // the type later reads as intelligent, and makes the ≥80 branch send an off order on its
        // next check.
        if(PadBotConstants.HEAD_USB_CHARGING.HEAD_USB_CHARGING_KEEP.ordinal() == robotConfigVo.getUsbChargingType()){
            isUsbPowerOn = true;
        }

        // The first call starts the charge timer, which posts what=3 after 200 ms and then every
        // two minutes. Later calls post a single what=3 at once, so a reloaded config is applied
        // without waiting for the next tick.
        if (deviceChargeSearchTimer == null) {
            deviceChargeSearchTimer = new Timer();
            deviceChargeSearchTimerTask = new TimerTask() {
                public void run() {
                    Message message = new Message();
                    message.what = 3;
                    sendBluetoothHandle.sendMessage(message);
                }
            };
            deviceChargeSearchTimer.schedule(deviceChargeSearchTimerTask, 200, deviceChargeSearchTimePeriod);
        } else {
            Message message = new Message();
            message.what = 3;
            sendBluetoothHandle.sendMessage(message);
        }
    }

    private void sendRoboticCharge() {

        // Sends one of two orders based on the config's roboticCharge flag, about 400 ms after
        // config load. Nothing is sent when no config is loaded.
        RobotConfigVo robotConfigVo = DataContainer.getDataContainer().getRobotConfigVo();
        if (robotConfigVo == null) {
            return;
        }

        if (robotConfigVo.getRoboticCharge()) {
            RobotNotifySendHandler.getInstance().sendRobotOrder("+");
        } else {
            RobotNotifySendHandler.getInstance().sendRobotOrder("-");
        }

    }

    /**
     * 机器人连接
     */
    public void robotConnected(){

        //该句很重要,保证回调的时候,能使用
        DataContainer.getDataContainer().setLastConnectRobotVo(robotVo);
        // Connect path that bypasses GATT discovery. It sets the same current and last robot,
        // calls serviceDiscovered, and then starts the order sequence directly through
        // notifyListenered. It does not load the robot config or call setupNotify.
        DataContainer.getDataContainer().setCurrentRobotVo(robotVo);
        if (handleBluetoothLeInterface != null) {
            handleBluetoothLeInterface.serviceDiscovered();
        }


        notifyListenered();

        RobotService.getInstance().saveRobotConnectInfo(getApplicationContext(), DataContainer.getDataContainer().getCurrentUsername(), "YES");
        //保存上一次连接的机器人
        RobotService.getInstance().saveLastConnectRobotToLocal(getApplicationContext(),DataContainer.getDataContainer().getCurrentUsername(),robotVo);
    }




    /**
     * 机器人版本保存
     */
    private class SaveRobotVersionTask extends CommonAsyncTask<Void, Void, BaseResult> {

        /**
         * Serial number and version string are captured at construction; the background call sends
         * them unchanged.
         */
        private String robotSerialNumber;
        private String robotVersion;

        public SaveRobotVersionTask(String robotSerialNumber,String robotVersion){
            this.robotSerialNumber = robotSerialNumber;
            this.robotVersion = robotVersion;

        }

        @Override
        protected BaseResult doInBackground(Void... voids) {

            // Runs off the main thread; the network save is done entirely inside RobotService.
            return RobotService.getInstance().saveRobotVersionToService(robotSerialNumber,robotVersion);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(BaseResult baseResult) {



            if (baseResult == null) {
                return;
            }

            // The result is cast to HandleResult, and message code 10000 is the only outcome
            // treated as success. Either way, the result is only logged.
            HandleResult handleResult = (HandleResult) baseResult;

            if ((handleResult != null) && (handleResult.getMessageCode() == 10000)) {
                Log.e("PRPadBotApplication","机器人版本号保存成功");
            } else {
                Log.e("PRPadBotApplication","机器人版本号保存失败");
            }

        }
    }


    /**
     * 机器人序列号发送定时器
     */
    public Timer sendRobotSerailNumberTimer;
    /**
     * 机器人序列号发送定时器任务
     */
    public TimerTask sendRobotSerailNumberTimerTask;

    /**
     * 初始化发送机器人序列号定时器
     */
    private void initSendRobotSerailNumberTimer(){

        // Creates a Timer and a task but does not schedule them; the caller schedules them.
        // Because a cancelled Timer or TimerTask cannot be scheduled again,
        // bluetoothNotifyListenered calls stopSendRobotSerailNumberTimer first, and this method
        // then builds fresh objects.
        if (sendRobotSerailNumberTimer == null) {
            sendRobotSerailNumberTimer = new Timer();
        }

        if (sendRobotSerailNumberTimerTask == null) {

            sendRobotSerailNumberTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Checked on the timer thread at each five-second run. Once a "rid" record
                    // sets accepted, the task cancels its own timer; until then it sends the "!"
                    // query again.
                    if(accepted){
                        //已收到序列号、停止向机器人发送查询命令
                        Log.i("SerailNumber","已关闭定时器，停止发送查询机器人序列号命令");
                        stopSendRobotSerailNumberTimer();
                        return;

                    }

                    Log.i("SerailNumber","已启动定时器，发送查询机器人序列号命令");
                    RobotNotifySendHandler.getInstance().sendRobotOrder("!");

                }

            };
        }

    }

    /**
     * 关闭并发送机器人序列号定时器
     */
    private void stopSendRobotSerailNumberTimer(){

        // Cancels both objects and sets them to null, so that the next init creates new ones
        // instead of reusing cancelled instances.
        if (sendRobotSerailNumberTimer != null) {
            sendRobotSerailNumberTimer.cancel();
            sendRobotSerailNumberTimer = null;
        }

        if (sendRobotSerailNumberTimerTask != null) {
            sendRobotSerailNumberTimerTask.cancel();
            sendRobotSerailNumberTimerTask = null;
        }

    }

    /**
     * 机器人版本号是否保存
     */
    private boolean isSaveRobotVersionToService = false;



    /**
     * 加载机器人配置
     */
    private class LoadRobotConfigAsyncTask extends CommonAsyncTask<Void,Integer,RobotConfigVoResult> {

        /**
         * The username and robot name are keys for both the local config cache and the server
         * lookup.
         */
        private String username;
        private String robotName;

        public LoadRobotConfigAsyncTask(String username,String robotName){
            this.username = username;
            this.robotName = robotName;
        }

        /**
         * Loads the locally cached config on the main thread before the server call. The order
         * senders then have a config to read even if the server call fails.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //加载机器人配置
            RobotConfigVo robotConfigVo = RobotService.getInstance().getRobotConfigFromLocal(getApplicationContext(), username, robotName);
            DataContainer.getDataContainer().setRobotConfigVo(robotConfigVo);
        }

        @Override
        protected RobotConfigVoResult doInBackground(Void... voids) {
            return RobotService.getInstance().loadRobotConfigFromServer(username,robotName);
        }

        @Override
        protected void onPostExecute(RobotConfigVoResult robotConfigVoResult) {

            // Reads the result without a null check. Message code 10000 counts as success, and a
            // non-null server config then replaces both the in-memory config and the local cache.
            // The orders below are scheduled whatever the result.
            if(10000 == robotConfigVoResult.getMessageCode()){
                RobotConfigVo robotConfigVo = robotConfigVoResult.getRobotConfigVo();
                if (robotConfigVo != null) {
                    DataContainer.getDataContainer().setRobotConfigVo(robotConfigVo);
                    RobotService.getInstance().saveRobotConfigToLocal(getApplicationContext(), username, robotName, robotConfigVo);
                }
            }

            // Four orders are staggered at 100, 200, 300 and 400 ms, each on its own one-shot
            // Timer, so they do not reach the robot at the same time. Each reads the config
            // current when it fires. USB charging is posted to sendBluetoothHandle, so its timer
            // and messages are created on the main looper.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    sendRobotSpeed();
                }
            }, 100);

            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    sendAutoInfra();
                }
            }, 200);

            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    sendBluetoothHandle.post(new Runnable() {
                        @Override
                        public void run() {
                            sendUsbCharging();
                        }
                    });
                }
            }, 300);

            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    sendRoboticCharge();
                }
            }, 400);


        }
    }


    /**
     * Uploads one battery percentage for a serial number; updateVolatage creates it only when the
     * value differs from the locally saved one.
     */
    private class SaveRobotBatteryAsyncTask extends CommonAsyncTask<Void, Void, BaseResult> {

        private String serialNumber;
        private String battery;

        public SaveRobotBatteryAsyncTask(String serialNumber,String battery){
            this.battery = battery;
            this.serialNumber = serialNumber;
        }
        @Override
        protected BaseResult doInBackground(Void... voids) {

            Log.d("battery_test", "保存机器人电量"+serialNumber+":"+battery);
            // Runs in the background and returns RobotService's result. onPostExecute treats null
            // or any code other than 10000 as failure and only logs the outcome.
            return RobotService.getInstance().saveRobotBattery(serialNumber, battery);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(BaseResult baseResult) {

            if (baseResult == null) {
                Log.e("battery_test", "save battery fail");
                return;
            }
            HandleResult handleResult = (HandleResult) baseResult;

            if ((handleResult != null) && (handleResult.getMessageCode() == 10000)) {
                Log.e("battery_test", "save battery success");
            } else {
                Log.e("battery_test", "save battery fail");
            }
        }
    }


    /**
     * Created as a field of the Application, which is built on the main thread, so messages are
     * handled on the main looper. Each message code has its own job: 1 sends ",", 2 sends ":" and
     * 3 runs the USB charging decision. Every message is dropped when no robot is connected.
     */
    public Handler sendBluetoothHandle = new Handler(){
        public void handleMessage(final Message msg) {


            RobotVo currentRobotVo = DataContainer.getDataContainer().getCurrentRobotVo();
            if (currentRobotVo == null) {
                return;
            }


            if(2 == msg.what){
                Log.i("application","定时发送数据："+msg.what);
            }

            //连接了机器人才向机器人发命令
            if (currentRobotVo != null) {

                if(1 == msg.what){
                    RobotNotifySendHandler.getInstance().sendRobotOrder(",");
                }else if(2 == msg.what){
                    Log.i("order","//3");
                    RobotNotifySendHandler.getInstance().sendRobotOrder(":");
                }
                else if(3 == msg.what){

                    RobotConfigVo robotConfigVo = DataContainer.getDataContainer().getRobotConfigVo();

                    if(DataContainer.getDataContainer().getCurrentRobotVo() == null){
                        return;
                    }

                    // The decision starts by mapping the stored type to the enum by index.
                    // Intelligent mode charges by phone battery level. Any other type, or no
                    // config, forces USB power on.
                    if(robotConfigVo != null &&
                            PadBotConstants.HEAD_USB_CHARGING.HEAD_USB_CHARGING_INTELLIGENT == PadBotConstants.HEAD_USB_CHARGING.values()[robotConfigVo.getUsbChargingType()]){

                        // In intelligent mode, the connect-order timer is started once. It first
                        // fires after 113 ms and then every 3000 ms, posting what=1 to send "," to
                        // the robot.
                        if(robotConnectOrderTimer == null){
                            robotConnectOrderTimer = new Timer();
                            robotConnectOrderTimerTask = new TimerTask() {
                                @Override
                                public void run() {
                                    Message message = new Message();
                                    message.what = 1;
                                    sendBluetoothHandle.sendMessage(message);
                                }
                            };
                            robotConnectOrderTimer.schedule(robotConnectOrderTimerTask, 113, robotConnectOrderTimePeriod);
                        }


                        // Hysteresis between 30 and 80. For example, level 25 with the flag off
                        // sets the flag and sends "(" three times, at 143, 271 and 397 ms; the
                        // next check at level 25 sends nothing. Levels 31 to 79 never change the
                        // state, and level 85 with the flag on sends ")" three times.
                        if (batteryLevel<=30) {

                            if(!isUsbPowerOn){

                                isUsbPowerOn = true;

                                // new Handler() here binds to the main looper, since handleMessage
                                // runs there. The same order is repeated at three offsets so that
                                // a single lost write still lets one get through.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        sendUsbPowerOrderWithOn();
                                    }
                                }, 143);

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        sendUsbPowerOrderWithOn();
                                    }
                                }, 271);

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        sendUsbPowerOrderWithOn();
                                    }
                                }, 397);


                            }




                        } else if (batteryLevel>=80) {
                            if (isUsbPowerOn) {

                                isUsbPowerOn = false;

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        sendUsbPowerOrderWithOff();
                                    }
                                }, 143);

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        sendUsbPowerOrderWithOff();
                                    }
                                }, 271);

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        sendUsbPowerOrderWithOff();
                                    }
                                }, 397);


                            }
                        }
                    }else{

                        // Outside intelligent mode, both charging timers are cancelled so that no
                        // further what=3 checks arrive. Power is then forced on, again with three
                        // staggered sends.
                        if(robotConnectOrderTimer != null){
                            robotConnectOrderTimer.cancel();
                            robotConnectOrderTimer = null;
                        }

                        if(deviceChargeSearchTimer != null){
                            deviceChargeSearchTimer.cancel();
                            deviceChargeSearchTimer = null;
                        }

                        isUsbPowerOn = true;

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.i("order","//4.7");
                                sendUsbPowerOrderWithOn();
                            }
                        }, 143);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.i("order","//4.8");
                                sendUsbPowerOrderWithOn();
                            }
                        }, 271);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.i("order","//4.9");
                                sendUsbPowerOrderWithOn();

                            }
                        }, 397);

                    }
                }
            }
        }
    };


    /**
     * Checked again at send time because these run up to about 400 ms after being posted, and the
     * robot may have disconnected in between.
     */
    private void sendUsbPowerOrderWithOn() {



        if(DataContainer.getDataContainer().getCurrentRobotVo()!=null){
            RobotNotifySendHandler.getInstance().sendRobotOrder("(");
        }
    }


    /**
     * Same guard as the on order: nothing is sent when no robot is current by the time the delayed
     * runnable fires.
     */
    private void sendUsbPowerOrderWithOff() {
        if(DataContainer.getDataContainer().getCurrentRobotVo()!=null) {
            RobotNotifySendHandler.getInstance().sendRobotOrder(")");
        }
    }





    /**
     * 找到服务之后,会回调这个方法
     */
    public void bluetoothNotifyListenered() {
        // Order sequence after notifications are enabled, measured from the call. At 0 ms ":" is
        // sent twice. At 677 ms notifyConnect fires on a timer thread, at 757 ms ";" is sent, and
        // the voltage timer starts at 839 ms. At 997 ms "?" is sent if the version is above 1001,
        // the charge timer starts at 1073 ms, and serial polling begins at 2073 ms for type 1.
        Log.i("BluetoothNotifyListener","BluetoothNotifyListener bluetoothNotifyListenered" );

        DataContainer.getDataContainer().getCurrentRobotVo();

        //连接后延时回调提示
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {

                if (DataContainer.getDataContainer().getCurrentRobotVo() != null && handleRobotNotifyInterface != null) {
                    handleRobotNotifyInterface.notifyConnect();
                }

            }
        },677);

        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {

                Log.i("order","//1");
                RobotNotifySendHandler.getInstance().sendRobotOrder(";");

            }
        },757);

        // Each repeating timer is created only when its field is null. Repeated calls therefore do
        // not stack timers, and after bluetoothNotifyDisconnected nulls the fields the next call
        // creates new ones.
        if (robotVoltageSearchTimer == null) {
            // 机器人电量检测
            robotVoltageSearchTimer = new Timer();

            robotVoltageSearchTimerTask = new TimerTask() {
                public void run() {
                    Message message = new Message();
                    message.what = 2;
                    sendBluetoothHandle.sendMessage(message);
                }
            };

            // The voltage check first fires at 839 ms and then every five minutes. Each run posts
            // what=2, which sends ":" to the robot.
            robotVoltageSearchTimer.schedule(robotVoltageSearchTimerTask, 839, robotVoltageSearchTimePeriod);
        }
        RobotNotifySendHandler.getInstance().sendRobotOrder(":");
        RobotNotifySendHandler.getInstance().sendRobotOrder(":");

        // Waits until 997 ms so that a "ver" reply, triggered by the earlier ":" orders, can have
        // set the version. A robot whose version is still 1001 or lower at that moment never
        // receives "?".
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {

                //版本号大于1001时使用
                if (DataContainer.getDataContainer().getCurrentRobotVo() != null
                        && DataContainer.getDataContainer().getCurrentRobotVo().getRobotVersion() > 1001) {

                    RobotNotifySendHandler.getInstance().sendRobotOrder("?");
                }


            }
        },997);

        if (deviceChargeSearchTimer == null) {
            // 机器人是否充电检测
            deviceChargeSearchTimer = new Timer();

            deviceChargeSearchTimerTask = new TimerTask() {
                public void run() {
                    Message message = new Message();
                    message.what = 3;
                    sendBluetoothHandle.sendMessage(message);
                }
            };

            // If sendUsbCharging has already created this timer, it is kept. Otherwise it starts
            // here, first posting what=3 at 1073 ms and then every two minutes.
            deviceChargeSearchTimer.schedule(deviceChargeSearchTimerTask, 1073, deviceChargeSearchTimePeriod);
        }

        //若为可接收信号机器人，则启动定时器，发送机器人序列号查询指令
        if(PadBotPhoneConstants.ROBOT_CONNECT_TYPE ==1){
            // Stop and then init, because the timer and task from an earlier connection may be
            // cancelled and cannot be scheduled again. The query first fires at 2073 ms and then
            // every 5000 ms until a serial is accepted.
            stopSendRobotSerailNumberTimer();
            initSendRobotSerailNumberTimer();
            sendRobotSerailNumberTimer.schedule(sendRobotSerailNumberTimerTask, 2073, 5000);
        }else if(PadBotPhoneConstants.ROBOT_CONNECT_TYPE ==0){
                    //不可接收信号机器人，连接后获取robotVo的名称，设置机器人序列号，便于提取身份信息

                    RobotService.getInstance().saveRobotSerialNumber(robotVo.getRobotName());

        }
    }


    /**
     * 收到机器人数据时,会回调这个方法
     */
    public void bluetoothNotifyValueUpdated(String stringExtra) {


        // Parses a "#"-separated list of "key:value" records; for example "vol:12.1#ver:1005"
        // yields two records. Each record updates the current robot and calls the matching
        // listener, and the current robot is saved locally after the loop.
        Log.d("bluetooth-data", "蓝牙接收到数据：" + stringExtra);

        Log.i("application", "notifyValue :  " + stringExtra);
        //区分机器人信息
        String[] data = stringExtra.split("#");
        for (String infoTmp : data) {



            // First filter: skips empty records, records whose colon is missing or at index 0, and
            // records whose split gives more than two parts. So "a:b:c" is dropped here.
            if(StringUtils.isEmpty(infoTmp)
                    ||infoTmp.indexOf(':')<=0
                    ||((infoTmp.split(":").length-1)>1)){
                continue;
            }
            infoTmp = StringUtils.getTrimedString(infoTmp);

            // After trimming, the key must be exactly three characters and the value non-empty.
            // "vol:12" passes, "ab:1" fails because the colon is at index 2, and "vol:" fails
            // because its length is 4.
            if(infoTmp.length()<=4||infoTmp.indexOf(':')!=3){
                continue;
            }
            String prefix=infoTmp.split(":")[0];
            String value=infoTmp.split(":")[1];

            Log.i("application","prefix  "+prefix+"  value "+value);

            // A non-numeric version is skipped silently by the empty catch. The parsed version is
            // what the 997 ms check in bluetoothNotifyListenered compares with 1001.
            if("ver".equals(prefix)){
                try{
                    int version = Integer.parseInt(value);
                    DataContainer.getDataContainer().getCurrentRobotVo().setRobotVersion(version);

                    //机器人版本号保存
                    if(isSaveRobotVersionToService){
                        isSaveRobotVersionToService = false;
                        //机器人版本号保存
                        new SaveRobotVersionTask(DataContainer.getDataContainer().getCurrentRobotName(),value).execute();
                    }


                    if(DataContainer.getDataContainer().getCurrentRobotVo() != null && handleRobotNotifyInterface != null){
                        handleRobotNotifyInterface.notifyVersion(DataContainer.getDataContainer().getCurrentRobotVo().getRobotVersion());
                    }
                }catch (Exception e){
                }
            }else if("vol".equals(prefix)){
                // Voltage text is parsed as a double and turned into a percentage by
                // updateVolatage. Text that does not parse is ignored.
                try{
                    //电池电量回调
                    Double vol = Double.valueOf(value);
                    updateVolatage(vol);
                }catch (Exception e){
                }
            }else if("inf".equals(prefix)){
                // The infrared reading is stored as the raw value string, and the listener
                // receives the same string.
                DataContainer.getDataContainer().getCurrentRobotVo().setRobotInfra(value);

                if(DataContainer.getDataContainer().getCurrentRobotVo() != null && handleRobotNotifyInterface != null){
                    handleRobotNotifyInterface.notifyInfra(value);
                }
            }else if("hds".equals(prefix)){
                //顶部红外数据

                if(handleRobotNotifyInterface != null){
                    // The top infrared distance goes to the listener even when no robot is
                    // current, unlike most other records.
                    handleRobotNotifyInterface.notifyTopInfraDistance(value);
                }
            }else if("hac".equals(prefix)){
                try{
                    if(DataContainer.getDataContainer().getCurrentRobotVo() != null && handleRobotNotifyInterface != null){
                        // The auto-charge value must parse as an integer. Parse failures are
                        // swallowed and no callback happens.
                        handleRobotNotifyInterface.notifyAutoCharge(Integer.valueOf(value));
                    }
                }catch (Exception e){

                }

            }else if("rid".equals(prefix)){

                // Only the first "rid" per accepted cycle is processed. Any later "rid" records
                // hit continue until setAccepted(false) clears the flag. Setting accepted here
                // also makes the polling task stop on its next run.
                if(!accepted){
                    Log.i("SerailNumber","已接收到机器人序列号");
                    accepted = true;
                }else{
                    continue;
                }


                //机器人序列号回调
                //设置机器人序列号
                if (DataContainer.getDataContainer().getCurrentRobotVo() != null) {

                    if (handleRobotNotifyInterface != null) {

                        //根据序列号前缀判断机器人型号
                        String robot_series = value.substring(0, 2);
                        // The first two characters of the serial pick the model: "PB", "PD" or
                        // "PX" each set a model code and display name. Other prefixes leave the
                        // model unchanged, but the robot name is still replaced by the serial.
                        if ("PB".equals(robot_series)) {
                            DataContainer.getDataContainer().getCurrentRobotVo().setModel("P1");
                            DataContainer.getDataContainer().getCurrentRobotVo().setModelName("PadBot P1");
                        }else if ("PD".equals(robot_series)) {
                            DataContainer.getDataContainer().getCurrentRobotVo().setModel("P2");
                            DataContainer.getDataContainer().getCurrentRobotVo().setModelName("PadBot P2");
                        }else if ("PX".equals(robot_series)) {
                            DataContainer.getDataContainer().getCurrentRobotVo().setModel("X1");
                            DataContainer.getDataContainer().getCurrentRobotVo().setModelName("PadBot X1");
                        }
                        DataContainer.getDataContainer().getCurrentRobotVo().setRobotName(value);

                        // The stored last-connected robot is renamed to the serial as well, so
                        // that later reconnects and config lookups use the serial instead of the
                        // advertised name.
                        RobotVo lastConnectRobotVo = RobotService.getInstance().getLastConnectRobotFromLocal(PadBotApplication.this,DataContainer.getDataContainer().getCurrentUsername());
                        if(lastConnectRobotVo != null){
                            lastConnectRobotVo.setRobotName(value);
                            //将连接的机器人的信息保存起来
                            RobotService.getInstance().saveLastConnectRobotToLocal(PadBotApplication.this,DataContainer.getDataContainer().getCurrentUsername(),lastConnectRobotVo);
                        }

                        //notifySerialNumber（value）用于延迟跳转
                        handleRobotNotifyInterface.notifySerialNumber(value);
                        Log.i("SerailNumber","已回调notifySerialNumber方法进行跳转");
                    }

                    //加载机器人配置
                    new LoadRobotConfigAsyncTask(DataContainer.getDataContainer().getCurrentUsername(), value).executeTask();

                    //设置机器人序列号，便于提取身份信息
                    RobotService.getInstance().saveRobotSerialNumber(robotVo.getRobotName());

                }

            }else if("flo".equals(prefix)){
                //接收到的人数
                if(handleRobotNotifyInterface != null){
                    // People-count values are passed to the listener as raw strings, with no
                    // current-robot check.
                    handleRobotNotifyInterface.notifyHumanTraffic(value);
                }

            }


        }

        //保存上一次连接的机器人
        RobotService.getInstance().saveLastConnectRobotToLocal(getApplicationContext(),DataContainer.getDataContainer().getCurrentUsername(),DataContainer.getDataContainer().getCurrentRobotVo());

    }

    /**
     *找不到服务的时候,会回调这个方法
     */
    public void bluetoothNotifyDisconnected() {

        // Cancels all three repeating timers and their tasks and sets them to null, so that
        // bluetoothNotifyListenered can recreate them. It then notifies the listener and fills
        // volArray with -1, so readings from the previous robot cannot win the next maximum.
        Log.i("BluetoothNotifyListener","BluetoothNotifyListener bluetoothNotifyDisconnected");
        if(robotConnectOrderTimer != null){
            robotConnectOrderTimer.cancel();
            robotConnectOrderTimer = null;
        }

        if(robotConnectOrderTimerTask != null){
            robotConnectOrderTimerTask.cancel();
            robotConnectOrderTimerTask = null;
        }

        if(deviceChargeSearchTimer != null){
            deviceChargeSearchTimer.cancel();
            deviceChargeSearchTimer = null;
        }

        if(deviceChargeSearchTimerTask != null){
            deviceChargeSearchTimerTask.cancel();
            deviceChargeSearchTimerTask = null;
        }

        if(robotVoltageSearchTimer !=null){
            robotVoltageSearchTimer.cancel();
            robotVoltageSearchTimer = null;
        }

        if(robotVoltageSearchTimerTask !=null){
            robotVoltageSearchTimerTask.cancel();
            robotVoltageSearchTimerTask = null;
        }

        if(handleRobotNotifyInterface != null){
            handleRobotNotifyInterface.notifyDisconnect();
        }

        for(int i=0;i<volArrayCount;i++){
            volArray[i] = -1;
        }

    }

    private void updateVolatage(double vol){

        Log.i("application","进入电量处理 updateVolatage");

        // Needs the robot's default voltage range. Without one, nothing is updated; when max is
        // not above min, the robot's voltage is set to 0.
        if(DataContainer.getDataContainer().getRobotDefaultInfo() == null){
            return;
        }
        RobotDefaultInfo robotDefaultInfo = DataContainer.getDataContainer().getRobotDefaultInfo();
        double minVol = robotDefaultInfo.getMinVol();
        double maxVol = robotDefaultInfo.getMaxVol();

        if(maxVol <= minVol){
            if(DataContainer.getDataContainer().getCurrentRobotVo() != null){
                DataContainer.getDataContainer().getCurrentRobotVo().setRobotVoltage(0);
            }

            return;
        }

        double crispValue = 0;

        // Linear mapping of voltage into the min–max range, clamped to 0 and 1. For example, min
        // 10.0, max 13.0 and vol 12.1 give 1 − 0.9/3.0 = 0.7; a voltage at or above max gives 1.
        if(maxVol > vol && vol > minVol){
            crispValue = 1 - (maxVol - vol)/(maxVol - minVol);
        }else if(maxVol == vol){
            crispValue = 1;
        }else if(maxVol <= vol){
            crispValue = 1;
        }else if(vol < minVol){
            crispValue = 0;
        }else if(vol == minVol){
            crispValue = 0;
        }

        crispValue = ArithUtils.round(crispValue,2);

        // The rounded fraction is scaled by 100 and truncated by the int cast, so 0.7 becomes 70.
        int volt = (int)(crispValue * 100);

        int targetVoltage = volt;
            // For robot version 1001 or higher, the window shifts left, appends the newest value
            // and reports the maximum. For example, [-1,-1,-1,-1,70] followed by a reading of 68
            // gives [-1,-1,-1,70,68], and 70 is reported. Older robots report the raw value.
            if(DataContainer.getDataContainer().getCurrentRobotVo() != null && DataContainer.getDataContainer().getCurrentRobotVo().getRobotVersion() >= 1001) {

                //数据序列移位，保存最近的n个数据，取其中最大值作为当前电量
                for (int i = 0; i < volArrayCount - 1; i++) {
                    volArray[i] = volArray[i + 1];
                }

                volArray[volArrayCount - 1] = volt;
                int maxValue = 0;
                for (int i = 0; i < volArrayCount; i++) {
                    if (maxValue < volArray[i]) {
                        maxValue = volArray[i];
                    }
                }
                targetVoltage = maxValue;

            }
        if(DataContainer.getDataContainer().getCurrentRobotVo() != null){
            DataContainer.getDataContainer().getCurrentRobotVo().setRobotVoltage(targetVoltage);

            //保存上一次连接的机器人
            RobotService.getInstance().saveLastConnectRobotToLocal(getApplicationContext(),DataContainer.getDataContainer().getCurrentUsername(),DataContainer.getDataContainer().getCurrentRobotVo());

            //机器人电量改变了才上传到服务器
            String lastBattery = RobotService.getInstance().getRobotBatteryFromLocal(getApplicationContext(),DataContainer.getDataContainer().getCurrentRobotVo().getRobotName());
            String currentBattery = String.valueOf(targetVoltage);
            // Uploads only when a locally saved battery value exists and differs from the new one,
            // and only when a username is set. An unchanged value or an empty local value causes
            // no upload.
            if(StringUtils.isNotEmpty(lastBattery) && !lastBattery.equals(currentBattery)){
                RobotService.getInstance().saveLocalBattery(getApplicationContext(),DataContainer.getDataContainer().getCurrentRobotVo().getRobotName(),String.valueOf(targetVoltage));
                if(DataContainer.getDataContainer() .getCurrentRobotVo() != null){
                    String serialNumber = DataContainer.getDataContainer().getCurrentRobotVo().getRobotName();
                    if(StringUtils.isNotEmpty(DataContainer.getDataContainer().getCurrentUsername())){
                        new SaveRobotBatteryAsyncTask(serialNumber,String.valueOf(targetVoltage)).execute();
                    }
                }
            }
            // The listener gets the stored voltage, which is the windowed maximum for newer
            // robots.
            if(DataContainer.getDataContainer().getCurrentRobotVo() != null && handleRobotNotifyInterface != null){
                handleRobotNotifyInterface.notifyVoltage(DataContainer.getDataContainer().getCurrentRobotVo().getRobotVoltage());
            }
        }
    }

    /**
     * Thin wrappers that the GATT receiver calls: data goes to the record parser, a descriptor
     * write starts the order sequence, and a disconnect runs the timer cleanup.
     */
    public void notifyValueUpdated(String value){
        bluetoothNotifyValueUpdated(value);
    }
    public void notifyListenered(){
        bluetoothNotifyListenered();
    }
    public void notifyDisconnected(){
        bluetoothNotifyDisconnected();
    }


    /**
     * Voltage-query timer, started in bluetoothNotifyListenered and cancelled on disconnect; its
     * period is five minutes.
     */
    public Timer robotVoltageSearchTimer;
    public TimerTask robotVoltageSearchTimerTask;
    public long robotVoltageSearchTimePeriod = 5*60*1000;


    /**
     * notifyConnect is called from a Timer thread. The data callbacks are called from the thread
     * that calls bluetoothNotifyValueUpdated, which is the main thread when the call comes through
     * the broadcast receiver.
     */
    public interface IHandleRobotNotifyInterface{
        void notifyConnect();
        void notifyDisconnect();
        void notifyVersion(int version);
        void notifyVoltage(int voltage);
        void notifyInfra(String result);
        void notifyAutoCharge(int isCharging);
        void notifySerialNumber(String result);
        void notifyTopInfraDistance(String result);
        void notifyHumanTraffic(String result);

    }


}
