/*
 * Runs one two-way video call through the AnyChat SDK and lets each side drive the other side's
 * robot and watch its battery, obstacle and charging state. onCreate builds every panel and reads
 * the call description from the launching intent, the first onResume opens the streams, and later
 * onResume calls only resume them. Private text messages between the two users carry control
 * flags, screen direction, requested video level and robot orders. Orders arriving from the peer
 * are buffered in robotOrderExecuteBufferStr and drained to the local robot over Bluetooth by a 50
 * ms timer started in onStart. Local robot notifications are forwarded to the peer after short
 * delays. Touch, gesture and speech input become order strings through sendOrderToRobot and
 * sendBluetoothOrder, which keep a 600 ms repeating "X" alive while a motion is held;
 * finishVideoChat is the shared teardown, and most triggers check isFinish before calling it.
 */
package cn.zenrerio.padbotphone.calling;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import cn.zenrerio.padbotlib.constant.PadBotConstants;
import cn.zenrerio.padbotlib.domain.CallingNotifyVo;
import cn.zenrerio.padbotlib.domain.RobotVo;
import cn.zenrerio.padbotlib.orientation.IOrientationActivity;
import cn.zenrerio.padbotlib.orientation.OrientationSensorListener;
import cn.zenrerio.padbotlib.util.FileUtils;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotphone.androidservice.SpeechRecognizeService;
import cn.zenrerio.padbotphone.common.PHActivity;
import cn.zenrerio.padbotphone.common.PadBotApplication;
import cn.zenrerio.padbotphone.common.RobotGestureControlView;
import cn.zenrerio.padbotphone.common.RobotLeftControlView;
import cn.zenrerio.padbotphone.common.RobotRightControlView;

import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.bairuitech.anychat.AnyChatOutParam;
import com.bairuitech.anychat.AnyChatStateChgEvent;
import com.bairuitech.anychat.AnyChatTextMsgEvent;
import com.bairuitech.anychat.AnyChatTransDataEvent;
import com.zenrerio.module.padbot.R;
import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;
import cn.zenrerio.padbotlib.anychat.AnychatService;
import cn.zenrerio.padbotlib.common.UnitConversion;
import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.RobotConfigVo;
import cn.zenrerio.padbotlib.orientation.ChangeOrientationHandler;
import cn.zenrerio.padbotlib.photo.util.ImageUtils;
import cn.zenrerio.padbotlib.service.CallingRequestService;
import cn.zenrerio.padbotlib.service.ReachabilityService;
import cn.zenrerio.padbotlib.util.LocalUtils;
import cn.zenrerio.padbotlib.util.ToastUtils;
import cn.zenrerio.padbotphone.photo.SelectPhotoActivity;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.OvershootInterpolator;
import cn.zenrerio.padbotlib.anychat.AnychatVideoParam;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.view.SurfaceHolder;
import android.view.ViewTreeObserver;
import cn.zenrerio.padbotlib.talkingdata.TalkingDataService;
import cn.zenrerio.padbotlib.util.JsonUtils;
import cn.zenrerio.padbotphone.service.BluetoothService;
import cn.zenrerio.padbotlib.common.CommonAsyncTask;
import cn.zenrerio.padbotlib.constant.PadBotConstants.HEAD_USB_CHARGING;
import cn.zenrerio.padbotlib.constant.PadBotConstants.ROBOT_SPEED;
import cn.zenrerio.padbotlib.constant.PadBotConstants.VIDEO_LEVEL;
import cn.zenrerio.padbotlib.domain.HandleResult;
import cn.zenrerio.padbotlib.domain.PeerDataChannelInfo;
import cn.zenrerio.padbotlib.domain.PeerDataChannelResult;
import cn.zenrerio.padbotlib.service.RobotService;
import com.google.gson.reflect.TypeToken;
import java.util.Map;
import java.util.HashMap;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import cn.zenrerio.padbotlib.domain.RobotDefaultInfo;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.regex.Matcher;
import cn.zenrerio.padbotlib.constant.MessageCodeConstants;
import cn.zenrerio.padbotlib.domain.BaseResult;
import cn.zenrerio.padbotlib.domain.CallingRequestVoResult;
import cn.zenrerio.padbotlib.domain.PublicRobotDuringResult;
import cn.zenrerio.padbotlib.domain.UserVo;
import cn.zenrerio.padbotlib.service.UserService;
import cn.zenrerio.padbotphone.common.BaseAsyncTask;

public class PHCallingAnyChatActivity extends PHActivity implements AnyChatBaseEvent,AnyChatTextMsgEvent,AnyChatTransDataEvent,AnyChatStateChgEvent,IOrientationActivity,PadBotApplication.IHandleCallingHandleInterface,PadBotApplication.IHandleRobotNotifyInterface,SpeechRecognizeService.IHandleSpeechRecognizeInterface{
	private static final String TAG = "CallingAnyChat";
	/**
	 * Static handle to the call screen. onCreate assigns it in both branches of its null test, so
	 * it refers to the most recently created instance.
	 */
	public static PHCallingAnyChatActivity instance = null;
	
	private boolean isFirstVoltage;

	/**
	 * Video level this side asks the peer to encode at. onCreate replaces the default with the
	 * level saved for this pair of users, or with a network-based preset. The config popup changes
	 * it and sends its ordinal to the peer under key "r".
	 */
	PadBotConstants.VIDEO_LEVEL remoteVideoLevel = PadBotConstants.VIDEO_LEVEL.VIDEO_LEVEL_FLUENCY;
	/**
	 * Video level this side encodes at. It starts from the saved or preset value and is replaced
	 * whenever the peer sends a different valid ordinal, under "r" or in a legacy CHANNEL_TEXT
	 * message; updateVideoParam then applies the matching SDK parameters.
	 */
	PadBotConstants.VIDEO_LEVEL localVideoLevel = PadBotConstants.VIDEO_LEVEL.VIDEO_LEVEL_FLUENCY;

	private SurfaceView myView;// 本地视频显示控件
	private SurfaceView otherView;// 对方视频显示控件
	/**
	 * Passed unchanged to both network preset lookups in onCreate. Those lookups are only
	 * consulted when no valid saved video level exists.
	 */
	int networkStatus = 5;//	网络状态
	/**
	 * While these flags are true, resumeVideoChat and refreshAV reopen the local microphone
	 * (isMicPublishHidden) and the local camera (isVideoDisableHidden).
	 */
	private boolean isMicPublishHidden = true;
	private boolean isVideoDisableHidden = true;
	/**
	 * Local preview size, recomputed by adjustLocalVideoInterfaceOrientation. One side is fixed at
	 * 180 and the other follows the capture aspect ratio read back from the SDK.
	 */
	int surfaceLocalWidth = 0;
	int surfaceLocalheight = 0;
	/**
	 * Top offset for the local preview and the panels beside it. It is 20 when the top bar is
	 * hidden and topControlViewHeight + 20 (110 + 20 = 130) when the bar is visible.
	 */
	int surfaceLocalPaddingTop = 20;
	/**
	 * AnyChat id of the local user, read from intent extra "currentUserId" in onResume (default
	 * -1). It is used to open and close the local camera and microphone.
	 */
	int _currentUserID = -1;
	/**
	 * Render slot returned by mVideoHelper.bindVideo. It is only bound when SDK option 83 reads 5,
	 * and SetVideoUser then attaches the peer's stream to that slot.
	 */
	int videoIndex = 0;

	private AnyChatCoreSDK anychat;
	private AnyChatOutParam anychatOutParam;
	
	private Button beginChargeButton;//	开始充电按钮
	private Button endChargeButton;//	结束充电按钮
	
	private ImageView saveImageView;//	截图按钮
    private ImageView closeImageView;
    private ImageView selectMoreImageView;//	设置按钮
	private ImageView disconnectImageView;//	断开连接按钮
    private ImageView powerChargeImageView;//	充电动画图标
    private ImageView notChargeImageView;//	不充电图标
    private ImageView cartoonBalteryImageView;//	卡通动画充电图标

	private TextView nicknameLabel;//	昵称标签
	private ImageView robotFirstImageView;
	private ImageView robotThirdImageView;
	private ImageView robotSeatImageView;
	private ImageView chargeImageView;//	充电控制层的按钮图片 
	FrameLayout showImageFrameLayout;//	显示图片
	
	private RelativeLayout touchControlLayout;//	本地触屏控制层
	private RelativeLayout speechControlLayout;//	本地语音控制层
	private RelativeLayout topControlLinearLayout;//	本地操作上半层按钮布局
	int layoutWidth;
	int layoutHeight;
    private LinearLayout powerLayout;//	电量布局
	private LinearLayout  infraChargeLinearLayout;
    
	/**
	 * Owner of the current transfer: _dwUserID while receiving a picture from the peer, -1 while
	 * sending one. The progress runnable uses it to pick its dialog text and to decide whether to
	 * delete tempImagePath when the transfer completes.
	 */
	private int sendTransUserId;//	本地传送图像到自己的用户ID
	/**
	 * Path of the scaled temporary picture, received or about to be sent. Picking a new picture
	 * deletes the old file first. The file is also deleted on save, close, completed reception,
	 * finishVideoChat and onDestroy.
	 */
	private String  tempImagePath;//	传送图像的临时路径
	/**
	 * Gates every speech-control path: the speech views, the recognizer binding in onStart and
	 * unbinding in onStop, and the speech icon toggles in showControl and the control handlers.
	 * onCreate assigns it before building the speech views.
	 */
	private boolean isUseSpeechFunction;	//	是否使用语音功能
	private boolean isInSpeechControl; 	//	是否在语言控制状态 
	private boolean isSpeechControlEnable; 	//	是否在语言控制可以移动的状态
	
    /**
     * True while the settings slide-in, the config popup or a received picture covers the call.
     * The robot widgets, power panel and local preview (kept at 1 by 1) stay hidden until
     * showControl clears it.
     */
    boolean isControlHidden;	
    boolean bOnPaused = false;
    boolean isFinish = false;
    /**
     * The otherView global-layout listener fires on every layout pass. This flag makes it position
     * the two videos only on its first callback.
     */
    private boolean bVideoAreaLoaded = false;
    /**
     * Set once startVideoChat has run. The first onResume starts the call and later ones only
     * resume it, and sendMessageByIsControl sends nothing before this is set.
     */
    private boolean isStartVideoChat = false;
    /**
     * Whether the device's natural orientation is portrait, worked out in onCreate from the
     * current rotation and screen shape. handleChangeOrientaiton uses it to map sensor orientation
     * types to direction codes.
     */
    private boolean isDefaultPortraitScreen = true;
    boolean remoteDeviceIsiOS;//	对方App是否运行在ios上
    
    /**
     * Direction codes are the strings "1" to "4". The layout methods treat "1" and "2" as portrait
     * and anything else as landscape. lastDeviceDirection holds the last applied local code, so
     * handleChangeOrientaiton skips relayout when nothing changed.
     */
    String lastDeviceDirection;//	本地方设备的显示方向
    String currentDeviceDirection;//	设备的方向
    /**
     * Peer's direction code. onCreate defaults it to "1", and "d" or legacy CHANNEL_TEXT messages
     * update it. It decides the remote video's size and rotation.
     */
    String remoteDeviceDirection;//	对方设备的显示方向
    PadBotConstants.NETWORK_TYPE localNetWorkStatus;//	本地设备网络状态

    private OrientationSensorListener listener;
    private SensorManager sm;  
    private Sensor sensor; 

    /**
     * AnyChat task id of the current picture transfer. It comes from the TransFile output
     * parameter when sending and from the peer's "t" message when receiving, and the progress
     * runnable polls it.
     */
    private int transFileTaskId;
    private ProgressDialog mProgressDialog;
    
    String password;
    /**
     * Peer's AnyChat user id from intent extra "dwUserId" (default 0). Text messages are only
     * accepted from this id, and every message and file this screen sends goes to it.
     */
    int _dwUserID;
    /**
     * AnyChat room id from intent extra "roomId". It is left in finishVideoChat and again in
     * onDestroy.
     */
    int _roomId;
    /**
     * Obstacle picture code built from the peer's "inf" report: 0 means none, and 1, 2, 3, 4, 5,
     * 7, 10 or 11 picks a picture in setObstacleInfraImageView. lastObstacleFlag starts at 0, so
     * an initial all-clear report sends nothing to obstacleHandle.
     */
    private int obstacleFlag = 3;
    /**
     * Layout sizes in the units the setup* helpers take. The local preview's fixed side is 180 in
     * both orientations, the top bar is 110 high, and the charge panel is 180 by 180.
     */
    private int myViewHeightLandscape=180;
    private int myViewWidthPortrait = 180;
	private int topControlViewHeight = 110;//	上半部分按钮部分高度
	private int robotChargeLayoutWidth = 180;
	private int robotChargeLayoutHeight = 180;

	private ImageView showOperationView;//	切换操作方式按钮
	private boolean isInTouchControl;//	是否处于触屏控制状态

	private RelativeLayout settingLayout;//	切换操作方式一层
	private CallingNotifyVo callingNotifyVo;//	通话通知消息实体
	TimerTask popupWindowTask;
	Timer popupWindowTimer;
	
	/**
	 * _isRobotControl and _isRobotConnect are true when this side has a robot with a service UUID.
	 * _isRobotControl goes to the peer as "c"; _isRobotConnect helps pick the video parameters.
	 */
	boolean _isRobotControl;//	其他人是否控制我
	/**
	 * Whether the peer lets this side drive its robot, following the peer's "c" flag. It is also
	 * cleared when the peer reports its robot disconnected.
	 */
	boolean _isOtherRobotControl;
	boolean _isRobotConnect;
	/**
	 * Last order ids from the left (drive) view, the right (turn) view and the gesture view. Each
	 * listener only sends when its id changes, and sendOrderToRobot always pairs the new id with
	 * the other view's last one.
	 */
	private int lastLeftOrder;	//	最近一次发送移动机器人指令
	private int lastRightOrder;	//	最近一次发送移动摄像头指令
	private int lastGestureOrder;//	最近一次左右转指令
	/**
	 * Orders received from the peer that are waiting for the local robot. The AnyChat text
	 * callback appends and the 50 ms timer task drains. StringBuffer's methods are synchronized,
	 * so each append and each delete happens as one step.
	 */
	private StringBuffer robotOrderExecuteBufferStr;//	缓存要发送指令buffer
	private Timer robotOrderExecuteTimer;
	private TimerTask robotOrderExecuteTimerTask;
	private Timer robotHeartBeatTimer;
	private TimerTask robotHeartBeatTask;
	/**
	 * Time in milliseconds when the last "b" order arrived from the peer, or 0 when none is
	 * pending. executeRobotOrder uses it to send one stop after orders stop arriving.
	 */
	private long lastRobotOrderReceiverTime;//	最近一次接受收到对方指令时间
	int _currentAppVersion;
	/**
	 * Peer's app version number (for example 10530) and robot firmware number, both from the call
	 * description. _otherRobotVersion is also updated by "ver" and reset to 0 when the peer
	 * withdraws control. The charge button needs a value above 1001.
	 */
	int _otherAppVersion;//	对方客户端版本号
	int _otherRobotVersion;//	对方机器人版本号
	private int robotViewWidth;
	private static final int ROBOT_HEART_BEAT_PERIOD = 600;
	private static final int ROBOT_ORDER_EXECUTE_PERIOD = 50;
	/**
	 * Previous seek bar progress. onProgressChanged uses it to swap the thumb back to the normal
	 * icon only when the volume moves off 0.
	 */
	private int lastVolumeValue;//	最近一次手机调节音量大小值
	private int volumeMaxValue;
	private VolumeReceiver volumeReceiver;
	private AudioManager audioManager;
	private SeekBar volumeSeekBar;//	手机声音控制
	int _remoteSolutionWidth;
	int _remoteSolutionHeight;
	private AnimationDrawable chargingAnimation;
	boolean _isOtherRobotConnect;
	String _currentDeviceType;
	String _remoteDeviceType;
	private ImageView obstacleInfraImageView;
    private RelativeLayout obstacleInfraLayout;//	避障按钮布局
    private String currentObstacleInfra; 
    private String lastObstacleInfra;
    private int lastObstacleFlag;
    private String currentUserName;
    private RelativeLayout robotChargeLayout;
    /**
     * One-shot 10 s delay that folds the charge panel back into the charge button. Each use
     * removes the previous runnable and creates a new Handler, so only the latest delay is
     * pending.
     */
    private Handler unChargeHandler; 
    private ImageView chargeButtonImageView;
    private ImageView showPointImageView;
    private TranslateAnimation speechForwardAnimation;
    private TranslateAnimation speechBackwardAnimation; 
    private TranslateAnimation speechLeftAnimation; 
    private TranslateAnimation speechRightAnimation; 
    private TimerTask autoHangUpTimerTask;
    private Timer autoHangUpTimer; 
    private ImageView speechListeningImageView; 
    private ImageView speechPointImageView; 
    private ImageView speechImageView; 
    private AnimationDrawable speechListeningAnimation; 
    private AnimationDrawable speechPointAnimation; 
    private RelativeLayout powerChargeLayout;//	充电布局
    /**
     * Main-looper handler that turns the peer's "hac" charge state into panel state. Its
     * handleMessage lists the codes.
     */
    private Handler chargeLayoutHandle; //	充电按钮布局定时消失
    /**
     * Debounce state for "hac": the last state value, and the sender timestamp recorded when a 0
     * replaced a non-zero value.
     */
    private int lastRobotChargeValue;//	上一次定时充电值  
    private long lastRobotChargeTime;//	上定时充电时间   
    private int lastVoltage;
    /**
     * Order sent as the bluetooth field by initRemote: "Y" when the saved config has auto infra
     * on, otherwise "Z".
     */
    private String infraOrder;
    private Timer robotInfraTimer;
    private TimerTask robotInfraTimerTask;
    private int robotMarginLeftRight;
    private SpeechRecognizeService speechOffLineRecognizeService;
    /**
     * Static, so these flags outlive a single call screen. onCreate resets all three before
     * anything reads them.
     */
    private static boolean isChargeFinding;//	是否在充电找桩
    private static boolean isChargeSearching;//	是否在停止找桩
    private static boolean isChargeing;//		是否在充电
    /**
     * Local mirror of the robot config shown in the config popup. sendRobotConfig reloads it from
     * DataContainer, and the peer's "rct", "s", "h", "a" and "rc" messages overwrite parts of it.
     */
    private boolean tempAutoCharge;
    private boolean tempAutoInfra;
    private PadBotConstants.ROBOT_SPEED tempRobotSpeed;
    private PadBotConstants.HEAD_USB_CHARGING tempUsbCharge;
    private RobotVo robotVo;
    
    private Drawable powerDrawable_0;
    private Drawable powerDrawable_1;
    private Drawable powerDrawable_2;
    private Drawable powerDrawable_3;
    private Drawable powerDrawable_4;
    private Drawable obstacleLeftdrawable_1;
    private Drawable obstacleRightdrawable_2;
    private Drawable obstacleMiddledrawable_3;
    private Drawable obstacleBackdrawable_4;
    private Drawable obstacleLeftRightdrawable_5;
    private Drawable obstacleLeftRightBackdrawable_7;
    private Drawable obstacleLeftBackdrawable_10;
    private Drawable obstacleRightBackdrawable_11;
    private ImageView powerImageView;                                
 
    private RobotGestureControlView robotGestureControlView;//	左右转控制布局
    private RobotLeftControlView robotLeftControlView;
    private RobotRightControlView robotRightControlView;//	托架上下控制View
    private Animation searchChargeAnimation;
    /**
     * Guards startSearchChargeAnimation so a running search animation is not restarted.
     * stopSearchChargeAnimation clears it.
     */
    private boolean isSearchChargingAnimationRunning;
    
	private TextView powerValueTextView;//	电池电量 
	private Handler topControlHandler; 
    private ImageView speechInputImageView;
    private Timer stopOrderTime;
    private TimerTask stopOrderTimerTask;
    /**
     * Taken at the very start of onCreate. onDestroy turns the elapsed time into whole minutes for
     * the initiator's call record.
     */
    private long startTimeMillis;
    private Timer speechControlStopTimer; 
    private TimerTask speechControlStopTimerTask; 
    private TimerTask speechDismissPointTimerTask;
    /**
     * Set at the start of the slide animations, not at the end. Taps made during a slide therefore
     * do not start a second slide in the same direction.
     */
    private boolean isSettingShow;//	设置布局是否显示
	private Handler orientationHandler;
 
	boolean _isSelfDisconnect;
	private PHCallingConfigPopup configPopup; 

	private String otherUsername;//	对方用户名
	private String currenrname;//	自己用户名
	/**
	 * Whether the last obstacle code was non-zero. showControl uses it to reopen the obstacle
	 * panel after the controls were hidden.
	 */
	private boolean hasObstacle;	//	是否有障碍物
	/**
	 * Posted 10 s after the top bar appears (see touchTab). It nulls topControlHandler first, so
	 * the next tap creates a new timer, then hides the bar and reflows the gesture area and local
	 * preview for the freed space.
	 */
	private Runnable topControlRunable = new Runnable() {
		@Override
		public void run() {
			topControlHandler = null;
			topControlLinearLayout.setVisibility(View.GONE);
			adjustRobotGestureControlViewInterfaceOrientation(currentDeviceDirection);
			adjustLocalVideoInterfaceOrientation(lastDeviceDirection);
		}
	};
	/**
	 * Collapses the charge panel back to its button. unChargeHandler posts it 10 s after the panel
	 * opens.
	 */
	private Runnable unChargeRunable = new Runnable() {
		@Override
		public void run() {
			chargeButtonImageView.setVisibility(View.VISIBLE);
			robotChargeLayout.setVisibility(View.GONE);
		}
	};
	/**
	 * Hang-up for the public-robot duration limit. The timer thread only sends message 0 here, so
	 * disconnectVideoCalling runs on the thread that created this handler.
	 */
	private Handler autoHangUpHandler = new Handler() {  
    	@Override  
        public void handleMessage(Message msg) {  
        	disconnectVideoCalling();
        }  
	};
	/**
	 * Whole-string digit check for speech results. matches() must consume the full text, so "1001"
	 * passes and "go 1001" does not.
	 */
	private Pattern pattern = Pattern.compile("\\d+");//	正则匹配规则
	private long sendObstacleInfraTime;
    
    /*音量广播接收器*/
	private class VolumeReceiver extends BroadcastReceiver{
		/**
		 * When the system broadcasts a volume change, the music stream's current volume is
		 * mirrored onto the seek bar. Setting the progress also fires onProgressChanged, which
		 * writes the same value back and updates the thumb icon.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")){
				int currVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				volumeSeekBar.setProgress(currVolume);
			}
		}
		
	} 
	/**
	 * Runs speech timer results on the handler's thread. What 10 stops motion and hides the
	 * direction hint; what 11 only hides the hint.
	 */
	private Handler speechControlHandler = new Handler() {  
    	@Override  
        public void handleMessage(Message msg) {
    		if(msg.what==10){
    			stopSpeechControlMoveWithoutShowPoint();
    		}else if(msg.what==11){//	dismissSpeechPoint
    			dismissSpeechPoint();
    		}
        }  
	};
	
