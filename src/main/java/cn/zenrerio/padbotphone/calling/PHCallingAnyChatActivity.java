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

public class PHCallingAnyChatActivity extends PHActivity implements AnyChatBaseEvent,AnyChatTextMsgEvent,AnyChatTransDataEvent,AnyChatStateChgEvent,IOrientationActivity,PadBotApplication.IHandleCallingHandleInterface,PadBotApplication.IHandleRobotNotifyInterface,SpeechRecognizeService.IHandleSpeechRecognizeInterface{
	private static final String TAG = "CallingAnyChat";
	public static PHCallingAnyChatActivity instance = null;
	
	private boolean isFirstVoltage;

	PadBotConstants.VIDEO_LEVEL remoteVideoLevel = PadBotConstants.VIDEO_LEVEL.VIDEO_LEVEL_FLUENCY;
	PadBotConstants.VIDEO_LEVEL localVideoLevel = PadBotConstants.VIDEO_LEVEL.VIDEO_LEVEL_FLUENCY;

	private SurfaceView myView;// 本地视频显示控件
	private SurfaceView otherView;// 对方视频显示控件
	int networkStatus = 5;//	网络状态
	private boolean isMicPublishHidden = true;
	private boolean isVideoDisableHidden = true;
	int surfaceLocalWidth = 0;
	int surfaceLocalheight = 0;
	int surfaceLocalPaddingTop = 20;
	int _currentUserID = -1;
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
    
	private int sendTransUserId;//	本地传送图像到自己的用户ID
	private String  tempImagePath;//	传送图像的临时路径
	private boolean isUseSpeechFunction;	//	是否使用语音功能
	private boolean isInSpeechControl; 	//	是否在语言控制状态 
	private boolean isSpeechControlEnable; 	//	是否在语言控制可以移动的状态
	
    boolean isControlHidden;	
    boolean bOnPaused = false;
    boolean isFinish = false;
    private boolean bVideoAreaLoaded = false;
    private boolean isStartVideoChat = false;
    private boolean isDefaultPortraitScreen = true;
    boolean remoteDeviceIsiOS;//	对方App是否运行在ios上
    
    String lastDeviceDirection;//	本地方设备的显示方向
    String currentDeviceDirection;//	设备的方向
    String remoteDeviceDirection;//	对方设备的显示方向
    PadBotConstants.NETWORK_TYPE localNetWorkStatus;//	本地设备网络状态

    private OrientationSensorListener listener;
    private SensorManager sm;  
    private Sensor sensor; 

    private int transFileTaskId;
    private ProgressDialog mProgressDialog;
    
    String password;
    int _dwUserID;
    int _roomId;
    private int obstacleFlag = 3;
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
	
	boolean _isRobotControl;//	其他人是否控制我
	boolean _isOtherRobotControl;
	boolean _isRobotConnect;
	private int lastLeftOrder;	//	最近一次发送移动机器人指令
	private int lastRightOrder;	//	最近一次发送移动摄像头指令
	private int lastGestureOrder;//	最近一次左右转指令
	private StringBuffer robotOrderExecuteBufferStr;//	缓存要发送指令buffer
	private Timer robotOrderExecuteTimer;
	private TimerTask robotOrderExecuteTimerTask;
	private Timer robotHeartBeatTimer;
	private TimerTask robotHeartBeatTask;
	private long lastRobotOrderReceiverTime;//	最近一次接受收到对方指令时间
	int _currentAppVersion;
	int _otherAppVersion;//	对方客户端版本号
	int _otherRobotVersion;//	对方机器人版本号
	private int robotViewWidth;
	private static final int ROBOT_HEART_BEAT_PERIOD = 600;
	private static final int ROBOT_ORDER_EXECUTE_PERIOD = 50;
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
    private LinearLayout powerChargeLayout;//	充电布局
    private Handler chargeLayoutHandle; //	充电按钮布局定时消失
    private int lastRobotChargeValue;//	上一次定时充电值  
    private long lastRobotChargeTime;//	上定时充电时间   
    private int lastVoltage;
    private String infraOrder;
    private Timer robotInfraTimer;
    private TimerTask robotInfraTimerTask;
    private int robotMarginLeftRight;
    private SpeechRecognizeService speechOffLineRecognizeService;
    private static boolean isChargeFinding;//	是否在充电找桩
    private static boolean isChargeSearching;//	是否在停止找桩
    private static boolean isChargeing;//		是否在充电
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
    private boolean isSearchChargingAnimationRunning;
    
	private TextView powerValueTextView;//	电池电量 
	private Handler topControlHandler; 
    private ImageView speechInputImageView;
    private Timer stopOrderTime;
    private TimerTask stopOrderTimerTask;
    private long startTimeMillis;
    private Timer speechControlStopTimer; 
    private TimerTask speechControlStopTimerTask; 
    private TimerTask speechDismissPointTimerTask;
    private boolean isSettingShow;//	设置布局是否显示
	private Handler orientationHandler;
 
	boolean _isSelfDisconnect;
	private PHCallingConfigPopup configPopup; 

	private String otherUsername;//	对方用户名
	private String currenrname;//	自己用户名
	private boolean hasObstacle;	//	是否有障碍物
	private Runnable topControlRunable = new Runnable() {
		@Override
		public void run() {
			topControlHandler = null;
			topControlLinearLayout.setVisibility(View.GONE);
			adjustRobotGestureControlViewInterfaceOrientation(currentDeviceDirection);
			adjustLocalVideoInterfaceOrientation(lastDeviceDirection);
		}
	};
	private Runnable unChargeRunable = new Runnable() {
		@Override
		public void run() {
			chargeButtonImageView.setVisibility(View.VISIBLE);
			robotChargeLayout.setVisibility(View.GONE);
		}
	};
	private Handler autoHangUpHandler = new Handler() {  
    	@Override  
        public void handleMessage(Message msg) {  
        	disconnectVideoCalling();
        }  
	};
	private Pattern pattern = Pattern.compile("\\d+");//	正则匹配规则
	private long sendObstacleInfraTime;
    
    /*音量广播接收器*/
	private class VolumeReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")){
				int currVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				volumeSeekBar.setProgress(currVolume);
			}
		}
		
	} 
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
				hasObstacle  = true;
				setObstacleInfraImageView(obstacle);
			}
		};
	}; 
	Handler powerHandler = new Handler(){  
    	@Override  
        public void handleMessage(Message message) {
    		Bundle bundle = message.getData();
    		int power = (int) bundle.getDouble("power");
    		double level = bundle.getDouble("level");//	充电状态值  	
    		setPowerImageView(level);
    		powerValueTextView.setText(power+"%");
    		if(!isControlHidden&&power>=0){//	充电+电池
    			powerLayout.setVisibility(View.VISIBLE);
    			if(_otherRobotVersion>1001&&!isChargeFinding&&!isChargeing&&!isChargeSearching){
					chargeButtonImageView.setVisibility(View.VISIBLE);
				}
    		}
        }  
	};
	Handler handler = new Handler();
	Runnable runnable = new Runnable () { 
		@Override
		public void run () { 
			try {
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
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// 当绑定失败后，此方法不会执行。  
			// 只有当绑定成功后，此方法才会执行。
			speechOffLineRecognizeService = ((SpeechRecognizeService.SpeechOffRecognitionBinder) service)
					.getService(); 
			speechOffLineRecognizeService.setHandleSpeechRecognizeInterface(PHCallingAnyChatActivity.this);
		}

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
}
