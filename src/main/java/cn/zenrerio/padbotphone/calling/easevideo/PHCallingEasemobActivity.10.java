package cn.zenrerio.padbotphone.calling.easevideo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.zenrerio.padbotlib.common.CommonAsyncTask;
import cn.zenrerio.padbotlib.constant.PadBotConstants;
import cn.zenrerio.padbotlib.domain.BaseResult;
import cn.zenrerio.padbotlib.domain.CallingNotifyVo;
import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.HandleResult;
import cn.zenrerio.padbotlib.domain.PublicRobotDuringResult;
import cn.zenrerio.padbotlib.domain.RobotVo;
import cn.zenrerio.padbotlib.icelink.IcelinkService;
import cn.zenrerio.padbotlib.orientation.IOrientationActivity;
import cn.zenrerio.padbotlib.oss.OssService;
import cn.zenrerio.padbotlib.service.CallingRequestService;
import cn.zenrerio.padbotlib.service.RobotService;
import cn.zenrerio.padbotlib.service.UserService;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotphone.androidservice.SpeechRecognizeService;
import cn.zenrerio.padbotphone.calling.PHCallingConfigPopup;
import cn.zenrerio.padbotphone.common.BaseAsyncTask;
import cn.zenrerio.padbotphone.common.PadBotApplication;
import cn.zenrerio.padbotphone.common.RobotGestureControlView;
import cn.zenrerio.padbotphone.common.RobotLeftControlView;
import cn.zenrerio.padbotphone.common.RobotRightControlView;
import cn.zenrerio.padbotphone.photo.SelectPhotoActivity;

