package cn.zenrerio.padbotphone.calling.easevideo;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;
import cn.zenrerio.padbotlib.domain.CallingNotifyVo;
import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.RobotDefaultInfo;
import cn.zenrerio.padbotlib.domain.RobotVo;
import cn.zenrerio.padbotlib.orientation.IOrientationActivity;
import cn.zenrerio.padbotlib.oss.OssService;
import cn.zenrerio.padbotlib.util.LocalUtils;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotphone.androidservice.SpeechRecognizeService;
import cn.zenrerio.padbotphone.common.PadBotApplication;
import cn.zenrerio.padbotphone.service.RobotNotifySendHandler;

import com.bumptech.glide.Glide;
import com.fastaccess.permission.base.callback.OnPermissionCallback;
import com.zenrerio.module.padbot.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class PHCallingEasemobActivity extends PHBaseCallActivity implements
        IOrientationActivity,
        PadBotApplication.IHandleInvalidLoginInterface,
        PadBotApplication.IHandleCallingHandleInterface,
        PadBotApplication.IHandleRobotNotifyInterface,
        SpeechRecognizeService.IHandleSpeechRecognizeInterface,
        OssService.IOssImageInterFace,
        OnPermissionCallback {

    // 设备上一次记录的Orientation
    String lastDeviceDirection;
    // 设备当前的Orientation
    String currentDeviceDirection;
    // 远方设备当前的Orientation
    String remoteDeviceDirection;

    // 板子的一些信息（细节）
    private RobotVo robotVo;
    private CallingNotifyVo callingNotifyVo;

    private ImageView obstacleInfraImageView;
    private ImageView powerImageView;

    private String _currentDeviceMode;
    private String tempImageTransferName;

    // 操作指南图标切换
    private ImageView showPointImageView;

    private Drawable powerDrawable_0;
    private Drawable powerDrawable_1;
    private Drawable powerDrawable_2;
    private Drawable powerDrawable_3;
    private Drawable powerDrawable_4;

    private Drawable obstacleLeftdrawable_1;
    private Drawable obstacleRightdrawable_2;
    private Drawable obstacleMiddledrawable_3;
    private Drawable obstacleLeftRightdrawable_5;
    private Drawable obstacleLeftRightBackdrawable_7;
    private Drawable obstacleBackdrawable_4;
    private Drawable obstacleLeftBackdrawable_10;
    private Drawable obstacleRightBackdrawable_11;
    private Drawable obstacleTopDrawable_12;

    private String lastObstacleInfra;

    boolean isFinish = false;

    private boolean isDefaultPortraitScreen = true;


    // 横竖屏切换监听
    @Override
    public void handleChangeOrientaiton(int orientation) {
        if ("U27GT-SD".equals(_currentDeviceMode)) {
            if (orientation == 1) {
                if (isDefaultPortraitScreen) {
                    currentDeviceDirection = "2";
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    Log.d("CallingAnyChatAtivity", "currentDeviceDirection = DEVICE_DIRECTION_PORTRAIT_UPSIDE_DOWN");
                } else {
                    currentDeviceDirection = "3";
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    Log.d("CallingAnyChatAtivity", "currentDeviceDirection = DEVICE_DIRECTION_LANDSPAPE_LEFT");
                }
            } else if (orientation == 2) {
                if (isDefaultPortraitScreen) {
                    currentDeviceDirection = "4";
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    Log.d("CallingAnyChatAtivity", "currentDeviceDirection = DEVICE_DIRECTION_LANDSPAPE_RIGHT");
                } else {
                    currentDeviceDirection = "2";
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    Log.d("CallingAnyChatAtivity", "currentDeviceDirection = DEVICE_DIRECTION_PORTRAIT_UPSIDE_DOWN");
                }
            } else if (orientation == 3) {
                if (isDefaultPortraitScreen) {
                    currentDeviceDirection = "1";
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    Log.d("CallingAnyChatAtivity", "currentDeviceDirection = DEVICE_DIRECTION_PORTRAIT");
                } else {
                    currentDeviceDirection = "4";
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    Log.d("CallingAnyChatAtivity", "currentDeviceDirection = DEVICE_DIRECTION_LANDSPAPE_RIGHT");
                }
            } else if (orientation == 4) {
                if (isDefaultPortraitScreen) {
                    currentDeviceDirection = "3";
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    Log.d("CallingAnyChatAtivity", "currentDeviceDirection = DEVICE_DIRECTION_LANDSPAPE_LEFT");
                } else {
                    currentDeviceDirection = "1";
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    Log.d("CallingAnyChatAtivity", "currentDeviceDirection = DEVICE_DIRECTION_PORTRAIT");
                }
            } else {
                return;
            }
        } else {
            if (orientation == 1) {
                if (isDefaultPortraitScreen) {
                    currentDeviceDirection = "1";
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    Log.d("CallingAnyChatAtivity", "currentDeviceDirection = DEVICE_DIRECTION_PORTRAIT");
                } else {
                    currentDeviceDirection = "4";
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    Log.d("CallingAnyChatAtivity", "currentDeviceDirection = DEVICE_DIRECTION_LANDSPAPE_RIGHT");
                }
            } else if (orientation == 2) {
                if (isDefaultPortraitScreen) {
                    currentDeviceDirection = "3";
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    Log.d("CallingAnyChatAtivity", "currentDeviceDirection = DEVICE_DIRECTION_LANDSPAPE_LEFT");
                } else {
                    currentDeviceDirection = "1";
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    Log.d("CallingAnyChatAtivity", "currentDeviceDirection = DEVICE_DIRECTION_PORTRAIT");
                }
            } else if (orientation == 3) {
                if (isDefaultPortraitScreen) {
                    currentDeviceDirection = "2";
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    Log.d("CallingAnyChatAtivity", "currentDeviceDirection = DEVICE_DIRECTION_PORTRAIT_UPSIDE_DOWN");
                } else {
                    currentDeviceDirection = "3";
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    Log.d("CallingAnyChatAtivity", "currentDeviceDirection = DEVICE_DIRECTION_LANDSPAPE_LEFT");
                }
            } else if (orientation == 4) {
                if (isDefaultPortraitScreen) {
                    currentDeviceDirection = "4";
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    Log.d("CallingAnyChatAtivity", "currentDeviceDirection = DEVICE_DIRECTION_LANDSPAPE_RIGHT");
                } else {
                    currentDeviceDirection = "2";
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    Log.d("CallingAnyChatAtivity", "currentDeviceDirection = DEVICE_DIRECTION_PORTRAIT_UPSIDE_DOWN");
                }
            } else {
                return;
            }
        }

        if (currentDeviceDirection == "4" || currentDeviceDirection == "3") {
            if (LocalUtils.isCurrentLanguageSimplifiedChinese()) {
                Glide.with(this).load(R.drawable.icon_operation_chart_landscape_zh).into(showPointImageView);
            } else {
                Glide.with(this).load(R.drawable.icon_operation_chart_landscape_en).into(showPointImageView);
            }
        } else {
            if (LocalUtils.isCurrentLanguageSimplifiedChinese()) {
                Glide.with(this).load(R.drawable.icon_operation_chart_portrait_zh).into(showPointImageView);
            } else {
                Glide.with(this).load(R.drawable.icon_operation_chart_portrait_en).into(showPointImageView);
            }
        }
        showPointImageView.setScaleType(ImageView.ScaleType.FIT_XY);

        if (!lastDeviceDirection.equals(currentDeviceDirection)) {
            Log.d("CallingAnyChatAtivity", "lastDeviceDirection != currentDeviceDirection");
            lastDeviceDirection = currentDeviceDirection;

            // 屏幕显示跟随旋转
            adjustLocalVideoInterfaceOrientation(currentDeviceDirection);

            String tempFrontremoteDeviceDirection = remoteDeviceDirection;
            Log.d("CallingAnyChatAtivity", "改变本地摄像头方向AnyChatCoreSDK.mCameraHelper.setCameraDisplayOrientation");

            // 手势控制视图也跟着旋转
            adjustRobotGestureControlViewInterfaceOrientation(currentDeviceDirection);

            sendNewMessageByKey("d", currentDeviceDirection);

            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {

                }
            }, 500);
        }

    }

    @Override
    public void handleCallingHandle(String callingReqId, String callingStatus) {
        if (StringUtils.isNotEmpty(callingReqId) && callingNotifyVo != null && callingReqId.equals(callingNotifyVo.getCallingReqId())) {
            Log.e("icelinkActivity", "handleCallingHandle 接收通话状态：" + callingStatus);
            if (!"2".equals(callingStatus)) {
                Log.e("icelinkActivity", "接收通话信息状态为 over ");
                if (!isFinish) {
                    isFinish = true;
                    finishVideoChat(true);
                }
            }
        } else {
            Log.e("icelinkActivity", "接收通话信息为空");
            if (!"2".equals(callingStatus)) {
                Log.e("icelinkActivity", "接收通话信息状态为 over ");
                if (!isFinish) {
                    isFinish = true;
                    finishVideoChat(true);
                }
            }
        }
    }



    //压缩尺寸图片
    private String scalePicture(String filePath) {
        String tempImagePath = Environment.getExternalStorageDirectory() + File.separator + "temp" + File.separator;
        File tempImageDirFile = new File(tempImagePath);
        if (!tempImageDirFile.exists() && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            tempImageDirFile.mkdir();
        }
        String fileSuffixes = filePath.substring(filePath.lastIndexOf("."), filePath.length());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String currentDate = dateFormat.format(new Date());
        long currentTime = System.currentTimeMillis() / 1000;
        tempImageTransferName = "Padbot_Temp_" + currentDate + "_" + currentTime + fileSuffixes;
        String tempFilePath = tempImagePath + tempImageTransferName;

        // 后缀名带有"."
        Bitmap.CompressFormat logoImageType = Bitmap.CompressFormat.JPEG;
        if (StringUtils.isNotEmpty(fileSuffixes)) {
            if (".jpg".equals(fileSuffixes.toLowerCase()) || ".jpeg".equals(fileSuffixes.toLowerCase())) {
                logoImageType = Bitmap.CompressFormat.JPEG;
            } else if (".png".equals(fileSuffixes.toLowerCase())) {
                logoImageType = Bitmap.CompressFormat.PNG;
            }
        }

        double W = 1980;
        double H = 1980;
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);

            int oldW = options.outWidth;
            int oldH = options.outHeight;
            double newW = oldW;
            double newH = oldH;
            BigDecimal oldWBigDecimal = new BigDecimal(Double.toString(newW));
            BigDecimal oldHBigDecimal = new BigDecimal(Double.toString(newH));
            BigDecimal WBigDecimal = new BigDecimal(Double.toString(W));
            BigDecimal HBigDecimal = new BigDecimal(Double.toString(H));
            double scale = 1;
            Log.i("tempFilePath", "原图片尺寸大小为：" + oldW + "*" + oldH);

            if (newW > W || newH > H) {
                if (oldW > oldH) {
                    scale = oldWBigDecimal.divide(WBigDecimal, 10, BigDecimal.ROUND_HALF_UP).doubleValue();
                } else {
                    scale = oldHBigDecimal.divide(HBigDecimal, 10, BigDecimal.ROUND_HALF_UP).doubleValue();
                }
            }
            if (scale > 1) {
                BigDecimal scaleBigDecimal = new BigDecimal(Double.toString(scale));
                newW = oldWBigDecimal.divide(scaleBigDecimal, 10, BigDecimal.ROUND_HALF_UP).doubleValue();
                newH = oldHBigDecimal.divide(scaleBigDecimal, 10, BigDecimal.ROUND_HALF_UP).doubleValue();
            }
            Log.i("tempFilePath", "压缩后的图片尺寸大小为：" + newW + "*" + newH);

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = (int) (scale + 0.9);
            o2.inJustDecodeBounds = false;
            BigDecimal oldWBD = new BigDecimal(newW);
            BigDecimal oldHBD = new BigDecimal(newH);
            o2.outWidth = oldWBD.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            o2.outHeight = oldHBD.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            FileInputStream inputStream = new FileInputStream(filePath);
            BufferedInputStream bis = new BufferedInputStream(inputStream);
            bitmap = BitmapFactory.decodeStream(bis, null, o2);
        } catch (Exception e) {
            e.printStackTrace();
        }

        BufferedOutputStream bos = null;
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(tempFilePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (fileOutputStream != null) {
            bos = new BufferedOutputStream(fileOutputStream);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(logoImageType, 100, baos);
            Log.i("tempFilePath", "压缩尺寸后的图片文件大小为：" + baos.toByteArray().length / 1024);
            if (baos.toByteArray().length / 1024 > 1024) {//图片大于1M时降低质量
                baos.reset();//重置baos即清空baos
                bitmap.compress(logoImageType, 80, baos);//以80%质量压缩，把压缩后的数据存放到baos中
                bitmap.compress(logoImageType, 80, bos);
                Log.i("tempFilePath", "压缩80%质量的图片文件大小为：" + baos.toByteArray().length / 1024);
            } else {
                bitmap.compress(logoImageType, 100, bos);
            }
            try {
                bos.flush();
                bos.close();
                return tempFilePath;
            } catch (IOException e) {
                Log.e("saveImageError", e.getMessage());
            }
        }

        return "";
    }

    @Override
    public void notifyVoltage(final int powerValue) {
        // 延时发送电量
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                sendNewMessageByKey("vol", powerValue);
            }
        }, 1010);
    }



    //根据电量显示不同的电量图标
    public void setPowerImageView(double power){

        if(3 <= power){
            if (powerDrawable_4 == null) {
                powerDrawable_4 = getResources().getDrawable(R.drawable.robot_battery_4);
            }
            powerImageView.setImageDrawable(powerDrawable_4);
        }else if(2 <= power && 3 > power){
            if (powerDrawable_3 == null) {
                powerDrawable_3 = getResources().getDrawable(R.drawable.robot_battery_3);
            }
            powerImageView.setImageDrawable(powerDrawable_3);
        }else if(1 <= power && 2 > power){
            if (powerDrawable_2 == null) {
                powerDrawable_2 = getResources().getDrawable(R.drawable.robot_battery_2);
            }
            powerImageView.setImageDrawable(powerDrawable_2);
        }else if(0.5 <= power && power < 1){
            if (powerDrawable_1 == null) {
                powerDrawable_1 = getResources().getDrawable(R.drawable.robot_battery_1);
            }
            powerImageView.setImageDrawable(powerDrawable_1);
        }else if(0.5 > power){
            if ( powerDrawable_0 == null) {
                powerDrawable_0 = getResources().getDrawable(R.drawable.robot_battery_0);
            }
            powerImageView.setImageDrawable(powerDrawable_0);
        }
    }

    @Override
    public void notifyInfra(String infraData) {
        // 获取缺省的红外数值
        RobotDefaultInfo robotDefaultInfo = DataContainer.getDataContainer().getRobotDefaultInfo();
        if (robotDefaultInfo == null) {
            return;
        }

        String[] infrasArray = infraData.split(",");
        String obstacleInfra = "";
        if (infrasArray.length > 0) {
            for (int i = 0; i < infrasArray.length; i++) {
                try {
                    int infraDistance = Integer.valueOf(infrasArray[i]);
                    if (robotVo != null && robotVo.getRobotVersion() <= 1999 && robotVo.getRobotVersion() >= 1900) {
                        if (i == 0 && infraDistance < robotDefaultInfo.getLeftFrontInfra()) {
                            obstacleInfra = obstacleInfra.concat(infraDistance + ",");
                        } else if (i == 1 && infraDistance > robotDefaultInfo.getFrontInfra()) {
                            obstacleInfra = obstacleInfra.concat(infraDistance + ",");
                        } else if (i == 2 && infraDistance > robotDefaultInfo.getFrontInfra()) {
                            obstacleInfra = obstacleInfra.concat(infraDistance + ",");
                        } else {
                            obstacleInfra = obstacleInfra.concat("-,");
                        }
                    } else {
                        if (i == 0 && infraDistance < robotDefaultInfo.getLeftFrontInfra()) {
                            obstacleInfra = obstacleInfra.concat(infraDistance + ",");
                        } else if (i == 1 && infraDistance > robotDefaultInfo.getFrontInfra()) {
                            obstacleInfra = obstacleInfra.concat(infraDistance + ",");
                        } else if (i == 2 && infraDistance < robotDefaultInfo.getRightFrontInfra()) {
                            obstacleInfra = obstacleInfra.concat(infraDistance + ",");
                        } else if (i == 3 && infraDistance < robotDefaultInfo.getBackInfra()) {
                            obstacleInfra = obstacleInfra.concat(infraDistance + ",");
                        } else if (i == 4 && infraDistance < robotDefaultInfo.getTopInfra()) {
                            obstacleInfra = obstacleInfra.concat(infraDistance + ",");
                        } else {
                            obstacleInfra = obstacleInfra.concat("-,");
                        }
                    }
                } catch (Exception e) {
                }
            }

        }

        if (StringUtils.isNotEmpty(obstacleInfra)) {
            String end = obstacleInfra.substring(obstacleInfra.length() - 1, obstacleInfra.length());
            if (",".equals(end)) {
                obstacleInfra = obstacleInfra.substring(0, obstacleInfra.length() - 1);
            }
        }

        if (StringUtils.isNotEmpty(obstacleInfra) && !obstacleInfra.equals(lastObstacleInfra)) {
            // 更新lastObstacleInfra,这样可以使得相同红外数据不再重复更新
            lastObstacleInfra = obstacleInfra;

            // 延时发送红外数据
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Date date = new Date();
                    Log.i("a===================", lastObstacleInfra);
                    sendNewMessageByKey("inf", lastObstacleInfra);
                }
            }, 2000);
        }

        if (robotVo != null && StringUtils.isNotEmpty(robotVo.getRobotName()) && robotVo.getRobotVersion() <= 1001) {
            RobotNotifySendHandler.getInstance().sendRobotOrder("&");
        }

    }

    // 根据障碍物编号显示对应的红外图标
    public void setObstacleInfraImageView(int obstacleInfraImageId) {
        if (1 == obstacleInfraImageId) {
            if (obstacleLeftdrawable_1 == null) {
                obstacleLeftdrawable_1 = getResources().getDrawable(R.drawable.robot_obstacle_left);
            }
            obstacleInfraImageView.setImageDrawable(obstacleLeftdrawable_1);
        } else if (2 == obstacleInfraImageId) {
            if (obstacleRightdrawable_2 == null) {
                obstacleRightdrawable_2 = getResources().getDrawable(R.drawable.robot_obstacle_right);
            }
            obstacleInfraImageView.setImageDrawable(obstacleRightdrawable_2);
        } else if (3 == obstacleInfraImageId) {
            if (obstacleMiddledrawable_3 == null) {
                obstacleMiddledrawable_3 = getResources().getDrawable(R.drawable.robot_obstacle_mid);
            }
            obstacleInfraImageView.setImageDrawable(obstacleMiddledrawable_3);
        } else if (4 == obstacleInfraImageId) {
            if (obstacleBackdrawable_4 == null) {
                obstacleBackdrawable_4 = getResources().getDrawable(R.drawable.robot_obstacle_back);
            }
            obstacleInfraImageView.setImageDrawable(obstacleBackdrawable_4);
        } else if (5 == obstacleInfraImageId) {
            if (obstacleLeftRightdrawable_5 == null) {
                obstacleLeftRightdrawable_5 = getResources().getDrawable(R.drawable.robot_obstacle_left_right);
            }
            obstacleInfraImageView.setImageDrawable(obstacleLeftRightdrawable_5);
        } else if (7 == obstacleInfraImageId) {
            if (obstacleLeftRightBackdrawable_7 == null) {
                obstacleLeftRightBackdrawable_7 = getResources().getDrawable(R.drawable.robot_obstacle_left_right_back);
            }
            obstacleInfraImageView.setImageDrawable(obstacleLeftRightBackdrawable_7);
        } else if (10 == obstacleInfraImageId) {//左后方红外
            if (obstacleLeftBackdrawable_10 == null) {
                obstacleLeftBackdrawable_10 = getResources().getDrawable(R.drawable.robot_obstacle_left_back);
            }
            obstacleInfraImageView.setImageDrawable(obstacleLeftBackdrawable_10);
        } else if (11 == obstacleInfraImageId) {//右后方红外
            if (obstacleRightBackdrawable_11 == null) {
                obstacleRightBackdrawable_11 = getResources().getDrawable(R.drawable.robot_obstacle_right_back);
            }
            obstacleInfraImageView.setImageDrawable(obstacleRightBackdrawable_11);
        } else if (12 == obstacleInfraImageId) {//头部顶部
            if (obstacleTopDrawable_12 == null) {
                obstacleTopDrawable_12 = getResources().getDrawable(R.drawable.robot_obstacle_top);
            }
            obstacleInfraImageView.setImageDrawable(obstacleTopDrawable_12);
        }
    }

    @Override
    public void notifyAutoCharge(final int hac) {
        // 延时发送自动充电状态
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                sendNewMessageByKey("hac", hac + "," + System.currentTimeMillis());

            }
        }, 1040);
    }

    @Override
    public void notifyVersion(final int version) {
        sendNewMessageByKey("ver", version);
    }

    @Override
    public void notifyDisconnect() {
        sendNewMessageByKey("ct", false);
    }

    @Override
    public void notifyConnect() {
        sendNewMessageByKey("ct", true);
    }


}
