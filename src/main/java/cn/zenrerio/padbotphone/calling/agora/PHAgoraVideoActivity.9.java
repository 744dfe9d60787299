package cn.zenrerio.padbotphone.calling.agora;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenrerio.padbotlib.common.CommonAsyncTask;
import cn.zenrerio.padbotlib.constant.PadBotConstants;
import cn.zenrerio.padbotlib.domain.CallingNotifyVo;
import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.HandleResult;
import cn.zenrerio.padbotlib.domain.RobotConfigVo;
import cn.zenrerio.padbotlib.domain.RobotVo;
import cn.zenrerio.padbotlib.icelink.IcelinkService;
import cn.zenrerio.padbotlib.orientation.IOrientationActivity;
import cn.zenrerio.padbotlib.oss.OssService;
import cn.zenrerio.padbotlib.service.CallingRequestService;
import cn.zenrerio.padbotlib.service.RobotService;
import cn.zenrerio.padbotlib.util.JsonUtils;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotphone.androidservice.SpeechRecognizeService;
import cn.zenrerio.padbotphone.calling.PHCallingConfigPopup;
import cn.zenrerio.padbotphone.common.PadBotApplication;
import cn.zenrerio.padbotphone.common.RobotGestureControlView;
import cn.zenrerio.padbotphone.common.RobotLeftControlView;
import cn.zenrerio.padbotphone.common.RobotRightControlView;
import cn.zenrerio.padbotphone.service.RobotNotifySendHandler;
import com.fastaccess.permission.base.PermissionHelper;
import com.fastaccess.permission.base.callback.OnPermissionCallback;
import com.google.gson.reflect.TypeToken;
import com.zenrerio.module.padbot.R;

