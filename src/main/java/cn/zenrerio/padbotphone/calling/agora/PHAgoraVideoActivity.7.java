package cn.zenrerio.padbotphone.calling.agora;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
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
import cn.zenrerio.padbotlib.util.LogUtil;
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

public class PHAgoraVideoActivity extends PHBaseCallActivity implements IOrientationActivity,
        PadBotApplication.IHandleInvalidLoginInterface, PadBotApplication.IHandleCallingHandleInterface,
        PadBotApplication.IHandleRobotNotifyInterface, SpeechRecognizeService.IHandleSpeechRecognizeInterface,
        OssService.IOssImageInterFace, OnPermissionCallback {

    private ImageView powerImageView;
    private Drawable powerDrawable_0,powerDrawable_1,powerDrawable_2,powerDrawable_3,powerDrawable_4;

    private String lastObstacleInfra;
    private ImageView showPointImageView;

    private String _currentDeviceMode; // 机器型号

    private String tempImageTransferName;

    private RobotVo robotVo;

    private CallingNotifyVo callingNotifyVo;

    String currentDeviceDirection;

    String lastDeviceDirection;

    String remoteDeviceDirection;

    boolean isFinish = false;

    private boolean isDefaultPortraitScreen = true;

    @Override
    public void handleChangeOrientaiton(int orientation) {
        if ("U27GT-SD".equals(_currentDeviceMode)){
            if (orientation ==1){
                if (isDefaultPortraitScreen){
                    currentDeviceDirection = "2";
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    Log.d("CallingAnyChatAtivity","currentDeviceDirection = DEVICE_DIRECTION_PORTRAIT_UPSIDE_DOWN");
                }else {
                    currentDeviceDirection = "3";
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    Log.d("CallingAnyChatAtivity","currentDeviceDirection = DEVICE_DIRECTION_LANDSPAPE_LEFT");
                }
            }else if (orientation ==2){
                if (isDefaultPortraitScreen){
                    currentDeviceDirection = "4";
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    Log.d("CallingAnyChatAtivity","currentDeviceDirection = DEVICE_DIRECTION_LANDSPAPE_RIGHT");
                }else {
                    currentDeviceDirection = "2";
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    Log.d("CallingAnyChatAtivity","currentDeviceDirection = DEVICE_DIRECTION_PORTRAIT_UPSIDE_DOWN");
                }
            }else if (orientation ==3){
                if (isDefaultPortraitScreen){
                    currentDeviceDirection = "1";
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    Log.d("CallingAnyChatAtivity","currentDeviceDirection = DEVICE_DIRECTION_PORTRAIT");
                }else {
                    currentDeviceDirection = "4";
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    Log.d("CallingAnyChatAtivity","currentDeviceDirection = DEVICE_DIRECTION_LANDSPAPE_RIGHT");
                }
            }else if (orientation ==4){
                if (isDefaultPortraitScreen){
                    currentDeviceDirection = "3";
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    Log.d("CallingAnyChatAtivity","currentDeviceDirection = DEVICE_DIRECTION_LANDSPAPE_LEFT");
                }else {
                    currentDeviceDirection = "1";
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    Log.d("CallingAnyChatAtivity","currentDeviceDirection = DEVICE_DIRECTION_PORTRAIT");
                }
            }else {
                return;
            }
        }else {
            if (orientation == 1) {
                /* 竖屏 */
                if (isDefaultPortraitScreen){
                    currentDeviceDirection = "1";
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    Log.d("CallingAnyChatAtivity","currentDeviceDirection = DEVICE_DIRECTION_PORTRAIT");
                }else {
                    currentDeviceDirection = "4";
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    Log.d("CallingAnyChatAtivity","currentDeviceDirection = DEVICE_DIRECTION_LANDSPAPE_RIGHT");
                }
            } else if (orientation == 2) {
                if (isDefaultPortraitScreen){
                    currentDeviceDirection = "3";
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    Log.d("CallingAnyChatAtivity","currentDeviceDirection = DEVICE_DIRECTION_LANDSPAPE_LEFT");
                }else {
                    currentDeviceDirection = "1";
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    Log.d("CallingAnyChatAtivity","currentDeviceDirection = DEVICE_DIRECTION_PORTRAIT");
                }
            } else if (orientation == 3) {
                if (isDefaultPortraitScreen){
                    currentDeviceDirection = "2";
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    Log.d("CallingAnyChatAtivity","currentDeviceDirection = DEVICE_DIRECTION_PORTRAIT_UPSIDE_DOWN");
                }else {
                    currentDeviceDirection = "3";
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    Log.d("CallingAnyChatAtivity","currentDeviceDirection = DEVICE_DIRECTION_LANDSPAPE_LEFT");
                }
            } else if (orientation == 4) {
                if (isDefaultPortraitScreen){
                    currentDeviceDirection = "4";
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    Log.d("CallingAnyChatAtivity","currentDeviceDirection = DEVICE_DIRECTION_LANDSPAPE_RIGHT");
                }else {
                    currentDeviceDirection = "2";
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    Log.d("CallingAnyChatAtivity","currentDeviceDirection = DEVICE_DIRECTION_PORTRAIT_UPSIDE_DOWN");
                }
            } else {
                return;
            }
        }

        if ("4" == currentDeviceDirection || "3" == currentDeviceDirection) {
            if (LocalUtils.isCurrentLanguageSimplifiedChinese()){
                Glide.with(this).load(R.drawable.icon_operation_chart_landscape_zh).into(showPointImageView);
            }else {
                Glide.with(this).load(R.drawable.icon_operation_chart_landscape_en).into(showPointImageView);
            }
        } else {
            if (LocalUtils.isCurrentLanguageSimplifiedChinese()){
                Glide.with(this).load(R.drawable.icon_operation_chart_portrait_zh).into(showPointImageView);
            }else {
                Glide.with(this).load(R.drawable.icon_operation_chart_portrait_en).into(showPointImageView);
            }
        }
        showPointImageView.setScaleType(ImageView.ScaleType.FIT_XY);

        if (!lastDeviceDirection.equals(currentDeviceDirection)){
            Log.d("CallingAnyChatAtivity","lastDeviceDirection != currentDeviceDirection");
            lastDeviceDirection = currentDeviceDirection;
            String phoneDeviceDirection = currentDeviceDirection;
            adjustLocalVideoInterfaceOrientation(phoneDeviceDirection);
            String robotDeviceDirection = remoteDeviceDirection;
            Log.d("CallingAnyChatAtivity","改变本地摄像头方向AnyChatCoreSDK.mCameraHelper.setCameraDisplayOrientation");

            adjustRobotGestureControlViewInterfaceOrientation(currentDeviceDirection);
            sendNewMessageByKey("d",currentDeviceDirection);
            Timer updateAvatarViewTimer = new Timer();
            updateAvatarViewTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            },500);
        }
    }

    @Override
    public void handleCallingHandle(String callingReqId, String callingStatus) {
        if (StringUtils.isNotEmpty(callingReqId) && callingNotifyVo != null &&  callingReqId.equals(callingNotifyVo.getCallingReqId())){
            LogUtil.d("RtcTAG","handleCallingHandle 接收通话状态："+ callingStatus);
            if (!"2".equals(callingStatus)){
                LogUtil.d("RtcTAG","接收通话信息状态为 over ");
                if (!isFinish){
                    finishVideoChat(true);
                }
            }
        } else{
            LogUtil.d("RtcTAG","接收通话信息为空");
            if (!"2".equals(callingStatus)){
                LogUtil.d("RtcTAG","接收通话信息状态为 over ");
                if (!isFinish){
                    finishVideoChat(true);
                }
            }
        }
    }

    /**
     * 压缩图片，返回保存后的文件路径，失败时返回空字符串
     */
    private String scalePicture(String tempFilePath){
        FileOutputStream fos = null;
        Bitmap bitmap = null;

        String targetDirectory = "";
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q){
            targetDirectory = new File(getExternalFilesDir(null),"temp").getPath() + File.separator;
        }else {
            targetDirectory = Environment.getExternalStorageDirectory()+ File.separator +"temp"+ File.separator;
        }

        File file = new File(targetDirectory);
        if(!file.exists()){
            // 有存储的SDCard
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                file.mkdir();
            }
        }

         tempImageTransferName = "Padbot_Temp_"+new SimpleDateFormat("yyyy-MM-dd").format(new Date())+
                "_"+System.currentTimeMillis()/1000 + tempFilePath.substring(tempFilePath.lastIndexOf("."),tempFilePath.length());

        String fileUrl = targetDirectory + tempImageTransferName;

        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        String fileSuffix = tempFilePath.substring(tempFilePath.lastIndexOf(".") + 1,tempFilePath.length());
        if(StringUtils.isNotEmpty(fileSuffix)) {
            if ("jpg".equals(fileSuffix.toLowerCase()) || "jpeg".equals(fileSuffix.toLowerCase())){
                format = Bitmap.CompressFormat.JPEG;
            }else if ("png".equals(fileSuffix.toLowerCase())){
                format = Bitmap.CompressFormat.PNG;
            }
        }

        try {
            final int reqWidth= 1980;
            final int reqHeight= 1980;

            BitmapFactory.Options ops = new BitmapFactory.Options();
            //读取图片数据的属性而不是图片的本身数据属性
            ops.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(tempFilePath, ops);
            int outWidth = ops.outWidth;
            int outHeight = ops.outHeight;

            double outWidthD =outWidth;
            double outHeightD =outHeight;

            BigDecimal bigDecimal_oWidth = new BigDecimal(Double.toString(outWidthD));
            BigDecimal bigDecimal_oHeight = new BigDecimal(Double.toString(outHeightD));

            BigDecimal bd_reqWidth = new BigDecimal(Double.toString(reqWidth));
            BigDecimal bd_reqHeight = new BigDecimal(Double.toString(reqHeight));

            Double secale = 1.0;

            Log.i("tempFilePath", "原图片尺寸大小为：" + outWidth + "*" + outHeight);

            if(outWidthD>reqWidth || outHeightD > reqHeight) {// 如果原图片宽度或者高度比要求高
                if (outWidth >outHeight) {
                    secale =    bigDecimal_oWidth.divide(bd_reqWidth,10,BigDecimal.ROUND_HALF_UP).doubleValue();
                }else {
                    secale =    bigDecimal_oHeight.divide(bd_reqHeight,10,BigDecimal.ROUND_HALF_UP).doubleValue();
                }
            }

            if (secale >1){
                BigDecimal bigDecimal_nScale = new BigDecimal(Double.toString(secale));
                outWidthD = bigDecimal_oWidth.divide(bigDecimal_nScale,10,BigDecimal.ROUND_HALF_UP).doubleValue();
                outHeightD = bigDecimal_oHeight.divide(bigDecimal_nScale,10,BigDecimal.ROUND_HALF_UP).doubleValue();
            }

            Log.i("tempFilePath", "压缩后的图片尺寸大小为："+ outWidthD + "*" + outHeightD);

            BitmapFactory.Options decodeOps = new BitmapFactory.Options();
            decodeOps.inSampleSize = (int)(secale + 0.9);
            decodeOps.inJustDecodeBounds = false;
            decodeOps.outWidth =  new BigDecimal(outWidthD).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            decodeOps.outHeight =  new BigDecimal(outHeightD).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

            FileInputStream fis = new FileInputStream(tempFilePath);

            bitmap = BitmapFactory.decodeStream(new BufferedInputStream(fis), null, decodeOps);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (bitmap == null) {
            return "";
        }
        try {
            fos = new FileOutputStream(fileUrl);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (null != fos) {
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            //压缩配置
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(format, 100, baos);
            Log.i("tempFilePath", "压缩尺寸后的图片文件大小为：" + (baos.toByteArray().length / 1024));
            if ( (baos.toByteArray().length / 1024) >1024) {// 判断如果图片大于1M,进行压缩
                baos.reset();// 重置baos即清空baos
                bitmap.compress(format, 80, baos);// 按80%质量压缩，把压缩后的数据存放到baos中
                bitmap.compress(format, 80, bos);// 按80%质量压缩，把压缩后的数据写入文件
                Log.i("tempFilePath", "压缩80%质量的图片文件大小为：" + (baos.toByteArray().length / 1024));
            } else {
                bitmap.compress(format, 100, bos);
            }
            try {
                bos.flush();
                bos.close();
                return fileUrl;
            } catch (IOException e) {
                Log.e("saveImageError", e.getMessage());
            }
        }
        return "";
    }


    @Override
    public void notifyVoltage(int powerValue) {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                sendNewMessageByKey("vol", powerValue);
            }
        }, 1010);
    }

    public void  setPowerImageView(double powerValue){
            if (3.0 <= powerValue){
                if (powerDrawable_4 == null){
                    powerDrawable_4 = getResources().getDrawable(R.drawable.robot_battery_4);
                }
                powerImageView.setImageDrawable(powerDrawable_4);
            }else if (2.0 <= powerValue && 3.0 > powerValue){
                if (powerDrawable_3 == null){
                    powerDrawable_3 = getResources().getDrawable(R.drawable.robot_battery_3);
                }
                powerImageView.setImageDrawable(powerDrawable_3);
            }else if (1.0 <= powerValue && 2.0 > powerValue){
                if (powerDrawable_2 == null){
                    powerDrawable_2 = getResources().getDrawable(R.drawable.robot_battery_2);
                }
                powerImageView.setImageDrawable(powerDrawable_2);
            }else if (0.5 <= powerValue && powerValue < 1){
                if (powerDrawable_1 == null){
                    powerDrawable_1 = getResources().getDrawable(R.drawable.robot_battery_1);
                }
                powerImageView.setImageDrawable(powerDrawable_1);
            }else if (0.5 > powerValue){
                if (powerDrawable_0 == null){
                    powerDrawable_0 = getResources().getDrawable(R.drawable.robot_battery_0);
                }
                powerImageView.setImageDrawable(powerDrawable_0);
            }
    }

    @Override
    public void notifyInfra(String infra) {


        RobotDefaultInfo robotDefaultInfo = DataContainer.getDataContainer().getRobotDefaultInfo();
        if (robotDefaultInfo == null){
            return;
        }

        String[] infraArray = infra.split(",");
        String infraNotify = "";
        if (infraArray.length > 0 ){
            for (int i= 0; i< infraArray.length;i++){
                try{
                    int infraInteger = Integer.valueOf(infraArray[i]);
                    if (null != robotVo && robotVo.getRobotVersion() <= 1999 && robotVo.getRobotVersion() >= 1900){
                        if (i ==0 && infraInteger < robotDefaultInfo.getLeftFrontInfra() ){
                            infraNotify = infraNotify.concat(infraInteger+",");
                        }else if (i ==1 && infraInteger > robotDefaultInfo.getFrontInfra()){
                            infraNotify = infraNotify.concat(infraInteger+",");
                        }else if (i ==2 && infraInteger > robotDefaultInfo.getFrontInfra() ){
                            infraNotify = infraNotify.concat(infraInteger+",");
                        }else {
                            infraNotify = infraNotify.concat("-,");
                        }
                    }else {
                        if (i ==0 && infraInteger < robotDefaultInfo.getLeftFrontInfra() ){
                            infraNotify = infraNotify.concat(infraInteger+",");
                        }else if (i ==1 && infraInteger > robotDefaultInfo.getFrontInfra()){
                            infraNotify = infraNotify.concat(infraInteger+",");
                        }else if (i ==2 && infraInteger < robotDefaultInfo.getRightFrontInfra() ){
                            infraNotify = infraNotify.concat(infraInteger+",");
                        }else if (i ==3 && infraInteger < robotDefaultInfo.getBackInfra() ){
                            infraNotify = infraNotify.concat(infraInteger+",");
                        }else if (i ==4 && infraInteger < robotDefaultInfo.getTopInfra() ){
                            infraNotify = infraNotify.concat(infraInteger+",");
                        }else {
                            infraNotify = infraNotify.concat("-,");
                        }
                    }
                } catch (Exception  e){
                }
            }
        }
        if (StringUtils.isNotEmpty(infraNotify) && ",".equals(infraNotify.substring(infraNotify.length() -1,infraNotify.length()))) {
            infraNotify = infraNotify.substring(0,infraNotify.length() -1);
        }

        if (StringUtils.isNotEmpty(infraNotify) && !infraNotify.equals(lastObstacleInfra)){
            lastObstacleInfra = infraNotify;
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

        if (null != robotVo && StringUtils.isNotEmpty(robotVo.getRobotName()) && robotVo.getRobotVersion()<= 1001 ){ // 老版本机器人回发一条"&"指令
            RobotNotifySendHandler.getInstance().sendRobotOrder("&");
        }
    }
}
