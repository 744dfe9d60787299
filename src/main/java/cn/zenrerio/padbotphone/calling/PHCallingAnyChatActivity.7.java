package cn.zenrerio.padbotphone.calling;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import cn.zenrerio.padbotlib.constant.PadBotConstants;
import cn.zenrerio.padbotlib.domain.CallingNotifyVo;
import cn.zenrerio.padbotlib.domain.PeerDataChannelInfo;
import cn.zenrerio.padbotlib.domain.PeerDataChannelResult;
import cn.zenrerio.padbotlib.orientation.IOrientationActivity;
import cn.zenrerio.padbotlib.util.JsonUtils;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotlib.util.ToastUtils;
import cn.zenrerio.padbotphone.androidservice.SpeechRecognizeService;
import cn.zenrerio.padbotphone.common.PHActivity;
import cn.zenrerio.padbotphone.common.PadBotApplication;
import cn.zenrerio.padbotphone.common.RobotGestureControlView;
import cn.zenrerio.padbotphone.common.RobotLeftControlView;
import cn.zenrerio.padbotphone.common.RobotRightControlView;

import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.bairuitech.anychat.AnyChatStateChgEvent;
import com.bairuitech.anychat.AnyChatTextMsgEvent;
import com.bairuitech.anychat.AnyChatTransDataEvent;
import com.zenrerio.module.padbot.R;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class PHCallingAnyChatActivity extends PHActivity implements AnyChatBaseEvent,AnyChatTextMsgEvent,AnyChatTransDataEvent ,
							AnyChatStateChgEvent,IOrientationActivity,PadBotApplication.IHandleCallingHandleInterface,PadBotApplication.IHandleRobotNotifyInterface,
							SpeechRecognizeService.IHandleSpeechRecognizeInterface{
	
	int _currentUserID = -1;	// 本地用户ID
	int _dwUserID;
	int _roomId;
	
	private SurfaceView myView; // 自身视频显示窗口
	private SurfaceView otherView; // 对方视频显示窗口
	private AnyChatCoreSDK anychat;
	private LinearLayout powerLayout;
	private ImageView chargeButtonImageView;
	private RelativeLayout robotChargeLayout;
	private RelativeLayout obstacleInfraLayout;
	private RelativeLayout touchControlLayout;
	
	private RobotRightControlView robotRightControlView;
	private RobotLeftControlView robotLeftControlView;
	private RobotGestureControlView robotGestureControlView;
	
	/**通话通知信息**/
	private CallingNotifyVo callingNotifyVo;
	
	private int lastGestureOrder;
	int _otherRobotVersion;
	int _otherAppVersion;
	int _currentAppVersion;
	
	/**定时发送给Robot心跳数据**/
	private Timer robotHeartBeatTimer;
	private TimerTask robotHeartBeatTask;
	
	/**当前使用者**/
	private String currentUserName;
	
	private boolean isStartVideoChat=false;
	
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
	
	FrameLayout showImageFrameLayout;
	
	/** 显示进度 **/
    private ProgressDialog mProgressDialog;
    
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
	
	private String tempImagePath;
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
	
				setupFrameLayoutParams(R.id.surface_local, 1, 1);
				Bitmap imageBitmap=getLoacalBitmap(tempImagePath);
				ImageView showImageView=(ImageView)findViewById(R.id.calling_anychat_show_image_image_view);
				showImageView.setImageBitmap(imageBitmap);
				
				myView.setZOrderOnTop(false);
				otherView.setZOrderOnTop(false);
				showImageView.setVisibility(View.VISIBLE);
				showImageFrameLayout.setVisibility(View.VISIBLE);
				robotGestureControlView.setIsAllowCtrl(false);
				showImageFrameLayout.setBackgroundColor(0xE0000000);
		}
	}
	
	private Bitmap  getLoacalBitmap(String url) {
		 Bitmap bitmap;
		try {
			FileInputStream fis = new FileInputStream(url);
	        bitmap = BitmapFactory.decodeStream(fis);  ///把流转化为Bitmap图片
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

	private Handler topControlHandler;
	private RelativeLayout topControlLinearLayout;
	private PHCallingConfigPopup configPopup;
	boolean isControlHidden;
	private boolean isUseSpeechFunction;
	
	boolean _isSelfDisconnect;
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
	
	private void sendNewMessageByKey(String key, Object value) {
		HashMap<String, Object> hashMap=new HashMap<String, Object>();
		hashMap.put(key, value);
		String hashMapStr=JsonUtils.objectToJson(hashMap);
		Log.i("AnychatSendTextMessage","发送的数据："+hashMapStr);
		if(anychat!=null){
			anychat.SendTextMessage(_dwUserID, 1, hashMapStr);
		}
		
	}
	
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
	
	private boolean judgeIsAfterVersion10305() {
		if(_currentAppVersion>=10305 && _otherAppVersion>=10305){
			return true;
		}else{
			return false;
		}
	}
	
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
}
