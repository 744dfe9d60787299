package cn.zenrerio.padbotphone.calling;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import cn.zenrerio.padbotlib.domain.CallingNotifyVo;
import cn.zenrerio.padbotlib.icelink.IcelinkService;
import cn.zenrerio.padbotlib.icelink.PBIcelinkView;
import cn.zenrerio.padbotlib.oss.OssService;
import cn.zenrerio.padbotphone.androidservice.SpeechRecognizeService;
import cn.zenrerio.padbotphone.common.PadBotApplication;
import cn.zenrerio.padbotphone.common.RobotLeftControlView;
import cn.zenrerio.padbotphone.common.RobotRightControlView;
import com.fastaccess.permission.base.callback.OnPermissionCallback;
import com.zenrerio.module.padbot.R;

import fm.SingleAction;
import fm.icelink.webrtc.DefaultProviders;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import webrtc.App;

public class PHMessageIcelinkActivity extends PHBaseIcelinkActivity implements PadBotApplication.IHandleInvalidLoginInterface, PadBotApplication.IHandleCallingHandleInterface, PadBotApplication.IHandleRobotNotifyInterface, SpeechRecognizeService.IHandleSpeechRecognizeInterface, App.FMIcelinkDataInterface, App.FMIcelinkConferenceInterface, OssService.IOssImageInterFace, OnPermissionCallback, PHBaseIcelinkActivity.OnSoftKeyboardStateChangedListener {
    private static boolean signallingStarted = false;
    private static boolean conferenceStarted = false;
    private static boolean localMediaStarted = false;
    private static RelativeLayout icelinkContainer;
    private static PBIcelinkView icelinkView;

    boolean _isOtherRobotConnect;
    boolean _isSelfDisconnect;

    private RelativeLayout speechControlLayout;
    private ImageView speechInputImageView;
    private ImageView speechImageView;
    private ImageView speechListeningImageView;
    private ImageView speechPointImageView;
    private AnimationDrawable speechListeningAnimation;
    private AnimationDrawable speechPointAnimation;
    private TimerTask speechControlStopTimerTask;
    private TimerTask speechDismissPointTimerTask;
    private Timer surfaceCartoonTimer;
    private Timer sendMessageTimer;
    private Timer speechControlStopTimer;
    private SpeechRecognizeService speechOffLineRecognizeService;
    private boolean isUseSpeechFunction;
    private boolean isSpeechControlEnable;
    private boolean isInSpeechControl;
    private boolean isInTouchControl;
    private TranslateAnimation speechForwardAnimation;
    private TranslateAnimation speechBackwardAnimation;
    private TranslateAnimation speechLeftAnimation;
    private TranslateAnimation speechRightAnimation;
    private Pattern pattern = Pattern.compile("\\d+");

    private RobotLeftControlView robotLeftControlView;
    private RobotRightControlView robotRightControlView;
    private FrameLayout localVideoLayout;
    private RelativeLayout chatLayout;
    private CallingNotifyVo callingNotifyVo;
    private App app;
    private Handler surfaceRemoteHandler;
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

    @Override
    public void notifyDisconnect() {
        sendNewMessageByKey("ct", false);

    }

    @Override
    public void notifyConnect() {
        sendNewMessageByKey("ct", true);

    }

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

