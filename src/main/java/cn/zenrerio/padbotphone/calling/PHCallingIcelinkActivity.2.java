package cn.zenrerio.padbotphone.calling;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.zenrerio.padbotlib.common.UnitConversion;
import cn.zenrerio.padbotlib.orientation.IOrientationActivity;
import cn.zenrerio.padbotlib.oss.OssService;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotlib.util.UriUtils;
import cn.zenrerio.padbotphone.androidservice.SpeechRecognizeService;
import cn.zenrerio.padbotphone.common.PHActivity;
import cn.zenrerio.padbotphone.common.PadBotApplication;
import cn.zenrerio.padbotphone.common.RobotLeftControlView;
import cn.zenrerio.padbotphone.common.RobotRightControlView;
import com.fastaccess.permission.base.callback.OnPermissionCallback;
import com.zenrerio.module.padbot.R;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import webrtc.App;

public class PHCallingIcelinkActivity extends PHActivity implements IOrientationActivity, PadBotApplication.IHandleInvalidLoginInterface, PadBotApplication.IHandleCallingHandleInterface,PadBotApplication.IHandleRobotNotifyInterface, SpeechRecognizeService.IHandleSpeechRecognizeInterface, App.FMIcelinkDataInterface,App.FMIcelinkConferenceInterface, OssService.IOssImageInterFace ,OnPermissionCallback {

	/** 时候断开socket */
	boolean _isSelfDisconnect = false;
	boolean _isOtherRobotConnect;
	

	/** 点信息 */
	private ImageView showPointImageView;
	/** 电池信息 */
	private LinearLayout powerLayout;
	/** 电池电量 */
	private TextView powerValueTextView;
	/** 左边控制器 */
	private RobotLeftControlView robotLeftControlView;
	/** 右边控制器 */
	private RobotRightControlView robotRightControlView;
	/** 控制视图控件 */
	private RelativeLayout touchControlLayout;
	/** 充电视图 */
	private RelativeLayout robotChargeLayout;
	/** 找充电桩是否有障碍物 */
	private RelativeLayout obstacleInfraLayout;
	private Animation searchChargeAnimation;
	private boolean isSearchChargingAnimationRunning;
	/** 充电动画 */
	private ImageView cartoonBalteryImageView;
	private ImageView chargeImageView;
	private ImageView notChargeImageView;
	private ImageView robotFirstImageView;
	private ImageView robotThirdImageView;
	/**充电座*/
	private ImageView robotSeatImageView;
	/** 充电按钮 */
	private ImageView chargeButtonImageView;
	/** 是否正在找充电桩 或者停止寻找 */
	private static boolean isChargeSearching = false;
	/** 是否正在充电 */
	private static boolean isChargeing = false;
	/** 充电结果返回 */
	private static boolean isChargeFinding = false;

	/** 控制按钮是否隐藏 */
	boolean isControlHidden;

	private ImageView speechImageView;
	
	private RelativeLayout settingLayout;
	
	private boolean isSettingShow;
	
	private boolean isSpeechControlEnable;
	
	private boolean isUseSpeechFunction;
	
	String currentDeviceDirection;
	
	private int robotViewWidth;
	private int robotMarginLeftRight;
	private boolean hasObstacle;
	private boolean tempAutoInfra;
	private int _otherRobotVersion;

	private AnimationDrawable chargingAnimation;
	
	int surfaceLocalWidth = 0;
	int surfaceLocalheight = 0;
	boolean isFinish = false;
	
