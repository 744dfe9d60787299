package cn.zenrerio.padbotphone.calling;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.Log;
import android.widget.RelativeLayout;
import cn.zenrerio.padbotlib.constant.PadBotConstants;
import cn.zenrerio.padbotlib.domain.CallingNotifyVo;
import cn.zenrerio.padbotlib.domain.PeerDataChannelInfo;
import cn.zenrerio.padbotlib.domain.PeerDataChannelResult;
import cn.zenrerio.padbotlib.domain.RobotVo;
import cn.zenrerio.padbotlib.orientation.IOrientationActivity;
import cn.zenrerio.padbotlib.orientation.OrientationSensorListener;
import cn.zenrerio.padbotlib.oss.OssService;
import cn.zenrerio.padbotlib.talkingdata.TalkingDataService;
import cn.zenrerio.padbotlib.util.JsonUtils;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotlib.util.ToastUtils;
import cn.zenrerio.padbotphone.androidservice.SpeechRecognizeService;
import cn.zenrerio.padbotphone.common.PHActivity;
import cn.zenrerio.padbotphone.common.PadBotApplication;
import cn.zenrerio.padbotphone.constant.PadBotPhoneConstants;
import cn.zenrerio.padbotphone.service.RobotNotifySendHandler;
import com.fastaccess.permission.base.callback.OnPermissionCallback;
import com.zenrerio.module.padbot.R;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Pattern;

import webrtc.App;

public class PHCallingIcelinkActivity extends PHActivity implements IOrientationActivity,PadBotApplication.IHandleInvalidLoginInterface, PadBotApplication.IHandleCallingHandleInterface, PadBotApplication.IHandleRobotNotifyInterface, SpeechRecognizeService.IHandleSpeechRecognizeInterface, App.FMIcelinkDataInterface, App.FMIcelinkConferenceInterface, OssService.IOssImageInterFace,OnPermissionCallback {
	private static RelativeLayout icelinkContainer;
	private RelativeLayout icelinkLayout;
	private static boolean localMediaStarted;
	private boolean isStartVideoChat = false;
	private App app;
	private StringBuffer robotOrderExecuteBufferStr;
	private TimerTask robotOrderExecuteTimerTask, robotHeartBeatTask;
	private Timer robotOrderExecuteTimer, robotHeartBeatTimer;
	private Timer stopOrderTime;
	private String currentUserName;
	private RobotVo robotVo;
	private int lastGestureOrder;
    private Timer sendMessageTimer;
    private static ConcurrentLinkedQueue<String> _sendMessageQueue = new ConcurrentLinkedQueue<String>();

	int _roomId;
	
	private boolean isUseSpeechFunction;

	private int _currentAppVersion;
	private int _otherAppVersion;
	private int _otherRobotVersion;

	// Media variables
    int _dwUserID;
	int _currentUserID = -1;
    boolean _isSelfDisconnect;
	
	private Timer robotInfraTimer;
	private TimerTask robotInfraTimerTask;
	private CallingNotifyVo callingNotifyVo;
	private OrientationSensorListener listener;
	private SensorManager sm;
	private Sensor sensor;

	boolean bOnPaused = false;
	
	private Timer timer;
	private Timer wifiMessageTimer,wifiImageTimer;
	private Timer surfaceCartoonTimer;
	private TimerTask  stopOrderTimerTask;
	private long lastRobotOrderReceiverTime;
	private Timer autoHangUpTimer;
	private long startTimeMillis;
	private VolumeReceiver volumeReceiver;
	private Timer speechControlStopTimer;
	private String tempImagePath;
	private Bitmap headPhoto;
	private Bitmap smallHeadPhoto;
	