    @Override
    public void speechRegcognizSuccess(String result) {

        if (isInTouchControl) {
            return;
        }

        if (pattern.matcher(result).matches() == false) {
            return;
        }
        int command = Integer.parseInt(result);

        if (speechPointImageView.getVisibility() != RelativeLayout.VISIBLE) {
            speechPointImageView.setVisibility(RelativeLayout.VISIBLE);
        }

        isInSpeechControl = true;

        if (1000 == command) {
            isInSpeechControl = false;
            stopSpeechControlMove();
        } else if (1001 == command) {
            speechControlForward();
            prepareSpeechControlStopOrder(3000);
        } else if (1002 == command) {
            speechControlLeft();
            prepareSpeechControlStopOrder(3000);
        } else if (1003 == command) {
            speechControlRight();
            prepareSpeechControlStopOrder(3000);
        } else if (1004 == command) {
            speechControlBack();
            prepareSpeechControlStopOrder(2000);
        } else if (1005 == command) {
            speechControlUpHead();
            prepareSpeechControlStopOrder(2000);
        } else if (1006 == command) {
            speechControlDownHead();
            prepareSpeechControlStopOrder(2000);
        } else if (1007 == command) {
            speechControlForward();
        } else if (1008 == command) {
            speechControlLeft();
        } else if (1009 == command) {
            speechControlRight();
        } else if (1010 == command) {
            speechControlBack();
        } else {
            isInSpeechControl = false;
            stopSpeechControlMove();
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

        if (speechPointImageView.getVisibility() == RelativeLayout.VISIBLE) {
            speechPointImageView.setVisibility(RelativeLayout.GONE);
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

    public void prepareSpeechControlStopOrder(int timeMillis) {
        speechControlStopTimerTask = new TimerTask() {
            @Override
            public void run() {
                speechControlHandler.sendEmptyMessage(10);
            }
        };

        speechControlStopTimer.schedule(speechControlStopTimerTask, timeMillis);
    }

    private void prepareDismissSpeechPoint(int timeMillis) {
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

        speechControlStopTimer.schedule(speechDismissPointTimerTask, timeMillis);
    }

    private void dismissSpeechPoint() {
        if (speechPointImageView.getVisibility() == RelativeLayout.VISIBLE) {
            speechPointImageView.setVisibility(RelativeLayout.GONE);
        }
        if (speechDismissPointTimerTask != null) {
            speechDismissPointTimerTask.cancel();
            speechDismissPointTimerTask = null;
        }
    }

    private void closeSpeechFunction() {
        if (isUseSpeechFunction == false) {
            return;
        }

        if (speechOffLineRecognizeService != null) {
            speechOffLineRecognizeService.stopRecognize();
            isSpeechControlEnable = false;
            speechImageView.setImageResource(R.drawable.icon_robot_speech_control_enable);
            speechImageView.setVisibility(RelativeLayout.GONE);
            speechControlLayout.setVisibility(RelativeLayout.GONE);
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

    //运动语音点位置改变相关动画
    private void startSpeechForwardPointAnimation() {
        if (speechForwardAnimation == null) {
            speechForwardAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
                    Animation.ABSOLUTE, 150.0f, Animation.ABSOLUTE, -150.0f);
            speechForwardAnimation.setDuration(1000);
            speechForwardAnimation.setStartOffset(0);
            speechForwardAnimation.setFillAfter(false);
            speechForwardAnimation.setRepeatCount(TranslateAnimation.INFINITE);
        } else {
            speechForwardAnimation.reset();
        }

        speechPointImageView.setBackgroundResource(R.drawable.icon_robot_speech_point_forward);
        speechPointImageView.startAnimation(speechForwardAnimation);
    }

    private void startSpeechBackwardPointAnimation() {
        if (speechBackwardAnimation == null) {
            speechBackwardAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
                    Animation.ABSOLUTE, -150.0f, Animation.ABSOLUTE, 150.0f);
            speechBackwardAnimation.setDuration(1000);
            speechBackwardAnimation.setStartOffset(0);
            speechBackwardAnimation.setFillAfter(false);
            speechBackwardAnimation.setRepeatCount(TranslateAnimation.INFINITE);
        } else {
            speechBackwardAnimation.reset();
        }

        speechPointImageView.setBackgroundResource(R.drawable.icon_robot_speech_point_backward);
        speechPointImageView.startAnimation(speechBackwardAnimation);
    }

    private void startSpeechLeftPointAnimation() {
        if (speechLeftAnimation == null) {
            speechLeftAnimation = new TranslateAnimation(Animation.ABSOLUTE, 150.0f, Animation.ABSOLUTE, -150.0f,
                    Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
            speechLeftAnimation.setDuration(1000);
            speechLeftAnimation.setStartOffset(0);
            speechLeftAnimation.setFillAfter(false);
            speechLeftAnimation.setRepeatCount(TranslateAnimation.INFINITE);
        } else {
            speechLeftAnimation.reset();
        }

        speechPointImageView.setBackgroundResource(R.drawable.icon_robot_speech_point_left);
        speechPointImageView.startAnimation(speechLeftAnimation);
    }

    private void startSpeechRightPointAnimation() {
        if (speechRightAnimation == null) {
            speechRightAnimation = new TranslateAnimation(Animation.ABSOLUTE, -150.0f, Animation.ABSOLUTE, 150.0f,
                    Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
            speechRightAnimation.setDuration(1000);
            speechRightAnimation.setStartOffset(0);
            speechRightAnimation.setFillAfter(false);
            speechRightAnimation.setRepeatCount(TranslateAnimation.INFINITE);
        } else {
            speechRightAnimation.reset();
        }

        speechPointImageView.setBackgroundResource(R.drawable.icon_robot_speech_point_right);
        speechPointImageView.startAnimation(speechRightAnimation);
    }

    private void startSpeechUpHeadPointAnimation() {
        speechPointAnimation = (AnimationDrawable) speechPointImageView.getBackground();
        speechPointAnimation.setOneShot(false);
        speechPointAnimation.start();
    }

    private void startSpeechDownHeadPointAnimation() {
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
        speechListeningImageView.setVisibility(RelativeLayout.VISIBLE);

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

        speechListeningImageView.setVisibility(RelativeLayout.INVISIBLE);
    }

    private void startSignalling() {
        try {
            String serverArea = callingNotifyVo.getServerArea();
            String url = IcelinkService.getInstance().buildWebsyncServerUrlWithServerArea(serverArea);
            Log.i("icelinkActivity", "startSigalling");
            app.startSignalling(url, new SingleAction<String>() {
                @Override
                public void invoke(String error) {
                    Log.d("icelink", "startSignalling");
                    if (error == null) {
                        try {
                            startLocalMedia();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void startLocalMedia() throws Exception {
        Log.e("icelinkActivity", "startLocalMedia");

        DefaultProviders.setAndroidContext(this);
        localMediaStarted = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    app.startLocalMediaWithRemote(icelinkContainer, icelinkView, new SingleAction<String>() {
                        @Override
                        public void invoke(String error) {
                            if (error != null) {
                                // Something went wrong. Hang up if necessary.
                                finishVideoChat(false);
                            } else {
                                try {
                                    if (false == conferenceStarted) {
                                        if (icelinkView != null && icelinkView.getLocalVideoView() != null) {
                                            localVideoLayout.addView(icelinkView.getLocalVideoView());
                                        }
                                        startConference();
                                        localVideoLayout.bringToFront();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    private void startConference() throws Exception {
        conferenceStarted = true;
        Log.i("icelinkActivity", "startConference");
        String serverArea = callingNotifyVo.getServerArea();
        String videoUrl = IcelinkService.getInstance().buildVideoServerUrlWithServerArea(serverArea);
        app.startConference(videoUrl, "YOUR_ICELINK_USER", "YOUR_ICELINK_PASSWORD", new SingleAction<String>() {
            @Override
            public void invoke(String error) {
                if (error != null) {
                    // Something went wrong. Hang up if necessary.
                    finishVideoChat(false);
                }
            }
        });
    }

    private void stopSignalling() {
        try {
            signallingStarted = false;
            if (signallingStarted) {
                signallingStarted = false;
                app.stopSignalling(new SingleAction<String>() {
                    @Override
                    public void invoke(String s) {
                        try {
                            Log.i("icelinkActivity", "stopSignalling 1111");
                            stopConference();
                        } catch (Exception ex) {
                            Log.i("icelinkActivity", "stopSignalling 22222");
                            ex.printStackTrace();
                        }
                    }
                });
            } else {
                finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void stopConference() {
        Log.i("icelinkActivity", "stopConference");
        try {
            if (conferenceStarted) {
                conferenceStarted = false;

                app.stopConference(new SingleAction<String>() {
                    @Override
                    public void invoke(String s) {
                        try {
                            Log.i("icelinkActivity", "stopConference 1111");
                            stopLocalMedia();
                        } catch (Exception ex) {
                            Log.i("icelinkActivity", "stopConference 22222");
                            ex.printStackTrace();
                        }
                    }
                });
            } else {
                Log.i("icelinkActivity", "stopConference 333333");
                stopLocalMedia();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void stopLocalMedia() {
        Log.i("icelinkActivity", "stopLocalMedia");
        try {
            if (localMediaStarted) {
                localMediaStarted = false;
                app.stopLocalMedia(new SingleAction<String>() {
                    @Override
                    public void invoke(String s) {
                        icelinkContainer = null;
                        Log.i("Icelink", "\t 执行成功stopLocalMedia（）");
                        finish();
                    }
                });
            } else {
                icelinkContainer = null;
                Log.i("Icelink", "\t 未执行了stopLocalMedia（）");
                finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void FMIcelinkDataLinkReceiveEvent(final String message) {
        Log.e("icelink", "接收到新数据" + message);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleDataReceiveEvent(message);
            }
        });
    }

    @Override
    public void FMIcelinkLinkUpEvent() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (surfaceCartoonTimer != null) {
                    surfaceCartoonTimer.cancel();
                    surfaceCartoonTimer = null;
                }

                if (surfaceCartoonTask != null) {
                    surfaceCartoonTask.cancel();
                }

                if (sendMessageTimer == null) {
                    sendMessageTimer = new Timer();
                    sendMessageTimer.schedule(sendMessageTimerTask, 100, 100);
                }

                Log.d("icelink", "执行关闭视频切换动画");
                if (surfaceRemoteHandler != null) {
                    surfaceRemoteHandler.removeCallbacks(surfaceRemoteRunnable);
                    surfaceRemoteHandler = null;
                }
                surfaceRemoteHandler = new Handler();
                surfaceRemoteHandler.postDelayed(surfaceRemoteRunnable, 1000);

                if (_isOtherRobotConnect) {
                    robotLeftControlView.setVisibility(RobotLeftControlView.VISIBLE);
                    robotRightControlView.setVisibility(RobotRightControlView.VISIBLE);
                }

                chatLayout.setVisibility(RelativeLayout.VISIBLE);
                hiddenBottomMessage();
            }
        });
    }

    @Override
    public void FMIcelinkLinkDownEvent() {
        if (surfaceCartoonTimer != null) {
            surfaceCartoonTimer.cancel();
            surfaceCartoonTimer = null;
        }

        if (surfaceCartoonTask != null) {
            surfaceCartoonTask.cancel();
        }

        if (surfaceRemoteHandler != null) {
            surfaceRemoteHandler.removeCallbacks(surfaceRemoteRunnable);
            surfaceRemoteHandler = null;
        }
        _isSelfDisconnect = true;
        finishVideoChat(false);
    }

}
