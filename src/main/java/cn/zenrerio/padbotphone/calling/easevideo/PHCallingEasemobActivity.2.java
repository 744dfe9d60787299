package cn.zenrerio.padbotphone.calling.easevideo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.zenrerio.padbotlib.constant.PadBotConstants;
import cn.zenrerio.padbotlib.domain.CallingNotifyVo;
import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.RobotConfigVo;
import cn.zenrerio.padbotlib.domain.RobotVo;
import cn.zenrerio.padbotlib.icelink.IcelinkService;
import cn.zenrerio.padbotlib.orientation.ChangeOrientationHandler;
import cn.zenrerio.padbotlib.orientation.IOrientationActivity;
import cn.zenrerio.padbotlib.orientation.OrientationSensorListener;
import cn.zenrerio.padbotlib.oss.OssService;
import cn.zenrerio.padbotlib.service.CallingRequestService;
import cn.zenrerio.padbotlib.service.PictureService;
import cn.zenrerio.padbotlib.service.ReachabilityService;
import cn.zenrerio.padbotlib.util.LocalUtils;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotlib.util.ToastUtils;
import cn.zenrerio.padbotphone.androidservice.SpeechRecognizeService;
import cn.zenrerio.padbotphone.calling.PHCallingConfigPopup;
import cn.zenrerio.padbotphone.common.HeadPortraitImageView;
import cn.zenrerio.padbotphone.common.PadBotApplication;
import cn.zenrerio.padbotphone.common.RobotGestureControlView;
import cn.zenrerio.padbotphone.common.RobotLeftControlView;
import cn.zenrerio.padbotphone.common.RobotRightControlView;
import cn.zenrerio.padbotphone.constant.PadBotPhoneConstants;
import cn.zenrerio.padbotphone.photo.SelectPhotoActivity;

import com.bumptech.glide.Glide;
import com.fastaccess.permission.base.PermissionHelper;
import com.fastaccess.permission.base.callback.OnPermissionCallback;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.media.EMCallSurfaceView;
import com.zenrerio.module.padbot.R;
import com.superrtc.sdk.VideoView;
import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import utils.DeviceUtils;

public class PHCallingEasemobActivity extends PHBaseCallActivity implements IOrientationActivity, PadBotApplication.IHandleInvalidLoginInterface, PadBotApplication.IHandleCallingHandleInterface, PadBotApplication.IHandleRobotNotifyInterface, SpeechRecognizeService.IHandleSpeechRecognizeInterface, OssService.IOssImageInterFace, OnPermissionCallback {

    public static PHCallingEasemobActivity instance;
    private OrientationSensorListener listener;
    private Handler orientationHandler;

    private int lastLeftOrder;
    private int lastRightOrder;
    private int lastGestureOrder;//用于保存手势控制发送的命令值，有利于避免重复发送同一个命令值

    private boolean isReadPermission;
    protected EMCallSurfaceView oppositeSurface;
    protected EMCallSurfaceView localSurface;


    private SensorManager sm;
    private Sensor sensor;
    private RobotVo robotVo;
    private long startTimeMillis;
    private static boolean isChargeing; // 判断是否正在充电
    private static boolean isChargeSearching; // 判断是否正在寻找充电点
    private static boolean isChargeFinding; // 判断是否定位到了充电点
    private String currentUserName;
    private String _currentDeviceMode;
    private int _otherAppVersion;
    private int _otherRobotVersion;
    private int _currentAppVersion;
    private String _otherDeviceMode;
    private String _otherUsername;
    private CallingNotifyVo callingNotifyVo;

    private PadBotConstants.ROBOT_SPEED tempRobotSpeed;
    private boolean tempAutoInfra;
    private PadBotConstants.HEAD_USB_CHARGING tempUsbCharge;
    private boolean tempAutoCharge;
    private String infraOrder;

    private RelativeLayout remoteView;
    private LinearLayout smallChangeView;
    private HeadPortraitImageView smallLogoImageView;
    private RelativeLayout smallLogoView;
    private RelativeLayout surfaceRemoteLayout;
    private ImageView changeCameraImageView;
    private RelativeLayout topControlLinearLayout;
    private LinearLayout powerLayout;
    private TextView sendMessageContentTv;
    private FrameLayout localVideoView;

    private Timer robotOrderExecuteTimer; // 机器人运动指令执行定时器
    private Timer robotHeartBeatTimer; // 机器人心跳包定时器

    //设置界面相关
    private RelativeLayout settingLayout;
    private LinearLayout localControlView;
    private PHCallingConfigPopup configPopup;

    private ImageView selectMoreImageView;
    FrameLayout showImageFrameLayout;
    private ImageView saveImageView;
    private ImageView closeImageView;
    private ImageView chargeButtonImageView;
    private RelativeLayout obstacleInfraLayout; // 当检测到红外发生时，显示此界面
    private RelativeLayout robotChargeLayout; // 机器人充电放电或放电界面
    private LinearLayout infraChargeLinearLayout;
    private ImageView chargeImageView;
    private ImageView powerChargeImageView;
    private ImageView obstacleInfraImageView;
    private ImageView notChargeImageView;
    private ImageView robotFirstImageView;
    private ImageView robotThirdImageView;
    private ImageView robotSeatImageView;
    private ImageView cartoonBalteryImageView;
    private Button beginChargeButton;
    private Button endChargeButton;
    private ImageView powerImageView;
    private RelativeLayout powerChargeLayout;
    private TextView powerValueTextView;
    private String tempImagePath;
    boolean isControlHidden;

    private ImageView disconnectImageView;
    private RelativeLayout logoView;
    private HeadPortraitImageView logoImageView;
    private ImageView logoBgImageView;
    private TextView logoNicknameLabel;
    private TextView nicknameLabel;

    String lastDeviceDirection;
    String currentDeviceDirection;
    String remoteDeviceDirection;
    int layoutWidth;// 当前控件的宽度
    int layoutHeight;// 当前控件的高度
    boolean _isRobotConnect;
    boolean _isOtherRobotConnect;
    boolean _isRobotControl;
    boolean _isOtherRobotControl;
    boolean _isSelfDisconnect;
    private PermissionHelper permissionHelper;
    private static final String[] MULTI_READ_PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    private OssService ossService;
    private ImageView wifiImageView;
    private ImageView audioEnableImageView;
    private ImageView videoDisabledImageView;
    private ImageView audioDisabledImageView;
    private RelativeLayout touchControlLayout;
    private RobotLeftControlView robotLeftControlView;
    private RobotRightControlView robotRightControlView;
    private RobotGestureControlView robotGestureControlView;
    private ImageView smallImageView;
    private RelativeLayout smallControlView;
    private LinearLayout smallCloseView;

    private Handler chargeLayoutHandle;
    private Handler unChargeHandler;
    private Handler uiHandler;
    private Bitmap smallHeadPhoto;
    private Bitmap headPhoto;
    private boolean isSpeechControlEnable;
    private boolean isUseSpeechFunction;
    private ImageView speechImageView;
    private RelativeLayout speechControlLayout;
    private ImageView speechInputImageView;
    private ImageView speechListeningImageView;
    private ImageView speechPointImageView;
    private boolean isInTouchControl;
    private boolean isInSpeechControl;

