package cn.zenrerio.padbotphone.calling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.zenrerio.padbotlib.anychat.AnychatService;
import cn.zenrerio.padbotlib.common.UnitConversion;
import cn.zenrerio.padbotlib.constant.PadBotConstants;
import cn.zenrerio.padbotlib.domain.CallingNotifyVo;
import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.RobotConfigVo;
import cn.zenrerio.padbotlib.domain.RobotVo;
import cn.zenrerio.padbotlib.orientation.ChangeOrientationHandler;
import cn.zenrerio.padbotlib.orientation.IOrientationActivity;
import cn.zenrerio.padbotlib.orientation.OrientationSensorListener;
import cn.zenrerio.padbotlib.photo.util.ImageUtils;
import cn.zenrerio.padbotlib.service.CallingRequestService;
import cn.zenrerio.padbotlib.service.ReachabilityService;
import cn.zenrerio.padbotlib.util.LocalUtils;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotlib.util.ToastUtils;
import cn.zenrerio.padbotphone.androidservice.SpeechRecognizeService;
import cn.zenrerio.padbotphone.common.PHActivity;
import cn.zenrerio.padbotphone.common.PadBotApplication;
import cn.zenrerio.padbotphone.common.RobotGestureControlView;
import cn.zenrerio.padbotphone.common.RobotLeftControlView;
import cn.zenrerio.padbotphone.common.RobotRightControlView;
import cn.zenrerio.padbotphone.photo.SelectPhotoActivity;

import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.bairuitech.anychat.AnyChatOutParam;
import com.bairuitech.anychat.AnyChatStateChgEvent;
import com.bairuitech.anychat.AnyChatTextMsgEvent;
import com.bairuitech.anychat.AnyChatTransDataEvent;
import com.zenrerio.module.padbot.R;
import java.io.File;
import java.util.Timer;

