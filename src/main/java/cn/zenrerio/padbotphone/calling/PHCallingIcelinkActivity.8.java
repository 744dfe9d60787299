package cn.zenrerio.padbotphone.calling;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.zenrerio.padbotlib.common.CommonAsyncTask;
import cn.zenrerio.padbotlib.constant.PadBotConstants.HEAD_USB_CHARGING;
import cn.zenrerio.padbotlib.constant.PadBotConstants.ROBOT_SPEED;
import cn.zenrerio.padbotlib.constant.PadBotConstants.VIDEO_LEVEL;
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
import cn.zenrerio.padbotphone.common.PHActivity;
import cn.zenrerio.padbotphone.common.PadBotApplication;
import cn.zenrerio.padbotphone.common.RobotGestureControlView;
import cn.zenrerio.padbotphone.common.RobotLeftControlView;
import cn.zenrerio.padbotphone.common.RobotRightControlView;
import cn.zenrerio.padbotphone.service.RobotNotifySendHandler;
import com.fastaccess.permission.base.PermissionHelper;
import com.fastaccess.permission.base.callback.OnPermissionCallback;
import com.google.gson.reflect.TypeToken;
import com.zenrerio.module.padbot.R;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import webrtc.App;

public class PHCallingIcelinkActivity extends PHActivity implements IOrientationActivity, PadBotApplication.IHandleInvalidLoginInterface, PadBotApplication.IHandleCallingHandleInterface, PadBotApplication.IHandleRobotNotifyInterface, SpeechRecognizeService.IHandleSpeechRecognizeInterface, App.FMIcelinkDataInterface, App.FMIcelinkConferenceInterface, OssService.IOssImageInterFace, OnPermissionCallback {

    private static final String[] MULTI_WRITE_PERMISSIONS = {"android.permission.WRITE_EXTERNAL_STORAGE"};

    private CallingNotifyVo callingNotifyVo;

    private App app;

    private String _otherUsername;
    private String currentUserName;

    int _remoteSolutionWidth, _remoteSolutionHeight;

    String currentDeviceDirection;//安卓设备方向
    String remoteDeviceDirection;//远端设备方向
    private int _otherRobotVersion;
    boolean _isOtherRobotConnect;
    boolean _isOtherRobotControl;

    private LinearLayout powerLayout;
    private RelativeLayout obstacleInfraLayout;
    private RelativeLayout robotChargeLayout;
    private ImageView chargeButtonImageView;

    private RobotVo robotVo;
    private PHCallingConfigPopup configPopup;

    private ImageView showPointImageView;
    FrameLayout showImageFrameLayout;
    private RelativeLayout icelinkLayout;

    VIDEO_LEVEL localVideoLevel = VIDEO_LEVEL.VIDEO_LEVEL_FLUENCY;

    int surfaceLocalWidth = 0;
    int surfaceLocalheight = 0;

    private RobotLeftControlView robotLeftControlView;
    private RobotRightControlView robotRightControlView;
    private RobotGestureControlView robotGestureControlView;
    private RelativeLayout touchControlLayout;
    private ImageView speechImageView;
    private boolean isUseSpeechFunction;
    boolean isControlHidden;

    // 控制红外开关变量
    private boolean tempAutoInfra;
    // 控制自动充电开关变量
    private boolean tempAutoCharge;
    // 控制usb开关变量
    private HEAD_USB_CHARGING tempUsbCharge;
    // 控制机器人移动速度变量
    private ROBOT_SPEED tempRobotSpeed;

    private int transFileTaskId;

    private long lastRobotOrderReceiverTime;
    private long lastRobotChargeTime;
    private int lastRobotChargeValue;
    private boolean hasObstacle;
    private int obstacleFlag = 3;
    private int lastObstacleFlag;
    private StringBuffer robotOrderExecuteBufferStr;

