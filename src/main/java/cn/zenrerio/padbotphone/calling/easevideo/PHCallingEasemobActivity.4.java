package cn.zenrerio.padbotphone.calling.easevideo;

import android.content.res.Configuration;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.zenrerio.padbotlib.common.UnitConversion;
import cn.zenrerio.padbotlib.orientation.IOrientationActivity;
import cn.zenrerio.padbotlib.oss.OssService;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotphone.androidservice.SpeechRecognizeService;
import cn.zenrerio.padbotphone.common.PadBotApplication;
import cn.zenrerio.padbotphone.common.RobotGestureControlView;
import cn.zenrerio.padbotphone.common.RobotLeftControlView;
import cn.zenrerio.padbotphone.common.RobotRightControlView;
import com.fastaccess.permission.base.callback.OnPermissionCallback;
import com.hyphenate.media.EMCallSurfaceView;
import com.zenrerio.module.padbot.R;

public class PHCallingEasemobActivity extends PHBaseCallActivity implements IOrientationActivity,
		 PadBotApplication.IHandleInvalidLoginInterface, PadBotApplication.IHandleCallingHandleInterface,
		PadBotApplication.IHandleRobotNotifyInterface, SpeechRecognizeService.IHandleSpeechRecognizeInterface,
		OssService.IOssImageInterFace, OnPermissionCallback{

	// 大屏控制界面
	private RelativeLayout touchControlLayout;
	private RobotLeftControlView robotLeftControlView;
	private RobotRightControlView robotRightControlView;
	private RobotGestureControlView robotGestureControlView;
	private FrameLayout localVideoView;
	private RelativeLayout remoteView;

	// 控制图标位置
	private LinearLayout infraChargeLinearLayout;
	private RelativeLayout obstacleInfraLayout;
	private TextView powerValueTextView;
	private LinearLayout powerLayout;

	// 充电界面
	private ImageView chargeButtonImageView;
	private RelativeLayout robotChargeLayout;
	private static boolean isChargeing = false;//是否在充电中
	private static boolean isChargeSearching = false;//充电是否在寻找中
	private static boolean isChargeFinding = false;//充电是否正在自动寻找（用于多次请求充电时）
	private boolean hasObstacle = false;// 是否有障碍物
	private boolean tempAutoInfra = false;// 是否切换到自动避障没有初始化保存一次

	private ImageView showPointImageView;

	private RelativeLayout topControlLinearLayout;
	private RelativeLayout logoView;
	private RelativeLayout smallLogoView;

	// 显示对方视频和对方局部视频
	boolean isControlHidden = false;

	int layoutWidth;
	int layoutHeight;

	private int topControlViewHeight = 110;

	private int smallControlHeight = 50;

	private int myViewHeightLandscape = 200;//横屏时 本地局部视频的高度
	private int myViewWidthPortrait = 200;//竖屏是 本地局部视频的宽度

	int surfaceLocalWidth = 0;//本地局部视频的宽
	int surfaceLocalheight = 0;//本地局部视频的高
	int surfaceLocalPaddingTop = 20;//本地局部视频的上边距

	protected EMCallSurfaceView localSurface;
	private LinearLayout localControlView;

	private boolean isLogoViewHidde;//本地logo界面是否隐藏
	private boolean isNeedOperLocalCamera;//是否需要操作本地摄像头
	private boolean isNeedRemoteHidde;//是否需要隐藏显示对方视频
	private boolean isNeedAllHidden = false;//是否需要隐藏所有视频

	private ImageView speechImageView;// 语音控制按钮
	private boolean isUseSpeechFunction;// 是否可以使用语音控制功能
	private boolean isSpeechControlEnable = false;// 语音控制是否可用

	boolean _isOtherRobotConnect = false;
	private int _otherRobotVersion = 0;//保存对方机器人版本
	private boolean isSearchChargingAnimationRunning;

	String currentDeviceDirection;

	/**
	 * 显示遥感及其他控制界面
	 */
	private void showControl() {

		isControlHidden = false;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				hideSettingView();

				showPointImageView.setVisibility(View.GONE);

				if (_isOtherRobotConnect) {

					if (!isChargeSearching && !isChargeing && hasObstacle && tempAutoInfra) {
						obstacleInfraLayout.setVisibility(View.VISIBLE);
					}

					// 是不是充电
					if (isChargeSearching || isChargeing || isChargeFinding) {
						chargeButtonImageView.setVisibility(View.GONE);//隐藏充电按钮
						if (_otherRobotVersion <  1900 || _otherRobotVersion > 1999) {//版本号区间1900-1999的机器人不显示充电界面
							robotChargeLayout.setVisibility(View.VISIBLE);// 显示正在充电
						}

					} else {
						// 版本大于1001且未显示正在充电时显示充电按钮
						if (_otherRobotVersion > 1001 && robotChargeLayout.getVisibility() != View.VISIBLE) {
							if ((_otherRobotVersion <  1900 || _otherRobotVersion > 1999)) {
								chargeButtonImageView.setVisibility(View.VISIBLE);//显示充电按钮（和取消充电按钮）
							}
							robotChargeLayout.setVisibility(View.INVISIBLE);// 不显示正在充电
						}
					}

					adjustLocalVideoInterfaceOrientation(currentDeviceDirection);

					if (StringUtils.isNotEmpty(String.valueOf(powerValueTextView.getText()))) {
						powerLayout.setVisibility(View.VISIBLE);
					}

					if (!isSpeechControlEnable) {
						// 显示左边控制界面
						robotLeftControlView.show();
						// 显示右边控制界面
						robotRightControlView.show();
						// 中间控制遥感控制View界面
						touchControlLayout.setVisibility(View.VISIBLE);
					}

					if (isUseSpeechFunction) {
						speechImageView.setVisibility(View.VISIBLE);
					}

				}
			}
		});
	}

	/**
	 * 调整本地视频界面方向
	 */
	private void adjustLocalVideoInterfaceOrientation(final String localOrientation) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				//surface始终在竖屏放置在竖屏状态下，横屏放置在横屏状态下，因此需要矫正surface的宽和高
				int tempHeight;
				int tempWidth;
				if ("1".equals(localOrientation) || "2".equals(localOrientation)) {//本地局部视频转向 0 是正向，1是右向，2是左向
					tempHeight = layoutHeight;
					tempWidth = layoutWidth;
				} else {
					tempHeight = layoutWidth;
					tempWidth = layoutHeight;
				}
				Log.d("padbot", "调整本地视频方向  高是 " + tempHeight + " 宽是 " + tempWidth);

				if (topControlLinearLayout.getVisibility() != View.VISIBLE) {
					surfaceLocalPaddingTop = 20;
				} else {
					surfaceLocalPaddingTop = topControlViewHeight + 20;
				}

				//切换横竖屏时先结束搜索充电动画，布局调整后再重新开始
				Boolean isNeedStartChargeAnimation = false;
				if (isSearchChargingAnimationRunning) {
					stopSearchChargeAnimation();
					isNeedStartChargeAnimation = true;
				}

				// 配置竖屏 本地局部视频宽度、长度
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					surfaceLocalWidth = myViewWidthPortrait;//竖屏 本地局部视频的宽
					surfaceLocalheight = (int) (surfaceLocalWidth * (4.0 / 3));//竖屏 本地局部视频的高

					infraChargeLinearLayout.setOrientation(LinearLayout.VERTICAL);
					infraChargeLinearLayout.removeViewInLayout(robotChargeLayout);
					infraChargeLinearLayout.addView(robotChargeLayout);

					setupLinearLayoutParams(R.id.calling_anychat_obstacle_infra_relative_layout, surfaceLocalWidth, surfaceLocalWidth);
					setupLinearLayoutParams(R.id.calling_anychat_charge_relative_layout, surfaceLocalWidth, surfaceLocalWidth);
					setupLinearLayoutMargin(R.id.calling_anychat_obstacle_infra_relative_layout, 0, 5, 0, 0);
					setupLinearLayoutMargin(R.id.calling_anychat_charge_relative_layout, 0, 5, 0, 0);

					setupFrameLayoutMargin(R.id.alling_anychat_infra_charge_linear_layout, 0, surfaceLocalPaddingTop + surfaceLocalheight, 20, 0);
					setupFrameLayoutMargin(R.id.calling_anychat_power_charge_layout, 20, surfaceLocalPaddingTop, 0, 0);

				} else {//横屏
					surfaceLocalheight = myViewHeightLandscape;//横屏 本地局部视频的高
					surfaceLocalWidth = (int) (surfaceLocalheight * (4.0 / 3));//横屏 本地局部视频的宽

					infraChargeLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
					infraChargeLinearLayout.removeViewInLayout(obstacleInfraLayout);
					infraChargeLinearLayout.addView(obstacleInfraLayout);

					if (localControlView.getVisibility() == View.VISIBLE) {
						setupLinearLayoutParams(R.id.calling_anychat_obstacle_infra_relative_layout, surfaceLocalheight, surfaceLocalheight);
						setupLinearLayoutParams(R.id.calling_anychat_charge_relative_layout, surfaceLocalheight, surfaceLocalheight);
					}

					setupLinearLayoutMargin(R.id.calling_anychat_obstacle_infra_relative_layout, 0, 0, 5, 0);
					setupLinearLayoutMargin(R.id.calling_anychat_charge_relative_layout, 0, 0, 5, 0);

					setupFrameLayoutMargin(R.id.alling_anychat_infra_charge_linear_layout, 0, surfaceLocalPaddingTop, surfaceLocalWidth + 20, 0);
					setupFrameLayoutMargin(R.id.calling_anychat_power_charge_layout, 20, surfaceLocalPaddingTop, 0, 0);
				}

				if (isNeedStartChargeAnimation) {
					startSearchChargeAnimation();
				}

				// 隐藏logo部分
				if (isNeedOperLocalCamera) {
					smallLogoView.setVisibility(View.GONE);
				} else {
					smallLogoView.setVisibility(View.VISIBLE);
				}

				setupFrameLayoutMargin(R.id.local_surface, 0, 0, 0, 0);

				if (isLogoViewHidde) {//不显示logoView就显示我的local视频
					logoView.setVisibility(View.GONE);
					localVideoView.setVisibility(View.VISIBLE);
					if (isNeedAllHidden || !isNeedRemoteHidde) {//如果设置了该参数，则不显示本地视频
						setupFrameLayoutParams(R.id.anychat_local_video_layout, 1, 1);
						setupFrameLayoutParams(R.id.local_surface, 1, 1);
					} else {
						setupFrameLayoutParams(R.id.anychat_local_video_layout, surfaceLocalheight, surfaceLocalWidth);
						setupFrameLayoutParams(R.id.local_surface, surfaceLocalheight, surfaceLocalWidth);
					}

				} else {//显示logoView
					setupFrameLayoutParams(R.id.anychat_local_video_layout, 1, 1);
					setupFrameLayoutParams(R.id.local_surface, 1, 1);
					logoView.setVisibility(View.VISIBLE);

				}
				setupFrameLayoutParams(R.id.local_surface, surfaceLocalheight, surfaceLocalWidth);

				Log.d("icelink", "surfaceLocalheight  : " + surfaceLocalheight + ", surfaceLocalWidth : " + surfaceLocalWidth);

				if (localSurface != null) {
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) localSurface.getLayoutParams();
					if (params == null) {
						params = new FrameLayout.LayoutParams(surfaceLocalWidth, surfaceLocalheight);
					}
					if (isNeedOperLocalCamera) {
						params.width = UnitConversion.adjustLayoutSize(PHCallingEasemobActivity.this,surfaceLocalWidth);
						params.height = UnitConversion.adjustLayoutSize(PHCallingEasemobActivity.this,surfaceLocalheight);
					} else {
						params.width = 1;//不操作本地摄像头时设置一个最小值
						params.height = 1;
					}

					localSurface.setLayoutParams(params);//重新设置surface的大小
				}

				setupFrameLayoutMargin(R.id.anychat_local_video_layout, 0, surfaceLocalPaddingTop, 20, 0);

				setupLinearLayoutMargin(R.id.anychat_video_enable_image_view, 0, 5, 0, 5);
				setupLinearLayoutMargin(R.id.anychat_video_disabled_image_view, 0, 5, 0, 5);
				setupLinearLayoutMargin(R.id.anychat_audio_enable_image_view, 0, 5, 0, 5);
				setupLinearLayoutMargin(R.id.anychat_audio_disabled_image_view, 0, 5, 0, 5);

				setupFrameLayoutParams(R.id.anychat_small_logo_layout, surfaceLocalheight, surfaceLocalWidth);

				setupRelativeLayoutParams(R.id.anychat_small_logo_image_view, 128, 128);

				setupFrameLayoutParams(R.id.anychat_local_control_layout, smallControlHeight, surfaceLocalWidth);
				setupFrameLayoutMargin(R.id.anychat_local_control_layout, 0, surfaceLocalheight, 0, 0);

				if (!isNeedRemoteHidde) {
					adjustRemoteView();
					remoteView.setVisibility(View.VISIBLE);
					localVideoView.setVisibility(View.GONE);
				} else {
					remoteView.setVisibility(View.GONE);
					localVideoView.setVisibility(View.VISIBLE);
				}

			}
		});
	}

	/**
	 * 调整对方屏幕界面
	 */
	private void adjustRemoteView() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setupFrameLayoutParams(R.id.anychat_remote_layout, surfaceLocalheight, surfaceLocalWidth);
				setupFrameLayoutMargin(R.id.anychat_remote_layout, 0, surfaceLocalPaddingTop, 20, 0);

                setupRelativeLayoutParams(R.id.anychat_small_image_view, surfaceLocalheight, surfaceLocalWidth);
                setupRelativeLayoutMargin(R.id.anychat_small_image_view, 0, 0, 0, 0);

				setupLinearLayoutMargin(R.id.anychat_small_change_image_view, 0, 5, 0, 5);
				setupLinearLayoutMargin(R.id.anychat_small_close_image_view, 0, 5, 0, 5);

                setupRelativeLayoutParams(R.id.anychat_small_control_layout, smallControlHeight,surfaceLocalWidth);
                setupRelativeLayoutMargin(R.id.anychat_small_control_layout, 0, surfaceLocalheight - smallControlHeight, 0,0);

                setupRelativeLayoutParams(R.id.anychat_small_change_layout, smallControlHeight, surfaceLocalWidth / 2);
                setupRelativeLayoutParams(R.id.anychat_small_close_layout, smallControlHeight, surfaceLocalWidth / 2);
			}
		});

	}

	/**
	 * 调整遥感控制界面方向
	 */
	private void adjustRobotGestureControlViewInterfaceOrientation(final String localOrientation) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				//surface始终在竖屏放置在竖屏状态下，横屏放置在横屏状态下，因此需要矫正surface的宽和高
				int tempHeight;
				int tempWidth;
				if ("1".equals(localOrientation) || "2".equals(localOrientation)) {//本地局部视频转向 0 是正向，1是右向，2是左向
					tempHeight = layoutHeight;
					tempWidth = layoutWidth;
				} else {
					tempHeight = layoutWidth;
					tempWidth = layoutHeight;
				}

				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(tempWidth, tempHeight);
				// 底部遥感控制布局
				if (!isControlHidden) {
					params.height = tempHeight - (topControlLinearLayout.getLayoutParams().height + 20);
					params.topMargin = topControlLinearLayout.getLayoutParams().height;
				} else {
					params.height = tempHeight;
				}
				robotGestureControlView.setLayoutParams(params);
			}
		});
	}


}
