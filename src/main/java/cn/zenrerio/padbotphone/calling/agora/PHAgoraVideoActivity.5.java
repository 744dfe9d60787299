package cn.zenrerio.padbotphone.calling.agora;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import cn.zenrerio.padbotlib.constant.PadBotConstants;
import cn.zenrerio.padbotlib.domain.CallingNotifyVo;
import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.RobotConfigVo;
import cn.zenrerio.padbotlib.domain.RobotVo;
import cn.zenrerio.padbotlib.orientation.IOrientationActivity;
import cn.zenrerio.padbotlib.orientation.OrientationSensorListener;
import cn.zenrerio.padbotlib.oss.OssService;
import cn.zenrerio.padbotlib.service.CallingRequestService;
import cn.zenrerio.padbotlib.service.call.agora.RtcCallManager;
import cn.zenrerio.padbotlib.talkingdata.TalkingDataService;
import cn.zenrerio.padbotlib.util.JsonUtils;
import cn.zenrerio.padbotlib.util.LogUtil;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotlib.util.ToastUtils;
import cn.zenrerio.padbotphone.androidservice.SpeechRecognizeService;
import cn.zenrerio.padbotphone.common.PadBotApplication;
import cn.zenrerio.padbotphone.common.RobotGestureControlView;
import cn.zenrerio.padbotphone.constant.PadBotPhoneConstants;
import cn.zenrerio.padbotphone.service.RobotNotifySendHandler;

