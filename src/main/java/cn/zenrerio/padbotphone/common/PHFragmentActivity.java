/*
 * Base activity for the app's fragment screens that keeps the shared DataContainer session alive
 * and handles app-wide login and calling events. On create it rebuilds the current user from saved
 * last-login info and starts WebSyncService. On resume it registers itself with PadBotApplication
 * as the handler for invalid-login and calling-request callbacks. An invalid login tears down the
 * robot link and sync service, then offers re-login through BaseLoginAsyncTask, which revalidates
 * the saved credentials and refreshes service parameters and saved info. Incoming calling
 * notifications are filtered by initiator and state, may be auto-agreed, are forwarded to the
 * wearable and a broadcast, and are finally passed to the application's calling handle interface.
 */
package cn.zenrerio.padbotphone.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.RadioButton;

import cn.zenrerio.padbotlib.base.BaseFragmentActivity;
import cn.zenrerio.padbotlib.common.UnitConversion;
import cn.zenrerio.padbotlib.domain.BaseResult;
import cn.zenrerio.padbotlib.domain.CallingNotifyVo;
import cn.zenrerio.padbotlib.domain.CallingRequestVoResult;
import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.LastLoginInfo;
import cn.zenrerio.padbotlib.domain.LoginResult;
import cn.zenrerio.padbotlib.domain.RobotVo;
import cn.zenrerio.padbotlib.domain.UserVo;
import cn.zenrerio.padbotlib.service.CallingRequestService;
import cn.zenrerio.padbotlib.service.LockService;
import cn.zenrerio.padbotlib.service.ReachabilityService;
import cn.zenrerio.padbotlib.service.RobotService;
import cn.zenrerio.padbotlib.service.UserService;
import cn.zenrerio.padbotlib.service.call.agora.RtcCallManager;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotlib.util.ToastUtils;
import cn.zenrerio.padbotphone.androidservice.WebSyncService;
import cn.zenrerio.padbotphone.calling.PHCallingIcelinkActivity;
import cn.zenrerio.padbotphone.constant.PadBotPhoneConstants;
import cn.zenrerio.padbotphone.login.PHLoginActivity;
import cn.zenrerio.padbotphone.service.PadBotWearService;
import cn.zenrerio.padbotphone.service.RobotCommunicatServiceFactory;

import com.zenrerio.module.padbot.R;

import java.util.List;

/**
 * Fragment 的基礎 Activity
 *
 */
