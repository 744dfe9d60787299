package cn.zenrerio.padbotphone.calling;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import cn.zenrerio.padbotlib.domain.CallingNotifyVo;
import cn.zenrerio.padbotlib.icelink.IcelinkService;
import cn.zenrerio.padbotlib.icelink.PBIcelinkView;
import cn.zenrerio.padbotlib.orientation.IOrientationActivity;
import cn.zenrerio.padbotlib.oss.OssService;
import cn.zenrerio.padbotlib.photo.util.ImageUtils;
import cn.zenrerio.padbotphone.androidservice.SpeechRecognizeService;
import cn.zenrerio.padbotphone.common.PHActivity;
import cn.zenrerio.padbotphone.common.PadBotApplication;
import com.fastaccess.permission.base.callback.OnPermissionCallback;
import com.zenrerio.module.padbot.R;

import fm.SingleAction;
import fm.icelink.webrtc.DefaultProviders;
import java.util.Timer;

import webrtc.App;

public class PHCallingIcelinkActivity extends PHActivity implements IOrientationActivity,
        PadBotApplication.IHandleInvalidLoginInterface,
        PadBotApplication.IHandleCallingHandleInterface,
        PadBotApplication.IHandleRobotNotifyInterface,
        SpeechRecognizeService.IHandleSpeechRecognizeInterface,
        App.FMIcelinkDataInterface,
        App.FMIcelinkConferenceInterface,
        OssService.IOssImageInterFace, OnPermissionCallback {

    private App app;

    private CallingNotifyVo callingNotifyVo;

    boolean _isSelfDisconnect;

    // icelink视频layout
    private static RelativeLayout icelinkContainer;
    private LinearLayout localControlView;
    private FrameLayout localVideoView;

    private Timer sendMessageTimer;
    private Timer surfaceCartoonTimer;
    private Handler surfaceRemoteHandler;

    private static boolean signallingStarted;
    private static boolean localMediaStarted;
    private static boolean conferenceStarted;

    private static PBIcelinkView icelinkView;

    // 语音
    private boolean isUseSpeechFunction;
    private SpeechRecognizeService speechOffLineRecognizeService;
    private ImageView speechImageView;
    private boolean isSpeechControlEnable;
    private RelativeLayout speechControlLayout;
    private ImageView speechListeningImageView;
    private AnimationDrawable speechListeningAnimation;
    private ImageView speechPointImageView;
    private AnimationDrawable speechPointAnimation;
    private TranslateAnimation speechForwardAnimation;
    private TranslateAnimation speechBackwardAnimation;
    private TranslateAnimation speechLeftAnimation;
    private TranslateAnimation speechRightAnimation;

    private void closeSpeechFunction(){
        if(isUseSpeechFunction && speechOffLineRecognizeService != null){
            speechOffLineRecognizeService.stopRecognize();
            isSpeechControlEnable = false;
            speechImageView.setImageResource(R.drawable.icon_robot_speech_control_enable);
            speechImageView.setVisibility(View.GONE);
            speechControlLayout.setVisibility(View.GONE);
            stopSpeechControlMoveWithoutShowPoint();
            stopSpeechListeningAnimation();
        }
    }

    public void beginSpeechInput(){
        speechOffLineRecognizeService.startRecognize(true);
    }

    public void finishSpeechInput(){
        speechOffLineRecognizeService.stopRecognize();
    }

    private void startSpeechForwardPointAnimation(){
        if(speechForwardAnimation == null){
            speechForwardAnimation = new TranslateAnimation(0, 0, 150f, -150f);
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

    private void startSpeechBackwardPointAnimation(){
        if(speechBackwardAnimation == null){
            speechBackwardAnimation = new TranslateAnimation(0, 0, -150f, 150f);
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

    private void startSpeechLeftPointAnimation(){
        if(speechLeftAnimation == null){
            speechLeftAnimation = new TranslateAnimation(150, -150f, 0, 0);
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

    private void startSpeechRightPointAnimation(){
        if(speechRightAnimation == null){
            speechRightAnimation = new TranslateAnimation(-150f, 150f, 0, 0);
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

    private void startSpeechUpHeadPointAnimation(){
        speechPointAnimation = (AnimationDrawable) speechPointImageView.getBackground();
        speechPointAnimation.setOneShot(false);
        speechPointAnimation.start();
    }

    private void startSpeechDownHeadPointAnimation(){
        speechPointAnimation = (AnimationDrawable) speechPointImageView.getBackground();
        speechPointAnimation.setOneShot(false);
        speechPointAnimation.start();
    }

    private void stopSpeechPointAnimation(){
        if(speechPointAnimation != null){
            speechPointAnimation.stop();
            speechPointAnimation = null;
        }
        if(speechForwardAnimation != null){
            speechForwardAnimation.cancel();
        }
        if(speechBackwardAnimation != null){
            speechBackwardAnimation.cancel();
        }
        if(speechLeftAnimation != null){
            speechLeftAnimation.cancel();
        }
        if(speechRightAnimation != null){
            speechRightAnimation.cancel();
        }
        speechPointImageView.clearAnimation();
    }

    private void startSpeechListeningAnimation(){
        speechListeningImageView.setVisibility(View.VISIBLE);
        if(speechListeningAnimation == null){
            speechListeningAnimation = (AnimationDrawable) speechListeningImageView.getBackground();
            speechListeningAnimation.setOneShot(false);
        }
        speechListeningAnimation.start();
    }

    private void stopSpeechListeningAnimation(){
        if(speechListeningAnimation != null){
            speechListeningAnimation.stop();
        }
        speechListeningImageView.setVisibility(View.INVISIBLE);
    }

    // 对图片进行模糊
    public void blur(Bitmap bkg,int width, int height) {
        ImageView imageView = (ImageView) findViewById(R.id.anychat_logo_bg_image_view);

        float scaleWidth;
        if ((float)bkg.getWidth()/width > (float)bkg.getHeight()/height) {
            scaleWidth = bkg.getWidth()/(float)width;
        } else {
            scaleWidth = bkg.getHeight()/(float)height;
        }

        float scaleContentWidth;
        float scaleContentHeight;

        scaleContentWidth = (float)(width/scaleWidth + 0.5);
        scaleContentHeight = (float)(height/scaleWidth + 0.5);

        if (width > 0 && scaleContentWidth > width)
            scaleContentWidth = width;
        if (height > 0 && scaleContentHeight > height)
            scaleContentHeight = height;

        int maxValueWidth = (int)(scaleContentWidth > scaleContentHeight ? scaleContentWidth : scaleContentHeight);
        maxValueWidth++;
        bkg = ImageUtils.getScaleBitmap(this,bkg,maxValueWidth,maxValueWidth);
        ImageUtils.blurImageView(this,bkg,imageView, 25f);
        if (imageView.getDrawable() == null) {
            Log.d("blur", "imageView.getDrawable() == null");
        }
    }

    private void startSignalling() {
        signallingStarted = true;
        try {
            String webSyncServerUrl = IcelinkService.getInstance()
                                            .buildWebsyncServerUrlWithServerArea(callingNotifyVo.getServerArea());
            Log.i("icelinkActivity", "startSigalling");
            app.startSignalling(webSyncServerUrl, new SingleAction<String>() {
                @Override
                public void invoke(String s) {
                    Log.d("icelink", "startSignalling");
                    if (s == null) {
                        try {
                            startLocalMedia();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startLocalMedia() throws Exception {
        Log.e("icelinkActivity", "startLocalMedia");
        DefaultProviders.setAndroidContext(this);
        localMediaStarted = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    app.startLocalMedia(icelinkContainer,icelinkView, new SingleAction<String>() {
                        @Override
                        public void invoke(String s) {
                            if(s != null) {
                                finishVideoChat(false);
                            } else {
                                try {
                                    if(!conferenceStarted) {
                                        localVideoView.addView(icelinkView.getLocalVideoView());
                                        startConference();
                                        localControlView.bringToFront();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void startConference()throws Exception {
        conferenceStarted = true;
        Log.i("icelinkActivity", "startConference");
        String  videoServerUrl = IcelinkService.getInstance().buildVideoServerUrlWithServerArea(callingNotifyVo.getServerArea());
        app.startConference(videoServerUrl, "ICELINK_USERNAME","ICELINK_PASSWORD", new SingleAction<String>() {
            @Override
            public void invoke(String s) {
                if(s != null) {
                    finishVideoChat(false);
                }
            }
        });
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
                        } catch (Exception e) {
                            Log.i("icelinkActivity", "stopConference 22222");
                            e.printStackTrace();
                        }
                    }
                });
            }else{
                Log.i("icelinkActivity", "stopConference 333333");
                stopLocalMedia();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private  void stopLocalMedia() {
        Log.i("icelinkActivity", "stopLocalMedia");
        try {
            if(localMediaStarted) {
                localMediaStarted = false;
                app.stopLocalMedia(new SingleAction<String>() {
                    @Override
                    public void invoke(String s) {
                        icelinkContainer = null;
                        Log.i("Icelink", "\t 执行成功stopLocalMedia（）");
                        finish();
                    }
                });
            }else{
                icelinkContainer = null;
                Log.i("Icelink", "\t 未执行了stopLocalMedia（）");
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        stopConference();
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
                Log.d("icelink","执行关闭视频切换动画");
                if (surfaceRemoteHandler != null) {
                    surfaceRemoteHandler.removeCallbacks(surfaceRemoteRunnable);
                    surfaceRemoteHandler = null;
                }
                surfaceRemoteHandler = new Handler();
                surfaceRemoteHandler.postDelayed(surfaceRemoteRunnable, 1000);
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
