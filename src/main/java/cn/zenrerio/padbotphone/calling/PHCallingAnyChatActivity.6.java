package cn.zenrerio.padbotphone.calling;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.zenrerio.padbotlib.anychat.AnychatService;
import cn.zenrerio.padbotlib.anychat.AnychatVideoParam;
import cn.zenrerio.padbotlib.common.CommonAsyncTask;
import cn.zenrerio.padbotlib.constant.PadBotConstants.HEAD_USB_CHARGING;
import cn.zenrerio.padbotlib.constant.PadBotConstants.ROBOT_SPEED;
import cn.zenrerio.padbotlib.constant.PadBotConstants.VIDEO_LEVEL;
import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.HandleResult;
import cn.zenrerio.padbotlib.domain.PeerDataChannelInfo;
import cn.zenrerio.padbotlib.domain.PeerDataChannelResult;
import cn.zenrerio.padbotlib.domain.RobotConfigVo;
import cn.zenrerio.padbotlib.domain.RobotVo;
import cn.zenrerio.padbotlib.orientation.IOrientationActivity;
import cn.zenrerio.padbotlib.service.CallingRequestService;
import cn.zenrerio.padbotlib.service.RobotService;
import cn.zenrerio.padbotlib.util.JsonUtils;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotphone.androidservice.SpeechRecognizeService;
import cn.zenrerio.padbotphone.common.PHActivity;
import cn.zenrerio.padbotphone.common.PadBotApplication;
import cn.zenrerio.padbotphone.common.RobotGestureControlView;
import cn.zenrerio.padbotphone.common.RobotLeftControlView;
import cn.zenrerio.padbotphone.common.RobotRightControlView;
import cn.zenrerio.padbotphone.service.BluetoothService;