public class PHFragmentActivity extends BaseFragmentActivity implements
		PadBotApplication.IHandleInvalidLoginInterface,
		PadBotApplication.IHandleCallingRequestInterface {

	/**
	 * One waiting dialog shared across re-logins: created lazily by loginAgain, dismissed by the
	 * login task on a result or a null result, and released in onDestroy.
	 */
	private WaitingDialog baseWaitingDialog;
	protected PadBotApplication padbotApp;
	/**
	 * Fetched lazily in onStart, only when the application flags pending notifications.
	 */
	protected NotificationManager notificationManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		// The cast requires the application class to be PadBotApplication.
		this.padbotApp = ((PadBotApplication) this.getApplication());
	
		// A null current user means the container has no session, for example after the process
		// was recreated. The session is then rebuilt from saved info, and sync starts only if the
		// container reports a username afterwards.
		if (DataContainer.getDataContainer().getCurrentUserVo() == null) {
			this.resetDataContainer();
			String username = DataContainer.getDataContainer().getCurrentUsername();
			if(StringUtils.isNotEmpty(username)) {
				Intent intent = new Intent(this, WebSyncService.class);
				intent.putExtra("username", username);
				this.startService(intent);
			}
		}
	}
	
	@Override
	protected void onStart() {
	    super.onStart();
		// Each screen that starts while the flag is set cancels all of this app's notifications;
		// the flag itself is not cleared here.
		if(this.padbotApp.isHasNotification) {
		    if(notificationManager==null) {
		        notificationManager=(NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		    }
		    notificationManager.cancelAll();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
		// The push-left/right transition is applied after finishing, replacing the default exit
		// animation.
		this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}
	
	@Override
	protected void onDestroy() {
		// The dialog is dismissed before the window goes away so it is not left attached to a
		// destroyed activity.
		if(this.baseWaitingDialog!=null) {
			this.baseWaitingDialog.dismiss();
			this.baseWaitingDialog = null;
		}
	    super.onDestroy();
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
		// Registration happens on every resume and is never undone in onPause, so the most
		// recently resumed subclass receives both callbacks.
		this.padbotApp.setHandleInvalidLoginInterface(this);
		this.padbotApp.setHandleCallingRequestInterface(this);
	}
	
	/**
	 * reset padbot container
	 */
	private void resetDataContainer(){
		LastLoginInfo lastLoginInfo = UserService.getInstance().getLastLoginInfo(this);
		// With no saved info the container is left as is, so the current user stays null.
		if(lastLoginInfo == null){
			return;
		}
		UserVo userVo = new UserVo();
		userVo.setCountryCode(lastLoginInfo.getCountryCode());
		userVo.setEmail(lastLoginInfo.getEmail());
		userVo.setNickname(lastLoginInfo.getNickname());
		userVo.setProvince(lastLoginInfo.getProvince());
		userVo.setUsername(lastLoginInfo.getUsername());
		userVo.setPhotoMd5(lastLoginInfo.getPhotoMd5());
		userVo.setArea(lastLoginInfo.getArea());
		DataContainer.getDataContainer().setCurrentUserVo(userVo);
		DataContainer.getDataContainer().setLoginUuid(lastLoginInfo.getLoginUuid());
		
		// The last connected robot and the robot list are read from local storage, so no network
		// is needed during the restore.
		RobotVo robotVo = RobotService.getInstance().getLastConnectRobotFromLocal(this, lastLoginInfo.getUsername());
		DataContainer.getDataContainer().setLastConnectRobotVo(robotVo);
		List<RobotVo> robotVoList = RobotService.getInstance().getRobotVoListByUsernameFromLocal(this);
		DataContainer.getDataContainer().setLocalRobotVoList(robotVoList);
	}
	
	/**
	 * setup radioButton
	 */
	public void setupRadioButton(int radioButtonResid, int iconWidth, int iconHeight) {
		// A resource id of 0 means there is no button, so nothing is changed.
		if (radioButtonResid == 0) {
			return;
		}

		RadioButton radioButton = (RadioButton) this.findViewById((int) radioButtonResid);

		int width;
		// A size of 0 falls back to 50 before scaling. For example, width 0 and height 30 give
		// adjustLayoutSize(50) by adjustLayoutSize(30).
		if (iconWidth == 0) {
			width = UnitConversion.adjustLayoutSize(this.getApplicationContext(), 50);
		} else {
			width = UnitConversion.adjustLayoutSize(this.getApplicationContext(), iconWidth);
		}

		int height;
		if (iconHeight == 0) {
			height = UnitConversion.adjustLayoutSize(this.getApplicationContext(), 50);
		} else {
			height = UnitConversion.adjustLayoutSize(this.getApplicationContext(), iconHeight);
		}

		Drawable[] drawables = radioButton.getCompoundDrawables();
		// Compound drawables are ordered left, top, right, bottom, so only the top icon is
		// resized; the button must have a top drawable.
		drawables[1].setBounds(0, 0, width, height);
		// setCompoundDrawables uses each drawable's current bounds, so it must be called after
		// setBounds for the new size to take effect.
		radioButton.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
		radioButton.setTextSize(UnitConversion.adjustFontSize(this.getApplicationContext(),12));
	}
	
	/**
	 * Background login that revalidates the given username, login UUID and password, then updates
	 * the shared session on success.
	 */
	public class BaseLoginAsyncTask extends BaseAsyncTask<Void>{
		private String username;
		private String loginUuid;
		private String password;
		
		public BaseLoginAsyncTask(String username, String loginUuid, String password) {
			super();
			this.username = username;
			this.loginUuid = loginUuid;
			this.password = password;
		}

		@Override
		protected LoginResult doInBackground(Void... params) {
			String type = PadBotPhoneConstants.APP_TYPE;
			String version = PadBotPhoneConstants.APP_VERSION;
			// The device's ANDROID_ID is sent with the app type, version and push client id.
			String android_id = Settings.Secure.getString(PHFragmentActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID);
			LoginResult loginResult;
			
			loginResult = UserService.getInstance().loginValidate(PHFragmentActivity.this, username, loginUuid, password, type, version, android_id,
					PHFragmentActivity.this.padbotApp.geTuiClientId);
			
			return loginResult;
		}
		
		@Override
		protected void onPostExecute(BaseResult object) {
			// The shared dialog is dismissed before the base class dispatches the result.
			if(PHFragmentActivity.this.baseWaitingDialog!=null) {
				PHFragmentActivity.this.baseWaitingDialog.dismiss();
			}
			super.onPostExecute(object, PHFragmentActivity.this, true);
		}
		
		@Override
		public void handleNullResult() {
			super.handleNullResult();
			if(PHFragmentActivity.this.baseWaitingDialog!=null) {
				PHFragmentActivity.this.baseWaitingDialog.dismiss();
			}
		}

		@Override
		protected void handlePostExecute(BaseResult object) {
			LoginResult loginResult = (LoginResult) object;
			// Code 10000 is success: the new login UUID replaces the old one in the container.
			if (loginResult.getMessageCode() == 10000) {
				DataContainer.getDataContainer().setLoginUuid(loginResult.getLoginUuid());
				
				UserVo userVo = DataContainer.getDataContainer().getCurrentUserVo();
				// The existing UserVo is kept only for the same username, so restored fields such
				// as email and area survive; a different user gets a fresh object.
				if(userVo==null || !this.username.equals(userVo.getUsername())) {
					userVo = new UserVo();
				} 
				userVo.setUsername(this.username);
				userVo.setNickname(loginResult.getNickname());
				DataContainer.getDataContainer().setCurrentUserVo(userVo);
				
				Intent intent = new Intent(PHFragmentActivity.this, WebSyncService.class);
				intent.putExtra("username", this.username);
				PHFragmentActivity.this.startService(intent);
				
				// Both services get the new username and UUID as base params, so later requests
				// carry the refreshed session.
				UserService.getInstance().appendBaseParams("username", this.username);
				UserService.getInstance().appendBaseParams("loginuuid", loginResult.getLoginUuid());
				CallingRequestService.getInstance().appendBaseParams("username", this.username);
				CallingRequestService.getInstance().appendBaseParams("loginuuid", loginResult.getLoginUuid());
				// The RTC account id is "inbot_" plus the username, for example "inbot_alice" for
				// user "alice".
				RtcCallManager.getInstance().registerRtcAccount("inbot_"+this.username);
				
				LastLoginInfo lastLoginInfo = UserService.getInstance().getLastLoginInfo(PHFragmentActivity.this);
				// The saved info follows the same reuse rule. It is marked logged in ("1") and
				// stores the password and new UUID; area is overwritten only when the app has a
				// non-empty area.
				if(lastLoginInfo == null || !this.username.equals(lastLoginInfo.getUsername())) {
					lastLoginInfo = new LastLoginInfo();
				}
				lastLoginInfo.setLoginState("1");
				lastLoginInfo.setUsername(this.username);
				lastLoginInfo.setPassword(this.password);
				lastLoginInfo.setLoginUuid(loginResult.getLoginUuid());
				if(StringUtils.isNotEmpty(PHFragmentActivity.this.padbotApp.getArea())) {
					lastLoginInfo.setArea(PHFragmentActivity.this.padbotApp.getArea());
				}
				UserService.getInstance().saveLastLoginInfo(PHFragmentActivity.this, lastLoginInfo);
			} else if(loginResult != null && loginResult.getMessageCode() == 10002) {
				// Codes 10002 (username) and 10003 (password) send the user back to the login
				// screen. Any other code only shows a failure toast and stays on the current
				// screen.
				ToastUtils.show(PHFragmentActivity.this, R.string.messagecode_username_error);
				PHFragmentActivity.this.goLogin();
			} else if(loginResult != null && loginResult.getMessageCode() == 10003) {
				ToastUtils.show(PHFragmentActivity.this, R.string.messagecode_password_error);
				PHFragmentActivity.this.goLogin();
			} else {
				ToastUtils.show(PHFragmentActivity.this, R.string.messagecode_login_failed);
			}
		}
	}
	
	public void loginAgain() {
		// Credentials come only from the saved last-login info; without a username the user is
		// sent to the login screen instead.
		LastLoginInfo lastLoginInfo = UserService.getInstance().getLastLoginInfo(this);
		String username = null;
		String loginUuid = null;
		String password = null;
		if(lastLoginInfo != null) {
			username = lastLoginInfo.getUsername();
			loginUuid = lastLoginInfo.getLoginUuid();
			password = lastLoginInfo.getPassword();
		}
		
		if(StringUtils.isEmpty(username)) {
			this.goLogin();
		} else {
			if(this.baseWaitingDialog==null) {
				this.baseWaitingDialog = new WaitingDialog(this);
			}
			this.baseWaitingDialog.show();
			
			// The dialog is shown before the task starts and is dismissed by the task when it
			// completes.
			new BaseLoginAsyncTask(username, loginUuid, password).executeTask();
		}
	}
	
	public void goLogin() {
		Intent intent = new Intent();
		intent.setClass(this, PHLoginActivity.class);
		this.startActivity(intent);
		// This screen is finished so Back from the login screen does not return to a logged-out
		// screen.
		this.finish();
	}

	@Override
	public void handleInvalidLogin() {
		// The callback may arrive off the UI thread, so all work, including building the dialog,
		// is posted to it.
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Cleanup runs before the dialog, so both choices start from a state with no
				// connected robot and no sync service.
				PHFragmentActivity.this.handleLoginOut();
				// The dialog cannot be dismissed; the user must choose between logging in again
				// and going to the login screen.
				new AlertDialog.Builder(PHFragmentActivity.this)
						.setCancelable(false)
						.setTitle(R.string.common_hint_title)
						.setMessage(R.string.appdelete_message_login_your_account_in_another_location)
						.setPositiveButton(R.string.common_login_again,
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialog, int which) {
										PHFragmentActivity.this.loginAgain();
									}
								})
						.setNegativeButton(R.string.common_cancel_button,
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialog, int which) {
										PHFragmentActivity.this.goLogin();
									}
								}).show();
			}
		});
	}
	
	private void handleLoginOut() {
		// The robot is disconnected only if one is current, then cleared. The sync service is
		// stopped in either case.
		if(DataContainer.getDataContainer().getCurrentRobotVo()!=null) {
			RobotCommunicatServiceFactory.getRobotCommunicatService().disconnectRobot();
			DataContainer.getDataContainer().setCurrentRobotVo(null);
		}
		stopService(new Intent(this, WebSyncService.class));
	}

	@Override
	public void handleCallingRequest(final String currentUsername, final CallingNotifyVo callingNotifyVo, final boolean isSingle) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				// 切单的 应答 过滤自己
				if(!currentUsername.equals(callingNotifyVo.getInitiator())) {
					// 接收到 切单的 呼叫
					if ("1".equals(callingNotifyVo.getCallingState())) {
						// 自动接收 被切单 的 呼叫
						UserVo userVo = DataContainer.getDataContainer().getUserVoByUserName(callingNotifyVo.getInitiator());
						// An initiator who is not a known contact ends the runnable early, which
						// also skips the final calling-handle callback.
						if(userVo == null) {
							return;
						}
						// Auto-agree happens only when the contact allows single calling and this
						// request is single.
						if(userVo.getIsAllowSingleCalling() && isSingle) {
							new AgreeCallingRequestAsyncTask(callingNotifyVo).executeTask();
						}
						
						//显示 呼叫者的名字或账号
						String nikename = "";
						// The display name falls back to the initiator's account when the nickname
						// is empty.
						if (StringUtils.isNotEmpty(callingNotifyVo.getInitiatorNickname())) {
								nikename = callingNotifyVo.getInitiatorNickname();
						} else {
								nikename = callingNotifyVo.getInitiator();
						}

						PadBotWearService.getInstance(PHFragmentActivity.this).sendMessage("/call-activity", nikename);
						
						ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
						// Only the top task is requested, and its top activity is taken as the
						// screen in front.
						List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
						
						String activityName = "";                                                                   
						if(taskInfo != null) {
							ComponentName componentName = taskInfo.get(0).topActivity;
							// ComponentName.toString() has the form "ComponentInfo{pkg/cls}".
							// Splitting on "/" and dropping the trailing brace gives the class,
							// for example "ComponentInfo{a.b/a.b.C}" becomes "a.b.C", and its last
							// dot segment "C".
							String[] sss = componentName.toString().split("/");
							for(String str : sss) {
								Log.e("icelink", "str ："+str);
							}
							
							activityName = sss[1].substring(0, sss[1].length()-1);
							Log.e("icelink", "当前运行的 activity name 是："+activityName);
							
							String[] ss = activityName.split("\\.");
							if(ss.length > 0)
								activityName = ss[ss.length - 1];
							Log.e("icelink", "当前运行的 activity 是："+activityName);
						} else {
							Log.e("icelink", "当前没有运行的 activity");
						}

						Log.e("icelink", "PHCallingIcelinkActivity.class.toString() : "+PHCallingIcelinkActivity.class.toString());

						if(StringUtils.isNotEmpty(activityName)) {
							// Class.toString() yields "class " plus the full name, so the last dot
							// segment is the simple name used for comparison.
							String[] sss = PHCallingIcelinkActivity.class.toString().split("\\.");
							// If the calling screen is already in front, its static instance is
							// told to finish with this request id and initiator. The method then
							// returns without broadcasting or unlocking, and without reaching the
							// final callback.
							if(sss[sss.length - 1].equals(activityName)) {
								Log.e("icelink", "关闭当前运行的 activity : "+activityName);
								if(callingNotifyVo != null) {
									Log.e("icelink", "关闭当前运行的 activity : "+activityName+",参数 id : "+callingNotifyVo.getCallingReqId()+", name : "+callingNotifyVo.getInitiator());
									PHCallingIcelinkActivity.instance.finishVideoChatForRefuse(callingNotifyVo.getCallingReqId(), callingNotifyVo.getInitiator());
								}
								return;
							}
						}
						
						// Otherwise the request, isSingle and the contact's allowSingle flag are
						// broadcast under the receive action, and the screen is unlocked.
						Bundle bundle = new Bundle();
						bundle.putParcelable("callingRequest", callingNotifyVo);
						bundle.putBoolean("isSingle", isSingle);
						bundle.putBoolean("allowSingle", userVo.getIsAllowSingleCalling());
						Intent intent = new Intent();
						intent.setAction("cn.zenrerio.padbotphone.receive");
						intent.putExtras(bundle);
						PHFragmentActivity.this.sendBroadcast(intent);
						
						LockService.getInstance().unlockScreen(DataContainer.getDataContainer().getLocalClassName(),DataContainer.getDataContainer().getmPowerManager(),DataContainer.getDataContainer().getmKeyguardManager());
					} else if("3".equals(callingNotifyVo.getCallingState()) || "4".equals(callingNotifyVo.getCallingState()) || "5".equals(callingNotifyVo.getCallingState())) {
						// States "3", "4" and "5" lock the screen and send "/end-activity" to the
						// wearable. Other states, such as "2", do nothing here but still reach the
						// final callback.
						LockService.getInstance().lockedScreen(DataContainer.getDataContainer().getLocalClassName(),DataContainer.getDataContainer().getmPowerManager(),DataContainer.getDataContainer().getmKeyguardManager());
						
						String nikename = "";
						if (StringUtils.isNotEmpty(callingNotifyVo.getInitiatorNickname())) {
							nikename = callingNotifyVo.getInitiatorNickname();
						}else {
							nikename = callingNotifyVo.getInitiator();
						}
						PadBotWearService.getInstance(PHFragmentActivity.this).sendMessage("/end-activity", "");
					}
				}
				// Reached for notifications the user initiated and for every state that did not
				// return early; the request id and state are forwarded.
				if(PHFragmentActivity.this.padbotApp.getHandleCallingHandleInterface()!=null) {
					PHFragmentActivity.this.padbotApp.getHandleCallingHandleInterface().handleCallingHandle(callingNotifyVo.getCallingReqId(), callingNotifyVo.getCallingState());
				}
			}
		});
	}
	
	/**
	 * Field initializers run when the task is constructed on the UI thread, so the username and
	 * current robot are captured then, not when the background work runs.
	 */
	private class AgreeCallingRequestAsyncTask extends BaseAsyncTask<Void> {
		private String currentUsername = DataContainer.getDataContainer().getCurrentUsername();
		private CallingNotifyVo notifyVo;
		private RobotVo robotVo = DataContainer.getDataContainer().getCurrentRobotVo();

		public AgreeCallingRequestAsyncTask(CallingNotifyVo notifyVo) {
			this.notifyVo = notifyVo;
		}

		@Override
		protected BaseResult doInBackground(Void... params) {
			String localNetworkState = ReachabilityService.getInstance().getNetworkState(
					PHFragmentActivity.this.getBaseContext());

			// 将网络状态归为 h、m、l
			String networkState = notifyVo.getNetworkState();
			// The reported state is reduced to h, m or l. It is "h" only if the remote side is "h"
			// and the local side is "h" or "m", and "m" only if both sides are "m"; anything else
			// is "l". For example, remote "h" with local "l" gives "l", and remote "m" with local
			// "h" gives "l".
			if ("h".equals(networkState) && ("h".equals(localNetworkState) || "m".equals(localNetworkState))) {
				networkState = "h";
			} else if ("m".equals(networkState) && "m".equals(localNetworkState)) {
				networkState = "m";
			} else {
				networkState = "l";
			}
			String terminalInfo = Build.MODEL;
			String appVersion = PadBotPhoneConstants.APP_VERSION;
			boolean isRobotOn = false;
			String robotVersion = "";
			// The robot counts as on, and its version is sent, only when a current robot existed
			// at construction.
			if (robotVo != null) {
				isRobotOn = true;
				robotVersion = String.valueOf(robotVo.getRobotVersion());
			}
			CallingRequestVoResult result = CallingRequestService
					.getInstance().agreeCallingRequestToServer(currentUsername,
							notifyVo.getCallingReqId(), networkState,
							terminalInfo, isRobotOn, appVersion);
			return result;
		}

		@Override
		protected void onPostExecute(BaseResult object) {
			super.onPostExecute(object, PHFragmentActivity.this, true);
		}

		@Override
		protected void handlePostExecute(BaseResult object) {
			CallingRequestVoResult result = (CallingRequestVoResult) object;
		}
	}
	
	/**
     * 判断网络是否可用
     */
    public boolean isNetworkAvailable(Activity act) {
        // The passed activity's application context is used rather than this activity's.
        ConnectivityManager manger = (ConnectivityManager) act.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manger == null)
            return false;

        // The method returns true as soon as any network reports CONNECTED. A null manager, a null
        // array or an empty array gives false.
        NetworkInfo[] info = manger.getAllNetworkInfo();

        if (info != null && info.length > 0) {
            for (int i = 0; i < info.length; i++) {
                if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }
}