import com.bumptech.glide.Glide;
import com.coolerfall.download.DownloadCallback;
import com.coolerfall.download.DownloadManager;
import com.coolerfall.download.DownloadRequest;
import com.coolerfall.download.Logger;
import com.coolerfall.download.OkHttpDownloader;
import com.fastaccess.permission.base.PermissionHelper;
import com.fastaccess.permission.base.callback.OnPermissionCallback;
import com.zenrerio.module.padbot.R;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class PHCallingEasemobActivity extends PHBaseCallActivity implements IOrientationActivity,
    PadBotApplication.IHandleInvalidLoginInterface, PadBotApplication.IHandleCallingHandleInterface,
    PadBotApplication.IHandleRobotNotifyInterface,
    SpeechRecognizeService.IHandleSpeechRecognizeInterface, OssService.IOssImageInterFace, OnPermissionCallback {
    public static PHCallingEasemobActivity instance;

    private Handler topControlHandler;
    private RelativeLayout topControlLinearLayout;
    private LinearLayout powerLayout;
    private TimerTask callingHeartbeatTask;
    private Timer timer;
    private PermissionHelper permissionHelper;
    private ProgressDialog mProgressDialog;
    private String tempImagePath;
    private boolean isUseSpeechFunction;
    private CallingNotifyVo callingNotifyVo;
    private ImageView chargeButtonImageView;
    private PHCallingConfigPopup configPopup;
    private RelativeLayout obstacleInfraLayout;
    private RelativeLayout robotChargeLayout;
    private RobotGestureControlView robotGestureControlView;
    private RobotLeftControlView robotLeftControlView;
    private RobotRightControlView robotRightControlView;
    private RobotVo robotVo;
    private boolean tempAutoCharge;
    private boolean tempAutoInfra;
    private PadBotConstants.ROBOT_SPEED tempRobotSpeed;
    private PadBotConstants.HEAD_USB_CHARGING tempUsbCharge;
    private RelativeLayout touchControlLayout;

    private Timer autoHangUpTimer;
    private TimerTask autoHangUpTimerTask;
    private boolean isOtherLogin;

    private String currentUserName;
    private Handler autoHangUpHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            disconnectVideoCalling();
        }
    };

    @Override
    public void finish() {
        stopCallingHeartbeat();

        if (!isOtherLogin) {
            super.finish();
        }
    }

    boolean isControlHidden = false;
    FrameLayout showImageFrameLayout;

    public void startCallingHeartbeat(final String callingRequestId) {
        if (callingHeartbeatTask != null) {
            callingHeartbeatTask.cancel();
            callingHeartbeatTask = null;
        }
        callingHeartbeatTask = new TimerTask() {
            @Override
            public void run() {
                CallingRequestService.getInstance().updateCallingHeartbeartTime(currentUserName, callingRequestId);
            }
        };
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(callingHeartbeatTask, 0, 20000L);
    }

    public void stopCallingHeartbeat() {
        if (callingHeartbeatTask != null) {
            callingHeartbeatTask.cancel();
            callingHeartbeatTask = null;
        }
    }

    private String tempImageTransferName;

    @Override
    public void upLoadFailed(String errorMsg) {

    }

    @Override
    public void upLoadSuccess() {
        sendNewMessageByKey("in", tempImageTransferName);
    }

    @Override
    public void upLoadProgress(final int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.setProgress(progress);
                if (progress == 100) {
                    mProgressDialog.dismiss();
                    if (StringUtils.isNotEmpty(tempImagePath)) {
                        File tempFile = new File(tempImagePath);
                        if (tempFile.exists()) {
                            tempFile.delete();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void downloadComplete(final Bitmap bitmap) {
        Log.d("OSS", "下载成功");
        isControlHidden = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("tempFilePath", tempImagePath);
                isControlHidden = true;

                if (powerLayout.getVisibility() == View.VISIBLE) {
                    powerLayout.setVisibility(View.GONE);
                }

                if (topControlHandler != null) {
                    topControlHandler.removeCallbacks(topControlRunable);
                    topControlHandler = null;
                }
                if (configPopup != null && configPopup.isShowing()) {
                    configPopup.dismiss();
                }
                obstacleInfraLayout.setVisibility(View.GONE);
                robotChargeLayout.setVisibility(View.GONE);
                chargeButtonImageView.setVisibility(View.GONE);
                topControlLinearLayout.setVisibility(View.INVISIBLE);

                hideSettingView();

                robotLeftControlView.hide();
                robotRightControlView.hide();
                touchControlLayout.setVisibility(View.GONE);

                if (isUseSpeechFunction) {
                    closeSpeechFunction();
                }
                setupFrameLayoutParams(R.id.anychat_local_video_layout, 1, 1);
                setupFrameLayoutParams(R.id.local_surface, 1, 1);
                ImageView imageView = (ImageView) findViewById(R.id.calling_anychat_show_image_image_view);
                imageView.setImageBitmap(bitmap);
                imageView.setVisibility(View.VISIBLE);
                showImageFrameLayout.setVisibility(View.VISIBLE);
                showImageFrameLayout.getBackground().setAlpha(153);
                showImageFrameLayout.bringToFront();

                robotGestureControlView.setIsAllowCtrl(false);
                robotGestureControlView.setIsAllowSwipe(false);
            }
        });
    }

    @Override
    public void downLoadProgress(final int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.setProgress(progress);
                if (progress == 100) {
                    mProgressDialog.dismiss();
                    if (StringUtils.isNotEmpty(tempImagePath)) {
                        File tempFile = new File(tempImagePath);
                        if (tempFile.exists()) {
                            tempFile.delete();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void downloadFail(String errorMsg) {

    }

    private void handleProgressDlg(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("transFileTaskId", "初始化弹出框 message :" + message);
                if (mProgressDialog == null) {
                    mProgressDialog = new ProgressDialog(instance);
                }
                mProgressDialog.setProgress(0);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setMessage(message);
                mProgressDialog.setMax(100);
                mProgressDialog.setCanceledOnTouchOutside(false);
                if (instance != null && !isFinishing()) {
                    mProgressDialog.show();
                }
            }
        });
    }


    public void downLoad(String remoteFileUrl) {

        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();

        DownloadManager downloadManager = new DownloadManager.Builder().context(this).downloader(
            OkHttpDownloader.create(okHttpClient)).threadPoolSize(3).logger(new Logger() {
            @Override
            public void log(String message) {

            }
        }).build();

        DownloadRequest downloadRequest = new DownloadRequest.Builder().url(remoteFileUrl).downloadCallback(
            new Callback()).retryInterval(3, TimeUnit.SECONDS).progressInterval(1, TimeUnit.SECONDS).allowedNetworkTypes(
            0).build();

        downloadManager.add(downloadRequest);
    }

    private class Callback extends DownloadCallback {
        @Override
        public void onStart(int downloadId, long totalBytes) {

        }

        @Override
        public void onRetry(int downloadId) {
            Log.d("DownLoad", "retry downloadId: " + downloadId);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onProgress(int downloadId, final long bytesWritten, final long totalBytes) {
            final int progress = (int) (bytesWritten * 100.0F / totalBytes);
            Log.d("DownLoad", "progress: " + progress + " , bytesWritten :" + bytesWritten);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mProgressDialog == null) {
                        handleProgressDlg(getResources().getString(R.string.calling_anychat_message_reception));
                    }
                    mProgressDialog.setProgress(progress);
                }
            });

        }

        @Override
        public void onSuccess(int downloadId, final String filePath) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                    tempImagePath = filePath;
                    showImage(filePath);
                }
            });
            Log.d("DownLoad", "filePath : " + filePath);
            Log.d("DownLoad", "success: " + downloadId + " size: " + new File(filePath).length());
        }

        @Override
        public void onFailure(int downloadId, int statusCode, String errMsg) {
            Log.d("DownLoad", "fail: " + downloadId + " " + statusCode + " " + errMsg);
        }
    }

    public void showImage(final String filePath) {
        Log.d("OSS", "下载成功");
        isControlHidden = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                isControlHidden = true;

                if (powerLayout.getVisibility() == View.VISIBLE) {
                    powerLayout.setVisibility(View.GONE);
                }

                if (topControlHandler != null) {
                    topControlHandler.removeCallbacks(topControlRunable);
                    topControlHandler = null;
                }
                if (configPopup != null && configPopup.isShowing()) {
                    configPopup.dismiss();
                }
                obstacleInfraLayout.setVisibility(View.GONE);
                robotChargeLayout.setVisibility(View.GONE);
                chargeButtonImageView.setVisibility(View.GONE);
                topControlLinearLayout.setVisibility(View.INVISIBLE);

                hideSettingView();

                robotLeftControlView.hide();
                robotRightControlView.hide();
                touchControlLayout.setVisibility(View.GONE);

                if (isUseSpeechFunction) {
                    closeSpeechFunction();
                }
                setupFrameLayoutParams(R.id.anychat_local_video_layout, 1, 1);
                setupFrameLayoutParams(R.id.local_surface, 1, 1);
                ImageView imageView = (ImageView) findViewById(R.id.calling_anychat_show_image_image_view);
                Glide.with(instance).load(filePath).into(imageView);
                imageView.setVisibility(View.VISIBLE);
                showImageFrameLayout.setVisibility(View.VISIBLE);
                showImageFrameLayout.getBackground().setAlpha(153);
                showImageFrameLayout.bringToFront();

                robotGestureControlView.setIsAllowCtrl(false);
                robotGestureControlView.setIsAllowSwipe(false);
            }
        });
    }

    public boolean onDoubleTap(MotionEvent arg0) {
        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private String tempFilename;
    private boolean isReadPermission;

    @Override
    public void onPermissionGranted(@NonNull String[] permissionName) {
        if (permissionName != null && permissionName.length > 0) {
            List<String> permissionStrings = Arrays.asList(permissionName);
            if (permissionStrings.contains(Manifest.permission.READ_EXTERNAL_STORAGE) && isReadPermission) {

                hideSettingView();
                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setClass(instance, SelectPhotoActivity.class);
                startActivityForResult(intent, 1);
            } else {
                if (StringUtils.isNotEmpty(tempFilename)) {
                    downLoad(IcelinkService.getInstance().buildOssServerWithServerArea(callingNotifyVo.getServerArea()) + "/" + tempFilename);
                    tempFilename = null;
                }
            }

        }
    }

    @Override
    public void onPermissionDeclined(@NonNull String[] permissionName) {
        String permissionName2 = getString(R.string.permission_name_write_external_storage);
        String message = getString(R.string.common_not_permission_hint) + "\n\n" + permissionName2;
        getAlertDialog(permissionHelper, message);
    }

    @Override
    public void onPermissionPreGranted(@NonNull String permissionsName) {
        if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissionsName) && isReadPermission) {
            hideSettingView();
            Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setClass(instance, SelectPhotoActivity.class);
            startActivityForResult(intent, 1);
        } else {
            if (StringUtils.isNotEmpty(tempFilename)) {
                downLoad(IcelinkService.getInstance().buildOssServerWithServerArea(callingNotifyVo.getServerArea()) + "/" + tempFilename);
                tempFilename = null;
            }
        }
    }

    @Override
    public void onPermissionNeedExplanation(@NonNull String permissionName) {
        String permissionName2 = getString(R.string.permission_name_write_external_storage);
        String message = getString(R.string.common_not_permission_hint) + "\n\n" + permissionName2;
        getAlertDialog(permissionHelper, message);
    }

    @Override
    public void onPermissionReallyDeclined(@NonNull String[] permissionName) {
        String permissionName2 = getString(R.string.permission_name_write_external_storage);
        String message = getString(R.string.common_not_permission_hint) + "\n\n" + permissionName2;
        getAlertDialog(permissionHelper, message);
    }

    @Override
    public void onNoPermissionNeeded() {

    }

    @Override
    public void handleInvalidLogin() {
        isOtherLogin = true;
        if (StringUtils.isNotEmpty(currentUserName) && callingNotifyVo != null && StringUtils.isNotEmpty(callingNotifyVo.getCallingReqId())) {
            CallingRequestService.getInstance().invalidCallingRequestWithInvalidLogin(currentUserName, callingNotifyVo.getCallingReqId());
        }
        super.handleInvalidLogin();
    }

    @Override
    public void loginAgain() {
        super.loginAgain();
        finish();
    }

    /**
     * 公网机器人 使用时间，到时自动挂断
     */
    private class LoadPublicRobotMaxDuringAsyncTask extends BaseAsyncTask<Void> {
        private String username;

        public LoadPublicRobotMaxDuringAsyncTask(String username) {
            this.username = username;
        }

        @Override
        protected BaseResult doInBackground(Void... params) {
            return UserService.getInstance().getPublicRobotMaxDuringFromServer(username);
        }

        @Override
        protected void onPostExecute(BaseResult result) {
            super.onPostExecute(result, PHCallingEasemobActivity.this, false);
        }

        @Override
        protected void handlePostExecute(BaseResult result) {
            PublicRobotDuringResult duringResult = (PublicRobotDuringResult) result;
            if (10000 == duringResult.getMessageCode()) {
                if (duringResult.getMaxDuring() > 0) {
                    autoHangUpTimer = new Timer();
                    autoHangUpTimerTask = new TimerTask() {
                        @Override
                        public void run() {
                            autoHangUpHandler.sendEmptyMessage(0);
                        }
                    };
                    autoHangUpTimer.schedule(autoHangUpTimerTask, duringResult.getMaxDuring() * 1000);
                }
            }
        }
    }

    /**
     * 保存机器人配置
     */
    private class SaveRobotConfigAsyncTask extends CommonAsyncTask<Void, Integer, HandleResult> {

        @Override
        protected HandleResult doInBackground(Void... params) {
            String username = DataContainer.getDataContainer().getCurrentUsername();
            return RobotService.getInstance().saveRobotConfigToServer(username, robotVo.getRobotName(),
                tempRobotSpeed.ordinal(), tempAutoInfra, tempUsbCharge.ordinal(), tempAutoCharge);
        }

        @Override
        protected void onPostExecute(HandleResult result) {
            super.onPostExecute(result);
            if (result != null) {
                result.getMessageCode();
            }
        }
    }

    @Override
    public void buildGrammarSuccesss() {
    }

    @Override
    public void buildGrammarError(String commandId) {

    }


    @Override
    public void speechRegcognizeError(String errorMsg) {

    }

    @Override
    public void notifySerialNumber(String serialNumber) {

    }

    @Override
    public void deleteFailed(String serialNumber) {

    }

    @Override
    public void deleteSucess() {

    }

    @Override
    public void notifyTopInfraDistance(String distance) {

    }

    @Override
    public void notifyHumanTraffic(String humanTraffic) {

    }
}
