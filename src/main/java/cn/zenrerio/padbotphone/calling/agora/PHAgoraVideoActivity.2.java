package cn.zenrerio.padbotphone.calling.agora;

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
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.zenrerio.padbotlib.constant.PadBotConstants;
import cn.zenrerio.padbotlib.constant.PadBotConstants.HEAD_USB_CHARGING;
import cn.zenrerio.padbotlib.constant.PadBotConstants.ROBOT_SPEED;
import cn.zenrerio.padbotlib.constant.PadBotConstants.VIDEO_LEVEL;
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
import cn.zenrerio.padbotlib.service.call.agora.RtcCallManager;
import cn.zenrerio.padbotlib.util.LocalUtils;
import cn.zenrerio.padbotlib.util.LogUtil;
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
import com.zenrerio.module.padbot.R;

import io.agora.rtc.RtcEngine;
import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import utils.DeviceUtils;

public class PHAgoraVideoActivity extends PHBaseCallActivity implements IOrientationActivity, PadBotApplication.IHandleInvalidLoginInterface, PadBotApplication.IHandleCallingHandleInterface, PadBotApplication.IHandleRobotNotifyInterface,
        SpeechRecognizeService.IHandleSpeechRecognizeInterface, OssService.IOssImageInterFace, OnPermissionCallback {

    private static final String[] MULTI_READ_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    public static PHAgoraVideoActivity instance;
    protected RelativeLayout rlOpposite;
    protected SurfaceView localSurface;
    protected SurfaceView oppositeSurface;
    private LinearLayout infraChargeLinearLayout;
    private RelativeLayout obstacleInfraLayout;
    private ImageView obstacleInfraImageView;
    private RelativeLayout robotChargeLayout;
    private ImageView robotFirstImageView;
    private ImageView robotThirdImageView;
    private ImageView robotSeatImageView;
    private ImageView chargeImageView;
    private ImageView notChargeImageView;
    private ImageView cartoonBalteryImageView;
    private Button beginChargeButton;
    private Button endChargeButton;
    private FrameLayout localVideoView;
    private LinearLayout powerLayout;
    private RelativeLayout powerChargeLayout;
    private ImageView powerChargeImageView;
    private TextView powerValueTextView;
    private ImageView powerImageView;
    private ImageView chargeButtonImageView;
    private RelativeLayout topControlLinearLayout;
    private ImageView disconnectImageView;
    private ImageView selectMoreImageView;
    private ImageView showPointImageView;
    private RelativeLayout logoView;
    private HeadPortraitImageView logoImageView;
    private ImageView logoBgImageView;
    private TextView logoNicknameLabel;
    private RelativeLayout smallLogoView;
    private HeadPortraitImageView smallLogoImageView;
    private LinearLayout smallChangeView;
    private LinearLayout smallCloseView;
    private RelativeLayout smallControlView;
    private ImageView videoDisabledImageView;
    private ImageView audioEnableImageView;
    private ImageView audioDisabledImageView;
    private RelativeLayout remoteView;
    private ImageView smallImageView;
    private LinearLayout localControlView;
    private Handler showPointImageViewHandler;
    private String currentUserName;
    private CallingNotifyVo callingNotifyVo;
    private Bitmap headPhoto;
    private Bitmap smallHeadPhoto;
    private TextView nicknameLabel;
    private OssService ossService;
    String currentDeviceDirection;
    String lastDeviceDirection;
    String remoteDeviceDirection;
    private long startTimeMillis;
    private boolean isLogoViewHidde;
    private boolean isNeedRemoteHidde;
    private boolean isNeedOperLocalCamera;
    private static boolean isChargeSearching;
    private static boolean isChargeing;
    private static boolean isChargeFinding;
    boolean isControlHidden;
    boolean _isSelfDisconnect;
    private RelativeLayout touchControlLayout;
    private RobotLeftControlView robotLeftControlView;
    private RobotRightControlView robotRightControlView;
    private RobotGestureControlView robotGestureControlView;
    private ImageView speechImageView;
    private RelativeLayout speechControlLayout;
    private ImageView speechListeningImageView;
    private ImageView speechInputImageView;
    private ImageView speechPointImageView;
    private Handler topControlHandler;
    private Handler unChargeHandler;
    private Handler chargeLayoutHandle;
    FrameLayout showImageFrameLayout;
    private ImageView saveImageView;
    private ImageView closeImageView;
    private String tempImagePath;
    private RelativeLayout settingLayout;
    private PHCallingConfigPopup configPopup;
    private Timer robotHeartBeatTimer;
    private Timer robotOrderExecuteTimer;
    private int lastLeftOrder;
    private int lastRightOrder;
    private int lastGestureOrder;
    private boolean isInTouchControl;
    private boolean isInSpeechControl;
    private boolean isSpeechControlEnable;
    private ImageView changeCameraImageView;
    private Timer surfaceCartoonTimer;
    private boolean isNeedAllHidden;
    private AnimationDrawable surfaceAnimation;
    private RelativeLayout surfaceRemoteLayout;
    private String _currentDeviceMode;
    private int _currentAppVersion;
    private String _otherDeviceMode;
    private int _otherAppVersion;
    private int _otherRobotVersion;
    private String _otherUsername;
    boolean _isRobotConnect;
    boolean _isRobotControl;
    boolean _isOtherRobotConnect;
    boolean _isOtherRobotControl;
    private Handler surfaceRemoteHandler;
    private Handler orientationHandler;
    private Sensor sensor;
    private SensorManager sm;
    private OrientationSensorListener listener;
    private RobotVo robotVo;
    private int lastNetWorkLeave;
    private boolean tempAutoCharge;
    private boolean tempAutoInfra;
    private String infraOrder;
    private ROBOT_SPEED tempRobotSpeed;
    private HEAD_USB_CHARGING tempUsbCharge;
    int layoutWidth;
    int layoutHeight;
    PadBotConstants.NETWORK_TYPE localNetWorkStatus;
    private TextView sendMessageContentTv;
    private boolean isReadPermission;
    private PermissionHelper permissionHelper;
    private boolean isUseSpeechFunction;
    private Handler uiHandler;

    @SuppressLint("WifiManagerLeak")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        startTimeMillis = System.currentTimeMillis();

        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.activity_calling_easemob);
        padbotApp.setHandleInvalidLoginInterface(this);

        permissionHelper = PermissionHelper.getInstance(this);
        isReadPermission = false;


        localVideoView = (FrameLayout) findViewById(R.id.anychat_local_video_layout);
        localVideoView.bringToFront();

        rlOpposite = (RelativeLayout) findViewById(R.id.icelink_container_layout);

        _currentDeviceMode = android.os.Build.MODEL;
        currentUserName = DataContainer.getDataContainer().getCurrentUsername();
        callingNotifyVo = getIntent().getParcelableExtra("callingRequest");
        robotVo = DataContainer.getDataContainer().getCurrentRobotVo();
        if (robotVo == null || StringUtils.isEmpty(robotVo.getRobotName())) {
            this._isRobotConnect = false;
            this._isRobotControl = false;
        } else {
            this._isRobotConnect = true;
            this._isRobotControl = true;
        }

        if (callingNotifyVo != null) {
            if (currentUserName.equals(callingNotifyVo.getInitiator())) {
                this._isOtherRobotConnect = "true".equals(callingNotifyVo.getReceiverRobotConnect()) || ("1").equals(callingNotifyVo.getReceiverRobotConnect()) ? true : false;
                this._otherAppVersion = callingNotifyVo.getReceiverAppVersion();
                this._otherRobotVersion = callingNotifyVo.getReceiverRobotVersion();
                this._otherUsername = callingNotifyVo.getReceiver();
                this._otherDeviceMode = callingNotifyVo.getReceiverDeviceType();
            } else {
                this._isOtherRobotConnect = "true".equals(callingNotifyVo.getInitiatorRobotConnect()) || ("1").equals(callingNotifyVo.getInitiatorRobotConnect()) ? true : false;
                this._otherAppVersion = callingNotifyVo.getInitiatorAppVersion();
                this._otherRobotVersion = callingNotifyVo.getInitiatorRobotVersion();
                this._otherUsername = callingNotifyVo.getInitiator();
                this._otherDeviceMode = callingNotifyVo.getInitiatorDeviceType();
            }
        }
        int localVideoLevelFromStore = CallingRequestService.getInstance().loadLocalVieoLevelWithUsername(this, currentUserName, this._otherUsername);
        if (localVideoLevelFromStore >= 10 || localVideoLevelFromStore < 0) {
            localVideoLevel = VIDEO_LEVEL.VIDEO_LEVEL_FLUENCY;
        } else {
            localVideoLevel = VIDEO_LEVEL.values()[localVideoLevelFromStore];
        }
        int remoteVideoLevelFromStore = CallingRequestService.getInstance().loadRemoteVideoLevelWithUsername(this, currentUserName, this._otherUsername);
        if (remoteVideoLevelFromStore >= 10 || remoteVideoLevelFromStore < 0) {
            remoteVideoLevel = VIDEO_LEVEL.VIDEO_LEVEL_FLUENCY;
        } else {
            remoteVideoLevel = VIDEO_LEVEL.values()[remoteVideoLevelFromStore];
        }

        this.isNeedSetVideoParameters = false;
        if (DeviceUtils.isIntegratedHeadDevice(_currentDeviceMode)) {
            isNeedSetVideoParameters = true;
        }

        this.isNeedShowVideoResolution = false;
        if (DeviceUtils.isIntegratedHeadDevice(_otherDeviceMode)) {
            this.isNeedShowVideoResolution = false;
        } else {
            this.isNeedShowVideoResolution = false;
        }

        try {

            uiHandler = new Handler();

            isInComingCall = getIntent().getBooleanExtra("isComingCall", false);

            easemobOtherUsername = getIntent().getStringExtra("username");


            oppositeSurface = RtcEngine.CreateRendererView(this);

            oppositeSurface.setId(View.generateViewId());

            rlOpposite.addView(oppositeSurface, 0);

            ViewGroup.LayoutParams parameters = oppositeSurface.getLayoutParams();
            parameters.width = -1;
            parameters.height = -1;
            oppositeSurface.setLayoutParams(parameters);


            localSurface = RtcEngine.CreateRendererView(this);

            localSurface.setId(View.generateViewId());

            localVideoView.addView(localSurface, 0);

            ViewGroup.LayoutParams parameters1 = localSurface.getLayoutParams();
            parameters1.width = -1;
            parameters1.height = -1;
            localSurface.setLayoutParams(parameters1);
            localSurface.setZOrderOnTop(true);
            localSurface.setZOrderMediaOverlay(true);

            // 设置local view的render mode
            RtcCallManager.getInstance().rtcEngine().setLocalRenderMode(1, 0);


            addCallStateListener();


            setupVideo(localSurface, oppositeSurface);

            RtcCallManager.getInstance().rtcEngine().startPreview();

            DeviceUtils.isModelP3();
            setVideoConfiguration();


            if (!isInComingCall) {
                new Handler().postDelayed(() -> {
                    handler.sendEmptyMessage(0);
                }, 2000);
            } else {
                new Handler().postDelayed(() -> {
                    handler.sendEmptyMessage(2);
                }, 3000);
            }
            handler.postDelayed(timeoutHangup, 30 * 1000);
            RtcCallManager.getInstance().registerRtmListener(rtmListener);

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
        powerChargeLayout = (RelativeLayout) findViewById(R.id.calling_anychat_power_charge_layout);
        setupFrameLayoutMargin(powerChargeLayout, 20, 20, 0, 0);
        wifiImageLayout = (RelativeLayout) findViewById(R.id.calling_anychat_wifi_layout);
        wifiImageView = (ImageView) findViewById(R.id.calling_anychat_wifi_imageview);
        wifiImageLayout.getBackground().setAlpha(204);
        wifiImageLayout.setVisibility(View.GONE);

        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        switch (rotation) {
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                if (screenWidth < screenHeight) {
                    isDefaultPortraitScreen = false;
                } else {
                    isDefaultPortraitScreen = true;
                }
                break;
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                if (screenWidth < screenHeight) {
                    isDefaultPortraitScreen = true;
                } else {
                    isDefaultPortraitScreen = false;
                }
                break;
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (instance != null) {

            instance = null;
        }

        instance = this;

        robotOrderExecuteTimer = new Timer();
        robotHeartBeatTimer = new Timer();
        if (orientationHandler == null) {
            orientationHandler = new ChangeOrientationHandler(this);
        }
        sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        listener = new OrientationSensorListener(orientationHandler);

        if (StringUtils.isEmpty(remoteDeviceDirection)) {

            remoteDeviceDirection = "1";
        }
        showPointImageView = (ImageView) findViewById(R.id.calling_anychat_show_point_image_view);
        showPointImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        if (showPointImageViewHandler != null) {

            showPointImageViewHandler = null;
        }
        showPointImageViewHandler = new Handler();
        showPointImageViewHandler.postDelayed(showPointImageViewRunnable, 3000);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            currentDeviceDirection = "4";
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            if (LocalUtils.isCurrentLanguageSimplifiedChinese()) {
                Glide.with(this).load(R.drawable.icon_operation_chart_landscape_zh).into(showPointImageView);
            } else {
                Glide.with(this).load(R.drawable.icon_operation_chart_landscape_en).into(showPointImageView);
            }
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            currentDeviceDirection = "1";
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (LocalUtils.isCurrentLanguageSimplifiedChinese()) {
                Glide.with(this).load(R.drawable.icon_operation_chart_portrait_zh).into(showPointImageView);
            } else {
                Glide.with(this).load(R.drawable.icon_operation_chart_portrait_en).into(showPointImageView);
            }
        }

        if ("U27GT-SD".equals(_currentDeviceMode)) {
            currentDeviceDirection = "2";
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        lastDeviceDirection = currentDeviceDirection;


        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Display display = getWindowManager().getDefaultDisplay();
            layoutWidth = display.getWidth();
            layoutHeight = display.getHeight();
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Display display = getWindowManager().getDefaultDisplay();
            layoutWidth = display.getWidth();
            layoutHeight = display.getHeight();
        }

        String APP_TYPE = PadBotPhoneConstants.APP_TYPE;
        String APP_VERSION = PadBotPhoneConstants.APP_VERSION;
        if (StringUtils.isNotEmpty(APP_VERSION)) {
            String[] versionArray = APP_VERSION.split("\\.");
            APP_VERSION = "0";
            for (int i = 0; i < versionArray.length; i++) {
                if (versionArray[i].length() <= 1) {
                    APP_VERSION += "0" + versionArray[i];
                } else {
                    APP_VERSION += versionArray[i];
                }
            }
            if (StringUtils.isNotEmpty(APP_VERSION)) {
                _currentAppVersion = Integer.valueOf(APP_VERSION);
            }
        }
        localNetWorkStatus = ReachabilityService.getInstance().getNetworkTypeForStatusBar(getBaseContext());


        surfaceRemoteLayout = (RelativeLayout) findViewById(R.id.surface_remote_layout);
        changeCameraImageView = (ImageView) findViewById(R.id.surface_change_camera_image_view);
        surfaceRemoteLayout.bringToFront();
        showPointImageView.bringToFront();
        setupTextViewFontSize(R.id.surface_change_camera_textView, 14);


        topControlLinearLayout = (RelativeLayout) findViewById(R.id.calling_anychat_top_control_frame_layout);
        topControlLinearLayout.getBackground().setAlpha(200);
        showImageFrameLayout = (FrameLayout) findViewById(R.id.calling_anychat_show_image_frame_layout);
        showImageFrameLayout.setVisibility(View.GONE);

        disconnectImageView = (ImageView) findViewById(R.id.calling_disconnect_image_view);
        setupRelativeLayoutParams(disconnectImageView, 40, 72);
        setupRelativeLayoutMargin(disconnectImageView, 0, 0, 30, 0);


        selectMoreImageView = (ImageView) findViewById(R.id.anychat_more_select_image_view);
        setupRelativeLayoutMargin(selectMoreImageView, 30, 0, 0, 0);

        topControlLinearLayout.setVisibility(View.INVISIBLE);
        nicknameLabel = (TextView) findViewById(R.id.calling_anchat_nickname_label);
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
                setupFrameLayoutParams(localSurface.getId(), 1, 1);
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
            public void sendOrder(int leftOrder) {
                if (lastLeftOrder != leftOrder) {

                    sendOrderToRobot(leftOrder, lastRightOrder);
                    lastLeftOrder = leftOrder;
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
            public void sendOrder(int rightOrder) {
                if (lastRightOrder != rightOrder) {

                    sendOrderToRobot(lastLeftOrder, rightOrder);
                    lastRightOrder = rightOrder;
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
        Display display = getWindowManager().getDefaultDisplay();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(layoutWidth, layoutHeight);
        layoutParams.topMargin = topControlLinearLayout.getLayoutParams().height;
        layoutParams.height = display.getHeight() - topControlLinearLayout.getLayoutParams().height;
        robotGestureControlView.setLayoutParams(layoutParams);
        robotGestureControlView.setAlpha((float) 0.2);
        robotGestureControlView.setBackgroundColor(Color.TRANSPARENT);
        robotGestureControlView.setIsAllowCtrl(true);
        robotGestureControlView.setRobotGestureControlListener(new RobotGestureControlView.RobotGestureControlListener() {

            @Override
            public void sendGestureOrder(int sendGestureOrder) {
                if (lastGestureOrder != sendGestureOrder) {

                    gestureRecognizerOrder(sendGestureOrder);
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
            tempRobotSpeed = ROBOT_SPEED.values()[robotConfigVo.getRobotSpeedType()];
            tempUsbCharge = HEAD_USB_CHARGING.values()[robotConfigVo.getUsbChargingType()];
            if (tempAutoInfra) {

                infraOrder = "Y";
            } else {

                infraOrder = "Z";
            }
        } else {

            infraOrder = "Z";
        }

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
            	LogUtil.d("RtcTAG","点击挂断通话");
                disconnectVideoCalling();
            }
        });
        saveImageView = (ImageView) findViewById(R.id.calling_anychat_save_image_view);
        closeImageView = (ImageView) findViewById(R.id.calling_anychat_close_image_view);
        setupImageLinearLayoutParams(R.id.calling_anychat_save_image_view, R.drawable.icon_showpicer_control_save);
        setupImageLinearLayoutParams(R.id.calling_anychat_close_image_view, R.drawable.icon_showpicer_control_close);
        setupLinearLayoutMargin(R.id.calling_anychat_save_image_view, 45, 20, 45, 20);
        setupLinearLayoutMargin(R.id.calling_anychat_close_image_view, 45, 20, 45, 20);
        saveImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                File file = new File(tempImagePath);
                if (file.exists()) {

                    if (saveFileImage(file)) {

                        ToastUtils.show(PHAgoraVideoActivity.this, R.string.calling_anychat_messsage_save_picture_successfully);
                        sendNewMessageByKey("ic", "1");
                        file.delete();

                        showControl();
                        showImageFrameLayout.setVisibility(View.GONE);
                        robotGestureControlView.setIsAllowCtrl(true);
                        robotGestureControlView.setIsAllowSwipe(true);
                        adjustLocalVideoInterfaceOrientation(lastDeviceDirection);
                    } else {

                        ToastUtils.show(PHAgoraVideoActivity.this, R.string.calling_anychat_messsage_save_picture_failed);
                    }
                } else {

                    ToastUtils.show(PHAgoraVideoActivity.this, R.string.calling_anychat_messsage_save_picture_failed);
                }
            }
        });

        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(tempImagePath);
                if (file.exists()) {

                    file.delete();
                }
                showControl();
                showImageFrameLayout.setVisibility(View.GONE);
                robotGestureControlView.setIsAllowCtrl(true);
                robotGestureControlView.setIsAllowSwipe(true);
                adjustLocalVideoInterfaceOrientation(lastDeviceDirection);
                sendNewMessageByKey("ic", "1");
            }
        });

        settingLayout = (RelativeLayout) findViewById(R.id.anychat_setting_menu_layout);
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
        if (surfaceAnimation != null && !surfaceAnimation.isRunning()) {
            surfaceAnimation.start();
        }
        if (surfaceCartoonTimer != null) {

            surfaceCartoonTimer.cancel();
            surfaceCartoonTimer = null;
        }
        surfaceCartoonTimer = new Timer();
        surfaceCartoonTimer.schedule(surfaceCartoonTask, 1, 1000);

        setupRelativeLayoutParams(R.id.anychat_setting_picture_layout, 96, 0);
        setupRelativeLayoutParams(R.id.anychat_setting_config_layout, 96, 0);
        setupRelativeLayoutParams(R.id.anychat_setting_help_layout, 96, 0);
        setupRelativeLayoutParams(R.id.anychat_setting_video_change_layout, 96, 0);

        setupRelativeLayoutParams(R.id.anychat_setting_picture_imageview, 38, 38);
        setupRelativeLayoutParams(R.id.anychat_setting_config_imageview, 38, 38);
        setupRelativeLayoutParams(R.id.anychat_setting_help_imageview, 38, 38);
        setupRelativeLayoutParams(R.id.anychat_setting_video_change_imageview, 38, 38);

        setupRelativeLayoutMargin(R.id.anychat_setting_picture_imageview, 20, 0, 10, 0);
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
            @Override
            public void onClick(View v) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    isReadPermission = true;
                    permissionHelper.setForceAccepting(false).request(MULTI_READ_PERMISSIONS);

                } else {

                    hideSettingView();
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setClass(PHAgoraVideoActivity.this, SelectPhotoActivity.class);
                    startActivityForResult(intent, 1);
                }
            }
        });

        configLayout.setOnClickListener(new View.OnClickListener() {

            @Override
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
                setupFrameLayoutParams(localSurface.getId(), 1, 1);
                configPopup = new PHCallingConfigPopup(PHAgoraVideoActivity.this, _otherRobotVersion, remoteVideoLevel, tempRobotSpeed, tempAutoInfra, tempUsbCharge,
                        tempAutoCharge, _otherDeviceMode, isNeedShowVideoResolution);
                configPopup.setCallingConfigPopupListener(new PHCallingConfigPopup.CallingConfigPopupListener() {


                    @Override
                    public void clickBackButton() {
                        topControlLinearLayout.setVisibility(View.INVISIBLE);
                        showControl();
                        adjustLocalVideoInterfaceOrientation(currentDeviceDirection);
                    }

                    @Override
                    public void definitionValueChange(VIDEO_LEVEL videoLevel) {
                        if (!judgeIsAfterVersion10510() && videoLevel == VIDEO_LEVEL.VIDEO_LEVEL_BETTER) {

                            videoLevel = VIDEO_LEVEL.VIDEO_LEVEL_HIGH;
                        }
                        remoteVideoLevel = videoLevel;
                        CallingRequestService.getInstance().saveRemoteVideoLevelWithUsername(PHAgoraVideoActivity.this, currentUserName, _otherUsername, remoteVideoLevel.ordinal());
                        sendNewMessageByKey("r", remoteVideoLevel.ordinal());
                    }

                    @Override
                    public void robotSpeedValueChange(ROBOT_SPEED robotSpeed) {

                        tempRobotSpeed = robotSpeed;
                        sendNewMessageByKey("s", robotSpeed.ordinal());
                    }

                    @Override
                    public void autoEludeValueChange(boolean autoEludeValue) {

                        tempAutoInfra = autoEludeValue;
                        if (!tempAutoInfra) {
                            obstacleInfraLayout.setVisibility(View.GONE);
                        }

                        sendNewMessageByKey("a", autoEludeValue);
                        adjustLocalVideoInterfaceOrientation(lastDeviceDirection);
                    }

                    @Override
                    public void usbChargeValueChange(HEAD_USB_CHARGING usbCharge) {

                        tempUsbCharge = usbCharge;
                        sendNewMessageByKey("h", usbCharge.ordinal());
                    }

                    @Override
                    public void autoChargeValueChange(boolean autoChargeValue) {

                        tempAutoCharge = autoChargeValue;
                        sendNewMessageByKey("rc", autoChargeValue);
                    }
                });
                configPopup.showAtLocation(selectMoreImageView, Gravity.CENTER, 0, 0);
            }
        });

        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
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
            @Override
            public void onClick(View v) {
                surfaceRemoteLayout.setVisibility(View.VISIBLE);
                if (surfaceAnimation == null) {
                    surfaceAnimation = (AnimationDrawable) changeCameraImageView.getDrawable();
                }
                if (surfaceAnimation != null && !surfaceAnimation.isRunning()) {
                    surfaceAnimation.start();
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

        chargeButtonImageView = (ImageView) findViewById(R.id.calling_anychat_charge);
        chargeButtonImageView.setVisibility(View.GONE);
        chargeButtonImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                chargeButtonImageView.setVisibility(View.GONE);
                if (_otherRobotVersion < 1900 || _otherRobotVersion > 1999) {
                    robotChargeLayout.setVisibility(View.VISIBLE);
                }

                chargeVisibility();
                if (unChargeHandler != null) {

                    unChargeHandler.removeCallbacks(unChargeRunable);
                    unChargeHandler = null;
                }
                unChargeHandler = new Handler();
                unChargeHandler.postDelayed(unChargeRunable, 10000);
                setupChargeLayout();

            }
        });
        infraChargeLinearLayout = (LinearLayout) findViewById(R.id.alling_anychat_infra_charge_linear_layout);
        obstacleInfraLayout = (RelativeLayout) findViewById(R.id.calling_anychat_obstacle_infra_relative_layout);
        obstacleInfraLayout.getBackground().setAlpha(204);
        obstacleInfraImageView = (ImageView) findViewById(R.id.calling_anychat_obstacle_infra_image_view);
        obstacleInfraLayout.setVisibility(View.GONE);

        robotChargeLayout = (RelativeLayout) findViewById(R.id.calling_anychat_charge_relative_layout);
        robotChargeLayout.getBackground().setAlpha(204);
        robotChargeLayout.setVisibility(View.INVISIBLE);
        robotFirstImageView = (ImageView) findViewById(R.id.calling_anychat_robot_charge_1_image_view);
        robotThirdImageView = (ImageView) findViewById(R.id.calling_anychat_robot_charge_3_image_view);
        robotSeatImageView = (ImageView) findViewById(R.id.calling_anychat_robot_charging_seat_image_view);
        chargeImageView = (ImageView) findViewById(R.id.calling_anychat_robot_auto_charge_image_view);
        notChargeImageView = (ImageView) findViewById(R.id.calling_anychat_robot_auto_charge_not_in_image_view);
        cartoonBalteryImageView = (ImageView) findViewById(R.id.calling_anychat_charge_battery_image_view);
        beginChargeButton = (Button) findViewById(R.id.calling_anychat_begin_charge_button);
        endChargeButton = (Button) findViewById(R.id.calling_anychat_end_charge_button);

        robotFirstImageView.setVisibility(View.INVISIBLE);
        robotThirdImageView.setVisibility(View.INVISIBLE);
        beginChargeButton.setVisibility(View.VISIBLE);
        endChargeButton.setVisibility(View.INVISIBLE);
        beginChargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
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
            @Override
            public void onClick(View v) {

                isChargeSearching = false;
                endChargeButton.setVisibility(View.INVISIBLE);
                beginChargeButton.setVisibility(View.VISIBLE);
                stopChargingAnimation();
                stopSearchChargeAnimation();
                String chargeValue = ">";

                if (isChargeing) {

                    isChargeing = false;
                    chargeValue = "%";
                }
                if (isChargeFinding) {

                    chargeVisibility();
                } else {

                    if (unChargeHandler != null) {

                        unChargeHandler.removeCallbacks(unChargeRunable);
                        unChargeHandler = null;
                    }
                    unChargeHandler = new Handler();
                    unChargeHandler.postDelayed(unChargeRunable, 10000);
                }
                sendNewMessageByKey("b", chargeValue);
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
                if (1 == msg.what) {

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
                } else if (2 == msg.what) {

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
                } else if (3 == msg.what) {

                    isChargeSearching = true;
                    isChargeing = false;
                    beginChargeButton.setVisibility(View.INVISIBLE);
                    endChargeButton.setVisibility(View.VISIBLE);
                    robotFirstImageView.setVisibility(View.INVISIBLE);
                    chargeImageView.setVisibility(View.INVISIBLE);
                    notChargeImageView.setVisibility(View.INVISIBLE);
                    stopChargingAnimation();
                    startSearchChargeAnimation();
                } else {


                    isChargeSearching = false;
                    isChargeing = false;
                    isChargeFinding = false;
                    if (unChargeHandler != null) {

                        unChargeHandler.removeCallbacks(unChargeRunable);
                        unChargeHandler = null;
                    }
                    unChargeHandler = new Handler();
                    unChargeHandler.postDelayed(unChargeRunable, 10000);
                    beginChargeButton.setVisibility(View.VISIBLE);
                    endChargeButton.setVisibility(View.INVISIBLE);
                    stopChargingAnimation();
                    stopSearchChargeAnimation();
                }
                if (!isChargeing && !isChargeSearching) {
                    if (!tempAutoInfra) {
                        obstacleInfraLayout.setVisibility(View.GONE);
                    }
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


        powerImageView = (ImageView) findViewById(R.id.calling_anychat_power_imageview);
        setupRelativeLayoutParams(R.id.calling_anychat_power_imageview, 30, 53);
        setupRelativeLayoutParams(R.id.calling_anychat_power_charging_imageview, 14, 9);
        powerChargeImageView = (ImageView) findViewById(R.id.calling_anychat_power_charging_imageview);
        powerValueTextView = (TextView) findViewById(R.id.calling_anychat_power_value_textview);
        setupLinearLayoutMargin(R.id.calling_anychat_power_value_textview, 5, 10, 10, 10);
        setupTextViewFontSize(powerValueTextView, 12);
        powerChargeImageView.setVisibility(View.INVISIBLE);

        logoView = (RelativeLayout) findViewById(R.id.anychat_logo_layout);
        logoView.setVisibility(View.GONE);
        logoImageView = (HeadPortraitImageView) findViewById(R.id.anychat_logo_image_view);
        logoBgImageView = (ImageView) findViewById(R.id.anychat_logo_bg_image_view);
        logoNicknameLabel = (TextView) findViewById(R.id.anychat_logo_nickname_label);
        setupTextViewFontSize(R.id.anychat_logo_nickname_label, 16);
        setupRelativeLayoutMargin(R.id.anychat_logo_nickname_label, 0, 30, 0, 0);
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
        LinearLayout localVideoControlLayout = (LinearLayout) findViewById(R.id.anychat_local_control_video_layout);
        LinearLayout localAudioControlLayout = (LinearLayout) findViewById(R.id.anychat_local_control_audio_layout);

        videoEnableImageView = (ImageView) findViewById(R.id.anychat_video_enable_image_view);
        videoDisabledImageView = (ImageView) findViewById(R.id.anychat_video_disabled_image_view);
        audioEnableImageView = (ImageView) findViewById(R.id.anychat_audio_enable_image_view);
        audioDisabledImageView = (ImageView) findViewById(R.id.anychat_audio_disabled_image_view);

        smallLogoView.setVisibility(View.GONE);
        videoDisabledImageView.setVisibility(View.GONE);
        remoteView = (RelativeLayout) findViewById(R.id.anychat_remote_layout);
        smallImageView = (ImageView) findViewById(R.id.anychat_small_image_view);
        smallControlView = (RelativeLayout) findViewById(R.id.anychat_small_control_layout);
        smallChangeView = (LinearLayout) findViewById(R.id.anychat_small_change_layout);
        smallCloseView = (LinearLayout) findViewById(R.id.anychat_small_close_layout);
        remoteView.bringToFront();
        remoteView.setVisibility(View.GONE);
        smallControlView.bringToFront();
        smallControlView.setVisibility(View.VISIBLE);

        headPhoto = PictureService.getInstance().getLarge2xHeadPhotoFromLocal(this, _otherUsername);
        if (headPhoto == null) {

            headPhoto = (BitmapFactory.decodeResource(getResources(), R.drawable.logo_default));
        }
        logoImageView.setLogoImage(headPhoto);
        smallHeadPhoto = PictureService.getInstance().getMiddle2xHeadPhotoFromLocal(this, currentUserName);
        if (smallHeadPhoto == null) {

            smallHeadPhoto = (BitmapFactory.decodeResource(getResources(), R.drawable.logo_default));
        }
        smallLogoImageView.setLogoImage(smallHeadPhoto);

        localVideoControlLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int cameraState = 0;
                if (videoEnableImageView.getVisibility() != View.VISIBLE) {
                    cameraState = 2;

                    RtcCallManager.getInstance().rtcEngine().muteLocalVideoStream(false);


                    videoEnableImageView.setVisibility(View.VISIBLE);
                    videoDisabledImageView.setVisibility(View.GONE);
                    isNeedOperLocalCamera = true;
                    lastDeviceDirection = currentDeviceDirection;
                    localVideoView.setVisibility(View.VISIBLE);
                    remoteView.setVisibility(View.GONE);
                    sendNewMessageByKey("d", lastDeviceDirection);
                } else if (videoDisabledImageView.getVisibility() != View.VISIBLE) {

                    RtcCallManager.getInstance().rtcEngine().muteLocalVideoStream(true);

                    videoEnableImageView.setVisibility(View.GONE);
                    videoDisabledImageView.setVisibility(View.VISIBLE);
                    isNeedOperLocalCamera = false;
                    cameraState = 1;
                }
                CallingRequestService.getInstance().saveLocalCameraStateWithUsername(PHAgoraVideoActivity.this, currentUserName, _otherUsername, cameraState);
                sendNewMessageByKey("cs", String.valueOf(cameraState));
                adjustLocalVideoInterfaceOrientation(currentDeviceDirection);
            }
        });
        localAudioControlLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (audioEnableImageView.getVisibility() != View.VISIBLE) {

                    RtcCallManager.getInstance().rtcEngine().muteLocalAudioStream(false);

                    audioEnableImageView.setVisibility(View.VISIBLE);
                    audioDisabledImageView.setVisibility(View.GONE);
                } else if (audioDisabledImageView.getVisibility() != View.VISIBLE) {

                    RtcCallManager.getInstance().rtcEngine().muteLocalAudioStream(true);

                    audioEnableImageView.setVisibility(View.GONE);
                    audioDisabledImageView.setVisibility(View.VISIBLE);
                }
            }
        });
        smallChangeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                isNeedRemoteHidde = false;
                hideSettingView();
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setClass(PHAgoraVideoActivity.this, SelectPhotoActivity.class);
                startActivityForResult(intent, 1);
            }
        });
        smallCloseView.setOnClickListener(new View.OnClickListener() {

            @Override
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
        Integer cameraState = 2;
        if (_isOtherRobotConnect) {

            isLogoViewHidde = true;
        }
        else if (cameraState == 2) {

            isLogoViewHidde = true;
        } else {

            topControlLinearLayout.setVisibility(View.GONE);
            isControlHidden = true;
            isLogoViewHidde = false;
        }
        isUseSpeechFunction = false;
        touchControlLayout = (RelativeLayout) findViewById(R.id.calling_anychat_touch_control_layout);
        if (isUseSpeechFunction) {
            speechImageView = (ImageView) findViewById(R.id.calling_anychat_speech);
            speechImageView.setVisibility(View.GONE);
            setupRelativeLayoutMargin(speechImageView, 10, 0, 0, 0);
            setupRelativeLayoutParams(speechImageView, 50, 50);
            speechImageView.setOnClickListener(new View.OnClickListener() {

                @Override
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
            speechControlLayout = (RelativeLayout) findViewById(R.id.calling_anychat_speech_control_layout);
            setupLinearLayoutParams(speechControlLayout, 280, 0);
            setupViewPadding(speechControlLayout, 0, 0, 0, 40);
            speechControlLayout.setVisibility(View.GONE);
            speechInputImageView = (ImageView) findViewById(R.id.calling_anychat_speech_input_imageview);
            setupRelativeLayoutParams(speechInputImageView, 150, 150);
            setupRelativeLayoutMargin(speechInputImageView, 0, 10, 0, 0);
            speechInputImageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

                        beginSpeechInput();
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {

                        finishSpeechInput();
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

                    }
                    return true;
                }
            });
            speechPointImageView = (ImageView) findViewById(R.id.calling_anychat_speech_point_image_view);
            setupFrameLayoutParams(speechPointImageView, 400, 400);
            setupFrameLayoutMargin(speechPointImageView, 10, 0, 0, 0);
            speechListeningImageView = (ImageView) findViewById(R.id.calling_anychat_speech_listening_image_view);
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

        String endpoint = IcelinkService.getInstance().buildOssServerWithServerArea(callingNotifyVo.getServerArea());
        String bucket = IcelinkService.getInstance().buildOssServerBucketWithServerArea(callingNotifyVo.getServerArea());
        ossService = new OssService(this, endpoint, bucket);
        ossService.setOssImageInterFace(this);

        //检查wifi类型
        if (GetNetype(this) == 1) {

            wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            wifiMessageTimer = new Timer();
            wifiMessageTimer.scheduleAtFixedRate(new TimerTask() {

                @Override
                public void run() {

                    if (wifiManager == null) {

                        return;
                    }
                    wifiInfo = wifiManager.getConnectionInfo();
                    //获取RSSI
                    int rssi = wifiInfo.getRssi();
                    //接收信号1到4 ，是信号灯从最多到最少 1是满格 4是最少
                    int netWorkLeave = 4;

                    if (rssi <= 0 && rssi >= -50) {

                        netWorkLeave = 1;
                    } else if (rssi < -50 && rssi >= -70) {

                        netWorkLeave = 2;
                    } else if (rssi < -70 && rssi >= -80) {

                        netWorkLeave = 3;
                    } else {

                        netWorkLeave = 4;
                    }
                    if (netWorkLeave != lastNetWorkLeave) {

                        lastNetWorkLeave = netWorkLeave;
                        sendNewMessageByKey("ns", String.valueOf(netWorkLeave));
                    }
                }
            }, 500, 1000);
        }

        wifiImageTimerTask = new TimerTask() {

            @Override
            public void run() {

                runOnUiThread(new Runnable() {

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
        //启动心跳线程
        startCallingHeartbeat(callingNotifyVo.getCallingReqId());
    }


}
