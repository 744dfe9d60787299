package cn.zenrerio.padbotphone.calling;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.util.Log;
import cn.zenrerio.padbotlib.constant.PadBotConstants;
import cn.zenrerio.padbotlib.domain.CallingNotifyVo;
import cn.zenrerio.padbotlib.domain.PeerDataChannelInfo;
import cn.zenrerio.padbotlib.domain.PeerDataChannelResult;
import cn.zenrerio.padbotlib.oss.OssService;
import cn.zenrerio.padbotlib.talkingdata.TalkingDataService;
import cn.zenrerio.padbotlib.util.JsonUtils;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotlib.util.ToastUtils;
import cn.zenrerio.padbotphone.androidservice.SpeechRecognizeService;
import cn.zenrerio.padbotphone.common.PadBotApplication;
import cn.zenrerio.padbotphone.constant.PadBotPhoneConstants;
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

public class PHMessageIcelinkActivity extends PHBaseIcelinkActivity implements PadBotApplication.IHandleInvalidLoginInterface,
		PadBotApplication.IHandleCallingHandleInterface, PadBotApplication.IHandleRobotNotifyInterface, SpeechRecognizeService.IHandleSpeechRecognizeInterface, App.FMIcelinkDataInterface,
		App.FMIcelinkConferenceInterface, OssService.IOssImageInterFace, OnPermissionCallback, PHBaseIcelinkActivity.OnSoftKeyboardStateChangedListener{

	private static ConcurrentLinkedQueue<String> _sendMessageQueue = new ConcurrentLinkedQueue<>();

	private CallingNotifyVo callingNotifyVo;
	private String currentUserName;
	private boolean isSpeechControlEnable;
	private StringBuffer robotOrderExecuteBufferStr;
	private Timer robotInfraTimer;
	private TimerTask robotInfraTimerTask;
	private Timer robotOrderExecuteTimer;
	private TimerTask robotOrderExecuteTimerTask;
	private Timer robotHeartBeatTimer;
	private TimerTask robotHeartBeatTask;
	private Timer sendMessageTimer;
	private Timer surfaceCartoonTimer;
	private TimerTask speechControlStopTimerTask;
	private TimerTask speechDismissPointTimerTask;
	private Timer timer;

	private boolean isStartVideoChat = false;
	private long startTimeMillis;
	boolean _isSelfDisconnect;

	private App app;

	private VolumeReceiver volumeReceiver;

	private int _otherAppVersion;
	private int _currentAppVersion;
	private int _otherRobotVersion;

	private Timer wifiImageTimer;
	private String tempImagePath;

	@Override
	protected void onDestroy(){
		//如果自己发起可视对讲（被动方不需要回调），执行回调
		if(callingNotifyVo.getInitiator().equals(currentUserName)){
			long l = System.currentTimeMillis();
			long contactDuration = (l - startTimeMillis)%60000==0?(l - startTimeMillis)/60000:(l - startTimeMillis)/60000+1;
			String appType = PadBotPhoneConstants.APP_TYPE;
			String version = PadBotPhoneConstants.APP_VERSION;
			TalkingDataService.getInstance().recordVideoChatWithInitiatorName(this, callingNotifyVo.getInitiator(), callingNotifyVo.getReceiver(), contactDuration, callingNotifyVo.getServerArea(), "android-phone", version);
		}

		if (this == padbotApp.getHandleCallingHandleInterface()){
            padbotApp.setHandleCallingHandleInterface(null);
		}

		if (this == padbotApp.getHandleRobotNotifyInterface()){//设置接听的接口为空
            padbotApp.setHandleRobotNotifyInterface(null);
		}
		if (this == padbotApp.getHandleInvalidLoginInterface()){
			padbotApp.setHandleInvalidLoginInterface(null);
		}
		unregisterReceiver(volumeReceiver);

		robotOrderExecuteBufferStr  = null;

		if (robotOrderExecuteTimerTask != null) {
			robotOrderExecuteTimerTask.cancel();
			robotOrderExecuteTimerTask = null;
		}
		if (robotHeartBeatTask != null) {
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

		if(robotInfraTimerTask != null){
			robotInfraTimerTask.cancel();
			robotInfraTimerTask = null;
		}

		if(robotInfraTimer!=null){
			robotInfraTimer.cancel();
			robotInfraTimer = null;
		}
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		robotOrderExecuteTimer = new Timer();
		robotHeartBeatTimer = new Timer();
		if(StringUtils.isNotEmpty(tempImagePath)){
			File tempImageFile = new File(tempImagePath);
			if(tempImageFile.exists()) tempImageFile.delete();
		}
		if(sendMessageTimer!=null){
			sendMessageTimer.cancel();
			sendMessageTimer = null;
		}
		if(sendMessageTimerTask != null){
			sendMessageTimerTask.cancel();
			sendMessageTimerTask = null;
		}
		if(surfaceCartoonTimer!=null){
			surfaceCartoonTimer.cancel();
			surfaceCartoonTimer = null;
		}
		if(surfaceCartoonTask != null){
			surfaceCartoonTask.cancel();
			surfaceCartoonTask = null;
		}
		if(wifiImageTimer != null){
			wifiImageTimer.cancel();
			wifiImageTimer = null;
		}

		removeSoftKeyboardChangedListener(this);
		app = null;
		try {
			Camera cam=Camera.open(0);
			cam.setPreviewCallback(null);
			cam.stopPreview();
			cam.release();
			cam=null;
			cam=Camera.open(1);
			cam.setPreviewCallback(null);
			cam.stopPreview();
			cam.release();
			cam=null;
		}catch (Exception e){}

		super.onDestroy();

	}

	public boolean isNumeric(String str){
		if(StringUtils.isNotEmpty(str)){
			Pattern pattern = Pattern.compile("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$");
			return pattern.matcher(str).matches();
		}else{
			return false;
		}
	}

	/**
	 * 加载本地图片
	 */
	private Bitmap getLoacalBitmap(String url) {
		try {
			FileInputStream fis = new FileInputStream(url);
			return BitmapFactory.decodeStream(fis);  ///把流转化为Bitmap图片
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}


	public void connectFailure() {
		Log.e("icelinkActivity", "链接不上服务器");
		_isSelfDisconnect = true;
		PHMessageIcelinkActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtils.show(PHMessageIcelinkActivity.this, getResources().getString(R.string.common_message_network_error));
			}
		});
		finishVideoChat(false);

	}

	/**
	 * 检测远程关闭
	 */
	public void finishVideoChat(boolean bDestroy) {
		String name;
        if(!_isSelfDisconnect){
            name = getResources().getString(R.string.calling_calling_message_other);
            if(callingNotifyVo != null){
                if(currentUserName.equals(callingNotifyVo.getInitiator())){
                    if(!"".equals(callingNotifyVo.getReceiverNickname())){
                        name = callingNotifyVo.getReceiverNickname();
                    }else{
                        name = callingNotifyVo.getReceiver();
                    }
                }else{
                    if(!"".equals(callingNotifyVo.getInitiatorNickname())){
                        name = callingNotifyVo.getInitiatorNickname();
                    }else{
                        name = callingNotifyVo.getInitiator();
                    }
                }
            }
            final String finishName = name;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(PHMessageIcelinkActivity.this,finishName +" "+getResources().getString(R.string.calling_calling_message_end_call));
                }
            });
        }
		if(!bDestroy)
		(new overCallingRequest()).executeTask();

		if(StringUtils.isNotEmpty(tempImagePath)){
			File tempImageFile = new File(tempImagePath);
			if(tempImageFile.exists()) tempImageFile.delete();
		}
		stopConference();
	}

	private void sendMessageByIsControl(boolean b, String directionValue, PadBotConstants.VIDEO_LEVEL v, String sendMessage){
		if (!isStartVideoChat){
			return;
		}
		PeerDataChannelInfo _peerDataChannelInfo = new PeerDataChannelInfo();
		_peerDataChannelInfo.setBluetoothData(sendMessage);
		_peerDataChannelInfo.setIsControl(b);
		_peerDataChannelInfo.setDeviceDirection(directionValue);
		_peerDataChannelInfo.setRemoteVideoLevel(v.ordinal());
		String str = JsonUtils.objectToJson(_peerDataChannelInfo);

		PeerDataChannelResult _peerDataChannelResult = new PeerDataChannelResult();
		_peerDataChannelResult.setMessageType("CHANNEL_TEXT");
		_peerDataChannelResult.setMessageValue(str);

		String testStr = JsonUtils.objectToJson(_peerDataChannelResult);
		Log.i("AnychatSendTextMessage", "发送的数据：" + testStr);
		_sendMessageQueue.offer(testStr);

		if (!"X".equals(sendMessage) && !sendMessage.equals("D") && !sendMessage.equals("E") && !sendMessage.equals("V") && !sendMessage.equals("W") && !sendMessage.equals("[") && !sendMessage.equals("]")) {
			if ("0".equals(sendMessage) || "Y".equals(sendMessage) || "Z".equals(sendMessage)) {
				if (robotHeartBeatTask != null) {
					robotHeartBeatTask.cancel();
					robotHeartBeatTask = null;
					Log.i("CallingAnyChat", "robotHeartBeatTask set nil");
				}
			} else {
				if (robotHeartBeatTask != null) {
					robotHeartBeatTask.cancel();
					robotHeartBeatTask = null;
					Log.i("CallingAnyChat", "robotHeartBeatTask set nil");
				}
				if (robotHeartBeatTask == null) {
					robotHeartBeatTask = new TimerTask() {
						@Override
						public void run() {
							sendBluetoothOrder("X");//发送心跳
						}
					};
					robotHeartBeatTimer.schedule(robotHeartBeatTask, 600, 600);
					Log.i("CallingAnyChat", "robotHeartBeatTask build");
				}
			}
		}
	}

	private void sendNewMessageByKey(String key, Object value){
		Map<String, Object> _peerDataChannelInfo = new HashMap<String, Object>();
		_peerDataChannelInfo.put(key, value);
		String str = JsonUtils.objectToJson(_peerDataChannelInfo);
		Log.i("AnychatSendTextMessage", "发送的数据：" + str);
		_sendMessageQueue.offer(str);
	}

	private void sendNewMessageByIsControl(boolean b, String directionValue, PadBotConstants.VIDEO_LEVEL v, String sendMessage){
		Map<String, Object> _peerDataChannelInfo = new HashMap<String, Object>();
		_peerDataChannelInfo.put("c", b);
		_peerDataChannelInfo.put("b", sendMessage);
		_peerDataChannelInfo.put("d", directionValue);
		_peerDataChannelInfo.put("r",v.ordinal() );
		String str = JsonUtils.objectToJson(_peerDataChannelInfo);
		Log.i("AnychatSendTextMessage", "发送的数据：" + str);
		_sendMessageQueue.offer(str);
	}


	/**
	 * 本端和对端的版本号是否都不低于10510
	 */
	private boolean judgeIsAfterVersion10510(){
		boolean draw = false;
		if(_currentAppVersion >= 10510
				&& _otherAppVersion >= 10510){
			draw = true;
		}
		return draw;
	}

	/***
	 * 手势识别控制
	 * */
	private int lastGestureOrder;
	public void gestureRecognizerOrder(int orderNum) {
		if(1==orderNum && lastGestureOrder!=orderNum){
			sendBluetoothOrder("X5");
		}else if(4==orderNum && lastGestureOrder!=orderNum){
			sendBluetoothOrder("XA");
		}else if(2==orderNum && lastGestureOrder!=orderNum){
			sendBluetoothOrder("XB");
		}else if(3==orderNum && lastGestureOrder!=orderNum){
			sendBluetoothOrder("XC");
		}else{
			sendBluetoothOrder("0");
		}
		lastGestureOrder = orderNum;
	}

	/***
	 * 按移动方向和转向步数发送控制指令
	 * */
	private void sendOrderToRobot(int moveType, int turnStep){
		String bluetoothOrderStr = "0";
		if(moveType == 1){//forword　moving
			if(turnStep == 0){
				bluetoothOrderStr = "X1";
				Log.i("CallingAnyChat", "forward");
			}else if(turnStep == 3){
				bluetoothOrderStr = "XF";
				Log.i("CallingAnyChat", "forward left 10");
			}else if(turnStep == 4){
				bluetoothOrderStr = "XG";
				Log.i("CallingAnyChat", "forward left 20");
			}else if(turnStep == 5){
				bluetoothOrderStr = "XH";
				Log.i("CallingAnyChat", "forward left 30");
			}else if(turnStep == 6){
				bluetoothOrderStr = "XI";
				Log.i("CallingAnyChat", "forward left 40");
			}else if(turnStep == 7){
				bluetoothOrderStr = "XJ";
				Log.i("CallingAnyChat", "forward right 10");
			}else if(turnStep == 8){
				bluetoothOrderStr = "XK";
				Log.i("CallingAnyChat", "forward right 20");
			}else if(turnStep == 9){
				bluetoothOrderStr = "XL";
				Log.i("CallingAnyChat", "forward right 30");
			}else if(turnStep == 10){
				bluetoothOrderStr = "XM";
				Log.i("CallingAnyChat", "forward right 40");
			}
		}else if(moveType == 2){//backword　moving
			if(turnStep == 0){
				bluetoothOrderStr = "X4";
				Log.i("CallingAnyChat", "backwrad");
			}else if(turnStep == 3){
				bluetoothOrderStr = "XN";
				Log.i("CallingAnyChat", "backwrad left 10");
			}else if(turnStep == 4){
				bluetoothOrderStr = "XO";
				Log.i("CallingAnyChat", "backwrad left 20");
			}else if(turnStep == 5){
				bluetoothOrderStr = "XP";
				Log.i("CallingAnyChat", "backwrad left 30");
			}else if(turnStep == 6){
				bluetoothOrderStr = "XQ";
				Log.i("CallingAnyChat", "backwrad left 40");
			}else if(turnStep == 7){
				bluetoothOrderStr = "XR";
				Log.i("CallingAnyChat", "backwrad right 10");
			}else if(turnStep == 8){
				bluetoothOrderStr = "XS";
				Log.i("CallingAnyChat", "backwrad right 20");
			}else if(turnStep == 9){
				bluetoothOrderStr = "XT";
				Log.i("CallingAnyChat", "backwrad right 30");
			}else if(turnStep == 10){
				bluetoothOrderStr = "XU";
				Log.i("CallingAnyChat", "backwrad right 40");
			}
		}else if(moveType == 0){//only turn
			if(_otherRobotVersion < 1001){//老机器人turn
				if(turnStep == 0){
					bluetoothOrderStr = "0";
					Log.i("CallingAnyChat", "stop");
				}else if(turnStep == 3){
					bluetoothOrderStr = "X2";
					Log.i("CallingAnyChat", "left");
				}else if(turnStep == 4){
					bluetoothOrderStr = "X2";
					Log.i("CallingAnyChat", "left");
				}else if(turnStep == 5){
					bluetoothOrderStr = "X2";
					Log.i("CallingAnyChat", "left twice");
				}else if(turnStep == 6){
					bluetoothOrderStr = "X2";
					Log.i("CallingAnyChat", "left thrice");
				}else if(turnStep == 7){
					bluetoothOrderStr = "X3";
					Log.i("CallingAnyChat", "right");
				}else if(turnStep == 8){
					bluetoothOrderStr = "X3";
					Log.i("CallingAnyChat", "right");
				}else if(turnStep == 9){
					bluetoothOrderStr = "X3";
					Log.i("CallingAnyChat", "right twice");
				}else if(turnStep == 10){
					bluetoothOrderStr = "X3";
					Log.i("CallingAnyChat", "right thrice");
				}
			}else{//新机器人
				if(turnStep == 0){
					bluetoothOrderStr = "0";
					Log.i("CallingAnyChat", "stop");
				}else if(turnStep == 3){
					bluetoothOrderStr = "X2";
					Log.i("CallingAnyChat", "left");
				}else if(turnStep == 4){
					bluetoothOrderStr = "X2";
					Log.i("CallingAnyChat", "left");
				}else if(turnStep == 5){
					bluetoothOrderStr = "X2";
					Log.i("CallingAnyChat", "left twice");
				}else if(turnStep == 6){
					bluetoothOrderStr = "X6";
					Log.i("CallingAnyChat", "left thrice");
				}else if(turnStep == 7){
					bluetoothOrderStr = "X3";
					Log.i("CallingAnyChat", "right");
				}else if(turnStep == 8){
					bluetoothOrderStr = "X3";
					Log.i("CallingAnyChat", "right");
				}else if(turnStep == 9){
					bluetoothOrderStr = "X3";
					Log.i("CallingAnyChat", "right twice");
				}else if(turnStep == 10){
					bluetoothOrderStr = "X7";
					Log.i("CallingAnyChat", "right thrice");
				}

			}

		}

		sendBluetoothOrder(bluetoothOrderStr);


	}

	private void sendBluetoothOrder(String order) {
		sendNewMessageByKey("b",order);
		if (!"X".equals(order) && !order.equals("&") && !order.equals(":") && !order.equals(";")
				&&!order.equals("?") && order.equals("0")) {
				if (robotHeartBeatTask != null) {
					robotHeartBeatTask.cancel();
					robotHeartBeatTask = null;
					Log.i("CallingAnyChat", "robotHeartBeatTask set nil");
				}
			sendNewMessageByKey("b","0");
		}
		if(!order.equals("D") && !order.equals("E")
				&& !order.equals("V") && !order.equals("W")
				&& !order.equals("[") && !order.equals("]")
				&& !order.equals("Y") && !order.equals("Z")
				&& !order.equals("<") && !order.equals(">")
				&& !order.equals("%") && !order.equals("+")
				&& !order.equals("-") && !order.equals("(")
				&& !order.equals(")") && !order.equals(",")
		) {
			if (order.equals("X5") || order.equals("XA") || order.equals("X1") || order.equals("X2") || order.equals("X3") || order.equals("X4")
					|| order.equals("X6") || order.equals("X7") || order.equals("X8") || order.equals("X9") || order.equals("XB")
					|| order.equals("XC") || order.equals("XF") || order.equals("XG") || order.equals("XH") || order.equals("XI")
					|| order.equals("XJ") || order.equals("XK") || order.equals("XL") || order.equals("XM") || order.equals("XN")
					|| order.equals("XO") || order.equals("XP") || order.equals("XQ") || order.equals("XR") || order.equals("XS")
					|| order.equals("XT") || order.equals("XU")) {
				if (robotHeartBeatTask != null) {
					robotHeartBeatTask.cancel();
					robotHeartBeatTask = null;
					Log.i("CallingAnyChat", "robotHeartBeatTask set nil");
				}
				if (robotHeartBeatTask == null) {
					robotHeartBeatTask = new TimerTask() {
						@Override
						public void run() {
							sendBluetoothOrder("X");//发送心跳
						}
					};
					robotHeartBeatTimer.schedule(robotHeartBeatTask, 600, 600);
					Log.i("CallingAnyChat", "robotHeartBeatTask build");
				}
				if(isSpeechControlEnable){
					if(speechControlStopTimerTask != null) {
						speechControlStopTimerTask.cancel();
						speechControlStopTimerTask = null;
					}
					if(speechDismissPointTimerTask != null) {
						speechDismissPointTimerTask.cancel();
						speechDismissPointTimerTask = null;
					}

				}
			}
		} else if (robotHeartBeatTask != null) {
			robotHeartBeatTask.cancel();
			robotHeartBeatTask = null;
			Log.i("CallingAnyChat", "robotHeartBeatTask set nil");
		}
		if(isSpeechControlEnable){
			if(order.equals("0")){
				if(speechControlStopTimerTask != null) {
					speechControlStopTimerTask.cancel();
					speechControlStopTimerTask = null;
				}
			}
		}
	}

}