import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.fastaccess.permission.base.callback.OnPermissionCallback;
import com.zenrerio.module.padbot.R;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class PHAgoraVideoActivity extends PHBaseCallActivity implements IOrientationActivity, PadBotApplication.IHandleInvalidLoginInterface, PadBotApplication.IHandleCallingHandleInterface, PadBotApplication.IHandleRobotNotifyInterface, SpeechRecognizeService.IHandleSpeechRecognizeInterface, OssService.IOssImageInterFace, OnPermissionCallback {

    private RobotVo robotVo;
    private CallingNotifyVo callingNotifyVo;

    //消息通知执行机器人指令超时定时器
    private Timer robotOrderExecuteTimer;
    //消息通知执行机器人指令超时定时器任务
    private TimerTask robotOrderExecuteTimerTask;
    //消息通知执行机器人指令存储
    private StringBuffer robotOrderExecuteBufferStr;
    //消息通知执行机器人心跳定时器
    private Timer robotHeartBeatTimer;
    //消息通知执行机器人心跳定时器任务
    private TimerTask robotHeartBeatTask;
    //封装控制界面
    private RobotGestureControlView robotGestureControlView;

    //方向传感器
    private SensorManager sm;
    private Sensor sensor;
    private OrientationSensorListener listener;

    //本地视频界面方向
    String currentDeviceDirection;
    //当前登陆用户名
    private String currentUserName;
    //机器人是否已连接
    boolean _isRobotConnect;
    //是否由本端断开
    boolean _isSelfDisconnect;
    //隐藏控制栏
    boolean isControlHidden;
    //正在视频聊天数据通讯标识
    private boolean isInCalling;
    //对方用户名
    private String _otherUsername;
    //开启语音控制
    private boolean isUseSpeechFunction;
    //布局宽高
    int layoutWidth;
    int layoutHeight;

    //是否在被控制
    boolean _isRobotControl;

    //上次接收机器人指令时间
    private long lastRobotOrderReceiverTime;

    PadBotConstants.VIDEO_LEVEL remoteVideoLevel = PadBotConstants.VIDEO_LEVEL.VIDEO_LEVEL_FLUENCY;

    PadBotConstants.VIDEO_LEVEL localVideoLevel = PadBotConstants.VIDEO_LEVEL.VIDEO_LEVEL_FLUENCY;

    private ImageView audioEnableImageView;

    private boolean tempAutoCharge;
    private boolean tempAutoInfra;
    private PadBotConstants.ROBOT_SPEED tempRobotSpeed;
    private PadBotConstants.HEAD_USB_CHARGING tempUsbCharge;

    private String infraOrder;
    private RelativeLayout topControlLinearLayout;
    private Timer autoHangUpTimer;
    private ProgressDialog mProgressDialog;
    private Timer speechControlStopTimer;
    private Bitmap headPhoto;
    private Bitmap smallHeadPhoto;
    private Timer robotInfraTimer;
    private TimerTask robotInfraTimerTask;
    private Timer timer;
    private Timer sendMessageTimer;
    private Timer surfaceCartoonTimer;
    private Timer wifiMessageTimer;
    private Timer wifiImageTimer;
    private String tempImagePath;
    private long startTimeMillis;
    boolean bOnPaused = false;
    boolean isFinish = false;
    private boolean isStartVideoChat = false;

    //调整远端机器人界面方向
    private void adjustRobotGestureControlViewInterfaceOrientation(String localOrientation) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int height;
                int width;
                if ("1".equals(localOrientation) || "2".equals(localOrientation)) {
                    width = layoutWidth;
                    height = layoutHeight;
                } else {
                    width = layoutHeight;
                    height = layoutWidth;
                }
                FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(width, height);
                if (!isControlHidden) {
                    flp.height = height - (topControlLinearLayout.getLayoutParams().height + 20);
                    flp.topMargin = topControlLinearLayout.getLayoutParams().height;
                } else {
                    flp.height = height;
                }
                robotGestureControlView.setLayoutParams(flp);
            }
        });
    }

    /**
     * 启动视频会话
     */
    private void startVideoChat() {
        int localVieoLevelWithUsername = CallingRequestService.getInstance().loadLocalVieoLevelWithUsername(this, currentUserName, _otherUsername);
        if (localVieoLevelWithUsername < 0) {
            localVideoLevel = PadBotConstants.VIDEO_LEVEL.VIDEO_LEVEL_FLUENCY;
        } else {
            localVideoLevel = PadBotConstants.VIDEO_LEVEL.values()[localVieoLevelWithUsername];
        }
        //初始化本地视频界面
        adjustLocalVideoInterfaceOrientation(currentDeviceDirection);
        isStartVideoChat = true;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initSpeedLevel();
            }
        }, 1500);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //初始化远端界面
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

    /**
     * 初始化远端界面
     */
    private void initRemote() {
        sendNewMessageByIsControl(_isRobotControl, currentDeviceDirection, remoteVideoLevel, infraOrder);
    }

    /**
     * 初始化设置命令速度
     */
    private void initSpeedLevel() {
        if (robotVo != null) {
            if (DataContainer.getDataContainer().getRobotConfigVo() != null) {
                int usbChargeType = DataContainer.getDataContainer().getRobotConfigVo().getRobotSpeedType();
                if (PadBotConstants.ROBOT_SPEED.ROBOT_SPEED_FASTER.ordinal() == usbChargeType) {
                    //最快
                    RobotNotifySendHandler.getInstance().sendRobotOrder("]");
                } else if (PadBotConstants.ROBOT_SPEED.ROBOT_SPEED_FAST.ordinal() == usbChargeType) {
                    //较快
                    RobotNotifySendHandler.getInstance().sendRobotOrder("W");
                } else if (PadBotConstants.ROBOT_SPEED.ROBOT_SPEED_MID.ordinal() == usbChargeType) {
                    //中档
                    RobotNotifySendHandler.getInstance().sendRobotOrder("E");
                } else {
                    //较慢
                    RobotNotifySendHandler.getInstance().sendRobotOrder("D");
                }
            } else {
                //较慢
                RobotNotifySendHandler.getInstance().sendRobotOrder("D");
            }
        }
    }

    /**
     * 发送全部机器人配置
     */
    private void sendRobotConfig() {
        if (DataContainer.getDataContainer().getRobotConfigVo() != null) {
            RobotConfigVo robotConfig = DataContainer.getDataContainer().getRobotConfigVo();
            tempAutoCharge = robotConfig.getRoboticCharge();
            tempAutoInfra = robotConfig.getAutoInfra();
            tempRobotSpeed = PadBotConstants.ROBOT_SPEED.values()[robotConfig.getRobotSpeedType()];
            tempUsbCharge = PadBotConstants.HEAD_USB_CHARGING.values()[robotConfig.getUsbChargingType()];
            String rctStrOrder = JsonUtils.objectToJson(robotConfig);
            if (StringUtils.isNotEmpty(rctStrOrder)) {
                sendNewMessageByKey("rct", rctStrOrder);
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
                    @Override
                    public void run() {
                        //定时执行机器人指令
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
        if (isUseSpeechFunction) {
            //开启停止录音定时器
            speechControlStopTimer = new Timer();
        }
        //加载公共机器人最大时长
        new LoadPublicRobotMaxDuringAsyncTask(currentUserName).executeTask();
    }

    private void executeRobotOrder() {
        if (robotVo != null) {
            int dif = (int) (System.currentTimeMillis() - lastRobotOrderReceiverTime) / 3000;
            if (lastRobotOrderReceiverTime > 0 && dif == 3) {
                lastRobotOrderReceiverTime = 0;
                //指令接收超时，发送停止指令
                Log.i("RtcTAG", "sendOrderToRobot:" + dif);
                RobotNotifySendHandler.getInstance().sendRobotOrder("0");
            } else {
                if (robotOrderExecuteBufferStr != null && StringUtils.isNotEmpty(robotOrderExecuteBufferStr.toString())) {
                    Log.i("RtcTAG", "sendOrderToRobot:" + robotOrderExecuteBufferStr.toString());
                    RobotNotifySendHandler.getInstance().sendRobotOrderWithoutHeartBeat(robotOrderExecuteBufferStr.toString());
                    robotOrderExecuteBufferStr.delete(0, robotOrderExecuteBufferStr.length());
                }
            }
        }
    }

    @Override
    protected void onStop() {
        //关闭主界面停止录音定时器
        if (speechControlStopTimer != null) {
            speechControlStopTimer.cancel();
            speechControlStopTimer = null;
        }
        //关闭弹出自动挂断定时器
        if (autoHangUpTimer != null) {
            autoHangUpTimer.cancel();
            autoHangUpTimer = null;
        }
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        if (isUseSpeechFunction) {
            //解除绑定语音操作类
            unbindService(conn);
        }
        RobotNotifySendHandler.getInstance().sendRobotOrder("0");
        super.onStop();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        //暂停本地视频
        if (isInCalling) {
            RtcCallManager.getInstance().rtcEngine().muteLocalVideoStream(true);
            if (audioEnableImageView.getVisibility() == View.VISIBLE) {
                // 保持麦克风开启
                RtcCallManager.getInstance().rtcEngine().muteLocalAudioStream(false);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isInCalling) {
            //恢复本地视频
            RtcCallManager.getInstance().rtcEngine().muteLocalVideoStream(false);
            if (audioEnableImageView.getVisibility() == View.VISIBLE) {
                // 打开麦克风
                RtcCallManager.getInstance().rtcEngine().muteLocalAudioStream(false);
            }
        }
        padbotApp.setHandleRobotNotifyInterface(this);
        sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        padbotApp.setHandleCallingHandleInterface(this);
        callingNotifyVo = getIntent().getParcelableExtra("callingRequest");
        startVideoChat();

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
        sm.unregisterListener(listener);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (Util.isOnMainThread()) {
            Glide.get(this).clearMemory();
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }
        super.onDestroy();
        if (callingNotifyVo.getInitiator().equals(currentUserName)) {
            long _timeCost;
            long time = System.currentTimeMillis();
            if ((time - startTimeMillis) % 60000 == 0) {
                _timeCost = (time - startTimeMillis) / 60000;
            } else {
                _timeCost = (time - startTimeMillis) / 60000 + 1;
            }
            String appType = PadBotPhoneConstants.APP_TYPE;
            String appVersion = PadBotPhoneConstants.APP_VERSION;
            TalkingDataService.getInstance().recordVideoChatWithInitiatorName(this, callingNotifyVo.getInitiator()
                    , callingNotifyVo.getReceiver(), _timeCost, callingNotifyVo.getServerArea(), "android-phone",
                    appVersion);
        }
        if (this == padbotApp.getHandleCallingHandleInterface()) {
            padbotApp.setHandleCallingHandleInterface(null);
        }
        if (this == padbotApp.getHandleRobotNotifyInterface()) {
            padbotApp.setHandleRobotNotifyInterface(null);
        }
        if (this == padbotApp.getHandleInvalidLoginInterface()) {
            padbotApp.setHandleInvalidLoginInterface(null);
        }
        //释放传感器与定时器
        sm = null;
        robotOrderExecuteBufferStr = null;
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
        if (robotInfraTimerTask != null) {
            robotInfraTimerTask.cancel();
            robotInfraTimerTask = null;
        }
        if (robotInfraTimer != null) {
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
            File tempFile = new File(tempImagePath);
            if (tempFile.exists()) {
                tempFile.delete();
            }
        }

        if (sendMessageTimer != null) {
            sendMessageTimer.cancel();
            sendMessageTimer = null;
        }
        if (sendMessageTimerTask != null) {
            sendMessageTimerTask.cancel();
            sendMessageTimerTask = null;
        }

        if (surfaceCartoonTimer != null) {
            surfaceCartoonTimer.cancel();
            surfaceCartoonTimer = null;
        }

        if (surfaceCartoonTask != null) {
            surfaceCartoonTask.cancel();
            surfaceCartoonTask = null;
        }

        if (wifiMessageTimer != null) {
            wifiMessageTimer.cancel();
            wifiMessageTimer = null;
        }
        if (wifiImageTimer != null) {
            wifiImageTimer.cancel();
            wifiImageTimer = null;
        }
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
        LogUtil.d("RtcTAG", "因连接不上服务器而挂断");
        _isSelfDisconnect = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(PHAgoraVideoActivity.this, getResources().getString(R.string.common_message_network_error));
            }
        });
        finishVideoChat(false);
    }

    /**
     * 结束视频通话
     *
     * @param fromRemote 是否来自于远端结束
     */
    public void finishVideoChat(boolean fromRemote) {
        isFinish = true;

        // 关闭视频
        try {
            RtcCallManager.getInstance().closeVideo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.removeCallbacks(answerRunnable);
        if (!_isSelfDisconnect) {
            String receiverNickname = getResources().getString(R.string.calling_calling_message_other);
            if (callingNotifyVo != null) {
                if (currentUserName.equals(callingNotifyVo.getInitiator())) {
                    if (!"".equals(callingNotifyVo.getReceiverNickname())) {
                        receiverNickname = callingNotifyVo.getReceiverNickname();
                    } else {
                        receiverNickname = callingNotifyVo.getReceiver();
                    }
                } else {
                    if (!"".equals(callingNotifyVo.getInitiatorNickname())) {
                        receiverNickname = callingNotifyVo.getInitiatorNickname();
                    } else {
                        receiverNickname = callingNotifyVo.getInitiator();
                    }
                }
            }
            final String name = receiverNickname;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(PHAgoraVideoActivity.this, name + " " + getResources().getString(R.string.calling_calling_message_end_call));
                }
            });
        }
        if (!fromRemote) {
            new OverCallingRequest().executeTask();
        }
        if (StringUtils.isNotEmpty(tempImagePath)) {
            File tempFile = new File(tempImagePath);
            if (tempFile.exists()) {
                tempFile.delete();
            }
        }
        RtcCallManager.getInstance().rtmLogout(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
                Log.d("RtcTAG", "logout success");
                finish();
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {

            }
        });
    }

}
