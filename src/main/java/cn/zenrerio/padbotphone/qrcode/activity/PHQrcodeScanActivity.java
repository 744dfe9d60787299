/*
 * Scans a QR code with the camera and sends it, with the current username, to the server as a
 * friend request, then acts on the server's message code. On API 23 and later, the first onResume
 * asks for camera permission through PermissionHelper, and scanning starts only from the granted
 * or pre-granted callbacks. Below API 23, and on later resumes, onResume starts the camera and
 * scanning directly. A decoded code vibrates the phone, stops spotting and runs AddFriendAsyncTask
 * in the background. Most result codes close the screen, but an unmatched code restarts spotting
 * so the user can scan again.
 */
package cn.zenrerio.padbotphone.qrcode.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import cn.zenrerio.padbotlib.domain.BaseResult;
import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.HandleResult;
import cn.zenrerio.padbotlib.service.FriendService;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotlib.util.ToastUtils;
import cn.zenrerio.padbotphone.common.BaseAsyncTask;
import cn.zenrerio.padbotphone.common.PHActivity;
import cn.zenrerio.padbotphone.qrcode.core.QRCodeView;
import cn.zenrerio.padbotphone.qrcode.view.ZXingView;

import com.fastaccess.permission.base.PermissionHelper;
import com.fastaccess.permission.base.callback.OnPermissionCallback;
import com.zenrerio.module.padbot.R;

public class PHQrcodeScanActivity extends PHActivity implements OnPermissionCallback,QRCodeView.Delegate{
	private static final String TAG = PHQrcodeScanActivity.class.getSimpleName();
	
	private PermissionHelper permissionHelper;
	private static final int REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY = 666;
	private static final String[] MULTI_PERMISSIONS = {
		Manifest.permission.CAMERA
	};
	/**
	 * True only until the first permission request; onResume and onActivityResult clear it so
	 * later resumes start the camera instead of asking again.
	 */
	private boolean isRequest = true;

	private QRCodeView mQRCodeView;
	private Button cancelScanButton;
	
