package cn.zenrerio.padbotphone.calling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import cn.zenrerio.padbotlib.common.CommonAsyncTask;
import cn.zenrerio.padbotlib.constant.MessageCodeConstants;
import cn.zenrerio.padbotlib.constant.PadBotConstants;
import cn.zenrerio.padbotlib.domain.BaseResult;
import cn.zenrerio.padbotlib.domain.CallingNotifyVo;
import cn.zenrerio.padbotlib.domain.CallingRequestVoResult;
import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.HandleResult;
import cn.zenrerio.padbotlib.domain.PublicRobotDuringResult;
import cn.zenrerio.padbotlib.domain.RobotVo;
import cn.zenrerio.padbotlib.domain.UserVo;
import cn.zenrerio.padbotlib.orientation.IOrientationActivity;
import cn.zenrerio.padbotlib.service.CallingRequestService;
import cn.zenrerio.padbotlib.service.RobotService;
import cn.zenrerio.padbotlib.service.UserService;
import cn.zenrerio.padbotphone.androidservice.SpeechRecognizeService;
import cn.zenrerio.padbotphone.common.BaseAsyncTask;
import cn.zenrerio.padbotphone.common.PHActivity;
import cn.zenrerio.padbotphone.common.PadBotApplication;

import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatStateChgEvent;
import com.bairuitech.anychat.AnyChatTextMsgEvent;
import com.bairuitech.anychat.AnyChatTransDataEvent;
import com.zenrerio.module.padbot.R;
import java.util.Timer;
import java.util.TimerTask;

