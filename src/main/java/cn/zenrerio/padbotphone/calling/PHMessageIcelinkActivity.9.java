package cn.zenrerio.padbotphone.calling;
import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import cn.zenrerio.padbotlib.oss.OssService;
import cn.zenrerio.padbotlib.service.CallingRequestService;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotphone.androidservice.SpeechRecognizeService;
import cn.zenrerio.padbotphone.common.PadBotApplication;
import cn.zenrerio.padbotphone.common.RobotGestureControlView;
import cn.zenrerio.padbotphone.common.RobotLeftControlView;
import cn.zenrerio.padbotphone.common.RobotRightControlView;
import cn.zenrerio.padbotphone.photo.SelectPhotoActivity;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;

import webrtc.App;

/**
 * 一句话功能： 飞视通信界面(带消息模块)
 */
public class PHMessageIcelinkActivity extends PHBaseIcelinkActivity implements PadBotApplication.IHandleInvalidLoginInterface, PadBotApplication.IHandleCallingHandleInterface, PadBotApplication.IHandleRobotNotifyInterface, SpeechRecognizeService.IHandleSpeechRecognizeInterface,  App.FMIcelinkDataInterface, App.FMIcelinkConferenceInterface, OssService.IOssImageInterFace, OnPermissionCallback, PHBaseIcelinkActivity.OnSoftKeyboardStateChangedListener {

    private RelativeLayout chatLayout;
    private static RelativeLayout icelinkContainer;
    private ImageButton sendButton;
    private ImageView chargeButtonImageView;
    private RelativeLayout topControlLinearLayout, touchControlLayout, powerChargeLayout, robotChargeLayout, obstacleInfraLayout;
    private LinearLayout powerLayout, robotControlLayout;

    private RobotLeftControlView robotLeftControlView;
    private RobotRightControlView robotRightControlView;
    private RobotGestureControlView robotGestureControlView;

    private boolean isUseSpeechFunction;

    private PHCallingConfigPopup configPopup;

    private FrameLayout showImageFrameLayout;

    private QuickSnippetsPopupWindow quickSnippetsPopupWindow;

    private ProgressDialog mProgressDialog;

    private String tempImagePath;

    boolean _isOtherRobotConnect;
    boolean isControlHidden;
    private boolean isNeedAllHidden;

    String currentDeviceDirection;

    private String tempImageTransferName;

    private String currentUserName;

    private TimerTask callingHeartbeatTask;
    private Timer timer;

    private Handler topControlHandler;

    private int keyHeight = 0;

    private PermissionHelper permissionHelper;

    @Override
    public void finish() {
        stopCallingHeartbeat();
        super.finish();
    }

    public void startCallingHeartbeat(final String callingRequestId) {
        if(callingHeartbeatTask != null){
            callingHeartbeatTask.cancel();
            callingHeartbeatTask = null;
        }

        callingHeartbeatTask = new TimerTask() {
            @Override
            public void run() {
                CallingRequestService.getInstance().updateCallingHeartbeartTime(currentUserName, callingRequestId);
            }
        };

        if(timer == null){
            timer = new Timer();
        }
        timer.schedule(callingHeartbeatTask, 0, 20000);
    }

    public void stopCallingHeartbeat(){
        if(callingHeartbeatTask != null){
            callingHeartbeatTask.cancel();
            callingHeartbeatTask = null;
        }
    }

    @Override
    public void upLoadSuccess() {
        sendNewMessageByKey(
                "in",
                tempImageTransferName
        );
    }

    @Override
    public void upLoadProgress(int per) {
        mProgressDialog.setProgress(per);
        if(per == 100){
            mProgressDialog.dismiss();

            if(StringUtils.isNotEmpty(tempImagePath)){
                File file = new File(tempImagePath);
                if(file.exists()){
                    file.delete();
                }
            }
        }
    }