    private ImageView showPointImageView;
    private Handler showPointImageViewHandler;
    private boolean isNeedRemoteHidde;
    private boolean isNeedAllHidden;//是否想要隐藏所有的界面
    private Handler surfaceRemoteHandler;
    private AnimationDrawable surfaceAnimation;
    private Timer surfaceCartoonTimer;
    private Handler topControlHandler;
    private boolean isNeedOperLocalCamera;
    private boolean isLogoViewHidde;
    private int lastNetWorkLeave = 0;
    PadBotConstants.NETWORK_TYPE localNetWorkStatus;

    @SuppressLint("WifiManagerLeak")
    @Override
    public void onCreate(Bundle arg0) {

        startTimeMillis = System.currentTimeMillis();
        super.onCreate(arg0);
        //设置窗口特征
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_calling_easemob);

        padbotApp.setHandleInvalidLoginInterface(this);
        permissionHelper = PermissionHelper.getInstance(this);
        isReadPermission = false;

        localVideoView = (FrameLayout) findViewById(R.id.anychat_local_video_layout);
        localVideoView.bringToFront();
        localVideoView.setVisibility(View.GONE);

        // 初始化对象
        _currentDeviceMode = Build.MODEL;
        currentUserName = DataContainer.getDataContainer().getCurrentUsername();
        callingNotifyVo = getIntent().getParcelableExtra("callingRequest");
        robotVo = DataContainer.getDataContainer().getCurrentRobotVo();

        if (robotVo != null && StringUtils.isNotEmpty(robotVo.getRobotName())) {
            _isRobotConnect = true;
            _isRobotControl = true;
        } else {
            _isRobotConnect = false;
            _isRobotControl = false;
        }

        if (callingNotifyVo != null) {
            if (currentUserName.equals(callingNotifyVo.getInitiator())) {
                _isOtherRobotConnect = "true".equals(callingNotifyVo.getReceiverRobotConnect()) || "1".equals(callingNotifyVo.getReceiverRobotConnect());
                _otherAppVersion = callingNotifyVo.getReceiverAppVersion();
                _otherRobotVersion = callingNotifyVo.getReceiverRobotVersion();
                _otherUsername = callingNotifyVo.getReceiver();
                _otherDeviceMode = callingNotifyVo.getReceiverDeviceType();
            } else {
                _isOtherRobotConnect = "true".equals(callingNotifyVo.getInitiatorRobotConnect()) || "1".equals(callingNotifyVo.getInitiatorRobotConnect());
                _otherAppVersion = callingNotifyVo.getInitiatorAppVersion();
                _otherRobotVersion = callingNotifyVo.getInitiatorRobotVersion();
                _otherUsername = callingNotifyVo.getInitiator();
                _otherDeviceMode = callingNotifyVo.getInitiatorDeviceType();
            }
        }

        int tempLocalVideoLength = CallingRequestService.getInstance().loadLocalVieoLevelWithUsername(this, currentUserName, _otherUsername);
        if (tempLocalVideoLength < 10 && tempLocalVideoLength >= 0) {
            localVideoLevel = PadBotConstants.VIDEO_LEVEL.values()[tempLocalVideoLength];
        } else {
            localVideoLevel = PadBotConstants.VIDEO_LEVEL.VIDEO_LEVEL_FLUENCY;
        }

        int tempRemoteVideoLength = CallingRequestService.getInstance().loadRemoteVideoLevelWithUsername(this, currentUserName, _otherUsername);
        if (tempRemoteVideoLength < 10 && tempRemoteVideoLength >= 0) {
            remoteVideoLevel = PadBotConstants.VIDEO_LEVEL.values()[tempRemoteVideoLength];
        } else {
            remoteVideoLevel = PadBotConstants.VIDEO_LEVEL.VIDEO_LEVEL_FLUENCY;
        }

        isNeedSetVideoParameters = false;
        if (DeviceUtils.isIntegratedHeadDevice(_currentDeviceMode)) {
            isNeedSetVideoParameters = true;
        }

        isNeedShowVideoResolution = false;
        if (!DeviceUtils.isIntegratedHeadDevice(_otherDeviceMode)) {
            isNeedShowVideoResolution = false;
        }

