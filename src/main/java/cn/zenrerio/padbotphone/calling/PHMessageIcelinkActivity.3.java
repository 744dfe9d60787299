package cn.zenrerio.padbotphone.calling;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.zenrerio.padbotlib.common.UnitConversion;
import cn.zenrerio.padbotlib.oss.OssService;
import cn.zenrerio.padbotlib.util.StringUtils;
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

import webrtc.App;

public class PHMessageIcelinkActivity extends PHBaseIcelinkActivity implements PadBotApplication.IHandleInvalidLoginInterface, PadBotApplication.IHandleCallingHandleInterface,
        PadBotApplication.IHandleRobotNotifyInterface, SpeechRecognizeService.IHandleSpeechRecognizeInterface, App.FMIcelinkDataInterface,
        App.FMIcelinkConferenceInterface, OnPermissionCallback, PHBaseIcelinkActivity.OnSoftKeyboardStateChangedListener, OssService.IOssImageInterFace {

    private RobotLeftControlView robotLeftControlView;
    private RobotRightControlView robotRightControlView;

    private ImageView notChargeImageView;
    private ImageView chargeImageView;
    private ImageView cartoonBalteryImageView;
    private ImageView robotFirstImageView;
    private ImageView robotThirdImageView;
    private ImageView robotSeatImageView;
    private ImageView showPointImageView;

    private RelativeLayout robotChargeLayout;

    private RelativeLayout touchControlLayout;

    private TextView powerValueTextView;

    private LinearLayout powerLayout;

    private ImageView speechImageView;

    private RelativeLayout settingLayout;

    private int robotViewWidth;
    private int robotMarginLeftRight;

    private RelativeLayout obstacleInfraLayout;

    private ImageView chargeButtonImageView;

    private AnimationDrawable chargingAnimation;
    private Animation searchChargeAnimation;

    private static boolean isChargeing = false;
    private static boolean isChargeSearching = false;
    private static boolean isChargeFinding = false;

    private boolean isSettingShow;

    private boolean isSpeechControlEnable;

    boolean _isOtherRobotConnect;

    boolean _isSelfDisconnect;
    private int _otherRobotVersion;

    private boolean hasObstacle;

    private boolean isUseSpeechFunction;

    private boolean tempAutoInfra = false;

    String currentDeviceDirection;
    boolean isControlHidden;

    int surfaceLocalWidth = 0;
    int surfaceLocalheight = 0;

    private boolean isSearchChargingAnimationRunning;

    boolean isFinish = false;

    private void disconnectVideoCalling() {
        _isSelfDisconnect = true;
        isFinish = true;
        finishVideoChat(false);
    }

    private void setupChargeLayout() {

        robotViewWidth = 36;

        robotMarginLeftRight = (surfaceLocalWidth - robotViewWidth * 3) / 4;
        // 可以显示高度
        int imageDisplayHeight = surfaceLocalheight - 40 - 10 - 94;

        int topBottomMargin = (imageDisplayHeight) / 4;
        Log.e("icelink", "设置电池动画距离的高 ： " + 94 + "," + topBottomMargin);
        setupRelativeLayoutParams(R.id.calling_anychat_robot_charge_1_image_view, 94, robotViewWidth);
        setupRelativeLayoutParams(R.id.calling_anychat_robot_charge_3_image_view, 94, robotViewWidth);
        setupRelativeLayoutParams(R.id.calling_anychat_robot_charging_seat_image_view, 45, 54);
        setupRelativeLayoutParams(R.id.calling_anychat_charge_battery_image_view, 57, 38);
        setupRelativeLayoutParams(R.id.calling_anychat_robot_auto_charge_image_view, 68, 30);
        setupRelativeLayoutParams(R.id.calling_anychat_robot_auto_charge_not_in_image_view, 38, 38);

        setupRelativeLayoutMargin(R.id.calling_anychat_charge_layout, 0, topBottomMargin, 0, topBottomMargin);

        setupRelativeLayoutMargin(R.id.calling_anychat_robot_charge_1_image_view, robotMarginLeftRight, 0, 0, 0);
        setupRelativeLayoutMargin(R.id.calling_anychat_robot_charge_3_image_view, 0, 0, robotMarginLeftRight, 0);

        Log.e("icelink", "设置电池动画距离 ： " + surfaceLocalWidth + "," + (surfaceLocalWidth / 3) + ", " + (surfaceLocalWidth / 3 - 19));

        setupRelativeLayoutMargin(R.id.calling_anychat_charge_battery_image_view, surfaceLocalWidth / 3 - 19, 0, 0, 0);
        setupRelativeLayoutMargin(R.id.calling_anychat_charge_button_layout, 10, 0, 10, 10);

        setupRelativeLayoutMargin(R.id.calling_anychat_robot_charging_seat_image_view, 0, 0, robotMarginLeftRight - 9, 10);
        setupViewPadding(robotSeatImageView, 0, 0, 0, 0);

        setupRelativeLayoutParams(R.id.calling_anychat_begin_charge_button, 40, 0);
        setupRelativeLayoutParams(R.id.calling_anychat_end_charge_button, 40, 0);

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

        if (searchChargeAnimation == null) {
            int xLabelFromDelta = UnitConversion.adjustLayoutSize(this, surfaceLocalWidth - robotMarginLeftRight * 2 - robotViewWidth);
            searchChargeAnimation = new TranslateAnimation(0, xLabelFromDelta, 0, 0);
            searchChargeAnimation.setRepeatCount(Animation.INFINITE);
            searchChargeAnimation.setRepeatMode(Animation.RESTART);
            searchChargeAnimation.setFillBefore(false);
            searchChargeAnimation.setFillAfter(true);
            searchChargeAnimation.setDuration(2000);

            searchChargeAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
        }
        if (!isSearchChargingAnimationRunning) {
            robotFirstImageView.startAnimation(searchChargeAnimation);
            isSearchChargingAnimationRunning = true;
        }
    }

    public void stopSearchChargeAnimation() {
        isSearchChargingAnimationRunning = false;
        if (searchChargeAnimation != null) {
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
        if (isSettingShow) {
            return;
        }

        TranslateAnimation slideTranslate = new TranslateAnimation(-settingLayout.getWidth(), 0, 0, 0);
        slideTranslate.setDuration(500);
        slideTranslate.setStartOffset(0);
        slideTranslate.setFillAfter(true);
        slideTranslate.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                isSettingShow = true;
                robotLeftControlView.hide();
                robotRightControlView.hide();
                touchControlLayout.setVisibility(View.GONE);
                if (isUseSpeechFunction) {
                    closeSpeechFunction();
                }

                settingLayout.setVisibility(View.VISIBLE);
                settingLayout.layout(-settingLayout.getWidth(), 0, 0, settingLayout.getHeight());
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        settingLayout.startAnimation(slideTranslate);
    }

    public void hideSettingView() {

        if (!isSettingShow) {
            return;
        }

        TranslateAnimation slideTranslate = new TranslateAnimation(0, -settingLayout.getWidth(), 0, 0);
        slideTranslate.setInterpolator(new OvershootInterpolator());
        slideTranslate.setDuration(500);
        slideTranslate.setStartOffset(0);
        slideTranslate.setFillAfter(true);
        slideTranslate.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                isSettingShow = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                settingLayout.clearAnimation();
                settingLayout.setVisibility(View.GONE);
            }
        });
        settingLayout.startAnimation(slideTranslate);
    }

    private boolean saveFileImage(File sourcePaht) {


        String filePathParent = null;
        if (Build.VERSION.SDK_INT >= 29) {
            File externalFilesDir = getExternalFilesDir(null);
            filePathParent = new File(externalFilesDir, "Padbot Files").getPath() + File.separator;
        } else {
            filePathParent = Environment.getExternalStorageDirectory() + File.separator + "Padbot Files" + File.separator;
        }

        String path = filePathParent + "image" + File.separator;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // 创建尚不存在的存放文件夹
            File destDir = new File(filePathParent);
            if (!destDir.exists()) {
                destDir.mkdir();
            }
            File destImageDir = new File(path);
            if (!destImageDir.exists()) {
                destImageDir.mkdir();
            }
        }
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        String destFileName = path + "Padbot_" + sf.format(new Date()) + "_" + System.currentTimeMillis() / 1000 + ".jpg";
        FileOutputStream outStream = null;

        FileInputStream inStream = null;

        try {
            outStream = new FileOutputStream(destFileName);
            inStream = new FileInputStream(sourcePaht);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (outStream != null && inStream != null) {


            BufferedOutputStream bos = new BufferedOutputStream(outStream);
            Bitmap bitmap = BitmapFactory.decodeStream(inStream);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            try {
                bos.flush();
                bos.close();
                MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, destFileName, null);
                // 最后通知图库更新
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = UriUtils.getUri(this, new File(destFileName));
                intent.setData(uri);
                sendBroadcast(intent);
                return true;

            } catch (IOException e) {
                Log.e("SaveImage", e.getMessage());
            }
        }
        return false;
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
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Log.i("info", "landscape");

            } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                Log.i("info", "portrait");

            }

        } catch (Exception e) {

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showControl() {

        isControlHidden = false;
        hideSettingView();

        showPointImageView.setVisibility(View.GONE);

        if (_isOtherRobotConnect) {

            if (!isChargeSearching && !isChargeing && hasObstacle && tempAutoInfra) {
                obstacleInfraLayout.setVisibility(View.VISIBLE);
            }

            if (isChargeSearching || isChargeing || isChargeFinding) {
                chargeButtonImageView.setVisibility(View.GONE);
                if (_otherRobotVersion < 1900 || _otherRobotVersion > 1999) {
                    robotChargeLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (_otherRobotVersion > 1001 && robotChargeLayout.getVisibility() != View.VISIBLE) {
                    if (_otherRobotVersion < 1900 || _otherRobotVersion > 1999) {
                        chargeButtonImageView.setVisibility(View.VISIBLE);
                    }
                    robotChargeLayout.setVisibility(View.INVISIBLE);
                }
            }
            adjustLocalVideoInterfaceOrientation(currentDeviceDirection);

            if (StringUtils.isNotEmpty(String.valueOf(powerValueTextView.getText()))) {
                powerLayout.setVisibility(View.VISIBLE);
            }

            if (!isSpeechControlEnable) {
                robotLeftControlView.show();
                robotRightControlView.show();
                touchControlLayout.setVisibility(View.VISIBLE);
            }

            if (isUseSpeechFunction) {
                speechImageView.setVisibility(View.VISIBLE);
            }
        }
    }
}