import io.agora.rtc.RtcEngine;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PHAgoraVideoActivity extends PHBaseCallActivity implements IOrientationActivity,
        PadBotApplication.IHandleInvalidLoginInterface, PadBotApplication.IHandleCallingHandleInterface, PadBotApplication.IHandleRobotNotifyInterface,
        SpeechRecognizeService.IHandleSpeechRecognizeInterface, OssService.IOssImageInterFace, OnPermissionCallback {
    private CallingNotifyVo callingNotifyVo;
    private RobotVo robotVo;

    protected SurfaceView localSurface;//本地摄像头
    protected SurfaceView oppositeSurface;
    protected RelativeLayout rlOpposite;
    private RelativeLayout logoView;
    private String _otherUsername;
    String currentDeviceDirection;
    String remoteDeviceDirection;
    private static final String[] MULTI_WRITE_PERMISSIONS = {"android.permission.WRITE_EXTERNAL_STORAGE"};
    private PadBotConstants.HEAD_USB_CHARGING tempUsbCharge;
    private PadBotConstants.ROBOT_SPEED tempRobotSpeed;
    private boolean tempAutoCharge;
    private boolean tempAutoInfra;
    private long lastRobotOrderReceiverTime;
    private int transFileTaskId;//传送文件任务id
    private StringBuffer robotOrderExecuteBufferStr;
    private String currentUserName;
    private RobotGestureControlView robotGestureControlView;
    boolean _isOtherRobotControl;
    boolean _isOtherRobotConnect;
    private RobotLeftControlView robotLeftControlView;
    private RobotRightControlView robotRightControlView;
    private RelativeLayout touchControlLayout;
    private RelativeLayout topControlLinearLayout;
    private PHCallingConfigPopup configPopup;
    private boolean isUseSpeechFunction;
    private ImageView speechImageView;
    private ImageView showPointImageView;
    private RelativeLayout wifiImageLayout;
    //记录是否显示本地预览画面
    private boolean isLogoViewHidde;
    private boolean isNeedRemoteHidde;
    private boolean isNeedAllHidden;
    private boolean isReadPermission;
    private PermissionHelper permissionHelper;
    private LinearLayout powerLayout;
    private int _otherRobotVersion;
    private ImageView chargeButtonImageView;
    private long lastRobotChargeTime;
    private int lastRobotChargeValue;
    private RelativeLayout robotChargeLayout;
    private TextView sendMessageContentTv;
    private RelativeLayout obstacleInfraLayout;
    private boolean hasObstacle;
    private int lastObstacleFlag;
    private int obstacleFlag = 3;
    private boolean isShowTestInfo = false;
    /* 当前本地视频模式（分辨率） */
    PadBotConstants.VIDEO_LEVEL localVideoLevel = PadBotConstants.VIDEO_LEVEL.VIDEO_LEVEL_FLUENCY;
    int surfaceLocalWidth = 0;
    int surfaceLocalheight = 0;
    private RelativeLayout remoteView;
    private String tempFilename;
    boolean isControlHidden;
    FrameLayout showImageFrameLayout;
    private ImageView wifiImageView;
    private Timer wifiImageTimer;
    private TimerTask wifiImageTimerTask;
    private Integer[] wifiImages = {R.drawable.robot_wifi_1, R.drawable.robot_wifi_2, R.drawable.robot_wifi_3, R.drawable.robot_wifi_4};
    private Handler chargeLayoutHandle;

    private class SaveRobotConfigAsyncTask extends CommonAsyncTask<Void, Integer, HandleResult> {

        @Override
        protected HandleResult doInBackground(Void... params) {

            //发送给服务器保存数据
            String username = DataContainer.getDataContainer().getCurrentUsername();
            return RobotService.getInstance().saveRobotConfigToServer(username, robotVo.getRobotName(), tempRobotSpeed.ordinal(), tempAutoInfra, tempUsbCharge.ordinal(), tempAutoCharge);
        }

        @Override
        protected void onPostExecute(HandleResult handleResult) {
            super.onPostExecute(handleResult);
            if (handleResult != null) {
                handleResult.getMessageCode();
            }
        }
    }

    public void handleDataReceiveEvent(final String handleDataReceiveEvent) {
        Log.i("RtcTAG", "接收到的数据："+handleDataReceiveEvent);
        Map<String, Object> jsonMap = JsonUtils.jsonToMap(handleDataReceiveEvent, new TypeToken<Map<String, Object>>() {
        });
        if(isShowTestInfo){
            final String msg = handleDataReceiveEvent + "  " + (String) jsonMap.get("testkey");
            this.runOnUiThread(new Runnable() {
                public void run() {
                    sendMessageContentTv.setText("收到指令:"+ msg);
                }
            });
        }
        if (jsonMap != null && jsonMap.size() > 0) {
            if (jsonMap.containsKey("c")) {
                String flg = String.valueOf(jsonMap.get("c"));
                if (flg != null && StringUtils.isNotEmpty(flg)) {
                    if ("true".equals(flg) || "false".equals(flg)) {
                        flg = String.valueOf(Boolean.valueOf(flg));
                    } else {
                        flg = String.valueOf(Double.valueOf(flg).intValue() == 1);
                    }
                    if (Boolean.valueOf(flg)) {
                        this.runOnUiThread(new Runnable() {
                            public void run() {
                                //机器人控制按钮
                                if (isControlHidden && !(showPointImageView.getVisibility() == View.VISIBLE)) {
                                    robotLeftControlView.show();
                                    robotRightControlView.show();
                                    touchControlLayout.setVisibility(View.VISIBLE);
                                    if(isUseSpeechFunction){
                                        speechImageView.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        });
                        _isOtherRobotControl = true;
                        robotGestureControlView.setIsAllowSwipe(true);
                    } else {
                        _isOtherRobotControl = false;
                        robotGestureControlView.setIsAllowSwipe(false);
                        this.runOnUiThread(new Runnable() {
                            public void run() {
                                //手动控制按钮
                                robotLeftControlView.hide();
                                robotRightControlView.hide();

                                touchControlLayout.setVisibility(View.GONE);
                                if(isUseSpeechFunction){
                                    closeSpeechFunction();
                                }

                                obstacleInfraLayout.setVisibility(View.GONE);
                                robotChargeLayout.setVisibility(View.GONE);
                                powerLayout.setVisibility(View.GONE);
                                chargeButtonImageView.setVisibility(View.GONE);
                                if (configPopup != null && configPopup.isShowing()) {
                                    configPopup.dismiss();
                                }
                            }
                        });
                        _otherRobotVersion = 0;
                    }
                }
            }
            if (jsonMap.containsKey("ct")) {
                String flg = String.valueOf(jsonMap.get("ct"));
                if (flg != null && StringUtils.isNotEmpty(flg)) {
                    if ("true".equals(flg) || "false".equals(flg)) {
                        flg = String.valueOf(Boolean.valueOf(flg));
                    } else {
                        flg = String.valueOf(Double.valueOf(flg).intValue() == 1);
                    }
                    if (Boolean.valueOf(flg)) {
                        robotGestureControlView.setIsAllowSwipe(true);
                        _isOtherRobotConnect = true;
                        showControl();
                    } else {
                        robotGestureControlView.setIsAllowSwipe(false);
                        _isOtherRobotControl = false;
                        _isOtherRobotConnect = false;
                        lastObstacleFlag = -1;
                        _otherRobotVersion = 0;
                        this.runOnUiThread(new Runnable() {
                            public void run() {
                                //手动控制按钮
                                robotLeftControlView.hide();
                                robotRightControlView.hide();
                                touchControlLayout.setVisibility(View.GONE);
                                if(isUseSpeechFunction){
                                    closeSpeechFunction();
                                }
                                obstacleInfraLayout.setVisibility(View.GONE);
                                robotChargeLayout.setVisibility(View.GONE);
                                powerLayout.setVisibility(View.GONE);
                                chargeButtonImageView.setVisibility(View.GONE);
                                if (configPopup != null && configPopup.isShowing()) {
                                    configPopup.dismiss();
                                }
                            }
                        });
                    }
                }
            }

            //设备方向
            if (jsonMap.containsKey("d")) {
                String d = (String) jsonMap.get("d");
                if (d != null && StringUtils.isNotEmpty(d)) {
                    remoteDeviceDirection = d;
                }
            }
            //对方调整自己机器人的摄像头质量
            if (jsonMap.containsKey("r")) {
                String val = String.valueOf(jsonMap.get("r"));
                if (val != null) {
                    int r = Double.valueOf(val).intValue();
                    // 本地调整摄像头
                    if (r >= 0 && r < PadBotConstants.VIDEO_LEVEL.values().length && localVideoLevel.ordinal() != r) {
                        localVideoLevel = PadBotConstants.VIDEO_LEVEL.values()[r];
                        //保存本地摄像头质量
                        CallingRequestService.getInstance().saveLocalVideoLevelWithUsername(this, currentUserName, _otherUsername, r);
                    }
                }
            }
            //对方机器人的固件版本号
            if (jsonMap.containsKey("ver")) {
                String val = String.valueOf(jsonMap.get("ver"));
                if (StringUtils.isNotEmpty(val)) {
                    _otherRobotVersion = Double.valueOf(val).intValue();
                }
                if (_otherRobotVersion > 0) {
                    this.runOnUiThread(new Runnable() {
                        public void run() {
                            if (configPopup != null && configPopup.isShowing()) {
                                configPopup.resetLayout(_otherRobotVersion);
                            }
                        }
                    });
                }
            }
            if (jsonMap.containsKey("b")) {
                String bStr = String.valueOf(jsonMap.get("b"));
                if (bStr != null && StringUtils.isNotEmpty(bStr)) {
                    if (robotVo != null && StringUtils.isNotEmpty(robotVo.getRobotName())) {
                        lastRobotOrderReceiverTime = System.currentTimeMillis();
                        if ("Y".equals(bStr) || "Z".equals(bStr)) {
                        } else {
                            if (robotOrderExecuteBufferStr == null) {
                                robotOrderExecuteBufferStr = new StringBuffer("");
                            }
                            robotOrderExecuteBufferStr.append(bStr);
                        }
                    }
                }
            }

            //文件传送任务id
            if (jsonMap.containsKey("t")) {
                transFileTaskId = Double.valueOf(String.valueOf(jsonMap.get("t"))).intValue();
                if (transFileTaskId > 0) {
                    Log.i(" transFileTaskId ", "任务ID：" + transFileTaskId);
                    robotGestureControlView.setIsAllowCtrl(false);
                    robotGestureControlView.setIsAllowSwipe(false);
                }
            }
            //设置对面机器人的配置文件
            if (jsonMap.containsKey("rct")) {
                String rct = (String) jsonMap.get("rct");
                RobotConfigVo robotConfigRobotVo = JsonUtils.jsonToObject(rct, RobotConfigVo.class);
                if (robotConfigRobotVo != null
                        && robotConfigRobotVo.getRobotSpeedType() >= 0
                        && robotConfigRobotVo.getRobotSpeedType() < PadBotConstants.ROBOT_SPEED.values().length
                        && robotConfigRobotVo.getUsbChargingType() >= 0
                        && robotConfigRobotVo.getUsbChargingType() < PadBotConstants.HEAD_USB_CHARGING.values().length) {
                    tempRobotSpeed = PadBotConstants.ROBOT_SPEED.values()[robotConfigRobotVo.getRobotSpeedType()];
                    tempUsbCharge = PadBotConstants.HEAD_USB_CHARGING.values()[robotConfigRobotVo.getUsbChargingType()];
                    tempAutoInfra = robotConfigRobotVo.getAutoInfra();
                    tempAutoCharge = robotConfigRobotVo.getRoboticCharge();
                }
            }
            //机器人障碍信息
            if (jsonMap.containsKey("inf")) {
                String infraStr = (String) jsonMap.get("inf");
                if (StringUtils.isNotEmpty(infraStr)) {
                    boolean isLeftInfra = false;
                    boolean isRightInfra = false;
                    boolean isRearInfra = false;
                    boolean isUpInfra = false;
                    boolean isBottomInfra = false;//底部红外
                    String[] infras = infraStr.split(",");
                    if (infras.length > 0) {
                        for (int i = 0; i < infras.length; i++) {
                            if(_otherRobotVersion >= 1900 && _otherRobotVersion <= 1999) {
                                if ("-".equals(infras[i])) {
                                    continue;
                                }
                                // 下标1、2的值大于10时才算底部障碍
                                if (i == 0) {
                                    isLeftInfra = true;
                                    isRightInfra = true;
                                } else if (i == 1) {
                                    if(Integer.parseInt(infras[i]) > 10){
                                        isBottomInfra = true;
                                    }
                                } else if (i == 2) {
                                    if(Integer.parseInt(infras[i]) > 10){
                                        isBottomInfra = true;
                                    }
                                }
                            }else{
                                if ("-".equals(infras[i])) {
                                    continue;
                                }
                                int infraValue = Integer.parseInt(infras[i]);
                                if (i == 0) {
                                    isLeftInfra = true;
                                } else if (i == 1) {
                                    isBottomInfra = true;
                                } else if (i == 2) {
                                    isRightInfra = true;
                                } else if (i == 3) {
                                    isRearInfra = true;
                                } else if (i == 4) {
                                    isUpInfra = true;
                                }
                            }
                        }
                    }
                    if (!isUpInfra && !isLeftInfra && !isRightInfra && !isBottomInfra && !isRearInfra) {
                        obstacleFlag = 0;
                        hasObstacle = false;
                    } else {
                        hasObstacle = true;
                        if (isUpInfra) {
                            obstacleFlag = 12;
                        }else if (isLeftInfra && !isRightInfra && !isBottomInfra && !isRearInfra) {
                            obstacleFlag = 1;
                        } else if (!isLeftInfra && isRightInfra && !isBottomInfra && !isRearInfra) {
                            obstacleFlag = 2;
                        } else if (!isLeftInfra && !isRightInfra && isBottomInfra && !isRearInfra) {
                            obstacleFlag = 3;
                        }else if (!isLeftInfra && !isRightInfra && !isBottomInfra && isRearInfra) {
                            obstacleFlag = 4;
                        } else if (isLeftInfra && isRightInfra && !isBottomInfra && !isRearInfra) {
                            obstacleFlag = 5;
                        } else if (isLeftInfra && isRightInfra && isBottomInfra && !isRearInfra) {//左中右
                            obstacleFlag = 3;
                        } else if (isLeftInfra && isRightInfra && !isBottomInfra && isRearInfra) {//左右后
                            obstacleFlag = 7;
                        } else if (isLeftInfra && !isRightInfra && isBottomInfra && !isRearInfra) {//左中
                            obstacleFlag = 3;
                        } else if (!isLeftInfra && isRightInfra && isBottomInfra && !isRearInfra) {//中右
                            obstacleFlag = 3;
                        } else if (isLeftInfra && !isRightInfra && !isBottomInfra && isRearInfra) {//左后
                            obstacleFlag = 10;
                        } else if (!isLeftInfra && isRightInfra && !isBottomInfra && isRearInfra) {//右后
                            obstacleFlag = 11;
                        } else if (isLeftInfra && isRightInfra && isBottomInfra && isRearInfra) {//左中右后
                            obstacleFlag = 3;
                        }
                    }
                    if(lastObstacleFlag != obstacleFlag) {
                        Message obstacleMessage = new Message();
                        obstacleMessage.what = obstacleFlag;
                        obstacleHandle.sendMessage(obstacleMessage);
                        lastObstacleFlag = obstacleFlag;
                    }
                }
            }
            //充电电压
            if (jsonMap.containsKey("vol")) {
                String volStr = String.valueOf(jsonMap.get("vol"));
                if (volStr.matches("^(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$")) {
                    final double power = Double.valueOf(volStr);
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putDouble("power", power);
                    bundle.putDouble("level", power / 25.0);
                    message.setData(bundle);
                    //发送消息修改UI线程中的组件
                    powerHandler.sendMessage(message);
                }
            }
            //电池充电状态
            if (jsonMap.containsKey("hac") && _otherRobotVersion >= 1002) {
                String hac = (String) jsonMap.get("hac");
                String[] hacs = hac.split(",");
                if(hacs.length >= 2){
                    int hacvalue = Integer.valueOf(hacs[0]);
                    long currentHac = Long.valueOf(hacs[1]);
                    if(hacvalue == 0 && lastRobotChargeValue != hacvalue) {
                        if(currentHac - lastRobotChargeTime <= 2) {
                            hacvalue = lastRobotChargeValue;
                        }
                        lastRobotChargeTime = currentHac;
                    }
                    lastRobotChargeValue = hacvalue;
                    Log.i("anychat","hac:" + lastRobotChargeValue);
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() { public void run() { Message message = new Message();
                        message.what = lastRobotChargeValue;
                        chargeLayoutHandle.sendMessage(message); } }, 1);
                }
            }
            //机器人速度设置
            if (jsonMap.containsKey("s") && isIndexInRange(jsonMap.get("s"), PadBotConstants.ROBOT_SPEED.values().length)) {
                String sValue = String.valueOf(jsonMap.get("s"));
                int rc = (int) Double.valueOf(sValue).doubleValue();
                tempRobotSpeed = PadBotConstants.ROBOT_SPEED.values()[rc];
                DataContainer.getDataContainer().getRobotConfigVo().setRobotSpeedType(rc);
                RobotService.getInstance().saveRobotConfigToLocal(this, currentUserName, robotVo.getRobotName(), tempRobotSpeed.ordinal(), tempAutoInfra, tempUsbCharge.ordinal(), tempAutoCharge);
                SaveRobotConfigAsyncTask saveRobotConfigAsyncTask = new SaveRobotConfigAsyncTask();
                Log.e("speed","speed : " + tempRobotSpeed);
                if (PadBotConstants.ROBOT_SPEED.ROBOT_SPEED_LOW == tempRobotSpeed) {
                    RobotNotifySendHandler.getInstance().sendRobotOrder("D");
                }
                if (PadBotConstants.ROBOT_SPEED.ROBOT_SPEED_MID == tempRobotSpeed) {
                    RobotNotifySendHandler.getInstance().sendRobotOrder("E");
                }
                if (PadBotConstants.ROBOT_SPEED.ROBOT_SPEED_FAST == tempRobotSpeed) {
                    RobotNotifySendHandler.getInstance().sendRobotOrder("W");
                }
                if (PadBotConstants.ROBOT_SPEED.ROBOT_SPEED_FASTER == tempRobotSpeed) {
                    RobotNotifySendHandler.getInstance().sendRobotOrder("]");
                }
            }
            //头部USB充电设置
            if (jsonMap.containsKey("h") && isIndexInRange(jsonMap.get("h"), PadBotConstants.HEAD_USB_CHARGING.values().length)) {
                String hStr = String.valueOf(jsonMap.get("h"));
                int rc = (int) Double.valueOf(hStr).doubleValue();
                tempUsbCharge = PadBotConstants.HEAD_USB_CHARGING.values()[rc];
                DataContainer.getDataContainer().getRobotConfigVo().setUsbChargingType(rc);
                RobotService.getInstance().saveRobotConfigToLocal(this, currentUserName, robotVo.getRobotName(), tempRobotSpeed.ordinal(), tempAutoInfra, tempUsbCharge.ordinal(), tempAutoCharge);
                SaveRobotConfigAsyncTask saveRobotConfigAsyncTask = new SaveRobotConfigAsyncTask();
                if (PadBotConstants.HEAD_USB_CHARGING.HEAD_USB_CHARGING_KEEP == tempUsbCharge) {
                    padbotApp.isUsbPowerOn = true;
                }
                if (padbotApp.deviceChargeSearchTimer == null) {
                    padbotApp.deviceChargeSearchTimer = new Timer();
                    padbotApp.deviceChargeSearchTimerTask = new TimerTask() {
                        public void run() {
                            Message message = new Message();
                            message.what = 3;
                            padbotApp.sendBluetoothHandle.sendMessage(message);
                        }
                    };
                    padbotApp.deviceChargeSearchTimer.scheduleAtFixedRate(padbotApp.deviceChargeSearchTimerTask, 200, padbotApp.deviceChargeSearchTimePeriod);
                } else {
                    Message message = new Message();
                    message.what = 3;
                    padbotApp.sendBluetoothHandle.sendMessage(message);
                }
            }

            //红外避障开启
            if (jsonMap.containsKey("a")) {
                String aStr = String.valueOf(jsonMap.get("a"));
                boolean tempRobotVoiceOpen = false;
                if (isNumeric(aStr)) {
                    aStr = aStr.substring(0, 1);
                }
                if ("true".equals(aStr) || "false".equals(aStr)) {
                    String a = String.valueOf(Boolean.valueOf(aStr));
                    tempRobotVoiceOpen = Boolean.valueOf(a);
                } else {
                    String a = String.valueOf(Double.valueOf(aStr).intValue() == 1);
                    tempRobotVoiceOpen = Boolean.valueOf(a);
                }
                tempAutoInfra = tempRobotVoiceOpen;
                DataContainer.getDataContainer().getRobotConfigVo().setAutoInfra(tempRobotVoiceOpen);
                RobotService.getInstance().saveRobotConfigToLocal(this, currentUserName, robotVo.getRobotName(), tempRobotSpeed.ordinal(), tempAutoInfra, tempUsbCharge.ordinal(), tempAutoCharge);
                SaveRobotConfigAsyncTask saveRobotConfigAsyncTask = new SaveRobotConfigAsyncTask();
                if (tempRobotVoiceOpen) {
                    RobotNotifySendHandler.getInstance().sendRobotOrder("Y");
                    TimerTask sendNoStopOrderTask = new TimerTask() {
                        public void run() {
                            RobotNotifySendHandler.getInstance().sendRobotOrder("&");
                        }
                    };
                    Timer paramimer = new Timer();
                    paramimer.schedule(sendNoStopOrderTask, 373);
                } else {
                    RobotNotifySendHandler.getInstance().sendRobotOrder("Z");
                }
            }
            //设置是否自动充电
            if (jsonMap.containsKey("rc")) {
                String rcStr = String.valueOf(jsonMap.get("rc"));
                boolean tempAutoChargeVal = false;
                if (isNumeric(rcStr)) {
                    rcStr = rcStr.substring(0, 1);
                }
                if ("true".equals(rcStr) || "false".equals(rcStr)) {
                    String rc = String.valueOf(Boolean.valueOf(rcStr));
                    tempAutoChargeVal = Boolean.valueOf(rc);
                } else {
                    String rc = String.valueOf(Double.valueOf(rcStr).intValue() == 1);
                    tempAutoChargeVal = Boolean.valueOf(rc);
                }
                tempAutoCharge = tempAutoChargeVal;
                DataContainer.getDataContainer().getRobotConfigVo().setRoboticCharge(tempAutoChargeVal);
                RobotService.getInstance().saveRobotConfigToLocal(this, currentUserName, robotVo.getRobotName(), tempRobotSpeed.ordinal(), tempAutoInfra, tempUsbCharge.ordinal(), tempAutoCharge);
                SaveRobotConfigAsyncTask saveRobotConfigAsyncTask = new SaveRobotConfigAsyncTask();
                if (tempAutoChargeVal) {
                    RobotNotifySendHandler.getInstance().sendRobotOrder("+");
                } else {
                    RobotNotifySendHandler.getInstance().sendRobotOrder("-");
                }

            } else if (jsonMap.containsKey("sic")) {
                final String sicStr = (String) jsonMap.get("sic");
                if (StringUtils.isNotEmpty(sicStr)) {
                    if ("1".equals(sicStr)) {
                        isNeedAllHidden = false;
                        isNeedRemoteHidde = true;
                        PHAgoraVideoActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                remoteView.setVisibility(View.GONE);
                                showImageFrameLayout.setVisibility(View.INVISIBLE);
                                robotGestureControlView.setIsAllowCtrl(true);
                                robotGestureControlView.setIsAllowSwipe(true);
                                adjustLocalVideoInterfaceOrientation(currentDeviceDirection);
                            }
                        });
                    }
                }
            }
            //对方是否关闭摄像头
            if (jsonMap.containsKey("ic")) {
                String icStr = String.valueOf(jsonMap.get("ic"));
                if (StringUtils.isNotEmpty(icStr)) {
                    try {
                        if ("1".equals(icStr)) {
                            isNeedAllHidden = false;
                            isNeedRemoteHidde = true;
                            PHAgoraVideoActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    remoteView.setVisibility(View.GONE);
                                    adjustLocalVideoInterfaceOrientation(currentDeviceDirection);
                                }
                            });
                        }

                    } catch (Exception e) {
                    }

                }
            } else if (jsonMap.containsKey("cs")) {
                String csStr = (String) jsonMap.get("cs");
                if (StringUtils.isNotEmpty(csStr)) {
                    int state = Integer.parseInt(csStr);
                    CallingRequestService.getInstance().saveRemoteCameraStateWithUsername(this, currentUserName, _otherUsername, state);
                    Log.i("anychatCamera", "state : " + csStr);
                    String txt = "";
                    if (state == 0) {
                        txt = txt + getResources().getString(R.string.calling_anychat_the_other_party_does_not_have_a_camera);
                        isLogoViewHidde = false;
                        isNeedAllHidden = true;
                    }
                    if (state == 1) {
                        txt = txt + getResources().getString(R.string.calling_anychat_the_other_is_close_the_camera);
                        isLogoViewHidde = false;
                        isNeedAllHidden = true;
                        PHAgoraVideoActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                setupFrameLayoutParams(localSurface.getId(),1,1);
                                logoView.setVisibility(View.VISIBLE);
                                logoView.bringToFront();
                                topControlLinearLayout.bringToFront();
                            }
                        });
                    } else {
                        txt = txt + getResources().getString(R.string.calling_anychat_the_other_is_open_the_camera);
                        isLogoViewHidde = true;
                        isNeedAllHidden = false;
                        PHAgoraVideoActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                logoView.setVisibility(View.INVISIBLE);

                                Display defaultDisplay = PHAgoraVideoActivity.this.getWindowManager().getDefaultDisplay();
                                int w = defaultDisplay.getWidth();
                                int h = defaultDisplay.getHeight();
                                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                        RelativeLayout.LayoutParams.MATCH_PARENT);
                                if (oppositeSurface == null) {
                                    oppositeSurface = RtcEngine.CreateRendererView(PHAgoraVideoActivity.this);
                                    rlOpposite.addView(oppositeSurface, 0);
                                }
                                oppositeSurface.setLayoutParams(rlp);
                                setupFrameLayoutParams(R.id.anychat_local_video_layout,surfaceLocalheight,surfaceLocalWidth);
                                setupFrameLayoutParams(localSurface.getId(),surfaceLocalheight,surfaceLocalWidth);
                            }
                        });
                    }
                }
            } else if (jsonMap.containsKey("cf")) {
                String cfStr = (String) jsonMap.get("cf");
                if (StringUtils.isNotEmpty(cfStr)) {
                    if(Camera.getNumberOfCameras() > 1){
                        handler.sendEmptyMessage(6);
                    }
                }
            } else if (jsonMap.containsKey("in")) {
                String inStr = (String) jsonMap.get("in");
                if (StringUtils.isNotEmpty(inStr)) {
                    tempFilename = inStr;
                    if (Build.VERSION.SDK_INT >= 23) {
                        isReadPermission = false;
                        permissionHelper.setForceAccepting(false).request(MULTI_WRITE_PERMISSIONS);
                    }else {
                        downLoad(IcelinkService.getInstance().buildOssServerWithServerArea(callingNotifyVo.getServerArea()) + "/" + inStr);
                        tempFilename = null;
                    }
                }
            } else if (jsonMap.containsKey("ns")) {
                String arg = (String) jsonMap.get("ns");
                if (StringUtils.isNotEmpty(arg)) {
                    try {
                        final int strength = Integer.valueOf(arg);
                        PHAgoraVideoActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                if(_isOtherRobotConnect){
                                    if(wifiImageLayout.getVisibility() != View.VISIBLE){
                                        wifiImageLayout.setVisibility(View.VISIBLE);
                                    }
                                }else{
                                    wifiImageLayout.setVisibility(View.GONE);
                                }
                                if(strength >= 4){
                                    if(wifiImageTimer == null){
                                        wifiImageTimer = new Timer();
                                        wifiImageTimer.scheduleAtFixedRate(wifiImageTimerTask, 100,700);
                                    }
                                } else {
                                    if(wifiImageTimer != null){
                                        wifiImageTimer.cancel();
                                        wifiImageTimer = null;
                                    }
                                }
                                if (strength >= 1 && strength <= wifiImages.length) {
                                    Drawable netImageDrawable = getResources().getDrawable(wifiImages[strength - 1]);
                                    wifiImageView.setImageDrawable(netImageDrawable);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    private static boolean isIndexInRange(Object value, int length) {
        int index = (int) Double.valueOf(String.valueOf(value)).doubleValue();
        return index >= 0 && index < length;
    }
}
