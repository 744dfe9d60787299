package cn.zenrerio.padbotphone.calling.agora;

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
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import cn.zenrerio.padbotlib.domain.BaseResult;
import cn.zenrerio.padbotlib.domain.CallingNotifyVo;
import cn.zenrerio.padbotlib.domain.PublicRobotDuringResult;
import cn.zenrerio.padbotlib.icelink.IcelinkService;
import cn.zenrerio.padbotlib.orientation.IOrientationActivity;
import cn.zenrerio.padbotlib.oss.OssService;
import cn.zenrerio.padbotlib.service.CallingRequestService;
import cn.zenrerio.padbotlib.service.UserService;
import cn.zenrerio.padbotlib.util.LogUtil;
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
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 手机端 Agora 音视频通话界面
 */
public class PHAgoraVideoActivity extends PHBaseCallActivity implements IOrientationActivity,
        PadBotApplication.IHandleInvalidLoginInterface,
        PadBotApplication.IHandleCallingHandleInterface, PadBotApplication.IHandleRobotNotifyInterface,
        SpeechRecognizeService.IHandleSpeechRecognizeInterface, OssService.IOssImageInterFace, OnPermissionCallback {

    boolean isControlHidden;
    public static PHAgoraVideoActivity instance;
    private Timer autoHangUpTimer;
    private TimerTask autoHangUpTimerTask;
    private RobotGestureControlView robotGestureControlView;
    private RobotLeftControlView robotLeftControlView;
    private RobotRightControlView robotRightControlView;
    private RelativeLayout touchControlLayout;
    private RelativeLayout topControlLinearLayout;
    private CallingNotifyVo callingNotifyVo;
    private PHCallingConfigPopup configPopup;
    private RelativeLayout obstacleInfraLayout;
    private RelativeLayout robotChargeLayout;
    //机器人充电电池电量栏
    private ImageView chargeButtonImageView;
    private LinearLayout powerLayout;
    FrameLayout showImageFrameLayout;
    private ProgressDialog mProgressDialog;
    private Timer timer;
    private TimerTask callingHeartbeatTask;
    private Handler topControlHandler;



    private String tempFilename;
    private String tempImagePath;
    private String tempImageTransferName;
    private String currentUserName;
    private PermissionHelper permissionHelper;
    private boolean isReadPermission;
    private boolean isUseSpeechFunction;


    protected SurfaceView localSurface;

    private Handler autoHangUpHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            disconnectVideoCalling();
        }
    };


    @Override
    public void finish() {
        this.stopCallingHeartbeat();

        if (!isOtherLogin) {
            super.finish();
        }

    }

    //开启通话心跳
    public void startCallingHeartbeat(final String callingRequestId) {
        LogUtil.d("RtcTAG", "开启通话心跳" + callingRequestId);
        if (callingHeartbeatTask != null) {
            callingHeartbeatTask.cancel();
            callingHeartbeatTask = null;
        }
        callingHeartbeatTask = new TimerTask() {

            public void run() {
                CallingRequestService.getInstance().updateCallingHeartbeartTime(currentUserName, callingRequestId);
            }
        };
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(callingHeartbeatTask, 0, 20 * 1000 // 每20秒钟调用一次服务器更新通话请求心跳时间
        );
    }

    //停止通话心跳
    public void stopCallingHeartbeat() {
        LogUtil.d("RtcTAG", "停止通话心跳");
        if (callingHeartbeatTask != null) {
            callingHeartbeatTask.cancel();
            callingHeartbeatTask = null;
        }

    }
    @Override
    public void upLoadSuccess() {
        sendNewMessageByKey("in", tempImageTransferName);
    }

    @Override
    public void upLoadFailed(String errorMessage) {
    }

    @Override
    public void upLoadProgress(final int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.setProgress(progress);
                if (progress == 100) {
                    mProgressDialog.dismiss(); //关闭对话框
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
        //隐藏所有按钮和视频窗口，显示图片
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
                if(configPopup!=null&&configPopup.isShowing()){
                    configPopup.dismiss();
                }
                //隐藏机器人控制设置页面
                obstacleInfraLayout.setVisibility(View.GONE);
                robotChargeLayout.setVisibility(View.GONE);
                chargeButtonImageView.setVisibility(View.GONE);
                topControlLinearLayout.setVisibility(View.INVISIBLE);
                //隐藏播放条和设置按钮
                hideSettingView();
                //隐藏方向控制按钮,只显示点击控制
                robotLeftControlView.hide();
                robotRightControlView.hide();
                touchControlLayout.setVisibility(View.GONE);
                if(isUseSpeechFunction){ //关闭语音识别功能
                    closeSpeechFunction();
                }
                //缩小本地视频窗口
                setupFrameLayoutParams(R.id.anychat_local_video_layout, 1, 1);

                setupFrameLayoutParams(localSurface.getId(), 1, 1);
                //显示图片

                ImageView ossImagetView = (ImageView) findViewById(R.id.calling_anychat_show_image_image_view);
                ossImagetView.setImageBitmap(bitmap);
                ossImagetView.setVisibility(View.VISIBLE);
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
                    mProgressDialog.dismiss(); //关闭对话框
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
    public void downloadFail(String errorMessage) {

    }

    private void handleProgressDlg(String message) {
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

    public void downLoad(String url) {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .build();
        DownloadManager downloadManager = new DownloadManager.Builder().context(this)
                .downloader(OkHttpDownloader.create(okHttpClient))
                .threadPoolSize(3)
                .logger(new Logger() {
                    @Override
                    public void log(String message) {
                    }
                })
                .build();

        DownloadRequest request3 = new DownloadRequest.Builder()
                .url(url)
                .downloadCallback(new Callback())
                .retryInterval(3, TimeUnit.SECONDS)
                .progressInterval(1, TimeUnit.SECONDS)
                .allowedNetworkTypes(0)
                .build();

        downloadManager.add(request3);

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
        public void onProgress(int downloadId, long bytesWritten, long totalBytes) {
            final int progress = (int) (bytesWritten * 100.0F / totalBytes);

            Log.d("DownLoad", "progress: " + progress + " , bytesWritten :"+bytesWritten);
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

    public void showImage(String filePath) {
        Log.d("OSS", "下载成功");
        //隐藏所有按钮和视频窗口，显示图片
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
                if(configPopup!=null&&configPopup.isShowing()){
                    configPopup.dismiss();
                }
                //隐藏机器人控制设置页面
                obstacleInfraLayout.setVisibility(View.GONE);
                robotChargeLayout.setVisibility(View.GONE);
                chargeButtonImageView.setVisibility(View.GONE);
                topControlLinearLayout.setVisibility(View.INVISIBLE);
                //隐藏播放条和设置按钮
                hideSettingView();
                //隐藏方向控制按钮,只显示点击控制
                robotLeftControlView.hide();
                robotRightControlView.hide();
                touchControlLayout.setVisibility(View.GONE);
                if(isUseSpeechFunction){ //关闭语音识别功能
                    closeSpeechFunction();
                }
                //缩小本地视频窗口
                setupFrameLayoutParams(R.id.anychat_local_video_layout, 1, 1);

                setupFrameLayoutParams(localSurface.getId(), 1, 1);
                //显示图片

                ImageView ossImagetView = (ImageView) findViewById(R.id.calling_anychat_show_image_image_view);
                Glide.with(instance).load(filePath).into(ossImagetView);

                ossImagetView.setVisibility(View.VISIBLE);
                showImageFrameLayout.setVisibility(View.VISIBLE);
                showImageFrameLayout.getBackground().setAlpha(153);
                showImageFrameLayout.bringToFront();
                robotGestureControlView.setIsAllowCtrl(false);
                robotGestureControlView.setIsAllowSwipe(false);

            }
        });
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permission,
                                           @NonNull int[] grantResults) {

        permissionHelper.onRequestPermissionsResult(requestCode, permission, grantResults);
    }

    @Override
    public void onNoPermissionNeeded() {

    }


    @Override
    public void onPermissionGranted(@NonNull String[] permissionName) {
        if (permissionName != null && permissionName.length > 0) {
            if (Arrays.asList(permissionName).contains(Manifest.permission.READ_EXTERNAL_STORAGE) && isReadPermission) {
                hideSettingView();
                Intent i = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                i.setClass(instance, SelectPhotoActivity.class);
                startActivityForResult(i, 1);
            } else {
                if(StringUtils.isNotEmpty(tempFilename)){
                    this.downLoad(IcelinkService.getInstance().
                            buildOssServerWithServerArea(callingNotifyVo.getServerArea())+"/"+tempFilename);
                    tempFilename = null;
                }
            }
        }
    }

    @Override
    public void onPermissionDeclined(@NonNull String[] permissionName) {
        String message = getString(R.string.common_not_permission_hint) + "\n\n" + getString(R.string.permission_name_write_external_storage);
        getAlertDialog(permissionHelper, message);

    }

    @Override
    public void onPermissionPreGranted(@NonNull String permissionName) {
        if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissionName) && isReadPermission) {
            hideSettingView();
            Intent i = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            i.setClass(instance, SelectPhotoActivity.class);
            startActivityForResult(i, 1);
        } else {
            if(StringUtils.isNotEmpty(tempFilename)){
                this.downLoad(IcelinkService.getInstance().
                        buildOssServerWithServerArea(callingNotifyVo.getServerArea())+"/"+tempFilename);
                tempFilename = null;
            }

        }
    }

    @Override
    public void onPermissionNeedExplanation(@NonNull String permissionName) {
        String message = getString(R.string.common_not_permission_hint) + "\n\n" + getString(R.string.permission_name_write_external_storage);
        getAlertDialog(permissionHelper, message);
    }

    @Override
    public void onPermissionReallyDeclined(@NonNull String[] permissionName) {
        String message = getString(R.string.common_not_permission_hint) + "\n\n" + getString(R.string.permission_name_write_external_storage);
        getAlertDialog(permissionHelper, message);

    }

    private class LoadPublicRobotMaxDuringAsyncTask extends BaseAsyncTask<Void> {

        private String username;

        public LoadPublicRobotMaxDuringAsyncTask(String username) {
            super();
            this.username = username;
        }

        @Override
        protected BaseResult doInBackground(Void... aVoid) {
            return UserService.getInstance().getPublicRobotMaxDuringFromServer(username);
        }

        @Override
        protected void onPostExecute(BaseResult baseResult) {

            super.onPostExecute(baseResult, PHAgoraVideoActivity.this, false);
        }

        @Override
        protected void handlePostExecute(BaseResult result) {

            PublicRobotDuringResult publicRobotDuringResult = (PublicRobotDuringResult) result;
            if (10000 == publicRobotDuringResult.getMessageCode() && publicRobotDuringResult.getMaxDuring() > 0) {
                autoHangUpTimer = new Timer();
                autoHangUpTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        LogUtil.d("RtcTAG", "超时挂断通话");
                        autoHangUpHandler.sendEmptyMessage(0);
                    }
                };
                autoHangUpTimer.schedule(autoHangUpTimerTask, 1000 * publicRobotDuringResult.getMaxDuring());
            }
        }
    }
    @Override
    public void handleInvalidLogin() {
        super.handleInvalidLogin();
        // 4: 通话结束消息
        handler.sendEmptyMessage(4);
        LogUtil.d("RtcTAG", "MSG_CALL_END from handleInvalidLogin");
        if (StringUtils.isNotEmpty(currentUserName) && callingNotifyVo != null && StringUtils
                .isNotEmpty(callingNotifyVo.getCallingReqId())) {
            CallingRequestService.getInstance()
                    .invalidCallingRequestWithInvalidLogin(currentUserName, callingNotifyVo.getCallingReqId());
        }
    }
    @Override
    public void loginAgain() {
        super.loginAgain();
        this.stopCallingHeartbeat(); //关闭通话请求心跳
        super.finish();
    }
    public boolean onDoubleTap(MotionEvent event) {
        return true;
    }
    @Override
    public void notifyHumanTraffic(String obstacleData) {
    }
    @Override
    public void notifyTopInfraDistance(String distance) {
    }
    @Override
    public void speechRegcognizeError(String errorNumber) {

    }
    @Override
    public void buildGrammarSuccesss() {

    }

    @Override
    public void buildGrammarError(String error) {

    }
    @Override
    public void notifySerialNumber(String serialNumber) {

    }
    @Override
    public void deleteSucess() {

    }

    @Override
    public void deleteFailed(String errorInfo) {

    }
}