public class PHCallingAnyChatActivity extends PHActivity implements AnyChatBaseEvent, AnyChatTextMsgEvent,
        AnyChatTransDataEvent, AnyChatStateChgEvent, IOrientationActivity,
        PadBotApplication.IHandleCallingHandleInterface,
        PadBotApplication.IHandleRobotNotifyInterface,
        SpeechRecognizeService.IHandleSpeechRecognizeInterface {

    private AudioManager audioManager;
    private CallingNotifyVo callingNotifyVo;

    private RobotVo robotVo;

    private Timer autoHangUpTimer;
    private TimerTask autoHangUpTimerTask;
    private Handler autoHangUpHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            disconnectVideoCalling();
        }
    };

    private boolean tempAutoInfra;
    private PadBotConstants.HEAD_USB_CHARGING tempUsbCharge;
    private boolean tempAutoCharge;
    private PadBotConstants.ROBOT_SPEED tempRobotSpeed;

    private boolean isUseSpeechFunction;
    private boolean isSpeechControlEnable;
    private ImageView speechImageView;
    private ImageView speechPointImageView;
    private ImageView speechListeningImageView;
    private RelativeLayout speechControlLayout;
    private SpeechRecognizeService speechOffLineRecognizeService;

    private Timer speechControlStopTimer;
    private TimerTask speechControlStopTimerTask;

    private AnimationDrawable speechPointAnimation;
    private AnimationDrawable speechListeningAnimation;

    private TranslateAnimation speechForwardAnimation;
    private TranslateAnimation speechBackwardAnimation;
    private TranslateAnimation speechLeftAnimation;
    private TranslateAnimation speechRightAnimation;

    // 10: stop the speech controlled move, 11: hide the speech point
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

    private TimerTask speechDismissPointTimerTask;

    private SeekBar volumeSeekBar;

    public void beginSpeechInput() {
        speechOffLineRecognizeService.startRecognize(true);
    }

    public void finishSpeechInput() {
        speechOffLineRecognizeService.stopRecognize();
    }

    public void prepareSpeechControlStopOrder(int millSeconds) {
        speechControlStopTimerTask = new TimerTask() {

            @Override
            public void run() {
                speechControlHandler.sendEmptyMessage(10);
            }
        };
        speechControlStopTimer.schedule(speechControlStopTimerTask, millSeconds);
    }

    private void prepareDismissSpeechPoint(int millSeconds) {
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
        speechControlStopTimer.schedule(speechDismissPointTimerTask, millSeconds);
    }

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
        if (isUseSpeechFunction) {
            speechOffLineRecognizeService.stopRecognize();
            isSpeechControlEnable = false;
            speechImageView.setImageResource(R.drawable.icon_robot_speech_control_enable);
            speechImageView.setVisibility(View.GONE);
            speechControlLayout.setVisibility(View.GONE);
            stopSpeechControlMoveWithoutShowPoint();
            stopSpeechListeningAnimation();
        }
    }

    private void startSpeechForwardPointAnimation() {
        if (speechForwardAnimation == null) {
            speechForwardAnimation = new TranslateAnimation(0.0F, 0.0F, 150.0F, -150.0F);
            speechForwardAnimation.setDuration(1000L);
            speechForwardAnimation.setStartOffset(0);
            speechForwardAnimation.setFillAfter(false);
            speechForwardAnimation.setRepeatCount(Animation.INFINITE);
        } else {
            speechForwardAnimation.reset();
        }
        speechPointImageView.setBackgroundResource(R.drawable.icon_robot_speech_point_forward);
        speechPointImageView.startAnimation(speechForwardAnimation);
    }

    private void startSpeechBackwardPointAnimation() {
        if (speechBackwardAnimation == null) {
            speechBackwardAnimation = new TranslateAnimation(0.0F, 0.0F, -150.0F, 150.0F);
            speechBackwardAnimation.setDuration(1000L);
            speechBackwardAnimation.setStartOffset(0);
            speechBackwardAnimation.setFillAfter(false);
            speechBackwardAnimation.setRepeatCount(Animation.INFINITE);
        } else {
            speechBackwardAnimation.reset();
        }
        speechPointImageView.setBackgroundResource(R.drawable.icon_robot_speech_point_backward);
        speechPointImageView.startAnimation(speechBackwardAnimation);
    }

    private void startSpeechLeftPointAnimation() {
        if (speechLeftAnimation == null) {
            speechLeftAnimation = new TranslateAnimation(150.0F, -150.0F, 0.0F, 0.0F);
            speechLeftAnimation.setDuration(1000L);
            speechLeftAnimation.setStartOffset(0);
            speechLeftAnimation.setFillAfter(false);
            speechLeftAnimation.setRepeatCount(Animation.INFINITE);
        } else {
            speechLeftAnimation.reset();
        }
        speechPointImageView.setBackgroundResource(R.drawable.icon_robot_speech_point_left);
        speechPointImageView.startAnimation(speechLeftAnimation);
    }

    private void startSpeechRightPointAnimation() {
        if (speechRightAnimation == null) {
            speechRightAnimation = new TranslateAnimation(-150.0F, 150.0F, 0.0F, 0.0F);
            speechRightAnimation.setDuration(1000L);
            speechRightAnimation.setStartOffset(0);
            speechRightAnimation.setFillAfter(false);
            speechRightAnimation.setRepeatCount(Animation.INFINITE);
        } else {
            speechRightAnimation.reset();
        }
        speechPointImageView.setBackgroundResource(R.drawable.icon_robot_speech_point_right);
        speechPointImageView.startAnimation(speechRightAnimation);
    }

    private void startSpeechUpHeadPointAnimation() {
        speechPointImageView.setBackgroundResource(R.anim.robot_speech_point_up_head);
        speechPointAnimation = (AnimationDrawable) speechPointImageView.getBackground();
        speechPointAnimation.setOneShot(false);
        speechPointAnimation.start();
    }

    private void startSpeechDownHeadPointAnimation() {
        speechPointImageView.setBackgroundResource(R.anim.robot_speech_point_down_head);
        speechPointAnimation = (AnimationDrawable) speechPointImageView.getBackground();
        speechPointAnimation.setOneShot(false);
        speechPointAnimation.start();
    }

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
            speechListeningImageView.setBackgroundResource(R.anim.robot_speech_listening);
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

    private class overCallingRequest extends BaseAsyncTask<Void> {

        @Override
        protected void onPostExecute(BaseResult result) {
            super.onPostExecute(result, PHCallingAnyChatActivity.this, true);
        }

        @Override
        protected void handlePostExecute(BaseResult result) {
            finish();
        }

        @Override
        protected BaseResult doInBackground(Void... params) {
            UserVo currUserVo = DataContainer.getDataContainer().getCurrentUserVo();
            CallingRequestService callingRequestService = CallingRequestService.getInstance();
            callingNotifyVo = (CallingNotifyVo) getIntent().getParcelableExtra("callingRequest");
            CallingRequestVoResult callingRequestVoResult = callingRequestService.overCallingRequestToServer(currUserVo
                    .getUsername(), callingNotifyVo.getCallingReqId());
            return callingRequestVoResult;
        }

    }

    private class LoadPublicRobotMaxDuringAsyncTask extends BaseAsyncTask<Void> {

        private String username;

        public LoadPublicRobotMaxDuringAsyncTask(String username) {
            this.username = username;
        }

        @Override
        protected void onPostExecute(BaseResult result) {
            super.onPostExecute(result, PHCallingAnyChatActivity.this, false);
        }

        @Override
        protected void handlePostExecute(BaseResult result) {
            PublicRobotDuringResult publicRobotDuringResult = (PublicRobotDuringResult) result;
            if ((MessageCodeConstants.MESSAGE_CODE_SUCCESS == publicRobotDuringResult.getMessageCode())
                    && (publicRobotDuringResult.getMaxDuring() > 0)) {
                autoHangUpTimer = new Timer();
                autoHangUpTimerTask = new TimerTask() {

                    @Override
                    public void run() {
                        autoHangUpHandler.sendEmptyMessage(0);
                    }
                };
                autoHangUpTimer.schedule(autoHangUpTimerTask, publicRobotDuringResult.getMaxDuring() * 1000);
            }
        }

        @Override
        protected BaseResult doInBackground(Void... params) {
            UserService userService = UserService.getInstance();
            PublicRobotDuringResult publicRobotDuringResult = userService.getPublicRobotMaxDuringFromServer(username);
            return publicRobotDuringResult;
        }

    }

    private class SaveRobotConfigAsyncTask extends CommonAsyncTask<Void, Integer, HandleResult> {

        @Override
        protected void onPostExecute(HandleResult result) {
            super.onPostExecute(result);
            if (result != null) {
                if (MessageCodeConstants.MESSAGE_CODE_SUCCESS == result.getMessageCode()) {

                }
            }
        }

        @Override
        protected HandleResult doInBackground(Void... params) {
            String username = DataContainer.getDataContainer().getCurrentUsername();
            RobotService robotService = RobotService.getInstance();
            HandleResult handleResult = robotService.saveRobotConfigToServer(username, robotVo.getRobotName(),
                    tempRobotSpeed.ordinal(), tempAutoInfra, tempUsbCharge.ordinal(), tempAutoCharge);
            return handleResult;
        }

    }

    private class VolumeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
                // use the built-in API to read system volume.
                int currVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // update seekbar
                volumeSeekBar.setProgress(currVolume);

            }

        }
    }
}