	/**
	 * Applies a changed obstacle code from the "inf" handler. Code 0 hides the obstacle panel. Any
	 * other code shows the panel only when no charging or base search is running, auto avoidance
	 * is on and the controls are not hidden, then picks the picture.
	 */
	private Handler obstacleHandle = new Handler(){
		@Override
		public void handleMessage(android.os.Message message) {
			int obstacle = message.what;
			if(obstacle == 0){
				int visibilityLayout = obstacleInfraLayout.getVisibility();
				if(View.GONE!=visibilityLayout){
					obstacleInfraLayout.setVisibility(View.GONE);
				}
				hasObstacle  = false;
			}else{
				if(!isChargeing&&!isChargeSearching&&tempAutoInfra&&obstacleInfraLayout.getVisibility()!=View.VISIBLE&&!isControlHidden){
					//	不在充电过程中&&不在找桩过程中&&打开自动模式&&避障布局未显示&&本地操作未隐藏
					obstacleInfraLayout.setVisibility(View.VISIBLE);
				}
				// Recorded even when the panel stays hidden, so showControl can bring the panel
				// back later.
				hasObstacle  = true;
				setObstacleInfraImageView(obstacle);
			}
		};
	}; 
	/**
	 * Shows the peer robot's battery. "power" is the percentage from the "vol" message and "level"
	 * is power / 25. For example, 60 gives level 2.4, the three-bar picture and the text "60%".
	 */
	Handler powerHandler = new Handler(){  
    	@Override  
        public void handleMessage(Message message) {
    		Bundle bundle = message.getData();
    		int power = (int) bundle.getDouble("power");
    		double level = bundle.getDouble("level");//	充电状态值  	
    		setPowerImageView(level);
    		powerValueTextView.setText(power+"%");
    		// The battery panel only appears while the controls are visible. The charge button
    		// also needs a peer robot version above 1001 and no charging, searching or found-base
    		// state.
    		if(!isControlHidden&&power>=0){//	充电+电池
    			powerLayout.setVisibility(View.VISIBLE);
    			if(_otherRobotVersion>1001&&!isChargeFinding&&!isChargeing&&!isChargeSearching){
					chargeButtonImageView.setVisibility(View.VISIBLE);
				}
    		}
        }  
	};
	/**
	 * handler and runnable poll the picture transfer. While the query returns 0 the dialog is
	 * updated and the runnable re-posts itself every 500 ms until progress reads 100; any other
	 * return stops the polling.
	 */
	Handler handler = new Handler();
	Runnable runnable = new Runnable () { 
		@Override
		public void run () { 
			try {
				// The progress value read back from anychatOutParam is treated as a percentage,
				// since the dialog's maximum is 100. An exception is only printed, and polling
				// then ends because nothing re-posts the runnable.
				int returnFlag =anychat.QueryTransTaskInfo(sendTransUserId, transFileTaskId, 1, anychatOutParam);
				Log.i("transFileTaskId","任务状态:"+returnFlag+"\n 任务进度："+anychatOutParam.GetIntValue());
				if(returnFlag==0) { //	任务进行中，需要更新进度条
					if(sendTransUserId==_dwUserID){
						handleProgressDlg(getResources().getString(R.string.calling_anychat_message_reception));
					}else{
						handleProgressDlg(getResources().getString(R.string.calling_anychat_message_the_sending));
					}
					Log.i("transFileTaskId","任务状态:创建弹出框");
					mProgressDialog.setProgress(anychatOutParam.GetIntValue());		 
					if(anychatOutParam.GetIntValue() == 100){ //	功能完成，停止定时器运行
						mProgressDialog.dismiss();
						handler.removeCallbacks(runnable);
						if(sendTransUserId==_dwUserID){//	如果是自己接受任务完成，则删除开始保存在本地图片
							if(StringUtils.isNotEmpty(tempImagePath)){//	路径不为空
								File file = new File(tempImagePath);
								if(file.exists())
									file.delete();
							}
						}
					}else{ //	否则继续循环
						handler.postDelayed(runnable, 500); 
					}
				}else{ 
					handler.removeCallbacks(runnable); //	如果任务完成或者任务不存在，则停止定时器运行  
				}
			} catch (Exception e) { 
				e.printStackTrace();
			}
		} 
	};
	
	/*	本地语音服务	*/
	private ServiceConnection conn = new ServiceConnection() {
		// Binding callback for the offline recognizer. Once bound, the activity registers itself
		// to receive recognition start, end and result events.
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// 当绑定失败后，此方法不会执行。  
			// 只有当绑定成功后，此方法才会执行。
			speechOffLineRecognizeService = ((SpeechRecognizeService.SpeechOffRecognitionBinder) service)
					.getService(); 
			speechOffLineRecognizeService.setHandleSpeechRecognizeInterface(PHCallingAnyChatActivity.this);
		}