	private FriendService friendService;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_qrcode_qrcode_scan);

		permissionHelper = PermissionHelper.getInstance(this);
		
		friendService = FriendService.getInstance();
		
		mQRCodeView = (ZXingView) findViewById(R.id.zxingview);
		mQRCodeView.setDelegate(this);

		cancelScanButton = (Button) findViewById(R.id.btn_cancel_scan);
		cancelScanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			}
		});

		setupRelativeLayoutParams(R.id.btn_cancel_scan, 80, 230);
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Runtime permissions apply from API 23. For example, the first resume on API 26 only
		// sends the request, and the camera waits for a callback; a second resume takes the else
		// branch.
		if (Build.VERSION.SDK_INT>=23 && isRequest){
			isRequest = false;
			permissionHelper.setForceAccepting(false).request(MULTI_PERMISSIONS);
		}
		else{
			mQRCodeView.startCamera();
			mQRCodeView.showScanRect();
			mQRCodeView.startSpot();
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only decoding stops here; the camera stays open until onStop.
		mQRCodeView.stopSpot();
	}

	@Override
	protected void onStop() {
		mQRCodeView.stopCamera();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		mQRCodeView.onDestroy();
		super.onDestroy();
	}


	/**
	 * 震动
	 */
	private void vibrate() {
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// The phone vibrates for 200 milliseconds as feedback for a successful scan.
		vibrator.vibrate(200);
	}
	
	private class AddFriendAsyncTask extends BaseAsyncTask<Void>{
		
		private String qrcode;
		private String username;
		
		public AddFriendAsyncTask(String username,String qrcode){
			this.username = username;
			this.qrcode = qrcode;
		}
		
		@Override
		protected BaseResult doInBackground(Void... params) {
			// Runs off the UI thread and returns the server's result for the add-friend request.
			return friendService.addFriendByQrcodeToServer(username, qrcode);
		}

		@Override
		protected void onPostExecute(BaseResult result) {
			super.onPostExecute(result,PHQrcodeScanActivity.this,true);
		}

		@Override
		public void handleNullResult() {
			super.handleNullResult();
		}

		@Override
		protected void handlePostExecute(BaseResult result) {
			// The cast assumes every result reaching here is a HandleResult.
			int resultMessageCode = ((HandleResult)result).getMessageCode();
			
			// On 10000 the friend list is marked for reload before the screen closes. 46000 and
			// 49000 show their messages and close, and 48001 closes only after OK is pressed in
			// the dialog.
			if (10000 == resultMessageCode){
				DataContainer.getDataContainer().setIsNeedLoadFriendList(true);
				
				ToastUtils.show(PHQrcodeScanActivity.this, R.string.account_message_add_friend_successful);
				
				PHQrcodeScanActivity.this.finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			}
			else if (46000 == resultMessageCode){
				ToastUtils.show(PHQrcodeScanActivity.this, R.string.account_message_this_contact_is_already_your_friend);
				
				PHQrcodeScanActivity.this.finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			}
			else if (48001 == resultMessageCode){
				new AlertDialog.Builder(PHQrcodeScanActivity.this)
				.setTitle(R.string.common_hint_title)
				.setMessage(R.string.please_install_padbot_remote)
				.setPositiveButton(R.string.common_ok_button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						PHQrcodeScanActivity.this.finish();
						overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
					}
				})
				.show();
			}
			else if (49000 == resultMessageCode){
				ToastUtils.show(PHQrcodeScanActivity.this, R.string.setup_qrcodecard_expire);
				
				PHQrcodeScanActivity.this.finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			}
			else{
				ToastUtils.show(PHQrcodeScanActivity.this, R.string.account_message_add_friend_failed);
				
				// Spotting was stopped in onScanQRCodeSuccess, so it must be restarted here or the
				// screen would stay open without scanning.
				mQRCodeView.startSpot();
			}
		}
	}

	@Override
	public void onScanQRCodeSuccess(String result) {
		Log.i(TAG, "result:" + result);
		vibrate();
		
		// Stops decoding so the same code is not sent again while the request is running.
		mQRCodeView.stopSpot();
		
		// An empty result sends nothing, and spotting stays stopped.
		if(StringUtils.isNotEmpty(result)){
			new AddFriendAsyncTask(DataContainer.getDataContainer().getCurrentUsername(), result).executeTask();
		}
		
	}

	@Override
	public void onScanQRCodeOpenCameraError() {
		Log.e(TAG, "打开相机出错");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any returning activity result, whatever its request code, asks for the camera permission
		// again.
		isRequest = false;
		permissionHelper.setForceAccepting(false).request(MULTI_PERMISSIONS);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Hands the system result to PermissionHelper, which calls back into the methods below.
		permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onPermissionGranted(@NonNull String[] permissionName) {
		// These three calls repeat onResume's else branch on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mQRCodeView.startCamera();
				mQRCodeView.showScanRect();
				mQRCodeView.startSpot();
			}
		});
	}
	
	@Override
    public void onPermissionDeclined(@NonNull String[] permissionName) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Without the camera the screen has nothing to do, so it closes.
				PHQrcodeScanActivity.this.finish();
			}
		});
    }

    @Override
    public void onPermissionPreGranted(@NonNull String permissionsName) {
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mQRCodeView.startCamera();
				mQRCodeView.showScanRect();
				mQRCodeView.startSpot();
			}
		});
    }

    @Override
    public void onPermissionNeedExplanation(@NonNull String permissionName) {
    }

    @Override
    public void onPermissionReallyDeclined(@NonNull String[] permissionName) {
    	// The general no-permission hint and the camera permission name are joined by a blank line
    	// to form the dialog text.
    	String message = getString(R.string.common_not_permission_hint) + "\n\n" + getString(R.string.permission_name_camera);
        getAlertDialog(permissionHelper, message);
    }

    @Override
    public void onNoPermissionNeeded() {
    }

    @Override
    public void alertCancel() {
    	// Closes with the same slide animation as the cancel button.
    	this.finish();
    	overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    }

}
