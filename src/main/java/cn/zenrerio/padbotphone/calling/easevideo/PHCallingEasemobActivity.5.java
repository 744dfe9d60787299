package cn.zenrerio.padbotphone.calling.easevideo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.util.Log;
import cn.zenrerio.padbotlib.constant.PadBotConstants;
import cn.zenrerio.padbotlib.domain.CallingNotifyVo;
import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.PeerDataChannelInfo;
import cn.zenrerio.padbotlib.domain.PeerDataChannelResult;
import cn.zenrerio.padbotlib.domain.RobotConfigVo;
import cn.zenrerio.padbotlib.domain.RobotVo;
import cn.zenrerio.padbotlib.orientation.IOrientationActivity;
import cn.zenrerio.padbotlib.orientation.OrientationSensorListener;
import cn.zenrerio.padbotlib.oss.OssService;
import cn.zenrerio.padbotlib.service.CallingRequestService;
import cn.zenrerio.padbotlib.talkingdata.TalkingDataService;
import cn.zenrerio.padbotlib.util.JsonUtils;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotlib.util.ToastUtils;
import cn.zenrerio.padbotphone.androidservice.SpeechRecognizeService;
import cn.zenrerio.padbotphone.common.PadBotApplication;
import cn.zenrerio.padbotphone.constant.PadBotPhoneConstants;
import cn.zenrerio.padbotphone.service.RobotNotifySendHandler;

import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.fastaccess.permission.base.callback.OnPermissionCallback;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.media.EMCallSurfaceView;
import com.zenrerio.module.padbot.R;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Pattern;

