package cn.zenrerio.padbotphone.calling.agora;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;
import cn.zenrerio.padbotlib.constant.PadBotConstants;
import cn.zenrerio.padbotlib.domain.PeerDataChannelInfo;
import cn.zenrerio.padbotlib.domain.PeerDataChannelResult;
import cn.zenrerio.padbotlib.orientation.IOrientationActivity;
import cn.zenrerio.padbotlib.oss.OssService;
import cn.zenrerio.padbotlib.photo.util.ImageUtils;
import cn.zenrerio.padbotlib.service.call.agora.RtcCallManager;
import cn.zenrerio.padbotlib.util.JsonUtils;
import cn.zenrerio.padbotlib.util.LogUtil;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotlib.util.ToastUtils;
import cn.zenrerio.padbotphone.androidservice.SpeechRecognizeService;
import cn.zenrerio.padbotphone.common.PHActivity;
import cn.zenrerio.padbotphone.common.PadBotApplication;
import com.fastaccess.permission.base.PermissionHelper;
import com.fastaccess.permission.base.callback.OnPermissionCallback;
import com.zenrerio.module.padbot.R;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.SendMessageOptions;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 声网视屏通讯
 */

public class PHAgoraVideoActivity extends PHBaseCallActivity implements IOrientationActivity,PadBotApplication.IHandleInvalidLoginInterface, PadBotApplication.IHandleCallingHandleInterface,PadBotApplication.IHandleRobotNotifyInterface, SpeechRecognizeService.IHandleSpeechRecognizeInterface, OssService.IOssImageInterFace, OnPermissionCallback {
//    读取存储授权
    private PermissionHelper permissionHelper;
    private static final String[] MULTI_READ_PERMISSIONS = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};

    private static ConcurrentLinkedQueue<String> _sendMessageQueue = new ConcurrentLinkedQueue<>();
    boolean _isSelfDisconnect;


    private int _otherRobotVersion;
    private int _currentAppVersion;
    private int _otherAppVersion;
    //显示小图
    private ImageView smallImageView;

    boolean isFinish = false;//防止finish方法重入
    private boolean isStartVideoChat = false;//判断本地音视频是否成功创建，创建前不发送消息
    private boolean isShowTestInfo = false;//展示消息接收 发送 json条数
    private TextView sendMessageContentTv;
    private long textSendCount = 0;
    private OssService ossService;
    private String tempImageTransferName;
    private String tempImagePath;
    //语音控制
    private boolean isSpeechControlEnable;
    //机器人心跳
    private Timer robotHeartBeatTimer;
    private TimerTask robotHeartBeatTask;
    //语音控制timertask
    private TimerTask speechControlStopTimerTask, speechDismissPointTimerTask;
    //手势控制
    private int lastGestureOrder;
    private boolean isNeedRemoteHidde;
    private String currentUserName;
    String currentDeviceDirection;


    // 判断双方版本是否都在10510及之后
    private boolean judgeIsAfterVersion10510() {
        int myVersion = _currentAppVersion;
        int peerVersion =  _otherAppVersion;
        if (myVersion >= 10510 && peerVersion >= 10510)
            return true;
        return false;
    }

    // 发送的数据
    private void sendMessageByIsControl(boolean isControl, String direction, PadBotConstants.VIDEO_LEVEL remoteVideoLevel, String blueToothData) {
        if (!isStartVideoChat) {
            return;
        }

        PeerDataChannelInfo channelInfo = new PeerDataChannelInfo();
        channelInfo.setBluetoothData(blueToothData);
        channelInfo.setIsControl(isControl);
        channelInfo.setDeviceDirection(direction);
        channelInfo.setRemoteVideoLevel(remoteVideoLevel.ordinal());

        String channelInfoString = JsonUtils.objectToJson(channelInfo);
        PeerDataChannelResult result = new PeerDataChannelResult();
        result.setMessageType("CHANNEL_TEXT");
        result.setMessageValue(channelInfoString);

        String jsonString = JsonUtils.objectToJson(result);
        Log.i("AnychatSendTextMessage", "发送的数据：" + jsonString);
        this._sendMessageQueue.offer(jsonString);


        //>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>  机器人心跳
        if ("X".equals(blueToothData) || (blueToothData.equals("D") || blueToothData.equals("E") || blueToothData.equals("V") || blueToothData.equals("W")
                || blueToothData.equals("[") || blueToothData.equals("]"))) {
        } else if ("0".equals(blueToothData) || blueToothData.equals("Y") || blueToothData.equals("Z")) {
            if (robotHeartBeatTask != null) {
                robotHeartBeatTask.cancel();
                robotHeartBeatTask = null;
                Log.i("RtcTAG", "robotHeartBeatTask set nil");
            }
        } else {
            if (robotHeartBeatTask != null) {
                robotHeartBeatTask.cancel();
                robotHeartBeatTask = null;
                Log.i("RtcTAG", "robotHeartBeatTask set nil");
            }
            if (robotHeartBeatTask == null) {
                robotHeartBeatTask = new TimerTask() {
                    @Override
                    public void run() {
                        sendBluetoothOrder("X");
                    }
                };
                robotHeartBeatTimer.schedule(robotHeartBeatTask, 600, 600);
                Log.i("RtcTAG", "robotHeartBeatTask build");

            }
        }
        //>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>  机器人心跳
    }


    private void sendNewMessageByKey(String key, Object value) {
        Map renderMap = new HashMap();
        renderMap.put(key, value);
        String jsonString = JsonUtils.objectToJson(renderMap);
        if (isShowTestInfo) {
            renderMap.put("testkey", " " + textSendCount);
        }
        Log.i("AnychatSendTextMessage", "发送的数据：" + jsonString);
        if (key.equals("b")) {
            //蓝牙相关
            this._sendMessageQueue.offer(jsonString);
        } else {
            //其他消息通过RTM发送
            sendEaseMobMessage(jsonString);
        }
    }

    private void sendEaseMobMessage(final String jsonString) {
        Log.d("RtcTAG", "本地发送数据 ：" + jsonString);
//        发送文字消息
        LogUtil.d("RtcTAG", "发送RTM文字信息" + jsonString);
        RtmMessage message = RtcCallManager.getInstance().rtmClient().createMessage(jsonString);
        SendMessageOptions option = new SendMessageOptions();
        option.enableOfflineMessaging = true;
        RtcCallManager.getInstance().rtmClient().sendMessageToPeer(easemobOtherUsername, message, option, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
                LogUtil.d("RtcTAG", "Msg Send Succeed");
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                LogUtil.d("RtcTAG", "Msg Send Succeed" + errorInfo.getErrorDescription());
                if (errorInfo.getErrorCode() == 102) {
                    //重新获取token后登录RTM
                    FetchRtmTokenAsyncTask tokenAsyncTask = new FetchRtmTokenAsyncTask(currentUserName, new PHActivity.FetchRtmTokenCallBack() {
                        @Override
                        public void onSuccess(String token) {
                            RtcCallManager.getInstance().rtmClient().login(token, "inbot_"+currentUserName, new ResultCallback<Void>() {
                                @Override
                                public void onSuccess(Void responseInfo) {
                                    LogUtil.i("RtcTAG", "rtm client login success");
                                }
                                @Override
                                public void onFailure(ErrorInfo errorInfo) {
                                    LogUtil.i("RtcTAG", "rtm client login failed:" + errorInfo.getErrorDescription());
                                }
                            });
                        }
                        @Override
                        public void onFailure(int errorCode, String errorMessage) {
                            LogUtil.i("RtcTAG", "rtm token fetch failed:" + errorMessage);
                        }
                    });
                    tokenAsyncTask.executeTask();

                }

            }
        });

        if (isShowTestInfo) {
            textSendCount += 1;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sendMessageContentTv.setText(jsonString + "  " + textSendCount);
                }
            });
        }

    }


    //    发送消息
    private void sendNewMessageByIsControl(boolean isControl, String direction, PadBotConstants.VIDEO_LEVEL remoteVideoLevel, String blueToothData) {
        Map renderMap = new HashMap();
        renderMap.put("c", isControl);
        renderMap.put("b", blueToothData);
        renderMap.put("d", direction);
        renderMap.put("r", remoteVideoLevel.ordinal());

        String jsonString = JsonUtils.objectToJson(renderMap);
        Log.i("AnychatSendTextMessage", "发送的数据：" + jsonString);
        this._sendMessageQueue.offer(jsonString);
    }

    //手势识别
    public void gestureRecognizerOrder(int tag) {
        if (1 == tag && lastGestureOrder != tag) {
            sendBluetoothOrder("X5");
        } else if (4 == tag && lastGestureOrder != tag) {
            sendBluetoothOrder("XA");
        } else if (2 == tag && lastGestureOrder != tag) {
            sendBluetoothOrder("XB");
        } else if (3 == tag && lastGestureOrder != tag) {
            sendBluetoothOrder("XC");
        } else {
            sendBluetoothOrder("0");
        }
        lastGestureOrder = tag;
    }

    //摇杆控制
    private void sendOrderToRobot(int tag, int level) {
        String bluetoothData = "0";        //默认停止
        if (tag == 1) {//前进
            if (level == 0) {
                bluetoothData = "X1";
                Log.i("RtcTAG", "forward");
            } else if (level == 3) {
                bluetoothData = "XF";
                Log.i("RtcTAG", "forward left 10");
            } else if (level == 4) {
                bluetoothData = "XG";
                Log.i("RtcTAG", "forward left 20");
            } else if (level == 5) {
                bluetoothData = "XH";
                Log.i("RtcTAG", "forward left 30");
            } else if (level == 6) {
                bluetoothData = "XI";
                Log.i("RtcTAG", "forward left 40");
            } else if (level == 7) {
                bluetoothData = "XJ";
                Log.i("RtcTAG", "forward right 10");
            } else if (level == 8) {
                bluetoothData = "XK";
                Log.i("RtcTAG", "forward right 20");
            } else if (level == 9) {
                bluetoothData = "XL";
                Log.i("RtcTAG", "forward right 30");
            } else if (level == 10) {
                bluetoothData = "XM";
                Log.i("RtcTAG", "forward right 40");
            }

        } else if (tag == 2) {//后退
            if (level == 0) {
                bluetoothData = "X4";
                Log.i("RtcTAG", "backwrad");
            } else if (level == 3) {
                bluetoothData = "XN";
                Log.i("RtcTAG", "backwrad left 10");
            } else if (level == 4) {
                bluetoothData = "XO";
                Log.i("RtcTAG", "backwrad left 20");
            } else if (level == 5) {
                bluetoothData = "XP";
                Log.i("RtcTAG", "backwrad left 30");
            } else if (level == 6) {
                bluetoothData = "XQ";
                Log.i("RtcTAG", "backwrad left 40");
            } else if (level == 7) {
                bluetoothData = "XR";
                Log.i("RtcTAG", "backwrad right 10");
            } else if (level == 8) {
                bluetoothData = "XS";
                Log.i("RtcTAG", "backwrad right 20");
            } else if (level == 9) {
                bluetoothData =
                        "XT";
                Log.i("RtcTAG", "backwrad right 30");
            } else if (level == 10) {
                bluetoothData = "XU";
                Log.i("RtcTAG", "backwrad right 40");
            }

        } else if (tag == 0) {
            //老版本指令
            if (_otherRobotVersion < 1001) {
                if (level == 0) {
                    bluetoothData = "0";
                    Log.i("RtcTAG", "stop");
                } else if (level == 3) {
                    bluetoothData = "X2";
                    Log.i("RtcTAG", "left");
                } else if (level == 4) {
                    bluetoothData = "X2";
                    Log.i("RtcTAG", "left");
                } else if (level == 5) {
                    bluetoothData = "X2";
                    Log.i("RtcTAG", "left twice");
                } else if (level == 6) {
                    bluetoothData = "X2";
                    Log.i("RtcTAG", "left thrice");
                } else if (level == 7) {
                    bluetoothData = "X3";
                    Log.i("RtcTAG", "right");
                } else if (level == 8) {
                    bluetoothData = "X3";
                    Log.i("RtcTAG", "right");
                } else if (level == 9) {
                    bluetoothData = "X3";
                    Log.i("RtcTAG", "right twice");
                } else if (level == 10) {
                    bluetoothData = "X3";
                    Log.i("RtcTAG", "right thrice");
                }
            } else {
                if (level == 0) {
                    bluetoothData = "0";
                    Log.i("RtcTAG", "stop");
                } else if (level == 3) {
                    bluetoothData = "X2";
                    Log.i("RtcTAG", "left");
                } else if (level == 4) {
                    bluetoothData = "X2";
                    Log.i("RtcTAG", "left");
                } else if (level == 5) {
                    bluetoothData = "X2";
                    Log.i("RtcTAG", "left twice");
                } else if (level == 6) {
                    bluetoothData = "X6";
                    Log.i("RtcTAG", "left thrice");
                } else if (level == 7) {
                    bluetoothData = "X3";
                    Log.i("RtcTAG", "right");
                } else if (level == 8) {
                    bluetoothData = "X3";
                    Log.i("RtcTAG", "right");
                } else if (level == 9) {
                    bluetoothData = "X3";
                    Log.i("RtcTAG", "right twice");
                } else if (level == 10) {
                    bluetoothData = "X7";
                    Log.i("RtcTAG", "right thrice");
                }
            }
        }
        sendBluetoothOrder(bluetoothData);
    }


    //发送指令，并且操作心跳指令
    private void sendBluetoothOrder(String bluetoothData) {
        sendNewMessageByKey("b", bluetoothData);

        if (!"X".equals(bluetoothData) && (bluetoothData.equals("D") || bluetoothData.equals("E") || bluetoothData.equals("V") || bluetoothData.equals("W")
                || bluetoothData.equals("[") || bluetoothData.equals("]")) || bluetoothData.equals("Y") || bluetoothData.equals("Z") || bluetoothData.equals("<") || bluetoothData.equals(">")
                || bluetoothData.equals("%") || bluetoothData.equals("+") || bluetoothData.equals("-") || bluetoothData.equals("(") || bluetoothData.equals(")") || bluetoothData.equals(",")) {
            //应答类指令，停止心跳
            if (robotHeartBeatTask != null) {
                robotHeartBeatTask.cancel();
                robotHeartBeatTask = null;
                Log.i("RtcTAG", "robotHeartBeatTask set nil");
            }
        } else if (bluetoothData.equals("X5") || bluetoothData.equals("XA") || bluetoothData.equals("X1") || bluetoothData.equals("X2") || bluetoothData.equals("X3") || bluetoothData.equals("X4")
                || bluetoothData.equals("X6") || bluetoothData.equals("X7") || bluetoothData.equals("X8") || bluetoothData.equals("X9") || bluetoothData.equals("XB")
                || bluetoothData.equals("XC") || bluetoothData.equals("XF") || bluetoothData.equals("XG") || bluetoothData.equals("XH") || bluetoothData.equals("XI")
                || bluetoothData.equals("XJ") || bluetoothData.equals("XK") || bluetoothData.equals("XL") || bluetoothData.equals("XM") || bluetoothData.equals("XN") || bluetoothData.equals("XO")
                || bluetoothData.equals("XP") || bluetoothData.equals("XQ") || bluetoothData.equals("XR") || bluetoothData.equals("XS") || bluetoothData.equals("XT") || bluetoothData.equals("XU")) {
            //手势、遥杆控制
            if (robotHeartBeatTask != null) {
                robotHeartBeatTask.cancel();
                robotHeartBeatTask = null;
                Log.i("RtcTAG", "robotHeartBeatTask set nil");
            }
            if (robotHeartBeatTask == null) {
                robotHeartBeatTask = new TimerTask() {
                    @Override
                    public void run() {
                        sendBluetoothOrder("X");
                    }
                };
                robotHeartBeatTimer.schedule(robotHeartBeatTask, 600, 600);
                Log.i("RtcTAG", "robotHeartBeatTask build");

            }
            if (isSpeechControlEnable) {
                if (speechControlStopTimerTask != null) {
                    speechControlStopTimerTask.cancel();
                    speechControlStopTimerTask = null;
                }
                if (speechDismissPointTimerTask != null) {
                    speechDismissPointTimerTask.cancel();
                    speechDismissPointTimerTask = null;
                }
            }
        } else if ("0".equals(bluetoothData)) {
            if (robotHeartBeatTask != null) {
                robotHeartBeatTask.cancel();
                robotHeartBeatTask = null;
                Log.i("RtcTAG", "robotHeartBeatTask set nil");
            }
        }
        //语音控制
        if (isSpeechControlEnable) {
            if (bluetoothData.equals("0")) {
                if (speechControlStopTimerTask != null) {
                    speechControlStopTimerTask.cancel();
                    speechControlStopTimerTask = null;
                }
            }
        }
    }


    //选完发送图片后调用
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10) {
            //获得权限
            permissionHelper.setForceAccepting(false).request(MULTI_READ_PERMISSIONS);
            return;
        }
        showControl();
        if (resultCode == RESULT_OK && data != null) {
            //获得选择的文件的路径
            String controlImagePath = data.getStringExtra("filePath");
            if (StringUtils.isNotEmpty(controlImagePath)) {
                //判断是否为图片，过滤掉非图片
                String endString = controlImagePath.substring(controlImagePath.lastIndexOf(".") + 1, controlImagePath.length());
                if (!"jpg".equals(endString.toLowerCase()) && !"jpeg".equals(endString.toLowerCase()) && !"png".equals(endString.toLowerCase()) && !"bmp".equals(endString.toLowerCase())) {
                    String toastMsg = getResources().getString(R.string.calling_anychat_does_not_support_the_selected_documents);
                    ToastUtils.show(this, toastMsg);
                    return;
                }
                File file = new File(controlImagePath);
                if (!file.exists()) {
                    ToastUtils.show(this, "不支持所选的文件");
                    return;
                }
                //过滤特别大的文件
                long size = 0;
                if (file.exists()) {
                    try (FileInputStream inputStream = new FileInputStream(file)) {
                        size = inputStream.available();
                    } catch (Exception e) {
                        Log.e("file error", e.toString());
                        String toastMsg = getResources().getString(R.string.calling_anychat_does_not_support_the_selected_documents);
                        ToastUtils.show(this, toastMsg);
                        return;
                    }
                }
                //图片最大不能超过2M
                if (size > 2 * 1024 * 1024) {
                    String toastMsg = getResources().getString(R.string.calling_anychat_message_the_picture_is_too_large);
                    ToastUtils.show(this, toastMsg);
                    return;
                }
                //压缩选择的图片
                String tempFilePath = scalePicture(controlImagePath);
                if (StringUtils.isNotEmpty(tempFilePath)) {
                    if (StringUtils.isNotEmpty(tempImagePath)) {
                        //清除上次缓存图片
                        final File lastTempFile = new File(tempImagePath);
                        if (lastTempFile.exists()) {
                            lastTempFile.delete();
                        }
                    }
                    //点击选择发送图片，本地浮动窗中显示，并上传图片
                    tempImagePath = tempFilePath;
                    Bitmap bitmap = ImageUtils.GetLocalBitmap(tempImagePath);
                    if (bitmap != null) {
                        isNeedRemoteHidde = false;
                        ImageUtils.getScaleBitmap(this, bitmap, 50, 50);
                        smallImageView.setImageBitmap(bitmap);
                        adjustLocalVideoInterfaceOrientation(currentDeviceDirection);
                    }
                    File uploadFile = new File(tempFilePath);
                    if (!uploadFile.exists()) {
                        String toastMsg = getResources().getString(R.string.calling_anychat_does_not_support_the_selected_documents);
                        ToastUtils.show(this, toastMsg);
                        return;
                    }
                    Log.i("tempFilePath", "选择发送的原文件路径：" + controlImagePath);
                    //准备发送图片，上传图片
                    ossService.asyncPutImage(tempImageTransferName, tempFilePath);
                    String progressMessage = getResources().getString(R.string.calling_anychat_message_the_sending);
                    //提示加载进度
                    handleProgressDlg(progressMessage);
                } else {
                    String toastMsg = getResources().getString(R.string.calling_anychat_does_not_support_the_selected_documents);
                    ToastUtils.show(this, toastMsg);
                }
            } else {
                String toastMsg = getResources().getString(R.string.calling_anychat_does_not_support_the_selected_documents);
                ToastUtils.show(this, toastMsg);
            }
        } else if (requestCode != 0 && requestCode != 1) {
            String toastMsg = getResources().getString(R.string.calling_anychat_does_not_support_the_selected_documents);
            ToastUtils.show(this, toastMsg);
        }
    }


    //--点击按键事件--
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(this).setCancelable(false).setTitle(R.string.common_hint_title)
                    .setMessage(R.string.calling_anychat_are_you_sure_to_end_video_chat)
                    .setPositiveButton(R.string.common_ok_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LogUtil.d("RtcTAG","finish for Key down : " +which);
                            if (!isFinish) {
                                // 标记是自己挂断的标志位
                                _isSelfDisconnect = true;
                                isFinish = true;
                                finishVideoChat(false);
                            }
                        }
                    }).setNegativeButton(R.string.common_cancel_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
