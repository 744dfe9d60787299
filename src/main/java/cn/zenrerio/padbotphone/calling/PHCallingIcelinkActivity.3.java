package cn.zenrerio.padbotphone.calling;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import cn.zenrerio.padbotlib.common.UnitConversion;
import cn.zenrerio.padbotlib.constant.PadBotConstants;
import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.RobotConfigVo;
import cn.zenrerio.padbotlib.domain.RobotVo;
import cn.zenrerio.padbotlib.icelink.IcelinkService;
import cn.zenrerio.padbotlib.icelink.PBIcelinkView;
import cn.zenrerio.padbotlib.orientation.IOrientationActivity;
import cn.zenrerio.padbotlib.oss.OssService;
import cn.zenrerio.padbotlib.service.CallingRequestService;
import cn.zenrerio.padbotlib.util.JsonUtils;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotphone.androidservice.SpeechRecognizeService;
import cn.zenrerio.padbotphone.common.PHActivity;
import cn.zenrerio.padbotphone.common.PadBotApplication;
import cn.zenrerio.padbotphone.common.RobotGestureControlView;
import cn.zenrerio.padbotphone.service.RobotNotifySendHandler;
import com.fastaccess.permission.base.callback.OnPermissionCallback;
import com.zenrerio.module.padbot.R;
import java.util.Timer;
import java.util.TimerTask;

import webrtc.App;

/**
 * 控制界面
 */
