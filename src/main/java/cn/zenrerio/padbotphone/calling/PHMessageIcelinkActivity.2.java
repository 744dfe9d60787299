package cn.zenrerio.padbotphone.calling;
import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import cn.zenrerio.padbotlib.common.UnitConversion;
import cn.zenrerio.padbotlib.constant.PadBotConstants;
import cn.zenrerio.padbotlib.domain.CallingNotifyVo;
import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.RobotConfigVo;
import cn.zenrerio.padbotlib.domain.RobotVo;
import cn.zenrerio.padbotlib.icelink.IcelinkService;
import cn.zenrerio.padbotlib.icelink.PBIcelinkView;
import cn.zenrerio.padbotlib.oss.OssService;
import cn.zenrerio.padbotlib.photo.util.ImageUtils;
import cn.zenrerio.padbotlib.service.CallingRequestService;
import cn.zenrerio.padbotlib.service.ReachabilityService;
import cn.zenrerio.padbotlib.util.LocalUtils;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotlib.util.ToastUtils;
import cn.zenrerio.padbotphone.androidservice.SpeechRecognizeService;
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
import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import webrtc.App;

public class PHMessageIcelinkActivity extends PHBaseIcelinkActivity implements
        PadBotApplication.IHandleInvalidLoginInterface,
        PadBotApplication.IHandleCallingHandleInterface,
        PadBotApplication.IHandleRobotNotifyInterface,
        SpeechRecognizeService.IHandleSpeechRecognizeInterface,
        App.FMIcelinkDataInterface, App.FMIcelinkConferenceInterface, OssService.IOssImageInterFace,
        OnPermissionCallback, PHBaseIcelinkActivity.OnSoftKeyboardStateChangedListener {
    public static PHMessageIcelinkActivity instance;

    /**
     * 应用版本
     */
    private int _currentAppVersion;
    /**
     * 当前设备型号
     */
    String _currentDeviceType;
    /**
     * 当前设备当前方向
     */
    String currentDeviceDirection;
    String lastDeviceDirection;
    /**
     * 对方设备型号
     */
    String _remoteDeviceType;
    /**
     * 对方设备当前方向
     */
    String remoteDeviceDirection;
    /**
     * 上一次执行的左侧指令
     */
    private int lastLeftOrder;
    /**
     * 上一次执行的右侧指令
     */
    private int lastRightOrder;
    /**
     * 上一次执行的体感指令
     */
    private int lastGestureOrder;

    /**
     * 通话对方的用户名
     */
    private String _otherUsername;
    private String _otherDeviceMode;
    private String currentUserName;
    private RobotVo robotVo;
    private long startTimeMillis;
    /**
     * 当前手机上的RTC容器
     */
    private FrameLayout containerLayout;

    private static PBIcelinkView icelinkView;
    private static RelativeLayout icelinkContainer;
    private RelativeLayout icelinkLayout;

    private LinearLayout infraChargeLinearLayout;
    private LinearLayout powerLayout;
    private RelativeLayout powerChargeLayout;
    /** wifi图片 布局*/
    private RelativeLayout wifiImageLayout;
    /** wifi图片 判断用户网络状态*/
    private ImageView wifiImageView;
    private ImageView powerChargeImageView;
    private TextView powerValueTextView;
    private TimerTask wifiImageTimerTask;
    private static boolean isChargeSearching;
    private static boolean isChargeing;
    private static boolean isChargeFinding;
    private Timer surfaceCartoonTimer;
    /** 正常情况下 layout背景的长和宽 */
    int layoutWidth;
    int layoutHeight;
    /** 控制层是否隐藏 */
    boolean isControlHidden;

    /** 通知对象 */
    private CallingNotifyVo callingNotifyVo;

    private PermissionHelper permissionHelper;
    private static final String[] MULTI_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE};
    private Button beginChargeButton, endChargeButton;
    private LinearLayout robotControlLayout;
    private RobotLeftControlView robotLeftControlView;
    private RobotRightControlView robotRightControlView;
    private ImageView cartoonBalteryImageView;
    private ImageView selectMoreImageView;
    private AnimationDrawable surfaceAnimation;
    private boolean tempAutoInfra;
    private PadBotConstants.HEAD_USB_CHARGING tempUsbCharge;
    private boolean tempAutoCharge;
    private PadBotConstants.ROBOT_SPEED tempRobotSpeed;
    private TextView nicknameLabel;
    private Timer robotHeartBeatTimer;
    private Timer robotOrderExecuteTimer;
    boolean _isRobotConnect;
    boolean _isOtherRobotConnect;
    boolean _isRobotControl;
    private App app;
    private boolean isNeedRemoteHidde;
    private boolean isNeedAllHidden;

    private AudioManager audioManager;
    private int volumeMaxValue ;
    private VolumeReceiver volumeReceiver;
    private int lastVolumeValue;
    private SeekBar volumeSeekBar;


    PadBotConstants.VIDEO_LEVEL remoteVideoLevel = PadBotConstants.VIDEO_LEVEL.VIDEO_LEVEL_FLUENCY;
    private ImageView changeCameraImageView;
    private OssService ossService;
    private ImageView saveImageView;
    private ImageView closeImageView;
    private ImageView disconnectImageView;
    private Handler topControlHandler;
    private Handler chargeLayoutHandle;
    private Handler surfaceRemoteHandler;
    private String tempImagePath;
    private ImageView chargeButtonImageView;
    private boolean isUseSpeechFunction;
    private ImageView speechImageView;
    private RelativeLayout speechControlLayout;
    private ImageView speechInputImageView;
    private RelativeLayout touchControlLayout;
    PadBotConstants.NETWORK_TYPE localNetWorkStatus;
    private ImageView speechPointImageView;
    private ImageView speechListeningImageView;
    private Handler showPointImageViewHandler;
    private ImageView showPointImageView;
    private FrameLayout showImageFrameLayout;
    private String infraOrder;
    private LinearLayout smallCloseView;
    private RelativeLayout remoteView;
    private ImageView smallImageView;
    private RelativeLayout smallControlView;
    private LinearLayout smallChangeView;
    private int _otherRobotVersion;
    private RelativeLayout settingLayout;
    /** app是否主动掉的线 */
    boolean _isSelfDisconnect;
    private int _otherAppVersion;
    private RelativeLayout obstacleInfraLayout;
    private ImageView obstacleInfraImageView;
    private RelativeLayout robotChargeLayout;
    private ImageView robotFirstImageView;
    private ImageView robotThirdImageView;
    private ImageView robotSeatImageView;
    private ImageView chargeImageView;
    private ImageView notChargeImageView;
    private ImageView powerImageView;
    boolean _isOtherRobotControl;
    private boolean isInTouchControl;
    private boolean isInSpeechControl;
    private boolean isSpeechControlEnable;

    private QuickSnippetsPopupWindow quickSnippetsPopupWindow;
    private RelativeLayout topControlLinearLayout;
    private FrameLayout localVideoLayout;
    private RelativeLayout surfaceRemoteLayout;
    private PHCallingConfigPopup configPopup;
    private ImageButton quickSnippetsButton;
    private EditText messageEditText;
    private ImageButton sendButton;
    private RelativeLayout chatLayout;
    private Handler unChargeHandler;
    private RobotGestureControlView robotGestureControlView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        startTimeMillis = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_calling_message_icelink);
        containerLayout = (FrameLayout) this.findViewById(R.id.container_layout);
        padbotApp.setHandleInvalidLoginInterface(this);
        permissionHelper = PermissionHelper.getInstance(this);    //动态权限
        isChargeSearching = false;
        isChargeing = false;
        isChargeFinding = false;
        isControlHidden = false;
        _isSelfDisconnect = false;
        isNeedRemoteHidde = true;
        infraChargeLinearLayout = (LinearLayout) this.findViewById(R.id.alling_anychat_infra_charge_linear_layout);
        powerLayout = (LinearLayout) this.findViewById(R.id.calling_anychat_power_layout);
        powerChargeLayout = (RelativeLayout) this.findViewById(R.id.calling_anychat_power_charge_layout);
        setupFrameLayoutMargin(powerChargeLayout, 20, 20, 0, 0);

        wifiImageLayout = (RelativeLayout)this.findViewById(R.id.calling_anychat_wifi_layout);
        wifiImageView = (ImageView)this.findViewById(R.id.calling_anychat_wifi_imageview);

        wifiImageLayout.getBackground().setAlpha(204);
        wifiImageLayout.setVisibility(View.GONE);
        _currentDeviceType = Build.MODEL;

        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            if (width < height) {
                isDefaultPortraitScreen = true;
            } else {
                isDefaultPortraitScreen = false;
            }
        } else {
            if (width < height) {
                isDefaultPortraitScreen = false;
            } else {
                isDefaultPortraitScreen = true;
            }
        }

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (instance != null) {
            instance = null;
        }
        instance = this;

        robotOrderExecuteTimer = new Timer();
        robotHeartBeatTimer = new Timer();
        if (StringUtils.isEmpty(remoteDeviceDirection)) {
            remoteDeviceDirection = "1";
        }

        //初始化操作说明图
        showPointImageView = (ImageView) findViewById(R.id.calling_anychat_show_point_image_view);
        showPointImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        if (showPointImageViewHandler != null) {
            showPointImageViewHandler = null;
        }
        showPointImageViewHandler = new Handler();
        showPointImageViewHandler.postDelayed(showPointImageViewRunnable, 3000);
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            currentDeviceDirection = "4";
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            if (LocalUtils.isCurrentLanguageSimplifiedChinese()) {
                Glide.with(this).load(R.drawable.icon_operation_chart_landscape_zh).into(showPointImageView);
            } else {
                Glide.with(this).load(R.drawable.icon_operation_chart_landscape_en).into(showPointImageView);
            }
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            currentDeviceDirection = "1";
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (LocalUtils.isCurrentLanguageSimplifiedChinese()) {
                Glide.with(this).load(R.drawable.icon_operation_chart_portrait_zh).into(showPointImageView);
            } else {
                Glide.with(this).load(R.drawable.icon_operation_chart_portrait_en).into(showPointImageView);
            }
        }
        if (_currentDeviceType.equals("U27GT-SD")) {
            currentDeviceDirection = "2";
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        lastDeviceDirection = currentDeviceDirection;

        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Display display = this.getWindowManager().getDefaultDisplay();
            layoutWidth = display.getWidth();
            layoutHeight = display.getHeight();
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Display display = this.getWindowManager().getDefaultDisplay();
            layoutWidth = display.getWidth();
            layoutHeight = display.getHeight();
        }

        currentUserName = DataContainer.getDataContainer().getCurrentUsername();
        //获取自身连接机器人的状态
        robotVo = DataContainer.getDataContainer().getCurrentRobotVo();
        if (robotVo != null && StringUtils.isNotEmpty(robotVo.getRobotName())) {
            _isRobotConnect = true;
            _isRobotControl = true;
        } else {
            _isRobotConnect = false;
            _isRobotControl = false;
        }

        callingNotifyVo = (CallingNotifyVo) getIntent().getParcelableExtra("callingRequest");
        //通知对象不为空
        if (callingNotifyVo != null) {
            //对方机器人连接状态
            if (currentUserName.equals(callingNotifyVo.getInitiator())) {
                _isOtherRobotConnect = "true".equals(callingNotifyVo.getReceiverRobotConnect()) || "1".equals(callingNotifyVo.getReceiverRobotConnect());
                _currentDeviceType = callingNotifyVo.getInitiatorDeviceType();
                _remoteDeviceType = callingNotifyVo.getReceiverDeviceType();
                _otherAppVersion = callingNotifyVo.getReceiverAppVersion();
                _otherRobotVersion = callingNotifyVo.getReceiverRobotVersion();
                _otherUsername = callingNotifyVo.getReceiver();
                //判断设备型号
                _otherDeviceMode = callingNotifyVo.getReceiverDeviceType();
            } else {
                _isOtherRobotConnect = "true".equals(callingNotifyVo.getInitiatorRobotConnect()) || "1".equals(callingNotifyVo.getInitiatorRobotConnect());
                _remoteDeviceType = callingNotifyVo.getInitiatorDeviceType();
                _currentDeviceType = callingNotifyVo.getReceiverDeviceType();
                _otherAppVersion = callingNotifyVo.getInitiatorAppVersion();
                _otherRobotVersion = callingNotifyVo.getInitiatorRobotVersion();
                _otherUsername = callingNotifyVo.getInitiator();
                //判断设备型号
                _otherDeviceMode = callingNotifyVo.getInitiatorDeviceType();
            }
        }
        //设置当前App版本号
        String appType = PadBotPhoneConstants.APP_TYPE;
        String appVersion = PadBotPhoneConstants.APP_VERSION;
        if (StringUtils.isNotEmpty(appVersion)) {
            String[] versionItems = appVersion.split("\\.");
            String versionString = "0";
            for (int i = 0; i < versionItems.length; i++) {
                if (versionItems[i].length() <= 1) {
                    versionString = versionString + "0" + versionItems[i];
                } else {
                    versionString = versionString + versionItems[i];
                }
            }
            if (StringUtils.isNotEmpty(versionString)) {
                _currentAppVersion = Integer.valueOf(versionString).intValue();
            }
        }
        localNetWorkStatus = ReachabilityService.getInstance().getNetworkTypeForStatusBar(getBaseContext());
        //读取本地画质级别(根据用户名读取拨打和接受的人的名称判断本地清晰度)
        int tempLocalVideoLevel = CallingRequestService.getInstance().loadLocalVieoLevelWithUsername(this, currentUserName, _otherUsername);
        if (tempLocalVideoLevel < 10 && tempLocalVideoLevel >= 0) {
            localVideoLevel = PadBotConstants.VIDEO_LEVEL.values()[tempLocalVideoLevel];
        } else {
            localVideoLevel = PadBotConstants.VIDEO_LEVEL.VIDEO_LEVEL_FLUENCY;
        }
        int tempRemoteVideoLevel = CallingRequestService.getInstance().loadRemoteVideoLevelWithUsername(this, currentUserName, _otherUsername);
        if (tempRemoteVideoLevel < 10 && tempRemoteVideoLevel >= 0) {
            remoteVideoLevel = PadBotConstants.VIDEO_LEVEL.values()[tempRemoteVideoLevel];
        } else {
            remoteVideoLevel = PadBotConstants.VIDEO_LEVEL.VIDEO_LEVEL_FLUENCY;
        }
        surfaceRemoteLayout = (RelativeLayout)this.findViewById(R.id.surface_remote_layout);
        changeCameraImageView =(ImageView)this.findViewById(R.id.surface_change_camera_image_view);
        setupTextViewFontSize(R.id.surface_change_camera_textView, 14);

        topControlLinearLayout = (RelativeLayout) this.findViewById(R.id.calling_anychat_top_control_frame_layout);
        topControlLinearLayout.getBackground().setAlpha(200);
        showImageFrameLayout = (FrameLayout)this.findViewById(R.id.calling_anychat_show_image_frame_layout);
        showImageFrameLayout.setVisibility(View.GONE);

        disconnectImageView = (ImageView) this.findViewById(R.id.calling_disconnect_image_view);
        setupRelativeLayoutParams(disconnectImageView, 40, 72);
        setupRelativeLayoutMargin(disconnectImageView, 0, 0, 30, 0);
        selectMoreImageView = (ImageView)this.findViewById(R.id.anychat_more_select_image_view);
        setupRelativeLayoutMargin(selectMoreImageView, 30, 0, 0, 0);
        topControlLinearLayout.setVisibility(View.INVISIBLE);
        nicknameLabel = (TextView) this.findViewById(R.id.calling_anchat_nickname_label);
        setupTextViewFontSize(R.id.calling_anchat_nickname_label, 20);
        setupFrameLayoutParams(R.id.calling_anychat_top_control_frame_layout, topControlViewHeight, 0);

        selectMoreImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
                if(isUseSpeechFunction){
                    closeSpeechFunction();
                }
                setupFrameLayoutParams(R.id.local_icelink_layout, 1, 1);
                showSettingView();
            }
        });

        robotControlLayout = (LinearLayout)this.findViewById(R.id.calling_anychat_control_layout);
        this.robotLeftControlView = (RobotLeftControlView) this.findViewById(R.id.anychat_control_left_layout_id);
        robotLeftControlView.setZOrderOnTop(true);
        robotLeftControlView.setVisibility(View.GONE);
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
        this.robotRightControlView = (RobotRightControlView) this.findViewById(R.id.anychat_control_right_layout_id);
        robotRightControlView.setZOrderOnTop(true);
        robotRightControlView.setVisibility(View.GONE);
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
        this.robotGestureControlView = (RobotGestureControlView) this.findViewById(R.id.anychat_control_gesture_layout_id);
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
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm!= null) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
                if (quickSnippetsPopupWindow != null && quickSnippetsPopupWindow.isShowing()) {
                    quickSnippetsPopupWindow.dismiss();
                    chatLayout.setVisibility(View.VISIBLE);
                    hiddenBottomMessage();
                }

                if (settingLayout.getVisibility() != View.VISIBLE && showPointImageView.getVisibility() != View.VISIBLE &&
                        topControlLinearLayout.getVisibility() == View.VISIBLE) {
                    if (topControlHandler != null) {
                        topControlHandler.removeCallbacks(topControlRunable);
                        topControlHandler = null;
                    }
                    surfaceLocalPaddingTop = 20;
                    topControlLinearLayout.setVisibility(View.GONE);
                } else {
                    surfaceLocalPaddingTop = topControlViewHeight + 20;
                    topControlLinearLayout.setVisibility(View.VISIBLE);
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
            if (tempAutoInfra == true) {
                infraOrder = "Y";
            } else {
                infraOrder = "Z";
            }
        }else {
            infraOrder = "Z";
        }

        String otherNickname;
        if (currentUserName.equals(callingNotifyVo.getInitiator())) {
            if (StringUtils.isNotEmpty(callingNotifyVo.getReceiverNickname())) {
                otherNickname = callingNotifyVo.getReceiverNickname();
            } else {
                otherNickname = callingNotifyVo.getReceiver();
            }
        } else {
            if (StringUtils.isNotEmpty(callingNotifyVo.getInitiatorNickname())) {
                otherNickname = callingNotifyVo.getInitiatorNickname();
            } else {
                otherNickname = callingNotifyVo.getInitiator();
            }
        }
        nicknameLabel.setText(otherNickname);//通话对方昵称

        disconnectImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disconnectVideoCalling();
            }
        });

        saveImageView = (ImageView)this.findViewById(R.id.calling_anychat_save_image_view);
        closeImageView =(ImageView)this.findViewById(R.id.calling_anychat_close_image_view);
        setupImageLinearLayoutParams(R.id.calling_anychat_save_image_view, R.drawable.icon_showpicer_control_save);
        setupImageLinearLayoutParams(R.id.calling_anychat_close_image_view, R.drawable.icon_showpicer_control_close);
        setupLinearLayoutMargin(R.id.calling_anychat_save_image_view, 45, 20, 45, 20);
        setupLinearLayoutMargin(R.id.calling_anychat_close_image_view, 45, 20, 45, 20);

        saveImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File file = new File(tempImagePath);
                if (file.exists()) {
                    boolean result = saveFileImage(file);
                    if (result) {
                        ToastUtils.show(PHMessageIcelinkActivity.this, R.string.calling_anychat_messsage_save_picture_successfully);
                        sendNewMessageByKey("ic", "1");
                        file.delete();
                        showControl();
                        showImageFrameLayout.setVisibility(View.GONE);
                        robotGestureControlView.setIsAllowCtrl(true);
                        robotGestureControlView.setIsAllowSwipe(true);
                        adjustLocalVideoInterfaceOrientation(lastDeviceDirection);
                    }else {
                        ToastUtils.show(PHMessageIcelinkActivity.this, R.string.calling_anychat_messsage_save_picture_failed);
                    }
                }else {
                    ToastUtils.show(PHMessageIcelinkActivity.this, R.string.calling_anychat_messsage_save_picture_failed);
                }
            }
        });

        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        settingLayout = (RelativeLayout)this.findViewById(R.id.anychat_setting_menu_layout);
        settingLayout.setVisibility(View.GONE);
        settingLayout.getBackground().setAlpha(200);
        setupFrameLayoutParams(R.id.anychat_setting_menu_layout, 0, 300);
        settingLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        RelativeLayout pictureLayout = (RelativeLayout)this.findViewById(R.id.anychat_setting_picture_layout);
        RelativeLayout configLayout = (RelativeLayout)this.findViewById(R.id.anychat_setting_config_layout);
        RelativeLayout helpLayout = (RelativeLayout)this.findViewById(R.id.anychat_setting_help_layout);
        RelativeLayout videoChangeLayout = (RelativeLayout)this.findViewById(R.id.anychat_setting_video_change_layout);
        videoChangeLayout.setVisibility(View.VISIBLE);

        surfaceRemoteLayout.setVisibility(View.VISIBLE);//默认开始屏幕自动开始闪烁
        if (surfaceAnimation == null) {
            surfaceAnimation = (AnimationDrawable)changeCameraImageView.getDrawable();
        }
        if (surfaceAnimation != null) {
            if(!surfaceAnimation.isRunning()){
                surfaceAnimation.start();
            }
        }
        if (surfaceCartoonTimer != null) {
            surfaceCartoonTimer.cancel();
            surfaceCartoonTimer = null;
        }
        surfaceCartoonTimer = new Timer();
        surfaceCartoonTimer.schedule(surfaceCartoonTask, 1, 1000);

        setupRelativeLayoutParams(R.id.anychat_setting_volume_layout, 96, 0);
        setupRelativeLayoutParams(R.id.anychat_setting_picture_layout, 96, 0);
        setupRelativeLayoutParams(R.id.anychat_setting_config_layout, 96, 0);
        setupRelativeLayoutParams(R.id.anychat_setting_help_layout, 96, 0);
        setupRelativeLayoutParams(R.id.anychat_setting_video_change_layout, 96, 0);
        setupRelativeLayoutParams(R.id.anychat_setting_picture_imageview, 38, 38);
        setupRelativeLayoutParams(R.id.anychat_setting_config_imageview, 38, 38);
        setupRelativeLayoutParams(R.id.anychat_setting_help_imageview, 38, 38);
        setupRelativeLayoutParams(R.id.anychat_setting_video_change_imageview, 38, 38);

        setupRelativeLayoutMargin(R.id.anychat_setting_picture_imageview, 30, 0, 10, 0);
        setupRelativeLayoutMargin(R.id.anychat_setting_config_imageview, 30, 0, 10, 0);
        setupRelativeLayoutMargin(R.id.anychat_setting_help_imageview, 30, 0, 10, 0);
        setupRelativeLayoutMargin(R.id.anychat_setting_video_change_imageview, 30, 0, 10, 0);

        setupRelativeLayoutMargin(R.id.anychat_setting_volume_line,0,0,0,0);
        setupRelativeLayoutMargin(R.id.anychat_setting_picture_line, 78, 0, 0, 0);
        setupRelativeLayoutMargin(R.id.anychat_setting_video_change_line, 78, 0, 0, 0);
        if (videoChangeLayout.getVisibility() == View.VISIBLE) {
            setupRelativeLayoutMargin(R.id.anychat_setting_help_line, 78, 0, 0, 0);
        }else {
            ((ImageView)findViewById(R.id.anychat_setting_help_line)).setVisibility(View.GONE);
        }

        setupTextViewFontSize(R.id.anychat_setting_picture_textview, 16);
        setupTextViewFontSize(R.id.anychat_setting_config_textview, 16);
        setupTextViewFontSize(R.id.anychat_setting_help_textview, 16);
        setupTextViewFontSize(R.id.anychat_setting_video_change_textview, 16);

        volumeSeekBar = (SeekBar)findViewById(R.id.anychat_setting_volume_seekbar);
        setupRelativeLayoutParams(R.id.anychat_setting_volume_seekbar, 0, 200);
        setupRelativeLayoutMargin(volumeSeekBar, 19, 0, 0, 0);
        setupViewPadding(R.id.anychat_setting_volume_seekbar, 30, 0, 30, 0);

        int tempWidth = UnitConversion.adjustLayoutSize(this, 30);
        final Drawable volumeSeekBarMinThumb = ImageUtils.getScaleDrawable(this, R.drawable.volume_no, tempWidth, tempWidth);
        final Drawable volumeSeekBarThumb = ImageUtils.getScaleDrawable(this, R.drawable.volume, tempWidth, tempWidth);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        volumeMaxValue = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumeSeekBar.setProgress(currentVolume);
        volumeSeekBar.setMax(volumeMaxValue);
        if (currentVolume == 0) {
            volumeSeekBar.setThumb(volumeSeekBarMinThumb);
        } else {
            volumeSeekBar.setThumb(volumeSeekBarThumb);
        }
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, i, 0);
                if (i == 0) {
                    volumeSeekBar.setThumb(volumeSeekBarMinThumb);
                } else if (lastVolumeValue == 0 && i != 0) {
                    volumeSeekBar.setThumb(volumeSeekBarThumb);
                }
                lastVolumeValue = i;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        pictureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {  //6.0以上
                    permissionHelper.setForceAccepting(false).request(MULTI_PERMISSIONS);
                } else {
                    hideSettingView();
                    Intent picIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);// 相册
                    picIntent.setClass(PHMessageIcelinkActivity.this, SelectPhotoActivity.class);
                    startActivityForResult(picIntent, 1);
                }
            }
        });

        configLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
                if(isUseSpeechFunction){
                    speechImageView.setVisibility(View.GONE);
                }
                setupFrameLayoutParams(R.id.local_icelink_layout, 1, 1);
                configPopup = new PHCallingConfigPopup(PHMessageIcelinkActivity.this, _otherRobotVersion,
                        remoteVideoLevel, tempRobotSpeed, tempAutoInfra, tempUsbCharge, tempAutoCharge, _otherDeviceMode);
                configPopup.setCallingConfigPopupListener(new PHCallingConfigPopup.CallingConfigPopupListener() {
                    @Override
                    public void clickBackButton() {
                        topControlLinearLayout.setVisibility(View.INVISIBLE);
                        showControl();
                        adjustLocalVideoInterfaceOrientation(currentDeviceDirection);
                    }

                    @Override
                    public void definitionValueChange(PadBotConstants.VIDEO_LEVEL level) {
                        if (judgeIsAfterVersion10510() == false) {
                            if (level == PadBotConstants.VIDEO_LEVEL.VIDEO_LEVEL_BETTER) {
                                level = PadBotConstants.VIDEO_LEVEL.VIDEO_LEVEL_HIGH;
                            }
                        }
                        remoteVideoLevel = level;
                        CallingRequestService.getInstance().saveRemoteVideoLevelWithUsername(PHMessageIcelinkActivity.this, currentUserName, _otherUsername, remoteVideoLevel.ordinal());
                        sendNewMessageByKey("r", remoteVideoLevel.ordinal());
                    }

                    @Override
                    public void robotSpeedValueChange(PadBotConstants.ROBOT_SPEED value) {
                        tempRobotSpeed = value;
                        sendNewMessageByKey("s", value.ordinal());
                    }

                    @Override
                    public void autoEludeValueChange(boolean value) {
                        tempAutoInfra = value;
                        if (tempAutoInfra == false) {
                            obstacleInfraLayout.setVisibility(View.GONE);
                        }
                        sendNewMessageByKey("a", value);
                        adjustLocalVideoInterfaceOrientation(lastDeviceDirection);
                    }

                    @Override
                    public void usbChargeValueChange(PadBotConstants.HEAD_USB_CHARGING value) {
                        tempUsbCharge = value;
                        sendNewMessageByKey("h", value.ordinal());
                    }

                    @Override
                    public void autoChargeValueChange(boolean value) {
                        tempAutoCharge = value;
                        sendNewMessageByKey("rc", value);
                    }
                });
                configPopup.showAtLocation(selectMoreImageView, Gravity.CENTER, 0, 0);
            }
        });

        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
            public void onClick(View view) {
                surfaceRemoteLayout.setVisibility(View.VISIBLE);//默认开始屏幕自动开始闪烁
                if (surfaceAnimation == null) {
                    surfaceAnimation = (AnimationDrawable)changeCameraImageView.getDrawable();
                }
                if (surfaceAnimation != null) {
                    if(!surfaceAnimation.isRunning()){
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

        chargeButtonImageView = (ImageView)findViewById(R.id.calling_anychat_charge);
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
                unChargeHandler.postDelayed(unChargeRunable, 10 * 1000);
                setupChargeLayout();
            }
        });

        infraChargeLinearLayout = (LinearLayout) this.findViewById(R.id.alling_anychat_infra_charge_linear_layout);
        obstacleInfraLayout = (RelativeLayout) this.findViewById(R.id.calling_anychat_obstacle_infra_relative_layout);
        obstacleInfraLayout.getBackground().setAlpha(204);
        obstacleInfraImageView = (ImageView) this.findViewById(R.id.calling_anychat_obstacle_infra_image_view);
        obstacleInfraLayout.setVisibility(View.GONE);
        robotChargeLayout = (RelativeLayout) this.findViewById(R.id.calling_anychat_charge_relative_layout);
        robotChargeLayout.getBackground().setAlpha(204);
        robotChargeLayout.setVisibility(View.INVISIBLE);

        this.robotFirstImageView = (ImageView) this.findViewById(R.id.calling_anychat_robot_charge_1_image_view);
        this.robotThirdImageView = (ImageView) this.findViewById(R.id.calling_anychat_robot_charge_3_image_view);
        this.robotSeatImageView = (ImageView) this.findViewById(R.id.calling_anychat_robot_charging_seat_image_view);
        this.chargeImageView = (ImageView) this.findViewById(R.id.calling_anychat_robot_auto_charge_image_view);
        this.notChargeImageView = (ImageView) this.findViewById(R.id.calling_anychat_robot_auto_charge_not_in_image_view);
        this.cartoonBalteryImageView = (ImageView) this.findViewById(R.id.calling_anychat_charge_battery_image_view);

        this.beginChargeButton = (Button) this.findViewById(R.id.calling_anychat_begin_charge_button);
        this.endChargeButton = (Button) this.findViewById(R.id.calling_anychat_end_charge_button);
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
                String chargeCmd = null;
                if(isChargeing == true) {
                    isChargeing = false;
                    chargeCmd = "%";
                }else{
                    chargeCmd = ">";
                }
                if (isChargeFinding == true) {
                    chargeVisibility();
                } else {
                    if (unChargeHandler != null) {
                        unChargeHandler.removeCallbacks(unChargeRunable);
                        unChargeHandler = null;
                    }
                    unChargeHandler = new Handler();
                    unChargeHandler.postDelayed(unChargeRunable, 10 * 1000);
                }
                sendNewMessageByKey("b", chargeCmd);
            }
        });

        // 1: 发现充电座, 2: 开始充电, 3: 正在寻找充电座, 其他: 未充电
        chargeLayoutHandle = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (isControlHidden == false) {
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
                    //发现充电座
                    isChargeing = false;
                    isChargeSearching = false;

                    beginChargeButton.setVisibility(View.VISIBLE);
                    endChargeButton.setVisibility(View.INVISIBLE);
                    stopChargingAnimation();
                    stopSearchChargeAnimation();

                    chargeVisibility();
                }else if (2 == msg.what) {
                    //开始充电
                    isChargeing = true;
                    isChargeSearching = false;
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
                    unChargeHandler.postDelayed(unChargeRunable, 10 * 1000);

                    beginChargeButton.setVisibility(View.VISIBLE);
                    endChargeButton.setVisibility(View.INVISIBLE);
                    stopChargingAnimation();
                    stopSearchChargeAnimation();
                }
                if (isChargeing == true || isChargeSearching == true || tempAutoInfra == false) {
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
        powerChargeImageView = (ImageView)findViewById(R.id.calling_anychat_power_charging_imageview);
        powerValueTextView = (TextView) findViewById(R.id.calling_anychat_power_value_textview);
        setupLinearLayoutMargin(R.id.calling_anychat_power_value_textview, 5, 10, 10, 10);
        setupTextViewFontSize(powerValueTextView, 12);
        powerChargeImageView.setVisibility(View.INVISIBLE);

        remoteView = (RelativeLayout) findViewById(R.id.anychat_remote_layout);
        smallImageView = (ImageView) findViewById(R.id.anychat_small_image_view);
        smallControlView = (RelativeLayout) findViewById(R.id.anychat_small_control_layout);
        smallChangeView = (LinearLayout) findViewById(R.id.anychat_small_change_layout);
        smallCloseView = (LinearLayout) findViewById(R.id.anychat_small_close_layout);
        remoteView.bringToFront();
        remoteView.setVisibility(View.GONE);
        smallControlView.bringToFront();
        smallControlView.setVisibility(View.VISIBLE);
        smallChangeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isNeedRemoteHidde = false;
                hideSettingView();
                Intent picIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);// 相册
                picIntent.setClass(PHMessageIcelinkActivity.this, SelectPhotoActivity.class);
                startActivityForResult(picIntent, 1);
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
        volumeReceiver = new VolumeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        registerReceiver(volumeReceiver, filter);

        //语音功能
        isUseSpeechFunction = false;
        touchControlLayout = (RelativeLayout)this.findViewById(R.id.calling_anychat_touch_control_layout);
        if(isUseSpeechFunction){
            speechImageView = (ImageView)findViewById(R.id.calling_anychat_speech);
            speechImageView.setVisibility(View.GONE);
            setupLinearLayoutMargin(speechImageView,10,0,0,0);
            setupLinearLayoutParams(speechImageView,50,50);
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
            speechControlLayout = (RelativeLayout)findViewById(R.id.calling_anychat_speech_control_layout);
            setupLinearLayoutParams(speechControlLayout, 280, 0);
            setupViewPadding(speechControlLayout,0,0,0,40);
            speechControlLayout.setVisibility(View.GONE);
            speechInputImageView = (ImageView)findViewById(R.id.calling_anychat_speech_input_imageview);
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

            speechPointImageView = (ImageView)findViewById(R.id.calling_anychat_speech_point_image_view);
            setupFrameLayoutParams(speechPointImageView, 400, 400);
            setupFrameLayoutMargin(speechPointImageView, 10, 0, 0, 0);

            speechListeningImageView = (ImageView)findViewById(R.id.calling_anychat_speech_listening_image_view);
            setupRelativeLayoutParams(speechListeningImageView, 92, 200);
        }
        //其他设备是否起连接机器人
        if (_isOtherRobotConnect) {
            _isOtherRobotControl = true;
            robotLeftControlView.show();
            robotRightControlView.show();
            touchControlLayout.setVisibility(View.VISIBLE);
            if(isUseSpeechFunction){
                speechImageView.setVisibility(View.VISIBLE);
            }
        } else {
            _isOtherRobotControl = false;
            robotLeftControlView.hide();
            robotRightControlView.hide();
            touchControlLayout.setVisibility(View.GONE);
            if(isUseSpeechFunction){
                speechImageView.setVisibility(View.GONE);
            }
        }

        try {
            app = new App();
            app.setSessionId(callingNotifyVo.getCallingReqId());
            app.setIcelinkConferenceInterface(this);
            app.setIcelinkDataInterface(this);

            localVideoLayout = (FrameLayout) findViewById(R.id.local_icelink_layout);
            icelinkView = PBIcelinkView.getInstance();
            icelinkLayout = (RelativeLayout) findViewById(R.id.icelink_container_layout);

            RelativeLayout item = (RelativeLayout) findViewById(R.id.icelink_container);
            if (icelinkContainer == null) {
                icelinkContainer = item;
            }
            icelinkLayout.removeView(item);
            startSignalling();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String serverArea = callingNotifyVo.getServerArea();
        String ossServer = IcelinkService.getInstance().buildOssServerWithServerArea(serverArea);
        String ossBucket = IcelinkService.getInstance().buildOssServerBucketWithServerArea(serverArea);
        this.ossService = new OssService(this, ossServer, ossBucket);
        this.ossService.setOssImageInterFace(this);

        chatLayout = (RelativeLayout)findViewById(R.id.chat_bottom_layout);
        chatLayout.setVisibility(View.INVISIBLE);
        quickSnippetsButton = (ImageButton)findViewById(R.id.chat_quick_snippets_button);
        quickSnippetsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm!= null) {
                    imm .hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
                quickSnippetsPopupWindow = new QuickSnippetsPopupWindow(PHMessageIcelinkActivity.this, phrasebookVoList);
                quickSnippetsPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        chatLayout.setVisibility(View.VISIBLE);
                    }
                });
                quickSnippetsPopupWindow.setPhraseBookVoList(phrasebookVoList);
                quickSnippetsPopupWindow.setPhrasebookVoClickListener(new QuickSnippetsPopupWindow.PhrasebookVoClickListener() {
                    @Override
                    public boolean updatePhrasebook(final String phrasebookId, final String content) {
                        LayoutInflater inflaterDl = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                        final View layout = inflaterDl.inflate(R.layout.dialog_calling_input, null);
                        int tempWidth = (int) (getWindow().getDecorView().getWidth() * 0.6666666666666666);
                        layout.setMinimumHeight(getWindow().getDecorView().getHeight() / 6);
                        layout.setMinimumWidth(tempWidth);
                        final AlertDialog dialog = new AlertDialog.Builder(PHMessageIcelinkActivity.this).create();
                        dialog.show();

                        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                        Window window = dialog.getWindow();
                        window.setContentView(layout);
                        TextView title = (TextView) window.findViewById(R.id.dialog_calling_input_title);
                        title.setText(getResources().getString(R.string.phrasebook_edit));
                        final EditText codeEt = (EditText) window.findViewById(R.id.dialog_calling_input_edittext);
                        codeEt.setText(content);
                        codeEt.addTextChangedListener(new InputTextWatcher(codeEt));
                        Button cancel = (Button) window.findViewById(R.id.dialog_calling_input_cancel);
                        Button ok = (Button) window.findViewById(R.id.dialog_calling_input_ok);
                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                new UpdataPhrasebookAsyncTask(phrasebookId, String.valueOf(codeEt.getText())).executeTask();
                                quickSnippetsPopupWindow.showAtLocation(chatLayout, Gravity.BOTTOM, 0, 0);
                                showBottomMessage(keyHeight + chatLayout.getHeight(), false);
                            }
                        });
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                quickSnippetsPopupWindow.showAtLocation(chatLayout, Gravity.BOTTOM, 0, 0);
                                showBottomMessage(keyHeight + chatLayout.getHeight(), false);
                            }
                        });
                        return false;
                    }

                    @Override
                    public boolean deletePhrasebook(String phrasebookId) {
                        new DeletePhrasebookAsyncTask(phrasebookId).executeTask();
                        return false;
                    }

                    @Override
                    public boolean addPhrasebook() {
                        LayoutInflater inflaterDl = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                        final View layout = inflaterDl.inflate(R.layout.dialog_calling_input, null);
                        int tempWidth = (int) (getWindow().getDecorView().getWidth() * 0.6666666666666666);
                        layout.setMinimumHeight(getWindow().getDecorView().getHeight() / 6);
                        layout.setMinimumWidth(tempWidth);
                        final AlertDialog dialog = new AlertDialog.Builder(PHMessageIcelinkActivity.this).create();
                        dialog.show();

                        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                        Window window = dialog.getWindow();
                        window.setContentView(layout);
                        TextView title = (TextView) window.findViewById(R.id.dialog_calling_input_title);
                        title.setText(getResources().getString(R.string.phrasebook_add));
                        final EditText codeEt = (EditText) window.findViewById(R.id.dialog_calling_input_edittext);
                        codeEt.addTextChangedListener(new InputTextWatcher(codeEt));
                        Button cancel = (Button) window.findViewById(R.id.dialog_calling_input_cancel);
                        Button ok = (Button) window.findViewById(R.id.dialog_calling_input_ok);
                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                new AddPhrasebookAsyncTask(String.valueOf(codeEt.getText())).executeTask();
                                quickSnippetsPopupWindow.showAtLocation(chatLayout, Gravity.BOTTOM, 0, 0);
                                showBottomMessage(keyHeight + chatLayout.getHeight(), false);
                            }
                        });
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                quickSnippetsPopupWindow.showAtLocation(chatLayout, Gravity.BOTTOM, 0, 0);
                                showBottomMessage(keyHeight + chatLayout.getHeight(), false);
                            }
                        });
                        return true;
                    }

                    @Override
                    public void selectPhoasebook(String item) {
                        ToastUtils.show(PHMessageIcelinkActivity.this, getResources().getString(R.string.calling_anychat_message_send_successfully));
                        sendNewMessageByKey("fm", item);
                        quickSnippetsPopupWindow.dismiss();
                        quickSnippetsPopupWindow = null;
                        chatLayout.setVisibility(View.VISIBLE);
                        hiddenBottomMessage();
                    }

                    @Override
                    public void back() {
                        quickSnippetsPopupWindow.dismiss();
                        quickSnippetsPopupWindow = null;
                        chatLayout.setVisibility(View.VISIBLE);
                        hiddenBottomMessage();
                    }
                });
                chatLayout.setVisibility(View.INVISIBLE);
                if (keyHeight == 0) {
                    keyHeight = (int) (getWindow().getDecorView().getHeight() * 0.4444444444444444);
                }

                quickSnippetsPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                quickSnippetsPopupWindow.setHeight(keyHeight + chatLayout.getHeight());
                quickSnippetsPopupWindow.showAtLocation(chatLayout, Gravity.BOTTOM, 0, 0);
                showBottomMessage(keyHeight + chatLayout.getHeight(), false);
            }
        });
        messageEditText = (EditText)findViewById(R.id.chat_content_edittext);
        messageEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        messageEditText.addTextChangedListener(new InputTextWatcher(messageEditText));
        sendButton = (ImageButton)findViewById(R.id.chat_send_button);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg = messageEditText.getText().toString();
                messageEditText.setText("");
                if (StringUtils.isEmpty(msg)) {
                    return;
                }

                ToastUtils.show(PHMessageIcelinkActivity.this, getResources().getString(R.string.calling_anychat_message_send_successfully));
                sendNewMessageByKey("fm", msg);
            }
        });
        setSendButtonEnable(false);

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
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(layoutWidth, layoutHeight);
        params.height = layoutHeight - topControlLinearLayout.getLayoutParams().height - chatLayout.getHeight();
        adjustLocalVideoInterfaceOrientation(currentDeviceDirection);
        setupChargeLayout();
        this.startCallingHeartbeat(callingNotifyVo.getCallingReqId());
        addSoftKeyboardChangedListener(this);
        new GetPhrasebookVoListAsyncTask().execute();
    }

}
