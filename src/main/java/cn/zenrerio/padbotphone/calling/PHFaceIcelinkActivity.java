/*
 * Runs one video call between two app users, either of whom may have a robot attached, and relays
 * robot orders and settings over the call's data link. onCreate reads the call request, versions,
 * video levels and screen direction, then starts signalling, which chains into local media and the
 * conference. Outgoing messages wait in a static queue that a 100 ms timer drains once the link is
 * up. Incoming ones are parsed in handleDataReceiveEvent, and robot orders are buffered for a 50
 * ms executor. Peers both at version 10305 or later use a keyed protocol, others a legacy
 * envelope. Ending a call runs stopConference, stopLocalMedia, then finish.
 */
package cn.zenrerio.padbotphone.calling;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.zenrerio.padbothone.speech.androidservice.SynthesiseService;
import cn.zenrerio.padbotlib.common.CommonAsyncTask;
import cn.zenrerio.padbotlib.constant.PadBotConstants;
import cn.zenrerio.padbotlib.domain.BaseResult;
import cn.zenrerio.padbotlib.domain.CallingNotifyVo;
import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.HandleResult;
import cn.zenrerio.padbotlib.domain.PeerDataChannelInfo;
import cn.zenrerio.padbotlib.domain.PeerDataChannelResult;
import cn.zenrerio.padbotlib.domain.RobotConfigVo;
import cn.zenrerio.padbotlib.domain.RobotDefaultInfo;
import cn.zenrerio.padbotlib.domain.RobotVo;
import cn.zenrerio.padbotlib.domain.UserVo;
import cn.zenrerio.padbotlib.icelink.IcelinkService;
import cn.zenrerio.padbotlib.icelink.PBIcelinkView;
import cn.zenrerio.padbotlib.orientation.IOrientationActivity;
import cn.zenrerio.padbotlib.service.CallingRequestService;
import cn.zenrerio.padbotlib.service.ReachabilityService;
import cn.zenrerio.padbotlib.service.RobotService;
import cn.zenrerio.padbotlib.talkingdata.TalkingDataService;
import cn.zenrerio.padbotlib.util.JsonUtils;
import cn.zenrerio.padbotlib.util.RegExpValidateUtils;
import cn.zenrerio.padbotlib.util.FileUtils;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotlib.util.ToastUtils;
import cn.zenrerio.padbotlib.util.UriUtils;
import cn.zenrerio.padbotphone.common.BaseAsyncTask;
import cn.zenrerio.padbotphone.common.PHActivity;
import cn.zenrerio.padbotphone.common.PadBotApplication;
import cn.zenrerio.padbotphone.constant.PadBotPhoneConstants;
import cn.zenrerio.padbotphone.robot.action.RobotActionCallback;
import cn.zenrerio.padbotphone.robot.action.RobotActionParameter;
import cn.zenrerio.padbotphone.robot.action.RobotExpressionAction;
import cn.zenrerio.padbotphone.service.RobotNotifySendHandler;

import com.bumptech.glide.Glide;
import com.coolerfall.download.DownloadCallback;
import com.coolerfall.download.DownloadManager;
import com.coolerfall.download.DownloadRequest;
import com.coolerfall.download.Logger;
import com.coolerfall.download.OkHttpDownloader;
import com.fastaccess.permission.base.PermissionHelper;
import com.fastaccess.permission.base.callback.OnPermissionCallback;
import com.google.gson.reflect.TypeToken;
import com.zenrerio.module.padbot.R;

import fm.SingleAction;
import fm.icelink.webrtc.DefaultProviders;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import webrtc.App;

