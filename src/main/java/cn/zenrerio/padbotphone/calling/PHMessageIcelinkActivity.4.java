package cn.zenrerio.padbotphone.calling;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import cn.zenrerio.padbotlib.constant.PadBotConstants;
import cn.zenrerio.padbotlib.domain.CallingNotifyVo;
import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.RobotConfigVo;
import cn.zenrerio.padbotlib.domain.RobotVo;
import cn.zenrerio.padbotlib.icelink.IcelinkService;
import cn.zenrerio.padbotlib.icelink.PBIcelinkView;
import cn.zenrerio.padbotlib.oss.OssService;
import cn.zenrerio.padbotlib.service.CallingRequestService;
import cn.zenrerio.padbotlib.util.JsonUtils;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotphone.androidservice.SpeechRecognizeService;
import cn.zenrerio.padbotphone.common.PadBotApplication;
import cn.zenrerio.padbotphone.common.RobotGestureControlView;
import cn.zenrerio.padbotphone.service.RobotNotifySendHandler;
import com.fastaccess.permission.base.callback.OnPermissionCallback;
import com.zenrerio.module.padbot.R;
import java.util.Timer;
import java.util.TimerTask;

import webrtc.App;

public class PHMessageIcelinkActivity extends PHBaseIcelinkActivity
        implements PadBotApplication.IHandleInvalidLoginInterface, PadBotApplication.IHandleCallingHandleInterface,
        PadBotApplication.IHandleRobotNotifyInterface, SpeechRecognizeService.IHandleSpeechRecognizeInterface,
        App.FMIcelinkDataInterface, App.FMIcelinkConferenceInterface, OssService.IOssImageInterFace,
        OnPermissionCallback, PHBaseIcelinkActivity.OnSoftKeyboardStateChangedListener {

    private RobotGestureControlView robotGestureControlView;
    private RelativeLayout icelinkLayout;
    private static PBIcelinkView icelinkView;
    private static RelativeLayout icelinkContainer;
    private static boolean localMediaStarted;

    private RelativeLayout remoteView;
    private RobotVo robotVo;


    int layoutHeight;
    int layoutWidth;
    PadBotConstants.VIDEO_LEVEL remoteVideoLevel = PadBotConstants.VIDEO_LEVEL.VIDEO_LEVEL_FLUENCY;
    PadBotConstants.VIDEO_LEVEL localVideoLevel = PadBotConstants.VIDEO_LEVEL.VIDEO_LEVEL_FLUENCY;
    int surfaceLocalWidth = 0;
    int surfaceLocalheight = 0;
    int surfaceLocalPaddingTop = 20;

    int _roomId;
    int _currentUserID = -1;
    int _dwUserID;
    private CallingNotifyVo callingNotifyVo;

    private RelativeLayout topControlLinearLayout;
    private LinearLayout infraChargeLinearLayout;
    private RelativeLayout robotChargeLayout;
    private RelativeLayout obstacleInfraLayout;

    private App app;


    boolean bOnPaused = false;

    String currentDeviceDirection;
    private String currentUserName;
    private String _otherUsername;
    private boolean isNeedRemoteHidde;


    private Timer autoHangUpTimer;


    private long lastRobotOrderReceiverTime;

    boolean _isRobotConnect;
    boolean _isRobotControl;
    private String infraOrder;
    private Timer speechControlStopTimer;
    private StringBuffer robotOrderExecuteBufferStr;
    private Timer robotOrderExecuteTimer;
    private TimerTask robotOrderExecuteTimerTask;
    private boolean isUseSpeechFunction;

    private boolean isStartVideoChat = false;


    private boolean isSearchChargingAnimationRunning;


    private boolean tempAutoCharge;
    private boolean tempAutoInfra;
    private PadBotConstants.ROBOT_SPEED tempRobotSpeed;
    private PadBotConstants.HEAD_USB_CHARGING tempUsbCharge;

    private int myViewHeightLandscape = 200;
    private int myViewWidthPortrait = 200;
    private int topControlViewHeight = 110;
    private int smallControlHeight = 50;


    private void adjustLocalVideoInterfaceOrientation(String currentDeviceDirection) {
        int layoutWidth;
        int layoutHeight;
        if ("1".equals(currentDeviceDirection) || "2".equals(currentDeviceDirection)) {
            layoutHeight = this.layoutWidth;
            layoutWidth = this.layoutHeight;
        } else {
            layoutHeight = this.layoutHeight;
            layoutWidth = this.layoutWidth;
        }

        Log.d("padbot", "调整本地视频方向  高是 " + layoutWidth + " 宽是 " + layoutHeight);

        if (topControlLinearLayout.getVisibility() != View.VISIBLE) {
            surfaceLocalPaddingTop = 20;
        } else {
            surfaceLocalPaddingTop = 20 + topControlViewHeight;
        }

        if (icelinkView != null && icelinkView.getLocalVideoView() != null) {
            ViewGroup.LayoutParams layoutParams = icelinkView.getLocalVideoView().getLayoutParams();

            icelinkView.getLocalVideoView().getMeasuredWidth();
            icelinkView.getLocalVideoView().getMeasuredHeight();

            if (layoutParams != null) {
                if (layoutParams.width > 1 && layoutParams.height > 1) {
                    this.surfaceLocalWidth = layoutParams.width;
                    this.surfaceLocalheight = layoutParams.height;
                    Log.i("icelink", "本地小窗口大小：" + this.surfaceLocalWidth + "," + this.surfaceLocalheight);
                }
            }
        }
        boolean isValidate = false;

        if (isSearchChargingAnimationRunning) {
            stopSearchChargeAnimation();
            isValidate = true;
        }

        if ("1".equals(currentDeviceDirection) || "2".equals(currentDeviceDirection)) {
            surfaceLocalWidth = myViewWidthPortrait;

            double height = surfaceLocalWidth * (4d / 3d);
            surfaceLocalheight = (int) height;
            infraChargeLinearLayout.setOrientation(LinearLayout.VERTICAL);

            infraChargeLinearLayout.removeViewInLayout(robotChargeLayout);
            infraChargeLinearLayout.addView(robotChargeLayout);

            setupLinearLayoutParams(R.id.calling_anychat_obstacle_infra_relative_layout, surfaceLocalWidth, surfaceLocalWidth);
            setupLinearLayoutParams(R.id.calling_anychat_charge_relative_layout, surfaceLocalWidth, surfaceLocalWidth);
            setupLinearLayoutMargin(R.id.calling_anychat_obstacle_infra_relative_layout, 0, 5, 0, 0);
            setupLinearLayoutMargin(R.id.calling_anychat_charge_relative_layout, 0, 5, 0, 0);

            if (remoteView.getVisibility() == View.VISIBLE) {
                setupFrameLayoutMargin(R.id.alling_anychat_infra_charge_linear_layout, 0, surfaceLocalheight + surfaceLocalPaddingTop, 20, 0);
            } else {
                setupFrameLayoutMargin(R.id.alling_anychat_infra_charge_linear_layout, 0, surfaceLocalPaddingTop, 20, 0);
            }
            setupFrameLayoutMargin(R.id.calling_anychat_power_charge_layout, 20, surfaceLocalPaddingTop, 0, 0);
        } else {
            surfaceLocalheight = myViewHeightLandscape;

            double width = surfaceLocalheight * (4 / 3d);
            surfaceLocalWidth = (int) width;
            infraChargeLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

            infraChargeLinearLayout.removeViewInLayout(obstacleInfraLayout);
            infraChargeLinearLayout.addView(obstacleInfraLayout);

            if (remoteView.getVisibility() == View.VISIBLE) {
                setupLinearLayoutParams(R.id.calling_anychat_obstacle_infra_relative_layout, surfaceLocalheight, surfaceLocalheight);
                setupLinearLayoutParams(R.id.calling_anychat_charge_relative_layout, surfaceLocalheight, surfaceLocalheight);
            }
            setupLinearLayoutMargin(R.id.calling_anychat_obstacle_infra_relative_layout, 0, 0, 5, 0);
            setupLinearLayoutMargin(R.id.calling_anychat_charge_relative_layout, 0, 0, 5, 0);

            if (remoteView.getVisibility() == View.VISIBLE) {
                setupFrameLayoutMargin(R.id.alling_anychat_infra_charge_linear_layout, 0, surfaceLocalPaddingTop, surfaceLocalWidth + 20, 0);
            } else {
                setupFrameLayoutMargin(R.id.alling_anychat_infra_charge_linear_layout, 0, surfaceLocalPaddingTop, 20, 0);
            }
            setupFrameLayoutMargin(R.id.calling_anychat_power_charge_layout, 20, surfaceLocalPaddingTop, 0, 0);
        }

        if (isValidate) {
            startSearchChargeAnimation();
        }

        setupFrameLayoutParams(R.id.local_icelink_layout, 1, 2);
        Log.d("icelink", "surfaceLocalheight  : " + surfaceLocalheight + ", surfaceLocalWidth : " + surfaceLocalWidth);
        if (icelinkView != null && icelinkView.getLocalVideoView() != null) {
            ViewGroup.LayoutParams layoutParams = icelinkView.getLocalVideoView().getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(surfaceLocalWidth, surfaceLocalheight);
            } else {
                layoutParams.width = 1;
                layoutParams.height = 1;
            }
            icelinkView.getLocalVideoView().setLayoutParams(layoutParams);
        }
        if (!isNeedRemoteHidde) {
            adjustRemoteView();
            remoteView.setVisibility(View.VISIBLE);

        } else {
            remoteView.setVisibility(View.GONE);
        }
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
        setupRelativeLayoutParams(R.id.anychat_small_change_layout, smallControlHeight, surfaceLocalWidth / 2);
        setupRelativeLayoutParams(R.id.anychat_small_close_layout, smallControlHeight, surfaceLocalWidth / 2);

    }

    private void adjustRobotGestureControlViewInterfaceOrientation(String currentDeviceDirection) {
        int layoutWidth;
        int layoutHeight;
        if ("1".equals(currentDeviceDirection) || "2".equals(currentDeviceDirection)) {
            layoutHeight = this.layoutWidth;
            layoutWidth = this.layoutHeight;
        } else {
            layoutHeight = this.layoutHeight;
            layoutWidth = this.layoutWidth;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) robotGestureControlView.getLayoutParams();
        params.height = layoutWidth;
        params.width = layoutHeight;
        robotGestureControlView.setLayoutParams(params);
    }

    private void startVideoChat() {


        int level = CallingRequestService.getInstance().loadLocalVieoLevelWithUsername(this, currentUserName, _otherUsername);


        if (level < 0) {
            localVideoLevel = PadBotConstants.VIDEO_LEVEL.VIDEO_LEVEL_FLUENCY;
        } else {
            localVideoLevel = PadBotConstants.VIDEO_LEVEL.values()[level];
        }

        IcelinkService.getInstance().lastSelectedMediaSolution = IcelinkService.getInstance().currentSelectedMediaSolution;
        IcelinkService.getInstance().currentSelectedMediaSolution = IcelinkService.getInstance().loadMediaSolutionByMediaLevel(localVideoLevel);

        adjustLocalVideoInterfaceOrientation(currentDeviceDirection);
        isStartVideoChat = true;

        // 延迟启动;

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

        if (robotVo != null && StringUtils.isNotEmpty(robotVo.getRobotName())) {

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
    }

    private void initRemote() {
        sendNewMessageByIsControl(_isRobotControl, currentDeviceDirection, remoteVideoLevel, infraOrder);
    }


    private void initSpeedLevel() {
        if (robotVo != null) {
            if (DataContainer.getDataContainer().getRobotConfigVo() != null) {
                int robotSpeedLevel = DataContainer.getDataContainer().getRobotConfigVo().getRobotSpeedType();
                if (PadBotConstants.ROBOT_SPEED.ROBOT_SPEED_FASTER.ordinal() == robotSpeedLevel) {
                    RobotNotifySendHandler.getInstance().sendRobotOrder("]");
                } else if (PadBotConstants.ROBOT_SPEED.ROBOT_SPEED_FAST.ordinal() == robotSpeedLevel) {
                    RobotNotifySendHandler.getInstance().sendRobotOrder("W");
                } else if (PadBotConstants.ROBOT_SPEED.ROBOT_SPEED_MID.ordinal() == robotSpeedLevel) {
                    RobotNotifySendHandler.getInstance().sendRobotOrder("E");
                } else {
                    RobotNotifySendHandler.getInstance().sendRobotOrder("D");
                }

            } else {
                RobotNotifySendHandler.getInstance().sendRobotOrder("D");
            }
        }
    }

    private void sendRobotConfig() {
        if (DataContainer.getDataContainer().getRobotConfigVo() != null) {
            RobotConfigVo vo = DataContainer.getDataContainer().getRobotConfigVo();

            tempAutoCharge = vo.getRoboticCharge();
            tempAutoInfra = vo.getAutoInfra();
            tempRobotSpeed = PadBotConstants.ROBOT_SPEED.values()[vo.getRobotSpeedType()];
            tempUsbCharge = PadBotConstants.HEAD_USB_CHARGING.values()[vo.getUsbChargingType()];
            String json = JsonUtils.objectToJson(vo);
            if (StringUtils.isNotEmpty(json)) {
                sendNewMessageByKey("rct", json);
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
            if( robotOrderExecuteTimerTask==null ) {
                robotOrderExecuteTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        executeRobotOrder();
                    }
                };
                if ( robotOrderExecuteTimer==null ) {
                    robotOrderExecuteTimer = new Timer();
                    robotOrderExecuteTimer.schedule(robotOrderExecuteTimerTask, 0, 50);
                } else {
                    robotOrderExecuteTimer.schedule(robotOrderExecuteTimerTask, 0, 50);
                }
            }
        }

        if (isUseSpeechFunction) {
            speechControlStopTimer = new Timer();
        }
        new LoadPublicRobotMaxDuringAsyncTask(currentUserName).executeTask();
    }

    private void executeRobotOrder() {


        if( robotVo!=null ) {

            long curTime = System.currentTimeMillis();
            int temp = (int) (curTime- lastRobotOrderReceiverTime) / 3000;

            if ( lastRobotOrderReceiverTime>0 && temp==3) {

                lastRobotOrderReceiverTime = 0;

                Log.i("CallingAnyChat", "sendOrderToRobot:" + temp);
                RobotNotifySendHandler.getInstance().sendRobotOrder("0");
            } else {
                if (robotOrderExecuteBufferStr != null && StringUtils.isNotEmpty(robotOrderExecuteBufferStr.toString())) {
                    Log.i("CallingAnyChat", "sendOrderToRobot:" + robotOrderExecuteBufferStr.toString());
                    RobotNotifySendHandler.getInstance().sendRobotOrder(robotOrderExecuteBufferStr.toString());
                    robotOrderExecuteBufferStr.delete(0, robotOrderExecuteBufferStr.length());
                }

            }
        }
    }

    @Override
    protected void onStop() {
        if (speechControlStopTimer != null) {
            speechControlStopTimer.cancel();
            speechControlStopTimer = null;
        }

        if (autoHangUpTimer != null) {
            autoHangUpTimer.cancel();
            autoHangUpTimer = null;
        }

        if (isUseSpeechFunction) {
            unbindService(conn);
        }

        RobotNotifySendHandler.getInstance().sendRobotOrder("0");
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        padbotApp.setHandleRobotNotifyInterface(this);
        padbotApp.setHandleCallingHandleInterface(this);

        Intent intent = getIntent();
        callingNotifyVo = intent.getParcelableExtra("callingRequest");
        _currentUserID = intent.getIntExtra("currentUserId", -1);
        _dwUserID = intent.getIntExtra("dwUserId", 0);
        _roomId = intent.getIntExtra("roomId", 0);

        startVideoChat();

        // onPause里移除通话界面，onResume里重新添加
        if (icelinkLayout != null && icelinkContainer != null) {
            icelinkLayout.addView(icelinkContainer);
        }

        if (localMediaStarted) {
            app.resumeLocalVideo();
        }

        if (robotVo != null) {
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    RobotNotifySendHandler.getInstance().sendRobotOrder(":");
                }
            }, 150);

            if (robotVo.getRobotVersion() > 1001) {
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        RobotNotifySendHandler.getInstance().sendRobotOrder("?");
                    }
                }, 300);
            }

            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    RobotNotifySendHandler.getInstance().sendRobotOrder("&");
                }
            }, 450);
        }
    }

    @Override
    protected void onPause() {
        bOnPaused = true;
        if (localMediaStarted) {
            app.pauseLocalVideo();
        }
        if (icelinkContainer != null) {
            icelinkLayout.removeView(icelinkContainer);
        }
        super.onPause();
    }
}
