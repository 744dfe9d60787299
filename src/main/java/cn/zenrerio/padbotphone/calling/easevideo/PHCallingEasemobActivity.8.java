package cn.zenrerio.padbotphone.calling.easevideo;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PHCallingEasemobActivity extends PHBaseCallActivity
        implements IOrientationActivity, PadBotApplication.IHandleInvalidLoginInterface
        , PadBotApplication.IHandleCallingHandleInterface
        , PadBotApplication.IHandleRobotNotifyInterface,
        SpeechRecognizeService.IHandleSpeechRecognizeInterface,
        OssService.IOssImageInterFace, OnPermissionCallback {


    private RobotLeftControlView robotLeftControlView;
    private RobotRightControlView robotRightControlView;
    private RelativeLayout speechControlLayout;
    private ImageView speechImageView;
    private ImageView speechPointImageView;
    private TranslateAnimation speechForwardAnimation;
    private TranslateAnimation speechBackwardAnimation;
    private TranslateAnimation speechLeftAnimation;
    private TranslateAnimation speechRightAnimation;
    private AnimationDrawable speechPointAnimation;
    private SpeechRecognizeService speechOffLineRecognizeService;
    private Timer speechControlStopTimer;
    private TimerTask speechControlStopTimerTask;
    private Pattern pattern = Pattern.compile("\\d+");
    private boolean isInSpeechControl = false;
    private boolean isSpeechControlEnable = false;
    private TimerTask speechDismissPointTimerTask;
    private boolean isInTouchControl = false;

    private ImageView speechInputImageView;
    private ImageView speechListeningImageView;
    private AnimationDrawable speechListeningAnimation;

    //退出语音控制所需参数
    private boolean isUseSpeechFunction = false;

    @Override
    public void speechRegcognizeStart() {
        startSpeechListeningAnimation();
        speechInputImageView.setImageResource(R.drawable.icon_robot_speech_input_enable);
    }

    @Override
    public void speechRegcognizeEnd() {
        stopSpeechListeningAnimation();
        speechInputImageView.setImageResource(R.drawable.icon_robot_speech_input_disable);
    }

    //如果正在触摸控制,不响应语音控制
    @Override
    public void speechRegcognizSuccess(String text) {

        if (isInTouchControl) {
            return;
        }
        Matcher isNum = pattern.matcher(text);
        if (isNum.matches()) {
            int resultId = Integer.parseInt(text);
            if (speechPointImageView.getVisibility() != View.VISIBLE) {
                speechPointImageView.setVisibility(View.VISIBLE);
            }

            isInSpeechControl = true;
            if (1000 == resultId) { //1000停止运动
                isInSpeechControl = false;
                stopSpeechControlMove();
            } else if (1001 == resultId) { //1001前
                speechControlForward();
                prepareSpeechControlStopOrder(3000);
            } else if (1002 == resultId) {//1002 左
                speechControlLeft();
                prepareSpeechControlStopOrder(3000);
            } else if (1003 == resultId) {//1003 右
                speechControlRight();
                prepareSpeechControlStopOrder(3000);
            } else if (1004 == resultId) {//1004 后
                speechControlBack();
                prepareSpeechControlStopOrder(2000);
            } else if (1005 == resultId) {//1005 头上
                speechControlUpHead();
                prepareSpeechControlStopOrder(2000);
            } else if (1006 == resultId) {//1006 头下
                speechControlDownHead();
                prepareSpeechControlStopOrder(2000);
            } else if (1007 == resultId) {//1007 走
                speechControlForward();
            } else if (1008 == resultId) {//1008 转
                speechControlLeft();
            } else if (1009 == resultId) {
                speechControlRight();
            } else if (1010 == resultId) {
                speechControlBack();
            } else {
                isInSpeechControl = false;
                stopSpeechControlMove();
            }
        }

    }

    public void stopSpeechControlMove() {
        sendBluetoothOrder("0");
        stopSpeechPointAnimation();
        speechPointImageView.setBackgroundResource(R.drawable.icon_robot_speech_point_stop);
        prepareDismissSpeechPoint(1500);
        robotLeftControlView.stopAutoMove();
        robotRightControlView.stopAutoMove();
    }


    private void stopSpeechControlMoveWithoutShowPoint() {
        sendBluetoothOrder("0");
        stopSpeechPointAnimation();
        if (speechPointImageView.getVisibility() == View.VISIBLE) {
            speechPointImageView.setVisibility(View.GONE);
        }
        robotLeftControlView.stopAutoMove();
        robotRightControlView.stopAutoMove();
    }

    public void speechControlForward() {
        sendBluetoothOrder("X1");
        stopSpeechPointAnimation();
        startSpeechForwardPointAnimation();
        robotLeftControlView.goForwardAutoMove();
        robotRightControlView.stopAutoMove();
    }

    public void speechControlBack() {
        sendBluetoothOrder("X4");
        stopSpeechPointAnimation();
        startSpeechBackwardPointAnimation();
        robotLeftControlView.goBackAutoMove();
        robotRightControlView.stopAutoMove();
    }

    public void speechControlLeft() {
        sendBluetoothOrder("X2");
        stopSpeechPointAnimation();
        startSpeechLeftPointAnimation();
        robotLeftControlView.stopAutoMove();
        robotRightControlView.turnLeftAutoMove();
    }

    public void speechControlRight() {
        sendBluetoothOrder("X3");
        stopSpeechPointAnimation();
        startSpeechRightPointAnimation();
        robotLeftControlView.stopAutoMove();
        robotRightControlView.turnRightAutoMove();
    }

    public void speechControlUpHead() {
        sendBluetoothOrder("X5");
        stopSpeechPointAnimation();
        startSpeechUpHeadPointAnimation();
    }

    public void speechControlDownHead() {
        sendBluetoothOrder("XA");
        stopSpeechPointAnimation();
        startSpeechDownHeadPointAnimation();
    }


    public void prepareSpeechControlStopOrder(int leftMs) {
        speechControlStopTimerTask = new TimerTask() {
            @Override
            public void run() {
                speechControlHandler.sendEmptyMessage(10);
            }
        };
        speechControlStopTimer.schedule(speechControlStopTimerTask, leftMs);
    }

    private void prepareDismissSpeechPoint(int leftMs) {
        if (speechDismissPointTimerTask != null) {
            speechDismissPointTimerTask.cancel();
            speechDismissPointTimerTask = null;
        }

        speechDismissPointTimerTask = new TimerTask() {
            @Override
            public void run() {
                speechControlHandler.sendEmptyMessage(11);
            }
        };
        speechControlStopTimer.schedule(speechDismissPointTimerTask, leftMs);
    }

    private Handler speechControlHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 10) {
                stopSpeechControlMoveWithoutShowPoint();
            } else if (msg.what == 11) {
                dismissSpeechPoint();
            }
        }
    };

    private void dismissSpeechPoint() {
        if (speechPointImageView.getVisibility() == View.VISIBLE) {
            speechPointImageView.setVisibility(View.GONE);
        }
        if (speechDismissPointTimerTask != null) {
            speechDismissPointTimerTask.cancel();
            speechDismissPointTimerTask = null;
        }
    }
    

    private void closeSpeechFunction() {
        if (isUseSpeechFunction && (speechOffLineRecognizeService != null)) {
            speechOffLineRecognizeService.stopRecognize();
            isSpeechControlEnable = false;
            speechImageView.setImageResource(R.drawable.icon_robot_speech_control_enable);
            speechImageView.setVisibility(View.GONE);
            speechControlLayout.setVisibility(View.GONE);
            stopSpeechControlMoveWithoutShowPoint();
            stopSpeechListeningAnimation();
        }
    }

    public void beginSpeechInput() {
        speechOffLineRecognizeService.startRecognize(true);
    }

    public void finishSpeechInput() {
        speechOffLineRecognizeService.stopRecognize();
    }

    private void startSpeechForwardPointAnimation() {
        if (speechForwardAnimation == null) {
            speechForwardAnimation = new TranslateAnimation(0F, 0F, 150F, -150F);
            speechForwardAnimation.setDuration(1000);
            speechForwardAnimation.setStartOffset(0);
            speechForwardAnimation.setFillAfter(false);
            speechForwardAnimation.setRepeatCount(-1);
        } else {
            speechForwardAnimation.reset();
        }

        speechPointImageView.setBackgroundResource(R.drawable.icon_robot_speech_point_forward);
        speechPointImageView.startAnimation(speechForwardAnimation);
    }

    private void startSpeechBackwardPointAnimation() {
        if (speechBackwardAnimation == null) {
            speechBackwardAnimation = new TranslateAnimation(0F, 0F, -150F, 150F);
            speechBackwardAnimation.setDuration(1000);
            speechBackwardAnimation.setStartOffset(0);
            speechBackwardAnimation.setFillAfter(false);
            speechBackwardAnimation.setRepeatCount(-1);
        } else {
            speechBackwardAnimation.reset();
        }

        speechPointImageView.setBackgroundResource(R.drawable.icon_robot_speech_point_backward);
        speechPointImageView.startAnimation(speechBackwardAnimation);
    }

    private void startSpeechLeftPointAnimation() {
        if (speechLeftAnimation == null) {
            speechLeftAnimation = new TranslateAnimation(150F, -150F, 0F, 0F);
            speechLeftAnimation.setDuration(1000);
            speechLeftAnimation.setStartOffset(0);
            speechLeftAnimation.setFillAfter(false);
            speechLeftAnimation.setRepeatCount(-1);
        } else {
            speechLeftAnimation.reset();
        }

        speechPointImageView.setBackgroundResource(R.drawable.icon_robot_speech_point_left);
        speechPointImageView.startAnimation(speechLeftAnimation);
    }

    private void startSpeechRightPointAnimation() {
        if (speechRightAnimation == null) {
            speechRightAnimation = new TranslateAnimation(-150F, 150F, 0F, 0F);
            speechRightAnimation.setDuration(1000);
            speechRightAnimation.setStartOffset(0);
            speechRightAnimation.setFillAfter(false);
            speechRightAnimation.setRepeatCount(-1);
        } else {
            speechRightAnimation.reset();
        }

        speechPointImageView.setBackgroundResource(R.drawable.icon_robot_speech_point_right);
        speechPointImageView.startAnimation(speechRightAnimation);
    }

    /*
    * 循环播放语音控制点的帧动画,直到调用stop
    * */
    private void startSpeechUpHeadPointAnimation() {
        speechPointAnimation = (AnimationDrawable) speechPointImageView.getBackground();
        speechPointAnimation.setOneShot(false);
        speechPointAnimation.start();
    }

    /*
     * 循环播放语音控制点的帧动画,直到调用stop
     * */
    private void startSpeechDownHeadPointAnimation() {
        speechPointAnimation = (AnimationDrawable) speechPointImageView.getBackground();
        speechPointAnimation.setOneShot(false);
        speechPointAnimation.start();
    }

    /*
     * 停止语音控制点动画
     * */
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

    private void startSpeechListeningAnimation() {
        speechListeningImageView.setVisibility(View.VISIBLE);
        if (speechListeningAnimation == null) {
            speechListeningAnimation = (AnimationDrawable) speechListeningImageView.getBackground();
            speechListeningAnimation.setOneShot(false);
        }
        speechListeningAnimation.start();
    }

    private void stopSpeechListeningAnimation() {
        if (speechListeningAnimation != null) {
            speechListeningAnimation.stop();
        }
        speechListeningImageView.setVisibility(View.INVISIBLE);
    }
}
