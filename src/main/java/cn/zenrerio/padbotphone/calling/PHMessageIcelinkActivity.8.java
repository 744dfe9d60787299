package cn.zenrerio.padbotphone.calling;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.zenrerio.padbotlib.common.CommonAsyncTask;
import cn.zenrerio.padbotlib.constant.PadBotConstants;
import cn.zenrerio.padbotlib.domain.CallingNotifyVo;
import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.HandleResult;
import cn.zenrerio.padbotlib.domain.RobotConfigVo;
import cn.zenrerio.padbotlib.domain.RobotVo;
import cn.zenrerio.padbotlib.icelink.IcelinkService;
import cn.zenrerio.padbotlib.oss.OssService;
import cn.zenrerio.padbotlib.service.CallingRequestService;
import cn.zenrerio.padbotlib.service.RobotService;
import cn.zenrerio.padbotlib.util.JsonUtils;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotphone.androidservice.SpeechRecognizeService;
import cn.zenrerio.padbotphone.common.PadBotApplication;
import cn.zenrerio.padbotphone.common.RobotGestureControlView;
import cn.zenrerio.padbotphone.common.RobotLeftControlView;
import cn.zenrerio.padbotphone.common.RobotRightControlView;
import cn.zenrerio.padbotphone.service.RobotNotifySendHandler;
import com.fastaccess.permission.base.callback.OnPermissionCallback;
import com.google.gson.reflect.TypeToken;
import com.zenrerio.module.padbot.R;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import webrtc.App;

