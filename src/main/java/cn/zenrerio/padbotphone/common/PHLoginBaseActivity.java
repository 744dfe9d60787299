/*
 * Base activity for login screens. LoginAsyncTask signs in on a worker thread, either with a
 * username and password or with a third-party platform account. Back on the UI thread it acts on
 * the server's message code. On success it stores the login UUID and user in the shared
 * DataContainer, adds username and loginuuid to the base params of the user and calling services,
 * and registers the RTC account. It then saves the login locally, loads robot and friend settings,
 * and opens the main screen; failures only show a toast.
 */
package cn.zenrerio.padbotphone.common;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import cn.zenrerio.padbotlib.domain.BaseResult;
import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.LastLoginInfo;
import cn.zenrerio.padbotlib.domain.LoginResult;
import cn.zenrerio.padbotlib.domain.RobotVo;
import cn.zenrerio.padbotlib.domain.UserVo;
import cn.zenrerio.padbotlib.service.CallingRequestService;
import cn.zenrerio.padbotlib.service.RobotService;
import cn.zenrerio.padbotlib.service.UserService;
import cn.zenrerio.padbotlib.service.call.agora.RtcCallManager;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotlib.util.ToastUtils;
import cn.zenrerio.padbotphone.constant.PadBotPhoneConstants;
import cn.zenrerio.padbotphone.main.PHMainFragmentActivity;

import com.zenrerio.module.padbot.R;

import java.util.List;

