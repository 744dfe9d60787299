package cn.zenrerio.padbotphone.calling.easevideo;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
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
import cn.zenrerio.padbotlib.util.UriUtils;
import cn.zenrerio.padbotphone.androidservice.SpeechRecognizeService;
import cn.zenrerio.padbotphone.common.PadBotApplication;
import cn.zenrerio.padbotphone.common.RobotLeftControlView;
import cn.zenrerio.padbotphone.common.RobotRightControlView;
import com.fastaccess.permission.base.callback.OnPermissionCallback;
import com.hyphenate.chat.EMCallStateChangeListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.media.EMCallSurfaceView;
import com.hyphenate.util.EMLog;
import com.zenrerio.module.padbot.R;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;

import utils.DeviceUtils;

public class PHCallingEasemobActivity extends PHBaseCallActivity implements IOrientationActivity,
        PadBotApplication.IHandleInvalidLoginInterface,
        PadBotApplication.IHandleCallingHandleInterface,
        PadBotApplication.IHandleRobotNotifyInterface,
        SpeechRecognizeService.IHandleSpeechRecognizeInterface,OssService.IOssImageInterFace,OnPermissionCallback {

    private static boolean isChargeFinding = false;
    private ImageView chargeImageView,robotFirstImageView,robotThirdImageView,notChargeImageView,cartoonBalteryImageView;
    private AnimationDrawable  chargingAnimation;

    boolean _isSelfDisconnect;
    private boolean isSettingShow;
    private RelativeLayout settingLayout;
    private int robotViewWidth,robotMarginLeftRight;
    private boolean isSearchChargingAnimationRunning;
    private Animation searchChargeAnimation;
    private ImageView robotSeatImageView;

    int surfaceLocalWidth = 0,surfaceLocalheight = 0;
    boolean isFinish = false;

    private RelativeLayout touchControlLayout;
    private boolean isUseSpeechFunction;
    private Handler uiHandler;

    String currentDeviceDirection;
    protected EMCallSurfaceView localSurface;
    protected EMCallSurfaceView oppositeSurface;
    private RobotLeftControlView robotLeftControlView;
    private RobotRightControlView robotRightControlView;

    private Timer sendMessageTimer;
    private Timer surfaceCartoonTimer;
    private Handler surfaceRemoteHandler;
    private boolean isInCalling;

    void addCallStateListener() {
        callStateListener = new EMCallStateChangeListener() {

            @Override
            public void onCallStateChanged(CallState callState, CallError error) {
                switch (callState) {
                    case CONNECTING:{
                        Log.d("CallingAnyChat","正在连接对方");
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                            }
                        });
                    }

                        break;
                    case CONNECTED:{
                        Log.d("CallingAnyChat","已经和对方建立连接");
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                            }
                        });
                    }
                        break;
                    case ACCEPTED: {
                        handler.removeCallbacks(timeoutHangup);
                        isAccepted = true;

                        /**
                         * 隐藏找回机器人的动画
                         */
                        if(surfaceCartoonTimer != null) {
                            surfaceCartoonTimer.cancel();
                            surfaceCartoonTimer = null;
                        }
                        if(surfaceCartoonTask != null){
                            surfaceCartoonTask.cancel();
                        }
                        if(sendMessageTimer == null){
                            sendMessageTimer = new Timer();
                            sendMessageTimer.schedule(sendMessageTimerTask,100,100);
                        }

                        if(surfaceRemoteHandler != null) {
                            surfaceRemoteHandler.removeCallbacks(surfaceRemoteRunnable);
                            surfaceRemoteHandler = null;
                        }

                        if(DeviceUtils.isIntegratedHeadDevice() || !isHeadsetOn) {
                            openSpeakerOn();
                        }
                        surfaceRemoteHandler = new Handler();
                        surfaceRemoteHandler.postDelayed(surfaceRemoteRunnable,1000);

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    EMClient.getInstance().callManager().setSurfaceView(localSurface, oppositeSurface);
                                    Log.d("CallingAnyChat","ACCEPTED");
                                    EMLog.i("EMCallManager", "soundPool stop ACCEPTED");
                                } catch (Exception e) {
                                }
                                isInCalling = true;
                                callingState = CallingState.NORMAL;

                            }
                        });
                        break;
                    }
                    case NETWORK_DISCONNECTED:
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                            }
                        });
                        break;
                    case NETWORK_UNSTABLE:

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                            }
                        });

                        break;
                    case NETWORK_NORMAL:
                        Log.d("CallingAnyChat","网络错误");
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                            }
                        });

                        break;
                    case VIDEO_PAUSE:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                        break;
                    case VIDEO_RESUME:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                        break;
                    case VOICE_PAUSE:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                        break;
                    case VOICE_RESUME:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                        break;
                    case DISCONNECTED: {
                        if(isAccepted) {
                            handler.removeCallbacks(timeoutHangup);
                            runOnUiThread(new Runnable() {
                                private void postDelayedCloseMsg() {
                                    uiHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeCallStateListener();
                                            finishVideoChat(false);
                                        }
                                    }, 200);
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
                    break;
                }
            }
        };
        EMClient.getInstance().callManager().addCallStateChangeListener(callStateListener);
    }

    void removeCallStateListener(){
        EMClient.getInstance().callManager().removeCallStateChangeListener(callStateListener);
    }

    /**
     * 获取网络状态，wifi,wap,2g,3g.
     *
     * @param context 上下文
     * @return int 网络状态：-1 无网络，1 wifi，2 其他移动网络，3 cmnet
     */
    public int GetNetype(Context context) {
        int netType = -1;
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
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

    /**
     * 挂断视频通话
     */
    private void disconnectVideoCalling(){
        _isSelfDisconnect = true;
        isFinish = true;
        finishVideoChat(false);

    }


    /**
     * 设置电池动画设置层布局
     */
    private void setupChargeLayout() {
        //设置相应的layout的间隔
        robotViewWidth = 36;
        robotMarginLeftRight = (surfaceLocalWidth - robotViewWidth * 3) / 4;//设置间隔
        int distance = (surfaceLocalheight - 40 - 10 - 94) / 4;
        Log.e("icelink","设置电池动画距离的高 ： 94,"+distance);
        //第一张充电电池动画设置
        setupRelativeLayoutParams(R.id.calling_anychat_robot_charge_1_image_view, 94, robotViewWidth);
        //第三张充电电池动画设置
        setupRelativeLayoutParams(R.id.calling_anychat_robot_charge_3_image_view, 94, robotViewWidth);
        setupRelativeLayoutParams(R.id.calling_anychat_robot_charging_seat_image_view, 45, 54);
        setupRelativeLayoutParams(R.id.calling_anychat_charge_battery_image_view,57,38);
        setupRelativeLayoutParams(R.id.calling_anychat_robot_auto_charge_image_view,68,30);
        setupRelativeLayoutParams(R.id.calling_anychat_robot_auto_charge_not_in_image_view,38,38);


        setupRelativeLayoutMargin(R.id.calling_anychat_charge_layout, 0, distance, 0, distance);
        //第一张充电电池动画距离左边的尺寸
        setupRelativeLayoutMargin(R.id.calling_anychat_robot_charge_1_image_view, robotMarginLeftRight, 0, 0, 0);
        //第三张充电电池动画距离右边的尺寸
        setupRelativeLayoutMargin(R.id.calling_anychat_robot_charge_3_image_view, 0, 0, robotMarginLeftRight, 0);
        Log.e("icelink","设置电池动画距离 ： "+surfaceLocalWidth+","+surfaceLocalWidth/3+", "+(surfaceLocalWidth/3 - 19));
        //中间的电池动画设置
        setupRelativeLayoutMargin(R.id.calling_anychat_charge_battery_image_view, surfaceLocalWidth/3 - 19, 0, 0, 0);

        setupRelativeLayoutMargin(R.id.calling_anychat_charge_button_layout, 10, 0, 10, 10);
        setupRelativeLayoutMargin(R.id.calling_anychat_robot_charging_seat_image_view, 0, 0, robotMarginLeftRight - 9, 10);

        setupViewPadding(robotSeatImageView,0,0,0,0);

        setupRelativeLayoutParams(R.id.calling_anychat_begin_charge_button,40,0);
        setupRelativeLayoutParams(R.id.calling_anychat_end_charge_button,40,0);
        setupButtonFontSize(R.id.calling_anychat_begin_charge_button, 12);
        setupButtonFontSize(R.id.calling_anychat_end_charge_button, 12);
    }

    /**
     * 电池动画的可见性加载
     */
    private void chargeVisibility(){
        if(isChargeFinding) {//如果是属于开始找机器人设置部分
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

    private void stopChargingAnimation(){
        if(chargingAnimation!= null && chargingAnimation.isRunning()) {
            chargingAnimation.stop();
        }
    }

    private void startChargingAnimation(){
        if(chargeImageView.getVisibility() == View.VISIBLE)
            chargeImageView.setVisibility(View.INVISIBLE);
        if(notChargeImageView.getVisibility() == View.VISIBLE)
            notChargeImageView.setVisibility(View.INVISIBLE);
        if(robotFirstImageView.getVisibility() == View.VISIBLE)
            robotFirstImageView.setVisibility(View.INVISIBLE);
        if(robotThirdImageView.getVisibility() != View.VISIBLE)
            robotThirdImageView.setVisibility(View.VISIBLE);
        if(cartoonBalteryImageView.getVisibility() != View.VISIBLE)
            cartoonBalteryImageView.setVisibility(View.VISIBLE);

        if(chargingAnimation == null) {
            chargingAnimation = (AnimationDrawable) cartoonBalteryImageView.getDrawable();
            chargingAnimation.setOneShot(false);
        }
        if(!chargingAnimation.isRunning()) {
            chargingAnimation.start();
        }
    }

    public void startSearchChargeAnimation(){
        if(chargeImageView.getVisibility()==View.VISIBLE)
            chargeImageView.setVisibility(View.INVISIBLE);
        if(notChargeImageView.getVisibility() == View.VISIBLE)
            notChargeImageView.setVisibility(View.INVISIBLE);
        if(robotThirdImageView.getVisibility() == View.VISIBLE)
            robotThirdImageView.setVisibility(View.INVISIBLE);
        if(cartoonBalteryImageView.getVisibility() == View.VISIBLE)
            cartoonBalteryImageView.setVisibility(View.INVISIBLE);
        if(robotFirstImageView.getVisibility() != View.VISIBLE)
            robotFirstImageView.setVisibility(View.VISIBLE);


        if(searchChargeAnimation == null) {
            int findWidth = UnitConversion.adjustLayoutSize(this,surfaceLocalWidth - robotMarginLeftRight*2 - robotViewWidth);
            searchChargeAnimation = new TranslateAnimation(0, findWidth, 0, 0);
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

    public void stopSearchChargeAnimation(){
        isSearchChargingAnimationRunning = false;
        if(searchChargeAnimation != null) {
            robotFirstImageView.clearAnimation();
            searchChargeAnimation.cancel();
        }
    }

    private void full(boolean enable) {
        if (enable) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
        } else {
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attr);
        }
    }

    public void showSettingView() {

        if (isSettingShow)
            return;
        TranslateAnimation translateAnimation = new TranslateAnimation(-settingLayout.getWidth(),0, 0, 0);
        translateAnimation.setDuration(500);
        translateAnimation.setStartOffset(0);//执行前的等待时间
        translateAnimation.setFillAfter(true);//动画执行完后是否停留在执行完的状态

        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isSettingShow = true;
                robotLeftControlView.hide();
                robotRightControlView.hide();
                touchControlLayout.setVisibility(View.GONE);
                if(isUseSpeechFunction) {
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

    /**
     * 隐藏设置
     *
     */
    public void hideSettingView() {
        if (!isSettingShow)
            return;
        TranslateAnimation translateAnimation = new TranslateAnimation(0, -settingLayout.getWidth(), 0, 0);
        translateAnimation.setInterpolator(new OvershootInterpolator());
        translateAnimation.setDuration(500);
        translateAnimation.setStartOffset(0);//执行前的等待时间
        translateAnimation.setFillAfter(true);//动画执行完后是否停留在执行完的状态

        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isSettingShow = false;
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


    /**
     * 保存图片到SD卡以及相册
     */
    private boolean saveFileImage(File tempFile) {

        String dir = Environment.getExternalStorageDirectory() + File.separator + "Padbot Files" + File.separator;
        String folderPath = dir + "image" + File.separator;
        String filePath = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File baseDir = new File(dir);
            if (!baseDir.exists())
                baseDir.mkdir();
            File temp = new File(folderPath);
            if (!temp.exists())
                temp.mkdir();
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date now = new Date();
        String dateStr = format.format(now);
        long second = System.currentTimeMillis()/1000;
        filePath = folderPath + "Padbot_" + dateStr + "_" + second + ".jpg";

        FileOutputStream outputStream = null;
        FileInputStream fileInputStream = null;
        try {
            outputStream = new FileOutputStream(filePath);
            fileInputStream = new FileInputStream(tempFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        BufferedOutputStream bos;
        if (outputStream != null && fileInputStream != null) {
            bos = new BufferedOutputStream(outputStream);
        } else {
            return false;
        }

        Bitmap bmp = BitmapFactory.decodeStream(fileInputStream);
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        try {
            bos.flush();
            bos.close();

            //存入到相册
            MediaStore.Images.Media.insertImage(this.getContentResolver(), bmp, filePath, null);
            //发送广播
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(UriUtils.getUri(this, new File(filePath)));
            this.sendBroadcast(intent);
        } catch (IOException e) {
            Log.e("SaveImage", e.getMessage());
            return false;
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.phcalling_any_chat, menu);
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // 改变发送接收surface位置
                    adjustLocalVideoInterfaceOrientation(currentDeviceDirection);

                }
            });
        } catch (Exception e) {


        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