public class PHMessageIcelinkActivity extends PHBaseIcelinkActivity implements PadBotApplication.IHandleInvalidLoginInterface,
        PadBotApplication.IHandleCallingHandleInterface, PadBotApplication.IHandleRobotNotifyInterface, SpeechRecognizeService.IHandleSpeechRecognizeInterface, App.FMIcelinkDataInterface, App.FMIcelinkConferenceInterface, OssService.IOssImageInterFace, OnPermissionCallback, PHBaseIcelinkActivity.OnSoftKeyboardStateChangedListener {

    //定义视频质量
    PadBotConstants.VIDEO_LEVEL localVideoLevel = PadBotConstants.VIDEO_LEVEL.VIDEO_LEVEL_FLUENCY;
    //本地摄像头宽
    int surfaceLocalWidth = 0;
    //本地摄像头高
    int surfaceLocalheight = 0;
    private LinearLayout powerLayout;
    private int transFileTaskId;
    private RobotVo robotVo;
    private ImageView chargeButtonImageView;
    private App app;
    //是否隐藏所有对象
    private boolean isNeedAllHidden;
    //是否隐藏远程对象
    private boolean isNeedRemoteHidde;
    private CallingNotifyVo callingNotifyVo;
    //是否显示机器人控制界面
    boolean isControlHidden;
    private TimerTask wifiImageTimerTask;
    private Timer wifiImageTimer;

    //当前机器人是否连接
    boolean _isOtherRobotConnect = false;
    //其它机器人版本
    private int _otherRobotVersion = 0;
    //其他机器是否控制
    boolean _isOtherRobotControl = false;
    private String _otherUsername;
    private String currentUserName;
    String currentDeviceDirection;
    String remoteDeviceDirection;
    //是否使用远程语音功能
    private boolean isUseSpeechFunction;
    private ImageView speechImageView;
    private Integer[] wifiImages = {R.drawable.robot_wifi_1, R.drawable.robot_wifi_2, R.drawable.robot_wifi_3, R.drawable.robot_wifi_4};
    private ImageView showPointImageView;

    private ImageView wifiImageView;
    private RelativeLayout wifiImageLayout;
    private FrameLayout showImageFrameLayout;
    private StringBuffer robotOrderExecuteBufferStr;
    private boolean hasObstacle;
    private int obstacleFlag = 3;
    private RelativeLayout touchControlLayout;
    private Handler chargeLayoutHandle;
    private long lastRobotOrderReceiverTime;
    private long lastRobotChargeTime;
    private int lastRobotChargeValue;
    private RelativeLayout robotChargeLayout;
    private PadBotConstants.HEAD_USB_CHARGING tempUsbCharge;

    private boolean tempAutoInfra;
    private boolean tempAutoCharge;
    private PHCallingConfigPopup configPopup;

    private RelativeLayout obstacleInfraLayout;
    private RelativeLayout remoteView;
    private RelativeLayout icelinkLayout;
    private RobotGestureControlView robotGestureControlView;
    private RobotLeftControlView robotLeftControlView;
    private RobotRightControlView robotRightControlView;

    private class SaveRobotConfigAsyncTask extends CommonAsyncTask<Void, Integer, HandleResult> {

        @Override
        protected HandleResult doInBackground(Void... params) {
            String currentUsername = DataContainer.getDataContainer().getCurrentUsername();
            HandleResult handleResult = RobotService.getInstance().saveRobotConfigToServer(currentUsername, robotVo.getRobotName(), tempRobotSpeed.ordinal(), tempAutoInfra, tempUsbCharge.ordinal(), tempAutoCharge);
            return handleResult;
        }

        @Override
        protected void onPostExecute(HandleResult handleResult) {
            super.onPostExecute(handleResult);
            if (handleResult != null) {
                handleResult.getMessageCode();
            }
        }
    }


    private int lastObstacleFlag;
    private PadBotConstants.ROBOT_SPEED tempRobotSpeed;

    //处理接收到的Anychat数据
    public void handleDataReceiveEvent(String strMessage) {
        Log.i("CallingAnyChat", "接收到的数据：" + strMessage);
        Map<String, Object> jsonMap = JsonUtils.jsonToMap(strMessage, new TypeToken<Map<String, Object>>() {
        });
        if (jsonMap != null && jsonMap.size() > 0) {

            if (jsonMap.containsKey("c")) {
                String controlFlag = String.valueOf(jsonMap.get("c"));
                if (controlFlag != null && StringUtils.isNotEmpty(controlFlag)) {
                    boolean isControlFlag = false;
                    if ("true".equals(controlFlag) || "false".equals(controlFlag)) {
                        isControlFlag = Boolean.valueOf(controlFlag);
                    } else {
                        isControlFlag = Double.valueOf(controlFlag).intValue() == 1 ? true : false;
                    }
                    if (isControlFlag) {
                        if (isControlHidden && showPointImageView.getVisibility() != View.VISIBLE) {
                            robotLeftControlView.show();
                            robotRightControlView.show();
                            touchControlLayout.setVisibility(View.VISIBLE);
                            if (isUseSpeechFunction) {
                                speechImageView.setVisibility(View.VISIBLE);
                            }
                        }
                        _isOtherRobotControl = true;
                        robotGestureControlView.setIsAllowSwipe(true);
                    } else {
                        _isOtherRobotControl = false;
                        robotGestureControlView.setIsAllowSwipe(false);
                        robotLeftControlView.hide();
                        robotRightControlView.hide();
                        touchControlLayout.setVisibility(View.GONE);
                        if (isUseSpeechFunction) {
                            closeSpeechFunction();
                        }
                        obstacleInfraLayout.setVisibility(View.GONE);
                        robotChargeLayout.setVisibility(View.GONE);
                        powerLayout.setVisibility(View.GONE);
                        chargeButtonImageView.setVisibility(View.GONE);
                        _otherRobotVersion = 0;
                        if (configPopup != null) {
                            if (configPopup.isShowing()) {
                                configPopup.dismiss();
                            }
                        }
                    }
                }
            }

            if (jsonMap.containsKey("ct")) {
                String connectFlag = String.valueOf(jsonMap.get("ct"));
                if (connectFlag != null && StringUtils.isNotEmpty(connectFlag)) {
                    boolean isConnectFlag = false;
                    if ("true".equals(connectFlag) || "false".equals(connectFlag)) {
                        isConnectFlag = Boolean.valueOf(connectFlag);
                    } else {
                        isConnectFlag = Double.valueOf(connectFlag).intValue() == 1 ? true : false;
                    }
                    if (isConnectFlag) {
                        robotGestureControlView.setIsAllowSwipe(true);
                        _isOtherRobotConnect = true;
                        this.showControl();
                    } else {
                        robotGestureControlView.setIsAllowSwipe(false);
                        _isOtherRobotControl = false;
                        _isOtherRobotConnect = false;
                        robotLeftControlView.hide();
                        robotRightControlView.hide();
                        touchControlLayout.setVisibility(View.GONE);
                        if (isUseSpeechFunction) {
                            closeSpeechFunction();
                        }
                        obstacleInfraLayout.setVisibility(View.GONE);
                        robotChargeLayout.setVisibility(View.GONE);
                        powerLayout.setVisibility(View.GONE);
                        chargeButtonImageView.setVisibility(View.GONE);
                        lastObstacleFlag = -1;
                        _otherRobotVersion = 0;
                        if (configPopup != null) {
                            if (configPopup.isShowing()) {
                                configPopup.dismiss();
                            }
                        }
                    }
                }
            }

            if (jsonMap.containsKey("d")) {
                String dir = (String) jsonMap.get("d");
                if (dir != null && StringUtils.isNotEmpty(dir)) {
                    remoteDeviceDirection = dir;
                }
            }
//          r == video level
            if (jsonMap.containsKey("r")) {
                String videoLevelStr = String.valueOf(jsonMap.get("r"));
                if (videoLevelStr != null) {
                    int videoLevelInt = Double.valueOf(videoLevelStr).intValue();
                    if (videoLevelInt >= 0 && videoLevelInt < PadBotConstants.VIDEO_LEVEL.values().length
                            && this.localVideoLevel.ordinal() != videoLevelInt) {
                        this.localVideoLevel = PadBotConstants.VIDEO_LEVEL.values()[videoLevelInt];
                        CallingRequestService.getInstance().saveLocalVideoLevelWithUsername(this, currentUserName, _otherUsername, videoLevelInt);
                        IcelinkService.getInstance().lastSelectedMediaSolution = IcelinkService.getInstance().currentSelectedMediaSolution;
                        IcelinkService.getInstance().currentSelectedMediaSolution = IcelinkService.getInstance().loadMediaSolutionByMediaLevel(this.localVideoLevel);
                        IcelinkService.getInstance().isMediaSolutionChanged = true;
                    }
                }
            }
//          ver == robot version
            if (jsonMap.containsKey("ver")) {
                String robotVersion = String.valueOf(jsonMap.get("ver"));
                if (StringUtils.isNotEmpty(robotVersion)) {
                    _otherRobotVersion = Double.valueOf(robotVersion).intValue();
                }
                if (_otherRobotVersion > 0) {
                    if (configPopup != null) {
                        if (configPopup.isShowing()) {
                            configPopup.resetLayout(_otherRobotVersion);
                        }
                    }
                }

            }
            //b == 机器人指令
            if (jsonMap.containsKey("b")) {
                String robotOrderStr = String.valueOf(jsonMap.get("b"));
                if (robotOrderStr != null && StringUtils.isNotEmpty(robotOrderStr) && robotVo != null && StringUtils.isNotEmpty(robotVo.getRobotName())) {
                    this.lastRobotOrderReceiverTime = System.currentTimeMillis();
                    if (!"Y".equals(robotOrderStr) && !"Z".equals(robotOrderStr)) {
                        this.robotOrderExecuteBufferStr.append(robotOrderStr);
                    }
                }
            }
            //t == file transport task ID
            if (jsonMap.containsKey("t")) {
                this.transFileTaskId = Double.valueOf(String.valueOf(jsonMap.get("t"))).intValue();
                if (this.transFileTaskId > 0) {
                    Log.i(" transFileTaskId ", "任务ID：" + this.transFileTaskId);
                    this.robotGestureControlView.setIsAllowCtrl(false);
                    this.robotGestureControlView.setIsAllowSwipe(false);
                }
            }

            if (jsonMap.containsKey("rct")) {
                RobotConfigVo robotConfigVo = JsonUtils.jsonToObject((String) jsonMap.get("rct"), RobotConfigVo.class);
                if (robotConfigVo != null) {
                    int speedType = robotConfigVo.getRobotSpeedType();
                    if (speedType >= 0 && speedType < PadBotConstants.ROBOT_SPEED.values().length) {
                        tempRobotSpeed = PadBotConstants.ROBOT_SPEED.values()[speedType];
                    }
                    int usbChargingType = robotConfigVo.getUsbChargingType();
                    if (usbChargingType >= 0 && usbChargingType < PadBotConstants.HEAD_USB_CHARGING.values().length) {
                        tempUsbCharge = PadBotConstants.HEAD_USB_CHARGING.values()[usbChargingType];
                    }
                    tempAutoInfra = robotConfigVo.getAutoInfra();
                    tempAutoCharge = robotConfigVo.getRoboticCharge();
                }
            }
            if (jsonMap.containsKey("inf")) {
                String str = (String) jsonMap.get("inf");
                if (StringUtils.isNotEmpty(str)) {
                    String[] infraStrs = str.split(",");
                    boolean isTL = false;//左上
                    boolean isTM = false;//上中
                    boolean isTR = false;//右上
                    boolean isRR = false;//右面
                    boolean isRB = false;//右下
                    if (infraStrs.length > 0) {
                        for (int i = 0; i < infraStrs.length; i++) {
                            if (this._otherRobotVersion >= 1900 && this._otherRobotVersion <= 1999) {
                                if ("-".equals(infraStrs[i])) {
                                    continue;
                                }
                                if (i == 0) {
                                    isTL = true;
                                    isTR = true;
                                } else if (i == 1) {
                                    if (Integer.parseInt(infraStrs[i]) > 10) {
                                        isTM = true;
                                    }
                                } else if (i == 2) {
                                    if (Integer.parseInt(infraStrs[i]) > 10) {
                                        isTM = true;
                                    }
                                }
                            } else {
                                if ("-".equals(infraStrs[i])) {
                                    continue;
                                }
                                Integer.parseInt(infraStrs[i]);
                                if (i == 0) {//左上
                                    isTL = true;
                                } else if (i == 1) {//上中
                                    isTM = true;
                                } else if (i == 2) {//右上
                                    isTR = true;
                                } else if (i == 3) {
                                    isRR = true;
                                } else if (i == 4) {
                                    isRB = true;
                                }
                            }
                        }
                    }
                    if (!isTL && !isTM && !isTR && !isRR && !isRB) {
                        this.obstacleFlag = 0;
                        hasObstacle = false;
                    } else {
                        hasObstacle = true;
                        if (isRB) {
                            this.obstacleFlag = 12;
                        } else if (isTL && !isTR && !isTM && !isRR) {
                            this.obstacleFlag = 1;
                        } else if (!isTL && isTR && !isTM && !isRR) {
                            this.obstacleFlag = 2;
                        } else if (!isTL && !isTR && isTM && !isRR) {
                            this.obstacleFlag = 3;
                        } else if (!isTL && !isTR && !isTM && isRR) {
                            this.obstacleFlag = 4;
                        } else if (isTL && isTR && !isTM && !isRR) {
                            this.obstacleFlag = 5;
                        } else if (isTL && isTR && isTM && !isRR) {
                            this.obstacleFlag = 3;
                        } else if (isTL && isTR && !isTM && isRR) {
                            this.obstacleFlag = 7;
                        } else if (isTL && !isTR && isTM && !isRR) {
                            this.obstacleFlag = 3;
                        } else if (!isTL && isTR && isTM && !isRR) {
                            this.obstacleFlag = 3;
                        } else if (isTL && !isTR && !isTM && isRR) {
                            this.obstacleFlag = 10;
                        } else if (!isTL && isTR && !isTM && isRR) {
                            this.obstacleFlag = 11;
                        } else if (isTL && isTR && isTM && isRR) {
                            this.obstacleFlag = 3;
                        }
                    }
                    if (this.lastObstacleFlag != this.obstacleFlag) {
                        Message obstacleMessage = new Message();
                        obstacleMessage.what = this.obstacleFlag;
                        obstacleHandle.sendMessage(obstacleMessage);
                        this.lastObstacleFlag = this.obstacleFlag;
                    }
                }
            }

            if (jsonMap.containsKey("vol")) {
                String voltage = String.valueOf(jsonMap.get("vol"));
                if (voltage.matches("^(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$")) {
                    double powerDouble = Double.valueOf(voltage);
                    Bundle bundle = new Bundle();
                    Message msg = new Message();
                    bundle.putDouble("power", powerDouble);//电压值
                    bundle.putDouble("level", powerDouble / 25);//百分比
                    msg.setData(bundle);
                    powerHandler.sendMessage(msg);
                }
            }
            if (jsonMap.containsKey("hac")) {
                if (this._otherRobotVersion >= 1002) {
                    String hasACInfo = (String) jsonMap.get("hac");
                    String[] hasACInfosStrings = hasACInfo.split(",");
                    if (hasACInfosStrings.length >= 2) {
                        int nowRobotChargeValue = Integer.valueOf(hasACInfosStrings[0]).intValue();
                        long nowRobotChargeTime = Long.valueOf(hasACInfosStrings[1]).longValue();
                        if (nowRobotChargeValue == 0 && this.lastRobotChargeValue != nowRobotChargeValue) {
                            long tempTime = nowRobotChargeTime - this.lastRobotChargeTime;
                            if (tempTime <= 2) {
                                nowRobotChargeValue = this.lastRobotChargeValue;
                            }
                            this.lastRobotChargeTime = nowRobotChargeTime;
                        }
                        this.lastRobotChargeValue = nowRobotChargeValue;
                        Log.i("anychat", "hac:" + this.lastRobotChargeValue);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Message acMessage = new Message();
                                acMessage.what = lastRobotChargeValue;
                                chargeLayoutHandle.sendMessage(acMessage);
                            }
                        }, 1);
                    }
                }
            }
            //机器人速度
            if (jsonMap.containsKey("s")) {
                String robotSpeed = String.valueOf(jsonMap.get("s"));
                int robotSpeedTypeInt = (int) Double.valueOf(robotSpeed).doubleValue();
                if (robotSpeedTypeInt >= 0 && robotSpeedTypeInt < PadBotConstants.ROBOT_SPEED.values().length) {
                    this.tempRobotSpeed = PadBotConstants.ROBOT_SPEED.values()[robotSpeedTypeInt];
                    DataContainer.getDataContainer().getRobotConfigVo().setRobotSpeedType(robotSpeedTypeInt);
                    RobotService.getInstance().saveRobotConfigToLocal(this, this.currentUserName, this.robotVo.getRobotName(), tempRobotSpeed.ordinal(), tempAutoInfra, tempUsbCharge.ordinal(), tempAutoCharge);
                    new SaveRobotConfigAsyncTask();
                    Log.e("speed", "speed : " + this.tempRobotSpeed);
                    if (PadBotConstants.ROBOT_SPEED.ROBOT_SPEED_LOW == this.tempRobotSpeed) {
                        RobotNotifySendHandler.getInstance().sendRobotOrder("D");
                    }
                    if (PadBotConstants.ROBOT_SPEED.ROBOT_SPEED_MID == this.tempRobotSpeed) {
                        RobotNotifySendHandler.getInstance().sendRobotOrder("E");
                    }
                    if (PadBotConstants.ROBOT_SPEED.ROBOT_SPEED_FAST == this.tempRobotSpeed) {
                        RobotNotifySendHandler.getInstance().sendRobotOrder("W");
                    }
                    if (PadBotConstants.ROBOT_SPEED.ROBOT_SPEED_FASTER == this.tempRobotSpeed) {
                        RobotNotifySendHandler.getInstance().sendRobotOrder("]");//更快
                    }
                }
            }
            //机器人头部充电接口
            if (jsonMap.containsKey("h")) {
                String robotHead = String.valueOf(jsonMap.get("h"));
                int robotHeadTypeInt = (int) Double.valueOf(robotHead).doubleValue();
                if (robotHeadTypeInt >= 0 && robotHeadTypeInt < PadBotConstants.HEAD_USB_CHARGING.values().length) {
                    this.tempUsbCharge = PadBotConstants.HEAD_USB_CHARGING.values()[robotHeadTypeInt];
                    DataContainer.getDataContainer().getRobotConfigVo().setUsbChargingType(robotHeadTypeInt);
                    RobotService.getInstance().saveRobotConfigToLocal(this, this.currentUserName, this.robotVo.getRobotName(), tempRobotSpeed.ordinal(), tempAutoInfra, tempUsbCharge.ordinal(), tempAutoCharge);
                    new SaveRobotConfigAsyncTask();
                    if (PadBotConstants.HEAD_USB_CHARGING.HEAD_USB_CHARGING_KEEP == this.tempUsbCharge) {
                        this.padbotApp.isUsbPowerOn = true;
                    }
                    if (this.padbotApp.deviceChargeSearchTimer == null) {
                        this.padbotApp.deviceChargeSearchTimer = new Timer();
                        this.padbotApp.deviceChargeSearchTimerTask = new TimerTask() {
                            @Override
                            public void run() {
                                Message message = new Message();
                                message.what = 3;
                                padbotApp.sendBluetoothHandle.sendMessage(message);
                            }
                        };
                        this.padbotApp.deviceChargeSearchTimer.scheduleAtFixedRate(this.padbotApp.deviceChargeSearchTimerTask, 200, this.padbotApp.deviceChargeSearchTimePeriod);

                    } else {
                        Message message = new Message();
                        message.what = 3;
                        this.padbotApp.sendBluetoothHandle.sendMessage(message);
                    }
                }
            }
            //是否自动找电
            if (jsonMap.containsKey("a")) {
                String aStr = String.valueOf(jsonMap.get("a"));
                if (isNumeric(aStr)) {
                    aStr = aStr.substring(0, 1);
                }
                boolean autoInfra = false;
                if ("true".equals(aStr) || "false".equals(aStr)) {
                    autoInfra = Boolean.valueOf(aStr);
                } else {
                    autoInfra = Double.valueOf(aStr).intValue() == 1 ? true : false;
                }
                this.tempAutoInfra = autoInfra;
                DataContainer.getDataContainer().getRobotConfigVo().setAutoInfra(autoInfra);
                RobotService.getInstance().saveRobotConfigToLocal(this, this.currentUserName, this.robotVo.getRobotName(), tempRobotSpeed.ordinal(), this.tempAutoInfra, tempUsbCharge.ordinal(), tempAutoCharge);
                new SaveRobotConfigAsyncTask();
                if (autoInfra) {
                    RobotNotifySendHandler.getInstance().sendRobotOrder("Y");
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            RobotNotifySendHandler.getInstance().sendRobotOrder("&");
                        }
                    }, 373);
                } else {
                    RobotNotifySendHandler.getInstance().sendRobotOrder("Z");
                }
            }
            //是否自动充电
            if (jsonMap.containsKey("rc")) {
                String aStr = String.valueOf(jsonMap.get("rc"));
                if (isNumeric(aStr)) {
                    aStr = aStr.substring(0, 1);
                }
                boolean autoCharge = false;
                if ("true".equals(aStr) || "false".equals(aStr)) {
                    autoCharge = Boolean.valueOf(aStr);
                } else {
                    autoCharge = Double.valueOf(aStr).intValue() == 1 ? true : false;
                }
                this.tempAutoCharge = autoCharge;
                DataContainer.getDataContainer().getRobotConfigVo().setRoboticCharge(autoCharge);
                RobotService.getInstance().saveRobotConfigToLocal(this, this.currentUserName, this.robotVo.getRobotName(), tempRobotSpeed.ordinal(), tempAutoInfra, tempUsbCharge.ordinal(), this.tempAutoCharge);
                new SaveRobotConfigAsyncTask();
                if (autoCharge) {
                    RobotNotifySendHandler.getInstance().sendRobotOrder("+");
                } else {
                    RobotNotifySendHandler.getInstance().sendRobotOrder("-");
                }
            } else if (jsonMap.containsKey("sic")) {
                //回到控制界面
                String controlFlag = (String) jsonMap.get("sic");
                if (StringUtils.isNotEmpty(controlFlag)) {
                    if ("1".equals(controlFlag)) {
                        this.isNeedAllHidden = false;
                        this.isNeedRemoteHidde = true;
                        this.remoteView.setVisibility(View.GONE);
                        this.showImageFrameLayout.setVisibility(View.INVISIBLE);
                        robotGestureControlView.setIsAllowCtrl(true);
                        robotGestureControlView.setIsAllowSwipe(true);
                        adjustLocalVideoInterfaceOrientation(currentDeviceDirection);
                    }
                }
            }
            //通知对方不显示视频: ic
            if (jsonMap.containsKey("ic")) {
                String controlFlag = String.valueOf(jsonMap.get("ic"));
                if (StringUtils.isNotEmpty(controlFlag)) {
                    try {
                        if ("1".equals(controlFlag)) {
                            this.isNeedAllHidden = false;
                            this.isNeedRemoteHidde = true;
                            remoteView.setVisibility(View.GONE);
                            adjustLocalVideoInterfaceOrientation(currentDeviceDirection);
                        }
                    } catch (Exception e) {

                    }
                }
            } else if (jsonMap.containsKey("cs")) {
                //查看对方发过来的状态信息 -> cs:0(对方没有摄像头),1（对方有摄像头，但是没开）
                String state = (String) jsonMap.get("cs");
                if (StringUtils.isNotEmpty(state)) {
                    int cs = Integer.parseInt(state);
                    CallingRequestService.getInstance().saveRemoteCameraStateWithUsername(this, this.currentUserName, this._otherUsername, cs);
                    String stateStr = "";
                    Log.i("anychatCamera", "state : " + state);
                    if (cs == 0) {
                        stateStr += getResources().getString(R.string.calling_anychat_the_other_party_does_not_have_a_camera);
                        this.isNeedAllHidden = true;
                    }
                    if (cs == 1) {

                        stateStr += getResources().getString(R.string.calling_anychat_the_other_is_close_the_camera);
                        this.isNeedAllHidden = true;
                        setupFrameLayoutParams(R.id.icelink_container_layout, 1, 1);
                        setupFrameLayoutParams(R.id.local_icelink_layout, 1, 1);
                    } else {
                        stateStr += getResources().getString(R.string.calling_anychat_the_other_is_open_the_camera);
                        this.isNeedAllHidden = false;
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-2, -2);
                        this.icelinkLayout.setLayoutParams(lp);
                        setupFrameLayoutParams(R.id.local_icelink_layout, this.surfaceLocalheight, this.surfaceLocalWidth);
                    }
                }
            } else if (jsonMap.containsKey("cf")) {
                String cameraFlag = (String) jsonMap.get("cf");
                if (StringUtils.isNotEmpty(cameraFlag)) {
                    app.useNextVideoDevice();
                }
            } else if (jsonMap.containsKey("in")) {
                //单张图片
                String imageName = (String) jsonMap.get("in");
                if (StringUtils.isNotEmpty(imageName)) {
                    String imagePath = IcelinkService.getInstance().buildOssServerWithServerArea(this.callingNotifyVo.getServerArea());
                    imagePath += "/" + imageName;
                    downLoad(imagePath);//表示具体的下载地址
                }
            } else if (jsonMap.containsKey("ns")) {
                //wifi信号强度
                String wifiSignalStr = (String) jsonMap.get("ns");
                if (StringUtils.isNotEmpty(wifiSignalStr)) {
                    try {
                        int wifiSignal = Integer.valueOf(wifiSignalStr);
                        if (_isOtherRobotConnect) {
                            if (wifiImageLayout.getVisibility() != View.VISIBLE) {
                                wifiImageLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            wifiImageLayout.setVisibility(View.GONE);
                        }
                        if (wifiSignal >= 4) {
                            if (wifiImageTimer == null) {
                                wifiImageTimer = new Timer();
                                wifiImageTimer.scheduleAtFixedRate(wifiImageTimerTask, 100, 700);
                            }
                        } else {
                            if (wifiImageTimer != null) {
                                wifiImageTimer.cancel();
                                wifiImageTimer = null;
                            }
                        }
                        Drawable d = getResources().getDrawable(wifiImages[wifiSignal - 1]);
                        wifiImageView.setImageDrawable(d);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
