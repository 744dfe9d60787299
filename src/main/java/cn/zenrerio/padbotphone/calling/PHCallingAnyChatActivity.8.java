package cn.zenrerio.padbotphone.calling;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;
import cn.zenrerio.padbotlib.constant.PadBotConstants;
import cn.zenrerio.padbotlib.domain.CallingNotifyVo;
import cn.zenrerio.padbotlib.orientation.IOrientationActivity;
import cn.zenrerio.padbotlib.util.LocalUtils;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotlib.util.ToastUtils;
import cn.zenrerio.padbotphone.androidservice.SpeechRecognizeService;
import cn.zenrerio.padbotphone.common.PHActivity;
import cn.zenrerio.padbotphone.common.PadBotApplication;

import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.bairuitech.anychat.AnyChatOutParam;
import com.bairuitech.anychat.AnyChatStateChgEvent;
import com.bairuitech.anychat.AnyChatTextMsgEvent;
import com.bairuitech.anychat.AnyChatTransDataEvent;
import com.zenrerio.module.padbot.R;
import java.io.File;
import java.io.FileInputStream;
import java.util.Timer;
import java.util.TimerTask;

public class PHCallingAnyChatActivity extends PHActivity implements  AnyChatBaseEvent, AnyChatTextMsgEvent, 
		AnyChatTransDataEvent, AnyChatStateChgEvent, IOrientationActivity, PadBotApplication.IHandleCallingHandleInterface, PadBotApplication.IHandleRobotNotifyInterface,
		SpeechRecognizeService.IHandleSpeechRecognizeInterface
{
	String _currentDeviceType;
	int _dwUserID;
	boolean _isRobotControl;
	boolean _isSelfDisconnect;
	int _remoteSolutionHeight;
	int _remoteSolutionWidth;
	private AnyChatCoreSDK anychat;
	private AnyChatOutParam anychatOutParam;
	private CallingNotifyVo callingNotifyVo;
	String currentDeviceDirection;
	private boolean isSpeechControlEnable;
	String lastDeviceDirection;
	String remoteDeviceDirection;
	private int sendTransUserId;
	private ImageView showPointImageView;
	private TimerTask speechControlStopTimerTask;
	private TimerTask speechDismissPointTimerTask;
	private String tempImagePath;
	private int transFileTaskId;
	PadBotConstants.VIDEO_LEVEL remoteVideoLevel = PadBotConstants.VIDEO_LEVEL.VIDEO_LEVEL_FLUENCY;
	boolean isFinish = false;
	private boolean isDefaultPortraitScreen = true;
	
	Handler handler = new Handler();
	
	private Timer stopOrderTime;
	private TimerTask stopOrderTimerTask;
	
	private Timer robotHeartBeatTimer;
	private TimerTask robotHeartBeatTask;
	
	/**
	 * 发送机器人指令
	 * bluetoothData 蓝牙指令
	 */
	private void sendBluetoothOrder(String bluetoothData){
		if(judgeIsAfterVersion10305())
		{
			sendNewMessageByKey("b", bluetoothData); // b:机器人底盘指令
			
			if (!"X".equals(bluetoothData) && !bluetoothData.equals("&") && !bluetoothData.equals(":") && !bluetoothData.equals(";")
					&& !bluetoothData.equals("?")){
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
			Log.d("CallingAnyChatAtivity", "lastDeviceDirection != currentDeviceDirection");
			lastDeviceDirection = currentDeviceDirection;

			// 更改本地视频界面显示方向
			adjustLocalVideoInterfaceOrientation(currentDeviceDirection);
			AnyChatCoreSDK.mCameraHelper.setCameraDisplayOrientation();
			
			String remoteDeviceDes = remoteDeviceDirection;

			adjustRemoteVideoInterfaceOrientation(currentDeviceDirection, remoteDeviceDes, _remoteSolutionWidth, _remoteSolutionHeight);
			Log.d("CallingAnyChatAtivity", "更改本地摄像头方向AnyChatCoreSDK.mCameraHelper.setCameraDisplayOrientation");
			adjustRobotGestureControlViewInterfaceOrientation(currentDeviceDirection);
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
}