public class PHFaceIcelinkActivity extends PHActivity implements IOrientationActivity, PadBotApplication.IHandleInvalidLoginInterface, PadBotApplication.IHandleCallingHandleInterface, PadBotApplication.IHandleRobotNotifyInterface,
        App.FMIcelinkDataInterface, App.FMIcelinkConferenceInterface, SynthesiseService.ISynthesiseServiceInterface, OnPermissionCallback {

    private final static String TAG = "callingAnyChat";

    /**
     * Period in milliseconds of the task that flushes buffered robot orders, so an order received
     * from the peer reaches the robot within about one 50 ms tick.
     */
    private final static int ROBOT_ORDER_EXECUTE_PERIOD = 50;

    /**
     * Delay and period in milliseconds of the movement heartbeat, which resends the "X" order
     * every 600 ms after a movement order until a stop or setting order cancels it.
     */
    private final static int ROBOT_HEART_BEAT_PERIOD = 600;

    /**
     * The activity currently running a call. onCreate overwrites it and finishVideoChat clears it,
     * so other code sees null once a call is ending.
     */
    public static PHFaceIcelinkActivity instance;

    /**
     * Captured from the layout the first time an instance is created and kept across instances
     * because it is static. It is detached in onCreate and onPause, reattached in onResume, and
     * set back to null when local media stops.
     */
    private static RelativeLayout icelinkContainer;

    /**
     * Shared view from PBIcelinkView.getInstance(). Its local video view is shrunk in onResume and
     * added to the local layout once local media starts.
     */
    private static PBIcelinkView icelinkView;

    private static boolean signallingStarted;

    /**
     * Static guard that lets startConference run at most once per media start, and tells
     * stopConference whether to wait for the library callback or go straight to stopLocalMedia.
     */
    private static boolean conferenceStarted;
    /**
     * Set as soon as startLocalMedia begins, before the library reports success. onPause and
     * onResume use it to decide whether to pause or resume video, and onActivityResult uses it to
     * pick which permission set to request.
     */
    private static boolean localMediaStarted;
    private App app;
    private FrameLayout localVideoLayout;
    private RelativeLayout layout;
    private TimerTask robotOrderExecuteTimerTask;
    private Timer robotOrderExecuteTimer;
    /**
     * Robot orders received from the peer. They are appended on the UI thread and drained by the
     * 50 ms timer thread, which StringBuffer's synchronized methods allow. It is null until
     * onStart and again after onDestroy.
     */
    private StringBuffer robotOrderExecuteBufferStr;
    private RobotVo robotVo;
    private String currentUserName;
    /**
     * The call request passed in the intent extra "callingRequest". It supplies the request id,
     * the server area and which side initiated, and onResume and overCallingRequest read it again
     * from the intent.
     */
    private CallingNotifyVo callingNotifyVo;
    /**
     * Local app version as an integer built from APP_VERSION in onCreate. It is compared with
     * _otherAppVersion to choose the message protocol.
     */
    int _currentAppVersion;
    String _currentDeviceType;
    /**
     * The peer's app version from the call request. Together with _currentAppVersion it decides
     * judgeIsAfterVersion10305.
     */
    int _otherAppVersion;
    String _remoteDeviceType;
    int _otherRobotVersion;
    /**
     * Set when onCreate runs. onDestroy turns the elapsed time into whole minutes, rounded up, for
     * the initiator's call statistics.
     */
    private long startTimeMillis;
    /**
     * Repeating task that sends "X" while a movement order is active. At most one exists at a
     * time, because every place that creates it cancels the old one first.
     */
    private TimerTask robotHeartBeatTask;
    private Timer robotHeartBeatTimer;
    /**
     * One-shot timer and task that resend a stop order "0" 911 ms after the first one. The task
     * reference is cleared 3330 ms after the stop so that a later stop can schedule again.
     */
    private Timer stopOrderTime;
    private TimerTask stopOrderTimerTask;
    /**
     * Polls the robot with "&" every second, only for robots at version 1001 or below. It is
     * created once from notifyInfra and cancelled in onDestroy.
     */
    private Timer robotInfraTimer;
    private TimerTask robotInfraTimerTask;
    /**
     * Time of the last robot order received from the peer, with zero meaning no gap is being
     * watched. executeRobotOrder sends one stop order once this is 9 to 12 seconds old.
     */
    private long lastRobotOrderReceiverTime;
    /**
     * True when this side ends the call (own hang-up, connection failure or link down) rather than
     * a status push from the server.
     */
    boolean _isSelfDisconnect;
    PadBotConstants.NETWORK_TYPE localNetWorkStatus;
    PadBotConstants.VIDEO_LEVEL remoteVideoLevel = PadBotConstants.VIDEO_LEVEL.VIDEO_LEVEL_FLUENCY;  // 远端拍摄的视频质量等级
    PadBotConstants.VIDEO_LEVEL localVideoLevel = PadBotConstants.VIDEO_LEVEL.VIDEO_LEVEL_FLUENCY; // 本地拍摄的视频质量等级
    /**
     * Both flags are true only when a current robot with a non-empty name exists. The control flag
     * is included in every full control message sent to the peer.
     */
    boolean _isRobotControl;
    boolean _isRobotConnect;
    /**
     * Peer-side robot state, first taken from the call request and then updated by "ct" messages.
     * A disconnect clears both flags and resets _otherRobotVersion to 0.
     */
    boolean _isOtherRobotControl;
    boolean _isOtherRobotConnect;
    /**
     * Direction codes "1" to "4" for this device and for the peer. The local code is sent to the
     * peer, and the remote code is updated from "d" messages.
     */
    String currentDeviceDirection;
    String remoteDeviceDirection;
    //通话已结束标识
    boolean isFinish = false;
    /**
     * Timer that runs the 20 s calling heartbeat. It is created lazily in startCallingHeartbeat
     * and cancelled in onDestroy.
     */
    private Timer timer;
    int layoutWidth;
    int layoutHeight;
    /**
     * Username of the other party, taken from the call request according to which side initiated.
     * It keys the saved video levels and guards refuse requests.
     */
    private String _otherUsername;
    private RobotExpressionAction mRobotExpression;
    /**
     * Becomes true in startVideoChat. Until then the legacy sendMessageByIsControl drops every
     * message.
     */
    private boolean isStartVideoChat = false;

    private boolean isDefaultPortraitScreen = true;// 默认屏幕是竖屏还是横屏
    String lastDeviceDirection;// 上次屏幕方向，防止重复推送
    /**
     * Image file name from an "in" message that is waiting for the storage permission. The
     * permission callbacks build the download URL from it.
     */
    private String tempFilename;
    /*显示图片*/
    FrameLayout showImageFrameLayout;
    private ImageView saveImageView;
    private ImageView closeImageView;
    boolean isControlHidden;
    /**
     * Local path of the last downloaded image. It is deleted when the image is saved or closed,
     * and again when the call ends or the activity is destroyed.
     */
    private String tempImagePath;
    /**
     * Drains _sendMessageQueue. It is created once by FMIcelinkLinkUpEvent, so nothing is sent
     * before the data link is up.
     */
    private Timer sendMessageTimer;
    private TimerTask sendMessageTimerTask = new TimerTask() {
        @Override
        public void run() {
            // Sends at most one message per run. At the 100 ms period, five queued messages take
            // about half a second to go out, in the order they were queued.
            if (_sendMessageQueue.size() > 0) {
                String sendStr = _sendMessageQueue.poll();
                Log.d("icelink", "本地发送数据 ："+sendStr);
                app.sendMessage(sendStr);
            }
        }
    };
    /**
     * Watchdog that counts runs and ends the call as a connection failure on its 31st run. Link up
     * and link down both cancel it first.
     */
    private Timer surfaceCartoonTimer;
    private TimerTask surfaceCartoonTask = new TimerTask() {
        @Override
        public void run() {
            // Runs 1 to 30 only count. Run 31 resets the count, cancels the timer and this task,
            // then calls connectFailure.
            surfaceCartoonCount++;
            if (surfaceCartoonCount > 30) {
                surfaceCartoonCount = 0;
                if (surfaceCartoonTimer != null) {
                    surfaceCartoonTimer.cancel();
                    surfaceCartoonTimer = null;
                }
                if (surfaceCartoonTask != null) {
                    surfaceCartoonTask.cancel();
                }
                connectFailure();
            }
        }
    };

    private int surfaceCartoonCount;
    /**
     * A concurrent queue, because UI, timer and library threads offer messages while the send
     * timer thread polls them.
     */
    private static ConcurrentLinkedQueue<String> _sendMessageQueue = new ConcurrentLinkedQueue<>();
    /**
     * Reports Wi-Fi signal strength to the peer once a second, and only when the call starts on
     * Wi-Fi.
     */
    private Timer wifiMessageTimer;
    /**
     * Local mirror of the robot config fields. Peer messages change it, and it is saved locally
     * and to the server as one set.
     */
    private boolean tempAutoInfra;
    private PadBotConstants.ROBOT_SPEED tempRobotSpeed;
    private boolean tempAutoCharge;
    private PadBotConstants.HEAD_USB_CHARGING tempUsbCharge;

    /**
     * Classifies the active network. Wi-Fi gives 1, mobile gives 2, or 3 when its extra info is
     * "cmnet" (case ignored), and any other type or no active network gives -1. onCreate starts
     * the Wi-Fi signal reports only when this returns 1.
     */
    public int GetNetype(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null)
            return -1;
        int nType;
        int netType = info.getType();
        if (netType == ConnectivityManager.TYPE_WIFI) {
            nType = 1;
        } else if (netType == ConnectivityManager.TYPE_MOBILE) {
            if ("cmnet".equalsIgnoreCase(info.getExtraInfo())) {
                nType = 3;
            } else {
                nType = 2;
            }
        } else {
            nType = -1;
        }
        return nType;
    }

    /**
     * Task that reports the call as alive to the server; see startCallingHeartbeat.
     */
    private TimerTask callingHeartbeatTask;

    // 语音合成相关
    private SynthesiseService synthesiseService;
    /**
     * True from the moment bindService is requested in initMediaAndSpeech. onDestroy unbinds only
     * while it is set, and onServiceDisconnected clears it after unbinding.
     */
    private boolean synthesiseServiceBound;
    private WifiInfo wifiInfo = null;//获取wifi连接信息的类
    private WifiManager wifiManager=null;


    /**
     * Sets up the whole call before it is shown: window flags, screen geometry and direction, both
     * sides' versions and saved video levels, the image viewer controls, and the call engine with
     * its listeners. It then requests permissions or starts signalling, and starts the server
     * heartbeat, Wi-Fi reports and speech. The call request extra must be present, since its id is
     * read without a null check.
     */
    @SuppressLint("WifiManagerLeak")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_calling_face_icelink);
        isControlHidden = false;
        _isSelfDisconnect = false;
        padbotApp.setHandleInvalidLoginInterface(this);
        permissionHelper = PermissionHelper.getInstance(this);
        // Start time for the statistics that onDestroy records.
        startTimeMillis = System.currentTimeMillis();
        //当前手机的类型
        _currentDeviceType = Build.MODEL;
        int screenOrientation = getWindowManager().getDefaultDisplay().getRotation();// 横竖屏

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // The natural orientation is derived from the current rotation: at 0 or 180 degrees the
        // current shape is the natural one, and at 90 or 270 it is the opposite. Example: a tablet
        // at 1280x800 and rotation 0 is naturally landscape, so isDefaultPortraitScreen becomes
        // false. The same tablet at 800x1280 and rotation 90 also gives false.
        if (screenOrientation == Surface.ROTATION_0 || screenOrientation == Surface.ROTATION_180) {
            // 旋转角度为0或者180度时
            if (screenWidth < screenHeight) {
                isDefaultPortraitScreen = true;
            } else {
                isDefaultPortraitScreen = false;
            }
        } else {
            // 旋转角度为90或者270度时
            if (screenWidth < screenHeight) {
                isDefaultPortraitScreen = false;
            } else {
                isDefaultPortraitScreen = true;
            }
        }

        // Both branches read the same display size, so layoutWidth and layoutHeight hold the
        // current display size in either orientation and stay 0 for an undefined one.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Display display = getWindowManager().getDefaultDisplay();
            layoutWidth = display.getWidth();
            layoutHeight = display.getHeight();
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Display display = getWindowManager().getDefaultDisplay();
            layoutWidth = display.getWidth();
            layoutHeight = display.getHeight();
        }

        // Together these flags turn the screen on and show the call over the keyguard, so the call
        // screen can appear on a locked device.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        // Replaces any previous instance, so the static field points at the newest call.
        if (null != instance) {
            instance = null;
        }
        instance = this;
        // Both timers must exist before onStart and the message senders schedule on them. They are
        // cancelled only in onDestroy.
        robotOrderExecuteTimer = new Timer();
        robotHeartBeatTimer = new Timer();

        // 方向: "1" 竖屏, "2" 竖屏倒置, "3" 横屏左, "4" 横屏右
        if (StringUtils.isEmpty(remoteDeviceDirection)) {
            remoteDeviceDirection = "1";
        }

        // Landscape starts as direction "4" with free user rotation, and portrait starts as "1"
        // locked to portrait. One device model is forced to "2" in portrait in either case.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            currentDeviceDirection = "4";
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            currentDeviceDirection = "1";
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (_currentDeviceType.equals("U27GT-SD")) {
            currentDeviceDirection = "2";
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Seeding lastDeviceDirection with the start value means handleChangeOrientaiton only
        // sends a direction that differs from it.
        lastDeviceDirection = currentDeviceDirection;
        currentUserName = DataContainer.getDataContainer().getCurrentUsername();
        robotVo = DataContainer.getDataContainer().getCurrentRobotVo();
        // A robot counts as connected only when the current robot has a non-empty name.
        if (null != robotVo && StringUtils.isNotEmpty(robotVo.getRobotName())) {
            _isRobotConnect = true;
            _isRobotControl = true;
        } else {
            _isRobotConnect = false;
            _isRobotControl = false;
        }
        callingNotifyVo = getIntent().getParcelableExtra("callingRequest");
        if (callingNotifyVo != null) {
            // The peer's data comes from the opposite role. If this user initiated, the receiver
            // fields describe the peer; otherwise the initiator fields do. The robot-connected
            // flag accepts either "true" or "1".
            if (currentUserName.equals(callingNotifyVo.getInitiator())) {
                _isOtherRobotConnect = "true".equals(callingNotifyVo.getReceiverRobotConnect()) || "1".equals(callingNotifyVo.getReceiverRobotConnect());
                _currentDeviceType = callingNotifyVo.getInitiatorDeviceType();
                _remoteDeviceType = callingNotifyVo.getReceiverDeviceType();
                _otherAppVersion = callingNotifyVo.getReceiverAppVersion();
                _otherRobotVersion = callingNotifyVo.getReceiverRobotVersion();
                _otherUsername = callingNotifyVo.getReceiver();
            } else {
                _isOtherRobotConnect = "true".equals(callingNotifyVo.getInitiatorRobotConnect()) || "1".equals(callingNotifyVo.getInitiatorRobotConnect());
                _remoteDeviceType = callingNotifyVo.getInitiatorDeviceType();
                _currentDeviceType = callingNotifyVo.getReceiverDeviceType();
                _otherAppVersion = callingNotifyVo.getInitiatorAppVersion();
                _otherRobotVersion = callingNotifyVo.getInitiatorRobotVersion();
                _otherUsername = callingNotifyVo.getInitiator();
            }
        }
        // 当前app版本号
        String currentVersionStr = PadBotPhoneConstants.APP_VERSION;
        // Builds a comparable integer by padding each dot-separated part to two digits behind a
        // leading "0". Example: "1.3.5" gives "0"+"01"+"03"+"05" = "0010305", which parses to
        // 10305, and "1.12.0" gives 11200. Parts longer than two digits are appended as they are.
        if (StringUtils.isNotEmpty(currentVersionStr)) {
            String[] currentVersionArr = currentVersionStr.split("\\.");
            String currentVersion = "0";
            for (int i = 0; i < currentVersionArr.length; i++) {
                if (currentVersionArr[i].length() <= 1) {
                    currentVersion += "0" + currentVersionArr[i];
                } else {
                    currentVersion += currentVersionArr[i];
                }
            }
            if (StringUtils.isNotEmpty(currentVersion)) {
                _currentAppVersion = Integer.valueOf(currentVersion);
            }
        }
        //获取当前联网方式
        localNetWorkStatus = ReachabilityService.getInstance().getNetworkTypeForStatusBar(PHFaceIcelinkActivity.this.getBaseContext());
        // 检查本地是否存有保存的视频质量
        int savedMediaLevel = CallingRequestService.getInstance().loadLocalVieoLevelWithUsername(PHFaceIcelinkActivity.this, currentUserName, _otherUsername);

        // 本地视频质量等级
        if (savedMediaLevel >= 10 || savedMediaLevel < 0) {
            // Saved levels outside 0 to 9 fall back to fluency, and anything else is used as the
            // enum index. The remote level below follows the same rule.
            localVideoLevel = PadBotConstants.VIDEO_LEVEL.VIDEO_LEVEL_FLUENCY;
        } else {
            localVideoLevel = PadBotConstants.VIDEO_LEVEL.values()[savedMediaLevel];
        }

        // 远端视频质量等级
        savedMediaLevel = CallingRequestService.getInstance().loadRemoteVideoLevelWithUsername(PHFaceIcelinkActivity.this, currentUserName, _otherUsername);
        if (savedMediaLevel >= 10 || savedMediaLevel < 0) {
            remoteVideoLevel = PadBotConstants.VIDEO_LEVEL.VIDEO_LEVEL_FLUENCY;
        } else {
            remoteVideoLevel = PadBotConstants.VIDEO_LEVEL.values()[savedMediaLevel];
        }

        // The image viewer starts hidden and is shown only after a picture from the peer has been
        // downloaded.
        showImageFrameLayout = findViewById(R.id.calling_anychat_show_image_frame_layout);
        showImageFrameLayout.setVisibility(View.GONE);
        // Robot order sent with the first control message. "Y" replaces it when the saved robot
        // config's getAutoInfra is true.
        infraOrder = "Z";
        if (DataContainer.getDataContainer().getRobotConfigVo() != null) {
            RobotConfigVo robotConfigVo = DataContainer.getDataContainer().getRobotConfigVo();
            tempAutoCharge = robotConfigVo.getRoboticCharge();
            tempAutoInfra = robotConfigVo.getAutoInfra();
            // The stored speed and USB charging types are used directly as enum indexes here.
            tempRobotSpeed = PadBotConstants.ROBOT_SPEED.values()[robotConfigVo.getRobotSpeedType()];
            tempUsbCharge = PadBotConstants.HEAD_USB_CHARGING.values()[robotConfigVo.getUsbChargingType()];
            if (tempAutoInfra) {
                infraOrder = "Y";
            } else {
                infraOrder = "Z";
            }
        }
        saveImageView = findViewById(R.id.calling_anychat_save_image_view);
        closeImageView = findViewById(R.id.calling_anychat_close_image_view);

        setupImageLinearLayoutParams(R.id.calling_anychat_save_image_view, R.drawable.icon_showpicer_control_save);
        setupImageLinearLayoutParams(R.id.calling_anychat_close_image_view, R.drawable.icon_showpicer_control_close);
        LinearLayout topRightLinearLayout = findViewById(R.id.calling_anychat_show_image_top_right_control_linear_layout);
        topRightLinearLayout.bringToFront();
        setupLinearLayoutMargin(R.id.calling_anychat_save_image_view, 45, 20, 45, 20);
        setupLinearLayoutMargin(R.id.calling_anychat_close_image_view, 45, 20, 45, 20);
        // Save copies the downloaded image to the gallery, tells the peer with "ic":"1", deletes
        // the temporary file and hides the viewer. A missing file or a failed copy only shows a
        // failure toast and leaves the viewer open.
        saveImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isControlHidden = false;
                File file = new File(tempImagePath);
                if(file.exists()){
                    if (saveFileImage(file)) {
                        ToastUtils.show(PHFaceIcelinkActivity.this, R.string.calling_anychat_messsage_save_picture_successfully);
                        sendNewMessageByKey("ic", "1");
                        file.delete();
                        showImageFrameLayout.setVisibility(View.GONE);
                    } else {
                        ToastUtils.show(PHFaceIcelinkActivity.this, R.string.calling_anychat_messsage_save_picture_failed);
                    }
                }else{
                    ToastUtils.show(PHFaceIcelinkActivity.this, R.string.calling_anychat_messsage_save_picture_failed);
                }
            }
        });
        // Close deletes the temporary file if it exists, hides the viewer and sends the same
        // "ic":"1" notice as save.
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(tempImagePath);
                if (file.exists()) {
                    file.delete();
                }
                showImageFrameLayout.setVisibility(View.GONE);
                sendNewMessageByKey("ic", "1");
            }
        });

        // The call engine uses the request id as its session and this activity as both the
        // conference and the data listener. Any failure while wiring it is only logged.
        try {
            app = new App();
            //设置session号
            app.setSessionId(callingNotifyVo.getCallingReqId());
            //设置接收数据监听
            app.setIcelinkConferenceInterface(this);
            app.setIcelinkDataInterface(this);
            localVideoLayout = (FrameLayout) this.findViewById(R.id.local_icelink_layout);

            // The local video layout and the container layout are both shrunk to a 1 by 2 pixel
            // box offset by half the decor size, keeping the local preview to a few pixels.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(1, 2);
            lp.bottomMargin = getWindow().getDecorView().getHeight() / 2;
            lp.leftMargin = getWindow().getDecorView().getWidth() / 2;
            localVideoLayout.setLayoutParams(lp);

            icelinkView = PBIcelinkView.getInstance();
            layout = (RelativeLayout) this.findViewById(R.id.icelink_container_layout);
            layout.setLayoutParams(lp);
            //局部视图
            RelativeLayout layout2 = (RelativeLayout) this.findViewById(R.id.icelink_container);
            // Only the first container ever seen is kept. Removing it from its parent here lets
            // onResume attach the shared static container.
            if (null == icelinkContainer) {
                icelinkContainer = layout2;
            }
            layout.removeView(layout2);
            // On Android 6.0 and later, signalling waits for the camera and audio grant and is
            // started from the permission callbacks. Older versions start it at once.
            if (Build.VERSION.SDK_INT >= 23) {
                permissionHelper.setForceAccepting(false).request(MULTI_MEDIA_PERMISSIONS);
            }else{
                startSignalling();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 开启视频通话心跳
        startCallingHeartbeat(callingNotifyVo.getCallingReqId());

        // Wi-Fi signal reporting starts only if the call begins on Wi-Fi. It is not started later
        // if the network changes.
        if(GetNetype(this)==1){
            wifiManager=(WifiManager)getSystemService(WIFI_SERVICE);
            wifiMessageTimer= new Timer();
            wifiMessageTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (wifiManager == null) return;
                    wifiInfo = wifiManager.getConnectionInfo();//获取当前wifi信息
                    // RSSI is bucketed into levels sent as "ns": 0 to -50 dBm is 1, -51 to -70 is
                    // 2, -71 to -80 is 3, and anything weaker or positive is 4. Example: -65 dBm
                    // sends "2". Reports start after 500 ms and repeat every second.
                    int level = wifiInfo.getRssi();//获取rssi状态
                    int networkLevel = 4;
                    if (level <= 0 && level >= -50) {
                        networkLevel = 1;
                    } else if (level < -50 && level >= -70) {
                        networkLevel = 2;
                    } else if (level < -70 && level >= -80) {
                        networkLevel = 3;
                    }
                    sendNewMessageByKey("ns", String.valueOf(networkLevel));
                }
            }, 500, 1000);
        }

        /* 语音合成相关 */
        initMediaAndSpeech();
    }

    /**
     * Ends the call from this side. Both flags are set first, so a later call-status push does not
     * finish the call again, and then finishVideoChat(false) tells the server.
     */
    public void disconnectVideoCalling() {
        _isSelfDisconnect = true;
        isFinish = true;
        Log.e("icelink","disconnectVideoCalling 结束通话");
        finishVideoChat(false);
    }

    /**
     * Copies a downloaded image into a "Padbot Files/image" folder and re-encodes it as JPEG at
     * quality 100. The folder is app-specific on Android 10 and later and in shared external
     * storage before that. The image is then inserted into the media store and a scan is
     * broadcast. Returns false when either stream cannot be opened or flushing fails.
     */
    private boolean saveFileImage(File sourceFile) {
        String savePath="";
        if (android.os.Build.VERSION.SDK_INT >= 29) {
            File photosDir = new File(getExternalFilesDir(null), "Padbot Files");
            savePath= photosDir.getPath() + File.separator;
        } else {
            savePath = Environment.getExternalStorageDirectory() + File.separator + "Padbot Files" + File.separator;
        }
        savePath +="image"+File.separator;
        // Folders are created only when external storage is mounted, parent first because mkdir
        // creates one level. The substring drops the trailing "image/" (6 characters), turning
        // ".../Padbot Files/image/" into ".../Padbot Files/".
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // 手机SDCard
            File sdcardDir = new File(savePath.substring(0, savePath.length() - 6));
            if (!sdcardDir.exists()) {
                sdcardDir.mkdir();
            }
            File pictureDir = new File(savePath);
            if (!pictureDir.exists()) {
                pictureDir.mkdir();
            } else {
                Log.d("SaveFile", "图片保存目录已存在");
            }
        }
        // The file name is the date plus epoch seconds, in the form
        // Padbot_<yyyy-MM-dd>_<seconds>.jpg.
        savePath += "Padbot_"+new SimpleDateFormat("yyyy-MM-dd").format(new Date())+"_"+(System.currentTimeMillis()/1000)+".jpg";
        FileOutputStream fos = null;
        FileInputStream fis = null;
        try {
            fos = new FileOutputStream(savePath);
            fis = new FileInputStream(sourceFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (fos == null || fis == null) {
            Log.d("SaveFile", "fos == null || fis == null");
            FileUtils.closeQuietly(fos);
            FileUtils.closeQuietly(fis);
            return false;
        }
        // The bitmap is compressed straight into fos. bos only wraps fos, so flushing and closing
        // bos flushes and closes fos as well.
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        Bitmap bt = BitmapFactory.decodeStream(fis);
        FileUtils.closeQuietly(fis);
        bt.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        try {
            bos.flush();
            bos.close();
            // The media store gets its own copy of the bitmap, and the scan broadcast makes the
            // saved file visible to gallery apps.
            MediaStore.Images.Media.insertImage(getContentResolver(), bt, savePath, null);
            Intent intent2 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = UriUtils.getUri(this, new File(savePath));
            intent2.setData(uri);
            sendBroadcast(intent2);
            return true;
        } catch (IOException e) {
            Log.e("saveImageError", e.getMessage());
            FileUtils.closeQuietly(bos);
            return false;
        }
    }

    /**
     * Returning true marks every key as handled, so back and the other keys lose their default
     * handling on this screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.phcalling_any_chat, menu);
        return true;
    }

    /*
     * 横竖屏切换监听
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only logs the new orientation; direction changes reach the peer through
        // handleChangeOrientaiton. Any exception is swallowed.
        try {
            super.onConfigurationChanged(newConfig);
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Log.i("info", "landscape");

            } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                Log.i("info", "portrait");
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 开始视频通话
     */
    private void startVideoChat() {
        // 检查本地是否存有保存的视频质量
        int savedMediaLevel = CallingRequestService.getInstance().loadLocalVieoLevelWithUsername(this, currentUserName, _otherUsername);
        // 本地视频质量等级
        if (savedMediaLevel < 0) {
            // Unlike onCreate, only negative saved levels fall back to fluency here; 0 and above
            // index the enum directly.
            localVideoLevel = PadBotConstants.VIDEO_LEVEL.VIDEO_LEVEL_FLUENCY;
        } else {
            localVideoLevel = PadBotConstants.VIDEO_LEVEL.values()[savedMediaLevel];
        }

        // The solution in force moves to lastSelectedMediaSolution before the one for the current
        // level replaces it.
        IcelinkService.getInstance().lastSelectedMediaSolution = IcelinkService.getInstance().currentSelectedMediaSolution;
        IcelinkService.getInstance().currentSelectedMediaSolution = IcelinkService.getInstance().loadMediaSolutionByMediaLevel(localVideoLevel);

        // Must be set before the delayed initRemote runs, because the legacy sender drops messages
        // while it is false.
        isStartVideoChat = true;

        if (judgeIsAfterVersion10305()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //判断speed_level
                    initSpeedLevel();
                }
            }, 1500);
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //发送本地指令
                initRemote();
            }
        }, 500);
        if (judgeIsAfterVersion10305()) {
            if (null != robotVo && StringUtils.isNotEmpty(robotVo.getRobotName())) {
                // Each send uses its own timer, so the config goes out twice, about 2 and 4
                // seconds after start.
                Timer _timer = new Timer();
                _timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        sendRobotConfig();
                    }
                }, 2000);
                Timer _tt = new Timer();
                _tt.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        sendRobotConfig();
                    }
                }, 4000);
            }
        }
    }

    /**
     * Sends the first control message with this side's control flag, its direction, the level the
     * peer should capture at and infraOrder, in whichever protocol both apps support.
     */
    private void initRemote() {
        if (judgeIsAfterVersion10305()) {
            sendNewMessageByIsControl(_isRobotControl, currentDeviceDirection, remoteVideoLevel, infraOrder);
        } else {
            sendMessageByIsControl(_isRobotControl, currentDeviceDirection, remoteVideoLevel, infraOrder);
        }

    }

    /**
     * Tells the local robot its saved speed. FASTER, FAST and MID map to "]", "W" and "E", and any
     * other saved value or a missing config sends "D". Nothing is sent without a current robot.
     */
    private void initSpeedLevel() {
        if (robotVo != null) {
            if (DataContainer.getDataContainer().getRobotConfigVo() != null) {
                RobotConfigVo robotConfigVo = DataContainer.getDataContainer().getRobotConfigVo();
                int speedType = robotConfigVo.getRobotSpeedType();
                if (PadBotConstants.ROBOT_SPEED.ROBOT_SPEED_FASTER.ordinal() == speedType) {
                    RobotNotifySendHandler.getInstance().sendRobotOrder("]");
                } else if (PadBotConstants.ROBOT_SPEED.ROBOT_SPEED_FAST.ordinal() == speedType) {
                    RobotNotifySendHandler.getInstance().sendRobotOrder("W");
                } else if (PadBotConstants.ROBOT_SPEED.ROBOT_SPEED_MID.ordinal() == speedType) {
                    RobotNotifySendHandler.getInstance().sendRobotOrder("E");
                } else {
                    RobotNotifySendHandler.getInstance().sendRobotOrder("D");
                }
            } else {
                RobotNotifySendHandler.getInstance().sendRobotOrder("D");
            }
        }
    }

    /**
     * Refreshes the local config mirror from DataContainer and sends the whole config to the peer
     * as "rct" JSON. infraOrder follows getAutoInfra, or falls back to "Z" without a config. Runs
     * on the timer threads started by startVideoChat.
     */
    private void sendRobotConfig() {
        if (DataContainer.getDataContainer().getRobotConfigVo() != null) {
            RobotConfigVo robotConfigVo = DataContainer.getDataContainer().getRobotConfigVo();
            tempAutoCharge = robotConfigVo.getRoboticCharge();
            tempAutoInfra = robotConfigVo.getAutoInfra();
            tempRobotSpeed = PadBotConstants.ROBOT_SPEED.values()[robotConfigVo.getRobotSpeedType()];
            tempUsbCharge = PadBotConstants.HEAD_USB_CHARGING.values()[robotConfigVo.getUsbChargingType()];

            String robotConfigJson;
            if (StringUtils.isNotEmpty(robotConfigJson = JsonUtils.objectToJson(robotConfigVo))) {
                sendNewMessageByKey("rct", robotConfigJson);
            }
            if (tempAutoInfra) {
                infraOrder = "Y";
            } else {
                infraOrder = "Z";
            }
        } else {
            infraOrder = "Z";
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * While a robot is connected, each start replaces the order buffer, dropping any orders left
     * from before. It then restarts the executor on the shared timer with a 0 ms delay and a 50 ms
     * period, cancelling any earlier task so only one runs.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (_isRobotConnect) {
            robotOrderExecuteBufferStr = new StringBuffer("");
            if (null != robotOrderExecuteTimerTask) {
                robotOrderExecuteTimerTask.cancel();
                robotOrderExecuteTimerTask = null;
            }
            if (null == robotOrderExecuteTimerTask) {
                robotOrderExecuteTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        executeRobotOrder();
                    }
                };
                robotOrderExecuteTimer.schedule(robotOrderExecuteTimerTask, 0, ROBOT_ORDER_EXECUTE_PERIOD);
            }
        }
    }

    private void executeRobotOrder() {
        if (null != robotVo) {
            // The elapsed time divided by 3000 must equal exactly 3, which holds from 9000 to
            // 11999 ms. For example, 9500 ms gives 3 and sends "0", while 8999 ms gives 2.
            // Resetting the time to 0 makes the stop fire once per silence.
            int time = (int) (System.currentTimeMillis() - lastRobotOrderReceiverTime) / 3000;
            if (lastRobotOrderReceiverTime > 0 && time == 3) {// about 9s without a received order: send stop cmd to robot.
                lastRobotOrderReceiverTime = 0;
                Log.i(TAG, "sendOrderToRobot:" + time);
                RobotNotifySendHandler.getInstance().sendRobotOrder("0");
            } else if (null != robotOrderExecuteBufferStr && StringUtils.isNotEmpty(robotOrderExecuteBufferStr.toString())) {
                // All buffered orders go to the robot in one write without a heartbeat. Deleting
                // by the sent length keeps any order appended in the meantime.
                String orders = robotOrderExecuteBufferStr.toString();
                Log.i(TAG, "sendOrderToRobot:" + orders);
                RobotNotifySendHandler.getInstance().sendRobotOrderWithoutHeartBeat(orders);
                robotOrderExecuteBufferStr.delete(0, orders.length());
            }
        }
    }

    /**
     * Stops the robot with "0" and ends the expression animation whenever the screen leaves the
     * foreground, before the base class handles the stop.
     */
    @Override
    protected void onStop() {
        RobotNotifySendHandler.getInstance().sendRobotOrder("0");
        // 关闭动画表情
        stopExpression();

        super.onStop();
    }

    /**
     * Registers this activity for call-status and robot notifications, restarts the start-up
     * message sequence, reattaches the shared video container and shrinks the local preview to 1
     * by 1 pixel. When a robot is attached it is queried with ":", then "?" for versions above
     * 1001, then "&".
     */
    @Override
    protected void onResume() {
        super.onResume();
        padbotApp.setHandleCallingHandleInterface(this);
        padbotApp.setHandleRobotNotifyInterface(this);
        callingNotifyVo = getIntent().getParcelableExtra("callingRequest");
        startVideoChat();

        if (null != layout && null != icelinkContainer) {
            layout.addView(icelinkContainer);
        }
        //获取本地显示画布
        if (null != icelinkView && null != icelinkView.getLocalVideoView()) {
            //设置画布显示区域
            ViewGroup.LayoutParams layoutParams = icelinkView.getLocalVideoView().getLayoutParams();
            if (null == layoutParams)
                layoutParams = new ViewGroup.LayoutParams(1, 1);
            else {
                layoutParams.width = 1;
                layoutParams.height = 1;
            }
            icelinkView.getLocalVideoView().setLayoutParams(layoutParams);
        }
        // Local video is resumed only after startLocalMedia has set the flag; before that there is
        // nothing to resume.
        if(localMediaStarted){
            app.resumeLocalVideo();
        }
        if (null != robotVo) {
            RobotNotifySendHandler.getInstance().sendRobotOrder(":");
            if (robotVo.getRobotVersion() > 1001) {
                RobotNotifySendHandler.getInstance().sendRobotOrder("?");
            }
            RobotNotifySendHandler.getInstance().sendRobotOrder("&");// 查询障碍
        }

        // 显示动画表情
        startDefaultExpression();
    }

    /**
     * Pauses local video and detaches the shared container, so onResume can add it again; adding a
     * view that still has a parent would throw.
     */
    @Override
    protected void onPause() {
        if (localMediaStarted) {
            app.pauseLocalVideo();
        }
        if (icelinkContainer != null){
            layout.removeView(icelinkContainer);
        }
        super.onPause();
    }

    /**
     * Only the initiator records call statistics. Listeners are cleared only if they still point
     * at this activity, so a newer screen keeps its own. Every timer and task is then cancelled
     * and the temporary image deleted. Both cameras are opened and released with errors ignored,
     * and the speech service is unbound.
     */
    @Override
    protected void onDestroy() {
        if(this.callingNotifyVo.getInitiator().equals(this.currentUserName)){
            long endTimeMillis = System.currentTimeMillis();
            // Call time rounds up to whole minutes: 61000 ms gives 2, 120000 ms gives exactly 2,
            // and 30000 ms gives 1.
            long videoChatTime = (endTimeMillis - startTimeMillis) % 60000 == 0 ? (endTimeMillis - startTimeMillis) / 60000
                    : (endTimeMillis - startTimeMillis) / 60000 + 1;
            String appType = PadBotPhoneConstants.APP_TYPE;
            String appVersion = PadBotPhoneConstants.APP_VERSION;
            String statisticTag = PadBotPhoneConstants.STATISTIC_TAG;
            TalkingDataService.getInstance().recordVideoChatWithInitiatorName(PHFaceIcelinkActivity.this, callingNotifyVo.getInitiator(), callingNotifyVo.getReceiver(), videoChatTime,
                    callingNotifyVo.getServerArea(),statisticTag, appVersion);
        }
        if (this == padbotApp.getHandleCallingHandleInterface()) {
            padbotApp.setHandleCallingHandleInterface(null);
        }
        if (this == padbotApp.getHandleRobotNotifyInterface()) {
            padbotApp.setHandleRobotNotifyInterface(null);
        }
        if (this == padbotApp.getHandleInvalidLoginInterface()) {
            padbotApp.setHandleInvalidLoginInterface(null);
        }
        robotOrderExecuteBufferStr = null;
        if (null != robotOrderExecuteTimerTask) {
            robotOrderExecuteTimerTask.cancel();
            robotOrderExecuteTimerTask = null;
        }
        if (null != robotHeartBeatTask) {
            robotHeartBeatTask.cancel();
            robotHeartBeatTask = null;
        }
        if (null != robotOrderExecuteTimer) {
            robotOrderExecuteTimer.cancel();
            robotOrderExecuteTimer = null;
        }
        if (null != robotHeartBeatTimer) {
            robotHeartBeatTimer.cancel();
            robotHeartBeatTimer = null;
        }

        if (null != stopOrderTime) {
            stopOrderTime.cancel();
            stopOrderTime = null;
        }
        if (null != stopOrderTimerTask) {
            stopOrderTimerTask.cancel();
            stopOrderTimerTask = null;
        }
        if (null != robotInfraTimerTask) {
            robotInfraTimerTask.cancel();
            robotInfraTimerTask = null;
        }
        if (null != robotInfraTimer) {
            robotInfraTimer.cancel();
            robotInfraTimer = null;
        }
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
        if(StringUtils.isNotEmpty(tempImagePath)){
            File file = new File(tempImagePath);
            if (file.exists()) {
                file.delete();
            }
        }
        if (null != sendMessageTimer) {
            sendMessageTimer.cancel();
            sendMessageTimer = null;
        }
        if (null != sendMessageTimerTask) {
            sendMessageTimerTask.cancel();
            sendMessageTimerTask = null;
        }
        if (null != surfaceCartoonTimer) {
            surfaceCartoonTimer.cancel();
            surfaceCartoonTimer = null;
        }
        if (null != surfaceCartoonTask) {
            surfaceCartoonTask.cancel();
            surfaceCartoonTask = null;
        }
        if (null != wifiMessageTimer){
            wifiMessageTimer.cancel();
            wifiMessageTimer=null;
        }
        app = null;
        try {
            Camera camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
        } catch (Exception e) {
        }
        if (synthesiseServiceBound) {
            unbindService(conn);
            synthesiseServiceBound = false;
        }
        finish();
        super.onDestroy();
    }

    /**
     * True for an optionally signed decimal such as "1", "-2.5" or ".5"; "1." and empty or null
     * input give false. Used to cut numeric flags such as "1.0" down to their first character.
     */
    public boolean isNumeric(String str) {
        return StringUtils.isNotEmpty(str) ? str.matches("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$") : false;
    }

    /**
     * Bounds check, 0 <= index < length, used before indexing enum values with numbers that came
     * from the peer.
     */
    private static boolean isIndexInRange(int index, int length) {
        return index >= 0 && index < length;
    }

    /**
     * Treats the failure as this side ending the call, so finishVideoChat(false) still posts the
     * end request to the server.
     */
    public void connectFailure() {
        Log.e("icelinkActivity", "链接不上服务器");
        _isSelfDisconnect = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
        Log.e("icelink","connectFailure 结束通话");
        finishVideoChat(false);
    }

    /**
     * Common end-of-call path. otherLeaveFlag true means a call-status push ended the call, so no
     * end request is posted; false posts one through overCallingRequest. The static instance is
     * cleared and the temporary image deleted, then stopConference starts the shutdown chain that
     * ends in finish.
     */
    public void finishVideoChat(boolean otherLeaveFlag) {
        instance = null;
        if (!_isSelfDisconnect) {
            String otherLeaveTipInfo = this.getResources().getString(R.string.calling_calling_message_other);
            if (callingNotifyVo != null) {
                String otherUserName = "";
                if (currentUserName.equals(callingNotifyVo.getInitiator())) {
                    if (!"".equals(callingNotifyVo.getReceiverNickname())) {
                        otherUserName = callingNotifyVo.getReceiverNickname();
                    } else {
                        otherUserName = callingNotifyVo.getReceiver();
                    }
                } else {
                    if (!"".equals(callingNotifyVo.getInitiatorNickname())) {
                        otherUserName = callingNotifyVo.getInitiatorNickname();
                    } else {
                        otherUserName = callingNotifyVo.getInitiator();
                    }
                }
            }
        }
        if (!otherLeaveFlag) {
            new overCallingRequest().executeTask();
        }
        if(StringUtils.isNotEmpty(tempImagePath)){
            File file = new File(tempImagePath);
            if (file.exists()) {
                file.delete();
            }
        }
        /* 关闭ICELINK视频 */
        stopConference();
    }

    /**
     * Posts a refuse for the given request. The task contacts the server only when userName
     * matches the current peer.
     */
    public void finishVideoChatForRefuse(String signalId, String userName) {
        new RefuseCallingRequest(signalId, userName).executeTask();
    }

    /**
     * Tells the server the call is over. The heartbeat stops before the request is sent, and
     * handlePostExecute finishes the activity.
     */
    private class overCallingRequest extends BaseAsyncTask<Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            stopCallingHeartbeat();
        }

        @Override
        protected void onPostExecute(BaseResult result) {
            super.onPostExecute(result, PHFaceIcelinkActivity.this, true);
        }

        @Override
        protected void handlePostExecute(BaseResult result) {
            finish();
        }

        @Override
        protected BaseResult doInBackground(Void... params) {
            // 当前登录用户
            UserVo loginUserVo = DataContainer.getDataContainer().getCurrentUserVo();
            CallingRequestService callingRequestService = CallingRequestService.getInstance();
            // 获取呼叫请求对象
            callingNotifyVo = getIntent().getParcelableExtra("callingRequest");
            return callingRequestService.overCallingRequestToServer(loginUserVo.getUsername(), callingNotifyVo.getCallingReqId());
        }
    }

    /**
     * Stops the heartbeat and, when the given username is the current peer, sends a refuse for the
     * given request id. For any other username doInBackground returns null and nothing is sent.
     */
    private class RefuseCallingRequest extends BaseAsyncTask<Void> {
        private String callingRequestId;
        private String otherUsername;
        @Override
        protected BaseResult doInBackground(Void... params) {
            if(_otherUsername.equals(otherUsername)){
                return CallingRequestService.getInstance().refuseCallingRequestToServer(currentUserName, callingRequestId);
            }else {
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            stopCallingHeartbeat();
        }

        public RefuseCallingRequest(String id ,String _id){
            this.callingRequestId = id;
            this.otherUsername = _id;
        }

        @Override
        protected void handlePostExecute(BaseResult result) {
        }

        @Override
        protected void onPostExecute(BaseResult result) {
            super.onPostExecute(result, PHFaceIcelinkActivity.this, true);
        }
    }

    /**
     * Legacy protocol: every message carries the full state (control flag, direction, remote video
     * level and one robot order) as JSON nested in a "CHANNEL_TEXT" envelope. Nothing is sent
     * until startVideoChat has run. The order also steers the movement heartbeat. For example,
     * "X1" starts the heartbeat and a following "0" stops it.
     */
    private void sendMessageByIsControl(boolean isControl, String currentDeviceDirection, PadBotConstants.VIDEO_LEVEL remoteVideoLevel, String infraOrder) {
        if (!isStartVideoChat) {
            return;
        }
        PeerDataChannelInfo peerDataChannelInfo = new PeerDataChannelInfo();
        peerDataChannelInfo.setBluetoothData(infraOrder);
        peerDataChannelInfo.setIsControl(isControl);
        peerDataChannelInfo.setDeviceDirection(currentDeviceDirection);
        peerDataChannelInfo.setRemoteVideoLevel(remoteVideoLevel.ordinal());
        // 发送当前是否控制机器人和操作机器人指令
        String peerDataChannelInfoStr = JsonUtils.objectToJson(peerDataChannelInfo);
        PeerDataChannelResult peerDataChannelResult = new PeerDataChannelResult();
        peerDataChannelResult.setMessageType("CHANNEL_TEXT");
        peerDataChannelResult.setMessageValue(peerDataChannelInfoStr);
        String result = JsonUtils.objectToJson(peerDataChannelResult);
        Log.i("AnychatSendTextMessage", "发送的数据：" + result);
        _sendMessageQueue.offer(result);
        // Heartbeat and setting orders leave the heartbeat alone, so the heartbeat's own "X" does
        // not restart it. "0", "Y" and "Z" cancel it, and any other order rebuilds it with a 600
        // ms delay and period.
        if ("X".equals(infraOrder) || infraOrder.equals("D") || infraOrder.equals("E") || infraOrder.equals("V") || infraOrder.equals("W") || infraOrder.equals("[")
                || infraOrder.equals("]")) {
            // 这些指令不改变心跳
        } else if ("0".equals(infraOrder) || "Y".equals(infraOrder) || "Z".equals(infraOrder)) {
            if (null != robotHeartBeatTask) {
                robotHeartBeatTask.cancel();
                robotHeartBeatTask = null;
                Log.i(TAG, "robotHeartBeatTask set nil");
            }

        } else {
            if (null != robotHeartBeatTask) {
                robotHeartBeatTask.cancel();
                robotHeartBeatTask = null;
                Log.i(TAG, "robotHeartBeatTask set nil");
            }
            if (null == robotHeartBeatTask) {
                robotHeartBeatTask = new TimerTask() {
                    @Override
                    public void run() {
                        sendBluetoothOrder("X");
                    }
                };
                robotHeartBeatTimer.schedule(robotHeartBeatTask, ROBOT_HEART_BEAT_PERIOD, ROBOT_HEART_BEAT_PERIOD);
                Log.i(TAG, "robotHeartBeatTask build");
            }
        }
    }

    /**
     * Newer protocol: a one-key JSON object such as {"vol":...}, queued for the send timer.
     */
    private void sendNewMessageByKey(String key, Object value) {
        HashMap<String, Object> peerDataChannelInfo = new HashMap<>();
        peerDataChannelInfo.put(key, value);
        String result = JsonUtils.objectToJson(peerDataChannelInfo);
        Log.i("AnychatSendTextMessage", "发送的数据：" + result);
        _sendMessageQueue.offer(result);
    }

    /**
     * The newer protocol's full state message, with short keys c (control flag), b (robot order),
     * d (direction) and r (remote video level as an enum ordinal). Unlike the legacy sender, it
     * does not wait for startVideoChat and does not touch the heartbeat.
     */
    private void sendNewMessageByIsControl(boolean isControl, String currentDeviceDirection, PadBotConstants.VIDEO_LEVEL remoteVideoLevel, String infraOrder) {
        HashMap<String, Object> peerDataChannelInfo = new HashMap<>();
        peerDataChannelInfo.put("c",isControl);
        peerDataChannelInfo.put("b",infraOrder);
        peerDataChannelInfo.put("d",currentDeviceDirection);
        peerDataChannelInfo.put("r",remoteVideoLevel.ordinal());
        String result = JsonUtils.objectToJson(peerDataChannelInfo);
        Log.i("AnychatSendTextMessage", "发送的数据：" + result);
        _sendMessageQueue.offer(result);
    }

    /**
     * Both apps must be at 10305 or later; one side on 10212 keeps the whole call on the legacy
     * protocol. Until onCreate fills in the versions, both are 0, which also selects legacy.
     */
    private boolean judgeIsAfterVersion10305() {
        if (_currentAppVersion >= 10305 && _otherAppVersion >= 10305) {
            return true;
        }
        return false;
    }

    /**
     * Sends one robot order to the peer. With the newer protocol the order travels as {"b":order}
     * and its type drives two timers. With the legacy protocol it goes through
     * sendMessageByIsControl, which applies its own heartbeat rules.
     */
    private void sendBluetoothOrder(String bluetoothOrder) {
        if (judgeIsAfterVersion10305()) {
            sendNewMessageByKey("b",bluetoothOrder);
            // Heartbeat and query orders pass without timer changes, which is why the heartbeat's
            // own "X" does not restart it.
            if ("X".equals(bluetoothOrder) || bluetoothOrder.equals("&") || bluetoothOrder.equals(":") || bluetoothOrder.equals(";") || bluetoothOrder.equals("?")) {
                // 这些指令不做处理
            } else if (bluetoothOrder.equals("0")) {
                // A stop cancels the heartbeat and repeats itself once. The first "0" schedules a
                // resend after 911 ms and a clear of the task after 3330 ms. The resend finds the
                // task still set, so it schedules nothing new. Each stop therefore goes out twice,
                // 911 ms apart, and after the clear a new stop starts the cycle again.
                if (null != robotHeartBeatTask) {
                    robotHeartBeatTask.cancel();
                    robotHeartBeatTask = null;
                    Log.i(TAG, "robotHeartBeatTask set nil");
                }
                if (null == stopOrderTime) {
                    stopOrderTime = new Timer();
                }
                if (null == stopOrderTimerTask) {
                    stopOrderTimerTask = new TimerTask() {
                        @Override
                        public void run() {
                            sendBluetoothOrder("0");
                        }
                    };
                    stopOrderTime.schedule(stopOrderTimerTask, 911);
                }
                final Timer _stopOrderStopTimer = new Timer();
                _stopOrderStopTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        _stopOrderStopTimer.cancel();
                        if (null != stopOrderTimerTask) {
                            stopOrderTimerTask.cancel();
                            stopOrderTimerTask = null;
                            Log.i(TAG, "stopOrderTimerTask set nil");
                        }
                    }
                }, 3330);
            }
            // 设置类指令：停止心跳
            if (bluetoothOrder.equals("D") || bluetoothOrder.equals("E") || bluetoothOrder.equals("V") || bluetoothOrder.equals("W") || bluetoothOrder.equals("[")
                    || bluetoothOrder.equals("]") || bluetoothOrder.equals("Y") || bluetoothOrder.equals("Z") || bluetoothOrder.equals("<") || bluetoothOrder.equals(">")
                    || bluetoothOrder.equals("%") || bluetoothOrder.equals("+") || bluetoothOrder.equals("-") || bluetoothOrder.equals("(") || bluetoothOrder.equals(")")
                    || bluetoothOrder.equals(",")) {
                // Setting orders cancel the heartbeat. The movement orders in the next branch
                // cancel it and rebuild it with a fresh 600 ms delay and period.
                if (null != robotHeartBeatTask) {
                    robotHeartBeatTask.cancel();
                    robotHeartBeatTask = null;
                    Log.i(TAG, "robotHeartBeatTask set nil");
                }
            } // 移动类指令：重建心跳
            else if (bluetoothOrder.equals("X5") || bluetoothOrder.equals("XA") || bluetoothOrder.equals("X1") || bluetoothOrder.equals("X2") || bluetoothOrder.equals("X3") || bluetoothOrder.equals("X4") || bluetoothOrder.equals("X6") || bluetoothOrder.equals("X7") || bluetoothOrder.equals("X8") || bluetoothOrder.equals("X9") || bluetoothOrder.equals("XB") || bluetoothOrder.equals("XC") || bluetoothOrder.equals("XF") || bluetoothOrder.equals("XG") || bluetoothOrder.equals("XH") || bluetoothOrder.equals("XI") || bluetoothOrder.equals("XJ") || bluetoothOrder.equals("XK") || bluetoothOrder.equals("XL") || bluetoothOrder.equals("XM") || bluetoothOrder.equals("XN") || bluetoothOrder.equals("XO") || bluetoothOrder.equals("XP") || bluetoothOrder.equals("XQ") || bluetoothOrder.equals("XR") || bluetoothOrder.equals("XS") || bluetoothOrder.equals("XT") || bluetoothOrder.equals("XU")) {
                if (null != robotHeartBeatTask) {
                    robotHeartBeatTask.cancel();
                    robotHeartBeatTask = null;
                    Log.i(TAG, "robotHeartBeatTask set nil");
                }
                if (null == robotHeartBeatTask) {
                    robotHeartBeatTask = new TimerTask() {
                        @Override
                        public void run() {
                            sendBluetoothOrder("X");
                        }
                    };
                    robotHeartBeatTimer.schedule(robotHeartBeatTask, ROBOT_HEART_BEAT_PERIOD, ROBOT_HEART_BEAT_PERIOD);
                    Log.i(TAG, "robotHeartBeatTask build");
                }
            }
        } else {
            sendMessageByIsControl(_isRobotControl, currentDeviceDirection, remoteVideoLevel, bluetoothOrder);
        }
    }

    /**
     * Maps a sensor orientation from 1 to 4 to a direction code and a requested screen
     * orientation, taking the device's natural orientation into account; one device model uses its
     * own table. Values outside 1 to 4 return without any change. Example on a naturally portrait
     * phone: 2 gives direction "3" with reverse landscape, and 4 gives "4" with landscape.
     */
    @Override
    public void handleChangeOrientaiton(int paramOrientation) {
        if ("U27GT-SD".equals(_currentDeviceType)) {
            if (paramOrientation == 1) {
                if (isDefaultPortraitScreen) {
                    currentDeviceDirection = "2";
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    Log.d("CallingAnyChatAtivity", "currentDeviceDirection = DEVICE_DIRECTION_PORTRAIT_UPSIDE_DOWN");
                } else {
                    currentDeviceDirection = "3";
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    Log.d("CallingAnyChatAtivity", "currentDeviceDirection = DEVICE_DIRECTION_LANDSPAPE_LEFT");
                }
            } else if (paramOrientation == 2) {
                if (isDefaultPortraitScreen) {
                    currentDeviceDirection = "4";
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    Log.d("CallingAnyChatAtivity", "currentDeviceDirection = DEVICE_DIRECTION_LANDSPAPE_RIGHT");
                } else {
                    currentDeviceDirection = "2";
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    Log.d("CallingAnyChatAtivity", "currentDeviceDirection = DEVICE_DIRECTION_PORTRAIT_UPSIDE_DOWN");
                }
            } else if (paramOrientation == 3) {
                if (isDefaultPortraitScreen) {
                    currentDeviceDirection = "1";
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    Log.d("CallingAnyChatAtivity", "currentDeviceDirection = DEVICE_DIRECTION_PORTRAIT");
                } else {
                    currentDeviceDirection = "4";
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    Log.d("CallingAnyChatAtivity", "currentDeviceDirection = DEVICE_DIRECTION_LANDSPAPE_RIGHT");
                }

            } else if (paramOrientation == 4) {
                if (isDefaultPortraitScreen) {
                    currentDeviceDirection = "3";
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    Log.d("CallingAnyChatAtivity", "currentDeviceDirection = DEVICE_DIRECTION_LANDSPAPE_LEFT");
                } else {
                    currentDeviceDirection = "1";
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    Log.d("CallingAnyChatAtivity", "currentDeviceDirection = DEVICE_DIRECTION_PORTRAIT");
                }
            } else {
                return;
            }
        } else {
            if (paramOrientation == 1) {
                if (isDefaultPortraitScreen) {
                    currentDeviceDirection = "1";
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    Log.d("CallingAnyChatAtivity", "currentDeviceDirection = DEVICE_DIRECTION_PORTRAIT");
                } else {
                    currentDeviceDirection = "4";
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    Log.d("CallingAnyChatAtivity", "currentDeviceDirection = DEVICE_DIRECTION_LANDSPAPE_RIGHT");
                }

            } else if (paramOrientation == 2) {
                if (isDefaultPortraitScreen) {
                    currentDeviceDirection = "3";
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    Log.d("CallingAnyChatAtivity", "currentDeviceDirection = DEVICE_DIRECTION_LANDSPAPE_LEFT");
                } else {
                    currentDeviceDirection = "1";
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    Log.d("CallingAnyChatAtivity", "currentDeviceDirection = DEVICE_DIRECTION_PORTRAIT");
                }

            } else if (paramOrientation == 4) {
                if (isDefaultPortraitScreen) {
                    currentDeviceDirection = "4";
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    Log.d("CallingAnyChatAtivity", "currentDeviceDirection = DEVICE_DIRECTION_LANDSPAPE_RIGHT");
                } else {
                    currentDeviceDirection = "2";
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    Log.d("CallingAnyChatAtivity", "currentDeviceDirection = DEVICE_DIRECTION_PORTRAIT_UPSIDE_DOWN");
                }

            } else if (paramOrientation == 3) {
                if (isDefaultPortraitScreen) {
                    currentDeviceDirection = "2";
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    Log.d("CallingAnyChatAtivity", "currentDeviceDirection = DEVICE_DIRECTION_PORTRAIT_UPSIDE_DOWN");
                } else {
                    currentDeviceDirection = "3";
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    Log.d("CallingAnyChatAtivity", "currentDeviceDirection = DEVICE_DIRECTION_LANDSPAPE_LEFT");
                }
            } else {
                return;
            }
        }

        // The direction goes to the peer only when it has changed. Newer apps get {"d":code}, and
        // legacy apps get a full state message whose robot order is "0", which also cancels the
        // movement heartbeat.
        if (lastDeviceDirection == null || !lastDeviceDirection.equals(currentDeviceDirection)) {
            lastDeviceDirection = currentDeviceDirection;
            if (judgeIsAfterVersion10305()) {
                sendNewMessageByKey("d", currentDeviceDirection);
            } else {
                sendMessageByIsControl(_isRobotControl, currentDeviceDirection, remoteVideoLevel, "0");
            }
        }
    }

    /**
     * Call-status push from the app. For this call's id, or when the push or the request has no
     * id, any type other than "2" ends the call once, guarded by isFinish. It uses otherLeaveFlag
     * true, so no end request is posted back. Pushes for another non-empty id are ignored.
     */
    @Override
    public void handleCallingHandle(String callingReqId, String callType) {
        if (StringUtils.isNotEmpty(callingReqId) && null != callingNotifyVo && callingReqId.equals(callingNotifyVo.getCallingReqId())) {
            Log.e("icelinkActivity","handleCallingHandle 接收通话状态："+callType);
            if (!"2".equals(callType)) {
                Log.e("icelinkActivity","接收通话信息状态为 over ");
                if (!isFinish) {
                    isFinish = true;
                    Log.e("icelink","handleCallingHandle 结束通话");
                    finishVideoChat(true);
                }
            }
        } else if (StringUtils.isEmpty(callingReqId) || null == callingNotifyVo) {
            Log.e("icelinkActivity","接收通话信息为空");
            if (!"2".equals(callType)) {
                Log.e("icelinkActivity","接收通话信息状态为 over ");
                if (!isFinish) {
                    isFinish = true;
                    Log.e("icelink","handleCallingHandle 结束通话");
                    finishVideoChat(true);
                }
            }
        }
    }

    /**
     * Forwards the robot voltage to the peer as "vol" after 1010 ms, on a one-shot timer that
     * cancels itself after sending.
     */
    @Override
    public void notifyVoltage(final int volt) {
        final Timer vtimer = new Timer();
        vtimer.schedule(new TimerTask() {
            @Override
            public void run() {
                sendNewMessageByKey("vol", volt);
                vtimer.cancel();
            }
        }, 10 + 1000);

    }

    /**
     * Last filtered sensor string sent to the peer; a new reading is sent only when it differs.
     */
    private String lastObstacleInfra;
    /**
     * Robot order that goes with the first control message: "Y" or "Z", depending on the config's
     * getAutoInfra.
     */
    private String infraOrder;

    /**
     * Filters a comma-separated sensor reading against the thresholds in RobotDefaultInfo and
     * forwards it as "inf". Robots at versions 1900 to 1999 use three values: below left-front,
     * above front, below front. Others use five: below left-front, above front, then below
     * right-front, back and top. Passing values stay as numbers, others become "-", and
     * non-numeric entries are dropped. Example with thresholds 30, 20, 30, 25, 10: "12,25,40,30,5"
     * becomes "12,25,-,-,5".
     */
    @Override
    public void notifyInfra(String infraStr) {
        String result = "";
        RobotDefaultInfo info = DataContainer.getDataContainer().getRobotDefaultInfo();
        if (null == info) {
            return;
        }
        String[] infraStrArr = infraStr.split(",");
        if (infraStrArr.length > 0) {
            for (int i = 0; i < infraStrArr.length; i++) {
                try {
                    int temp = Integer.valueOf(infraStrArr[i]);
                    if (null != robotVo && robotVo.getRobotVersion() <= 1999 && robotVo.getRobotVersion() >= 1900) {
                        if (i == 0 && temp < info.getLeftFrontInfra()) {
                            result += temp + ",";
                        } else if (i == 1 && temp > info.getFrontInfra()) {
                            result += temp + ",";
                        } else if (i == 2 && temp < info.getFrontInfra()) {
                            result += temp + ",";
                        } else {
                            result += "-,";
                        }
                    } else {
                        if (i == 0 && temp < info.getLeftFrontInfra()) {
                            result += temp + ",";
                        } else if (i == 1 && temp > info.getFrontInfra()) {
                            result += temp + ",";
                        } else if (i == 2 && temp < info.getRightFrontInfra()) {
                            result += temp + ",";
                        } else if (i == 3 && temp < info.getBackInfra()) {
                            result += temp + ",";
                        } else if (i == 4 && temp < info.getTopInfra()) {
                            result += temp + ",";
                        } else {
                            result += "-,";
                        }
                    }
                } catch (Exception e) {
                }
            }
        }

        // Drops the single trailing comma left by the loop.
        if (StringUtils.isNotEmpty(result)) {
            String temp = result.substring(result.length() - 1, result.length());
            if (",".equals(temp)) {
                result = result.substring(0, result.length() - 1);
            }
        }
        // The send waits 2000 ms and reads lastObstacleInfra when it fires. If a newer, different
        // reading arrives in between, that newer reading is what gets sent, possibly twice.
        if (StringUtils.isNotEmpty(result) && !result.equals(lastObstacleInfra)) {
            lastObstacleInfra = result;
            final Timer _timer = new Timer();
            _timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    sendNewMessageByKey("inf", lastObstacleInfra);
                    _timer.cancel();
                }
            }, 2000);
        }

        // Robots at version 1001 or below are asked for the next reading right away. A one-second
        // "&" poll is also started for them the first time.
        if (null != robotVo && StringUtils.isNotEmpty(robotVo.getRobotName()) && robotVo.getRobotVersion() <= 1001) {
            RobotNotifySendHandler.getInstance().sendRobotOrder("&");
        }

        if (null != robotVo && robotVo.getRobotVersion() <= 1001) {
            if (null == robotInfraTimerTask) {
                robotInfraTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        RobotNotifySendHandler.getInstance().sendRobotOrder("&");
                    }
                };
            }
            if (null == robotInfraTimer) {
                robotInfraTimer = new Timer();
                robotInfraTimer.schedule(robotInfraTimerTask, 0, 1000);
            }
        }
    }

    /**
     * Sends "hac" as the state plus the current time in milliseconds, e.g. "1,<millis>", so
     * consecutive reports with the same state still differ. The send waits 1040 ms on a
     * self-cancelling timer.
     */
    @Override
    public void notifyAutoCharge(final int autoCharge) {
        final Timer vtimer = new Timer();
        vtimer.schedule(new TimerTask() {
            @Override
            public void run() {
                sendNewMessageByKey("hac", autoCharge + "," + System.currentTimeMillis());
                vtimer.cancel();
            }
        }, 20 + 1020);
    }

    /**
     * Tells the peer this robot's version at once, without the delay used for voltage.
     */
    @Override
    public void notifyVersion(int version) {
        sendNewMessageByKey("ver", version);
    }

    @Override
    public void notifyHumanTraffic(String readHumanTraffic) {

    }

    @Override
    public void notifySerialNumber(String serialNumber) {

    }

    @Override
    public void notifyTopInfraDistance(String topInfraDistance) {

    }

    /**
     * Robot link changes reach the peer as "ct" false or true. On receipt, the peer clears or sets
     * its flags for this side.
     */
    @Override
    public void notifyDisconnect() {
        sendNewMessageByKey("ct", false);
    }

    @Override
    public void notifyConnect() {
        sendNewMessageByKey("ct", true);
    }

    @Override
    public void alertCancel() {

    }

    /**
     * Storage permission, requested before downloading an image from the peer.
     */
    private static final String[] MULTI_EXTERNAL_STORAGE_PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Camera and microphone, requested together on Android 6.0 and later before signalling starts.
     */
    private static final String[] MULTI_MEDIA_PERMISSIONS = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};

    private PermissionHelper permissionHelper;

    /**
     * 开始系统信令
     */
    private void startSignalling() {
        try {
            String wbsyApiUrl = IcelinkService.getInstance().buildWebsyncServerUrlWithServerArea(callingNotifyVo.getServerArea());
            Log.i("icelinkActivity", "startSigalling");
            app.startSignalling(wbsyApiUrl, new SingleAction<String>() {
                @Override
                public void invoke(String value) {
                    Log.d("icelink", "startSignalling");
                    if (value == null) {
                        try {
                            startLocalMedia();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 启动本地媒体
     *
     * @throws Exception
     */
    private void startLocalMedia() throws Exception {
        Log.i("icelinkActivity", "startLocalMedia");
        DefaultProviders.setAndroidContext(this);
        localMediaStarted = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    app.startLocalMedia(icelinkContainer, icelinkView, new SingleAction<String>() {
                        @Override
                        public void invoke(String value) {
                            try {
                                if (value == null && !conferenceStarted) {
                                    localVideoLayout.addView(icelinkView.getLocalVideoView());
                                    startConference();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * 开始会议
     *
     * @throws Exception
     */
    private void startConference() throws Exception {
        conferenceStarted = true;
        Log.i("icelinkActivity", "startConference");

        String videoServerUrl = IcelinkService.getInstance().buildVideoServerUrlWithServerArea(callingNotifyVo.getServerArea());
        app.startConference(videoServerUrl, "YOUR_ICELINK_USERNAME", "YOUR_ICELINK_PASSWORD", new SingleAction<String>() {
            @Override
            public void invoke(String value) {
            }
        });
    }

    /**
     * 停止会议
     */
    private void stopConference() {
        Log.i("icelinkActivity", "stopConference");
        try {
            if (conferenceStarted) {
                conferenceStarted = false;
                app.stopConference(new SingleAction<String>() {
                    @Override
                    public void invoke(String value) {
                        try {
                            Log.i("icelinkActivity", "stopConference 1111");
                            stopLocalMedia();
                        } catch (Exception ex) {
                            Log.i("icelinkActivity", "stopConference 22222");
                            ex.printStackTrace();
                        }
                    }
                });
            } else {
                Log.i("icelinkActivity", "stopConference 333333");
                stopLocalMedia();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 停止本地媒体
     */
    private void stopLocalMedia() {
        Log.i("icelinkActivity", "stopLocalMedia");
        try {
            if (localMediaStarted) {
                localMediaStarted = false;
                app.stopLocalMedia(new SingleAction<String>() {
                    @Override
                    public void invoke(String value) {
                        icelinkContainer = null;
                        Log.i("Icelink","\t 执行成功stopLocalMedia（）");
                        finish();
                    }
                });
            } else {
                icelinkContainer = null;
                Log.i("Icelink","\t 未执行了stopLocalMedia（）");
                finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 停止系统信令
     */
    private void stopSignalling() {
        try {
            signallingStarted = false;
            if (signallingStarted) {
                signallingStarted = false;
                app.stopSignalling(new SingleAction<String>() {
                    @Override
                    public void invoke(String value) {
                        try {
                            Log.i("icelinkActivity", "stopSignalling 1111");
                            stopConference();
                        } catch (Exception ex) {
                            Log.i("icelinkActivity", "stopSignalling 22222");
                            ex.printStackTrace();
                        }
                    }
                });
            } else {
                finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void FMIcelinkLinkInitEvent() {
    }

    /**
     * On link up, on the UI thread, the connection watchdog is cancelled and the send timer is
     * started, draining the outgoing queue every 100 ms after a 100 ms delay. The null check
     * matters because the single send task can be scheduled only once.
     */
    @Override
    public void FMIcelinkLinkUpEvent() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != surfaceCartoonTimer) {
                    surfaceCartoonTimer.cancel();
                    surfaceCartoonTimer = null;
                }
                if (null != surfaceCartoonTask) {
                    surfaceCartoonTask.cancel();
                }
                if (null == sendMessageTimer) {
                    sendMessageTimer = new Timer();
                    sendMessageTimer.schedule(sendMessageTimerTask, 100, 100);
                }
            }
        });
    }

    /**
     * Losing the link counts as this side ending the call: the watchdog is cancelled and the end
     * request is posted through finishVideoChat(false).
     */
    @Override
    public void FMIcelinkLinkDownEvent() {
        if (null != surfaceCartoonTimer) {
            surfaceCartoonTimer.cancel();
            surfaceCartoonTimer = null;
        }
        if (null != surfaceCartoonTask) {
            surfaceCartoonTask.cancel();
        }
        _isSelfDisconnect = true;
        Log.e("icelink","FMIcelinkLinkDownEvent 结束通话");
        finishVideoChat(false);
    }

    @Override
    public void FMIcelinkDataLinkReceiveEvent(final String message) {
        Log.e("icelink","接收到新数据"+message);
        // Parsing is posted to the UI thread because the handler changes views and shares state
        // with other UI-thread code.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleDataReceiveEvent(message);
            }
        });
    }

    /**
     * Parses one peer message into a map and runs three independent chains, so one message can hit
     * a branch in each: first "c" or "ct"; then direction, video level, version, robot order or a
     * setting; then image, camera and speech keys. Numbers pass through String.valueOf and
     * Double.valueOf, so 1 and 1.0 both read as 1. Flags accept "true"/"false", or a number where
     * 1 means true.
     */
    public final void handleDataReceiveEvent(String messageJson) {
        Log.i("onAnychatTextMessage", "接收到的数据：" + messageJson);
        if (StringUtils.isNotEmpty(messageJson)) {
            Map<String, Object> peerDataChannelInfoMap = JsonUtils.jsonToMap(messageJson, new TypeToken<Map<String, Object>>() {
            });

            if (null != peerDataChannelInfoMap && peerDataChannelInfoMap.size() > 0) {

                if (peerDataChannelInfoMap.containsKey("c")) {
                    String temp = String.valueOf(peerDataChannelInfoMap.get("c"));
                    if (null != temp && StringUtils.isNotEmpty(temp)) {
                        boolean otherSideControlFlag = false;
                        if ("true".equals(temp) || "false".equals(temp)) {
                            otherSideControlFlag = Boolean.valueOf(temp);
                        } else {
                            int otherSideControlFlagInt = Double.valueOf(temp).intValue();
                            otherSideControlFlag = otherSideControlFlagInt == 1 ? true : false;
                        }
                    }
                }else if (peerDataChannelInfoMap.containsKey("ct")) {
                // A connected peer robot only sets the connect flag. A disconnect also clears the
                // control flag and the peer robot version.
                String temp = String.valueOf(peerDataChannelInfoMap.get("ct"));
                if (null != temp && StringUtils.isNotEmpty(temp)) {
                    boolean otherSideConnectFlag = false;
                    if ("true".equals(temp) || "false".equals(temp)) {
                        otherSideConnectFlag = Boolean.valueOf(temp);
                    } else {
                        int otherSideConnectFlagInt = Double.valueOf(temp).intValue();
                        otherSideConnectFlag = otherSideConnectFlagInt == 1 ? true : false;
                    }
                    if (otherSideConnectFlag) {
                        _isOtherRobotConnect = true;
                    } else {
                        _isOtherRobotControl = false;
                        _isOtherRobotConnect = false;
                        _otherRobotVersion = 0;
                    }
                }
            }

                if (peerDataChannelInfoMap.containsKey("d")) {
                String temp = (String) peerDataChannelInfoMap.get("d");
                if (null != temp && StringUtils.isNotEmpty(temp)) {
                    remoteDeviceDirection = temp;
                }
            } else if (peerDataChannelInfoMap.containsKey("r")) {// 视频等级
                // The peer asks this side to capture at a given level. If the level is in range
                // and differs from the current one, it becomes the local level and is saved for
                // this pair of users. The matching media solution is then installed with
                // isMediaSolutionChanged set. Example: "r":2.0 while the current level is index 0
                // switches to index 2.
                String temp = String.valueOf(peerDataChannelInfoMap.get("r"));
                // 改变本地视频采集等级
                if (null != temp) {
                    int remoteVideoLevelValue = Double.valueOf(temp).intValue();
                    if (isIndexInRange(remoteVideoLevelValue, PadBotConstants.VIDEO_LEVEL.values().length)
                            && localVideoLevel.ordinal() != remoteVideoLevelValue) {
                        localVideoLevel = PadBotConstants.VIDEO_LEVEL.values()[remoteVideoLevelValue];
                        // 保存视频等级到本地
                        CallingRequestService.getInstance().saveLocalVideoLevelWithUsername(PHFaceIcelinkActivity.this, currentUserName, _otherUsername, remoteVideoLevelValue);
                        IcelinkService.getInstance().lastSelectedMediaSolution = IcelinkService.getInstance().currentSelectedMediaSolution;
                        IcelinkService.getInstance().currentSelectedMediaSolution = IcelinkService.getInstance().loadMediaSolutionByMediaLevel(localVideoLevel);
                        IcelinkService.getInstance().isMediaSolutionChanged = true;
                    }
                }
            } else if (peerDataChannelInfoMap.containsKey("ver")) {// 对方机器人版本
                String temp = String.valueOf(peerDataChannelInfoMap.get("ver"));
                if (StringUtils.isNotEmpty(temp)) {
                    _otherRobotVersion = Double.valueOf(temp).intValue();
                }
            } else if (peerDataChannelInfoMap.containsKey("b")) {// 机器人指令
                // Orders are buffered only when a robot is attached, and executeRobotOrder sends
                // them within 50 ms. "Y" and "Z" are not buffered but still reset the silence
                // timer. Orders arriving between ticks are joined, e.g. "X1" twice becomes "X1X1"
                // in one write.
                String temp = String.valueOf(peerDataChannelInfoMap.get("b"));
                if (null != temp && StringUtils.isNotEmpty(temp)) {
                    if (null != robotVo && StringUtils.isNotEmpty(robotVo.getRobotName())) {
                        lastRobotOrderReceiverTime = System.currentTimeMillis();
                        if (!"Y".equals(temp) && !"Z".equals(temp)) {
                            robotOrderExecuteBufferStr.append(temp);
                        }
                    }
                }
            }else if (peerDataChannelInfoMap.containsKey("t")) {
                // 不处理
            }else if (peerDataChannelInfoMap.containsKey("rct")) {// 机器人配置
                // A full config from the peer updates the local mirror only when both enum indexes
                // are in range. Nothing is saved or sent to the robot.
                String temp = (String) peerDataChannelInfoMap.get("rct");
                RobotConfigVo robotConfigVo = JsonUtils.jsonToObject(temp, RobotConfigVo.class);
                if (null != robotConfigVo
                        && isIndexInRange(robotConfigVo.getRobotSpeedType(), PadBotConstants.ROBOT_SPEED.values().length)
                        && isIndexInRange(robotConfigVo.getUsbChargingType(), PadBotConstants.HEAD_USB_CHARGING.values().length)) {
                    tempRobotSpeed = PadBotConstants.ROBOT_SPEED.values()[robotConfigVo.getRobotSpeedType()];
                    tempUsbCharge = PadBotConstants.HEAD_USB_CHARGING.values()[robotConfigVo.getUsbChargingType()];
                    tempAutoInfra = robotConfigVo.getAutoInfra();
                    tempAutoCharge = robotConfigVo.getRoboticCharge();
                }
            }else if (peerDataChannelInfoMap.containsKey("inf")) {// 红外障碍信息，不处理
            } else if (peerDataChannelInfoMap.containsKey("vol")) {// 电量，不处理
            } else if (peerDataChannelInfoMap.containsKey("hac")) {// 自动充电状态，不处理
            } else if (peerDataChannelInfoMap.containsKey("s")) {// 速度
                // A valid speed index updates the mirror and DataContainer and is saved locally
                // and to the server. It is then applied to the robot: LOW "D", MID "E", FAST "W",
                // FASTER "]".
                Double temp = Double.valueOf(String.valueOf(peerDataChannelInfoMap.get("s")));
                int speedLevel = temp.intValue();
                if (isIndexInRange(speedLevel, PadBotConstants.ROBOT_SPEED.values().length)) {
                    tempRobotSpeed = PadBotConstants.ROBOT_SPEED.values()[speedLevel];
                    RobotConfigVo robotConfigVo = DataContainer.getDataContainer().getRobotConfigVo();
                    DataContainer.getDataContainer().getRobotConfigVo().setRobotSpeedType(speedLevel);

                    RobotService.getInstance().saveRobotConfigToLocal(PHFaceIcelinkActivity.this, currentUserName, robotVo.getRobotName(), tempRobotSpeed.ordinal(), tempAutoInfra, tempUsbCharge.ordinal(), tempAutoCharge);
                    new SaveRobotConfigAsyncTask().executeTask();

                    Log.e("speed", "speed : " + tempRobotSpeed);
                    if (PadBotConstants.ROBOT_SPEED.ROBOT_SPEED_LOW == tempRobotSpeed) {
                        RobotNotifySendHandler.getInstance().sendRobotOrder("D");
                    } else if (PadBotConstants.ROBOT_SPEED.ROBOT_SPEED_MID == tempRobotSpeed) {
                        RobotNotifySendHandler.getInstance().sendRobotOrder("E");
                    } else if (PadBotConstants.ROBOT_SPEED.ROBOT_SPEED_FAST == tempRobotSpeed) {
                        RobotNotifySendHandler.getInstance().sendRobotOrder("W");
                    } else if (PadBotConstants.ROBOT_SPEED.ROBOT_SPEED_FASTER == tempRobotSpeed) {
                        RobotNotifySendHandler.getInstance().sendRobotOrder("]");
                    }
                }
            } else if (peerDataChannelInfoMap.containsKey("h")) {// usb
                // A valid USB charging index is saved the same way as the speed.
                // HEAD_USB_CHARGING_KEEP also sets isUsbPowerOn. On the first change the app's
                // deviceChargeSearchTimer is started, posting message 3 at the app's period after
                // 200 ms; if the timer already exists, one message is posted instead.
                Double temp = Double.valueOf(String.valueOf(peerDataChannelInfoMap.get("h")));
                int usbLevel = temp.intValue();
                if (isIndexInRange(usbLevel, PadBotConstants.HEAD_USB_CHARGING.values().length)) {
                    tempUsbCharge = PadBotConstants.HEAD_USB_CHARGING.values()[usbLevel];
                    DataContainer.getDataContainer().getRobotConfigVo().setUsbChargingType(usbLevel);

                    RobotService.getInstance().saveRobotConfigToLocal(PHFaceIcelinkActivity.this, currentUserName, robotVo.getRobotName(), tempRobotSpeed.ordinal(), tempAutoInfra, tempUsbCharge.ordinal(), tempAutoCharge);
                    new SaveRobotConfigAsyncTask().executeTask();
                    if (PadBotConstants.HEAD_USB_CHARGING.HEAD_USB_CHARGING_KEEP == tempUsbCharge) {
                        padbotApp.isUsbPowerOn = true;
                    }
                    if (null == padbotApp.deviceChargeSearchTimer) {
                        padbotApp.deviceChargeSearchTimer = new Timer();
                        padbotApp.deviceChargeSearchTimerTask = new TimerTask() {
                            @Override
                            public void run() {
                                Message msg = new Message();
                                msg.what = 3;
                                padbotApp.sendBluetoothHandle.sendMessage(msg);
                            }
                        };
                        padbotApp.deviceChargeSearchTimer.scheduleAtFixedRate(padbotApp.deviceChargeSearchTimerTask, 200, padbotApp.deviceChargeSearchTimePeriod);
                    } else {
                        Message msg = new Message();
                        msg.what = 3;
                        padbotApp.sendBluetoothHandle.sendMessage(msg);
                    }
                }
            } else if (peerDataChannelInfoMap.containsKey("a")) {// autoinfra
                // Numeric values are cut to their first character, so "1.0" reads as true and
                // "0.0" as false. The flag is saved like the speed and sent to the robot as "Y"
                // followed by "&", or as "Z" when off.
                String temp = String.valueOf(peerDataChannelInfoMap.get("a"));
                if (isNumeric(temp)) {
                    temp = temp.substring(0, 1);
                }
                boolean otherSideControlFlag = false;
                if ("true".equals(temp) || "false".equals(temp)) {
                    otherSideControlFlag = Boolean.valueOf(temp);
                } else {
                    int otherSideControlFlagInt = Double.valueOf(temp).intValue();
                    otherSideControlFlag = otherSideControlFlagInt == 1 ? true : false;
                }
                tempAutoInfra = otherSideControlFlag;
                DataContainer.getDataContainer().getRobotConfigVo().setAutoInfra(otherSideControlFlag);
                RobotService.getInstance().saveRobotConfigToLocal(PHFaceIcelinkActivity.this, currentUserName, robotVo.getRobotName(), tempRobotSpeed.ordinal(), tempAutoInfra, tempUsbCharge.ordinal(), tempAutoCharge);
                new SaveRobotConfigAsyncTask().executeTask();
                if (otherSideControlFlag) {
                    RobotNotifySendHandler.getInstance().sendRobotOrder("Y");
                    RobotNotifySendHandler.getInstance().sendRobotOrder("&");
                } else {
                    RobotNotifySendHandler.getInstance().sendRobotOrder("Z");
                }
            } else if (peerDataChannelInfoMap.containsKey("rc")) {// roboticCharge
                // Parsed the same way as "a"; the flag is saved and sent to the robot as "+" when
                // on and "-" when off.
                String temp = String.valueOf(peerDataChannelInfoMap.get("rc"));
                if (isNumeric(temp)) {
                    temp = temp.substring(0, 1);
                }
                boolean otherSideControlFlag = false;
                if ("true".equals(temp) || "false".equals(temp)) {
                    otherSideControlFlag = Boolean.valueOf(temp);
                } else {
                    int otherSideControlFlagInt = Double.valueOf(temp).intValue();
                    otherSideControlFlag = otherSideControlFlagInt == 1 ? true : false;
                }
                tempAutoCharge = otherSideControlFlag;
                DataContainer.getDataContainer().getRobotConfigVo().setRoboticCharge(otherSideControlFlag);
                RobotService.getInstance().saveRobotConfigToLocal(PHFaceIcelinkActivity.this, currentUserName, robotVo.getRobotName(), tempRobotSpeed.ordinal(), tempAutoInfra, tempUsbCharge.ordinal(), tempAutoCharge);
                new SaveRobotConfigAsyncTask().executeTask();
                if (otherSideControlFlag) {
                    RobotNotifySendHandler.getInstance().sendRobotOrder("+");
                } else {
                    RobotNotifySendHandler.getInstance().sendRobotOrder("-");
                }
            } else if (peerDataChannelInfoMap.containsKey("sic")) {// 拍照
                // Only the value "1" hides the image viewer.
                String temp = (String) peerDataChannelInfoMap.get("sic");
                if (StringUtils.isNotEmpty(temp) && "1".equals(temp)) {
                    showImageFrameLayout.setVisibility(View.INVISIBLE);
                }
            }
        }

            // This chain runs after the checks above whatever they matched. "ic" and "cs" change
            // nothing, and a non-empty "cf" switches to the next camera.
            if (peerDataChannelInfoMap.containsKey("ic")) {
            // 对方已关闭图片，不处理
        } else if (peerDataChannelInfoMap.containsKey("cs")) {
            String temp = (String) peerDataChannelInfoMap.get("cs");
            // 不处理
        } else if (peerDataChannelInfoMap.containsKey("cf")) {
            String temp = (String) peerDataChannelInfoMap.get("cf");
            if (StringUtils.isNotEmpty(temp)) {
                app.useNextVideoDevice();
            }
        } else if (peerDataChannelInfoMap.containsKey("in")) {// 图片路径
            // A received image name is downloaded from the area's file server at base + "/" +
            // name. From Android 6.0 the name waits in tempFilename until storage access is
            // granted; earlier versions download at once and clear it.
            String temp = (String) peerDataChannelInfoMap.get("in");
            if (StringUtils.isNotEmpty(temp)) {
                tempFilename = temp;
                if (Build.VERSION.SDK_INT >= 23) {
                    permissionHelper.setForceAccepting(false).request(MULTI_EXTERNAL_STORAGE_PERMISSIONS);
                } else {
                    downLoad(IcelinkService.getInstance().buildOssServerWithServerArea(callingNotifyVo.getServerArea()) + "/" + tempFilename);
                    tempFilename = null;
                }
            }
        }else if (peerDataChannelInfoMap.containsKey("fm")) {// 语音播报文本
            // Non-empty text is read aloud through the speech service.
            String temp = (String) peerDataChannelInfoMap.get("fm");
            if (StringUtils.isNotEmpty(temp)) {
              speak(temp);
            }
        }
        }
    }

    /**
     * Download listener for received images. It shows a progress dialog on first progress, and on
     * success records the path and shows the image; failures are only logged.
     */
    private class Callback extends DownloadCallback {
        private long startTimestamp = 0;
        private long startSize = 0;

        @Override
        public void onStart(int downloadId, long totalBytes) {
            Log.d("DownLoad", "start download: " + downloadId);
            Log.d("DownLoad", "totalBytes: " + totalBytes);
            startTimestamp = System.currentTimeMillis();
        }

        @Override
        public void onRetry(int downloadId) {
            Log.d("DownLoad", "retry downloadId: " + downloadId);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onProgress(int downloadId, long bytesWritten, final long totalBytes) {
            // Percent done, e.g. 512000 of 2048000 bytes gives 25.
            final int progress = (int) (bytesWritten * 100f / totalBytes);
            long currentTimestamp = System.currentTimeMillis();
            Log.d("DownLoad", "progress: " + progress + " , bytesWritten :" + bytesWritten);
            if(mProgressDialog==null){
                handleProgressDlg(PHFaceIcelinkActivity.this.getResources().getString(R.string.calling_anychat_message_reception));
            }
            mProgressDialog.setProgress(progress);
        }

        @Override
        public void onSuccess(int downloadId, String filePath) {
            if (null != mProgressDialog){
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            // The path is kept so that save, close and shutdown can delete the file later.
            tempImagePath = filePath;
            showImage(filePath);
            Log.d("DownLoad", "filePath : " + filePath);
            Log.d("DownLoad", "success: " + downloadId + " size: "
                    + new File(filePath).length());
        }

        @Override
        public void onFailure(int downloadId, int statusCode, String errMsg) {
            Log.d("DownLoad", "fail: " + downloadId + " " + statusCode + " " + errMsg);
        }
    }

    private ProgressDialog mProgressDialog;
    /**
     * Creates the dialog once and resets it to a horizontal bar from 0 to 100 that a tap outside
     * cannot dismiss.
     */
    private void handleProgressDlg(String message){
        Log.i("transFileTaskId", "初始化弹出框 message :" + message);
        if(null == mProgressDialog){
            mProgressDialog = new ProgressDialog(this);

        }
        mProgressDialog.setProgress(0);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setMessage(message);
        mProgressDialog.setMax(100);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    /**
     * Builds a new download manager for each image, with three worker threads, a 3 s retry
     * interval and progress reported every second. Callback receives the results.
     */
    public void downLoad(String downloadUrl){
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        DownloadManager manager = new DownloadManager.Builder().context(this)
                .downloader(OkHttpDownloader.create(okHttpClient)).threadPoolSize(3)
                .logger(new Logger() {
                    @Override
                    public void log(String message) {
                    }
                }).build();

        DownloadRequest request = new DownloadRequest.Builder().url(downloadUrl)
                .downloadCallback(new Callback()).retryInterval(3, TimeUnit.SECONDS)
                .progressInterval(1, TimeUnit.SECONDS).allowedNetworkTypes(0)
                .build();

        manager.add(request);
    }

    /**
     * Loads the file into the viewer on the UI thread and raises the viewer above the video views.
     */
    public void showImage(final String imageUrl){
        Log.d("OSS", "下载成功");
        isControlHidden = true;
        PHFaceIcelinkActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isControlHidden = true;
                ImageView imageView = findViewById(R.id.calling_anychat_show_image_image_view);
                Glide.with(PHFaceIcelinkActivity.this).load(imageUrl).into(imageView);
                imageView.setVisibility(View.VISIBLE);
                showImageFrameLayout.setVisibility(View.VISIBLE);
                showImageFrameLayout.bringToFront();
            }
        });
    }

    /**
     * Decodes an image file, returning null when the file cannot be opened.
     */
    private Bitmap getLoacalBitmap(String url) {
        try {
            FileInputStream fis = new FileInputStream(url);
            return BitmapFactory.decodeStream(fis);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The expression surface is a square sized to the shorter screen side, e.g. 720 for a 720 by
     * 1280 screen. The speech service is bound with auto-create, and the bound flag is set as soon
     * as binding is requested.
     */
    private void initMediaAndSpeech() {
        /* 动画表情相关 */
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        int robotVP = 0;
        if (screenWidth >= screenHeight) {
            robotVP = screenHeight;
        } else {
            robotVP = screenWidth;
        }

        final SurfaceView mCameraAnyChatSurface = findViewById(R.id.calling_robot_face_surface_view);
        // 初始化动画引擎
        mRobotExpression = RobotExpressionAction.getInstance();
        mRobotExpression.init(PHFaceIcelinkActivity.this, mCameraAnyChatSurface, robotVP, robotVP, true);

        Intent intent = new Intent(PHFaceIcelinkActivity.this, SynthesiseService.class);
        //绑定服务
        bindService(intent, conn, Context.BIND_AUTO_CREATE);
        synthesiseServiceBound = true;
    }

    /**
     * Trims the text first. Text containing Chinese, or no letters at all, uses the default
     * synthesis; text with English but no Chinese uses the two-argument call with false.
     */
    public void speak(String msg) {
        if (StringUtils.isEmpty(msg)) {
            return;
        }
        msg = StringUtils.getTrimedString(msg);

        if (RegExpValidateUtils.isContainChinese(msg)) {
            synthesiseService.startSynthesise(msg);
        } else if (!RegExpValidateUtils.isContainChinese(msg) && RegExpValidateUtils.isContainEnglish(msg)) {
            synthesiseService.startSynthesise(msg, false);
        } else {
            synthesiseService.startSynthesise(msg);
        }
    }

    @Override
    public void speechSpeakStart() {
        // While speech plays, the robot face runs action 1010; speechSpeakEnd returns it to the
        // default expression.
        RobotActionParameter actionParameter = new RobotActionParameter();
        actionParameter.setActionCode(1010);
        actionParameter.setCallback(new RobotActionCallback() {

            @Override
            public void beforeAction() {
            }

            @Override
            public void afterAction() {
                Log.d(TAG, "说话结束");
            }
        });
        mRobotExpression.doAction(actionParameter);
    }

    @Override
    public void speechSpeakEnd() {
        mRobotExpression.stopActionToDefault();
    }

    public void startDefaultExpression() {
        // 显示默认的动画表情
        RobotExpressionAction.getInstance().startDefaultExpression();
    }

    public void stopExpression() {
        RobotExpressionAction.getInstance().stopAction(null);
    }

    //定义ServiceConnection对象
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            synthesiseService = ((SynthesiseService.SynthesiseServiceBinder) service).getService();
            synthesiseService.setSynthesiseServiceInterface(PHFaceIcelinkActivity.this);
            Log.d("PRCameraMainActivity", "----------------   bind synthesise service success.....");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d("PRCameraMainActivity", "----------------   disconnect synthesise service success....." + name.getClassName());
            synthesiseService.stopSpeaking();
            synthesiseService.setSynthesiseServiceInterface(null);
            unbindService(conn);
            synthesiseServiceBound = false;
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 retries the permission flow: storage when local media has already
        // started, otherwise camera and audio.
        if (requestCode == 10) {
            if(localMediaStarted){
                permissionHelper.setForceAccepting(false).request(MULTI_EXTERNAL_STORAGE_PERMISSIONS);
            }else{
                permissionHelper.setForceAccepting(false).request(MULTI_MEDIA_PERMISSIONS);
            }
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards the system result to PermissionHelper, which calls back into the methods below.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    public void onPermissionGranted(@NonNull String[] permissionName) {
        // With two or more permissions, a grant including both camera and audio starts signalling,
        // and a storage grant downloads the pending image, if any. With a single permission,
        // either camera or audio is enough to start signalling.
        if (permissionName != null) {
            List<String> permissionNameList = Arrays.asList(permissionName);
            if (permissionNameList.size() >= 2) {
                if (permissionNameList.contains(Manifest.permission.RECORD_AUDIO) && permissionNameList.contains(Manifest.permission.CAMERA)) {
                    startSignalling();
                }
                else if (permissionNameList.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (StringUtils.isNotEmpty(tempFilename)) {
                        downLoad(IcelinkService.getInstance().buildOssServerWithServerArea(callingNotifyVo.getServerArea()) + "/" + tempFilename);
                    }
                }
            } else if (permissionNameList.size() >= 1) {
                if (permissionNameList.contains(Manifest.permission.RECORD_AUDIO) || permissionNameList.contains(Manifest.permission.CAMERA)) {
                    startSignalling();
                }else if (permissionNameList.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (StringUtils.isNotEmpty(tempFilename)) {
                        downLoad(IcelinkService.getInstance().buildOssServerWithServerArea(callingNotifyVo.getServerArea()) + "/" + tempFilename);
                    }
                }
            }
        }
    }

    @Override
    public void onPermissionDeclined(@NonNull String[] permissionName) {
        // Builds a message naming the missing permissions, listing both camera and audio when both
        // are missing, and shows it through getAlertDialog.
        if (permissionName != null) {
            List<String> permissionNameList = Arrays.asList(permissionName);
            String noPermissionMessage = getString(R.string.common_not_permission_hint) + "\n\n";
            if (permissionNameList.contains(Manifest.permission.RECORD_AUDIO) && permissionNameList.contains(Manifest.permission.CAMERA)) {
                noPermissionMessage += (getString(R.string.permission_name_record_audio) + "\n" + getString(R.string.permission_name_camera));
            } else if (permissionNameList.contains(Manifest.permission.RECORD_AUDIO)) {
                noPermissionMessage += (getString(R.string.permission_name_record_audio));
            } else if (permissionNameList.contains(Manifest.permission.CAMERA)) {
                noPermissionMessage += (getString(R.string.permission_name_camera));
            }else if (permissionNameList.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                noPermissionMessage += (getString(R.string.permission_name_write_external_storage));
            }
            getAlertDialog(permissionHelper, noPermissionMessage);
        }
    }


    @Override
    public void onPermissionPreGranted(@NonNull String s) {
        // Already granted permissions skip the dialog: camera or audio starts signalling, and
        // storage starts the pending download.
        if (s.equals(Manifest.permission.CAMERA) || s.equals(Manifest.permission.RECORD_AUDIO)) {
            startSignalling();
        }else if (s.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (StringUtils.isNotEmpty(tempFilename)) {
                downLoad(IcelinkService.getInstance().buildOssServerWithServerArea(callingNotifyVo.getServerArea()) + "/" + tempFilename);
            }
        }
    }

    @Override
    public void onPermissionNeedExplanation(@NonNull String s) {
        // Receives a single permission name, so the combined camera and audio text appears only if
        // the string contains both.
        String noPermissionMessage = getString(R.string.common_not_permission_hint) + "\n\n";
        if (s.contains(Manifest.permission.RECORD_AUDIO) && s.contains(Manifest.permission.CAMERA)) {
            noPermissionMessage += (getString(R.string.permission_name_record_audio) + "\n" + getString(R.string.permission_name_camera));
        } else if (s.contains(Manifest.permission.RECORD_AUDIO)) {
            noPermissionMessage += (getString(R.string.permission_name_record_audio));
        } else if (s.contains(Manifest.permission.CAMERA)) {
            noPermissionMessage += (getString(R.string.permission_name_camera));
        }else if (s.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            noPermissionMessage += (getString(R.string.permission_name_write_external_storage));
        }
        getAlertDialog(permissionHelper, noPermissionMessage);
    }

    @Override
    public void onPermissionReallyDeclined(@NonNull String[] permissionName) {
        // Shows the same message as a plain decline, for permissions the user has denied
        // permanently.
        List<String> permissionNameList = Arrays.asList(permissionName);
        String noPermissionMessage = getString(R.string.common_not_permission_hint) + "\n\n";
        if (permissionNameList.contains(Manifest.permission.RECORD_AUDIO) && permissionNameList.contains(Manifest.permission.CAMERA)) {
            noPermissionMessage += (getString(R.string.permission_name_record_audio) + "\n" + getString(R.string.permission_name_camera));
        } else if (permissionNameList.contains(Manifest.permission.RECORD_AUDIO)) {
            noPermissionMessage += (getString(R.string.permission_name_record_audio));
        } else if (permissionNameList.contains(Manifest.permission.CAMERA)) {
            noPermissionMessage += (getString(R.string.permission_name_camera));
        }else if (permissionNameList.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            noPermissionMessage += (getString(R.string.permission_name_write_external_storage));
        }
        getAlertDialog(permissionHelper, noPermissionMessage);
    }

    @Override
    public void onNoPermissionNeeded() {

    }

    @Override
    public void handleInvalidLogin() {
        // After the base handling, marks this call's request invalid when both a user and a
        // request id are known.
        super.handleInvalidLogin();
        if (StringUtils.isNotEmpty(currentUserName) && null != callingNotifyVo && StringUtils.isNotEmpty(callingNotifyVo.getCallingReqId())) {
            CallingRequestService.getInstance().invalidCallingRequestWithInvalidLogin(currentUserName, callingNotifyVo.getCallingReqId());
        }
    }

    /**
     * Sends the local config mirror to the server for the current robot in the background.
     */
    private class SaveRobotConfigAsyncTask extends CommonAsyncTask<Void, Integer, HandleResult> {

        @Override
        protected HandleResult doInBackground(Void... paramDatas) {
            String userName = DataContainer.getDataContainer().getCurrentUsername();
            RobotService robotService = RobotService.getInstance();
            return robotService.saveRobotConfigToServer(userName, robotVo.getRobotName(), tempRobotSpeed.ordinal(), tempAutoInfra, tempUsbCharge.ordinal(), tempAutoCharge);
        }

        @Override
        protected void onPostExecute(HandleResult handleResult) {
            super.onPostExecute(handleResult);
            if (handleResult != null) {
                handleResult.getMessageCode();
            }
        }
    }

    @Override
    public void finish() {
        // Every exit through finish also stops the server heartbeat, including the exits from the
        // shutdown chain and from the end request.
        stopCallingHeartbeat();
        super.finish();
    }

    /**
     * Replaces any running heartbeat with one that updates the server for this request id at once
     * and then every 20 seconds, reusing a single timer.
     */
    public void startCallingHeartbeat(final String callingRequestId) {
        if (null != callingHeartbeatTask) {
            callingHeartbeatTask.cancel();
            callingHeartbeatTask = null;
        }
        if (null == callingHeartbeatTask) {
            callingHeartbeatTask = new TimerTask() {
                @Override
                public void run() {
                    // 更新通话心跳时间
                    CallingRequestService.getInstance().updateCallingHeartbeartTime(currentUserName, callingRequestId);
                }
            };
            if (null == timer) {
                timer = new Timer();
            }
            timer.schedule(callingHeartbeatTask, 0, 20000);
        }
    }

    public void stopCallingHeartbeat() {
        // Cancels only the task. The timer stays for a later restart and is cancelled in
        // onDestroy.
        if (null != callingHeartbeatTask) {
            callingHeartbeatTask.cancel();
            callingHeartbeatTask = null;
        }
    }
}