    private RelativeLayout logoView;
    private RelativeLayout remoteView;
    private Handler chargeLayoutHandle;
    private boolean isLogoViewHidde;
    private boolean isNeedAllHidden;
    private boolean isNeedRemoteHidde;
    private PermissionHelper permissionHelper;
    private boolean isReadPermission;
    private String tempFilename;
    private RelativeLayout wifiImageLayout;
    private ImageView wifiImageView;
    private Timer wifiImageTimer;
    private TimerTask wifiImageTimerTask;
    private Integer[] wifiImages = new Integer[]{R.drawable.robot_wifi_1, R.drawable.robot_wifi_2, R.drawable.robot_wifi_3, R.drawable.robot_wifi_4};

    /**
     * 保存远端发送过来的配置信息的异步任务
     */
    private class SaveRobotConfigAsyncTask extends CommonAsyncTask<Void, Integer, HandleResult> {

        @Override
        protected HandleResult doInBackground(Void... params) {
            String username = DataContainer.getDataContainer().getCurrentUsername();
            return RobotService.getInstance().saveRobotConfigToServer(username, robotVo.getRobotName(), tempRobotSpeed.ordinal(), tempAutoInfra, tempUsbCharge.ordinal(), tempAutoCharge);
        }

        @Override
        protected void onPostExecute(HandleResult result) {
            super.onPostExecute(result);
            if (result != null) {
                result.getMessageCode();
            }
        }
    }