		// When the service is lost, recognition is stopped and cancelled, the callback is removed
		// and the binding is dropped.
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// 当绑定失败后，此方法不会执行。  
			// 服务掉线后，会回调此方法。  
			// 此方法和bindService异步执行。
			speechOffLineRecognizeService.stopRecognize();
			speechOffLineRecognizeService.cancelRecognize();
			speechOffLineRecognizeService.setHandleSpeechRecognizeInterface(null);
			unbindService(conn);  
		}
	};

	/**
	 * Builds the whole call screen in one pass: window flags, SDK callbacks, natural orientation,
	 * call roles and versions, video levels, every panel and listener, the charge panel, the video
	 * surfaces and the robot widgets. SDK capture parameters are set here, while the streams are
	 * opened in onResume.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Captured before any layout work, so the recorded call length includes setup time.
		startTimeMillis = System.currentTimeMillis();
		super.onCreate(savedInstanceState);
		// These window flags let the call screen wake the display and show over the keyguard.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		setContentView(R.layout.activity_calling_anychat);
		// Every call starts with no charge activity and with the controls shown. _isSelfDisconnect
		// later decides whether finishVideoChat shows the end-of-call toast.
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
		powerChargeLayout = (RelativeLayout) findViewById(R.id.calling_anychat_power_charge_layout);
		setupFrameLayoutMargin(powerChargeLayout, 20, 20, 0, 0);
		// Starts as the device model. When the call description names this side's device type,
		// that value replaces it.
		_currentDeviceType = Build.MODEL;
		/* 初始化视频SDK */
		if (anychat == null) {
			anychat = new AnyChatCoreSDK();
		}
		// The activity itself receives connection, room, text, file and state callbacks from the
		// SDK.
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
		// Works out the natural orientation. At rotation 0 or 180 the current shape is the natural
		// one; at 90 or 270 it is the opposite. For example, rotation 90 on a 1920 by 1080 screen
		// (wider than high) means the natural orientation is portrait.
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
			// Closes the incoming and outgoing call screens if they are still open, and drops
			// their static handles.
			PHCallingReceiveActivity.instance.finish();
			PHCallingReceiveActivity.instance = null;
		}
		if (PHCallingSendActivity.instance != null) {
			PHCallingSendActivity.instance.finish();
			PHCallingSendActivity.instance = null;
		}
		if (instance != null) {
			instance = this;
		} else {
			instance = this;
		}
		/* 初始化机器人控制定时器 */
		robotOrderExecuteTimer = new Timer();
		// Timers for draining peer orders and for the heartbeat. ChangeOrientationHandler is given
		// this activity, which implements handleChangeOrientaiton. The accelerometer listener is
		// registered in onResume and unregistered in onPause.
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
			// The first pass picks the direction code and help chart from the current
			// configuration. Landscape gives "4" and portrait gives "1", and the chart picture
			// follows both orientation and whether the UI language is simplified Chinese.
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
		// One device model is forced to direction "2" and portrait, whatever the configuration
		// said.
		if (_currentDeviceType.equals("U27GT-SD")) {
			currentDeviceDirection = "2";
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// Seeds change detection in handleChangeOrientaiton, which only relays out when the
		// direction differs from this value.
		lastDeviceDirection = currentDeviceDirection;
		/* 对视频的控件长宽进行修改 */
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Both branches record the display's width and height as they are now. The adjust*
			// methods swap the two values when the direction code is landscape.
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
		// A current robot with a service UUID counts as connected. This side then also reports to
		// the peer that it may be driven (_isRobotControl).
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
		// Roles depend on who started the call. As initiator, the peer's details are the receiver
		// fields; otherwise they are the initiator fields. The peer's robot counts as connected
		// for the text "true" or "1".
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
		// App version number. switch (0) always takes case 0, so "1.5.30" is used. Parts shorter
		// than two characters get a leading 0 and everything is joined after a "0": "0" + "01" +
		// "05" + "30" = "0010530", which parses to 10530.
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
		// A saved level index from 0 to 9 is used directly as an enum ordinal. Any other value
		// falls back to a preset from the network state in the call description, the local network
		// type and networkStatus. The remote level below follows the same rule.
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
		// The top bar starts INVISIBLE with its background at alpha 200 of 255. Its height is set
		// to topControlViewHeight further down.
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
		// The more button hides every overlay, turns speech off, shrinks the local preview to 1 by
		// 1 and slides in the settings panel. The preview sits above other views (setZOrderOnTop),
		// so it is shrunk rather than left in place over the panel.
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
				setupFrameLayoutParams(R.id.local_surface, 1, 1);
				// 显示设置界面
				showSettingView();
			}
		});
		robotLeftControlView = (RobotLeftControlView) findViewById(R.id.anychat_control_left_layout_id);
		robotLeftControlView.setZOrderOnTop(true);
		robotLeftControlView.getHolder().setFormat(PixelFormat.TRANSPARENT);
		// The left view sends drive orders. Only a changed id is sent, paired with the right
		// view's last id. For example, moving from 0 to 1 while the right view is at 8 calls
		// sendOrderToRobot(1, 8), which sends "XK".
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
						// Any touch takes over from speech control: a speech-driven move is
						// stopped before touch orders go out.
						isInTouchControl = true;
						if (isInSpeechControl) {
							isInSpeechControl = false;
							stopSpeechControlMoveWithoutShowPoint();
						}
					}

					@Override
					public void touchEnd() {
						// Touch control ends only when none of the three control views is still
						// being touched.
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
		// The right view sends turn orders, mirroring the left listener: a changed id is sent
		// together with the left view's last id.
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
		// The gesture area fills the screen below the top bar. Its top margin is the bar's height,
		// and its height is the display height minus that.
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
						// Only a changed gesture id is passed on. gestureRecognizerOrder then
						// updates lastGestureOrder itself.
						if (lastGestureOrder != order) {
							gestureRecognizerOrder(order);
						}
					}

					// A tap toggles the top bar. Hiding the bar cancels the pending auto-hide;
					// showing it schedules one after 10 s unless one is already pending.
					// showControl then restores the robot widgets, and both the gesture area and
					// the local preview are reflowed for the bar.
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
		// Config values index the enums by ordinal. Auto infra picks the initial infra order "Y"
		// (on) or "Z" (off), and without any saved config "Z" is used.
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
			// The title shows the peer's nickname, or their user name when the nickname is empty.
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
		// Save copies the shown picture into the gallery folder through saveFileImage. On success
		// the temp file is deleted, the controls return, the picture layer closes and gestures
		// work again. On failure the picture layer stays open.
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
		// Close discards the temp picture without saving and restores the controls, gestures and
		// local preview.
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

		// Consuming every touch keeps taps on the settings panel from reaching the gesture area
		// behind it.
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
		setupRelativeLayoutMargin(R.id.anychat_setting_video_change_line,
				deliverLineMargin, 0, 0, 0);
		setupTextViewFontSize(R.id.anychat_setting_picture_textview, 16);
		setupTextViewFontSize(R.id.anychat_setting_config_textview, 16);
		setupTextViewFontSize(R.id.anychat_setting_help_textview, 16);
		volumeSeekBar = (SeekBar) findViewById(R.id.anychat_setting_volume_seekbar);
		setupRelativeLayoutParams(R.id.anychat_setting_volume_seekbar, 0, 200);
		setupRelativeLayoutMargin(volumeSeekBar, 19, 0, 0, 0);
		setupViewPadding(R.id.anychat_setting_volume_seekbar, 30, 0, 30, 0);
		int volumeSeekBarThumbSize = 30;
		// Thumb icons are scaled from 30 layout units to screen pixels. The mute icon is used
		// while the volume is 0.
		int volumeSeekBarThumbSizeTrans = UnitConversion.adjustLayoutSize(this,
				volumeSeekBarThumbSize);
		final Drawable volumeSeekBarMinThumb = ImageUtils.getScaleDrawable(this,
				R.drawable.volume_no, volumeSeekBarThumbSizeTrans,
				volumeSeekBarThumbSizeTrans);
		final Drawable volumeSeekBarThumb = ImageUtils.getScaleDrawable(this,
				R.drawable.volume, volumeSeekBarThumbSizeTrans,
				volumeSeekBarThumbSizeTrans);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The seek bar covers the music stream's range from 0 to its maximum and starts at the
		// current level.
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

					// Every change, from the user or from VolumeReceiver, is written to the music
					// stream. The thumb switches to the mute icon at 0 and back only when leaving
					// 0: 3 to 0 shows mute, 0 to 2 restores the normal icon, and 2 to 5 changes
					// nothing.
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
		// Picking a picture closes the settings panel and opens the photo picker with request code
		// 1. The chosen file arrives in onActivityResult.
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
		// The config button hides the call controls the same way the more button does, then opens
		// PHCallingConfigPopup with the current values. The popup listener writes each change into
		// the temp fields and, on the newer protocol, sends it to the peer under a short key.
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
				setupFrameLayoutParams(R.id.local_surface, 1, 1);

				configPopup = new PHCallingConfigPopup(
						PHCallingAnyChatActivity.this, _otherRobotVersion,
						remoteVideoLevel, tempRobotSpeed, tempAutoInfra,
						tempUsbCharge, tempAutoCharge, _remoteDeviceType);
				configPopup
						.setCallingConfigPopupListener(new PHCallingConfigPopup.CallingConfigPopupListener() {

							@Override
							public void clickBackButton() {
								topControlLinearLayout
										.setVisibility(View.INVISIBLE);
								showControl();
								adjustLocalVideoInterfaceOrientation(currentDeviceDirection);
							}

							// When either app is below 10510, VIDEO_LEVEL_BETTER is replaced by
							// VIDEO_LEVEL_HIGH. The level is saved for this pair of users and sent
							// as "r" on the newer protocol; older peers get a full legacy message
							// carrying order "0".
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
								// Speed and the values below are only sent on the newer protocol.
								// With older peers only the local temp value changes.
								tempRobotSpeed = robotSpeed;
								if (judgeIsAfterVersion10305()) {
									sendNewMessageByKey("s",
											robotSpeed.ordinal());
								}
							}

							@Override
							public void autoEludeValueChange(boolean autoElude) {
								// Turning auto avoidance off also hides the obstacle panel at
								// once.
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

		// Help shows the operation chart; showControl hides it again.
		helpLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPointImageView.setVisibility(View.VISIBLE);
			}
		});

		// 充电按键
		chargeButtonImageView = (ImageView) findViewById(R.id.calling_anychat_charge);
		chargeButtonImageView.setVisibility(View.GONE);
		// The charge button swaps itself for the charge panel and shows the base-found or
		// not-found picture. The panel folds back after 10 s unless a charge action cancels that.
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

		// Start charging cancels the fold-back, switches the panel to the search animation, marks
		// a search in progress and sends order "<" under "b". It calls sendNewMessageByKey
		// directly rather than sendBluetoothOrder, so the heartbeat and stop timers are untouched.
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

		// Stop charging sends "%" when charging was in progress and ">" otherwise. It resets the
		// buttons and animations, then either shows the found-base picture or schedules the 10 s
		// fold-back when no base was found.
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

		// Handles the peer's charge state (msg.what from "hac"); unless the controls are hidden,
		// the panel opens first. Code 1 shows the found picture and cancels the fold-back. Code 2
		// shows the charging animation and the small charging icon. Code 3 runs the search
		// animation. Any other code clears all flags and folds the panel back after 10 s.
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
				// The obstacle panel is hidden while charging or searching, or when auto avoidance
				// is off.
				if (isChargeing || isChargeSearching || !tempAutoInfra) {
					obstacleInfraLayout.setVisibility(View.GONE);
				}
			}
		};

		// Charge panel geometry first. The battery panel then starts hidden with alpha 204 and a
		// minimum of 90 by 50; it appears once a "vol" report arrives.
		setupChargeLayout();
		powerLayout.setVisibility(View.GONE);
		powerLayout.getBackground().setAlpha(204);
		powerLayout.setMinimumHeight(50);
		powerLayout.setMinimumWidth(90);
		setupRelativeLayoutParams(R.id.calling_anychat_charge, 50, 50);
		setupRelativeLayoutMargin(R.id.calling_anychat_charge, 10, 0, 0, 0);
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
		// InitialLayout, above, binds the surfaces; this first sizing of the local preview and
		// panels needs them bound.
		adjustLocalVideoInterfaceOrientation(currentDeviceDirection);

		// 注册音量变化广播接收器
		volumeReceiver = new VolumeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.media.VOLUME_CHANGED_ACTION");
		// Registered here and unregistered in onDestroy.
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
			// The robot widgets and touch layer appear only when the peer has a robot.
			// _isOtherRobotControl starts from the same fact and later follows the peer's "c"
			// flag.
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
	
	/**
	 * 关闭对讲
	 */
	private void disconnectVideoCalling(){
		// Hang-up from this side, via the button or the duration limit. Any ringing screen is
		// closed and the end is marked as self-initiated, so finishVideoChat shows no toast.
		// Teardown is called with false, so the server is told the call is over.
		if(PHCallingReceiveActivity.instance != null)
			PHCallingReceiveActivity.instance.finish();
		if(PHCallingSendActivity.instance != null)
			PHCallingSendActivity.instance.finish();
		
		_isSelfDisconnect = true;
		isFinish = true;
		finishVideoChat(false);
	}

	/**
	 * 设置充电界面的布局
	 */
	private void setupChargeLayout(){
		// Lays out the 180 by 180 charge panel. Three 36-wide robot slots share the width with
		// equal gaps: (180 - 3 * 36) / 4 = 18. The picture row is 180 - 40 - 10 = 130 high, so the
		// 94-high robot gets (130 - 94) / 2 = 18 above and below.
		robotViewWidth = 36;
		int robotViewHeight = 94;
		this.robotMarginLeftRight = (robotChargeLayoutWidth - 3 * robotViewWidth) / 4;
		int buttonButtomMargin = 10;
		int buttonHeight = 40;
		int chargeLayoutImageViewHeight = robotChargeLayoutHeight - buttonHeight - buttonButtomMargin;
		int chageRobotLayoutHeight = chargeLayoutImageViewHeight;
		int chageLayoutTopButtomMargin = (chageRobotLayoutHeight - robotViewHeight) / 2;
		
		setupRelativeLayoutParams(R.id.calling_anychat_robot_charge_1_image_view, robotViewHeight, robotViewWidth);
		setupRelativeLayoutParams(R.id.calling_anychat_robot_charge_3_image_view, robotViewHeight, robotViewWidth);

		int seatImageViewwidth = 54;
		int seatImageViewHeight = 45;
		setupRelativeLayoutParams(R.id.calling_anychat_robot_charging_seat_image_view, seatImageViewHeight, seatImageViewwidth);

		int batteryImageViewWidth = 38;
		int batteryImageViewHeight = 57;
		setupRelativeLayoutParams(R.id.calling_anychat_charge_battery_image_view, batteryImageViewHeight, batteryImageViewWidth);
		
		int inChargeRangeViewwidth = 30;
		int inChargeRangeViewHeight = 68;
		setupRelativeLayoutParams(R.id.calling_anychat_robot_auto_charge_image_view, inChargeRangeViewHeight, inChargeRangeViewwidth);
		
		int outChargeRangeViewwidth = 38;
		int outChargeRangeViewHeight = 38;
		setupRelativeLayoutParams(R.id.calling_anychat_robot_auto_charge_not_in_image_view, outChargeRangeViewHeight, outChargeRangeViewwidth);
		
		setupRelativeLayoutMargin(R.id.calling_anychat_charge_layout, 0, chageLayoutTopButtomMargin, 0, chageLayoutTopButtomMargin);
		
		setupRelativeLayoutMargin(R.id.calling_anychat_robot_charge_1_image_view, this.robotMarginLeftRight, 0, 0, 0);
		setupRelativeLayoutMargin(R.id.calling_anychat_robot_charge_3_image_view, 0, 0, this.robotMarginLeftRight, 0);
		
		// The battery sits 180 / 3 - 19 = 41 from the left, and the base sits 18 - 9 = 9 from the
		// right edge.
		setupRelativeLayoutMargin(R.id.calling_anychat_charge_battery_image_view, robotChargeLayoutWidth / 3 - 19, 0, 0, 0);
		setupRelativeLayoutMargin(R.id.calling_anychat_charge_button_layout, 10, 0, 10, buttonButtomMargin);
		setupRelativeLayoutMargin(R.id.calling_anychat_robot_charging_seat_image_view, 0, 0, this.robotMarginLeftRight - 9, 10);
		
		setupViewPadding(robotSeatImageView, 0, 0, 0, 10);
		
		setupRelativeLayoutParams(R.id.calling_anychat_begin_charge_button, buttonHeight , 0);
		setupRelativeLayoutParams(R.id.calling_anychat_end_charge_button, buttonHeight , 0);
		
		setupButtonFontSize(R.id.calling_anychat_begin_charge_button, 12);
		setupButtonFontSize(R.id.calling_anychat_end_charge_button, 12);
	}
	
	/**
	 * 充电图标改变
	 */
	private void chargeVisibility() {
		// Static picture: the robot in the first slot with either the in-range or the out-of-range
		// icon, depending on isChargeFinding. The charging slot and battery are hidden.
		if(isChargeFinding) {
			chargeImageView.setVisibility(View.VISIBLE);
			notChargeImageView.setVisibility(View.INVISIBLE);
		} else {
			chargeImageView.setVisibility(View.INVISIBLE);
			notChargeImageView.setVisibility(View.VISIBLE);
		}
		this.cartoonBalteryImageView.setVisibility(View.INVISIBLE);
		this.robotFirstImageView.setVisibility(View.VISIBLE);
		this.robotThirdImageView.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Stops the battery frame animation if it was ever created and is running.
	 */
	private void stopChargingAnimation() {
		if(this.chargingAnimation != null) {
			if(this.chargingAnimation.isRunning()) {
				this.chargingAnimation.stop();
			}
		}
	}
	
	/**
	 * Charging picture: the robot in the third slot with the battery frame animation. The
	 * animation-list background is loaded once and reused, and starting is skipped when it is
	 * already running.
	 */
	private void startChargingAnimation() {
		if(this.chargeImageView.getVisibility() == View.VISIBLE) {
			chargeImageView.setVisibility(View.INVISIBLE);
		}
		if(this.notChargeImageView.getVisibility() == View.VISIBLE) {
			notChargeImageView.setVisibility(View.INVISIBLE);
		}
		
		if(robotFirstImageView.getVisibility() == View.VISIBLE) {
			robotFirstImageView.setVisibility(View.INVISIBLE);
		}
		if(robotThirdImageView.getVisibility() != View.VISIBLE) {
			robotThirdImageView.setVisibility(View.VISIBLE);
		}
		
		if(this.cartoonBalteryImageView.getVisibility() !=  View.VISIBLE) {
			this.cartoonBalteryImageView.setVisibility(View.VISIBLE);
		}
		if(this.chargingAnimation == null) {
			this.cartoonBalteryImageView.setBackgroundResource(R.drawable.robot_power_charging);
			this.chargingAnimation = (AnimationDrawable)this.cartoonBalteryImageView.getBackground();
			this.chargingAnimation.setOneShot(false);
		}
		if(!this.chargingAnimation.isRunning()) {
			this.chargingAnimation.start();
		}
	}
	
	/**
	 * 启动机器开始寻找充电接口的动画
	 */
	public void startSearchChargeAnimation() {
		// Search picture: the robot slides from the first slot to the third and restarts, forever,
		// 2 s per sweep. The distance is 180 - 2 * 18 - 36 = 108 units, converted to pixels once
		// when the animation is first built.
		if(this.chargeImageView.getVisibility() == View.VISIBLE) {
			this.chargeImageView.setVisibility(View.INVISIBLE);;
		}
		if(this.notChargeImageView.getVisibility() == View.VISIBLE) {
			this.notChargeImageView.setVisibility(View.INVISIBLE);;
		}
		if(this.robotThirdImageView.getVisibility() == View.VISIBLE) {
			this.robotThirdImageView.setVisibility(View.INVISIBLE);
		}
		if(this.cartoonBalteryImageView.getVisibility() == View.VISIBLE) {
			this.cartoonBalteryImageView.setVisibility(View.INVISIBLE);;
		}
		
		if(this.robotFirstImageView.getVisibility() != View.VISIBLE) {
			this.robotFirstImageView.setVisibility(View.VISIBLE);
		}
		
		if(searchChargeAnimation == null) {
			int translateValue = this.robotChargeLayoutWidth - this.robotMarginLeftRight * 2 - this.robotViewWidth;
			translateValue = UnitConversion.adjustLayoutSize(this, translateValue);
			searchChargeAnimation = new TranslateAnimation(0.0f, translateValue, 0.0f, 0.0f);  
			searchChargeAnimation.setRepeatCount(Animation.INFINITE);  
			searchChargeAnimation.setRepeatMode(Animation.RESTART);  
			searchChargeAnimation.setFillBefore(false);
			searchChargeAnimation.setFillAfter(true);
			searchChargeAnimation.setDuration(2000);
			searchChargeAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
				}
				
				@Override
				public void onAnimationRepeat(Animation arg0) {
				}
				
				@Override
				public void onAnimationEnd(Animation arg0) {
					
				}
			});
		}
		
		if(!this.isSearchChargingAnimationRunning) {
			this.robotFirstImageView.startAnimation(searchChargeAnimation);
			this.isSearchChargingAnimationRunning = true;
		}
		
	}
	
	/**
	 * 关闭正在工作的机器寻找充电接口的动画
	 */
	public void stopSearchChargeAnimation() {
		// Clearing the view's animation is what stops the sweep. Resetting the flag lets
		// startSearchChargeAnimation run it again.
		this.isSearchChargingAnimationRunning = false;
		if(searchChargeAnimation != null) {
			this.robotFirstImageView.clearAnimation();   
			this.searchChargeAnimation.cancel();
		}
	}
	
	/**
	 * 隐藏状态栏,全屏显示应用
	 * @param enable 是否全屏显示应用
	 */
	private void full(boolean enable) { 
		// Adds or removes only the full-screen window flag; every other flag is kept.
		if (enable) { 
		WindowManager.LayoutParams lp = getWindow().getAttributes(); 
		lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN; 
		getWindow().setAttributes(lp); 
		} else { 
		WindowManager.LayoutParams attr = getWindow().getAttributes(); 
		attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		getWindow().setAttributes(attr); 
		} 
	}
	
	/**
	 * 显示视频通话的设置界面
	 */
	public void showSettingView() {
		// Slides the settings panel in from the left over 500 ms. When the animation starts, the
		// robot widgets and speech control are hidden and the panel is made visible; setFillAfter
		// keeps the final position.
		if(!isSettingShow) {
			TranslateAnimation animation = new TranslateAnimation(-this.settingLayout.getWidth(), 0.0f, 0.0f, 0.0f);  
			animation.setDuration(500);
			animation.setStartOffset(0);
			animation.setFillAfter(true);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					isSettingShow = true;
					robotLeftControlView.hide();
					robotRightControlView.hide();
					touchControlLayout.setVisibility(View.GONE);
					if(isUseSpeechFunction) {
						closeSpeechFunction();
					}
					settingLayout.setVisibility(View.VISIBLE);
					settingLayout.layout(-settingLayout.getWidth(), 0, 0, settingLayout.getHeight());
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
			this.settingLayout.startAnimation(animation);
		}
	}


	/**
	 * 隐藏视频通话界面的设置界面
	 */
	public void hideSettingView() {
		// Slides the settings panel back out to the left with an overshoot over 500 ms. At the end
		// the animation is cleared and the panel goes GONE, so it no longer takes taps.
		if(isSettingShow) {
			TranslateAnimation animation = new TranslateAnimation(0.0f, -this.settingLayout.getWidth(), 0.0f, 0.0f);  
			animation.setInterpolator(new OvershootInterpolator());
			animation.setDuration(500);
			animation.setStartOffset(0);
			animation.setFillAfter(true);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					isSettingShow = false;
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					settingLayout.clearAnimation();
					settingLayout.setVisibility(View.GONE);
				}
			});
			this.settingLayout.startAnimation(animation);
		}
	}
	
	/*
	 * 将图片保存到文件中
	 */
	private boolean saveFileImage(File file) {
		// 1、定义文件路径
		String FirstFolder = "Padbot Files";
		// Copies a picture into the app's image folder on external storage as
		// Padbot_<date>_<seconds>.jpg, re-encoding it as JPEG at quality 100. The folders are only
		// created when storage is mounted. It returns true only when both streams opened and flush
		// and close succeeded; deleting the source is left to the caller.
		String SecondFolder = "image"; // 存放照片的文件夹
		String ALBUM_PATH = Environment.getExternalStorageDirectory()
				+ File.separator + FirstFolder + File.separator;
		String Second_PATH = ALBUM_PATH + SecondFolder + File.separator;
		
		// 2、如果该文件夹不存在，则创建文件夹
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			File dirFirstFile = new File(ALBUM_PATH);// 新建一级主目录
			if (!dirFirstFile.exists()) {// 判断文件夹是否存在
				dirFirstFile.mkdir();// 如果不存在则创建
			}
			File dirSencondFile = new File(Second_PATH);// 新建二级主目录
			if (!dirSencondFile.exists()) {// 判断文件夹是否存在
				dirSencondFile.mkdir();// 如果不存在则创建
			}
		}
		
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String date = sDateFormat.format(new Date());
		String fileName = Second_PATH + "Padbot_" + date + "_"
							+ (System.currentTimeMillis() / 1000) + ".jpg";
		
		FileOutputStream fos = null;
		FileInputStream fis = null;
		try {
			fos = new FileOutputStream(fileName);
			fis = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		boolean flag = false;
		if (fos != null && fis != null) {
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			Bitmap bitmap = BitmapFactory.decodeStream(fis);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			try {
				bos.flush();
				bos.close();
				flag = true;
			} catch (IOException e) {
				Log.e("SaveImage", e.getMessage());
			}
		}
		FileUtils.closeQuietly(fis);
		FileUtils.closeQuietly(fos);
		return flag;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.phcalling_any_chat, menu);
		return true;
	}
	/**
	 * Only logs the new orientation, and any exception is ignored. Layout changes in this class go
	 * through handleChangeOrientaiton instead.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			super.onConfigurationChanged(newConfig);
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横向
				Log.i("info", "landscape");
			} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				Log.i("info", "portrait");
			}
		} catch (Exception ex) {
		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Clears the hidden state and closes the settings panel and help chart. Only when the peer has
	 * a robot does it reopen the matching widgets: the obstacle panel when an obstacle is known,
	 * the charge panel during charge activity, or else the charge button for robot versions above
	 * 1001. The battery panel returns once it has text, and touch controls return unless speech
	 * control is on.
	 */
	private void showControl() {
		isControlHidden = false;
		hideSettingView();
		showPointImageView.setVisibility(View.GONE);
		if(this._isOtherRobotConnect) {
			if(!isChargeSearching && !isChargeing && this.hasObstacle && this.tempAutoInfra) {
				this.obstacleInfraLayout.setVisibility(View.VISIBLE);
			}
			if(isChargeSearching || isChargeing || isChargeFinding) {
				this.chargeButtonImageView.setVisibility(View.GONE);
				this.robotChargeLayout.setVisibility(View.VISIBLE);
			} else {
				if(_otherRobotVersion > 1001 && this.robotChargeLayout.getVisibility() != View.VISIBLE) {
					this.chargeButtonImageView.setVisibility(View.VISIBLE);
					this.robotChargeLayout.setVisibility(View.INVISIBLE);
				} 
			}
			if(StringUtils.isNotEmpty(String.valueOf(this.powerValueTextView.getText()))) {
				this.powerLayout.setVisibility(View.VISIBLE);
			}
			if(!this.isSpeechControlEnable){
				robotLeftControlView.show();
				robotRightControlView.show();
				touchControlLayout.setVisibility(View.VISIBLE);
			}
			if(isUseSpeechFunction) {
				this.speechImageView.setVisibility(View.VISIBLE);
			}
			adjustLocalVideoInterfaceOrientation(currentDeviceDirection);
		}
	}
	
	/**
	 * AnyChat音视频调用初始化
	 */
	private void initVideoParam() {
		// Points the camera helper at this activity, selects capture device 1 and sets fixed SDK
		// options. It then loads capture parameters for remoteVideoLevel, both device types and
		// both robot states, and calls UserCameraControl with user id -1.
		AnyChatCoreSDK.mCameraHelper.SetContext(this);
		AnyChatCoreSDK.mCameraHelper.SelectVideoCapture(1);
		AnyChatCoreSDK.SetSDKOptionInt(40, 1);
		AnyChatCoreSDK.SetSDKOptionInt(76, 1);
		AnyChatCoreSDK.SetSDKOptionInt(3, 1);
		AnyChatCoreSDK.SetSDKOptionInt(2, 1);
		AnyChatCoreSDK.SetSDKOptionInt(98, 0);
		AnychatVideoParam anychatVideoParam = AnychatService.getInstance().loadVideoParamByVideoLevel(remoteVideoLevel, _currentDeviceType, _remoteDeviceType,_isRobotConnect, _isOtherRobotConnect);
		setupVideoParam(anychatVideoParam);
		if(anychat != null)
			anychat.UserCameraControl(-1, 1);
	}
	
	
	/**
	 * 根据音视频清晰度参数更新对讲参数
	 * @param anychatVideoParam
	 */
	private void updateVideoParam(AnychatVideoParam anychatVideoParam) {
		// Applies new capture parameters mid-call. The preview surface's destroyed and created
		// callbacks are replayed to the camera helper around setupVideoParam.
		AnyChatCoreSDK.mCameraHelper.surfaceDestroyed(myView.getHolder());
		setupVideoParam(anychatVideoParam);
		AnyChatCoreSDK.mCameraHelper.surfaceCreated(myView.getHolder());
	}
	
	/**
	 * The solution index picks the capture size, and any index outside 0 to 4 falls back to 352 by
	 * 288, the same as index 3. Width and height go to options 38 and 39, which
	 * adjustLocalVideoInterfaceOrientation reads back for the preview's aspect ratio.
	 */
	private void setupVideoParam(AnychatVideoParam anychatVideoParam) {
		int iWidth;
        int iHeight; 
        // 根据分辨率档位选择本地视频的宽高
        switch (anychatVideoParam.getIVideoSolution()) { 
        case 0:
            iWidth = 1280; 
            iHeight = 720; 
            break;
        case 1:
            iWidth = 640; 
            iHeight = 480; 
            break;
        case 2:
            iWidth = 480;
            iHeight = 360;
            break;
        case 3:
            iWidth = 352;
            iHeight = 288;
            break;
        case 4:
            iWidth = 320;
            iHeight = 240;
            break;
        default: 
            iWidth = 352;
            iHeight = 288; 
            break; 
        }
		AnyChatCoreSDK.SetSDKOptionInt(38, iWidth); // for bitmap size 
		AnyChatCoreSDK.SetSDKOptionInt(39, iHeight); // for bitmap size
		AnyChatCoreSDK.SetSDKOptionInt(30, anychatVideoParam.getIVideoBitrate());
		AnyChatCoreSDK.SetSDKOptionInt(33, anychatVideoParam.getIVideoFrameRate());
		AnyChatCoreSDK.SetSDKOptionInt(34, anychatVideoParam.getIVideoPreset());
		AnyChatCoreSDK.SetSDKOptionInt(31, anychatVideoParam.getIVideoQuality());
		AnyChatCoreSDK.SetSDKOptionInt(8, anychatVideoParam.getAudioMonobitate());
		AnyChatCoreSDK.SetSDKOptionInt(60, anychatVideoParam.getBufferTime());
		AnyChatCoreSDK.SetSDKOptionInt(35, 1);
	}
    /* 调整本地视频界面方向
     *
     */
    private void adjustLocalVideoInterfaceOrientation(String currentDeviceDirection) {
        // Sizes the local preview in the top right and moves the obstacle and charge panels next
        // to it. Portrait: the preview is 180 wide and 180 * 640 / 480 = 240 high for a 640 by 480
        // capture, and the panels stack below it. Landscape: the preview is 180 high and 240 wide,
        // and the panels line up to its left.
        int realLayoutHeight;
        int realLayoutWidth;
        if ("1".equals(currentDeviceDirection) || "2".equals(currentDeviceDirection)) { // 竖屏
            realLayoutHeight = layoutHeight;
            realLayoutWidth = layoutWidth;
        } else { // 横屏
            realLayoutHeight = layoutWidth;
            realLayoutWidth = layoutHeight;
        }
        // 要预留上半部分控制按钮区域
        Log.d("padbot", "调整本地视频方向  " + "高是 " + realLayoutHeight + " 宽是 " + realLayoutWidth);
        if (topControlLinearLayout.getVisibility() != View.VISIBLE) {
            surfaceLocalPaddingTop = 20;
        } else {
            /* 显示上半部分按钮区域 */
            surfaceLocalPaddingTop = topControlViewHeight + 20;
        }
        if ("1".equals(currentDeviceDirection) || "2".equals(currentDeviceDirection)) { // 竖屏
            surfaceLocalWidth = myViewWidthPortrait;
            if (AnyChatCoreSDK.GetSDKOptionInt(39) != 0) {
                surfaceLocalheight = surfaceLocalWidth * AnyChatCoreSDK.GetSDKOptionInt(38) / AnyChatCoreSDK.GetSDKOptionInt(39);
            } else {
                 surfaceLocalheight = surfaceLocalWidth * 1;
            }
            /* 处理寻找充电桩动画的影响 */
            boolean isRobotSearchCharging = false;
            // A running search animation is stopped before the panels are re-parented and started
            // again afterwards, so it resumes in the panel's new place.
            if (isSearchChargingAnimationRunning) {
                isRobotSearchCharging = true;
                stopSearchChargeAnimation(); // 停止寻找充电桩动画
            }
            /* 将红外框和电量框竖排 */
            infraChargeLinearLayout.setOrientation(LinearLayout.VERTICAL);
            // Removing and re-adding a child moves it to the end, so in portrait the charge panel
            // ends up below the obstacle panel.
            infraChargeLinearLayout.removeViewInLayout(robotChargeLayout);
            infraChargeLinearLayout.addView(robotChargeLayout);
            setupLinearLayoutParams(R.id.calling_anychat_obstacle_infra_relative_layout,robotChargeLayoutHeight,myViewWidthPortrait);
            setupLinearLayoutParams(R.id.calling_anychat_charge_relative_layout,robotChargeLayoutHeight,myViewWidthPortrait);
            
            setupLinearLayoutMargin(R.id.calling_anychat_obstacle_infra_relative_layout, 0, 20, 0, 0);
            setupLinearLayoutMargin(R.id.calling_anychat_charge_relative_layout, 0, 20, 0, 0);
            // In portrait the panel column starts below the preview: with a 240-high preview and
            // the bar hidden, its top margin is 240 + 20 = 260.
            setupFrameLayoutMargin(R.id.alling_anychat_infra_charge_linear_layout, 0, surfaceLocalheight + surfaceLocalPaddingTop, 20, 0);
            setupFrameLayoutMargin(R.id.calling_anychat_power_charge_layout, 20,surfaceLocalPaddingTop, 0, 0);
           /* 如果之前处于  寻找充电状态*/
            if (isRobotSearchCharging) {
                /* 启动动画 */
                startSearchChargeAnimation();
            }
            
        } else { // 横屏处理

            surfaceLocalheight = myViewHeightLandscape;
            if (AnyChatCoreSDK.GetSDKOptionInt(38) != 0) {
                surfaceLocalWidth = surfaceLocalheight * AnyChatCoreSDK.GetSDKOptionInt(38) / AnyChatCoreSDK.GetSDKOptionInt(39);
            } else {
                surfaceLocalWidth = surfaceLocalheight * 1;
            }
            /* 处理寻找充电桩动画的影响 */
            boolean isRobotSearchCharging = false;
            if (isSearchChargingAnimationRunning) {
                isRobotSearchCharging = true;
                stopSearchChargeAnimation(); // 停止寻找充电桩动画
            }

            /* 将红外框和电量框横排 */
            infraChargeLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            // In landscape the obstacle panel is moved to the end, which puts it to the right of
            // the charge panel and next to the preview; the column's right margin is the preview
            // width plus 20.
            infraChargeLinearLayout.removeViewInLayout(obstacleInfraLayout);
            infraChargeLinearLayout.addView(obstacleInfraLayout);
            setupLinearLayoutParams(R.id.calling_anychat_obstacle_infra_relative_layout,robotChargeLayoutHeight,myViewHeightLandscape);
            setupLinearLayoutParams(R.id.calling_anychat_charge_relative_layout,robotChargeLayoutHeight,myViewHeightLandscape);
            setupLinearLayoutMargin(R.id.calling_anychat_obstacle_infra_relative_layout, 0, 0, 20, 0);
            setupLinearLayoutMargin(R.id.calling_anychat_charge_relative_layout, 0, 0, 20, 0);
            setupFrameLayoutMargin(R.id.alling_anychat_infra_charge_linear_layout, 0, surfaceLocalPaddingTop, surfaceLocalWidth + 20, 0);
            setupFrameLayoutMargin(R.id.calling_anychat_power_charge_layout, 20,surfaceLocalPaddingTop, 0, 0);
            /* 如果之前处于  寻找充电状态*/
            if (isRobotSearchCharging) {
                /* 启动动画 */
                startSearchChargeAnimation();
            }
        }
        /* 如果控制界面隐藏，本地视频影藏 */
        if (isControlHidden) {
            setupFrameLayoutParams(R.id.local_surface, 1, 1);
        } else {
            setupFrameLayoutParams(R.id.local_surface, surfaceLocalheight, surfaceLocalWidth);
        }
        setupFrameLayoutMargin(R.id.local_surface, 0, surfaceLocalPaddingTop, 20, 0);
    }

    /* 调整远程视频界面方向
     *
     */
    private void adjustRemoteVideoInterfaceOrientation(String currentDeviceDirection, String otherDeviceDirection, int videoWidth, int videoHeight) {
        // 动态计算一份用来处理远程数据变更的角度信息
        int rotationIncrement = AnychatService.getInstance().buildRotationWithCurrentDeviceType(_currentDeviceType, _remoteDeviceType, currentDeviceDirection, otherDeviceDirection, videoWidth, videoHeight);

        // First the SDK is told how much to rotate the peer's frames, computed from both device
        // types, both direction codes and the remote resolution. Then the remote surface is sized
        // and centred: both landscape fills the swapped screen, and a landscape peer on a portrait
        // screen gets full width with a 4:3 height. A portrait peer on a landscape screen gets
        // full height with a 3:4 width, and both portrait fills the screen.
        if (anychat != null && anychat.mVideoHelper != null) {
            anychat.mVideoHelper.setRocationIncrement(_dwUserID, rotationIncrement);
        }
        int realLayoutHeight;
        int realLayoutWidth;
        if ("1".equals(currentDeviceDirection) || "2".equals(currentDeviceDirection)) { // 竖屏
            realLayoutHeight = layoutHeight;
            realLayoutWidth = layoutWidth;
        } else { // 横屏
            realLayoutHeight = layoutWidth;
            realLayoutWidth = layoutHeight;
        }
        Log.e("padbot", "adjustRemoteVideoInterfaceOrientation  realLayoutHeight is " + realLayoutHeight + "  realLayoutWidth is " + realLayoutWidth);
        int width = 0;
        int height = 0;
        // Example with a 1080 by 1920 screen in portrait and a landscape peer: width 1080, height
        // 1080 * 3 / 4 = 810, left margin 0 and top margin (1920 - 810) / 2 = 555.
        if ("3".equals(otherDeviceDirection) || "4".equals(otherDeviceDirection)) { // 对方设备为横屏
            if ("3".equals(currentDeviceDirection) || "4".equals(currentDeviceDirection)) { // 本地设备也为横屏
                width = layoutHeight;
                height = layoutWidth;
            } else {
                width = layoutWidth;
                height = (int) (width * 3.0 / 4.0);
            }
        } else { // 对方设备为竖屏
            if ("3".equals(currentDeviceDirection) || "4".equals(currentDeviceDirection)) {
                height = layoutWidth;
                width = (int) (height * 3.0 / 4.0);
            } else {
                width = layoutWidth;
                height = layoutHeight;
            }
        }
        FrameLayout.LayoutParams layoutPramOther = new FrameLayout.LayoutParams(width, height);
        layoutPramOther.leftMargin = (realLayoutWidth - layoutPramOther.width) / 2;
        layoutPramOther.topMargin = (realLayoutHeight - layoutPramOther.height) / 2;
        otherView.setLayoutParams(layoutPramOther);
    }

    /**
     * 调整 按钮操作界面根据屏幕方向
     *
     * @param currentDeviceDirection
     */
    private void adjustRobotGestureControlViewInterfaceOrientation(String currentDeviceDirection) {
        // Sizes the gesture area for the direction. It is full screen while the controls are
        // hidden. Otherwise it starts below the top bar and is 20 shorter than the rest: with a
        // bar 110 high on a 1920-high portrait screen, the height is 1920 - 130 = 1790 and the top
        // margin is 110.
        int realLayoutHeight;
        int realLayoutWidth;
        if ("1".equals(currentDeviceDirection) || "2".equals(currentDeviceDirection)) { // 竖屏
            realLayoutHeight = layoutHeight;
            realLayoutWidth = layoutWidth;
        } else { // 横屏
            realLayoutHeight = layoutWidth;
            realLayoutWidth = layoutHeight;
        }
        FrameLayout.LayoutParams layoutPramOther = new FrameLayout.LayoutParams(realLayoutWidth, realLayoutHeight);
        if (!isControlHidden) {
            layoutPramOther.height = realLayoutHeight - (topControlLinearLayout.getLayoutParams().height + 20);
            // 布局距离顶部的高度为上方控制区域的高度
            layoutPramOther.topMargin = topControlLinearLayout.getLayoutParams().height;
        } else {
            layoutPramOther.height = realLayoutHeight;
        }
        robotGestureControlView.setLayoutParams(layoutPramOther);
    }

    /**
     * 初始化界面信息
     */
    private void InitialLayout() {
        // 本地视频显示窗口的SurfaceView初始化
        myView = (SurfaceView) findViewById(R.id.local_surface);
        // Binds both video surfaces and keeps the local one above other views. The local holder
        // goes to the camera helper only when SDK option 95 reads 3.
        myView.setZOrderOnTop(true); // 置顶本地视频图像
        otherView = (SurfaceView) findViewById(R.id.opposite_surface);
        setupFrameLayoutParams(R.id.opposite_surface, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // 本地SurfaceView设置Camera
        if (AnyChatCoreSDK.GetSDKOptionInt(95) == 3) {
            myView.getHolder().addCallback(AnyChatCoreSDK.mCameraHelper);
        }

        // The first layout pass is the earliest point at which the surfaces have sizes, so both
        // videos are positioned then, once.
        otherView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                if (!bVideoAreaLoaded) {
                    // 初始化Local Video 的位置
                    adjustLocalVideoInterfaceOrientation(currentDeviceDirection);
                    adjustRemoteVideoInterfaceOrientation(currentDeviceDirection, remoteDeviceDirection,
                            _remoteSolutionWidth, _remoteSolutionHeight);
                    // 标志视频界面已经加载完成了
                    bVideoAreaLoaded = true;
                }
            }
        });

        SurfaceHolder holder = otherView.getHolder();
        holder.setKeepScreenOn(true);
        
        // The help chart shown at start is hidden after 2 s.
        final Handler handler = new Handler(); 
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(showPointImageView!=null){
					showPointImageView.setVisibility(View.INVISIBLE);
				}
			}
		}, 2000);
    }

    /*
     * 开始视频对话
     */
    private void startVideoChat() {
        // 初始化传感器
        anychat.mSensorHelper.InitSensor(this);

        // Opens the call in order: optional external rendering bind (option 83 reads 5), local
        // camera, mic and surface, one user-info request, the peer's camera, speech and surface,
        // and both layouts. Delayed follow-ups then run: remote state at 0.5 s, speed at 1.5 s,
        // stream re-checks at 1.6, 3.1 and 5.3 s, and the robot config at 2 and 4 s.
        if (AnyChatCoreSDK.GetSDKOptionInt(83) == 5) { // 使用外部绘制方式时
            videoIndex = anychat.mVideoHelper.bindVideo(otherView.getHolder());
            anychat.mVideoHelper.SetVideoUser(videoIndex, _dwUserID);
        }

        // 打开本地摄像头和麦克风
        anychat.UserCameraControl(_currentUserID, 1);
        anychat.UserSpeakControl(_currentUserID, 1);
        // The surface is fixed to the camera's resolution only once the camera state reads 2 and
        // the reported width is non-zero.
        if (anychat.GetCameraState(_currentUserID) == 2) {
            if (anychat.GetUserVideoWidth(_currentUserID) != 0) {
                SurfaceHolder holder = myView.getHolder();
                if (AnyChatCoreSDK.GetSDKOptionInt(83) != 5) { // 未使用外部绘制时,设置本地视频编码的分辨率
                    holder.setFormat(PixelFormat.RGB_565);
                    holder.setFixedSize(anychat.GetUserVideoWidth(_currentUserID),
                            anychat.GetUserVideoHeight(_currentUserID));
                }
                Surface s = holder.getSurface();
                anychat.SetVideoPos(_currentUserID, s, 0, 0, 0, 0);
            }
        }

        // Only the OS major version matters, because the loop breaks on the first part: "7.1.2"
        // sets the flag (7 >= 5) and "4.4.2" does not. The user-info request is skipped only for
        // the model named below on major version 5 or later, and it needs a non-zero peer id.
        String deviceVersionRelease = Build.VERSION.RELEASE;
        String[] deviceVersionIntArray = deviceVersionRelease.split("\\.");
        boolean versionFlag = false;
        for (int i = 0; i < deviceVersionIntArray.length; i++) {
            int deviceVersionInt = Integer.valueOf(deviceVersionIntArray[i]);
            if (i == 0 && deviceVersionInt >= 5) {
                versionFlag = true;
                break;
            }
        }
        if (StringUtils.isNotEmpty(_currentDeviceType) && StringUtils.isNotEmpty(deviceVersionRelease)) {
            if (!("Venue 8 7840".equals(_currentDeviceType)) || ("Venue 8 7840".equals(_currentDeviceType) && !versionFlag)) {
                if (_dwUserID != 0) {
                    anychat.UserInfoControl(-1, 8, 16384, 0, "");
                }
            }
        } else {
            if (_dwUserID != 0) {
                anychat.UserInfoControl(-1, 8, 16384, 0, "");
            }
        }

        // Subscribes to the peer's audio and video. When its camera is ready, the stream is
        // attached to otherView, through the bound slot when external rendering is used.
        anychat.UserSpeakControl(_dwUserID, 1);
        anychat.UserCameraControl(_dwUserID, 1);
        if (anychat.GetCameraState(_dwUserID) == 2) {
            if (anychat.GetUserVideoWidth(_dwUserID) != 0) {
                SurfaceHolder holder = otherView.getHolder();
                if (AnyChatCoreSDK.GetSDKOptionInt(83) != 5) { // 未使用外部绘制时,设置远程设备显示界面分辨率
                    holder.setFormat(PixelFormat.RGB_565);
                    holder.setFixedSize(anychat.GetUserVideoWidth(-1), anychat.GetUserVideoHeight(-1));
                }
                Surface s = holder.getSurface();
                if (AnyChatCoreSDK.GetSDKOptionInt(83) == 5) {
                    anychat.mVideoHelper.SetVideoUser(videoIndex, _dwUserID);
                } else {
                    anychat.SetVideoPos(_dwUserID, s, 0, 0, 0, 0);
                }
            }
        }

        /*
         * 再次调用方法  确保两个方向都调整好
         */
        adjustLocalVideoInterfaceOrientation(currentDeviceDirection);
        adjustRemoteVideoInterfaceOrientation(currentDeviceDirection, remoteDeviceDirection, _remoteSolutionWidth,
                _remoteSolutionHeight);

        // Marks the call as started before the delayed sends, because sendMessageByIsControl sends
        // nothing until this is set.
        isStartVideoChat = true;
        if (judgeIsAfterVersion10305()) {
            /*
             * 延迟1.5秒  初始化速度等级
             */
            Handler initSpeedLevelDelayHandler = new Handler();
            initSpeedLevelDelayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initSpeedLevel(); // 初始化速度等级
                }
            }, 1500);
        }


        /*
         * 延迟0.5秒  获取远程配置
         */
        Handler initRemoteHandler = new Handler();
        initRemoteHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initRemote();
            }
        }, 500);


        /*
         * 重新检查并接通语音和视频
         * 检查时间点为  1.6 秒 3.1秒 5.3秒
         */
        Handler delayHandlerOne = new Handler();
        delayHandlerOne.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (anychat != null) {
                	if (anychat.GetSpeakState(_dwUserID) == 1) {
                        anychat.UserSpeakControl(_dwUserID, 1);
                    }
                    if (anychat.GetCameraState(_dwUserID) == 1) {
                        anychat.UserCameraControl(_dwUserID, 1);
                    }
                    Log.d("AnychatState", " startVideoChat 1500 anychat.GetSpeakState(_dwUserID) " + anychat.GetSpeakState(_dwUserID));
                    Log.d("AnychatState", "startVideoChat 1500 anychat.GetCameraState(_dwUserID) " + anychat.GetCameraState(_dwUserID));
                }
            }
        }, 1600);

        /*
         * 重新检查并接通语音和视频
         * 检查时间点为  1.6 秒 3.1秒 5.3秒
         */
        Handler delayHandlerTwo = new Handler();
        delayHandlerTwo.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (anychat != null) {
                    if (anychat.GetSpeakState(_dwUserID) == 1) {
                        anychat.UserSpeakControl(_dwUserID, 1);
                    }
                    if (anychat.GetCameraState(_dwUserID) == 1) {
                        anychat.UserCameraControl(_dwUserID, 1);
                    }
                    Log.d("AnychatState", " startVideoChat 3000 anychat.GetSpeakState(_dwUserID) " + anychat.GetSpeakState(_dwUserID));
                    Log.d("AnychatState", "startVideoChat 3000 anychat.GetCameraState(_dwUserID) " + anychat.GetCameraState(_dwUserID));
                }
            }
        }, 3100);
        /*
         * 重新检查并接通语音和视频
         * 检查时间点为  1.6 秒 3.1秒 5.3秒
         */
        Handler delayHandlerThree = new Handler();
        delayHandlerThree.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (anychat != null) {
                    if (anychat.GetSpeakState(_dwUserID) == 1) {
                        anychat.UserSpeakControl(_dwUserID, 1);
                    }
                    if (anychat.GetCameraState(_dwUserID) == 1) {
                        anychat.UserCameraControl(_dwUserID, 1);
                    }
                    Log.d("AnychatState", " startVideoChat 5300 anychat.GetSpeakState(_dwUserID) " + anychat.GetSpeakState(_dwUserID));
                    Log.d("AnychatState", "startVideoChat 5300 anychat.GetCameraState(_dwUserID) " + anychat.GetCameraState(_dwUserID));
                }
            }
        }, 5300);

          /* 延时发送当前用户配置*/
        if(judgeIsAfterVersion10305()){
            // The config goes out twice, at 2 s and 4 s, from Timer threads, and only when this
            // side has a robot.
            if(robotVo!=null&& StringUtils.isNotEmpty(robotVo.getServiceUuid())) {

                /* 延时2秒  将当前用户配置发送出去*/
                Timer configTimer = new Timer();
                configTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        sendRobotConfig();
                    }
                }, 2 * 1000);

                /* 延时4秒  将当前用户配置发送出去*/
                Timer configTimerSecond = new Timer();
                configTimerSecond.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        sendRobotConfig();
                    }
                }, 4 * 1000);
            }
        }
    }

	/**
	 * Returning from the background: reopens the local camera and mic, repeats the open request
	 * for any peer stream whose state reads 1, and reapplies both layouts.
	 */
	private void resumeVideoChat() {
		if (isVideoDisableHidden) {
			anychat.UserCameraControl(_currentUserID, 1);
		}
		if (isMicPublishHidden) {
			anychat.UserSpeakControl(_currentUserID, 1);
		}
		Log.d("AnychatState", " startVideoChat anychat.GetSpeakState(_dwUserID) " + anychat.GetSpeakState(_dwUserID));
		Log.d("AnychatState", "startVideoChat anychat.GetCameraState(_dwUserID) " + anychat.GetCameraState(_dwUserID));
		if (anychat.GetSpeakState(_dwUserID) == 1) {
			anychat.UserSpeakControl(_dwUserID, 1);
		}
		if (anychat.GetCameraState(_dwUserID) == 1) {
			anychat.UserCameraControl(_dwUserID, 1);
		}
		Log.d("AnychatState", " startVideoChat anychat.GetSpeakState(_dwUserID) " + anychat.GetSpeakState(_dwUserID));
		Log.d("AnychatState", "startVideoChat anychat.GetCameraState(_dwUserID) " + anychat.GetCameraState(_dwUserID));
		adjustLocalVideoInterfaceOrientation(currentDeviceDirection);
		adjustRemoteVideoInterfaceOrientation(currentDeviceDirection, remoteDeviceDirection, _remoteSolutionWidth,
				_remoteSolutionHeight);
	}

	/**
	 * Sends this side's full state to the peer in whichever format both versions support:
	 * may-drive flag, direction, requested video level and the infra order.
	 */
	private void initRemote() {
		if (judgeIsAfterVersion10305()) {
			sendNewMessageByIsControl(_isRobotControl, currentDeviceDirection, remoteVideoLevel, infraOrder);
		} else {
			sendMessageByIsControl(_isRobotControl, currentDeviceDirection, remoteVideoLevel, infraOrder);
		}
	}

	// 按配置的速度等级向机器人发送速度指令
	private void initSpeedLevel() {
		// Sends the configured speed to the local robot: faster "]", fast "W", mid "E", and
		// anything else or no config "D". Nothing is sent without a local robot.
		if(robotVo != null){
			if(DataContainer.getDataContainer().getRobotConfigVo() != null){
				int robotSpeed = DataContainer.getDataContainer().getRobotConfigVo().getRobotSpeedType();
				if(PadBotConstants.ROBOT_SPEED.ROBOT_SPEED_FASTER.ordinal() == robotSpeed){
					BluetoothService.getInstance().sendInstruction(robotVo, "]");
				}else if(PadBotConstants.ROBOT_SPEED.ROBOT_SPEED_FAST.ordinal() == robotSpeed){
					BluetoothService.getInstance().sendInstruction(robotVo, "W");
				}else if(PadBotConstants.ROBOT_SPEED.ROBOT_SPEED_MID.ordinal() == robotSpeed){
					BluetoothService.getInstance().sendInstruction(robotVo, "E");
				}else{
					BluetoothService.getInstance().sendInstruction(robotVo, "D");
				}
			}else{
				BluetoothService.getInstance().sendInstruction(robotVo, "D");
			}
		}
	}

	/**
	 * Reloads the temp config from DataContainer and sends the whole config as JSON under "rct".
	 * The receiving handler in this class copies only valid ordinals from it. It runs on a Timer
	 * thread.
	 */
	private void sendRobotConfig() {
		if(DataContainer.getDataContainer().getRobotConfigVo() != null){
			RobotConfigVo robotConfigVo = DataContainer.getDataContainer().getRobotConfigVo();
			tempAutoCharge = robotConfigVo.getRoboticCharge();
			tempAutoInfra = robotConfigVo.getAutoInfra();
			tempRobotSpeed = PadBotConstants.ROBOT_SPEED.values()[robotConfigVo.getRobotSpeedType()];
			tempUsbCharge = PadBotConstants.HEAD_USB_CHARGING.values()[robotConfigVo.getUsbChargingType()];
			String robotConfigVoStr = JsonUtils.objectToJson(robotConfigVo);
			if(StringUtils.isNotEmpty(robotConfigVoStr)){
				sendNewMessageByKey("rct", robotConfigVoStr);
			}
		}
	}

	/**
	 * Forces the peer's camera and speech open, and the local ones too, without checking their
	 * states first.
	 */
	private void refreshAV() {
		anychat.UserCameraControl(_dwUserID, 1);
		anychat.UserSpeakControl(_dwUserID, 1);
		if (isVideoDisableHidden) {
			anychat.UserCameraControl(_currentUserID, 1);
		}
		if (isMicPublishHidden) {
			anychat.UserSpeakControl(_currentUserID, 1);
		}
		Log.d("AnychatState", " refreshAV anychat.GetSpeakState(_dwUserID) " + anychat.GetSpeakState(_dwUserID));
		Log.d("AnychatState", "refreshAV anychat.GetCameraState(_dwUserID) " + anychat.GetCameraState(_dwUserID));
	}

	/**
	 * Back in the foreground: closes stray ringing screens, rebinds external rendering if it is
	 * used, and reopens all streams.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (PHCallingReceiveActivity.instance != null) {
			PHCallingReceiveActivity.instance.finish();
		}
		if (PHCallingSendActivity.instance != null) {
			PHCallingSendActivity.instance.finish();
		}

		if (AnyChatCoreSDK.GetSDKOptionInt(83) == 5) {
			videoIndex = anychat.mVideoHelper.bindVideo(otherView.getHolder());
			anychat.mVideoHelper.SetVideoUser(videoIndex, _dwUserID);
		}

		refreshAV();
		bOnPaused = false;
	}

	/**
	 * With a local robot, starts the 50 ms drain of peer orders on a fresh buffer, cancelling any
	 * earlier task first so restarts never run two drains. It also starts the speech timer and
	 * binding if enabled, and asks the server for the public-robot time limit.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if(_isRobotConnect){
			robotOrderExecuteBufferStr = new StringBuffer("");
			if(robotOrderExecuteTimerTask != null){
				robotOrderExecuteTimerTask.cancel();
				robotOrderExecuteTimerTask = null;
			}
			if(robotOrderExecuteTimerTask == null){
				robotOrderExecuteTimerTask = new TimerTask() {
					
					@Override
					public void run() {
						executeRobotOrder();
					}
				};
				if(robotOrderExecuteTimer == null){
					robotOrderExecuteTimer = new Timer();
					robotOrderExecuteTimer.schedule(robotOrderExecuteTimerTask, 0, 50);
				}else{
					robotOrderExecuteTimer.schedule(robotOrderExecuteTimerTask, 0, 50);
				}
			}
		}
		if(isUseSpeechFunction){
			speechControlStopTimer = new Timer();
			bindService(new Intent(PHCallingAnyChatActivity.this, SpeechRecognizeService.class), conn, BIND_AUTO_CREATE);
		}
		new LoadPublicRobotMaxDuringAsyncTask(currentUserName).executeTask();
	}
	
	/**
	 * Runs on the Timer thread every 50 ms. The cast applies to the difference before dividing, so
	 * (int) (now - last) / 3000 equals 3 for 9000 to 11999 ms (10000 gives 3); in that window a
	 * single "0" is sent and the timestamp reset. Otherwise all buffered text goes out as one
	 * instruction.
	 */
	private void executeRobotOrder(){
		if(robotVo != null){
			long currentTime = System.currentTimeMillis();
			int spend = (int) (currentTime - lastRobotOrderReceiverTime) / 3000;
			if(lastRobotOrderReceiverTime > 0 && spend == 3){
				lastRobotOrderReceiverTime = 0;
				Log.i("CallingAnyChat", "sendOrderToRobot:"+spend);
				BluetoothService.getInstance().sendInstruction(robotVo, "0");
			}else if(robotOrderExecuteBufferStr != null && StringUtils.isNotEmpty(robotOrderExecuteBufferStr.toString())){
				String orders = robotOrderExecuteBufferStr.toString();
				Log.i("CallingAnyChat", "sendOrderToRobot:"+orders);
				BluetoothService.getInstance().sendInstruction(robotVo,orders);
				// Deletes only the length that was sent, so orders appended in the meantime stay
				// for the next run.
				robotOrderExecuteBufferStr.delete(0, orders.length());
			}
		}
	}

	/**
	 * Stops the speech and hang-up timers and unbinds speech. The order drain keeps running until
	 * onDestroy.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if(speechControlStopTimer != null){
			speechControlStopTimer.cancel();
			speechControlStopTimer = null;
		}
		if(autoHangUpTimer != null){
			autoHangUpTimer.cancel();
			autoHangUpTimer = null;
		}
		if(isUseSpeechFunction){
			unbindService(conn);
		}
	}

	/**
	 * Registers for robot and call notifications and the orientation sensor, reads the ids again
	 * from the intent, then starts or resumes the call. With a local robot, ":", "?" (robot
	 * versions above 1001 only) and "&" follow at 150, 300 and 450 ms.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		padbotApp.setHandleRobotNotifyInterface(this);
		sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		padbotApp.setHandleCallingHandleInterface(this);
		callingNotifyVo = getIntent().getParcelableExtra("callingRequest");
		_currentUserID = getIntent().getIntExtra("currentUserId", -1);
		_dwUserID = getIntent().getIntExtra("dwUserId", 0);
		_roomId = getIntent().getIntExtra("roomId", 0);
		if (!isStartVideoChat) {
			startVideoChat();
		}else{
			resumeVideoChat();
		}
		if(robotVo != null){
			new Timer().schedule(new TimerTask() {
				
				@Override
				public void run() {
					BluetoothService.getInstance().sendInstruction(robotVo, ":");
				}
			}, 150);
			if(robotVo.getRobotVersion() > 1001){
				new Timer().schedule(new TimerTask() {
					@Override
					public void run() {
						BluetoothService.getInstance().sendInstruction(robotVo, "?");
					}
				}, 300);
			}
			
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					BluetoothService.getInstance().sendInstruction(robotVo, "&");
				}
			}, 450);
		}
	}

	/**
	 * Drops the app-level callbacks only if they still point here, so a newer screen's
	 * registration survives. It then closes all four streams and stops the sensor.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(this == padbotApp.getHandleCallingHandleInterface()){
			padbotApp.setHandleCallingHandleInterface(null);
		}
		if(this == padbotApp.getHandleRobotNotifyInterface()){
			padbotApp.setHandleRobotNotifyInterface(null);
		}
		super.onPause();
		bOnPaused = true;
		anychat.UserCameraControl(_dwUserID, 0);
		anychat.UserSpeakControl(_dwUserID, 0);
		anychat.UserCameraControl(_currentUserID, 0);
		anychat.UserSpeakControl(_currentUserID, 0);
		Log.d("AnychatState", " onPause anychat.GetSpeakState(_dwUserID) " + anychat.GetSpeakState(_dwUserID));
		Log.d("AnychatState", "onPause anychat.GetCameraState(_dwUserID) " + anychat.GetCameraState(_dwUserID));
		sm.unregisterListener(listener);
	}

	/**
	 * The initiator records the call length rounded up to whole minutes: 61,000 ms gives 1 with a
	 * remainder, so 2; exactly 120,000 ms gives 2. switch (0) picks "1.5.30" as the app version
	 * for the record.
	 */
	@Override
	protected void onDestroy() {
		if(callingNotifyVo.getInitiator().equals(currentUserName)){
			long endTimeMillis = System.currentTimeMillis(); // 视频聊天结束时间--毫秒
			long durationMin = 0;
			if((endTimeMillis - startTimeMillis) % 60000  == 0){
				durationMin = (endTimeMillis - startTimeMillis)/60000;
			}else{
				durationMin = (endTimeMillis - startTimeMillis)/60000 + 1;
			}
			String appVersion = "";
			switch (0) {
			case 0:
				appVersion = "1.5.30";
				break;
			case 1:
				appVersion = "1.5.27";
				break;
			case 2:
				appVersion = "1.5.27";
				break;
			default:
				break;
			}
			TalkingDataService.getInstance().recordVideoChatWithInitiatorName(this,
					callingNotifyVo.getInitiator(), callingNotifyVo.getReceiver(),
					durationMin, callingNotifyVo.getServerArea(),"android-phone",appVersion);
		}
		// Teardown order: volume receiver, sensor, room and login, then every timer and task, then
		// the temp picture.
		unregisterReceiver(volumeReceiver);
		sm = null;
		anychat.mSensorHelper.DestroySensor();
		anychat.LeaveRoom(_roomId);
		anychat.Logout();
		anychat = null;
		robotOrderExecuteBufferStr = null;
		if(robotOrderExecuteTimerTask != null){
			robotOrderExecuteTimerTask.cancel();
			robotOrderExecuteTimerTask = null;
		}
		if(robotHeartBeatTask != null){
			robotHeartBeatTask.cancel();
			robotHeartBeatTask = null;
		}
		if(robotOrderExecuteTimer != null){
			robotOrderExecuteTimer.cancel();
			robotOrderExecuteTimer = null;
		}
		if(robotHeartBeatTimer != null){
			robotHeartBeatTimer.cancel();
			robotHeartBeatTimer = null;
		}
		if(stopOrderTime != null){
			stopOrderTime.cancel();
			stopOrderTime = null;
		}
		if(stopOrderTimerTask != null){
			stopOrderTimerTask.cancel();
			stopOrderTime = null;
		}
		if(robotInfraTimerTask != null){
			robotInfraTimerTask.cancel();
			robotInfraTimerTask = null;
		}
		if(robotInfraTimer != null){
			robotInfraTimer.cancel();
			robotInfraTimer = null;
		}
		if(StringUtils.isNotEmpty(tempImagePath)){
			File file = new File(tempImagePath);
			if(file.exists()){
				file.delete();
			}
		}
		finish();
		super.onDestroy();
	}

	@Override
	public void OnAnyChatConnectMessage(boolean bSuccess) {
		if (bSuccess) {
			Log.i("CallingAnyChat", "anychat connect success");
		} else {
			Log.i("CallingAnyChat", "anychat connect failed");
		}
	}

	@Override
	public void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode) {
		if (0 == dwErrorCode) {
			Log.i("CallingAnyChat", "anychat self enter room success");
		} else {
			Log.i("CallingAnyChat", "anychat self enter room failed");
		}
	}

	@Override
	public void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId) {
	}

	/**
	 * A dropped server link ends the call once and reports the end to the server (false).
	 */
	@Override
	public void OnAnyChatLinkCloseMessage(int dwErrorCode) {
		if (!isFinish) {
			isFinish = true;
			finishVideoChat(false);
		}
	}

	@Override
	public void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode) {
		if (0 == dwErrorCode) {
			Log.i("CallingAnyChat", "anychat login success");
		} else {
			Log.i("CallingAnyChat", "anychat login failed");
		}
	}

	/**
	 * Only departures matter. The peer leaving ends the call without telling the server; this user
	 * leaving ends it and does tell the server.
	 */
	@Override
	public void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter) {
		if (!bEnter) {
			if (_dwUserID == dwUserId) {
				if (!isFinish) {
					isFinish = true;
					finishVideoChat(true);
				}
			} else if (_currentUserID == dwUserId) {
				if (!isFinish) {
					isFinish = true;
					finishVideoChat(false);
				}
			}
		}
	}

    /**
     * 设置机器人配置的异步任务
     *
     */
    private class SaveRobotConfigAsyncTask extends CommonAsyncTask<Void, Integer, HandleResult> {

        /**
         * Saves the temp config under the current robot's name to the server in the background.
         * The result is fetched but not acted on.
         */
        @Override
        protected HandleResult doInBackground(Void... params) {
            String username = DataContainer.getDataContainer().getCurrentUsername();
            HandleResult handleResult = RobotService.getInstance().saveRobotConfigToServer(username, robotVo.getRobotName(), tempRobotSpeed.ordinal(), tempAutoInfra, tempUsbCharge.ordinal(), tempAutoCharge);
            return handleResult;
        }

        @Override
        protected void onPostExecute(HandleResult result) {
            super.onPostExecute(result);
            if (result != null) {
                result.getMessageCode();
            }

        }

    }

    /**
     * Only private messages from the peer are handled. With both apps at 10305 or above the text
     * is a JSON map whose keys are handled in the order below; otherwise it is a
     * PeerDataChannelResult.
     */
    @Override
    public void OnAnyChatTextMessage(int dwFromUserid, int dwToUserid,
                                     boolean bSecret, String message) {
        android.util.Log.i("CallingAnyChat", "接收到的数据：" + message);
        if (dwFromUserid == this._dwUserID && bSecret) {
            boolean isControl = false;
            boolean isConnect = false;
            if (this._currentAppVersion >= 10305 && _otherAppVersion >= 10305) {
                // Values go through String.valueOf before parsing because JSON numbers arrive as
                // numbers: 1 comes back as 1.0. That is why numeric flags are read with
                // Double.valueOf(...).intValue().
                Map<String, String> map = JsonUtils.jsonToMap(message, new TypeToken<Map<String, Object>>() {
                });
                if (map != null && map.size() > 0) {
                    if (map.containsKey("c")) {
                        // Accepts "true" or "false", or a number where 1 means true: "1.0" gives 1
                        // and so true, and "0.0" gives false.
                        String isControlStr = String.valueOf(map.get("c"));
                        if (isControlStr != null && StringUtils.isNotEmpty(isControlStr)) {
                            if ("true".equals(isControlStr) || "false".equals(isControlStr)) {
                                isControl = Boolean.valueOf(isControlStr);
                            } else {
                                if (Double.valueOf(isControlStr).intValue() == 1) {
                                    isControl = true;
                                } else {
                                    isControl = false;
                                }
                            }

                            // Allowed to drive: the widgets reappear only if they were hidden and
                            // the help chart is not showing, and swipes are enabled.
                            if (isControl) {
                                if (this.isControlHidden && this.showPointImageView.getVisibility() != View.VISIBLE) {
                                    this.robotLeftControlView.show();
                                    this.robotRightControlView.show();
                                    this.touchControlLayout.setVisibility(View.VISIBLE);
                                    if (this.isUseSpeechFunction) {
                                        this.speechImageView.setVisibility(View.VISIBLE);
                                    }
                                }
                                this._isOtherRobotControl = true;
                                this.robotGestureControlView.setIsAllowSwipe(true);
                            } else {
                                // Control withdrawn: all robot widgets and panels close and the
                                // config popup is dismissed. _otherRobotVersion goes to 0, so the
                                // charge button cannot return until a "ver" message arrives.
                                this._isOtherRobotControl = false;
                                this.robotGestureControlView.setIsAllowSwipe(false);
                                this.robotLeftControlView.hide();
                                this.robotRightControlView.hide();
                                this.touchControlLayout.setVisibility(View.GONE);
                                if (this.isUseSpeechFunction) {
                                    this.closeSpeechFunction();
                                }
                                this.obstacleInfraLayout.setVisibility(View.GONE);
                                this.robotChargeLayout.setVisibility(View.GONE);
                                this.powerLayout.setVisibility(View.GONE);
                                this.chargeButtonImageView.setVisibility(View.GONE);
                                this._otherRobotVersion = 0;
                                if (this.configPopup != null && this.configPopup.isShowing()) {
                                    this.configPopup.dismiss();
                                }
                            }
                        }
                    }
                    if (map.containsKey("ct")) {
                        String isConnectStr = String.valueOf(map.get("ct"));
                        if (isConnectStr != null && StringUtils.isNotEmpty(isConnectStr)) {
                            if ("true".equals(isConnectStr) || "false".equals(isConnectStr)) {
                                isConnect = Boolean.valueOf(isConnectStr);
                            } else {
                                if (Double.valueOf(isConnectStr).intValue() == 1) {
                                    isConnect = true;
                                } else {
                                    isConnect = false;
                                }
                            }
                            // The peer's robot is connected: swipes are enabled and showControl
                            // rebuilds the widgets.
                            if (isConnect) {
                                this.robotGestureControlView.setIsAllowSwipe(true);
                                this._isOtherRobotConnect = true;
                                showControl();
                            } else {
                                this.robotGestureControlView.setIsAllowSwipe(false);
                                this._isOtherRobotControl = false;
                                this._isOtherRobotConnect = false;
                                this.robotLeftControlView.hide();
                                this.robotRightControlView.hide();
                                this.touchControlLayout.setVisibility(View.GONE);
                                if (this.isUseSpeechFunction) {
                                    this.closeSpeechFunction();
                                }
                                this.obstacleInfraLayout.setVisibility(View.GONE);
                                this.robotChargeLayout.setVisibility(View.GONE);
                                this.powerLayout.setVisibility(View.GONE);
                                this.chargeButtonImageView.setVisibility(View.GONE);
                                // -1 never equals a computed obstacle code, so the next "inf"
                                // report is always forwarded.
                                lastObstacleFlag = -1;
                                this._otherRobotVersion = 0;
                                if (this.configPopup != null && this.configPopup.isShowing()) {
                                    this.configPopup.dismiss();
                                }
                            }
                        }
                    }
                    // A non-empty direction replaces the peer's code and the remote video is
                    // resized and rotated for it.
                    if (map.containsKey("d")) {
                        String deviceDirection = map.get("d");
                        if (deviceDirection != null && StringUtils.isNotEmpty(deviceDirection)) {
                            this.remoteDeviceDirection = deviceDirection;
                            adjustRemoteVideoInterfaceOrientation(currentDeviceDirection, remoteDeviceDirection, this._remoteSolutionWidth, this._remoteSolutionHeight);
                        }
                    }
                    // The peer's requested level becomes this side's encode level when it is valid
                    // and different. It is saved for this pair of users before updateVideoParam
                    // applies it.
                    if (map.containsKey("r")) {
                        String remoteVideoLevelStr = String.valueOf(map.get("r"));
                        if (remoteVideoLevelStr != null) {
                            int remoteVideoLevel = Double.valueOf(remoteVideoLevelStr).intValue();
                            if (this.localVideoLevel.ordinal() != remoteVideoLevel && isValidOrdinal(remoteVideoLevel, VIDEO_LEVEL.values().length)) {
                                this.localVideoLevel = VIDEO_LEVEL.values()[remoteVideoLevel];
                                CallingRequestService.getInstance().saveLocalVideoLevelWithUsername(this, this.currentUserName, this.otherUsername, remoteVideoLevel);
                                AnychatVideoParam anychatVideoParam = AnychatService.getInstance().loadVideoParamByVideoLevel(this.localVideoLevel, this._currentDeviceType, this._remoteDeviceType, this._isRobotConnect, this._isOtherRobotConnect);
                                updateVideoParam(anychatVideoParam);
                            }
                        }
                    }
                    // A positive version refreshes an open config popup so it shows the options
                    // for that robot.
                    if (map.containsKey("ver")) {
                        String versionStr = String.valueOf(map.get("ver"));
                        if (StringUtils.isNotEmpty(versionStr)) {
                            this._otherRobotVersion = Double.valueOf(versionStr).intValue();
                        }
                        if (this._otherRobotVersion > 0 && this.configPopup != null && this.configPopup.isShowing()) {
                            this.configPopup.resetLayout(this._otherRobotVersion);
                        }
                    }
                    // Orders are buffered only when this side has a robot. "Y" and "Z" refresh the
                    // timestamp but are not forwarded.
                    if (map.containsKey("b")) {
                        String bluetoothData = String.valueOf(map.get("b"));
                        if (bluetoothData != null && StringUtils.isNotEmpty(bluetoothData) && robotVo != null && StringUtils.isNotEmpty(robotVo.getServiceUuid())) {
                            this.lastRobotOrderReceiverTime = System.currentTimeMillis();
                            if (!"Y".equals(bluetoothData) && !"Z".equals(bluetoothData)) {
                                this.robotOrderExecuteBufferStr.append(bluetoothData);
                            }
                        }
                    }
                    // A positive task id means the peer started sending a picture. Gestures and
                    // swipes are blocked and polling starts after 500 ms.
                    if (map.containsKey("t")) {
                        transFileTaskId = Double.valueOf(String.valueOf(map.get("t"))).intValue();
                        if (transFileTaskId > 0) {
                            Log.i(" transFileTaskId ", "\u4efb\u52a1ID\uff1a" + transFileTaskId);
                            this.robotGestureControlView.setIsAllowCtrl(false);
                            this.robotGestureControlView.setIsAllowSwipe(false);
                            this.sendTransUserId = _dwUserID;
                            this.handler.postDelayed(runnable, 500);
                        }
                    }
                    // Ordinals outside their enum are ignored; the two booleans are always copied.
                    if (map.containsKey("rct")) {
                        RobotConfigVo robotConfigVo = JsonUtils.jsonToObject(map.get("rct"), RobotConfigVo.class);
                        if (robotConfigVo != null) {
                            if (isValidOrdinal(robotConfigVo.getRobotSpeedType(), ROBOT_SPEED.values().length)) {
                                this.tempRobotSpeed = ROBOT_SPEED.values()[robotConfigVo.getRobotSpeedType()];
                            }
                            if (isValidOrdinal(robotConfigVo.getUsbChargingType(), HEAD_USB_CHARGING.values().length)) {
                                this.tempUsbCharge = HEAD_USB_CHARGING.values()[robotConfigVo.getUsbChargingType()];
                            }
                            this.tempAutoInfra = robotConfigVo.getAutoInfra();
                            this.tempAutoCharge = robotConfigVo.getRoboticCharge();
                        }
                    }

                    // The report reads "left,front,right,back", with "-" for a clear sensor; for
                    // example "12,-,-,-" is left only. Fields beyond the fourth are ignored.
                    if (map.containsKey("inf")) {
                        String infraStr = map.get("inf");
                        if (StringUtils.isNotEmpty(infraStr)) {
                            boolean leftObstacle = false, rightObstacle = false, frontObstacle = false, backObstacle = false;
                            String[] infraArray = infraStr.split(",");
                            if (infraArray.length > 0) {
                                for (int index = 0; index < infraArray.length; index++) {
                                    if (!"-".equals(infraArray[index])) {
                                        if (index == 0) {
                                            leftObstacle = true;
                                        } else if (index == 1) {
                                            frontObstacle = true;
                                        } else if (index == 2) {
                                            rightObstacle = true;
                                        } else if (index == 3) {
                                            backObstacle = true;
                                        }
                                    }
                                }
                            }

                            // Front alone, front with left and/or right, and all four give 3; left
                            // alone 1, right alone 2, back alone 4, left+right 5, left+right+back
                            // 7, left+back 10 and right+back 11. A combination not listed, such as
                            // front with back, leaves obstacleFlag unchanged.
                            if (!leftObstacle && !rightObstacle && !frontObstacle && !backObstacle) {
                                this.obstacleFlag = 0;
                            } else {
                                if (leftObstacle && !rightObstacle && !frontObstacle && !backObstacle) {
                                    this.obstacleFlag = 1;
                                }
                                if (!leftObstacle && rightObstacle && !frontObstacle && !backObstacle) {
                                    this.obstacleFlag = 2;
                                }
                                if (!leftObstacle && !rightObstacle && frontObstacle && !backObstacle) {
                                    this.obstacleFlag = 3;
                                }
                                if (!leftObstacle && !rightObstacle && !frontObstacle && backObstacle) {
                                    this.obstacleFlag = 4;
                                }
                                if (leftObstacle && rightObstacle && !frontObstacle && !backObstacle) {
                                    this.obstacleFlag = 5;
                                }
                                if (leftObstacle && rightObstacle && frontObstacle && !backObstacle) {
                                    this.obstacleFlag = 3;
                                }
                                if (leftObstacle && rightObstacle && !frontObstacle && backObstacle) {
                                    this.obstacleFlag = 7;
                                }
                                if (leftObstacle && !rightObstacle && frontObstacle && !backObstacle) {
                                    this.obstacleFlag = 3;
                                }
                                if (!leftObstacle && rightObstacle && frontObstacle && !backObstacle) {
                                    this.obstacleFlag = 3;
                                }
                                if (leftObstacle && !rightObstacle && !frontObstacle && backObstacle) {
                                    this.obstacleFlag = 10;
                                }
                                if (!leftObstacle && rightObstacle && !frontObstacle && backObstacle) {
                                    this.obstacleFlag = 11;
                                }
                                if (leftObstacle && rightObstacle && frontObstacle && backObstacle) {
                                    this.obstacleFlag = 3;
                                }
                            }
                            // Only a change reaches obstacleHandle, which does the view work on
                            // the main thread.
                            if (lastObstacleFlag != this.obstacleFlag) {
                                Message mg = new Message();
                                mg.what = this.obstacleFlag;
                                obstacleHandle.sendMessage(mg);
                                lastObstacleFlag = this.obstacleFlag;
                            }
                        }
                    }
                    // Only an unsigned decimal is accepted. The level is the percentage divided by
                    // 25, so "80" gives 3.2 and the four-bar picture.
                    if (map.containsKey("vol")) {
                        String volValue = String.valueOf(map.get("vol"));
                        if (volValue.matches("^(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$")) {
                            double power = Double.valueOf(volValue);
                            double level = power / 25;
                            Message mg = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putDouble("power", power);
                            bundle.putDouble("level", level);
                            mg.setData(bundle);
                            this.powerHandler.sendMessage(mg);
                        }
                    }
                    // Charge state from robots at version 1002 or later, sent as
                    // "state,senderMillis". A 0 replacing another state within 2 ms of the last
                    // recorded switch is ignored: with last state 2, lastRobotChargeTime 5000 and
                    // message "0,5001", the difference is 1 and the state stays 2.
                    if (map.containsKey("hac")) {
                        if (this._otherRobotVersion >= 1002) {
                            String charge = map.get("hac");
                            String[] chargeArray = charge.split(",");
                            if (chargeArray.length >= 2) {
                                int autoChargeInt = Integer.valueOf(chargeArray[0]);
                                long time = Long.valueOf(chargeArray[1]).longValue();
                                if (autoChargeInt == 0 && this.lastRobotChargeValue != autoChargeInt) {
                                    if (time - lastRobotChargeTime <= 2) {
                                        autoChargeInt = this.lastRobotChargeValue;
                                    }
                                    this.lastRobotChargeTime = time;
                                }
                                this.lastRobotChargeValue = autoChargeInt;
                                android.util.Log.i("anychat", "hac:" + this.lastRobotChargeValue);
                                // Posted with a 1 ms delay. The runnable reads
                                // lastRobotChargeValue when it runs, not the value at posting
                                // time.
                                new Handler().postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        Message message = new Message();
                                        message.what = lastRobotChargeValue;
                                        chargeLayoutHandle.sendMessage(message);
                                    }
                                }, 1);
                            }
                        }
                    }
                    // Speed from the peer. An out-of-range index returns from the whole method, so
                    // "h", "a" and "rc" in the same message are skipped. Otherwise the speed is
                    // stored in the shared config, saved locally and on the server, and sent to
                    // the robot as "D", "E", "W" or "]".
                    if (map.containsKey("s")) {
                        double speedDou = Double.valueOf(String.valueOf(map.get("s")));
                        int speed = (int) speedDou;
                        if (!isValidOrdinal(speed, ROBOT_SPEED.values().length)) {
                            return;
                        }
                        this.tempRobotSpeed = ROBOT_SPEED.values()[speed];
                        DataContainer.getDataContainer().getRobotConfigVo().setRobotSpeedType(speed);
                        RobotService.getInstance().saveRobotConfigToLocal(this, currentUserName, robotVo.getRobotName(), tempRobotSpeed.ordinal(), tempAutoInfra, tempUsbCharge.ordinal(), tempAutoCharge);
                        new SaveRobotConfigAsyncTask().executeTask();

                        Log.e("speed", "speed : " + tempRobotSpeed);


                        if (ROBOT_SPEED.ROBOT_SPEED_LOW == tempRobotSpeed) {
                            BluetoothService.getInstance().sendInstruction(robotVo, "D");
                        }
                        if (ROBOT_SPEED.ROBOT_SPEED_MID == tempRobotSpeed) {
                            BluetoothService.getInstance().sendInstruction(robotVo, "E");
                        }
                        if (ROBOT_SPEED.ROBOT_SPEED_FAST == tempRobotSpeed) {
                            BluetoothService.getInstance().sendInstruction(robotVo, "W");
                        }
                        if (ROBOT_SPEED.ROBOT_SPEED_FASTER == tempRobotSpeed) {
                            BluetoothService.getInstance().sendInstruction(robotVo, "]");
                        }

                    }
                    // USB charging mode, saved like speed; the KEEP value also sets the app-wide
                    // USB flag. The app-level search timer is created once and then posts message
                    // 3 every deviceChargeSearchTimePeriod ms; if the timer already exists, one
                    // message 3 is posted now.
                    if (map.containsKey("h")) {
                        double chage = Double.valueOf(String.valueOf(map.get("h")));
                        int usbCharge = (int) chage;
                        if (!isValidOrdinal(usbCharge, HEAD_USB_CHARGING.values().length)) {
                            return;
                        }
                        this.tempUsbCharge = HEAD_USB_CHARGING.values()[usbCharge];
                        DataContainer.getDataContainer().getRobotConfigVo().setUsbChargingType(usbCharge);
                        RobotService.getInstance().saveRobotConfigToLocal(this, currentUserName, robotVo.getRobotName(), tempRobotSpeed.ordinal(), tempAutoInfra, tempUsbCharge.ordinal(), tempAutoCharge);
                        new SaveRobotConfigAsyncTask().executeTask();

                        if (HEAD_USB_CHARGING.HEAD_USB_CHARGING_KEEP == tempUsbCharge) {
                            padbotApp.isUsbPowerOn = true;
                        }

                        if (padbotApp.deviceChargeSearchTimer == null) {
                            padbotApp.deviceChargeSearchTimer = new Timer();
                            padbotApp.deviceChargeSearchTimerTask = new TimerTask() {
                                @Override
                                public void run() {
                                    Message mg = new Message();
                                    mg.what = 3;
                                    padbotApp.sendBluetoothHandle.sendMessage(mg);
                                }
                            };
                            padbotApp.deviceChargeSearchTimer.scheduleAtFixedRate(padbotApp.deviceChargeSearchTimerTask, 200, padbotApp.deviceChargeSearchTimePeriod);
                        } else {
                            Message mg = new Message();
                            mg.what = 3;
                            padbotApp.sendBluetoothHandle.sendMessage(mg);
                        }
                    }
                    // A numeric value keeps only its first character, so "1.0" becomes "1" (true)
                    // and "0" is false; "true" and "false" are read directly. On sends "Y" now and
                    // "&" 373 ms later; off sends "Z".
                    if (map.containsKey("a")) {
                        String eludeStr = String.valueOf(map.get("a"));
                        if (isNumeric(eludeStr)) {
                            eludeStr = eludeStr.substring(0, 1);
                        }
                        boolean elude = false;
                        if ("true".equals(eludeStr) || "false".equals(eludeStr)) {
                            elude = Boolean.valueOf(eludeStr);
                        } else {

                            if (Double.valueOf(eludeStr).intValue() == 1) {
                                elude = true;
                            } else {
                                elude = false;
                            }
                        }

                        this.tempAutoInfra = elude;
                        DataContainer.getDataContainer().getRobotConfigVo().setAutoInfra(elude);
                        RobotService.getInstance().saveRobotConfigToLocal(this, currentUserName, robotVo.getRobotName(), tempRobotSpeed.ordinal(), tempAutoInfra, tempUsbCharge.ordinal(), tempAutoCharge);
                        new SaveRobotConfigAsyncTask().executeTask();
                        if (elude) {
                            BluetoothService.getInstance().sendInstruction(robotVo, "Y");
                            Timer timer = new Timer();
                            timer.schedule(new TimerTask() {

                                @Override
                                public void run() {
                                    BluetoothService.getInstance().sendInstruction(robotVo, "&");
                                }
                            }, 373);
                        } else {
                            BluetoothService.getInstance().sendInstruction(robotVo, "Z");
                        }
                    }
                    // Auto charge flag, parsed the same way as "a". The robot gets "+" when it is
                    // on and "-" when it is off.
                    if (map.containsKey("rc")) {
                        String roboticChargeStr = String.valueOf(map.get("rc"));
                        if (isNumeric(roboticChargeStr)) {
                            roboticChargeStr = roboticChargeStr.substring(0, 1);
                        }
                        boolean roboticCharge = false;
                        if ("true".equals(roboticChargeStr) || "false".equals(roboticChargeStr)) {
                            roboticCharge = Boolean.valueOf(roboticChargeStr);
                        } else {

                            if (Double.valueOf(roboticChargeStr).intValue() == 1) {
                                roboticCharge = true;
                            } else {
                                roboticCharge = false;
                            }
                        }

                        this.tempAutoCharge = roboticCharge;
                        DataContainer.getDataContainer().getRobotConfigVo().setRoboticCharge(roboticCharge);
                        RobotService.getInstance().saveRobotConfigToLocal(this, currentUserName, robotVo.getRobotName(), tempRobotSpeed.ordinal(), tempAutoInfra, tempUsbCharge.ordinal(), tempAutoCharge);
                        new SaveRobotConfigAsyncTask().executeTask();

                        if (roboticCharge) {
                            BluetoothService.getInstance().sendInstruction(robotVo, "+");
                        } else {
                            BluetoothService.getInstance().sendInstruction(robotVo, "-");
                        }
                    }
                }
            } else {
                // Legacy format. CHANNEL_TEXT carries the control flag, direction, one robot order
                // and the requested level in a PeerDataChannelInfo; ROBOT_ORDER carries only an
                // order. robotVo is reloaded, so a robot connected mid-call is seen.
                PeerDataChannelResult result = JsonUtils.jsonToObject(message, PeerDataChannelResult.class);
                if ("CHANNEL_TEXT".equals(result.getMessageType())) {
                    robotVo = DataContainer.getDataContainer().getCurrentRobotVo();
                    PeerDataChannelInfo info = JsonUtils.jsonToObject(result.getMessageValue(), PeerDataChannelInfo.class);
                    if (info.getIsControl()) {
                        if (this.isControlHidden && this.showPointImageView.getVisibility() != View.VISIBLE) {
                            this.robotLeftControlView.show();
                            this.robotRightControlView.show();
                            this.touchControlLayout.setVisibility(View.VISIBLE);
                            if (this.isUseSpeechFunction) {
                                this.speechImageView.setVisibility(View.VISIBLE);
                            }
                        }
                        this._isOtherRobotControl = true;
                        this.robotGestureControlView.setIsAllowSwipe(true);
                    } else {
                        this._isOtherRobotControl = false;
                        this.robotGestureControlView.setIsAllowSwipe(false);
                        this.robotLeftControlView.hide();
                        this.robotRightControlView.hide();
                        this.touchControlLayout.setVisibility(View.GONE);
                        if (this.isUseSpeechFunction) {
                            this.closeSpeechFunction();
                        }
                    }

                    // The remote video is relaid out only when the peer's direction changed.
                    if (!this.remoteDeviceDirection.equals(info.getDeviceDirection())) {
                        this.remoteDeviceDirection = info.getDeviceDirection();
                        adjustRemoteVideoInterfaceOrientation(currentDeviceDirection, remoteDeviceDirection, this._remoteSolutionWidth, this._remoteSolutionHeight);
                    }

                    // When this side has a robot, every CHANNEL_TEXT adds its order to the buffer,
                    // including the "0" that accompanies state updates.
                    if (robotVo != null && StringUtils.isNotEmpty(robotVo.getServiceUuid())) {
                        this.robotOrderExecuteBufferStr.append(info.getBluetoothData());
                    }

                    if (this.localVideoLevel.ordinal() != info.getRemoteVideoLevel() && isValidOrdinal(info.getRemoteVideoLevel(), VIDEO_LEVEL.values().length)) {
                        this.localVideoLevel = VIDEO_LEVEL.values()[info.getRemoteVideoLevel()];
                        CallingRequestService.getInstance().saveLocalVideoLevelWithUsername(this, this.currentUserName, this.otherUsername, this.localVideoLevel.ordinal());
                        AnychatVideoParam anychatVideoParam = AnychatService.getInstance().loadVideoParamByVideoLevel(this.localVideoLevel, this._currentDeviceType, this._remoteDeviceType, this._isRobotConnect, this._isOtherRobotConnect);
                        updateVideoParam(anychatVideoParam);
                    }

                } else if ("ROBOT_ORDER".equals(result.getMessageType())) {
                    if (robotVo != null && StringUtils.isNotEmpty(robotVo.getServiceUuid())) {
                        this.robotOrderExecuteBufferStr.append(result.getMessageValue());
                    }
                }
            }
        }
    }

    /**
     * True when value indexes an array of the given length: 0 <= value < length.
     */
    private static boolean isValidOrdinal(int value, int length) {
        return value >= 0 && value < length;
    }
	
	/**
	 * Matches an optional sign, digits and an optional fraction, or a bare fraction: "+1.5" and
	 * ".5" pass, "true" and "1e3" fail. Empty text gives false.
	 */
	public boolean isNumeric(String str)
	{  
	     boolean	result=false;
	     if(StringUtils.isNotEmpty(str)){
	    	 result=str.matches("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$"); 
	     }else{
	    	 result=false;
	     }
	     return result;
	}
    
	/**
	 * Creates the horizontal 0 to 100 dialog on first use and shows it on every call. The message
	 * is fixed at creation, so later calls with other text only show the dialog.
	 */
	private void handleProgressDlg(String message) {
		if (mProgressDialog == null) {
			Log.i("transFileTaskId", "初始化弹出框");
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setMessage(message);
			mProgressDialog.setMax(100);
			mProgressDialog.setCanceledOnTouchOutside(false);
         }
		mProgressDialog.show();
	 }
	/**
	 * A file finished arriving from the peer. A scaled copy becomes tempImagePath, every control
	 * and popup is hidden, and the picture is shown over a dark translucent layer. Both surfaces
	 * drop their on-top ordering so the video does not cover the picture layer.
	 */
	@Override
	public void OnAnyChatTransFile(int dwUserid, String FileName,
			String TempFilePath, int dwFileLength, int wParam, int lParam,
			int dwTaskId) {

		if(dwUserid==_dwUserID){
			
				String receFilePath=scalePicture(TempFilePath);
				tempImagePath=receFilePath;
				Log.i("tempFilePath",tempImagePath);
				
				isControlHidden=true;
				
				if(powerLayout.getVisibility()==View.VISIBLE){
					powerLayout.setVisibility(View.GONE);
				}
				
				if(topControlHandler!=null){
					topControlHandler.removeCallbacks(topControlRunable);
					topControlHandler=null;
				}


				if(configPopup!=null && configPopup.isShowing()){
					configPopup.dismiss();
				}
				
				obstacleInfraLayout.setVisibility(View.GONE);
				robotChargeLayout.setVisibility(View.INVISIBLE);
				chargeButtonImageView.setVisibility(View.GONE);
				topControlLinearLayout.setVisibility(View.INVISIBLE);
				hideSettingView();
				robotLeftControlView.hide();
				robotRightControlView.hide();
				touchControlLayout.setVisibility(View.GONE);		
				
				if(isUseSpeechFunction){
					closeSpeechFunction();
				}
	
				setupFrameLayoutParams(R.id.local_surface, 1, 1);
				// getLoacalBitmap returns null when the file is missing, which leaves the picture
				// view empty.
				Bitmap imageBitmap=getLoacalBitmap(tempImagePath);
				ImageView showImageView=(ImageView)findViewById(R.id.calling_anychat_show_image_image_view);
				showImageView.setImageBitmap(imageBitmap);
				
				myView.setZOrderOnTop(false);
				otherView.setZOrderOnTop(false);
				showImageView.setVisibility(View.VISIBLE);
				showImageFrameLayout.setVisibility(View.VISIBLE);
				robotGestureControlView.setIsAllowCtrl(false);
				// 0xE0000000 is black at alpha 224 of 255.
				showImageFrameLayout.setBackgroundColor(0xE0000000);
		}
	}
	
	/**
	 * Decodes a file into a bitmap; a missing file gives null.
	 */
	private Bitmap  getLoacalBitmap(String url) {
		 Bitmap bitmap;
		try {
			FileInputStream fis = new FileInputStream(url);
	        bitmap = BitmapFactory.decodeStream(fis);  ///把流转化为Bitmap图片
	        FileUtils.closeQuietly(fis);
	        return bitmap;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			bitmap=null;
		}
		return bitmap;
	}
	
	@Override
	public void OnAnyChatTransBuffer(int dwUserid, byte[] lpBuf, int dwLen) {
	
	}

	@Override
	public void OnAnyChatTransBufferEx(int dwUserid, byte[] lpBuf, int dwLen,
			int wparam, int lparam, int taskid) {

	}

	@Override
	public void OnAnyChatSDKFilterData(byte[] lpBuf, int dwLen) {
	
	}

	@Override
	public void OnAnyChatMicStateChgMessage(int dwUserId, boolean bOpenMic) {

	}

	@Override
	public void OnAnyChatCameraStateChgMessage(int dwUserId, int dwState) {

	}

	@Override
	public void OnAnyChatChatModeChgMessage(int dwUserId, boolean bPublicChat) {

	}

	@Override
	public void OnAnyChatActiveStateChgMessage(int dwUserId, int dwState) {

	}

	@Override
	public void OnAnyChatP2PConnectStateMessage(int dwUserId, int dwState) {

	}
	/**
	 * Shared end of call. Closes all four streams and leaves the room, shows the end-of-call toast
	 * with the peer's name unless this side hung up, and logs out. It then tells the server unless
	 * isOtherHandOver, deletes the temp picture and finishes. The name is the nickname unless that
	 * is the empty string, in which case the user name is used.
	 */
	public void finishVideoChat(boolean isOtherHandOver) {
		anychat.UserSpeakControl(_dwUserID, 0);
		anychat.UserCameraControl(_dwUserID, 0);
		anychat.UserCameraControl(_currentUserID, 0);
		anychat.UserSpeakControl(_currentUserID, 0);
		anychat.LeaveRoom(_roomId);
		if(!_isSelfDisconnect){
			String otherNickName=getResources().getString(R.string.calling_calling_message_other);
			if(callingNotifyVo!=null){
				if(currentUserName.equals(callingNotifyVo.getInitiator())){
					if(!"".equals(callingNotifyVo.getReceiverNickname())){
						otherNickName=callingNotifyVo.getReceiverNickname();
					}else{
						otherNickName=callingNotifyVo.getReceiver();
					}
				}else{
					if(!"".equals(callingNotifyVo.getInitiatorNickname())){
						otherNickName=callingNotifyVo.getInitiatorNickname();
					}else{
						otherNickName=callingNotifyVo.getInitiator();
					}
				}
			}
			ToastUtils.show(this, otherNickName+" "+getResources().getString(R.string.calling_calling_message_end_call));
		}
		
		anychat.Logout();
		
	    if(!isOtherHandOver){
	    	new overCallingRequest().executeTask();
	    }
	    
	    if(StringUtils.isNotEmpty(tempImagePath)){
	    	File file=new File(tempImagePath);
	    	if(file.exists()){
	    		file.delete();
	    	}
	    }
	   
	    finish();
	}
	
	/**
	 * Legacy send: wraps flag, direction, level and order in a CHANNEL_TEXT message, only after
	 * startVideoChat. Heartbeat rules: "X" and D, E, V, W, [ and ] leave the timer alone, "0", "Y"
	 * and "Z" stop it, and any other order restarts a 600 ms repeating "X".
	 */
	private void sendMessageByIsControl(boolean isControl, String deviceDirection, PadBotConstants.VIDEO_LEVEL remoteVideoLevel, String bluetoothData) {
		if(isStartVideoChat){
			PeerDataChannelInfo peer=new PeerDataChannelInfo();
			peer.setBluetoothData(bluetoothData);
			peer.setIsControl(isControl);
			peer.setDeviceDirection(deviceDirection);
			peer.setRemoteVideoLevel(remoteVideoLevel.ordinal());
			String peerJson=JsonUtils.objectToJson(peer);
			PeerDataChannelResult result =new PeerDataChannelResult();
			result.setMessageType("CHANNEL_TEXT");
			result.setMessageValue(peerJson);
			String resultJson=JsonUtils.objectToJson(result);
			Log.i("AnychatSendTextMessage","发送的数据："+resultJson);
			
			if(anychat!=null){
				anychat.SendTextMessage(_dwUserID, 1, resultJson);
			}
			
			// 心跳指令等特殊指令不影响心跳任务
			if(!"X".equals(bluetoothData) && !bluetoothData.equals("D") && !bluetoothData.equals("E") && 
					!bluetoothData.equals("V") && !bluetoothData.equals("W") && !bluetoothData.equals("[") && !bluetoothData.equals("]")){
				if("0".equals(bluetoothData) || "Y".equals(bluetoothData) || "Z".equals(bluetoothData)){
					if(robotHeartBeatTask!=null){
						robotHeartBeatTask.cancel();
						robotHeartBeatTask=null;
						Log.i("CallingAnyChat", "robotHeartBeatTask set nil");
					}
				}else{
					if(robotHeartBeatTask!=null){
						robotHeartBeatTask.cancel();
						robotHeartBeatTask=null;
						Log.i("CallingAnyChat", "robotHeartBeatTask set nil");
					}
					if(robotHeartBeatTask==null){
						robotHeartBeatTask=new TimerTask() {
		        		   @Override
		        		   public void run() {
		        			   sendBluetoothOrder("X");
		        		   }
		        	    };
		        	    robotHeartBeatTimer.schedule(robotHeartBeatTask, 600,600);
					    Log.i("CallingAnyChat", "robotHeartBeatTask build");
					}
				}
			}
		}
	}
	
	/**
	 * Sends a one-entry JSON map as a private message, for example ("b", "X1") becomes {"b":"X1"}.
	 * Nothing is sent once anychat has been cleared.
	 */
	private void sendNewMessageByKey(String key, Object value) {
		HashMap<String, Object> hashMap=new HashMap<String, Object>();
		hashMap.put(key, value);
		String hashMapStr=JsonUtils.objectToJson(hashMap);
		Log.i("AnychatSendTextMessage","发送的数据："+hashMapStr);
		if(anychat!=null){
			anychat.SendTextMessage(_dwUserID, 1, hashMapStr);
		}
		
	}
	
	/**
	 * Newer-format counterpart of the legacy state message, with keys "c", "b", "d" and "r".
	 */
	private void sendNewMessageByIsControl(boolean isControl, String deviceDirection, PadBotConstants.VIDEO_LEVEL remoteVideoLevel,String bluetoothData) {
		HashMap<String, Object> hashMap=new HashMap<String, Object>();
		hashMap.put("c", isControl);
		hashMap.put("b", bluetoothData);
		hashMap.put("d", deviceDirection);
		hashMap.put("r", remoteVideoLevel.ordinal());

		String hashMapStr=JsonUtils.objectToJson(hashMap);
		Log.i("AnychatSendTextMessage","发送的数据："+hashMapStr);
		if(anychat!=null){
			anychat.SendTextMessage(_dwUserID, 1, hashMapStr);
		}

	}
	
	/**
	 * The newer single-key protocol needs both apps at 10305 or above. With this side at 10530, a
	 * peer at 10304 still gets legacy messages.
	 */
	private boolean judgeIsAfterVersion10305() {
		if(_currentAppVersion>=10305 && _otherAppVersion>=10305){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Gate for VIDEO_LEVEL_BETTER, which needs both apps at 10510 or above.
	 */
	private boolean judgeIsAfterVersion10510() {
		if(_currentAppVersion>=10510 && _otherAppVersion>=10510){
			return true;
		}else{
			return false;
		}
	}
	
	public boolean onDoubleTap(MotionEvent e) {
		return true;
	}

	/**
	 * Gesture ids 1, 4, 2 and 3 send "X5", "XA", "XB" and "XC" when they differ from the last
	 * gesture. A repeat or any other id sends "0".
	 */
	public void gestureRecognizerOrder(int order) {
		if(1 == order && lastGestureOrder != order) {			
			sendBluetoothOrder("X5");
		}else if(4 == order && lastGestureOrder != order) {					
			sendBluetoothOrder("XA");
		}else if(2 == order && lastGestureOrder != order) {		
			sendBluetoothOrder("XB");
		}else if(3 == order && lastGestureOrder != order) {
			sendBluetoothOrder("XC");
		}else {
			sendBluetoothOrder("0");
		}
		lastGestureOrder = order;
	}
	
	/**
	 * Combines drive (left: 1 forward, 2 back, 0 none) and turn (right: 0 none, 3 to 6 left, 7 to
	 * 10 right) into one order, e.g. (2, 5) gives "XP". Turning in place depends on the peer robot
	 * version: below 1001 every step sends "X2" or "X3". From 1001, steps 3 to 5 and 7 to 9 send
	 * "XB" or "XC" and steps 6 and 10 send "X2" or "X3". Any other pair, such as (1, 1), sends
	 * "0".
	 */
	private void sendOrderToRobot(int leftOrder, int rightOrder) {
		String orderStr="0";
		
		if(leftOrder==1){
			if(rightOrder==0){
				//前进
				orderStr="X1";
				Log.i("CallingAnyChat","forward");
			}else if(rightOrder==3){
				//左转一挡
				orderStr="XF";
				Log.i("CallingAnyChat","forward left 10");
			}else if(rightOrder==4){
				//左转二挡
				orderStr="XG";
				Log.i("CallingAnyChat","forward left 20");
			}else if(rightOrder==5){
				//左转三挡
				orderStr="XH";
				Log.i("CallingAnyChat","forward left 30");
			}else if(rightOrder==6){
				//左转四挡
				orderStr="XI";
				Log.i("CallingAnyChat","forward left 40");
			}else if(rightOrder==7){
				//右转一挡
				orderStr="XJ";
				Log.i("CallingAnyChat","forward right 10");
			}else if(rightOrder==8){
				//右转二挡
				orderStr="XK";
				Log.i("CallingAnyChat","forward right 20");
			}else if(rightOrder==9){
				//右转三挡
				orderStr="XL";
				Log.i("CallingAnyChat","forward right 30");
			}else if(rightOrder==10){
				//右转四挡
				orderStr="XM";
				Log.i("CallingAnyChat","forward right 40");
			}
		}else if(leftOrder==2){
			if(rightOrder==0){
				//后退
				orderStr="X4";
				Log.i("CallingAnyChat","backwrad");
			}else if(rightOrder==3){
				//左转一挡
				orderStr="XN";
				Log.i("CallingAnyChat","backwrad left 10");
			}else if(rightOrder==4){
				//左转二挡
				orderStr="XO";
				Log.i("CallingAnyChat","backwrad left 20");
			}else if(rightOrder==5){
				//左转三挡
				orderStr="XP";
				Log.i("CallingAnyChat","backwrad left 30");
			}else if(rightOrder==6){
				//左转四挡
				orderStr="XQ";
				Log.i("CallingAnyChat","backwrad left 40");
			}else if(rightOrder==7){
				//右转一挡
				orderStr="XR";
				Log.i("CallingAnyChat","backwrad right 10");
			}else if(rightOrder==8){
				//右转二挡
				orderStr="XS";
				Log.i("CallingAnyChat","backwrad right 20");
			}else if(rightOrder==9){
				//右转三挡
				orderStr="XT";
				Log.i("CallingAnyChat","backwrad right 30");
			}else if(rightOrder==10){
				//右转四挡
				orderStr="XU";
				Log.i("CallingAnyChat","backwrad right 40");
			}
		}else if(leftOrder==0){
			  if(_otherRobotVersion<1001){
				  if(rightOrder==0){
						//停止
						orderStr="0";
						Log.i("CallingAnyChat","stop");
					}else if(rightOrder==3){
						//左转
						orderStr="X2";
						Log.i("CallingAnyChat","left");
					}else if(rightOrder==4){
						//左转
						orderStr="X2";
						Log.i("CallingAnyChat","left");
					}else if(rightOrder==5){
						//左转
						orderStr="X2";
						Log.i("CallingAnyChat","left twice");
					}else if(rightOrder==6){
						//左转
						orderStr="X2";
						Log.i("CallingAnyChat","left thrice");
					}else if(rightOrder==7){
						//右转
						orderStr="X3";
						Log.i("CallingAnyChat","right");
					}else if(rightOrder==8){
						//右转
						orderStr="X3";	
						Log.i("CallingAnyChat","right");
					}else if(rightOrder==9){
						//右转
						orderStr="X3";	
						Log.i("CallingAnyChat","right twice");
					}else if(rightOrder==10){
						//右转
						orderStr="X3";	
						Log.i("CallingAnyChat","right thrice");
					}
			  }else{
				    if(rightOrder==0){
						//停止
						orderStr="0";
						Log.i("CallingAnyChat","stop");
					}else if(rightOrder==3){
						//左转
						orderStr="XB";
						Log.i("CallingAnyChat","left");
					}else if(rightOrder==4){
						//左转
						orderStr="XB";
						Log.i("CallingAnyChat","left");
					}else if(rightOrder==5){
						//左转
						orderStr="XB";
						Log.i("CallingAnyChat","left twice");
					}else if(rightOrder==6){
						//左转
						orderStr="X2";
						Log.i("CallingAnyChat","left thrice");
					}else if(rightOrder==7){
						//右转
						orderStr="XC";
						Log.i("CallingAnyChat","right");
					}else if(rightOrder==8){
						//右转
						orderStr="XC";	
						Log.i("CallingAnyChat","right");
					}else if(rightOrder==9){
						//右转
						orderStr="XC";	
						Log.i("CallingAnyChat","right twice");
					}else if(rightOrder==10){
						//右转
						orderStr="X3";	
						Log.i("CallingAnyChat","right thrice");
					}
			  }			
		}
		
		sendBluetoothOrder(orderStr);
	}
	
	/**
	 * 发送机器人指令
	 * bluetoothData 蓝牙指令
	 */
	private void sendBluetoothOrder(String bluetoothData){
		// Newer protocol: sends the order under "b" and keeps the heartbeat, stop and speech
		// timers in step. The legacy path hands everything to sendMessageByIsControl.
		if(judgeIsAfterVersion10305())
		{
			sendNewMessageByKey("b", bluetoothData); // b:机器人底盘指令
			
			if (!"X".equals(bluetoothData) && !bluetoothData.equals("&") && !bluetoothData.equals(":") && !bluetoothData.equals(";")
					&& !bluetoothData.equals("?")){
				// A stop cancels the heartbeat and, unless a repeat is already pending, schedules
				// one more "0" after 911 ms. That repeat comes back through here while
				// stopOrderTimerTask is still set, so it schedules nothing further. The 3330 ms
				// task then clears the reference so a later stop can repeat again.
				if("0".equals(bluetoothData)){ // 停止运动：取消心跳指令，延时再发一次停止指令
					if(robotHeartBeatTask != null){
						robotHeartBeatTask.cancel();
						robotHeartBeatTask = null;
						Log.i("CallingAnyChat", "robotHeartBeatTask set nil");
					}
					
					if(stopOrderTime == null){
						stopOrderTime = new Timer();
					}
					if(stopOrderTimerTask == null){
						stopOrderTimerTask = new TimerTask() {
							
							@Override
							public void run() {
								sendBluetoothOrder("0");
								
							}
						};
						stopOrderTime.schedule(stopOrderTimerTask, 911);
					}
					
					new Timer().schedule(new TimerTask() {// 取消停止指令定时器
						@Override
						public void run(){
							if(stopOrderTimerTask != null){
								stopOrderTimerTask.cancel();
								stopOrderTimerTask = null;
								
								Log.i("CallingAnyChat", "stopOrderTimerTask set nil");
							}
						}
					}, 3330);
				}
			}
			
			// 以下指令销毁心跳指令timer
			if(bluetoothData.equals("D") || bluetoothData.equals("E") || bluetoothData.equals("V") || bluetoothData.equals("W")
					|| bluetoothData.equals("[") || bluetoothData.equals("]") || bluetoothData.equals("Y") || bluetoothData.equals("Z")
					|| bluetoothData.equals("<") || bluetoothData.equals(">") || bluetoothData.equals("%") || bluetoothData.equals("+")
					|| bluetoothData.equals("-") || bluetoothData.equals("(") || bluetoothData.equals(")") || bluetoothData.equals(",")) {
				// The orders listed above stop the heartbeat. "X" itself, ":", "?", "&", ";" and
				// "0" match neither list and leave it as it is.
				if(robotHeartBeatTask != null){
					robotHeartBeatTask.cancel();
					robotHeartBeatTask = null;
					Log.i("CallingAnyChat", "robotHeartBeatTask set nil");
				}
			} else if(bluetoothData.equals("X5") || bluetoothData.equals("XA") || bluetoothData.equals("X1") || bluetoothData.equals("X2") 
					|| bluetoothData.equals("X3") || bluetoothData.equals("X4") || bluetoothData.equals("X6") || bluetoothData.equals("X7")
					|| bluetoothData.equals("X8") || bluetoothData.equals("X9") || bluetoothData.equals("XB") || bluetoothData.equals("XC")
					|| bluetoothData.equals("XF") || bluetoothData.equals("XG") || bluetoothData.equals("XH") || bluetoothData.equals("XI") 
					|| bluetoothData.equals("XJ") || bluetoothData.equals("XK") || bluetoothData.equals("XL") || bluetoothData.equals("XM")
					|| bluetoothData.equals("XN") || bluetoothData.equals("XO") || bluetoothData.equals("XP") || bluetoothData.equals("XQ")
					|| bluetoothData.equals("XR") || bluetoothData.equals("XS") || bluetoothData.equals("XT") || bluetoothData.equals("XU")) {
				
				// The motion orders listed above restart the heartbeat, so "X" goes out every 600
				// ms while a motion is held.
				if(robotHeartBeatTask != null){
					robotHeartBeatTask.cancel();
					robotHeartBeatTask = null;
					Log.i("CallingAnyChat", "robotHeartBeatTask set nil");
				}
				
				if(robotHeartBeatTask == null){ // 添加心跳指令定时器
					robotHeartBeatTask = new TimerTask() {
						@Override
						public void run() {
							sendBluetoothOrder("X");
						}
					};
					
					robotHeartBeatTimer.schedule(robotHeartBeatTask, 600, 600);
					Log.i("CallingAnyChat", "robotHeartBeatTask build");
				}
				
				// A motion while speech control is on cancels the speech auto-stop and hint
				// timers.
				if(isSpeechControlEnable){
					if(speechControlStopTimerTask != null){ // 取消语音控制停止指令定时器
						speechControlStopTimerTask.cancel();
						speechControlStopTimerTask = null;
					}
					
					if(speechDismissPointTimerTask!=null){ // 取消提示图消失定时器
						speechDismissPointTimerTask.cancel();
						speechDismissPointTimerTask = null;
					}
				}
			}
			
			if(isSpeechControlEnable){
				if(bluetoothData.equals("0")){ // 停止运动时 取消语音控制停止指令定时器
					if(speechControlStopTimerTask != null){
						speechControlStopTimerTask.cancel();
						speechControlStopTimerTask = null;
					}
				}
			}
			
		}else
		{
			sendMessageByIsControl(_isRobotControl, currentDeviceDirection, remoteVideoLevel, bluetoothData);
		}
	}

	/**
	 * The controls return whatever the result. -1 is Activity.RESULT_OK, and the picker puts the
	 * path in "filePath". Files ending in jpg, jpeg, png or bmp up to 2 * 1024 * 1024 = 2,097,152
	 * bytes are scaled, replace any earlier temp picture and are sent with TransFile. The task id
	 * goes to the peer under "t" and polling starts after about 200 ms.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		showControl();

		// 返回码为-1时，data中带有所选文件的路径
		if(resultCode == -1 && data != null){
			String filePath = data.getStringExtra("filePath");
			if(StringUtils.isNotEmpty(filePath)){
				String fileType = filePath.substring(filePath.length() - 3, filePath.length());
				if ("jpg".equals(fileType) || "jpeg".equals(filePath.substring(filePath.length() - 4, filePath.length())) || "png".equals(fileType) || "bmp".equals(fileType)) {
					File file = new File(filePath);
					if(!file.exists()){
						ToastUtils.show(this, "不支持所选的文件");
					}else{
						long fileLength = 0;
						if(file.exists()){
							try{
								FileInputStream fis = new FileInputStream(file);
								fileLength = fis.available();
								FileUtils.closeQuietly(fis);
							}catch(Exception e){
								Log.e("file error", e.toString());
								ToastUtils.show(this, getResources().getString(R.string.calling_anychat_does_not_support_the_selected_documents));
								return;
							}
						}
						if(fileLength > 2*1024*1024){
							ToastUtils.show(this, getResources().getString(R.string.calling_anychat_message_the_picture_is_too_large));
						}else{
							String tempFilePath = scalePicture(filePath);
							if(StringUtils.isNotEmpty(tempFilePath)){
								if(StringUtils.isNotEmpty(tempImagePath)){
									File fileTemp = new File(tempImagePath);
									if(fileTemp.exists()){
										fileTemp.delete();
									}
								}
								tempImagePath = tempFilePath;
								File f = new File(tempFilePath);
								if(!f.exists()){
									ToastUtils.show(this, getResources().getString(R.string.calling_anychat_does_not_support_the_selected_documents));
								}else{
									Log.i("tempFilePath", "选择发送的原文件路径：" + filePath);
									if(StringUtils.isNotEmpty(tempFilePath)){
										anychat.TransFile(_dwUserID, tempFilePath, 0, 0, 0, anychatOutParam);
									} else {
										anychat.TransFile(_dwUserID, filePath, 0, 0, 0, anychatOutParam);
									}
									// sendTransUserId -1 marks an outgoing transfer: the progress
									// dialog shows the sending text and the temp file is kept when
									// it completes.
									if (anychatOutParam != null)
									{
										transFileTaskId = anychatOutParam.GetIntValue();
										sendTransUserId = -1;
										sendNewMessageByKey("t", String.valueOf(transFileTaskId)); // t:文件发送
										new Handler().postDelayed(new Runnable() {
											@Override
											public void run() {
												handler.postDelayed(runnable, 100);
											}
										},100 );
									}
								}
							}else{
								ToastUtils.show(this, getResources().getString(R.string.calling_anychat_does_not_support_the_selected_documents));
							}
						}
					}
				} else {
					ToastUtils.show(this, getResources().getString(R.string.calling_anychat_does_not_support_the_selected_documents));
				}
			} else {
				ToastUtils.show(this, getResources().getString(R.string.calling_anychat_does_not_support_the_selected_documents));
			}
		} else if(requestCode != 0 && requestCode != 1){
			ToastUtils.show(this, getResources().getString(R.string.calling_anychat_does_not_support_the_selected_documents));
		}
	}

	/**
	 * Back asks for confirmation instead of leaving. OK ends the call as a self hang-up unless it
	 * has already ended.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 返回键
			new AlertDialog.Builder(PHCallingAnyChatActivity.this).setCancelable(false).setTitle(R.string.common_hint_title)
			.setMessage(R.string.calling_anychat_are_you_sure_to_end_video_chat)
			.setPositiveButton(R.string.common_ok_button, 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							if(!isFinish){
								_isSelfDisconnect = true;
								isFinish = true;
								finishVideoChat(false);
							}
						}
					}
			).setNegativeButton(R.string.common_cancel_button, 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

						}
					}
			).show();
			return true; //拦截事件
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Maps sensor orientation types 1 to 4 to a direction code and locks the screen to match.
	 * Separate tables cover one device model and natural-portrait or natural-landscape devices,
	 * and other types are ignored. The help chart is then reloaded, and only if the code changed
	 * are the videos, camera orientation and gesture area adjusted and the peer told.
	 */
	@Override
	public void handleChangeOrientaiton(int currentOrientationType) {
		Bitmap showPointBitmap = null;
		
		if("U27GT-SD".equals(_currentDeviceType))
		{
			if(currentOrientationType == 1)
			{
				if(isDefaultPortraitScreen) // 默认纵向时
				{
					currentDeviceDirection = "2";
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					Log.d("CallingAnyChatAtivity", "currentDeviceDirection = DEVICE_DIRECTION_PORTRAIT_UPSIDE_DOWN");
				}
				else
				{
					currentDeviceDirection = "3";
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					Log.d("CallingAnyChatAtivity", "currentDeviceDirection = DEVICE_DIRECTION_LANDSPAPE_LEFT");
				}
			}
			else if(currentOrientationType == 2)
			{
				if(isDefaultPortraitScreen) // 默认纵向时
				{
					currentDeviceDirection = "4";
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
					Log.d("CallingAnyChatAtivity", "currentDeviceDirection = DEVICE_DIRECTION_LANDSPAPE_RIGHT");
				}
				else
				{
					currentDeviceDirection = "2";
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					Log.d("CallingAnyChatAtivity", "currentDeviceDirection = DEVICE_DIRECTION_PORTRAIT_UPSIDE_DOWN");
				}
			}
			else if(currentOrientationType == 3)
			{
				if(isDefaultPortraitScreen) // 默认纵向时
				{
					currentDeviceDirection = "1";
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
					Log.d("CallingAnyChatAtivity", "currentDeviceDirection = DEVICE_DIRECTION_PORTRAIT");
				}
				else
				{
					currentDeviceDirection = "4";
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
					Log.d("CallingAnyChatAtivity", "currentDeviceDirection = DEVICE_DIRECTION_LANDSPAPE_RIGHT");
				}
			}
			else if(currentOrientationType == 4)
			{
				if(isDefaultPortraitScreen) // 默认纵向时
				{
					currentDeviceDirection = "3";
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					Log.d("CallingAnyChatAtivity", "currentDeviceDirection = DEVICE_DIRECTION_LANDSPAPE_LEFT");
				}
				else
				{
					currentDeviceDirection = "1";
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
					Log.d("CallingAnyChatAtivity", "currentDeviceDirection = DEVICE_DIRECTION_PORTRAIT");
				}
			}
			else
			{
				return;
			}
		}
		else
		{
			if (currentOrientationType == 1)
			{
				if (isDefaultPortraitScreen) // 默认纵向时
				{
					currentDeviceDirection = "1";
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					Log.d("CallingAnyChatAtivity", "currentDeviceDirection = DEVICE_DIRECTION_PORTRAIT");
				}
				else
				{
					currentDeviceDirection = "4";
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					Log.d("CallingAnyChatAtivity", "currentDeviceDirection = DEVICE_DIRECTION_LANDSPAPE_RIGHT");
				}
			}
			else if (currentOrientationType == 2)
			{
				if (isDefaultPortraitScreen) // 默认纵向时
				{
					currentDeviceDirection = "3";
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
					Log.d("CallingAnyChatAtivity", "currentDeviceDirection = DEVICE_DIRECTION_LANDSPAPE_LEFT");
				}
				else
				{
					currentDeviceDirection = "1";
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					Log.d("CallingAnyChatAtivity", "currentDeviceDirection = DEVICE_DIRECTION_PORTRAIT");
				}
			}
			else if (currentOrientationType == 3)
			{
				if (isDefaultPortraitScreen) // 默认纵向时
				{
					currentDeviceDirection = "2";
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
					Log.d("CallingAnyChatAtivity", "currentDeviceDirection = DEVICE_DIRECTION_PORTRAIT_UPSIDE_DOWN");
				}
				else
				{
					currentDeviceDirection = "3";
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
					Log.d("CallingAnyChatAtivity", "currentDeviceDirection = DEVICE_DIRECTION_LANDSPAPE_LEFT");
				}
			}
			else if (currentOrientationType == 4)
			{
				if (isDefaultPortraitScreen) // 默认纵向时
				{
					currentDeviceDirection = "4";
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					Log.d("CallingAnyChatAtivity", "currentDeviceDirection = DEVICE_DIRECTION_LANDSPAPE_RIGHT");
				}
				else
				{
					currentDeviceDirection = "2";
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
					Log.d("CallingAnyChatAtivity", "currentDeviceDirection = DEVICE_DIRECTION_PORTRAIT_UPSIDE_DOWN");
				}
			}
			else
			{
				return;
			}
		}
		// 是否横向
		if (currentDeviceDirection == "3" || currentDeviceDirection == "4")
		{
			// The landscape test above compares by identity. That holds here because
			// currentDeviceDirection is only ever assigned string literals, which Java interns.
			if (LocalUtils.isCurrentLanguageSimplifiedChinese()) // 中文
			{
				showPointBitmap = readBitMap(PHCallingAnyChatActivity.this, R.drawable.icon_operation_chart_landscape_zh);
			}
			else
			{
				showPointBitmap = readBitMap(PHCallingAnyChatActivity.this, R.drawable.icon_operation_chart_landscape_en);
			}
		}
		else
		{
			if (LocalUtils.isCurrentLanguageSimplifiedChinese()) // 中文
			{
				showPointBitmap = readBitMap(PHCallingAnyChatActivity.this, R.drawable.icon_operation_chart_portrait_zh);
			}
			else
			{
				showPointBitmap = readBitMap(PHCallingAnyChatActivity.this, R.drawable.icon_operation_chart_portrait_en);
			}

		}

		if (showPointBitmap != null)
		{
			showPointImageView.setImageBitmap(showPointBitmap);
		}
		
		showPointImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		
		
		// 如果屏幕方向有变化
		if (!lastDeviceDirection.equals(currentDeviceDirection))
		{
			// The camera orientation is applied now and again after 500 ms from a Timer thread.
			Log.d("CallingAnyChatAtivity", "lastDeviceDirection != currentDeviceDirection");
			lastDeviceDirection = currentDeviceDirection;

			// 更改本地视频界面显示方向
			adjustLocalVideoInterfaceOrientation(currentDeviceDirection);
			AnyChatCoreSDK.mCameraHelper.setCameraDisplayOrientation();
			
			String remoteDeviceDes = remoteDeviceDirection;

			adjustRemoteVideoInterfaceOrientation(currentDeviceDirection, remoteDeviceDes, _remoteSolutionWidth, _remoteSolutionHeight);
			Log.d("CallingAnyChatAtivity", "更改本地摄像头方向AnyChatCoreSDK.mCameraHelper.setCameraDisplayOrientation");
			adjustRobotGestureControlViewInterfaceOrientation(currentDeviceDirection);
			// The peer learns the new code through "d", or through a full legacy message carrying
			// order "0".
			if(judgeIsAfterVersion10305())
			{
				sendNewMessageByKey("d", currentDeviceDirection);
			}
			else
			{
				sendMessageByIsControl(_isRobotControl, currentDeviceDirection, remoteVideoLevel, "0");
			}
			new Timer().schedule(new TimerTask()
			{
				public void run()
				{
					AnyChatCoreSDK.mCameraHelper.setCameraDisplayOrientation();
				}
			}, 500);
		}
	}
	
	/**
	 * Call state "5" ends the call without telling the server, whether or not the request id
	 * matches this call. Other states are ignored.
	 */
	@Override
	public void handleCallingHandle(String callingRequestId, String callingState) // 通知回调
	{
		if(StringUtils.isNotEmpty(callingRequestId) && callingNotifyVo !=null && callingRequestId.equals(callingNotifyVo.getCallingReqId()))
		{
			if("5".equals(callingState) && !isFinish)
			{
				isFinish = true;
				finishVideoChat(true);
			}
		}
		else if("5".equals(callingState) && !isFinish)
		{
			isFinish = true;
			finishVideoChat(true);
		}
	}

	/**
	 * Writes a scaled copy of a picture to the temp folder and returns its path, or "" when
	 * decoding or writing fails. A .png name stays PNG; every other extension becomes JPEG.
	 */
	private String scalePicture(String filename) {
		String backStr="";
		Bitmap bmp = null; 
		String ALBUM_PATH = Environment.getExternalStorageDirectory() + File.separator + "temp"+ File.separator;
		File dirFirstFile = new File(ALBUM_PATH);//将要保存图片的路径 
		if(!dirFirstFile.exists() && Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) { 
		    dirFirstFile.mkdir(); 
		}
		
		//获取文件后缀
		String suf = "." + filename.substring(filename.lastIndexOf(".") + 1, filename.length());
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");       
		String date = sDateFormat.format(new Date());
		String tempFilePath = ALBUM_PATH + "Padbot_Temp_" + date + "_" + System.currentTimeMillis()/1000 + suf;
		Bitmap.CompressFormat compress = Bitmap.CompressFormat.JPEG;
		if (StringUtils.isNotEmpty(suf)) {
			String ext = suf.substring(1).toLowerCase();
			if ("jpg".equals(ext) || "jpeg".equals(ext)) {
				compress = Bitmap.CompressFormat.JPEG;
			} else if ("png".equals(ext)) {
				compress = Bitmap.CompressFormat.PNG;
			}
		}
		try { 
			BitmapFactory.Options opts = new BitmapFactory.Options();
			//开始读入图片，此时把options.inJustDecodeBounds 设回true了
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filename,opts);//此时返回bm为空
			int ww = opts.outWidth;
			int hh = opts.outHeight;
			Double sp = 1.0;
			double sw = 1980.0;
			/**
			 * 根据宽度，长度，尺寸规格来算压缩比例W,H
			 */
			BigDecimal b1 = new BigDecimal(Double.toString(ww)); 
			BigDecimal b2 = new BigDecimal(Double.toString(hh)); 
			BigDecimal b3 = new BigDecimal(Double.toString(sw)); 
			Log.i("tempFilePath", "原图片尺寸大小为：" + ww + "*" + hh);
			// Only pictures with a side above 1980 shrink. For 4000 by 3000, sp = 4000 / 1980 ≈
			// 2.02, the target is 1980 by 1485, and the decode uses sample size 2, giving 2000 by
			// 1500.
			if (ww>sw || hh>sw) {//如果图片的宽或高超过1980，才进行压缩
				if (ww > hh) {//如果宽大于高，以宽作为参照除
					sp = b1.divide(b3,10,BigDecimal.ROUND_HALF_UP).doubleValue();
				} else {//否则按高度压缩
					sp = b2.divide(b3,10,BigDecimal.ROUND_HALF_UP).doubleValue();
				}
			}
			double dw=ww, dh=hh;
			if (sp>1) {
				BigDecimal bp = new BigDecimal(Double.toString(sp)); 
				dw = b1.divide(bp,10,BigDecimal.ROUND_HALF_UP).doubleValue();
				dh = b2.divide(bp,10,BigDecimal.ROUND_HALF_UP).doubleValue();
			}
			Log.i("tempFilePath", "压缩后的图片尺寸大小为：" + dw + "*" + dh);
			//重新设置options
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			// Adding 0.9 rounds the ratio up unless its fraction is below 0.1: 2.3 becomes 3 and
			// 2.05 becomes 2. The decoder rounds inSampleSize down to a power of two, so 3 acts as
			// 2.
			newOpts.inSampleSize = (int)(sp+0.9);//设置压缩比例，取最大的   
			newOpts.inJustDecodeBounds = false;   
			newOpts.outWidth = new BigDecimal(dw).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();  
			newOpts.outHeight = new BigDecimal(dh).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
			FileInputStream fis = new FileInputStream(filename);
			BufferedInputStream bis = new BufferedInputStream(fis);
			bmp = BitmapFactory.decodeStream(bis,null,newOpts); //返回缩小的位图
			FileUtils.closeQuietly(bis);
		}catch (Exception e) {
			e.printStackTrace();
		}

		
		if (bmp == null) {
			return backStr;
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(tempFilePath);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		if(fos != null) {
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bmp.compress(compress, 100, baos);//质量压缩方法，100表示不压缩
			Log.i("tempFilePath", "压缩尺寸后的图片文件大小为：" + baos.toByteArray().length / 1024);
			// If the full-quality encoding is over 1024 KB, the file is written at quality 80
			// instead.
			if (baos.toByteArray().length / 1024 > 1024) {//判断如果图片大于1M,进行质量压缩
				//质量压缩开始
				baos.reset();//重置baos即清空baos
				bmp.compress(compress, 80, baos);//设置质量为80
				bmp.compress(compress, 80, bos);
				Log.i("tempFilePath", "压缩80%质量的图片文件大小为：" + baos.toByteArray().length / 1024);
			} else {
				bmp.compress(compress, 100, bos);
			}
			try {
				bos.flush();
				bos.close();
				backStr = tempFilePath;
			} catch (IOException e) {
				Log.e("saveImageError", e.getMessage());
			}
		}
		return backStr;
	}
	
	/**
	 * Forwards the local robot's battery percentage to the peer as "vol" after 1010 ms, on a
	 * one-shot timer that cancels itself.
	 */
	@Override
	public void notifyVoltage(int power) {
		final int powerValue = power;
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				sendNewMessageByKey("vol", powerValue);
				timer.cancel();
			}
		}, 1010);
	}

	/**
	 * Picks the battery picture from level = percent / 25. 75% and up shows four bars, 50 to 74%
	 * three, 25 to 49% two, 12.5 to 24.9% one, and below 12.5% none. Each drawable is loaded once
	 * and cached.
	 */
	public void setPowerImageView(double power) {
		if(3 <= power) {
			if(powerDrawable_4 == null) {  
				powerDrawable_4 = getResources().getDrawable(R.drawable.robot_battery_4);
			}
			powerImageView.setImageDrawable(powerDrawable_4);
		} else if(2 <= power && 3 > power) {
			if(powerDrawable_3 == null) {
				powerDrawable_3 = getResources().getDrawable(R.drawable.robot_battery_3);
			}
			powerImageView.setImageDrawable(powerDrawable_3);
		} else if(1 <= power && 2 > power) {
			if(powerDrawable_2 == null) {
				powerDrawable_2 = getResources().getDrawable(R.drawable.robot_battery_2);
			}
			powerImageView.setImageDrawable(powerDrawable_2);
		} else if(0.5 <= power && power < 1) {
			if(powerDrawable_1 == null) {
				powerDrawable_1 = getResources().getDrawable(R.drawable.robot_battery_1);
			}
			powerImageView.setImageDrawable(powerDrawable_1);
		} else if(0.5 > power) {
			if(powerDrawable_0 == null) {
				powerDrawable_0 = getResources().getDrawable(R.drawable.robot_battery_0);
			}
			powerImageView.setImageDrawable(powerDrawable_0);
		}
	}
	
	/**
	 * Turns the local robot's raw sensor readings into the "inf" report for the peer; while
	 * charging or searching nothing is sent and obstacleFlag is cleared. Left, right and back
	 * readings below their defaults, and a front reading above its default, are kept as numbers;
	 * everything else becomes "-".
	 */
	@Override
	public void notifyInfra(String infra) {
		if(!isChargeing &&! isChargeSearching) {
			RobotDefaultInfo robotDefaultInfo = DataContainer.getDataContainer().getRobotDefaultInfo();
			if(robotDefaultInfo != null) {
				String[] infraArray = infra.split(",");
				String infraStr = "";
				if (infraArray.length > 0){
					for(int i = 0; i < infraArray.length; i++) {
						try {
							int infraInt = Integer.valueOf(infraArray[i]);
							if(i == 0) {
								if(infraInt < robotDefaultInfo.getLeftFrontInfra()) {
									infraStr = infraStr.concat(infraInt + ",");
								} else {
									infraStr = infraStr.concat("-,");
								}	
							} else if(i==1) {
								if(infraInt > robotDefaultInfo.getFrontInfra()) {
									infraStr = infraStr.concat(infraInt + ",");
								} else {
									infraStr = infraStr.concat("-,");
								}
							} else if(i==2) {
								if(infraInt < robotDefaultInfo.getRightFrontInfra()) {
									infraStr = infraStr.concat(infraInt + ",");
								} else {
									infraStr = infraStr.concat("-,");
								}
							} else if(i==3) {
								if(infraInt < robotDefaultInfo.getBackInfra()) {
									infraStr = infraStr.concat(infraInt + ",");
								} else {
									infraStr = infraStr.concat("-,");
								}
							} else {
								infraStr = infraStr.concat("-,");
							}
						} catch(Exception ex) {
						}
					}
				}
				// Example with defaults 50, 20, 50 and 50: readings "30,10,200,200" build
				// "30,-,-,-,", and the trailing comma is trimmed to "30,-,-,-".
				if(StringUtils.isNotEmpty(infraStr) && ",".equals(infraStr.substring(infraStr.length()-1, infraStr.length()))) {
					infraStr = infraStr.substring(0, infraStr.length()-1);
				}
				// Only a changed report is sent, 2 s later. The task sends lastObstacleInfra as it
				// stands then, so a newer report made within those 2 s is what goes out.
				if (StringUtils.isNotEmpty(infraStr) && !infraStr.equals(lastObstacleInfra)) {
					lastObstacleInfra = infraStr;
					final Timer timer = new Timer();
					timer.schedule(new TimerTask() {  
						@Override  
						public void run() {  
							sendNewMessageByKey("inf", lastObstacleInfra);
							timer.cancel();
						}  
					}, 2000);
				}
				// Robots at version 1001 or lower are sent "&" after each report.
				if(robotVo != null && StringUtils.isNotEmpty(robotVo.getServiceUuid())) {
					if(robotVo.getRobotVersion() <= 1001) {
						BluetoothService.getInstance().sendInstruction(robotVo, "&");
					}
				}
			}
		} else {
			obstacleFlag = 0;
		}
	}
	
	/**
	 * Loads each obstacle picture once and shows it. Code 0 and unknown codes leave the current
	 * picture.
	 */
	public void setObstacleInfraImageView(int obstFlag) {
		if(1 == obstFlag) {
			if(obstacleLeftdrawable_1 == null) {
				obstacleLeftdrawable_1 = getResources().getDrawable(R.drawable.robot_obstacle_left);
			}
			obstacleInfraImageView.setImageDrawable(obstacleLeftdrawable_1);
		} else if(2 == obstFlag) {
			if(obstacleRightdrawable_2 == null) {
				obstacleRightdrawable_2 = getResources().getDrawable(R.drawable.robot_obstacle_right);
			}
			obstacleInfraImageView.setImageDrawable(obstacleRightdrawable_2);
		} else if(3 == obstFlag) {
			if(obstacleMiddledrawable_3 == null) {
				obstacleMiddledrawable_3 = getResources().getDrawable(R.drawable.robot_obstacle_mid);
			}
			obstacleInfraImageView.setImageDrawable(obstacleMiddledrawable_3);
		} else if(4 == obstFlag) {
			if(obstacleBackdrawable_4 == null) {
				obstacleBackdrawable_4 = getResources().getDrawable(R.drawable.robot_obstacle_back);
			}
			obstacleInfraImageView.setImageDrawable(obstacleBackdrawable_4);
		} else if(5 == obstFlag) {
			if(obstacleLeftRightdrawable_5 == null) {
				obstacleLeftRightdrawable_5 = getResources().getDrawable(R.drawable.robot_obstacle_left_right);
			}
			obstacleInfraImageView.setImageDrawable(obstacleLeftRightdrawable_5);
		} else if(7 == obstFlag) {
			if(obstacleLeftRightBackdrawable_7 == null) {
				obstacleLeftRightBackdrawable_7 = getResources().getDrawable(R.drawable.robot_obstacle_left_right_back);
			}
			obstacleInfraImageView.setImageDrawable(obstacleLeftRightBackdrawable_7);
		} else if(10 == obstFlag) {
			if(obstacleLeftBackdrawable_10 == null) {
				obstacleLeftBackdrawable_10 = getResources().getDrawable(R.drawable.robot_obstacle_left_back);
			}
			obstacleInfraImageView.setImageDrawable(obstacleLeftBackdrawable_10);
		} else if(11 == obstFlag) {
			if(obstacleRightBackdrawable_11 == null) {
				obstacleRightBackdrawable_11 = getResources().getDrawable(R.drawable.robot_obstacle_right_back);
			}
			obstacleInfraImageView.setImageDrawable(obstacleRightBackdrawable_11);
		}
	}

	/**
	 * Forwards the local robot's charge state as "state,millis" after 1040 ms. The receiver's
	 * "hac" handler uses the timestamp to drop a quick 0.
	 */
	@Override
	public void notifyAutoCharge(int charge) {
		final int chargeValue = charge;
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				sendNewMessageByKey("hac", chargeValue + "," + System.currentTimeMillis());
				timer.cancel();
			}
		}, 1040);
	}

	/**
	 * Forwards the local robot's version to the peer as "ver".
	 */
	@Override
	public void notifyVersion(int version) {
		sendNewMessageByKey("ver", version);
	}

	/**
	 * Robot disconnect and connect are reported to the peer as "ct" false or true.
	 */
	@Override
	public void notifyDisconnect() {
		sendNewMessageByKey("ct", false);
	}
	
	/**
	 * 以最省内存的方式读取本地资源的图片
	 */
	private static Bitmap readBitMap(Context context, int resId){
        // Decodes a drawable resource as RGB_565: two bytes per pixel instead of four for
        // ARGB_8888, with no alpha.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565; 
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        //获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        return BitmapFactory.decodeStream(is,null,opt);
    }

	@Override
	public void notifyConnect() {
		sendNewMessageByKey("ct", true);
	}

	@Override
	public void notifySerialNumber(String serialNumber) {
	}

	@Override
	public void notifyTopInfraDistance(String distance) {
	}

	@Override
	public void notifyHumanTraffic(String humanTraffic) {
	}

	@Override
	public void buildGrammarSuccesss() {
	}

	@Override
	public void buildGrammarError(String errorCode) {
	}

	/**
	 * Recognition start shows the listening animation and the active microphone icon; the end
	 * callback reverses both.
	 */
	@Override
	public void speechRegcognizeStart() {
		startSpeechListeningAnimation();
		speechInputImageView.setImageResource(R.drawable.icon_robot_speech_input_enable);
	}

	@Override
	public void speechRegcognizeEnd() {
		stopSpeechListeningAnimation();
		speechInputImageView.setImageResource(R.drawable.icon_robot_speech_input_disable);
	}
	
	/**
	 * Ignored while a touch is held, and results must be all digits. 1000 stops; 1001 to 1003 move
	 * for 3 s and 1004 to 1006 for 2 s before an automatic stop. 1007 to 1010 move without a timed
	 * stop, and any other number stops.
	 */
	@Override
	public void speechRegcognizSuccess(String resultString) {
		if(! isInTouchControl) {
			Matcher m = this.pattern.matcher(resultString);
			boolean isDigit = m.matches();
			if(isDigit) {
				int transResult = Integer.parseInt(resultString);
				if(speechPointImageView.getVisibility() != View.VISIBLE) {
					speechPointImageView.setVisibility(View.VISIBLE);
				}
				isInSpeechControl = true;
				if(1000 == transResult) {
					isInSpeechControl = false;
					stopSpeechControlMove();
				} else if(1001 == transResult) {
					speechControlForward();
					prepareSpeechControlStopOrder(3000);
				} else if(1002 == transResult) {
					speechControlLeft();
					prepareSpeechControlStopOrder(3000);
				} else if(1003 == transResult) {
					speechControlRight();
					prepareSpeechControlStopOrder(3000);
				} else if(1004 == transResult) {
					speechControlBack();
					prepareSpeechControlStopOrder(2000);
				} else if(1005 == transResult) {
					speechControlUpHead();
					prepareSpeechControlStopOrder(2000);
				} else if(1006 == transResult) {
					speechControlDownHead();
					prepareSpeechControlStopOrder(2000);
				} else if(1007 == transResult) {
					speechControlForward();
				} else if(1008 == transResult) {
					speechControlLeft();
				} else if(1009 == transResult) {
					speechControlRight();
				} else if(1010 == transResult) {
					speechControlBack();
				} else {
					isInSpeechControl = false;
					stopSpeechControlMove();
				}
			}
		}	
	}

	@Override
	public void speechRegcognizeError(String errorCode) {
	}

	/**
	 * Stops the robot, shows the stop hint for 1.5 s and returns the on-screen sticks to rest.
	 */
	public void stopSpeechControlMove() {
		sendBluetoothOrder("0");
		stopSpeechPointAnimation();
		speechPointImageView.setBackgroundResource(R.drawable.icon_robot_speech_point_stop);
		prepareDismissSpeechPoint(1500);
		robotLeftControlView.stopAutoMove();
		robotRightControlView.stopAutoMove();
	}
	
	/**
	 * Stops the robot and hides the hint at once; touch takeover and closing speech use this.
	 */
	private void stopSpeechControlMoveWithoutShowPoint() {
		sendBluetoothOrder("0");
		stopSpeechPointAnimation();
		if(speechPointImageView.getVisibility() == (View.VISIBLE)) {
			speechPointImageView.setVisibility(View.GONE);
		}
		robotLeftControlView.stopAutoMove();
		robotRightControlView.stopAutoMove();
	}
	
	/**
	 * Each speech move sends one order, swaps the hint animation and moves the matching on-screen
	 * stick, so the touch views show what speech is doing.
	 */
	public void speechControlForward() {
		sendBluetoothOrder("X1");
		stopSpeechPointAnimation();
		startSpeechForwardPointAnimation();
		robotLeftControlView.goForwardAutoMove();
		robotRightControlView.stopAutoMove();
	}
	
	public void speechControlBack() {
		sendBluetoothOrder("X4");
		stopSpeechPointAnimation();
		startSpeechBackwardPointAnimation();
		robotLeftControlView.goBackAutoMove();
		robotRightControlView.stopAutoMove();
	}
	
	public void speechControlLeft() {
		sendBluetoothOrder("X2");
		stopSpeechPointAnimation();
		startSpeechLeftPointAnimation();
		robotLeftControlView.stopAutoMove();
		robotRightControlView.turnLeftAutoMove();
	}
	
	public void speechControlRight() {
		sendBluetoothOrder("X3");
		stopSpeechPointAnimation();
		startSpeechRightPointAnimation();
		robotLeftControlView.stopAutoMove();
		robotRightControlView.turnRightAutoMove();
	}
	
	public void speechControlUpHead() {
		sendBluetoothOrder("X5");
		stopSpeechPointAnimation();
		startSpeechUpHeadPointAnimation();
	}
	
	public void speechControlDownHead() {
		sendBluetoothOrder("XA");
		stopSpeechPointAnimation();
		startSpeechDownHeadPointAnimation();
	}

    /**
     * Both need the recognizer bound in onStart; speechOffLineRecognizeService stays null until
     * onServiceConnected runs.
     */
    public void beginSpeechInput() {
        speechOffLineRecognizeService.startRecognize(true);
    }

    public void finishSpeechInput() {
        speechOffLineRecognizeService.stopRecognize();
    }

    /**
     * Schedules the auto-stop on the speech timer created in onStart. Call it after the move,
     * because the move's sendBluetoothOrder cancels any earlier auto-stop while speech control is
     * on.
     */
    public void prepareSpeechControlStopOrder(int millSeconds) {
        speechControlStopTimerTask = new TimerTask() {

            @Override
            public void run() {
                speechControlHandler.sendEmptyMessage(10);
            }
        };
        speechControlStopTimer.schedule(speechControlStopTimerTask, millSeconds);
    }

    /**
     * Replaces any pending hint dismissal with one after the given delay.
     */
    private void prepareDismissSpeechPoint(int millSeconds) {
        if (speechDismissPointTimerTask != null) {
            speechDismissPointTimerTask.cancel();
            speechDismissPointTimerTask = null;
        }
        speechDismissPointTimerTask = new TimerTask() {

            @Override
            public void run() {
                speechControlHandler.sendEmptyMessage(11);
            }
        };
        speechControlStopTimer.schedule(speechDismissPointTimerTask, millSeconds);
    }

    /**
     * Hides the hint and drops the pending dismissal task.
     */
    private void dismissSpeechPoint() {
        if (speechPointImageView.getVisibility() == View.VISIBLE) {
            speechPointImageView.setVisibility(View.GONE);
        }
        if (speechDismissPointTimerTask != null) {
            speechDismissPointTimerTask.cancel();
            speechDismissPointTimerTask = null;
        }
    }

    /**
     * Turns speech control fully off: recognition stops, the icon is reset and hidden, the robot
     * stops and the animations end.
     */
    private void closeSpeechFunction() {
        if (isUseSpeechFunction) {
            speechOffLineRecognizeService.stopRecognize();
            isSpeechControlEnable = false;
            speechImageView.setImageResource(R.drawable.icon_robot_speech_control_enable);
            speechImageView.setVisibility(View.GONE);
            speechControlLayout.setVisibility(View.GONE);
            stopSpeechControlMoveWithoutShowPoint();
            stopSpeechListeningAnimation();
        }
    }

    /**
     * Forward hint: the point moves from 150 px below its spot to 150 px above every second,
     * repeating. Later calls reset the same animation instead of building a new one, and the other
     * three directions work the same way.
     */
    private void startSpeechForwardPointAnimation() {
        if (speechForwardAnimation == null) {
            speechForwardAnimation = new TranslateAnimation(0.0F, 0.0F, 150.0F, -150.0F);
            speechForwardAnimation.setDuration(1000L);
            speechForwardAnimation.setStartOffset(0);
            speechForwardAnimation.setFillAfter(false);
            speechForwardAnimation.setRepeatCount(Animation.INFINITE);
        } else {
            speechForwardAnimation.reset();
        }
        speechPointImageView.setBackgroundResource(R.drawable.icon_robot_speech_point_forward);
        speechPointImageView.startAnimation(speechForwardAnimation);
    }

    private void startSpeechBackwardPointAnimation() {
        if (speechBackwardAnimation == null) {
            speechBackwardAnimation = new TranslateAnimation(0.0F, 0.0F, -150.0F, 150.0F);
            speechBackwardAnimation.setDuration(1000L);
            speechBackwardAnimation.setStartOffset(0);
            speechBackwardAnimation.setFillAfter(false);
            speechBackwardAnimation.setRepeatCount(Animation.INFINITE);
        } else {
            speechBackwardAnimation.reset();
        }
        speechPointImageView.setBackgroundResource(R.drawable.icon_robot_speech_point_backward);
        speechPointImageView.startAnimation(speechBackwardAnimation);
    }

    private void startSpeechLeftPointAnimation() {
        if (speechLeftAnimation == null) {
            speechLeftAnimation = new TranslateAnimation(150.0F, -150.0F, 0.0F, 0.0F);
            speechLeftAnimation.setDuration(1000L);
            speechLeftAnimation.setStartOffset(0);
            speechLeftAnimation.setFillAfter(false);
            speechLeftAnimation.setRepeatCount(Animation.INFINITE);
        } else {
            speechLeftAnimation.reset();
        }
        speechPointImageView.setBackgroundResource(R.drawable.icon_robot_speech_point_left);
        speechPointImageView.startAnimation(speechLeftAnimation);
    }

    private void startSpeechRightPointAnimation() {
        if (speechRightAnimation == null) {
            speechRightAnimation = new TranslateAnimation(-150.0F, 150.0F, 0.0F, 0.0F);
            speechRightAnimation.setDuration(1000L);
            speechRightAnimation.setStartOffset(0);
            speechRightAnimation.setFillAfter(false);
            speechRightAnimation.setRepeatCount(Animation.INFINITE);
        } else {
            speechRightAnimation.reset();
        }
        speechPointImageView.setBackgroundResource(R.drawable.icon_robot_speech_point_right);
        speechPointImageView.startAnimation(speechRightAnimation);
    }

    /**
     * Head hints are frame animations taken from the background. The reference is kept so
     * stopSpeechPointAnimation can stop it.
     */
    private void startSpeechUpHeadPointAnimation() {
        speechPointImageView.setBackgroundResource(R.drawable.robot_speech_point_up_head);
        speechPointAnimation = (AnimationDrawable) speechPointImageView.getBackground();
        speechPointAnimation.setOneShot(false);
        speechPointAnimation.start();
    }

    private void startSpeechDownHeadPointAnimation() {
        speechPointImageView.setBackgroundResource(R.drawable.robot_speech_point_down_head);
        speechPointAnimation = (AnimationDrawable) speechPointImageView.getBackground();
        speechPointAnimation.setOneShot(false);
        speechPointAnimation.start();
    }

    /**
     * Stops whichever hint is running: the frame animation is dropped, the moving ones are
     * cancelled and the view's animation is cleared.
     */
    private void stopSpeechPointAnimation() {
        if (speechPointAnimation != null) {
            speechPointAnimation.stop();
            speechPointAnimation = null;
        }
        if (speechForwardAnimation != null) {
            speechForwardAnimation.cancel();
        }
        if (speechBackwardAnimation != null) {
            speechBackwardAnimation.cancel();
        }
        if (speechLeftAnimation != null) {
            speechLeftAnimation.cancel();
        }
        if (speechRightAnimation != null) {
            speechRightAnimation.cancel();
        }
        speechPointImageView.clearAnimation();
    }

    /**
     * The listening animation is loaded once and restarted for each recognition.
     */
    private void startSpeechListeningAnimation() {
        speechListeningImageView.setVisibility(View.VISIBLE);
        if (speechListeningAnimation == null) {
            speechListeningImageView.setBackgroundResource(R.drawable.robot_speech_listening);
            speechListeningAnimation = (AnimationDrawable) speechListeningImageView.getBackground();
            speechListeningAnimation.setOneShot(false);
        }
        speechListeningAnimation.start();
    }

    private void stopSpeechListeningAnimation() {
        if (speechListeningAnimation != null) {
            speechListeningAnimation.stop();
        }
        speechListeningImageView.setVisibility(View.INVISIBLE);
    }

    /**
     * Tells the server this call is over, reading the request id again from the launching intent.
     * handlePostExecute then finishes the activity.
     */
    private class overCallingRequest extends BaseAsyncTask<Void> {

        @Override
        protected void onPostExecute(BaseResult result) {
            super.onPostExecute(result, PHCallingAnyChatActivity.this, true);
        }

        @Override
        protected void handlePostExecute(BaseResult result) {
            finish();
        }

        /**
         * Runs in the background; the id comes from the same "callingRequest" extra that onCreate
         * read.
         */
        @Override
        protected BaseResult doInBackground(Void... params) {
            UserVo currUserVo = DataContainer.getDataContainer().getCurrentUserVo();
            CallingRequestService callingRequestService = CallingRequestService.getInstance();
            callingNotifyVo = (CallingNotifyVo) getIntent().getParcelableExtra("callingRequest");
            CallingRequestVoResult callingRequestVoResult = callingRequestService.overCallingRequestToServer(currUserVo
                    .getUsername(), callingNotifyVo.getCallingReqId());
            return callingRequestVoResult;
        }

    }

    /**
     * Asks the server for the longest allowed call for this user. A positive value in seconds
     * schedules the hang-up, so 600 becomes 600,000 ms, and onStop cancels that timer.
     */
    private class LoadPublicRobotMaxDuringAsyncTask extends BaseAsyncTask<Void> {

        private String username;

        public LoadPublicRobotMaxDuringAsyncTask(String username) {
            this.username = username;
        }

        @Override
        protected void onPostExecute(BaseResult result) {
            super.onPostExecute(result, PHCallingAnyChatActivity.this, false);
        }

        @Override
        protected void handlePostExecute(BaseResult result) {
            PublicRobotDuringResult publicRobotDuringResult = (PublicRobotDuringResult) result;
            if ((MessageCodeConstants.MESSAGE_CODE_SUCCESS == publicRobotDuringResult.getMessageCode())
                    && (publicRobotDuringResult.getMaxDuring() > 0)) {
                autoHangUpTimer = new Timer();
                autoHangUpTimerTask = new TimerTask() {

                    @Override
                    public void run() {
                        autoHangUpHandler.sendEmptyMessage(0);
                    }
                };
                // Only a success code with a positive limit arms the timer. Its task just signals
                // autoHangUpHandler, which hangs up on the main thread.
                autoHangUpTimer.schedule(autoHangUpTimerTask, publicRobotDuringResult.getMaxDuring() * 1000);
            }
        }

        @Override
        protected BaseResult doInBackground(Void... params) {
            UserService userService = UserService.getInstance();
            PublicRobotDuringResult publicRobotDuringResult = userService.getPublicRobotMaxDuringFromServer(username);
            return publicRobotDuringResult;
        }

    } 
}