public class PHLoginBaseActivity extends PHActivity {
	/**
	 * Created in onCreate, so a LoginAsyncTask must run only after onCreate; the task dismisses it
	 * on each result path but never shows it.
	 */
	protected WaitingDialog waitingDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.waitingDialog = new WaitingDialog(this);
	}
	//分三步
	//1,登录账户，判断是否登录成功
	//2,init好数据
	//3,跳转
	public class LoginAsyncTask extends BaseAsyncTask<Void> {
		/**
		 * Selects which service call doInBackground makes; only the five-argument constructor sets
		 * it, so a username/password task passes null platform fields to the plain login call.
		 */
		private boolean isThirdPartyPlatform = false;
		private String username;
		private String password;
		private String platform;
		private String platformUserId;
		private String unionserId;
		private String nickName;
		
		public LoginAsyncTask(String username, String password){
			this.username = username;
			this.password = password;
		}
		
		/**
		 * For a third-party login, username and password stay null here until a successful result
		 * fills username from the server.
		 */
		public LoginAsyncTask(boolean isThirdPartyPlatform, String platform, 
				String platformUserId, String unionserId, String nickName){
			this.isThirdPartyPlatform = isThirdPartyPlatform;
			this.platform = platform;
			this.platformUserId = platformUserId;
			this.unionserId = unionserId;
			this.nickName = nickName;
		}
		@Override
		protected BaseResult doInBackground(Void... params) {
			String appType = PadBotPhoneConstants.APP_TYPE;
			String appVersion = PadBotPhoneConstants.APP_VERSION;
			String androidId = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
			if(isThirdPartyPlatform){
				return UserService.getInstance().thirdPartyPlatformLogin(getApplicationContext(), 
						PadBotPhoneConstants.REGISTER_APP, platform, platformUserId, 
						unionserId, nickName, appType, appVersion, padbotApp.geTuiClientId);
			}
			return UserService.getInstance().login(PHLoginBaseActivity.this, username, password, platform, platformUserId, 
					androidId, appType, appVersion, padbotApp.geTuiClientId);
		}

		@Override
		protected void onPostExecute(BaseResult result) {
			super.onPostExecute(result, PHLoginBaseActivity.this,true);
		}
		@Override
		public void handleNullResult() {
			super.handleNullResult();
			waitingDialog.dismiss();
		}
		@Override
		protected void handlePostExecute(BaseResult result) {
			// Dismissed before the code check so every branch below, including the error toasts,
			// closes it.
			waitingDialog.dismiss();
			LoginResult loginResult = (LoginResult) result;
			// 10000 means success; 10002 and 10003 show username and password error toasts, and
			// any other code shows a generic login-failed toast, leaving the user on this screen.
			if(loginResult.getMessageCode() == 10000){//登录成功
				// Overwrites the field with the server's username before anything below reads it.
				// After a third-party login, where the field was null, the calling service, RTC
				// account and robot lookups therefore get the real name.
				this.username = loginResult.getUsername();
				DataContainer.getDataContainer().setLoginUuid(loginResult.getLoginUuid());
				
				UserVo newUserVo = new UserVo();
				newUserVo.setUsername(loginResult.getUsername());
				newUserVo.setNickname(loginResult.getNickname());
				Log.i("PHLoginBaseActivity", " username is : ====="+loginResult.getUsername());
				Log.i("PHLoginBaseActivity", " nickname is : ====="+loginResult.getNickname());
				UserService.getInstance().appendBaseParams("username", loginResult.getUsername());
				UserService.getInstance().appendBaseParams("loginuuid", loginResult.getLoginUuid());
				CallingRequestService.getInstance().appendBaseParams("username", username);
				CallingRequestService.getInstance().appendBaseParams("loginuuid", loginResult.getLoginUuid());
				/**
				 * 登录rtc---
				 **/
				RtcCallManager.getInstance().registerRtcAccount("inbot_"+username);
				DataContainer.getDataContainer().setCurrentUserVo(newUserVo);
				
				//将本次登录信息保存到本地
				LastLoginInfo llInfo = new LastLoginInfo();
				// State "1" marks a logged-in session; password and platform fields are whatever
				// this task's constructor set, so for either login path one of them is null.
				llInfo.setLoginState("1");
				llInfo.setUsername(loginResult.getUsername());
				llInfo.setPassword(this.password);
				llInfo.setPlatform(this.platform);
				llInfo.setPlatformUserId(this.platformUserId);
				llInfo.setLoginUuid(loginResult.getLoginUuid());
				llInfo.setUsername(loginResult.getUsername());
				// Area is stored only when non-empty, otherwise left at LastLoginInfo's default.
				if(StringUtils.isNotEmpty(padbotApp.getArea())){
					llInfo.setArea(padbotApp.getArea());
				}
				UserService.getInstance().saveLastLoginInfo(PHLoginBaseActivity.this, llInfo);
				//当前用户的好友显示方式设置
				String friendOrder = UserService.getInstance().getFriendShowModel(PHLoginBaseActivity.this);
				DataContainer.getDataContainer().setFriendShowModel(friendOrder);

				RobotVo lastConnectRobotVo = RobotService.getInstance().getLastConnectRobotFromLocal(PHLoginBaseActivity.this, username);
				DataContainer.getDataContainer().setLastConnectRobotVo(lastConnectRobotVo);
				List<RobotVo> robotVoList = RobotService.getInstance().getRobotVoListByUsernameFromLocal(PHLoginBaseActivity.this);
				DataContainer.getDataContainer().setLocalRobotVoList(robotVoList);
				boolean isAllowAutoConnectRobot = RobotService.getInstance().getRobotConnectInfo(PHLoginBaseActivity.this, username);
				DataContainer.getDataContainer().setIsAllowAutoConnectRobot(isAllowAutoConnectRobot);
				
				Intent intent = new Intent();
				intent.setClass(PHLoginBaseActivity.this,
						PHMainFragmentActivity.class);
				startActivity(intent);
				// Finishing removes the login screen from the back stack, so back from the main
				// screen does not return here.
				PHLoginBaseActivity.this.finish();
			}else if(loginResult.getMessageCode() == 10002){
				ToastUtils.show(PHLoginBaseActivity.this, R.string.messagecode_username_error);
			}else if(loginResult.getMessageCode() == 10003){
				ToastUtils.show(PHLoginBaseActivity.this, R.string.messagecode_password_error);
			}else{
				ToastUtils.show(PHLoginBaseActivity.this, R.string.messagecode_login_failed);
			}
		}
		
	}
}