public class PHCallingEasemobActivity extends PHBaseCallActivity implements
        IOrientationActivity, PadBotApplication.IHandleInvalidLoginInterface, PadBotApplication.IHandleCallingHandleInterface,
        PadBotApplication.IHandleRobotNotifyInterface, SpeechRecognizeService.IHandleSpeechRecognizeInterface,
        OssService.IOssImageInterFace, OnPermissionCallback  {
	protected EMCallSurfaceView localSurface;
	protected EMCallSurfaceView oppositeSurface;

    private long lastRobotOrderReceiverTime;
    private String currentUserName;
    private String _otherUsername;
    private CallingNotifyVo  callingNotifyVo;
    private RobotVo robotVo;
    private Bitmap headPhoto;
    private Bitmap smallHeadPhoto;
    private Timer timer;

    private TimerTask robotHeartBeatTask;
    private TimerTask robotInfraTimerTask;
    private TimerTask robotOrderExecuteTimerTask;
    private StringBuffer robotOrderExecuteBufferStr;

    private Timer robotInfraTimer;
    private Timer robotOrderExecuteTimer;
    private Timer robotHeartBeatTimer;
    private Timer speechControlStopTimer;
    private Timer autoHangUpTimer;
    private Timer wifiMessageTimer;
    private Timer wifiImageTimer;

    private long startTimeMillis;
    private long textSendCount = 0;

    private static ConcurrentLinkedQueue<String> _sendMessageQueue = new ConcurrentLinkedQueue<String>();

    PadBotConstants.VIDEO_LEVEL remoteVideoLevel = PadBotConstants.VIDEO_LEVEL.VIDEO_LEVEL_FLUENCY;
    PadBotConstants.VIDEO_LEVEL localVideoLevel = PadBotConstants.VIDEO_LEVEL.VIDEO_LEVEL_FLUENCY;

    String currentDeviceDirection;

    boolean _isRobotControl;
    boolean _isSelfDisconnect;
    boolean _isRobotConnect;

    boolean bOnPaused = false;

    private String infraOrder;

    private SensorManager sm;
    private boolean isInCalling;
    private Sensor sensor;
    private OrientationSensorListener listener;
    private Timer sendMessageTimer;
    private Timer surfaceCartoonTimer;

    private boolean tempAutoCharge;
    private boolean tempAutoInfra;
    private PadBotConstants.ROBOT_SPEED tempRobotSpeed;
    private PadBotConstants.HEAD_USB_CHARGING tempUsbCharge;
    private String tempImagePath;

    private boolean isUseSpeechFunction;
    private boolean isStartVideoChat = false;
    private boolean isShowTestInfo = false;

    private void startVideoChat(){
        int localVideoLevel = CallingRequestService.getInstance().loadLocalVieoLevelWithUsername(this, currentUserName, _otherUsername);
        if (localVideoLevel < 0) {
            this.localVideoLevel = PadBotConstants.VIDEO_LEVEL.VIDEO_LEVEL_FLUENCY;
        } else {
            this.localVideoLevel = PadBotConstants.VIDEO_LEVEL.values()[localVideoLevel];
        }
        adjustLocalVideoInterfaceOrientation(currentDeviceDirection);
        isStartVideoChat = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initSpeedLevel();
            }
        },1500);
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

    private void initRemote(){
        sendNewMessageByIsControl(_isRobotControl, currentDeviceDirection, remoteVideoLevel, infraOrder);
    }

    private void initSpeedLevel(){
        if (robotVo != null) {
            if (DataContainer.getDataContainer().getRobotConfigVo() != null) {
                int speedType = DataContainer.getDataContainer().getRobotConfigVo().getRobotSpeedType();
                if (PadBotConstants.ROBOT_SPEED.ROBOT_SPEED_FASTER.ordinal() == speedType) {
                    RobotNotifySendHandler.getInstance().sendRobotOrder("]");
                } else if (PadBotConstants.ROBOT_SPEED.ROBOT_SPEED_FAST.ordinal() == speedType) {
                    RobotNotifySendHandler.getInstance().sendRobotOrder("W");
                } else if (PadBotConstants.ROBOT_SPEED.ROBOT_SPEED_MID.ordinal() == speedType) {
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
            RobotConfigVo robotConfigVo = DataContainer.getDataContainer().getRobotConfigVo();
            tempAutoCharge = robotConfigVo.getRoboticCharge();
            tempAutoInfra = robotConfigVo.getAutoInfra();
            tempRobotSpeed = PadBotConstants.ROBOT_SPEED.values()[robotConfigVo.getRobotSpeedType()];
            tempUsbCharge = PadBotConstants.HEAD_USB_CHARGING.values()[robotConfigVo.getUsbChargingType()];
            String daClient = JsonUtils.objectToJson(robotConfigVo);
            if (StringUtils.isNotEmpty(daClient)) {
                sendNewMessageByKey("rct", daClient);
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
            if(robotOrderExecuteTimerTask!=null){
                robotOrderExecuteTimerTask.cancel();
                robotOrderExecuteTimerTask = null;
            }
            if(robotOrderExecuteTimerTask==null){
                robotOrderExecuteTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        executeRobotOrder();
                    }
                };
                if (robotOrderExecuteTimer==null) {
                    robotOrderExecuteTimer = new Timer();
                    robotOrderExecuteTimer.schedule(robotOrderExecuteTimerTask, 0, 50);
                }else {
                    robotOrderExecuteTimer.schedule(robotOrderExecuteTimerTask, 0, 50);
                }
            }

        }
        if (isUseSpeechFunction){
            speechControlStopTimer = new Timer();
        }
        new LoadPublicRobotMaxDuringAsyncTask(currentUserName).executeTask();
    }

    private void executeRobotOrder(){
        if (robotVo != null) {
            int secondDuring5Second =(int) (System.currentTimeMillis()-lastRobotOrderReceiverTime)/3000;
            if (lastRobotOrderReceiverTime>0 && secondDuring5Second == 3) {
                lastRobotOrderReceiverTime = 0;
                Log.i("CallingAnyChat", "sendOrderToRobot:" + secondDuring5Second);
                RobotNotifySendHandler.getInstance().sendRobotOrder("0");
            } else if (robotOrderExecuteBufferStr != null && StringUtils.isNotEmpty(robotOrderExecuteBufferStr.toString())) {
                Log.i("CallingAnyChat", "sendOrderToRobot:" + robotOrderExecuteBufferStr.toString());
                RobotNotifySendHandler.getInstance().sendRobotOrderWithoutHeartBeat(robotOrderExecuteBufferStr.toString());
                robotOrderExecuteBufferStr.delete(0,robotOrderExecuteBufferStr.length());
            }
        }
    }

    @Override
    protected void onStop() {
        if (speechControlStopTimer!=null){
            speechControlStopTimer.cancel();
            speechControlStopTimer = null;
        }
        if (autoHangUpTimer!=null){
            autoHangUpTimer.cancel();
            autoHangUpTimer = null;
        }
        if (isUseSpeechFunction){
            this.unbindService(conn);
        }
        RobotNotifySendHandler.getInstance().sendRobotOrder("0");
        super.onStop();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        if (isInCalling) {
            try {
                EMClient.getInstance().callManager().pauseVideoTransfer();
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isInCalling) {
            try {
                EMClient.getInstance().callManager().resumeVideoTransfer();
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
        }
        padbotApp.setHandleRobotNotifyInterface(this);
        sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        padbotApp.setHandleCallingHandleInterface(this);
        callingNotifyVo = getIntent().getParcelableExtra("callingRequest");
        startVideoChat();
        if(this.robotVo!=null){
            new Timer().schedule(new TimerTask(){
                @Override
                public void run() {
                    RobotNotifySendHandler.getInstance().sendRobotOrder(":");
                }
            },150);
            if(this.robotVo.getRobotVersion() > 1001) {
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        RobotNotifySendHandler.getInstance().sendRobotOrder("?");
                    }
                }, 300);
            }
            new Timer().schedule(new TimerTask(){
                @Override
                public void run() {
                    RobotNotifySendHandler.getInstance().sendRobotOrder("&");
                }
            },450);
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
        }
        localSurface.getRenderer().dispose();
        localSurface = null;
        oppositeSurface.getRenderer().dispose();
        oppositeSurface = null;
        super.onDestroy();
        if (callingNotifyVo.getInitiator().equals(currentUserName)) {
            long endTime = System.currentTimeMillis();
            final long min = (endTime - startTimeMillis) % (60 * 1000) == 0 ? (endTime - startTimeMillis) / (60 * 1000) : (endTime - startTimeMillis) / (60 * 1000) + 1;
            String appType = PadBotPhoneConstants.APP_TYPE;
            final String appVersion = PadBotPhoneConstants.APP_VERSION;
            TalkingDataService.getInstance().recordVideoChatWithInitiatorName(PHCallingEasemobActivity.this, callingNotifyVo.getInitiator(), callingNotifyVo.getReceiver(), min, callingNotifyVo.getServerArea(), "android-phone", appVersion);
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
        sm = null;
        robotOrderExecuteBufferStr = null;
        if(robotOrderExecuteTimerTask!=null){
            robotOrderExecuteTimerTask.cancel();
            robotOrderExecuteTimerTask = null;
        }
        if(robotHeartBeatTask !=null){
            robotHeartBeatTask.cancel();
            robotHeartBeatTask = null;
        }
        if(robotOrderExecuteTimer!=null){
            robotOrderExecuteTimer.cancel();
            robotOrderExecuteTimer = null;
        }
        if(robotHeartBeatTimer!=null){
            robotHeartBeatTimer.cancel();
            robotHeartBeatTimer = null;
        }
        if(robotInfraTimerTask!=null){
            robotInfraTimerTask.cancel();
            robotInfraTimerTask = null;
        }
        if(robotInfraTimer!=null){
            robotInfraTimer.cancel();
            robotInfraTimer = null;
        }
        if(timer!=null){
            timer.cancel();
            timer = null;
        }
        robotOrderExecuteTimer = new Timer();
        robotHeartBeatTimer = new Timer();
        if (StringUtils.isNotEmpty(tempImagePath)){
            File file = new File(tempImagePath);
            if (file.exists())
            {
                file.delete();
            }
        }
        if (sendMessageTimer!=null){
            sendMessageTimer.cancel();
            sendMessageTimer = null;
        }
        if (sendMessageTimerTask != null){
            sendMessageTimerTask.cancel();
            sendMessageTimerTask = null;
        }
        if (surfaceCartoonTimer!=null){
            surfaceCartoonTimer.cancel();
            surfaceCartoonTimer = null;
        }
        if (surfaceCartoonTask != null){
            surfaceCartoonTask.cancel();
            surfaceCartoonTask = null;
        }
        if (wifiMessageTimer!=null){
            wifiMessageTimer.cancel();
            wifiMessageTimer = null;
        }
        if (wifiImageTimer!=null){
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
        } else {
            return false;
        }
    }

    private Bitmap getLoacalBitmap(String url) {
        try {
            FileInputStream fis = new FileInputStream(url);
            return BitmapFactory.decodeStream(fis);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

	public void connectFailure() {
        Log.e("icelinkActivity", "链接不上服务器");
        _isSelfDisconnect = true;
        runOnUiThread(new Runnable() {
            public void run() {
                ToastUtils.show(PHCallingEasemobActivity.this, getResources().getString(R.string.common_message_network_error));
            }
        });
        finishVideoChat(false);
	}

    public void finishVideoChat(boolean isServer) {
        try {
            EMClient.getInstance().callManager().endCall();
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.removeCallbacks(answerRunnable);
        if (!_isSelfDisconnect) {
            final String str_other = getResources().getString(R.string.calling_calling_message_other);
            final String name;
            if (callingNotifyVo != null) {
                if (currentUserName.equals(callingNotifyVo.getInitiator())) {
                    if(!"".equals(callingNotifyVo.getReceiverNickname())){
                        name = callingNotifyVo.getReceiverNickname();
                    }else {
                        name = callingNotifyVo.getReceiver();
                    }
                } else {
                    if(!"".equals(callingNotifyVo.getInitiatorNickname())){
                        name = callingNotifyVo.getInitiatorNickname();
                    }else {
                        name = callingNotifyVo.getInitiator();
                    }
                }
            } else {
                name = str_other;
            }
            runOnUiThread(new Runnable() {
                public void run() {
                    ToastUtils.show(PHCallingEasemobActivity.this, name + " " + getResources().getString(R.string.calling_calling_message_end_call));
                }
            });
        }
        if (!isServer) {
            new OverCallingRequest().executeTask();
        }

        if (StringUtils.isNotEmpty(tempImagePath)) {
            File file = new File(tempImagePath);
            if (file.exists())
            {
                file.delete();
            }
        }
        EMClient.getInstance().logout(true,new EMCallBack() {
            @Override
            public void onSuccess() {
                Log.e("CallingAnyChat","logout success");
                finish();
            }
            @Override
            public void onError(int i, String s) {
            }
            @Override
            public void onProgress(int i, String s) {
            }
        });
    }

    private void sendMessageByIsControl(boolean isControl, String deviceDirectionStr, PadBotConstants.VIDEO_LEVEL videoLevel, String orderStr) {
        if (!isStartVideoChat) {
            return;
        }
        PeerDataChannelInfo peerDataChannelInfo = new PeerDataChannelInfo();
        peerDataChannelInfo.setBluetoothData(orderStr);
        peerDataChannelInfo.setIsControl(isControl);
        peerDataChannelInfo.setDeviceDirection(deviceDirectionStr);
        peerDataChannelInfo.setRemoteVideoLevel(videoLevel.ordinal());
        String str = JsonUtils.objectToJson(peerDataChannelInfo);
        PeerDataChannelResult peerDataChannelResult = new PeerDataChannelResult();
        peerDataChannelResult.setMessageType("CHANNEL_TEXT");
        peerDataChannelResult.setMessageValue(str);
        String data = JsonUtils.objectToJson(peerDataChannelResult);
        Log.i("AnychatSendTextMessage", "发送的数据：" + data);
        _sendMessageQueue.offer(data);
        // Heartbeat and speed orders leave the heartbeat task untouched
        if (!"X".equals(orderStr) && !orderStr.equals("D") && !orderStr.equals("E") && !orderStr.equals("V") && !orderStr.equals("W") && !orderStr.equals("[") && !orderStr.equals("]")) {
            if (!"0".equals(orderStr) && !"Y".equals(orderStr) && !"Z".equals(orderStr)){
                if(robotHeartBeatTask !=null){
                    robotHeartBeatTask.cancel();
                    robotHeartBeatTask = null;
                    Log.i("CallingAnyChat", "robotHeartBeatTask set nil");
                }
                if(robotHeartBeatTask==null){
                    robotHeartBeatTask = new TimerTask() {
                        @Override
                        public void run() {
                            sendBluetoothOrder("X");
                        }
                    };
                    robotHeartBeatTimer.schedule( robotHeartBeatTask, 600 , 600 );
                    Log.i("CallingAnyChat", "robotHeartBeatTask build");
                }
            }else{
                if(robotHeartBeatTask !=null){
                    robotHeartBeatTask.cancel();
                    robotHeartBeatTask = null;
                    Log.i("CallingAnyChat", "robotHeartBeatTask set nil");
                }
            }
        }
    }

    private void sendNewMessageByKey(String key, Object orderStr) {
        HashMap<String, Object> keyValue = new HashMap<String, Object>();
        keyValue.put(key, orderStr);
        String bluetoothData = JsonUtils.objectToJson(keyValue);
        if (isShowTestInfo) {
            keyValue.put("testkey", " " + textSendCount);
        }
        Log.i("AnychatSendTextMessage", "发送的数据：" + bluetoothData);
        if (key.equals("b")) {
            _sendMessageQueue.offer(bluetoothData);
        } else {
            sendEaseMobMessage(bluetoothData);
        }
    }
}