    public void handleDataReceiveEvent(String receivedData) {
        Log.i("CallingAnyChat", "接收到的数据：" + receivedData);

        Map<String, Object> map = JsonUtils.jsonToMap(receivedData, new TypeToken<Map<String, Object>>() {
        });
        if (map != null && map.size() > 0) {
            // 如果收到的是是否控制机器人的指令
            if (map.containsKey("c")) {
                String flag = String.valueOf(map.get("c"));
                if (flag != null && StringUtils.isNotEmpty(flag)) {
                    boolean bFlag = true;
                    if ("true".equals(flag) || "false".equals(flag)) {
                        bFlag = Boolean.valueOf(flag).booleanValue();
                    } else {
                        int intFlag = Double.valueOf(flag).intValue();
                        if (intFlag == 1) {
                            bFlag = true;
                        } else {
                            bFlag = false;
                        }
                    }

                    // 如果接收到的是 确定控制机器人的指令
                    if (bFlag) {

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
                        // 如果接收到的是 放弃控制机器人的指令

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
                        // 断开时恢复对方机器人版本为默认值
                        _otherRobotVersion = 0;

                        if (configPopup != null && configPopup.isShowing()) {
                            configPopup.dismiss();
                        }
                    }
                }
            }

            // 如果收到的是是否连接机器人的指令
            if (map.containsKey("ct")) {
                String flag = String.valueOf(map.get("ct"));
                if (flag != null && StringUtils.isNotEmpty(flag)) {
                    boolean bFlag = true;
                    if ("true".equals(flag) || "false".equals(flag)) {
                        bFlag = Boolean.valueOf(flag).booleanValue();
                    } else {
                        int intFlag = Double.valueOf(flag).intValue();
                        if (intFlag == 1) {
                            bFlag = true;
                        } else {
                            bFlag = false;
                        }
                    }
                    // 如果接收到的是 确定连接机器人的指令
                    if (bFlag) {
                        robotGestureControlView.setIsAllowSwipe(true);
                        _isOtherRobotConnect = true;
                        showControl();
                    } else {
                        // 如果接收到的是 不连接机器人的指令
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
                        // 断开时恢复对方机器人版本为默认值
                        _otherRobotVersion = 0;

                        if (configPopup != null && configPopup.isShowing()) {
                            configPopup.dismiss();
                        }
                    }
                }
            }

            // 如果收到的是 对方手机 朝向
            if (map.containsKey("d")) {
                String deviceDirection = (String) map.get("d");
                if (deviceDirection != null && StringUtils.isNotEmpty(deviceDirection)) {
                    remoteDeviceDirection = deviceDirection;
                    adjustRemoteVideoInterfaceOrientation(currentDeviceDirection, remoteDeviceDirection,
                            _remoteSolutionWidth, _remoteSolutionHeight);
                }
            }

            // 如果收到的是 修改视频的清晰度等级
            if (map.containsKey("r")) {
                String level = String.valueOf(map.get("r"));
                if (level != null) {
                    int nLevel = Double.valueOf(level).intValue();
                    if (nLevel >= 0 && nLevel < VIDEO_LEVEL.values().length && localVideoLevel.ordinal() != nLevel) {
                        localVideoLevel = VIDEO_LEVEL.values()[nLevel];
                        // 保存本地视频等级
                        CallingRequestService.getInstance().saveLocalVideoLevelWithUsername(this, currentUserName, _otherUsername, nLevel);
                        IcelinkService.getInstance().lastSelectedMediaSolution = IcelinkService.getInstance().currentSelectedMediaSolution;
                        IcelinkService.getInstance().currentSelectedMediaSolution = IcelinkService.getInstance().loadMediaSolutionByMediaLevel(localVideoLevel);
                        IcelinkService.getInstance().isMediaSolutionChanged = true;
                    }
                }
            }

            // 如果收到的是 对方机器人的版本号
            if (map.containsKey("ver")) {
                String version = String.valueOf(map.get("ver"));
                if (StringUtils.isNotEmpty(version)) {
                    _otherRobotVersion = Double.valueOf(version).intValue();
                }
                // 根据版本号调整配置弹窗布局
                if (_otherRobotVersion > 0 && configPopup != null && configPopup.isShowing()) {
                    configPopup.resetLayout(_otherRobotVersion);
                }
            }

            // 如果收到的是机器人指令，加入待执行缓冲
            if (map.containsKey("b")) {
                String bFlag = String.valueOf(map.get("b"));
                if (bFlag != null && StringUtils.isNotEmpty(bFlag) && robotVo != null && StringUtils.isNotEmpty(robotVo.getRobotName())) {

                    lastRobotOrderReceiverTime = System.currentTimeMillis();

                    // 红外开关指令（Y/Z）不加入缓冲
                    if (!"Y".equals(bFlag) && !"Z".equals(bFlag)) {
                        robotOrderExecuteBufferStr.append(bFlag);
                    }
                }
            }

            if (map.containsKey("t")) {
                transFileTaskId = Double.valueOf(String.valueOf(map.get("t"))).intValue();
                if (transFileTaskId > 0) {
                    Log.i(" transFileTaskId ", "任务ID：" + transFileTaskId);
                    robotGestureControlView.setIsAllowCtrl(false);
                    robotGestureControlView.setIsAllowSwipe(false);
                }
            }

            // 如果收到的是机器人设置的转发信息
            if (map.containsKey("rct")) {
                RobotConfigVo temp_config_vo = JsonUtils.jsonToObject((String) map.get("rct"),
                        RobotConfigVo.class);
                if (temp_config_vo != null
                        && temp_config_vo.getRobotSpeedType() >= 0
                        && temp_config_vo.getRobotSpeedType() < ROBOT_SPEED.values().length
                        && temp_config_vo.getUsbChargingType() >= 0
                        && temp_config_vo.getUsbChargingType() < HEAD_USB_CHARGING.values().length) {
                    tempRobotSpeed = ROBOT_SPEED.values()[temp_config_vo.getRobotSpeedType()];
                    tempUsbCharge = HEAD_USB_CHARGING.values()[temp_config_vo.getUsbChargingType()];
                    tempAutoInfra = temp_config_vo.getAutoInfra();
                    tempAutoCharge = temp_config_vo.getRoboticCharge();
                }
            }

            if (map.containsKey("inf")) {
                String lrft = (String) map.get("inf");
                if (StringUtils.isNotEmpty(lrft)) {

                    // 如果红外数据中有一个红外中有信号的话都要进行避障
                    String[] infraedArray = lrft.split(",");

                    int lInfraredLevel = 0;
                    int rInfraredLevel = 0;
                    int cInfraredLevel = 0;
                    int cbInfraredLevel = 0;
                    int rbInfraredLevel = 0;

                    if (infraedArray.length > 0) {
                        for (int i = 0; i < infraedArray.length; i++) {
                            if (_otherRobotVersion >= 1900 && _otherRobotVersion <= 1999) {

                                String infraredStr = infraedArray[i];
                                int infraredInt = Integer.parseInt(infraredStr);

                                if (0 == i) {
                                    lInfraredLevel = 1;
                                    cInfraredLevel = 1;
                                } else if (1 == i) {
                                    rInfraredLevel = 1;
                                } else if (2 == i) {
                                    if (!"-".equals(infraedArray[i]) && Integer.parseInt(infraedArray[i]) > 10) {
                                        rInfraredLevel = 1;
                                    }
                                } else {
                                    continue;
                                }
                            } else {
                                if ("-".equals(infraedArray[i])) {
                                    // 无效的红外位置不做处理
                                    continue;
                                } else if (0 == i) {
                                    lInfraredLevel = 1;
                                } else if (1 == i) {
                                    rInfraredLevel = 1;
                                } else if (2 == i) {
                                    cInfraredLevel = 1;
                                } else if (3 == i) {
                                    cbInfraredLevel = 1;
                                } else if (4 == i) {
                                    rbInfraredLevel = 1;
                                }
                            }
                        }
                    }

                    if (lInfraredLevel == 0 && cInfraredLevel == 0 && rInfraredLevel == 0 && cbInfraredLevel == 0 && rbInfraredLevel == 0) {
                        this.hasObstacle = false;
                        obstacleFlag = 0;
                    } else {
                        this.hasObstacle = true;

                        if (rbInfraredLevel == 1) {
                            obstacleFlag = 12;
                        } else {

                            if (lInfraredLevel == 1 && cInfraredLevel == 0 && rInfraredLevel == 0 && cbInfraredLevel == 0) {
                                obstacleFlag = 1;
                            } else if (lInfraredLevel == 0 && cInfraredLevel == 1 && rInfraredLevel == 0 && cbInfraredLevel == 0) {
                                obstacleFlag = 2;
                            } else if (lInfraredLevel == 0 && cInfraredLevel == 0 && rInfraredLevel == 1 && cbInfraredLevel == 0) {
                                obstacleFlag = 3;
                            } else if (lInfraredLevel == 0 && cInfraredLevel == 0 && rInfraredLevel == 0 && cbInfraredLevel == 1) {
                                obstacleFlag = 4;
                            } else if (lInfraredLevel == 1 && cInfraredLevel == 1 && rInfraredLevel == 0 && cbInfraredLevel == 0) {
                                obstacleFlag = 5;
                            } else if (lInfraredLevel == 1 && cInfraredLevel == 1 && rInfraredLevel == 1 && cbInfraredLevel == 0) {
                                obstacleFlag = 3;
                            } else if (lInfraredLevel == 1 && cInfraredLevel == 1 && rInfraredLevel == 0 && cbInfraredLevel == 1) {
                                obstacleFlag = 7;
                            } else if (lInfraredLevel == 1 && cInfraredLevel == 0 && rInfraredLevel == 1 && cbInfraredLevel == 0) {
                                obstacleFlag = 3;
                            } else if (lInfraredLevel == 0 && cInfraredLevel == 1 && rInfraredLevel == 1 && cbInfraredLevel == 0) {
                                obstacleFlag = 3;
                            } else if (lInfraredLevel == 1 && cInfraredLevel == 0 && rInfraredLevel == 0 && cbInfraredLevel == 1) {
                                obstacleFlag = 10;
                            } else if (lInfraredLevel == 0 && cInfraredLevel == 1 && rInfraredLevel == 0 && cbInfraredLevel == 1) {
                                obstacleFlag = 11;
                            } else if (lInfraredLevel == 1 && cInfraredLevel == 1 && rInfraredLevel == 1 && cbInfraredLevel == 1) {
                                obstacleFlag = 3;
                            }
                        }
                    }

                    if (lastObstacleFlag != obstacleFlag) {
                        Message message = new Message();
                        message.what = obstacleFlag;
                        obstacleHandle.sendMessage(message);
                        lastObstacleFlag = obstacleFlag;
                    }
                }
            }

            if (map.containsKey("vol")) {
                String data = String.valueOf(map.get("vol"));

                if (data.matches("^(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$")) {
                    // 设置电池消息
                    double degree = 25;
                    double result = Double.valueOf(data);
                    double level = result / degree;
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putDouble("power", result);
                    bundle.putDouble("level", level);
                    msg.setData(bundle);
                    powerHandler.sendMessage(msg);
                }
            }

            // 充电状态通知格式为 “状态,时间”
            // 状态变为0时，距离上一次通知不超过2秒则不改变值，只改变时间戳
            if (map.containsKey("hac")) {
                if (_otherRobotVersion >= 1002) {
                    String data = (String) map.get("hac");
                    String[] info = data.split(",");
                    if (info.length >= 2) {
                        int chargeValue = Integer.valueOf(info[0]);
                        long time = Long.valueOf(info[1]);
                        if (chargeValue == 0 && lastRobotChargeValue != chargeValue) {
                            if (time - lastRobotChargeTime <= 2) {
                                chargeValue = lastRobotChargeValue;
                            }
                            lastRobotChargeTime = time;
                        }
                        lastRobotChargeValue = chargeValue;
                        Log.i("anychat", "hac:" + lastRobotChargeValue);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Message msg = new Message();
                                msg.what = lastRobotChargeValue;
                                chargeLayoutHandle.sendMessage(msg);
                            }
                        }, 1);
                    }
                }
            }

            // 修改机器人速度
            if (map.containsKey("s")) {
                String data = String.valueOf(map.get("s"));
                double speed = Double.valueOf(data).doubleValue();
                int speedIndex = (int) speed;
                if (speedIndex >= 0 && speedIndex < ROBOT_SPEED.values().length) {
                    tempRobotSpeed = ROBOT_SPEED.values()[speedIndex];
                    DataContainer.getDataContainer().getRobotConfigVo().setRobotSpeedType(speedIndex);
                    RobotService.getInstance().saveRobotConfigToLocal(this, currentUserName, robotVo.getRobotName(),
                            tempRobotSpeed.ordinal(), tempAutoInfra, tempUsbCharge.ordinal(), tempAutoCharge);
                    new SaveRobotConfigAsyncTask();
                    Log.e("speed", "speed : " + tempRobotSpeed);

                    if (ROBOT_SPEED.ROBOT_SPEED_LOW == tempRobotSpeed) {
                        RobotNotifySendHandler.getInstance().sendRobotOrder("D");
                    }

                    if (ROBOT_SPEED.ROBOT_SPEED_MID == tempRobotSpeed) {
                        RobotNotifySendHandler.getInstance().sendRobotOrder("E");
                    }

                    if (ROBOT_SPEED.ROBOT_SPEED_FAST == tempRobotSpeed) {
                        RobotNotifySendHandler.getInstance().sendRobotOrder("W");
                    }

                    if (ROBOT_SPEED.ROBOT_SPEED_FASTER == tempRobotSpeed) {
                        RobotNotifySendHandler.getInstance().sendRobotOrder("]");
                    }
                }

            }

            // 头部usb充电
            if (map.containsKey("h")) {
                String data = String.valueOf(map.get("h"));
                double speed = Double.valueOf(data);
                int usbChargeIndex = (int) speed;
                if (usbChargeIndex >= 0 && usbChargeIndex < HEAD_USB_CHARGING.values().length) {
                    tempUsbCharge = HEAD_USB_CHARGING.values()[usbChargeIndex];
                    DataContainer.getDataContainer().getRobotConfigVo().setUsbChargingType(usbChargeIndex);

                    RobotService.getInstance().saveRobotConfigToLocal(this, currentUserName, robotVo.getRobotName(),
                            tempRobotSpeed.ordinal(), tempAutoInfra, tempUsbCharge.ordinal(), tempAutoCharge);
                    new SaveRobotConfigAsyncTask();
                    if (HEAD_USB_CHARGING.HEAD_USB_CHARGING_KEEP == tempUsbCharge) {
                        padbotApp.isUsbPowerOn = true;
                    }

                    if (padbotApp.deviceChargeSearchTimer == null) {
                        padbotApp.deviceChargeSearchTimer = new Timer();
                        padbotApp.deviceChargeSearchTimerTask = new TimerTask() {
                            @Override
                            public void run() {
                                Message msg = new Message();
                                msg.what = 3;
                                padbotApp.sendBluetoothHandle.sendMessage(msg);
                            }
                        };
                        padbotApp.deviceChargeSearchTimer.scheduleAtFixedRate(padbotApp.deviceChargeSearchTimerTask, 200,
                                padbotApp.deviceChargeSearchTimePeriod);
                    } else {
                        Message msg = new Message();
                        msg.what = 3;
                        padbotApp.sendBluetoothHandle.sendMessage(msg);

                    }
                }
            }

            // 是否开启红外
            if (map.containsKey("a")) {
                String data = String.valueOf(map.get("a"));
                if (isNumeric(data)) {
                    data = data.substring(0, 1);
                }
                boolean bFlag = true;
                if ("true".equals(data) || "false".equals(data)) {
                    bFlag = Boolean.valueOf(data).booleanValue();
                } else {
                    int intFlag = Double.valueOf(data).intValue();
                    if (intFlag == 1) {
                        bFlag = true;
                    } else {
                        bFlag = false;
                    }
                }
                tempAutoInfra = bFlag;
                DataContainer.getDataContainer().getRobotConfigVo().setAutoInfra(bFlag);
                RobotService.getInstance().saveRobotConfigToLocal(this, currentUserName, robotVo.getRobotName(),
                        tempRobotSpeed.ordinal(), tempAutoInfra, tempUsbCharge.ordinal(), tempAutoCharge);
                new SaveRobotConfigAsyncTask();
                if (bFlag) {
                    RobotNotifySendHandler.getInstance().sendRobotOrder("Y");

                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            RobotNotifySendHandler.getInstance().sendRobotOrder("&");
                        }
                    }, 373);
                } else {
                    RobotNotifySendHandler.getInstance().sendRobotOrder("Z");
                }
            }

            // 是否允许机器人主动充电
            if (map.containsKey("rc")) {
                String data = String.valueOf(map.get("rc"));
                if (isNumeric(data)) {
                    data = data.substring(0, 1);
                }
                boolean bFlag = true;
                if ("true".equals(data) || "false".equals(data)) {
                    bFlag = Boolean.valueOf(data).booleanValue();
                } else {
                    int intFlag = Double.valueOf(data).intValue();
                    if (intFlag == 1) {
                        bFlag = true;
                    } else {
                        bFlag = false;
                    }
                }
                tempAutoCharge = bFlag;
                DataContainer.getDataContainer().getRobotConfigVo().setRoboticCharge(bFlag);
                RobotService.getInstance().saveRobotConfigToLocal(this, currentUserName, robotVo.getRobotName(),
                        tempRobotSpeed.ordinal(), tempAutoInfra, tempUsbCharge.ordinal(), tempAutoCharge);
                new SaveRobotConfigAsyncTask();
                if (bFlag) {
                    RobotNotifySendHandler.getInstance().sendRobotOrder("+");
                } else {
                    RobotNotifySendHandler.getInstance().sendRobotOrder("-");
                }
            }
            // 接收发送者关闭视频的通知
            else if (map.containsKey("sic")) {
                // 是否设置了隐藏本地
                String lci = (String) map.get("sic");
                if (StringUtils.isNotEmpty(lci)) {
                    if ("1".equals(lci)) {
                        isNeedAllHidden = false;
                        isNeedRemoteHidde = true;

                        remoteView.setVisibility(View.GONE);
                        showImageFrameLayout.setVisibility(View.INVISIBLE);
                        robotGestureControlView.setIsAllowCtrl(true);
                        robotGestureControlView.setIsAllowSwipe(true);

                        adjustLocalVideoInterfaceOrientation(currentDeviceDirection);
                    }
                }
            }
            // 收到ic为1时隐藏远端视图
            if (map.containsKey("ic")) {
                String lci = String.valueOf(map.get("ic"));
                if (StringUtils.isNotEmpty(lci)) {
                    try {
                        if ("1".equals(lci)) {
                            isNeedAllHidden = false;
                            isNeedRemoteHidde = true;

                            remoteView.setVisibility(View.GONE);
                            adjustLocalVideoInterfaceOrientation(currentDeviceDirection);
                        }
                    } catch (Exception e) {
                    }
                }
            }
            // 对方相机状态
            else if (map.containsKey("cs")) {
                String cs = (String) map.get("cs");
                if (StringUtils.isNotEmpty(cs)) {
                    int scene = Integer.parseInt(cs);
                    // 保存对方相机状态
                    CallingRequestService.getInstance().saveRemoteCameraStateWithUsername(this, currentUserName,
                            _otherUsername, scene);
                    Log.i("anychatCamera", "state : " + cs);
                    if (scene == 0) {
                        String cameraState = "" + getResources().getString(R.string.calling_anychat_the_other_party_does_not_have_a_camera);
                        isLogoViewHidde = false;
                        isNeedAllHidden = true;
                    }
                    if (scene == 1) {
                        String cameraState = "" + getResources().getString(R.string.calling_anychat_the_other_is_close_the_camera);
                        isLogoViewHidde = false;
                        isNeedAllHidden = true;
                        setupFrameLayoutParams(R.id.icelink_container_layout, 1, 1);
                        setupFrameLayoutParams(R.id.anychat_local_video_layout, 1, 1);
                        setupFrameLayoutParams(R.id.local_icelink_layout, 1, 1);
                        logoView.setVisibility(View.VISIBLE);

                    } else {
                        String cameraState = "" + getResources().getString(R.string.calling_anychat_the_other_is_open_the_camera);

                        isLogoViewHidde = true;
                        isNeedAllHidden = false;

                        logoView.setVisibility(View.INVISIBLE);
                        Display display = this.getWindowManager().getDefaultDisplay();
                        int mWidth = display.getWidth();
                        int mHeight = display.getHeight();
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT);

                        icelinkLayout.setLayoutParams(lp);

                        setupFrameLayoutParams(R.id.anychat_local_video_layout, surfaceLocalheight, surfaceLocalWidth);
                        setupFrameLayoutParams(R.id.local_icelink_layout, surfaceLocalheight, surfaceLocalWidth);
                    }
                    adjustRemoteVideoInterfaceOrientation(currentDeviceDirection, remoteDeviceDirection, _remoteSolutionWidth, _remoteSolutionHeight);
                }
            }
            // 切换前后置摄像头
            else if (map.containsKey("cf")) {
                String index = (String) map.get("cf");
                if (StringUtils.isNotEmpty(index)) {
                    app.useNextVideoDevice();
                }
            }
            // 收到图片文件名，下载该图片
            else if (map.containsKey("in")) {
                String filename = (String) map.get("in");
                if (StringUtils.isNotEmpty(filename)) {
                    tempFilename = filename;
                    if (Build.VERSION.SDK_INT >= 23) {
                        isReadPermission = false;
                        permissionHelper.setForceAccepting(false).request(MULTI_WRITE_PERMISSIONS);
                    } else {
                        downLoad(IcelinkService.getInstance().buildOssServerWithServerArea(callingNotifyVo.getServerArea())
                                + "/" + filename);
                        tempFilename = null;
                    }
                }
            } else if (map.containsKey("ns")) {
                String signalStrengthString = (String) map.get("ns");
                if (StringUtils.isNotEmpty(signalStrengthString)) {

                    try {
                        int signalStrength = Integer.valueOf(signalStrengthString);
                        if (_isOtherRobotConnect) {
                            if (wifiImageLayout.getVisibility() != View.VISIBLE) {
                                wifiImageLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            wifiImageLayout.setVisibility(View.GONE);
                        }

                        if (signalStrength >= 4) {
                            // 播放闪烁图片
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

                        Drawable bluetoothDrawable = getResources().getDrawable(wifiImages[signalStrength - 1]);
                        wifiImageView.setImageDrawable(bluetoothDrawable);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }

                }
            }
        }
    }

}
