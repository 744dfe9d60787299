package cn.zenrerio.padbotphone.calling;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenrerio.padbotlib.anychat.AnychatService;
import cn.zenrerio.padbotlib.anychat.AnychatVideoParam;
import cn.zenrerio.padbotlib.common.UnitConversion;
import cn.zenrerio.padbotlib.constant.PadBotConstants;
import cn.zenrerio.padbotlib.orientation.IOrientationActivity;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotphone.androidservice.SpeechRecognizeService;
import cn.zenrerio.padbotphone.common.PHActivity;
import cn.zenrerio.padbotphone.common.PadBotApplication;
import cn.zenrerio.padbotphone.common.RobotLeftControlView;
import cn.zenrerio.padbotphone.common.RobotRightControlView;

import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.bairuitech.anychat.AnyChatStateChgEvent;
import com.bairuitech.anychat.AnyChatTextMsgEvent;
import com.bairuitech.anychat.AnyChatTransDataEvent;
import com.zenrerio.module.padbot.R;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PHCallingAnyChatActivity extends PHActivity implements
		AnyChatBaseEvent, AnyChatTextMsgEvent, AnyChatTransDataEvent, AnyChatStateChgEvent, 
		IOrientationActivity,PadBotApplication.IHandleCallingHandleInterface, PadBotApplication.IHandleRobotNotifyInterface,SpeechRecognizeService.IHandleSpeechRecognizeInterface{
	
	boolean	_isSelfDisconnect;
	boolean	_isOtherRobotConnect;
	boolean _isRobotConnect;
	String _remoteDeviceType;
	String _currentDeviceType;
	int _otherRobotVersion;
	boolean isFinish = false;

	//音视频调用核心类
	private AnyChatCoreSDK anychat;
	PadBotConstants.VIDEO_LEVEL remoteVideoLevel = PadBotConstants.VIDEO_LEVEL.VIDEO_LEVEL_FLUENCY;
	
	private SurfaceView myView;
	private RobotLeftControlView robotLeftControlView;
	private RobotRightControlView robotRightControlView;
	
	private RelativeLayout settingLayout;
	private RelativeLayout touchControlLayout;
	
	// 充电相关的变量
	private RelativeLayout robotChargeLayout;
	private ImageView chargeButtonImageView;
	private ImageView robotFirstImageView;
	private ImageView robotThirdImageView;
	private ImageView cartoonBalteryImageView;
	private ImageView chargeImageView;
	private ImageView notChargeImageView;
	private ImageView robotSeatImageView;
	private AnimationDrawable chargingAnimation;
	private Animation searchChargeAnimation;
	
	private LinearLayout powerLayout;
	private TextView powerValueTextView;
	private ImageView showPointImageView;
	
	private RelativeLayout obstacleInfraLayout;
	
	private ImageView speechImageView;
	
	private int robotViewWidth;
	private int robotMarginLeftRight;
	private int robotChargeLayoutWidth = 180; 
	private int robotChargeLayoutHeight = 180;
	
	String currentDeviceDirection;
	
	private boolean tempAutoInfra;		//当前设备是否开启自动避障
	private boolean hasObstacle;		//对方机器人是否有障碍物
	boolean isControlHidden;
	
	private boolean isSpeechControlEnable;
	private boolean isUseSpeechFunction;
	
	//对方机器人是否正处于充电中状态
	private static boolean isChargeing;
	//对方机器人是否正处于充电寻找状态
    private static boolean isChargeSearching;
	//对方机器人是否正处于充电对接状态
	private static boolean isChargeFinding;
	private boolean isSettingShow;
	
	private boolean isSearchChargingAnimationRunning = false;
	
	/**
	 * 关闭对讲
	 */
	private void disconnectVideoCalling(){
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
	
	private void stopChargingAnimation() {
		if(this.chargingAnimation != null) {
			if(this.chargingAnimation.isRunning()) {
				this.chargingAnimation.stop();
			}
		}
	}
	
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
			this.cartoonBalteryImageView.setBackgroundResource(R.anim.robot_power_charging);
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
		return flag;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.phcalling_any_chat, menu);
		return true;
	}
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
		AnyChatCoreSDK.mCameraHelper.surfaceDestroyed(myView.getHolder());
		setupVideoParam(anychatVideoParam);
		AnyChatCoreSDK.mCameraHelper.surfaceCreated(myView.getHolder());
	}
	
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

}
