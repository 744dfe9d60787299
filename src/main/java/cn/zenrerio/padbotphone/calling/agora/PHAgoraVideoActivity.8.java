package cn.zenrerio.padbotphone.calling.agora;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import cn.zenrerio.padbotlib.orientation.IOrientationActivity;
import cn.zenrerio.padbotlib.oss.OssService;
import cn.zenrerio.padbotphone.androidservice.SpeechRecognizeService;
import cn.zenrerio.padbotphone.common.PadBotApplication;
import cn.zenrerio.padbotphone.common.RobotLeftControlView;
import cn.zenrerio.padbotphone.common.RobotRightControlView;
import com.fastaccess.permission.base.callback.OnPermissionCallback;
import com.zenrerio.module.padbot.R;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class PHAgoraVideoActivity extends PHBaseCallActivity implements IOrientationActivity,
        PadBotApplication.IHandleInvalidLoginInterface, PadBotApplication.IHandleCallingHandleInterface, 
        PadBotApplication.IHandleRobotNotifyInterface,
        SpeechRecognizeService.IHandleSpeechRecognizeInterface, OssService.IOssImageInterFace,
        OnPermissionCallback {

    //---------------------------UI-----------------------------
    private Drawable obstacleLeftdrawable_1;
    private Drawable obstacleRightdrawable_2;
    private Drawable obstacleMiddledrawable_3;
    private Drawable obstacleBackdrawable_4;
    private Drawable obstacleLeftRightdrawable_5;
    private Drawable obstacleLeftRightBackdrawable_7;
    private Drawable obstacleLeftBackdrawable_10;
    private Drawable obstacleRightBackdrawable_11;
    private Drawable obstacleTopDrawable_12;
    private ImageView obstacleInfraImageView;

    private RelativeLayout speechControlLayout;
    private ImageView speechImageView;
    private ImageView speechInputImageView;
    private ImageView speechPointImageView;
    private ImageView speechListeningImageView;
    private AnimationDrawable speechPointAnimation;
    private TranslateAnimation speechForwardAnimation;
    private TranslateAnimation speechBackwardAnimation;
    private TranslateAnimation speechLeftAnimation;
    private TranslateAnimation speechRightAnimation;
    private AnimationDrawable speechListeningAnimation;
    private RobotLeftControlView robotLeftControlView;
    private RobotRightControlView robotRightControlView;

    //---------------------------Speech-----------------------------
    private SpeechRecognizeService speechOffLineRecognizeService;
    private boolean isUseSpeechFunction;

    private boolean isInSpeechControl;
    private boolean isSpeechControlEnable;
    private TimerTask speechControlStopTimerTask;
    private TimerTask speechDismissPointTimerTask;
    private Timer speechControlStopTimer; //语音控制停止计时器
    private Pattern pattern = Pattern.compile("\\d+");
    private boolean isInTouchControl; //正在进行触摸控制

    //----------------------Handler------------------------------------------------------
    /**
     * 语音控制Handler <br/>
     * 实现在一定时间后结束语音控制
     */
    @SuppressLint("HandlerLeak")
    private Handler speechControlHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 10){ //结束机器人行为
                stopSpeechControlMoveWithoutShowPoint();
            }else if(msg.what == 11){ //结束显示箭头
                dismissSpeechPoint();
            }
        }
    };

    /**
     * 更新障碍物UI <br/>
     * 根据障碍物编号更新障碍物显示
     */
    public void setObstacleInfraImageView(int obstacle) {
        if (1 == obstacle) { //左边
            if (obstacleLeftdrawable_1 == null) {
                obstacleLeftdrawable_1 = getResources().getDrawable(R.drawable.robot_obstacle_left);
            }
            obstacleInfraImageView.setImageDrawable(obstacleLeftdrawable_1);
        } else if (2 == obstacle) { //右边
            if (obstacleRightdrawable_2 == null) {
                obstacleRightdrawable_2 = getResources().getDrawable(R.drawable.robot_obstacle_right);
            }
            obstacleInfraImageView.setImageDrawable(obstacleRightdrawable_2);

        } else if (3 == obstacle) { //中间
            if (obstacleMiddledrawable_3 == null) {
                obstacleMiddledrawable_3 = getResources().getDrawable(R.drawable.robot_obstacle_mid);
            }
            obstacleInfraImageView.setImageDrawable(obstacleMiddledrawable_3);

        } else if (4 == obstacle) { //后面
            if (obstacleBackdrawable_4 == null) {
                obstacleBackdrawable_4 = getResources().getDrawable(R.drawable.robot_obstacle_back);
            }
            obstacleInfraImageView.setImageDrawable(obstacleBackdrawable_4);
        } else if (5 == obstacle) { //左右
            if (obstacleLeftRightdrawable_5 == null) {
                obstacleLeftRightdrawable_5 = getResources().getDrawable(R.drawable.robot_obstacle_left_right);
            }
            obstacleInfraImageView.setImageDrawable(obstacleLeftRightdrawable_5);
        } else if (7 == obstacle) { //左右后
            if (obstacleLeftRightBackdrawable_7 == null) {
                obstacleLeftRightBackdrawable_7 = getResources().getDrawable(R.drawable.robot_obstacle_left_right_back);
            }
            obstacleInfraImageView.setImageDrawable(obstacleLeftRightBackdrawable_7);

        } else if (10 == obstacle) { //左后
            if (obstacleLeftBackdrawable_10 == null) {
                obstacleLeftBackdrawable_10 = getResources().getDrawable(R.drawable.robot_obstacle_left_back);
            }
            obstacleInfraImageView.setImageDrawable(obstacleLeftBackdrawable_10);

        } else if (11 == obstacle) { //右后
            if (obstacleRightBackdrawable_11 == null) {
                obstacleRightBackdrawable_11 = getResources().getDrawable(R.drawable.robot_obstacle_right_back);
            }
            obstacleInfraImageView.setImageDrawable(obstacleRightBackdrawable_11);
        } else if (12 == obstacle) { //上面
            if (obstacleTopDrawable_12 == null) {
                obstacleTopDrawable_12 = getResources().getDrawable(R.drawable.robot_obstacle_top);
            }
            obstacleInfraImageView.setImageDrawable(obstacleTopDrawable_12);
        }
    }

    //--------------------------------机器人相关回调----------------------------------
    /**
     * 收到新机器人通知 - 自动充电
     */
    @Override
    public void notifyAutoCharge(int count) {
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                sendNewMessageByKey("hac",count+","+System.currentTimeMillis());
            }
        }, 1040);
    }

    /**
     * 收到新机器人通知 - 机器人版本
     */
    @Override
    public void notifyVersion(int version) {
        sendNewMessageByKey("ver",version);
    }

    /**
     * 收到新机器人通知 - 机器人断开连接
     */
    @Override
    public void notifyDisconnect() {
        sendNewMessageByKey("ct",false);
    }

    /**
     * 收到新机器人通知 - 机器人连接
     */
    @Override
    public void notifyConnect() {
        sendNewMessageByKey("ct",true);
    }

    //--------------------------------语音控制回调----------------------------------
    /**
     * 语音回调 - 开始说话
     */
    @Override
    public void speechRegcognizeStart() {
        startSpeechListeningAnimation();
        speechInputImageView.setImageResource(R.drawable.icon_robot_speech_input_enable);
    }

    /**
     * 语音回调 - 结束说话
     */
    @Override
    public void speechRegcognizeEnd() {
        stopSpeechListeningAnimation();
        speechInputImageView.setImageResource(R.drawable.icon_robot_speech_input_disable);
    }

    /**
     * 语音回调 - 识别成功
     */
    @Override
    public void speechRegcognizSuccess(String order) {
        if (isInTouchControl) { //优先使用触摸控制
            return;
        }
        if (pattern.matcher(order).matches()) { //识别字符有效
            int transferOrder = Integer.parseInt(order);
            if (speechPointImageView.getVisibility() != View.VISIBLE) {
                speechPointImageView.setVisibility(View.VISIBLE);
            }
            isInSpeechControl = true;
            if (1000 == transferOrder) { //停止移动
                isInSpeechControl = false;
                stopSpeechControlMove();
            } else if (1001 == transferOrder) { //向前走三秒
                speechControlForward();
                prepareSpeechControlStopOrder(3 * 1000);
            } else if (1002 == transferOrder) { //向左走三秒
                speechControlLeft();
                prepareSpeechControlStopOrder(3 * 1000);
            } else if (1003 == transferOrder) { //向右走三秒
                speechControlRight();
                prepareSpeechControlStopOrder(3 * 1000);
            } else if (1004 == transferOrder) { //向后走两秒
                speechControlBack();
                prepareSpeechControlStopOrder(3 * 1000 - 1000);
            } else if (1005 == transferOrder) { //抬头两秒
                speechControlUpHead();
                prepareSpeechControlStopOrder(3 * 1000 - 1000);
            } else if (1006 == transferOrder) { //低头两秒
                speechControlDownHead();
                prepareSpeechControlStopOrder(3 * 1000 - 1000);
            } else if (1007 == transferOrder) { //持续向前走
                speechControlForward();
            } else if (1008 == transferOrder) { //持续向左走
                speechControlLeft();
            } else if (1009 == transferOrder) { //持续向右走
                speechControlRight();
            } else if (1010 == transferOrder) { //持续向后退
                speechControlBack();
            } else { //无效
                isInSpeechControl = false;
                stopSpeechControlMove();
            }
        }
    }

    /**
     * 语音控制 - 停止移动 <br/>
     * 停止机器人移动
     */
    public void stopSpeechControlMove() {
        sendBluetoothOrder("0");
        stopSpeechPointAnimation();
        speechPointImageView.setBackgroundResource(R.drawable.icon_robot_speech_point_stop);
        prepareDismissSpeechPoint(1500); //隐藏箭头
        robotLeftControlView.stopAutoMove();
        robotRightControlView.stopAutoMove();
    }

    /**
     * 语音控制 - 暂停移动 <br/>
     * 暂停移动 - 不显示箭头
     */
    private void stopSpeechControlMoveWithoutShowPoint() {
        sendBluetoothOrder("0");
        stopSpeechPointAnimation();
        if (speechPointImageView.getVisibility() == View.VISIBLE) {
            speechPointImageView.setVisibility(View.GONE);
        }
        robotLeftControlView.stopAutoMove();
        robotRightControlView.stopAutoMove();
    }

    /**
     * 语音控制 - 向前移动
     */
    public void speechControlForward() {
        sendBluetoothOrder("X1");
        stopSpeechPointAnimation();
        startSpeechForwardPointAnimation();
        robotLeftControlView.goForwardAutoMove();
        robotRightControlView.stopAutoMove();
    }

    /**
     * 语音控制 - 向后移动
     */
    public void speechControlBack() {
        sendBluetoothOrder("X4");
        stopSpeechPointAnimation();
        startSpeechBackwardPointAnimation();
        robotLeftControlView.goBackAutoMove();
        robotRightControlView.stopAutoMove();
    }

    /**
     * 语音控制 - 向左移动
     */
    public void speechControlLeft() {
        sendBluetoothOrder("X2");
        stopSpeechPointAnimation();
        startSpeechLeftPointAnimation();
        robotLeftControlView.stopAutoMove();
        robotRightControlView.turnLeftAutoMove();
    }

    /**
     * 语音控制 - 向右移动
     */
    public void speechControlRight() {
        sendBluetoothOrder("X3");
        stopSpeechPointAnimation();
        startSpeechRightPointAnimation();
        robotLeftControlView.stopAutoMove();
        robotRightControlView.turnRightAutoMove();
    }

    /**
     * 语音控制 - 向上移动(舵机向上抬)
     */
    public void speechControlUpHead() {
        sendBluetoothOrder("X5");
        stopSpeechPointAnimation();
        startSpeechUpHeadPointAnimation();
    }

    /**
     * 语音控制 - 向下移动(舵机向下)
     */
    public void speechControlDownHead() {
        sendBluetoothOrder("XA");
        stopSpeechPointAnimation();
        startSpeechDownHeadPointAnimation();
    }

    /**
     * 语音控制 - 准备停止控制 <br/>
     * 显示后机器人经过一定时间会停止运行
     */
    public void prepareSpeechControlStopOrder(int addTime) {
        speechControlStopTimerTask = new TimerTask() {
            @Override
            public void run() {
                speechControlHandler.sendEmptyMessage(10);
            }
        };
        speechControlStopTimer.schedule(speechControlStopTimerTask, (addTime));
    }

    /**
     * 准备隐藏箭头 <br/>
     * 延迟一定时间后隐藏箭头
     */
    private void prepareDismissSpeechPoint(int addTime){
        if(speechDismissPointTimerTask != null){
            speechDismissPointTimerTask.cancel();
            speechDismissPointTimerTask = null;
        }
        speechDismissPointTimerTask = new TimerTask() {
            @Override
            public void run() {
                speechControlHandler.sendEmptyMessage(11);
            }
        };
        speechControlStopTimer.schedule(speechDismissPointTimerTask, (addTime));
    }

    /**
     * 隐藏箭头 <br/>
     * 隐藏箭头 - 结束计时器计时任务
     */
    private void dismissSpeechPoint(){
        if(speechPointImageView.getVisibility() == View.VISIBLE){
            speechPointImageView.setVisibility(View.GONE);
        }
        if(speechDismissPointTimerTask != null){
            speechDismissPointTimerTask.cancel();
            speechDismissPointTimerTask = null;
        }
    }

    /**
     * 语音控制 - 关闭语音控制 <br/>
     * 关闭语音相关内容
     */
    private void closeSpeechFunction() {
        if (isUseSpeechFunction && speechOffLineRecognizeService != null) { //初始化语音控制成功
            speechOffLineRecognizeService.stopRecognize();
            isSpeechControlEnable = false;
            speechImageView.setImageResource(R.drawable.icon_robot_speech_control_enable);
            speechImageView.setVisibility(View.GONE);
            speechControlLayout.setVisibility(View.GONE);
            stopSpeechControlMoveWithoutShowPoint();
            stopSpeechListeningAnimation();
        }
    }

    /**
     * 开始语音识别
     */
    public void beginSpeechInput() {
        speechOffLineRecognizeService.startRecognize(true);
    }

    /**
     * 结束语音识别
     */
    public void finishSpeechInput() {
        speechOffLineRecognizeService.stopRecognize();
    }

    /**
     * 动画 - 向前动画 <br/>
     * 语音控制向前移动
     */
    private void startSpeechForwardPointAnimation() {
        if (speechForwardAnimation == null) {
            speechForwardAnimation = new TranslateAnimation(0, 0, 150, -150);
            speechForwardAnimation.setDuration(1000);
            speechForwardAnimation.setStartOffset(0);
            speechForwardAnimation.setFillAfter(false);
            speechForwardAnimation.setRepeatCount(Animation.INFINITE);
        } else {
            speechForwardAnimation.reset();
        }
        speechPointImageView.setBackgroundResource(R.drawable.icon_robot_speech_point_forward);
        speechPointImageView.startAnimation(speechForwardAnimation);
    }

    /**
     * 动画 - 向后动画 <br/>
     * 语音控制向后移动
     */
    private void startSpeechBackwardPointAnimation() {
        if (speechBackwardAnimation == null) {
            speechBackwardAnimation = new TranslateAnimation(0, 0, -150, 150);
            speechBackwardAnimation.setDuration(1000);
            speechBackwardAnimation.setStartOffset(0);
            speechBackwardAnimation.setFillAfter(false);
            speechBackwardAnimation.setRepeatCount(Animation.INFINITE);
        } else {
            speechBackwardAnimation.reset();
        }
        speechPointImageView.setBackgroundResource(R.drawable.icon_robot_speech_point_backward);
        speechPointImageView.startAnimation(speechBackwardAnimation);
    }

    /**
     * 动画 - 向左动画 <br/>
     * 语音控制向左移动
     */
    private void startSpeechLeftPointAnimation() {
        if (speechLeftAnimation == null) {
            speechLeftAnimation = new TranslateAnimation(150, -150, 0, 0);
            speechLeftAnimation.setDuration(1000);
            speechLeftAnimation.setStartOffset(0);
            speechLeftAnimation.setFillAfter(false);
            speechLeftAnimation.setRepeatCount(Animation.INFINITE);
        } else {
            speechLeftAnimation.reset();
        }
        speechPointImageView.setBackgroundResource(R.drawable.icon_robot_speech_point_left);
        speechPointImageView.startAnimation(speechLeftAnimation);
    }

    /**
     * 动画 - 向右动画 <br/>
     * 语音控制向右移动
     */
    private void startSpeechRightPointAnimation() {
        if (speechRightAnimation == null) {
            speechRightAnimation = new TranslateAnimation(-150, 150, 0, 0);
            speechRightAnimation.setDuration(1000);
            speechRightAnimation.setStartOffset(0);
            speechRightAnimation.setFillAfter(false);
            speechRightAnimation.setRepeatCount(Animation.INFINITE);
        } else {
            speechRightAnimation.reset();
        }
        speechPointImageView.setBackgroundResource(R.drawable.icon_robot_speech_point_right);
        speechPointImageView.startAnimation(speechRightAnimation);
    }

    /**
     * 动画 - 向上动画 <br/>
     * 语音控制舵机向上
     */
    private void startSpeechUpHeadPointAnimation() {
        speechPointAnimation = (AnimationDrawable) speechPointImageView.getBackground();
        speechPointAnimation.setOneShot(false);
        speechPointAnimation.start();
    }

    /**
     * 动画 - 向下动画 <br/>
     * 语音控制舵机向下
     */
    private void startSpeechDownHeadPointAnimation() {
        speechPointAnimation = (AnimationDrawable) speechPointImageView.getBackground();
        speechPointAnimation.setOneShot(false);
        speechPointAnimation.start();
    }

//    语音控制 - 箭头结束动画相关
    private void stopSpeechPointAnimation() {
        if (speechPointAnimation != null) {
            speechPointAnimation.stop();
            speechPointAnimation = null;
        }
        if (speechForwardAnimation != null) {
            speechForwardAnimation.cancel();
        }
        if (speechBackwardAnimation != null) {
            speechBackwardAnimation.cancel();
        }
        if (speechLeftAnimation != null) {
            speechLeftAnimation.cancel();
        }
        if (speechRightAnimation != null) {
            speechRightAnimation.cancel();
        }
        speechPointImageView.clearAnimation();
    }

//    语音控制 - 开启语音监听动画
    private void startSpeechListeningAnimation() {
        speechListeningImageView.setVisibility(View.VISIBLE);
        if (speechListeningAnimation == null) {
            speechListeningAnimation = (AnimationDrawable) speechListeningImageView.getBackground();
            speechListeningAnimation.setOneShot(false);
        }
        speechListeningAnimation.start();
    }

//    语音控制 - 结束语音监听动画
    private void stopSpeechListeningAnimation() {
        if (speechListeningAnimation != null) {
            speechListeningAnimation.stop();
        }
        speechListeningImageView.setVisibility(View.INVISIBLE);
    }
}
