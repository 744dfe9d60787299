package cn.zenrerio.padbotphone.calling.agora;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import cn.zenrerio.padbotlib.common.UnitConversion;
import cn.zenrerio.padbotlib.orientation.IOrientationActivity;
import cn.zenrerio.padbotlib.oss.OssService;
import cn.zenrerio.padbotlib.service.call.agora.IEventListener;
import cn.zenrerio.padbotlib.service.call.agora.RtcCallManager;
import cn.zenrerio.padbotlib.util.LogUtil;
import cn.zenrerio.padbotlib.util.UriUtils;
import cn.zenrerio.padbotphone.androidservice.SpeechRecognizeService;
import cn.zenrerio.padbotphone.common.PadBotApplication;
import cn.zenrerio.padbotphone.common.RobotLeftControlView;
import cn.zenrerio.padbotphone.common.RobotRightControlView;
import com.fastaccess.permission.base.callback.OnPermissionCallback;
import com.zenrerio.module.padbot.R;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Timer;

import utils.DeviceUtils;

public class PHAgoraVideoActivity extends PHBaseCallActivity implements IOrientationActivity
        , PadBotApplication.IHandleInvalidLoginInterface, PadBotApplication.IHandleCallingHandleInterface
        , PadBotApplication.IHandleRobotNotifyInterface, SpeechRecognizeService.IHandleSpeechRecognizeInterface
        , OssService.IOssImageInterFace
        , OnPermissionCallback{
    int surfaceLocalWidth = 0;
    int surfaceLocalheight = 0;
    //底部相关控件
    private ImageView robotFirstImageView;
    private ImageView robotSeatImageView;
    private ImageView robotThirdImageView;
    private ImageView cartoonBalteryImageView;
    private ImageView chargeImageView;
    private ImageView notChargeImageView;
    private AnimationDrawable chargingAnimation;
    private Animation searchChargeAnimation;
    private boolean isSearchChargingAnimationRunning = false;
    private boolean isInCalling = false;
    private int robotViewWidth;
    private int robotMarginLeftRight;
    private static boolean isChargeFinding = false;
    private RobotLeftControlView robotLeftControlView;
    private RobotRightControlView robotRightControlView;
    private boolean isSettingShow = false;
    private boolean isUseSpeechFunction;
    private RelativeLayout settingLayout;
    private RelativeLayout touchControlLayout;
    protected SurfaceView localSurface;
    protected SurfaceView oppositeSurface;
    private Timer sendMessageTimer;
    private Timer surfaceCartoonTimer;
    private Handler surfaceRemoteHandler;
    private Handler uiHandler;
    boolean _isSelfDisconnect;
    boolean isFinish = false;

    void addCallStateListener() {
        callStateListener = new IEventListener() {
            @Override
            public void onLocalUserRegistered(int i, String s) {
                LogUtil.d("RtcTAG", "rtc注册本地用户成功");
            }

            @Override
            public void onJoinChannelSuccess(String s, int i, int i1) {
                LogUtil.d("RtcTAG", "rtc加入频道成功");
                if(isOtherLogin){
                    handler.sendEmptyMessage(4);
                }
            }

            @Override
            public void onUserJoined(int i, int i1) {
                LogUtil.d("RtcTAG","有用户加入频道"+i);
                RtcCallManager.getInstance().rtcEngine().setRemoteRenderMode(i, 2, 0);
                handler.removeCallbacks(timeoutHangup);
                isAccepted = true;
                if (surfaceCartoonTimer != null) {
                    surfaceCartoonTimer.cancel();
                    surfaceCartoonTimer = null;
                }
                if (surfaceCartoonTask != null) {
                    surfaceCartoonTask.cancel();
                }
                if(sendMessageTimer == null){
                    sendMessageTimer = new Timer();
                    sendMessageTimer.schedule(sendMessageTimerTask,100,100);
                }

                if (surfaceRemoteHandler != null) {
                    surfaceRemoteHandler.removeCallbacks(surfaceRemoteRunnable);
                    surfaceRemoteHandler = null;
                }
                if(DeviceUtils.isIntegratedHeadDevice() || !isHeadsetOn){
                    openSpeakerOn();
                }
                surfaceRemoteHandler = new Handler(Looper.getMainLooper());
                surfaceRemoteHandler.postDelayed( surfaceRemoteRunnable,1000);
                LogUtil.d("RtcTAG", "已经post 1秒后关闭连接中动画");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            setupVideo(localSurface,oppositeSurface);
                            LogUtil.d("RtcTAG", "ACCEPTED");
                        } catch (Exception e) {
                        }
                        isInCalling = true;
                        callingState = CallingState.NORMAL;
                    }
                });
            }

            @Override
            public void onUserOffline(int i, int i1) {
                if (isAccepted) {
                    handler.removeCallbacks(timeoutHangup);
                    runOnUiThread(new Runnable() {
                        private void postDelayedCloseMsg(){
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtil.d("RtcTAG","对方用户离开频道");
                                    removeCallStateListener();
                                    finishVideoChat(false);
                                }
                            },200);
                        }
                        @Override
                        public void run() {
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
                            postDelayedCloseMsg();
                        }
                    });
                }
            }

            @Override
            public void onConnectionStateChanged(int i,int i1) {
                switch (i){
                    case 4:
                        LogUtil.d("RtcTAG","通话连接状态更改：重连中");
                        break;
                    case 2:
                        LogUtil.d("RtcTAG","通话连接状态更改：接通中");
                        break;
                    case 3:
                        LogUtil.d("RtcTAG","通话连接状态更改：已接通");
                        break;
                    case 1:
                        LogUtil.d("RtcTAG","通话连接状态更改：已断开");
                    case 5:
                        LogUtil.d("RtcTAG","通话连接状态更改：接通失败");
                        if (!isFinish && !isOtherLogin) {
                            finishVideoChat(false);
                        }
                        break;
                }

            }

            @Override
            public void onPeersOnlineStatusChanged(Map<String, Integer> map) {

            }
        };

        RtcCallManager.getInstance().registerEventListener(callStateListener);
    }

    void removeCallStateListener(){
        RtcCallManager.getInstance().removeEventListener(callStateListener);
    }

    /** 获取网络类型
     * @param context
     * @return int -1 无网络，1 wifi，2 移动网络，3 移动网络 cmnet
     */

    public int GetNetype(Context context) {
        int netType = -1;
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo == null) {
            return netType;
        }
        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_MOBILE) {
            String extraInfo = networkInfo.getExtraInfo();
            if (extraInfo != null && extraInfo.toLowerCase().equals("cmnet")) {
                netType = 3;
            } else {
                netType = 2;
            }
        } else if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = 1;
        }
        return netType;
    }

    private void  disconnectVideoCalling(){
        _isSelfDisconnect = true;
        isFinish = true;
        finishVideoChat(false);
    }

    private void setupChargeLayout() {
        int chargeButtonHeight = 40;

        int firstImageHeight = 94;      //充电桩图片的高度
        int thirdImageHeight = 94;      //尾部机器人图片的高度

        int seatImageWidth = 54;
        int seatImageHeight = 45;

        robotViewWidth = 36;
        robotMarginLeftRight = (surfaceLocalWidth - robotViewWidth * 3) / 4;

        int localHeight = surfaceLocalheight - chargeButtonHeight - 10 - firstImageHeight;
        int offsetTop = (localHeight) / 4;
        Log.e("icelink","设置电池动画距离的高 ： "+firstImageHeight+","+offsetTop);

        setupRelativeLayoutParams(R.id.calling_anychat_robot_charge_1_image_view, firstImageHeight, robotViewWidth);
        setupRelativeLayoutParams(R.id.calling_anychat_robot_charge_3_image_view, thirdImageHeight, robotViewWidth);
        setupRelativeLayoutParams(R.id.calling_anychat_robot_charging_seat_image_view, seatImageHeight, seatImageWidth);
        setupRelativeLayoutParams(R.id.calling_anychat_charge_battery_image_view, 57, 38);
        setupRelativeLayoutParams(R.id.calling_anychat_robot_auto_charge_image_view, 68, 30);
        setupRelativeLayoutParams(R.id.calling_anychat_robot_auto_charge_not_in_image_view, 38, 38);
        setupRelativeLayoutMargin(R.id.calling_anychat_charge_layout,0, offsetTop,0,offsetTop);
        setupRelativeLayoutMargin(R.id.calling_anychat_robot_charge_1_image_view,robotMarginLeftRight, 0,0,0);
        setupRelativeLayoutMargin(R.id.calling_anychat_robot_charge_3_image_view,0, 0,robotMarginLeftRight,0);
        Log.e("icelink","设置电池动画距离 ： "+surfaceLocalWidth+","+ surfaceLocalWidth/3+", "+(surfaceLocalWidth/3 - 19));

        setupRelativeLayoutMargin(R.id.calling_anychat_charge_battery_image_view,surfaceLocalWidth/3 - 19,0,0,0);
        setupRelativeLayoutMargin(R.id.calling_anychat_charge_button_layout, 10, 0,10,10);
        setupRelativeLayoutMargin(R.id.calling_anychat_robot_charging_seat_image_view, 0, 0,robotMarginLeftRight - 9,10);
        setupViewPadding(robotSeatImageView,0, 0,0, 0);

        setupRelativeLayoutParams(R.id.calling_anychat_begin_charge_button, chargeButtonHeight, 0);
        setupRelativeLayoutParams(R.id.calling_anychat_end_charge_button, chargeButtonHeight, 0);
        setupButtonFontSize(R.id.calling_anychat_begin_charge_button, 12);
        setupButtonFontSize(R.id.calling_anychat_end_charge_button, 12);
    }

    private void chargeVisibility() {
        if (isChargeFinding) {
            chargeImageView.setVisibility(View.VISIBLE);
            notChargeImageView.setVisibility(View.INVISIBLE);
        } else {
            chargeImageView.setVisibility(View.INVISIBLE);
            notChargeImageView.setVisibility(View.VISIBLE);
        }
        cartoonBalteryImageView.setVisibility(View.INVISIBLE);
        robotFirstImageView.setVisibility(View.VISIBLE);
        robotThirdImageView.setVisibility(View.INVISIBLE);
    }

    private void stopChargingAnimation() {
        if (chargingAnimation != null && chargingAnimation.isRunning()) {
            chargingAnimation.stop();
        }

    }

    private void startChargingAnimation() {
        if (chargeImageView.getVisibility() == View.VISIBLE) {
            chargeImageView.setVisibility(View.INVISIBLE);
        }
        if (notChargeImageView.getVisibility() == View.VISIBLE) {
            notChargeImageView.setVisibility(View.INVISIBLE);
        }
        if (robotFirstImageView.getVisibility() == View.VISIBLE) {
            robotFirstImageView.setVisibility(View.INVISIBLE);
        }
        if (robotThirdImageView.getVisibility() != View.VISIBLE) {
            robotThirdImageView.setVisibility(View.VISIBLE);
        }
        if (cartoonBalteryImageView.getVisibility() != View.VISIBLE) {
            cartoonBalteryImageView.setVisibility(View.VISIBLE);
        }
        if (chargingAnimation == null) {
            chargingAnimation = (AnimationDrawable) cartoonBalteryImageView.getDrawable();
            chargingAnimation.setOneShot(false);
        }
        if (!chargingAnimation.isRunning()) {
            chargingAnimation.start();
        }

    }

    public void startSearchChargeAnimation() {

        if (chargeImageView.getVisibility() == View.VISIBLE) {
            chargeImageView.setVisibility(View.INVISIBLE);
        }
        if (notChargeImageView.getVisibility() == View.VISIBLE) {
            notChargeImageView.setVisibility(View.INVISIBLE);
        }
        if (robotThirdImageView.getVisibility() == View.VISIBLE) {
            robotThirdImageView.setVisibility(View.INVISIBLE);
        }
        if (cartoonBalteryImageView.getVisibility() == View.VISIBLE) {
            cartoonBalteryImageView.setVisibility(View.INVISIBLE);
        }
        if (robotFirstImageView.getVisibility() != View.VISIBLE) {
            robotFirstImageView.setVisibility(View.VISIBLE);
        }
        if(searchChargeAnimation == null) {
            int toXDelta = UnitConversion.adjustLayoutSize(this, (surfaceLocalWidth - robotMarginLeftRight*2 - robotViewWidth));
            searchChargeAnimation = new TranslateAnimation(0, toXDelta, 0, 0);
            searchChargeAnimation.setRepeatCount(-1);
            searchChargeAnimation.setRepeatMode(Animation.RESTART);
            searchChargeAnimation.setFillBefore(false);
            searchChargeAnimation.setFillAfter(true);
            searchChargeAnimation.setDuration(2000);
            searchChargeAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        if(!isSearchChargingAnimationRunning) {
            robotFirstImageView.startAnimation(searchChargeAnimation);
            isSearchChargingAnimationRunning = true;
        }

    }

    public void stopSearchChargeAnimation() {
        isSearchChargingAnimationRunning = false;
        if(searchChargeAnimation != null) {
            robotFirstImageView.clearAnimation();
            searchChargeAnimation.cancel();
        }

    }

    private void full(boolean fullScreen) {
        if (fullScreen) {
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attr);
        } else {
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attr);
        }
    }

    public void showSettingView() {
        if (isSettingShow) {
            return;
        }
        TranslateAnimation translateAnimation = new TranslateAnimation(-settingLayout.getWidth(),0,0,0);
        translateAnimation.setDuration(500);
        translateAnimation.setStartOffset(0);
        translateAnimation.setFillAfter(true);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                PHAgoraVideoActivity.this.isSettingShow = true;
                robotLeftControlView.hide();
                robotRightControlView.hide();
                touchControlLayout.setVisibility(View.GONE);
                if (isUseSpeechFunction) {
                    closeSpeechFunction();
                }
                settingLayout.bringToFront();
                settingLayout.setVisibility(View.VISIBLE);
                settingLayout.layout(-settingLayout.getWidth(), 0, 0, settingLayout.getHeight());
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        settingLayout.startAnimation(translateAnimation);
    }

    public void hideSettingView() {

        if (!isSettingShow) {
            return;
        }
        TranslateAnimation translateAnimation = new TranslateAnimation(0, -settingLayout.getWidth(), 0, 0);
        translateAnimation.setInterpolator(new OvershootInterpolator());
        translateAnimation.setDuration(500);
        translateAnimation.setStartOffset(0);
        translateAnimation.setFillAfter(true);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                PHAgoraVideoActivity.this.isSettingShow = false;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                settingLayout.clearAnimation();
                settingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        settingLayout.startAnimation(translateAnimation);
    }

    private boolean saveFileImage(File file)
    {

        String root;
        if(Build.VERSION.SDK_INT >= 29){
            root = new File(this.getExternalFilesDir(null),"Padbot Files").getPath() + File.separator;
        }else {
            root = Environment.getExternalStorageDirectory() + File.separator + "Padbot Files" + File.separator;
        }
        String filePath = root +"image" + File.separator;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            File folder = new File(root);
            if (!folder.exists()){
                folder.mkdir();
            }

            File fileDir = new File(filePath);
            if (!fileDir.exists()){
                fileDir.mkdir();
            }
        }

        String filename = filePath + "Padbot_" + new SimpleDateFormat("yyyy-MM-dd")
                .format(new Date())
                + "_" + System.currentTimeMillis() / 1000 + ".jpg";

        FileOutputStream fileOutputStream = null;
        FileInputStream fileInputStream = null;
        try {
            fileOutputStream = new FileOutputStream(filename);
            fileInputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (null != fileOutputStream && null != fileInputStream)
        {
            BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
            Bitmap bm = BitmapFactory.decodeStream(fileInputStream);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            try
            {
                bos.flush();
                bos.close();
                MediaStore.Images.Media.insertImage(getContentResolver(), bm, filename, null);

                // 通知媒体库扫描新图片
                Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = UriUtils.getUri(this, new File(filename));
                scannerIntent.setData(contentUri);
                this.sendBroadcast(scannerIntent);
                return true;
            }
            catch (IOException e)
            {
                Log.e("SaveImage", e.getMessage());
            }
        }

        return false;
    }

}
