package cn.zenrerio.padbotphone.calling;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;
import cn.zenrerio.padbotlib.domain.CallingNotifyVo;
import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.RobotDefaultInfo;
import cn.zenrerio.padbotlib.domain.RobotVo;
import cn.zenrerio.padbotlib.oss.OssService;
import cn.zenrerio.padbotlib.photo.util.ImageUtils;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotlib.util.ToastUtils;
import cn.zenrerio.padbotphone.androidservice.SpeechRecognizeService;
import cn.zenrerio.padbotphone.common.PadBotApplication;
import cn.zenrerio.padbotphone.service.RobotNotifySendHandler;
import com.fastaccess.permission.base.PermissionHelper;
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

import webrtc.App;

public class PHMessageIcelinkActivity extends PHBaseIcelinkActivity implements PadBotApplication.IHandleInvalidLoginInterface, PadBotApplication.IHandleCallingHandleInterface,
        PadBotApplication.IHandleRobotNotifyInterface, SpeechRecognizeService.IHandleSpeechRecognizeInterface, App.FMIcelinkDataInterface, App.FMIcelinkConferenceInterface, OssService.IOssImageInterFace,
        OnPermissionCallback, PHBaseIcelinkActivity.OnSoftKeyboardStateChangedListener {


    private static final String[] MULTI_PERMISSIONS = {"android.permission.READ_EXTERNAL_STORAGE"};
    private ImageView smallImageView;

    private String tempImagePath;
    private String tempImageTransferName;
    private OssService ossService;

    boolean _isSelfDisconnect;
    boolean isFinish = false;

    String currentDeviceDirection;

    private static boolean isChargeSearching = false;
    private static boolean isChargeing = false;


    private ImageView powerImageView;
    private Drawable powerDrawable_4;
    private Drawable powerDrawable_3;
    private Drawable powerDrawable_2;
    private Drawable powerDrawable_1;
    private Drawable powerDrawable_0;

    private static final int OBSTACLE_LEFT= 1;//左前方有障碍物
    private static final int OBSTACLE_RIGHT = 2;
    private static final int OBSTACLE_MID = 3;
    private static final int OBSTACLE_BACK = 4;
    private static final int OBSTACLE_LEFT_RIGHT = 5;
    private static final int OBSTACLE_LEFT_RIGHT_BACK = 7;
    private static final int OBSTACLE_LEFT_BACK = 10;
    private static final int OBSTACLE_RIGHT_BACK = 11;
    private static final int OBSTACLE_TOP = 12;


    private ImageView obstacleInfraImageView;
    private int obstacleFlag = 3;
    private Drawable obstacleLeftdrawable_1;
    private Drawable obstacleRightdrawable_2;
    private Drawable obstacleMiddledrawable_3;
    private Drawable obstacleBackdrawable_4;
    private Drawable obstacleLeftRightdrawable_5;
    private Drawable obstacleLeftRightBackdrawable_7;
    private Drawable obstacleLeftBackdrawable_10;
    private Drawable obstacleRightBackdrawable_11;
    private Drawable obstacleTopDrawable_12;

    private String lastObstacleInfra;

    private PermissionHelper permissionHelper;

    private CallingNotifyVo callingNotifyVo;
    private RobotVo robotVo;

    private boolean isNeedRemoteHidde;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10) {
            permissionHelper.setForceAccepting(false).request(MULTI_PERMISSIONS);
            return;
        }
        showControl();
        if (resultCode == RESULT_OK && data != null) {
            String filePath = data.getStringExtra("filePath");//选择的文件路径
            if (StringUtils.isNotEmpty(filePath)) {
                String pathLower = filePath.toLowerCase();
                if (!"jpg".equals(pathLower.substring(pathLower.length() - 3, pathLower.length()))
                        && !"jpeg".equals(pathLower.substring(pathLower.length() - 4, pathLower.length()))
                        && !"png".equals(pathLower.substring(pathLower.length() - 3, pathLower.length()))
                        && !"bmp".equals(pathLower.substring(pathLower.length() - 3, pathLower.length()))) {
                    ToastUtils.show(PHMessageIcelinkActivity.this, getResources().getString(R.string.calling_anychat_does_not_support_the_selected_documents));
                } else {
                    File file = new File(filePath);
                    if (!file.exists()) {//判断文件存在
                        ToastUtils.show(PHMessageIcelinkActivity.this, "不支持所选的文件");
                        return;
                    }

                    long fileSize = 0;
                    if (file.exists()) {
                        try {
                            FileInputStream inputStream = new FileInputStream(file);
                            fileSize = inputStream.available();
                        } catch (Exception e) {
                            Log.e("file error", e.toString());
                            ToastUtils.show(PHMessageIcelinkActivity.this, getResources().getString(R.string.calling_anychat_does_not_support_the_selected_documents));
                            return;
                        }
                    }
                    if (fileSize > 2097152) {//大于2M
                        ToastUtils.show(PHMessageIcelinkActivity.this, getResources().getString(R.string.calling_anychat_message_the_picture_is_too_large));
                        return;
                    }

                    String retFilePath = scalePicture(filePath);
                    if (!StringUtils.isNotEmpty(retFilePath)) {
                        ToastUtils.show(PHMessageIcelinkActivity.this, getResources().getString(R.string.calling_anychat_does_not_support_the_selected_documents));
                        return;
                    }
                    if (StringUtils.isNotEmpty(tempImagePath)) {
                        File tempFile = new File(tempImagePath);
                        if (tempFile.exists()) {
                            tempFile.delete();//删除已经存在的原压缩临时图片
                        }
                    }
                    tempImagePath = retFilePath;
                    Bitmap bitmap = ImageUtils.GetLocalBitmap(tempImagePath);
                    if (bitmap != null) {
                        isNeedRemoteHidde = false;
                        //更新小窗口的图片显示
                        ImageUtils.getScaleBitmap(this, bitmap, 50, 50);
                        smallImageView.setImageBitmap(bitmap);
                        adjustLocalVideoInterfaceOrientation(currentDeviceDirection);
                    }

                    File oldFile = new File(retFilePath);
                    if (!oldFile.exists()) {//判断图片是否存在
                        ToastUtils.show(PHMessageIcelinkActivity.this, getResources().getString(R.string.calling_anychat_does_not_support_the_selected_documents));
                        return;
                    }

                    Log.i("tempFilePath", "选择发送的原文件路径：" + filePath);

                    //上传图片
                    ossService.asyncPutImage(tempImageTransferName, retFilePath);
                    handleProgressDlg(getResources().getString(R.string.calling_anychat_message_the_sending));
                }
            } else {
                ToastUtils.show(PHMessageIcelinkActivity.this, getResources().getString(R.string.calling_anychat_does_not_support_the_selected_documents));
            }
        } else if (requestCode == 0 || requestCode == 1) {

        } else {
            ToastUtils.show(PHMessageIcelinkActivity.this, getResources().getString(R.string.calling_anychat_does_not_support_the_selected_documents));
        }
    }


    /**
     * 返回键触发是结束视频通话
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {

            //结束视频通话
            AlertDialog.Builder builder = new AlertDialog.Builder(PHMessageIcelinkActivity.this).setCancelable(false).setTitle(R.string.common_hint_title).setMessage(R.string.calling_anychat_are_you_sure_to_end_video_chat)
                    .setPositiveButton(R.string.common_ok_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!isFinish) {
                                _isSelfDisconnect = true;
                                isFinish = true;
                                finishVideoChat(false);
                            }
                        }
                    }).setNegativeButton(R.string.common_cancel_button, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            builder.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void handleCallingHandle(String callingReqId, String callingstaus) {
        if (StringUtils.isNotEmpty(callingReqId) && callingNotifyVo != null && callingReqId.equals(callingNotifyVo.getCallingReqId())) {
            Log.e("icelinkActivity", "handleCallingHandle 接收通话状态：" + callingstaus);
            if (!"2".equals(callingstaus)) {
                Log.e("icelinkActivity", "接收通话信息状态为 over ");
                if (!isFinish) {
                    isFinish = true;
                    finishVideoChat(true);
                }
            }

        } else {
            Log.e("icelinkActivity", "接收通话信息为空");
            if (!"2".equals(callingstaus)) {
                Log.e("icelinkActivity", "接收通话信息状态为 over ");
                if (!isFinish) {
                    isFinish = true;
                    finishVideoChat(true);
                }
            }
        }
    }

    /**
     * @desc 压缩图片并保存新的图片文件
     * @param：sourceFilePath
     */
    private String scalePicture(String sourceFilePath) {
        String tempPhotoPath;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File newFile = new File(getExternalFilesDir(null), "temp");
            tempPhotoPath = newFile.getPath() + File.separator;
        } else {
            tempPhotoPath = (Environment.getExternalStorageDirectory() + File.separator + "temp" + File.separator);
        }
        File file = new File(tempPhotoPath);
        if (!file.exists() && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {//如果不存在,就建立一个
            file.mkdir();
        }
        String backupFileSuffix = sourceFilePath.substring(sourceFilePath.lastIndexOf("."), sourceFilePath.length());
        //获取当前时间，进一步转化为字符串
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        String currentTime = format.format(date);
        long dateTime = System.currentTimeMillis() / 1000;
        tempImageTransferName = "Padbot_Temp_" + currentTime + "_" + dateTime + (backupFileSuffix);
        String tempFilePath = tempPhotoPath + tempImageTransferName;
        Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
        if (StringUtils.isNotEmpty(backupFileSuffix)) {
            //后缀带有点号
            if (".jpg".equals(backupFileSuffix.toLowerCase()) || ".jpeg".equals(backupFileSuffix.toLowerCase())) {
                compressFormat = Bitmap.CompressFormat.JPEG;
            } else if (".png".equals(backupFileSuffix.toLowerCase())) {
                compressFormat = Bitmap.CompressFormat.PNG;
            }
        }

        Bitmap scaleBitmap = null;
        double orgWidth = 0;
        double orgHeight = 0;
        double resultWidth = 0;
        double resultHeight = 0;
        double scale = 1;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(sourceFilePath, opts);
            orgWidth = opts.outWidth;
            orgHeight = opts.outHeight;
            resultWidth = opts.outWidth;
            resultHeight = opts.outHeight;
            BigDecimal orgWidthBig = new BigDecimal(Double.toString(orgWidth));
            BigDecimal orgHeightBig = new BigDecimal(Double.toString(orgHeight));
            double scaleMax = 1980;//定义最大尺寸为1980
            BigDecimal scaleMaxBig = new BigDecimal(Double.toString(scaleMax));
            Log.i("tempFilePath", "原图片尺寸大小为：" + opts.outWidth + "*" + opts.outHeight);
            if (resultWidth > scaleMax || resultHeight > scaleMax) {//最长边大于1980的需要取等比压缩比例
                if (orgWidth > orgHeight) {//最长边为宽度时按照宽度计算压缩
                    BigDecimal widthBig = new BigDecimal(Double.toString(orgWidth));
                    scale = widthBig.divide(scaleMaxBig, 10, BigDecimal.ROUND_HALF_UP).doubleValue();
                } else {//最长边为高度时按照高度计算压缩
                    BigDecimal heightBig = new BigDecimal(Double.toString(orgHeight));
                    scale = heightBig.divide(scaleMaxBig, 10, BigDecimal.ROUND_HALF_UP).doubleValue();
                }
            }
            if (scale > 1) {
                BigDecimal scaleBig = new BigDecimal(Double.toString(scale));
                resultWidth = orgWidthBig.divide(scaleBig, 10, BigDecimal.ROUND_HALF_UP).doubleValue();
                resultHeight = orgHeightBig.divide(scaleBig, 10, BigDecimal.ROUND_HALF_UP).doubleValue();
            }
            Log.i("tempFilePath", "压缩后的图片尺寸大小为：" + resultWidth + "*" + resultHeight);
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            newOpts.inSampleSize = (int) (scale + 0.9);//设置缩放比例
            newOpts.inJustDecodeBounds = false;
            newOpts.outWidth = new BigDecimal(resultWidth).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            newOpts.outHeight = new BigDecimal(resultHeight).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            //重新读入压缩的图片,此时已经根据比例计算好了压缩后的图片大小，并生成了新的图片
            FileInputStream is = new FileInputStream(sourceFilePath);
            BufferedInputStream bis = new BufferedInputStream(is);
            scaleBitmap = BitmapFactory.decodeStream(bis, null, newOpts);
        } catch (Exception e) {
            e.printStackTrace();
            scaleBitmap = null;
        }
        if (scaleBitmap == null) {
            return "";
        }

        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(tempFilePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (outputStream != null) {
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            //先进行压缩到流然后判断充裕再次压缩
            scaleBitmap.compress(compressFormat, 100, baos);
            Log.i("tempFilePath", "压缩尺寸后的图片文件大小为：" + baos.toByteArray().length / 1024);
            if (baos.toByteArray().length / 1024 > 1024) {
                baos.reset();
                scaleBitmap.compress(compressFormat, 80, baos);//以80%质量压缩
                scaleBitmap.compress(compressFormat, 80, bufferedOutputStream);
                Log.i("tempFilePath", "压缩80%质量的图片文件大小为：" + baos.toByteArray().length / 1024);
            } else {
                scaleBitmap.compress(compressFormat, 100, bufferedOutputStream);
            }
            try {
                bufferedOutputStream.flush();
                bufferedOutputStream.close();
                return tempFilePath;
            } catch (IOException e) {
                Log.e("saveImageError", e.getMessage());
            }
        }
        return "";
    }


    /**
     * 设置电量的UI值
     *
     * @param voltage
     */
    public void setPowerImageView(double voltage) {
        if (3.0 <= voltage) {
            if (powerDrawable_4 == null) {
                powerDrawable_4 = getResources().getDrawable(R.drawable.robot_battery_4);
            }
            powerImageView.setImageDrawable(powerDrawable_4);
        } else if (2.0 <= voltage && 3.0 > voltage) {
            if (powerDrawable_3 == null) {
                powerDrawable_3 = getResources().getDrawable(R.drawable.robot_battery_3);
            }
            powerImageView.setImageDrawable(powerDrawable_3);
        } else if (1.0 <= voltage && 2.0 > voltage) {
            if (powerDrawable_2 == null) {
                powerDrawable_2 = getResources().getDrawable(R.drawable.robot_battery_2);
            }
            powerImageView.setImageDrawable(powerDrawable_2);
        } else if (0.5 <= voltage && voltage < 1) {
            if (powerDrawable_1 == null) {
                powerDrawable_1 = getResources().getDrawable(R.drawable.robot_battery_1);
            }
            powerImageView.setImageDrawable(powerDrawable_1);
        } else if (0.5 > voltage) {
            if (powerDrawable_0 == null) {
                powerDrawable_0 = getResources().getDrawable(R.drawable.robot_battery_0);
            }
            powerImageView.setImageDrawable(powerDrawable_0);
        }
    }


    /**
     * 设置避障UI值
     *
     * @param obstacleType 红外碰撞变量   1：左前方有障碍物  2：右前方有障碍物  3：正前方有障碍物
     */
    public void setObstacleInfraImageView(int obstacleType) {
        if (OBSTACLE_LEFT == obstacleType) {//1：左前方有障碍物
            if (obstacleLeftdrawable_1 == null) {
                obstacleLeftdrawable_1 = getResources().getDrawable(R.drawable.robot_obstacle_left);
            }
            obstacleInfraImageView.setImageDrawable(obstacleLeftdrawable_1);
        } else if (OBSTACLE_RIGHT == obstacleType) {//2：右前方有障碍物
            if (obstacleRightdrawable_2 == null) {
                obstacleRightdrawable_2 = getResources().getDrawable(R.drawable.robot_obstacle_right);
            }
            obstacleInfraImageView.setImageDrawable(obstacleRightdrawable_2);
        } else if (OBSTACLE_MID == obstacleType) {//3：正前方有障碍物
            if (obstacleMiddledrawable_3 == null) {
                obstacleMiddledrawable_3 = getResources().getDrawable(R.drawable.robot_obstacle_mid);
            }
            obstacleInfraImageView.setImageDrawable(obstacleMiddledrawable_3);
        } else if (OBSTACLE_BACK == obstacleType) {//4：正后方有障碍物
            if (obstacleBackdrawable_4 == null) {
                obstacleBackdrawable_4 = getResources().getDrawable(R.drawable.robot_obstacle_back);
            }
            obstacleInfraImageView.setImageDrawable(obstacleBackdrawable_4);
        } else if (OBSTACLE_LEFT_RIGHT == obstacleType) {
            if (obstacleLeftRightdrawable_5 == null) {
                obstacleLeftRightdrawable_5 = getResources().getDrawable(R.drawable.robot_obstacle_left_right);
            }
            obstacleInfraImageView.setImageDrawable(obstacleLeftRightdrawable_5);
        } else if (OBSTACLE_LEFT_RIGHT_BACK == obstacleType) {
            if (obstacleLeftRightBackdrawable_7 == null) {
                obstacleLeftRightBackdrawable_7 = getResources().getDrawable(R.drawable.robot_obstacle_left_right_back);
            }
            obstacleInfraImageView.setImageDrawable(obstacleLeftRightBackdrawable_7);
        } else if (OBSTACLE_LEFT_BACK == obstacleType) {
            if (obstacleLeftBackdrawable_10 == null) {
                obstacleLeftBackdrawable_10 = getResources().getDrawable(R.drawable.robot_obstacle_left_back);
            }
            obstacleInfraImageView.setImageDrawable(obstacleLeftBackdrawable_10);
        } else if (OBSTACLE_RIGHT_BACK == obstacleType) {
            if (obstacleRightBackdrawable_11 == null) {
                obstacleRightBackdrawable_11 = getResources().getDrawable(R.drawable.robot_obstacle_right_back);
            }
            obstacleInfraImageView.setImageDrawable(obstacleRightBackdrawable_11);
        } else if (OBSTACLE_TOP == obstacleType) {
            if (obstacleTopDrawable_12 == null) {
                obstacleTopDrawable_12 = getResources().getDrawable(R.drawable.robot_obstacle_top);
            }
            obstacleInfraImageView.setImageDrawable(obstacleTopDrawable_12);
        }
    }


    @Override
    public void notifyInfra(String infrasCollisionInfra) {
        if (isChargeing || isChargeSearching) {//充电状态不进行避障
            obstacleFlag = 0;
            return;
        }

        RobotDefaultInfo robotDefaultInfo = DataContainer.getDataContainer().getRobotDefaultInfo();
        if (robotDefaultInfo == null) {
            return;
        }

        String[] infrasCollisionInfraSplit = infrasCollisionInfra.split(",");
        String obstacleCollisionInfra = "";
        if (infrasCollisionInfraSplit.length > 0) {
            for (int i = 0; i < infrasCollisionInfraSplit.length; i++) {
                try {
                    int infraValue = Integer.valueOf(infrasCollisionInfraSplit[i]);
                    if (robotVo != null && robotVo.getRobotVersion() <= 1999 && robotVo.getRobotVersion() >= 1900) {//1900-1999版本只判断前三个值,第三个值按正前方阈值判断
                        if (i == 0 && infraValue < robotDefaultInfo.getLeftFrontInfra()) {//左前
                            obstacleCollisionInfra += infraValue + ",";
                        } else if (i == 1 && infraValue > robotDefaultInfo.getFrontInfra()) {
                            obstacleCollisionInfra += infraValue + ",";
                        } else if (i == 2 && infraValue > robotDefaultInfo.getFrontInfra()) {
                            obstacleCollisionInfra += infraValue + ",";
                        } else {
                            obstacleCollisionInfra += "-,";
                        }
                    }
                    else {
                        if (i == 0 && infraValue < robotDefaultInfo.getLeftFrontInfra()) {//左前
                            obstacleCollisionInfra += infraValue + ",";
                        } else if (i == 1 && infraValue > robotDefaultInfo.getFrontInfra()) {
                            obstacleCollisionInfra += infraValue + ",";
                        } else if (i == 2 && infraValue < robotDefaultInfo.getRightFrontInfra()) {
                            obstacleCollisionInfra += infraValue + ",";
                        } else if (i == 3 && infraValue < robotDefaultInfo.getBackInfra()) {
                            obstacleCollisionInfra += infraValue + ",";
                        } else if (i == 4 && infraValue < robotDefaultInfo.getTopInfra()) {
                            obstacleCollisionInfra += infraValue + ",";
                        } else {
                            obstacleCollisionInfra += "-,";
                        }
                    }

                } catch (Exception e) {
                }
            }
        }

        if (StringUtils.isNotEmpty(obstacleCollisionInfra) && ",".equals(obstacleCollisionInfra.substring(obstacleCollisionInfra.length() - 1, obstacleCollisionInfra.length()))) {//如果最后有逗号称去掉逗号
            obstacleCollisionInfra = obstacleCollisionInfra.substring(0, obstacleCollisionInfra.length() - 1);
        }


        if (StringUtils.isNotEmpty(obstacleCollisionInfra) && !obstacleCollisionInfra.equals(lastObstacleInfra)) {//两次红外传感器障碍物数据不一致才发送
            lastObstacleInfra = obstacleCollisionInfra;
            new Timer().schedule(new TimerTask() {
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

    /**
     * 上报版本号
     *
     * @param version
     */
    @Override
    public void notifyVersion(int version) {
        sendNewMessageByKey("ver", version);
    }


    @Override
    public void notifyAutoCharge(int powerConnection) {
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                sendNewMessageByKey("hac", powerConnection + "," + System.currentTimeMillis());
            }
        }, 1040);
    }

    @Override
    public void notifyVoltage(int voltageValue) {
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                sendNewMessageByKey("vol", voltageValue);
            }
        }, 1010);
    }

}