    @Override
    public void downloadComplete(final Bitmap bmp) {
        //下载完成
        Log.d("OSS", "下载成功");
        isControlHidden = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("tempFilePath", tempImagePath);
                isControlHidden = true;
                if(powerLayout.getVisibility() == View.VISIBLE){
                    powerLayout.setVisibility(View.GONE);
                }

                if(topControlHandler != null){
                    topControlHandler.removeCallbacks(topControlRunable);
                    topControlHandler = null;
                }

                if(configPopup != null && configPopup.isShowing()){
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
                if(isUseSpeechFunction)
                {
                    closeSpeechFunction();
                }
                setupFrameLayoutParams(R.id.local_icelink_layout, 1, 1);
                ImageView anyChatShowImageImageView = (ImageView) PHMessageIcelinkActivity.this.findViewById(R.id.calling_anychat_show_image_image_view);
                anyChatShowImageImageView.setImageBitmap(bmp);
                anyChatShowImageImageView.setVisibility(View.VISIBLE);
                showImageFrameLayout.setVisibility(View.VISIBLE);
                showImageFrameLayout.bringToFront();
                robotGestureControlView.setIsAllowCtrl(false);
                robotGestureControlView.setIsAllowSwipe(false);
            }
        });
    }

    @Override
    public void downLoadProgress(int per) {
        mProgressDialog.setProgress(per);
        if(per == 100){
            mProgressDialog.dismiss();
            if(StringUtils.isNotEmpty(tempImagePath)){
                File file = new File(tempImagePath);
                if(file.exists()){
                    file.delete();
                }
            }

        }
    }


    private void handleProgressDlg(String imagePath) {
        Log.i("transFileTaskId", "初始化弹出框" +" message :" + imagePath);
        if(mProgressDialog == null){
            mProgressDialog = new ProgressDialog(this);
        }
        mProgressDialog.setProgress(0);
        // 设置ProgressDialog 为水平进度条
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // 设置ProgressDialog 提示信息
        mProgressDialog.setMessage(imagePath);
        mProgressDialog.setMax(100);

        mProgressDialog.setCanceledOnTouchOutside(false);

        mProgressDialog.show();
    }

    /*
    * 下载文件
    * */
    public void downLoad(String url){
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();


        DownloadManager downloadManager = new DownloadManager.Builder().context(this)
                .downloader(OkHttpDownloader.create(okHttpClient))
                .threadPoolSize(3)
                .logger(new Logger() {
                    @Override
                    public void log(String message) {

                    }
                })
                .build();

        DownloadRequest request = new DownloadRequest.Builder().url(url)
                .downloadCallback(new Callback())
                .retryInterval(3, TimeUnit.SECONDS)
                .progressInterval(1, TimeUnit.SECONDS)
                .allowedNetworkTypes(0)
                .build();

        // then enqueue the request
        downloadManager.add(request);
    }

    public void showImage(final String tempFilePath) {
        Log.d("OSS", "下载成功");
        isControlHidden = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isControlHidden = true;
                if(powerLayout.getVisibility() == View.VISIBLE){
                    powerLayout.setVisibility(View.GONE);
                }

                if(topControlHandler != null){
                    topControlHandler.removeCallbacks(topControlRunable);
                    topControlHandler = null;
                }

                if(configPopup != null && configPopup.isShowing()){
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

                if(isUseSpeechFunction)
                {
                    closeSpeechFunction();
                }
                setupFrameLayoutParams(R.id.local_icelink_layout, 1, 1);
                Bitmap bitmap = getLoacalBitmap(tempFilePath);
                ImageView anyChatShowImageImageView = (ImageView) PHMessageIcelinkActivity.this.findViewById(R.id.calling_anychat_show_image_image_view);
                anyChatShowImageImageView.setImageBitmap(bitmap);
                anyChatShowImageImageView.setVisibility(View.VISIBLE);
                showImageFrameLayout.setVisibility(View.VISIBLE);
                showImageFrameLayout.bringToFront();
                robotGestureControlView.setIsAllowCtrl(false);
                robotGestureControlView.setIsAllowSwipe(false);
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionGranted(@NonNull String[] permissionName) {
        if (permissionName != null) {
            if (Arrays.asList(permissionName).contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                hideSettingView();
                Intent openAlbumIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                openAlbumIntent.setClass(this, SelectPhotoActivity.class);
                PHMessageIcelinkActivity.this.startActivityForResult(openAlbumIntent, 1);
            }
        }
    }

    @Override
    public void onPermissionDeclined(@NonNull String[] permissionName) {

        if (permissionName != null) {
            List<String> permissions = Arrays.asList(permissionName);
            String msg = getString(R.string.common_not_permission_hint) + "\n\n";

            if(permissions.contains(Manifest.permission.RECORD_AUDIO) && permissions.contains(Manifest.permission.CAMERA)){
                msg += getString(R.string.permission_name_record_audio) + "\n" + getString(R.string.permission_name_camera);
            } else  if(permissions.contains(Manifest.permission.RECORD_AUDIO)){
                msg += getString(R.string.permission_name_record_audio);
            } else if(permissions.contains(Manifest.permission.CAMERA)){
                msg += getString(R.string.permission_name_camera);
            } else if(permissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE)){
                msg += getString(R.string.permission_name_write_external_storage);
            }

            getAlertDialog(permissionHelper, msg);


        }
    }

    @Override
    public void onPermissionPreGranted(@NonNull String permissionsName) {
        if (permissionsName.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            hideSettingView();
            Intent openAlbumIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            openAlbumIntent.setClass(this, SelectPhotoActivity.class);
            PHMessageIcelinkActivity.this.startActivityForResult(openAlbumIntent, 1);
        }
    }

    @Override
    public void onPermissionNeedExplanation(@NonNull String permissionName) {
        String msg = getString(R.string.common_not_permission_hint) + "\n\n";

        if(permissionName.contains(Manifest.permission.RECORD_AUDIO) && permissionName.contains(Manifest.permission.CAMERA)){
            msg += getString(R.string.permission_name_record_audio) + "\n" + getString(R.string.permission_name_camera);
        } else  if(permissionName.contains(Manifest.permission.RECORD_AUDIO)){
            msg += getString(R.string.permission_name_record_audio);
        } else if(permissionName.contains(Manifest.permission.CAMERA)){
            msg += getString(R.string.permission_name_camera);
        } else if(permissionName.contains(Manifest.permission.READ_EXTERNAL_STORAGE)){
            msg += getString(R.string.permission_name_write_external_storage);
        }

        getAlertDialog(permissionHelper, msg);

    }

    @Override
    public void onPermissionReallyDeclined(@NonNull String[] permissionName) {
        List<String> permissions = Arrays.asList(permissionName);
        String msg = getString(R.string.common_not_permission_hint) + "\n\n";

        if(permissions.contains(Manifest.permission.RECORD_AUDIO) && permissions.contains(Manifest.permission.CAMERA)){
            msg += getString(R.string.permission_name_record_audio) + "\n" + getString(R.string.permission_name_camera);
        } else  if(permissions.contains(Manifest.permission.RECORD_AUDIO)){
            msg += getString(R.string.permission_name_record_audio);
        } else if(permissions.contains(Manifest.permission.CAMERA)){
            msg += getString(R.string.permission_name_camera);
        } else if(permissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE)){
            msg += getString(R.string.permission_name_write_external_storage);
        }

        getAlertDialog(permissionHelper, msg);
    }

    @Override
    public void OnSoftKeyboardStateChanged(boolean shown, final int keyboardHeight, final int contentBottomMargin) {
        if (shown) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    keyHeight = keyboardHeight;
                    isNeedAllHidden = true;
                    showBottomMessage(keyHeight, true);
                }
            });

        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isNeedAllHidden = false;
                    if(!(quickSnippetsPopupWindow != null && quickSnippetsPopupWindow.isShowing())){
                        hiddenBottomMessage();
                    }
                }
            });
        }
    }

    public void showBottomMessage(int bottomHeight, boolean isShown) {
        //显示底部消息
        if(_isOtherRobotConnect){
            robotLeftControlView.show();
            robotRightControlView.show();
            robotLeftControlView.setVisibility(View.VISIBLE);
            robotRightControlView.setVisibility(View.VISIBLE);
        }

        int containerHeight = getWindow().getDecorView().getHeight();
        final int screenWidth = getWindow().getDecorView().getWidth();
        int icelinkWidth, icelinkHeigth;
        if(topControlHandler != null){
            topControlHandler.removeCallbacks(topControlRunable);
            topControlHandler = null;
        }
        topControlHandler = new Handler();
        topControlHandler.postDelayed(topControlRunable, 1);
        if(quickSnippetsPopupWindow != null && quickSnippetsPopupWindow.isShowing() && isShown){
            quickSnippetsPopupWindow.dismiss();
        }
        if(quickSnippetsPopupWindow != null && quickSnippetsPopupWindow.isShowing() && !isShown){
            chatLayout.setVisibility(View.GONE);
        }else{
            chatLayout.setVisibility(View.VISIBLE);
        }


        if(((containerHeight - bottomHeight - chatLayout.getHeight()) * 3 / 4.0) > screenWidth){
            icelinkWidth = screenWidth;
        }else{
            icelinkWidth = (int) ((containerHeight - bottomHeight - chatLayout.getHeight()) * 3 / 4.0);
        }

        if(icelinkWidth >= screenWidth){
            icelinkHeigth = (int) (icelinkWidth * 4 / 3.0);
        } else{
            icelinkHeigth = (containerHeight - bottomHeight) - chatLayout.getHeight();
        }

        if(chatLayout.getVisibility() != View.VISIBLE){
            if(((containerHeight - bottomHeight - chatLayout.getHeight()) * 3 / 4.0) > screenWidth){
                icelinkWidth = screenWidth;
            }else{
                icelinkWidth = (int) (((containerHeight - bottomHeight) * 3) / 4.0);
            }

            if(icelinkWidth >= screenWidth){
                icelinkHeigth = (int) (icelinkWidth * 4 / 3.0);
            } else{
                icelinkHeigth = (containerHeight - bottomHeight);
            }

        }



        robotChargeLayout.setVisibility(View.GONE);
        obstacleInfraLayout.setVisibility(View.GONE);
        FrameLayout.LayoutParams powerChargeLayoutParams = new FrameLayout.LayoutParams(
                powerChargeLayout.getWidth(),
                powerChargeLayout.getHeight());
        powerChargeLayoutParams.leftMargin = 10;
        powerChargeLayoutParams.topMargin = 10;

        powerChargeLayout.setLayoutParams(powerChargeLayoutParams);

        FrameLayout.LayoutParams firstParams = new FrameLayout.LayoutParams(
                screenWidth,
                chatLayout.getHeight());
        firstParams.bottomMargin = 0;
        firstParams.gravity = Gravity.BOTTOM;
        chatLayout.setLayoutParams(firstParams);


        final int tempIcelinkWidth = icelinkWidth;
        final int tempIcelinkHeigth = icelinkHeigth;
        icelinkContainer.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(tempIcelinkWidth, tempIcelinkHeigth);
                rl.leftMargin = (screenWidth - tempIcelinkWidth)/2;
                rl.bottomMargin = chatLayout.getHeight();
                icelinkContainer.setLayoutParams(rl);
            }
        });


        FrameLayout.LayoutParams robotControlLayoutParams = (FrameLayout.LayoutParams) robotControlLayout.getLayoutParams();
        if(chatLayout.getVisibility() != View.VISIBLE){
            robotControlLayoutParams.bottomMargin = bottomHeight;
        }else{
            robotControlLayoutParams.bottomMargin = chatLayout.getHeight();
        }
        robotControlLayout.setLayoutParams(robotControlLayoutParams);
    }

    public void hiddenBottomMessage() {
        //隐藏底部消息
        FrameLayout.LayoutParams secondParams = new FrameLayout.LayoutParams(
                chatLayout.getWidth(),
                chatLayout.getHeight());
        secondParams.gravity = Gravity.BOTTOM;
        secondParams.bottomMargin = 0;
        chatLayout.setLayoutParams(secondParams);

        if(icelinkContainer != null){
            icelinkContainer.post(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
                    rl.leftMargin = 0;
                    rl.bottomMargin = 0;
                    icelinkContainer.setLayoutParams(rl);
                }
            });
        }

        FrameLayout.LayoutParams robotControlLayoutParams = (FrameLayout.LayoutParams) robotControlLayout.getLayoutParams();
        robotControlLayoutParams.bottomMargin = chatLayout.getHeight();
        robotControlLayout.setLayoutParams(robotControlLayoutParams);

        adjustLocalVideoInterfaceOrientation(currentDeviceDirection);
    }

    private String stringFilter(String curStr){
        if(StringUtils.isEmpty(curStr)){
            return "";
        }

        String regEx = "[^a-zA-Z0-9\u4E00-\u9FA5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(curStr);
        return m.replaceAll("").trim();
    }

    public static boolean containsEmoji(String source) {
        int len = source.length();

        // 遍历所有字符，发现任何一个非emoji字符，则返回true
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);

            if (!isEmojiCharacter(codePoint)) {
                return true;
            }
        }

        return false;
    }

    public void setSendButtonEnable(boolean isEnable){
        if(isEnable){
            sendButton.setEnabled(true);
            sendButton.setBackgroundResource(R.drawable.icon_chat_message_send_button_enabled);
        }else{
            sendButton.setEnabled(false);
            sendButton.setBackgroundResource(R.drawable.icon_chat_message_send_button_disabled);
        }
    }
}