	private void executeRobotOrder() {
		if (robotVo != null) {
			int tmpTimes = (int)(System.currentTimeMillis() - lastRobotOrderReceiverTime)/3000;
			if (lastRobotOrderReceiverTime > 0 && tmpTimes == 3) {
				lastRobotOrderReceiverTime = 0;
				Log.i("CallingAnyChat","sendOrderToRobot:" + tmpTimes);
				RobotNotifySendHandler.getInstance().sendRobotOrder("0");
			} else if (robotOrderExecuteBufferStr != null && StringUtils.isNotEmpty(robotOrderExecuteBufferStr.toString())){
				Log.i("CallingAnyChat","sendOrderToRobot:" + robotOrderExecuteBufferStr.toString());
				RobotNotifySendHandler.getInstance().sendRobotOrderWithoutHeartBeat(robotOrderExecuteBufferStr.toString());
				robotOrderExecuteBufferStr.delete(0, robotOrderExecuteBufferStr.length());
			}
		}
	}
	@Override
	protected void onStop() {
		if(speechControlStopTimer != null) {
			speechControlStopTimer.cancel();
			speechControlStopTimer = null;
		}
		if(autoHangUpTimer != null) {
			autoHangUpTimer.cancel();
			autoHangUpTimer = null;
		}
		if(isUseSpeechFunction) {
			unbindService(conn);
		}
		RobotNotifySendHandler.getInstance().sendRobotOrder("0");
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		super.onResume();

        padbotApp.setHandleRobotNotifyInterface(this);
		sm.registerListener(listener,
				sensor,
				SensorManager.SENSOR_DELAY_NORMAL);

		padbotApp.setHandleCallingHandleInterface(this);
		callingNotifyVo = getIntent().getParcelableExtra("callingRequest");
        _currentUserID = getIntent().getIntExtra("currentUserId",
                -1);
        _dwUserID = getIntent().getIntExtra("dwUserId", 0);
		_roomId = getIntent().getIntExtra("roomId", 0);

		startVideoChat();
		if(icelinkLayout!=null && icelinkContainer!=null )
			icelinkLayout.addView(icelinkContainer);
		if (localMediaStarted == true)
			app.resumeLocalVideo();

		if (robotVo != null) {
			TimerTask getRedDotPositionTask = new TimerTask() {
				@Override
				public void run() {
					RobotNotifySendHandler.getInstance().sendRobotOrder(":");
				}
			};
			new Timer().schedule(getRedDotPositionTask, 150);
			if (robotVo.getRobotVersion() > 1001) {
				TimerTask getScaleTask = new TimerTask() {
					@Override
					public void run() {
						RobotNotifySendHandler.getInstance().sendRobotOrder("?");
					}
				};
				new Timer().schedule(getScaleTask, 300);
			}

			TimerTask getEmotion = new TimerTask() {
				@Override
				public void run() {
					RobotNotifySendHandler.getInstance().sendRobotOrder("&");
				}
			};
			new Timer().schedule(getEmotion, 450);
		}
	}

	@Override
	protected void onPause() {
		bOnPaused = true;
		sm.unregisterListener(listener);

		if (localMediaStarted == true)
			app.pauseLocalVideo();
		if(icelinkContainer!=null)
			icelinkLayout.removeView(icelinkContainer);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if(callingNotifyVo.getInitiator().equals(currentUserName)){
			long endTime = System.currentTimeMillis();
			long time;
			if((endTime - startTimeMillis) % 60000 == 0) {
				time = (endTime - startTimeMillis) / 60000;
			}else {
				time = (endTime - startTimeMillis) / 60000 + 1;
			}

			String appType = PadBotPhoneConstants.APP_TYPE;
			String appVersion = PadBotPhoneConstants.APP_VERSION;
			TalkingDataService.getInstance().recordVideoChatWithInitiatorName(this, callingNotifyVo.getInitiator(), callingNotifyVo.getReceiver(), time, callingNotifyVo.getServerArea(), "android-phone", appVersion);
		}
		if(this == padbotApp.getHandleCallingHandleInterface()){
			padbotApp.setHandleCallingHandleInterface(null);
		}
		if(this == padbotApp.getHandleRobotNotifyInterface()){
			padbotApp.setHandleRobotNotifyInterface(null);
		}
		if(this == padbotApp.getHandleInvalidLoginInterface()){
			padbotApp.setHandleInvalidLoginInterface(null);
		}
		unregisterReceiver(volumeReceiver);
		sm = null;
		robotOrderExecuteBufferStr = null;
		if (robotOrderExecuteTimerTask != null) {
			robotOrderExecuteTimerTask.cancel();
			robotOrderExecuteTimerTask = null;
		}
		if(robotHeartBeatTask != null) {
			robotHeartBeatTask.cancel();
			robotHeartBeatTask = null;
		}
		if (robotOrderExecuteTimer != null) {
			robotOrderExecuteTimer.cancel();
			robotOrderExecuteTimer = null;
		}
		if (robotHeartBeatTimer != null) {
			robotHeartBeatTimer.cancel();
			robotHeartBeatTimer = null;
		}
		if(stopOrderTime != null) {
			stopOrderTime.cancel();
			stopOrderTime = null;
		}
		if(stopOrderTimerTask != null) {
			stopOrderTimerTask.cancel();
			stopOrderTime = null;
		}
		if(robotInfraTimerTask != null) {
			robotInfraTimerTask.cancel();
			robotInfraTimerTask = null;
		}
		if(robotInfraTimer != null) {
			robotInfraTimer.cancel();
			robotInfraTimer = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		
		robotOrderExecuteTimer = new Timer();
		robotHeartBeatTimer = new Timer();
		if (StringUtils.isNotEmpty(tempImagePath)) {
			File file = new File(tempImagePath);
			if (file.exists()) {
				file.delete();
			}
		}
		if(sendMessageTimer != null) {
			sendMessageTimer.cancel();
			sendMessageTimer = null;
		}
		if(sendMessageTimerTask != null) {
			sendMessageTimerTask.cancel();
			sendMessageTimerTask = null;
		}
		if(surfaceCartoonTimer != null) {
			surfaceCartoonTimer.cancel();
			surfaceCartoonTimer = null;
		}
		if(surfaceCartoonTask != null) {
			surfaceCartoonTask.cancel();
			surfaceCartoonTask = null;
		}
		if(wifiMessageTimer != null) {
			wifiMessageTimer.cancel();
			wifiMessageTimer = null;
		}
		if(wifiImageTimer != null) {
			wifiImageTimer.cancel();
			wifiImageTimer = null;
		}
		
		app = null;
		
		try {  
            Camera cameraOne = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);  
            cameraOne.setPreviewCallback(null);  
            cameraOne.stopPreview();  
            cameraOne.release();  
  
            Camera cameraThree = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);  
            cameraThree.setPreviewCallback(null);  
            cameraThree.stopPreview();  
            cameraThree.release();  
        } catch (Exception e) {  
        }  
		finish();
		