        //环信视频呼叫初始化过程
        try {
            uiHandler = new Handler();

            isInComingCall = getIntent().getBooleanExtra("isComingCall", false);
            easemobOtherUsername = getIntent().getStringExtra("username").toLowerCase();
            oppositeSurface = (EMCallSurfaceView) findViewById(R.id.opposite_surface);
            oppositeSurface.setScaleMode(VideoView.EMCallViewScaleMode.EMCallViewScaleModeAspectFit);

            localSurface = (EMCallSurfaceView) findViewById(R.id.local_surface);
            localSurface.setZOrderOnTop(true);
            localSurface.setZOrderMediaOverlay(true);
            localSurface.setScaleMode(VideoView.EMCallViewScaleMode.EMCallViewScaleModeAspectFill);

            addCallStateListener();
            EMClient.getInstance().callManager().setSurfaceView(localSurface, oppositeSurface);
            if (DeviceUtils.isModelP3()) {
                EMClient.getInstance().callManager().setCameraFacing(0);
                EMClient.getInstance().callManager().getCallOptions().setRotation(0);
            }

            EMClient.getInstance().callManager().getCallOptions().setMaxVideoFrameRate(10);
            EMClient.getInstance().callManager().getCallOptions().setVideoResolution(480, 320);
            EMClient.getInstance().callManager().getCallOptions().setMaxVideoKbps(500);
            EMClient.getInstance().callManager().getCallOptions().setMinVideoKbps(100);

            if (!isInComingCall) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        handler.sendEmptyMessage(0);
                    }
                }, 2 * 1000);
            } else { // 如果是被叫
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        handler.sendEmptyMessage(2);
                    }
                }, 3 * 1000);
            }
            // 设置通话超过30秒就自动挂断
            handler.postDelayed(timeoutHangup, 30000);
            EMClient.getInstance().chatManager().addMessageListener(msgListener);
            EMClient.getInstance().addConnectionListener(emConnectionListener);

            if (isShowTestInfo) {
                sendMessageContentTv = (TextView) findViewById(R.id.calling_test_sendMessage_textview);
                sendMessageContentTv.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        isChargeSearching = false;
        isChargeing = false;
        isChargeFinding = false;
        isControlHidden = false;
        _isSelfDisconnect = false;
        isNeedRemoteHidde = true;
        isNeedOperLocalCamera = true;

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        infraChargeLinearLayout = (LinearLayout) findViewById(R.id.alling_anychat_infra_charge_linear_layout);

        powerLayout = (LinearLayout) findViewById(R.id.calling_anychat_power_layout);

        powerChargeLayout = (RelativeLayout) this.findViewById(R.id.calling_anychat_power_charge_layout);
        setupFrameLayoutMargin(powerChargeLayout, 20, 20, 0, 0);

        wifiImageLayout = (RelativeLayout) this.findViewById(R.id.calling_anychat_wifi_layout);
        wifiImageView = (ImageView) this.findViewById(R.id.calling_anychat_wifi_imageview);
        wifiImageLayout.getBackground().setAlpha(204);
        wifiImageLayout.setVisibility(View.GONE);

        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        int orientation = defaultDisplay.getRotation();
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
        int i = localDisplayMetrics.widthPixels;
        int j = localDisplayMetrics.heightPixels;

        if (orientation == 0 || orientation == 2) {
            if (i < j) {
                isDefaultPortraitScreen = true;
            } else {
                isDefaultPortraitScreen = false;
            }
        } else {
            if (i < j) {
                isDefaultPortraitScreen = false;
            } else {
                isDefaultPortraitScreen = true;
            }
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (instance != null) {
            instance = null;
        }
        instance = this;

        // 添加机器人心跳指令timertask和机器人运动指令定时器--------------------------- S
        robotOrderExecuteTimer = new Timer();
        robotHeartBeatTimer = new Timer();
        if (orientationHandler == null) {
            orientationHandler = new ChangeOrientationHandler(this);
        }

        sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        listener = new OrientationSensorListener(orientationHandler);
        // 添加机器人心跳指令timertask和机器人运动指令定时器--------------------------- E

        if (StringUtils.isEmpty(remoteDeviceDirection)) {
            remoteDeviceDirection = "1"; // 默认设置为竖向，由于考虑到防御式编程，当远端方向丢失时，需要竖向显示
        }

        showPointImageView = (ImageView) this.findViewById(R.id.calling_anychat_show_point_image_view);
        showPointImageView.setScaleType(ImageView.ScaleType.FIT_XY);

        if (showPointImageViewHandler != null) {
            showPointImageViewHandler = null;
        }
        showPointImageViewHandler = new Handler();
        showPointImageViewHandler.postDelayed(showPointImageViewRunnable, 3000);

        Configuration mConfiguration = getResources().getConfiguration(); // 获取设置的配置信息
        if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            currentDeviceDirection = "4";
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            if (LocalUtils.isCurrentLanguageSimplifiedChinese()) {
                Glide.with(this).load(R.drawable.icon_operation_chart_landscape_zh).into(showPointImageView);
            } else {
                Glide.with(this).load(R.drawable.icon_operation_chart_landscape_en).into(showPointImageView);
            }
        } else if (mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            currentDeviceDirection = "1";
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (LocalUtils.isCurrentLanguageSimplifiedChinese()) {
                Glide.with(this).load(R.drawable.icon_operation_chart_portrait_zh).into(showPointImageView);
            } else {
                Glide.with(this).load(R.drawable.icon_operation_chart_portrait_en).into(showPointImageView);
            }
        }
        if (_currentDeviceMode.equals("U27GT-SD")) {
            currentDeviceDirection = "2";
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        lastDeviceDirection = currentDeviceDirection;

        if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Display display = getWindowManager().getDefaultDisplay();
            layoutWidth = display.getWidth();
            layoutHeight = display.getHeight();
        } else if (mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Display display = getWindowManager().getDefaultDisplay();
            layoutWidth = display.getWidth();
            layoutHeight = display.getHeight();
        }

        String appType = PadBotPhoneConstants.APP_TYPE;
        String currentAppVersionStr = PadBotPhoneConstants.APP_VERSION;
        if (StringUtils.isNotEmpty(currentAppVersionStr)) {
            String[] currentAppVersionStrs = currentAppVersionStr.split("\\.");
            String currentAppVersionIntegerStr = "0";
            for (int i2 = 0; i2 < currentAppVersionStrs.length; i2++) {
                if (currentAppVersionStrs[i2].length() <= 1) {
                    currentAppVersionIntegerStr = currentAppVersionIntegerStr + "0" + currentAppVersionStrs[i2];
                } else {
                    currentAppVersionIntegerStr = currentAppVersionIntegerStr + currentAppVersionStrs[i2];
                }

            }
            if (StringUtils.isNotEmpty(currentAppVersionIntegerStr)) {
                _currentAppVersion = Integer.valueOf(currentAppVersionIntegerStr);
            }
        }

        localNetWorkStatus = ReachabilityService.getInstance().getNetworkTypeForStatusBar(getBaseContext());

        this.surfaceRemoteLayout = (RelativeLayout) findViewById(R.id.surface_remote_layout);
        this.changeCameraImageView = (ImageView) findViewById(R.id.surface_change_camera_image_view);
        surfaceRemoteLayout.bringToFront();
        showPointImageView.bringToFront();
        setupTextViewFontSize(R.id.surface_change_camera_textView, 14);

        topControlLinearLayout = (RelativeLayout) this.findViewById(R.id.calling_anychat_top_control_frame_layout);
        topControlLinearLayout.getBackground().setAlpha(200);
        this.showImageFrameLayout = (FrameLayout) this.findViewById(R.id.calling_anychat_show_image_frame_layout);
        showImageFrameLayout.setVisibility(View.GONE);

        this.disconnectImageView = (ImageView) this.findViewById(R.id.calling_disconnect_image_view);
        setupRelativeLayoutParams(disconnectImageView, 40, 72);
        setupRelativeLayoutMargin(disconnectImageView, 0, 0, 30, 0);

        selectMoreImageView = (ImageView) this.findViewById(R.id.anychat_more_select_image_view);
        setupRelativeLayoutMargin(selectMoreImageView, 30, 0, 0, 0);

        topControlLinearLayout.setVisibility(View.INVISIBLE);

        nicknameLabel = (TextView) this.findViewById(R.id.calling_anchat_nickname_label);
        setupTextViewFontSize(R.id.calling_anchat_nickname_label, 20);
        setupFrameLayoutParams(R.id.calling_anychat_top_control_frame_layout, topControlViewHeight, 0);

        selectMoreImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isControlHidden = true;

                if (powerLayout.getVisibility() == View.VISIBLE) {
                    powerLayout.setVisibility(View.GONE);
                }
                obstacleInfraLayout.setVisibility(View.GONE);
                robotChargeLayout.setVisibility(View.GONE);
                chargeButtonImageView.setVisibility(View.GONE);
                topControlLinearLayout.setVisibility(View.INVISIBLE);
                robotLeftControlView.hide();
                robotRightControlView.hide();
                touchControlLayout.setVisibility(View.GONE);

                if (isUseSpeechFunction) {
                    closeSpeechFunction();
                }

                setupFrameLayoutParams(R.id.anychat_local_video_layout, 1, 1);
                setupFrameLayoutParams(R.id.local_surface, 1, 1);

                showSettingView();
            }
        });

        robotLeftControlView = (RobotLeftControlView) findViewById(R.id.anychat_control_left_layout_id);
        robotLeftControlView.setZOrderOnTop(true);
        robotLeftControlView.setZOrderMediaOverlay(true);
        robotLeftControlView.setBackgroundColor(Color.TRANSPARENT);
        robotLeftControlView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        robotLeftControlView.setRobotLeftControlListener(new RobotLeftControlView.RobotLeftControlListener() {
            @Override
            public void sendOrder(int order) {
                if (lastLeftOrder != order) {
                    sendOrderToRobot(order, lastRightOrder);
                    lastLeftOrder = order;
                }
            }

            @Override
            public void touchBegin() {
                isInTouchControl = true;
                if (isInSpeechControl) {
                    isInSpeechControl = false;
                    stopSpeechControlMoveWithoutShowPoint();
                }
            }

            @Override
            public void touchEnd() {
                if (!robotLeftControlView.getIsInTouch() && !robotRightControlView.getIsInTouch() && !robotGestureControlView.getIsInTouch()) {
                    isInTouchControl = false;
                }
            }
        });
        robotRightControlView = (RobotRightControlView) findViewById(R.id.anychat_control_right_layout_id);
        robotRightControlView.setZOrderOnTop(true);
        robotRightControlView.setZOrderMediaOverlay(true);
        robotRightControlView.setBackgroundColor(Color.TRANSPARENT);
        robotRightControlView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        robotRightControlView.setRobotRightControlListener(new RobotRightControlView.RobotRightControlListener() {
            @Override
            public void sendOrder(int order) {
                if (lastRightOrder != order) {
                    sendOrderToRobot(lastLeftOrder, order);
                    lastRightOrder = order;
                }
            }

            @Override
            public void touchBegin() {
                isInTouchControl = true;
                if (isInSpeechControl) {
                    isInSpeechControl = false;
                    stopSpeechControlMoveWithoutShowPoint();
                }
            }

            @Override
            public void touchEnd() {
                if (!robotLeftControlView.getIsInTouch() && !robotRightControlView.getIsInTouch() && !robotGestureControlView.getIsInTouch()) {
                    isInTouchControl = false;
                }
            }
        });

        robotGestureControlView = (RobotGestureControlView) findViewById(R.id.anychat_control_gesture_layout_id);
        Display windowDisplay = this.getWindowManager().getDefaultDisplay();
        FrameLayout.LayoutParams gestureLayoutParams = new FrameLayout.LayoutParams(layoutWidth, layoutHeight);
        gestureLayoutParams.topMargin = topControlLinearLayout.getLayoutParams().height;
        gestureLayoutParams.height = windowDisplay.getHeight() - topControlLinearLayout.getLayoutParams().height;
        robotGestureControlView.setLayoutParams(gestureLayoutParams);
        robotGestureControlView.setAlpha(0.2f);
        robotGestureControlView.setBackgroundColor(Color.TRANSPARENT);
        robotGestureControlView.setIsAllowCtrl(true);
        robotGestureControlView.setRobotGestureControlListener(new RobotGestureControlView.RobotGestureControlListener() {
            @Override
            public void sendGestureOrder(int order) {
                if (lastGestureOrder != order) {
                    gestureRecognizerOrder(order);
                }
            }

            @Override
            public void touchTab() {
                if (settingLayout.getVisibility() != View.VISIBLE && showPointImageView.getVisibility() != View.VISIBLE
                        && topControlLinearLayout.getVisibility() == View.VISIBLE) {
                    if (topControlHandler != null) {
                        topControlHandler.removeCallbacks(topControlRunable);
                        topControlHandler = null;
                    }

                    surfaceLocalPaddingTop = 20;
                    topControlLinearLayout.setVisibility(View.GONE);
                    localControlView.setVisibility(View.GONE);
                } else {

                    surfaceLocalPaddingTop = topControlViewHeight + 20;
                    topControlLinearLayout.setVisibility(View.VISIBLE);
                    localControlView.setVisibility(View.VISIBLE);

                    if (topControlHandler == null) {
                        topControlHandler = new Handler();
                        topControlHandler.postDelayed(topControlRunable, 10000);
                    }
                }

                showControl();
                adjustRobotGestureControlViewInterfaceOrientation(currentDeviceDirection);
                adjustLocalVideoInterfaceOrientation(currentDeviceDirection);
            }

            @Override
            public void touchBegin() {
                isInTouchControl = true;
                if (isInSpeechControl) {
                    isInSpeechControl = false;
                    stopSpeechControlMoveWithoutShowPoint();
                }
            }

            @Override
            public void touchEnd() {
                if (!robotLeftControlView.getIsInTouch() && !robotRightControlView.getIsInTouch() && !robotGestureControlView.getIsInTouch()) {
                    isInTouchControl = false;
                }
            }
        });

        if (DataContainer.getDataContainer().getRobotConfigVo() != null) {
            RobotConfigVo robotConfigVo = DataContainer.getDataContainer().getRobotConfigVo();
            tempAutoCharge = robotConfigVo.getRoboticCharge();
            tempAutoInfra = robotConfigVo.getAutoInfra();
            tempRobotSpeed = PadBotConstants.ROBOT_SPEED.values()[robotConfigVo.getRobotSpeedType()];
            tempUsbCharge = PadBotConstants.HEAD_USB_CHARGING.values()[robotConfigVo.getUsbChargingType()];

            if (tempAutoInfra) {
                infraOrder = "Y";
            } else {
                infraOrder = "Z";
            }
        } else {
            infraOrder = "Z";
        }

        // 显示名字
        if (currentUserName.equals(callingNotifyVo.getInitiator())) {
            if (StringUtils.isNotEmpty(callingNotifyVo.getReceiverNickname())) {
                nicknameLabel.setText(callingNotifyVo.getReceiverNickname());
            } else {
                nicknameLabel.setText(callingNotifyVo.getReceiver());
            }
        } else {
            if (StringUtils.isNotEmpty(callingNotifyVo.getInitiatorNickname())) {
                nicknameLabel.setText(callingNotifyVo.getInitiatorNickname());
            } else {
                nicknameLabel.setText(callingNotifyVo.getInitiator());
            }
        }

        disconnectImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disconnectVideoCalling();
            }
        });

        saveImageView = (ImageView) this.findViewById(R.id.calling_anychat_save_image_view);
        closeImageView = (ImageView) this.findViewById(R.id.calling_anychat_close_image_view);
        setupImageLinearLayoutParams(R.id.calling_anychat_save_image_view, R.drawable.icon_showpicer_control_save);
        setupImageLinearLayoutParams(R.id.calling_anychat_close_image_view, R.drawable.icon_showpicer_control_close);
        setupFrameLayoutParams(R.id.calling_anychat_show_image_top_right_control_linear_layout, 80, 266);
        setupLinearLayoutMargin(R.id.calling_anychat_save_image_view, 45, 20, 45, 20);
        setupLinearLayoutMargin(R.id.calling_anychat_close_image_view, 45, 20, 45, 20);

        saveImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File saveImageFile = new File(tempImagePath);
                if (saveImageFile.exists()) {
                    if (saveFileImage(saveImageFile)) {
                        ToastUtils.show(PHCallingEasemobActivity.this, R.string.calling_anychat_messsage_save_picture_successfully);
                        sendNewMessageByKey("ic", "1");
                        saveImageFile.delete();
                        showControl();
                        showImageFrameLayout.setVisibility(View.GONE);
                        robotGestureControlView.setIsAllowCtrl(true);
                        robotGestureControlView.setIsAllowSwipe(true);
                        adjustLocalVideoInterfaceOrientation(lastDeviceDirection);
                    } else {
                        ToastUtils.show(PHCallingEasemobActivity.this, R.string.calling_anychat_messsage_save_picture_failed);
                    }
                } else {
                    ToastUtils.show(PHCallingEasemobActivity.this, R.string.calling_anychat_messsage_save_picture_failed);
                }
            }
        });

        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File closeImageFile = new File(tempImagePath);
                if (closeImageFile.exists()) {
                    closeImageFile.delete();
                }
                showControl();
                showImageFrameLayout.setVisibility(View.GONE);
                robotGestureControlView.setIsAllowCtrl(true);
                robotGestureControlView.setIsAllowSwipe(true);
                adjustLocalVideoInterfaceOrientation(lastDeviceDirection);
                sendNewMessageByKey("ic", "1");
            }
        });

        settingLayout = (RelativeLayout) this.findViewById(R.id.anychat_setting_menu_layout);
        settingLayout.setVisibility(View.GONE);
        settingLayout.getBackground().setAlpha(200);
        setupFrameLayoutParams(R.id.anychat_setting_menu_layout, 0, 300);
        settingLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        RelativeLayout pictureLayout = (RelativeLayout) findViewById(R.id.anychat_setting_picture_layout);
        RelativeLayout configLayout = (RelativeLayout) findViewById(R.id.anychat_setting_config_layout);
        RelativeLayout helpLayout = (RelativeLayout) findViewById(R.id.anychat_setting_help_layout);
        RelativeLayout videoChangeLayout = (RelativeLayout) findViewById(R.id.anychat_setting_video_change_layout);

        if (!DeviceUtils.isIntegratedHeadDevice(_otherDeviceMode) && !_isOtherRobotConnect) {
            configLayout.setVisibility(View.GONE);
        }

        videoChangeLayout.setVisibility(View.VISIBLE);

        surfaceRemoteLayout.setVisibility(View.VISIBLE);
        if (surfaceAnimation == null) {
            surfaceAnimation = (AnimationDrawable) changeCameraImageView.getDrawable();
        }
        if (surfaceAnimation != null) {
            if (!surfaceAnimation.isRunning()) {
                surfaceAnimation.start();
            }
        }

        if (surfaceCartoonTimer != null) {
            surfaceCartoonTimer.cancel();
            surfaceCartoonTimer = null;
        }
        surfaceCartoonTimer = new Timer();
        surfaceCartoonTimer.schedule(this.surfaceCartoonTask, 1, 1000);

        setupRelativeLayoutParams(R.id.anychat_setting_picture_layout, 96, 0);
        setupRelativeLayoutParams(R.id.anychat_setting_config_layout, 96, 0);
        setupRelativeLayoutParams(R.id.anychat_setting_help_layout, 96, 0);
        setupRelativeLayoutParams(R.id.anychat_setting_video_change_layout, 96, 0);
        setupRelativeLayoutParams(R.id.anychat_setting_picture_imageview, 38, 38);
        setupRelativeLayoutParams(R.id.anychat_setting_config_imageview, 38, 38);
        setupRelativeLayoutParams(R.id.anychat_setting_help_imageview, 38, 38);
        setupRelativeLayoutParams(R.id.anychat_setting_video_change_imageview, 38, 38);
        setupRelativeLayoutMargin(R.id.anychat_setting_picture_imageview, 30, 0, 10, 0);
        setupRelativeLayoutMargin(R.id.anychat_setting_config_imageview, 20, 0, 10, 0);
        setupRelativeLayoutMargin(R.id.anychat_setting_help_imageview, 20, 0, 10, 0);
        setupRelativeLayoutMargin(R.id.anychat_setting_video_change_imageview, 20, 0, 10, 0);
        setupRelativeLayoutMargin(R.id.anychat_setting_volume_line, 0, 20, 0, 0);
        setupRelativeLayoutMargin(R.id.anychat_setting_picture_line, 68, 20, 0, 0);
        setupRelativeLayoutMargin(R.id.anychat_setting_video_change_line, 68, 20, 0, 0);
        setupRelativeLayoutMargin(R.id.anychat_setting_help_line, 68, 20, 0, 0);
        setupTextViewFontSize(R.id.anychat_setting_picture_textview, 16);
        setupTextViewFontSize(R.id.anychat_setting_config_textview, 16);
        setupTextViewFontSize(R.id.anychat_setting_help_textview, 16);
        setupTextViewFontSize(R.id.anychat_setting_video_change_textview, 16);

        pictureLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= 23) {
                    isReadPermission = true;
                    permissionHelper.setForceAccepting(false).request(MULTI_READ_PERMISSIONS);
                } else {
                    hideSettingView();
                    Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    i.setClass(PHCallingEasemobActivity.this, SelectPhotoActivity.class);
                    startActivityForResult(i, 1);
                }
            }
        });

        configLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideSettingView();
                isControlHidden = true;
                topControlLinearLayout.setVisibility(View.INVISIBLE);
                if (powerLayout.getVisibility() == View.VISIBLE) {
                    powerLayout.setVisibility(View.GONE);
                }
                chargeButtonImageView.setVisibility(View.GONE);
                obstacleInfraLayout.setVisibility(View.GONE);
                robotChargeLayout.setVisibility(View.GONE);
                robotLeftControlView.hide();
                robotRightControlView.hide();
                touchControlLayout.setVisibility(View.GONE);
                if (isUseSpeechFunction) {
                    speechImageView.setVisibility(View.GONE);
                }
                setupFrameLayoutParams(R.id.anychat_local_video_layout, 1, 1);
                setupFrameLayoutParams(R.id.local_surface, 1, 1);

                //开启popupwindow
                configPopup = new PHCallingConfigPopup(PHCallingEasemobActivity.this, _otherRobotVersion, remoteVideoLevel, tempRobotSpeed, tempAutoInfra, tempUsbCharge, tempAutoCharge,
                        _otherDeviceMode, isNeedShowVideoResolution);
                configPopup.setCallingConfigPopupListener(new PHCallingConfigPopup.CallingConfigPopupListener() {
                    @Override
                    public void clickBackButton() {
                        topControlLinearLayout.setVisibility(View.INVISIBLE);
                        showControl();
                        adjustLocalVideoInterfaceOrientation(currentDeviceDirection);
                    }

                    @Override
                    public void definitionValueChange(PadBotConstants.VIDEO_LEVEL definitionValue) {
                        PadBotConstants.VIDEO_LEVEL judgeLevel;
                        if (!judgeIsAfterVersion10510() && definitionValue == PadBotConstants.VIDEO_LEVEL.VIDEO_LEVEL_BETTER) {
                            judgeLevel = PadBotConstants.VIDEO_LEVEL.VIDEO_LEVEL_HIGH;
                        } else {
                            judgeLevel = definitionValue;
                        }
                        remoteVideoLevel = judgeLevel;
                        CallingRequestService.getInstance().saveRemoteVideoLevelWithUsername(PHCallingEasemobActivity.this, currentUserName, _otherUsername, remoteVideoLevel.ordinal());
                        sendNewMessageByKey("r", remoteVideoLevel.ordinal());
                    }

                    @Override
                    public void robotSpeedValueChange(PadBotConstants.ROBOT_SPEED robotSpeedValue) {
                        tempRobotSpeed = robotSpeedValue;
                        sendNewMessageByKey("s", tempRobotSpeed.ordinal());
                    }

                    @Override
                    public void autoEludeValueChange(boolean autoInfra) {
                        tempAutoInfra = autoInfra;
                        if (!tempAutoInfra) {
                            obstacleInfraLayout.setVisibility(View.GONE);
                        }
                        sendNewMessageByKey("a", tempAutoInfra);
                        adjustLocalVideoInterfaceOrientation(lastDeviceDirection);
                    }

                    @Override
                    public void usbChargeValueChange(PadBotConstants.HEAD_USB_CHARGING usbChargeValue) {
                        tempUsbCharge = usbChargeValue;
                        sendNewMessageByKey("h", tempUsbCharge.ordinal());
                    }

                    @Override
                    public void autoChargeValueChange(boolean autoCharge) {
                        tempAutoCharge = autoCharge;
                        sendNewMessageByKey("rc", tempAutoCharge);
                    }
                });
                configPopup.showAtLocation(selectMoreImageView, Gravity.CENTER, 0, 0);
            }
        });

        helpLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showPointImageView.bringToFront();
                showPointImageView.setVisibility(View.VISIBLE);
                showPointImageView.bringToFront();
                if (showPointImageViewHandler != null) {
                    showPointImageViewHandler = null;
                }
                showPointImageViewHandler = new Handler();
                showPointImageViewHandler.postDelayed(showPointImageViewRunnable, 3000);
            }
        });

        videoChangeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                surfaceRemoteLayout.setVisibility(View.VISIBLE);
                if (surfaceAnimation == null) {
                    surfaceAnimation = (AnimationDrawable) changeCameraImageView.getDrawable();
                }
                if (surfaceAnimation != null) {
                    if (!surfaceAnimation.isRunning()) {
                        surfaceAnimation.start();
                    }
                }
                if (surfaceRemoteHandler != null) {
                    surfaceRemoteHandler.removeCallbacks(surfaceRemoteRunnable);
                    surfaceRemoteHandler = null;
                }
                surfaceRemoteHandler = new Handler();
                surfaceRemoteHandler.postDelayed(surfaceRemoteRunnable, 5000);

                sendNewMessageByKey("cf", String.valueOf(1));
            }
        });

        // 充电按钮------------------------ S
        chargeButtonImageView = (ImageView) this.findViewById(R.id.calling_anychat_charge);
        chargeButtonImageView.setVisibility(View.GONE);
        chargeButtonImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                chargeButtonImageView.setVisibility(View.GONE);

                if (_otherRobotVersion < 1900 || _otherRobotVersion > 1999) {
                    robotChargeLayout.setVisibility(View.VISIBLE);
                }

                chargeVisibility();

                // 启动10s后查询是否自动放电
                if (unChargeHandler != null) {
                    unChargeHandler.removeCallbacks(unChargeRunable);
                    unChargeHandler = null;
                }
                unChargeHandler = new Handler();
                unChargeHandler.postDelayed(unChargeRunable, 10000L);
                setupChargeLayout();
            }
        });

        // 充电按钮------------------------ E

        infraChargeLinearLayout = (LinearLayout) this.findViewById(R.id.alling_anychat_infra_charge_linear_layout);

        obstacleInfraLayout = (RelativeLayout) this.findViewById(R.id.calling_anychat_obstacle_infra_relative_layout);
        obstacleInfraLayout.getBackground().setAlpha(204);
        obstacleInfraImageView = (ImageView) this.findViewById(R.id.calling_anychat_obstacle_infra_image_view);
        obstacleInfraLayout.setVisibility(View.GONE);

        robotChargeLayout = (RelativeLayout) this.findViewById(R.id.calling_anychat_charge_relative_layout);
        robotChargeLayout.getBackground().setAlpha(204);
        robotChargeLayout.setVisibility(View.INVISIBLE);
        robotFirstImageView = (ImageView) this.findViewById(R.id.calling_anychat_robot_charge_1_image_view);
        robotThirdImageView = (ImageView) this.findViewById(R.id.calling_anychat_robot_charge_3_image_view);
        robotSeatImageView = (ImageView) this.findViewById(R.id.calling_anychat_robot_charging_seat_image_view);
        chargeImageView = (ImageView) this.findViewById(R.id.calling_anychat_robot_auto_charge_image_view);
        notChargeImageView = (ImageView) this.findViewById(R.id.calling_anychat_robot_auto_charge_not_in_image_view);

        cartoonBalteryImageView = (ImageView) this.findViewById(R.id.calling_anychat_charge_battery_image_view);
        beginChargeButton = (Button) this.findViewById(R.id.calling_anychat_begin_charge_button);
        endChargeButton = (Button) this.findViewById(R.id.calling_anychat_end_charge_button);

        robotFirstImageView.setVisibility(View.INVISIBLE);
        robotThirdImageView.setVisibility(View.INVISIBLE);
        beginChargeButton.setVisibility(View.VISIBLE);
        endChargeButton.setVisibility(View.INVISIBLE);
        beginChargeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (unChargeHandler != null) {
                    unChargeHandler.removeCallbacks(unChargeRunable);
                    unChargeHandler = null;
                }
                if (_otherRobotVersion < 1900 || _otherRobotVersion > 1999) {
                    robotChargeLayout.setVisibility(View.VISIBLE);
                }
                robotFirstImageView.setVisibility(View.INVISIBLE);
                chargeImageView.setVisibility(View.INVISIBLE);
                notChargeImageView.setVisibility(View.INVISIBLE);
                stopChargingAnimation();
                startSearchChargeAnimation();

                isChargeSearching = true;
                isChargeing = false;
                beginChargeButton.setVisibility(View.INVISIBLE);
                endChargeButton.setVisibility(View.VISIBLE);
                sendNewMessageByKey("b", "<");

            }
        });

        endChargeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isChargeSearching = false;
                endChargeButton.setVisibility(View.INVISIBLE);
                beginChargeButton.setVisibility(View.VISIBLE);
                stopChargingAnimation();
                stopSearchChargeAnimation();
                String chargeCommand;
                if (isChargeing) {
                    isChargeing = false;
                    chargeCommand = "%";
                } else {
                    chargeCommand = ">";
                }
                if (isChargeFinding) {
                    chargeVisibility();
                } else {
                    if (unChargeHandler != null) {
                        unChargeHandler.removeCallbacks(unChargeRunable);
                        unChargeHandler = null;
                    }
                    unChargeHandler = new Handler();
                    unChargeHandler.postDelayed(unChargeRunable, 10000L);
                }
                sendNewMessageByKey("b", chargeCommand);

            }
        });

        chargeLayoutHandle = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (!isControlHidden) {
                    if (_otherRobotVersion < 1900 || _otherRobotVersion > 1999) {
                        robotChargeLayout.setVisibility(View.VISIBLE);
                    }
                    chargeButtonImageView.setVisibility(View.GONE);
                    powerChargeImageView.setVisibility(View.INVISIBLE);
                }
                if (1 == msg.what) { // 定位充电点
                    if (unChargeHandler != null) {
                        unChargeHandler.removeCallbacks(unChargeRunable);
                        unChargeHandler = null;
                    }

                    isChargeFinding = true;
                    isChargeing = false;
                    isChargeSearching = false;
                    beginChargeButton.setVisibility(View.VISIBLE);
                    endChargeButton.setVisibility(View.INVISIBLE);
                    stopChargingAnimation();
                    stopSearchChargeAnimation();
                    chargeVisibility();

                } else if (2 == msg.what) { // 正在充电
                    isChargeSearching = false;
                    isChargeing = true;
                    isChargeFinding = true;
                    powerChargeImageView.setVisibility(View.VISIBLE);
                    beginChargeButton.setVisibility(View.INVISIBLE);
                    endChargeButton.setVisibility(View.VISIBLE);
                    stopSearchChargeAnimation();
                    startChargingAnimation();
                    robotFirstImageView.setVisibility(View.INVISIBLE);
                    chargeImageView.setVisibility(View.INVISIBLE);
                    notChargeImageView.setVisibility(View.INVISIBLE);

                } else if (3 == msg.what) { // 定位充电点中
                    isChargeSearching = true;
                    isChargeing = false;
                    beginChargeButton.setVisibility(View.INVISIBLE);
                    endChargeButton.setVisibility(View.VISIBLE);
                    robotFirstImageView.setVisibility(View.INVISIBLE);
                    chargeImageView.setVisibility(View.INVISIBLE);
                    notChargeImageView.setVisibility(View.INVISIBLE);
                    stopChargingAnimation();
                    startSearchChargeAnimation();

                } else { // 显示正在放电界面
                    isChargeSearching = false;
                    isChargeing = false;
                    isChargeFinding = false;
                    if (unChargeHandler != null) {
                        unChargeHandler.removeCallbacks(unChargeRunable);
                        unChargeHandler = null;
                    }
                    unChargeHandler = new Handler();
                    unChargeHandler.postDelayed(unChargeRunable, 10000L);
                    beginChargeButton.setVisibility(View.VISIBLE);
                    endChargeButton.setVisibility(View.INVISIBLE);
                    stopChargingAnimation();
                    stopSearchChargeAnimation();
                }
                if (!isChargeing && !isChargeSearching && tempAutoInfra) {
                } else {
                    obstacleInfraLayout.setVisibility(View.GONE);
                }
                adjustLocalVideoInterfaceOrientation(lastDeviceDirection);
            }

        };

        powerLayout.setVisibility(View.GONE);
        powerLayout.getBackground().setAlpha(204);
        powerLayout.setMinimumHeight(50);
        powerLayout.setMinimumWidth(90);

        setupRelativeLayoutParams(R.id.calling_anychat_charge, 50, 50);
        setupRelativeLayoutMargin(R.id.calling_anychat_charge, 10, 0, 0, 0);

        setupRelativeLayoutParams(R.id.calling_anychat_wifi_layout, 50, 0);
        setupRelativeLayoutMargin(R.id.calling_anychat_wifi_layout, 10, 0, 0, 0);
        setupRelativeLayoutParams(R.id.calling_anychat_wifi_imageview, 30, 53);
        setupRelativeLayoutMargin(R.id.calling_anychat_wifi_imageview, 10, 10, 10, 10);

        setupLinearLayoutMargin(R.id.calling_anychat_power_imageview_layout, 10, 10, 0, 10);
        powerImageView = (ImageView) this.findViewById(R.id.calling_anychat_power_imageview);
        setupRelativeLayoutParams(R.id.calling_anychat_power_imageview, 30, 53);

        setupRelativeLayoutParams(R.id.calling_anychat_power_charging_imageview, 14, 9);
        powerChargeImageView = (ImageView) this.findViewById(R.id.calling_anychat_power_charging_imageview);
        powerValueTextView = (TextView) this.findViewById(R.id.calling_anychat_power_value_textview);
        setupLinearLayoutMargin(R.id.calling_anychat_power_value_textview, 5, 10, 10, 10);
        setupTextViewFontSize(powerValueTextView, 12);

        powerChargeImageView.setVisibility(View.INVISIBLE);

        //视频通话等待界面
        logoView = (RelativeLayout) findViewById(R.id.anychat_logo_layout);
        logoView.setVisibility(View.GONE);
        logoImageView = (HeadPortraitImageView) findViewById(R.id.anychat_logo_image_view);
        logoBgImageView = (ImageView) findViewById(R.id.anychat_logo_bg_image_view);
        logoNicknameLabel = (TextView) this.findViewById(R.id.anychat_logo_nickname_label);
        setupTextViewFontSize(R.id.anychat_logo_nickname_label, 16);
        setupRelativeLayoutMargin(R.id.anychat_logo_nickname_label, 0, 30, 0, 0);

        //显示名字
        if (currentUserName.equals(callingNotifyVo.getInitiator())) {
            if (StringUtils.isNotEmpty(callingNotifyVo.getReceiverNickname())) {
                logoNicknameLabel.setText(callingNotifyVo.getReceiverNickname());
            } else {
                logoNicknameLabel.setText(callingNotifyVo.getReceiver());
            }
        } else {
            if (StringUtils.isNotEmpty(callingNotifyVo.getInitiatorNickname())) {
                logoNicknameLabel.setText(callingNotifyVo.getInitiatorNickname());
            } else {
                logoNicknameLabel.setText(callingNotifyVo.getInitiator());
            }
        }

        smallLogoView = (RelativeLayout) findViewById(R.id.anychat_small_logo_layout);
        smallLogoImageView = (HeadPortraitImageView) findViewById(R.id.anychat_small_logo_image_view);

        localControlView = (LinearLayout) findViewById(R.id.anychat_local_control_layout);
        LinearLayout localVideoLayout = (LinearLayout) findViewById(R.id.anychat_local_control_video_layout);
        LinearLayout localAudioLayout = (LinearLayout) findViewById(R.id.anychat_local_control_audio_layout);
        videoEnableImageView = (ImageView) findViewById(R.id.anychat_video_enable_image_view);
        videoDisabledImageView = (ImageView) findViewById(R.id.anychat_video_disabled_image_view);
        audioEnableImageView = (ImageView) findViewById(R.id.anychat_audio_enable_image_view);
        audioDisabledImageView = (ImageView) findViewById(R.id.anychat_audio_disabled_image_view);
        smallLogoView.setVisibility(View.GONE);
        videoDisabledImageView.setVisibility(View.GONE);

        remoteView = (RelativeLayout) this.findViewById(R.id.anychat_remote_layout);
        smallImageView = (ImageView) this.findViewById(R.id.anychat_small_image_view);
        smallControlView = (RelativeLayout) this.findViewById(R.id.anychat_small_control_layout);
        smallChangeView = (LinearLayout) this.findViewById(R.id.anychat_small_change_layout);
        smallCloseView = (LinearLayout) this.findViewById(R.id.anychat_small_close_layout);
        remoteView.bringToFront();
        remoteView.setVisibility(View.GONE);
        smallControlView.bringToFront();
        smallControlView.setVisibility(View.VISIBLE);

        headPhoto = PictureService.getInstance().getLarge2xHeadPhotoFromLocal(PHCallingEasemobActivity.this, _otherUsername);
        if (headPhoto == null) {
            headPhoto = BitmapFactory.decodeResource(getResources(), R.drawable.logo_default);
        }
        logoImageView.setLogoImage(headPhoto);
        smallHeadPhoto = PictureService.getInstance().getMiddle2xHeadPhotoFromLocal(PHCallingEasemobActivity.this, currentUserName);
        if (smallHeadPhoto == null) {
            smallHeadPhoto = BitmapFactory.decodeResource(getResources(), R.drawable.logo_default);
        }
        smallLogoImageView.setLogoImage(smallHeadPhoto);

        localVideoLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int cameraState = 0;
                if (videoEnableImageView.getVisibility() != View.VISIBLE) {

                    cameraState = 2;
                    try {
                        EMClient.getInstance().callManager().resumeVideoTransfer();
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                    }
                    videoEnableImageView.setVisibility(View.VISIBLE);
                    videoDisabledImageView.setVisibility(View.GONE);
                    isNeedOperLocalCamera = true;
                    lastDeviceDirection = currentDeviceDirection;

                    localVideoView.setVisibility(View.VISIBLE);
                    remoteView.setVisibility(View.GONE);

                    sendNewMessageByKey("d", lastDeviceDirection);
                } else {
                    if (videoDisabledImageView.getVisibility() != View.VISIBLE) { // 视频开启中，设置为关闭
                        try {
                            EMClient.getInstance().callManager().pauseVideoTransfer();
                        } catch (HyphenateException e) {
                            e.printStackTrace();
                        }
                        videoEnableImageView.setVisibility(View.GONE);
                        videoDisabledImageView.setVisibility(View.VISIBLE);
                        isNeedOperLocalCamera = false;
                        cameraState = 1;
                    }
                }
                CallingRequestService.getInstance().saveLocalCameraStateWithUsername(PHCallingEasemobActivity.this, currentUserName, _otherUsername, cameraState);
                sendNewMessageByKey("cs", String.valueOf(cameraState));
                adjustLocalVideoInterfaceOrientation(currentDeviceDirection);
            }
        });
        localAudioLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (audioEnableImageView.getVisibility() != View.VISIBLE) {
                    try {
                        EMClient.getInstance().callManager().resumeVoiceTransfer();
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                    }
                    audioEnableImageView.setVisibility(View.VISIBLE);
                    audioDisabledImageView.setVisibility(View.GONE);
                } else {
                    if (audioDisabledImageView.getVisibility() != View.VISIBLE) { // 麦克风开启中，设置为关闭
                        try {
                            EMClient.getInstance().callManager().pauseVoiceTransfer();
                        } catch (HyphenateException e) {
                            e.printStackTrace();
                        }
                        audioEnableImageView.setVisibility(View.GONE);
                        audioDisabledImageView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        smallChangeView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isNeedRemoteHidde = false;
                hideSettingView();
                Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                i.setClass(PHCallingEasemobActivity.this, SelectPhotoActivity.class);
                startActivityForResult(i, 1);
            }
        });
        smallCloseView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isNeedAllHidden = false;
                isNeedRemoteHidde = true;
                remoteView.setVisibility(View.GONE);
                isNeedAllHidden = false;
                adjustLocalVideoInterfaceOrientation(currentDeviceDirection);

                sendNewMessageByKey("sic", "1");
            }
        });

        if (robotVo != null && StringUtils.isNotEmpty(robotVo.getRobotName())) {
            isNeedOperLocalCamera = true;
            localControlView.setVisibility(View.GONE);
            videoEnableImageView.setVisibility(View.VISIBLE);
            videoDisabledImageView.setVisibility(View.GONE);
            smallLogoView.setVisibility(View.GONE);
        } else {
            isNeedOperLocalCamera = true;
            videoEnableImageView.setVisibility(View.VISIBLE);
            videoDisabledImageView.setVisibility(View.GONE);
            smallLogoView.setVisibility(View.GONE);
        }


        Integer disPlayType = 2;
        if (_isOtherRobotConnect) {
            isLogoViewHidde = true;
        } else {
            if (disPlayType.intValue() == 2) {
                isLogoViewHidde = true;
            } else {
                topControlLinearLayout.setVisibility(View.GONE);
                isControlHidden = true;
                isLogoViewHidde = false;
            }
        }

        isUseSpeechFunction = false ;

        touchControlLayout = (RelativeLayout) this.findViewById(R.id.calling_anychat_touch_control_layout);

        if (isUseSpeechFunction) {
            speechImageView = (ImageView) this.findViewById(R.id.calling_anychat_speech);
            speechImageView.setVisibility(View.GONE);
            setupRelativeLayoutMargin(speechImageView, 10, 0, 0, 0);
            setupRelativeLayoutParams(speechImageView, 50, 50);
            speechImageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!isSpeechControlEnable) {
                        isSpeechControlEnable = true;
                        speechImageView.setImageResource(R.drawable.icon_robot_speech_control_disable);
                        robotLeftControlView.hide();
                        robotRightControlView.hide();
                        touchControlLayout.setVisibility(View.GONE);
                        speechControlLayout.setVisibility(View.VISIBLE);
                    } else {
                        isSpeechControlEnable = false;
                        speechImageView.setImageResource(R.drawable.icon_robot_speech_control_enable);
                        robotLeftControlView.show();
                        robotRightControlView.show();
                        touchControlLayout.setVisibility(View.VISIBLE);
                        speechControlLayout.setVisibility(View.GONE);
                    }
                }
            });

            speechControlLayout = (RelativeLayout) this.findViewById(R.id.calling_anychat_speech_control_layout);
            setupLinearLayoutParams(speechControlLayout, 280, 0);
            setupViewPadding(speechControlLayout, 0, 0, 0, 40);
            speechControlLayout.setVisibility(View.GONE);
            speechInputImageView = (ImageView) this.findViewById(R.id.calling_anychat_speech_input_imageview);
            setupRelativeLayoutParams(speechInputImageView, 150, 150);
            setupRelativeLayoutMargin(speechInputImageView, 0, 10, 0, 0);
            speechInputImageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        beginSpeechInput();
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        finishSpeechInput();
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    }
                    return true;
                }
            });

            speechPointImageView = (ImageView) this.findViewById(R.id.calling_anychat_speech_point_image_view);
            setupFrameLayoutParams(speechPointImageView, 400, 400);
            setupFrameLayoutMargin(speechPointImageView, 10, 0, 0, 0);

            speechListeningImageView = (ImageView) this.findViewById(R.id.calling_anychat_speech_listening_image_view);
            setupRelativeLayoutParams(speechListeningImageView, 92, 200);
        }

        if (_isOtherRobotConnect) {
            _isOtherRobotControl = true;
            robotLeftControlView.show();
            robotRightControlView.show();
            touchControlLayout.setVisibility(View.VISIBLE);
            if (isUseSpeechFunction) {
                speechImageView.setVisibility(View.VISIBLE);
            }
        } else {
            _isOtherRobotControl = false;
            robotLeftControlView.hide();
            robotRightControlView.hide();
            touchControlLayout.setVisibility(View.GONE);
            if (isUseSpeechFunction) {
                speechImageView.setVisibility(View.GONE);
            }
        }

        String ossServerStr = IcelinkService.getInstance().buildOssServerWithServerArea(callingNotifyVo.getServerArea());
        String ossServerBucketStr = IcelinkService.getInstance().buildOssServerBucketWithServerArea(callingNotifyVo.getServerArea());
        ossService = new OssService(PHCallingEasemobActivity.this, ossServerStr, ossServerBucketStr);
        ossService.setOssImageInterFace(this);

        if (GetNetype(this) == 1) { // 无线网情况下，1s检测一次网络状况
            wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            wifiMessageTimer = new Timer();
            wifiMessageTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (wifiManager == null) {
                        return;
                    }
                    wifiInfo = wifiManager.getConnectionInfo();
                    int nwlevel = wifiInfo.getRssi();
                    int nwlevel2;
                    if (nwlevel <= 0 && nwlevel >= -50) {
                        nwlevel2 = 1;
                    } else if (nwlevel < -50 && nwlevel >= -70) {
                        nwlevel2 = 2;
                    } else if (nwlevel < -70 && nwlevel >= -80) {
                        nwlevel2 = 3;
                    } else {
                        nwlevel2 = 4;
                    }
                    if (nwlevel2 != lastNetWorkLeave) {
                        lastNetWorkLeave = nwlevel2;
                        sendNewMessageByKey("ns", String.valueOf(nwlevel2));
                    }
                }
            }, 500, 1000);
        }

        wifiImageTimerTask = new TimerTask() {
            @Override
            public void run() {
                // 更新UI的方法需要放到UI线程中执行
                PHCallingEasemobActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (wifiImageView.getVisibility() != View.VISIBLE) {
                            wifiImageView.setVisibility(View.VISIBLE);
                        } else {
                            wifiImageView.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
        };

        adjustLocalVideoInterfaceOrientation(currentDeviceDirection);

        setupChargeLayout();

        startCallingHeartbeat(callingNotifyVo.getCallingReqId());

    }
}
