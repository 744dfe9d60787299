package cn.zenrerio.padbotphone.calling.easevideo;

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
import cn.zenrerio.padbotlib.orientation.IOrientationActivity;
import cn.zenrerio.padbotlib.oss.OssService;
import cn.zenrerio.padbotlib.photo.util.ImageUtils;
import cn.zenrerio.padbotlib.util.JsonUtils;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotlib.util.ToastUtils;
import cn.zenrerio.padbotphone.androidservice.SpeechRecognizeService;
import cn.zenrerio.padbotphone.calling.EasemobManager;
import cn.zenrerio.padbotphone.common.PadBotApplication;
import com.fastaccess.permission.base.PermissionHelper;
import com.fastaccess.permission.base.callback.OnPermissionCallback;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.zenrerio.module.padbot.R;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PHCallingEasemobActivity extends PHBaseCallActivity implements IOrientationActivity, PadBotApplication.IHandleInvalidLoginInterface, PadBotApplication.IHandleCallingHandleInterface, PadBotApplication.IHandleRobotNotifyInterface, SpeechRecognizeService.IHandleSpeechRecognizeInterface, OssService.IOssImageInterFace, OnPermissionCallback {

    //Image to be sent to the path.
    private String tempImagePath;

    //Set when the local side ends the call.
    boolean _isSelfDisconnect=false;

    private ImageView smallImageView;//Image preview.
    private TextView sendMessageContentTv;//Test info: last sent message and send count.

    private PermissionHelper permissionHelper;
    private final static String[] MULTI_READ_PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE};

    private static ConcurrentLinkedQueue<String> _sendMessageQueue = new ConcurrentLinkedQueue<String>();//Buffers outgoing messages.
    private int lastGestureOrder;//Gesture recognition; never send repeated operation.

    private int _currentAppVersion;
    private int _otherAppVersion;
    private int _otherRobotVersion;
    String currentDeviceDirection;
    private boolean isNeedRemoteHidde;
    private boolean isSpeechControlEnable;
    private TimerTask speechControlStopTimerTask;
    private TimerTask speechDismissPointTimerTask;
    private boolean isShowTestInfo = false;
    private long textSendCount = 0L;

    private void sendEaseMobMessage(String message) {
        Log.d("CallingAnyChat", "本地发送数据 ："+ message);
        if (_otherAppVersion>=30700){
            EMMessage aCmdMgg = EMMessage.createSendMessage(EMMessage.Type.CMD);
            EMCmdMessageBody body = new EMCmdMessageBody(message);
            // 设置要发给谁,用户username或者群聊groupid
            aCmdMgg.setTo(easemobOtherUsername);
            aCmdMgg.addBody(body);
            aCmdMgg.setMessageStatusCallback(new EMCallBack() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(int i, String s) {
                    Log.d("CallingAnyChat", "环信发送消息错误: code：" + i + "des:" + s);
                    if (i == 201){
                        //用户未登陆
                        EasemobManager.getInstance().loginEaseMob();
                    }
                }

                @Override
                public void onProgress(int i, String s) {

                }
            });
            //Send a message.
            EMClient.getInstance().chatManager().sendMessage(aCmdMgg);
        }else{
            EMMessage aMsg = EMMessage.createTxtSendMessage(message,easemobOtherUsername);
            aMsg.setMessageStatusCallback(new EMCallBack() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(int i, String s) {
                    Log.d("CallingAnyChat", "环信发送消息错误: code：" + i + "des:" + s);
                    if (i == 201){
                        //用户未登陆
                        EasemobManager.getInstance().loginEaseMob();
                    }
                }

                @Override
                public void onProgress(int i, String s) {

                }
            });
            //send a message.
            EMClient.getInstance().chatManager().sendMessage(aMsg);           
        }

        if (isShowTestInfo) {
            textSendCount++;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sendMessageContentTv.setText(message + "  " + textSendCount);
                }
            });
        }
    }

    //send a message.
    private void sendNewMessageByIsControl(boolean isControl,String dataText,PadBotConstants.VIDEO_LEVEL level,String bodyText) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("c", isControl);//is control message.
        params.put("b",bodyText);//Bluetooth order.
        params.put("d",dataText);//Direct text.
        params.put("r",level.ordinal());//Video level.

        String newDataMessage =JsonUtils.objectToJson(params);
        Log.i("AnychatSendTextMessage","发送的数据："+newDataMessage);

        _sendMessageQueue.offer(newDataMessage);
    }

    //Name used for the OSS upload.
    private String tempImageTransferName;
    //OSS image upload service.
    private OssService ossService;

    //Both sides at version 10510 or later.
    private boolean judgeIsAfterVersion10510(){
        return _currentAppVersion >= 10510 && _otherAppVersion >= 10510;
    }

    //Gesture recognition results are sent to the robot.
    public void gestureRecognizerOrder(int gesturOrder) {

        if(1 == gesturOrder && lastGestureOrder!=gesturOrder){
            sendBluetoothOrder("X5");
        }else if(4 == gesturOrder && lastGestureOrder!=gesturOrder){
            sendBluetoothOrder("XA");
        }else if(2 == gesturOrder && lastGestureOrder!=gesturOrder){
            sendBluetoothOrder("XB");
        }else if(3 == gesturOrder && lastGestureOrder!=gesturOrder){
            sendBluetoothOrder("XC");
        }else{
            sendBluetoothOrder("0");
        }

        lastGestureOrder = gesturOrder;
    }

    private void sendOrderToRobot(int first, int second) {
        //Direction, gradient.
        String order = "0";
        int remoteDirection = first;
        int remoteLevel = second;

        if (remoteDirection == 1) {
            //forward direction.
               if (remoteLevel == 0) {
                order = "X1";
                Log.i("CallingAnyChat", "forward");
            } else if (remoteLevel ==3){
                order="XF";
                Log.i("CallingAnyChat", "forward left 10");
            }else if(remoteLevel==4){
                order="XG";
                Log.i("CallingAnyChat", "forward left 20");
            }else if(remoteLevel==5){
                order="XH";
                Log.i("CallingAnyChat", "forward left 30");
            }else if(remoteLevel==6){
                order="XI";
                Log.i("CallingAnyChat", "forward left 40");
            }else if(remoteLevel==7){
                   order="XJ";
                   Log.i("CallingAnyChat", "forward right 10");
               }else if(remoteLevel==8){
                   order="XK";
                   Log.i("CallingAnyChat", "forward right 20");
            }else if(remoteLevel==9){
                order="XL";
                Log.i("CallingAnyChat", "forward right 30");
            }else if(remoteLevel==10){
                order="XM";
                Log.i("CallingAnyChat", "forward right 40");
            }
        } else if (remoteDirection == 2) {
            //backward direction.
            if (remoteLevel == 0) {
                order = "X4";
                Log.i("CallingAnyChat", "backwrad");
            } else if(remoteLevel==3){
                order="XN";
                Log.i("CallingAnyChat", "backwrad left 10");
            }else if(remoteLevel==4){
                order="XO";
                Log.i("CallingAnyChat", "backwrad left 20");
            }else if(remoteLevel==5){
               order="XP";
                Log.i("CallingAnyChat", "backwrad left 30");
            }else if(remoteLevel==6){
                order="XQ";
                Log.i("CallingAnyChat", "backwrad left 40");
            }else if(remoteLevel==7){
                order="XR";
                Log.i("CallingAnyChat", "backwrad right 10");
            }else if(remoteLevel==8){
                order="XS";
                Log.i("CallingAnyChat", "backwrad right 20");
            }else if(remoteLevel==9){
                order="XT";
                Log.i("CallingAnyChat", "backwrad right 30");
            }else if(remoteLevel==10){
                order="XU";
                Log.i("CallingAnyChat", "backwrad right 40");
            }
        } else if (remoteDirection == 0) {
            //Robots before version 1001.
            if (_otherRobotVersion < 1001) {
                //Leftward rotation, turn right.
                if (remoteLevel == 0) {
                    order = "0";
                    Log.i("CallingAnyChat", "stop");
                } else if (remoteLevel ==3){
                    order="X2";
                    Log.i("CallingAnyChat", "left");
                }else if(remoteLevel==4){
                    order="X2";
                    Log.i("CallingAnyChat", "left");
                }else if(remoteLevel==5){
                    order="X2";
                    Log.i("CallingAnyChat", "left twice");
                }else if(remoteLevel==6){
                    order="X2";
                    Log.i("CallingAnyChat", "left thrice");
                }else if(remoteLevel==7){
                    order="X3";
                    Log.i("CallingAnyChat", "right");
                }else if(remoteLevel==8){
                    order="X3";
                    Log.i("CallingAnyChat", "right");
                }else if(remoteLevel==9){
                    order="X3";
                    Log.i("CallingAnyChat", "right twice");
                }else if(remoteLevel==10){
                    order="X3";
                    Log.i("CallingAnyChat", "right thrice");
                }
            } else {
                //Robots from version 1001 on.
                //Leftward rotation, turn right.
                if (remoteLevel == 0) {
                    order = "0";
                    Log.i("CallingAnyChat", "stop");
                } else if (remoteLevel ==3){
                    order="X2";
                    Log.i("CallingAnyChat", "left");
                }else if(remoteLevel==4){
                    order="X2";
                    Log.i("CallingAnyChat", "left");
                }else if(remoteLevel==5){
                    order="X2";
                    Log.i("CallingAnyChat", "left twice");
                }else if(remoteLevel==6){
                    order="X6";
                    Log.i("CallingAnyChat", "left thrice");
                }else if(remoteLevel==7){
                    order="X3";
                    Log.i("CallingAnyChat", "right");
                }else if(remoteLevel==8){
                    order="X3";
                    Log.i("CallingAnyChat", "right");
                }else if(remoteLevel==9){
                    order="X3";
                    Log.i("CallingAnyChat", "right twice");
                }else if(remoteLevel==10){
                    order="X7";
                    Log.i("CallingAnyChat", "right thrice");
                }
            }
        }

        sendBluetoothOrder(order);
    }

    //Robot movement sends a message.
    private void sendBluetoothOrder(String order) {
        sendNewMessageByKey("b", order);

        if (order.equals("0")) {
            if (robotHeartBeatTask != null) {
                robotHeartBeatTask.cancel();
                robotHeartBeatTask = null;
                Log.i("CallingAnyChat", "robotHeartBeatTask set nil");
            }
        }

        if (order.equals("D") || order.equals("E") || order.equals("V") || order.equals("W") || order.equals("[") || order.equals("]") || order.equals("Y") || order.equals("Z") || order.equals("<") || order.equals(">") || order.equals("%") || order.equals("+") || order.equals("-") || order.equals("(") || order.equals(")") || order.equals(",")) {
            if (robotHeartBeatTask != null) {
                robotHeartBeatTask.cancel();
                robotHeartBeatTask = null;
                Log.i("CallingAnyChat", "robotHeartBeatTask set nil");
            }
        }

        if (order.equals("X5") || order.equals("XA") ||order.equals("X1") || order.equals("X2") || order.equals("X3") || order.equals("X4") || order.equals("X6") || order.equals("X7") || order.equals("X8") || order.equals("X9") ||
                order.equals("XB") || order.equals("XC") || order.equals("XF") || order.equals("XG") || order.equals("XH") || order.equals("XI") || order.equals("XJ") || order.equals("XK") || order.equals("XL") ||
                order.equals("XM") || order.equals("XN") || order.equals("XO") || order.equals("XP") || order.equals("XQ") || order.equals("XR") || order.equals("XS") || order.equals("XT") || order.equals("XU")) {
            if (robotHeartBeatTask != null) {
                robotHeartBeatTask.cancel();
                robotHeartBeatTask = null;
                Log.i("CallingAnyChat", "robotHeartBeatTask set nil");
            }

            //Repeat a heartbeat order while the robot moves.
            if (robotHeartBeatTask == null) {
                robotHeartBeatTask = new TimerTask() {
                    @Override
                    public void run() {
                        sendBluetoothOrder("X");
                    }
                };
                robotHeartBeatTimer.schedule(robotHeartBeatTask, 600, 600);
                Log.i("CallingAnyChat", "robotHeartBeatTask build");
            }

            //voice control.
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
        }

        //voice control.
        if (isSpeechControlEnable) {
            if (order.equals("0")) {
                if (speechControlStopTimerTask != null) {
                    speechControlStopTimerTask.cancel();
                    speechControlStopTimerTask = null;
                }
            }
        }
    }

    private TimerTask robotHeartBeatTask;
    private Timer robotHeartBeatTimer;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10) {
            permissionHelper.setForceAccepting(false).request(MULTI_READ_PERMISSIONS);
            return;
        }

        showControl();

        String filePath = null;
        //Check the picked file path.
        if (resultCode == RESULT_OK && data != null) {
            String path = data.getStringExtra("filePath");
            //Determine if the file is legitimate.
            if(StringUtils.isNotEmpty(path)) {
                String tempFiles = path.substring(path.lastIndexOf(".") + 1, path.length());
                if ("jpg".equals(tempFiles.toLowerCase()) || "jpeg".equals(tempFiles.toLowerCase()) || "png".equals(tempFiles.toLowerCase()) || "bmp".equals(tempFiles.toLowerCase())) {
                    filePath = path;
                } else {
                    ToastUtils.show(this, getResources().getString(R.string.calling_anychat_does_not_support_the_selected_documents));
                    return;
                }
            } else {
                ToastUtils.show(this, getResources().getString(R.string.calling_anychat_does_not_support_the_selected_documents));
                return;
            }
        }else if (requestCode == 0 || requestCode == 1){
            return;
        }else {
            ToastUtils.show(this, getResources().getString(R.string.calling_anychat_does_not_support_the_selected_documents));
            return;
        }
        //Judge the size of the file.
        File file = new File(filePath);
        if (!file.exists()) {
            ToastUtils.show(PHCallingEasemobActivity.this, "不支持所选的文件");
            return;
        }
        long length = 0;
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                length = fis.available();
            } catch (Exception e) {
                Log.e("file error", e.toString());
                ToastUtils.show(this, getResources().getString(R.string.calling_anychat_does_not_support_the_selected_documents));
                return;
            }
        }

        //Limit the size of the picture, not more than 2M.
        if (length>1024*1024*2) {
            ToastUtils.show(this, getResources().getString(R.string.calling_anychat_message_the_picture_is_too_large));
            return;
        }

        String newFilePath = scalePicture(filePath);
        if (!StringUtils.isNotEmpty(newFilePath)) {
            ToastUtils.show(this, getResources().getString(R.string.calling_anychat_does_not_support_the_selected_documents));
            return;
        }

        if (StringUtils.isNotEmpty(tempImagePath)) {
            File oldFile = new File(tempImagePath);
            if(oldFile.exists()) {
                oldFile.delete();
            }
        }

        tempImagePath = newFilePath;

        Bitmap bitmap = ImageUtils.GetLocalBitmap(tempImagePath);
        if (bitmap!=null) {
            isNeedRemoteHidde = false;
            ImageUtils.getScaleBitmap(this, bitmap, 50, 50);
            smallImageView.setImageBitmap(bitmap);
            adjustLocalVideoInterfaceOrientation(currentDeviceDirection);
        }

        file = new File(newFilePath);
        if (!file.exists()) {
            ToastUtils.show(this, getResources().getString(R.string.calling_anychat_does_not_support_the_selected_documents));
            return;
        }
        Log.i("tempFilePath", "选择发送的原文件路径："+filePath);
        ossService.asyncPutImage(tempImageTransferName, newFilePath);
        handleProgressDlg(getResources().getString(R.string.calling_anychat_message_the_sending));
    }


    boolean isFinish = false;
    //Press the return key.
    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            new AlertDialog.Builder(this).setCancelable(false).setTitle(R.string.common_hint_title).setMessage(
                    R.string.calling_anychat_are_you_sure_to_end_video_chat).setPositiveButton(R.string.common_ok_button,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (!isFinish) {
                                //Mark the disconnect as initiated locally and end the call.
                                _isSelfDisconnect=true;
                                isFinish = true;
                                finishVideoChat(false);
                            }
                        }
                    }).setNegativeButton(R.string.common_cancel_button,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    }).show();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