		if (headPhoto != null && !headPhoto.isRecycled()) {
			headPhoto.recycle();
		}
		if (smallHeadPhoto != null && !smallHeadPhoto.isRecycled()) {
			smallHeadPhoto.recycle();
		}

		super.onDestroy();
	}

	public boolean isNumeric(String str) {
		if (StringUtils.isNotEmpty(str)) {
			Pattern pattern = Pattern.compile("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$");
	        return pattern.matcher(str).matches();
		}
		return false;
	 }

	private Bitmap getLoacalBitmap(String path) {
		try {
			FileInputStream fis = new FileInputStream(path);
			return BitmapFactory.decodeStream(fis);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void connectFailure() {
		Log.e("icelinkActivity", "链接不上服务器");
		_isSelfDisconnect = true;

		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtils.show(PHCallingIcelinkActivity.this, PHCallingIcelinkActivity.this
						.getResources().getString(
								R.string.common_message_network_error));
			}
		});
		finishVideoChat(false);
	}

	public void finishVideoChat(boolean isBackToTop) {
		if (!_isSelfDisconnect) {
			String name = getResources().getString(R.string.calling_calling_message_other);
			if(callingNotifyVo != null){
				if (currentUserName.equals(callingNotifyVo.getInitiator())) {
					name = "".equals(callingNotifyVo.getReceiverNickname())?callingNotifyVo.getReceiver():callingNotifyVo.getReceiverNickname();
				} else {
					name = "".equals(callingNotifyVo.getInitiatorNickname())?callingNotifyVo.getInitiator():callingNotifyVo.getInitiatorNickname();
				}
			}
			final String finalName = name;
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtils.show(PHCallingIcelinkActivity.this, finalName + " " + PHCallingIcelinkActivity.this.getResources().getString(R.string.calling_calling_message_end_call));
				}
			});
		}
		if(!isBackToTop){
			new OverCallingRequest().executeTask();
		}

		if (StringUtils.isNotEmpty(tempImagePath)) {
			File file = new File(tempImagePath);
			if (file.exists()) {
				file.delete();
			}
		}
		stopConference();
	}
	
	/**
	 * 拒绝聊天
	 * @param user 系统标识
	 * @param name 名称
	 */
	public void finishVideoChatForRefuse(String user, String name){
		new RefuseCallingRequest(user, name).executeTask();
	}

	private void sendMessageByIsControl(boolean isControl, String deviceDirection, PadBotConstants.VIDEO_LEVEL videoLevel, String bluetoothData){
		if(!isStartVideoChat){
			return;
		}
		PeerDataChannelInfo dateChannelInfo = new PeerDataChannelInfo();
		dateChannelInfo.setBluetoothData(bluetoothData);
		dateChannelInfo.setIsControl(isControl);
		dateChannelInfo.setDeviceDirection(deviceDirection);
		dateChannelInfo.setRemoteVideoLevel(videoLevel.ordinal());

		String dataChannelInfo = JsonUtils.objectToJson(dateChannelInfo);
		PeerDataChannelResult dataChannelResult = new PeerDataChannelResult();
		dataChannelResult.setMessageType("CHANNEL_TEXT");
		dataChannelResult.setMessageValue(dataChannelInfo);

		String result = JsonUtils.objectToJson(dataChannelResult);
		Log.i("AnychatSendTextMessage", "发送的数据：" + result);
		_sendMessageQueue.offer(result);

		// 移动指令时保持心跳，停止指令时取消心跳
        if(!"X".equals(bluetoothData)&&!bluetoothData.equals("D")&&!bluetoothData.equals("E")&&!bluetoothData.equals("V")&&!bluetoothData.equals("W")&&!bluetoothData.equals("[")&&!bluetoothData.equals("]")){
            if(!"0".equals(bluetoothData)&&!"Y".equals(bluetoothData)&&!"Z".equals(bluetoothData)){
                if (robotHeartBeatTask != null) {
                    robotHeartBeatTask.cancel();
                    robotHeartBeatTask = null;
                    Log.i("CallingAnyChat","robotHeartBeatTask set nil");
                }
                if (robotHeartBeatTask == null) {
                    robotHeartBeatTask = new TimerTask() {
                        @Override
                        public void run() {
                            sendBluetoothOrder("X");
                        }
                    };
                    robotHeartBeatTimer.schedule(robotHeartBeatTask, 600, 600);
                    Log.i("CallingAnyChat", "robotHeartBeatTask build");
                }
            } else {
                if (robotHeartBeatTask != null) {
                    robotHeartBeatTask.cancel();
                    robotHeartBeatTask = null;
                    Log.i("CallingAnyChat","robotHeartBeatTask set nil");
                }
            }
        }
	}
	
	private void sendNewMessageByKey(String key, Object Value) {
		Map<String, Object> datas =  new HashMap<String, Object>();
		datas.put(key, Value);
		String result = JsonUtils.objectToJson(datas);
		Log.i("AnychatSendTextMessage", "发送的数据：" + result);
		_sendMessageQueue.offer(result);
	}
	
	private void sendNewMessageByIsControl(boolean isControl, String deviceDirection, PadBotConstants.VIDEO_LEVEL videoLevel, String bluetoothData) {
		Map<String, Object> datas =  new HashMap<String, Object>();
		datas.put("c", isControl);
		datas.put("b", bluetoothData);
		datas.put("d", deviceDirection);
		datas.put("r", videoLevel.ordinal());
		String result = JsonUtils.objectToJson(datas);
		Log.i("AnychatSendTextMessage", "发送的数据：" + result);
		_sendMessageQueue.offer(result);
	}


	private boolean judgeIsAfterVersion10510(){
		if(_currentAppVersion >= 10510 && _otherAppVersion >= 10510){
			return true;
		}else{
			return false;
		}
	}

	public void gestureRecognizerOrder(int order) {
		if (1 == order && lastGestureOrder != order) {
			sendBluetoothOrder("X5");
		} else if(4 == order && lastGestureOrder != order) {
			sendBluetoothOrder("XA");
		} else if(2 == order && lastGestureOrder != order) {
			sendBluetoothOrder("XB");
		} else if(3 == order && lastGestureOrder != order) {
			sendBluetoothOrder("XC");
		} else {
			sendBluetoothOrder("0");
		}
		lastGestureOrder = order;
	}

	private void sendOrderToRobot(int direction, int speedLevel) {
		String orderStr = "0";

		if (direction == 1) {
			if (speedLevel == 0) {
				orderStr = "X1";
				Log.i("CallingAnyChat", "forward");
			} else if (speedLevel == 3) {
				orderStr = "XF";
				Log.i("CallingAnyChat", "forward left 10");
			} else if (speedLevel == 4) {
				orderStr = "XG";
				Log.i("CallingAnyChat", "forward left 20");
			} else if (speedLevel == 5) {
				orderStr = "XH";
				Log.i("CallingAnyChat", "forward left 30");
			} else if (speedLevel == 6) {
				orderStr = "XI";
				Log.i("CallingAnyChat", "forward left 40");
			} else if (speedLevel == 7) {
				orderStr = "XJ";
				Log.i("CallingAnyChat", "forward right 10");
			} else if (speedLevel == 8) {
				orderStr = "XK";
				Log.i("CallingAnyChat", "forward right 20");
			} else if (speedLevel == 9) {
				orderStr = "XL";
				Log.i("CallingAnyChat", "forward right 30");
			} else if (speedLevel == 10) {
				orderStr = "XM";
				Log.i("CallingAnyChat", "forward right 40");
			}
		} else if (direction == 2) {
			if (speedLevel == 0) {
				orderStr = "X4";
				Log.i("CallingAnyChat", "backwrad");
			} else if (speedLevel == 3) {
				orderStr = "XN";
				Log.i("CallingAnyChat", "backwrad left 10");
			} else if (speedLevel == 4) {
				orderStr = "XO";
				Log.i("CallingAnyChat", "backwrad left 20");
			} else if (speedLevel == 5) {
				orderStr = "XP";
				Log.i("CallingAnyChat", "backwrad left 30");
			} else if (speedLevel == 6) {
				orderStr = "XQ";
				Log.i("CallingAnyChat", "backwrad left 40");
			} else if (speedLevel == 7) {
				orderStr = "XR";
				Log.i("CallingAnyChat", "backwrad right 10");
			} else if (speedLevel == 8) {
				orderStr = "XS";
				Log.i("CallingAnyChat", "backwrad right 20");
			} else if (speedLevel == 9) {
				orderStr = "XT";
				Log.i("CallingAnyChat", "backwrad right 30");
			} else if (speedLevel == 10) {
				orderStr = "XU";
				Log.i("CallingAnyChat", "backwrad right 40");
			}
		} else if (direction == 0) {
			if (_otherRobotVersion < 1001) {
				if (speedLevel == 0) {
					orderStr = "0";
					Log.i("CallingAnyChat", "stop");
				} else if (speedLevel == 3) {
					orderStr = "X2";
					Log.i("CallingAnyChat", "left");
				} else if (speedLevel == 4) {
					orderStr = "X2";
					Log.i("CallingAnyChat", "left");
				} else if (speedLevel == 5) {
					orderStr = "X2";
					Log.i("CallingAnyChat", "left twice");
				} else if (speedLevel == 6) {
					orderStr = "X2";
					Log.i("CallingAnyChat", "left thrice");
				} else if (speedLevel == 7) {
					orderStr = "X3";
					Log.i("CallingAnyChat", "right");
				} else if (speedLevel == 8) {
					orderStr = "X3";
					Log.i("CallingAnyChat", "right");
				} else if (speedLevel == 9) {
					orderStr = "X3";
					Log.i("CallingAnyChat", "right twice");
				} else if (speedLevel == 10) {
					orderStr = "X3";
					Log.i("CallingAnyChat", "right thrice");
				}
			} else {
				if (speedLevel == 0) {
					orderStr = "0";
					Log.i("CallingAnyChat", "stop");
				} else if (speedLevel == 3) {
					orderStr = "X2";
					Log.i("CallingAnyChat", "left");
				} else if (speedLevel == 4) {
					orderStr = "X2";
					Log.i("CallingAnyChat", "left");
				} else if (speedLevel == 5) {
					orderStr = "X2";
					Log.i("CallingAnyChat", "left twice");
				} else if (speedLevel == 6) {
					orderStr = "X6";
					Log.i("CallingAnyChat", "left thrice");
				} else if (speedLevel == 7) {
					orderStr = "X3";
					Log.i("CallingAnyChat", "right");
				} else if (speedLevel == 8) {
					orderStr = "X3";
					Log.i("CallingAnyChat", "right");
				} else if (speedLevel == 9) {
					orderStr = "X3";
					Log.i("CallingAnyChat", "right twice");
				} else if (speedLevel == 10) {
					orderStr = "X7";
					Log.i("CallingAnyChat", "right thrice");
				}
			}
		}

		sendBluetoothOrder(orderStr);
	}
}