	/**
	 * 网络类型：-1 无网络，1 WIFI，2 移动网络，3 cmnet 移动网络
	 */
	public int GetNetype(Context context) {
		NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		int netType = -1;
		if (networkInfo == null) {
			return -1;
		}
		int type = networkInfo.getType();
		if (type == ConnectivityManager.TYPE_MOBILE) {
			netType = networkInfo.getExtraInfo().toLowerCase().equals("cmnet") ? 3 : 2;
		} else if (type == ConnectivityManager.TYPE_WIFI) {
			netType = 1;
		}
		return netType;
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
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adjustLocalVideoInterfaceOrientation(currentDeviceDirection);// 调整为横屏或者为竖屏
				}
			});
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void disconnectVideoCalling() {
		_isSelfDisconnect = true;
		isFinish = true;
		finishVideoChat(false);
	}
		
	private void setupChargeLayout() {
		// 根据屏幕宽度调整显示大小
		robotViewWidth = 36;
		robotMarginLeftRight = (int) ((surfaceLocalWidth - robotViewWidth * 3) / 4);
		int bottom = (int) ((surfaceLocalheight - 40 - 10 - 94) / 4);
		Log.e("icelink", "设置电池动画距离的高 ： " + 94 + "," + bottom);
		// 设置自己以及背景的宽高
		setupRelativeLayoutParams(R.id.calling_anychat_robot_charge_1_image_view, 94, robotViewWidth);
		setupRelativeLayoutParams(R.id.calling_anychat_robot_charge_3_image_view, 94, robotViewWidth);
		setupRelativeLayoutParams(R.id.calling_anychat_robot_charging_seat_image_view, 45, 54);
		setupRelativeLayoutParams(R.id.calling_anychat_charge_battery_image_view, 57, 38);
		setupRelativeLayoutParams(R.id.calling_anychat_robot_auto_charge_image_view, 68, 30);
		setupRelativeLayoutParams(R.id.calling_anychat_robot_auto_charge_not_in_image_view, 38, 38);
		setupRelativeLayoutMargin(R.id.calling_anychat_charge_layout, 0, bottom, 0, bottom);
		setupRelativeLayoutMargin(R.id.calling_anychat_robot_charge_1_image_view, robotMarginLeftRight, 0, 0, 0);
		setupRelativeLayoutMargin(R.id.calling_anychat_robot_charge_3_image_view, 0, 0, robotMarginLeftRight, 0);
		Log.e("icelink", "设置电池动画距离 ： " + surfaceLocalWidth + "," + (surfaceLocalWidth / 3) + ", "
				+ (((surfaceLocalWidth / 3) - 19)));
		setupRelativeLayoutMargin(R.id.calling_anychat_charge_battery_image_view, ((surfaceLocalWidth / 3) - 19), 0, 0, 0);
		setupRelativeLayoutMargin(R.id.calling_anychat_charge_button_layout, 10, 0, 10, 10);
		setupRelativeLayoutMargin(R.id.calling_anychat_robot_charging_seat_image_view, 0, 0, robotMarginLeftRight - 9, 10);
		setupViewPadding(robotSeatImageView, 0, 0, 0, 0);
		setupRelativeLayoutParams(R.id.calling_anychat_begin_charge_button, 40, 0);
		setupRelativeLayoutParams(R.id.calling_anychat_end_charge_button, 40, 0);
		setupButtonFontSize(R.id.calling_anychat_begin_charge_button, 12);
		setupButtonFontSize(R.id.calling_anychat_end_charge_button, 12);
	}

	private void chargeVisibility() {
		if (isChargeFinding) {
			chargeImageView.setVisibility(View.VISIBLE);
			notChargeImageView.setVisibility(View.INVISIBLE);
		} else {
			chargeImageView.setVisibility(View.INVISIBLE);
			notChargeImageView.setVisibility(View.VISIBLE);
		}
		cartoonBalteryImageView.setVisibility(View.INVISIBLE);
		robotFirstImageView.setVisibility(View.VISIBLE);
		robotThirdImageView.setVisibility(View.INVISIBLE);
	}

	
	/**
	 * 停止充电动画
	 */
	private void stopChargingAnimation() {
		if(chargingAnimation != null  && chargingAnimation.isRunning()){
			chargingAnimation.stop();
		}
	}

	/**
	 * 显示充电动画
	 */
	private void startChargingAnimation() {
		if (chargeImageView.getVisibility() == View.VISIBLE)
			chargeImageView.setVisibility(View.INVISIBLE);
		if (notChargeImageView.getVisibility() == View.VISIBLE)
			notChargeImageView.setVisibility(View.INVISIBLE);
		if (robotFirstImageView.getVisibility() == View.VISIBLE)
			robotFirstImageView.setVisibility(View.INVISIBLE);
		if (robotThirdImageView.getVisibility() != View.VISIBLE)
			robotThirdImageView.setVisibility(View.VISIBLE);
		if (cartoonBalteryImageView.getVisibility() != View.VISIBLE)
			cartoonBalteryImageView.setVisibility(View.VISIBLE);
		if(chargingAnimation == null){
			chargingAnimation = (AnimationDrawable) cartoonBalteryImageView.getDrawable();
			chargingAnimation.setOneShot(false);
		}
		if(!chargingAnimation.isRunning()){
			chargingAnimation.start();
		}
	}

	
	
	
	/**
	 * Described:设置开始动态和结束动画
	 */
	public void startSearchChargeAnimation() {
		// 查看充电动画和停止充电动画是否显示，显示则隐藏它们
		if (chargeImageView.getVisibility() == View.VISIBLE)
			chargeImageView.setVisibility(View.INVISIBLE);
		if (notChargeImageView.getVisibility() == View.VISIBLE)
			notChargeImageView.setVisibility(View.INVISIBLE);
		if (robotThirdImageView.getVisibility() == View.VISIBLE)
			robotThirdImageView.setVisibility(View.INVISIBLE);
		if (cartoonBalteryImageView.getVisibility() == View.VISIBLE)
			cartoonBalteryImageView.setVisibility(View.INVISIBLE);
		if (robotFirstImageView.getVisibility() != View.VISIBLE)
			robotFirstImageView.setVisibility(View.VISIBLE);
		// 设置动画执行从充电座到动画停止
		if (searchChargeAnimation == null) {
			int adjustXSize;
			// 以理论值来计算X轴从充电座到最右边
			adjustXSize = UnitConversion.adjustLayoutSize(this, surfaceLocalWidth - robotMarginLeftRight * 2 - robotViewWidth);
			searchChargeAnimation = new TranslateAnimation(0f, adjustXSize, 0f, 0f);
			searchChargeAnimation.setRepeatCount(-1);
			searchChargeAnimation.setRepeatMode(TranslateAnimation.RESTART);
			searchChargeAnimation.setFillBefore(false);
			searchChargeAnimation.setFillAfter(true);
			searchChargeAnimation.setDuration(2000);
			searchChargeAnimation.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
		}
		if(!isSearchChargingAnimationRunning){
			robotFirstImageView.startAnimation(searchChargeAnimation);
			isSearchChargingAnimationRunning = true;
		}
	}

	/**
	 * Described:去掉边框
	 */
	private void full(boolean enable) {
		if (enable) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(lp);
		} else {
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attrs);
		}
	}
	
	
	public void stopSearchChargeAnimation() {
		isSearchChargingAnimationRunning = false;
		if (searchChargeAnimation != null) {
			robotFirstImageView.clearAnimation();
			searchChargeAnimation.cancel();
		}
	}

	/**
	 * 显示控制器
	 */
	private void showControl() {
		isControlHidden = false;
		hideSettingView();
		showPointImageView.setVisibility(View.GONE);
		if(_isOtherRobotConnect){
			// 显示充电信息，是否正在充电或者正在寻找充电桩
			if (!isChargeSearching && !isChargeing && hasObstacle && tempAutoInfra)
				obstacleInfraLayout.setVisibility(View.VISIBLE);
			if (!isChargeSearching && !isChargeing && !isChargeFinding) {
				if (_otherRobotVersion > 1001 && robotChargeLayout.getVisibility() != View.VISIBLE) {
					if(_otherRobotVersion < 1900 || _otherRobotVersion > 1999){
						chargeButtonImageView.setVisibility(View.VISIBLE);
					}
					robotChargeLayout.setVisibility(View.INVISIBLE);
				}
			} else {
				chargeButtonImageView.setVisibility(View.GONE);
				if(_otherRobotVersion < 1900 || _otherRobotVersion > 1999){
					robotChargeLayout.setVisibility(View.VISIBLE);
				}
			}
			adjustLocalVideoInterfaceOrientation(currentDeviceDirection);// 调整为横屏或者为竖屏
			// 显示电池电量
			if (StringUtils.isNotEmpty(String.valueOf(powerValueTextView.getText()))) {
				powerLayout.setVisibility(View.VISIBLE);
			}
			if (!isSpeechControlEnable) {
				robotLeftControlView.show();
				robotRightControlView.show();
				touchControlLayout.setVisibility(View.VISIBLE);
			}
			if (isUseSpeechFunction) {
				speechImageView.setVisibility(View.VISIBLE);
			}
		}
	}


	/**
	 * 将图片文件写入SD卡图片
	 * 
	 * @param file
	 */
	private boolean saveFileImage(File file) {
		String basePath = Environment.getExternalStorageDirectory() + File.separator + "Padbot Files" + File.separator;
		String picPath = basePath+ "image" + File.separator;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File fileBasePath = new File(basePath);
			if (!fileBasePath.exists()) {
				fileBasePath.mkdir();
			}
			File filePicPath = new File(picPath);
			if (!filePicPath.exists()) {
				filePicPath.mkdir();
			}
		}
		String dateFormat = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		String name = picPath + "Padbot_" + dateFormat  + "_" + System.currentTimeMillis()/1000+ ".jpg";
		FileOutputStream out = null;
		FileInputStream fis = null;
		try {
			out = new FileOutputStream(name);
			fis = new FileInputStream(file);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		if(out == null || fis == null)
			return false;
		BufferedOutputStream bos = new BufferedOutputStream(out);
		Bitmap bitmap = BitmapFactory.decodeStream(fis);	
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

		try {
			bos.flush();
			bos.close();
			MediaStore.Images.Media.insertImage(this.getContentResolver(), bitmap, name, null);
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);  
	        intent.setData(UriUtils.getUri(this, new File(name)));  
	        this.sendBroadcast(intent);  
		} catch (IOException e) {
			Log.e("SaveImage", e.getMessage());
			return false;
		}
		return true;
	}
	

	public void showSettingView() {
		if(isSettingShow){
			return;
		}
		TranslateAnimation mShowAction = new TranslateAnimation(-(float)settingLayout.getWidth(),
				0, 0f, 0f);
		mShowAction.setDuration(500);
		mShowAction.setStartOffset(0);
		mShowAction.setFillAfter(true);
		mShowAction.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				isSettingShow = true;
				robotLeftControlView.hide();
				robotRightControlView.hide();
				touchControlLayout.setVisibility(View.GONE);
				if(isUseSpeechFunction){
					closeSpeechFunction();
				}
				settingLayout.setVisibility(View.VISIBLE);
				settingLayout.layout(-(settingLayout.getWidth()), 0, 0, settingLayout.getHeight());
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
		settingLayout.startAnimation(mShowAction);
	}
	
	
	public void hideSettingView() {
		if(!isSettingShow){
			return;
		}
		TranslateAnimation agentHide = new TranslateAnimation(0f, -settingLayout.getWidth(), 0f, 0f);
		agentHide.setInterpolator(new OvershootInterpolator());
		agentHide.setFillAfter(true);
		agentHide.setDuration(500);
		agentHide.setStartOffset(0);
		agentHide.setAnimationListener(new AnimationListener() {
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
		settingLayout.startAnimation(agentHide);
	}


}
