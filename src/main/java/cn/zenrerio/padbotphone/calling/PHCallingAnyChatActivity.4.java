package cn.zenrerio.padbotphone.calling;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.zenrerio.padbotlib.anychat.AnychatService;
import cn.zenrerio.padbotlib.domain.RobotVo;
import cn.zenrerio.padbotlib.orientation.IOrientationActivity;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotphone.androidservice.SpeechRecognizeService;
import cn.zenrerio.padbotphone.common.PHActivity;
import cn.zenrerio.padbotphone.common.PadBotApplication;
import cn.zenrerio.padbotphone.common.RobotGestureControlView;

import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.bairuitech.anychat.AnyChatStateChgEvent;
import com.bairuitech.anychat.AnyChatTextMsgEvent;
import com.bairuitech.anychat.AnyChatTransDataEvent;
import com.zenrerio.module.padbot.R;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频聊天界面
 */
public class PHCallingAnyChatActivity extends PHActivity implements AnyChatBaseEvent, AnyChatTextMsgEvent, AnyChatTransDataEvent, AnyChatStateChgEvent,
        IOrientationActivity, PadBotApplication.IHandleCallingHandleInterface, PadBotApplication.IHandleRobotNotifyInterface,
        SpeechRecognizeService.IHandleSpeechRecognizeInterface {

    private SurfaceView myView;// 本地视频窗口
    private SurfaceView otherView;// 远程视频窗口
    int surfaceLocalWidth = 0;
    int surfaceLocalheight = 0;
    int surfaceLocalPaddingTop = 20;//本地小窗口的高度padding Top
    int _currentUserID = -1;
    int _dwUserID;
    int videoIndex = 0;
    String _currentDeviceType;
    String _remoteDeviceType;
    int _remoteSolutionWidth;
    int _remoteSolutionHeight;
    boolean isControlHidden;    // 控制界面是否隐藏
    int layoutWidth;
    int layoutHeight;
    String currentDeviceDirection;
    String remoteDeviceDirection;
    private boolean bVideoAreaLoaded = false;    // 视频界面是否已经初始化
    private boolean isStartVideoChat = false; // 是否已经开始视频通话
    private AnyChatCoreSDK anychat;
    private LinearLayout infraChargeLinearLayout;
    private RelativeLayout topControlLinearLayout;
    private RobotGestureControlView robotGestureControlView;
    private RelativeLayout robotChargeLayout,obstacleInfraLayout;//红外框，电量显示框,
    private RobotVo robotVo;
    private ImageView showPointImageView;
    private boolean isSearchChargingAnimationRunning;    // 寻找充电桩图标在闪烁
	private int myViewHeightLandscape = 180;
	private int myViewWidthPortrait = 180;
	private int topControlViewHeight = 110;
	private int robotChargeLayoutHeight = 180;
    /* 调整本地视频界面方向
     *
     */
    private void adjustLocalVideoInterfaceOrientation(String currentDeviceDirection) {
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
            if (isSearchChargingAnimationRunning) {
                isRobotSearchCharging = true;
                stopSearchChargeAnimation(); // 停止寻找充电桩动画
            }
            /* 将红外框和电量框竖排 */
            infraChargeLinearLayout.setOrientation(LinearLayout.VERTICAL);
            infraChargeLinearLayout.removeViewInLayout(robotChargeLayout);
            infraChargeLinearLayout.addView(robotChargeLayout);
            setupLinearLayoutParams(R.id.calling_anychat_obstacle_infra_relative_layout,robotChargeLayoutHeight,myViewWidthPortrait);
            setupLinearLayoutParams(R.id.calling_anychat_charge_relative_layout,robotChargeLayoutHeight,myViewWidthPortrait);
            
            setupLinearLayoutMargin(R.id.calling_anychat_obstacle_infra_relative_layout, 0, 20, 0, 0);
            setupLinearLayoutMargin(R.id.calling_anychat_charge_relative_layout, 0, 20, 0, 0);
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
            setupFrameLayoutParams(R.id.surface_local, 1, 1);
        } else {
            setupFrameLayoutParams(R.id.surface_local, surfaceLocalheight, surfaceLocalWidth);
        }
        setupFrameLayoutMargin(R.id.surface_local, 0, surfaceLocalPaddingTop, 20, 0);
    }

    /* 调整远程视频界面方向
     *
     */
    private void adjustRemoteVideoInterfaceOrientation(String currentDeviceDirection, String otherDeviceDirection, int videoWidth, int videoHeight) {
        // 动态计算一份用来处理远程数据变更的角度信息
        int rotationIncrement = AnychatService.getInstance().buildRotationWithCurrentDeviceType(_currentDeviceType, _remoteDeviceType, currentDeviceDirection, otherDeviceDirection, videoWidth, videoHeight);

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
        myView = (SurfaceView) findViewById(R.id.surface_local);
        myView.setZOrderOnTop(true); // 置顶本地视频图像
        otherView = (SurfaceView) findViewById(R.id.surface_remote);
        setupFrameLayoutParams(R.id.surface_remote, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // 本地SurfaceView设置Camera
        if (AnyChatCoreSDK.GetSDKOptionInt(95) == 3) {
            myView.getHolder().addCallback(AnyChatCoreSDK.mCameraHelper);
        }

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

        if (AnyChatCoreSDK.GetSDKOptionInt(83) == 5) { // 使用外部绘制方式时
            videoIndex = anychat.mVideoHelper.bindVideo(otherView.getHolder());
            anychat.mVideoHelper.SetVideoUser(videoIndex, _dwUserID);
        }

        // 打开本地摄像头和麦克风
        anychat.UserCameraControl(_currentUserID, 1);
        anychat.UserSpeakControl(_currentUserID, 1);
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
}
