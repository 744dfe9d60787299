/*
 * Re-validates a saved login in the background when the service is started with username, password
 * and loginUuid extras. onStartCommand checks the three extras and hands them to
 * BackLoginAsyncTask. Its doInBackground calls UserService.loginValidate with the app type, app
 * version, Android ID and the push client id kept on PadBotApplication. On a success code,
 * handlePostExecute writes the login uuid returned by the server into DataContainer, into the base
 * parameters of both request services and into the saved LastLoginInfo, and then stops the
 * service.
 */
package cn.zenrerio.padbotphone.androidservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import cn.zenrerio.padbotlib.domain.BaseResult;
import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.LastLoginInfo;
import cn.zenrerio.padbotlib.domain.LoginResult;
import cn.zenrerio.padbotlib.domain.UserVo;
import cn.zenrerio.padbotlib.service.CallingRequestService;
import cn.zenrerio.padbotlib.service.UserService;
import cn.zenrerio.padbotlib.service.call.agora.RtcCallManager;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotphone.common.BaseAsyncTask;
import cn.zenrerio.padbotphone.common.PadBotApplication;
import cn.zenrerio.padbotphone.constant.PadBotPhoneConstants;

/**
 * 后台线程登录Service
 */
public class BackLoginService extends Service {
	private static final String TAG = "backlogin";
	/**
	 * Shared UserService instance, set in onCreate before any start command arrives; it is used
	 * both for the login check and to load and save LastLoginInfo.
	 */
	private UserService userService;

	@Override
	public void onCreate() {
		super.onCreate();

		userService = UserService.getInstance();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Service's default start mode lets the system restart the service with a null intent, and
		// in that case no login is attempted.
		if (intent != null) {
			String username = intent.getStringExtra("username");
			String password = intent.getStringExtra("password");
			String loginUuid = intent.getStringExtra("loginUuid");
			Log.i(TAG, "启动验证登录Service: " + username);

			// All three values must be non-empty, otherwise no task is started.
			if (StringUtils.isNotEmpty(username) && StringUtils.isNotEmpty(password) && StringUtils.isNotEmpty(loginUuid)) {
				BackLoginAsyncTask backLoginAsyncTask = new BackLoginAsyncTask(username, password, loginUuid);
				backLoginAsyncTask.executeTask();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 后台登录异步处理
	 */
	private class BackLoginAsyncTask extends BaseAsyncTask<Void> {
		/** 用户名 */
		private String username;
		/** 密码 */
		private String password;
		/** 登录uuid */
		private String loginUuid;

		public BackLoginAsyncTask(String username, String password, String loginUuid) {
			this.username = username;
			this.password = password;
			this.loginUuid = loginUuid;
		}

		@Override
		protected BaseResult doInBackground(Void... params) {
			Log.i(TAG, "开始后台登录验证");
			String appType = PadBotPhoneConstants.APP_TYPE;
			String appVersion = PadBotPhoneConstants.APP_VERSION;
			// The Android ID and the push client id identify this device to the login check;
			// geTuiClientId is whatever the push receiver last stored on the application.
			String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			PadBotApplication padBotApplication = (PadBotApplication) getApplication();
			BaseResult baseServiceResult = userService.loginValidate(BackLoginService.this, username, loginUuid, password, appType, appVersion,
					androidId, padBotApplication.geTuiClientId);
			return baseServiceResult;
		}

		@Override
		protected void onPostExecute(BaseResult result) {
			// Goes through the base class path that shows no hint, so this background login puts
			// nothing on screen.
			super.onPostExecuteWithoutAnyHint(result);
		}

		@Override
		protected void handlePostExecute(BaseResult result) {
			LoginResult loginServiceResult = (LoginResult) result;
			// Only message code 10000 is treated as success; any other code, or a null result,
			// leaves all state untouched.
			if (loginServiceResult != null && loginServiceResult.getMessageCode() == 10000) {
				UserVo userVo = DataContainer.getDataContainer().getCurrentUserVo();
				// The existing UserVo is kept only when it belongs to the same username, so its
				// other fields survive; for a missing or different user a fresh object replaces
				// it.
				if (userVo == null || !username.equals(userVo.getUsername())) {
					userVo = new UserVo();
				}
				userVo.setUsername(username);
				userVo.setNickname(loginServiceResult.getNickname());
				DataContainer.getDataContainer().setCurrentUserVo(userVo);
				DataContainer.getDataContainer().setLoginUuid(loginServiceResult.getLoginUuid());

				// 全局设置用户名和登录uuid
				UserService.getInstance().appendBaseParams("username", username);
				UserService.getInstance().appendBaseParams("loginuuid", loginServiceResult.getLoginUuid());
				CallingRequestService.getInstance().appendBaseParams("username", username);
				CallingRequestService.getInstance().appendBaseParams("loginuuid", loginServiceResult.getLoginUuid());
				// The RTC account name is the username with a fixed prefix, e.g. user abc
				// registers as inbot_abc.
				RtcCallManager.getInstance().registerRtcAccount("inbot_" + username);

				LastLoginInfo lastLoginInfo = userService.getLastLoginInfo(getApplicationContext());
				// Same reuse rule as for UserVo, so a stored record for this user keeps its
				// earlier area when the application has none now, because the area is only
				// overwritten when it is non-empty.
				if (lastLoginInfo == null || !username.equals(lastLoginInfo.getUsername())) {
					lastLoginInfo = new LastLoginInfo();
				}
				// Marks login state "1" and stores the credentials together with the uuid the
				// server just returned, not the one passed in.
				lastLoginInfo.setLoginState("1");
				lastLoginInfo.setUsername(username);
				lastLoginInfo.setPassword(password);
				lastLoginInfo.setLoginUuid(loginServiceResult.getLoginUuid());

				PadBotApplication padBotApplication = (PadBotApplication) getApplication();
				if (StringUtils.isNotEmpty(padBotApplication.getArea())) {
					lastLoginInfo.setArea(padBotApplication.getArea());
				}
				userService.saveLastLoginInfo(getApplicationContext(), lastLoginInfo);

				// stopSelf is reached only on this success branch.
				stopSelf();
			}
		}
	}
}