import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatStateChgEvent;
import com.bairuitech.anychat.AnyChatTextMsgEvent;
import com.bairuitech.anychat.AnyChatTransDataEvent;
import com.google.gson.reflect.TypeToken;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PHCallingAnyChatActivity extends PHActivity implements AnyChatBaseEvent,
        AnyChatTextMsgEvent, AnyChatTransDataEvent,
        AnyChatStateChgEvent, IOrientationActivity,
        PadBotApplication.IHandleCallingHandleInterface,
        PadBotApplication.IHandleRobotNotifyInterface,
        SpeechRecognizeService.IHandleSpeechRecognizeInterface {

    /**
     * 设置机器人配置的异步任务
     *
     */
    private class SaveRobotConfigAsyncTask extends CommonAsyncTask<Void, Integer, HandleResult> {

        @Override
        protected HandleResult doInBackground(Void... params) {
            String username = DataContainer.getDataContainer().getCurrentUsername();
            HandleResult handleResult = RobotService.getInstance().saveRobotConfigToServer(username, robotVo.getRobotName(), tempRobotSpeed.ordinal(), tempAutoInfra, tempUsbCharge.ordinal(), tempAutoCharge);
            return handleResult;
        }

        @Override
        protected void onPostExecute(HandleResult result) {
            super.onPostExecute(result);
            if (result != null) {
                result.getMessageCode();
            }

        }

    }

    // 用于判断是否已经连接上机器人
    boolean _isRobotConnect;
    // 用于判断远程设备是否已经连接上了机器人
    boolean _isOtherRobotConnect;
    // 用于保存远程的设备方向
    String remoteDeviceDirection;
    // 用于保存当前的设备方向
    String currentDeviceDirection;
    // 用于判断远程用户是否正在操作机器人
    boolean _isOtherRobotControl;
    // 当前地用户的版本号
    int _currentAppVersion;
    // 远程用户的版本号
    int _otherAppVersion;
    // 远程用户的用户编号
    int _dwUserID;
    // 远程机器人的版本号
    int _otherRobotVersion;

    // 用于保存远程视频分辨率
    int _remoteSolutionWidth;
    // 用于保存远程视频分辨率
    int _remoteSolutionHeight;

    // 远程用户的设备类型
    String _remoteDeviceType;
    // 当前用户的设备类型
    String _currentDeviceType;

    // 传送文件的任务id
    private int transFileTaskId;
    // 传送文件的用户id
    private int sendTransUserId;

    // 远程用户的视频清晰度
    VIDEO_LEVEL remoteVideoLevel = VIDEO_LEVEL.VIDEO_LEVEL_FLUENCY;
    // 本地用户的视频清晰度
    VIDEO_LEVEL localVideoLevel = VIDEO_LEVEL.VIDEO_LEVEL_FLUENCY;

    private PHCallingConfigPopup configPopup;
    private RobotVo robotVo;
    private RobotLeftControlView robotLeftControlView;
    private RobotRightControlView robotRightControlView;
    private RobotGestureControlView robotGestureControlView;
    private StringBuffer robotOrderExecuteBufferStr;

    private boolean isUseSpeechFunction;

    // 避障标记
    private int obstacleFlag = 3;
    boolean isControlHidden;

    Handler handler = new Handler();
    private ImageView showPointImageView;
    // 语音按钮
    private ImageView speechImageView;

    // 充电按钮
    private ImageView chargeButtonImageView;

    // 避障图标
    private RelativeLayout obstacleInfraLayout;
    // 充电图标
    private RelativeLayout robotChargeLayout;
    //电量
    private LinearLayout powerLayout;

    // 控制布局
    private RelativeLayout touchControlLayout;
    private String currentUserName;
    private String otherUsername;

    private int lastObstacleFlag;

    private Handler chargeLayoutHandle;
    private long lastRobotChargeTime;
    private int lastRobotChargeValue;
    private long lastRobotOrderReceiverTime;

    // 机器人配置的临时值
    private ROBOT_SPEED tempRobotSpeed;
    private HEAD_USB_CHARGING tempUsbCharge;
    private boolean tempAutoInfra;
    private boolean tempAutoCharge;

    @Override
    public void OnAnyChatTextMessage(int dwFromUserid, int dwToUserid,
                                     boolean bSecret, String message) {
        android.util.Log.i("CallingAnyChat", "接收到的数据：" + message);
        if (dwFromUserid == this._dwUserID && bSecret) {
            boolean isControl = false;
            boolean isConnect = false;
            if (this._currentAppVersion >= 10305 && _otherAppVersion >= 10305) {
                Map<String, String> map = JsonUtils.jsonToMap(message, new TypeToken<Map<String, Object>>() {
                });
                if (map != null && map.size() > 0) {
                    if (map.containsKey("c")) {
                        String isControlStr = String.valueOf(map.get("c"));
                        if (isControlStr != null && StringUtils.isNotEmpty(isControlStr)) {
                            if ("true".equals(isControlStr) || "false".equals(isControlStr)) {
                                isControl = Boolean.valueOf(isControlStr);
                            } else {
                                if (Double.valueOf(isControlStr).intValue() == 1) {
                                    isControl = true;
                                } else {
                                    isControl = false;
                                }
                            }

                            if (isControl) {
                                if (this.isControlHidden && this.showPointImageView.getVisibility() != View.VISIBLE) {
                                    this.robotLeftControlView.show();
                                    this.robotRightControlView.show();
                                    this.touchControlLayout.setVisibility(View.VISIBLE);
                                    if (this.isUseSpeechFunction) {
                                        this.speechImageView.setVisibility(View.VISIBLE);
                                    }
                                }
                                this._isOtherRobotControl = true;
                                this.robotGestureControlView.setIsAllowSwipe(true);
                            } else {
                                this._isOtherRobotControl = false;
                                this.robotGestureControlView.setIsAllowSwipe(false);
                                this.robotLeftControlView.hide();
                                this.robotRightControlView.hide();
                                this.touchControlLayout.setVisibility(View.GONE);
                                if (this.isUseSpeechFunction) {
                                    this.closeSpeechFunction();
                                }
                                this.obstacleInfraLayout.setVisibility(View.GONE);
                                this.robotChargeLayout.setVisibility(View.GONE);
                                this.powerLayout.setVisibility(View.GONE);
                                this.chargeButtonImageView.setVisibility(View.GONE);
                                this._otherRobotVersion = 0;
                                if (this.configPopup != null && this.configPopup.isShowing()) {
                                    this.configPopup.dismiss();
                                }
                            }
                        }
                    }
                    if (map.containsKey("ct")) {
                        String isConnectStr = String.valueOf(map.get("ct"));
                        if (isConnectStr != null && StringUtils.isNotEmpty(isConnectStr)) {
                            if ("true".equals(isConnectStr) || "false".equals(isConnectStr)) {
                                isConnect = Boolean.valueOf(isConnectStr);
                            } else {
                                if (Double.valueOf(isConnectStr).intValue() == 1) {
                                    isConnect = true;
                                } else {
                                    isConnect = false;
                                }
                            }
                            if (isConnect) {
                                this.robotGestureControlView.setIsAllowSwipe(true);
                                this._isOtherRobotConnect = true;
                                showControl();
                            } else {
                                this.robotGestureControlView.setIsAllowSwipe(false);
                                this._isOtherRobotControl = false;
                                this._isOtherRobotConnect = false;
                                this.robotLeftControlView.hide();
                                this.robotRightControlView.hide();
                                this.touchControlLayout.setVisibility(View.GONE);
                                if (this.isUseSpeechFunction) {
                                    this.closeSpeechFunction();
                                }
                                this.obstacleInfraLayout.setVisibility(View.GONE);
                                this.robotChargeLayout.setVisibility(View.GONE);
                                this.powerLayout.setVisibility(View.GONE);
                                this.chargeButtonImageView.setVisibility(View.GONE);
                                lastObstacleFlag = -1;
                                this._otherRobotVersion = 0;
                                if (this.configPopup != null && this.configPopup.isShowing()) {
                                    this.configPopup.dismiss();
                                }
                            }
                        }
                    }
                    if (map.containsKey("d")) {
                        String deviceDirection = map.get("d");
                        if (deviceDirection != null && StringUtils.isNotEmpty(deviceDirection)) {
                            this.remoteDeviceDirection = deviceDirection;
                            adjustRemoteVideoInterfaceOrientation(currentDeviceDirection, remoteDeviceDirection, this._remoteSolutionWidth, this._remoteSolutionHeight);
                        }
                    }
                    if (map.containsKey("r")) {
                        String remoteVideoLevelStr = String.valueOf(map.get("r"));
                        if (remoteVideoLevelStr != null) {
                            int remoteVideoLevel = Double.valueOf(remoteVideoLevelStr).intValue();
                            if (this.localVideoLevel.ordinal() != remoteVideoLevel && isValidOrdinal(remoteVideoLevel, VIDEO_LEVEL.values().length)) {
                                this.localVideoLevel = VIDEO_LEVEL.values()[remoteVideoLevel];
                                CallingRequestService.getInstance().saveLocalVideoLevelWithUsername(this, this.currentUserName, this.otherUsername, remoteVideoLevel);
                                AnychatVideoParam anychatVideoParam = AnychatService.getInstance().loadVideoParamByVideoLevel(this.localVideoLevel, this._currentDeviceType, this._remoteDeviceType, this._isRobotConnect, this._isOtherRobotConnect);
                                updateVideoParam(anychatVideoParam);
                            }
                        }
                    }
                    if (map.containsKey("ver")) {
                        String versionStr = String.valueOf(map.get("ver"));
                        if (StringUtils.isNotEmpty(versionStr)) {
                            this._otherRobotVersion = Double.valueOf(versionStr).intValue();
                        }
                        if (this._otherRobotVersion > 0 && this.configPopup != null && this.configPopup.isShowing()) {
                            this.configPopup.resetLayout(this._otherRobotVersion);
                        }
                    }
                    if (map.containsKey("b")) {
                        String bluetoothData = String.valueOf(map.get("b"));
                        if (bluetoothData != null && StringUtils.isNotEmpty(bluetoothData) && robotVo != null && StringUtils.isNotEmpty(robotVo.getServiceUuid())) {
                            this.lastRobotOrderReceiverTime = System.currentTimeMillis();
                            if (!"Y".equals(bluetoothData) && !"Z".equals(bluetoothData)) {
                                this.robotOrderExecuteBufferStr.append(bluetoothData);
                            }
                        }
                    }
                    if (map.containsKey("t")) {
                        transFileTaskId = Double.valueOf(String.valueOf(map.get("t"))).intValue();
                        if (transFileTaskId > 0) {
                            Log.i(" transFileTaskId ", "\u4efb\u52a1ID\uff1a" + transFileTaskId);
                            this.robotGestureControlView.setIsAllowCtrl(false);
                            this.robotGestureControlView.setIsAllowSwipe(false);
                            this.sendTransUserId = _dwUserID;
                            this.handler.postDelayed(runnable, 500);
                        }
                    }
                    if (map.containsKey("rct")) {
                        RobotConfigVo robotConfigVo = JsonUtils.jsonToObject(map.get("rct"), RobotConfigVo.class);
                        if (robotConfigVo != null) {
                            if (isValidOrdinal(robotConfigVo.getRobotSpeedType(), ROBOT_SPEED.values().length)) {
                                this.tempRobotSpeed = ROBOT_SPEED.values()[robotConfigVo.getRobotSpeedType()];
                            }
                            if (isValidOrdinal(robotConfigVo.getUsbChargingType(), HEAD_USB_CHARGING.values().length)) {
                                this.tempUsbCharge = HEAD_USB_CHARGING.values()[robotConfigVo.getUsbChargingType()];
                            }
                            this.tempAutoInfra = robotConfigVo.getAutoInfra();
                            this.tempAutoCharge = robotConfigVo.getRoboticCharge();
                        }
                    }

                    if (map.containsKey("inf")) {
                        String infraStr = map.get("inf");
                        if (StringUtils.isNotEmpty(infraStr)) {
                            boolean leftObstacle = false, rightObstacle = false, frontObstacle = false, backObstacle = false;
                            String[] infraArray = infraStr.split(",");
                            if (infraArray.length > 0) {
                                for (int index = 0; index < infraArray.length; index++) {
                                    if (!"-".equals(infraArray[index])) {
                                        if (index == 0) {
                                            leftObstacle = true;
                                        } else if (index == 1) {
                                            frontObstacle = true;
                                        } else if (index == 2) {
                                            rightObstacle = true;
                                        } else if (index == 3) {
                                            backObstacle = true;
                                        }
                                    }
                                }
                            }

                            if (!leftObstacle && !rightObstacle && !frontObstacle && !backObstacle) {
                                this.obstacleFlag = 0;
                            } else {
                                if (leftObstacle && !rightObstacle && !frontObstacle && !backObstacle) {
                                    this.obstacleFlag = 1;
                                }
                                if (!leftObstacle && rightObstacle && !frontObstacle && !backObstacle) {
                                    this.obstacleFlag = 2;
                                }
                                if (!leftObstacle && !rightObstacle && frontObstacle && !backObstacle) {
                                    this.obstacleFlag = 3;
                                }
                                if (!leftObstacle && !rightObstacle && !frontObstacle && backObstacle) {
                                    this.obstacleFlag = 4;
                                }
                                if (leftObstacle && rightObstacle && !frontObstacle && !backObstacle) {
                                    this.obstacleFlag = 5;
                                }
                                if (leftObstacle && rightObstacle && frontObstacle && !backObstacle) {
                                    this.obstacleFlag = 3;
                                }
                                if (leftObstacle && rightObstacle && !frontObstacle && backObstacle) {
                                    this.obstacleFlag = 7;
                                }
                                if (leftObstacle && !rightObstacle && frontObstacle && !backObstacle) {
                                    this.obstacleFlag = 3;
                                }
                                if (!leftObstacle && rightObstacle && frontObstacle && !backObstacle) {
                                    this.obstacleFlag = 3;
                                }
                                if (leftObstacle && !rightObstacle && !frontObstacle && backObstacle) {
                                    this.obstacleFlag = 10;
                                }
                                if (!leftObstacle && rightObstacle && !frontObstacle && backObstacle) {
                                    this.obstacleFlag = 11;
                                }
                                if (leftObstacle && rightObstacle && frontObstacle && backObstacle) {
                                    this.obstacleFlag = 3;
                                }
                            }
                            if (lastObstacleFlag != this.obstacleFlag) {
                                Message mg = new Message();
                                mg.what = this.obstacleFlag;
                                obstacleHandle.sendMessage(mg);
                                lastObstacleFlag = this.obstacleFlag;
                            }
                        }
                    }
                    if (map.containsKey("vol")) {
                        String volValue = String.valueOf(map.get("vol"));
                        if (volValue.matches("^(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$")) {
                            double power = Double.valueOf(volValue);
                            double level = power / 25;
                            Message mg = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putDouble("power", power);
                            bundle.putDouble("level", level);
                            mg.setData(bundle);
                            this.powerHandler.sendMessage(mg);
                        }
                    }
                    if (map.containsKey("hac")) {
                        if (this._otherRobotVersion >= 1002) {
                            String charge = map.get("hac");
                            String[] chargeArray = charge.split(",");
                            if (chargeArray.length >= 2) {
                                int autoChargeInt = Integer.valueOf(chargeArray[0]);
                                long time = Long.valueOf(chargeArray[1]).longValue();
                                if (autoChargeInt == 0 && this.lastRobotChargeValue != autoChargeInt) {
                                    if (time - lastRobotChargeTime <= 2) {
                                        autoChargeInt = this.lastRobotChargeValue;
                                    }
                                    this.lastRobotChargeTime = time;
                                }
                                this.lastRobotChargeValue = autoChargeInt;
                                android.util.Log.i("anychat", "hac:" + this.lastRobotChargeValue);
                                new Handler().postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        Message message = new Message();
                                        message.what = lastRobotChargeValue;
                                        chargeLayoutHandle.sendMessage(message);
                                    }
                                }, 1);
                            }
                        }
                    }
                    if (map.containsKey("s")) {
                        double speedDou = Double.valueOf(String.valueOf(map.get("s")));
                        int speed = (int) speedDou;
                        if (!isValidOrdinal(speed, ROBOT_SPEED.values().length)) {
                            return;
                        }
                        this.tempRobotSpeed = ROBOT_SPEED.values()[speed];
                        DataContainer.getDataContainer().getRobotConfigVo().setRobotSpeedType(speed);
                        RobotService.getInstance().saveRobotConfigToLocal(this, currentUserName, robotVo.getRobotName(), tempRobotSpeed.ordinal(), tempAutoInfra, tempUsbCharge.ordinal(), tempAutoCharge);
                        new SaveRobotConfigAsyncTask();

                        Log.e("speed", "speed : " + tempRobotSpeed);


                        if (ROBOT_SPEED.ROBOT_SPEED_LOW == tempRobotSpeed) {
                            BluetoothService.getInstance().sendInstruction(robotVo, "D");
                        }
                        if (ROBOT_SPEED.ROBOT_SPEED_MID == tempRobotSpeed) {
                            BluetoothService.getInstance().sendInstruction(robotVo, "E");
                        }
                        if (ROBOT_SPEED.ROBOT_SPEED_FAST == tempRobotSpeed) {
                            BluetoothService.getInstance().sendInstruction(robotVo, "W");
                        }
                        if (ROBOT_SPEED.ROBOT_SPEED_FASTER == tempRobotSpeed) {
                            BluetoothService.getInstance().sendInstruction(robotVo, "]");
                        }

                    }
                    if (map.containsKey("h")) {
                        double chage = Double.valueOf(String.valueOf(map.get("h")));
                        int usbCharge = (int) chage;
                        if (!isValidOrdinal(usbCharge, HEAD_USB_CHARGING.values().length)) {
                            return;
                        }
                        this.tempUsbCharge = HEAD_USB_CHARGING.values()[usbCharge];
                        DataContainer.getDataContainer().getRobotConfigVo().setUsbChargingType(usbCharge);
                        RobotService.getInstance().saveRobotConfigToLocal(this, currentUserName, robotVo.getRobotName(), tempRobotSpeed.ordinal(), tempAutoInfra, tempUsbCharge.ordinal(), tempAutoCharge);
                        new SaveRobotConfigAsyncTask();

                        if (HEAD_USB_CHARGING.HEAD_USB_CHARGING_KEEP == tempUsbCharge) {
                            padbotApp.isUsbPowerOn = true;
                        }

                        if (padbotApp.deviceChargeSearchTimer == null) {
                            padbotApp.deviceChargeSearchTimer = new Timer();
                            padbotApp.deviceChargeSearchTimerTask = new TimerTask() {
                                @Override
                                public void run() {
                                    Message mg = new Message();
                                    mg.what = 3;
                                    padbotApp.sendBluetoothHandle.sendMessage(mg);
                                }
                            };
                            padbotApp.deviceChargeSearchTimer.scheduleAtFixedRate(padbotApp.deviceChargeSearchTimerTask, 200, padbotApp.deviceChargeSearchTimePeriod);
                        } else {
                            Message mg = new Message();
                            mg.what = 3;
                            padbotApp.sendBluetoothHandle.sendMessage(mg);
                        }
                    }
                    if (map.containsKey("a")) {
                        String eludeStr = String.valueOf(map.get("a"));
                        if (isNumeric(eludeStr)) {
                            eludeStr = eludeStr.substring(0, 1);
                        }
                        boolean elude = false;
                        if ("true".equals(eludeStr) || "false".equals(eludeStr)) {
                            elude = Boolean.valueOf(eludeStr);
                        } else {

                            if (Double.valueOf(eludeStr).intValue() == 1) {
                                elude = true;
                            } else {
                                elude = false;
                            }
                        }

                        this.tempAutoInfra = elude;
                        DataContainer.getDataContainer().getRobotConfigVo().setAutoInfra(elude);
                        RobotService.getInstance().saveRobotConfigToLocal(this, currentUserName, robotVo.getRobotName(), tempRobotSpeed.ordinal(), tempAutoInfra, tempUsbCharge.ordinal(), tempAutoCharge);
                        new SaveRobotConfigAsyncTask();
                        if (elude) {
                            BluetoothService.getInstance().sendInstruction(robotVo, "Y");
                            Timer timer = new Timer();
                            timer.schedule(new TimerTask() {

                                @Override
                                public void run() {
                                    BluetoothService.getInstance().sendInstruction(robotVo, "&");
                                }
                            }, 373);
                        } else {
                            BluetoothService.getInstance().sendInstruction(robotVo, "Z");
                        }
                    }
                    if (map.containsKey("rc")) {
                        String roboticChargeStr = String.valueOf(map.get("rc"));
                        if (isNumeric(roboticChargeStr)) {
                            roboticChargeStr = roboticChargeStr.substring(0, 1);
                        }
                        boolean roboticCharge = false;
                        if ("true".equals(roboticChargeStr) || "false".equals(roboticChargeStr)) {
                            roboticCharge = Boolean.valueOf(roboticChargeStr);
                        } else {

                            if (Double.valueOf(roboticChargeStr).intValue() == 1) {
                                roboticCharge = true;
                            } else {
                                roboticCharge = false;
                            }
                        }

                        this.tempAutoCharge = roboticCharge;
                        DataContainer.getDataContainer().getRobotConfigVo().setRoboticCharge(roboticCharge);
                        RobotService.getInstance().saveRobotConfigToLocal(this, currentUserName, robotVo.getRobotName(), tempRobotSpeed.ordinal(), tempAutoInfra, tempUsbCharge.ordinal(), tempAutoCharge);
                        new SaveRobotConfigAsyncTask();

                        if (roboticCharge) {
                            BluetoothService.getInstance().sendInstruction(robotVo, "+");
                        } else {
                            BluetoothService.getInstance().sendInstruction(robotVo, "-");
                        }
                    }
                }
            } else {
                PeerDataChannelResult result = JsonUtils.jsonToObject(message, PeerDataChannelResult.class);
                if ("CHANNEL_TEXT".equals(result.getMessageType())) {
                    robotVo = DataContainer.getDataContainer().getCurrentRobotVo();
                    PeerDataChannelInfo info = JsonUtils.jsonToObject(result.getMessageValue(), PeerDataChannelInfo.class);
                    if (info.getIsControl()) {
                        if (this.isControlHidden && this.showPointImageView.getVisibility() != View.VISIBLE) {
                            this.robotLeftControlView.show();
                            this.robotRightControlView.show();
                            this.touchControlLayout.setVisibility(View.VISIBLE);
                            if (this.isUseSpeechFunction) {
                                this.speechImageView.setVisibility(View.VISIBLE);
                            }
                        }
                        this._isOtherRobotControl = true;
                        this.robotGestureControlView.setIsAllowSwipe(true);
                    } else {
                        this._isOtherRobotControl = false;
                        this.robotGestureControlView.setIsAllowSwipe(false);
                        this.robotLeftControlView.hide();
                        this.robotRightControlView.hide();
                        this.touchControlLayout.setVisibility(View.GONE);
                        if (this.isUseSpeechFunction) {
                            this.closeSpeechFunction();
                        }
                    }

                    if (!this.remoteDeviceDirection.equals(info.getDeviceDirection())) {
                        this.remoteDeviceDirection = info.getDeviceDirection();
                        adjustRemoteVideoInterfaceOrientation(currentDeviceDirection, remoteDeviceDirection, this._remoteSolutionWidth, this._remoteSolutionHeight);
                    }

                    if (robotVo != null && StringUtils.isNotEmpty(robotVo.getServiceUuid())) {
                        this.robotOrderExecuteBufferStr.append(info.getBluetoothData());
                    }

                    if (this.localVideoLevel.ordinal() != info.getRemoteVideoLevel() && isValidOrdinal(info.getRemoteVideoLevel(), VIDEO_LEVEL.values().length)) {
                        this.localVideoLevel = VIDEO_LEVEL.values()[info.getRemoteVideoLevel()];
                        CallingRequestService.getInstance().saveLocalVideoLevelWithUsername(this, this.currentUserName, this.otherUsername, this.localVideoLevel.ordinal());
                        AnychatVideoParam anychatVideoParam = AnychatService.getInstance().loadVideoParamByVideoLevel(this.localVideoLevel, this._currentDeviceType, this._remoteDeviceType, this._isRobotConnect, this._isOtherRobotConnect);
                        updateVideoParam(anychatVideoParam);
                    }

                } else if ("ROBOT_ORDER".equals(result.getMessageType())) {
                    if (robotVo != null && StringUtils.isNotEmpty(robotVo.getServiceUuid())) {
                        this.robotOrderExecuteBufferStr.append(result.getMessageValue());
                    }
                }
            }
        }
    }

    private static boolean isValidOrdinal(int value, int length) {
        return value >= 0 && value < length;
    }

}
