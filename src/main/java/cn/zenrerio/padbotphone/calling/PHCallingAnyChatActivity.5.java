package cn.zenrerio.padbotphone.calling;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.SurfaceView;
import cn.zenrerio.padbotlib.constant.PadBotConstants;
import cn.zenrerio.padbotlib.domain.CallingNotifyVo;
import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.RobotConfigVo;
import cn.zenrerio.padbotlib.domain.RobotVo;
import cn.zenrerio.padbotlib.orientation.IOrientationActivity;
import cn.zenrerio.padbotlib.orientation.OrientationSensorListener;
import cn.zenrerio.padbotlib.talkingdata.TalkingDataService;
import cn.zenrerio.padbotlib.util.JsonUtils;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotphone.androidservice.SpeechRecognizeService;
import cn.zenrerio.padbotphone.common.PHActivity;
import cn.zenrerio.padbotphone.common.PadBotApplication;
import cn.zenrerio.padbotphone.service.BluetoothService;

import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.bairuitech.anychat.AnyChatStateChgEvent;
import com.bairuitech.anychat.AnyChatTextMsgEvent;
import com.bairuitech.anychat.AnyChatTransDataEvent;
import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class PHCallingAnyChatActivity extends PHActivity implements AnyChatBaseEvent, AnyChatTextMsgEvent,
		AnyChatTransDataEvent, AnyChatStateChgEvent, IOrientationActivity, PadBotApplication.IHandleCallingHandleInterface,
		PadBotApplication.IHandleRobotNotifyInterface, SpeechRecognizeService.IHandleSpeechRecognizeInterface {
	private SurfaceView otherView; // 远程视频显示控件

	// 对方视频质量等级
	PadBotConstants.VIDEO_LEVEL remoteVideoLevel = PadBotConstants.VIDEO_LEVEL.VIDEO_LEVEL_FLUENCY;
	// 音频与视频启用状态
	private boolean isMicPublishHidden = true;
	private boolean isVideoDisableHidden = true;

	private AnyChatCoreSDK anychat;

	int _dwUserID; // 对方用户ID号
	int _currentUserID = -1; // 自己用户ID号
	int _roomId;//房间号

	boolean bOnPaused = false;// app处于切换出背景在回来的时候为true
	boolean isFinish = false;// 房间里面只有自己一个人的时候，finish activity
	int videoIndex = 0;// 视频相关
	int _remoteSolutionWidth, _remoteSolutionHeight;
	String remoteDeviceDirection, currentDeviceDirection;
	boolean _isRobotControl, _isRobotConnect;// 机器人控制相关

	private long startTimeMillis; // 视频聊天开始时间--毫秒

	private Sensor sensor; // 方向传感器相关
	private SensorManager sm; // 方向传感器相关
	private OrientationSensorListener listener; // 方向传感器相关
	
	private CallingNotifyVo callingNotifyVo;
	private String infraOrder; // 红外线接收信息
	private String currentUserName; // 用户名
	private VolumeReceiver volumeReceiver; //音量加减广播接受器
	
	private Timer robotInfraTimer;
	private TimerTask  robotInfraTimerTask;
	
	//机器人命令相关
	private StringBuffer robotOrderExecuteBufferStr;
	private RobotVo robotVo;
	private long lastRobotOrderReceiverTime; //收到机器人命令帧数时间
	//机器人命令执行timer
	private Timer robotOrderExecuteTimer;
	private TimerTask robotOrderExecuteTimerTask;
	//机器人心跳
	private Timer robotHeartBeatTimer;
	private TimerTask robotHeartBeatTask;
	
	//语音功能相关
	private boolean isUseSpeechFunction;

	private Timer speechControlStopTimer;

	//自动挂断
	private Timer autoHangUpTimer;
	
	//机器人停止发送命令相关
	private Timer stopOrderTime;
	private TimerTask stopOrderTimerTask;
	
	//机器人配置相关
	//自动回充
	private boolean tempAutoCharge;
	//自动红外
	private boolean tempAutoInfra;
	//速度等级
	private PadBotConstants.ROBOT_SPEED tempRobotSpeed;
	//usb充电设置
	private PadBotConstants.HEAD_USB_CHARGING tempUsbCharge;
	
	//临时图片路径，销毁时删除
	private String tempImagePath;
	
	//是否开始视频通话
	private boolean isStartVideoChat = false;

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

	private void initRemote() {
		if (judgeIsAfterVersion10305()) {
			sendNewMessageByIsControl(_isRobotControl, currentDeviceDirection, remoteVideoLevel, infraOrder);
		} else {
			sendMessageByIsControl(_isRobotControl, currentDeviceDirection, remoteVideoLevel, infraOrder);
		}
	}

	// 按配置的速度等级向机器人发送速度指令
	private void initSpeedLevel() {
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
	
	private void executeRobotOrder(){
		if(robotVo != null){
			long currentTime = System.currentTimeMillis();
			int spend = (int) (currentTime - lastRobotOrderReceiverTime) / 3000;
			if(lastRobotOrderReceiverTime > 0 && spend == 3){
				lastRobotOrderReceiverTime = 0;
				Log.i("CallingAnyChat", "sendOrderToRobot:"+spend);
				BluetoothService.getInstance().sendInstruction(robotVo, "0");
			}else if(robotOrderExecuteBufferStr != null && StringUtils.isNotEmpty(robotOrderExecuteBufferStr.toString())){
				Log.i("CallingAnyChat", "sendOrderToRobot:"+robotOrderExecuteBufferStr.toString());
				BluetoothService.getInstance().sendInstruction(robotVo,robotOrderExecuteBufferStr.toString());
				robotOrderExecuteBufferStr.delete(0, robotOrderExecuteBufferStr.length());
			}
		}
	}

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
		robotOrderExecuteTimer = new Timer();
		robotHeartBeatTimer = new Timer();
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
}