public class PHCallingAnyChatActivity extends PHActivity implements
		AnyChatBaseEvent, AnyChatTextMsgEvent, AnyChatTransDataEvent,
		AnyChatStateChgEvent, IOrientationActivity,
		PadBotApplication.IHandleCallingHandleInterface,
		PadBotApplication.IHandleRobotNotifyInterface,
		SpeechRecognizeService.IHandleSpeechRecognizeInterface {
	public static PHCallingAnyChatActivity instance = null;
	int _currentAppVersion = 0;
	/* 当前设备类型 */
	String _currentDeviceType;
	String currentDeviceDirection;
	String lastDeviceDirection;
	String remoteDeviceDirection;
	/* 图片显示控件 */
	FrameLayout showImageFrameLayout;

	private VolumeReceiver volumeReceiver = null;

	/* 顶部控制菜单 */
	private RelativeLayout topControlLinearLayout;
	private ImageView disconnectImageView;
	private ImageView selectMoreImageView;
	private TextView nicknameLabel;
	/* 充电布局 */
	private RelativeLayout robotChargeLayout;

	boolean _isOtherRobotConnect;
	boolean _isOtherRobotControl;
	boolean _isRobotConnect;
	boolean _isRobotControl;
	boolean _isSelfDisconnect;
	/* 其它应用版本 */
	int _otherAppVersion;
	/* 其它机器版本 */
	int _otherRobotVersion;
	/* 本地视频显示图层 */
	private SurfaceView myView = null;
	/* 视频聊天 */
	private AnyChatCoreSDK anychat;
	private AnyChatOutParam anychatOutParam;

	/* 远端设备类型 */
	String _remoteDeviceType;
	int layoutWidth, layoutHeight;
	/* 视频填充边距 */
	int surfaceLocalPaddingTop = 20;

	private CallingNotifyVo callingNotifyVo;
	private RobotVo robotVo;
	private PHCallingConfigPopup configPopup;

	private ImageView chargeButtonImageView;
	boolean isControlHidden;
	private TextView powerValueTextView;
	private boolean isFirstVoltage;
	/* 保存图片界面按键 */
	private ImageView saveImageView, closeImageView;
	private String tempImagePath;
	private LinearLayout infraChargeLinearLayout;

	private ImageView robotFirstImageView, robotThirdImageView,
			robotSeatImageView, chargeImageView, notChargeImageView,
			cartoonBalteryImageView;
	private Button beginChargeButton, endChargeButton;
	private static boolean isChargeSearching = false;
	private static boolean isChargeing = false;
	private static boolean isChargeFinding = false;
	private LinearLayout powerChargeLayout;
	private LinearLayout powerLayout;
	private ImageView powerImageView;
	private ImageView powerChargeImageView;
	private Handler chargeLayoutHandle;
	private Handler unChargeHandler;
	private Handler topControlHandler;

	private RobotGestureControlView robotGestureControlView;
	private RobotLeftControlView robotLeftControlView;
	private RobotRightControlView robotRightControlView;
	private int lastGestureOrder;
	private int lastLeftOrder;
	private int lastRightOrder;
	private boolean isInTouchControl;
	/* 默认是否为竖屏 */
	private boolean isDefaultPortraitScreen = true;
	private int topControlViewHeight = 110;

	private int volumeMaxValue;
	private SeekBar volumeSeekBar;
	private AudioManager audioManager;
	private int lastVolumeValue;
	PadBotConstants.VIDEO_LEVEL remoteVideoLevel = PadBotConstants.VIDEO_LEVEL.VIDEO_LEVEL_FLUENCY;
	private String otherUsername;
	private String currentUserName;
	private RelativeLayout speechControlLayout;
	private RelativeLayout touchControlLayout;
	private RelativeLayout settingLayout;
	PadBotConstants.NETWORK_TYPE localNetWorkStatus;
	PadBotConstants.VIDEO_LEVEL localVideoLevel = PadBotConstants.VIDEO_LEVEL.VIDEO_LEVEL_FLUENCY;
	int networkStatus = 5;
	private ImageView speechInputImageView;
	/**
	 * 处理屏幕方向的变化
	 */
	private Handler orientationHandler;
	private Sensor sensor;
	private ImageView showPointImageView;
	private ImageView speechPointImageView;
	private ImageView speechListeningImageView;
	private OrientationSensorListener listener;
	private SensorManager sm;
	private RelativeLayout obstacleInfraLayout;
	private ImageView obstacleInfraImageView;
	private String infraOrder;
	private Timer robotHeartBeatTimer;
	private Timer robotOrderExecuteTimer;
	private ImageView speechImageView;
	private boolean isUseSpeechFunction;
	private boolean isSpeechControlEnable;
	private boolean isInSpeechControl;

	private boolean tempAutoCharge;
	private boolean tempAutoInfra;
	private PadBotConstants.ROBOT_SPEED tempRobotSpeed;
	private PadBotConstants.HEAD_USB_CHARGING tempUsbCharge;

	/* 收起充电界面，重新显示充电按键 */
	private Runnable unChargeRunable = new Runnable() {

		@Override
		public void run() {
			chargeButtonImageView.setVisibility(View.VISIBLE);
			robotChargeLayout.setVisibility(View.GONE);
		}
	};

	private class VolumeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {// 如果音量发生变化则更改seekbar的位置
				int currVolume = audioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);// 当前的媒体音量
				volumeSeekBar.setProgress(currVolume);
			}
		}

	}

	private long startTimeMillis;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		startTimeMillis = System.currentTimeMillis();
		super.onCreate(savedInstanceState);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		setContentView(R.layout.activity_calling_anychat);
		isChargeSearching = false;
		isChargeing = false;
		isChargeFinding = false;
		isControlHidden = false;
		_isSelfDisconnect = false;
		isFirstVoltage = true;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		infraChargeLinearLayout = (LinearLayout) findViewById(R.id.alling_anychat_infra_charge_linear_layout);
		powerLayout = (LinearLayout) findViewById(R.id.calling_anychat_power_layout);
		powerChargeLayout = (LinearLayout) findViewById(R.id.calling_anychat_power_charge_layout);
		setupFrameLayoutMargin(powerChargeLayout, 20, 20, 0, 0);
		_currentDeviceType = Build.MODEL;
		/* 初始化视频SDK */
		if (anychat == null) {
			anychat = new AnyChatCoreSDK();
		}
		anychat.SetBaseEvent(this);
		anychat.SetTextMessageEvent(this);
		anychat.SetTransDataEvent(this);
		anychat.SetStateChgEvent(this);
		/* 取得用户设置的默认屏幕方向 */
		int rotation = this.getWindowManager().getDefaultDisplay()
				.getRotation();
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
			if (screenWidth < screenHeight) {
				isDefaultPortraitScreen = true;
			} else {
				isDefaultPortraitScreen = false;
			}
		} else {
			if (screenWidth < screenHeight) {
				isDefaultPortraitScreen = false;
			} else {
				isDefaultPortraitScreen = true;
			}
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		/* 结束来源和呼叫过来的视频 */
		if (PHCallingReceiveActivity.instance != null) {
			PHCallingReceiveActivity.instance.finish();
			PHCallingReceiveActivity.instance = null;
		}
		if (PHCallingSendActivity.instance != null) {
			PHCallingSendActivity.instance.finish();
			PHCallingSendActivity.instance = null;
		}
		if (instance != null) {
			instance = null;
		} else {
			instance = this;
		}
		/* 初始化机器人控制定时器 */
		robotOrderExecuteTimer = new Timer();
		robotHeartBeatTimer = new Timer();
		if (orientationHandler == null) {
			orientationHandler = new ChangeOrientationHandler(this);
		}
		sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// 传感器实例
		sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		listener = new OrientationSensorListener(orientationHandler);
		if (StringUtils.isEmpty(remoteDeviceDirection)) {
			remoteDeviceDirection = "1";
		}
		/** 查看功能界面 ****/
		showPointImageView = (ImageView) findViewById(R.id.calling_anychat_show_point_image_view);
		showPointImageView.setScaleType(ImageView.ScaleType.FIT_XY);

		Bitmap showPointBitMap = null;

		/* 开始对第一次显示屏幕的方向进行判断 */
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			currentDeviceDirection = "4";
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
			if (LocalUtils.isCurrentLanguageSimplifiedChinese()) {
				showPointBitMap = readBitMap(this,
						R.drawable.icon_operation_chart_landscape_zh);
			} else {
				showPointBitMap = readBitMap(this,
						R.drawable.icon_operation_chart_landscape_en);
			}
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			/* 竖直手机界面 */
			currentDeviceDirection = "1";
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			if (LocalUtils.isCurrentLanguageSimplifiedChinese()) {
				showPointBitMap = readBitMap(this,
						R.drawable.icon_operation_chart_portrait_zh);
			} else {
				showPointBitMap = readBitMap(this,
						R.drawable.icon_operation_chart_portrait_en);
			}
		}

		if (showPointBitMap != null) {
			showPointImageView.setImageBitmap(showPointBitMap);
		}
		if (_currentDeviceType.equals("U27GT-SD")) {
			currentDeviceDirection = "2";
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		lastDeviceDirection = currentDeviceDirection;
		/* 对视频的控件长宽进行修改 */
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Display mDisplay = this.getWindowManager().getDefaultDisplay();
			layoutWidth = mDisplay.getWidth();
			layoutHeight = mDisplay.getHeight();
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			Display mDisplay = this.getWindowManager().getDefaultDisplay();
			layoutWidth = mDisplay.getWidth();
			layoutHeight = mDisplay.getHeight();
		}

		/* 初始化数据 */
		currentUserName = DataContainer.getDataContainer().getCurrentUsername();
		robotVo = DataContainer.getDataContainer().getCurrentRobotVo();
		if (robotVo != null && StringUtils.isNotEmpty(robotVo.getServiceUuid())) {
			_isRobotConnect = true;
			_isRobotControl = true;
		} else {
			_isRobotConnect = false;
			_isRobotControl = false;
		}
		Intent intent = getIntent();
		this.callingNotifyVo = (CallingNotifyVo) intent.getParcelableExtra("callingRequest");
		if (callingNotifyVo != null) {
			if (currentUserName.equals(callingNotifyVo.getInitiator())) {
				_isOtherRobotConnect = "true"
						.equals(callingNotifyVo.getReceiverRobotConnect())
						|| "1".equals(callingNotifyVo.getReceiverRobotConnect());
				_currentDeviceType = callingNotifyVo.getInitiatorDeviceType();
				_remoteDeviceType = callingNotifyVo.getReceiverDeviceType();
				_otherAppVersion = callingNotifyVo.getReceiverAppVersion();
				_otherRobotVersion = callingNotifyVo.getReceiverRobotVersion();
				otherUsername = callingNotifyVo.getReceiver();
			} else {
				_isOtherRobotConnect = "true"
						.equals(callingNotifyVo.getInitiatorRobotConnect())
						|| "1".equals(callingNotifyVo.getInitiatorRobotConnect());
				_remoteDeviceType = callingNotifyVo.getInitiatorDeviceType();
				_currentDeviceType = callingNotifyVo.getReceiverDeviceType();
				_otherAppVersion = callingNotifyVo.getInitiatorAppVersion();
				_otherRobotVersion = callingNotifyVo.getInitiatorRobotVersion();
				otherUsername = callingNotifyVo.getInitiator();
			}
		}
		String appVersion = "";
		switch (0) {
		case 1:
			appVersion = "1.5.27";
			break;
		case 0:
			appVersion = "1.5.30";
			break;
		case 2:
			appVersion = "1.5.27";
			break;
		}
		if (StringUtils.isNotEmpty(appVersion)) {
			String[] versionArray = appVersion.split("\\.");
			String version = "0";
			for (int i = 0; i < versionArray.length; i++) {
				if (versionArray[i].length() <= 1) {
					version = version + "0" + versionArray[i];
				} else {
					version = version + versionArray[i];
				}
			}
			if (StringUtils.isNotEmpty(version)) {
				_currentAppVersion = Integer.valueOf(version);
			}
		}

		localNetWorkStatus = ReachabilityService.getInstance()
				.getNetworkTypeForStatusBar(getBaseContext());
		int local = CallingRequestService.getInstance()
				.loadLocalVieoLevelWithUsername(this, currentUserName,
						otherUsername);
		if (local < 10 && local >= 0) {
			localVideoLevel = PadBotConstants.VIDEO_LEVEL.values()[local];
		} else {
			localVideoLevel = AnychatService.getInstance()
					.loadLocalVideoLevelByNetworkPreset(
							callingNotifyVo.getNetworkState(),
							localNetWorkStatus, networkStatus);
		}
		int romote = CallingRequestService.getInstance()
				.loadRemoteVideoLevelWithUsername(this, currentUserName,
						otherUsername);
		if (romote < 10 && romote >= 0) {
			remoteVideoLevel = PadBotConstants.VIDEO_LEVEL.values()[romote];
		} else {
			remoteVideoLevel = AnychatService.getInstance()
					.loadRemoteVideoLevelByNetworkPreset(
							callingNotifyVo.getNetworkState(),
							localNetWorkStatus, networkStatus);
		}
		topControlLinearLayout = (RelativeLayout) findViewById(R.id.calling_anychat_top_control_frame_layout);
		topControlLinearLayout.getBackground().setAlpha(200);
		/* 初始化图片显示控件 */
		showImageFrameLayout = (FrameLayout) findViewById(R.id.calling_anychat_show_image_frame_layout);
		showImageFrameLayout.setVisibility(View.GONE);
		disconnectImageView = (ImageView) findViewById(R.id.calling_disconnect_image_view);
		setupRelativeLayoutParams(disconnectImageView, 40, 72);
		setupRelativeLayoutMargin(disconnectImageView, 0, 0, 30, 0);
		selectMoreImageView = (ImageView) findViewById(R.id.anychat_more_select_image_view);
		setupRelativeLayoutParams(selectMoreImageView, 40, 72);
		setupViewPadding(selectMoreImageView, 15, 15, 15, 15);
		setupRelativeLayoutMargin(selectMoreImageView, 30, 0, 0, 0);
		topControlLinearLayout.setVisibility(View.INVISIBLE);

		nicknameLabel = (TextView) findViewById(R.id.calling_anchat_nickname_label);
		setupTextViewFontSize(R.id.calling_anchat_nickname_label, 20);
		// 设置顶部控制栏
		setupFrameLayoutParams(R.id.calling_anychat_top_control_frame_layout,
				topControlViewHeight, 0);
		selectMoreImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isControlHidden = true;
				if (powerLayout.getVisibility() == View.VISIBLE) {
					powerLayout.setVisibility(View.GONE);
				}
				obstacleInfraLayout.setVisibility(View.GONE);
				robotChargeLayout.setVisibility(View.INVISIBLE);
				chargeButtonImageView.setVisibility(View.GONE);
				topControlLinearLayout.setVisibility(View.INVISIBLE);
				robotLeftControlView.hide();
				robotRightControlView.hide();
				touchControlLayout.setVisibility(View.GONE);
				if (isUseSpeechFunction) {
					closeSpeechFunction();
				}
				setupFrameLayoutParams(R.id.surface_local, 1, 1);
				// 显示设置界面
				showSettingView();
			}
		});
		robotLeftControlView = (RobotLeftControlView) findViewById(R.id.anychat_control_left_layout_id);
		robotLeftControlView.setZOrderOnTop(true);
		robotLeftControlView.getHolder().setFormat(PixelFormat.TRANSPARENT);
		robotLeftControlView
				.setRobotLeftControlListener(new RobotLeftControlView.RobotLeftControlListener() {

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
						if (!robotLeftControlView.getIsInTouch()
								&& !robotRightControlView.getIsInTouch()
								&& !robotGestureControlView.getIsInTouch()) {
							isInTouchControl = false;
						}
					}

				});

		robotRightControlView = (RobotRightControlView) findViewById(R.id.anychat_control_right_layout_id);
		robotRightControlView.setZOrderOnTop(true);
		robotRightControlView.getHolder().setFormat(PixelFormat.TRANSPARENT);
		robotRightControlView
				.setRobotRightControlListener(new RobotRightControlView.RobotRightControlListener() {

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
						if (!robotLeftControlView.getIsInTouch()
								&& !robotRightControlView.getIsInTouch()
								&& !robotGestureControlView.getIsInTouch()) {
							isInTouchControl = false;
						}
					}

				});
		robotGestureControlView = (RobotGestureControlView) findViewById(R.id.anychat_control_gesture_layout_id);
		Display mDisplay = this.getWindowManager().getDefaultDisplay();
		FrameLayout.LayoutParams gestureControlViewLayoutParams = new FrameLayout.LayoutParams(
				layoutWidth, layoutHeight);
		gestureControlViewLayoutParams.topMargin = topControlLinearLayout
				.getLayoutParams().height;
		gestureControlViewLayoutParams.height = mDisplay.getHeight()
				- topControlLinearLayout.getLayoutParams().height;
		robotGestureControlView.setLayoutParams(gestureControlViewLayoutParams);
		robotGestureControlView.setIsAllowCtrl(true);
		/* 设置手势处理事件 */
		robotGestureControlView
				.setRobotGestureControlListener(new RobotGestureControlView.RobotGestureControlListener() {

					@Override
					public void sendGestureOrder(int order) {
						if (lastGestureOrder != order) {
							gestureRecognizerOrder(order);
						}
					}

					@Override
					public void touchTab() {
						// 设置界面和帮助图都未显示且顶部栏可见时隐藏顶部栏，否则显示顶部栏
						if (settingLayout.getVisibility() != View.VISIBLE
								&& showPointImageView.getVisibility() != View.VISIBLE
								&& topControlLinearLayout.getVisibility() == View.VISIBLE) {
							if (topControlHandler != null) {
								topControlHandler
										.removeCallbacks(topControlRunable);
								topControlHandler = null;
							}
							surfaceLocalPaddingTop = 20;
							topControlLinearLayout
									.setVisibility(View.GONE);
						} else {
							surfaceLocalPaddingTop = topControlViewHeight + 20;
							topControlLinearLayout
									.setVisibility(View.VISIBLE);
							if (topControlHandler == null) {
								topControlHandler = new Handler();
								topControlHandler.postDelayed(
										topControlRunable, 10000);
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
						if (!robotLeftControlView.getIsInTouch()
								&& !robotRightControlView.getIsInTouch()
								&& !robotGestureControlView.getIsInTouch()) {
							isInTouchControl = false;
						}
					}

				});
		if (DataContainer.getDataContainer().getRobotConfigVo() != null) {
			RobotConfigVo robotConfigVo = DataContainer.getDataContainer()
					.getRobotConfigVo();
			tempAutoCharge = robotConfigVo.getRoboticCharge();
			tempAutoInfra = robotConfigVo.getAutoInfra();
			tempRobotSpeed = PadBotConstants.ROBOT_SPEED.values()[robotConfigVo
					.getRobotSpeedType()];
			tempUsbCharge = PadBotConstants.HEAD_USB_CHARGING.values()[robotConfigVo
					.getUsbChargingType()];
			if (tempAutoInfra) {
				infraOrder = "Y";
			} else {
				infraOrder = "Z";
			}
		} else {
			infraOrder = "Z";
		}
		// 初始化昵称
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
		// 挂断事件
		disconnectImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				disconnectVideoCalling();
			}
		});
		// 保存按键的初始化
		saveImageView = (ImageView) findViewById(R.id.calling_anychat_save_image_view);
		closeImageView = (ImageView) findViewById(R.id.calling_anychat_close_image_view);
		setupImageLinearLayoutParams(R.id.calling_anychat_save_image_view,
				R.drawable.icon_showpicer_control_save);
		setupImageLinearLayoutParams(R.id.calling_anychat_close_image_view,
				R.drawable.icon_showpicer_control_close);
		setupFrameLayoutParams(
				R.id.calling_anychat_show_image_top_right_control_linear_layout,
				80, 266);
		setupLinearLayoutMargin(R.id.calling_anychat_save_image_view, 45, 20,
				45, 20);
		setupLinearLayoutMargin(R.id.calling_anychat_close_image_view, 45, 20,
				45, 20);
		saveImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				/** 保存图片文件 */
				File file = new File(tempImagePath);
				if (file.exists()) {
					boolean flag = saveFileImage(file);
					if (flag) {
						ToastUtils
								.show(PHCallingAnyChatActivity.this,
										R.string.calling_anychat_messsage_save_picture_successfully);
						file.delete();
						showControl();
						showImageFrameLayout.setVisibility(View.GONE);
						robotGestureControlView.setIsAllowCtrl(true);
						adjustLocalVideoInterfaceOrientation(lastDeviceDirection);
					} else {
						ToastUtils
								.show(PHCallingAnyChatActivity.this,
										R.string.calling_anychat_messsage_save_picture_failed);
					}
				} else {
					ToastUtils
							.show(PHCallingAnyChatActivity.this,
									R.string.calling_anychat_messsage_save_picture_failed);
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
				adjustLocalVideoInterfaceOrientation(lastDeviceDirection);
			}
		});
		// 设置界面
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
		setupRelativeLayoutParams(R.id.anychat_setting_volume_layout, 96, 0);
		setupRelativeLayoutParams(R.id.anychat_setting_picture_layout, 96, 0);
		setupRelativeLayoutParams(R.id.anychat_setting_config_layout, 96, 0);
		setupRelativeLayoutParams(R.id.anychat_setting_help_layout, 96, 0);
		setupRelativeLayoutParams(R.id.anychat_setting_picture_imageview, 38,
				38);
		setupRelativeLayoutParams(R.id.anychat_setting_config_imageview, 38, 38);
		setupRelativeLayoutParams(R.id.anychat_setting_help_imageview, 38, 38);
		setupRelativeLayoutMargin(R.id.anychat_setting_picture_imageview, 30,
				0, 10, 0);
		setupRelativeLayoutMargin(R.id.anychat_setting_config_imageview, 30, 0,
				10, 0);
		setupRelativeLayoutMargin(R.id.anychat_setting_help_imageview, 30, 0,
				10, 0);
		int deliverLineMargin = 78;
		setupRelativeLayoutMargin(R.id.anychat_setting_volume_line, 0, 0, 0, 0);
		setupRelativeLayoutMargin(R.id.anychat_setting_picture_line,
				deliverLineMargin, 0, 0, 0);
		setupRelativeLayoutMargin(R.id.anychat_setting_config_line,
				deliverLineMargin, 0, 0, 0);
		setupTextViewFontSize(R.id.anychat_setting_picture_textview, 16);
		setupTextViewFontSize(R.id.anychat_setting_config_textview, 16);
		setupTextViewFontSize(R.id.anychat_setting_help_textview, 16);
		volumeSeekBar = (SeekBar) findViewById(R.id.anychat_setting_volume_seekbar);
		setupRelativeLayoutParams(R.id.anychat_setting_volume_seekbar, 0, 200);
		setupRelativeLayoutMargin(volumeSeekBar, 19, 0, 0, 0);
		setupViewPadding(R.id.anychat_setting_volume_seekbar, 30, 0, 30, 0);
		int volumeSeekBarThumbSize = 30;
		int volumeSeekBarThumbSizeTrans = UnitConversion.adjustLayoutSize(this,
				volumeSeekBarThumbSize);
		final Drawable volumeSeekBarMinThumb = ImageUtils.getScaleDrawable(this,
				R.drawable.volume_no, volumeSeekBarThumbSizeTrans,
				volumeSeekBarThumbSizeTrans);
		final Drawable volumeSeekBarThumb = ImageUtils.getScaleDrawable(this,
				R.drawable.volume, volumeSeekBarThumbSizeTrans,
				volumeSeekBarThumbSizeTrans);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		volumeMaxValue = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);// 获取最大音量
		int currentVolume = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		volumeSeekBar.setProgress(currentVolume);
		volumeSeekBar.setMax(volumeMaxValue);
		if (currentVolume == 0) {
			volumeSeekBar.setThumb(volumeSeekBarMinThumb);
		} else {
			volumeSeekBar.setThumb(volumeSeekBarThumb);
		}
		volumeSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						audioManager.setStreamVolume(
								AudioManager.STREAM_MUSIC, progress, 0);
						if (progress == 0) {
							volumeSeekBar.setThumb(volumeSeekBarMinThumb);
						} else if (lastVolumeValue == 0 && progress != 0) {

							volumeSeekBar.setThumb(volumeSeekBarThumb);
						}
						lastVolumeValue = progress;
					}
				});
		pictureLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSettingView();
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setClass(PHCallingAnyChatActivity.this,
						SelectPhotoActivity.class);
				startActivityForResult(intent, 1);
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
				robotChargeLayout.setVisibility(View.INVISIBLE);
				robotLeftControlView.hide();
				robotRightControlView.hide();
				touchControlLayout.setVisibility(View.GONE);
				if (isUseSpeechFunction) {// 语音识别
					speechImageView.setVisibility(View.GONE);
				}
				setupFrameLayoutParams(R.id.surface_local, 1, 1);

				configPopup = new PHCallingConfigPopup(
						PHCallingAnyChatActivity.this, _otherRobotVersion,
						remoteVideoLevel, tempRobotSpeed, tempAutoInfra,
						tempUsbCharge, tempAutoCharge);
				configPopup
						.setCallingConfigPopupListener(new PHCallingConfigPopup.CallingConfigPopupListener() {

							@Override
							public void clickBackButton() {
								topControlLinearLayout
										.setVisibility(View.INVISIBLE);
								showControl();
								adjustLocalVideoInterfaceOrientation(currentDeviceDirection);
							}

							@Override
							public void definitionValueChange(
									PadBotConstants.VIDEO_LEVEL definition) {
								/* 10510之前的版本把VIDEO_LEVEL_BETTER换成VIDEO_LEVEL_HIGH */
								PadBotConstants.VIDEO_LEVEL tempV = (!judgeIsAfterVersion10510() && definition == PadBotConstants.VIDEO_LEVEL.VIDEO_LEVEL_BETTER) ? PadBotConstants.VIDEO_LEVEL.VIDEO_LEVEL_HIGH
										: definition;
								remoteVideoLevel = tempV;
								CallingRequestService
										.getInstance()
										.saveRemoteVideoLevelWithUsername(
												PHCallingAnyChatActivity.this,
												currentUserName,
												otherUsername,
												remoteVideoLevel.ordinal());
								if (judgeIsAfterVersion10305()) {
									sendNewMessageByKey("r",
											remoteVideoLevel.ordinal());
								} else {
									sendMessageByIsControl(_isRobotControl,
											currentDeviceDirection,
											remoteVideoLevel, "0");
								}
							}

							@Override
							public void robotSpeedValueChange(
									PadBotConstants.ROBOT_SPEED robotSpeed) {
								tempRobotSpeed = robotSpeed;
								if (judgeIsAfterVersion10305()) {
									sendNewMessageByKey("s",
											robotSpeed.ordinal());
								}
							}

							@Override
							public void autoEludeValueChange(boolean autoElude) {
								tempAutoInfra = autoElude;
								if (!tempAutoInfra) {
									obstacleInfraLayout
											.setVisibility(View.GONE);
								}
								if (judgeIsAfterVersion10305()) {
									sendNewMessageByKey("a", autoElude);
								}
							}

							@Override
							public void usbChargeValueChange(
									PadBotConstants.HEAD_USB_CHARGING usbCharge) {
								tempUsbCharge = usbCharge;
								if (judgeIsAfterVersion10305()) {
									sendNewMessageByKey("h",
											usbCharge.ordinal());
								}
							}

							@Override
							public void autoChargeValueChange(boolean autoCharge) {
								tempAutoCharge = autoCharge;
								if (judgeIsAfterVersion10305()) {
									sendNewMessageByKey("rc", autoCharge);
								}
							}
						});
				configPopup.showAtLocation(selectMoreImageView, Gravity.CENTER,
						0, 0);
			}
		});

		helpLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPointImageView.setVisibility(View.VISIBLE);
			}
		});

		// 充电按键
		chargeButtonImageView = (ImageView) findViewById(R.id.calling_anychat_charge);
		chargeButtonImageView.setVisibility(View.GONE);
		chargeButtonImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chargeButtonImageView.setVisibility(View.GONE);
				robotChargeLayout.setVisibility(View.VISIBLE);
				chargeVisibility();
				if (unChargeHandler != null) {
					unChargeHandler.removeCallbacks(unChargeRunable);
					unChargeHandler = null;
				}
				unChargeHandler = new Handler();
				unChargeHandler.postDelayed(unChargeRunable, 10000);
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
				robotChargeLayout.setVisibility(View.VISIBLE);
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
				String order;
				if (isChargeing) {
					isChargeing = false;
					order = "%";
				} else {
					order = ">";
				}
				if (isChargeFinding) {// 如果之前是显示找到底座界面
					chargeVisibility();
				} else {// 显示没有找到底座界面
					if (unChargeHandler != null) {
						unChargeHandler.removeCallbacks(unChargeRunable);
						unChargeHandler = null;
					}
					unChargeHandler = new Handler();
					unChargeHandler.postDelayed(unChargeRunable, 10000);
				}

				sendNewMessageByKey("b", order);
			}
		});

		chargeLayoutHandle = new Handler(getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {

				if (!isControlHidden) {
					robotChargeLayout.setVisibility(View.VISIBLE);
					chargeButtonImageView.setVisibility(View.GONE);
					powerChargeImageView.setVisibility(View.INVISIBLE);
				}

				if (1 == msg.what) {// 找到base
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
				if (isChargeing || isChargeSearching || !tempAutoInfra) {
					obstacleInfraLayout.setVisibility(View.GONE);
				}
			}
		};

		setupChargeLayout();
		powerLayout.setVisibility(View.GONE);
		powerLayout.getBackground().setAlpha(204);
		powerLayout.setMinimumHeight(50);
		powerLayout.setMinimumWidth(90);
		setupLinearLayoutParams(R.id.calling_anychat_charge, 50, 50);
		setupLinearLayoutMargin(R.id.calling_anychat_charge, 10, 0, 0, 0);
		setupLinearLayoutMargin(R.id.calling_anychat_power_imageview_layout, 10,
				10, 0, 10);
		powerImageView = (ImageView) findViewById(R.id.calling_anychat_power_imageview);
		setupRelativeLayoutParams(R.id.calling_anychat_power_imageview, 30, 53);

		setupRelativeLayoutParams(R.id.calling_anychat_power_charging_imageview, 14, 9);
		powerChargeImageView = (ImageView) findViewById(R.id.calling_anychat_power_charging_imageview);
		powerValueTextView = (TextView) findViewById(R.id.calling_anychat_power_value_textview);
		setupLinearLayoutMargin(R.id.calling_anychat_power_value_textview, 5,
				10, 10, 10);
		setupTextViewFontSize(powerValueTextView, 12);
		powerChargeImageView.setVisibility(View.INVISIBLE);

		/** 初始化Surface View ****/
		InitialLayout();

		/* 设置双向对讲的视频参数 */
		initVideoParam();
		anychatOutParam = new AnyChatOutParam();

		myView.setVisibility(View.VISIBLE);
		adjustLocalVideoInterfaceOrientation(currentDeviceDirection);

		// 注册音量变化广播接收器
		volumeReceiver = new VolumeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.media.VOLUME_CHANGED_ACTION");
		registerReceiver(volumeReceiver, filter);
		// 语音识别
		isUseSpeechFunction = false;
		touchControlLayout = (RelativeLayout) findViewById(R.id.calling_anychat_touch_control_layout);
		if (isUseSpeechFunction) {// 语音识别
			speechImageView = (ImageView) findViewById(R.id.calling_anychat_speech);
			speechImageView.setVisibility(View.GONE);
			setupLinearLayoutMargin(speechImageView, 10, 0, 0, 0);
			setupLinearLayoutParams(speechImageView, 50, 50);
			speechImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!isSpeechControlEnable) {
						isSpeechControlEnable = true;
						speechImageView
								.setImageResource(R.drawable.icon_robot_speech_control_disable);
						robotLeftControlView.hide();
						robotRightControlView.hide();
						touchControlLayout.setVisibility(View.GONE);
						speechControlLayout.setVisibility(View.VISIBLE);
					} else {
						isSpeechControlEnable = false;
						speechImageView
								.setImageResource(R.drawable.icon_robot_speech_control_enable);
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
			speechPointImageView = (ImageView) findViewById(R.id.calling_anychat_speech_point_image_view);
			setupFrameLayoutParams(speechPointImageView, 400, 400);
			setupFrameLayoutMargin(speechPointImageView, 10, 0, 0, 0);
			speechListeningImageView = (ImageView) findViewById(R.id.calling_anychat_speech_listening_image_view);
			setupRelativeLayoutParams(speechListeningImageView, 92, 200);
		}
		// 检测对端有没有机器人,如果没有机器人的话，那么远程控制界面就显示视频界面
		if (_isOtherRobotConnect) {
			_isOtherRobotControl = true;
			robotLeftControlView.show();
			robotRightControlView.show();
			touchControlLayout.setVisibility(View.VISIBLE);
			if (isUseSpeechFunction) {// 语音识别
				speechImageView.setVisibility(View.VISIBLE);
			}
		} else {
			_isOtherRobotControl = false;
			robotLeftControlView.hide();
			robotRightControlView.hide();
			touchControlLayout.setVisibility(View.GONE);
			if (isUseSpeechFunction) {// 语音识别
				speechImageView.setVisibility(View.GONE);
			}
		}
	}

}