public class PHCallingIcelinkActivity extends PHActivity implements IOrientationActivity,
        PadBotApplication.IHandleInvalidLoginInterface, PadBotApplication.IHandleCallingHandleInterface,
        PadBotApplication.IHandleRobotNotifyInterface, SpeechRecognizeService.IHandleSpeechRecognizeInterface,
        App.FMIcelinkDataInterface, App.FMIcelinkConferenceInterface, OssService.IOssImageInterFace,
        OnPermissionCallback {


    /***
     * 机器人执行命令缓存Timer
     */
    private Timer robotOrderExecuteTimer;
    /***
     * 机器人执行命令缓存TimerTask
     */
    private TimerTask robotOrderExecuteTimerTask;
    /***
     * 机器人执行命令缓存字符串buffer
     */
    private StringBuffer robotOrderExecuteBufferStr;

    private boolean isNeedRemoteHidde;
    private boolean isNeedAllHidden;

    private boolean isNeedOperLocalCamera;

    private boolean isLogoViewHidde;
    boolean isControlHidden;
    private String infraOrder;

    private boolean tempAutoCharge;
    private boolean tempAutoInfra;
    private PadBotConstants.ROBOT_SPEED tempRobotSpeed;
    private PadBotConstants.HEAD_USB_CHARGING tempUsbCharge;

    private boolean isSearchChargingAnimationRunning;
    private boolean isUseSpeechFunction;
    private Timer speechControlStopTimer;

    String currentDeviceDirection;
    String remoteDeviceDirection;
    private String currentUserName;
    private RobotVo robotVo;
    private static PBIcelinkView icelinkView;
    private FrameLayout localVideoView;
    private RelativeLayout logoView;
    private RelativeLayout smallLogoView;
    private RelativeLayout remoteView;
    private RelativeLayout topControlLinearLayout;
    private LinearLayout infraChargeLinearLayout;
    private LinearLayout localControlView;
    private RelativeLayout obstacleInfraLayout;
    private RelativeLayout robotChargeLayout;
    private RobotGestureControlView robotGestureControlView;

    int _remoteSolutionWidth;
    int _remoteSolutionHeight;
    int layoutWidth;
    int layoutHeight;

    PadBotConstants.VIDEO_LEVEL remoteVideoLevel = PadBotConstants.VIDEO_LEVEL.VIDEO_LEVEL_FLUENCY;
    PadBotConstants.VIDEO_LEVEL localVideoLevel = PadBotConstants.VIDEO_LEVEL.VIDEO_LEVEL_FLUENCY;
    int surfaceLocalWidth = 0;
    int surfaceLocalheight = 0;
    int surfaceLocalPaddingTop = 20;
    boolean bOnPaused = false;
    private boolean isStartVideoChat = false;

    private int myViewHeightLandscape = 200;
    private int myViewWidthPortrait = 200;
    private int topControlViewHeight = 110;
    private int smallControlHeight = 50;

    boolean _isRobotConnect;
    private String _otherUsername;
    boolean _isRobotControl;


    private void adjustLocalVideoInterfaceOrientation(String currentDeviceDirection) {

        int realLayoutHeight;
        int realLayoutWidth;
        if ("1".equals(currentDeviceDirection) || "2".equals(currentDeviceDirection)) {
            realLayoutHeight = this.layoutHeight;
            realLayoutWidth = this.layoutWidth;
        } else {
            realLayoutHeight = this.layoutWidth;
            realLayoutWidth = this.layoutHeight;
        }

        Log.d("padbot", "调整本地视频方向  高是 " + realLayoutHeight + " 宽是 " + realLayoutWidth);

        if (topControlLinearLayout.getVisibility() != View.VISIBLE) {
            surfaceLocalPaddingTop = 20;
        } else {
            surfaceLocalPaddingTop = topControlViewHeight + 20;
        }

        if (icelinkView != null && icelinkView.getLocalVideoView() != null) {

            ViewGroup.LayoutParams svlp = icelinkView.getLocalVideoView().getLayoutParams();
            icelinkView.getLocalVideoView().getMeasuredWidth();
            icelinkView.getLocalVideoView().getMeasuredHeight();
            if (svlp != null) {
                if (svlp.width > 1 && svlp.height > 1) {
                    surfaceLocalWidth = svlp.width;
                    surfaceLocalheight = svlp.height;
                    Log.i("icelink", "本地小窗口大小：" + surfaceLocalWidth + "," + surfaceLocalheight);
                }
            }
        }

        // 调整布局期间暂停寻找充电动画，结束后重新启动
        boolean flag = false;
        if (isSearchChargingAnimationRunning) {
            stopSearchChargeAnimation();
            flag = true;
        }

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 待充电控件的大小根据显示控件的高度确定
            surfaceLocalWidth = myViewWidthPortrait;
            surfaceLocalheight = (int) (((double) surfaceLocalWidth) * 1.3333333333333333);
            infraChargeLinearLayout.setOrientation(LinearLayout.VERTICAL);
            infraChargeLinearLayout.removeViewInLayout(robotChargeLayout);
            infraChargeLinearLayout.addView(robotChargeLayout);

            setupLinearLayoutParams(R.id.calling_anychat_obstacle_infra_relative_layout, surfaceLocalWidth,
                    surfaceLocalWidth);
            setupLinearLayoutParams(R.id.calling_anychat_charge_relative_layout, surfaceLocalWidth, surfaceLocalWidth);
            setupLinearLayoutMargin(R.id.calling_anychat_obstacle_infra_relative_layout, 0, 5, 0, 0);
            setupLinearLayoutMargin(R.id.calling_anychat_charge_relative_layout, 0, 5, 0, 0);

            // 设置用电和硬件开关按钮控件距离上方和右方的边距
            setupFrameLayoutMargin(R.id.alling_anychat_infra_charge_linear_layout, 0,
                    this.surfaceLocalPaddingTop + surfaceLocalheight, 20, 0);
            setupFrameLayoutMargin(R.id.calling_anychat_power_charge_layout, 20, this.surfaceLocalPaddingTop, 0, 0);
        } else {
            // 待充电控件的大小根据显示控件的宽度确定
            surfaceLocalheight = myViewHeightLandscape;
            surfaceLocalWidth = (int) (((double) surfaceLocalheight) * 1.3333333333333333);
            infraChargeLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            infraChargeLinearLayout.removeViewInLayout(obstacleInfraLayout);
            infraChargeLinearLayout.addView(obstacleInfraLayout);

            if (localControlView.getVisibility() == View.VISIBLE) {
                setupLinearLayoutParams(R.id.calling_anychat_obstacle_infra_relative_layout, surfaceLocalheight,
                        surfaceLocalheight);
                setupLinearLayoutParams(R.id.calling_anychat_charge_relative_layout, surfaceLocalheight,
                        surfaceLocalheight);
            }
            setupLinearLayoutMargin(R.id.calling_anychat_obstacle_infra_relative_layout, 0, 0, 5, 0);
            setupLinearLayoutMargin(R.id.calling_anychat_charge_relative_layout, 0, 0, 5, 0);

            // 设置用电和硬件开关按钮控件距离上方和右方的边距
            setupFrameLayoutMargin(R.id.alling_anychat_infra_charge_linear_layout, 0, this.surfaceLocalPaddingTop,
                    surfaceLocalWidth + 20, 0);
            setupFrameLayoutMargin(R.id.calling_anychat_power_charge_layout, 20, this.surfaceLocalPaddingTop, 0, 0);
        }
        if (flag) {
            startSearchChargeAnimation();
        }

        if (isNeedOperLocalCamera) {
            smallLogoView.setVisibility(View.GONE);
        } else {
            smallLogoView.setVisibility(View.VISIBLE);
        }
        setupFrameLayoutMargin(R.id.local_icelink_layout, 0, 0, 0, 0);
        if (isLogoViewHidde) {
            logoView.setVisibility(View.GONE);
            localVideoView.setVisibility(View.VISIBLE);
            if (isNeedAllHidden || !isNeedRemoteHidde) {
                setupFrameLayoutParams(R.id.anychat_local_video_layout, 1, 1);
                setupFrameLayoutParams(R.id.local_icelink_layout, 1, 1);
            } else {
                setupFrameLayoutParams(R.id.local_icelink_layout, surfaceLocalheight, surfaceLocalWidth);
                setupFrameLayoutParams(R.id.anychat_local_video_layout, surfaceLocalheight, surfaceLocalWidth);
            }
        } else {
            setupFrameLayoutParams(R.id.anychat_local_video_layout, 1, 1);
            setupFrameLayoutParams(R.id.local_icelink_layout, 1, 1);
            logoView.setVisibility(View.VISIBLE);
        }

        Log.d("icelink", "surfaceLocalheight  : " + surfaceLocalheight + ", surfaceLocalWidth : " + surfaceLocalWidth);

        if (icelinkView != null && icelinkView.getLocalVideoView() != null) {

            ViewGroup.LayoutParams svlp = icelinkView.getLocalVideoView().getLayoutParams();
            if (svlp == null) {
                svlp = new ViewGroup.LayoutParams(surfaceLocalWidth, surfaceLocalheight);

            }
            if (isNeedOperLocalCamera) {
                svlp.width = UnitConversion.adjustLayoutSize(this, surfaceLocalWidth);
                svlp.height = UnitConversion.adjustLayoutSize(this, surfaceLocalheight);
            } else {
                svlp.width = 1;
                svlp.height = 1;
            }
            icelinkView.getLocalVideoView().setLayoutParams(svlp);
        }

        setupFrameLayoutMargin(R.id.anychat_local_video_layout, 0, surfaceLocalPaddingTop, 20, 0);
        setupFrameLayoutParams(R.id.anychat_small_logo_layout, surfaceLocalheight, surfaceLocalWidth);
        setupRelativeLayoutParams(R.id.anychat_small_logo_image_view, 128, 128);
        setupFrameLayoutParams(R.id.anychat_local_control_layout, smallControlHeight, surfaceLocalWidth);
        setupFrameLayoutMargin(R.id.anychat_local_control_layout, 0, surfaceLocalheight, 0, 0);
        setupLinearLayoutMargin(R.id.anychat_video_enable_image_view, 0, 5, 0, 5);// 控制视频重连
        setupLinearLayoutMargin(R.id.anychat_video_disabled_image_view, 0, 5, 0, 5);// 断开视频
        setupLinearLayoutMargin(R.id.anychat_audio_enable_image_view, 0, 5, 0, 5);// 控制声音重连
        setupLinearLayoutMargin(R.id.anychat_audio_disabled_image_view, 0, 5, 0, 5);// 断开声音
        if (!isNeedRemoteHidde) {
            adjustRemoteView();
            remoteView.setVisibility(View.VISIBLE);
        } else {
            remoteView.setVisibility(View.GONE);
        }

        Log.d("suface", "surfaceLocalWidth : " + surfaceLocalWidth + " ,surfaceLocalheight :" + surfaceLocalheight);
    }

    private void adjustRemoteView() {
        setupFrameLayoutParams(R.id.anychat_remote_layout, surfaceLocalheight, surfaceLocalWidth);
        setupFrameLayoutMargin(R.id.anychat_remote_layout, 0, surfaceLocalPaddingTop, 20, 0);

        setupRelativeLayoutParams(R.id.anychat_small_image_view, surfaceLocalheight, surfaceLocalWidth);
        setupRelativeLayoutMargin(R.id.anychat_small_image_view, 0, 0, 0, 0);

        setupLinearLayoutMargin(R.id.anychat_small_change_image_view, 0, 5, 0, 5);
        setupLinearLayoutMargin(R.id.anychat_small_close_image_view, 0, 5, 0, 5);

        setupRelativeLayoutParams(R.id.anychat_small_control_layout, smallControlHeight, surfaceLocalWidth);
        setupRelativeLayoutMargin(R.id.anychat_small_control_layout, 0, surfaceLocalheight - smallControlHeight, 0, 0);
        // 设置小视图中改变摄像头和关闭ICE连接的按钮的大小
        setupRelativeLayoutParams(R.id.anychat_small_change_layout, smallControlHeight, surfaceLocalWidth / 2);
        setupRelativeLayoutParams(R.id.anychat_small_close_layout, smallControlHeight, surfaceLocalWidth / 2);
    }

    private void adjustRemoteVideoInterfaceOrientation(String currentDeviceDirection, String remoteDeviceDirection,
                                                       int _remoteSolutionWidth, int _remoteSolutionHeight) {

        int realLayoutHeight;
        int realLayoutWidth;
        if ("1".equals(currentDeviceDirection) || "2".equals(currentDeviceDirection)) {
            realLayoutHeight = this.layoutHeight;
            realLayoutWidth = this.layoutWidth;
        } else {
            realLayoutHeight = this.layoutWidth;
            realLayoutWidth = this.layoutHeight;
        }
        Log.e("padbot", "adjustRemoteVideoInterfaceOrientation  realLayoutHeight is " + realLayoutHeight
                + "  realLayoutWidth is " + realLayoutWidth);
        int remoteDisplayHeight;
        int remoteDisplayWidth;
        if ("3".equals(remoteDeviceDirection) || "4".equals(remoteDeviceDirection)) {
            if ("3".equals(currentDeviceDirection) || "4".equals(currentDeviceDirection)) {
                remoteDisplayWidth = this.layoutHeight;
                remoteDisplayHeight = this.layoutWidth;
            } else {
                remoteDisplayWidth = this.layoutWidth;
                remoteDisplayHeight = (int) (remoteDisplayWidth * 3.0 / 4.0);
            }
        } else if ("3".equals(currentDeviceDirection) || "4".equals(currentDeviceDirection)) {
            remoteDisplayHeight = this.layoutWidth;
            remoteDisplayWidth = (int) (remoteDisplayHeight * 3.0 / 4.0);
        } else {
            remoteDisplayWidth = this.layoutWidth;
            remoteDisplayHeight = this.layoutHeight;
        }

        FrameLayout.LayoutParams remoteVideoViewLayoutParams;
        if (isLogoViewHidde) {
            remoteVideoViewLayoutParams = new FrameLayout.LayoutParams(remoteDisplayWidth, remoteDisplayHeight);
        } else {
            remoteVideoViewLayoutParams = new FrameLayout.LayoutParams(1, 1);
        }
        // 设置显示居中
        remoteVideoViewLayoutParams.leftMargin = (realLayoutWidth - remoteVideoViewLayoutParams.width) / 2;
        remoteVideoViewLayoutParams.topMargin = (realLayoutHeight - remoteVideoViewLayoutParams.height) / 2;
    }

    private void adjustRobotGestureControlViewInterfaceOrientation(String currentDeviceDirection) {

        int realLayoutHeight;
        int realLayoutWidth;
        if ("1".equals(currentDeviceDirection) || "2".equals(currentDeviceDirection)) {
            realLayoutHeight = this.layoutHeight;
            realLayoutWidth = this.layoutWidth;
        } else {
            realLayoutHeight = this.layoutWidth;
            realLayoutWidth = this.layoutHeight;
        }
        FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(realLayoutWidth, realLayoutHeight);
        if (!isControlHidden) {
            layoutparams.height = realLayoutHeight - (topControlLinearLayout.getLayoutParams().height + 20);
            layoutparams.topMargin = topControlLinearLayout.getLayoutParams().height;
        } else {
            layoutparams.height = realLayoutHeight;
        }

        robotGestureControlView.setLayoutParams(layoutparams);
    }

    private void InitialLayout() {
        setupFrameLayoutParams(R.id.icelink_container_layout, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * 开始视频聊天
     */
    private void startVideoChat() {
        // 初始化配置本地视频
        int readLocalVieoLevel = CallingRequestService.getInstance().loadLocalVieoLevelWithUsername(this,
                currentUserName, _otherUsername);

        if (readLocalVieoLevel < 0) {
            localVideoLevel = PadBotConstants.VIDEO_LEVEL.VIDEO_LEVEL_FLUENCY;
        } else {
            localVideoLevel = PadBotConstants.VIDEO_LEVEL.values()[readLocalVieoLevel];
        }
        IcelinkService.getInstance().lastSelectedMediaSolution =  IcelinkService.getInstance().currentSelectedMediaSolution;
        IcelinkService.getInstance().currentSelectedMediaSolution =  IcelinkService.getInstance().loadMediaSolutionByMediaLevel(localVideoLevel);
        // 调整界面显示
        adjustLocalVideoInterfaceOrientation(currentDeviceDirection);
        adjustRemoteVideoInterfaceOrientation(currentDeviceDirection, remoteDeviceDirection, _remoteSolutionWidth,
                _remoteSolutionHeight);
        isStartVideoChat = true;
        // 初始化配置机器人
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initSpeedLevel();
            }
        }, 1500);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initRemote();
            }
        }, 500);
        if (robotVo == null || !StringUtils.isNotEmpty(robotVo.getRobotName())) {
            return;
        }

        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                sendRobotConfig();
            }
        }, 2000);
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                sendRobotConfig();
            }
        }, 4000);
    }

    private void initRemote() {
        sendNewMessageByIsControl(_isRobotControl, currentDeviceDirection, remoteVideoLevel, infraOrder);
    }

    /**
     * 初始化速度等级
     */
    private void initSpeedLevel() {
        if (robotVo == null) {
            return;
        }
        if (DataContainer.getDataContainer().getRobotConfigVo() != null) {
            int robotSpeed = DataContainer.getDataContainer().getRobotConfigVo().getRobotSpeedType();
            // 发送速度
            if (PadBotConstants.ROBOT_SPEED.ROBOT_SPEED_FASTER.ordinal() == robotSpeed) {
                RobotNotifySendHandler.getInstance().sendRobotOrder("]");
            } else {
                if (PadBotConstants.ROBOT_SPEED.ROBOT_SPEED_FAST.ordinal() == robotSpeed) {
                    RobotNotifySendHandler.getInstance().sendRobotOrder("W");
                } else {
                    if (PadBotConstants.ROBOT_SPEED.ROBOT_SPEED_MID.ordinal() == robotSpeed) {
                        RobotNotifySendHandler.getInstance().sendRobotOrder("E");
                    } else {
                        RobotNotifySendHandler.getInstance().sendRobotOrder("D");
                    }
                }
            }

        } else {
            RobotNotifySendHandler.getInstance().sendRobotOrder("D");
        }

    }


    private void sendRobotConfig() {
        if (DataContainer.getDataContainer().getRobotConfigVo() != null) {
            RobotConfigVo config = DataContainer.getDataContainer().getRobotConfigVo();
            tempAutoCharge = config.getRoboticCharge();
            tempAutoInfra = config.getAutoInfra();
            tempRobotSpeed = PadBotConstants.ROBOT_SPEED.values()[config.getRobotSpeedType()];
            tempUsbCharge = PadBotConstants.HEAD_USB_CHARGING.values()[config.getUsbChargingType()];
            String content = JsonUtils.objectToJson(config);

            if (StringUtils.isNotEmpty(content)) {
                sendNewMessageByKey("rct", content);
            }
        }
    }



    @Override
    protected void onRestart() {
        super.onRestart();
        bOnPaused = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (_isRobotConnect) {
            robotOrderExecuteBufferStr = new StringBuffer("");
            if (robotOrderExecuteTimerTask != null) {
                robotOrderExecuteTimerTask.cancel();
                robotOrderExecuteTimerTask = null;
            }
            if (robotOrderExecuteTimerTask == null) {
                robotOrderExecuteTimerTask = new TimerTask() {
                    public void run() {
                        executeRobotOrder();
                    }
                };
                if (robotOrderExecuteTimer == null) {
                    robotOrderExecuteTimer = new Timer();
                    robotOrderExecuteTimer.schedule(robotOrderExecuteTimerTask, 0, 50);
                } else {
                    robotOrderExecuteTimer.schedule(robotOrderExecuteTimerTask, 0, 50);
                }
            }
        }
        if(isUseSpeechFunction){
            speechControlStopTimer = new Timer();
        }
        new LoadPublicRobotMaxDuringAsyncTask(currentUserName).executeTask();
    }
}
