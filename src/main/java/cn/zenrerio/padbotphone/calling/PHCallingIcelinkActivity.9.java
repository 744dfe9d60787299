package cn.zenrerio.padbotphone.calling;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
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
import android.widget.SeekBar;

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
import cn.zenrerio.padbotphone.common.BaseAsyncTask;
import cn.zenrerio.padbotphone.common.PHActivity;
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

import webrtc.App;

public class PHCallingIcelinkActivity extends PHActivity implements IOrientationActivity,
		PadBotApplication.IHandleInvalidLoginInterface,
		PadBotApplication.IHandleCallingHandleInterface,
		PadBotApplication.IHandleRobotNotifyInterface,
		SpeechRecognizeService.IHandleSpeechRecognizeInterface,
		App.FMIcelinkDataInterface,
		App.FMIcelinkConferenceInterface,
		OssService.IOssImageInterFace,
        OnPermissionCallback {

	private class Callback extends DownloadCallback {
		private long startTimestamp = 0;
		private long startSize = 0;

		@Override
		public void onStart(int downloadId, long totalBytes) {
			Log.d("DownLoad","start download: " + downloadId);
			Log.d("DownLoad","totalBytes: " + totalBytes);
			startTimestamp = System.currentTimeMillis();
		}

		@Override
		public void onRetry(int downloadId) {
			Log.d("DownLoad","retry downloadId: " + downloadId);
		}

		@SuppressLint("SetTextI18n")
		@Override
		public void onProgress(int downloadId, long bytesWritten, long totalBytes) {
			int progress = (int) ((bytesWritten * 100f / totalBytes));
			System.currentTimeMillis();
			Log.d("DownLoad","progress: " + progress+" , bytesWritten :"+bytesWritten);

			if(PHCallingIcelinkActivity.this.mProgressDialog==null){
				handleProgressDlg(getResources().getString(R.string.calling_anychat_message_reception));
			}
			mProgressDialog.setProgress(progress);
		}

		@Override
		public void onSuccess(int downloadId, String filePath) {
			if(PHCallingIcelinkActivity.this.mProgressDialog != null){
				PHCallingIcelinkActivity.this.mProgressDialog.dismiss();
				PHCallingIcelinkActivity.this.mProgressDialog = null;
			}
			tempImagePath = filePath;
			showImage(filePath);
			Log.d("DownLoad","filePath : "+filePath);
			Log.d("DownLoad","success: " + downloadId
					+ " size: " + new File(filePath).length());
		}

		@Override
		public void onFailure(int downloadId, int statusCode, String errMsg) {
			Log.d("DownLoad","fail: " + downloadId
					+ " " + statusCode + " " + errMsg);
		}


	}

	//用于管理配置设置的声音监听器
	private class VolumeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
				//获取当前音量的值
				int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				volumeSeekBar.setProgress(volume);
			}
		}
	}

	private class SaveRobotConfigAsyncTask extends CommonAsyncTask<Void, Integer, HandleResult> {
        @Override
        protected HandleResult doInBackground(Void... voids) {
            String currentUsername = DataContainer.getDataContainer().getCurrentUsername();
			HandleResult handleResult = RobotService.getInstance().saveRobotConfigToServer(
                    currentUsername, robotVo.getRobotName(),  tempRobotSpeed.ordinal(), tempAutoInfra, tempUsbCharge.ordinal(), tempAutoCharge);
            return handleResult;
        }


        @Override
        protected void onPostExecute(HandleResult handleResult) {
			super.onPostExecute(handleResult);
			if (handleResult != null) {
                handleResult.getMessageCode();
			}
        }
    }

	private class LoadPublicRobotMaxDuringAsyncTask extends BaseAsyncTask<Void> {
		private String username;
		public LoadPublicRobotMaxDuringAsyncTask(String username) {
			super();
			this.username = username;
		}
		@Override
		protected BaseResult doInBackground(Void... voids) {
			return UserService.getInstance().getPublicRobotMaxDuringFromServer(username);
		}

		@Override
		protected void onPostExecute(BaseResult result) {
			super.onPostExecute(result,PHCallingIcelinkActivity.this,false);
		}

		@Override
		protected void handlePostExecute(BaseResult result) {
			PublicRobotDuringResult publicRobotDuringResult = (PublicRobotDuringResult) result;
			int resultStatus = publicRobotDuringResult.getMessageCode();
			if (10000 == resultStatus) {
				int maxDuring = publicRobotDuringResult.getMaxDuring();
				if (maxDuring > 0) {
					//启动最大时间计时器
					autoHangUpTimer = new Timer();
					autoHangUpTimerTask = new TimerTask() {
						@Override
						public void run() {
							autoHangUpHandler.sendEmptyMessage(0);
						}
					};
					int delay = maxDuring * 1000;
					autoHangUpTimer.schedule(autoHangUpTimerTask, delay);
				}
			}
		}
	}

	private  RobotVo  robotVo;
	FrameLayout showImageFrameLayout;
	private String currentUserName;
	private 	RelativeLayout  touchControlLayout;

	//声音管理器
	private AudioManager audioManager;
	//音量调节滑钮
	private  SeekBar volumeSeekBar;

	private Timer autoHangUpTimer;
	private TimerTask autoHangUpTimerTask;
	private CallingNotifyVo callingNotifyVo;
	private ImageView chargeButtonImageView;
	private PHCallingConfigPopup configPopup;
	boolean isControlHidden;
	private boolean isReadPermission;
	private boolean isUseSpeechFunction;
	private RelativeLayout obstacleInfraLayout;
	private PermissionHelper permissionHelper;
	private LinearLayout powerLayout;
	private RelativeLayout robotChargeLayout;
	private RobotGestureControlView robotGestureControlView;
	private RobotLeftControlView robotLeftControlView;
	private RobotRightControlView robotRightControlView;
	private boolean tempAutoCharge;
	private boolean tempAutoInfra;
	private String tempFilename;
	private String tempImagePath;
	private String tempImageTransferName;
	private PadBotConstants.ROBOT_SPEED tempRobotSpeed;
	private PadBotConstants.HEAD_USB_CHARGING tempUsbCharge;
	private Handler topControlHandler;
	private RelativeLayout topControlLinearLayout;

	// Hangs up once the public robot's maximum calling time has passed
	private Handler autoHangUpHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			disconnectVideoCalling();
		}
	};

	@Override
	public void finish() {
		//finish之前先停止心跳
		stopCallingHeartbeat();
		if (!isOtherLogin) {
			super.finish();
		}
	}



	private boolean isOtherLogin;
	@Override
	public void handleInvalidLogin() {
		isOtherLogin = true;
		if (StringUtils.isNotEmpty(currentUserName)) {
			if (callingNotifyVo != null && StringUtils.isNotEmpty(callingNotifyVo.getCallingReqId())) {
                CallingRequestService.getInstance().invalidCallingRequestWithInvalidLogin(currentUserName, callingNotifyVo.getCallingReqId());
            }
		}
		super.handleInvalidLogin();
	}

	@Override
	public void loginAgain() {
		super.loginAgain();
		finish();
	}

	private Timer timer;
	private TimerTask callingHeartbeatTask;
	//每20秒更新一次通话心跳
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
		timer.schedule(callingHeartbeatTask, 0, 20 * 1000);
	}


	//停止通话心跳
	public void stopCallingHeartbeat() {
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
	public void upLoadProgress(int progress) {
		mProgressDialog.setProgress(progress);
		if (progress == 100) {
			mProgressDialog.dismiss();
			if (StringUtils.isNotEmpty(tempImagePath)) {
				File file = new File(tempImagePath);
				if (file.exists()) {
					file.delete();
				}
			}
		}
	}

	@Override
	public void upLoadFailed(String msg) {

	}

	@Override
	public void deleteSucess() {

	}

	@Override
	public void deleteFailed(String msg) {

	}

	@Override
	public void downloadComplete(Bitmap bitmap) {
		Log.d("OSS","下载成功");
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
                        setupFrameLayoutParams(R.id.local_icelink_layout, 1, 1);
						ImageView showImageView = (ImageView) findViewById(R.id.calling_anychat_show_image_image_view);
						showImageView.setImageBitmap(bitmap);
						showImageView.setVisibility(View.VISIBLE);

						showImageFrameLayout.setVisibility(View.VISIBLE);
						showImageFrameLayout.getBackground().setAlpha(153);
						showImageFrameLayout.bringToFront();

						robotGestureControlView.setIsAllowCtrl(false);
						robotGestureControlView.setIsAllowSwipe(false);
					}
		});
	}
	@Override
	public void downLoadProgress(int progress) {
		mProgressDialog.setProgress(progress);
		if (progress == 100) {
			mProgressDialog.dismiss();
			if (StringUtils.isNotEmpty(tempImagePath)) {
				File file = new File(tempImagePath);
				if (file.exists()) {
					file.delete();
				}
			}
		}
	}

	@Override
	public void downloadFail(String msg) {

	}

	private ProgressDialog mProgressDialog;
	private void handleProgressDlg(String message) {
		Log.i("transFileTaskId", "初始化弹出框 message :"+message);
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
		}

		mProgressDialog.setProgress(0);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setMessage(message);
		mProgressDialog.setMax(100);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();

	}

	public void downLoad(String url) {
		OkHttpClient client = new OkHttpClient.Builder().build();
		DownloadManager downloadManager = new DownloadManager.Builder().context(this)
				.downloader(OkHttpDownloader.create(client))
				.threadPoolSize(3)
				.logger(new Logger() {
					@Override
					public void log(String message) {
					}
				})
				.build();
		DownloadRequest request = new DownloadRequest.Builder()
				.url(url)
				.downloadCallback(new Callback())
				.retryInterval(3, TimeUnit.SECONDS)
				.progressInterval(1, TimeUnit.SECONDS)
				.allowedNetworkTypes(0)
				.build();
		downloadManager.add(request);
	}

	public void showImage(final String filePath) {
		Log.d("OSS","下载成功");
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
				setupFrameLayoutParams(R.id.local_icelink_layout, 1, 1);
				ImageView showImageView = (ImageView) findViewById(R.id.calling_anychat_show_image_image_view);
				Glide.with(PHCallingIcelinkActivity.this).load(filePath).into(showImageView);
				showImageView.setVisibility(View.VISIBLE);

				showImageFrameLayout.setVisibility(View.VISIBLE);
				showImageFrameLayout.getBackground().setAlpha(153);
				showImageFrameLayout.bringToFront();

				robotGestureControlView.setIsAllowCtrl(false);
				robotGestureControlView.setIsAllowSwipe(false);
			}
		});
	}

	@Override
	public void FMIcelinkLinkInitEvent() {
	}

	@Override
	public void onNoPermissionNeeded() {

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResult) {
		permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResult);

	}

	@Override
	public void onPermissionGranted(@NonNull String[] permissionName) {
		if (permissionName != null && permissionName.length > 0) {

			if (Arrays.asList(permissionName).contains(Manifest.permission.READ_EXTERNAL_STORAGE) && isReadPermission) {
				hideSettingView();
				Intent intentFromLocal = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intentFromLocal.setClass(PHCallingIcelinkActivity.this, SelectPhotoActivity.class);
				startActivityForResult(intentFromLocal, 1);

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
		String message = getString(R.string.common_not_permission_hint) + "\n\n" + getString(R.string.permission_name_write_external_storage);
		getAlertDialog(permissionHelper, message);
	}

	@Override
	public void onPermissionPreGranted(@NonNull String permissionsName) {
		if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissionsName) && isReadPermission) {
			hideSettingView();
			Intent intentFromLocal = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intentFromLocal.setClass(PHCallingIcelinkActivity.this, SelectPhotoActivity.class);
			startActivityForResult(intentFromLocal, 1);

		} else {
            if (StringUtils.isNotEmpty(tempFilename)) {
                downLoad(IcelinkService.getInstance().buildOssServerWithServerArea(callingNotifyVo.getServerArea()) + "/" + tempFilename);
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

	@Override
	public void notifySerialNumber(String notifyString) {

	}

	@Override
	public void notifyHumanTraffic(String notifyString) {

	}

	@Override
	public void notifyTopInfraDistance(String notifyString) {

	}

	@Override
	public void buildGrammarSuccesss() {

	}

	@Override
	public void buildGrammarError(String notifyString) {

	}

	@Override
	public void speechRegcognizeError(String errorString) {

	}

    public boolean onDoubleTap(MotionEvent me) {
        return true;
    }

}
